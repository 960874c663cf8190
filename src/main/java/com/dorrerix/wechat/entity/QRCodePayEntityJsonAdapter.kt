/*
 * Converts QRCodePayEntity to and from a JSON object with the keys cost, goodsName and success.
 * fromJson records in a bit mask which keys were read. It then builds the object with the primary
 * constructor when all three keys were present. When some were missing, it uses the Kotlin
 * default-argument constructor, which is looked up by reflection and cached.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QRCodePayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<QRCodePayEntity>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cost", "goodsName", "success")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "cost")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "goodsName")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")
    @Volatile
    private var constructorRef: Constructor<QRCodePayEntity>? = null

    override fun toString(): String = "GeneratedJsonAdapter(QRCodePayEntity)"
    override fun fromJson(reader: JsonReader): QRCodePayEntity {
        var cost: Int = 0
        var goodsName: String? = null
        var success: Boolean = false

        // All bits start set, and reading cost, goodsName or success clears bit 0, 1 or 2. So -8,
        // with the low three bits cleared, means every key was present.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key that is present with a JSON null throws instead of falling back to the
                    // default.
                    cost = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cost", "cost", reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    goodsName =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goodsName", "goodsName", reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    success =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                    mask = mask and 4.inv()
                }

                -1 -> {
                    // Keys not in options, such as an extra field, are skipped together with their
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        if (mask == -8) {
            return QRCodePayEntity(cost, goodsName as String, success)
        } else {
            // Some properties were missing; the synthetic constructor fills in their defaults.
            val localConstructor: Constructor<QRCodePayEntity> = constructorRef
                ?: QRCodePayEntity::class.java.getDeclaredConstructor(
                    Int::class.java,
                    String::class.java,
                    Boolean::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // The mask tells the constructor which arguments to replace with their declared
            // defaults. For example, JSON with only cost leaves the mask at -2, so goodsName and
            // success take their defaults.
            return localConstructor.newInstance(cost, goodsName, success, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: QRCodePayEntity?) {
        if (value_ == null) {
            // Null values are rejected. All three keys are always written, even when they hold
            // default values.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("cost")
        intAdapter.toJson(writer, value_.cost)
        writer.name("goodsName")
        stringAdapter.toJson(writer, value_.goodsName)
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.endObject()
    }

}
