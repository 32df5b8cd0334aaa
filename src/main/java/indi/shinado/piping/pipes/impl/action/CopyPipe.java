/*
 * Clipboard action pipe: with no words it reads the current clip, and with words or piped input it
 * writes a clip and passes the same text on, so it can sit in the middle of a chain.
 */
package indi.shinado.piping.pipes.impl.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "copy" outputs the clipboard's text; "copy words" and "<pipe>->copy" put the words or the pipe's
 * output on the clipboard and pass them on.
 */
public class CopyPipe extends DefaultInputActionPipe {

    public CopyPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "$copy";
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onParamsEmpty(Pipe rs, OutputCallback callback) {
        ClipData clip = clipboard().getPrimaryClip();
        // A missing or empty clip gives an empty string; only the first item is read, coerced to
        // text.
        callback.onOutput(clip == null || clip.getItemCount() == 0 ? "" : clip.getItemAt(0).coerceToText(context).toString());
    }

    @Override
    public void onParamsNotEmpty(Pipe rs, OutputCallback callback) {
        // Words are joined with spaces, so "copy a b" copies "a b", and are then handled like
        // piped input.
        acceptInput(rs, TextUtils.join(" ", rs.getInstruction().params), rs.getPrevious(), callback);
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // The text doubles as the clip's label.
        clipboard().setPrimaryClip(ClipData.newPlainText(input, input));
        callback.onOutput(input);
    }
}
