/*
 * Holds one shared Flutter login callback API, set by initBridge; reading bridge before that call
 * throws.
 */
package app.bridge2

import io.flutter.plugin.common.BinaryMessenger

abstract class LoginBridgeHolder {
    companion object {
        lateinit var bridge: OneClickLoginPigeon.LoginFlutterApi
            private set

        fun initBridge(argBinaryMessenger: BinaryMessenger) {
            bridge = OneClickLoginPigeon.LoginFlutterApi(argBinaryMessenger)
        }
    }
}
