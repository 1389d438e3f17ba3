/*
 * A callback that, when invoked, asks the fragment's view model to delete the file it was built
 * with.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity

class DeleteFileAction(private val fragment: FileFragment, private val file: RecordFileEntity) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.deleteFile(file)
    }
}
