/*
 * Runs a two-slide intro whose second slide asks for the camera permission. Pressing Done with the
 * permission granted records that the first run is complete and opens MainActivity; without it, a
 * count of denials rises, and from the second denial on a dialog sends the user to this app's
 * settings screen and closes the intro. Every denied Done asks for the permission again.
 */
package com.evvivan.qrbarcodereader.qrgenerator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

import unnamed.AppConstants;

public final class IntroActivity extends AppIntro2 {
    /**
     * Counts Done presses made without the camera permission; it is a plain field, so it starts
     * again at zero whenever the activity is recreated.
     */
    private int deniedCount;
    private final int maxDenials = 2;

    private final void showPermissionDeniedDialog() {
        DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI holding this app's package name selects this app's details
                    // screen in system settings.
                    intent.setData(Uri.fromParts("package", IntroActivity.this.getPackageName(), null));
                    IntroActivity.this.startActivity(intent);
                } catch (Exception e) {
                    // settings screen could not be opened; close anyway
                }
                // Runs whether or not the settings screen opened, so the intro always closes after
                // the dialog.
                IntroActivity.this.finish();
            }
        };
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(R.string.no_camera_permission).setPositiveButton(R.string.ok, settingsListener).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SliderPage page1 = new SliderPage();
        page1.setTitle(getString(R.string.txt_welcome));
        page1.setDescription(getString(R.string.app_name) + "\n" + getString(R.string.txt_welcome_des));
        page1.setImageDrawable(R.drawable.ic_intro_qr);
        page1.setBgColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSlidebg1));
        addSlide(AppIntroFragment.newInstance(page1));
        SliderPage page2 = new SliderPage();
        page2.setTitle(getString(R.string.permission_require_to_run));
        page2.setDescription(getString(R.string.permission_camera_rationale));
        page2.setImageDrawable(R.drawable.ic_intro_ask);
        page2.setBgColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSlidebg2));
        addSlide(AppIntroFragment.newInstance(page2));
        // Attaches the camera permission request to slide 2, the permission slide.
        askForPermissions(new String[]{Manifest.permission.CAMERA}, 2);
        showSkipButton(false);
        setProgressButtonEnabled(true);
        this.showBackButtonWithDone = true;
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Stores false under the first-run key to record that the intro has been completed.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(AppConstants.DatePatterns.getFirstRunKey(), false).apply();
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the intro from the back stack, and the return skips the denial
            // path below.
            finish();
            return;
        }
        this.deniedCount++;
        // With a limit of 2, the first denied Done raises the count to 1 and only asks again; the
        // second raises it to 2 and shows the dialog as well.
        if (this.deniedCount >= this.maxDenials) {
            showPermissionDeniedDialog();
        }
        // Runs even when the dialog is shown, so the system prompt can appear together with it.
        askForPermissions(new String[]{Manifest.permission.CAMERA}, 2);
    }
}
