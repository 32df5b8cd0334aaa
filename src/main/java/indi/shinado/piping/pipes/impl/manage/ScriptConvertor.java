/*
 * Both methods hand the id and executable to PRI, so pipeToScript gives the same string
 * AddPipe.scriptOf builds for that pipe.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import java.io.UnsupportedEncodingException;

/**
 * Builds the script that names a pipe: "pipe://id=<base pipe id>/exe=<encoded executable>".
 */
public final class ScriptConvertor {

    private ScriptConvertor() {
    }

    public static String toScript(int id, String executable) throws UnsupportedEncodingException {
        return new PRI("pipe").addId(id).addExecutable(executable).toString();
    }

    public static String pipeToScript(Pipe pipe) throws UnsupportedEncodingException {
        return toScript(pipe.getId(), pipe.getExecutable());
    }
}
