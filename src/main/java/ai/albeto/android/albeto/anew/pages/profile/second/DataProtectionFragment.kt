/*
 * Hosts the data protection screen, inflating its layout through the base fragment and adding no
 * behaviour of its own.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import android.os.Bundle

import ai.albeto.android.albeto.databinding.FragmentDataProtectionBinding

import ai.albeto.android.albeto.base.ui.BaseFragment

class DataProtectionFragment : BaseFragment<FragmentDataProtectionBinding>(FragmentDataProtectionBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
