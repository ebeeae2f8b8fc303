/*
 * Room implementation of AppDatabase backed by a single notifications table. createOpenHelper
 * passes a RoomOpenHelper delegate to the configured SQLite helper factory; the delegate creates,
 * drops, validates and opens the schema. onOpen connects the invalidation tracker, which watches
 * only notifications. clearAllTables empties the table, and signNotifDao lazily creates one shared
 * DAO instance.
 */
package ir.co.quaberex.dastine.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ir.co.quaberex.dastine.dao.SignNotifDao;
import ir.co.quaberex.dastine.dao.SignNotifDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile so that a DAO published inside the synchronized block is seen fully built by
     * threads that read it without locking.
     */
    private volatile SignNotifDao _signNotifDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1; the first string passed after the delegate
        // matches the value that createAllTables writes into room_master_table.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is AUTOINCREMENT, so SQLite does not reuse the ids of deleted rows; subject,
                // url and owner accept NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subject` TEXT, `url` TEXT, `owner` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0fc6573e830def3be1bab8f9ba10750a\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `notifications`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set and the tracker initialised before the registered callbacks
                // run, so those callbacks see a database whose change tracking is already active.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected schema: id is INTEGER, not null and primary key position 1; the three
                // TEXT columns are nullable and outside the key; there are no foreign keys or
                // indices.
                final HashMap<String, TableInfo.Column> _columnsNotifications = new HashMap<String, TableInfo.Column>(4);
                _columnsNotifications.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsNotifications.put("subject", new TableInfo.Column("subject", "TEXT", false, 0));
                _columnsNotifications.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsNotifications.put("owner", new TableInfo.Column("owner", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNotifications = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNotifications = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNotifications = new TableInfo("notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications);
                final TableInfo _existingNotifications = TableInfo.read(_db, "notifications");
                // Any difference between the expected and the actual table, such as a missing
                // column or changed nullability, stops the open with an IllegalStateException that
                // lists both.
                if (!_infoNotifications.equals(_existingNotifications)) {
                    throw new IllegalStateException("Migration didn't properly handle notifications(ir.co.quaberex.dastine.model.NotificationDbHelper).\n"
                            + " Expected:\n" + _infoNotifications + "\n"
                            + " Found:\n" + _existingNotifications);
                }
            }
        }, "0fc6573e830def3be1bab8f9ba10750a", "a9456543147d8479c5d37d5caca07cf9");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper opens the database named configuration.name, and _openCallback handles its
        // create and open events.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "notifications");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete and VACUUM below block on disk
        // work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The delete runs inside a transaction; endTransaction in finally commits only if
            // setTransactionSuccessful was reached and otherwise rolls back.
            _db.execSQL("DELETE FROM `notifications`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after the transaction ends, because SQLite refuses
            // VACUUM inside a transaction; the inTransaction check skips it while an outer
            // transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SignNotifDao signNotifDao() {
        // Double-checked locking: once the DAO exists, the fast path skips the lock, and the
        // second null check inside the lock stops two threads from each creating a DAO.
        if (_signNotifDao != null) {
            return _signNotifDao;
        } else {
            synchronized(this) {
                if(_signNotifDao == null) {
                    _signNotifDao = new SignNotifDao_Impl(this);
                }
                return _signNotifDao;
            }
        }
    }
}
