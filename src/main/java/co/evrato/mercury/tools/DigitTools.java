package co.evrato.mercury.tools;

public class DigitTools {

    private DigitTools() {
    }

    /**
     * True when the whole string parses as a decimal int; null, empty and out-of-range values are
     * false.
     */
    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
