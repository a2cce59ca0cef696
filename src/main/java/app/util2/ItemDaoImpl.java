package app.util2;

import android.database.Cursor;

import d.x.c0;
import d.x.c_2;
import d.x.j0.b;
import d.x.w;

import java.util.List;

/**
 * PingEntity Dao
 */
public final class ItemDaoImpl implements PingEntity.PingEntityDao {
    public final w database;

    public final c_2<PingEntity> insertAdapter;

    public ItemDaoImpl(w database) {
        this.database = database;
        this.insertAdapter = new ItemInsertAdapter(this, database);
    }

    @Override
    public void save(PingEntity pings) {
        database.b();
        database.c();
        try {
            this.insertAdapter.insert(pings);
            database.s();
        } finally {
            database.g();
        }
    }

    @Override
    public void saveAll(List<PingEntity> pings) {
        database.b();
        database.c();
        try {
            this.insertAdapter.insert(pings);
            database.s();
        } finally {
            database.g();
        }
    }

    @Override
    public PingEntity findByNid(long nid) {
        c0 _statement = c0.e("SELECT * FROM `p_item` WHERE `n_id` = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, nid);
        database.b();
        final PingEntity _result;
        final Cursor _cursor = d.x.j0.c_2.b(database, _statement, false, null);
        try {
            final int addressIdx = b.b(_cursor, "address");
            final int tmsIdx = b.b(_cursor, "tms");
            final int nidIdx = b.b(_cursor, "n_id");
            PingEntity result = null;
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
            _cursor.close();
            _statement.h();
        }
        return _result;
    }
}
