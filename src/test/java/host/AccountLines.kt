package host

import ai.albeto.android.albeto.anew.api.bean.AuthBean
import ai.albeto.android.albeto.anew.api.repository.AuthRepository
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.log.LogSystemHelper
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.blankj.utilcode.util.UriUtils
import kotlinx.coroutines.runBlocking
import network.CloudClient
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import java.io.File

/**
 * The start command's lines for the account screens: the backend stand-in and its users, the log
 * folder's files, runtime permissions, and the answers of the activities a screen starts for a
 * result (camera, album, crop).
 */
class AccountLines(private val host: AppHost) {
    private var backend: BackendStandIn? = null

    fun run(words: List<String>) {
        when (words[0]) {
            // backend: the stand-in on loopback, and the app's setting pointing at it
            "backend" -> {
                backend = BackendStandIn()
                PreferencesUtil.getInstance().putString(CloudClient.SERVER_KEY, backend!!.url())
                println("  backend at ${backend!!.url()}")
            }
            // user <name> <password>: the stand-in gets the user, and the app signs in as it
            "user" -> {
                backend!!.addUser(words[1], words[2])
                val login = runBlocking { AuthRepository(CloudClient.api).login(words[1], words[2]) } as AuthBean.AccessTokenRsq
                PreferencesUtil.getInstance().putString("accessToken_key", login.access_token)
                PreferencesUtil.getInstance().putString("email_key", words[1])
                PreferencesUtil.getInstance().putString("username_key", words[1])
                println("  signed in as ${words[1]}")
            }
            // backenduser <name>: what the stand-in holds of the user (or that it is gone)
            "backenduser" -> println("  " + (backend!!.user(words[1])?.let {
                "nickname=${it.nickname} password=${it.password} avatar=${it.avatar?.size ?: 0} bytes"
            } ?: "no such user"))
            // logfile <bytes>: a file of that size in the app's log folder
            "logfile" -> File(LogSystemHelper.baseLogPath).apply { mkdirs() }
                .resolve("app-${System.nanoTime()}.log").writeBytes(ByteArray(words[1].toInt()))
            // grant <permission>: the user has granted it
            "grant" -> shadowOf(host.app).grantPermissions(words[1])
            // result <file>: the activity started for a result answers OK with the file (a
            // camera writes it to the place it was given)
            "result" -> {
                val activity = host.current!!
                val started = shadowOf(activity).nextStartedActivityForResult ?: error("no activity waits for a result")
                val file = File(words[1])
                val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                if (output != null) {
                    UriUtils.uri2File(output).writeBytes(file.readBytes())
                }
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                println("  ${started.intent.action} answered with ${file.name}")
                host.idle(300)
            }
        }
    }
}
