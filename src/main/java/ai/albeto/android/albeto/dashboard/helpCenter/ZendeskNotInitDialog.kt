/*
 * Bottom-sheet dialog with close and copy-email buttons, both routed to one shared click listener
 * that tells them apart by index 0 and 1. onDismiss is an optional hook that stays null until a
 * caller sets it.
 */
package ai.albeto.android.albeto.dashboard.helpCenter

import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog
import ai.albeto.android.albeto.databinding.DialogZendeskNotInitBinding
import uicommon.ZendeskNotInitClickListener

class ZendeskNotInitDialog(context: Context) :
    BaseBottomSheetDialog<DialogZendeskNotInitBinding>(context, inflate = DialogZendeskNotInitBinding::inflate) {

    var onDismiss: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvClose.setOnClickListener(ZendeskNotInitClickListener(this, 0))
        binding.tvCopyEmail.setOnClickListener(ZendeskNotInitClickListener(this, 1))
    }
}
