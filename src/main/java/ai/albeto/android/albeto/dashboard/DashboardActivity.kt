package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.base.ui.AppViewModelFactory
import ai.albeto.android.albeto.base.ui.BaseBindingActivity
import ai.albeto.android.albeto.base.util.StatusBarTextColor
import ai.albeto.android.albeto.component.dialog.OneHourRecordDialog
import ai.albeto.android.albeto.component.dialog.RecordingModeSwitchDialog
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.databinding.ActivityDashboardBinding
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import network.CloudClient
import views.gone
import views.visible

/**
 * The host of the native screens (the navigation graph in its layout) with the app-wide loading
 * overlay, toasts and the recorder's tips, each driven by its FlowEventBus key.
 */
class DashboardActivity : BaseBindingActivity<ActivityDashboardBinding>(DashboardBindingInflater) {

    /** What `by viewModels()` makes: the model of the activity's store, built by its default factory. */
    val viewModel: DashboardViewModel by ViewModelLazy(
        DashboardViewModel::class,
        DashboardActivityViewModelStoreProvider(this),
        DashboardActivityDefaultViewModelFactory(this),
        DashboardActivityCreationExtrasProvider(null, this)
    )

    /** The model takes the dispatchers and repositories (see AppViewModelFactory). */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModelFactory

    /** Hands the reports posted on "UPLOAD_INFO" to the backend. */
    val fileRepository by lazy { FileRepository(CloudClient.api) }

    val tipsButtonDialog: TipsButtonDialog by lazy { TipsButtonDialog(this) }
    val recordingModeSwitchDialog: RecordingModeSwitchDialog by lazy { RecordingModeSwitchDialog(this) }
    val oneHourRecordDialog: OneHourRecordDialog by lazy { OneHourRecordDialog(this) }

    /** "Don't show again" of the recording-mode tip and of the one-hour tip. */
    val lastRecordSavedListener: (Boolean) -> Unit = DontShowRecordingModeSwitchTip
    val oneHourRecordListener: (Boolean) -> Unit = DontShowRecordingOneHourTip

    override fun statusBarTextColor(): StatusBarTextColor = StatusBarTextColor.DARK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model hears the activity's lifecycle (its onCreate, onStart, onResume, onDestroy).
        lifecycle.addObserver(viewModel)
        // Each subscription lives as long as the activity.
        lifecycleScope.launch { LoadingOverlayCollector(this@DashboardActivity).run() }
        lifecycleScope.launch { GlobalLoadingCollector(this@DashboardActivity).run() }
        lifecycleScope.launch { ToastCollector(this@DashboardActivity).run() }
        lifecycleScope.launch { DeviceRecordTipCollector(this@DashboardActivity).run() }
        lifecycleScope.launch { observeRecordTip() }
        lifecycleScope.launch { observeOneHourRecordTip() }
        lifecycleScope.launch { observeUploadInfo() }
    }

    fun showLoadingOverlay() {
        binding.loadingOverlay.visible()
    }

    fun hideLoadingOverlay() {
        binding.loadingOverlay.gone()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
