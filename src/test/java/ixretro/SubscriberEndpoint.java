/*
 * Serves Thrift calls on a loopback port chosen at start-up, reading each request by hand at the
 * protocol level instead of through a generated processor. Each decoded call goes onto a blocking
 * queue that the test thread drains with next(). The reply mode is a volatile field written by the
 * test and read by the server's worker threads. An event handler counts open connections. The
 * server runs on a daemon thread from construction until close().
 */
package ixretro;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransport;

/**
 * Test helper: a DeviceService2 subscriber endpoint on 127.0.0.1. Each call it gets is recorded
 * as its method name followed, for servicesUpdate, by "uuid/serviceId" of each endpoint; it
 * answers as {@link #reply} says (DROP: closes the connection unanswered, then answers TRUE).
 * {@link #open} counts its open connections.
 */
public final class SubscriberEndpoint implements AutoCloseable {
    /**
     * DROP is one-shot, TRUE and FALSE answer with success set to that value, and the last three
     * make the client throw.
     */
    public enum Reply { TRUE, FALSE, DROP, EXCEPTION, WRONG_SEQUENCE, NO_RESULT }

    /**
     * Volatile because the test thread writes it while pool threads read it.
     */
    public volatile Reply reply = Reply.TRUE;
    /**
     * Raised when the server creates a connection's context and lowered when it deletes it, so it
     * counts connections currently open.
     */
    public final AtomicInteger open = new AtomicInteger();
    public final int port;
    private final BlockingQueue<List<String>> calls = new LinkedBlockingQueue<>();
    private final TServerSocket socket;
    private final TServer server;

    public SubscriberEndpoint() throws Exception {
        // Port 0 asks for an ephemeral port. The actual port is read back before serving begins,
        // so clients can use it right away.
        socket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        port = socket.getServerSocket().getLocalPort();
        server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(this::answer));
        // Only the context hooks do anything here. createContext returns null because no
        // per-connection context is needed.
        server.setServerEventHandler(new TServerEventHandler() {
            public void preServe() {
            }

            public ServerContext createContext(TProtocol in, TProtocol out) {
                open.incrementAndGet();
                return null;
            }

            public void deleteContext(ServerContext context, TProtocol in, TProtocol out) {
                open.decrementAndGet();
            }

            public void processContext(ServerContext context, TTransport in, TTransport out) {
            }
        });
        // A daemon thread, so a server never closed does not keep the JVM alive. serve() blocks
        // until stop.
        Thread thread = new Thread(server::serve);
        thread.setDaemon(true);
        thread.start();
    }

    /** The next call received within 5 s, or null. */
    public List<String> next() throws InterruptedException {
        return calls.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Reads the message header and argument struct. It decodes only field 2 when it is a list,
     * which holds the service endpoints, and skips every other field such as the field 1 map. The
     * call is queued before replying, so failing replies are still seen by next(). DROP flips
     * itself back to TRUE and throws before writing, so the connection closes unanswered and the
     * next call gets TRUE.
     */
    private void answer(TProtocol in, TProtocol out) throws TException {
        TMessage call = in.readMessageBegin();
        List<String> seen = new ArrayList<>();
        seen.add(call.name);
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 2 && f.type == TType.LIST) {
                TList list = in.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    seen.add(readIds(in, false));
                }
                in.readListEnd();
            } else {
                TProtocolUtil.skip(in, f.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        calls.add(seen);
        if (reply == Reply.DROP) {
            reply = Reply.TRUE;
            throw new TException("dropped");
        }
        if (reply == Reply.EXCEPTION) {
            // The body is a TApplicationException, which the client re-raises with type
            // INTERNAL_ERROR.
            out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
            new TApplicationException(TApplicationException.INTERNAL_ERROR, "refused").write(out);
        } else {
            out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY,
                    reply == Reply.WRONG_SEQUENCE ? call.seqid + 1 : call.seqid));
            out.writeStructBegin(new TStruct("result"));
            // Only TRUE and FALSE write the success field. In NO_RESULT mode the struct stays
            // empty, and the client reports a missing result.
            if (reply == Reply.TRUE || reply == Reply.FALSE) {
                out.writeFieldBegin(new TField("success", TType.BOOL, (short) 0));
                out.writeBool(reply == Reply.TRUE);
                out.writeFieldEnd();
            }
            out.writeFieldStop();
            out.writeStructEnd();
        }
        out.writeMessageEnd();
        // The reply is written to a buffer and only reaches the client once it is flushed.
        out.getTransport().flush();
    }

    /** Reads a struct; nested: its string field 1, else the ids of its struct fields joined by "/". */
    private static String readIds(TProtocol in, boolean nested) throws TException {
        List<String> found = new ArrayList<>();
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (!nested && f.type == TType.STRUCT) {
                found.add(readIds(in, true));
            } else if (nested && f.type == TType.STRING && f.id == 1) {
                found.add(in.readString());
            } else {
                TProtocolUtil.skip(in, f.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        return String.join("/", found);
    }

    @Override
    public void close() {
        server.stop();
        socket.close();
    }
}
