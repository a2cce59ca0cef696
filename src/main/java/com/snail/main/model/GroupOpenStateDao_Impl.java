/*
 * Keeps an open-or-closed flag per group id in the g_state table. saveState upserts one row inside
 * its own transaction, and query reads a row back by g_id. query returns null when no row exists
 * for that id, and the boolean is stored as an integer, so it is converted on both the write and
 * the read path.
 */
package com.snail.main.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO implementation for the `g_state` table.
 */
public final class GroupOpenStateDao_Impl implements GroupOpenState.Dao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<GroupOpenState> __insertionAdapterOfGroupOpenState;

  public GroupOpenStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupOpenState = new EntityInsertionAdapter<GroupOpenState>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a save that hits an existing key overwrites the earlier flag instead of
        // failing.
        return "INSERT OR REPLACE INTO `g_state` (`g_id`,`isOpen`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupOpenState value) {
        stmt.bindLong(1, value.getG_id());
        final int _tmp;
        // true is stored as 1 and false as 0.
        _tmp = value.isOpen() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
  }

  @Override
  public void saveState(final GroupOpenState state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupOpenState.insert(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public GroupOpenState query(final long g_id) {
    final String _sql = "SELECT * FROM `g_state` WHERE `g_id` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, g_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGId = CursorUtil.getColumnIndexOrThrow(_cursor, "g_id");
      final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
      final GroupOpenState _result;
      // No row for the id gives null, so callers must handle ids that were never saved.
      if(_cursor.moveToFirst()) {
        final long _tmpG_id;
        _tmpG_id = _cursor.getLong(_cursorIndexOfGId);
        final boolean _tmpIsOpen;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOpen);
        // Any non-zero value reads as true, so a stored 1 means open and 0 means closed.
        _tmpIsOpen = _tmp != 0;
        _result = new GroupOpenState(_tmpG_id,_tmpIsOpen);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
