// Stand-in for the Flutter embedding's TextureRegistry (a type only; there is no renderer).
package io.flutter.view;

public interface TextureRegistry {
}
