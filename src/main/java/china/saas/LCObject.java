/*
 * Adapts AVObject to ISObject so that callers never touch the backend SDK directly. Getters and
 * put delegate straight to the wrapped object, while save runs in the background and reports
 * either the object id or the error message. The no-argument constructor leaves the wrapped object
 * null, so setName must run first to create one for a class; the other constructor wraps an
 * existing object, as query results do.
 */
package china.saas;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;

import java.util.Date;

public class LCObject implements ISObject {

    private AVObject object;

    public LCObject(){

    }

    public LCObject(AVObject object){
        this.object = object;
    }

    @Override
    public boolean getBoolean(String name) {
        return object.getBoolean(name);
    }

    @Override
    public Date getDate(String name) {
        return object.getDate(name);
    }

    @Override
    public int getInt(String name) {
        return object.getInt(name);
    }

    @Override
    public long getLong(String name) {
        return object.getLong(name);
    }

    @Override
    public ISObject getObject(String name) {
        // Builds a new wrapper around the nested object on every call.
        return new LCObject(object.getAVObject(name));
    }

    @Override
    public String getObjectId() {
        return object.getObjectId();
    }

    @Override
    public String getString(String name) {
        return object.getString(name);
    }

    @Override
    public void increment(String name) {
        object.increment(name);
    }

    @Override
    public void put(String name, Object value) {
        object.put(name, value);
    }

    @Override
    public void save(final ISucceedCallback callback) {
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The id is read after the save finishes, so a newly created object reports the id
                // the backend just assigned to it.
                if(e == null)
                    callback.onSucceed(object.getObjectId());
                else
                    callback.onFail(e.getMessage());
            }
        });
    }

    @Override
    public void setName(String name) {
        // Replaces the wrapped object with a new, empty one of the given class name, which drops
        // any fields already put.
        object = new AVObject(name);
    }

    @Override
    public void setObjectId(String id) {
        object.setObjectId(id);
    }
}
