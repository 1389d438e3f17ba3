/*
 * Inflates the dashboard layout by hand and wraps it in ActivityDashboardBinding; the object is
 * itself a function from LayoutInflater to binding.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.ActivityDashboardBinding
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.lihang.ShadowLayout

internal object DashboardBindingInflater : (LayoutInflater) -> ActivityDashboardBinding {
    override fun invoke(p1: LayoutInflater): ActivityDashboardBinding {
        // Inflated with no parent and not attached, so the caller decides where the root goes.
        val root = p1.inflate(R.layout.activity_dashboard, null, false)
        val loadingOverlay = ViewBindings.findChildViewById<ShadowLayout>(root, R.id.loadingOverlay)
        if (loadingOverlay == null) {
            // A missing loadingOverlay fails here, naming the view's resource.
            val missingId = root.resources.getResourceName(R.id.loadingOverlay)
            throw NullPointerException("Missing required view with ID: ".plus(missingId))
        }
        // Any root other than ConstraintLayout throws on this cast.
        return ActivityDashboardBinding((root as ConstraintLayout), loadingOverlay)
    }
}
