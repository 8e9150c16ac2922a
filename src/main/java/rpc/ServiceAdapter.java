/*
 * Dispatches Thrift calls to a service object by reflection. process reads the call's argument
 * fields into a list, find picks the first public method whose name and parameter types fit, and
 * the result or failure goes back as a reply or exception message carrying the call's seqid.
 * Unsupported argument types become null, and no method takes a null, so such a call always ends
 * as UNKNOWN_METHOD.
 */
package rpc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import model.Struct;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Serves a service object over Thrift. A call runs the service's public method of the call's
 * name whose parameters take the call's arguments in field order (strings, bools and i32s); the
 * result goes back as field 0 (a bool, string, i32 or model struct). A call that no method takes,
 * or whose method fails, is answered with an application exception.
 */
public class ServiceAdapter implements TProcessor {
    public final Object service;

    public ServiceAdapter(Object service) {
        this.service = service;
    }

    @Override
    public void process(TProtocol in, TProtocol out) throws TException {
        TMessage call = in.readMessageBegin();
        List<Object> args = new ArrayList<>();
        in.readStructBegin();
        // Arguments are collected in the order their fields arrive and field ids are ignored, so a
        // client must send the arguments in parameter order.
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            if (field.type == TType.STRING) {
                args.add(in.readString());
            } else if (field.type == TType.BOOL) {
                args.add(in.readBool());
            } else if (field.type == TType.I32) {
                args.add(in.readI32());
            } else {
                // An unsupported field is skipped whole and stands as null, which keeps the later
                // arguments at their positions.
                TProtocolUtil.skip(in, field.type);
                args.add(null);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        Object result;
        try {
            // A void method returns null from invoke, which produces a result struct with no
            // fields.
            result = find(call.name, args).invoke(service, args.toArray());
            // A return type outside the four supported ones is caught here, before any reply bytes
            // are written, so the client gets an exception message rather than a half-written
            // reply.
            if (result != null && !(result instanceof Boolean || result instanceof String
                    || result instanceof Integer || result instanceof Struct)) {
                throw new TApplicationException(TApplicationException.INTERNAL_ERROR, "Cannot send " + result.getClass());
            }
        } catch (TApplicationException | InvocationTargetException | IllegalAccessException e) {
            // Unwraps the exception thrown inside the method. A TApplicationException, whether
            // from the method or from find, is sent as it is; any other cause becomes
            // INTERNAL_ERROR with its text.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            TApplicationException error = cause instanceof TApplicationException ? (TApplicationException) cause
                    : new TApplicationException(TApplicationException.INTERNAL_ERROR, call.name + " failed: " + cause);
            // Reuses the call's name and seqid so the client can match the exception to its
            // request.
            out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
            error.write(out);
            end(out);
            return;
        }
        out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        // Named after the call with the _result suffix that Thrift's generated clients expect.
        out.writeStructBegin(new TStruct(call.name + "_result"));
        if (result instanceof Boolean) {
            out.writeFieldBegin(new TField("success", TType.BOOL, (short) 0));
            out.writeBool((Boolean) result);
        } else if (result instanceof String) {
            out.writeFieldBegin(new TField("success", TType.STRING, (short) 0));
            out.writeString((String) result);
        } else if (result instanceof Integer) {
            out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
            out.writeI32((Integer) result);
        } else if (result != null) {
            // Any other non-null result passed the earlier check, so it is a Struct and writes its
            // own nested struct.
            out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
            ((Struct) result).write(out);
        }
        // A null result opens no field, so only then is writeFieldEnd skipped; a void call replies
        // with just the stop marker.
        if (result != null) {
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        end(out);
    }

    private static void end(TProtocol out) throws TException {
        out.writeMessageEnd();
        // Flushes so the reply leaves at once instead of waiting in a buffered transport.
        out.getTransport().flush();
    }

    private Method find(String name, List<Object> args) throws TApplicationException {
        // getMethods includes inherited public methods; when overloads of the same shape exist,
        // the first one returned wins, and that order is not fixed.
        for (Method method : service.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Arity must match exactly; for example, a call with two strings never reaches a
            // one-parameter method.
            boolean takes = method.getName().equals(name) && types.length == args.size();
            for (int i = 0; takes && i < types.length; i++) {
                Object arg = args.get(i);
                // Only exact String, primitive boolean and primitive int parameters match, so
                // Boolean, Integer, Object or struct parameters are never taken.
                takes = arg instanceof String && types[i] == String.class
                        || arg instanceof Boolean && types[i] == boolean.class
                        || arg instanceof Integer && types[i] == int.class;
            }
            if (takes) {
                return method;
            }
        }
        // Raised as UNKNOWN_METHOD and answered by process's catch, with the arguments read listed
        // in the message.
        throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, "No method " + name + " takes " + args);
    }
}
