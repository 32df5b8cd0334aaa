/*
 * A pipe shown as "about" whose run opens BaseTerminalActivity with PostCreditSceneFragment,
 * passed by class name; the incoming pipe and output callback go unused, so nothing is written to
 * the console.
 */
package com.talsavia.piping.about;

import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.common.base.BaseTerminalActivity;

/**
 * "about" opens the post-credit scene in the terminal screen.
 */
public class AboutPipe extends GhostActionPipe {

    public AboutPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "about";
    }

    @Override
    protected void doExecute(Pipe rs, OutputCallback callback) {
        BaseTerminalActivity.start(context, PostCreditSceneFragment.class.getName(), null, 0);
    }
}
