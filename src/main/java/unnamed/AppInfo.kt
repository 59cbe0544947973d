package unnamed

import android.graphics.drawable.Drawable

/**
 * One installed app of the app list.
 */
class AppInfo {
    var appName: String? = null
    var packageName: String? = null
    var sourceDir: String? = null
    var icon: Drawable? = null
    var flags: Int = 0
    var size: Long = 0
    var versionName: String? = null
    var installTime: Long = 0
}
