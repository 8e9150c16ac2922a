/*
 * Base for the model's Thrift structs. Each subclass writes its own fields with the shared helpers
 * below, and equality, hashing and printing come from reflection over all fields. Because equality
 * compares field by field, two separately built devices with the same values are equal, and
 * DeviceCallback's equality relies on this.
 */
package model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;

/**
 * Base of the model's Thrift structs: equal when all fields are equal, printed with all fields,
 * and the field writers their write methods share.
 */
public abstract class Struct implements Serializable {

    /** Writes a string field when the value is set. */
    static void string(TProtocol p, int id, String value) throws TException {
        if (value != null) {
            // The field name is left empty; Thrift's binary and compact protocols identify a field
            // by its id and type, not by its name.
            p.writeFieldBegin(new TField("", TType.STRING, (short) id));
            p.writeString(value);
            p.writeFieldEnd();
        }
    }

    static void i32(TProtocol p, int id, int value) throws TException {
        // There is no null check because an int is always present, so this field is always
        // written.
        p.writeFieldBegin(new TField("", TType.I32, (short) id));
        p.writeI32(value);
        p.writeFieldEnd();
    }

    /** Writes a struct field when the value is set. */
    static void struct(TProtocol p, int id, Struct value) throws TException {
        if (value != null) {
            p.writeFieldBegin(new TField("", TType.STRUCT, (short) id));
            value.write(p);
            p.writeFieldEnd();
        }
    }

    public abstract void write(TProtocol p) throws TException;

    @Override
    public boolean equals(Object o) {
        // Compares every non-static, non-transient field, using each nested struct's or map's own
        // equals.
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public int hashCode() {
        // Reads the same fields as equals so the two stay consistent; a struct changed while it is
        // a hash key will no longer be found in that map.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
