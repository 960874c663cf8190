// Stand-in for the Flutter embedding's PlatformViewRegistry (a type only; no platform views here).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
}
