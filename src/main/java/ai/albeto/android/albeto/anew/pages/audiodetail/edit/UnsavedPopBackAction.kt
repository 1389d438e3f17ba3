/*
 * Function object that pops the given editor's back stack when invoked.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.edit

class UnsavedPopBackAction(private val fragment: SummaryEditor) : () -> Unit {
    override fun invoke() {
        fragment.popBackStack()
    }
}
