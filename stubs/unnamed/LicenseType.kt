// Stand-in for AttributionPresenter's license types (not served by Maven Central): only the
// types SettingsFragment uses.
package unnamed

enum class LicenseType(val licenseName: String, val url: String) {
    APACHE("Apache License 2.0", "https://www.apache.org/licenses/LICENSE-2.0"),
    MIT("MIT License", "https://opensource.org/licenses/MIT")
}
