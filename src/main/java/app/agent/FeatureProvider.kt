package app.agent

/** Answers the device layer's feature-flag and app-config questions. */
interface FeatureProvider {
    fun getAppFeatureConfig(key: String): Any?

    fun getFeatureFlag(key: String): Any?

    fun isAppFeatureConfigEnabled(key: String): Boolean

    fun isFeatureFlagEnabled(key: String): Boolean
}
