package ui

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of the nickname screen: the current nickname it starts from. */
data class ChangeNameFragmentArgs(val name: String) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putString("name", name) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChangeNameFragmentArgs =
            ChangeNameFragmentArgs(bundle.getString("name") ?: "")
    }
}
