package utils

import java.util.TimeZone

class TimeZoneUtils {
    /** The device's time zone id, for example "Asia/Shanghai". */
    fun getTimeZone(): String = TimeZone.getDefault().id

    companion object {
        @JvmField
        val instance = TimeZoneUtils()
    }
}
