/*
 * Checks the cloud-setting channel of the cloud sync page against a live CloudHost account. The
 * fields run top to bottom before init: the device recordings folder is wiped, AccountLines runs
 * its backend and user commands, and then CloudHost and the first record are made, so each file a
 * record writes lands in an empty folder. Init adds the other records and cloud files and only
 * then starts CloudSyncActivity, so the page loads with the full set in place. Each test talks to
 * the page through call, whose replies begin with "success " or "error ". tearDown stops the
 * backend and drops the settings keys.
 */
package ai.albeto.android.albeto.anew.pages.flutter

import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.content.Intent
import app.storage.StoragePaths
import host.AccountLines
import host.AppHost
import host.CloudHost
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The cloud settings page's calls, with the page open in its activity: a recording on the phone
 * and in the cloud (f1), one only in the cloud (f2), one only on the phone; the server also
 * holds f3, which no record names.
 */
@RunWith(RobolectricTestRunner::class)
class FlutterCloudSyncFragmentTest {
    private val host = AppHost()
    // the phone's recordings folder holds only this test's recordings
    private val emptied = File(StoragePaths.getDeviceFilesDir()).deleteRecursively()
    private val account = AccountLines(host).apply { run(listOf("backend")); run(listOf("user", "cloudpage@example.org", "pw1")) }
    private val cloud = CloudHost(account.backend!!, "cloudpage@example.org")
    /**
     * Kept as a field so tests can reach the record that sits both on the phone and in the cloud,
     * by key, path and cloudId.
     */
    private val both = cloud.putRecord(1, "f1", 3000)

    init {
        cloud.putRecord(2, "f2", 0)
        // The second argument is the record's cloudId (f1 is asserted as both's cloudId). With an
        // empty one, this record links to no cloud file, and f3 on the server is named by no
        // record.
        cloud.putRecord(3, "", 500)
        listOf("f1", "f2", "f3").forEach(cloud::putCloudFile)
        host.start(Intent().setClassName(host.app, "ai.albeto.android.albeto.anew.pages.profile.CloudSyncActivity"))
    }

    @After
    fun tearDown() {
        cloud.backend.stop()
        // The settings store outlives the test: the next start finds its defaults again.
        PreferencesUtil.getInstance().removeKeys("cloud_sync_switch", "sync_wifi_only_switch", "OPTIMIZE_ALBETO_APP_STORAGE")
    }

    @Test
    fun loadsTheSettingsDartSet() {
        assertEquals("albeto.flutter/main navigate /me/cloudsetting", host.messenger.sentToDart.last())
        assertEquals("success true", call("setCloudSetting", mapOf("sync_this_albeto_app" to true, "optimize_albeto_app_storage" to false)))
        val setting = JSONObject(call("loadCloudSetting").removePrefix("success "))
        assertTrue(setting.getBoolean("sync_this_albeto_app"))
        // The call above did not set this, so it reads the default that tearDown restores by
        // removing the key.
        assertFalse(setting.getBoolean("sync_on_wifi_only"))
        assertFalse(setting.getBoolean("optimize_albeto_app_storage"))
        // 3500 is the third putRecord arguments summed: 3000 + 0 + 500.
        assertEquals(3500, setting.getLong("recording_files_size"))
        assertTrue(setting.getBoolean("has_cloud_file"))
    }

    @Test
    fun clearsTheRecordingsThatTheCloudKeeps() {
        // Only f1 is both local and in the cloud, so one recording is cleared and the phone-only
        // one is counted as not cleared.
        assertEquals("success {\"cleared_sum\":1,\"cleared_recording_files_size\":3100,\"not_cleared_sum\":1}", call("clearStorage"))
        assertFalse(File(both.filePath).exists())
        assertFalse(RecordFilesRepository.INSTANCE.getFileByKey(both.key)[0].isExisting)
        // After the clear, f1 exists only in the cloud, so the page reports a file still to
        // download.
        assertEquals("success true", call("checkHasNotDownloadFile"))
    }

    @Test
    fun clearingKeepsTheRecordingOnlyOnThePhone() {
        call("clearStorage")
        assertTrue(File(RecordFilesRepository.INSTANCE.getFileByKey("SN1_3")[0].filePath).exists())
    }

    @Test
    fun deletesTheCloudFilesAndUnlinksTheRecords() {
        assertEquals("success true", call("deleteCloudFiles"))
        // f3 remains because no record names it; only files linked to records are removed.
        assertEquals(setOf("f3"), cloud.files)
        assertEquals("", RecordFilesRepository.INSTANCE.getFileByKey(both.key)[0].cloudId)
        // The record that existed only in the cloud has nothing left once its file goes, so it is
        // deleted outright, while the local one keeps its row with an empty cloudId.
        assertTrue(RecordFilesRepository.INSTANCE.getFileByKey("SN1_2").isEmpty())
        // No record links to the cloud any more, so nothing is left to download.
        assertEquals("success false", call("checkHasNotDownloadFile"))
    }

    @Test
    fun aDeleteTheServerRefusesIsAnError() {
        // An unknown access token makes the server refuse the delete.
        PreferencesUtil.getInstance().putString("accessToken_key", "expired")
        // The refusal comes back as an error whose code and message are both null.
        assertEquals("error null null", call("deleteCloudFiles"))
        assertEquals(setOf("f1", "f2", "f3"), cloud.files)
    }

    @Test
    fun aRefusedDeleteKeepsTheRecordsLinkedToTheCloud() {
        PreferencesUtil.getInstance().putString("accessToken_key", "expired")
        call("deleteCloudFiles")
        assertEquals("f1", RecordFilesRepository.INSTANCE.getFileByKey(both.key)[0].cloudId)
        assertEquals(1, RecordFilesRepository.INSTANCE.getFileByKey("SN1_2").size)
    }

    /**
     * Sends method with args on the cloud-setting channel and returns the page's reply as one
     * string, "success <value>" or "error <code> <message>".
     */
    private fun call(method: String, args: Any? = null) = host.call("albeto.flutter/cloudsetting", method, args)
}
