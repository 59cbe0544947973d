package unnamed

import androidx.appcompat.app.AppCompatDelegate

/**
 * Applies the "themePref" setting ("default", "light" or "dark") as AppCompat's night mode.
 */
object ThemeManager {
    fun applyTheme(themePref: String) {
        when (themePref) {
            "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
