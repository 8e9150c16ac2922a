/*
 * Converts a kind numbered from 1 into a position from 0; for example, kind 3 gives 2.
 */
package enums;

/** Kinds numbered from 1. */
public final class IntEnum {
    private IntEnum() {
    }

    /** The position of a kind among them, from 0. */
    public static int ordinal(int kind) {
        return kind - 1;
    }
}
