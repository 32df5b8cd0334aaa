/*
 * Splits an action's run on its own by whether the typed instruction has parameters, and turns a
 * resource id that subclasses supply into the pipe's icon.
 */
package com.ss.aris.open.pipes.action;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * An action run on its own as "name" (onParamsEmpty) or "name param..." (onParamsNotEmpty).
 */
public abstract class DefaultInputActionPipe extends ActionPipe {

    public DefaultInputActionPipe(int id) {
        super(id);
    }

    public abstract void onParamsEmpty(Pipe rs, OutputCallback callback);

    public abstract void onParamsNotEmpty(Pipe rs, OutputCallback callback);

    /** The icon resource shown for {@code pipe}, 0 for none. */
    public int resolveDefaultIcon(Pipe pipe) {
        return 0;
    }

    @Override
    public Drawable getIcon(Pipe pipe) {
        int icon = resolveDefaultIcon(pipe);
        // A zero id means no icon, so this returns null and BasePipe.displayIcon clears the view.
        return icon == 0 ? null : ContextCompat.getDrawable(context, icon);
    }

    @Override
    protected void execute(Pipe rs, OutputCallback callback) {
        Instruction instruction = rs.getInstruction();
        // A null instruction counts as having no parameters: "weather" gives no params and goes to
        // onParamsEmpty, while "weather paris" gives ["paris"] and goes to onParamsNotEmpty.
        if (instruction == null || instruction.params.length == 0) {
            onParamsEmpty(rs, callback);
        } else {
            onParamsNotEmpty(rs, callback);
        }
    }
}
