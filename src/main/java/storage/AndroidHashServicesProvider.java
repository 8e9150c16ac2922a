/*
 * Opens the hash services SQLite database through SQLiteOpenHelper and registers itself as the
 * platform's HashServicesProvider. start must run before the database field is used. It opens the
 * writable database first, which creates or upgrades the table, and only then registers, so a
 * platform lookup never returns a provider whose database is still unopened.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import platform.HashServicesProvider;
import platform.PlatformManager;

/**
 * The hash services table in SQLite: each row holds a hash and the serialized services it was
 * computed from. start() opens it and offers it on the platform.
 */
public final class AndroidHashServicesProvider extends SQLiteOpenHelper implements HashServicesProvider {
    /** Null until start(). */
    public SQLiteDatabase database;

    public AndroidHashServicesProvider(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade, which drops every
        // stored row.
        super(context, "hashservices.db", null, 1);
    }

    public void start() {
        database = getWritableDatabase();
        PlatformManager.getPlatform().register(HashServicesProvider.class, this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The hash is the primary key, so each hash appears in at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS hashservices (hash TEXT PRIMARY KEY NOT NULL, services BLOB NOT NULL)");
    }

    /** Starts the table over: also how the table is purged when it grows too large. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS hashservices");
        onCreate(db);
    }
}
