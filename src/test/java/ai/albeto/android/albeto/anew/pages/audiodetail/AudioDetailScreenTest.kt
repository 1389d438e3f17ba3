/*
 * Tests a recording's detail screen end to end. open() signs in to the backend, stores the record
 * with a WAV file and a transcription-state row, reaches the dashboard through the recording
 * service's notification and taps the first list item. The tests then drive the summary tab
 * (retry, empty and too-short states), the membership check on transcribing, playback speed with
 * transcript highlighting, text export, renaming, transcript line edits and three summary editors.
 * Results are checked through view ids and by reading the record back with stored().
 * openSummaryEditor picks an editor through the DEFAULT_EDITOR_TYPE preference, and teardown
 * removes it.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import android.widget.TextView
import host.AppHost
import manager.await
import manager.signIn
import manager.wav
import java.io.File
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionDataRepository
import ai.albeto.android.albeto.anew.database.transcriptiondata.TranscriptionStateData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.player.AudioPlayUtils
import ai.albeto.android.albeto.anew.player.PlayAudioManager
import ai.albeto.android.albeto.anew.player.PlayState
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import android.content.Intent
import android.view.View
import app.storage.AppStorageLocator
import host.AudioFiles
import analytics.Analytics
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.EditSummaryOldFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.UnsavedSaveAction
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import o.SummaryContentCallback
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.SummaryEditor
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.webkit.WebView

/** A recording's detail: its tabs, as the dashboard shows it. */
@RunWith(RobolectricTestRunner::class)
class AudioDetailScreenTest {
    /**
     * Host for the app under test; closed after each test.
     */
    private val host = AppHost()
    /**
     * Backend the app signs in against in open(); stopped after each test.
     */
    private val backend = BackendStandIn()

    @After
    fun close() {
        host.close()
        backend.stop()
        // Removes the editor choice that openSummaryEditor writes.
        PreferencesUtil.getInstance().remove("DEFAULT_EDITOR_TYPE")
    }

    /** Signs in, keeps [record] and opens its detail on the dashboard. */
    private fun open(record: RecordFileEntity): RecordFileEntity {
        signIn(backend)
        // Points the record at a WAV file written under filesDir/rec/<sessionId>.wav, replacing
        // any filePath the test set.
        record.filePath = wav(File(host.app.filesDir, "rec/${record.sessionId}.wav"), 8000.0).path
        // what the transcription screen stores when it queues a record
        TranscriptionDataRepository.INSTANCE.insertData(TranscriptionStateData(record.key, "en", false,
            FileBean.ChatLLMType.SUMMARY.type, System.currentTimeMillis(), "", ""))
        // The transcription-state row is inserted first, then the record itself.
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(record))
        // Starting the recording service and tapping its notification brings up the dashboard,
        // whose list then shows the record.
        host.startService("ai.albeto.android.albeto.anew.player.RecordingService")
        host.tapServiceNotification()
        host.idle(500)
        // the user taps the record in the list
        (host.viewOf("rv_file") as androidx.recyclerview.widget.RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.idle(500)
        return record
    }

    /**
     * The first stored record with this key; this throws if none exists. The tests pass either
     * record.key or the filename "pen-1" for the same record.
     */
    private fun stored(key: String) = RecordFilesRepository.INSTANCE.getFileByKey(key)[0]

    @Test
    fun retryMakesTheSummaryFromTheTranscript() {
        val record = open(RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team meeting", isExisting = true, fileDuration = 6000L,
            fileDetail = listOf(TranscriptionData("We plan the spring release today.", 6000, 0))))
        // The retry button asks for a summary made from the single transcript line.
        host.tap("summary_tab")
        host.tap("try_again_btn")
        // Waits up to 30 seconds for the stored summary to become non-blank; the block returns
        // null to keep waiting.
        await(30_000) { if (stored(record.key).summary.isNotBlank()) true else null }
        host.idle(300)
        // Once the summary exists, the record is CLOUD_FINISH, the web view shows it and the empty
        // tip is hidden.
        assertEquals(TranscriptionState.CLOUD_FINISH.value, stored(record.key).transcriptionState)
        assertEquals(View.VISIBLE, host.viewOf("web_view").visibility)
        assertEquals(View.GONE, host.viewOf("summary_tip").visibility)
    }

    @Test
    fun anEmptySummaryOffersRetryAndNoCopy() {
        open(RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team meeting", isExisting = true, fileDuration = 6000L,
            fileDetail = listOf(TranscriptionData("We plan.", 6000, 0))))
        host.tap("summary_tab")
        // With a transcript but no summary stored, the tip reads detail_no_summary, retry is shown
        // and copy cannot be clicked.
        assertEquals(host.app.getString(R.string.detail_no_summary), (host.viewOf("summary_tip") as TextView).text.toString())
        assertEquals(View.VISIBLE, host.viewOf("try_again_btn").visibility)
        assertFalse(host.viewOf("copy_btn").isClickable)
    }

    @Test
    fun aTranscriptTooShortForASummarySaysSoWithoutRetry() {
        val record = RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Hi", isExisting = true, fileDuration = 1000L,
            fileDetail = listOf(TranscriptionData(" ", 1000, 0)))
        // The too-short state is set before open() stores the record, so the screen starts in that
        // state.
        record.transcriptionState = TranscriptionState.CLOUD_FINISH_TOO_SHORT.value
        open(record)
        host.tap("summary_tab")
        assertEquals(host.app.getString(R.string.detail_summary_too_short), (host.viewOf("summary_tip") as TextView).text.toString())
        // In that state there is no retry button.
        assertEquals(View.GONE, host.viewOf("try_again_btn").visibility)
    }

    @Test
    fun transcribingIsRefusedWithoutAMembership() {
        open(RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Call", isExisting = true, fileDuration = 6000L))
        // Tapping transcribe without a membership shows the unlock dialog instead of starting.
        host.tap("transcript_btn")
        val dialog = await(10_000) { host.showingDialog() as? TipsOptionalButtonDialog }
        assertEquals(host.app.getString(R.string.Unlock_transliteration_rights_and_become_a_member_now_),
            dialog.findViewById<TextView>(R.id.tv_message)!!.text.toString())
        // The state stays IDLE, so nothing was queued for transcription.
        assertEquals(TranscriptionState.IDLE.value, stored("pen-1").transcriptionState)
    }

    @Test
    fun playsAtTheChosenSpeedAndTheTranscriptFollows() {
        val record = RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team", isExisting = true, fileDuration = 2000L,
            fileDetail = listOf(TranscriptionData("One.", 1000, 0), TranscriptionData("Two.", 2000, 1000)))
        // 32000 samples of a sine wave with amplitude 3000, advancing 0.06 radians per sample.
        val pcm = ShortArray(32000) { i -> (3000 * Math.sin(i * 0.06)).toInt().toShort() }
        // Encoded to Opus frames, joined into one byte array and written at the record's filePath,
        // after its folder is created.
        File(record.filePath).apply { parentFile!!.mkdirs() }.writeBytes(AudioFiles.opusFrames(pcm).reduce(ByteArray::plus))
        open(record)
        host.tap("speed_btn")
        // One tap on the speed button sets the speed to 1.25.
        assertEquals(1.25f, AudioPlayUtils.curSpeed.value)
        host.tap("play_btn")
        // Waits until the player reports END for this record.
        await(10_000) { if (PlayAudioManager.playStates["pen-1"] == PlayState.END) true else null }
        host.idle(300)
        // After playback the button still shows 1.25x, and the second transcript line (1000 to
        // 2000 ms) is drawn in the highlight colour ck_175cd3.
        assertEquals("1.25x", (host.viewOf("speed_btn") as TextView).text.toString())
        val second = host.viewOf("rv_transcription").let { it as androidx.recyclerview.widget.RecyclerView }
            .findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.content)
        assertEquals(host.app.getColor(R.color.ck_175cd3), second.currentTextColor)
    }

    @Test
    fun theTranscriptExportedAsTextHoldsItsLines() {
        open(RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team meeting", isExisting = true, fileDuration = 6000L,
            fileDetail = listOf(TranscriptionData("We plan.", 3000, 0), TranscriptionData("Bob tests.", 6000, 3000))))
        // Export goes through more, then Transcript, then Plain text, each picked by its text in
        // the dialog that is showing.
        host.tap("more")
        press("Transcript")
        press("Plain text")
        // The started activity is a chooser whose EXTRA_INTENT is the share intent.
        val shared = shadowOf(host.app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Transcription txt", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        val file = File(AppStorageLocator.instance.getTextFile("Team meeting"))
        // Each line becomes its start time as hh:mm:ss, then its text, then a blank line: a start
        // of 3000 ms gives 00:00:03.
        assertEquals("00:00:00\nWe plan.\n\n00:00:03\nBob tests.\n\n", file.readText())
        // The export is logged as an export_transcription event.
        assertTrue(Analytics.firebaseAnalytics.loggedEvents.any { it.first == "export_transcription" })
    }

    @Test
    fun renamedInItsOwnScreenTheDetailShowsTheNewName() {
        open(RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team meeting", isExisting = true, fileDuration = 6000L))
        host.tap("audio_title")
        // Tapping the title starts a separate activity; followStartedActivities moves the host
        // into it.
        host.followStartedActivities()
        host.type("input_file_name", "Spring planning")
        // untagged, the record shows its scene (1: the meeting) as its tag
        assertEquals("#Meeting", (host.viewOf("cur_scene_text") as TextView).text.toString())
        // Done finishes that activity; returnFromCurrent then brings the detail back, with the new
        // name both stored and shown.
        host.tap("done")
        await(5000) { if (host.current!!.isFinishing) true else null }
        host.returnFromCurrent()
        assertEquals("Spring planning", stored("pen-1").fileName)
        assertEquals("Spring planning", (host.viewOf("audio_title") as TextView).text.toString())
    }

    @Test
    fun aTranscriptLineEditedAndSavedIsKept() {
        open(RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team", isExisting = true, fileDuration = 6000L,
            fileDetail = listOf(TranscriptionData("We plan.", 3000, 0), TranscriptionData("Bob tests.", 6000, 3000))))
        // Taps a transcript line's content view to open its editor.
        host.tap("content")
        host.idle(300)
        host.type("edit_text", "We plan the release.")
        host.tap("ok_btn")
        // Only the edited first line changes; the second keeps its text.
        await(5000) { if (stored("pen-1").transcription[0].content == "We plan the release.") true else null }
        assertEquals("Bob tests.", stored("pen-1").transcription[1].content)
    }

    @Test
    fun theSummaryEditedButNotSavedIsLeftAsItWas() {
        val record = RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team", isExisting = true, fileDuration = 6000L)
        // The Kotlin literal holds a backslash followed by n, not a newline, and the summary is
        // compared as those characters.
        record.summary = "# Plan\\n- release"
        open(record)
        val editor = openSummaryEditor()
        // the page's getContent answer, as the web view hands it over on leaving
        SummaryContentCallback(record, editor).onReceiveValue("\"# Plan\\n- release in May\"")
        // Cancel leaves the editor for the detail page without saving the changed content.
        host.tap("tv_cancel")
        host.idle(300)
        assertEquals(R.id.playAudioFragment, nav().currentDestination!!.id)
        assertEquals("# Plan\\n- release", stored("pen-1").summary)
    }

    @Test
    fun theSummarySavedInItsEditorIsKept() {
        val record = RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team", isExisting = true, fileDuration = 6000L)
        record.summary = "# Plan"
        open(record)
        val editor = openSummaryEditor()
        // Invokes the save action directly with new content; it saves and navigates back to the
        // detail page.
        UnsavedSaveAction(editor, "# Plan\\n- release in May").invoke()
        await(5000) { if (nav().currentDestination!!.id == R.id.playAudioFragment) true else null }
        assertEquals("# Plan\\n- release in May", stored("pen-1").summary)
    }

    @Test
    fun theMilkdownEditorSavesTheSummaryItsDoneButtonReads() {
        val record = RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team", isExisting = true, fileDuration = 6000L)
        // Holds quote characters and a literal backslash-n sequence.
        record.summary = "# Plan \"A\"\\n- release"
        open(record)
        val editor = openSummaryEditor(2, R.id.editSummaryMilkdownFragment)
        // The Robolectric shadow of the editor's web view records loaded URLs, evaluated
        // JavaScript and its callback.
        val page = shadowOf(editor.webView)
        // the page has loaded: the fragment hands it the summary
        page.webViewClient.onPageFinished(editor.webView, page.lastLoadedUrl)
        // The summary is passed as a JS string literal: each quote is escaped with a backslash,
        // while the backslash-n stays as written.
        assertEquals("javascript:setContent({data:\"# Plan \\\"A\\\"\\n- release\"})", page.lastEvaluatedJavascript)
        host.tap("bold")
        // Toolbar buttons call page functions, here bold().
        assertEquals("javascript:bold()", page.lastEvaluatedJavascript)
        // Done asks the page for its content, and the callback below answers that request.
        host.tap("done")
        // the page's getContent answer, as the web view hands it over
        page.lastEvaluatedJavascriptCallback.onReceiveValue("\"# Plan \\\"A\\\"\\n- **release**\"")
        await(5000) { if (nav().currentDestination!!.id == R.id.playAudioFragment) true else null }
        // The answer is unquoted and its escaped quotes turned back into quotes, while the
        // backslash-n stays as two characters.
        assertEquals("# Plan \"A\"\\n- **release**", stored("pen-1").summary)
    }

    @Test
    fun theVditorEditorAsksBeforeLeavingAChangedSummaryAndSavesIt() {
        val record = RecordFileEntity(filename = "pen-1", sessionId = 1, fileName = "Team", isExisting = true, fileDuration = 6000L)
        // A summary with a single backslash: C:\temp.
        record.summary = "C:\\temp"
        open(record)
        val editor = openSummaryEditor(1, R.id.editSummaryVditorFragment)
        val page = shadowOf(editor.webView)
        // the page says it has loaded; the fragment hands it the summary, its backslash kept
        page.webViewClient.shouldOverrideUrlLoading(editor.webView, "js://vditorLoaded")
        // This editor doubles the backslash in the JS literal (C:\\temp), so the page receives one
        // backslash.
        assertEquals("javascript:setContent({data:\"C:\\\\temp\"})", page.lastEvaluatedJavascript)
        // Back asks the page for its content; the answer differs from the stored summary, a
        // confirm dialog appears, and tv_sure saves.
        host.tap("back")
        page.lastEvaluatedJavascriptCallback.onReceiveValue("\"C:\\\\temp\\n\\nnew line\"")
        host.tap("tv_sure")
        await(5000) { if (nav().currentDestination!!.id == R.id.playAudioFragment) true else null }
        // The page's doubled backslash is halved again, while the backslash-n sequences stay as
        // written.
        assertEquals("C:\\temp\\n\\nnew line", stored("pen-1").summary)
    }

    /**
     * The nav controller of the current activity's primary navigation fragment; its destination
     * shows which page is up.
     */
    private fun nav() = ((host.current as FragmentActivity).supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController

    /** The editor [type] picked (as the debug page does), the summary tab's edit button opens it. */
    private fun openSummaryEditor(type: Int = 0, destination: Int = R.id.editSummaryOldFragment): SummaryEditor {
        PreferencesUtil.getInstance().put("DEFAULT_EDITOR_TYPE", type)
        host.tap("summary_tab")
        host.tap("edit_btn")
        host.idle(300)
        assertEquals(destination, nav().currentDestination!!.id)
        return (host.current as FragmentActivity).supportFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.fragments.first() as SummaryEditor
    }

    /**
     * Clicks the first touchable view in the showing dialog whose text equals text exactly (first
     * throws if none does), then idles the host for 300 ms.
     */
    private fun press(text: String) {
        val root = host.showingDialog()!!.window!!.decorView
        root.touchables.first { (it as? TextView)?.text?.toString() == text }.performClick()
        host.idle(300)
    }
}
