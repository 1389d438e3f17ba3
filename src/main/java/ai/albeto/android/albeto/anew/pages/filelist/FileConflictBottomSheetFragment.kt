/*
 * Bottom sheet that shows the last edit times of a local and a cloud copy of a file and lets the
 * user pick one or postpone. Times come from the "local" and "cloud" Long arguments and are
 * formatted by the shared AppStorageLocator, which is created on first use. Each button passes a
 * choice code to onSelectListener and then dismisses the sheet, so the caller must set the
 * listener before a click or the choice is dropped.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.FragmentFileConfilctBinding
import app.storage.AppStorageLocator
import ai.albeto.android.albeto.base.ui.BaseBottomSheetFragment
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

class FileConflictBottomSheetFragment: BaseBottomSheetFragment<FragmentFileConfilctBinding>(FragmentFileConfilctBinding::inflate) {


    /**
     * Receives 0 for the local copy, 1 for the cloud copy and 2 for later; it is a plain field, so
     * a recreated fragment starts with it null.
     */
    var onSelectListener: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL,R.style.AppBottomSheet)
    }


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the bottom sheet container transparent; if the dialog, window or container is
        // missing, this step is skipped.
        dialog?.run {
            this.window?.run {
                // 设置背景色为透明
                val backgroundLayout = findViewById<FrameLayout>(R.id.design_bottom_sheet)
                backgroundLayout?.run {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
            }
        }

        arguments?.let {
            // getLong returns 0 when the key is absent, so a missing time is formatted as 0.
            val localFileTime = it.getLong("local")
            // Creates the shared locator only if none exists yet, checking again inside the class
            // lock.
            if (AppStorageLocator.instance == null) {
                synchronized(AppStorageLocator::class.java) {
                    if (AppStorageLocator.instance == null) {
                        AppStorageLocator.instance = AppStorageLocator()
                    }
                }
            }
            val locator = AppStorageLocator.instance!!
            binding.localFileEditTime.setText("${resources.getString(R.string.Last_edit_time)}: ${locator.formatTime(localFileTime)}")
        }

        arguments?.let {
            val cloudFileTime = it.getLong("cloud")
            if (AppStorageLocator.instance == null) {
                synchronized(AppStorageLocator::class.java) {
                    if (AppStorageLocator.instance == null) {
                        AppStorageLocator.instance = AppStorageLocator()
                    }
                }
            }
            val locator = AppStorageLocator.instance!!
            binding.cloudFileEditTime.setText("${resources.getString(R.string.Last_edit_time)}: ${locator.formatTime(cloudFileTime)}")
        }

        binding.run {
            localVersionBtn.setOnClickListener {
                onSelectListener?.invoke(CHOICE_NONE)
                dismissAllowingStateLoss()
            }

            cloudVersionBtn.setOnClickListener {
                onSelectListener?.invoke(1)
                dismissAllowingStateLoss()
            }

            laterBtn.setOnClickListener {
                onSelectListener?.invoke(2)
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        const val CHOICE_NONE = 0
    }
}
