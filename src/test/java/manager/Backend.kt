package manager

import ai.albeto.android.albeto.anew.api.bean.AuthBean
import ai.albeto.android.albeto.anew.api.repository.AuthRepository
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Looper
import androidx.lifecycle.LiveData
import kotlinx.coroutines.runBlocking
import network.CloudClient
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import java.io.File
import user.UserStateHolder

/** Points the app at [backend] and signs a new user in, as the app's sign-in leaves it. */
fun signIn(backend: BackendStandIn, user: String = "ann@example.org", password: String = "pw1") {
    listOf(UserStateHolder.user, UserStateHolder.state).forEach(::deliverDroppedPost)
    PreferencesUtil.getInstance().putString(CloudClient.SERVER_KEY, backend.url())
    backend.addUser(user, password)
    val login = runBlocking { AuthRepository(CloudClient.api).login(user, password) } as AuthBean.AccessTokenRsq
    PreferencesUtil.getInstance().putString("accessToken_key", login.access_token)
    PreferencesUtil.getInstance().putString("username_key", user)
}

/**
 * A post that an earlier test's request left queued on the main looper is dropped when Robolectric
 * resets the looper; the app's LiveData, whose pending value then stays set, would post nothing
 * again. This delivers it as Android's looper would have.
 */
private fun deliverDroppedPost(data: LiveData<*>) {
    val field = { name: String -> LiveData::class.java.getDeclaredField(name).apply { isAccessible = true } }
    if (field("mPendingData").get(data) !== field("NOT_SET").get(null)) (field("mPostValueRunnable").get(data) as Runnable).run()
}

/** A WAV of one second of 16 kHz mono: a 440 Hz tone of [amplitude], or silence at 0. */
fun wav(file: File, amplitude: Double): File {
    val pcm = ByteArray(32000)
    for (i in 0 until 16000) {
        val v = (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000)).toInt()
        pcm[2 * i] = v.toByte()
        pcm[2 * i + 1] = (v shr 8).toByte()
    }
    file.parentFile?.mkdirs()
    file.writeBytes("RIFF".toByteArray() + ByteArray(40) + pcm)
    return file
}

/** Runs the main looper until [probe] answers non-null. */
fun <T> await(timeoutMs: Long, probe: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        probe()?.let { return it }
        Thread.sleep(20)
    }
    fail("timed out")
    throw AssertionError()
}
