package ai.albeto.android.albeto.base.ui

import ai.albeto.android.albeto.R
import android.os.Bundle
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

/**
 * The smallest host of one native screen: the native screens' navigation graph, started at
 * [startDestination], with the intent's extras as that screen's arguments.
 */
open class NavHostActivity(@IdRes private val startDestination: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.screen_host })
        if (savedInstanceState == null) {
            val host = NavHostFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.screen_host, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
            val graph = host.navController.navInflater.inflate(R.xml.nav_dashboard)
            graph.startDestination = startDestination
            host.navController.setGraph(graph, intent.extras)
        }
    }
}
