/*
 * Wraps two fixed ad providers, keyed "tb" and "tf", behind one IAd and falls back between them.
 * initialize parses a "type:id;type:id" list, starts the first entry's provider and gives each
 * listed provider a callback. When a provider reports an error, the next entry's provider is
 * initialized and loaded, and only the last entry's error reaches the outer callback. display,
 * load and getAdType act on whichever provider currentAdType names at that moment.
 */
package com.ss.berris.ads

import android.content.Context
import android.view.View
import com.bytedance.bdtracker.AbstractAd
import com.bytedance.bdtracker.IAd
import com.bytedance.bdtracker.TbAd
import com.bytedance.bdtracker.TfAd
import com.ss.common.Logger

class ArisAdsAgent : IAd {

    /**
     * Fixed at construction. A type with no entry here resolves to null, so display returns null,
     * load does nothing and getAdType returns "".
     */
    private val adProviders : Map<String, AbstractAd>
    private var currentAdType = ""
    private var callback : IAd.Callback? = null

    private val currentProvider : AbstractAd?
        get() = adProviders[currentAdType]

    init {
        adProviders = mapOf(
            "tb" to TbAd(),
            "tf" to TfAd()
        )
    }

    override fun display(context: Context, position: Int): View? {
        val provider = currentProvider
        log("display: ${provider?.javaClass?.simpleName?:"NIL"}")
        return provider?.display(context, position)
    }

    override fun initialize(context: Context, id: String) {
//         id=tb:123;tf:123
        log("start: $id")
        val split = id.split(";")
        val size = split.size

        for (i in 0 until size) {
            loadProviderAt(context, split, i)
        }
    }

    private fun loadProviderAt(context: Context, split: List<String>, i: Int) {
        val currentPart = split[i].split(":")
        if (currentPart.size != 2) {
            //ignore unsupported format
            return
        } else {
            val type = currentPart[0]
            val id = currentPart[1]

            // Only index 0 becomes the starting provider. If that entry is malformed, the early
            // return leaves no provider selected.
            if (i == 0) {
                currentAdType = type
                log("init: $currentPart")
                currentProvider?.initialize(context, id)
            }

            val provider = adProviders[type]
            provider?.setCallback(object : IAd.Callback {
                override fun onError(iAd: IAd, message: String) {
                    // Falls through to entry i+1, not to the next well-formed one. Example with
                    // "tb:123;tf:456": a tb error sets currentAdType to "tf", initializes TfAd
                    // with "456" and loads it. A later tf error has i+1 = 2, not below 2, so it is
                    // passed on.
                    if (i + 1 < split.size) {
                        val nextPart = split[i + 1].split(":")
                        log("error: $message, next: $nextPart")
                        if (nextPart.size != 2) {
                            log("error, wrong format")
                            callback?.onError(iAd, "wrong format: $nextPart")
                        } else {
                            val nextType = nextPart[0]
                            val nextId = nextPart[1]

                            currentAdType = nextType
                            log("init and load: $nextPart")
                            currentProvider?.initialize(context, nextId)
                            // load returns Unit, so the elvis branch runs only when no provider is
                            // registered for nextType, and it reports the original message.
                            currentProvider?.load() ?: callback?.onError(iAd, message)
                        }
                    } else {
                        log("error, $message")
                        callback?.onError(iAd, message)
                    }
                }

                override fun onAdLoaded(iAd: IAd) {
                    log("onAdLoaded: $currentAdType")
                    callback?.onAdLoaded(iAd)
                }
            })
        }
    }

    override fun setCallback(callback: IAd.Callback?) {
        // The outer callback is read only when events fire, so it may be set before or after
        // initialize.
        this@ArisAdsAgent.callback = callback
    }

    override fun getAdType(): String {
        return currentProvider?.getAdType()?:""
    }

    override fun load() {
        log("loading... $currentAdType")
        currentProvider?.load()
    }

    private fun log(message: String) {
        Logger.d("IEAdsAgent", message)
    }
}
