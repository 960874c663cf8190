/*
 * Holds one process-wide Flutter-side push link API, built from a messenger by setBridge; reading
 * bridge throws until setBridge has run.
 */
package app.bridge

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.PushLinkerApi
import io.flutter.plugin.common.BinaryMessenger

abstract class PushLinkerBridgeHolder {
    companion object {
        lateinit var bridge:PushLinkerApi.PushLinkerFlutterApi
            private set

        fun setBridge(argBinaryMessenger:BinaryMessenger) {
            bridge = PushLinkerApi.PushLinkerFlutterApi(argBinaryMessenger) }
    }
}
