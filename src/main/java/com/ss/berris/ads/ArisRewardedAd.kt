/*
 * Loads a rewarded ad by trying ";"-separated network:caid entries in order. It moves to the next
 * entry when the network agent reports onFailed or no agent exists for the network. Every other
 * callback is forwarded unchanged to the caller's listener. currentNetwork stays at the last
 * attempted entry, and show acts on that entry's agent.
 */
package com.ss.berris.ads

import android.content.Context
import com.ss.berris.ads.rewarded.TencentRewardedAd
import com.ss.common.Logger
import com.ss.common.i.RewardedAgent
import com.ss.common.i.RewardedListener

class ArisRewardedAd : RewardedAgent {

    private var currentNetwork: String = ""

    private val networkAgents: Map<String, RewardedAgent> = mapOf(
            "qq" to TencentRewardedAd()
    )

    private fun log(message: String) {
        Logger.d("IERewardedAd", message)
    }

    override fun init(context: Context) {
        networkAgents.values.forEach { it.init(context) }
    }

    private fun currentAgent() = networkAgents.get(currentNetwork)

    override fun load(context: Context, ids: String, listener: RewardedListener?) {
        val idList = ids.split(";")
        log("init: $idList")
        loadAt(context, 0, idList, listener)
    }

    override fun show() = currentAgent()?.show() ?: false

    private fun loadAt(context: Context, index: Int, ids: List<String>, listener: RewardedListener?) {
        if (index < ids.size) {
            val parts = ids[index].split(":")
            // A malformed entry ends the chain with onFailed(-3) instead of trying later entries.
            if (parts.size != 2) {
                listener?.onFailed(-3)
                return
            }
            currentNetwork = parts[0]
            val caid = parts[1]
            log("loading... $index. $currentNetwork -> $caid")
            // When no agent is registered for the network, the elvis at the end of this call tries
            // the next index directly.
            currentAgent()?.load(
                    context, caid, object : RewardedListener {
                override fun onClicked() {
                    listener?.onClicked()
                }

                override fun onDismissed() {
                    listener?.onDismissed()
                }

                // Only onFailed advances. onError is passed through and tries no further entries.
                override fun onFailed(code: Int) {
                    log("failed: $caid -> $code. loading next....${index + 1}")
                    loadAt(context, index + 1, ids, listener)
                }

                override fun onRewarded() {
                    listener?.onRewarded()
                }

                override fun onError(code: Int) {
                    listener?.onError(code)
                }

                override fun onLoaded() {
                    log("loaded: $caid ")
                    listener?.onLoaded()
                }
            }) ?: loadAt(context, index + 1, ids, listener)
        } else {
            // Reached after the last entry fails or is skipped, and reported as onFailed(-1).
            log("no more next")
            listener?.onFailed(-1)
        }
    }

}
