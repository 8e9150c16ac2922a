/*
 * Carries one service endpoint, made of a device, its service description and a list of channel id
 * strings, as a Thrift struct that can be written to a protocol. Any of the three fields may be
 * null; write leaves null fields out, and equals, hashCode and toString each treat null as a
 * distinct state. DeviceService2.Client.servicesUpdate writes each element of its services list
 * through write.
 */
package ixretro;

import model.Device;
import model.ServiceDescription;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.List;

public final class ServiceEndpointData
implements Serializable
{
    /**
     * Public and mutable; equals and hashCode read the current values, so changing a field after
     * the object is stored in a hash-based collection changes its hash.
     */
    public Device device;
    public ServiceDescription serviceDescription;
    public List<String> channelIds;

    /**
     * The id, not the name, identifies each member on the wire; type 12 is struct and 15 is list,
     * and write emits members in id order 1, 2, 3.
     */
    public static final TField deviceFieldDesc = new TField("device", (byte) 12, (short) 1);
    public static final TField serviceDescriptionFieldDesc = new TField("serviceDescription", (byte) 12, (short) 2);
    public static final TField channelIdsFieldDesc = new TField("channelIds", (byte) 15, (short) 3);

    public ServiceEndpointData()
    {
    }

    /**
     * Stores the given references as they are, including the caller's list, so later changes to
     * that list show up in this object.
     */
    public ServiceEndpointData(Device _device,
        ServiceDescription _serviceDescription, List<String> _channelIds)
    {
        this.device = _device;
        this.serviceDescription = _serviceDescription;
        this.channelIds = _channelIds;
    }

    public final void write(TProtocol oprot)
        throws TException
    {
        oprot.writeStructBegin(new TStruct("ServiceEndpointData"));

        // Each member is written only when non-null, so an object with all three null writes just
        // the struct begin, the stop marker and the struct end.
        if (this.device != null)
        {
            oprot.writeFieldBegin(deviceFieldDesc);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.serviceDescription != null)
        {
            oprot.writeFieldBegin(serviceDescriptionFieldDesc);
            this.serviceDescription.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.channelIds != null)
        {
            oprot.writeFieldBegin(channelIdsFieldDesc);
            // write header
            oprot.writeListBegin(new TList((byte) 11,
                this.channelIds.size()));
            for (String channelId : this.channelIds)
            {
                oprot.writeString(channelId);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public final boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }
        
        if (other instanceof ServiceEndpointData)
        {
            ServiceEndpointData v =
                (ServiceEndpointData) other;

            boolean bDevice1 = this.device != null;
            boolean bDevice2 = v.device != null;
            // Both null counts as equal and the check moves on; exactly one null, or two unequal
            // values, returns false at once.
            if (bDevice1 || bDevice2)
            {
                if (!bDevice1 || !bDevice2 || !this.device.equals(v.device))
                {
                    return false;
                }
            }
            boolean bServiceDescription1 = this.serviceDescription != null;
            boolean bServiceDescription2 = v.serviceDescription != null;
            if (bServiceDescription1 || bServiceDescription2)
            {
                if (!bServiceDescription1 || !bServiceDescription2
                    || !this.serviceDescription.equals(v.serviceDescription))
                {
                    return false;
                }
            }
            boolean bChannelIds1 = this.channelIds != null;
            boolean bChannelIds2 = v.channelIds != null;
            if (bChannelIds1 || bChannelIds2)
            {
                if (!bChannelIds1 || !bChannelIds2
                    || !this.channelIds.equals(v.channelIds))
                {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public final int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean _flag;

        // The presence flag is appended before the value, so a null member and a present one
        // contribute differently to the hash.
        _flag = this.device != null;
        builder.append(_flag);
        if (_flag)
        {
            builder.append(this.device);
        }

        _flag = this.serviceDescription != null;
        builder.append(_flag);
        if (_flag)
        {
            builder.append(this.serviceDescription);
        }

        _flag = this.channelIds != null;
        builder.append(_flag);
        if (_flag)
        {
            builder.append(this.channelIds);
        }

        return builder.toHashCode();
    }

    @Override
    public final String toString()
    {
        // Nulls print as the literal null and other members use their own toString, e.g.
        // ServiceEndpointData(device:null, serviceDescription:null, channelIds:[a, b]).
        StringBuffer buffer = new StringBuffer("ServiceEndpointData(");
        buffer.append("device:");
        if (this.device == null)
        {
            buffer.append("null");
        }
        else
        {
            buffer.append(this.device);
        }
        buffer.append(", ");
        buffer.append("serviceDescription:");
        if (this.serviceDescription == null)
        {
            buffer.append("null");
        }
        else
        {
            buffer.append(this.serviceDescription);
        }
        buffer.append(", ");
        buffer.append("channelIds:");
        if (this.channelIds == null)
        {
            buffer.append("null");
        }
        else
        {
            buffer.append(this.channelIds);
        }
        buffer.append(")");
        return buffer.toString();
    }
}
