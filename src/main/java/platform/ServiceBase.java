/*
 * Declares the lifecycle and Thrift hooks of a platform service: getProcessor supplies the
 * TProcessor that serves its calls, and getStatus reports its status with or without details.
 */
package platform;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import service.ServiceResult;

/** A service that the platform runs: started, stopped, asked for its status, served over Thrift. */
public abstract class ServiceBase {
    public abstract TProcessor getProcessor();

    public abstract ServiceResult getStatus(boolean includeDetails) throws TException;

    public abstract void start();

    public abstract void stop();

    /** The object that implements the service's calls. */
    public abstract Object getDeviceServices();
}
