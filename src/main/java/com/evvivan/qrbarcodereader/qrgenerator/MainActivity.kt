/*
 * Hosts the bottom-navigation screens and turns a detected barcode into a bottom sheet of labelled
 * info rows with actions, saving it to the barcode history database. Barcodes arrive in three
 * ways: from the scan fragment's callbacks, from an image URI in the launch intent, or from a
 * gallery image that is picked, cropped and run through the Firebase barcode detector. Every path
 * ends in showBottomSheet, which builds one InfoRow list that the share popup, the row adapter and
 * the raw-value switch all read. The database and clipboard are set up in onCreate only once the
 * camera permission and intro checks pass, and the database is closed in onDestroy. Pressing back
 * on the start screen can show a rate dialog before the activity leaves.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.text.TextUtils
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.CalendarEvent
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.Contact
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.ContactInfo
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.Email
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.Geo
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.Phone
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.Sms
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.Url
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode.WiFi
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.evvivan.qrbarcodereader.gsonecountryflaglib.Gs1CountryLookup
import com.evvivan.qrbarcodereader.qrgenerator.barcodedetection.InfoRow
import com.evvivan.qrbarcodereader.qrgenerator.barcodedetection.ResultAdapter
import com.evvivan.qrbarcodereader.qrgenerator.camera.WorkflowModel.WorkflowState
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.util.Calendar
import java.util.concurrent.TimeUnit

import unnamed.AppConstants
import unnamed.AppLogger
import unnamed.BarcodeDbAdapter
import unnamed.BarcodeFormatLabels
import unnamed.BarcodeRecord
import unnamed.QrShareHelper
import unnamed.QuotedPrintableDecoder
import unnamed.StoreLinks

class MainActivity : AppCompatActivity(),
    ScanFragment.OnBarcodeListener,
    ScanFragment.OnScanResetListener,
    GenerateFragment.GenerateInteractionListener,
    HistoryFragment.HistoryListener {

    /**
     * Stays null until onCreate reaches the navigation setup; every copy action calls it through
     * ?., so nothing is copied before then.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * Replaced on each copy and read only inside the same handler that sets it, so the lateinit is
     * always set before use.
     */
    private lateinit var clipData: ClipData
    /**
     * Opened in onCreate and closed in onDestroy; left uninitialized when the activity goes to the
     * intro or the nav host fragment is missing.
     */
    lateinit var database: BarcodeDbAdapter
    /**
     * Holds the most recently created sheet; showBottomSheet checks it so that only one sheet
     * shows at a time.
     */
    private var bottomSheet: BottomSheetDialog? = null
    /**
     * Assigned only after the camera permission check passes, so the intro path never reads it.
     */
    lateinit var preferences: SharedPreferences
    lateinit var navHost: NavHostFragment
    /**
     * Maps view ids to found views; a null entry is looked up again on the next call instead of
     * being kept.
     */
    private val viewCache = HashMap<Int, View?>()

    /** Handle on create */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets vector drawables be loaded through resource references on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Without camera permission the intro screen takes over; the return stops preferences, the
        // database and the intent handling from running.
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            startActivity(Intent(this, IntroActivity::class.java))
            finish()
            return
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The default of true sends a fresh install to the intro; the main layout loads only once
        // this flag reads false.
        val isFirstStart = preferences.getBoolean(AppConstants.KEY_FIRST_START, true)
        if (isFirstStart) {
            startActivity(Intent(this, IntroActivity::class.java))
            finish()
        } else {
            setContentView(R.layout.activity_main)
            // When this lookup returns null, neither the database nor the clipboard is set up,
            // which is why onDestroy checks that the database was initialized.
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment?
            if (navHostFragment != null) {
                // Assign NavHostFragment from the layout
                navHost = navHostFragment
                // Works here because setContentView has just run; calling it earlier would find
                // nothing and leave null in the cache.
                val navView = findCachedViewById(R.id.bottomNav) as BottomNavigationView
                val navController = navHost.navController
                // Set up the BottomNavigationView
                NavigationUI.setupWithNavController(navView, navController)
                // Init barcode database
                database = BarcodeDbAdapter(applicationContext)
                // Must be opened before cleanOldHistory, which deletes rows through it.
                database.open()
                cleanOldHistory()
                // Fetched before the intents are handled, because a sheet opened from intent data
                // uses it for its copy actions.
                clipboardManager = applicationContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // A raw-data extra is handled first and navigates to the generate screen; image
                // detection for intent.data finishes asynchronously afterwards.
                handleReceivedData(intent)
                handleIntentData(intent)
            }
        }
    }

    /**
     * Handle data from intent.
     */
    private fun handleIntentData(intent: Intent) {
        checkImageDataReceived(intent.data)
    }

    /**
     * Gets barcodes if needed
     *
     * @param data
     */

    private fun checkImageDataReceived(data: Uri?) {
        // A null URI, as on a normal launch, does nothing.
        if (data != null) {
            // Detection runs asynchronously, and only the success or failure listener below reacts
            // to the result.
            val detector = FirebaseVision.getInstance().visionBarcodeDetector
            val task =
                detector.detectInImage(FirebaseVisionImage.fromFilePath(applicationContext, data))

            task.addOnSuccessListener(object : OnSuccessListener<List<FirebaseVisionBarcode?>?> {
                override fun onSuccess(barcodes: List<FirebaseVisionBarcode?>?) {
                    try {
                        // Only the first barcode is used; an empty list makes the index throw,
                        // which the catch turns into the 10001 toast, while a null first entry is
                        // silently skipped.
                        val parsedBarcode = barcodes!![0]
                        if (parsedBarcode != null) {
                            // The task can complete after the activity has started finishing, and
                            // no sheet is shown then.
                            if (isFinishing) {
                                return
                            }
                            val cf: Fragment? = currentFragment
                            // The scan workflow is set to DETECTED before the sheet opens; the
                            // sheet's dismiss listener in createBottomSheet sets it back to
                            // DETECTING.
                            if ((cf != null) && (cf is ScanFragment)) {
                                cf.workflowModel.setWorkflowState(WorkflowState.DETECTED)
                                AppLogger.log(TAG, "set scanFragment Workflowstate DETECTED")
                            }
                            showBottomSheet(parsedBarcode)
                            AppLogger.log(
                                TAG, "call showbottomsheet from CheckImageDataReceive: " + parsedBarcode.displayValue
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showToast(getString(R.string.error_invalid_image) + "\nErr_code_mfex_10001")
                    }
                }
            })
            // Failures reported by the detector itself show the 10002 code, which tells them apart
            // from failures while reading the result.
            task.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    e.printStackTrace()
                    showToast(getString(R.string.error_invalid_image) + "\nErr_code_mfex_10002")
                }
            })
        }
    }

    /** Shows android pop-up menu */
    private fun showPopupMenu(root: View, @MenuRes menuXmlId: Int, barcode: FirebaseVisionBarcode?,
                              list: ArrayList<InfoRow>
    ) {
        // The popup is anchored to the clicked view, and each item acts on the barcode and row
        // list passed in.
        val popup = PopupMenu(this, root)
        val inflater = popup.menuInflater
        inflater.inflate(menuXmlId, popup.menu)

        // This is for showing icon in popup menu
        if (popup.menu is MenuBuilder) {
            (popup.menu as MenuBuilder).setOptionalIconsVisible(true)
            for (item in (popup.menu as MenuBuilder).visibleItems) {
                val padding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f, resources.displayMetrics
                ).toInt()
                if (item.getIcon() != null) {
                    item.setIcon(
                        InsetDrawable(
                            item.getIcon(),
                            padding, 0, padding, 0
                        )
                    )
                }
            }
        }

        popup.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.getItemId()) {
                    R.id.action_m_share_value_via -> {
                        // With rows this shares lines such as "Phone: 123" followed by a newline;
                        // with no rows it shares only the display value.
                        val sb = StringBuilder("")
                        if (list.isEmpty()) {
                            sb.append(barcode?.displayValue)
                        } else {
                            for (infoRow in list) {
                                sb.append(infoRow.label + ": " + infoRow.value + "\n")
                            }
                        }
                        QrShareHelper.shareText(applicationContext, sb.toString())
                    }
                    R.id.action_m_share_raw_via -> {
                        // Shares the undecoded raw value.
                        QrShareHelper.shareText(applicationContext, barcode?.rawValue)
                    }
                    R.id.action_m_view_barcode -> {
                        // With no raw value the item does nothing, but the click is still reported
                        // as handled.
                        val raw = barcode?.rawValue ?: return true
                        val viewQRCodeFragment =
                            ViewQRCodeFragment()
                        // Opens the barcode dialog for the raw value with the barcode's own
                        // format.
                        viewQRCodeFragment.showBarcodeDialog(
                            supportFragmentManager,
                            raw,
                            7,
                            barcode.format
                        )
                    }
                    else -> {
                    }
                }
                // Every item, including unmatched ones, is reported as handled.
                return true
            }
        })
        popup.show()
    }

    /**
     * Shows toast notification
     */
    private fun showToast(msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        // Uses the application context, so a toast does not keep a reference to this activity.
        Toast.makeText(applicationContext, msg, duration).show()
    }

    /**
     * Shows bottom sheet dialog when QR Code is scanned.
     * @param barcode represents QR Code information.
     */
    private fun showBottomSheet(barcode: FirebaseVisionBarcode?) {
        // A null barcode and an already showing sheet are both ignored, so repeated detections
        // while a sheet is open do not stack sheets.
        if (barcode == null) return
        if ((bottomSheet != null) && (bottomSheet!!.isShowing)) return

        // A new dialog is built for every barcode, and all listeners below capture this barcode.
        createBottomSheet(barcode.rawValue)

        // Filled by the code below; the share listener and the adapter hold this same instance,
        // and the share popup reads it only on click, so it sees every row.
        val list = ArrayList<InfoRow>()

        val btnFav = bottomSheet?.findViewById<Button>(R.id.btnFav)
        val btnShare = bottomSheet?.findViewById<Button>(R.id.btnShare)
        val btnMainAction = bottomSheet?.findViewById<Button>(R.id.btnMainAction)

        val viewRawLayout = bottomSheet?.findViewById<View>(R.id.rawLayout)
        val swRawValue = bottomSheet?.findViewById<SwitchCompat>(R.id.swRawValue)
        val ivIcon = bottomSheet?.findViewById<ImageView>(R.id.ivIcon)
        val groupProduct = bottomSheet?.findViewById<View>(R.id.groupProduct)

        val btnAmazonSearch =
            bottomSheet?.findViewById<Button>(R.id.btnAmazonSearch)
        val btnEbaySearch =
            bottomSheet?.findViewById<Button>(R.id.btnEbaySearch)

        val tvGSOneCountry: TextView? = bottomSheet?.findViewById(R.id.tvGSOneCountry)

        // The raw-value field's end icon copies the raw value to the clipboard.
        if (viewRawLayout != null) {
            val raw = viewRawLayout.findViewById<TextInputLayout>(R.id.tvBarcodeLabel)
            val rawValue =
                viewRawLayout.findViewById<TextInputEditText>(R.id.tvBarcodeValue)
            raw.hint = getString(R.string.txt_raw_value)
            raw.setEndIconOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clipData = ClipData.newPlainText("", barcode.rawValue)
                    clipboardManager?.setPrimaryClip(clipData)
                    showToast(getString(R.string.txt_copied))
                }
            })

            rawValue.setText(barcode.rawValue)
        }
        // Installed before the final isChecked assignment, so checking the switch for an empty
        // list also shows the raw layout.
        swRawValue?.setOnCheckedChangeListener(ViewVisibilityListener(viewRawLayout))

        // Set btnFav status and OnCheckedChangeListener
        val barcodeRecord: BarcodeRecord = BarcodeRecord(
            0, barcode, null, barcode.rawValue, barcode.displayValue, false,
            "", barcode.valueType, barcode.format, 0L
        )
        // Auto Save history option
        val saveHistory = preferences.getBoolean(getString(R.string.pref_key_enable_history), true)
        // The record carries id 0, no favourite flag and time 0L. With history enabled it is
        // inserted at once, and a result of -1 counts as no new row, so the favourite state is
        // then read back by raw value.
        if (saveHistory) {
            AppLogger.log(TAG, "auto saved on")
            val recordId: Long = database.insertBarcode(barcodeRecord)
            if (recordId != -1L) {
                btnFav?.isSelected = false
            } else {
                btnFav?.isSelected = database.isFavorite(barcode.rawValue)
            }
        } else {
            btnFav?.isSelected = database.isFavorite(barcode.rawValue)
        }
        btnFav?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The toggled state is written to an existing row. When no row exists, the record
                // built above is inserted instead, with that state.
                v.isSelected = !v.isSelected
                if (database.hasRawValue(barcode.rawValue)) {
                    // Update
                    database.updateFavorite(v.isSelected, barcode.rawValue)
                } else {
                    // Insert
                    barcodeRecord.isFavorite = v.isSelected
                    database.insertBarcode(barcodeRecord)
                }
            }
        })

        // The share popup gets the same list that is filled below.
        btnShare?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val popupMenuId = R.menu.share_menu
                showPopupMenu(v, popupMenuId, barcode, list)
            }
        })

        // Handles button actions for specific barcode type
        when (barcode.valueType) {
            // Each branch of this when, chosen by valueType, sets the main button's text, click
            // action and icon; the branch for 5 also shows the product group and adds a format
            // row, and the else branch adds the format row too.
            2 -> {
                btnMainAction?.text =
                    getString(R.string.btn_send, getString(R.string.txt_email))
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Address, subject and body may each be null and are passed on as they
                        // are.
                        QrShareHelper.sendEmail(
                            this@MainActivity,
                            barcode.email?.address,
                            barcode.email?.subject,
                            barcode.email?.body
                        )
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_format_email)
            }
            4 -> {
                btnMainAction?.text =
                    getString(R.string.btn_call, barcode.phone?.number)
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        QrShareHelper.dialPhone(this@MainActivity, barcode.phone?.number)
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_call)
            }
            6 -> {
                btnMainAction?.text =
                    getString(R.string.btn_send, getString(R.string.txt_sms))
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        QrShareHelper.sendSms(
                            this@MainActivity,
                            barcode.sms?.phoneNumber,
                            barcode.sms?.message
                        )
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_format_sms)
            }
            8 -> {
                btnMainAction?.text =
                    getString(R.string.btn_open, getString(R.string.txt_browser))
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Nothing happens without URL data; a blank parsed URL falls back to the
                        // raw value.
                        val urlData = barcode.url ?: return
                        if (urlData.url.isNullOrBlank()) {
                            QrShareHelper.openUrl(this@MainActivity, barcode.rawValue)
                        } else {
                            QrShareHelper.openUrl(this@MainActivity, urlData.url)
                        }
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_format_url)
            }
            10 -> {
                btnMainAction?.text =
                    getString(R.string.btn_open, getString(R.string.txt_maps))
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Latitude and longitude are passed to the map as their toString forms.
                        QrShareHelper.openMap(
                            this@MainActivity,
                            barcode.geo?.lat.toString(),
                            barcode.geo?.lng.toString()
                        )
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_format_location)
            }
            9 -> {
                btnMainAction?.text =
                    getString(R.string.btn_connect, barcode.wifi?.ssid)
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // SSID, password and encryption type are passed on as read from the
                        // barcode.
                        QrShareHelper.connectWifi(
                            this@MainActivity,
                            barcode.wifi?.ssid,
                            barcode.wifi?.password,
                            barcode.wifi?.encryptionType
                        )
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_format_wifi)
            }
            11 -> {
                btnMainAction?.text =
                    getString(R.string.btn_create, getString(R.string.txt_event))
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        QrShareHelper.addCalendarEvent(this@MainActivity, barcode)
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_format_event)
            }
            1 -> {
                btnMainAction?.text =
                    getString(R.string.btn_create, getString(R.string.txt_contact))
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        QrShareHelper.addContact(this@MainActivity, barcode)
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_format_contact)
            }
            5 -> {
                // Reveals the product group holding the Amazon and eBay buttons; it stays hidden
                // for every other branch.
                groupProduct?.visibility = View.VISIBLE
                // The display value is preferred, and an empty or null one falls back to the raw
                // value; all three search buttons use this word.
                val searchWord = if (barcode.displayValue.isNullOrEmpty() == false)
                    barcode.displayValue
                else barcode.rawValue
                btnMainAction?.text =
                    getString(R.string.btn_search, getString(R.string.txt_gg))
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        QrShareHelper.openUrl(
                            this@MainActivity,
                            "https://www.google.com/search?q=" + searchWord
                        )
                    }
                })
                btnAmazonSearch?.text =
                    getString(R.string.btn_search, getString(R.string.txt_amazon))
                btnAmazonSearch?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        QrShareHelper.openUrl(
                            this@MainActivity,
                            "https://www.amazon.com/s?k=" + searchWord
                        )
                    }
                })
                btnEbaySearch?.text =
                    getString(R.string.btn_search, getString(R.string.txt_ebay))
                btnEbaySearch?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        QrShareHelper.openUrl(
                            this@MainActivity,
                            "http://www.ebay.com/sch/?_nkw=" + searchWord
                        )
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_barcode)

                // Gets the barcode format name
                val formatStr: String = BarcodeFormatLabels.label(barcode.format)
                val copyIcon = getDrawableCompat(R.drawable.ic_copy)
                // The format row has type 7, so tapping it copies the search word.
                list.add(
                    InfoRow(
                        7,
                        formatStr, searchWord, copyIcon
                    )
                )
                // The first three digits give the GS1 country prefix
                try {
                    // For "4006381333931" the prefix is "400", which isDigitsOnly accepts and
                    // toInt turns into 400 for the lookup; strings shorter than three characters
                    // throw, and the catch leaves the country view hidden.
                    val searchWordSub = searchWord?.substring(0, 3)
                    if (searchWordSub != null) {
                        // The digit check keeps toInt from failing on letters; a prefix such as
                        // "012" becomes 12.
                        if (TextUtils.isDigitsOnly(searchWordSub)) {
                            tvGSOneCountry?.text =
                                Gs1CountryLookup.INSTANCE.lookupCountry(
                                    searchWordSub.toInt()
                                )
                            tvGSOneCountry?.visibility =
                                View.VISIBLE
                        }
                    }
                } catch (ignore: Exception) {
                }
            }
            else -> {
                // Same fallback as the product branch.
                val searchWord = if (barcode.displayValue.isNullOrEmpty() == false)
                    barcode.displayValue
                else barcode.rawValue

                btnMainAction?.text =
                    getString(R.string.btn_search, getString(R.string.txt_gg))
                btnMainAction?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Uri.encode escapes the search word, so "a b" is sent as "a%20b".
                        QrShareHelper.openUrl(this@MainActivity, "https://www.google.com/search?q=" + Uri.encode(searchWord))
                    }
                })
                ivIcon?.setImageResource(R.drawable.ic_barcode)
                // Gets the barcode format name
                val formatStr: String = BarcodeFormatLabels.label(barcode.format)
                val copyIcon = getDrawableCompat(R.drawable.ic_copy)
                // The format row is copied on tap like the other type 7 rows.
                list.add(
                    InfoRow(
                        7,
                        formatStr, searchWord, copyIcon
                    )
                )
            }
        }

        // Set data
        if (barcode.contact != null) {
            // Contact rows are added before the rows for the other barcode fields, so they appear
            // first in the list.
            val contact: Contact? = barcode.contact
            val contactInfo: ContactInfo? = contact?.name
            // Joins first, middle and last name with single spaces.
            var name =
                contactInfo?.first.toString() + " " + contactInfo?.middle
                    .toString() + " " + contactInfo?.last
                    .toString()
            // Closes the gap an empty middle name leaves, so "Ann" + "" + "Lee" joined as "Ann
            // Lee" becomes "Ann Lee".
            name = name.replace("  ", " ")

            // The name goes through QuotedPrintableDecoder only when the raw value holds the marker
            // and the name contains "=". If decode returns null, the joined name is kept. Both
            // branches add the same kind of row.
            if ((barcode.rawValue != null) && barcode.rawValue!!.contains(AppConstants.ENCODED_NAME_MARKER) && name.contains("=")) {
                val bytes: ByteArray = name.toByteArray(Charsets.UTF_8)
                val decodeBytes: ByteArray? = QuotedPrintableDecoder.decode(bytes)
                if (decodeBytes != null) name = String(decodeBytes, Charsets.UTF_8)
                val nameLabel = getString(R.string.txt_name)
                list.add(
                    InfoRow(
                        7,
                        nameLabel, name,
                        getDrawableCompat(R.drawable.ic_copy)
                    )
                )
            } else {
                val nameLabel = getString(R.string.txt_name)
                list.add(
                    InfoRow(
                        7,
                        nameLabel, name,
                        getDrawableCompat(R.drawable.ic_copy)
                    )
                )
            }

            // Each phone becomes a type 4 row, which dials that number on tap.
            for (phone in contact!!.phones) {
                val label = getString(R.string.txt_phone)
                list.add(
                    InfoRow(
                        4,
                        label, phone.number,
                        getDrawableCompat(R.drawable.ic_format_phone)
                    )
                )
            }

            // Each email becomes a type 2 row, which opens an email to that address on tap.
            for (email in contact.emails) {
                val label = getString(R.string.txt_email)
                list.add(
                    InfoRow(
                        2,
                        label, email.address,
                        getDrawableCompat(R.drawable.ic_format_email)
                    )
                )
            }

            for (address in contact.addresses) {
                // Address lines are joined with commas and no spaces, so ["A", "B"] becomes "A,B",
                // and a tap searches the map for that text.
                val content = address.addressLines.joinToString(",")
                val label = getString(R.string.txt_address)
                list.add(
                    InfoRow(
                        AppConstants.TYPE_ADDRESS,
                        label, content,
                        getDrawableCompat(R.drawable.ic_format_location)
                    )
                )
            }

            // The organization and job title rows are added only when the contact has those
            // values.
            val organization: String? = contact.organization
            if (organization != null) {
                val label = getString(R.string.txt_organizer)
                list.add(
                    InfoRow(
                        7,
                        label, organization,
                        getDrawableCompat(R.drawable.ic_format_organizer)
                    )
                )
            }

            val job: String? = contact.title
            if (job != null) {
                val label = getString(R.string.txt_job_title)
                list.add(
                    InfoRow(
                        7,
                        label, job,
                        getDrawableCompat(R.drawable.ic_format_job)
                    )
                )
            }

            // Each contact URL becomes a type 8 row, which opens in the browser on tap.
            val urls: Array<String>? = contact.urls
            if (urls != null) {
                for (url in urls) {
                    val label = getString(R.string.txt_url)
                    list.add(
                        InfoRow(
                            8, label, url,
                            getDrawableCompat(R.drawable.ic_format_url)
                        )
                    )
                }
            }
        }

        // Handles the phone
        val phone: Phone? = barcode.phone
        // The barcode's own phone field gets a separate row from the contact's phone list.
        if (phone != null) {
            val label = getString(R.string.txt_phone)
            list.add(
                InfoRow(
                    4,
                    label, phone.number,
                    getDrawableCompat(R.drawable.ic_format_phone)
                )
            )
        }

        // Handles the email and its related information
        val email: Email? = barcode.email
        // Each email field gets its own row only when it is not null.
        if (email != null) {
            if (email.address != null) {
                val label = getString(R.string.txt_email)
                list.add(
                    InfoRow(
                        2,
                        label, email.address,
                        getDrawableCompat(R.drawable.ic_format_email)
                    )
                )
            }
            if (email.subject != null) {
                val label = getString(R.string.txt_subject)
                list.add(
                    InfoRow(
                        7,
                        label, email.subject,
                        getDrawableCompat(R.drawable.ic_copy)
                    )
                )
            }
            if (email.body != null) {
                val label = getString(R.string.txt_body)
                list.add(
                    InfoRow(
                        7,
                        label, email.body,
                        getDrawableCompat(R.drawable.ic_copy)
                    )
                )
            }
        }

        // Handles Geo
        val geo: Geo? = barcode.geo
        if (geo != null) {
            val label = getString(R.string.txt_geo)
            // Stored as "lat,lng", for example "1.5,2.5", which the type 10 row handler splits
            // back into two parts.
            val latLong = geo.lat.toString() + "," + geo.lng.toString()
            list.add(
                InfoRow(
                    10, label, latLong,
                    getDrawableCompat(R.drawable.ic_format_location)
                )
            )
        }

        // Handles Sms data
        val sms: Sms? = barcode.sms
        if (sms != null) {
            val phoneNo = sms.phoneNumber
            if (phoneNo != null) {
                val label = getString(R.string.txt_phone)
                list.add(
                    InfoRow(
                        4, label,
                        phoneNo, getDrawableCompat(R.drawable.ic_format_phone)
                    )
                )
            }
            val msg = sms.message
            if (msg != null) {
                val label = getString(R.string.txt_body)
                list.add(
                    InfoRow(
                        7, label,
                        msg, getDrawableCompat(R.drawable.ic_copy)
                    )
                )
            }
        }

        // Handles URL data
        val url: Url? = barcode.url
        if (url != null) {
            val nameLabel = getString(R.string.txt_name)
            // The title row is added even when the title is null.
            list.add(
                InfoRow(
                    7, nameLabel,
                    url.title, getDrawableCompat(R.drawable.ic_copy)
                )
            )
            val displayedUrl = url.url
            val urlLabel = getString(R.string.txt_url)
            // Same blank-URL fallback to the raw value as the main button.
            if (displayedUrl.isNullOrBlank()) {
                list.add(
                    InfoRow(
                        8, urlLabel,
                        barcode.rawValue,
                        getDrawableCompat(R.drawable.ic_format_url)
                    )
                )
            } else {
                list.add(
                    InfoRow(
                        8, urlLabel,
                        url.url,
                        getDrawableCompat(R.drawable.ic_format_url)
                    )
                )
            }
        }

        // Handles wifi data
        val wifi: WiFi? = barcode.wifi
        if (wifi != null) {
            val ssid = wifi.ssid
            if (ssid != null) {
                val ssidLabel = getString(R.string.txt_ssid)
                list.add(
                    InfoRow(
                        7, ssidLabel, ssid,
                        getDrawableCompat(R.drawable.ic_format_wifi)
                    )
                )
            }
            val pass = wifi.password
            if (pass != null) {
                val passwordLabel = getString(R.string.txt_password)
                // The password row uses its own row type rather than the plain copy type.
                list.add(
                    InfoRow(
                        AppConstants.TYPE_PASSWORD, passwordLabel,
                        pass, getDrawableCompat(R.drawable.ic_copy)
                    )
                )
            }
        }

        // Handles calendar event data
        val calendarEvent: CalendarEvent? = barcode.event

        // Each calendar field becomes a row only when present; a date that fails to format is left
        // out silently.
        if (calendarEvent != null) {
            val des = calendarEvent.description
            if (des != null) {
                val descriptionLabel = getString(R.string.txt_des)
                list.add(
                    InfoRow(7, descriptionLabel, des, getDrawableCompat(R.drawable.ic_copy))
                )
            }

            // Start date
            val startDateLabel = getString(R.string.txt_start_date)
            val startDate = calendarEvent.start
            if (startDate != null) {
                try {
                    // Start and end each go through the companion formatDateTime, which fills a
                    // Calendar from the parts.
                    val formatDateTime: String = formatDateTime(
                        startDate.year,
                        startDate.month, startDate.day,
                        startDate.hours, startDate.minutes,
                        startDate.seconds
                    )
                    list.add(InfoRow(7, startDateLabel, formatDateTime, getDrawableCompat(R.drawable.ic_copy)))
                } catch (ignore: Exception) {
                }
            }

            // End date
            val endDate = calendarEvent.end
            if (endDate != null) {
                try {
                    val formatDateTime: String = formatDateTime(
                        endDate.year,
                        endDate.month, endDate.day,
                        endDate.hours, endDate.minutes,
                        endDate.seconds
                    )
                    val endDateLabel = getString(R.string.txt_end_date)
                    list.add(InfoRow(7, endDateLabel, formatDateTime, getDrawableCompat(R.drawable.ic_copy))
                    )
                } catch (ignore: Exception) {
                }
            }

            val organizer = calendarEvent.organizer
            if (organizer != null) {
                val organizerLabel = getString(R.string.txt_organizer)
                list.add(InfoRow(7, organizerLabel, organizer, getDrawableCompat(R.drawable.ic_copy)))
            }

            val summary = calendarEvent.summary
            if (summary != null) {
                val summaryLabel = getString(R.string.txt_summary)
                list.add(InfoRow(7, summaryLabel, summary, getDrawableCompat(R.drawable.ic_copy)))
            }

            val address = calendarEvent.location
            if (address != null) {
                val addressLabel = getString(R.string.txt_address)
                list.add(InfoRow(AppConstants.TYPE_ADDRESS, addressLabel, address, getDrawableCompat(R.drawable.ic_format_location)))
            }

            val status = calendarEvent.status
            if (status != null) {
                val statusLabel = getString(R.string.txt_status)
                list.add(InfoRow(7, statusLabel, status, getDrawableCompat(R.drawable.ic_copy)))
            }
        }

        // Hooks action
        val barcodeRv = bottomSheet?.findViewById<RecyclerView>(R.id.rvBarcode)
        // A tap on a row is dispatched by the row's type; unmatched types do nothing.
        if (barcodeRv != null) {
            val onRowClicked: (row: InfoRow) -> Unit = { row ->
                when (row.type) {
                    4 -> {
                        QrShareHelper.dialPhone(this, row.value)
                    }
                    2 -> {
                        QrShareHelper.sendEmail(this, row.value, null, null)
                    }
                    7 -> {
                        clipData = ClipData.newPlainText("", row.value)
                        clipboardManager?.setPrimaryClip(clipData)
                        showToast(getString(R.string.txt_copied))
                    }
                    10 -> {
                        try {
                            // "1.5,2.5" splits into ["1.5", "2.5"]; a value without a comma makes
                            // get(1) throw, which shows the error toast.
                            val geo: List<String>? = row.value?.split(",")
                            QrShareHelper.openMap(
                                this,
                                geo?.get(0), geo?.get(1)
                            )
                        } catch (ignored: Exception) {
                            showToast(getString(R.string.txt_err))
                        }
                    }
                    AppConstants.TYPE_ADDRESS -> {
                        QrShareHelper.searchMap(this, row.value)
                    }
                    8 -> {
                        QrShareHelper.openUrl(
                            this,
                            row.value
                        )
                    }
                    else -> {
                    }
                }
            }

            // The adapter is set only after every row has been added, so it shows the complete
            // list.
            barcodeRv.adapter = ResultAdapter(list, onRowClicked)
        }

        // With no info rows the raw value is the only content, so the switch is checked and its
        // listener shows the raw layout.
        if (list.isEmpty()) {
            swRawValue?.isChecked = true
        }

        bottomSheet?.show()
    }

    /**
     * This function helps to avoid bug of using deprecated
     * getDrawable function and build version
     */
    private fun getDrawableCompat(drawableRes: Int): Drawable {
        // The overload that takes a theme exists from API 21; older levels use the single-argument
        // form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            resources.getDrawable(drawableRes, getTheme())
        else
            resources.getDrawable(drawableRes)
    }

    /**
     * Creates bottom sheet dialog.
     */
    private fun createBottomSheet(rawValue: String?) {
        // The previous reference is overwritten; showBottomSheet only gets here when that sheet is
        // not showing.
        bottomSheet = BottomSheetDialog(this)
        bottomSheet!!.setContentView(R.layout.bottom_sheet_barcode)
        bottomSheet!!.setDismissWithAnimation(true)

        // The captured rawValue identifies which history entry to refresh after the sheet closes.
        bottomSheet!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                if (isFinishing) return
                val fragment = currentFragment
                if (fragment != null) {
                    if (fragment is ScanFragment) {
                        // Undoes the DETECTED state set when the sheet opened.
                        fragment.workflowModel.setWorkflowState(WorkflowState.DETECTING)
                        AppLogger.log(TAG, "set scanFragment Workflowstate DETECTING")
                    } else if (fragment is HistoryFragment) {
                        // The sheet may have toggled the favourite, so the history screen
                        // refreshes that entry.
                        fragment.refreshFavorite(rawValue)
                        AppLogger.log(TAG, "updateFavoriteItemStatusFromMainBottomSheet")
                    }
                }
            }
        })
    }

    /**
     * Looked up again on every read, so it follows navigation changes.
     */
    private val currentFragment: Fragment?
        get() = findCurrentFragment()

    /**
     * Handle the data in bundle (if any).
     */
    private fun handleReceivedData(intent: Intent) {
        // When the extra is present, the app moves to the generate destination and shows the
        // barcode dialog for that data.
        val rawData = intent.getStringExtra(ARG_RAW_DATA)
        if (rawData != null) {
            navHost.navController.navigate(R.id.generateFragment)
            val viewQRCodeFragment = ViewQRCodeFragment()
            viewQRCodeFragment.showBarcodeDialog(
                supportFragmentManager, rawData,
                7,
                256
            )
            AppLogger.log(TAG, "Data received: $rawData")
        }
    }

    private fun findCurrentFragment(): Fragment? {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)
        // The current destination's class name is matched against the nav host's child fragments
        // to find the live instance.
        val className = (navHost.navController.currentDestination as FragmentNavigator.Destination).className
        if (navHostFragment != null) {
            for (f in navHostFragment.childFragmentManager.fragments.filterNotNull()) {
                if (f.javaClass.name == className) {
                    return f
                }
            }
        }
        return null
    }

    /**
     * Check whether app is in start screen or not.
     */
    private fun isNotAtStartDestination(): Boolean {
        val navController = navHost.navController
        // Compares the graph's start destination id with the current destination id; a null
        // current destination counts as not at the start.
        return (navController.graph.startDestination != navController.currentDestination?.id)
    }

    /**
     * Open gallery to pick image.
     */
    private fun openImagePicker() {
        try {

            // The picked image comes back in onActivityResult under REQUEST_GALLERY_IMAGE.
            val pickPhoto = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(
                pickPhoto,
                REQUEST_GALLERY_IMAGE
            )
        } catch (ex: ActivityNotFoundException) {
            // When no app can handle the pick intent, the exception's message is shown instead.
            Toast.makeText(applicationContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Show rate dialog
     */
    private fun showRateDialog() {
        // The dialog can only be closed by its own buttons, since touches outside it are ignored.
        val dialog = Dialog(this, R.style.RateDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_rate)
        dialog.setCanceledOnTouchOutside(false)
        val cbDontAsk = dialog.findViewById<CheckBox>(R.id.cbDontAsk)
        val btnExit = dialog.findViewById<Button>(R.id.btn_exit)
        val btnRate = dialog.findViewById<Button>(R.id.btn_rate)

        btnExit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Rate prompts stop only when the box is ticked; either way the back press then
                // completes.
                if (cbDontAsk.isChecked) {
                    preferences.edit().putBoolean(AppConstants.KEY_SHOW_RATE, false).apply()
                }
                dialog.dismiss()
                // Performs the back press that onBackPressed held back to show this dialog.
                superOnBackPressed()
            }
        })

        btnRate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                StoreLinks(this@MainActivity).openRateUs()
                // Choosing to rate always stops future prompts.
                preferences.edit().putBoolean(AppConstants.KEY_SHOW_RATE, false).apply()
                dialog.dismiss()
                superOnBackPressed()
            }
        })
        dialog.show()
    }

    /**
     * Handles super on back pressed.
     */
    private fun superOnBackPressed() {
        // Lets the dialog's listeners run the inherited back handling, skipping this class's
        // override so the rate dialog is not shown again.
        super.onBackPressed()
    }

    fun findCachedViewById(viewId: Int): View? {
        // A view that is not found stores null, so it is looked up again on the next call.
        if (viewCache[viewId] == null) {
            //Not in cache - find the view and add to cache
            val view: View? = findViewById(viewId)
            viewCache[viewId] = view
        }

        return viewCache.get(viewId)
    }

    override fun onScanReset() {
        // Starts the image import chain: permission, then gallery pick, then crop, then detection.
        requestStoragePermission()
    }

    override fun onBarcodeDetected(barcode: FirebaseVisionBarcode) {
        // Both scan callbacks lead to showBottomSheet, which ignores null barcodes and an already
        // open sheet.
        showBottomSheet(barcode)
    }

    override fun onBarcodeScanned(barcode: FirebaseVisionBarcode?) {
        showBottomSheet(barcode)
    }

    fun isBottomSheetShowing(): Boolean {
        // Returns false when no sheet has been created yet.
        if (bottomSheet != null) return bottomSheet!!.isShowing
        else return false
    }

    fun getClipboardManager(): ClipboardManager? {
        return clipboardManager
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A picked image goes to the crop screen with guidelines on and a requested size of 120 by
        // 120 before any detection.
        if (requestCode == REQUEST_GALLERY_IMAGE && resultCode == RESULT_OK && data != null) {
            CropImage.activity(data.data).setGuidelines(CropImageView.Guidelines.ON)
                .setRequestedSize(120, 120).start(this)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                // The cropped image's URI goes through the same detection as an image from an
                // intent.
                checkImageDataReceived(result.uri)
            } else {
                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Crop errors are only logged; a cancelled crop does nothing.
                    AppLogger.log(TAG, result.error.toString())
                }
            }
        }
    }

    override fun onBackPressed() {
        // Only the start destination can show the rate prompt, which is on by default; elsewhere
        // back navigates normally.
        if (!isNotAtStartDestination()) {
            val isShowRate = preferences.getBoolean(AppConstants.KEY_SHOW_RATE, true)
            if (isShowRate) {
                showRateDialog()
                return
            }
        }
        super.onBackPressed()
    }

    private fun cleanOldHistory() {
        if (preferences.getBoolean(getString(R.string.pref_key_enable_history), true)) {
            // With the default of 30 days this passes 30 × 86,400,000 = 2,592,000,000 ms to
            // cleanHistory; nothing is cleaned while history is disabled.
            val days = preferences.getInt(getString(R.string.pref_key_barcode_history_days), 30)
            database.cleanHistory(
                TimeUnit.MILLISECONDS.convert(
                    days.toLong(), TimeUnit.DAYS
                )
            )
        }
    }

    /**
     * Request external storage permission.
     */
    private fun requestStoragePermission() {
        // Before API 23 permissions are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf<String?>(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, permissions,
                    REQUEST_EXTERNAL_STORAGE_PERMISSION
                )
            } else {
                openImagePicker()
            }
        } else {
            openImagePicker()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The database is set only when onCreate got as far as the nav host.
        if (::database.isInitialized) database.close()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent delivered to the running activity goes through the same two handlers, in the
        // same order, as in onCreate.
        handleReceivedData(intent)
        handleIntentData(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMISSION) {
            // An empty result array, as on an interrupted request, opens nothing, and a denial
            // also opens nothing.
            if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker()
                }
            }
        }
    }

    companion object {

        val TAG: String = MainActivity::class.java.getName()
        var ARG_RAW_DATA = "get_raw_data_arg"

        /**
         * These request codes link the gallery result and the permission result back to their
         * handlers.
         */
        private const val REQUEST_GALLERY_IMAGE = 10102
        private const val REQUEST_EXTERNAL_STORAGE_PERMISSION = 9009

        /**
         * Format a date time string from year to second.
         */
        private fun formatDateTime(
            year: Int, month: Int, dayOfMonth: Int, hourOfDay: Int,
            minute: Int, second: Int
        ): String {
            // Starts from the current instant in the default time zone, overwrites each field with
            // the given values and sets milliseconds to 0, then returns Date.toString() of the
            // result.
            val c = Calendar.getInstance()
            c.set(Calendar.HOUR_OF_DAY, hourOfDay)
            c.set(Calendar.MINUTE, minute)
            c.set(Calendar.SECOND, second)
            c.set(Calendar.MILLISECOND, 0)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            c.set(Calendar.MONTH, month)
            c.set(Calendar.YEAR, year)
            return c.time.toString()
        }
    }
}
