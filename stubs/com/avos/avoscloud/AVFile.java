/*
 * Stand-in for the LeanCloud SDK's AVFile: saveInBackground writes the bytes to
 * <dir>/files/<id>-<name> of the local store (see LocalStore); getUrl is then its file:// URL.
 */
package com.avos.avoscloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AVFile {

    private final String name;
    private final byte[] data;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /**
     * null until the file is saved.
     */
    public String getUrl() {
        return url;
    }

    public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
        AVException error = null;
        try {
            File dir = new File(LocalStore.dir(), "files");
            dir.mkdirs();
            File file = new File(dir, LocalStore.newObjectId() + "-" + new File(name).getName());
            Files.write(file.toPath(), data);
            url = "file://" + file.getAbsolutePath();
        } catch (IOException e) {
            error = new AVException(e.getMessage());
        }
        final AVException result = error;
        LocalStore.post(() -> {
            if (result == null) {
                progressCallback.done(100);
            }
            saveCallback.done(result);
        });
    }
}
