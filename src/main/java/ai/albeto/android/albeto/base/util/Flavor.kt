package ai.albeto.android.albeto.base.util

/** The app's distribution flavour. */
enum class Flavor {
    Global
}
