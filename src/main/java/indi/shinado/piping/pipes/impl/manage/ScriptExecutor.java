package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import java.util.List;

import indi.shinado.piping.core.AbsPipeManager;

/**
 * Runs scripts: a pipe script ("pipe://..", type 1) or typed input ("contacts->add", type 0).
 */
public final class ScriptExecutor {

    private ScriptExecutor() {
    }

    public static int getScriptType(String script) {
        return script.startsWith("pipe://") ? 1 : 0;
    }

    /**
     * Runs the pipe the script names (for typed input, a chain such as "contacts->add", its best
     * result) with the callback; false when the text is no script or names no pipe.
     */
    public static boolean tryExecute(AbsPipeManager manager, String script, BasePipe.OutputCallback callback) {
        Pipe pipe;
        if (getScriptType(script) == 1) {
            pipe = manager.getPipeByScript(script);
        } else if (script.contains("->")) {
            List<Pipe> results = manager.search(script);
            pipe = results.isEmpty() ? null : results.get(0);
        } else {
            return false; // a plain line, such as the console's own output, is no script
        }
        if (pipe == null) return false;
        pipe.getBasePipe().startExecution(pipe, callback);
        return true;
    }

    /** Whether the text (a pipe script, or a "head://" text holding one) names this pipe. */
    public static boolean matchesPipe(String text, Pipe pipe) {
        PRI pri = PRI.parse(text);
        if (pri != null && !"pipe".equals(pri.head)) pri = PRI.parse(pri.value);
        return pri != null && pri.getId() == pipe.getId() && pri.getExecutable().equals(pipe.getExecutable());
    }
}
