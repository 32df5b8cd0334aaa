package app.helper

import android.content.Context

/**
 * Stateless singleton; neither member reads or changes any state.
 */
object ContextHelper {

    /**
     * Always reports that the feature is unavailable.
     */
    fun isSupported(): Boolean = false

    /**
     * Accepts a non-null context and does nothing else with it.
     */
    fun checkContext(context: Context) {
    }
}
