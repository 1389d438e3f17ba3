package ai.albeto.android.albeto.base.ui

import ai.albeto.android.albeto.base.util.StatusBarTextColor
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import statusbar.StatusBarHelper

/** The base of the app's activities: sets the view binding [inflate] makes as the content. */
abstract class BaseBindingActivity<VB : ViewBinding>(
    private val inflate: (LayoutInflater) -> VB
) : AppCompatActivity() {

    lateinit var binding: VB
        private set

    /** The colour of the status bar's text over this activity. */
    abstract fun statusBarTextColor(): StatusBarTextColor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarHelper.setTextColor(this, statusBarTextColor())
    }
}
