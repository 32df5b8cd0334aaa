/*
 * Opens the terminal screen for a pipe by passing its id, optional arguments and launch flags to
 * BaseTerminalActivity.start; all other overloads delegate to the two that call start directly.
 */
package indi.shinado.piping.abstraction;

import android.content.Context;
import android.os.Bundle;

import com.ss.common.base.BaseTerminalActivity;

public class TerminalHelper {

    public static void open(Context context, int pipeId, int flags) {
        // The pipe id is passed in its decimal string form, with no arguments.
        BaseTerminalActivity.start(context, pipeId + "", null, flags);
    }

    public static void open(Context context, int pipeId, Bundle args) {
        // Arguments can only be sent with flags fixed at 0.
        BaseTerminalActivity.start(context, pipeId + "", args, 0);
    }

    public static void open(Context context, int pipeId) {
        // Flags default to 0, so this equals the Bundle overload given null.
        open(context, pipeId, 0);
    }

    /**
     * Sends no extra payload; it simply opens the pipe with these flags.
     */
    public static void sendAction(Context context, int pipeId, int flags) {
        open(context, pipeId, flags);
    }

    public static void launch(Context context, int pipeId) {
        open(context, pipeId);
    }

    public static void launch(Context context, int pipeId, int flags) {
        open(context, pipeId, flags);
    }
}
