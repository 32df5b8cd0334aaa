package indi.shinado.piping.bill;

import android.util.SparseArray;

import billing.BillingManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A store list of items on sale: it knows their SKUs (keyed by server id), shows the bought ones as
 * free and buys one by its server id.
 */
public abstract class PayableAdapter<T extends Payable, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    protected final SparseArray<SkuItem> skus = new SparseArray<>();
    private final BillingManager billingManager;

    public PayableAdapter(BillingManager billingManager, int layoutResId) {
        super(layoutResId);
        this.billingManager = billingManager;
    }

    protected abstract void bindItem(K holder, T item);

    @Override
    protected void convert(K holder, T item) {
        bindItem(holder, item);
    }

    /**
     * The item with this server id has been bought: it is shown as free.
     */
    public void setSelectedPosition(int sid) {
        T item = find(sid);
        if (item != null) {
            item.purchase();
            notifyDataSetChanged();
        }
    }

    /**
     * The store's SKUs: each item on sale shows its SKU's price.
     */
    public void setSkuItems(List<SkuItem> items) {
        for (SkuItem sku : items) {
            skus.put(sku.getSid(), sku);
            T item = find(sku.getSid());
            if (item instanceof PayableDownloadable) {
                ((PayableDownloadable) item).setPrice(sku.price);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Starts buying the item with this server id; false when no purchase could start.
     */
    public boolean purchase(int sid) {
        final T item = find(sid);
        return item != null && billingManager.purchase(item.getSku(), new PurchaseItemCallback() {
            @Override
            public void onPurchased(PurchaseItem purchase) {
                item.purchase();
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(PurchaseItem purchase) {
            }
        });
    }

    private T find(int sid) {
        for (T item : getData()) {
            if (item.getServerId() == sid) return item;
        }
        return null;
    }
}
