/*
 * Preview screen for one Payable item, which the subclass binds and which can be bought through
 * its SKU. onViewCreated reads the "payable" and "sku" argument entries and hands the payable to
 * bindPayable. When a SKU is present, it queries the purchase history and runs onPurchased if a
 * past purchase matches that SKU. launchPurchase starts a new purchase and calls onPurchased on
 * success, so it needs sku to be set.
 */
package com.talsavia.piping.store.base;

import android.os.Bundle;
import android.view.View;

import billing.BillingManager;

import com.ss.common.base.BaseFragment;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.downloadable.Payable;

import java.util.ArrayList;
import java.util.List;

public abstract class PayablePreviewFragment extends BaseFragment {
    protected SkuItem sku;

    private BillingManager billingManager = new BillingManager();

    protected abstract void bindPayable(Payable payable);

    protected void launchPurchase(){
        billingManager.purchase(sku.sku, new PurchaseItemCallback() {
            @Override
            public void onPurchased(PurchaseItem item) {
                PayablePreviewFragment.this.onPurchased();
            }

            @Override
            public void onFailed(PurchaseItem purchase) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        sku = (SkuItem) args.getSerializable("sku");

        Payable payable = (Payable) getArguments().getSerializable("payable");
        bindPayable(payable);
        List<Payable> items = new ArrayList<>();
        items.add(payable);

        if(sku != null) {
            billingManager.queryPurchaseHistory(getActivity(), items, new PurchaseHistoryCallback() {
                @Override
                public void onPurchasesQueried(List<PurchaseItem> items) {
                    if (items != null) {
                        for (PurchaseItem item : items) {
                            // onPurchased runs once for each matching history entry.
                            if (sku.sku.equals(item.sku)) {
                                onPurchased();
                            }
                        }
                    }
                }
            });
        }

    }

    protected abstract void onPurchased();
}
