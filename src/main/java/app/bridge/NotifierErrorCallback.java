/*
 * Reply handler that ignores both outcomes of a bridge call; error only checks its argument for
 * null.
 */
package app.bridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils;

import kotlin.jvm.internal.Intrinsics;

public final class NotifierErrorCallback implements DevicePigeonUtils.VoidResult {
    @Override
    public void success() {
    }

    @Override
    public void error(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
    }
}
