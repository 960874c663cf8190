// Stand-in for the Flutter embedding's FlutterEngineGroup (a type only).
package io.flutter.embedding.engine;

public class FlutterEngineGroup {
}
