/*
 * Holds FlutterEngine objects by string id in one lazily created shared HashMap. A put with a null
 * engine deletes the id, and remove simply routes through put.
 */
package app.engine;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

public class EngineCache {
    public static EngineCache instance;
    public final Map<String, FlutterEngine> engines;

    /**
     * Builds the shared instance on the first call; later calls return that same object unless the
     * public field is reassigned.
     */
    public static EngineCache getInstance() {
        if (instance == null) {
            instance = new EngineCache();
        }
        return instance;
    }

    public EngineCache() {
        engines = new HashMap<>();
    }

    public FlutterEngine get(String id) {
        return engines.get(id);
    }

    // A null engine removes the entry.
    public void put(String id, FlutterEngine engine) {
        if (engine != null) {
            engines.put(id, engine);
        } else {
            engines.remove(id);
        }
    }

    public void remove(String id) {
        put(id, null);
    }
}
