package flutter;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * Receives the FlutterJNI instance when it is attached.
 */
public interface FlutterJniListener {
    void onAttach(FlutterJNI flutterJNI);
}
