/*
 * Serializes a device's string property map as a Thrift struct with a single map field. The copy
 * constructor builds a new HashMap of the entries, so the copy's map can change on its own.
 */
package model;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/** Named properties of a device (Thrift field 1, a string map). */
public final class Details extends Struct {
    public Map<String, String> values;

    public Details() {
    }

    public Details(Details other) {
        values = other.values == null ? null : new HashMap<>(other.values);
    }

    @Override
    public void write(TProtocol p) throws TException {
        p.writeStructBegin(new TStruct("Details"));
        // A null map writes no field, leaving only the stop marker; an empty map still writes a
        // map of size 0.
        if (values != null) {
            p.writeFieldBegin(new TField("values", TType.MAP, (short) 1));
            p.writeMapBegin(new TMap(TType.STRING, TType.STRING, values.size()));
            // Entries go out in HashMap iteration order, which is not fixed.
            for (Map.Entry<String, String> e : values.entrySet()) {
                p.writeString(e.getKey());
                p.writeString(e.getValue());
            }
            p.writeMapEnd();
            p.writeFieldEnd();
        }
        p.writeFieldStop();
        p.writeStructEnd();
    }
}
