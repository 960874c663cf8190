/*
 * Single-method callback receiving one value of any type, null included.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

/** 自定义回调 */
public interface ObjectCallback {
    void onValue(Object value);

}
