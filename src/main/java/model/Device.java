/*
 * Holds a discovered device and writes it as a Thrift struct with fields 1 to 9. The copy
 * constructor also copies the nested extended info and each route, so edits to the copy's routes
 * do not reach the original. putRoute creates the route map on first use. write skips null
 * strings, a null struct and a null route map, but always writes type and version.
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

/**
 * A device found by discovery, keyed by its uuid. Its routes are keyed by transport id ("inet",
 * "cloud"). Thrift fields: 1 uuid .. 5 region, 6 type, 7 version, 8 extendedInfo, 9 routes.
 */
public final class Device extends Struct {
    public String uuid;
    public String name;
    public String account;
    public String family;
    public String region;
    public int type;
    public int version;
    public ExtendedInfo extendedInfo;
    public Map<String, Route> routes;

    public Device() {
    }

    /** A deep copy: its extended info and routes are copies too. */
    public Device(Device other) {
        uuid = other.uuid;
        name = other.name;
        account = other.account;
        family = other.family;
        region = other.region;
        type = other.type;
        version = other.version;
        extendedInfo = other.extendedInfo == null ? null : new ExtendedInfo(other.extendedInfo);
        // A null route map stays null in the copy rather than becoming empty, so write still omits
        // field 9 for the copy.
        if (other.routes != null) {
            routes = new HashMap<>();
            for (Map.Entry<String, Route> e : other.routes.entrySet()) {
                putRoute(e.getKey(), new Route(e.getValue()));
            }
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void putRoute(String transportId, Route route) {
        if (routes == null) {
            routes = new HashMap<>();
        }
        // A second route under the same transport id replaces the first.
        routes.put(transportId, route);
    }

    @Override
    public void write(TProtocol p) throws TException {
        p.writeStructBegin(new TStruct("Device"));
        string(p, 1, uuid);
        string(p, 2, name);
        string(p, 3, account);
        string(p, 4, family);
        string(p, 5, region);
        // An int has no unset state here, so 0 is written like any other value.
        i32(p, 6, type);
        i32(p, 7, version);
        struct(p, 8, extendedInfo);
        if (routes != null) {
            p.writeFieldBegin(new TField("routes", TType.MAP, (short) 9));
            p.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, routes.size()));
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                p.writeString(e.getKey());
                // Route.write emits the nested struct's own begin, stop and end markers.
                e.getValue().write(p);
            }
            p.writeMapEnd();
            p.writeFieldEnd();
        }
        p.writeFieldStop();
        p.writeStructEnd();
    }
}
