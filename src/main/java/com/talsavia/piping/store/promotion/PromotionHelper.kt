/*
 * Shows a premium upsell dialog to users who are not premium. With nothing bought, it shows a
 * pre-purchase message carrying the original price. After at least one purchase, and only while
 * the count stays below a remotely configured maximum, it shows a post-purchase message built from
 * the count and both prices. Templates come from RemoteConfig and are rendered as HTML, and the
 * optional runnable runs when either button is pressed.
 */
package com.talsavia.piping.store.promotion

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.Html
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import billing.BillManagerWrap
import general.RemoteConfig
import general.analystics.Analystics
import talsavia.indi.piping.R

class PromotionHelper{
    fun showPremiumPromotion(context: Context, bm: BillManagerWrap, from: String, runnable: Runnable?){
        // Premium users see nothing, and the runnable is not run for them.
        if (bm.isPremium) return

        val purchaseCount = bm.purchasedCount
        // The zero check lets a first-time user see the dialog whatever the remote maximum is.
        // With a maximum of 3, counts 0, 1 and 2 show it and a count of 3 does not.
        if (purchaseCount == 0
                || bm.purchasedCount < RemoteConfig.getInstance().getInt(RemoteConfig.keyPromotionMaxCount())){
            // The event name carries the caller's tag and the count, so a call from "store" with
            // count 0 logs PremiumDialogShow_store_0.
            Analystics.logEvent(context, "PremiumDialogShow_${from}_$purchaseCount")

            val view = LayoutInflater.from(context).inflate(R.layout.dialog_general, null)
            val tvMsg = view.findViewById<TextView>(R.id.dialog_content_msg)

            if (purchaseCount == 0){
                //nothing purchased yet, use pre-purchase prompt
                val content: String
                val template = RemoteConfig.getInstance().getString(RemoteConfig.keyPrePurchaseMessage())
                val price= bm.priceOriginal
                // The escaped dollar makes this a literal ${price} placeholder rather than Kotlin
                // string interpolation, and every occurrence is replaced with the original price.
                content = template.replace("\${price}", price)

                tvMsg.text = Html.fromHtml(content)

                view.findViewById<ImageView>(R.id.dialog_title_icon).setImageResource(R.mipmap.ic_piping)
                view.findViewById<TextView>(R.id.dialog_title_title)
                        .setText(R.string.dialog_title_pre_purchase)

                // The dialog cannot be cancelled by back or an outside tap, so it closes only
                // through Yes or No, and both run the runnable.
                AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setView(view)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ ->
                            runnable?.run()
                        })
                        .setNegativeButton(R.string.no, DialogInterface.OnClickListener { _, _ ->
                            runnable?.run()
                        })
                        .show()
            }else {
                //post-purchase promotion
                val template = RemoteConfig.getInstance().getString(RemoteConfig.keyPostPurchaseMessage())
                // Placeholders are replaced in a chain, each step working on the previous result:
                // ${itemCount}, then ${priceOriginal}, then ${priceDiscount}.
                val itemCountTmp = template.replace("\${itemCount}", bm.purchasedCount.toString())
                val priceOriginal = bm.priceOriginal
                val priceOriginalTmp = itemCountTmp.replace("\${priceOriginal}", priceOriginal)
                val priceDiscount = bm.priceDiscount
                val content = priceOriginalTmp.replace("\${priceDiscount}", priceDiscount)

                tvMsg.text = Html.fromHtml(content)

                view.findViewById<ImageView>(R.id.dialog_title_icon).setImageResource(R.mipmap.ic_discount)
                view.findViewById<TextView>(R.id.dialog_title_title)
                        .setText(R.string.dialog_title_post_purchase)

                AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setView(view)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ ->
                            runnable?.run()
                        })
                        .setNegativeButton(R.string.no, DialogInterface.OnClickListener { _, _ ->
                            runnable?.run()
                        })
                        .show()
            }
        }
    }

    /**
     * The prefixes can be read from outside but reassigned only inside this class.
     */
    companion object {
        var prePurchasePrefix = "pre_purchase_"
            private set
        var postPurchasePrefix = "post_purchase_"
            private set
        private val sourceName = "store"
    }
}
