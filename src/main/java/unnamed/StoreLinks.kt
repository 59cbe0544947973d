package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the store page of this app (rate us) and of the maker's other apps.
 */
class StoreLinks(private val context: Context) {

    fun openRateUs() {
        open("market://details?id=" + context.packageName)
    }

    fun openMoreApps() {
        open("market://search?q=pub:$PUBLISHER")
    }

    private fun open(storeUri: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private const val PUBLISHER = "evvivan"
    }
}
