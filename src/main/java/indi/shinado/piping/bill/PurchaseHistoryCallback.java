/*
 * Receives the list of purchases that a purchase-history query found.
 */
package indi.shinado.piping.bill;

import java.util.List;

public interface PurchaseHistoryCallback {
    void onPurchasesQueried(List<PurchaseItem> purchases);
}
