/*
 * Base list adapter for payable items: it maps server ids to store product ids and marks items
 * purchased, including purchases reported before any data arrived. Subclasses register product ids
 * with putProductId and call purchaseAt from their views. Purchase results come back through
 * purchaseWhenLoaded, which either updates the matching item at once or parks the id in pendingIds
 * until setNewData replays it.
 */
package com.talsavia.piping.store.base;

import android.util.SparseArray;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.bill.IBillManager;

import indi.shinado.piping.downloadable.Payable;

import java.util.HashSet;
import java.util.List;

public abstract class PayableAdapter<T extends Payable> extends BaseQuickAdapter<T, BaseViewHolder> {

    protected SparseArray<String> productIds;
    // server ids purchased before the data was loaded
    private HashSet<Integer> pendingIds;
    private IBillManager billManager;

    public PayableAdapter(IBillManager manager, int resId){
        super(resId);
        pendingIds = new HashSet<>();
        productIds = new SparseArray<>();
        billManager = manager;
    }

    void putProductId(int sid, String productId){
        productIds.put(sid, productId);
    }

    protected void purchaseAt(int sid){
        String productId = productIds.get(sid);
        if (productId!=null) {
            // This only asks the bill manager about the product; a server id with no registered
            // product id does nothing.
            billManager.isPurchased(productId);
        }
    }

    @Override
    public void setNewData(List<T> data) {
        super.setNewData(data);

        if (!pendingIds.isEmpty()){
            for (int i:pendingIds){
                purchaseWhenLoaded(i);
            }
        }
    }

    // marks the item as purchased, or remembers the id until data is loaded
    void purchaseWhenLoaded(int sid){
        if (!getData().isEmpty()) {
            for (T t : getData()) {
                if (t.getServerId()==sid){
                    t.purchase();

                    notifyDataSetChanged();
                    return;
                }
            }
        }else{
            pendingIds.add(sid);
        }
    }
}
