/*
 * Returns the fragment it was built with on every call, acting as the view model owner producer.
 */
package ai.albeto.android.albeto.anew.pages.device

import androidx.fragment.app.Fragment

class ViewModelOwnerProvider(
    val viewModelFragment: Fragment
) : Function0<Fragment> {

    override operator fun invoke(): Fragment = viewModelFragment
}
