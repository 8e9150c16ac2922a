/*
 * Holds a Context and forwards application-info lookups to its PackageManager, which throws
 * NameNotFoundException for a package that is not installed. Instances come only from forContext.
 */
package wrapper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads package information through the package manager of a context.
 */
public final class PackageInfoProvider {

    private final Context context;

    private PackageInfoProvider(Context context) {
        this.context = context;
    }

    public static PackageInfoProvider forContext(Context context) {
        return new PackageInfoProvider(context);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The package manager is fetched again on each call rather than stored.
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
}
