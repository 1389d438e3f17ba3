/*
 * Exposes one fixed fragment as a no-argument function that returns that same fragment.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(
    private val fragment: Fragment
) : (() -> Fragment) {
    override fun invoke(): Fragment = fragment
}
