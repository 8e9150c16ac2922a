// Stand-in for the Connect SDK's DeviceService (the SDK is not served): one named service of a TV.
package com.connectsdk.service;

public class DeviceService {
    /** The stand-in TVs ask for no pairing. */
    public enum PairingType { NONE }

    private final String serviceName;

    public DeviceService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
