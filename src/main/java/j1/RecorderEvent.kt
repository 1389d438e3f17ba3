package j1

/** An event the recorder raises on its own, as RecorderManager hands it to its listeners. */
sealed class RecorderEvent

/** The recorder's signal light went on or off. */
class SignalLightEvent(val isOn: Boolean) : RecorderEvent()

/** The recorder reported an error; [error] is its message. */
class ErrorEvent(val error: String) : RecorderEvent()
