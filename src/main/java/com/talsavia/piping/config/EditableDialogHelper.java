/*
 * Builds simple AlertDialogs that collect one value: a seek bar position or a piece of text. Each
 * shows only an OK button, and the listener runs only when OK is pressed, with the value read from
 * the widget at that moment. Every showEditDialog overload fills in defaults and ends in the
 * seven-argument form.
 */
package com.talsavia.piping.config;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import talsavia.indi.piping.R;

public class EditableDialogHelper {

    public interface OnEditListener {
        void onEdit(String content);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public static void showProgressDialog(Context context, int titleRes, int initialProgress, final OnProgressListener listener) {
        // The layout's root must itself be a SeekBar, since the inflated view is cast to one
        // directly.
        final SeekBar seekBar = (SeekBar) LayoutInflater.from(context).inflate(R.layout.dialog_seek_bar, null);
        seekBar.setProgress(initialProgress);

        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(seekBar)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Reads the bar's position when OK is pressed, not while it is being
                            // dragged.
                            listener.onProgress(seekBar.getProgress());
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showEditDialog(Context context, int titleRes, String content, final OnEditListener listener) {
        // Defaults to an empty hint.
        showEditDialog(context, titleRes, content, "", listener);
    }

    public static void showEditDialog(Context context, int titleRes, String content, String hint, final OnEditListener listener) {
        // Defaults to multi-line input and an inputType of 0, which keeps the layout's own input
        // type.
        showEditDialog(context, titleRes, content, hint, false, 0, listener);
    }

    public static void showEditDialog(Context context, int titleRes, String content, String hint, boolean singleLine, int inputType, final OnEditListener listener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_editable, null);
        final EditText editText = layout.findViewById(R.id.input);
        if (singleLine) {
            editText.setMaxLines(1);
        }
        // Zero means leave the field as the layout defines it; otherwise the flags are combined
        // with the text class, so passing a password variation gives a masked text field.
        if (inputType != 0) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        }
        editText.setHint(hint);
        // The starting text is set after the hint, so the hint shows only when content is empty.
        editText.setText(content);

        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onEdit(editText.getText().toString());
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showEditDialog(Context context, int titleRes, String content, boolean singleLine, final OnEditListener listener) {
        // Same as the full form with an empty hint and the layout's own input type.
        showEditDialog(context, titleRes, content, "", singleLine, 0, listener);
    }
}
