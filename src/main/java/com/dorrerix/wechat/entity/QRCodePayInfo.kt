/*
 * Holds a QR-code payment's price and URL plus dialog and tip texts; only price and url lack
 * defaults.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QRCodePayInfo(
    val price: Double,
    val url: String,
    var title: String = "扫码支付",
    var leaveDialogTitle: String = "支付未完成",
    var leaveDialogLeft: String = "放弃支付",
    var leaveDialogRight: String = "等待支付完成",
    var tips: String = "请打开微信扫一扫"
)
