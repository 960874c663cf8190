/*
 * Drives AudioHostApi through the example host, with Robolectric's MediaPlayer shadow told each
 * source's length. It checks durations, that each play call replies, and which earlier play is
 * released by a new play or by stop. Asset playback needs an attached activity, but every call
 * still answers.
 */
package app.bridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** PigeonUtils.AudioHostApi → AudioPlayerPigeonImpl with MediaPlayer; each play replies when it completes. */
@RunWith(RobolectricTestRunner::class)
class AudioApiTest : ApiTest() {
    private lateinit var tone: File

    @Before
    fun decoder() {
        // The tone is copied into the cache dir so its path matches the one the media info
        // provider compares against; any other source is given 200 ms.
        tone = File(app.cacheDir, "tone.wav").apply { writeBytes(File("src/test/resources/audio/tone.wav").readBytes()) }
        // This host decodes nothing: its MediaPlayer learns the tone's length from the WAV header.
        ShadowMediaPlayer.setMediaInfoProvider { source: DataSource ->
            ShadowMediaPlayer.MediaInfo(if (source == DataSource.toDataSource(tone.path)) wavMillis(tone.readBytes()) else 200, 0)
        }
    }

    private fun wavMillis(bytes: ByteArray): Int {
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // In a canonical WAV header, bytes 28–31 hold the byte rate and bytes 40–43 the data size,
        // so size × 1000 / rate is the length in ms; for example, 26460 data bytes at 88200 bytes
        // a second give 300. The size is widened to Long so the multiplication cannot overflow an
        // Int.
        return (header.getInt(40).toLong() * 1000 / header.getInt(28)).toInt()
    }

    @Test
    fun filesAndAssetsPlayToTheEndThenReply() {
        assertEquals(300L, value("AudioHostApi", "getAudioDuration", tone.path))
        assertEquals(listOf(null), call("AudioHostApi", "play", tone.path))
        assertEquals(listOf(null), call("AudioHostApi", "playTime", tone.path, 100))
        // assets/image/ paths are played from their 2.0x variant.
        assertEquals(listOf(null), call("AudioHostApi", "playAssets", "assets/image/ding.wav"))
        assertEquals(listOf(null), call("AudioHostApi", "playAssetsPackage", "ding.wav", "sounds"))
        assertEquals(listOf(null), call("AudioHostApi", "playAssetsTime", "assets/image/ding.wav", 50))
    }

    @Test
    fun playingAPathAgainOrStoppingRepliesToTheEarlierPlay() {
        // send returns a pending reply without waiting; playing the same path again releases the
        // first play at once, while the second stays open until stop.
        val first = host.send("dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.play", listOf(tone.path))
        val second = host.send("dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.play", listOf(tone.path))
        assertTrue(first.replied && !second.replied)
        call("AudioHostApi", "stop")
        assertTrue(second.replied)
        // An asset that does not exist answers with a three-entry error reply instead of [null].
        assertEquals(3, call("AudioHostApi", "playAssets", "assets/image/missing.wav").size)
        // Without an activity no asset plays, and the call still replies.
        host.engine.activityControlSurface.detachFromActivity()
        assertEquals(listOf(null), call("AudioHostApi", "playAssets", "assets/image/ding.wav"))
    }
}
