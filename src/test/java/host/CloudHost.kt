package host

import ai.albeto.android.albeto.anew.api.bean.AuthBean
import ai.albeto.android.albeto.anew.api.repository.AuthRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.common.util.PreferencesUtil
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
     * A record of pen SN1's session: in the cloud under [cloudId] ("" = not uploaded), and when
     * [localBytes] > 0 on the phone, as a sync from the pen leaves it: its audio (that many
     * bytes) and its audio database (100 bytes).
     */
    fun putRecord(sessionId: Long, cloudId: String, localBytes: Int): RecordFileEntity {
        val record = RecordFileEntity(filename = "SN1_$sessionId", sessionId = sessionId, userId = "SN1", isExisting = localBytes > 0, cloudId = cloudId, version = if (cloudId.isEmpty()) 0 else 1)
        record.filePath = record.opusPath
        if (localBytes > 0) {
            write(record.filePath, localBytes)
            write(record.audioDbPath, 100)
        }
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record))
        return record
    }

    private fun write(path: String, size: Int) = File(path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(size))
}
