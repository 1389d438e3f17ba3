/*
 * Function object that saves the captured content through the editor's view model when invoked.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.edit

class UnsavedSaveAction(
    private val fragment: SummaryEditor,
    private val newContent: String
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.saveAiContent(newContent)
    }
}
