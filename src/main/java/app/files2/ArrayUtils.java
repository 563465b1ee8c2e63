/*
 * Static helpers that parse bracketed, comma-separated text into string or byte arrays, and copy
 * ranges of arrays into lists or new byte arrays. parseByteArray builds on parseArray, which calls
 * parseBracketedArray without trimming.
 */
package app.files2;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayUtils {

    public static String[] parseArray(String s) {
        return parseBracketedArray(s, false);
    }

    public static List asList(Object... arr) {
        return toListRange(arr, 0, arr.length);
    }

    /**
     * Copies indexes from start (inclusive) to end (exclusive) into a raw ArrayList. When start >=
     * end the list is empty, and an index outside the array throws.
     */
    public static List toListRange(Object[] arr, int start, int end) {
        List list = new ArrayList<>();
        for (int i= start; i < end; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * If end runs past the array, only the available bytes are copied and the rest stay zero. For
     * example, length 4 with start 2 and end 6 gives two copied bytes followed by two zeros.
     */
    public static byte[] subBytes(byte[] arr, int start, int end) {
        int length = end - start;
        if (length < 0) {
            throw new IllegalArgumentException("" + start + " > " + end);
        }
        byte[] newArr = new byte[length];
        System.arraycopy(arr, start, newArr, 0, Math.min(arr.length - start, length));
        return newArr;
    }

    /**
     * Returns null for blank input or input not wrapped in brackets. "[]" yields one empty string,
     * and String.split drops trailing empties, so "[a,]" yields only "a". The dot in the pattern
     * does not match line breaks, so bracketed text spanning lines returns null.
     */
    public static String[] parseBracketedArray(String s, boolean trim) {
        String[] result = null;
        if (!AppUtils.isBlank(s)) {
            s = s.trim();
            if (s.matches("\\[.*\\]")) {
                result = s.substring(1, s.length() - 1).split(",");
                if (trim) {
                    for (int i = 0; i < result.length; i++) {
                        result[i] = result[i].trim();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each item is trimmed here. Unparseable or out-of-range items take defaultValue, so "[1, x,
     * 300]" with default 0 gives 1, 0, 0.
     */
    public static byte[] parseByteArray(String s, byte defaultValue) {
        byte[] result = null;
        String[] items = parseArray(s);
        if (items != null) {
            result = new byte[items.length];
            for (int i = 0; i < items.length; i++) {
                try {
                    result[i] = Byte.parseByte(items[i].trim());
                } catch (NumberFormatException ex) {
                    result[i] = defaultValue;
                }
            }
        }
        return result;
    }

}
