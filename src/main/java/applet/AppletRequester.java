package applet;

import java.util.Map;

import kotlin.coroutines.Continuation;

/**
 * Suspending applet requests; each result is delivered through the continuation.
 */
public interface AppletRequester {
    Object request(String url, Continuation continuation);
    
    /**
     * Uses the same continuation-based delivery as request, but also passes the map.
     */
    Object requestWithParams(String url, Map<String, ?> map, Continuation continuation);
}
