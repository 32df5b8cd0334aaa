package indi.shinado.piping.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ss.aris.open.widget.IResource;

import dalvik.system.DexClassLoader;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.downloadable.Downloadable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads the code of a downloaded item. A file with the loader's extension is a package whose
 * classes.dex prepare() unpacks; any other file is the code itself. An item that is not
 * downloaded names a class of the app. load() builds the item's view: className(Context,
 * AttributeSet).
 */
public abstract class BaseViewLoader implements IResource {

    protected final Context context;
    protected final Downloadable item;
    private View view;

    public BaseViewLoader(Context context, Downloadable item) {
        this.context = context;
        this.item = item;
    }

    /** The extension of the item's package file, e.g. ".wgt". */
    protected abstract String getExtension();

    public String getFilePath() {
        return GlobalDefs.getDownloadPath() + item.getFileName();
    }

    public String getDexPath() {
        return new File(context.getDir("outdex", Context.MODE_PRIVATE), item.getFileName() + ".dex").getPath();
    }

    /** Unpacks the package's classes.dex to getDexPath(). */
    public void prepare() {
        if (!getFilePath().endsWith(getExtension()) || !new File(getFilePath()).exists()) return;
        try (ZipFile zip = new ZipFile(getFilePath())) {
            ZipEntry dex = zip.getEntry("classes.dex");
            if (dex == null) return;
            try (InputStream in = zip.getInputStream(dex); OutputStream out = new FileOutputStream(getDexPath())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected ClassLoader getClassLoader() {
        if (!new File(getFilePath()).exists()) return context.getClassLoader();
        String lib = getFilePath().endsWith(getExtension()) ? getDexPath() : getFilePath();
        return new DexClassLoader(lib, context.getDir("outdex", Context.MODE_PRIVATE).getPath(), null,
                context.getClassLoader());
    }

    public void load() {
        prepare();
        try {
            view = (View) getClassLoader().loadClass(item.getClassName())
                    .getConstructor(Context.class, AttributeSet.class).newInstance(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getView() {
        return view;
    }
}
