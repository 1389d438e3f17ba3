package directions

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import android.os.Bundle
import androidx.navigation.NavDirections
import ui.AddTagArgs

/** From the home screen to the add-tag screen with the tag to edit (an empty id: a new tag). */
data class TagEntityDirections(val tag: TagEntity) : NavDirections {
    override fun getActionId(): Int = R.id.action_homeFragment_to_addTag

    override fun getArguments(): Bundle = AddTagArgs(tag).toBundle()
}
