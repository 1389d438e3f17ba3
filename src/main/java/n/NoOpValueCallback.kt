package n

import android.webkit.ValueCallback

/** For a script whose result nobody reads. */
class NoOpValueCallback private constructor() : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}

    companion object {
        val instance = NoOpValueCallback()
    }
}
