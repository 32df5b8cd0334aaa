/*
 * Callback type passed to IBillManager.setup; it declares no methods.
 */
package com.talsavia.piping.bill;

public interface OnReadyCallback {

}
