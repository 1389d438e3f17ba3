/*
 * Three click listeners, one per VPU gain level, share a base that sends its fixed gain through
 * TntManager on each tap. Each subclass has a private constructor, so its companion's instance is
 * its only instance.
 */
package fragmentbase

import ai.albeto.android.albeto.util.manager.TntManager
import android.view.View
import com.torsatec.penblesdk.Constants.VPUGain

/** A VCS option: sends its VPU gain to the pen (the reply marks the option). */
open class VcsGainClickListener(private val gain: VPUGain) : View.OnClickListener {
    /**
     * The click changes nothing on the view itself; the option is marked only when the pen's reply
     * comes back.
     */
    override fun onClick(v: View?) = TntManager.getInstance().setVpuGain(gain)
}

class VcsLowClickListener private constructor() : VcsGainClickListener(VPUGain.LOW) {
    companion object { val instance = VcsLowClickListener() }
}

class VcsMediumClickListener private constructor() : VcsGainClickListener(VPUGain.MEDIUM) {
    companion object { val instance = VcsMediumClickListener() }
}

class VcsHighClickListener private constructor() : VcsGainClickListener(VPUGain.HIGH) {
    companion object { val instance = VcsHighClickListener() }
}
