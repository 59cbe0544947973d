/*
 * Receives ACTION_SEND shares and turns them into input for MainActivity. For vCard shares it
 * reads the stream or the text extra, strips bulky fields and passes the rest as raw text. For
 * text shares it passes the first text extra that is present. For image shares it opens a crop
 * screen, and onActivityResult later passes the cropped image's Uri. Both helpers that start
 * MainActivity also finish this activity, so it leaves the back stack once it hands off.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.FileNotFoundException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.regex.Pattern
import unnamed.AppLogger

class EncodeExternalActivity : AppCompatActivity() {


    companion object {
        private val TAG: String = EncodeExternalActivity::class.java.name

        /**
         * Each entry is matched as a case-sensitive substring of the share's MIME type, so
         * "text/x-vcard" matches through both "vcard" and "x-vcard".
         */
        private val vcardMimeTypes = listOf(
            "vcard",
            "x-vcard",
            "directory;profile=vcard",
            "directory"
        )
        /**
         * Tried in this order, and the first non-null one wins, so the HTML text and the subject
         * are used only when EXTRA_TEXT is absent.
         */
        private val sharedTextExtras = listOf(
            Intent.EXTRA_TEXT,
            "android.intent.extra.HTML_TEXT",
            Intent.EXTRA_SUBJECT
        )
        /**
         * Removes each line that starts with NOTE, KEY, LOGO, PHOTO or SOUND, together with the
         * continuation lines after it that begin with a tab or space; for example "PHOTO:abc\r\n
         * def\r\nFN:x" becomes "FN:x".
         */
        private var vcardFieldPattern =
            "^((NOTE)|(KEY)|(LOGO)|(PHOTO)|(SOUND)).*[\\n\\r]*([\\t ].*[\\n\\r]*)*"

    }

    /**
     * Reads the stream to its end and closes it through use, even if reading throws.
     */
    private fun InputStream.readAll(charset: Charset): String =
        bufferedReader(charset).use { it.readText() }

    private fun openMainWithUri(uri: Uri) {
        val intent = Intent(this, MainActivity::class.java).apply {
            data = uri
        }
        startActivity(intent)
        finish()
    }

    private fun openMainWithText(result: String?) {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra(MainActivity.ARG_RAW_DATA, result)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Return true if this string contains any element of [matchings]
     */
    private fun String.containsAnyOf(matchings: List<String>): Boolean {
        for (match in matchings)
            if (this.contains(match))
                return true
        return false
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent?.action == Intent.ACTION_SEND) {
            intent.type?.let {
                if (it.containsAnyOf(vcardMimeTypes)) {
                    val uri = intent.extras?.get(Intent.EXTRA_STREAM) as? Uri

                    // A vCard sent as text, with no stream, is taken from the text extra.
                    var rawResult: String? = intent.getStringExtra(Intent.EXTRA_TEXT)

                    // A stream that can't be opened leaves rawResult as it is instead of aborting
                    // the share.
                    val inputStream = try {
                        uri?.let { contentResolver.openInputStream(it) }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        null
                    }

                    inputStream?.run {
                        rawResult = readAll(Charsets.UTF_8)
                    }

                    // With neither a readable stream nor a text extra, rawResult is null and
                    // MainActivity receives an empty string.
                    val dataRegexed = Pattern.compile(
                        vcardFieldPattern,
                        Pattern.CASE_INSENSITIVE or Pattern.MULTILINE
                    ).matcher(rawResult ?: "").replaceAll("")

                    AppLogger.debug(TAG, "raw: $dataRegexed")

                    openMainWithText(dataRegexed)

                } else if (it.contains("text/")) {
                    sharedTextExtras.forEach { extra ->
                        if (intent.getStringExtra(extra) != null) {
                            AppLogger.debug(TAG, "foreach: ${intent.getStringExtra(extra)}")
                            openMainWithText(intent.getStringExtra(extra))
                            // Only the first extra present is opened.
                            return
                        }
                    }
                } else if (it.contains("image/")) {
                    (intent.getParcelableExtra<Parcelable?>(Intent.EXTRA_STREAM) as? Uri)?.let { uri ->
                        CropImage.activity(uri).apply {
                            setGuidelines(CropImageView.Guidelines.ON)
                            // The cropper is asked for a 120x120 output, and its result comes back
                            // to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                            setRequestedSize(120, 120)
                        }.start(this)
                    }
                } else { // not contain text or image -> unsupported
                    // Unsupported types still open MainActivity, with empty raw data, and this
                    // activity finishes.
                    openMainWithText("")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        AppLogger.debug(TAG, "OnActivityResult")

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read first because both the success branch and the error branch use
            // it; any other result code, such as a cancel, is ignored here.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                openMainWithUri(resultUri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AppLogger.debug(TAG, result.error.toString())
            }
        }
    }
}
