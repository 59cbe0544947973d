// Stand-in for AttributionPresenter (not served by Maven Central): shows the added libraries with
// their copyright, license and website in a dialog.
package unnamed

import android.content.Context

import androidx.appcompat.app.AlertDialog

class LicensesDialog private constructor(
    private val context: Context?,
    val licenses: List<License>
) {
    class Builder(private val context: Context?) {
        private val licenses = ArrayList<License>()

        fun addLibrary(license: License) = apply { licenses.add(license) }

        fun build() = LicensesDialog(context, licenses.toList())
    }

    /** The text shown: one paragraph per library. */
    fun text(): String = licenses.joinToString("\n\n") { lib ->
        listOfNotNull(lib.name, lib.copyright, lib.licenseName?.let { n ->
            lib.licenseUrl?.let { "$n ($it)" } ?: n
        }, lib.url).joinToString("\n")
    }

    fun show(title: String): AlertDialog? {
        val ctx = context ?: return null
        return AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(text())
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
