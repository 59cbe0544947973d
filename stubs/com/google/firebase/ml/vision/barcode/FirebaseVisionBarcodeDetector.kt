// Stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetector, which Maven Central does not
// serve: decodes with com.google.zxing:core and parses the text with zxing's result parsers.
package com.google.firebase.ml.vision.barcode

import android.provider.ContactsContract.CommonDataKinds
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.util.Calendar
import java.util.EnumMap
import java.util.concurrent.Callable

class FirebaseVisionBarcodeDetector internal constructor() {

    /**
     * Runs on the main thread, as do the task's listeners. No code found gives an empty list; an
     * unreadable image fails the task.
     */
    @Suppress("DEPRECATION")
    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> =
        Tasks.call(Callable { detect(image.luminance()).map(::toBarcode) })

    private companion object {
        val FORMATS = linkedMapOf(
            BarcodeFormat.CODE_128 to 1, BarcodeFormat.CODE_39 to 2, BarcodeFormat.CODE_93 to 4,
            BarcodeFormat.CODABAR to 8, BarcodeFormat.DATA_MATRIX to 16, BarcodeFormat.EAN_13 to 32,
            BarcodeFormat.EAN_8 to 64, BarcodeFormat.ITF to 128, BarcodeFormat.QR_CODE to 256,
            BarcodeFormat.UPC_A to 512, BarcodeFormat.UPC_E to 1024, BarcodeFormat.PDF_417 to 2048,
            BarcodeFormat.AZTEC to 4096
        )
        val HINTS = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java).apply {
            put(DecodeHintType.POSSIBLE_FORMATS, FORMATS.keys.toList())
            put(DecodeHintType.TRY_HARDER, true)
        }
        val TYPES = mapOf(
            ParsedResultType.ADDRESSBOOK to 1, ParsedResultType.EMAIL_ADDRESS to 2,
            ParsedResultType.ISBN to 3, ParsedResultType.TEL to 4, ParsedResultType.PRODUCT to 5,
            ParsedResultType.SMS to 6, ParsedResultType.URI to 8, ParsedResultType.WIFI to 9,
            ParsedResultType.GEO to 10, ParsedResultType.CALENDAR to 11
        )
        // zxing's calendar result has no status, so the status is read from the first STATUS line
        // of the raw text.
        val STATUS = Regex("^STATUS:(.*)$", setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE))
    }

    /** Reads the image as it is, then turned a quarter, for bar codes held across the frame. */
    private fun detect(source: LuminanceSource): List<Result> =
        read(source) ?: read(quarterTurn(source)) ?: emptyList()

    private fun read(source: LuminanceSource): List<Result>? = try {
        GenericMultipleBarcodeReader(MultiFormatReader())
            .decodeMultiple(BinaryBitmap(HybridBinarizer(source)), HINTS).toList()
    } catch (e: NotFoundException) {
        null
    }

    private fun quarterTurn(source: LuminanceSource): LuminanceSource {
        val w = source.width
        val h = source.height
        val m = source.matrix
        val turned = ByteArray(w * h)
        for (y in 0 until h) for (x in 0 until w) turned[x * h + (h - 1 - y)] = m[y * w + x]
        return PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false)
    }

    private fun toBarcode(result: Result): FirebaseVisionBarcode {
        val parsed = ResultParser.parseResult(result)
        val raw = result.text
        val display = parsed.displayResult
        val format = FORMATS[result.barcodeFormat] ?: 0
        // Parsed types with no entry in TYPES, such as plain text, become 7. Firebase's 0
        // (unknown) and 12 (driver licence) never occur here.
        val type = TYPES[parsed.type] ?: 7
        return when (parsed) {
            is AddressBookParsedResult -> FirebaseVisionBarcode(raw, display, format, type, contact = contact(parsed))
            is EmailAddressParsedResult -> FirebaseVisionBarcode(raw, display, format, type,
                email = FirebaseVisionBarcode.Email(parsed.tos?.firstOrNull(), parsed.subject, parsed.body))
            is TelParsedResult -> FirebaseVisionBarcode(raw, display, format, type,
                phone = FirebaseVisionBarcode.Phone(parsed.number))
            is SMSParsedResult -> FirebaseVisionBarcode(raw, display, format, type,
                sms = FirebaseVisionBarcode.Sms(parsed.body, parsed.numbers?.firstOrNull()))
            is URIParsedResult -> FirebaseVisionBarcode(raw, display, format, type,
                url = FirebaseVisionBarcode.Url(parsed.title, parsed.getURI()))
            is WifiParsedResult -> FirebaseVisionBarcode(raw, display, format, type,
                wifi = FirebaseVisionBarcode.WiFi(parsed.ssid, parsed.password, encryption(parsed.networkEncryption)))
            is GeoParsedResult -> FirebaseVisionBarcode(raw, display, format, type,
                geo = FirebaseVisionBarcode.Geo(parsed.latitude, parsed.longitude))
            is CalendarParsedResult -> FirebaseVisionBarcode(raw, display, format, type,
                event = FirebaseVisionBarcode.CalendarEvent(parsed.summary, parsed.description,
                    parsed.location, parsed.organizer, STATUS.find(raw)?.groupValues?.get(1)?.trim(),
                    parsed.attendees?.takeIf { it.isNotEmpty() }?.joinToString(","),
                    dateTime(parsed.startTimestamp), dateTime(parsed.endTimestamp)))
            else -> FirebaseVisionBarcode(raw, display, format, type)
        }
    }

    private fun encryption(type: String?): Int {
        val t = type?.uppercase() ?: ""
        return when {
            t.startsWith("WEP") -> 3
            t.startsWith("WPA") || t.startsWith("SAE") -> 2
            else -> 1
        }
    }

    /** A negative time is an absent date. */
    private fun dateTime(millis: Long): FirebaseVisionBarcode.CalendarDateTime? {
        if (millis < 0) return null
        val c = Calendar.getInstance().apply { timeInMillis = millis }
        return FirebaseVisionBarcode.CalendarDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
            c.get(Calendar.SECOND))
    }

    private fun contact(p: AddressBookParsedResult): FirebaseVisionBarcode.Contact {
        // The formatted name is split into first, middle and last words.
        val full = p.names?.firstOrNull()
        val words = full?.trim()?.split(Regex("\\s+")) ?: emptyList()
        // Firebase fills first, middle and last from the card's structured name. Here they come
        // from the formatted name: "Ann Lee Roe" gives Ann, Lee and Roe, "Ann Roe" gives Ann and
        // Roe with an empty middle, and "Ann" gives only a first name.
        val name = FirebaseVisionBarcode.ContactInfo(full, p.pronunciation, words.firstOrNull() ?: "",
            if (words.size > 2) words.subList(1, words.size - 1).joinToString(" ") else "",
            if (words.size > 1) words.last() else "")
        fun typeOf(types: Array<String>?, i: Int) = types?.getOrNull(i)?.uppercase() ?: ""
        val phones = p.phoneNumbers.orEmpty().mapIndexed { i, number ->
            val t = typeOf(p.phoneTypes, i)
            // These are ContactsContract codes, not Firebase's own numbering for phone types (1
            // work, 2 home, 3 fax, 4 mobile), so code that compares against Firebase's constants
            // gets other values. For example, "WORK,FAX" gives TYPE_FAX_WORK, and "HOME,FAX" gives
            // TYPE_FAX_HOME.
            FirebaseVisionBarcode.Phone(number, when {
                "FAX" in t -> if ("HOME" in t) CommonDataKinds.Phone.TYPE_FAX_HOME else CommonDataKinds.Phone.TYPE_FAX_WORK
                "CELL" in t || "MOBILE" in t -> CommonDataKinds.Phone.TYPE_MOBILE
                "WORK" in t -> CommonDataKinds.Phone.TYPE_WORK
                "HOME" in t -> CommonDataKinds.Phone.TYPE_HOME
                else -> CommonDataKinds.Phone.TYPE_OTHER
            })
        }
        val emails = p.emails.orEmpty().mapIndexed { i, address ->
            val t = typeOf(p.emailTypes, i)
            FirebaseVisionBarcode.Email(address, type = when {
                "WORK" in t -> CommonDataKinds.Email.TYPE_WORK
                "HOME" in t -> CommonDataKinds.Email.TYPE_HOME
                else -> CommonDataKinds.Email.TYPE_OTHER
            })
        }
        val addresses = p.addresses.orEmpty().mapIndexed { i, address ->
            val t = typeOf(p.addressTypes, i)
            FirebaseVisionBarcode.Address(
                address.split('\n').map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray(), when {
                    "WORK" in t -> CommonDataKinds.StructuredPostal.TYPE_WORK
                    "HOME" in t -> CommonDataKinds.StructuredPostal.TYPE_HOME
                    else -> CommonDataKinds.StructuredPostal.TYPE_OTHER
                })
        }
        return FirebaseVisionBarcode.Contact(name, p.org, p.title, p.note, phones, emails, addresses, p.getURLs())
    }
}
