// Stand-in for Firebase ML Vision's FirebaseVisionBarcode, which Maven Central does not serve: one
// detected code with the parts this app reads. FirebaseVisionBarcodeDetector fills it from zxing.
package com.google.firebase.ml.vision.barcode

/**
 * format: 1 CODE_128, 2 CODE_39, 4 CODE_93, 8 CODABAR, 16 DATA_MATRIX, 32 EAN_13, 64 EAN_8, 128 ITF,
 * 256 QR_CODE, 512 UPC_A, 1024 UPC_E, 2048 PDF417, 4096 AZTEC.
 * valueType: 1 contact, 2 email, 3 ISBN, 4 phone, 5 product, 6 SMS, 7 text, 8 URL, 9 Wi-Fi, 10 geo,
 * 11 calendar event. Phone, email and address types are ContactsContract's.
 */
class FirebaseVisionBarcode(
    val rawValue: String? = null,
    val displayValue: String? = null,
    val format: Int = 0,
    val valueType: Int = 7,
    val email: Email? = null,
    val phone: Phone? = null,
    val sms: Sms? = null,
    val url: Url? = null,
    val wifi: WiFi? = null,
    val geo: Geo? = null,
    val event: CalendarEvent? = null,
    val contact: Contact? = null
) {
    class Email(val address: String? = null, val subject: String? = null, val body: String? = null, val type: Int = 0)

    class Phone(val number: String? = null, val type: Int = 0)

    class Sms(val message: String? = null, val phoneNumber: String? = null)

    class Url(val title: String? = null, val url: String? = null)

    /** encryptionType: 1 open, 2 WPA, 3 WEP. */
    class WiFi(val ssid: String? = null, val password: String? = null, val encryptionType: Int = 1)

    class Geo(val lat: Double = 0.0, val lng: Double = 0.0)

    class CalendarEvent(
        val summary: String? = null,
        val description: String? = null,
        val location: String? = null,
        val organizer: String? = null,
        val status: String? = null,
        val email: String? = null,
        val start: CalendarDateTime? = null,
        val end: CalendarDateTime? = null
    )

    /** The date in the device's time zone; month counts from 0, as java.util.Calendar's does. */
    class CalendarDateTime(
        val year: Int, val month: Int, val day: Int,
        val hours: Int, val minutes: Int, val seconds: Int
    )

    class Contact(
        val name: ContactInfo? = null,
        val organization: String? = null,
        val title: String? = null,
        val notes: String? = null,
        val phones: List<Phone> = emptyList(),
        val emails: List<Email> = emptyList(),
        val addresses: List<Address> = emptyList(),
        val urls: Array<String>? = null
    )

    class ContactInfo(
        val formattedName: String? = null,
        val pronunciation: String? = null,
        val first: String? = null,
        val middle: String? = null,
        val last: String? = null
    )

    class Address(val addressLines: Array<String> = emptyArray(), val type: Int = 0)
}
