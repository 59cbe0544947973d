/*
 * Maps the value type numbers 1 to 11 to names. Any other number, including the row types 101 and
 * 102, gives "UNKNOWN".
 */
package unnamed

/**
 * Names a barcode value type number.
 */
object BarcodeTypeLabels {
    fun label(type: Int): String {
        return when (type) {
            1 -> "CONTACT"
            2 -> "EMAIL"
            3 -> "ISBN"
            4 -> "PHONE"
            5 -> "PRODUCT"
            6 -> "SMS"
            7 -> "TEXT"
            8 -> "URL"
            9 -> "WIFI"
            10 -> "GEO"
            11 -> "EVENT"
            else -> "UNKNOWN"
        }
    }
}
