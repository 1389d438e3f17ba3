/*
 * Feeds the audio detail ViewPager2 with three fragments, created anew for each position the
 * adapter asks for.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt.ChatGPTFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.mindmap.MindMapFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.transcription.TranscriptionFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The detail screen's three tabs: 0 the transcript, 1 the summary, 2 the mind map. */
class AudioDetailPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * Must match the number of branches in createFragment.
     */
    override fun getItemCount(): Int = 3

    /**
     * Any position from 2 upward gets the mind map.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> TranscriptionFragment()
        1 -> ChatGPTFragment()
        else -> MindMapFragment()
    }
}
