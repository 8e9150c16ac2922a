package rpc;

import org.apache.thrift.TException;

/** A failed service call; f is the reason code (1006: the callback cannot be reached). */
public class ServiceException extends TException {
    public int f;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(int reason, String message) {
        super(message);
        this.f = reason;
    }
}
