package ai.albeto.android.albeto.anew.database.tag

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A user's tag, as the server lists it; kept as JSON in the settings and passed as a navigation
 * argument. An empty id means the server has not created it yet.
 */
@Parcelize
data class TagEntity(
    var id: String = "",
    val name: String,
    val color: String
) : Parcelable
