/*
 * Attaches a long-press menu to a home view. The popup opens at the bottom, dims the parent, and
 * offers four actions on the Console, each closing the popup afterwards. The wallpaper, background
 * colour and widget actions run only when the console implements the matching interface; on other
 * consoles those buttons just close the popup.
 */
package com.talsavia.piping.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.EasyPopup;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.IAppWidget;
import com.ss.aris.open.console.functionality.IWallpaper;
import com.ss.aris.open.pipes.pri.PRI;

import talsavia.indi.piping.R;

class HomeHelper {

    private Console console;

    private Typeface typeface;

    HomeHelper(Console console, Context context) {
        this.console = console;

        // Loaded once from assets and shared by all buttons; each long press builds a new popup
        // but reuses this typeface.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "future.ttf");
    }

    private void styleButton(TextView btn, View.OnClickListener l){
        btn.setTypeface(typeface);
        btn.setOnClickListener(l);
    }

    private void bindPopupActions(final EasyPopup p) {
        View content = p.getContentView();

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all four buttons, branching on the view id.
                switch (v.getId()){
                    case R.id.textConfig:
                        // Asks the console to display the string form of a PRI that names the
                        // config display.
                        console.display(new PRI("com.ss.aris.config.display", "").toString());
                        break;

                    case R.id.backgroundColor:
                        if (console instanceof IWallpaper)
                            ((IWallpaper) console).selectBackgroundColor(null);
                        break;

                    case R.id.wallpaper:
                        if (console instanceof IWallpaper)
                            ((IWallpaper) console).selectWallpaper();
                        break;

                    case R.id.appWidget:
                        if (console instanceof IAppWidget)
                            ((IAppWidget) console).pickWidget();
                        break;
                }

                // Runs for every button, including those whose interface check failed.
                p.dismiss();
            }
        };

        styleButton((TextView) content.findViewById(R.id.appWidget), l);
        styleButton((TextView) content.findViewById(R.id.textConfig), l);
        styleButton((TextView) content.findViewById(R.id.wallpaper), l);
        styleButton((TextView) content.findViewById(R.id.backgroundColor), l);
    }

    /**
     * Content is full width and wraps its height; the parent is dimmed with black at 0.3, and
     * focus and outside touch are enabled.
     */
    private void showPopup(ViewGroup parent, View root){
        EasyPopup p = new EasyPopup(parent.getContext())
                .setContentView(R.layout.popup_home, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.MenuWindowAnim).setFocusAndOutsideEnable(true).setBackgroundDimEnable(true)
                .setDimValue(0.3f).setDimColor(Color.BLACK)
                .setDimView(parent)
                .createPopup();

        bindPopupActions(p);
        p.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    void bindLongClick(final ViewGroup parent, View root){
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopup(parent, v);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
    }
}
