package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.AbsPipeManager;

/**
 * "<item>->rm" removes the alias that "<item>->add" stored for the item (from the store and from
 * the alias pipe's items, which the results and the desk show).
 */
public class RmPipe extends AddPipe {

    public RmPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "$rm";
    }

    @Override
    public String getHelp() {
        return "Use <item>->rm to remove what <item>->add added to the desk.";
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        Pipe pipe = previous.get();
        String script = scriptOf(pipe);
        if (!new Select().from(ScriptEntity.class).where("script = ?", script).exists()) {
            callback.onOutput(rs.getInstruction().pre + " has no alias.");
            return;
        }
        new Delete().from(ScriptEntity.class).where("script = ?", script).execute();
        // 18 is the id of the alias pipe
        ((AbsPipeManager) getPipeManager()).getBasePipeById(18).refresh();
        callback.onOutput(pipe.getDisplayName() + " has been removed.");
    }
}
