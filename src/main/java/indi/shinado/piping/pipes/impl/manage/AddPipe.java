/*
 * Takes the item chained before "->" and posts it as a new alias: the item's base-pipe id and
 * executable become a "pipe" script, and an OnScriptAddEvent carries it with the item's display
 * name to the subscriber that stores it. Typed alone, with or without parameters, it only prints
 * its help. RmPipe reuses scriptOf so both build the same script for an item.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.interfaces.Helpable;
import com.ss.aris.open.pipes.pri.PRI;

import org.greenrobot.eventbus.EventBus;

/**
 * "<item>->add" stores the item as an alias (on the desk, and found by its name).
 */
public class AddPipe extends DefaultInputActionPipe implements Helpable {

    public AddPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "$add";
    }

    @Override
    public String getHelp() {
        return "Use <item>->add to add an app, contact or pipe to the desk.";
    }

    @Override
    protected boolean asOutput() {
        return false;
    }

    @Override
    protected int getAcceptTypeOnConnect() {
        return ACCEPT_PIPE;
    }

    /** Stores the alias; the callback, when given, hears that it was added. */
    public void save(ScriptEntity entity, BasePipe.OutputCallback callback) {
        // Storing happens in the event's subscribers; with no registered subscriber nothing is
        // saved, though the message is still written.
        EventBus.getDefault().post(new OnScriptAddEvent(entity));
        if (callback != null) callback.onOutput(entity.name + " has been added.");
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // previous.get() is the item to the left of "->".
        Pipe pipe = previous.get();
        save(new ScriptEntity(scriptOf(pipe), pipe.getDisplayName()), callback);
    }

    /** The script an alias of the pipe stores. */
    protected static String scriptOf(Pipe pipe) {
        return new PRI("pipe").addId(pipe.getId()).addExecutable(pipe.getExecutable()).toString();
    }

    @Override
    public void onParamsEmpty(Pipe rs, OutputCallback callback) {
        callback.onOutput(getHelp());
    }

    @Override
    public void onParamsNotEmpty(Pipe rs, OutputCallback callback) {
        callback.onOutput(getHelp());
    }
}
