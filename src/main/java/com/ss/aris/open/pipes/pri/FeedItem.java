package com.ss.aris.open.pipes.pri;

import android.content.Intent;

import java.net.URISyntaxException;

/**
 * A feed entry (read from JSON): title, content and the intent its click starts, if any.
 */
public class FeedItem {

    public String title;
    public String content;
    public FeedIntent intent;

    public static class FeedIntent {
        /** The intent as Intent.toUri gives it. */
        public String uri;

        /** The intent, or null when the URI does not describe one. */
        public Intent toIntent() {
            try {
                return uri == null ? null : Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                return null;
            }
        }
    }
}
