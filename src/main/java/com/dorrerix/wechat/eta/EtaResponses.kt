/*
 * Parses the two ETA back-end replies with hand-written Moshi adapters that read one known field
 * and skip all others. A missing field keeps its default: an empty credential or status 0.
 */
package com.dorrerix.wechat.eta

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** The ETA cashier credential for an order (an http(s) cashier URL). */
@JsonClass(generateAdapter = true)
data class EtaCredentialResponse(val credential: String = "")

/** An ETA order's status: 2 is paid. */
@JsonClass(generateAdapter = true)
data class EtaOrderStatusResponse(val status: Int = 0)

class EtaCredentialResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EtaCredentialResponse>() {
    override fun fromJson(reader: JsonReader): EtaCredentialResponse {
        var credential = ""
        reader.beginObject()
        // nextString throws JsonDataException if credential is a JSON null.
        while (reader.hasNext()) if (reader.nextName() == "credential") credential = reader.nextString() else reader.skipValue()
        reader.endObject()
        return EtaCredentialResponse(credential)
    }

    override fun toJson(writer: JsonWriter, value: EtaCredentialResponse?) {
        // A null value is written as an object with a null credential, not as a JSON null.
        writer.beginObject().name("credential").value(value?.credential).endObject()
    }
}

class EtaOrderStatusResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EtaOrderStatusResponse>() {
    override fun fromJson(reader: JsonReader): EtaOrderStatusResponse {
        var status = 0
        reader.beginObject()
        // nextInt also accepts a numeric string such as "2", but throws on a fractional number
        // such as 2.5.
        while (reader.hasNext()) if (reader.nextName() == "status") status = reader.nextInt() else reader.skipValue()
        reader.endObject()
        return EtaOrderStatusResponse(status)
    }

    override fun toJson(writer: JsonWriter, value: EtaOrderStatusResponse?) {
        // A null value is written as status 0.
        writer.beginObject().name("status").value(value?.status ?: 0).endObject()
    }
}
