/*
 * Lets the user name a tag and pick one of the palette colors, then either creates a new tag or
 * updates an existing one through the tag repository. The navigation argument decides the mode: a
 * non-empty tag id means editing, which prefills the name and preselects the matching color. Every
 * swatch tap goes through selectTagColor, which keeps selectedColors as the single source for the
 * color that gets saved. After a successful save, the tag list cached in preferences is patched
 * and republished through HomeStatusLiveData before navigating back. On failure a dialog is shown
 * and the screen stays open.
 */
package ai.albeto.android.albeto.anew.pages.home.drawer

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.TagBean
import ai.albeto.android.albeto.anew.api.repository.TagRepository
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import ai.albeto.android.albeto.databinding.FragmentAddTagBinding
import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.navigation.fragment.navArgs
import bundle.BundleBuilder
import com.blankj.utilcode.util.KeyboardUtils
import com.lihang.ShadowLayout
import dimens.dp
import ai.albeto.android.albeto.common.util.JsonUtils
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import androidx.navigation.fragment.NavHostFragment
import home.HomeStatusLiveData
import ui.AddTagArgs
import ai.albeto.android.albeto.base.ui.BaseFragment
import network.CloudClient

class AddTagFragment : BaseFragment<FragmentAddTagBinding>(FragmentAddTagBinding::inflate) {
    val args: AddTagArgs by navArgs()//{里面的参数}Args，是导航方式传递参数的一種方式
    lateinit var tagRepository: TagRepository
    lateinit var informationButtonDialog: InformationButtonDialog
    /**
     * Pair of color resource ids for the chosen swatch: first tints the input text and is
     * converted to the hex string that is saved, second fills the input's card background. It
     * holds this default pair until a swatch is selected.
     */
    private var selectedColors: Pair<Int, Int> =
        Pair(first = R.color.ck_175cd3, second = R.color.ck_eff8ff)

    /**
     * Reuses the one dialog created in onViewCreated; the isShowing check keeps repeated failures
     * from calling show on a dialog that is already up.
     */
    private fun showSaveFailed() {
        informationButtonDialog.apply {
            setTitleText(R.string.Save_failed)
            setInformationText(R.string.network_badNetwork)
            setCloseText(R.string.GuidePage_GotIt)
            if (!isShowing) {
                show()
            }
        }
    }


    /**
     * Keeps exactly one swatch checked by clearing the check image on every child of
     * tagColorLayout, then marking only the given one, so callers never need to know the previous
     * selection.
     */
    private fun selectTagColor(color: Pair<Int, Int>, colorImg: AppCompatImageView) {
        for (i in 0 until binding.tagColorLayout.childCount) {
            val layoutView = (binding.tagColorLayout.getChildAt(i) ?: throw IndexOutOfBoundsException())
            layoutView.findViewById<AppCompatImageView>(R.id.color_img).setImageDrawable(null)
        }
        selectedColors = color
        colorImg.setImageDrawable(resources.getDrawable(R.drawable.check_white))
        // Previews the choice on the input itself, with the text in the first color and the card
        // background in the second.
        binding.etText.setTextColor(resources.getColor(color.first))
        binding.etContainer.setCardBackgroundColor(resources.getColor(color.second))
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both objects are created here, so okBtn and showSaveFailed depend on onViewCreated
        // having run first.
        tagRepository = TagRepository(CloudClient.api)
        informationButtonDialog = InformationButtonDialog(requireContext())
        with(binding) {
            back.setOnClickListener {
                NavHostFragment.findNavController(this@AddTagFragment).navigateUp()
            }

            AppLog.log("args:[${args}]")
            // The default preselection is the hex of the first palette entry; in edit mode it is
            // replaced by the tag's stored color string.
            var selectedColor = HomeStatusLiveData.colors[0].let {
                HomeStatusLiveData.toHex(colorRes = it.first)
            }
            if (args.tag.id.isNotEmpty()) {
                selectedColor = args.tag.color
                etText.setText(args.tag.name)
            }

            // Builds one swatch per palette pair: a 32dp square with 4dp padding and a layout
            // background in the second color, around an inner image drawn with the first color.
            HomeStatusLiveData.colors.forEach {
                val shadowLayout = LayoutInflater.from(AppContextHolder.getContext())
                    .inflate(R.layout.item_tag, null, false) as ShadowLayout

                shadowLayout.layoutParams = ViewGroup.LayoutParams(
                    32.dp.toInt(),
                    32.dp.toInt()
                )
                shadowLayout.setPadding(
                    4.dp.toInt(),   /* px类型 */
                    4.dp.toInt(),   /* px类型 */
                    4.dp.toInt(),   /* px类型 */
                    4.dp.toInt()    /* px类型 */
                )

                shadowLayout.setLayoutBackground(resources.getColor(it.second))

                val colorImg = shadowLayout.findViewById<AppCompatImageView>(R.id.color_img)

                colorImg.background = resources.getDrawable(it.first)
                colorImg.setPadding(
                    6.dp.toInt(),   /* px类型 */
                    6.dp.toInt(),   /* px类型 */
                    6.dp.toInt(),   /* px类型 */
                    6.dp.toInt()    /* px类型 */
                )

                shadowLayout.setOnClickListener { _ ->
                    selectTagColor(it, colorImg)
                }

                // Matching is by hex string, so a stored color equal to no palette entry leaves
                // every swatch unchecked and selectedColors at its default, which is then what
                // gets saved.
                if (HomeStatusLiveData.toHex(colorRes = it.first) == selectedColor) {
                    selectTagColor(color = it, colorImg = colorImg)
                }
                tagColorLayout.addView(shadowLayout)
            }

            okBtn.setOnClickListener {
                // Runs on the IO dispatcher so the network call and preference parsing stay off
                // the main thread; dialog, toast and navigation calls are switched back with
                // withContext(Main).
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    if (args.tag.id.isNotEmpty()) {//Update
                        val tagEntity = TagEntity(
                            id = args.tag.id,
                            name = binding.etText.text.toString(),
                            color = HomeStatusLiveData.toHex(colorRes = selectedColors.first)
                        )
                        showLoading()
                        val result = tagRepository.updateTag(args.tag.id, tagEntity)
                        hideLoading()
                        if (result.isSuccess()) {
                            // Keeps the cached list in step with the server by replacing the entry
                            // with the same id. Only the first match is replaced, and if no entry
                            // matches, the list is published unchanged.
                            val tagList = JsonUtils.parseList(
                                PreferencesUtil.getInstance().getString("tag_list_key"),
                                TagEntity::class.java
                            )
                            for (i in tagList.indices) {
                                if (tagList[i].id == tagEntity.id) {
                                    tagList[i] = tagEntity
                                    break
                                }
                            }
                            // Hands the patched list to HomeStatusLiveData so the edit shows up
                            // there without another request.
                            HomeStatusLiveData.setTagList(list = tagList)
                            withContext(Dispatchers.Main) {
                                hideLoading()
                                showToast(content = resources.getString(R.string.Addition_successful))
                                // Hides the keyboard before leaving so it does not stay open over
                                // the previous screen.
                                KeyboardUtils.hideSoftInput(binding.etText)
                                NavHostFragment.findNavController(this@AddTagFragment).navigateUp()
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                showSaveFailed()
                            }
                        }
                    } else {//Add
                        val tagEntity = TagEntity(
                            name = binding.etText.text.toString(),
                            color = HomeStatusLiveData.toHex(colorRes = selectedColors.first)
                        )
                        showLoading()
                        val result = tagRepository.createTag(tagEntity)
                        hideLoading()
                        // The type check guards the smart cast needed to read the new id; a
                        // successful result of any other type takes the failure branch and shows
                        // the dialog.
                        if (result.isSuccess() && result is TagBean.CreateTagRsp) {
                            // The server assigns the id, so it is copied onto the entity before
                            // the entity is appended to the cached list.
                            tagEntity.id = result.data_filetag.id
                            val tagList = JsonUtils.parseList(
                                PreferencesUtil.getInstance().getString("tag_list_key"),
                                TagEntity::class.java
                            )
                            tagList.add(tagEntity)
                            HomeStatusLiveData.setTagList(list = tagList)
                            withContext(Dispatchers.Main) {
                                hideLoading()
                                showToast(content = resources.getString(R.string.Addition_successful))
                                // This event is logged only for creations; the update branch logs
                                // nothing.
                                Analytics.firebaseAnalytics.logEvent(
                                    "filter_add_tag",
                                    BundleBuilder().bundle
                                )
                                KeyboardUtils.hideSoftInput(binding.etText)
                                NavHostFragment.findNavController(this@AddTagFragment).navigateUp()
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                showSaveFailed()
                            }
                        }
                    }
                }
            }

            val viewScope = viewLifecycleOwner.lifecycleScope
            // post waits until the input is attached before the keyboard request, which is then
            // delayed a further 500ms; viewScope ties the coroutine to the view lifecycle, so it
            // is cancelled if the view is destroyed first.
            etText.post {
                viewScope.launch(Dispatchers.Main) {
                    delay(500L)
                    // SHOW_IMPLICIT marks this as a request the user did not explicitly make, so
                    // the system may decline it or hide the keyboard on its own.
                    val imm = requireActivity().getSystemService("input_method") as InputMethodManager
                    imm.showSoftInput(binding.etText, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }
}
