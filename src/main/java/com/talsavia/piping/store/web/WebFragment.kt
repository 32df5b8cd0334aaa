/*
 * Shows a web page in a WebView and watches where it navigates. The url comes from the fragment
 * arguments that start sets, and every link the page follows passes through goDownload first.
 * Links with the aris scheme and the authority pipe become an install dialog or an
 * already-installed notice; any other url is loaded in the same WebView. The pageFinished and
 * urlOverridden flags are shared between the WebViewClient callbacks, so the progress bar stays
 * visible through redirects and is hidden only when a load ends without one.
 */
package com.talsavia.piping.store.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.talsavia.piping.store.PromotionReport
import com.ss.common.base.BaseFragment
import com.ss.common.base.BaseTerminalActivity
import indi.shinado.piping.pipes.entity.PipeEntity
import indi.shinado.piping.pipes.entity.PipesDAO
import talsavia.indi.piping.R

class WebFragment : BaseFragment() {

    /**
     * Set when a link is followed while a page is still loading, so the next onPageFinished is
     * treated as belonging to the interrupted load.
     */
    var urlOverridden = false
    var pageFinished = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fargment_web, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires the url argument: a fragment created without the arguments that start supplies
        // throws here.
        view.findViewById<WebView>(R.id.webView).loadUrl(arguments!!.getString(ARG_URL))
        view.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (!pageFinished) {
                    urlOverridden = true
                }
                if(url == null || !goDownload(url)){
                    pageFinished = false
                    view?.loadUrl(url)
                }
                // Returning true means the WebView never navigates on its own. Loading happens
                // only through the loadUrl call above, or not at all when goDownload has consumed
                // the link.
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageFinished = false
                this@WebFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Example: page A is still loading when it redirects to B, so urlOverridden
                // becomes true. A's finish only clears the flag and keeps the bar visible; B's
                // finish then sets pageFinished and hides the bar.
                if (!urlOverridden) {
                    pageFinished = true
                }
                if (!pageFinished || urlOverridden) {
                    urlOverridden = false
                } else {
                    this@WebFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Returns true only when the link was consumed, which needs the aris scheme, the authority
     * pipe and an id that PipesDAO knows. In every other case the caller loads the url normally.
     */
    fun goDownload(url: String): Boolean {
        if(url.startsWith("aris://")){
            val uri = Uri.parse(url)
            if(uri.authority == "pipe"){
                // The click is reported before the id is checked, so links with an unknown or
                // malformed id are reported too.
                PromotionReport.report(context!!, "click-" + url)
                // The id must be a decimal number; a missing or non-numeric one is handled as an
                // unknown id.
                val id = uri.getQueryParameter("id")?.toLongOrNull() ?: return false
                val entity = PipesDAO.findBaseEntityBySId(id)
                if(entity != null){
                    // A pipe returned by getPipe counts as installed, so a notice is shown instead
                    // of the download dialog.
                    if(PipesDAO.getPipe(id) != null){
                        AlertDialog.Builder(context!!)
                                .setTitle(R.string.tip)
                                .setMessage(R.string.fail_installed_aris)
                                .setPositiveButton(R.string.ok, { dialog, which ->
                                    dialog.dismiss()
                                })
                                .show()
                    }else{
                        DownloadableDialog(activity as Activity, PipeEntity(entity)).showDefault()
                    }
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private val ARG_URL = "url"

        /**
         * Opens the page in this app's terminal activity.
         */
        fun start(context: Context, url: String) {
            val args = Bundle()
            args.putString(ARG_URL, url)
            BaseTerminalActivity.start(context, WebFragment::class.java.name, args, 0)
        }

        /**
         * Hands the url to whichever app handles ACTION_VIEW for it, instead of this fragment.
         */
        fun openUrl(context: Context, url: String){
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
