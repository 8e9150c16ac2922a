/*
 * Implements the client side of a two-call Thrift service, refreshComplete and servicesUpdate,
 * each taking a string-to-string attribute map and returning a boolean. Each call writes a CALL
 * message holding a numbered argument struct on the output protocol, flushes the transport, then
 * reads the reply from the input protocol. The two field-descriptor holder classes supply argument
 * field ids and types, and ServiceEndpointData writes each element of the services list itself.
 * Both methods share the seqId counter of one Client, so a reply is accepted only if its sequence
 * id matches the most recent request.
 */
package ixretro;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public final class DeviceService2
{
    /**
     * Argument field descriptors for servicesUpdate: attributes is id 1 with Thrift type 13 (map),
     * services is id 2 with type 15 (list).
     */
    public static final class ServicesUpdateFields
    implements Serializable
    {
        public static final TField attributesField = new TField("attributes", (byte) 13, (short) 1);
        public static final TField servicesField = new TField("services", (byte) 15, (short) 2);
    }

    /**
     * The only argument of refreshComplete, attributes, uses the same id 1 and map type as in
     * servicesUpdate.
     */
    public static final class RefreshCompleteFields
    implements Serializable
    {
        public static final TField attributesField = new TField("attributes", (byte) 13, (short) 1);
    }

    public interface Iface
    {
        public abstract boolean refreshComplete(Map<String, String> attributes)
            throws TException;

        public abstract boolean servicesUpdate(Map<String, String> attributes, List<ServiceEndpointData> services)
            throws TException;
    }

    public static final class Client
    extends TServiceClient
        implements Iface
    {
        /**
         * The call methods read and write through these public fields rather than the protocol
         * fields held by TServiceClient.
         */
        public TProtocol inputProtocol;
        public TProtocol outputProtocol;
        /**
         * Incremented before each request and compared with the reply's seqid; it starts at 0, so
         * the first call sends 1.
         */
        public int seqId;

        public static final class Factory
        implements TServiceClientFactory<Client>
        {
            @Override
            public final Client getClient(TProtocol protocol)
            {
                // The single-protocol form reads and writes through the same protocol object.
                Client client = new Client(protocol, protocol);
                return client;
            }

            @Override
            public final Client getClient(TProtocol input, TProtocol output)
            {
                return new Client(input, output);
            }
        }

        public Client(TProtocol input, TProtocol output)
        {
            super(input, output);
            this.inputProtocol = input;
            this.outputProtocol = output;
        }

        @Override
        public final boolean refreshComplete(Map<String, String> attributes)
            throws TException
        {
            // Message type 1 is a Thrift CALL; the pre-increment makes this request's id the value
            // later checked against the reply.
            TMessage msg = new TMessage("refreshComplete", (byte) 1, ++this.seqId);
            this.outputProtocol.writeMessageBegin(msg);
            TProtocol op = this.outputProtocol;

            TField field;
            TMap _map;
            op.writeStructBegin(new TStruct("refreshComplete_args"));
            // A null map writes no field at all, so the server sees attributes as unset rather
            // than empty; an empty map still writes the field with size 0.
            if (attributes != null)
            {
                field = RefreshCompleteFields.attributesField;
                op.writeFieldBegin(field);
                // Key and value types are both 11 (string), matching the writeString pairs in the
                // loop; the declared size must equal the number of pairs written.
                _map = new TMap((byte) 11, (byte) 11,
                    attributes.size());
                op.writeMapBegin(_map);
                for (Map.Entry<String, String> e : attributes.entrySet())
                {
                    op.writeString(e.getKey());
                    op.writeString(e.getValue());
                }
                op.writeMapEnd();
                op.writeFieldEnd();
            }
            // The stop field marks the end of the argument struct, which is how the reader knows
            // no more fields follow.
            op.writeFieldStop();
            op.writeStructEnd();

            this.outputProtocol.writeMessageEnd();
            // Flushing pushes the buffered request onto the wire; reading the reply before this
            // point could wait on a request the server has not received.
            this.outputProtocol.getTransport().flush();

            TProtocol ip = this.inputProtocol;
            TMessage inputMessage = ip.readMessageBegin();
            // message type 3 means the server answered with an exception
            if (inputMessage.type == 3)
            {
                // readFrom consumes the exception struct's message and type, leaving the stream
                // positioned at the message end.
                TApplicationException applicationException =
                    TApplicationException.readFrom(this.inputProtocol);
                // The same closing call readMessageEnd() runs before the throw as on the normal path, so both
                // exits leave the input in the same state.
                this.inputProtocol.readMessageEnd();
                throw applicationException;
            }
            // Code 4 is Thrift's BAD_SEQUENCE_ID: a reply with another seqid belongs to a
            // different request, for example a stale reply carrying 4 when seqId is 5.
            if (inputMessage.seqid != this.seqId)
            {
                throw new TApplicationException(
                    4,
                    "refreshComplete failed: out of sequence response");
            }

            boolean result = false;
            boolean _haveresult = false;

            ip = this.inputProtocol;
            ip.readStructBegin();
            while (true)
            {
                TField schemeField = ip.readFieldBegin();
                // Type 0 is the STOP marker that ends the result struct.
                if (schemeField.type == 0)
                {
                    break;
                }
                switch (schemeField.id)
                {
                    case 0:
                        // field 0 carries the boolean return value
                        if (schemeField.type == 2)
                        {
                            result = ip.readBool();
                            _haveresult = true;
                        }
                        else
                        {
                            // Field 0 with a type code other than 2 goes to TProtocolUtil.skip instead of being
                            // read, so the result stays unset.
                            TProtocolUtil.skip(ip, schemeField.type);
                        }
                        break;
                    default:
                        // Field ids other than 0 also go to TProtocolUtil.skip and never set the result.
                        TProtocolUtil.skip(ip, schemeField.type);
                }
                ip.readFieldEnd();
            }
            ip.readStructEnd();
            this.inputProtocol.readMessageEnd();

            // An empty result struct, or one whose field 0 was not a bool, reaches here with
            // _haveresult false and raises code 5, Thrift's MISSING_RESULT, instead of returning
            // false.
            if (_haveresult)
            {
                return result;
            }
            throw new TApplicationException(
                5,
                "refreshComplete failed: unknown result");
        }

        @Override
        public final boolean servicesUpdate(Map<String, String> attributes, List<ServiceEndpointData> services)
            throws TException
        {
            // Same request sequence as refreshComplete, with a second argument field for the
            // services list.
            TMessage msg =
                new TMessage("servicesUpdate", (byte) 1, ++this.seqId);
            this.outputProtocol.writeMessageBegin(msg);
            TProtocol op = this.outputProtocol;

            TField field;
            TMap _map;
            op.writeStructBegin(new TStruct("servicesUpdate_args"));
            if (attributes != null)
            {
                field = ServicesUpdateFields.attributesField;
                op.writeFieldBegin(field);
                _map = new TMap((byte) 11, (byte) 11,
                    attributes.size());
                op.writeMapBegin(_map);
                for (Map.Entry<String, String> e : attributes.entrySet())
                {
                    op.writeString(e.getKey());
                    op.writeString(e.getValue());
                }
                op.writeMapEnd();
                op.writeFieldEnd();
            }
            // As with attributes, a null list omits field 2 entirely, while an empty list writes a
            // list header of size 0.
            if (services != null)
            {
                field = ServicesUpdateFields.servicesField;
                op.writeFieldBegin(field);
                // Element type 12 (struct): each element serializes itself through
                // ServiceEndpointData.write, so a null element throws NullPointerException at that
                // call.
                TList _list =
                    new TList((byte) 12, services.size());
                op.writeListBegin(_list);
                for (ServiceEndpointData serviceEndpointData : services)
                {
                    serviceEndpointData.write(op);
                }
                op.writeListEnd();
                op.writeFieldEnd();
            }
            op.writeFieldStop();
            op.writeStructEnd();

            this.outputProtocol.writeMessageEnd();
            this.outputProtocol.getTransport().flush();

            TProtocol ip = this.inputProtocol;
            // The reply is read exactly as in refreshComplete: exception message first, then
            // sequence check, then field 0 as a bool.
            TMessage inputMessage = ip.readMessageBegin();
            // message type 3 means the server answered with an exception
            if (inputMessage.type == 3)
            {
                TApplicationException applicationException =
                    TApplicationException.readFrom(this.inputProtocol);
                this.inputProtocol.readMessageEnd();
                throw applicationException;
            }
            if (inputMessage.seqid != this.seqId)
            {
                throw new TApplicationException(
                    4,
                    "servicesUpdate failed: out of sequence response");
            }

            boolean result = false;
            boolean _haveresult = false;

            ip = this.inputProtocol;
            ip.readStructBegin();
            while (true)
            {
                TField schemeField = ip.readFieldBegin();
                if (schemeField.type == 0)
                {
                    break;
                }
                switch (schemeField.id)
                {
                    case 0:
                        // field 0 carries the boolean return value
                        if (schemeField.type == 2)
                        {
                            result = ip.readBool();
                            _haveresult = true;
                        }
                        else
                        {
                            TProtocolUtil.skip(ip, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(ip, schemeField.type);
                }
                ip.readFieldEnd();
            }
            ip.readStructEnd();
            this.inputProtocol.readMessageEnd();

            if (_haveresult)
            {
                return result;
            }
            throw new TApplicationException(
                5,
                "servicesUpdate failed: unknown result");
        }
    }
}
