/*
 * Shows icon packs as a grid of store cards, each with a preview screenshot and the pack name,
 * using a payable adapter that tracks purchases by server id. The title and grid layout reach the
 * base fragment through overrides.
 */
package com.talsavia.piping.store.icons;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.talsavia.piping.store.base.PayableAdapter;

import indi.shinado.piping.icons.IconPackItem;

import java.util.HashMap;

import talsavia.indi.piping.R;

public final class IconStoreFragment extends BaseShoppingCardFragment {

    private HashMap cache;

    @Override
    protected BaseQuickAdapter<?, ?> createAdapter() {
        return new PayableAdapter<IconPackItem>(getBillManager(), R.layout.item_theme_new) {
            @Override
            protected void convert(BaseViewHolder holder, IconPackItem item) {
                // A null item still binds, with a null preview and a null name, rather than
                // skipping the row.
                if (holder != null) {
                    holder.displayImage(com.talsavia.core.R.id.screenshot, item != null ? item.getPreview() : null, com.talsavia.core.R.drawable.screenshot);
                }

                if (holder != null) {
                    holder.setText(R.id.intro, item != null ? item.getName() : null);
                }

            }
        };
    }

    @Override
    protected int getTitleRes() {
        return R.string.icons;
    }

    @Override
    protected boolean useGridLayout() {
        return true;
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    /**
     * The cache is cleared only after the base view teardown has run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
