/*
 * Each hosted service gives its description, creates the adapter for its calls, and returns itself
 * through asSelf.
 */
package api;

import model.ServiceDescription;

import rpc.ServiceAdapter;

/** A service that the registrar hosts: what it is, and what serves its calls. */
public interface ServiceHandler {
    ServiceDescription getDescription();

    ServiceAdapter createAdapter();

    Object asSelf();
}
