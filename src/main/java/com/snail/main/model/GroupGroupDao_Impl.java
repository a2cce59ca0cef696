/*
 * Stores group rows in the `group` table and reads them back as Group objects. saveAll inserts a
 * whole list in one transaction through an insertion adapter built in the constructor. deleteAll
 * clears the table with a shared prepared statement and reports how many rows it removed.
 * getAllGroup and getGroupByType map each selected row to a Group with the same column-by-column
 * read, and both close their cursor and release their pooled query in finally.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation for the `group` table.
 */
public final class GroupGroupDao_Impl implements Group.GroupDao {
  /**
   * Database shared by the adapter, the delete statement and both queries.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Group> __insertionAdapterOfGroup;

  /**
   * Prepared once and handed out through acquire and release, so each use must be followed by a
   * release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GroupGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroup = new EntityInsertionAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a key conflict fail with an exception, so saveAll throws before
        // setTransactionSuccessful() is reached. nullif stores an id of 0 as NULL, not as a
        // literal 0 key.
        return "INSERT OR ABORT INTO `group` (`id`,`g_n`,`g_n_m`,`g_id`,`g_r`,`g_i`,`g_l`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        // Placeholders are filled in the column order of createQuery; the three String fields bind
        // NULL when unset, while the numeric fields are always bound.
        stmt.bindLong(1, value.getId());
        if (value.getG_n() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getG_n());
        }
        if (value.getG_n_m() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getG_n_m());
        }
        stmt.bindLong(4, value.getG_id());
        stmt.bindLong(5, value.getG_r());
        if (value.getG_i() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getG_i());
        }
        stmt.bindLong(7, value.getG_l());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group`";
      }
    };
  }

  @Override
  public void saveAll(final List<Group> group) {
    // Rejects a call made from inside a suspending transaction before the transaction is opened.
    __db.assertNotSuspendingTransaction();
    // An empty list inserts nothing, and the transaction still commits.
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one try. An exception on any element skips
      // setTransactionSuccessful(), and endTransaction() still runs.
      __insertionAdapterOfGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE removed, for example 4 when the
      // table held four groups, or 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // The shared statement is released after endTransaction(), whether or not the delete
      // succeeded.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Group> getAllGroup() {
    final String _sql = "SELECT * FROM `group`";
    // The query has no placeholders, so it is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws here
      // rather than partway through the rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGN = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfGNM = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n_m");
      final int _cursorIndexOfGId = CursorUtil.getColumnIndexOrThrow(_cursor, "g_id");
      final int _cursorIndexOfGR = CursorUtil.getColumnIndexOrThrow(_cursor, "g_r");
      final int _cursorIndexOfGI = CursorUtil.getColumnIndexOrThrow(_cursor, "g_i");
      final int _cursorIndexOfGL = CursorUtil.getColumnIndexOrThrow(_cursor, "g_l");
      // The list is presized to the row count, so an empty table gives an empty list rather than
      // null.
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpG_n;
        _tmpG_n = _cursor.getString(_cursorIndexOfGN);
        final String _tmpG_n_m;
        _tmpG_n_m = _cursor.getString(_cursorIndexOfGNM);
        final long _tmpG_id;
        _tmpG_id = _cursor.getLong(_cursorIndexOfGId);
        final int _tmpG_r;
        _tmpG_r = _cursor.getInt(_cursorIndexOfGR);
        final String _tmpG_i;
        _tmpG_i = _cursor.getString(_cursorIndexOfGI);
        final int _tmpG_l;
        _tmpG_l = _cursor.getInt(_cursorIndexOfGL);
        // Arguments follow the order id, g_n, g_n_m, g_id, g_r, g_i, g_l; getString returns null
        // for NULL columns, so strings saved as NULL come back as null.
        _item = new Group(_tmpId,_tmpG_n,_tmpG_n_m,_tmpG_id,_tmpG_r,_tmpG_i,_tmpG_l);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Group> getGroupByType(final int type) {
    // The type argument is compared with the g_l column, for example type 2 returns every group
    // stored with g_l equal to 2.
    final String _sql = "SELECT * FROM `group` WHERE g_l =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGN = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfGNM = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n_m");
      final int _cursorIndexOfGId = CursorUtil.getColumnIndexOrThrow(_cursor, "g_id");
      final int _cursorIndexOfGR = CursorUtil.getColumnIndexOrThrow(_cursor, "g_r");
      final int _cursorIndexOfGI = CursorUtil.getColumnIndexOrThrow(_cursor, "g_i");
      final int _cursorIndexOfGL = CursorUtil.getColumnIndexOrThrow(_cursor, "g_l");
      // No match gives an empty list rather than null.
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpG_n;
        _tmpG_n = _cursor.getString(_cursorIndexOfGN);
        final String _tmpG_n_m;
        _tmpG_n_m = _cursor.getString(_cursorIndexOfGNM);
        final long _tmpG_id;
        _tmpG_id = _cursor.getLong(_cursorIndexOfGId);
        final int _tmpG_r;
        _tmpG_r = _cursor.getInt(_cursorIndexOfGR);
        final String _tmpG_i;
        _tmpG_i = _cursor.getString(_cursorIndexOfGI);
        final int _tmpG_l;
        _tmpG_l = _cursor.getInt(_cursorIndexOfGL);
        // Same row mapping as getAllGroup, so a change to the Group columns has to be made in both
        // loops.
        _item = new Group(_tmpId,_tmpG_n,_tmpG_n_m,_tmpG_id,_tmpG_r,_tmpG_i,_tmpG_l);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
