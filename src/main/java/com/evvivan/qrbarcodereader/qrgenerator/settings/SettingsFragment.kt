/*
 * Builds the settings screen from an XML preference resource and attaches behaviour to single
 * entries by key. onCreatePreferences inflates the hierarchy first, because every later
 * findPreference lookup depends on it. It then fills the camera preview-size list from the camera
 * itself and sets listeners for theme, feedback, open-source licenses, rating and other apps, plus
 * the version summary. Entries missing from the resource are skipped by the null-safe lookups. The
 * preview-size list keeps a preview-to-picture size map in its change listener, so choosing a
 * preview also stores a matching picture size.
 */
package com.evvivan.qrbarcodereader.qrgenerator.settings

import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.evvivan.qrbarcodereader.qrgenerator.R
import com.evvivan.qrbarcodereader.qrgenerator.ViewIds

import java.util.HashMap

import unnamed.CameraSizes
import unnamed.License
import unnamed.LicenseType
import unnamed.LicensesDialog
import unnamed.StoreLinks

class SettingsFragment : PreferenceFragmentCompat() {

    //region view binding

    /**
     * Cache of view references
     */
    private var viewCache: HashMap<*, *>? = null

    /**
     * Clears the view cache
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    //endregion

    //region private methods
    private fun sendFeedback() {
        // ACTION_SENDTO with a mailto URI narrows the handlers to mail apps; the address comes
        // from the feedback summary string and is also put in EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:" + getString(R.string.pref_feedback_summary))
        intent.putExtra(Intent.EXTRA_EMAIL, getString(R.string.pref_feedback_summary))
        // The subject carries the package name, a fixed version string, and the device brand,
        // model, device name and Android release.
        intent.putExtra(Intent.EXTRA_SUBJECT,
                "Feedback ${activity?.packageName} 1.0.4 (${Build.BRAND} ${Build.MODEL} ${Build.DEVICE} ${Build.VERSION.RELEASE})")
        val packageManager = activity?.packageManager
        // The chooser is started only when some activity resolves the intent; otherwise the click
        // does nothing.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(intent, "Send feedback"))
        }
    }

    private fun populatePreviewSizes() {
        // Returns when the key is absent from the inflated hierarchy.
        val preference = findPreference<Preference>(getString(R.string.pref_key_rear_camera_preview_size))
        if(preference == null) return
        val list = preference as ListPreference
        var camera: Camera? = null
        try {
            // Opens camera id 0 only long enough to read its sizes; the finally block releases it
            // on success and on failure alike, so the camera is not left held.
            camera = Camera.open(0)
            camera!!.let {
                // Each pair has a preview size and an optional picture size; the preview's string
                // form becomes both the visible entry and the stored value, filled index by index
                // in pair order.
                val sizePairs = CameraSizes.getSizePairs(it)
                val arrPreviews = arrayOfNulls<String>(sizePairs.size)
                val previewPicturesMaps = HashMap<String, String>()
                sizePairs.forEachIndexed { index, next ->
                    arrPreviews[index] = next.preview.toString()
                    // Only pairs with a picture size go into the map, so a lookup for a preview
                    // without one yields null.
                    if (next.picture != null) {
                        previewPicturesMaps[next.preview.toString()] = next.picture.toString()
                    }
                }
                list.setEntries(arrPreviews)
                list.setEntryValues(arrPreviews)
                // The summary shows the entry that matches the stored value, which is null when
                // that value is not among the new entries.
                list.setSummary(list.entry)
                // On change, the summary shows the new preview and the paired picture size (null
                // when unpaired) is saved under the picture-size key; returning true lets the list
                // store the preview itself.
                list.setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener { _, newValue ->
                    val newPreview = newValue as String
                    list.setSummary(newPreview)
                    ViewIds.saveStringPreference(activity, R.string.pref_key_rear_camera_picture_size,
                            previewPicturesMaps[newPreview])
                    true
                })
            }
        } catch (e: Exception) {
            // Any failure in the try, such as the camera being unavailable, removes the whole
            // entry from its parent group instead of showing an unfilled list.
            list.parent?.removePreference(list)
        } finally {
            camera?.release()
        }
    }

    //endregion

    //region Lifecycle

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // Must follow setPreferencesFromResource, because the list it fills exists only once the
        // hierarchy is inflated.
        populatePreviewSizes()

        findPreference<Preference>("themePref")?.run {
            // The shared listener object applies the theme as soon as the value changes.
            setOnPreferenceChangeListener(ThemePreferenceListener)
        }

        findPreference<Preference>("version")?.run {
            // Hard-coded, and the same string appears in the feedback subject; keep the two in
            // step.
            setSummary("1.0.4")
        }

        findPreference<Preference>("feedback")?.run {
            setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
                // Returning true marks the click as handled.
                sendFeedback()
                true
            })
        }


        findPreference<Preference>("open_source")?.run {
            setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
                LicensesDialog.Builder(this@SettingsFragment.context)
                        .addLibrary(License.Builder("Firebase ML Vision")
                                .setCopyright("Copyright Google Inc.")
                                .setLicense("Android Software Development Kit License", "https://developer.android.com/studio/terms.html")
                                .setUrl("https://firebase.google.com/support/release-notes/android")
                                .build())
                        .addLibrary(License.Builder("Dexter")
                                .setCopyright("Copyright 2015 Karumi")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("https://github.com/Karumi/Dexter")
                                .build())
                        .addLibrary(License.Builder("Apache Commons IO")
                                .setCopyright("Copyright The Apache Software Foundation")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("http://commons.apache.org/proper/commons-io/")
                                .build())
                        .addLibrary(License.Builder("FlagKit")
                                .setCopyright("Copyright (c) 2016 Bowtie AB")
                                .setLicenseType(LicenseType.MIT)
                                .setUrl("https://github.com/madebybowtie/FlagKit/")
                                .build())
                        .addLibrary(License.Builder("Floating Action Button Speed Dial")
                                .setCopyright("Copyright 2019 Roberto Leinardi")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("https://github.com/leinardi/FloatingActionButtonSpeedDial")
                                .build())
                        .addLibrary(License.Builder("FastCSV")
                                .setCopyright("Copyright 2018 Oliver Siegmar")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("https://github.com/osiegmar/FastCSV")
                                .build())
                        .addLibrary(License.Builder("Android Image Cropper")
                                .setCopyright("Copyright 2016, Arthur Teplitzki, 2013, Edmodo, Inc.")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("https://github.com/ArthurHub/Android-Image-Cropper")
                                .build())
                        .addLibrary(License.Builder("ZXing Core")
                                .setCopyright("Copyright (c) ZXing")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("https://github.com/zxing/zxing")
                                .build())
                        .addLibrary(License.Builder("Guava")
                                .setCopyright("Copyright Google Inc.")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("https://github.com/google/guava")
                                .build())
                        .addLibrary(License.Builder("Lottie")
                                .setCopyright("Copyright (c) Airbnb")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("https://github.com/airbnb/lottie-android")
                                .build())
                        .addLibrary(License.Builder("AttributionPresenter")
                                .setCopyright("Copyright 2017 Francisco José Montiel Navarro")
                                .setLicenseType(LicenseType.APACHE)
                                .setUrl("https://github.com/franmontiel/AttributionPresenter")
                                .build())

                        .build()
                        .show(getString(R.string.pref_open_source))
                true
            })
        }

        findPreference<Preference>("prefRateUs")?.run {
            setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
                // Does nothing when the fragment has no context; a new StoreLinks is created on
                // each click.
                this@SettingsFragment.context?.let { StoreLinks(it).openRateUs() }
                true
            })
        }

        findPreference<Preference>("prefOtherApps")?.run {
            setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
                // Same pattern as the rating entry, opening the other-apps page instead.
                this@SettingsFragment.context?.let { StoreLinks(it).openMoreApps() }
                true
            })
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    //endregion
}
