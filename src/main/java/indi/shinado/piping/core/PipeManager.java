package indi.shinado.piping.core;

import android.content.Context;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.pipes.IPipesLoader;

/**
 * The pipe manager of a console: holds the base pipes its loader supplies.
 */
public class PipeManager extends AbsPipeManager {

    private final IPipesLoader loader;

    public PipeManager(Context context, Console console, IPipesLoader loader) {
        super(context, console);
        this.loader = loader;
        for (BasePipe pipe : loader.load(context)) addPipe(pipe);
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
