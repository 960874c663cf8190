/*
 * Converts any object to a number or to text by parsing its trimmed toString. Null input or any
 * parse failure gives the default, which is 0 for the plain variants.
 */
package app.utils;

public abstract class ValueParser {

    public static double toDouble(Object value){
        return toDoubleOr(value, 0);
    }


    public static double toDoubleOr(Object value, int defaultValue){
        if (value == null) {
            return defaultValue;
        }

        try {
            return Double.parseDouble(value.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }


    public static int toInt(Object value){
        return toIntOr(value, 0);
    }


    public static int toIntOr(Object value, int defaultValue){
        if (value == null) {
            return defaultValue;
        }

        try {
            String str = value.toString().trim();
            if (str.contains(".")) {
                // A string with a dot is cut at its last dot, truncating toward zero. "12.9" gives
                // 12 and "-3.5" gives -3, while "1.2.3" leaves "1.2", which fails and returns the
                // default.
                return Integer.parseInt(str.substring(0, str.lastIndexOf(".")));
            }

            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }


    public static long toLong(Object value){
        return toLongOr(value, 0);
    }


    public static long toLongOr(Object value, long defaultValue){
        if (value == null) {
            return defaultValue;
        }

        try {
            String str = value.toString().trim();
            if (str.contains(".")) {
                // Same truncation at the last dot as toIntOr, with long range.
                return Long.parseLong(str.substring(0, str.lastIndexOf(".")));
            }

            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }


    public static String toText(Object value) {
        // A null value throws on toString, and the catch turns that into an empty string.
        try {
            return value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
