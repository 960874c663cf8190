package com.dorrerix.alipay.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** The signed order string that the Alipay SDK pays. */
@JsonClass(generateAdapter = true)
data class AliPayEntity(val orderInfo: String = "")

class AliPayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<AliPayEntity>() {
    private val options = JsonReader.Options.of("orderInfo")

    override fun fromJson(reader: JsonReader): AliPayEntity {
        var orderInfo = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> orderInfo = reader.nextString()
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return AliPayEntity(orderInfo)
    }

    override fun toJson(writer: JsonWriter, value: AliPayEntity?) {
        writer.beginObject().name("orderInfo").value(value?.orderInfo).endObject()
    }
}
