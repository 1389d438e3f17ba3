/*
 * Provides a debug screen that tunes two LibSoundPlus audio values, toggles a transcription flag,
 * picks the default editor and chooses whether local recording files are kept after deletion. The
 * audio values are copied into fields at creation, edited through text fields and written back
 * only in onDestroy. The editor and file-keeping choices are saved to preferences on each tap.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import ai.albeto.android.albeto.anew.pages.audiodetail.transcription.TranscriptionViewModel
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.databinding.FragmentDebugModeBinding
import ai.albeto.android.albeto.soundplus.LibSoundPlus

import ai.albeto.android.albeto.base.ui.BaseFragment

class DebugModeFragment : BaseFragment<FragmentDebugModeBinding>(FragmentDebugModeBinding::inflate) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Local copies keep edits away from the library until the fragment is destroyed.
     */
    private var noiseFloor = LibSoundPlus.noiseFloor
    private var agcMaxGain = LibSoundPlus.agcMaxGain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        LibSoundPlus.agcMaxGain = agcMaxGain
        LibSoundPlus.noiseFloor = noiseFloor
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.back.setOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        // Each text field is filled with the same value its watcher below updates, so these
        // pairings must stay matched with the watchers.
        binding.noiseFloorNum.setText(agcMaxGain.toString())
        binding.agcMaxGain.setText(noiseFloor.toString())
        binding.noiseFloorNum.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text that is not a whole number, such as an emptied field, sets the fixed
                // fallback 20 instead of throwing.
                agcMaxGain = try{ s.toString().toInt() } catch (e:Exception) { 20 }
            }
        })
        binding.agcMaxGain.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Unparsable text, including an empty field, falls back to 5.656f.
                noiseFloor = try{ s.toString().toFloat() } catch (e:Exception) { 5.656f }
            }
        })
        binding.exportSoundplusAudioSwitch.switchState = TranscriptionViewModel.initialized
        // The switch mirrors the static flag, so it is re-read after the flip to keep the two in
        // step.
        binding.exportSoundplusAudioSwitch.setOnClickListener {
            TranscriptionViewModel.initialized = !TranscriptionViewModel.initialized
            binding.exportSoundplusAudioSwitch.switchState = TranscriptionViewModel.initialized
        }
        // 编辑器切换
        updateEditorSwitches()
        // Stored editor codes are 0 for the old editor, 1 for Vditor and 2 for Milkdown. Each tap
        // saves one code and redraws all three switches.
        binding.useOldEditor.setOnClickListener {
            PreferencesUtil.getInstance().put("DEFAULT_EDITOR_TYPE", 0)
            updateEditorSwitches()
        }
        binding.useMilkdownEditor.setOnClickListener {
            PreferencesUtil.getInstance().put("DEFAULT_EDITOR_TYPE", 2)
            updateEditorSwitches()
        }
        binding.useVditorEditor.setOnClickListener {
            PreferencesUtil.getInstance().put("DEFAULT_EDITOR_TYPE", 1)
            updateEditorSwitches()
        }
        // 录音删除后不删除设备本地
        binding.dontDeleteFile.setOnClickListener {
            // Inverts the stored flag rather than the switch state, so each tap flips whatever was
            // last saved.
            val checked = !PreferencesUtil.getInstance().getBoolean("DONT_DELETE_DEVICE_FILE")
            PreferencesUtil.getInstance().put("DONT_DELETE_DEVICE_FILE", checked)
            binding.dontDeleteFile.switchState = checked
        }
        binding.dontDeleteFile.switchState = PreferencesUtil.getInstance().getBoolean("DONT_DELETE_DEVICE_FILE")
    }

    /**
     * Clears all three switches and turns on exactly one: 1 selects Vditor, 2 selects Milkdown,
     * and any other stored value, such as 0, selects the old editor.
     */
    private fun updateEditorSwitches() {
        binding.useOldEditor.switchState = false
        binding.useVditorEditor.switchState = false
        binding.useMilkdownEditor.switchState = false
        val type = PreferencesUtil.getInstance().getInt("DEFAULT_EDITOR_TYPE")
        if (type == 1)
            binding.useVditorEditor.switchState = true
        else if (type == 2)
            binding.useMilkdownEditor.switchState = true
        else
            binding.useOldEditor.switchState = true
    }
}
