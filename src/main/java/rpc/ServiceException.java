/*
 * A Thrift exception that carries a numeric reason; only the (int, String) constructor sets it,
 * and the other constructors leave it 0.
 */
package rpc;

import org.apache.thrift.TException;

/** A failed service call; reason is its code (1006: the callback cannot be reached). */
public class ServiceException extends TException {
    public int reason;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(int reason, String message) {
        super(message);
        this.reason = reason;
    }
}
