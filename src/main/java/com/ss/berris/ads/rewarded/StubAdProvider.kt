/*
 * Implements AdProvider with no behavior: every setup and listener call is ignored, isReady always
 * reports false and getType always returns 0.
 */
package com.ss.berris.ads.rewarded

import android.content.Context

import com.ss.common.ads.AdProvider

internal class StubAdProvider : AdProvider {
    override fun init(context: Context, id: String) {

    }

    override fun setAdListener(listener: AdProvider.Listener?) {

    }

    override fun removeAdListener(listener: AdProvider.Listener?) {

    }

    override fun isReady() = false

    override fun destroy() {

    }

    override fun getType(option: AdProvider.Option?): Int = 0
}
