package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the store page of this app (rate us) and of the maker's other apps.
 */
class StoreLinks(private val context: Context) {

    fun openRateUs() {
        open("market://details?id=" + context.packageName,
            AppConstants.DatePatterns.APP_LINK_PREFIX + context.packageName)
    }

    fun openMoreApps() {
        open("market://search?q=pub:$PUBLISHER",
            "https://play.google.com/store/apps/developer?id=$PUBLISHER")
    }

    /** Opens the store app; without one, the same page in the browser. */
    private fun open(storeUri: String, webUrl: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        private const val PUBLISHER = "evvivan"
    }
}
