package utils

import android.content.Context

object LocaleUtils {
    /** The language tag of the app's current locale, for example "zh-CN". */
    @JvmStatic
    fun getLanguage(context: Context): String =
        context.resources.configuration.locales[0].toLanguageTag()
}
