/*
 * Declares a WeChat pay order and its hand-written Moshi adapter. fromJson reads price as a number
 * and the eight string fields in names, and any field that is missing or null becomes an empty
 * string. toJson writes those eight fields in the order of names, followed by price.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** A WeChat order: the app-pay parameters, its price in fen, and url, the Native (QR code) pay link. */
@JsonClass(generateAdapter = true)
data class WXPayEntity(
    val appId: String = "",
    val partnerId: String = "",
    val prepayId: String = "",
    val packageValue: String = "",
    val nonceStr: String = "",
    val sign: String = "",
    val timeStamp: String = "",
    val price: Double = 0.0,
    val url: String = "",
)

class WXPayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<WXPayEntity>() {
    /**
     * toJson pairs these names by index with the values it lists, so the two lists must stay in
     * the same order.
     */
    private val names = listOf("appId", "partnerId", "prepayId", "packageValue", "nonceStr", "sign", "timeStamp", "url")

    override fun fromJson(reader: JsonReader): WXPayEntity {
        val text = HashMap<String, String>()
        var price = 0.0
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when {
                name == "price" -> price = reader.nextDouble()
                // Names outside the list and null values are skipped; a numeric value under a
                // listed name is read as its text by nextString.
                name in names && reader.peek() != JsonReader.Token.NULL -> text[name] = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // For example, JSON without "sign" yields sign = "".
        fun t(name: String) = text[name].orEmpty()
        return WXPayEntity(t("appId"), t("partnerId"), t("prepayId"), t("packageValue"), t("nonceStr"), t("sign"), t("timeStamp"), price, t("url"))
    }

    override fun toJson(writer: JsonWriter, value: WXPayEntity?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        listOf(value.appId, value.partnerId, value.prepayId, value.packageValue, value.nonceStr, value.sign, value.timeStamp, value.url)
            .forEachIndexed { i, v -> writer.name(names[i]).value(v) }
        writer.name("price").value(value.price).endObject()
    }
}
