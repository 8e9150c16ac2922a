/*
 * Describes one service a device offers and writes it as Thrift fields 1 to 4. serviceId and
 * version are left out when they are null; accessLevel and the 16-bit flags are always written.
 */
package model;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A service a device offers, keyed by its service id. Its access level says who may use it
 * (see util.DeviceUtil). Thrift fields: 1 serviceId, 2 accessLevel, 3 flags, 4 version.
 */
public class ServiceDescription extends Struct {
    public String serviceId;
    public int accessLevel;
    public short flags;
    public String version;

    public ServiceDescription() {
    }

    /**
     * Leaves version null, so a description built with this constructor writes no field 4.
     */
    public ServiceDescription(String serviceId, int accessLevel, short flags) {
        this.serviceId = serviceId;
        this.accessLevel = accessLevel;
        this.flags = flags;
    }

    @Override
    public void write(TProtocol p) throws TException {
        p.writeStructBegin(new TStruct("ServiceDescription"));
        string(p, 1, serviceId);
        i32(p, 2, accessLevel);
        // Written by hand because Struct has no writer for 16-bit fields.
        p.writeFieldBegin(new TField("flags", TType.I16, (short) 3));
        p.writeI16(flags);
        p.writeFieldEnd();
        string(p, 4, version);
        p.writeFieldStop();
        p.writeStructEnd();
    }
}
