package ixretro;

import ba.d_2;
import java.io.Serializable;

/**
 * stopField alone uses field id 0. The other two use ids 1 and 2.
 */
public final class ServiceEndpointFields
implements Serializable
{
    public static final d_2 deviceField = new d_2((byte) 12, (short) 1);
    public static final d_2 nameField = new d_2((byte) 11, (short) 2);
    public static final d_2 stopField = new d_2((byte) 12, (short) 0);
}
