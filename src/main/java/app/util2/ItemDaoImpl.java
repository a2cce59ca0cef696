/*
 * Room DAO for PingEntity rows in table p_item. Writes go through ItemInsertAdapter inside a
 * transaction, and findByNid maps one queried row back to a PingEntity. The database given at
 * construction is shared by both paths and by the adapter.
 */
package app.util2;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.RoomDatabase;

import java.util.List;

/**
 * PingEntity Dao
 */
public final class ItemDaoImpl implements PingEntity.PingEntityDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<PingEntity> insertAdapter;

    public ItemDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new ItemInsertAdapter(this, database);
    }

    @Override
    public void save(PingEntity pings) {
        // Room rejects this call inside a suspending transaction. The insert commits only if
        // setTransactionSuccessful runs; otherwise endTransaction rolls it back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            this.insertAdapter.insert(pings);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void saveAll(List<PingEntity> pings) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole list is inserted in one transaction, so a failure on any row rolls back
            // all of them.
            this.insertAdapter.insert(pings);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public PingEntity findByNid(long nid) {
        // The argument index is 1-based and matches the single ? placeholder.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `p_item` WHERE `n_id` = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, nid);
        database.assertNotSuspendingTransaction();
        final PingEntity _result;
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            // Column indices are looked up by name and throw if the result lacks any of the three
            // columns.
            final int addressIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int tmsIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "tms");
            final int nidIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "n_id");
            PingEntity result = null;
            // Only the first matching row is read, and no row leaves the result null.
            if (_cursor.moveToFirst()) {
                final String address;
                address = _cursor.getString(addressIdx);
                final long tms;
                tms = _cursor.getLong(tmsIdx);
                final long n_id;
                n_id = _cursor.getLong(nidIdx);
                result = new PingEntity(address,tms,n_id);
            }
            _result = result;
        } finally {
            // The cursor is closed and the pooled statement released even if mapping throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
}
