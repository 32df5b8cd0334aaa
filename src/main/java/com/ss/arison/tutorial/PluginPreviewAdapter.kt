/*
 * Binds each plugin to a preview tile in the picker grid: the lock layer is visible only for
 * locked plugins, the image comes from the item's preview resource, and the applied marker is
 * always hidden.
 */
package com.ss.arison.tutorial

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.arison.R
import com.ss.arison.plugins.PluginItem

class PluginPreviewAdapter(layoutResId: Int) : BaseQuickAdapter<PluginItem, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: PluginItem) {
        bindPreview(helper, item)
    }

    protected fun bindPreview(helper: BaseViewHolder, item: PluginItem) {
        helper
                .setVisible(R.id.layer_locked, item.locked)
                .setImageResource(R.id.preview_image, item.previewRes)
                .setVisible(R.id.ic_applied, false)
    }
}
