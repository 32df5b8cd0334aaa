/*
 * Implements the app's IDialog interface with AppCompat alert dialogs in the light alert theme.
 * Guide dialogs pair a screenshot with an HTML-formatted hint; the other methods show a plain or
 * custom-view message. Where a method takes an IDialog.OnClickListener, the button handler calls
 * it if present and then dismisses; the icon variant passes its Android listeners straight to the
 * builder instead.
 */
package com.talsavia.piping.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsavia.core.R;
import com.ss.aris.open.dialog.IDialog;

public class DialogAris implements IDialog {

    /**
     * Title and hint are string resources parsed as HTML, so they may carry simple markup;
     * drawableRes fills the screenshot view.
     */
    public void showGuideDialog(Context context, int titleRes, int hintRes, int drawableRes, final OnClickListener listener) {
        // The layout comes from com.talsavia.core.R, but views are looked up with
        // talsavia.indi.piping.R ids. The inflated layout must contain those ids, or findViewById
        // returns null.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_guide, null);
        ((ImageView) layout.findViewById(R.id.screenshot)).setImageResource(drawableRes);

        TextView textView = layout.findViewById(talsavia.indi.piping.R.id.content);
        textView.setText(Html.fromHtml(context.getString(hintRes)));

        // The title goes through HTML too, so guide titles and hints follow the same markup rules.
        new AlertDialog.Builder(context, android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(Html.fromHtml(context.getString(titleRes)))
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick();
                        }
                        // Dismisses after the callback, so a listener that opens the next dialog
                        // does so while this one is still showing.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the title in the custom layout's own icon and text views rather than the dialog title,
     * so setTitle is not used here.
     */
    public void show(Context context, int iconRes, String title, String message, DialogInterface.OnDismissListener onDismissListener, DialogInterface.OnClickListener onClickListener) {
        View customLayout = LayoutInflater.from(context).inflate(R.layout.dialog_effects, null);
        TextView msg = customLayout.findViewById(talsavia.indi.piping.R.id.dialog_content_msg);
        msg.setText(message);
        ImageView titleIcon = customLayout.findViewById(talsavia.indi.piping.R.id.dialog_title_icon);
        titleIcon.setImageResource(iconRes);
        TextView titleText = customLayout.findViewById(talsavia.indi.piping.R.id.dialog_title_title);
        titleText.setText(title);

        new AlertDialog.Builder(context, android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(customLayout)
                .setOnDismissListener(onDismissListener)
                .setPositiveButton(R.string.ok, onClickListener)
                .show();
    }

    /**
     * Like the resource-based show, but with literal title and message strings.
     */
    public void showMessageDialog(Context context, String title, String message, final OnClickListener listener) {
        new AlertDialog.Builder(context, android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void show(Context context, int titleRes, int messageRes, final OnClickListener listener) {
        new AlertDialog.Builder(context, android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void show(Context context, String title, String message, String positiveButton, final OnClickListener positiveListener, String negativeButton, final OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message);
        
        // The negative button is added only when a label is given, so passing null yields a
        // one-button dialog; its listener may still be null.
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (negativeListener != null) {
                                negativeListener.onClick();
                            }
                            dialog.dismiss();
                        }
                    });
        }  
        
        // The positive button is always added, with positiveButton as its label.
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            positiveListener.onClick();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
