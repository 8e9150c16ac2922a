package core;

import api.ServiceHandler;

/** A hosted service that calls back its subscribers. */
public abstract class BaseService implements ServiceHandler {
    /** The callback services its subscribers may register. */
    public abstract Class<?>[] getListenerTypes();
}
