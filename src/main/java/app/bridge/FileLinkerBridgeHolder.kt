/*
 * Keeps one process-wide FileLinkerApi bound to a Flutter BinaryMessenger; init must run before
 * getBridge, since reading the unset lateinit property throws.
 */
package app.bridge

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.FileLinkerPigeon.FileLinkerApi
import io.flutter.plugin.common.BinaryMessenger

abstract class FileLinkerBridgeHolder {
    companion object{
        private lateinit var bridge:FileLinkerApi

        fun getBridge(): FileLinkerApi {
            return bridge
        }

        fun init(argBinaryMessenger: BinaryMessenger){
            this.bridge = FileLinkerApi(argBinaryMessenger)
        }
    }
}
