/*
 * Runs a two-step guide on aliases: a dialog explaining how to add one, then a dialog explaining
 * how to remove it. Each OK press runs a console script on the same alias, first "<alias>->add"
 * and then "<alias>->rm". The second dialog is shown only after the add script reports through
 * onEnter.
 */
package com.talsavia.piping.guide;

import android.os.Handler;

import com.talsavia.core.R;
import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.dialog.IDialog;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.PipeManager;

public class AliasGuidePipe extends BaseGuidePipe {

    public AliasGuidePipe(int callerId) {
        super(callerId);
    }

    @Override
    protected int getTitleResId() {
        return R.string.add;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_guide_add;
    }

    @Override
    protected void showGuide() {
        new DialogAris().showGuideDialog(context,
                R.string.add_alias_guide_title,
                R.string.add_alias_guide_hint,
                R.drawable.add_alias,
                new IDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The cast to PipeManager is needed for getPipeByScript.
                        PipeManager pipeManager = (PipeManager) getPipeManager();
                        // the contacts app may be missing on some devices
                        Pipe pipe = pipeManager.getPipeByScript("pipe://id=2/exe=com.android.contacts");
                        // Uses the found pipe's searchable name as the alias, otherwise a fixed
                        // fallback string, so the script always has a target.
                        final String alias = pipe != null ? pipe.getSearchableName().toString(): "http://www.baidu.com";
                        String script = alias + "->add";
                        console.runScript(script, new OnEnterListener() {
                            @Override
                            public void onEnter() {
                                // new Handler() binds to the looper of the thread running onEnter;
                                // the remove guide appears one second after the add script enters.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeAlias(alias);
                                    }
                                }, 1000);
                            }
                        });
                    }
                });
    }

    /**
     * alias must be the same string used for add, so the rm script targets the entry just created.
     */
    private void removeAlias(final String alias) {
        new DialogAris().showGuideDialog(context,
                R.string.remove_alias_guide_title,
                R.string.remove_alias_guide_hint,
                R.drawable.remove_alias,
                new IDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The empty listener means nothing follows removal; the guide ends here.
                        console.runScript(alias + "->rm", new OnEnterListener() {
                            @Override
                            public void onEnter() {

                            }
                        });
                    }
                });
    }
}
