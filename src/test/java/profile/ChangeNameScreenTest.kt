/*
 * Opens the change-name screen through the profile activity's navigation graph with "Ann" as its
 * argument, checks that the field shows it, then writes names straight into the field. "名" takes
 * three bytes in UTF-8, so ten copies make 30 bytes and stay, while eleven make 33 and the field
 * must fall back to the ten.
 */
package profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.profile.UserProfileActivity
import android.os.Looper
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.ChangeNameFragmentArgs

/** The nickname field keeps a name within 32 bytes of UTF-8: a longer edit is undone. */
@RunWith(RobolectricTestRunner::class)
class ChangeNameScreenTest {
    @Test
    fun aNicknameOver32BytesIsNotTaken() {
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        host.navController.navigate(R.id.changeNameFragment, ChangeNameFragmentArgs("Ann").toBundle())
        // The navigation is queued on the main looper, so the looper is drained before the field
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val field = activity.findViewById<EditText>(R.id.et_text)
        assertEquals("Ann", field.text.toString())

        field.setText("名".repeat(10))
        assertEquals("名".repeat(10), field.text.toString())
        field.setText("名".repeat(11))
        assertEquals("名".repeat(10), field.text.toString())
    }
}
