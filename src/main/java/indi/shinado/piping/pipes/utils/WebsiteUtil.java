/*
 * Opens web addresses, checks them and shortens a URL to the site part of its host.
 */
package indi.shinado.piping.pipes.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

/**
 * Web address helpers.
 */
public final class WebsiteUtil {

    private WebsiteUtil() {
    }

    /** Opens the address in the browser. */
    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isValidUrl(String url) {
        // The whole string must match Android's WEB_URL pattern, not just a part of it.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /** The site's name: "http://www.google.com/search?q=" gives "google". */
    public static String getSiteName(String url) {
        String host = Uri.parse(url).getHost();
        // A URL without a scheme and host, such as "example", has a null host and is returned
        // unchanged.
        if (host == null) return url;
        String[] parts = host.split("\\.");
        // "news.example.org" gives "example"; a one-part host such as "localhost" is returned
        // whole.
        return parts.length < 2 ? host : parts[parts.length - 2];
    }
}
