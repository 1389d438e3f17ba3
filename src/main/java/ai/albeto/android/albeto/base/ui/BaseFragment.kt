package ai.albeto.android.albeto.base.ui

import ai.albeto.android.albeto.base.util.FlowEventBus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * The base of the app's fragments: inflates the view binding [inflate] makes and holds it while
 * the view lives, with the helpers the screens share.
 */
abstract class BaseFragment<VB : ViewBinding?>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : Fragment() {

    private var _binding: VB? = null

    /** The binding of the view; only between onCreateView and onDestroyView. */
    val binding: VB
        get() = _binding ?: throw IllegalStateException("binding used outside the view's lifetime")

    /** Subscriptions of the view (clicks and the like), disposed with the view. */
    val compositeDisposable = CompositeDisposable()

    /** The scope of the view: what runs in it stops when the view is destroyed. */
    val scope: CoroutineScope
        get() = viewLifecycleOwner.lifecycleScope

    /** The view models of the screens are built with their repositories (see AppViewModelFactory). */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModelFactory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = inflate(inflater, container, false)
        return _binding!!.root
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        _binding = null
        super.onDestroyView()
    }

    /** Lets the view model hear this screen's lifecycle. */
    fun bindViewModel(viewModel: LifecycleObserver) {
        lifecycle.addObserver(viewModel)
    }

    /** The app's loading overlay (shown by the activity that hosts the screens). */
    fun showLoading() {
        lifecycleScope.launch { FlowEventBus.post("SHOW_LOADING", true) }
    }

    fun hideLoading() {
        lifecycleScope.launch { FlowEventBus.post("SHOW_LOADING", false) }
    }

    fun showToast(content: String) {
        Toast.makeText(requireContext(), content, Toast.LENGTH_SHORT).show()
    }

    /** A confirm dialog: [onOk] runs when its button [ok] is tapped. */
    fun showTipsDialog(activity: android.app.Activity?, title: Int, message: Int, ok: Int, onOk: () -> Unit) {
        android.app.AlertDialog.Builder(activity ?: return).setTitle(title).setMessage(message)
            .setPositiveButton(ok) { _, _ -> onOk() }.setNegativeButton(android.R.string.cancel, null).show()
    }

    /** A short message at the bottom of the screen. */
    fun showMessage(message: String) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Opens the screen that [activity] hosts; [fragmentName] and [titleId] go along as the extras
     * "fragment" and "title" (a host with one screen of its own ignores them).
     */
    fun startActivity(activity: Class<out android.app.Activity>, fragmentName: String? = null, titleId: Int = 0) {
        startActivity(android.content.Intent(requireContext(), activity).putExtra("fragment", fragmentName).putExtra("title", titleId))
    }

    /** Taps on one view closer together than this count once. */
    open fun clickInterval(): Long = CLICK_INTERVAL_MS

    /** Lets the first click through and drops the ones that follow within clickInterval(). */
    fun <T : Any> clickThrottle(): ObservableTransformer<T, T> =
        ObservableTransformer { clicks -> clicks.throttleFirst(clickInterval(), TimeUnit.MILLISECONDS) }

    private companion object {
        const val CLICK_INTERVAL_MS = 500L
    }
}
