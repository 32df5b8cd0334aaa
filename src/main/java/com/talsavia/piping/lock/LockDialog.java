/*
 * Drives an overlay view that reports lock status: a red "LOCKED" or "ACCESS DENIED" message, or
 * an "ACCESS GRANTED" message in the configured text color that hides the overlay 800 ms later.
 * Every state goes through showMessage, which sets the text, the text color and the boundary color
 * together and makes the root view visible.
 */
package com.talsavia.piping.lock;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talsavia.piping.view.BoundaryView;
import com.ss.common.R;

import indi.shinado.piping.config.InternalConfigs;

public class LockDialog {

    private View rootView;
    private InternalConfigs configs;
    private TextView messageView;
    private BoundaryView boundaryView;

    public LockDialog(Context context, View rootView) {
        this.rootView = rootView;
        configs = new InternalConfigs(context);
        messageView = rootView.findViewById(R.id.text);
        boundaryView = rootView.findViewById(talsavia.indi.piping.R.id.boundary);
    }

    public void show(){
        showMessage("LOCKED", Color.RED);
    }

    public void showMessage(String message, int color) {
        messageView.setText(message);
        messageView.setTextColor(color);
        boundaryView.setBoundaryColor(color);
        rootView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        showMessage("ACCESS GRANTED", configs.getTextColor());

        // The no-argument Handler binds to the calling thread's Looper, so dismiss must run on
        // such a thread. The granted message stays on screen for 800 ms before the root view is
        // set to GONE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.GONE);
            }
        }, 800);
    }

    public void onFailed(){
        showMessage("ACCESS DENIED", Color.RED);
    }


}
