/*
 * Offers one lazily created GuidePageHelper, with no other behaviour.
 */
package ai.albeto.android.albeto.util.helper

class GuidePageHelper {

    companion object {
        val instance: Lazy<GuidePageHelper> = lazy { GuidePageHelper() }
    }

}
