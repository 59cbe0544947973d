package unnamed

import com.google.zxing.BarcodeFormat

/**
 * Names a barcode format number by the zxing format name with spaces ("QR CODE", "EAN 13");
 * callers turn the spaces back into "_" to get the zxing name.
 */
object BarcodeFormatLabels {
    fun label(format: Int): String {
        val zxingFormat = when (format) {
            1 -> BarcodeFormat.CODE_128
            2 -> BarcodeFormat.CODE_39
            4 -> BarcodeFormat.CODE_93
            8 -> BarcodeFormat.CODABAR
            16 -> BarcodeFormat.DATA_MATRIX
            32 -> BarcodeFormat.EAN_13
            64 -> BarcodeFormat.EAN_8
            128 -> BarcodeFormat.ITF
            256 -> BarcodeFormat.QR_CODE
            512 -> BarcodeFormat.UPC_A
            1024 -> BarcodeFormat.UPC_E
            2048 -> BarcodeFormat.PDF_417
            4096 -> BarcodeFormat.AZTEC
            else -> return "UNKNOWN"
        }
        return zxingFormat.name.replace("_", " ")
    }
}
