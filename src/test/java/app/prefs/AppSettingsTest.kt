package app.prefs

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppSettings once DorrerixFlutterApplication (the manifest's Application) has started. */
@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    private val settings = AppSettings.instance

    @Test
    fun typedValuesAreSavedAndReadBack() {
        settings.putValue("s", "text")
        settings.putValue("l", 5L)
        settings.putValue("b", true)
        settings.putValue("f", 1.5f)
        settings.putValue("d", 2.25)
        settings.putValue("i", 7)
        assertEquals(listOf("text", 5L, true, 1.5f, 2.25, 7),
            listOf(settings.getValue("s", ""), settings.getValue("l", 0L), settings.getValue("b", false),
                settings.getValue("f", 0f), settings.getValue("d", 0.0), settings.getValue("i", 0)))
        assertEquals("fallback", settings.getValue("missing", "fallback"))
        AppSettings.setToken("t1")
        assertEquals("t1", AppSettings.getToken())
        // init stored the channel and device type.
        assertEquals("android", AppSettings.getChannel())
        assertEquals(1, settings.deviceType)
    }

    @Test
    fun aKeyOnlyInTheDefaultStoreMovesOnItsFirstRead() {
        MMKV.defaultMMKV().putString("legacy", "old")
        assertEquals("old", settings.getValue("legacy", ""))
        assertFalse(MMKV.defaultMMKV().containsKey("legacy"))
        assertEquals("old", settings.valueStore.getString("legacy", ""))
    }
}
