/*
 * Looks up a package name in a properties file bundled in the app's assets and wraps the value
 * found, or gives null when there is no context or no matching entry.
 */
package app.appstore

import common.ContextHolder
import java.util.Properties

/** An app's AppGallery id, from assets/huawei_app_links.properties (package name = app id). */
class HuaweiAppLink(val appId: String) {
    companion object {
        fun fromPackageName(packageName: String): HuaweiAppLink? {
            val context = ContextHolder.getInstance().context ?: return null
            val links = Properties().apply {
                // runCatching means a missing or unreadable asset leaves links empty, so the
                // lookup returns null instead of throwing.
                runCatching { context.assets.open("huawei_app_links.properties").use { load(it) } }
            }
            return links.getProperty(packageName)?.let { HuaweiAppLink(it) }
        }
    }
}
