/*
 * Wraps a backend AVFile behind ISFile: setup builds the file from a name and bytes, and save
 * uploads it in the background, reporting progress and the file URL. setup must be called before
 * getUrl or save, because the file field starts out null.
 */
package china.saas;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;

import indi.shinado.piping.saas.IProgressCallback;
import indi.shinado.piping.saas.ISFile;
import indi.shinado.piping.saas.ISucceedCallback;

public class LCFile implements ISFile {

    private AVFile file;

    @Override
    public String getUrl() {
        return file.getUrl();
    }

    @Override
    public void save(final ISucceedCallback succeedCallback, final IProgressCallback progressCallback) {
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // A null exception means the upload worked, and the file URL is then passed as the
                // success value in place of an object id.
                if(e == null)
                    succeedCallback.onSucceed(file.getUrl());
                else
                    succeedCallback.onFail(e.getMessage());
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer percentDone) {
                progressCallback.onProgress(percentDone);
            }
        });
    }

    @Override
    public void setup(String name, byte[] data) {
        file = new AVFile(name, data);
    }
}
