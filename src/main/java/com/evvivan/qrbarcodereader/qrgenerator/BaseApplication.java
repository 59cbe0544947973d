/*
 * Installs MultiDex support once the base context is attached, then at startup applies the theme
 * saved under the "themePref" preference, defaulting to "default".
 */
package com.evvivan.qrbarcodereader.qrgenerator;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import unnamed.ThemeManager;

public final class BaseApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext, before classes from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String currentTheme = PreferenceManager.getDefaultSharedPreferences(this).getString("themePref", "default");
        if (currentTheme != null) {
            ThemeManager.INSTANCE.applyTheme(currentTheme);
        }
    }
}
