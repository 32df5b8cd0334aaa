package billing;

import android.app.Activity;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;
import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.downloadable.PayableDownloadable;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing stand-in with what the launcher and the store ask of it: the purchases and SKUs of
 * a list of items in one call, and the premium upgrade. Every priced item of the list is on sale,
 * at the price its catalogue row gives, and unowned.
 */
public class BillManagerWrap extends BillingManager {

    private static final String PREMIUM = "premium";

    public void queryPurchases(Activity activity, List<?> items, boolean fetchBlocked,
                               PurchaseHistoryCallback history, SkusQueryCallback skus) {
        queryPurchaseHistory(activity, items, history);
        List<SkuItem> onSale = new ArrayList<>();
        for (Object item : items == null ? new ArrayList<>() : items) { // the launcher asks for premium only
            if (item instanceof BaseEntity) item = ((BaseEntity) item).toDownloadable(); // the store's rows
            if (item instanceof Payable && !((Payable) item).isFree()) {
                SkuItem sku = new SkuItem();
                sku.sku = ((Payable) item).getSku();
                if (item instanceof PayableDownloadable) sku.price = ((PayableDownloadable) item).pricing;
                onSale.add(sku);
            }
        }
        skus.onSkusQueried(onSale);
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
