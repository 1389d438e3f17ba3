package ai.albeto.android.albeto.anew.flutter.data

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build

/** Tells its listener the root of each storage volume (a USB drive) that gets mounted. */
@SuppressLint("StaticFieldLeak")
object UsbStorageManager {
    private var context: Context? = null
    private var receiver: BroadcastReceiver? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun register(onMounted: (Uri) -> Unit) {
        val context = context ?: return
        unregister()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.data?.let(onMounted)
            }
        }
        val filter = IntentFilter(Intent.ACTION_MEDIA_MOUNTED).apply { addDataScheme("file") }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        this.receiver = receiver
    }

    fun unregister() {
        receiver?.let { context?.unregisterReceiver(it) }
        receiver = null
    }
}
