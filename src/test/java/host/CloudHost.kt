package host

import ai.albeto.android.albeto.anew.api.bean.AuthBean
import ai.albeto.android.albeto.anew.api.repository.AuthRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.common.util.PreferencesUtil
import app.storage.StoragePaths
import com.google.gson.JsonObject
import java.io.File
import kotlinx.coroutines.runBlocking
import network.CloudClient
import standin.BackendStandIn

/**
 * The host's part of the cloud: the backend stand-in on loopback with a signed-in user (the
 * sign-in is Dart's), and the records earlier syncs left in the app's database.
 */
class CloudHost(val user: String, password: String) {
    val backend = BackendStandIn()

    init {
        PreferencesUtil.getInstance().putString(CloudClient.SERVER_KEY, backend.url())
        backend.addUser(user, password)
        val login = runBlocking { AuthRepository(CloudClient.api).login(user, password) }
        PreferencesUtil.getInstance().putString("accessToken_key", (login as AuthBean.AccessTokenRsq).access_token)
        PreferencesUtil.getInstance().putString("username_key", user)
    }

    /** The user's files on the server, by id. */
    val files: Set<String>
        get() = synchronized(backend) { backend.user(user).files.keys.toSet() }

    fun putCloudFile(id: String) = synchronized(backend) {
        backend.user(user).files[id] = JsonObject().apply { addProperty("id", id); addProperty("version", 1); addProperty("temp", false) }
    }

    /**
     * A record of pen SN1's session: in the cloud under [cloudId] ("" = not uploaded), and with
     * its audio (that many bytes) on the phone when [localBytes] > 0.
     */
    fun putRecord(sessionId: Long, cloudId: String, localBytes: Int): RecordFileEntity {
        val record = RecordFileEntity(filename = "SN1_$sessionId", sessionId = sessionId, userId = "SN1", isExisting = localBytes > 0, cloudId = cloudId, version = if (cloudId.isEmpty()) 0 else 1)
        if (localBytes > 0) {
            val audio = File(StoragePaths.getDeviceFilesDir(), "${record.key}.mp3")
            audio.parentFile!!.mkdirs()
            audio.writeBytes(ByteArray(localBytes))
            record.filePath = audio.path
        }
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record))
        return record
    }
}
