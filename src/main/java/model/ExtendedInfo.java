/*
 * Holds a device's description of itself and writes it as Thrift fields 1 to 7, skipping each null
 * string and a null details struct. The copy constructor shares the immutable strings and copies
 * the details, so the details map can be edited on one copy without affecting the other.
 */
package model;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/** What a device tells of itself. Thrift fields 1..7 in the order below. */
public final class ExtendedInfo extends Struct {
    public String manufacturer;
    public String modelName;
    public String osName;
    public String osVersion;
    public String productId;
    public String serialNumber;
    public Details details;

    public ExtendedInfo() {
    }

    /** A deep copy: the details are copied too. */
    public ExtendedInfo(ExtendedInfo other) {
        manufacturer = other.manufacturer;
        modelName = other.modelName;
        osName = other.osName;
        osVersion = other.osVersion;
        productId = other.productId;
        serialNumber = other.serialNumber;
        // A null details stays null, so write still omits field 7 for the copy.
        details = other.details == null ? null : new Details(other.details);
    }

    @Override
    public void write(TProtocol p) throws TException {
        p.writeStructBegin(new TStruct("ExtendedInfo"));
        string(p, 1, manufacturer);
        string(p, 2, modelName);
        string(p, 3, osName);
        string(p, 4, osVersion);
        string(p, 5, productId);
        string(p, 6, serialNumber);
        struct(p, 7, details);
        p.writeFieldStop();
        p.writeStructEnd();
    }
}
