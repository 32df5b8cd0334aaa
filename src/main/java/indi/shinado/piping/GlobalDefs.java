package indi.shinado.piping;

import android.os.Environment;

import com.ss.common.DefaultApplication;

import java.io.File;

/**
 * Where the app keeps its files: under its private files dir, which took over from the older
 * {@link #LEGACY_DIR} on external storage.
 */
public class GlobalDefs {

    public static final String LEGACY_DIR = Environment.getExternalStorageDirectory().getPath() + "/piping";

    public static String getRootDir() {
        return DefaultApplication.getContext().getFilesDir().getPath();
    }

    /**
     * Downloaded items are kept here; callers append the file name, so it ends with a separator.
     */
    public static String getDownloadPath() {
        return getRootDir() + File.separator;
    }
}
