/*
 * Names the operations the device page can be loading for or failing at.
 */
package ai.albeto.android.albeto.anew.pages.device

enum class MyDeviceLoading {
    FETCHSTATE,
    CHECKUPDATE,
    DOWNLOAD_OTA_PACKAGE,
    DEPAIR,
    UPDATE_FAIL,
}
