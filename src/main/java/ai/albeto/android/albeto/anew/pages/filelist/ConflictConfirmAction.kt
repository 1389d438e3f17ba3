package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity

class ConflictConfirmAction(
    private val fragment: FileFragment,
    private val file: RecordFileEntity,
    private val body: FileBean.FileBody
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // The sheet sends 0 for the local version and 1 for the cloud one; 2 (later) makes no call.
        when (which) {
            0 -> fragment.viewModel.launchIo { fragment.viewModel.chooseConflict(true, file, body) }
            1 -> fragment.viewModel.launchIo { fragment.viewModel.chooseConflict(false, file, body) }
        }
    }
}
