package util

import com.squareup.moshi.Moshi

/** The one Moshi of the project; entity classes bring their own generated-style adapters. */
object MoshiHolder {
    @JvmStatic
    val moshi: Moshi = Moshi.Builder().build()
}
