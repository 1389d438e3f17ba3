package features

import app.agent.FeatureProvider

/** Holds the feature provider registered at start; the last one registered answers. */
object FeatureRegistry {
    @Volatile
    var provider: FeatureProvider? = null
        private set

    fun register(provider: FeatureProvider) {
        this.provider = provider
    }
}
