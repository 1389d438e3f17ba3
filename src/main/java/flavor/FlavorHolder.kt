package flavor

import ai.albeto.android.albeto.base.util.Flavor

/** Holds the flavour the app was started with. */
object FlavorHolder {
    var flavor: Flavor = Flavor.Global
        private set

    fun setFlavor(flavor: Flavor) {
        this.flavor = flavor
    }
}
