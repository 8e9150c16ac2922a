/*
 * Declares the two callback shapes for work run against a connected client. Handler serves
 * registrar clients and has a numeric error path; Listener serves typed callback clients.
 */
package util;

import rpc.ServiceException;

/** What work handed to a connected client implements. */
public interface AsyncRunner {

    /** Work for a registrar client; onError gets the reason when no client could be had. */
    interface Handler {
        void handle(Object client) throws ServiceException;

        void onError(int errorCode) throws ServiceException;
    }

    /** Work for a callback client of type T. */
    interface Listener<T> extends ClientConnection.ServiceListener<T> {
    }
}
