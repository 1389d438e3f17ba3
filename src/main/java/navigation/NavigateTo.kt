package navigation

import androidx.annotation.IdRes
import androidx.navigation.NavController

/**
 * Navigates by [actionId] only when the current destination (or the graph) has that action, so a
 * second tap that arrives after the first navigation is ignored instead of crashing.
 */
fun navigateTo(@IdRes actionId: Int, navController: NavController) {
    val current = navController.currentDestination ?: return
    if (current.getAction(actionId) != null) {
        navController.navigate(actionId)
    }
}
