package signal

/**
 * A recorder whose status light the app knows, as kept (a JSON list) under the setting
 * "signal_light_status_list_key": its name, as the recorder advertises it.
 */
data class SignalLightStatus(val name: String? = null)
