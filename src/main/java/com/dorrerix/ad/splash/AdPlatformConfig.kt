/*
 * Moshi-parsed ad platform entry with a name, a numeric style and a check on the name.
 */
package com.dorrerix.ad.splash

import app.ads.AdPlatformGate
import com.squareup.moshi.JsonClass
import app.platform.AdPlatform

@JsonClass(generateAdapter = true)
data class AdPlatformConfig(
    val name: String = "",
    val style: Int = 0
) {

    fun isNameValid(): Boolean {
        // True for the US platform value outright; any other name must resolve to a platform with
        // a non-empty channel id.
        return name == AdPlatform.US.value ||
                !AdPlatformGate.INSTANCE.getChannelId(AdPlatform.fromName(name)).isNullOrEmpty()
    }
}
