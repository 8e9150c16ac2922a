/*
 * Hands out a single Platform shared by the whole process, created when this class is first
 * loaded.
 */
package platform;

import core.Platform;

/** Holds the platform this process runs on. */
public final class PlatformManager {
    private static final Platform PLATFORM = new Platform();

    private PlatformManager() {
    }

    public static Platform getPlatform() {
        return PLATFORM;
    }
}
