/*
 * Shows the file-conflict bottom sheet for a cloud and local pair. It first sets a
 * ConflictConfirmAction that holds both records as the sheet's select listener, then passes the
 * two times as arguments, and only then shows the sheet on the parent fragment manager.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import android.os.Bundle
import logging.AppLog
import kotlin.Pair

internal class ConflictDialogHandler(
    private val fragment: FileFragment
) : (Pair<FileBean.FileBody, RecordFileEntity>) -> Unit {
    override fun invoke(it: Pair<FileBean.FileBody, RecordFileEntity>) {
        val (cloud, local) = it
        fragment.fileConflictBottomSheetFragment.onSelectListener = ConflictConfirmAction(
            fragment,
            local,
            cloud
        )
        val bundle = Bundle()
        AppLog.log("local --> [${local.lastEditTime}]")
        // The cloud version is multiplied by 1000 before being stored beside local.lastEditTime,
        // so version 5 is stored as 5000.
        bundle.putLong("cloud", cloud.version * 1000L)
        bundle.putLong("local", local.lastEditTime)
        fragment.fileConflictBottomSheetFragment.arguments = bundle
        fragment.fileConflictBottomSheetFragment.show(fragment.parentFragmentManager, null)
    }
}
