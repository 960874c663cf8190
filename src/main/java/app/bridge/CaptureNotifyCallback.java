package app.bridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils;

import on.k_2;

public final class CaptureNotifyCallback implements DevicePigeonUtils.VoidResult {
    @Override
    public void success() {
    }

    /**
     * Failures delivering the screenshot event to Flutter are only logged; nothing is retried.
     */
    @Override
    public void error(Throwable error) {
        k_2.g(error, "error");
        sr.a_2.k(error, "ScreenCaptureObserver: userTakeScreenshot error");
    }
}
