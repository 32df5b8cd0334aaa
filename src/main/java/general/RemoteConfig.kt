package general

/**
 * Stand-in for the remote config service. There is no server, so every key answers what the code
 * gets for a key the server never set: false, 0 or "".
 */
class RemoteConfig {

    fun getBoolean(key: String): Boolean = false

    fun getLong(key: String): Long = 0

    fun getInt(key: String): Int = 0

    fun getString(key: String): String = ""

    companion object {
        val config = RemoteConfig()

        fun getInstance() = config

        val ignoreDefaultLauncherKey = "ignore_default_launcher"
        val interstitialIntervalKey = "interstitial_interval"
        val promotionKey = "premium_promotion"
        val previewKey = "theme_preview"
        val skipGuidanceKey = "skip_guidance"

        fun keyPromotionMaxCount() = "promotion_max_count"
        fun keyPrePurchaseMessage() = "pre_purchase_message"
        fun keyPostPurchaseMessage() = "post_purchase_message"
    }
}
