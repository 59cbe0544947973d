package unnamed

/**
 * Preference keys, markers and patterns shared across the app.
 */
object AppConstants {
    const val KEY_FIRST_START = "key_first_start"
    const val KEY_SHOW_RATE = "key_show_rate"

    /** Present in a raw value whose vCard fields are carried as quoted-printable. */
    const val ENCODED_NAME_MARKER = "ENCODING=QUOTED-PRINTABLE"

    /** Result-row types; they share a `when` with the value types (1..11), so they lie outside them. */
    const val TYPE_ADDRESS = 101
    const val TYPE_PASSWORD = 102

    object DatePatterns {
        const val PREF_SHOW_GEN_HINT = "pref_show_gen_hint"
        const val APP_LINK_PREFIX = "https://play.google.com/store/apps/details?id="

        /** IntroActivity clears this key; MainActivity reads it as KEY_FIRST_START. */
        @JvmStatic
        fun getFirstRunKey(): String = KEY_FIRST_START

        @JvmStatic
        fun getPackageQrPrefix(): String = APP_LINK_PREFIX

        /** History list dates. */
        @JvmStatic
        fun datePattern(): String = "dd MMM yyyy, HH:mm"

        /** Dates in printed and exported records. */
        @JvmStatic
        fun displayPattern(): String = "yyyy-MM-dd HH:mm:ss"

        /** Time stamp in export file names. */
        @JvmStatic
        fun fileNamePattern(): String = "yyyyMMdd_HHmmss"
    }
}
