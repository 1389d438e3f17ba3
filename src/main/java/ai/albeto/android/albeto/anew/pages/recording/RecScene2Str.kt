package ai.albeto.android.albeto.anew.pages.recording

import ai.albeto.android.albeto.R
import android.content.Context
import com.torsatec.penblesdk.Constants.RecScene

/** The recording scene's label; none set is the normal (meeting) scene. */
fun RecScene?.recScene2Str(context: Context): String =
    context.getString(if (this == RecScene.CALL) R.string.recording_scene_call else R.string.recording_scene_meeting)
