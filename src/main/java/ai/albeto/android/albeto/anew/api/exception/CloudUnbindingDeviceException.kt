package ai.albeto.android.albeto.anew.api.exception

/**
 * BackendException subtype that passes its message straight through to the base class.
 */
class CloudUnbindingDeviceException(
    override val message: String = ""
) : BackendException(message)
