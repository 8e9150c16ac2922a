/*
 * Holds three unnamed field descriptors: a struct at id 1, a string at id 2 and a struct at id 0.
 */
package ixretro;

import org.apache.thrift.protocol.TField;
import java.io.Serializable;

public final class ServiceEndpointFields
implements Serializable
{
    public static final TField deviceField = new TField("", (byte) 12, (short) 1);
    public static final TField nameField = new TField("", (byte) 11, (short) 2);
    public static final TField stopField = new TField("", (byte) 12, (short) 0);
}
