/*
 * Moshi-parsed splash ad settings: an SDK toggle, skip title and link, splash items, an interval
 * and platform configs.
 */
package com.dorrerix.ad.splash

import com.squareup.moshi.JsonClass

/**
 * Keys absent from the JSON keep these defaults: false, empty strings, zero and empty lists.
 */
@JsonClass(generateAdapter = true)
data class SplashAdEntity(
    // 是否启用SDK广告
    val enableSdkAd: Boolean = false,
    // 跳过广告标题
    val passAdTitle: String = "",
    // 跳过广告链接
    val passAdUrl: String = "",
    // 开屏列表
    val splashes: List<SplashAdItemEntity> = emptyList(),
    // 广告间隔
    val adInterval: Int = 0,
    // 广告平台配置
    val adPlatformConfigs: List<AdPlatformConfig> = emptyList()
)
