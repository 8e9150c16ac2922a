package ixretro;

import aa.c_2;
import aa.g_2;
import aa.j_2;
import aa.k_2;
import ba.d_2;
import ba.f_2;
import ba.h;
import ba.i_2;
import ba.l_2;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Client side of two calls that each write one request, read one reply from inputProtocol and
 * return the boolean carried in that reply.
 */
public final class DeviceService2
{
    /**
     * Request layout for servicesUpdate: attributes goes as field 1 with type code 13, and
     * services as field 2 with type code 15.
     */
    public static final class ServicesUpdateFields
    implements Serializable
    {
        public static final d_2 attributesField = new d_2((byte) 13, (short) 1);
        public static final d_2 servicesField = new d_2((byte) 15, (short) 2);
    }

    /**
     * Request layout for refreshComplete: attributes is its only field, id 1, with the same type
     * code as in servicesUpdate.
     */
    public static final class RefreshCompleteFields
    implements Serializable
    {
        public static final d_2 attributesField = new d_2((byte) 13, (short) 1);
    }

    public interface Iface
    {
        public abstract boolean refreshComplete(Map<String, String> attributes)
            throws g_2;

        public abstract boolean servicesUpdate(Map<String, String> attributes, List<ServiceEndpointData> services)
            throws g_2;
    }

    public static final class Client
    implements Iface,
        j_2
    {
        /**
         * Factory passes the same protocol object for both directions; the constructor also
         * accepts separate input and output protocols.
         */
        public i_2 inputProtocol;
        public i_2 outputProtocol;
        /**
         * Raised by one before every request. The reply must echo the new value or the call fails
         * with code 4.
         */
        public int seqId;

        public static final class Factory
        implements k_2
        {
            @Override
            public final j_2 a(i_2 protocol)
            {
                Client client = new Client(protocol, protocol);
                return client;
            }
        }

        public Client(i_2 input, i_2 output)
        {
            this.inputProtocol = input;
            this.outputProtocol = output;
        }

        @Override
        public final boolean refreshComplete(Map<String, String> attributes)
            throws g_2
        {
            h msg = new h("refreshComplete", (byte) 1, ++this.seqId);
            this.outputProtocol.G(msg);
            i_2 op = this.outputProtocol;

            d_2 field;
            ba.g_2 _map;
            op.J();
            // A null map leaves field 1 out entirely. An empty map still writes the field, with a
            // count of 0.
            if (attributes != null)
            {
                field = RefreshCompleteFields.attributesField;
                op.w(field);
                // The count is taken before the loop, so the map must not change until the loop
                // ends, or the count and the entries written disagree.
                _map = new ba.g_2((byte) 11, (byte) 11,
                    attributes.size());
                op.E(_map);
                for (Map.Entry<String, String> e : attributes.entrySet())
                {
                    op.I(e.getKey());
                    op.I(e.getValue());
                }
                op.F();
                op.x();
            }
            op.y();
            op.K();

            this.outputProtocol.H();
            this.outputProtocol.a.c();

            i_2 ip = this.inputProtocol;
            h inputMessage = ip.o();
            // message type 3 means the server answered with an exception
            if (inputMessage.b == 3)
            {
                c_2 applicationException =
                    c_2.a(this.inputProtocol);
                // The same closing call p() runs before the throw as on the normal path, so both
                // exits leave the input in the same state.
                this.inputProtocol.p();
                throw applicationException;
            }
            // Rejects a reply to any other request. For example, if seqId 7 was sent and 6 comes
            // back, the call fails.
            if (inputMessage.c != this.seqId)
            {
                throw new c_2(
                    4,
                    "refreshComplete failed: out of sequence response");
            }

            boolean result = false;
            boolean _haveresult = false;

            ip = this.inputProtocol;
            ip.t();
            while (true)
            {
                d_2 schemeField = ip.f();
                // A field with type code 0 ends the read loop. Anything read after it belongs to
                // the enclosing message.
                if (schemeField.a == 0)
                {
                    break;
                }
                switch (schemeField.b)
                {
                    case 0:
                        // field 0 carries the boolean return value
                        if (schemeField.a == 2)
                        {
                            result = ip.c();
                            _haveresult = true;
                        }
                        else
                        {
                            // Field 0 with a type code other than 2 goes to l_2.a instead of being
                            // read, so the result stays unset.
                            l_2.a(ip, schemeField.a);
                        }
                        break;
                    default:
                        // Field ids other than 0 also go to l_2.a and never set the result.
                        l_2.a(ip, schemeField.a);
                }
                ip.g();
            }
            ip.u();
            this.inputProtocol.p();

            // A reply with no boolean field 0 fails with code 5 rather than quietly returning
            // false.
            if (_haveresult)
            {
                return result;
            }
            throw new c_2(
                5,
                "refreshComplete failed: unknown result");
        }

        @Override
        public final boolean servicesUpdate(Map<String, String> attributes, List<ServiceEndpointData> services)
            throws g_2
        {
            h msg =
                new h("servicesUpdate", (byte) 1, ++this.seqId);
            this.outputProtocol.G(msg);
            i_2 op = this.outputProtocol;

            d_2 field;
            ba.g_2 _map;
            op.J();
            if (attributes != null)
            {
                field = ServicesUpdateFields.attributesField;
                op.w(field);
                _map = new ba.g_2((byte) 11, (byte) 11,
                    attributes.size());
                op.E(_map);
                for (Map.Entry<String, String> e : attributes.entrySet())
                {
                    op.I(e.getKey());
                    op.I(e.getValue());
                }
                op.F();
                op.x();
            }
            // A null list leaves field 2 out. A null element would throw NullPointerException at
            // write.
            if (services != null)
            {
                field = ServicesUpdateFields.servicesField;
                op.w(field);
                // Element type code 12 matches the elements, which write themselves through
                // ServiceEndpointData.write.
                f_2 _list =
                    new f_2((byte) 12, services.size());
                op.C(_list);
                for (ServiceEndpointData serviceEndpointData : services)
                {
                    serviceEndpointData.write(op);
                }
                op.D();
                op.x();
            }
            op.y();
            op.K();

            this.outputProtocol.H();
            this.outputProtocol.a.c();

            i_2 ip = this.inputProtocol;
            h inputMessage = ip.o();
            // message type 3 means the server answered with an exception
            if (inputMessage.b == 3)
            {
                c_2 applicationException =
                    c_2.a(this.inputProtocol);
                this.inputProtocol.p();
                throw applicationException;
            }
            if (inputMessage.c != this.seqId)
            {
                throw new c_2(
                    4,
                    "servicesUpdate failed: out of sequence response");
            }

            boolean result = false;
            boolean _haveresult = false;

            ip = this.inputProtocol;
            ip.t();
            while (true)
            {
                d_2 schemeField = ip.f();
                if (schemeField.a == 0)
                {
                    break;
                }
                switch (schemeField.b)
                {
                    case 0:
                        // field 0 carries the boolean return value
                        if (schemeField.a == 2)
                        {
                            result = ip.c();
                            _haveresult = true;
                        }
                        else
                        {
                            l_2.a(ip, schemeField.a);
                        }
                        break;
                    default:
                        l_2.a(ip, schemeField.a);
                }
                ip.g();
            }
            ip.u();
            this.inputProtocol.p();

            if (_haveresult)
            {
                return result;
            }
            throw new c_2(
                5,
                "servicesUpdate failed: unknown result");
        }
    }
}
