/*
 * Reply passed with each link that LinkBridge sends; it discards success and error and only checks
 * that the error is non-null.
 */
package app.link;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.FileLinkerPigeon;

import kotlin.jvm.internal.Intrinsics;

public final class LinkReadyCallback implements FileLinkerPigeon.Reply {
    @Override
    public void success() {
    }

    @Override
    public void error(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
    }
}
