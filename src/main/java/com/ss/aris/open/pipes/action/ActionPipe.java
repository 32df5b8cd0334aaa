package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;

/**
 * A command: one default pipe named after it (display "$name", searchable "name", executable
 * "$#name"), which takes input from any pipe chained before it.
 */
public abstract class ActionPipe extends BasePipe {

    private Pipe defaultPipe;

    public ActionPipe(int id) {
        super(id);
    }

    public SearchableName getSearchable() {
        return new SearchableName(getDisplayName().replace("$", ""));
    }

    @Override
    public Pipe getDefaultPipe() {
        if (defaultPipe == null) {
            defaultPipe = new Pipe(id, getDisplayName(), getSearchable(), "$#" + getSearchable());
            defaultPipe.setBasePipe(this);
        }
        return defaultPipe;
    }

    /** Whether the action's output suits the console's opening text. */
    public boolean asDisplay() {
        return false;
    }

    @Override
    protected boolean acceptable(Pipe previous) {
        return true;
    }
}
