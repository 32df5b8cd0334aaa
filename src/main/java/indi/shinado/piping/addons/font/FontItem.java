package indi.shinado.piping.addons.font;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A font file a theme names by its url.
 */
@Table(name = "FontItem")
public class FontItem extends PayableDownloadable {

    /**
     * The last part of the url, e.g. "mono.ttf" for "https://host/fonts/mono.ttf".
     */
    @Override
    public String getFileName() {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
