package indi.shinado.piping.bill;

public interface PurchaseItemCallback {
    void onPurchased(PurchaseItem item);

    /**
     * The purchase did not go through, cancelled or failed.
     */
    void onFailed(PurchaseItem item);
}
