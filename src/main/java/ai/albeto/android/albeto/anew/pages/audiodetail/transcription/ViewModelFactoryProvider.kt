/*
 * Picks the view model factory: the default factory of g0_2.a's result for backStackEntry when
 * that result has one, otherwise the fragment's own default factory.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import androidx.fragment.app.Fragment
import androidx.fragment.app.g0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val thisFragment: Fragment, private val backStackEntry: Lazy<*>): () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return (g0_2.a(backStackEntry) as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: thisFragment.defaultViewModelProviderFactory
    }

}
