package com.talsavia.piping.guide;

import android.os.Bundle;

import com.talsavia.core.R;
import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.open.dialog.IDialog;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.abstraction.TerminalHelper;
import indi.shinado.piping.pipes.impl.action.text.TextPipe;

import java.util.ArrayList;

/**
 * Guide whose confirmation opens the terminal helper.
 */
public class InstantRunGuidePipe extends BaseGuidePipe {

    public InstantRunGuidePipe(int callerId) {
        super(callerId);
    }

    @Override
    protected int getTitleResId() {
        return R.string.instant_run;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_guide_tera;
    }

    @Override
    protected void showGuide() {
        new DialogAris().showGuideDialog(context,
                R.string.instant_run_guide_title,
                R.string.instant_run_guide_hint,
                R.drawable.tera_connect,
                new IDialog.OnClickListener() {
            @Override
            public void onClick() {
                // Runs only when the positive button is pressed; dismissing the dialog any other
                // way opens nothing. The screen offers the items of every pipe it accepts.
                ArrayList<Pipe> acceptable = new ArrayList<>();
                for (BasePipe pipe : getPipeManager().getAllPipes()) {
                    // the text pipe's items are the selected entries themselves
                    if (!(pipe instanceof TextPipe)) acceptable.addAll(pipe.getAll());
                }
                Bundle args = new Bundle();
                args.putParcelableArrayList("acceptable", acceptable);
                TerminalHelper.open(context, 3, args);
            }
        });
    }
}
