package blename

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of the rename screen: the pen's name shown now. */
data class ModifyBleNameArgs(val name: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ModifyBleNameArgs = ModifyBleNameArgs(bundle.getString("name") ?: "")
    }
}
