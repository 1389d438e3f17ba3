/*
 * Wraps one Fragment as a zero-argument function that returns that same instance on every call.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import androidx.fragment.app.Fragment

class FragmentProvider(private val thisViewModels: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return thisViewModels
    }

}
