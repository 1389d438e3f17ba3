/*
 * Zero-argument function object that hands back the fragment it was built with.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

/**
 * @Description  Lambda
 */
class FileFragmentSpecialViewModelsDefault1(private val thisViewModels: Fragment) :
    Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke(): Fragment = thisViewModels
}
