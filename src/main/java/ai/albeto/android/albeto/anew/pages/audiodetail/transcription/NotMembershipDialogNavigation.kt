package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.R
import m.q_2
import w3.a_2

class NotMembershipDialogNavigation(private val fragment: TranscriptionFragment) : () -> Unit {
    override fun invoke() {
        fragment.apply {
            // Navigates only while the fragment is attached and still has a fragment manager.
            if (isAdded) {
                if (this.fragmentManager == null) return
                val direction =
                    a_2(R.id.action_playAudioFragment_to_getPremiumFragment)
                q_2.a(this).l(direction)
            }
        }
    }

}
