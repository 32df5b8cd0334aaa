/*
 * Static helpers over Android's URLUtil, Uri and Intent: checking for an http or https address,
 * reading its host, and handing an address to whichever app views it.
 */
package indi.shinado.piping.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

public class WebsiteUtil {

    /**
     * An http or https URL.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * The host, e.g. "www.example.com" for "https://www.example.com/s?q=".
     */
    public static String getSiteName(String url) {
        // Uri.getHost() gives null when the string has no authority, e.g. "example.com/a" with no
        // scheme.
        return Uri.parse(url).getHost();
    }

    public static void openWebsite(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
