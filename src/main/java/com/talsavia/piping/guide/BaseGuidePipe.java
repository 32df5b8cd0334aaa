package com.talsavia.piping.guide;

import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A guide on the desk, named by its title and icon; running it shows the guide. It takes no
 * input from other pipes.
 */
public abstract class BaseGuidePipe extends DefaultInputActionPipe {

    public BaseGuidePipe(int callerId) {
        super(callerId);
    }

    protected abstract int getTitleResId();

    protected abstract int getIconResId();

    protected abstract void showGuide();

    @Override
    public String getDisplayName() {
        return context.getString(getTitleResId());
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return getIconResId();
    }

    @Override
    protected boolean acceptable(Pipe previous) {
        return false;
    }

    @Override
    public void onParamsEmpty(Pipe rs, OutputCallback callback) {
        showGuide();
    }

    @Override
    public void onParamsNotEmpty(Pipe rs, OutputCallback callback) {
        showGuide();
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        showGuide();
    }
}
