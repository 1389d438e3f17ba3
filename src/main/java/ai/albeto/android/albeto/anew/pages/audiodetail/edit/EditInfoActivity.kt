package ai.albeto.android.albeto.anew.pages.audiodetail.edit

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The host of the edit-info screen (rename, tag, keywords of the shown record): the screen sets
 * this activity's result and finishes it.
 */
class EditInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, EditInfoFragment()).commit()
        }
    }
}
