/*
 * Adapts AVQuery to ISQuery. setName creates the underlying query for a class, and each condition
 * or ordering method returns a new LCQuery around the SDK call's result, so calls chain as
 * equalTo(...).find(...). find runs in the background and either passes LCObject wrappers of the
 * results to the callback, or logs the error and calls onFailed.
 */
package china.saas;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISQuery;

import java.util.ArrayList;
import java.util.List;

public class LCQuery implements ISQuery {

    /**
     * Must be set by setName before any condition, ordering or find is used.
     */
    private AVQuery<AVObject> query;

    public LCQuery(){
    }

    /**
     * Private, so wrappers around an existing query come only from the chaining methods.
     */
    private LCQuery(AVQuery<AVObject> query){
        this.query = query;
    }

    private void log(String msg){
        Log.d(getClass().getSimpleName(), msg);
    }

    @Override
    public ISQuery equalTo(String name, Object value) {
        return new LCQuery(query.whereEqualTo(name, value));
    }

    @Override
    public void find(final IFoundCallback callback) {
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e == null){
                    // An empty result list produces an empty list for found, not a call to
                    // onFailed.
                    List<ISObject> objects = new ArrayList<>();

                    for(AVObject avObject: list){
                        objects.add(new LCObject(avObject));
                    }
                    callback.found(objects);
                }else{
                    // The error message is only logged, and the callback receives no details.
                    log("failed because: " + e.getMessage());
                    callback.onFailed();
                }
            }
        });
    }

    @Override
    public ISQuery greaterThan(String name, Object value) {
        return new LCQuery(query.whereGreaterThan(name, value));
    }

    @Override
    public ISQuery lessThan(String name, Object value) {
        return new LCQuery(query.whereLessThan(name, value));
    }

    @Override
    public ISQuery orderByDescending(String name) {
        return new LCQuery(query.orderByDescending(name));
    }

    @Override
    public void setName(String name) {
        query = AVQuery.getQuery(name);
    }
}
