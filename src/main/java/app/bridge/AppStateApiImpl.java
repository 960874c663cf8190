/*
 * Forwards the Flutter side's ready signal from the file-linker host API to LinkBridge by marking
 * it ready.
 */
package app.bridge;

import base.BasePlugin;
import app.link.LinkBridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.FileLinkerPigeon;

public final class AppStateApiImpl extends BasePlugin implements FileLinkerPigeon.FileLinkerHostApi {
    @Override
    public void readyToHandler() {
        LinkBridge.INSTANCE.markReady();
    }
}
