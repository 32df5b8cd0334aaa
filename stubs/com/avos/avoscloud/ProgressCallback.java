/*
 * Stand-in for the LeanCloud SDK's ProgressCallback: gets a file upload's progress in percent.
 */
package com.avos.avoscloud;

public abstract class ProgressCallback {

    public abstract void done(Integer percentDone);
}
