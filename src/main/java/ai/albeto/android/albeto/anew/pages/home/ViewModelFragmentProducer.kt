package ai.albeto.android.albeto.anew.pages.home

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment itself as the owner of its view models.
 */
internal class ViewModelFragmentProducer(
    private val fragment: Fragment,
) : Function0<Fragment> {
    /**
     * Returns the same fragment on every call, never another owner.
     */
    override operator fun invoke(): Fragment = fragment
}
