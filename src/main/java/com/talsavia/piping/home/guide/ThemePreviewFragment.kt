/*
 * Store screen that collects theme entities as they load, prices them from matching theme SKUs,
 * and then hands the list to a child ThemePreviewStoreFragment. The child is built from whatever
 * themes have arrived when onSkusLoaded runs, which also hides the progress bar. Restored
 * purchases are forwarded to the child once it exists.
 */
package com.talsavia.piping.home.guide

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.talsavia.piping.store.BaseArisStoreFragment
import com.talsavia.piping.store.theme.ThemeItem
import com.talsavia.piping.terminal.TerminalActivity
import com.ss.common.base.BaseTerminalActivity
import general.analystics.Analystics
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.downloadable.BaseEntity
import talsavia.indi.piping.R

class ThemePreviewFragment : BaseArisStoreFragment() {
    private var themeFragment: ThemePreviewStoreFragment?=null
    private val themes= arrayListOf<ThemeItem>()

    companion object {
        fun launch(context: Context){
            TerminalActivity.start(context, TerminalActivity::class.java, ThemePreviewFragment::class.java, null, 0)
        }
    }

    override fun onPurchaseRestored(restored: Int) {
        // Null until onSkusLoaded has run, so a restore reported earlier is dropped.
        themeFragment?.onPurchaseRestored(restored)
    }

    override fun onEntityLoaded(entity: BaseEntity?) {
        entity?.let {
            // entity type 5 holds a theme
            if(it.type== 5) {
                themes.add(ThemeItem(it))
            }
        }
    }

    override fun onSkusLoaded(skuItems: List<SkuItem>?) {
        // Only SKUs whose id starts with "theme" are used; each is matched to themes by sid, and a
        // theme with no matching SKU never has setPrice called.
        skuItems?.filter { it.sku.startsWith("theme") }?.let {list ->
            for (s in list) {
                themes.filter { it.sid== s.getSid() }.forEach { it.setPrice(s.price) }
            }
        }

        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility= View.GONE

        themeFragment= ThemePreviewStoreFragment.newInstance(themes)
        // replace swaps out any earlier child, so a repeated onSkusLoaded rebuilds it from the
        // current themes list.
        childFragmentManager.beginTransaction().replace(R.id.themes_placeholder, themeFragment!!).commit()
    }

    override fun isFetchBlocked(): Boolean = true

    /**
     * Data is fetched only when the arguments carry no "themes" key.
     */
    override fun shouldLoadData(): Boolean = !arguments!!.containsKey("themes")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.view_theme_preview, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analystics.onEvent(context, "ThemeChooseLaunch")
        (activity as BaseTerminalActivity).setTitle(getString(R.string.intro_themes), false)
    }

}
