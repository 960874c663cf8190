package app.bridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils;

import on.k_2;

public final class RecordingStateCallback implements DevicePigeonUtils.VoidResult {
    @Override
    public void success() {
    }

    /**
     * Failures reporting the recording change are logged only, with no retry.
     */
    @Override
    public void error(Throwable error) {
        k_2.g(error, "error");
        sr.a_2.k(error, "ScreenRecordingObserver: screenCaptureDidChange error");
    }
}
