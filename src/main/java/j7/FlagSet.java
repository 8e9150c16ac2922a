package j7;

import android.util.SparseBooleanArray;

/** A set of flags: those set true in the array. */
public final class a_2 {
    public final SparseBooleanArray flags;

    public a_2(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
