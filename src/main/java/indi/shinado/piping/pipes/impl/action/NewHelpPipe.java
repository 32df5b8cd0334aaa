/*
 * Help pipe that gathers the help text of each loaded base pipe that implements Helpable, one per
 * line, and outputs it; words and piped input are ignored and give the same list.
 */
package indi.shinado.piping.pipes.impl.action;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.interfaces.Helpable;

import indi.shinado.piping.core.AbsPipeManager;

/**
 * "help" lists the help text of every pipe that has one, a line each.
 */
public class NewHelpPipe extends DefaultInputActionPipe {

    public NewHelpPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "$help";
    }

    @Override
    public void onParamsEmpty(Pipe rs, OutputCallback callback) {
        StringBuilder help = new StringBuilder();
        // The cast to AbsPipeManager reaches getAllPipes, and the lines follow that collection's
        // order.
        for (BasePipe pipe : ((AbsPipeManager) getPipeManager()).getAllPipes()) {
            if (pipe instanceof Helpable) help.append(((Helpable) pipe).getHelp()).append('\n');
        }
        // Trimming drops the trailing newline; with no Helpable pipe the output is an empty
        // string.
        callback.onOutput(help.toString().trim());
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
