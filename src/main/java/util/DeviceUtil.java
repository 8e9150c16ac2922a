/*
 * Holds a process-wide local Device whose random UUID is made once at class load, and ranks other
 * devices against it. The local device gets ACCESS_LOCAL, a device sharing a non-empty account
 * with it gets ACCESS_ACCOUNT, and any other device gets ACCESS_ANY. isAccessible then opens a
 * service to callers whose level is at least the service's. findDevice reads the registrar's store
 * through AppHost, and the describe methods format devices and callbacks for log and error text.
 */
package util;

import app.discovery.Registrar;

import java.util.UUID;

import model.Device;
import model.ServiceDescription;

import platform.AppHost;

import service.DeviceCallback;

import text.StringUtil;

/**
 * The local device, and how other devices and services relate to it. Access levels: 1 any
 * device, 2 a device of the local device's account, 3 the local device; a service is open to the
 * devices at or above its access level.
 */
public class DeviceUtil {
    public static final int ACCESS_ANY = 1;
    public static final int ACCESS_ACCOUNT = 2;
    public static final int ACCESS_LOCAL = 3;
    /** The match score of two devices of one account. */
    public static final int SAME_ACCOUNT = 1337;

    private static final Device LOCAL = new Device();
    /** The service through which this device manages its own services. */
    private static final ServiceDescription LOCAL_SERVICE = new ServiceDescription("devicemanager", ACCESS_ANY, (short) 0);

    static {
        // The UUID is random with its dashes stripped, leaving 32 hex characters. It is new each
        // time the process starts, so the local identity does not survive a restart.
        LOCAL.uuid = UUID.randomUUID().toString().replace("-", "");
    }

    protected DeviceUtil() {
    }

    public static Device localDevice() {
        return LOCAL;
    }

    public static String getLocalUuid() {
        return LOCAL.uuid;
    }

    public static ServiceDescription localService() {
        return LOCAL_SERVICE;
    }

    public static boolean isLocalDevice(Device device) {
        return device != null && LOCAL.uuid.equals(device.uuid);
    }

    public static int getAccessLevel(Device device) {
        if (isLocalDevice(device)) {
            return ACCESS_LOCAL;
        }
        // This compares through matchScore(device, LOCAL). A null device, or one with an empty
        // account, gets ACCESS_ANY.
        return matchScore(device, LOCAL) == SAME_ACCOUNT ? ACCESS_ACCOUNT : ACCESS_ANY;
    }

    public static boolean isAccessible(ServiceDescription service, int accessLevel) {
        // A service with accessLevel 2 is open to levels 2 and 3 but not to 1.
        return service.accessLevel <= accessLevel;
    }

    /** SAME_ACCOUNT when both devices are known and share an account, else 0. */
    public static int matchScore(Device a, Device b) {
        // The empty check runs on a only, but equality then requires the same text in b, so an
        // empty or null account never counts as shared.
        return a != null && b != null && !StringUtil.isEmpty(a.account) && a.account.equals(b.account) ? SAME_ACCOUNT : 0;
    }

    /** The registrar's record of the device, or null when the registrar has none. */
    public static Device findDevice(String uuid) {
        Registrar registrar = AppHost.getInstance().getRegistrar();
        return registrar == null ? null : registrar.manager.store.getDevice(uuid, false);
    }

    public static String describeDevice(Device device) {
        return device == null ? "null" : device.name + " (" + device.uuid + ")";
    }

    public static String describeCallback(DeviceCallback callback) {
        if (callback == null) {
            return "null";
        }
        // A callback without a service description prints null for the id instead of failing.
        return describeDevice(callback.device) + " " + (callback.callback == null ? null : callback.callback.serviceId);
    }
}
