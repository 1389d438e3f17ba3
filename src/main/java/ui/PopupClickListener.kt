package ui

import ai.albeto.android.albeto.anew.player.AudioPlayUtils
import android.view.View
import android.widget.PopupWindow

/** A row of the SoundPlus popup, [index] 0 off, 1 light, 2 moderate, 3 intense: sets the mode and closes it. */
class PopupClickListener(private val popup: PopupWindow, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        AudioPlayUtils.soundPlusModeLiveData.value = listOf(0, 15, 30, 40)[index]
        popup.dismiss()
    }
}
