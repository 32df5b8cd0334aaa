/*
 * Outcome of a cloud save: the stored row's object id, or a failure message.
 */
package indi.shinado.piping.saas;

public interface ISucceedCallback {

    void onSucceed(String objectId);

    void onFail(String msg);
}
