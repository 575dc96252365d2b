package app.common.util;

public class StringChecks {

    /**
     * True for null or empty text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
