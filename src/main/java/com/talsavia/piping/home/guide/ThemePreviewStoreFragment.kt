package com.talsavia.piping.home.guide

import android.os.Bundle
import com.talsavia.piping.store.theme.ThemeItem
import com.talsavia.piping.store.theme.ThemeStoreFragment

/**
 * The first-run chooser's themes: the store's Themes card laid out as a grid.
 */
class ThemePreviewStoreFragment : ThemeStoreFragment() {

    override fun useGridLayout() = true

    /**
     * The theme with this server id has been bought.
     */
    fun onPurchaseRestored(sid: Int) = setSelectedPosition(sid)

    companion object {
        fun newInstance(themes: ArrayList<ThemeItem>): ThemePreviewStoreFragment {
            val fragment = ThemePreviewStoreFragment()
            fragment.arguments = Bundle().apply { putSerializable("list", themes) }
            return fragment
        }
    }
}
