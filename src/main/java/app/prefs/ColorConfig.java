/*
 * Holds one process-wide color, starting as opaque black 0xFF000000, which AppSettings.init
 * replaces with the caller's default color through setColor.
 */
package app.prefs;

public final class ColorConfig {
    public static Integer cachedColor;
    public static final ColorConfig instance = new ColorConfig();
    public static int color = 0xFF000000;

    public final Integer getCachedColor() {
        return cachedColor;
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int value) {
        color = value;
    }
}
