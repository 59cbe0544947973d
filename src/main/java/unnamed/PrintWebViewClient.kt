/*
 * Prints a page once a WebView finishes loading it. When loading ends, the client asks the system
 * print service to print the WebView's content under a job name made of the app name plus "
 * Document". QrShareHelper.printBarList builds the page and installs this client before it loads.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evvivan.qrbarcodereader.qrgenerator.R

internal class PrintWebViewClient(private val activity: Activity, private val webView: WebView) :
    WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        AppLogger.debug("QRHelper", "page finished loading $url")
        val printManager =
            activity.getSystemService(Context.PRINT_SERVICE) as? PrintManager
        // Without a print service nothing is printed and no message is shown.
        if (printManager != null) {
            val jobName =
                activity.resources.getString(R.string.app_name) + " Document"
            // From Lollipop on, the adapter takes the job name; earlier releases only offer the
            // no-argument adapter.
            val printAdapter =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webView.createPrintDocumentAdapter(
                    jobName
                ) else webView.createPrintDocumentAdapter()
            printManager.print(
                jobName,
                printAdapter, PrintAttributes.Builder().build()
            )
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // Returning false lets the WebView load every navigation itself.
        return false
    }


}
