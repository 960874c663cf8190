/*
 * Holds one static method that does nothing when called; the class keeps no state.
 */
package recording;

public abstract class NoOpHelper {
    public static void noOp() {
        
    }
}
