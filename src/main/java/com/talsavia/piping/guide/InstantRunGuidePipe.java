package com.talsavia.piping.guide;

import com.talsavia.core.R;
import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.open.dialog.IDialog;

import indi.shinado.piping.abstraction.TerminalHelper;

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
                // way opens nothing.
                TerminalHelper.open(context, 3);
            }
        });
    }
}
