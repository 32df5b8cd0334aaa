package indi.shinado.piping.addons.feed;

import android.app.PendingIntent;

/**
 * A notification for the feed.
 */
public class NotificationEvent {
    public String title;
    public String content;
    public String script;
    public PendingIntent pendingIntent;
}
