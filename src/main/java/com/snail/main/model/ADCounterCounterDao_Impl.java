/*
 * Persists per-type counters in the ad_counter table. saveCount upserts one row, clearAll empties
 * the table, queryByType reads one row matched on both type and showType, and countAll totals the
 * count column for one showType. Writes use an insertion adapter or a shared delete statement,
 * both built once in the constructor and reused on every call, and each write runs in its own
 * transaction. Reads acquire a pooled query and bind its arguments, then close the cursor and
 * release the query in finally.
 */
package com.snail.main.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO implementation for the `ad_counter` table.
 */
public final class ADCounterCounterDao_Impl implements ADCounter.CounterDao {
  /**
   * Database that every statement, query and transaction in this DAO runs against.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ADCounter> __insertionAdapterOfADCounter;

  public final SharedSQLiteStatement __preparedStmtOfClearAll;

  public ADCounterCounterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles the INSERT once and calls bind for each entity; placeholders are filled
    // by position, so the bind order must follow the column list in createQuery.
    this.__insertionAdapterOfADCounter = new EntityInsertionAdapter<ADCounter>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a key conflict into an overwrite of the stored row instead of an error;
        // nullif sends an id of 0 as NULL rather than as a literal key of 0.
        return "INSERT OR REPLACE INTO `ad_counter` (`type`,`count`,`showType`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ADCounter value) {
        stmt.bindLong(1, value.getType());
        stmt.bindLong(2, value.getCount());
        stmt.bindLong(3, value.getShowType());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ad_counter`";
      }
    };
  }

  @Override
  public void saveCount(final ADCounter counter) {
    // Rejects a call made from inside a suspending transaction before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // The insert and setTransactionSuccessful() share one try, so if the insert throws, it is
    // skipped and endTransaction() still runs in finally.
    try {
      __insertionAdapterOfADCounter.insert(counter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is handed back after endTransaction(), on both the normal and the
      // failing path.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public ADCounter queryByType(final int type, final int showType) {
    final String _sql = "SELECT * FROM `ad_counter` WHERE type =? and showType =?";
    // The pooled query is acquired with room for exactly two arguments, matching the two
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, showType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfShowType = CursorUtil.getColumnIndexOrThrow(_cursor, "showType");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ADCounter _result;
      // Only the first row is read; with no ORDER BY, which row comes back when several share a
      // type and showType is left to SQLite. With no match the result is null, for example type 3
      // with showType 1 on an empty table.
      if(_cursor.moveToFirst()) {
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final int _tmpShowType;
        _tmpShowType = _cursor.getInt(_cursorIndexOfShowType);
        _result = new ADCounter(_tmpType,_tmpCount,_tmpShowType);
        // The id is not a constructor argument, so it is copied from the row after construction.
        _result.setId(_cursor.getLong(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countAll(final int showType) {
    final String _sql = "SELECT SUM(count) FROM `ad_counter` WHERE showType =? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, showType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // SUM over zero matching rows still yields one row holding NULL, so moveToFirst succeeds and
      // the platform SQLite cursor reads that NULL as 0. Example: rows with count 2 and 5 under
      // showType 1 give 7.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
