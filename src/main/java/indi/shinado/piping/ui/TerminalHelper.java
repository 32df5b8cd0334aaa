package indi.shinado.piping.ui;

import android.content.Context;

import com.ss.common.base.BaseTerminalActivity;

public class TerminalHelper {

    public static void startTerminal(Context context, int pipeId) {
        // The pipe id is passed in its decimal string form, with null and 0 for the other two
        // arguments.
        BaseTerminalActivity.start(context, pipeId + "", null, 0);
    }
}
