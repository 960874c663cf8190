package applet;

import java.util.Map;

import coroutines.f_2;

/**
 * Suspending applet requests; each result is delivered through the continuation.
 */
public interface AppletRequester {
    Object request(String url, f_2 continuation);
    
    /**
     * Uses the same continuation-based delivery as request, but also passes the map.
     */
    Object requestWithParams(String url, Map<String, ?> map, f_2 continuation);
}
