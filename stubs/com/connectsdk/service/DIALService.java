// Stand-in for the Connect SDK's DIALService (the SDK is not served): keeps the registered DIAL app id.
package com.connectsdk.service;

public class DIALService {
    private static String appId;

    public static void registerApp(String id) {
        appId = id;
    }

    public static String getRegisteredApp() {
        return appId;
    }
}
