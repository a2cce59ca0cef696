/*
 * Stores GroupItem rows in the group_item table and reads them back. The ip_list column passes
 * through ListStringConverter in both directions, between List<String> and one stored string.
 * saveGroupItem and saveGroupItems upsert through a single insertion adapter, and deleteAll
 * empties the table with a shared statement. Three reads select by g_id, by g_id and n_l together,
 * or a single row by n_id. All three repeat one ten-column mapping and close their cursor and
 * pooled query in finally, so the write and read paths must agree on column order and on the
 * converter's string format.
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

import util.convert.ListStringConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation for the `group_item` table.
 */
public final class GroupItemGroupItemDao_Impl implements GroupItem.GroupItemDao {
  /**
   * Database shared by the adapter, the delete statement and all three queries.
   */
  public final RoomDatabase __db;

  // Converts the ip_list column between List<String> and its stored string form
  public final ListStringConverter __listConvert = new ListStringConverter();

  /**
   * Built once in the constructor and reused by both the single-item save and the list save.
   */
  public final EntityInsertionAdapter<GroupItem> __insertionAdapterOfGroupItem;

  /**
   * Prepared once and handed out through acquire and release, so each use must be followed by a
   * release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GroupItemGroupItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupItem = new EntityInsertionAdapter<GroupItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites the stored row on a key conflict instead of failing; nullif sends
        // an id of 0 as NULL rather than as a literal key of 0.
        return "INSERT OR REPLACE INTO `group_item` (`id`,`n_n`,`n_id`,`n_r`,`n_i`,`n_n_m`,`ip_list`,`g_id`,`n_l`,`ctn`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupItem value) {
        // Ten placeholders are filled in the column order of createQuery; each String field binds
        // NULL when unset.
        stmt.bindLong(1, value.getId());
        if (value.getN_n() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getN_n());
        }
        stmt.bindLong(3, value.getN_id());
        stmt.bindLong(4, value.getN_r());
        if (value.getN_i() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getN_i());
        }
        if (value.getN_n_m() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getN_n_m());
        }
        final String _tmp;
        // The list is joined into one string before binding, and a null result from the converter
        // is stored as NULL.
        _tmp = __listConvert.joinList(value.getIp_list());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindLong(8, value.getG_id());
        stmt.bindLong(9, value.getN_l());
        if (value.getCtn() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCtn());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group_item`";
      }
    };
  }

  @Override
  public void saveGroupItem(final GroupItem groupItem) {
    // Rejects a call made from inside a suspending transaction before the transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction closes the
      // transaction without committing it.
      __insertionAdapterOfGroupItem.insert(groupItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveGroupItems(final List<GroupItem> groupItemList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every item goes into one transaction, so a failure on any item means none of the rows from
      // this call are committed; an empty list commits nothing.
      __insertionAdapterOfGroupItem.insert(groupItemList);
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
      // The returned count is the number of rows removed, or 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The shared statement is released after endTransaction(), whether or not the delete
      // succeeded.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GroupItem> getGroupItemByGID(final long gid) {
    // Matches on g_id, so every item of one group comes back.
    final String _sql = "SELECT * FROM `group_item` WHERE `g_id` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, gid);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNN = CursorUtil.getColumnIndexOrThrow(_cursor, "n_n");
      final int _cursorIndexOfNId = CursorUtil.getColumnIndexOrThrow(_cursor, "n_id");
      final int _cursorIndexOfNR = CursorUtil.getColumnIndexOrThrow(_cursor, "n_r");
      final int _cursorIndexOfNI = CursorUtil.getColumnIndexOrThrow(_cursor, "n_i");
      final int _cursorIndexOfNNM = CursorUtil.getColumnIndexOrThrow(_cursor, "n_n_m");
      final int _cursorIndexOfIpList = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_list");
      final int _cursorIndexOfGId = CursorUtil.getColumnIndexOrThrow(_cursor, "g_id");
      final int _cursorIndexOfNL = CursorUtil.getColumnIndexOrThrow(_cursor, "n_l");
      final int _cursorIndexOfCtn = CursorUtil.getColumnIndexOrThrow(_cursor, "ctn");
      // The list is presized to the row count, so no match gives an empty list rather than null.
      final List<GroupItem> _result = new ArrayList<GroupItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupItem _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpN_n;
        _tmpN_n = _cursor.getString(_cursorIndexOfNN);
        final long _tmpN_id;
        _tmpN_id = _cursor.getLong(_cursorIndexOfNId);
        final int _tmpN_r;
        _tmpN_r = _cursor.getInt(_cursorIndexOfNR);
        final String _tmpN_i;
        _tmpN_i = _cursor.getString(_cursorIndexOfNI);
        final String _tmpN_n_m;
        _tmpN_n_m = _cursor.getString(_cursorIndexOfNNM);
        final List<String> _tmpIp_list;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIpList);
        // The stored string is split back into a list by the converter that joined it on save, so
        // both directions depend on one format.
        _tmpIp_list = __listConvert.splitList(_tmp);
        final long _tmpG_id;
        _tmpG_id = _cursor.getLong(_cursorIndexOfGId);
        final int _tmpN_l;
        _tmpN_l = _cursor.getInt(_cursorIndexOfNL);
        final String _tmpCtn;
        _tmpCtn = _cursor.getString(_cursorIndexOfCtn);
        // Arguments follow the order id, n_n, n_id, n_r, n_i, n_n_m, ip_list, g_id, n_l, ctn, and
        // must match the GroupItem constructor's parameters.
        _item = new GroupItem(_tmpId,_tmpN_n,_tmpN_id,_tmpN_r,_tmpN_i,_tmpN_n_m,_tmpIp_list,_tmpG_id,_tmpN_l,_tmpCtn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupItem> getGroupItemByGidAndType(final long g_id, final int type) {
    // Both conditions must hold: for example, g_id 7 with type 1 returns only group 7's items
    // whose n_l is 1.
    final String _sql = "SELECT * FROM `group_item` WHERE `g_id` = ? AND `n_l` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, g_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNN = CursorUtil.getColumnIndexOrThrow(_cursor, "n_n");
      final int _cursorIndexOfNId = CursorUtil.getColumnIndexOrThrow(_cursor, "n_id");
      final int _cursorIndexOfNR = CursorUtil.getColumnIndexOrThrow(_cursor, "n_r");
      final int _cursorIndexOfNI = CursorUtil.getColumnIndexOrThrow(_cursor, "n_i");
      final int _cursorIndexOfNNM = CursorUtil.getColumnIndexOrThrow(_cursor, "n_n_m");
      final int _cursorIndexOfIpList = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_list");
      final int _cursorIndexOfGId = CursorUtil.getColumnIndexOrThrow(_cursor, "g_id");
      final int _cursorIndexOfNL = CursorUtil.getColumnIndexOrThrow(_cursor, "n_l");
      final int _cursorIndexOfCtn = CursorUtil.getColumnIndexOrThrow(_cursor, "ctn");
      final List<GroupItem> _result = new ArrayList<GroupItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupItem _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpN_n;
        _tmpN_n = _cursor.getString(_cursorIndexOfNN);
        final long _tmpN_id;
        _tmpN_id = _cursor.getLong(_cursorIndexOfNId);
        final int _tmpN_r;
        _tmpN_r = _cursor.getInt(_cursorIndexOfNR);
        final String _tmpN_i;
        _tmpN_i = _cursor.getString(_cursorIndexOfNI);
        final String _tmpN_n_m;
        _tmpN_n_m = _cursor.getString(_cursorIndexOfNNM);
        final List<String> _tmpIp_list;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIpList);
        _tmpIp_list = __listConvert.splitList(_tmp);
        final long _tmpG_id;
        _tmpG_id = _cursor.getLong(_cursorIndexOfGId);
        final int _tmpN_l;
        _tmpN_l = _cursor.getInt(_cursorIndexOfNL);
        final String _tmpCtn;
        _tmpCtn = _cursor.getString(_cursorIndexOfCtn);
        // Same mapping as getGroupItemByGID, so a column change has to be made in all three
        // readers.
        _item = new GroupItem(_tmpId,_tmpN_n,_tmpN_id,_tmpN_r,_tmpN_i,_tmpN_n_m,_tmpIp_list,_tmpG_id,_tmpN_l,_tmpCtn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupItem getGroupItemByID(final long id) {
    // The argument is compared with n_id, not with the id column, and limit 1 returns at most one
    // row.
    final String _sql = "Select * FROM `group_item` WHERE `n_id` = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNN = CursorUtil.getColumnIndexOrThrow(_cursor, "n_n");
      final int _cursorIndexOfNId = CursorUtil.getColumnIndexOrThrow(_cursor, "n_id");
      final int _cursorIndexOfNR = CursorUtil.getColumnIndexOrThrow(_cursor, "n_r");
      final int _cursorIndexOfNI = CursorUtil.getColumnIndexOrThrow(_cursor, "n_i");
      final int _cursorIndexOfNNM = CursorUtil.getColumnIndexOrThrow(_cursor, "n_n_m");
      final int _cursorIndexOfIpList = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_list");
      final int _cursorIndexOfGId = CursorUtil.getColumnIndexOrThrow(_cursor, "g_id");
      final int _cursorIndexOfNL = CursorUtil.getColumnIndexOrThrow(_cursor, "n_l");
      final int _cursorIndexOfCtn = CursorUtil.getColumnIndexOrThrow(_cursor, "ctn");
      final GroupItem _result;
      // With no matching row the method returns null rather than an empty GroupItem.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpN_n;
        _tmpN_n = _cursor.getString(_cursorIndexOfNN);
        final long _tmpN_id;
        _tmpN_id = _cursor.getLong(_cursorIndexOfNId);
        final int _tmpN_r;
        _tmpN_r = _cursor.getInt(_cursorIndexOfNR);
        final String _tmpN_i;
        _tmpN_i = _cursor.getString(_cursorIndexOfNI);
        final String _tmpN_n_m;
        _tmpN_n_m = _cursor.getString(_cursorIndexOfNNM);
        final List<String> _tmpIp_list;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIpList);
        // The ip_list column is converted exactly as in the list queries.
        _tmpIp_list = __listConvert.splitList(_tmp);
        final long _tmpG_id;
        _tmpG_id = _cursor.getLong(_cursorIndexOfGId);
        final int _tmpN_l;
        _tmpN_l = _cursor.getInt(_cursorIndexOfNL);
        final String _tmpCtn;
        _tmpCtn = _cursor.getString(_cursorIndexOfCtn);
        _result = new GroupItem(_tmpId,_tmpN_n,_tmpN_id,_tmpN_r,_tmpN_i,_tmpN_n_m,_tmpIp_list,_tmpG_id,_tmpN_l,_tmpCtn);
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
