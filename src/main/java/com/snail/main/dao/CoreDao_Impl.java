/*
 * Builds and opens the SQLite database for CoreDao through Room's open helper. A fresh file gets
 * all five tables plus Room's master row holding the schema hash, and a migrated file has its
 * tables checked against the expected columns. Once the file is open, the connection goes to the
 * base class and its invalidation tracker, which watches the five tables. DAO objects are created
 * lazily, once per database instance, and clearAllTables empties every table in one transaction
 * off the main thread.
 */
package com.snail.main.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.snail.main.model.ADCounter;
import com.snail.main.model.ADCounterCounterDao_Impl;
import com.snail.main.model.Group;
import com.snail.main.model.GroupGroupDao_Impl;
import com.snail.main.model.GroupItem;
import com.snail.main.model.GroupItemGroupItemDao_Impl;
import com.snail.main.model.GroupOpenState;
import com.snail.main.model.GroupOpenStateDao_Impl;

import app.util2.ItemDaoImpl;
import app.util2.PingEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database implementation of {@link CoreDao}, schema version 6: tables `group`, `group_item`,
 * `p_item`, `ad_counter` and `g_state`, as the DAO implementations read and write them.
 */
public final class CoreDao_Impl extends CoreDao {
  /**
   * Passed to RoomOpenHelper as both the current and the legacy hash, and stored in
   * room_master_table on create. Room compares the stored value on open and refuses a file whose
   * hash differs.
   */
  private static final String IDENTITY_HASH = "5c0f3e7a9b2d4c6e8f1a3b5d7e9c0a2b";

  /**
   * Each DAO field is volatile so that the unlocked null check in its getter sees a fully built
   * instance published by another thread.
   */
  private volatile Group.GroupDao _groupDao;

  private volatile GroupItem.GroupItemDao _groupItemDao;

  private volatile GroupOpenState.Dao _groupOpenStateDao;

  private volatile PingEntity.PingEntityDao _pingDao;

  private volatile ADCounter.CounterDao _counterDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 6 is the schema version. Opening an older file makes Room look for
    // migrations; if the configuration allows a destructive fallback, it calls dropAllTables and
    // then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The table name is quoted because GROUP is an SQL keyword, and the AUTOINCREMENT id means
        // SQLite never reuses a deleted row's id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `g_n` TEXT, `g_n_m` TEXT, `g_id` INTEGER NOT NULL, `g_r` INTEGER NOT NULL, `g_i` TEXT, `g_l` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `n_n` TEXT, `n_id` INTEGER NOT NULL, `n_r` INTEGER NOT NULL, `n_i` TEXT, `n_n_m` TEXT, `ip_list` TEXT, `g_id` INTEGER NOT NULL, `n_l` INTEGER NOT NULL, `ctn` TEXT)");
        // p_item and g_state are keyed by n_id and g_id alone, so each id has at most one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `p_item` (`address` TEXT NOT NULL, `tms` INTEGER NOT NULL, `n_id` INTEGER NOT NULL, PRIMARY KEY(`n_id`))");
        // Holds the per-slot show and click counts that AdManager looks up by type and showType
        // and then saves; the schema itself does not make that pair unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ad_counter` (`type` INTEGER NOT NULL, `count` INTEGER NOT NULL, `showType` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `g_state` (`g_id` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL, PRIMARY KEY(`g_id`))");
        // createAllTables also runs after a destructive drop, and INSERT OR REPLACE overwrites the
        // single hash row, so the stored hash always equals IDENTITY_HASH.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Drops only the five entity tables; room_master_table stays and is overwritten the next
      // time createAllTables runs.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `group`");
        _db.execSQL("DROP TABLE IF EXISTS `group_item`");
        _db.execSQL("DROP TABLE IF EXISTS `p_item`");
        _db.execSQL("DROP TABLE IF EXISTS `ad_counter`");
        _db.execSQL("DROP TABLE IF EXISTS `g_state`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in the base class before change tracking starts on that same
        // connection.
        mDatabase = _db;
        // Sets up the tracking that notifies observers of the five tables after writes; it is
        // given the open database, so it runs here.
        internalInitInvalidationTracker(_db);
      }

      // Nothing to do around migrations; the check after them is onValidateSchema.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // After a migration each table must have the columns and keys of a fresh install.
        final HashMap<String, TableInfo.Column> _columnsGroup = new HashMap<String, TableInfo.Column>(7);
        // Each Column gives the name, the SQL type, the not-null flag and the primary-key position
        // (1 for the sole key column, 0 for the others), with no default value.
        _columnsGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_n", new TableInfo.Column("g_n", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_n_m", new TableInfo.Column("g_n_m", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_id", new TableInfo.Column("g_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_r", new TableInfo.Column("g_r", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_i", new TableInfo.Column("g_i", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_l", new TableInfo.Column("g_l", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Tables are checked in order and the first mismatch is returned at once, so later tables
        // are not reported until that one matches.
        final RoomOpenHelper.ValidationResult _resultGroup = validate(_db, "group", _columnsGroup);
        if (!_resultGroup.isValid) {
          return _resultGroup;
        }
        final HashMap<String, TableInfo.Column> _columnsGroupItem = new HashMap<String, TableInfo.Column>(10);
        _columnsGroupItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("n_n", new TableInfo.Column("n_n", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("n_id", new TableInfo.Column("n_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("n_r", new TableInfo.Column("n_r", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("n_i", new TableInfo.Column("n_i", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("n_n_m", new TableInfo.Column("n_n_m", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("ip_list", new TableInfo.Column("ip_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("g_id", new TableInfo.Column("g_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("n_l", new TableInfo.Column("n_l", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("ctn", new TableInfo.Column("ctn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final RoomOpenHelper.ValidationResult _resultGroupItem = validate(_db, "group_item", _columnsGroupItem);
        if (!_resultGroupItem.isValid) {
          return _resultGroupItem;
        }
        final HashMap<String, TableInfo.Column> _columnsPItem = new HashMap<String, TableInfo.Column>(3);
        _columnsPItem.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPItem.put("tms", new TableInfo.Column("tms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // n_id is the key column here (position 1), and address is the one TEXT column declared
        // NOT NULL, matching the CREATE statement.
        _columnsPItem.put("n_id", new TableInfo.Column("n_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final RoomOpenHelper.ValidationResult _resultPItem = validate(_db, "p_item", _columnsPItem);
        if (!_resultPItem.isValid) {
          return _resultPItem;
        }
        final HashMap<String, TableInfo.Column> _columnsAdCounter = new HashMap<String, TableInfo.Column>(4);
        _columnsAdCounter.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdCounter.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdCounter.put("showType", new TableInfo.Column("showType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id comes last in ad_counter's column list but is still its primary key, so its position
        // is 1.
        _columnsAdCounter.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final RoomOpenHelper.ValidationResult _resultAdCounter = validate(_db, "ad_counter", _columnsAdCounter);
        if (!_resultAdCounter.isValid) {
          return _resultAdCounter;
        }
        final HashMap<String, TableInfo.Column> _columnsGState = new HashMap<String, TableInfo.Column>(2);
        _columnsGState.put("g_id", new TableInfo.Column("g_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGState.put("isOpen", new TableInfo.Column("isOpen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        return validate(_db, "g_state", _columnsGState);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the builder's configuration. That configuration's helper factory
    // creates the actual SQLite helper, which calls back into RoomOpenHelper on create, upgrade
    // and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase _db, String _table, HashMap<String, TableInfo.Column> _columns) {
    // The expected table declares no foreign keys or indices, only the columns built by the
    // caller.
    final TableInfo _info = new TableInfo(_table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    // Reads the table's actual columns and keys from the open database; a missing table reads back
    // with no columns and so never matches.
    final TableInfo _existing = TableInfo.read(_db, _table);
    if (!_info.equals(_existing)) {
      // The message names the table and prints both schemas, so a failing migration shows which
      // columns differ.
      return new RoomOpenHelper.ValidationResult(false, _table + "(" + _table + ").\n"
              + " Expected:\n" + _info + "\n"
              + " Found:\n" + _existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table here has a shadow table, and no views depend on these tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every entity table, so a write to any of them reaches the observers registered on it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "group", "group_item", "p_item", "ad_counter", "g_state");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database allows main-thread queries, since
    // deleting all rows can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes run in one transaction; if any of them throws, endTransaction runs
      // without setTransactionSuccessful and rolls every delete back.
      super.beginTransaction();
      // DELETE without WHERE keeps the tables and their schema and removes only rows; it does not
      // reset the AUTOINCREMENT counters in sqlite_sequence.
      _db.execSQL("DELETE FROM `group`");
      _db.execSQL("DELETE FROM `group_item`");
      _db.execSQL("DELETE FROM `p_item`");
      _db.execSQL("DELETE FROM `ad_counter`");
      _db.execSQL("DELETE FROM `g_state`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public Group.GroupDao getGroupDao() {
    // This is double-checked creation. The fast path reads the volatile field without locking; on
    // null, the lock on this database and a second check make sure only one DAO object is built.
    // For example, two threads racing here both get the instance the first one stored.
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupGroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  @Override
  public GroupItem.GroupItemDao getGroupItemDao() {
    if (_groupItemDao != null) {
      return _groupItemDao;
    } else {
      synchronized(this) {
        if(_groupItemDao == null) {
          _groupItemDao = new GroupItemGroupItemDao_Impl(this);
        }
        return _groupItemDao;
      }
    }
  }

  @Override
  public GroupOpenState.Dao getGroupOpenStateDao() {
    if (_groupOpenStateDao != null) {
      return _groupOpenStateDao;
    } else {
      synchronized(this) {
        if(_groupOpenStateDao == null) {
          _groupOpenStateDao = new GroupOpenStateDao_Impl(this);
        }
        return _groupOpenStateDao;
      }
    }
  }

  @Override
  public PingEntity.PingEntityDao getPingDao() {
    if (_pingDao != null) {
      return _pingDao;
    } else {
      synchronized(this) {
        if(_pingDao == null) {
          _pingDao = new ItemDaoImpl(this);
        }
        return _pingDao;
      }
    }
  }

  @Override
  public ADCounter.CounterDao getCounterDao() {
    if (_counterDao != null) {
      return _counterDao;
    } else {
      synchronized(this) {
        if(_counterDao == null) {
          // Built at most once per database; every later call, from any thread, returns this
          // instance.
          _counterDao = new ADCounterCounterDao_Impl(this);
        }
        return _counterDao;
      }
    }
  }
}
