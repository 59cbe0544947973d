/*
 * Lets the user build QR code content of several kinds (social link, contact card, phone number,
 * SMS, website, email, plain text, Wi-Fi network, clipboard text) and hands the finished string to
 * ViewQRCodeFragment().showBarcodeDialog. onActivityCreated reads a hint preference, animates the
 * buttons and wires each one to buildSheet with a numeric type code, except the app button, which
 * navigates, and the clipboard button, which encodes the clipboard text directly. buildSheet opens
 * a bottom sheet, reveals only the fields for that code, and on Done validates them with Android
 * Patterns matchers before formatting the payload. escapeSpecialChars and trimToNull shape field
 * values for the vCard, MATMSG and WIFI formats. The host activity must implement
 * GenerateInteractionListener, which onAttach checks, and prefs is usable only once
 * onActivityCreated has run.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import unnamed.AppConstants
import unnamed.ShareTarget

/**
 * Screen fragment whose layout comes from R.layout.fragment_generate; every generated code is
 * shown through the activity's supportFragmentManager.
 */
class GenerateFragment : Fragment() {

    /**
     * Default shared preferences, assigned in onActivityCreated; as a lateinit property, reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Puts a backslash before every '\', ':' and ';' so a value cannot be read as a property
     * separator or an escape. For example, "a:b;c" becomes "a\:b\;c". Null is returned as null.
     */
    private fun escapeSpecialChars(content: String?): String? {
        // If none of the characters is present, the input is returned as it is, with no copy made.
        if (content != null && (content.indexOf(':') >= 0 || content.indexOf(';') >= 0 || content.indexOf('\\') >= 0)) {
            val length = content.length
            // Capacity starts at the input length and grows as backslashes are added, so "a:b;c"
            // (5 chars) ends at 7 chars.
            val escaped = StringBuilder(length)
            for (i in 0 until length) {
                val c = content[i]
                // Each matching character gets exactly one backslash in front, so a single
                // backslash becomes two: "a\b" becomes "a\\b".
                if (c == ':' || c == ';' || c == '\\') {
                    escaped.append('\\')
                }
                escaped.append(c)
            }
            return escaped.toString()
        }
        return content
    }

    /**
     * Short duration is used unless the caller passes another Toast length.
     */
    private fun showToast(msg: String, duration: Int=Toast.LENGTH_SHORT) {
        Toast.makeText(context, msg, duration).show()
    }

    /**
     * Type codes in use are 0 social, 1 contact, 2 email, 4 dial, 6 SMS, 7 plain text, 8 website
     * and 9 Wi-Fi; any other code returns before the sheet is shown. A fresh dialog is built on
     * every call, so no field values carry over between openings.
     */
    private fun buildSheet(type: Int) {
        val sheetQRView =
            BottomSheetDialog(requireContext())
        // One layout serves every type; each branch below makes visible only the groups and labels
        // it uses and leaves the rest as the layout defines them.
        sheetQRView.setContentView(R.layout.bottom_sheet_gen_qrcode)
        sheetQRView.setDismissWithAnimation(true)
        val tvTitle = sheetQRView.findViewById<TextView>(R.id.tvTitle)
        val btnClose = sheetQRView.findViewById<Button>(R.id.btnClose)
        // Every lookup on the dialog is null-checked, since findViewById returns null when the
        // layout has no view with that id.
        btnClose?.setOnClickListener {
            sheetQRView.dismiss()
        }

        val btnDone = sheetQRView.findViewById<Button>(R.id.btnDone)

        // The fragment manager is fetched once and captured by the Done listeners below; with no
        // activity the sheet is never shown.
        val fm = activity?.supportFragmentManager
        if (fm == null) {
            showToast("Serious error occurred. Please try again later!")
            return
        }
        // Shared error text set on whichever field fails validation in any branch.
        val invalidMsg = getString(R.string.error_invalid_input)

        when (type) {
            // Social profiles and links
            0 -> {
                val groupSocial = sheetQRView.findViewById<View>(R.id.groupSocial)
                groupSocial?.visibility = View.VISIBLE
                val tvSocialValue = sheetQRView.findViewById<EditText>(R.id.tvSocialValue)
                val spSocialType = sheetQRView.findViewById<Spinner>(R.id.spSocialType)
                // Items are added in a fixed order and the spinner positions follow the same
                // order, so a spinner position indexes shareArray directly.
                val shareArray = arrayListOf<ShareTarget>()

                // Twitter
                ShareTarget(
                    getString(R.string.social_twitter_profile),
                    "https://twitter.com/",
                    getString(R.string.app_name)
                ).apply {
                    shareArray.add(this)
                }
                // The tweet text is the prefix constant followed by the package name; a null
                // context makes the template write "null" there.
                val tweetText = "#QRCode tweet generated with ${AppConstants.DatePatterns.APP_LINK_PREFIX}${context?.packageName}"
                ShareTarget(
                    getString(R.string.social_twitter_tweet),
                    "https://twitter.com/intent/tweet?text=",
                    tweetText
                ).apply {
                    shareArray.add(this)
                }

                // Facebook
                ShareTarget(
                    getString(R.string.social_facebook_profile),
                    "https://fb.com/profile.php?id=",
                    "1234567890"
                ).apply {
                    shareArray.add(this)
                }

                // LinkedIn
                ShareTarget(
                    getString(R.string.social_linkedin_profile),
                    "https://www.linkedin.com/in/",
                    "user-id"
                ).apply {
                    shareArray.add(this)
                }
                ShareTarget(
                    getString(R.string.social_linkedin_company_profile),
                    "https://www.linkedin.com/company/",
                    "Company-name"
                ).apply {
                    shareArray.add(this)
                }
                ShareTarget(
                    getString(R.string.social_linkedin_share),
                    "https://www.linkedin.com/shareArticle?mini=true&url=",
                    getString(R.string.pref_website_url)
                ).apply {
                    shareArray.add(this)
                }

                // Google Play
                ShareTarget(
                    getString(R.string.social_ggplay_pub_search),
                    "https://play.google.com/store/search?q=",
                    "samplepublisher"
                ).apply {
                    shareArray.add(this)
                }
                // The adapter and both listeners are installed only when a context is present;
                // without one the Done button has no listener.
                context?.let { it ->
                    val shareAdapter = ArrayAdapter(
                        it,
                        android.R.layout.simple_spinner_item,
                        shareArray
                    )
                    // ArrayAdapter shows each ShareTarget through its toString() in both the
                    // closed spinner and the dropdown.
                    shareAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spSocialType?.adapter = shareAdapter
                    spSocialType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parentView: AdapterView<*>,
                            selectedItemView: View,
                            position: Int,
                            id: Long
                        ) {
                            spSocialType?.let {
                                // Choosing a target replaces whatever the user typed with that
                                // target's defaultValue, e.g. the LinkedIn profile entry fills
                                // "user-id".
                                tvSocialValue?.setText(shareArray[position].defaultValue)
                            }
                        }

                        override fun onNothingSelected(parentView: AdapterView<*>) {
                        }
                    }

                    btnDone?.setOnClickListener {
                        // The error goes on the TextInputLayout wrapper, not the EditText, so it
                        // shows under the field's label.
                        if (tvSocialValue?.text.isNullOrEmpty()) {
                            sheetQRView.findViewById<TextInputLayout>(R.id.tvSocialLabel)?.error =
                                invalidMsg
                            return@setOnClickListener
                        }

                        spSocialType?.let {
                            val action = shareArray[it.selectedItemPosition].action
                            ViewQRCodeFragment().showBarcodeDialog(fm, action + tvSocialValue?.text, 7, 256)
                        }
                    }
                }
            }

            // Contact (vCard)
            1 -> {
                val groupContact = sheetQRView.findViewById<View>(R.id.groupContact)
                groupContact?.visibility = View.VISIBLE
                tvTitle?.text = getString(R.string.txt_vcard)
                val tvNameValue = sheetQRView.findViewById<EditText>(R.id.tvNameValue)
                val tvPhoneValue = sheetQRView.findViewById<EditText>(R.id.tvPhoneValue)
                val tvPhoneWorkValue = sheetQRView.findViewById<EditText>(R.id.tvPhoneWorkValue)
                val tvTitleValue = sheetQRView.findViewById<EditText>(R.id.tvTitleValue)
                val tvAddValue = sheetQRView.findViewById<EditText>(R.id.tvAddValue)
                val tvEmailValue = sheetQRView.findViewById<EditText>(R.id.tvEmailValue)
                val tvUrlValue = sheetQRView.findViewById<EditText>(R.id.tvUrlValue)
                val tvOrgValue = sheetQRView.findViewById<EditText>(R.id.tvOrgValue)
                btnDone?.setOnClickListener {
                    // Every check runs before the result is used, so all invalid fields show their
                    // error at once rather than only the first.
                    var isValid = true
                    if (tvNameValue?.text.isNullOrEmpty()) {
                        tvNameValue?.error = invalidMsg
                        isValid = false
                    }

                    // Phone is required: an empty string fails Patterns.PHONE, so the contact
                    // cannot be built without one.
                    if (!isValidPhone(tvPhoneValue?.text.toString())) {
                        tvPhoneValue?.error = invalidMsg
                        isValid = false
                    }

                    // Email and URL are optional and are checked only when something was typed.
                    if (tvEmailValue?.text.toString().isNotEmpty()) {
                        if (!isValidEmail(tvEmailValue?.text.toString())) {
                            tvEmailValue?.error = invalidMsg
                            isValid = false
                        }
                    }

                    if (tvUrlValue?.text.toString().isNotEmpty()) {
                        if (!isValidUrl(tvUrlValue?.text.toString())) {
                            tvUrlValue?.error = invalidMsg
                            isValid = false
                        }
                    }

                    // All values are built into vCard 2.1 text only after every check has passed.
                    if (isValid) {
                        // Generate vCard text
                        val vCardText = StringBuilder(4296).apply {
                            append("BEGIN:VCARD")
                            append("\n")
                            // Each property is preceded by its own newline, so no blank lines
                            // appear; name Ann and phone 123 give
                            // "BEGIN:VCARD\nVERSION:2.1\nN:Ann\nTEL;HOME;VOICE:123\nEND:VCARD".
                            append("VERSION:2.1")

                            // Name
                            tvNameValue?.text.toString().trimToNull()?.let {
                                append("\n")
                                // Values are escaped, so an address "Flat 1:2" is written as
                                // "ADR:Flat 1\:2".
                                append("N:${escapeSpecialChars(it)}")
                            }

                            // Phone
                            tvPhoneValue?.text.toString().trimToNull()?.let {
                                append("\n")
                                append("TEL;HOME;VOICE:${escapeSpecialChars(it)}")
                            }
                            // Phone (Work)
                            tvPhoneWorkValue?.text.toString().trimToNull()?.let {
                                append("\n")
                                append("TEL;WORK;VOICE:${escapeSpecialChars(it)}")
                            }

                            // Address
                            tvAddValue?.text.toString().trimToNull()?.let {
                                append("\n")
                                append("ADR:${escapeSpecialChars(it)}")
                            }

                            // Company title
                            tvTitleValue?.text.toString().trimToNull()?.let {
                                append("\n")
                                append("TITLE:${escapeSpecialChars(it)}")
                            }

                            // Email
                            tvEmailValue?.text.toString().trimToNull()?.let {
                                append("\n")
                                append("EMAIL:${escapeSpecialChars(it)}")
                            }

                            // Url
                            tvUrlValue?.text.toString().trimToNull()?.let {
                                append("\n")
                                append("URL:${escapeSpecialChars(it)}")
                            }

                            // Org
                            tvOrgValue?.text.toString().trimToNull()?.let {
                                append("\n")
                                append("ORG:${escapeSpecialChars(it)}")
                            }

                            append("\n")
                            append("END:VCARD");
                        }

                        // Reached only when isValid is still true.
                        ViewQRCodeFragment().showBarcodeDialog(fm, vCardText.toString(), 7, 256)
                    }
                }
            }
            // Dial
            4 -> {
                tvTitle?.text = getString(R.string.txt_dial)
                val tvNumberValue = sheetQRView.findViewById<EditText>(R.id.tvNumberValue)
                val tvNumberLabel = sheetQRView.findViewById<TextInputLayout>(R.id.tvNumberLabel)
                tvNumberLabel?.apply {
                    visibility = View.VISIBLE
                    hint = getString(R.string.txt_phone)
                }
                // Shows the phone keypad for the number field.
                tvNumberValue?.inputType = InputType.TYPE_CLASS_PHONE
                btnDone?.setOnClickListener {
                    val phoneNo = tvNumberValue?.text.toString()
                    if (isValidPhone(phoneNo)) {
                        // The raw number is encoded as it was typed, with no scheme prefix, and
                        // with 4 as the third argument where most branches pass 7.
                        ViewQRCodeFragment().showBarcodeDialog(fm, phoneNo, 4, 256)
                    } else {
                        tvNumberValue?.error = invalidMsg
                    }
                }
            }
            // SMS
            6 -> {
                tvTitle?.text = getString(R.string.txt_sms)
                val tvTextLabel = sheetQRView.findViewById<TextInputLayout>(R.id.tvTextLabel)
                val tvNumberValue = sheetQRView.findViewById<EditText>(R.id.tvNumberValue)
                val tvNumberLabel = sheetQRView.findViewById<TextInputLayout>(R.id.tvNumberLabel)
                val tvTextValue = sheetQRView.findViewById<EditText>(R.id.tvTextValue)
                tvNumberLabel?.apply {
                    visibility = View.VISIBLE
                    hint = getString(R.string.txt_phone)
                }
                tvTextLabel?.apply {
                    visibility = View.VISIBLE
                    hint = getString(R.string.txt_body)
                }
                tvNumberValue?.inputType = InputType.TYPE_CLASS_PHONE
                btnDone?.setOnClickListener {
                    val phoneNo = tvNumberValue?.text.toString()
                    if (isValidPhone(phoneNo)) {
                        // The payload is "number:body", e.g. "5551234:Hi"; the body is not escaped
                        // and no body check is made.
                        ViewQRCodeFragment().showBarcodeDialog(fm, "$phoneNo:${tvTextValue?.text}", 6, 256)
                    } else {
                        tvNumberValue?.error = invalidMsg
                    }
                }
            }
            // Website
            8 -> {
                tvTitle?.text = getString(R.string.txt_website)
                val tvTextValue = sheetQRView.findViewById<EditText>(R.id.tvTextValue)
                val tvTextLabel = sheetQRView.findViewById<TextInputLayout>(R.id.tvTextLabel)
                tvTextLabel?.apply {
                    hint = getString(R.string.txt_url)
                    visibility = View.VISIBLE
                }
                // Gives the URL field room for two lines so longer addresses stay visible.
                tvTextValue?.minLines = 2
                btnDone?.setOnClickListener {
                    val textVal = tvTextValue?.text.toString()
                    // The whole string must match Patterns.WEB_URL, otherwise the field shows the
                    // error and no code is made.
                    if (isValidUrl(textVal)) {
                        ViewQRCodeFragment().showBarcodeDialog(fm, textVal, 8, 256)
                    } else {
                        tvTextValue?.error = invalidMsg
                    }
                }
            }
            // Email
            2 -> {
                val tvNumberValue = sheetQRView.findViewById<EditText>(R.id.tvNumberValue)
                val tvNumberLabel = sheetQRView.findViewById<TextInputLayout>(R.id.tvNumberLabel)
                val tvTextValue = sheetQRView.findViewById<EditText>(R.id.tvTextValue)
                val tvTextLabel = sheetQRView.findViewById<TextInputLayout>(R.id.tvTextLabel)
                tvNumberLabel?.apply {
                    hint = getString(R.string.txt_email)
                    visibility = View.VISIBLE
                }
                tvTextLabel?.apply {
                    hint = getString(R.string.txt_body)
                    visibility = View.VISIBLE
                }
                sheetQRView.findViewById<TextInputLayout>(R.id.tvSubLabel)?.apply {
                    visibility = View.VISIBLE
                    hint = getString(R.string.txt_subject)
                }
                val tvSubValue = sheetQRView.findViewById<EditText>(R.id.tvSubValue)
                tvSubValue?.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT
                // Sets the email-address variation on the field that holds the recipient address.
                tvNumberValue?.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                btnDone?.setOnClickListener {
                    val email = tvNumberValue?.text.toString()
                    if (isValidEmail(email)) {
                        val emailContent = "MATMSG:TO:${email};SUB:${escapeSpecialChars(tvSubValue?.text.toString())};" +
                            "BODY:${escapeSpecialChars(tvTextValue?.text.toString())};;"
                        ViewQRCodeFragment().showBarcodeDialog(fm, emailContent, 7, 256)
                    } else {
                        tvNumberValue?.error = invalidMsg
                    }
                }
            }
            // Plain text
            7 -> {
                tvTitle?.text = getString(R.string.txt_text)
                val tvTextValue = sheetQRView.findViewById<EditText>(R.id.tvTextValue)
                val tvTextLabel = sheetQRView.findViewById<TextInputLayout>(R.id.tvTextLabel)
                tvTextLabel?.apply {
                    visibility = View.VISIBLE
                    hint = getString(R.string.txt_text)
                }
                btnDone?.setOnClickListener {
                    val textVal = tvTextValue?.text.toString()
                    // Any non-empty text is accepted, whitespace included, and encoded exactly as
                    // typed.
                    if (textVal.isNotEmpty()) {
                        ViewQRCodeFragment().showBarcodeDialog(fm, textVal, 7, 256)
                    } else {
                        tvTextValue?.error = invalidMsg
                    }
                }
            }
            // WiFi
            9 -> {
                val tvSSIdValue = sheetQRView.findViewById<EditText>(R.id.tvSSIDValue)
                val tvPwdValue = sheetQRView.findViewById<EditText>(R.id.tvPWDValue)
                val tvPwdLabel = sheetQRView.findViewById<View>(R.id.tvPWDLabel)
                val groupWiFi = sheetQRView.findViewById<View>(R.id.groupWiFi)
                groupWiFi?.visibility = View.VISIBLE
                tvPwdLabel?.visibility = View.VISIBLE
                val spEncrypted = sheetQRView.findViewById<AppCompatSpinner>(R.id.spEncrypted)
                spEncrypted?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parentView: AdapterView<*>,
                        selectedItemView: View,
                        position: Int,
                        id: Long
                    ) {
                        spEncrypted?.apply {
                            // The "-" entry hides the password field; the Done handler reads this
                            // visibility to decide whether a password is required.
                            tvPwdLabel?.visibility = if (selectedItem.toString() != "-") {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                    }

                    override fun onNothingSelected(parentView: AdapterView<*>) {
                    }
                }

                btnDone?.setOnClickListener {
                    // Without both fields in the layout Done does nothing.
                    if (tvPwdValue == null || tvSSIdValue == null) {
                        return@setOnClickListener
                    }
                    if (tvSSIdValue.text.toString().isEmpty()) {
                        tvSSIdValue.error = invalidMsg
                    } else {
                        // The password is required only while its label is visible, that is, while
                        // an entry other than "-" is selected.
                        if (tvPwdLabel != null && tvPwdLabel.visibility == View.VISIBLE) {
                            if (tvPwdValue.text.toString().isEmpty()) {
                                tvPwdValue.error = invalidMsg
                                return@setOnClickListener
                            }
                        }
                        var pwdType = "WPA"
                        spEncrypted?.let {
                            // "-" maps to "nopass" and "WEP" is kept as it is. Any other choice,
                            // and a missing spinner, gives "WPA".
                            pwdType = when (it.selectedItem.toString()) {
                                "-" -> "nopass"
                                "WEP" -> "WEP"
                                else -> "WPA"
                            }
                        }
                        // Open networks carry no password. A backslash, ':' or ';' in the name
                        // or password is escaped, so a scanner reads it as part of the value.
                        val pwdVal = if (pwdType == "nopass") "" else tvPwdValue.text.toString()
                        // For SSID "Home;Net", WPA and password "pw" this gives
                        // "WIFI:S:Home\;Net;T:WPA;P:pw;;".
                        val wifiString =
                            "WIFI:S:${escapeSpecialChars(tvSSIdValue.text.toString())};T:$pwdType;" +
                                "P:${escapeSpecialChars(pwdVal)};;"
                        ViewQRCodeFragment().showBarcodeDialog(fm, wifiString, 7, 256)
                    }
                }
            }
            else -> {
                // Returning here skips show(), so an unknown type opens nothing.
                return
            }
        }

        // The dialog is shown only after the branch has attached its listeners.
        sheetQRView.show()
    }

    private fun isValidEmail(target: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * Whole-string match against Patterns.PHONE; empty input returns false.
     */
    private fun isValidPhone(phone: String): Boolean {
        return Patterns.PHONE.matcher(phone).matches()
    }

    /**
     * Whole-string match against Patterns.WEB_URL; empty input returns false.
     */
    private fun isValidUrl(urlString: String): Boolean {
        return Patterns.WEB_URL.matcher(urlString).matches()
    }

    // Trims characters up to ' ' from both ends; returns null when nothing is left
    private fun String?.trimToNull(): String? {
        // The Kotlin String? receiver lets a null from a nullable text field pass through as null.
        if (this == null) {
            return null
        }
        var length = this.length
        var first = 0
        // first and last move toward each other; first stops at the first character above ' ' and
        // last at the final one.
        var last = length - 1
        var startFound = false

        // The front is scanned first; once a visible character is found, the loop trims from the
        // back. For "  ab \n", first stops at 2 and last at 3.
        while (first <= last) {
            val index = if (!startFound) first else last
            val match: Boolean = get(index) <= ' '
            when (startFound) {
                false -> if (!match) startFound = true else first += 1
                else -> if (!match) break else last -= 1
            }
        }
        // For all-whitespace input, first ends one past last, so subSequence is empty and null is
        // returned.
        val content = this.subSequence(first, last + 1).toString()
        if (content.isEmpty()) {
            return null
        }
        return content
    }

    /**
     * Runs after onCreateView, so requireView() finds the inflated layout for every lookup below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val topToBottom = AnimationUtils.loadAnimation(activity, R.anim.anime_top_to_bottom)
        val leftToRight = AnimationUtils.loadAnimation(activity, R.anim.anime_left_to_right)
        val rightToLeft = AnimationUtils.loadAnimation(activity, R.anim.anime_right_to_left)
        val bottomToTop = AnimationUtils.loadAnimation(activity, R.anim.anime_bottom_to_top)
        // The hint card shows by default and keeps showing until the hint button stores false
        // under the same key.
        if (prefs.getBoolean(AppConstants.DatePatterns.PREF_SHOW_GEN_HINT, true)) {
            requireView().findViewById<CardView>(ViewIds.cardGenUseShare).apply {
                visibility = View.VISIBLE
                animation = topToBottom
            }
        }
        requireView().findViewById<Button>(ViewIds.btnHint).setOnClickListener {
            // apply() writes the flag in the background; the card is hidden straight away either
            // way.
            prefs.edit().putBoolean(AppConstants.DatePatterns.PREF_SHOW_GEN_HINT, false).apply()
            requireView().findViewById<CardView>(ViewIds.cardGenUseShare).visibility = View.GONE
        }

        // Each button gets an entry animation by position: top ones from above, side ones from
        // left or right, and the lower row from below.
        requireView().findViewById<Button>(ViewIds.cardGenWebsite).animation = topToBottom
        requireView().findViewById<Button>(ViewIds.cardGenContact).animation = topToBottom
        requireView().findViewById<Button>(ViewIds.cardGenApp).animation = leftToRight
        requireView().findViewById<Button>(ViewIds.cardGenWiFi).animation = rightToLeft
        requireView().findViewById<Button>(ViewIds.cardGenText).animation = leftToRight
        requireView().findViewById<Button>(ViewIds.cardGenClipboard).animation = rightToLeft
        requireView().findViewById<Button>(ViewIds.cardGenDial).animation = bottomToTop
        requireView().findViewById<Button>(ViewIds.cardGenSMS).animation = bottomToTop
        requireView().findViewById<Button>(ViewIds.cardGenSocial).animation = bottomToTop
        requireView().findViewById<Button>(ViewIds.cardGenEmail).animation = bottomToTop

        // Each button passes its form's type code to buildSheet; the codes must match the branches
        // there.
        requireView().findViewById<Button>(ViewIds.cardGenWebsite).setOnClickListener {
            buildSheet(8)
        }
        requireView().findViewById<Button>(ViewIds.cardGenDial).setOnClickListener {
            buildSheet(4)
        }
        requireView().findViewById<Button>(ViewIds.cardGenText).setOnClickListener {
            buildSheet(7)
        }
        requireView().findViewById<Button>(ViewIds.cardGenWiFi).setOnClickListener {
            buildSheet(9)
        }
        requireView().findViewById<Button>(ViewIds.cardGenSMS).setOnClickListener {
            buildSheet(6)
        }
        requireView().findViewById<Button>(ViewIds.cardGenEmail).setOnClickListener {
            buildSheet(2)
        }
        requireView().findViewById<Button>(ViewIds.cardGenContact).setOnClickListener {
            buildSheet(1)
        }
        requireView().findViewById<Button>(ViewIds.cardGenSocial).setOnClickListener {
            buildSheet(0)
        }
        requireView().findViewById<Button>(ViewIds.cardGenApp).setOnClickListener {
            // The app button is the only one that leaves the screen; it navigates along the
            // nav-graph action instead of opening a sheet.
            val action = ActionOnlyNavDirections(R.id.action_generateFragment_to_appsFragment)
            NavHostFragment.findNavController(this).navigate(action)
        }

        requireView().findViewById<Button>(ViewIds.cardGenClipboard).setOnClickListener {
            try {
                // With a null context the cast to the non-null ClipboardManager throws, and the
                // catch below shows the generic error.
                val mClipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = mClipboard.primaryClip
                // Only the first clip item is used; coerceToText turns non-text items such as URIs
                // into text.
                if (clipData != null && clipData.itemCount > 0) {
                    val fm = activity?.supportFragmentManager
                    if (fm != null) {
                        val item = clipData.getItemAt(0)
                        ViewQRCodeFragment().showBarcodeDialog(fm, item.coerceToText(context).toString(), 7, 256)
                        return@setOnClickListener
                    }
                }
                // Reached when the clipboard has no item or the activity is gone.
                showToast(getString(R.string.txt_err_empty_clipboard))
            } catch (e: Exception) {
                showToast(getString(R.string.txt_err))
            }
        }
    }


    /**
     * Fails fast at attach time if the host activity does not implement
     * GenerateInteractionListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is GenerateInteractionListener) {
            throw RuntimeException("$context must implement OnScanFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the container is used only for layout params and the fragment
        // system adds the view itself.
        return inflater.inflate(R.layout.fragment_generate, container, false)
    }

    /**
     * Has no members; its only use here is as the type onAttach requires of the host.
     */
    interface GenerateInteractionListener {

    }
}
