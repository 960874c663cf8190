/*
 * Stores one UploaderFlutterApi for the whole process, created by init from a BinaryMessenger;
 * calling getBridge before init throws UninitializedPropertyAccessException.
 */
package app.bridge

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.UploaderPigeonUtils.UploaderFlutterApi
import io.flutter.plugin.common.BinaryMessenger

abstract class UploaderBridgeHolder {
    companion object{
        private lateinit var bridge:UploaderFlutterApi

        fun getBridge(): UploaderFlutterApi {
            return bridge
        }

        fun init(argBinaryMessenger: BinaryMessenger){
            this.bridge = UploaderFlutterApi(argBinaryMessenger)
        }
    }
}
