package applet;

/** Clamps the applet index to a valid range. */
public final class IndexValidator {
    public static final IndexValidator INSTANCE = new IndexValidator();

    /** Returns index if it is in 0..2, otherwise 0. */
    public int clampIndex(int index) {
        // Example: clampIndex(3) and clampIndex(-1) both return 0.
        if (index >= 0 && index < 3) {
            return index;
        }
        return 0;
    }
}
