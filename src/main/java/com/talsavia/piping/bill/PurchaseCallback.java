/*
 * Called with the list of purchases once they are updated.
 */
package com.talsavia.piping.bill;

import java.util.List;

public interface PurchaseCallback {
    void onPurchasesUpdated(List<PurchaseItem> purchases);
}
