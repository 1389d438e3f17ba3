/*
 * Opens the record file it receives through the fragment's openFile, passing true as the flag
 * every time.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity

internal class ForceAudioDetailHandler(
    private val fragment: FileFragment
) : (RecordFileEntity) -> Unit {
    override fun invoke(it: RecordFileEntity) {
        fragment.openFile(it, true)
    }
}
