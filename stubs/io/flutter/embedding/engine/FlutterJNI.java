// Stand-in for the Flutter embedding's FlutterJNI (a type only; there is no native engine).
package io.flutter.embedding.engine;

public class FlutterJNI {
}
