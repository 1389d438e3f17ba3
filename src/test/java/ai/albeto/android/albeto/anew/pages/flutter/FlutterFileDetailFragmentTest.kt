/*
 * Opens the file-detail page in the dashboard by starting RecordingService, tapping its
 * notification and navigating, then reads one stored recording over the main channel. The
 * getRecordFile reply is a JSON object after "success ", with the entity's fileDuration under
 * duration. An unknown key and missing arguments each give their own error code.
 */
package ai.albeto.android.albeto.anew.pages.flutter

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import host.AppHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The file-detail page, opened in the dashboard, answers its calls on the main channel for a
 * recording of the database.
 */
@RunWith(RobolectricTestRunner::class)
class FlutterFileDetailFragmentTest {
    private val host = AppHost()

    @Test
    fun theDetailPageReadsItsRecordingByKey() {
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(RecordFileEntity(filename = "SN1_7", sessionId = 7, userId = "SN1", fileName = "Weekly meeting", fileDuration = 61000)))
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        host.tapServiceNotification()
        // Navigating sends Dart the detail route, which the next line checks before any call is
        // made.
        host.navigate("flutterFileDetailFragment")
        assertEquals("albeto.flutter/main navigate /file/detail", host.messenger.sentToDart.last())

        val reply = JSONObject(host.call(MAIN, "getRecordFile", mapOf("key" to "SN1_7")).removePrefix("success "))
        assertEquals("Weekly meeting", reply.getString("fileName"))
        assertEquals(61000, reply.getLong("duration"))
        // This key differs from the inserted one only by session, so no row matches, and -2 comes
        // back with the key in the message.
        assertEquals("error -2 no recording SN1_8", host.call(MAIN, "getRecordFile", mapOf("key" to "SN1_8")))
        // Null arguments are rejected with -1 before any lookup.
        assertEquals("error -1 key is null", host.call(MAIN, "getRecordFile", null))
    }

    private companion object {
        const val MAIN = "albeto.flutter/main"
    }
}
