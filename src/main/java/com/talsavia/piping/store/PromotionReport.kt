package com.talsavia.piping.store

import android.content.Context
import general.analystics.Analystics

/**
 * Counts what the store's promotions show and what the user opens from them:
 * "show-<file>" and "click-<url>" (a bare url is a banner click).
 */
class PromotionReport {
    companion object {
        fun report(context: Context, event: String) {
            Analystics.logEvent(context, "PromotionReport", event)
        }
    }
}
