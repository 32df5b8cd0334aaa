/*
 * Base for a store card made of a title, a tappable subtitle and a RecyclerView filled by an
 * adapter the subclass supplies. onViewCreated reads the title resource, builds the adapter with
 * createAdapter, and lays the items out as a two-column grid or a horizontal list depending on
 * useGridLayout. The public and protected helpers work on the adapter, list and subtitle set
 * there, so they can be used only after the view exists. The selection and SKU helpers act only
 * when the adapter is a PayableAdapter and otherwise do nothing. Billing comes from the parent
 * store fragment.
 */
package com.talsavia.piping.store.base;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import billing.BillManagerWrap;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsavia.piping.store.BaseArisStoreFragment;
import com.ss.common.R;
import com.ss.common.base.BaseFragment;

import indi.shinado.piping.bill.PayableAdapter;
import indi.shinado.piping.bill.SkuItem;

import java.util.List;

public abstract class BaseShoppingCardFragment extends BaseFragment {
    protected BaseQuickAdapter adapter;
    protected RecyclerView recyclerView;
    private TextView subTitle;

    protected boolean useGridLayout() {
        return false;
    }

    public void setSelectedPosition(int pos){
        if(adapter instanceof PayableAdapter) {
            ((PayableAdapter) adapter).setSelectedPosition(pos);
        }
    }

    public void addItemToTop(Object item){
        // Inserts at index 0 and scrolls there so the new item is in view.
        adapter.addData(0, item);
        recyclerView.scrollToPosition(0);
    }

    protected void setItems(List<?> items){
        adapter.setNewData(items);
    }

    protected boolean isCompactLayout() {
        return false;
    }

    public void setSkuItems(List<SkuItem> items){
        if(adapter instanceof PayableAdapter) {
            ((PayableAdapter) adapter).setSkuItems(items);
        }
    }

    /**
     * Shows the text on the card's right, which does something on a tap.
     */
    protected void setActionButton(int textRes, View.OnClickListener listener) {
        subTitle.setText(textRes);
        subTitle.setOnClickListener(listener);
    }

    //title string resource, 0 hides the title
    protected abstract int getTitleRes();

    public BaseArisStoreFragment getStoreFragment(){
        // Casts the parent, so the card must be hosted as a child of a BaseArisStoreFragment.
        return (BaseArisStoreFragment) getParentFragment();
    }

    public BillManagerWrap getBillManager(){
        return ((BaseArisStoreFragment)getParentFragment()).getBillManager();
    }

    protected abstract BaseQuickAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The compact flag selects the smaller card layout.
        return inflater.inflate(isCompactLayout() ? R.layout.fragment_shopping_card_compact : R.layout.fragment_shopping_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int titleRes = getTitleRes();
        TextView title = (TextView) view.findViewById(R.id.title);
        if(titleRes == 0){
            title.setVisibility(View.GONE);
        }
        else {
            title.setText(titleRes);
        }

        // The subtitle and list ids come from the app's R, while the title and layouts come from
        // the common library's R.
        subTitle = (TextView) view.findViewById(talsavia.indi.piping.R.id.sub_title);

        adapter = createAdapter();
        recyclerView = (RecyclerView) view.findViewById(talsavia.indi.piping.R.id.recyclerView);
        LinearLayoutManager manager;
        if(useGridLayout()){
            // GridLayoutManager extends LinearLayoutManager, so either one fits the same variable.
            manager = new GridLayoutManager(getContext(), 2);
        }
        else {
            manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }
}
