/*
 * Prints the saved configuration as text, in one of three layouts chosen by the input string. A
 * bare run prints the default description. Input "1" gives the numbered layout, "a" gives the
 * lettered one, and any other string falls back to the default. Each call builds a fresh
 * InternalConfigs from the pipe's context.
 */
package indi.shinado.piping.pipes.impl.action.configuration;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.config.InternalConfigs;

public class ConfigDisplayPipe extends GhostActionPipe {
    public ConfigDisplayPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "CONFIGURATION";
    }

    @Override
    protected void doExecute(Pipe sender, BasePipe.OutputCallback callback) {
        callback.onOutput(new InternalConfigs(context).getConfigDescription());
    }

    @Override
    public void acceptInput(Pipe sender, String input, Pipe.PreviousPipes previous, BasePipe.OutputCallback callback) {
        if (input.equals("1")) {
            callback.onOutput(new InternalConfigs(context).getNumberedConfigDescription());
        } else if (input.equals("a")) {
            callback.onOutput(new InternalConfigs(context).getLetteredConfigDescription());
        } else {
            callback.onOutput(new InternalConfigs(context).getConfigDescription());
        }
    }
}
