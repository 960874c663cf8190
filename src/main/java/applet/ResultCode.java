/*
 * Enumerates success and failure outcomes, carrying the ints 1 and 2.
 */
package applet;

public enum ResultCode {
    SUCCESS(1),
    FAIL(2);
    
    private final int value;
    
    ResultCode(int i) {
        this.value = i;
    }
    
    public static ResultCode[] getAll() {
        return values();
    }
}
