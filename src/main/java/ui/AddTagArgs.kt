package ui

import ai.albeto.android.albeto.anew.database.tag.TagEntity
import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of the add-tag screen: the tag to edit (an empty id: a new tag). */
data class AddTagArgs(val tag: TagEntity) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putParcelable("tag", tag) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddTagArgs {
            bundle.classLoader = AddTagArgs::class.java.classLoader
            val tag = bundle.getParcelable<TagEntity>("tag")
                ?: throw IllegalArgumentException("Argument \"tag\" is missing")
            return AddTagArgs(tag)
        }
    }
}
