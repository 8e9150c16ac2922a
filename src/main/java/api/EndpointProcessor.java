/*
 * A ServiceAdapter over a handler, which must implement ServiceHandler and is passed on unchanged.
 */
package api;

import rpc.ServiceAdapter;

/** Serves an endpoint discovery service over Thrift. */
public final class EndpointProcessor<I extends ServiceHandler> extends ServiceAdapter {
    public EndpointProcessor(I handler) {
        super(handler);
    }
}
