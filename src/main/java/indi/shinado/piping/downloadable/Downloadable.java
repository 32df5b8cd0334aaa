package indi.shinado.piping.downloadable;

import com.activeandroid.Model;

import java.io.Serializable;

/**
 * A stored item whose file is downloaded from its url into the download directory under
 * getFileName(). The flags and the download id describe this copy only and are not stored.
 */
public abstract class Downloadable extends Model implements Serializable {

    public boolean isDownloaded;
    public boolean needUpdate;
    public int fileId;

    public abstract int getServerId();

    public abstract String getUrl();

    public abstract String getFileName();

    public abstract String getClassName();
}
