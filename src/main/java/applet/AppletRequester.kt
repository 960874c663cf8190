package applet

/**
 * Suspending applet requests; each result is delivered through the continuation.
 */
interface AppletRequester {
    suspend fun request(url: String): Any?

    /**
     * Uses the same continuation-based delivery as request, but also passes the map.
     */
    suspend fun requestWithParams(url: String, params: Map<String, Any?>): Any?
}
