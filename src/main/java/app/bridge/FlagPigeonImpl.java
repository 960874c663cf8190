/*
 * Forwards Flutter's readiness flag to the PushLinkHandler singleton, which turns its link
 * handling on or off; readyToHandler unboxes the flag and passes it through.
 */
package app.bridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.PushLinkerApi;

import app.link.PushLinkHandler;

public final class FlagPigeonImpl implements PushLinkerApi.PushLinkerHostApi {
    @Override
    public void readyToHandler(Boolean enabled) {
        setLinkHandlingEnabled(enabled.booleanValue());
    }

    public void setLinkHandlingEnabled(boolean enabled) {
        PushLinkHandler.INSTANCE.setEnabled(enabled);
    }
}
