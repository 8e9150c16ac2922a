package ixretro;

import aa.a_2;
import aa.g_2;
import ba.d_2;
import ba.f_2;
import ba.i_2;
import java.io.Serializable;
import java.util.List;

/**
 * Three optional parts. Any may be null; a null part is left out by write, equals only null in
 * equals and prints as "null".
 */
public final class ServiceEndpointData
implements Serializable
{
    public Device device;
    public Service serviceDescription;
    public List<String> channelIds;

    public static final d_2 deviceFieldDesc = new d_2((byte) 12, (short) 1);
    public static final d_2 serviceDescriptionFieldDesc = new d_2((byte) 12, (short) 2);
    public static final d_2 channelIdsFieldDesc = new d_2((byte) 15, (short) 3);

    public ServiceEndpointData()
    {
    }

    public ServiceEndpointData(Device _device,
        Service _serviceDescription, List<String> _channelIds)
    {
        this.device = _device;
        this.serviceDescription = _serviceDescription;
        this.channelIds = _channelIds;
    }

    /**
     * Parts are written in id order 1, 2, 3, each only when non-null, so an all-null instance
     * writes only the struct start and end.
     */
    public final void write(i_2 oprot)
        throws g_2
    {
        oprot.J();

        if (this.device != null)
        {
            oprot.w(deviceFieldDesc);
            this.device.write(oprot);
            oprot.x();
        }
        if (this.serviceDescription != null)
        {
            oprot.w(serviceDescriptionFieldDesc);
            this.serviceDescription.write(oprot);
            oprot.x();
        }
        if (this.channelIds != null)
        {
            oprot.w(channelIdsFieldDesc);
            // write header
            oprot.C(new f_2((byte) 11,
                this.channelIds.size()));
            // The count written in the header is the list size taken just before, so the list must
            // not change while this loop runs.
            for (String channelId : this.channelIds)
            {
                oprot.I(channelId);
            }
            oprot.D();
            oprot.x();
        }
        oprot.y();
        oprot.K();
    }

    @Override
    public final boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }
        
        // The class is final, so instanceof matches only this exact class, and equals stays
        // symmetric.
        if (other instanceof ServiceEndpointData)
        {
            ServiceEndpointData v =
                (ServiceEndpointData) other;

            // A part matches when both sides are null, or both are non-null and equal. A null on
            // one side only returns false.
            boolean bDevice1 = this.device != null;
            boolean bDevice2 = v.device != null;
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
        a_2 builder = new a_2();

        boolean _flag;

        // A presence flag goes in before each value. Hashing then follows the same null rules as
        // equals, so equal instances feed identical input to the builder.
        _flag = this.device != null;
        builder.d(_flag);
        if (_flag)
        {
            builder.b(this.device);
        }

        _flag = this.serviceDescription != null;
        builder.d(_flag);
        if (_flag)
        {
            builder.b(this.serviceDescription);
        }

        _flag = this.channelIds != null;
        builder.d(_flag);
        if (_flag)
        {
            builder.b(this.channelIds);
        }

        return builder.a;
    }

    @Override
    public final String toString()
    {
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
