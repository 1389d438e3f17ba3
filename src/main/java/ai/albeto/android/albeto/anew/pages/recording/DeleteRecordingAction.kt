/*
 * Delete-button action that calls the view model's endRecordAndDelete each time it is invoked.
 */
package ai.albeto.android.albeto.anew.pages.recording

class DeleteRecordingAction(private val fragment: RecordingFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.viewModel.endRecordAndDelete()
    }
}
