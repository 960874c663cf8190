package com.dorrerix.ad.splash

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads a SplashAdItemEntity: a missing key keeps the field's default, an explicit JSON null
 * throws, an unknown key is skipped.
 */
internal class SplashAdItemEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SplashAdItemEntity>() {
    private val options: JsonReader.Options = JsonReader.Options.of("adId", "adSlot", "type",
            "isSdkAd", "isShowable", "imageUrl", "clickUrl", "duration", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "adId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isSdkAd")

    override fun fromJson(reader: JsonReader): SplashAdItemEntity {
        var entity = SplashAdItemEntity()
        reader.beginObject()
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            if (index == -1) {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
                continue
            }
            val name = options.strings()[index]
            val adapter = when (index) {
                2, 7, 8 -> intAdapter
                3, 4 -> booleanAdapter
                else -> stringAdapter
            }
            val value = adapter.fromJson(reader) ?: throw Util.unexpectedNull(name, name, reader)
            entity = when (index) {
                0 -> entity.copy(adId = value as String)
                1 -> entity.copy(adSlot = value as String)
                2 -> entity.copy(type = value as Int)
                3 -> entity.copy(isSdkAd = value as Boolean)
                4 -> entity.copy(isShowable = value as Boolean)
                5 -> entity.copy(imageUrl = value as String)
                6 -> entity.copy(clickUrl = value as String)
                7 -> entity.copy(duration = value as Int)
                else -> entity.copy(id = value as Int)
            }
        }
        reader.endObject()
        return entity
    }

    override fun toJson(writer: JsonWriter, value: SplashAdItemEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adId").value(value.adId)
        writer.name("adSlot").value(value.adSlot)
        writer.name("type").value(value.type)
        writer.name("isSdkAd").value(value.isSdkAd)
        writer.name("isShowable").value(value.isShowable)
        writer.name("imageUrl").value(value.imageUrl)
        writer.name("clickUrl").value(value.clickUrl)
        writer.name("duration").value(value.duration)
        writer.name("id").value(value.id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SplashAdItemEntity)"
}
