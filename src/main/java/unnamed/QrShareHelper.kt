/*
 * Turns scanned barcode data and saved records into actions handed to other apps: dialing, SMS,
 * e-mail, maps, calendar events, contacts, Wi-Fi setup, links, sharing, printing and exports. Most
 * public methods build an Intent, a file or an HTML page and start it on the given context, and
 * many catch a failed start and show a toast through showToast. The export methods write into the
 * app cache directory and then pass the path to shareFile. printBarList hands its page to
 * PrintWebViewClient, which prints once the WebView finishes loading. The object keeps no state
 * between calls.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.preference.PreferenceManager
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.FileProvider

import com.evvivan.qrbarcodereader.qrgenerator.R
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

import de.siegmar.fastcsv.writer.CsvWriter

import unnamed.AppConstants.DatePatterns

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object QrShareHelper {

    /**
     * Formats a millisecond timestamp in the default locale. A null pattern selects
     * DatePatterns.displayPattern(), so callers pass null for display dates and fileNamePattern()
     * for file names.
     */
    private fun formatDate(dateToAdd: Long, pattern: String?): String {
        val sdf =
            if (pattern == null) SimpleDateFormat(
                DatePatterns.displayPattern(),
                Locale.getDefault()
            ) else SimpleDateFormat(
                pattern,
                Locale.getDefault()
            )
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateToAdd

        return sdf.format(calendar.time)
    }

    /**
     * Does nothing without a context. Appending "" turns a null text into the string "null" before
     * it reaches makeText.
     */
    private fun showToast(ctx: Context?, txt: String?, length: Int = Toast.LENGTH_SHORT) {
        if (ctx == null)
            return

        Toast.makeText(ctx, txt + "", length).show()
    }

    /**
     * Builds one HTML table for all records and loads it into a new WebView. The print dialog only
     * appears after loading ends, from PrintWebViewClient.onPageFinished, so an empty list still
     * leads to printing an empty table.
     */
    fun printBarList(activity: Activity?, barList: ArrayList<BarcodeRecord>) {

        if (activity == null)
            return

        val view = WebView(activity)
        // The client has to be in place before loadDataWithBaseURL, so that the end of loading
        // reaches the printing code.
        view.webViewClient = PrintWebViewClient(activity, view)
        val htmlDocument = StringBuilder()
        htmlDocument.append("<table>")
        for (qr in barList) {
            // The raw value and the note pass through htmlEncode, so characters such as < and &
            // show as text and not as markup; the date, label and boolean cells are inserted as
            // they are.
            htmlDocument.append("<tr><th colspan=\"2\" style=\"text-align:left\"><p>${TextUtils.htmlEncode(qr.rawValue)}</p></th></tr>")
            htmlDocument.append("<tr><td>Date</td><td>${formatDate(qr.time, null)}</td></tr>")
            htmlDocument.append("<tr><td>Type</td><td>${BarcodeTypeLabels.label(qr.type)}</td></tr>")
            htmlDocument.append("<tr><td>Format</td><td>${BarcodeFormatLabels.label(qr.format)}</td></tr>")
            htmlDocument.append("<tr><td>Note</td><td>${TextUtils.htmlEncode(qr.note)}</td></tr>")
            htmlDocument.append("<tr><td>Favorite</td><td>${qr.isFavorite}</td></tr>")
            // Two empty rows separate one record from the next.
            htmlDocument.append("<tr><td colspan=\"2\">&nbsp;</td></tr>")
            htmlDocument.append("<tr><td colspan=\"2\">&nbsp;</td></tr>")
        }
        htmlDocument.append("</table>")
        view.loadDataWithBaseURL(null, htmlDocument.toString(), "text/HTML", "UTF-8", null)
    }

    /**
     * Opens the calendar insert screen filled from the barcode's event; when barcode.event is null
     * nothing happens. The begin and end times are only added when the event supplies them.
     */
    fun addCalendarEvent(context: Context?, barcode: FirebaseVisionBarcode) {
        val mDateFormat = SimpleDateFormat("yyyy-M-d H:m:s", Locale.US)
        var startDate: Date? = null
        var endDate: Date? = null
        barcode.event?.let { event ->
            event.start?.let {
                // Each date part is written into a string and parsed with the non-padded pattern.
                // The month is raised by one first, so a month field of 3 becomes "4", which the
                // one-based M pattern reads as April. Parsing uses the default time zone, so the
                // resulting millis depend on the device zone.
                startDate = mDateFormat.parse("${it.year}-${it.month + 1}-${it.day} ${it.hours}:${it.minutes}:${it.seconds}")
            }
            event.end?.let {
                endDate = mDateFormat.parse("${it.year}-${it.month + 1}-${it.day} ${it.hours}:${it.minutes}:${it.seconds}")
            }

            val intent = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.summary)
                .putExtra(CalendarContract.Events.DESCRIPTION, event.description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.location)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                .putExtra(Intent.EXTRA_EMAIL, event.email)
            // Date.time gives epoch milliseconds, the form that EXTRA_EVENT_BEGIN_TIME and
            // EXTRA_EVENT_END_TIME carry.
            startDate?.let {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it.time)
            }
            endDate?.let {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it.time)
            }
            try {
                context?.startActivity(intent)
            } catch (e: Exception) {
                // Reached when no app accepts the insert intent. With a null context the start is
                // skipped and no toast is shown.
                showToast(context, context?.getString(R.string.txt_err_no_app_handle))
            }
        }
    }

    /**
     * Uses ACTION_VIEW on a tel: URI rather than a call action, so the number is only handed over
     * and the call is not placed from here. A null number does nothing, and a failed start is
     * ignored without a message.
     */
    fun dialPhone(context: Context?, number: String?) {
        if (number != null) {
            val intentCall = Intent(Intent.ACTION_VIEW)
            intentCall.data = Uri.parse("tel:$number")
            // NEW_TASK lets a context that is not an activity start the dialer.
            intentCall.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context?.startActivity(intentCall)
            } catch (e: Exception) {

            }
        }
    }

    fun openMap(context: Context?, lat: String?, lng: String?) {

        // The coordinates are joined as geo:lat,lng; for example "12.5" and "-3" give geo:12.5,-3.
        val uri = Uri.parse("geo:$lat,$lng")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            // Start a new activity
            context?.startActivity(intent)
        } catch (e: Exception) {
            showToast(context, context?.getString(R.string.txt_err_no_app_handle))
        }
    }

    /**
     * Connect device to a Wi-Fi AccessPoint through Wi-Fi network settings
     */
    fun connectWifi(context: Context?, ssid: String?, password: String?, encryption: Int?) {
        // Builds a WifiConfiguration from the barcode fields and adds it. It then looks up the
        // saved entry by SSID to switch to it and finally opens the system Wi-Fi settings. Any
        // exception in these steps ends in the generic txt_err toast and not the no-app message.
        try {
            val wc = WifiConfiguration()
            // WifiConfiguration expects a quoted SSID, so Home becomes "Home". The search through
            // the saved networks below compares against the same quoted form.
            wc.SSID = "\"$ssid\""
            wc.status = WifiConfiguration.Status.ENABLED
            when (encryption) {
                // Branch 3 builds a WEP configuration: no key management, both auth algorithms,
                // and the key in slot 0, which wepTxKeyIndex then selects.
                3 -> {
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                    wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                    wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                    if (password != null) {
                        // hexadecimal WEP keys are stored unquoted
                        if ("^[0-9a-fA-F]+$".toRegex().matches(password)) {
                            wc.wepKeys[0] = password
                        } else {
                            // Other keys are treated as text and quoted, so my-key is stored as
                            // "my-key", while an all-hex key such as A1B2 stays bare.
                            wc.wepKeys[0] = "\"$password\""
                        }
                    }
                    wc.wepTxKeyIndex = 0
                }
                // Branch 2 sets WPA_PSK with both the RSN and WPA protocols and passes the
                // password as a quoted pre-shared key.
                2 -> {
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    wc.preSharedKey = "\"" + password + "\""
                }
                else -> {
                    // Every other value, null included, yields an open network: key management
                    // NONE, no auth algorithms and no key.
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                    wc.allowedAuthAlgorithms.clear()
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                }
            }
            // connect to and enable the connection
            val wifiManager =
                context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // addNetwork returns the new network id, or -1 when the system rejects it. The id is
            // only logged; the loop below searches the saved list and does not use it.
            val netId = wifiManager.addNetwork(wc)
            AppLogger.debug("QRHelper", "Add result $netId")
            // The first saved network whose SSID equals the quoted ssid is enabled with
            // disableOthers set to true. disconnect and reconnect around that call move the device
            // onto it, and break stops after that first match.
            for (network in wifiManager.configuredNetworks) {
                if (network.SSID != null && network.SSID == "\"" + ssid + "\"") {
                    AppLogger.debug("QRHelper", "WifiConfiguration SSID " + network.SSID)
                    val isDisconnected = wifiManager.disconnect()
                    AppLogger.debug("QRHelper", "isDisconnected : $isDisconnected")
                    val isEnabled = wifiManager.enableNetwork(network.networkId, true)
                    AppLogger.debug("QRHelper", "isEnabled : $isEnabled")
                    val isReconnected = wifiManager.reconnect()
                    AppLogger.debug("QRHelper", "isReconnected : $isReconnected")
                    break
                }
            }
            // The settings screen opens whether or not a matching network was found.
            context?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        } catch (e: Exception) {
            showToast(context, context?.getString(R.string.txt_err))
        }
    }

    /**
     * EXTRA_EMAIL takes a String array, so the single address is wrapped in one. The subject and
     * body are only added when they are not null. With type text/plain, any app that handles
     * ACTION_SEND for text can answer, not only mail apps.
     */
    fun sendEmail(context: Context?, email: String?, subject: String?, body: String?) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            if (subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body)
            }
            intent.type = "text/plain"
            context?.startActivity(intent)
        } catch (e: Exception) {
            showToast(context, context?.getString(R.string.txt_err_no_app_handle))
        }

    }

    /**
     * Writes a header row and one row per record to a CSV file in the cache directory, then offers
     * the file through shareFile. The file name ends with the current time formatted by
     * DatePatterns.fileNamePattern(). A write failure is not caught here and reaches the caller.
     */
    fun exportCsv(context: Context?, barList: ArrayList<BarcodeRecord>) {
        if (context == null)
            return

        val calendar = Calendar.getInstance()
        val fileName = "Bar_QRcode_" + formatDate(calendar.timeInMillis, DatePatterns.fileNamePattern()) + ".csv"
        val path = context.cacheDir.absolutePath + "/" + fileName
        val csvFile = File(path)

        // use closes the appender when the block ends, on an exception too.
        CsvWriter().append(csvFile, StandardCharsets.UTF_8).use {
            // The column order here must match the value order in each appendLine below.
            it.appendLine("date_time", "type", "format", "text", "note", "favorite")
            for (qr in barList) {
                it.appendLine(
                    formatDate(qr.time, null),
                    BarcodeTypeLabels.label(qr.type),
                    BarcodeFormatLabels.label(qr.format),
                    qr.rawValue,
                    qr.note,
                    qr.isFavorite.toString()
                )
            }
            it.flush()
        }
        // The file name doubles as the share subject. On API 24 and later, getUriForFile needs the
        // cache directory to be covered by the provider's configured paths; otherwise shareFile
        // shows the exception's message.
        shareFile(
            context,
            fileName,
            path,
            "file/*"
        )
    }

    /**
     * The insert form always opens, and it is empty when barcode.contact is null. startActivity is
     * not guarded here, so a missing contacts app throws to the caller.
     */
    fun addContact(context: Context, barcode: FirebaseVisionBarcode) {
        // Fills the standard contact insert form. Fields the barcode lacks are passed as null
        // extras.
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = ContactsContract.Contacts.CONTENT_TYPE
        barcode.contact?.let { item ->
            item.name?.let {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, it.formattedName)
                intent.putExtra(ContactsContract.Intents.Insert.PHONETIC_NAME, it.pronunciation)
                AppLogger.debug("QRHelper", it.toString())
            }
            item.phones.let {
                // Up to three phones map by index to the primary, secondary and tertiary slots.
                // getOrNull gives null for missing ones, so two phones leave the tertiary pair
                // null. Any further phones are not passed.
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, it.getOrNull(0)?.number)
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, it.getOrNull(0)?.type)
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, it.getOrNull(1)?.number)
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, it.getOrNull(1)?.type)
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, it.getOrNull(2)?.number)
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, it.getOrNull(2)?.type)
            }
            item.emails.let {
                // Emails follow the same three-slot rule as phones.
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, it.getOrNull(0)?.address)
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, it.getOrNull(0)?.type)
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, it.getOrNull(1)?.address)
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, it.getOrNull(1)?.type)
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, it.getOrNull(2)?.address)
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, it.getOrNull(2)?.type)
            }
            item.notes?.let {
                intent.putExtra(ContactsContract.Intents.Insert.NOTES, it)
            }
            item.organization?.let {
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, it)
            }

            item.addresses.let {
                for (address in it) {
                    // Address lines are joined with commas, so lines A and B become "A,B".
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address.addressLines.joinToString(","))
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, address.type)
                }
            }
        }

        // NEW_TASK lets the form start from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * URLEncoder turns spaces into + and escapes reserved characters, so "city hall" becomes
     * geo:0,0?q=city+hall. With 0,0 as the point, the map app searches by the query.
     */
    fun searchMap(context: Context?, query: String?) {
        // Map point based on address
        val mapIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("geo:0,0?q=${URLEncoder.encode(query)}")
        )
        try {
            context?.startActivity(mapIntent)
        } catch (e: Exception) {
            showToast(context, context?.getString(R.string.txt_err_no_app_handle))
        }
    }

    /**
     * First tries the SMS compose type with address and sms_body extras. When no app accepts it,
     * sendSmsUri retries with an sms: URI and the same extras, and only a failure there shows a
     * toast.
     */
    fun sendSms(context: Context?, number: String?, msg: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.type = "vnd.android-dir/mms-sms"
        intent.putExtra("address", number)
        intent.putExtra("sms_body", msg)
        try {
            context?.startActivity(intent)
        } catch (e: Exception) {
            sendSmsUri(context, number, msg)
        }

    }

    fun shareFile(context: Context?, subject: String?, filePath: String, mimeType: String) {
        if (filePath.isEmpty())
            return

        try {
            if (context != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val fileUri: Uri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".provider",
                        File(filePath)
                    )

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = mimeType
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    context.startActivity(
                        Intent.createChooser(
                            shareIntent,
                            context.getString(R.string.action_share_via)
                        )
                    )
                } else {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = mimeType
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://$filePath"))
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    context.startActivity(
                        Intent.createChooser(
                            shareIntent,
                            context.getString(R.string.action_share_via)
                        )
                    )
                }

            }
        } catch (ex: Exception) {
            // The toast shows the exception's own message, for example from getUriForFile when the
            // path lies outside the provider's configured paths.
            showToast(context, ex.localizedMessage)
            ex.printStackTrace()
        }

    }

    /**
     * Writes all records as plain text to the cache directory and shares the file, like exportCsv
     * but with a different layout. A boxed header lists the field order. Each record then follows
     * as a #n# counter and one #-prefixed line per field.
     */
    fun exportText(context: Context?, barList: ArrayList<BarcodeRecord>) {
        if (context == null)
            return

        val builder = StringBuilder()
        builder.append("+--------------------+\n")
        builder.append("| BARCODE AND QRCODE |\n")
        builder.append("|#date_time          |\n")
        builder.append("|#type               |\n")
        builder.append("|#format             |\n")
        builder.append("|#text               |\n")
        builder.append("|#note               |\n")
        builder.append("|#favorite           |\n")
        builder.append("+--------------------+\n")
        var i = 0
        for (qr in barList) {
            // Pre-increment numbers the records from 1, so the first block starts with #1#.
            builder.append("\n#" + ++i + "#\n")
            builder.append("#" + formatDate(qr.time, null) + "\n")
            builder.append("#" + BarcodeTypeLabels.label(qr.type) + "\n")
            builder.append("#" + BarcodeFormatLabels.label(qr.format) + "\n")
            builder.append("#" + qr.rawValue + "\n")
            // An empty note leaves its line out, so a record has five or six field lines and a
            // reader cannot rely on a fixed count.
            if (qr.note.isNotEmpty()) builder.append("#" + qr.note + "\n")
            builder.append("#" + qr.isFavorite + "\n")
        }

        val calendar = Calendar.getInstance()
        val fileName = "Bar_QRcode_" + formatDate(calendar.timeInMillis, DatePatterns.fileNamePattern()) + ".txt"
        val path = context.cacheDir.absolutePath + "/" + fileName
        val csvFile = File(path)

        try {
            // A FileWriter opened with append set to true extends a file of the same name and does
            // not replace it.
            val writer = FileWriter(csvFile, true)
            writer.append(builder)
            writer.flush()
            writer.close()
        } catch (ex: IOException) {
            ex.printStackTrace()
            showToast(context, ex.toString())
        }

        shareFile(context, fileName, path, "file/*")
    }

    /**
     * User can enable Companion ChromeCustomTab at setting
     */
    fun openUrl(context: Context?, url: String?) {
        // Uses a Custom Tab tinted with colorPrimary when the preference is on, which it is by
        // default because getBoolean falls back to true. When the preference is off, or when any
        // exception occurs while the tab is prepared or launched, the URL goes to openInBrowser.
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            if (prefs.getBoolean(context?.getString(R.string.pref_key_chrome_custom_tab), true)) {
                if (context != null) {
                    @ColorInt val color: Int =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            context.getColor(R.color.colorPrimary)
                        } else {
                            context.resources.getColor(R.color.colorPrimary)
                        }
                    val builder = CustomTabsIntent.Builder()
                    builder.apply {
                        setToolbarColor(color)
                    }
                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(context, Uri.parse(url))
                }
            } else {
                openInBrowser(context, url)
            }
        } catch(e: Exception) {
            openInBrowser(context, url)
        }
    }


    /**
     * Fallback for sendSms: an sms: URI with no number, with the recipient and the text passed as
     * extras. A failure here is logged and shown as a toast.
     */
    private fun sendSmsUri(context: Context?, number: String?, msg: String?) {
        try {
            val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:"))
                .putExtra("address", number)
                .putExtra("sms_body", msg)
            context?.startActivity(smsIntent)
        } catch (ex: Exception) {
            AppLogger.error("QRHelper", ex.toString())
            showToast(context, context?.getString(R.string.txt_err_no_app_handle))
        }

    }

    /**
     * A plain ACTION_VIEW on the URL, with NEW_TASK so a context that is not an activity can start
     * it. openUrl also uses it when the Custom Tab route is off or fails.
     */
    fun openInBrowser(context: Context?, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context?.startActivity(intent)
        } catch (e: Exception) {
            showToast(context, context?.getString(R.string.txt_err_no_app_handle))
        }
    }

    /**
     * Shares text through a chooser with no title. NEW_TASK is set on the chooser, which is the
     * intent actually started, so a context that is not an activity can start it.
     */
    fun shareText(context: Context?, text: String?) {
        try {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
            sharingIntent.type = "text/plain"
            val chooser = Intent.createChooser(sharingIntent, null)
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(chooser)

        } catch (ex: Exception) {
            showToast(context, context?.getString(R.string.txt_err_no_app_handle))
        }

    }
}
