package indi.shinado.piping.pipes;

import android.content.Context;
import android.util.Log;

/**
 * Notes how the user executes pipes (for example "Click" on a result); kept in the local log.
 */
public final class ExecuteAnalysisHelper {

    private ExecuteAnalysisHelper() {
    }

    public static void logEvent(Context context, String event) {
        Log.d("ExecuteAnalysis", event);
    }
}
