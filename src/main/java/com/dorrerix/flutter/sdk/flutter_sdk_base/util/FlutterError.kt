package com.dorrerix.flutter.sdk.flutter_sdk_base.util

/** An error reported from Dart; its stack trace is set to the Dart frames. */
class FlutterError(message: String) : Exception(message)
