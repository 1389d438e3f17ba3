package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity

class ConflictConfirmAction(
    private val fragment: FileFragment,
    private val file: RecordFileEntity,
    private val body: FileBean.FileBody
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // Choice 1 passes true and choice 2 passes false. Any other value makes no call.
        when (which) {
            1 -> fragment.viewModel.chooseConflict(true, file, body)
            2 -> fragment.viewModel.chooseConflict(false, file, body)
        }
    }
}
