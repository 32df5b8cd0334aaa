/*
 * Stand-in for the LeanCloud SDK's FindCallback: gets, on the main looper, the objects a query
 * found, or (with a null list) why it failed.
 */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {

    public abstract void done(List<T> avObjects, AVException avException);
}
