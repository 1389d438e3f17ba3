/*
 * Lets the user edit a BLE device name. The current name from the navigation args is shown as a
 * hint, and a text watcher rolls back any edit whose UTF-8 size passes the byte limit. Buttons,
 * view-model observers and posted runnables are all helper objects that receive this fragment and
 * an integer code from Constants.
 */
package ai.albeto.android.albeto.anew.pages.device.second.modifyblename

import ai.albeto.android.albeto.databinding.FragmentModifyBleNameBinding
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import ai.albeto.android.albeto.base.ui.BaseFragment
import blename.ModifyBleNameArgs
import blename.NameClickListener
import blename.NameObserver
import blename.NameRunnable

class ModifyBleNameFragment : BaseFragment<FragmentModifyBleNameBinding>(FragmentModifyBleNameBinding::inflate) {

    val viewModel by viewModels<ModifyBleNameViewModel>()

    private val navArgs by navArgs<ModifyBleNameArgs>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)

        binding.back.setOnClickListener(NameClickListener(this, Constants.CLICK_BACK))
        binding.okBtn.setOnClickListener(NameClickListener(this, Constants.CLICK_OK))

        // Shown as a hint, so the field starts empty rather than prefilled with the old name.
        binding.etText.hint = navArgs.name

        viewModel.savingStatusData.observe(viewLifecycleOwner, NameObserver(this, Constants.CLICK_BACK))
        viewModel.reconnectedStatusData.observe(viewLifecycleOwner, NameObserver(this, Constants.CLICK_OK))

        binding.etText.post(NameRunnable(this, Constants.CLICK_BACK))
        binding.etText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Saves the text as it was before this edit, so that onTextChanged, which
                // TextWatcher calls next for the same edit, can restore it.
                viewModel.deviceName = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null) return
                // Size is counted in bytes, using Kotlin's UTF-8 default. For example, 26 ASCII
                // letters (26 bytes) pass, while 9 CJK characters at 3 bytes each (27 bytes) are
                // rolled back.
                val bytes = s.toString().toByteArray()
                if (bytes.size > Constants.NAME_LENGTH) {
                    binding.etText.setText(viewModel.deviceName)
                    binding.etText.post(NameRunnable(this@ModifyBleNameFragment, Constants.CLICK_OK))
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    /**
     * Codes passed as the second argument to the blename helpers. One code is shared across helper
     * kinds; for example, CLICK_BACK goes to the back listener, the saving-status observer and the
     * first runnable.
     */
    private object Constants {
        const val CLICK_BACK = 0

        const val CLICK_OK = 1

        // Maximum device name length in UTF-8 bytes.
        const val NAME_LENGTH = 26
    }
}
