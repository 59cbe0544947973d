// Stand-in for AttributionPresenter's library attribution (not served by Maven Central): one
// library's name, copyright, license and website, made with License.Builder.
package unnamed

class License private constructor(
    val name: String,
    val copyright: String?,
    val licenseName: String?,
    val licenseUrl: String?,
    val url: String?
) {
    class Builder(private val name: String) {
        private var copyright: String? = null
        private var licenseName: String? = null
        private var licenseUrl: String? = null
        private var url: String? = null

        fun setCopyright(copyright: String) = apply { this.copyright = copyright }

        fun setLicenseType(type: LicenseType) = setLicense(type.licenseName, type.url)

        fun setLicense(name: String, url: String) = apply {
            licenseName = name
            licenseUrl = url
        }

        fun setUrl(url: String) = apply { this.url = url }

        fun build() = License(name, copyright, licenseName, licenseUrl, url)
    }
}
