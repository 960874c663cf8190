/*
 * Wraps construction of a playback-capture configuration builder from a MediaProjection, an API
 * that exists only on Android 10 and later.
 */
package app.link;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

/**
 * 音频捕获辅助类,隔离 Android 10+ API。
 */
public abstract class AudioCaptureHelper {

    public static AudioPlaybackCaptureConfiguration.Builder createPlaybackCaptureBuilder(MediaProjection projection) {
        return new AudioPlaybackCaptureConfiguration.Builder(projection);
    }

}
