package ai.albeto.android.albeto.anew.pages.filelist

import logging.AppLog

internal class OnConfigDialogConfirm(private val self: FileFragment) : (String) -> Unit {
    /**
     * @param [newName] A string for the new file name.
     */
    override fun invoke(newName: String) {
        AppLog.log("输入的信息 $newName")
        // Every input is logged, but empty names are ignored. A name of only spaces still renames.
        if (newName.isNotEmpty()) {
            self.viewModel.launchIo { self.viewModel.rename(newName) }
        }
    }
}
