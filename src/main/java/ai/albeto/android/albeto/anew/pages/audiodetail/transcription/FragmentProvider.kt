/*
 * Wraps a fragment as a no-argument function that always returns that same fragment.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import androidx.fragment.app.Fragment

class FragmentProvider(private val thisFragment: Fragment): () -> Fragment {
    override fun invoke(): Fragment {
        return thisFragment
    }
}
