/*
 * Supplies the fragment's navigation argument bundle on demand, throwing IllegalStateException
 * when the fragment has no arguments.
 */
package ai.albeto.android.albeto.anew.pages.device

import android.os.Bundle
import androidx.fragment.app.Fragment

class MyDeviceNavArgsProvider(
    private val navArgsFragment: Fragment
) : Function0<Bundle> {

    override operator fun invoke(): Bundle =
        navArgsFragment.arguments ?: throw IllegalStateException(
            "Fragment $navArgsFragment has null arguments"
        )
}
