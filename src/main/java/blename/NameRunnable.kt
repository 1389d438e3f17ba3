package blename

import ai.albeto.android.albeto.anew.pages.device.second.modifyblename.ModifyBleNameFragment

/**
 * Posted to the rename field, by [which]: 0 gives it the focus (on opening), 1 puts the cursor at
 * the end (after an over-long edit was rolled back).
 */
class NameRunnable(private val fragment: ModifyBleNameFragment, private val which: Int) : Runnable {
    override fun run() {
        val editText = fragment.binding.etText
        if (which == 0) editText.requestFocus() else editText.setSelection(editText.length())
    }
}
