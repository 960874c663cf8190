package app.utils

import app.packages.PackageQueryProvider
import common.ContextHolder

object AppLabelHelper {
    /** The installed app's label, or the package name when it is not installed. */
    fun getAppName(packageName: String): String {
        val context = ContextHolder.getInstance().context ?: return packageName
        return runCatching { PackageQueryProvider.from(context).getAppLabel(packageName).toString() }.getOrNull() ?: packageName
    }
}
