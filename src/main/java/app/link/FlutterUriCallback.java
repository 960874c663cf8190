/*
 * Receives the outcome of passing one URI to the push-link bridge and logs it under the same tag
 * that PushLinkHandler uses. Both logs are written only once PushLinkHandler is ready, and any
 * exception from logging is swallowed.
 */
package app.link;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.PushLinkerApi;

import app.upload.AppLogger;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class FlutterUriCallback implements PushLinkerApi.VoidResult {
    public final String uri;

    public FlutterUriCallback(String uri) {
        this.uri = uri;
    }

    @Override
    public void onSuccess() {
        if (PushLinkHandler.isReady()) {
            try {
                AppLogger.INSTANCE.log("[pushLinkLog] Flutter callback completed: uri=" + uri);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (PushLinkHandler.isReady()) {
            try {
                StringBuilder append = new StringBuilder("[pushLinkLog] Flutter callback failed: uri=").append(uri).append(" error=");
                String message = error.getMessage();
                // A missing error message is written as the text null, so the log line keeps its
                // shape.
                if (message == null) {
                    message = "null";
                }
                AppLogger.INSTANCE.log(append.append(message).toString());
            } catch (Exception e) {
                // 忽略日志异常
            }
        }
        // Unlike the log, the Timber report runs whether or not the handler is ready.
        Timber.e(error);
    }
}
