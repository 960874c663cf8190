package com.dorrerix.ad.splash

import com.squareup.moshi.JsonClass

/**
 * One splash ad. Every field has a default, so a partial JSON object still parses.
 */
@JsonClass(generateAdapter = true)
data class SplashAdItemEntity(
    // 广告记录 id
    val id: Int = 0,
    // 广告 id，上报时使用
    val adId: String = "",
    // 广告位
    val adSlot: String = "",
    // SDK 广告的类型，0 与图片广告一起展示
    val type: Int = 0,
    // 是否 SDK 广告
    val isSdkAd: Boolean = false,
    // 是否可展示
    val isShowable: Boolean = true,
    // 图片地址
    val imageUrl: String = "",
    // 点击跳转地址，空则不可点击
    val clickUrl: String = "",
    // 展示时长（毫秒）
    val duration: Int = 0
)
