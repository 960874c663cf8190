/*
 * Reply handler for lifecycle notifications sent to Flutter: success is ignored and a failed
 * delivery is only logged.
 */
package app.bridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.LifecyclePigeons;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

public final class LifecycleCallback implements LifecyclePigeons.LifecycleReply {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
        Logger.error(error, "LifecyclePigeonImpl: lifecycleDidChange error");
    }
}
