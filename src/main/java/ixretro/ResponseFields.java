package ixretro;

import ba.d_2;
import java.io.Serializable;

/**
 * Both descriptors use field id 1 and differ only in type code, 11 against 12.
 */
public final class ResponseFields
implements Serializable
{
    public static final d_2 stringField = new d_2((byte) 11, (short) 1);
    public static final d_2 structField = new d_2((byte) 12, (short) 1);
}
