/*
 * Lets the user edit their name: the field is prefilled from the navigation argument, and the OK
 * button passes the text to ChangeNameViewModel. The page watches three flags from the view model.
 * Success closes the page, loading shows or hides the loading indicator, and failure shows a
 * network-error toast. A text watcher caps the input at 32 bytes by restoring the text saved just
 * before each edit.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.information

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.FragmentChangeNameBinding
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.coroutines.launch
import androidx.navigation.fragment.NavHostFragment
import ai.albeto.android.albeto.base.ui.BaseFragment
import ui.ChangeNameFragmentArgs

class ChangeNameFragment : BaseFragment<FragmentChangeNameBinding>(FragmentChangeNameBinding::inflate) {

    private val navArgs by navArgs<ChangeNameFragmentArgs>()

    private val viewModel: ChangeNameViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.back.setOnClickListener {
            closePage()
        }
        binding.etText.setText(navArgs.name)
        binding.okBtn.setOnClickListener {
            val name = binding.etText.text.toString()
            // Runs in the activity's lifecycleScope rather than this fragment's, so the update
            // keeps going if the page's view is destroyed first.
            activity?.lifecycleScope?.launch {
                viewModel.updateUserName(name)
            }
        }
        viewModel.success.observe(viewLifecycleOwner) {
            if (it) {
                closePage()
            }
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        }
        viewModel.failure.observe(viewLifecycleOwner) {
            if (it) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // Posted so focus is requested after the view is attached and laid out.
        binding.etText.post { binding.etText.requestFocus() }
        binding.etText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Saves the text as it was before this edit, so onTextChanged can restore it when
                // the edit goes over the limit.
                viewModel.name = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // The limit counts bytes, not characters: in Kotlin's default UTF-8, eleven
                    // 3-byte characters take 33 bytes and are rejected, while 32 ASCII letters
                    // pass.
                    val byteArray = s.toString().toByteArray()
                    if (byteArray.size > 32) { // keep the name within 32 bytes
                        // This setText calls the watcher again, this time with the restored text.
                        binding.etText.setText(viewModel.name) // previous input
                        // setText moves the cursor to the start, so it is put back at the end
                        // after the update settles.
                        binding.etText.post { binding.etText.setSelection(binding.etText.length()) }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    private fun closePage() {
        KeyboardUtils.hideSoftInput(binding.etText) // hide the keyboard before leaving the page
        NavHostFragment.findNavController(this).navigateUp()
    }
}
