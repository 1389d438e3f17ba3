/*
 * Navigates from the home fragment to the screen for the tag given at construction.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.anew.database.tag.TagEntity
import androidx.navigation.fragment.NavHostFragment
import directions.TagEntityDirections

class OpenTagAction(
    private val homeFragment: HomeFragment,
    private val tag: TagEntity,
) : Function0<Unit> {
    override operator fun invoke() {
        // Each call builds new directions from the same tag.
        NavHostFragment.findNavController(homeFragment).navigate(TagEntityDirections(tag))
    }
}
