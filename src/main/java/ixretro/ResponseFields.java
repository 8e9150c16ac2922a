/*
 * Holds two field descriptors with id 1 and empty names, one typed string (11) and one typed
 * struct (12).
 */
package ixretro;

import org.apache.thrift.protocol.TField;
import java.io.Serializable;

public final class ResponseFields
implements Serializable
{
    public static final TField stringField = new TField("", (byte) 11, (short) 1);
    public static final TField structField = new TField("", (byte) 12, (short) 1);
}
