/*
 * Moshi-generated JSON model for one ad record; absent keys fall back to empty strings.
 */
package com.dorrerix.ad.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class BaseAdEntity(
    val id: String = "",
    val adSlot: String = "",
    val unitId: String = "",
    val adPlatform: String = ""
)
