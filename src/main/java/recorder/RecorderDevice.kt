package recorder

import ai.albeto.android.albeto.dataSource.recorderDevice.VendorGenreModel

/**
 * A recorder as the app's device layer hands it on (a found device, the connected one): the
 * vendor's own device record, and the vendor it belongs to, which picks the manager that drives it.
 */
class RecorderDevice(val device: Any, val vendorGenre: VendorGenreModel)
