package util

import app.prefs.AppSettings
import java.util.Locale

enum class LanguageType { ZH, EN, DEFAULT }

object LanguageManager {
    /** Sets the language the app asks the server for; DEFAULT follows the system locale. */
    fun setLanguage(type: LanguageType) {
        val tag = when (type) {
            LanguageType.ZH -> "zh-CN"
            LanguageType.EN -> "en-US"
            LanguageType.DEFAULT -> Locale.getDefault().toLanguageTag()
        }
        AppSettings.instance.putValue("key_language", tag)
    }
}

object LanguageHelper {
    fun isEnglish(): Boolean = AppSettings.getLanguage().startsWith("en")
}
