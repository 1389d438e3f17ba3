/*
 * A SeekBar carrying one extra flag, mIsTracking, which starts true and is not read in this class.
 */
package ai.albeto.android.albeto.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

class MediaSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {

    var mIsTracking = true
}
