/*
 * Action pipe that clears a device console and produces no output; the bare command, the command
 * with words and piped input all go to the same clear, and the words or input are ignored.
 */
package indi.shinado.piping.pipes.impl.action;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "clear" clears the console (a device console; others have nothing to clear).
 */
public class ClearPipe extends DefaultInputActionPipe {

    public ClearPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "$clear";
    }

    @Override
    protected boolean asOutput() {
        return false;
    }

    @Override
    public void onParamsEmpty(Pipe rs, OutputCallback callback) {
        // Any other kind of console is left as it is, and the callback is not called here, so
        // nothing is passed on.
        if (getConsole() instanceof DeviceConsole) ((DeviceConsole) getConsole()).clear();
    }

    @Override
    public void onParamsNotEmpty(Pipe rs, OutputCallback callback) {
        onParamsEmpty(rs, callback);
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        onParamsEmpty(rs, callback);
    }
}
