/*
 * Holds one transport route of a device and writes it as Thrift fields 1 to 6. Null strings are
 * skipped on write, while port and securePort are always written, 0 included. Every field is a
 * string or an int, so the copy constructor gives a fully independent route.
 */
package model;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/** How a device is reached through one transport. Thrift fields 1..6 in the order below. */
public final class Route extends Struct {
    public String name;
    public String metadata;
    public String address;
    public String alternateAddress;
    public int port;
    public int securePort;

    public Route() {
    }

    public Route(Route other) {
        name = other.name;
        metadata = other.metadata;
        address = other.address;
        alternateAddress = other.alternateAddress;
        port = other.port;
        securePort = other.securePort;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSecurePort(int securePort) {
        this.securePort = securePort;
    }

    @Override
    public void write(TProtocol p) throws TException {
        p.writeStructBegin(new TStruct("Route"));
        string(p, 1, name);
        string(p, 2, metadata);
        string(p, 3, address);
        string(p, 4, alternateAddress);
        i32(p, 5, port);
        i32(p, 6, securePort);
        p.writeFieldStop();
        p.writeStructEnd();
    }
}
