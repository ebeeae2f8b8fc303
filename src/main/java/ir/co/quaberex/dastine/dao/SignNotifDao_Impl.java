/*
 * Carries out the SignNotifDao operations on the notifications table through Room statement
 * adapters. The constructor builds an insert adapter, a delete-by-id adapter, an update adapter
 * and a shared delete-by-url statement. Each write method wraps its statement in a transaction
 * that commits only if the statement finishes without throwing. getAllNotifs reads every row into
 * new NotificationDbHelper objects, filling id, subject, url and owner.
 */
package ir.co.quaberex.dastine.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import ir.co.quaberex.dastine.model.NotificationDbHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SignNotifDao_Impl implements SignNotifDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNotificationDbHelper;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotificationDbHelper;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNotificationDbHelper;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNotifByLink;

  public SignNotifDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationDbHelper = new EntityInsertionAdapter<NotificationDbHelper>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0, so an object whose id is 0 never writes
        // the literal 0; OR ABORT makes a constraint conflict fail the statement with an
        // exception.
        return "INSERT OR ABORT INTO `notifications`(`id`,`subject`,`url`,`owner`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationDbHelper value) {
        // Bind positions follow the column list above: 1 id, 2 subject, 3 url, 4 owner, with null
        // strings bound as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getSubject() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubject());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getOwner() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOwner());
        }
      }
    };
    this.__deletionAdapterOfNotificationDbHelper = new EntityDeletionOrUpdateAdapter<NotificationDbHelper>(__db) {
      @Override
      public String createQuery() {
        // Matches by id alone, so the other fields of the passed object do not affect which row is
        // removed.
        return "DELETE FROM `notifications` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationDbHelper value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfNotificationDbHelper = new EntityDeletionOrUpdateAdapter<NotificationDbHelper>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all four columns of the row whose id equals the object's id.
        return "UPDATE OR ABORT `notifications` SET `id` = ?,`subject` = ?,`url` = ?,`owner` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationDbHelper value) {
        stmt.bindLong(1, value.getId());
        if (value.getSubject() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubject());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getOwner() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOwner());
        }
        // The same id is bound a second time at position 5 for the WHERE clause.
        stmt.bindLong(5, value.getId());
      }
    };
    // Compiled once and reused; acquire and release let Room hand out the same statement whenever
    // it is not in use.
    this.__preparedStmtOfDeleteNotifByLink = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notifications WHERE url = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(NotificationDbHelper notif) {
    // Unless setTransactionSuccessful runs before endTransaction, the transaction rolls back, so
    // an exception from the adapter leaves the table unchanged and still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationDbHelper.insert(notif);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NotificationDbHelper notif) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotificationDbHelper.handle(notif);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(NotificationDbHelper notif) {
    __db.beginTransaction();
    try {
      __updateAdapterOfNotificationDbHelper.handle(notif);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNotifByLink(String url) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotifByLink.acquire();
    __db.beginTransaction();
    try {
      // A null url binds NULL, and because url = NULL is never true in SQL, no rows are deleted.
      if (url == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, url);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the next call can reuse the statement.
      __preparedStmtOfDeleteNotifByLink.release(_stmt);
    }
  }

  @Override
  public List<NotificationDbHelper> getAllNotifs() {
    // The read is a single query, so no transaction is opened.
    final String _sql = "SELECT * FROM notifications";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow raises IllegalArgumentException when a column is absent from the
      // result, rather than returning -1.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
      // Sized to the row count so the list does not grow during the loop; an empty table yields an
      // empty list, not null.
      final List<NotificationDbHelper> _result = new ArrayList<NotificationDbHelper>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationDbHelper _item;
        _item = new NotificationDbHelper();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _item.setSubject(_tmpSubject);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        _item.setOwner(_tmpOwner);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
