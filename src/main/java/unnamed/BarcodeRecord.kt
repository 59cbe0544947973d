package unnamed

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

/**
 * One history row: the scanned code, its stored image and the values kept in the database.
 */
class BarcodeRecord(
    var id: Long,
    var barcode: FirebaseVisionBarcode?,
    var image: ByteArray?,
    var rawValue: String?,
    var displayValue: String?,
    var isFavorite: Boolean,
    var note: String,
    var type: Int,
    var format: Int,
    var time: Long
) {
    constructor() : this(0, null, null, null, null, false, "", 0, 0, 0L)
}
