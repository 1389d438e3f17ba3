package images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.widget.ImageView
import androidx.annotation.DrawableRes
import dimens.dp
import logging.AppLog
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

/** Loads a picture from a URL into an image view, with rounded corners, showing a placeholder until then. */
object ImageLoad {
    private val client = OkHttpClient()
    private val loader = Executors.newSingleThreadExecutor()

    /**
     * [width]/[height] of 0 keep the picture's own size; [radius] is in dp. A URL that is blank or
     * can't be read leaves the placeholder.
     */
    fun load(view: ImageView, url: String, width: Int, height: Int, @DrawableRes placeholder: Int, radius: Int) {
        view.setImageResource(placeholder)
        view.tag = url
        if (url.isBlank() || url.startsWith("?")) return
        loader.execute {
            val bitmap = runCatching {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                }
            }.onFailure { AppLog.e("image load failed: $url", it) }.getOrNull() ?: return@execute
            val sized = if (width > 0 && height > 0) Bitmap.createScaledBitmap(bitmap, width, height, true) else bitmap
            val rounded = round(sized, radius.dp)
            view.post { if (view.tag == url) view.setImageBitmap(rounded) }
        }
    }

    private fun round(source: Bitmap, radius: Float): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, 0f, 0f, paint)
        return output
    }
}
