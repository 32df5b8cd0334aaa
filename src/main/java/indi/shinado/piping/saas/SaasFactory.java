package indi.shinado.piping.saas;

import android.content.Context;

import china.saas.LCFile;
import china.saas.LCObject;
import china.saas.LCQuery;

/**
 * Hands out the cloud store's query, row and file objects for a data class.
 */
public class SaasFactory {

    public static ISQuery getQuery(Context context, String className) {
        ISQuery query = new LCQuery();
        query.setName(className);
        return query;
    }

    /**
     * A new row of {@code className}; with setObjectId it stands for a stored row.
     */
    public static ISObject getObject(Context context, String className) {
        ISObject object = new LCObject();
        object.setName(className);
        return object;
    }

    public static ISFile getFile(Context context, String name, byte[] data) {
        ISFile file = new LCFile();
        file.setup(name, data);
        return file;
    }
}
