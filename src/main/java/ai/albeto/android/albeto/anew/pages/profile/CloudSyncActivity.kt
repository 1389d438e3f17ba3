package ai.albeto.android.albeto.anew.pages.profile

import ai.albeto.android.albeto.anew.pages.flutter.FlutterCloudSyncFragment
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts the cloud sync settings, a Flutter page, that the profile screen opens. */
class CloudSyncActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, FlutterCloudSyncFragment())
                .commit()
        }
    }
}
