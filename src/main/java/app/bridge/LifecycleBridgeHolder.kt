/*
 * Holds a single shared LifecycleFlutterApi in the companion object; each init call replaces it
 * with one on the given messenger, and getBridge throws if init never ran.
 */
package app.bridge

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.LifecyclePigeons.LifecycleFlutterApi
import io.flutter.plugin.common.BinaryMessenger

abstract class LifecycleBridgeHolder {
    companion object{
        private lateinit var bridge:LifecycleFlutterApi

        fun getBridge(): LifecycleFlutterApi {
            return bridge
        }

        fun init(argBinaryMessenger: BinaryMessenger){
            this.bridge = LifecycleFlutterApi(argBinaryMessenger)
        }
    }
}
