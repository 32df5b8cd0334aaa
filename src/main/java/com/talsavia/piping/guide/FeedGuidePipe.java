/*
 * Shows a feed guide dialog and, when OK is pressed, turns on the feed and notification-click
 * flags in InternalConfigs and opens notification settings.
 */
package com.talsavia.piping.guide;

import com.talsavia.core.R;
import com.talsavia.piping.config.FeedSettingHelper;
import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.open.dialog.IDialog;

import indi.shinado.piping.config.InternalConfigs;

public class FeedGuidePipe extends BaseGuidePipe {

    public FeedGuidePipe(int callerId) {
        super(callerId);
    }

    @Override
    protected int getTitleResId() {
        return R.string.feed;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_guide_rss;
    }

    @Override
    protected void showGuide() {
        new DialogAris().showGuideDialog(context,
                R.string.feed_guide_title,
                R.string.feed_guide_hint,
                R.drawable.rss2,
                new IDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        InternalConfigs internalConfigs = new InternalConfigs(context);
                        // Both flags are saved before the settings screen opens, so they are set
                        // whatever the user does on that screen.
                        internalConfigs.setFeedEnabled(true);
                        internalConfigs.setNotiClick(true);
                        new FeedSettingHelper().openNotificationSettings(context);
                    }
                });
    }
}
