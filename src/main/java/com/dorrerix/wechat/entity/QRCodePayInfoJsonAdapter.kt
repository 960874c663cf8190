/*
 * Reads and writes QRCodePayInfo by hand with Moshi. fromJson collects price and every
 * string-valued field into a map. It builds the object from price and url, then overrides only the
 * page texts that appear in the JSON. toJson writes all seven fields.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** QRCodePayInfo's adapter: price and url, and the page texts over their defaults. */
class QRCodePayInfoJsonAdapter(moshi: Moshi) : JsonAdapter<QRCodePayInfo>() {
    override fun fromJson(reader: JsonReader): QRCodePayInfo {
        val text = HashMap<String, String>()
        var price = 0.0
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A JSON null for price throws. Non-string values under other names, such as a null
            // title, are skipped, so those texts keep their defaults.
            if (name == "price") price = reader.nextDouble()
            else if (reader.peek() == JsonReader.Token.STRING) text[name] = reader.nextString() else reader.skipValue()
        }
        reader.endObject()
        // A missing url becomes an empty string.
        return QRCodePayInfo(price, text["url"].orEmpty()).apply {
            text["title"]?.let { title = it }
            text["leaveDialogTitle"]?.let { leaveDialogTitle = it }
            text["leaveDialogLeft"]?.let { leaveDialogLeft = it }
            text["leaveDialogRight"]?.let { leaveDialogRight = it }
            text["tips"]?.let { tips = it }
        }
    }

    override fun toJson(writer: JsonWriter, value: QRCodePayInfo?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject().name("price").value(value.price).name("url").value(value.url).name("title").value(value.title)
            .name("leaveDialogTitle").value(value.leaveDialogTitle).name("leaveDialogLeft").value(value.leaveDialogLeft)
            .name("leaveDialogRight").value(value.leaveDialogRight).name("tips").value(value.tips).endObject()
    }
}
