/*
 * Process-wide tracker for bound service connections, created lazily by getInstance. bind refuses
 * stopped packages, binds through bindCompat, and records non-exempt connections in a map; unbind
 * looks the connection up there, unbinds it and drops the entry. ExemptServiceConnection instances
 * skip the map in both directions. Unbinding errors are swallowed, so callers need not know
 * whether a bind ever took effect.
 */
package connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import common.ExemptServiceConnection;
import common.Preconditions;

import wrapper.PackageInfoProvider;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public final class ConnectionTracker {

    @Nullable
    public static volatile ConnectionTracker instance = null;

    public static final Object lock = new Object();

    /**
     * Keys and values are the same connection objects; an entry means bind was attempted and not
     * rolled back.
     */
    public ConcurrentHashMap<ServiceConnection, ServiceConnection> connections =
            new ConcurrentHashMap<>();

    public static ConnectionTracker getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }

        ConnectionTracker tracker = instance;
        Preconditions.checkNotNull(tracker);
        return tracker;
    }

    public static final boolean bindCompat(
            Context context, Intent intent, ServiceConnection connection, int flags, @Nullable Executor executor) {
        // The Executor overload exists from API 29 (Q); older devices, or a null executor, use the
        // classic overload.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null
                ? context.bindService(intent, flags, executor, connection)
                : context.bindService(intent, connection, flags);
    }

    public final void unbind(Context context, ServiceConnection connection) {
        // Exempt or untracked connections are unbound directly; tracked ones use their stored
        // entry.
        if (!(connection instanceof ExemptServiceConnection) && this.connections.containsKey(connection))
        {
            ServiceConnection wrapper = null;
            try {
                wrapper = this.connections.get(connection);
                context.unbindService(wrapper);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException exception) {
            }
            finally {
                // Removed in finally so a failed unbind still forgets the connection.
                this.connections.remove(connection);
            }
        } else {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException exception) {
            }
        }
    }

    public final boolean bind(Context context, String tag, Intent intent, ServiceConnection connection, int flags, @Nullable Executor executor) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            boolean stopped;
            try {
                // A package in the stopped state is refused; an unknown package counts as not
                // stopped and the bind is still tried.
                stopped = (PackageInfoProvider.forContext(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                stopped = false;
            }
            if (stopped) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                return false;
            }
        }
        if (connection instanceof ExemptServiceConnection) {
            return bindCompat(context, intent, connection, flags, executor);
        }
        // Registered before binding so the entry exists when the service callbacks arrive.
        ServiceConnection put = this.connections.putIfAbsent(connection, connection);
        if (put != null && connection != put) {
            Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", connection, tag, intent.getAction()));
        }
        boolean canBindService = false;
        try {
            if (bindCompat(context, intent, connection, flags, executor)) {
                canBindService = true;
            } else {
                // A refused bind is rolled back so unbind won't later try to release it.
                this.connections.remove(connection, connection);
            }
            return canBindService;
        } catch (Throwable th) {
            // Also rolled back when bindService throws, then the error is rethrown unchanged.
            this.connections.remove(connection, connection);
            throw th;
        }
    }
}
