/*
 * Holds outgoing links until markReady is called, then sends them over the file-linker bridge.
 * Before readiness only the most recently dispatched URL is kept, and an empty pending URL sends
 * nothing.
 */
package app.link;

import app.bridge.FileLinkerBridgeHolder;

public final class LinkBridge {
    public static final LinkBridge INSTANCE = new LinkBridge();
    public static boolean flutterReady;
    public static String pendingUrl = "";

    public final void markReady() {
        flutterReady = true;
        if (pendingUrl.length() == 0) {
            return;
        }
        dispatchUrl(pendingUrl);
    }

    public final void dispatchUrl(String url) {
        if (flutterReady) {
            FileLinkerBridgeHolder.Companion.getBridge().sendLink(url, new LinkReadyCallback());
        } else {
            pendingUrl = url;
        }
    }
}
