/*
 * Stand-in for the LeanCloud SDK's SaveCallback: told, on the main looper, that a save finished
 * (e is null) or failed.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {

    public abstract void done(AVException e);
}
