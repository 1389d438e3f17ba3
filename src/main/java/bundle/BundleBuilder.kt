package bundle

import android.os.Bundle

/** The parameters of an analytics event, in a Bundle made with room for [capacity] of them. */
class BundleBuilder(capacity: Int = 0) {
    val bundle: Bundle = Bundle(capacity)
}
