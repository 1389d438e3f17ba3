package keys

/** The key of a recording: the device's serial number and the session id, as "<sn>_<id>". */
object KeyBuilder {
    fun build(sn: String?, id: Any): String = "${sn}_${id}"
}
