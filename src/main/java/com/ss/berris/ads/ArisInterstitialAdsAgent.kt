/*
 * Loads and shows one interstitial from a ";"-separated list of network:caid entries, falling
 * through to the next entry when a load fails. init records the context and list and initializes
 * the first entry's agent. load asks selectAgent, which prefers an agent stored in AgentCache
 * under the full id string and otherwise looks up the agent for currentNetwork. Errors advance
 * listIndex through loadNextOnError until the list ends and finished is set. destroy stores an
 * undisplayed agent in the cache for a later instance with the same id, and show drops that entry
 * on a clear-cache result.
 */
package com.ss.berris.ads

import android.content.Context
import com.ss.berris.ads.rewarded.StubAdProvider
import com.ss.common.Logger
import com.ss.common.i.AdAgent

class ArisInterstitialAdsAgent : AdAgent {

    private var displayed = false
    private var adResolved = false
    private var destroyed = false
    private var finished = false
    private var loadingAgent: AdAgent? = null
    private var loadedAd: AdAgent? = null
    private var listIndex = 0
    private var appContext: Context? = null
    private var idList: List<String>? = null
    private var adId = ""
    private val adCache = AgentCache.instance()
    private var currentNetwork = ""

    /**
     * Only "qq" is registered. Any other network yields a null agent, which load treats as a load
     * error.
     */
    private val networkAgents: Map<String, AdAgent> = mapOf(
            "qq" to StubAdProvider()
    )

    /**
     * Called anew by every method, so a cache entry added or removed between calls changes which
     * agent is used. A cached agent is wrapped so that its load reports the wrapper as loaded.
     */
    private fun selectAgent(): AdAgent? {
        val ad = adCache.get(adId)
        if (ad != null) {
            log("ad request from cache: $ad; ready? ${ad.isReady()}")
            return CachedInterstitialAdsAgent(ad)
        }
        log("no cached agent")
        return networkAgents.get(currentNetwork)
    }

    /**
     * init must run first: log dereferences appContext with !!, and load, show, isReady and
     * destroy all log.
     */
    override fun init(context: Context, id: String) {
        appContext = context
        adId = id
        val ids: List<String> = id.split(";")
        log("init: $id")
        idList = ids
        ids.indices.forEach { index ->
            initNetwork(context, ids, index)
        }
    }

    private fun initNetwork(context: Context, ids: List<String>, index: Int) {
        val parts = ids[index].split(":")
        if (parts.size != 2) {
            return
        }
        val network = parts[0]
        val caid = parts[1]
        // Only index 0 initializes an agent here; later entries are initialized in
        // loadNextOnError. A malformed first entry leaves currentNetwork empty, so unless the
        // cache holds an agent, the first load finds none and moves on.
        if (index == 0) {
            currentNetwork = network
            log("init : $network -> $caid")
            selectAgent()?.init(context, caid)
        }
    }

    override fun setListener(listener: AdAgent.Listener?) {}

    private fun log(message: String) {
        Logger.d("ARSIAd@${appContext!!.javaClass.simpleName}", message)
    }

    override fun load(listener: AdAgent.Listener?) {
        val innerListener = object : AdAgent.Listener {
            override fun onLoaded(ad: AdAgent) {
                log("onInterstitialAdLoaded: $adId")
                adResolved = true
                loadedAd = ad
                if (!destroyed) {
                    log("ad loaded: $adId")
                    listener?.onLoaded(ad)
                } else {
                    log("has been destroyed")
                }
            }

            // After destroy, failures are not retried; the selected agent is destroyed instead.
            override fun onError(msg: String) {
                log("onInterstitialAdError: $adId")
                if (!destroyed) {
                    adResolved = true
                    loadNextOnError(listener, msg)
                } else {
                    selectAgent()?.destroy()
                }
            }
        }

        loadingAgent = selectAgent()
        if (loadingAgent != null) {
            log("load ad..")
            loadingAgent!!.load(innerListener)
        } else if (!destroyed) {
            loadNextOnError(listener, "agent is null")
        } else {
            selectAgent()?.destroy()
        }
    }

    private fun loadNextOnError(listener: AdAgent.Listener?, message: String) {
        // Example: with "qq:1;bad;qq:2", a failure at index 0 advances to "bad". That entry splits
        // into one part and recurses, so index 2 loads qq:2. A failure there sets finished and
        // reports the last message.
        if (listIndex + 1 < idList!!.size) {
            val parts = idList!![++listIndex].split(":")
            if (parts.size == 2) {
                currentNetwork = parts[0]
                val caid = parts[1]
                // Removing the cache entry first makes selectAgent return the new network's agent
                // rather than the cached one for the same id.
                adCache.remove(adId)
                log("ad error $message, next: $currentNetwork -> $caid")
                selectAgent()?.init(appContext!!, caid)
                load(listener)
            } else {
                loadNextOnError(listener, "wrong format: ${idList!![listIndex]}")
            }
        } else {
            log("ad error $message, finished. ")
            finished = true
            listener?.onError(message)
        }
    }

    override fun isReady(): Boolean {
        return selectAgent()?.isReady() ?: false
    }

    override fun destroy() {
        log("destroyed")
        destroyed = true
        // The current agent is destroyed only when a load has completed or failed and onShow was
        // seen. An undisplayed agent survives in the cache instead.
        if (adResolved && displayed) {
            log("destroy current agent")
            selectAgent()?.destroy()
        }
        if (!displayed) {
            // The agent is unwrapped before caching, so the next selectAgent wraps it only once.
            // It may still be loading, and CachedInterstitialAdsAgent then forwards its result.
            val agent = if (loadingAgent is CachedInterstitialAdsAgent) {
                (loadingAgent as CachedInterstitialAdsAgent).getAd()
            } else {
                loadingAgent
            }
            log("ad not displayed: $adId, cache ad@$agent")
            adCache.put(adId, agent)
        }
    }

    override fun show(listener: AdAgent.ShowListener?): Int {
        log("call show")
        // Once every entry has failed, show returns resultNone without touching any agent. A null
        // agent also yields resultNone.
        val result = if (finished) {
            AdAgent.Listener.resultNone()
        } else {
            selectAgent()?.show(object : AdAgent.ShowListener {
                override fun onUserEarnedReward(amount: Int) {
                    listener?.onUserEarnedReward(amount)
                }

                override fun onShow(id: String) {
                    // Marks the ad as displayed, so destroy neither caches it nor keeps it.
                    displayed = true
                    listener?.onShow(id)
                }

                override fun onClick(id: String) {
                    listener?.onClick(id)
                }

                override fun onClose(id: String) {
                    listener?.onClose(id)
                }
            }) ?: AdAgent.Listener.resultNone()
        }

        if (result == AdAgent.Listener.resultClearCache()) {
            log("clear cache")
            adCache.remove(adId)
        }
        return result
    }
}
