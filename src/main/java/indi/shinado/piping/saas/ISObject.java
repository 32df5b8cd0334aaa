/*
 * Fields are read and written by name; save reports the stored row's object id or a failure
 * message, and setName picks the data class, as SaasFactory does.
 */
package indi.shinado.piping.saas;

import java.util.Date;

/**
 * A row of a cloud data class.
 */
public interface ISObject {

    boolean getBoolean(String name);

    Date getDate(String name);

    int getInt(String name);

    long getLong(String name);

    ISObject getObject(String name);

    String getObjectId();

    String getString(String name);

    void increment(String name);

    void put(String name, Object value);

    void save(ISucceedCallback callback);

    void setName(String name);

    void setObjectId(String id);
}
