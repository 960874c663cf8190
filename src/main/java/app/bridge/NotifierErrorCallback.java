package app.bridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils;

import on.k_2;

public final class NotifierErrorCallback implements DevicePigeonUtils.VoidResult {
    @Override
    public void success() {
    }

    /**
     * Errors sending notifier values are discarded without logging.
     */
    @Override
    public void error(Throwable error) {
        k_2.g(error, "error");
    }
}
