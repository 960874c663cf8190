/*
 * Builds a MediaRecorder bound to the given Context. That constructor exists only from Android 12
 * (API 31) onward.
 */
package recording;

import android.content.Context;
import android.media.MediaRecorder;

public abstract class RecorderFactory {
    /**
     * 创建带上下文的录音器实例
     * @param context 上下文
     * @return MediaRecorder实例
     */
    public static MediaRecorder createRecorder(Context context) {
        return new MediaRecorder(context);
    }
}
