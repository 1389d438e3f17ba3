/*
 * Narrows the requested permissions to those not yet granted. It can first show an explanation
 * whose confirm runs the request, then adds a view-less child fragment that launches the system
 * prompt. The child returns each answer through a lambda, and the builder sorts the answers into
 * granted and refused for the result callback. Call permissions() before request(), otherwise the
 * empty list counts as all granted.
 */
package permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import permissionresult.PermissionResultCallback
import permissiontips.ExplainReasonCallback
import permissiontips.ForwardToSettingsCallback

/**
 * Asks for runtime permissions on behalf of a fragment: those already granted are answered at
 * once; otherwise the reason is explained first (when asked to), the system asks the user, and
 * permissions refused for good lead to the app's settings.
 */
class PermissionBuilder(private val fragment: Fragment) {
    private var permissions: List<String> = emptyList()
    var positiveColor = 0
    var negativeColor = 0
    var explainReasonBeforeRequest = false
    var explainReasonCallback: ExplainReasonCallback? = null
    var forwardToSettingsCallback: ForwardToSettingsCallback? = null

    fun permissions(vararg names: String): PermissionBuilder {
        permissions = names.toList()
        return this
    }

    fun request(callback: PermissionResultCallback) {
        val context = fragment.requireContext()
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        // With nothing left to ask, for example an empty list, the callback gets allGranted true
        // at once and no fragment is added.
        if (denied.isEmpty()) {
            callback.onResult(true, permissions, emptyList())
            return
        }
        val ask = {
            val request = RequestFragment()
            request.permissions = denied.toTypedArray()
            request.onAnswer = { answers ->
                val refused = answers.filterValues { !it }.keys.toList()
                if (refused.any { !fragment.shouldShowRequestPermissionRationale(it) }) {
                    // A refused permission with no rationale to show counts as refused for good,
                    // so settings open; the result callback still runs afterwards.
                    forwardToSettingsCallback?.onForwardToSettings(fragment)
                }
                callback.onResult(refused.isEmpty(), permissions - refused.toSet(), refused)
            }
            fragment.childFragmentManager.beginTransaction().add(request, "permission_request").commitNow()
        }
        val explain = explainReasonCallback
        // The explanation shows only when the flag is set and a callback exists.
        if (explainReasonBeforeRequest && explain != null) {
            explain.onExplainReason(positiveColor, negativeColor, ask)
        } else {
            ask()
        }
    }

    /** A fragment with no view that asks the system and removes itself once answered. */
    class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var onAnswer: ((Map<String, Boolean>) -> Unit)? = null

        private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { answers ->
            onAnswer?.invoke(answers)
            // The fragment removes itself once answered; commitAllowingStateLoss lets the removal
            // go through even after state is saved.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A recreated fragment has saved state, so the prompt is not launched a second time.
            if (savedInstanceState == null) launcher.launch(permissions)
        }
    }
}
