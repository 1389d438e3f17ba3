package ai.albeto.android.albeto.anew.pages.audiodetail.edit

class UnsavedPopBackAction(private val fragment: EditSummaryOldFragment) : () -> Unit {
    override fun invoke() {
        fragment.popBackStack()
    }
}
