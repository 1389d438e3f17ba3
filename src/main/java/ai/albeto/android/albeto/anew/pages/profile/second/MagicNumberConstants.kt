package ai.albeto.android.albeto.anew.pages.profile.second

object MagicNumberConstants {
    /** Quick taps on the About logo (after the first) that open debug mode. */
    const val QUICK_CLICK_COUNT = 5
}
