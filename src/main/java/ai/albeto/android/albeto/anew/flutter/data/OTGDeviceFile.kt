/*
 * Describes one device file by serial number, session, size, scene and path.
 */
package ai.albeto.android.albeto.anew.flutter.data

/**
 * The time zone defaults are read from FlutterDataManager each time an instance is built without
 * them.
 */
data class OTGDeviceFile(
    val serialNumber: String,
    val sessionId: Long,
    val fileSize: Long,
    val scene: Int,
    val filePath: String,
    val channel: Int = 1,
    val timeZoneHour: Int = FlutterDataManager.timeZone,
    val timeZoneMin: Int = FlutterDataManager.timezoneMin
)
