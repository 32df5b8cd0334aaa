package billing;

import android.app.Activity;
import android.support.annotation.VisibleForTesting;

import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.bill.OnReadyCallback;
import com.talsavia.piping.bill.PurchaseCallback;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's billing service, which cannot be reached here: nothing is on sale, every
 * purchase fails, and the user owns nothing unless a test says so.
 */
public class BillingManager implements IBillManager {

    static final List<PurchaseItem> purchases = new ArrayList<>();

    @VisibleForTesting
    public static void setPurchasedForTest(String... skus) {
        purchases.clear();
        for (String sku : skus) {
            purchases.add(new PurchaseItem(sku));
        }
    }

    /**
     * Calls back onFailed and returns false: no purchase flow starts.
     */
    public boolean purchase(String sku, PurchaseItemCallback callback) {
        callback.onFailed(new PurchaseItem(sku));
        return false;
    }

    public void queryPurchaseHistory(Activity activity, List<?> items, PurchaseHistoryCallback callback) {
        callback.onPurchasesQueried(new ArrayList<>(purchases));
    }

    @Override
    public boolean isPurchased(String sku) {
        for (PurchaseItem item : purchases) {
            if (item.sku.equals(sku)) return true;
        }
        return false;
    }

    @Override
    public void querySkus(List<String> skus, com.talsavia.piping.bill.SkusQueryCallback callback) {
        callback.onSkusQueried(new ArrayList<com.talsavia.piping.bill.SkuItem>());
    }

    @Override
    public void setup(Activity activity, OnReadyCallback ready, PurchaseCallback billCallback) {
    }

    @Override
    public void release() {
    }
}
