package app.platform

/**
 * The ad platforms. value is the name the server uses for it (adPlatformConfigs' name, a reward
 * unit's adPlatform, a report's adPlatform); a global platform runs on the overseas ad SDK.
 */
enum class AdPlatform(val value: String, val isGlobal: Boolean = false) {
    US("us"),
    TT("tt"),
    GDT("gdt"),
    AdMob("admob", true),
    PAG("pag", true);

    companion object {
        /** The platform of a server name; an unknown name is the app's own ads (US). */
        @JvmStatic
        fun fromName(name: String): AdPlatform = entries.firstOrNull { it.value == name } ?: US
    }
}
