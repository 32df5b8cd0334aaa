package indi.shinado.piping.core;

import android.content.Context;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.events.OnPipeAddEvent;

/**
 * The pipe manager of a console: holds the base pipes its loader supplies, and each pipe installed
 * from the store as it arrives.
 */
public class PipeManager extends AbsPipeManager {

    private final IPipesLoader loader;

    public PipeManager(Context context, Console console, IPipesLoader loader) {
        super(context, console);
        this.loader = loader;
        for (BasePipe pipe : loader.load(context)) addPipe(pipe);
        EventBus.getDefault().register(this);
    }

    /** Stores the installed pipe and adds it, unless a pipe with its id is here already. */
    @Subscribe
    public void onPipeAdd(OnPipeAddEvent event) {
        event.pipe.save();
        BasePipe pipe = loader.loadPipe(context, event.pipe);
        if (pipe != null && getBasePipeById(pipe.getId()) == null) addPipe(pipe);
    }

    @Override
    public Pipe getPipeByScript(String script) {
        return loader.getPipeByScript(script);
    }

    /** Takes the pipe out of its base pipe's items, so searches no longer find it. */
    public void removePipe(Pipe pipe) {
        pipe.getBasePipe().removeItemInMap(pipe);
    }
}
