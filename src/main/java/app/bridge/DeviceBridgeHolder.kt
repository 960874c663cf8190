/*
 * Holds one process-wide DeviceFlutterApi built from a BinaryMessenger by initialize; bridge is
 * lateinit, so reading it before initialize throws.
 */
package app.bridge

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils
import io.flutter.plugin.common.BinaryMessenger

internal abstract class DeviceBridgeHolder {
    companion object {
        // 全局变量桥接对象
        @JvmStatic
        lateinit var bridge: DevicePigeonUtils.DeviceFlutterApi


        fun initialize(argBinaryMessenger: BinaryMessenger) {
             bridge = DevicePigeonUtils.DeviceFlutterApi(argBinaryMessenger)
        }
    }
}
