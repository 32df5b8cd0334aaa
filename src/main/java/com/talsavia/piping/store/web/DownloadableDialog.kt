/*
 * Presents a store item in a popup that either lets the user buy and download it or downloads it
 * straight away. show(null) inflates a layout chosen by item type and shows a progress dialog
 * while BillManagerWrap queries purchase history and SKU price. It marks the item purchased when a
 * matching purchase exists, then opens an AlertDialog holding the bound view. show(listener) opens
 * the dialog at once, downloads, then posts the apply event, notifies the listener and closes. In
 * both modes a finished download posts the EventBus event matching the item type.
 */
package com.talsavia.piping.store.web

import android.app.Activity
import android.app.ProgressDialog
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import billing.BillManagerWrap
import com.talsavia.piping.store.BaseDownloadableViewHolder
import com.talsavia.piping.store.PromotionReport
import com.ss.common.Logger
import indi.shinado.piping.addons.console.ConsoleItem
import indi.shinado.piping.addons.keyboard.KeyboardItem
import indi.shinado.piping.addons.result.ResultTextViewItem
import indi.shinado.piping.addons.result.ResultViewApplyEvent
import indi.shinado.piping.bill.PurchaseHistoryCallback
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bill.SkusQueryCallback
import indi.shinado.piping.downloadable.Downloadable
import indi.shinado.piping.downloadable.PayableDownloadable
import indi.shinado.piping.pipes.entity.PipeEntity
import indi.shinado.piping.pipes.events.OnPipeAddEvent
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent
import indi.shinado.piping.widgets.WidgetItem
import org.greenrobot.eventbus.EventBus
import talsavia.indi.piping.R

class DownloadableDialog(val activity: Activity, val item: PayableDownloadable) {
    /**
     * One BillManagerWrap per dialog serves both the purchase query in show and the purchase
     * started from the ViewHolder.
     */
    val billManager = BillManagerWrap()
    /**
     * A new progress dialog is created only when no purchase result has yet opened the popup, and
     * the purchase callback dismisses it.
     */
    var progressDialog: ProgressDialog? = null
        private set
    /**
     * Set by the first purchase result that opens the dialog. Later results only re-bind the view.
     * Cleared when that dialog closes, so a later show() opens it again.
     */
    var purchaseHandled = false


    /**
     * Pipes, widgets and result text views each get their own event; keyboards, consoles and any
     * other type post nothing.
     */
    private fun postApplyEvent(item: Downloadable) {

        when(item){
            is PipeEntity -> EventBus.getDefault().post(OnPipeAddEvent(item))
            is WidgetItem -> EventBus.getDefault().post(WidgetApplyEvent(item))
            is ResultTextViewItem -> EventBus.getDefault().post(ResultViewApplyEvent(item))
        }
    }

    fun show(listener: BaseDownloadableViewHolder.OnDownloadCompleteListener?){
        // Every call is reported, whichever branch runs, tagged "show-" plus the item's file name.
        PromotionReport.report(activity, "show-${item.fileName}")

        // Pipes and keyboards have their own layouts, and every other type, widgets and result
        // views included, uses the console store layout.
        val rootView = when(item){
            is PipeEntity -> LayoutInflater.from(activity).inflate(R.layout.item_pipe_store, null)
            is KeyboardItem -> LayoutInflater.from(activity).inflate(R.layout.item_keyboard_store, null)
            else -> LayoutInflater.from(activity).inflate(R.layout.item_console_store, null)
        }
        if (rootView != null){
            val viewHolder = ViewHolder(rootView)

            if (listener == null){
                if (!purchaseHandled){
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setTitle("Loading...")
                    progressDialog!!.show()
                }
                //show dialog
                viewHolder.convert(item)
                viewHolder.setOnDownloadCompleteListener(object: BaseDownloadableViewHolder.OnDownloadCompleteListener {
                    override fun onDownloaded(holder: BaseDownloadableViewHolder, downloadable: Downloadable) {
                        postApplyEvent(downloadable)
                    }
                })

                val payableDownloadables = ArrayList<PayableDownloadable>()
                payableDownloadables.add(item)
                // Only this single item is sent to the purchase query.
                billManager.queryPurchases(activity, payableDownloadables,false
                        , object: PurchaseHistoryCallback {
                    override fun onPurchasesQueried(purchases: List<PurchaseItem>?) {
                        if (purchases != null){
                            // Each returned purchase whose sid equals the item's server id calls
                            // item.purchase(), once per match, while a null list leaves the item
                            // unchanged.
                            purchases.map { it.sid }
                                    .filter { item.serverId == it }
                                    .forEach {
                                        item.purchase()
                                    }
                        }

                        // Re-binding after item.purchase() lets the view show the purchased state
                        // before the popup appears.
                        viewHolder.convert(item)
                        // The popup reuses rootView, and a view that already has a parent cannot
                        // be set into a second dialog. So later results only refresh the view, and
                        // only the first dismisses the progress dialog.
                        if (!purchaseHandled){
                            purchaseHandled = true
                            progressDialog?.dismiss()
                            AlertDialog.Builder(activity)
                                    .setView(rootView)
                                    .setOnDismissListener { purchaseHandled = false }
                                    .show()
                        }
                    }

                }, object: SkusQueryCallback {
                    // The price is taken from the first SKU returned, and a null or empty list
                    // keeps the current price.
                    override fun onSkusQueried(skus: List<SkuItem>?) {
                        if (skus != null && skus.isNotEmpty()){
                            item.setPrice(skus[0].price)
                        }
                    }
                })
            }else{
                // With a listener no purchase query is made: the popup opens immediately and the
                // download starts at once.
                viewHolder.convert(item)
                val dialog = AlertDialog.Builder(activity)
                        .setView(rootView)
                        .show()
                // bindAndDownload binds again and replaces the listener. On completion the apply
                // event is posted, the caller is notified with this holder, and only then is the
                // popup dismissed.
                viewHolder.bindAndDownload(item, object : BaseDownloadableViewHolder.OnDownloadCompleteListener{
                    override fun onDownloaded(holder: BaseDownloadableViewHolder, downloadable: Downloadable) {
                        postApplyEvent(downloadable)
                        listener.onDownloaded(viewHolder, downloadable)
                        dialog.dismiss()
                    }
                })
            }
        }
    }

    fun showDefault(){
        show(null)
    }


    /**
     * Being inner gives purchase access to the outer billManager and item.
     */
    inner class ViewHolder(val view: View): BaseDownloadableViewHolder(view){
        /**
         * The listener is registered before download starts, so completion is delivered to it.
         */
        fun bindAndDownload(item: PayableDownloadable, listener: BaseDownloadableViewHolder.OnDownloadCompleteListener) {
            convert(item)
            setOnDownloadCompleteListener(listener)
            download(view.context, item)
        }

        /**
         * A null item leaves the view untouched. The base binding runs first, and types not
         * matched below get only that base binding.
         */
        override fun convert(item: PayableDownloadable?) {
            if (item == null) return

            super.convert(item)
            when{
                item is PipeEntity -> {
                    setText(R.id.pipe_name, item.name)
                    setText(R.id.pipe_version, "${item.versionName}")
                    setText(R.id.pipe_author, "by ${item.author}")
                    setText(R.id.pipe_desc, item.introduction)
                }
                item is KeyboardItem -> {
                    displayImage(R.id.image_preview, item.preview)
                    setText(R.id.item_name, item.name)
                }
                item is WidgetItem -> {
                    displayImage(R.id.image_preview, item.preview)
                    setText(R.id.item_name, item.name)
                }
                item is ConsoleItem -> {
                    displayImage(R.id.image_preview, item.preview)
                    setText(R.id.item_name, item.name)
                }
                item is ResultTextViewItem -> {
                    displayImage(R.id.image_preview, item.preview)
                    setText(R.id.item_name, item.name)
                }
            }
        }

        /**
         * The purchaseCount argument is not used: the outer item's sku is bought, and the Boolean
         * from billManager.purchase is returned as is.
         */
        override fun purchase(purchaseCount: Int): Boolean {
            return billManager.purchase(item.sku, object : PurchaseItemCallback{
                override fun onPurchased(purchaseItem: PurchaseItem?) {
                    // A successful purchase starts the download into this holder's view, while a
                    // failure is only logged with its sku.
                    download(view.context, item)
                }

                override fun onFailed(purchaseItem: PurchaseItem?) {
                    Logger.d("DownloadDialog", "cancelled: ${purchaseItem?.sku}")
                }
            })
        }
    }

}
