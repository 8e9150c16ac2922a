/*
 * Wraps a SparseBooleanArray as a set of flags; the array is kept as given, not copied.
 */
package j7;

import android.util.SparseBooleanArray;

/** A set of flags: those set true in the array. */
public final class FlagSet {
    public final SparseBooleanArray flags;

    public FlagSet(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
