/*
 * Adds no members. Callers reach DeviceUtil's static methods through this name, and the private
 * constructor blocks instances.
 */
package util;

/** The device utilities under the name some callers use. */
public final class DiscoveryUtils extends DeviceUtil {
    private DiscoveryUtils() {
    }
}
