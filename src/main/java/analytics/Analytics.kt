package analytics

import ai.albeto.android.albeto.common.util.AppContextHolder
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The app's analytics: the events of the screens go to Firebase Analytics. */
object Analytics {
    val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext())
    }

    fun logEvent(name: String, params: Bundle = Bundle()) {
        firebaseAnalytics.logEvent(name, params)
    }

    /** A file was shared. */
    fun trackShare() = logEvent("share")

    /** The user asked for a file to be transcribed again. */
    fun reportReTranscription() = logEvent("re_transcription")
}
