package ai.albeto.android.albeto.component

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import views.gone
import views.visible

class DeviceAppBarView : RelativeLayout {

    /**
     * Reading any listener before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var onClickLeftIconListener: () -> Unit

    lateinit var onClickLeftDeviceIconListener: () -> Unit

    lateinit var onClickCenterListener: (View) -> Unit

    lateinit var onClickRightIconListener: (View) -> Unit

    private var isShowDeviceIcon: Boolean = false

    private var isBatteryCharging: Boolean = false

    /**
     * currently displayed state
     */
    enum class DeviceAppBarMode{
        /**
         * The initial mode. applyMode handles it in the same branch as OFF_LINE_MODE.
         */
        NONE,

        DEVICE_AND_ELECTRICITY_MODE,

        /**
         * Device offline
         */
        OFF_LINE_MODE,

        /**
         * Device Loading Mode
         */
        DEVICE_LOADING_MODE,

        /**
         * Device Wifi Mode
         */
        DEVICE_WIFI_MODE,
    }

    fun setTitle(title: String){
        throw NullPointerException()
    }

    fun setTitleSize(size: Float){
        throw NullPointerException()
    }

    fun setTitleColor(color: Int){
        throw NullPointerException()
    }

    fun setUnderscoreColor(color: Int){
        throw NullPointerException()
    }

    fun setLeftIcon(icon: Drawable){
        throw NullPointerException()
    }

    fun setRightIcon(icon: Drawable){
        throw NullPointerException()
    }

    /**
     * Every assignment reapplies the mode, even to the same value, using the charging flag last
     * stored by setBatteryCharging.
     */
    var deviceAppBarMode: DeviceAppBarMode = DeviceAppBarMode.NONE
        set(value) {
            field = value
            applyMode(mode = value, charging = isBatteryCharging)
        }

    var electricity: Int = 0
        set(value) {
            // -1 is ignored and keeps the previous level.
            if (value == -1) return
            field = value
            throw NullPointerException()
        }

    protected constructor() : super(null)

    /**
     * Each branch makes the same sequence of six gone/visible calls and differs only in which
     * calls are visible. NONE and OFF_LINE_MODE share one branch.
     */
    private fun applyMode(mode: DeviceAppBarMode, charging: Boolean) {
        when (mode) {
            DeviceAppBarMode.DEVICE_AND_ELECTRICITY_MODE -> {
                gone(null)
                visible(null)
                visible(null)
                visible(null)
                gone(null)
                gone(null)
                throw NullPointerException()
            }
            DeviceAppBarMode.NONE, DeviceAppBarMode.OFF_LINE_MODE -> {
                gone(null)
                visible(null)
                gone(null)
                gone(null)
                visible(null)
                gone(null)
                throw NullPointerException()
            }
            DeviceAppBarMode.DEVICE_LOADING_MODE -> {
                gone(null)
                visible(null)
                gone(null)
                gone(null)
                gone(null)
                visible(null)
                throw NullPointerException()
            }
            DeviceAppBarMode.DEVICE_WIFI_MODE -> {
                gone(null)
                visible(null)
                gone(null)
                gone(null)
                gone(null)
                gone(null)
                throw NullPointerException()
            }
        }
    }

    fun setShowDevice(b: Boolean) {
        // Passing the current value returns early without touching anything.
        if (isShowDeviceIcon == b) return
        isShowDeviceIcon = b
        if (!b) {
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * The flag is stored before reapplying, so later mode changes reuse it.
     */
    fun setBatteryCharging(b: Boolean) {
        isBatteryCharging = b
        applyMode(deviceAppBarMode, b)
    }
}
