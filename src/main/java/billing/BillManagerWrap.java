package billing;

import android.app.Activity;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing stand-in with what the launcher and the store ask of it: the purchases and SKUs of
 * a list of items in one call, and the premium upgrade. The store has no SKU details, so no
 * prices are known.
 */
public class BillManagerWrap extends BillingManager {

    private static final String PREMIUM = "premium";

    public void queryPurchases(Activity activity, List<?> items, boolean fetchBlocked,
                               PurchaseHistoryCallback history, SkusQueryCallback skus) {
        queryPurchaseHistory(activity, items, history);
        skus.onSkusQueried(new ArrayList<SkuItem>());
    }

    public void purchase(PurchaseItemCallback callback) {
        purchase(PREMIUM, callback);
    }

    public boolean isPremium() {
        return isPurchased(PREMIUM);
    }

    public int getPurchasedCount() {
        return purchases.size();
    }

    public String getPriceOriginal() {
        return "";
    }

    public String getPriceDiscount() {
        return "";
    }
}
