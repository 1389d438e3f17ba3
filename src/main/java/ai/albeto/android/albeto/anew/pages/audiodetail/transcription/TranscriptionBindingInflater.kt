/*
 * Inflates the transcription fragment layout and assembles a FragmentTranscriptionBinding from it,
 * failing fast when any expected child view is absent. The single invoke method inflates the root
 * detached, attaches it to the parent only on request, then resolves every child by ID through
 * ViewBindings.findChildViewById and casts each to its widget type. Each lookup either yields a
 * view or throws, so the binding is built only once all twenty-eight children are found. As an
 * object implementing the three-argument function type, it can be passed wherever an inflate
 * function with that signature is expected.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.FragmentTranscriptionBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lihang.ShadowLayout
import androidx.viewbinding.ViewBindings

internal object TranscriptionBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentTranscriptionBinding {
    /**
     * Calling with attachToParent true and a null parent fails with a NullPointerException at
     * parent!! after inflation has already happened.
     */
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentTranscriptionBinding {
        // Inflating with attachToRoot false returns the layout's own root rather than the parent,
        // which the ConstraintLayout cast at the end relies on; the parent is still passed so the
        // root's layout params are resolved against it.
        val root = inflater.inflate(R.layout.fragment_transcription, parent, false)
        if (attachToParent) {
            // Attaching by hand keeps root pointing at the inflated view in both cases.
            parent!!.addView(root)
        }
        // Every lookup follows one pattern: findChildViewById searches the root's descendants and
        // returns null when the ID is absent, the cast to a nullable type lets that null through,
        // and the elvis throws a NullPointerException whose message carries the full resource name
        // in package:id/back_play form. A view found under the ID but of another type fails the
        // cast with ClassCastException instead.
        val backPlay = ViewBindings.findChildViewById(root, R.id.back_play) as ShadowLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.back_play)))
        val cancelBtn = ViewBindings.findChildViewById(root, R.id.cancel_btn) as ShadowLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.cancel_btn)))
        val cancelBtnText = ViewBindings.findChildViewById(root, R.id.cancel_btn_text) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.cancel_btn_text)))
        // Container layouts such as empty and error are required just like leaf widgets, so
        // removing one from the layout breaks inflation.
        val empty = ViewBindings.findChildViewById(root, R.id.empty) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.empty)))
        val emptyLogo = ViewBindings.findChildViewById(root, R.id.empty_logo) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.empty_logo)))
        val error = ViewBindings.findChildViewById(root, R.id.error) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.error)))
        val exportSoundplusAudio = ViewBindings.findChildViewById(root, R.id.export_soundplus_audio) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.export_soundplus_audio)))
        val failLogo = ViewBindings.findChildViewById(root, R.id.fail_logo) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.fail_logo)))
        val failTip = ViewBindings.findChildViewById(root, R.id.fail_tip) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.fail_tip)))
        val failTitle = ViewBindings.findChildViewById(root, R.id.fail_title) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.fail_title)))
        // The Guideline is required too even though it only positions other views; dropping it
        // from the layout throws here.
        val guidelineCenter = ViewBindings.findChildViewById(root, R.id.guideline_center) as Guideline?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.guideline_center)))
        // Lookups run in alphabetical ID order, so when several views are missing only the first
        // in this sequence is reported.
        val list = ViewBindings.findChildViewById(root, R.id.list) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.list)))
        val loadingTip = ViewBindings.findChildViewById(root, R.id.loading_tip) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.loading_tip)))
        val loadingTitle = ViewBindings.findChildViewById(root, R.id.loading_title) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.loading_title)))
        val loadingUploadingTip = ViewBindings.findChildViewById(root, R.id.loading_uploading_tip) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.loading_uploading_tip)))
        val loadingUploadingTitle = ViewBindings.findChildViewById(root, R.id.loading_uploading_title) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.loading_uploading_title)))
        val tranProcessingLayout = ViewBindings.findChildViewById(root, R.id.tran_processing_layout) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.tran_processing_layout)))
        val tranUploadingLayout = ViewBindings.findChildViewById(root, R.id.tran_uploading_layout) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.tran_uploading_layout)))
        // Lottie and ProgressBar views are cast to exactly the types the layout declares, so
        // changing a widget kind in the layout needs the matching cast changed here.
        val transLoading = ViewBindings.findChildViewById(root, R.id.trans_loading) as LottieAnimationView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.trans_loading)))
        val transUploadingLoading = ViewBindings.findChildViewById(root, R.id.trans_uploading_loading) as LottieAnimationView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.trans_uploading_loading)))
        val transUploadingLoadingProgress = ViewBindings.findChildViewById(root, R.id.trans_uploading_loading_progress) as LottieAnimationView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.trans_uploading_loading_progress)))
        val transWaiting = ViewBindings.findChildViewById(root, R.id.trans_waiting) as LottieAnimationView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.trans_waiting)))
        val transcribeLoading = ViewBindings.findChildViewById(root, R.id.transcribe_loading) as ProgressBar?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.transcribe_loading)))
        val transcriptBtn = ViewBindings.findChildViewById(root, R.id.transcript_btn) as ShadowLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.transcript_btn)))
        val transcriptionBtnIcon = ViewBindings.findChildViewById(root, R.id.transcription_btn_icon) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.transcription_btn_icon)))
        val transcriptionBtnText = ViewBindings.findChildViewById(root, R.id.transcription_btn_text) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.transcription_btn_text)))
        val tryAgainBtn = ViewBindings.findChildViewById(root, R.id.try_again_btn) as ShadowLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.try_again_btn)))
        val tryAgainBtnText = ViewBindings.findChildViewById(root, R.id.try_again_btn_text) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.try_again_btn_text)))
        // Arguments are positional and many share a type, such as the AppCompatTextView fields, so
        // reordering them still compiles but binds views to the wrong properties; the sequence
        // must follow FragmentTranscriptionBinding's constructor. The root cast throws
        // ClassCastException if the layout's top-level element is not a ConstraintLayout.
        return FragmentTranscriptionBinding(
            root as ConstraintLayout,
            backPlay, cancelBtn, cancelBtnText, empty, emptyLogo, error,
            exportSoundplusAudio, failLogo, failTip, failTitle, guidelineCenter,
            list, loadingTip, loadingTitle, loadingUploadingTip, loadingUploadingTitle,
            tranProcessingLayout, tranUploadingLayout, transLoading, transUploadingLoading,
            transUploadingLoadingProgress, transWaiting, transcribeLoading, transcriptBtn,
            transcriptionBtnIcon, transcriptionBtnText, tryAgainBtn, tryAgainBtnText
        )
    }
}
