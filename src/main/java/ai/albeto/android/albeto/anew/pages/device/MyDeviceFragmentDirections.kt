/*
 * Builds the NavDirections that the device page hands to its NavController, one per destination.
 * Only the rename action carries an argument; the rest are ActionOnlyNavDirections with just an
 * action id.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import android.os.Bundle

/** The device page's ways out, one action each (the graph names their destinations). */
object MyDeviceFragmentDirections {
    /** To the rename screen, with the name shown now. */
    fun actionDeviceDefaultNameDialogFragment(name: String): NavDirections = object : NavDirections {
        override fun getActionId(): Int = R.id.action_deviceDefaultNameDialogFragment
        // The key "name" must match the argument the rename screen reads. A fresh Bundle is built
        // on every call to getArguments.
        override fun getArguments(): Bundle = Bundle().apply { putString("name", name) }
    }

    /**
     * These destinations take no argument, so the action id alone describes the move.
     */
    fun actionUserRecordingsDefault(): NavDirections = ActionOnlyNavDirections(R.id.action_userRecordingsDefault)

    fun actionHowRecordDialogFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_howRecordDialogFragment)

    fun actionDeviceVoiceFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_deviceVoiceFragment)

    fun actionNoiseReduction(): NavDirections = ActionOnlyNavDirections(R.id.action_noiseReduction)

    fun actionDeviceformatStorageDialogFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_deviceformatStorageDialogFragment)

    fun actionForgetWiFiFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_forgetWiFiFragment)
}
