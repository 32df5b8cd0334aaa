/*
 * An ISucceedCallback that ignores both outcomes of a save.
 */
package china.saas;

import indi.shinado.piping.saas.ISucceedCallback;

public class LCOnSucceedListener implements ISucceedCallback {
    @Override
    public void onSucceed(String objectId) {

    }
    @Override
    public void onFail(String msg) {

    }
}
