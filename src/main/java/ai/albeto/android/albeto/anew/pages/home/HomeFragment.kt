/*
 * Runs the dashboard's start screen. It hosts FileFragment and the profile page as children in
 * fl_home and switches between them by showing and hiding, so each keeps its state. It also fills
 * the side drawer from HomeViewModel's statistics and HomeStatusLiveData's tags. Choosing a tag in
 * the drawer writes a FileFilter into the shared filterLiveData, which the files list observes.
 * Event collectors start in onCreate on the fragment's lifecycle; views, dialogs and observers are
 * set up in onViewCreated. The dialogs' listeners come from the small factory methods at the end.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.anew.pages.filelist.FileFilter
import ai.albeto.android.albeto.anew.pages.filelist.FileFragment
import ai.albeto.android.albeto.anew.pages.profile.PersonalCenterFragment
import ai.albeto.android.albeto.base.ui.BaseFragment
import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.databinding.FragmentHomeBinding
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import format.formatDuration
import home.HomeStatusLiveData
import kotlinx.coroutines.launch
import navigation.navigateTo

/**
 * The dashboard's start screen: the recordings list (its child [FileFragment]), the bottom bar
 * with the record button and the Files and Profile tabs ([PersonalCenterFragment]), and the side
 * drawer with the statistics, the tags, search and the recycle bin.
 */
class HomeFragment : BaseFragment<FragmentHomeBinding>(FragmentHomeBinding::inflate) {
    val viewModel: HomeViewModel by viewModels()

    /**
     * These dialogs are created in onViewCreated because they need a context, and any use before
     * then throws.
     */
    lateinit var informationButtonDialog: InformationButtonDialog
    lateinit var tipsOptionalButtonDialog: TipsOptionalButtonDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViewModel(viewModel)
        lifecycleScope.launch { homeFragmentDeviceUpdateCollector() }
        lifecycleScope.launch { homeFragmentDrawerOpenCollector() }
        lifecycleScope.launch { homeFragmentDrawerCloseCollector() }
        lifecycleScope.launch { observeAppVersionUpdate() }
        lifecycleScope.launch { observeDeleteTagFail() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        informationButtonDialog = InformationButtonDialog(requireContext())
        tipsOptionalButtonDialog = TipsOptionalButtonDialog(requireContext())
        // After a configuration change the child manager restores FileFragment itself, so the
        // fragment is added only when fl_home is empty. commitNow makes it present before showTab
        // lists the child fragments.
        if (childFragmentManager.findFragmentById(R.id.fl_home) == null) {
            childFragmentManager.beginTransaction().replace(R.id.fl_home, FileFragment()).commitNow()
        }
        with(binding) {
            fileBtnLayout.setOnClickListener {
                showTab(FileFragment::class.java)
                // Tapping Files also reloads the list and scrolls it to the top, even when that
                // tab is already shown.
                lifecycleScope.launch { refreshRecorderFilesAndScrollToTop() }
            }
            profileBtnLayout.setOnClickListener { showTab(PersonalCenterFragment::class.java) }
            recordBtn.setOnClickListener {
                lifecycleScope.launch { homeFragmentRecordingLogic() }
            }
            drawerSearch.setOnClickListener {
                drawerLayout.closeDrawer(drawerContent)
                navigateTo(R.id.action_homeFragment_to_searchFragment, findNavController())
            }
            drawerTrash.setOnClickListener {
                drawerLayout.closeDrawer(drawerContent)
                navigateTo(R.id.action_homeFragment_to_trash, findNavController())
            }
            drawerAddTag.setOnClickListener {
                drawerLayout.closeDrawer(drawerContent)
                // The add button opens the tag editor with a new TagEntity rather than an existing
                // tag.
                OpenTagAction(this@HomeFragment, TagEntity(name = "", color = "")).invoke()
            }
            drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                override fun onDrawerOpened(drawerView: View) {
                    lifecycleScope.launch { postDrawerOpened() }
                }

                override fun onDrawerClosed(drawerView: View) {
                    lifecycleScope.launch { postDrawerClosed() }
                }
            })
        }
        // The stats string needs all three values, so a change to any one of them redraws the
        // whole line.
        viewModel.totalDays.observe(viewLifecycleOwner) { showStats() }
        viewModel.recordCount.observe(viewLifecycleOwner) { showStats() }
        viewModel.totalDuration.observe(viewLifecycleOwner) { showStats() }
        HomeStatusLiveData.tagList.observe(viewLifecycleOwner) { showTags(it) }
        HomeStatusLiveData.hasDeviceUpdate.observe(viewLifecycleOwner) {
            binding.updateDot.visibility = if (it == true) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume, so a value set before leaving this screen does not carry over
        // when the user comes back.
        HomeViewModel.isRecordClicked = false
    }

    /** Shows the tab's page in fl_home (added the first time), the other page hidden. */
    private fun showTab(page: Class<out Fragment>) {
        // Only children in fl_home count. For example, with FileFragment added and Profile tapped,
        // FileFragment is hidden and PersonalCenterFragment is added. A later Files tap shows
        // FileFragment and hides the profile page, and neither is rebuilt.
        val pages = childFragmentManager.fragments.filter { it.id == R.id.fl_home }
        val transaction = childFragmentManager.beginTransaction()
        pages.forEach { if (page.isInstance(it)) transaction.show(it) else transaction.hide(it) }
        // Adding by Class lets the fragment manager create the page the first time its tab is
        // chosen.
        if (pages.none { page.isInstance(it) }) transaction.add(R.id.fl_home, page, null)
        transaction.commitNow()
    }

    private fun showStats() {
        // Until the model has values, the defaults are one day, zero recordings and zero duration.
        binding.drawerStats.text = getString(
            R.string.drawer_stats,
            viewModel.totalDays.value ?: 1,
            viewModel.recordCount.value ?: 0,
            (viewModel.totalDuration.value ?: 0L).formatDuration()
        )
    }

    /** One row a tag: a tap filters the list by it, a long press offers to delete it, "edit" opens it. */
    private fun showTags(tags: List<TagEntity>) {
        val list = binding.drawerTagList
        // All rows are rebuilt on every change of the tag list, so a deleted tag's row disappears
        // and a renamed one updates.
        list.removeAllViews()
        for (tag in tags) {
            val row = layoutInflater.inflate(R.layout.item_drawer_tag, list, false)
            val name = row.findViewById<TextView>(R.id.tag_name)
            name.text = tag.name
            HomeStatusLiveData.tintTagView(name, tag.color)
            name.setOnClickListener {
                // The map holds one entry per filter type, so picking a tag replaces any earlier
                // tag filter. Assigning the map back notifies the files list.
                val filters = HomeStatusLiveData.filterLiveData.value ?: mutableMapOf()
                filters["FILTER_TYPE_TAG"] = FileFilter(tag.id)
                HomeStatusLiveData.filterLiveData.value = filters
                binding.drawerLayout.closeDrawer(binding.drawerContent)
            }
            name.setOnLongClickListener {
                ShowTagDeleteDialog(this, tag).invoke()
                // Returning true consumes the long press, so the tap handler does not also run.
                true
            }
            row.findViewById<View>(R.id.tag_edit).setOnClickListener {
                binding.drawerLayout.closeDrawer(binding.drawerContent)
                OpenTagAction(this, tag).invoke()
            }
            list.addView(row)
        }
    }

    /**
     * The cancel listener does nothing. The other two factories wrap this fragment, and the update
     * dialog, in the actions their buttons run.
     */
    fun updateDialogCancelListener(): () -> Unit = HomeFragmentNoOp

    fun updateDialogSureListener(dialog: TipsOptionalButtonDialog): () -> Unit = OpenMarketAction(dialog, this)

    fun showDeviceUpdateDialogSure(): () -> Unit = DeviceUpdateAction(this)
}
