package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity

/**
 * @param [file] A record file.
 * @param [self] The fragment that downloads the file.
 */
internal class ConfirmDownloadThisFileAction(
    private val self: FileFragment,
    private val file: RecordFileEntity
) : () -> Unit {
    /**
     * @see [FileFragment.downloadAndCheckNetwork]
     */
    override fun invoke() = self.downloadAndCheckNetwork(file)
}
