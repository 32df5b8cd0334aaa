/*
 * Offers a single guide entry on customizing apps: it supplies its title and icon resources and
 * shows one dialog with a text-selection screenshot.
 */
package com.talsavia.piping.guide;

import com.talsavia.core.R;
import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.open.dialog.IDialog;

public class CustomizeGuidePipe extends BaseGuidePipe {

    public CustomizeGuidePipe(int callerId) {
        super(callerId);
    }

    @Override
    protected int getTitleResId() {
        return R.string.customize_app;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_guide_customize;
    }

    @Override
    protected void showGuide() {
        new DialogAris().showGuideDialog(context,
                R.string.customize_guide_title,
                R.string.customize_guide_hint,
                R.drawable.text_select,
                new IDialog.OnClickListener() {
                    // Pressing OK only closes the dialog; this guide starts no action.
                    @Override
                    public void onClick() {
                        //nothing
                    }
                });
    }
}
