/*
 * Groups the request and response payloads for device binding, firmware and app version checks,
 * and the bound-device list. Each class ending in Rsp extends ApiResponse and wraps its body in
 * one field.
 */
package ai.albeto.android.albeto.anew.api.bean

import ai.albeto.android.albeto.anew.api.ApiResponse
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

object DeviceBean {

    data class GetBindTokenRsp(
        val data: BindTokenBody
    ) : ApiResponse()

    data class BindTokenBody(
        val token: String
    )

    data class BindDeviceRsp(
        val data: BindDeviceData
    ) : ApiResponse()

    data class BindDeviceData(
        val membership_type: String?
    )

    data class GetVersionRsp(
        val data_version: VersionBody
    ) : ApiResponse()

    /**
     * version_number is an Int here but a nullable String in AppVersionBody, so the two cannot be
     * compared directly.
     */
    data class VersionBody(
        val model: String,
        val version_code: String,
        val version_number: Int,
        val version_description: String,
        val version_type: String,
        val is_force: Boolean,
        val download_url: String
    )

    data class GetAppVersionRsp(
        val data_version: AppVersionBody
    ) : ApiResponse()

    data class AppVersionBody(
        val id: Int,
        val platform: String?,
        val version_number: String?,
        val version_description: String?,
        val is_force: Boolean
    )

    data class GetBindListRsp(
        val data_devices: List<DeviceBody>
    ) : ApiResponse()

    /**
     * Parcelize generates the Parcelable code, so a DeviceBody can go into an Intent or Bundle;
     * any field added must also be parcelable.
     */
    @Parcelize
    data class DeviceBody(
        val sn: String,
        val name: String,
        val model: String,
        val version_number: Int
    ) : Parcelable

    data class UnBindDeviceReq(
        val sn: String
    )
}
