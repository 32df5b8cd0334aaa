package com.ss.aris.open.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** The asset's text (UTF-8), or null when there is no such asset. */
    public static String getStringFromAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return new String(read(in), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] getBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] getBytes(String path) {
        return getBytes(new File(path));
    }

    /** The file name of a path: "/a/b.ttf" gives "b.ttf". */
    public static String getName(String path) {
        return new File(path).getName();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
