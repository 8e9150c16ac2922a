/*
 * Null-tolerant string helpers. isEmpty treats null and "" alike, and areEqual compares text with
 * two nulls counting as equal.
 */
package text;

import java.util.Objects;

/** String checks that treat null as empty. */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True when both are null or both hold the same text. */
    public static boolean areEqual(String a, String b) {
        return Objects.equals(a, b);
    }
}
