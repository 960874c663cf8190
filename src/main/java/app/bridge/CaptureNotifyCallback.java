/*
 * Reply handler for the screenshot notification sent to Flutter: success is ignored, and an error
 * is only logged as a warning with its throwable.
 */
package app.bridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class CaptureNotifyCallback implements DevicePigeonUtils.VoidResult {
    @Override
    public void success() {
    }

    @Override
    public void error(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
        Timber.w(error, "ScreenCaptureObserver: userTakeScreenshot error");
    }
}
