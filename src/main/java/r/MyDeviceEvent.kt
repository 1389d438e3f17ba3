package r

/** The device page's one-shot events. */
sealed class MyDeviceEvent {
    /** The pen acknowledged the firmware push. */
    object FotaPushSuccess : MyDeviceEvent()

    /** The cloud refused the unbind. */
    object DepairFailed : MyDeviceEvent()

    /** An update waits for the pen (the page keeps it pending). */
    object PendingDevice : MyDeviceEvent()
}
