/*
 * Binds PingEntity fields into Room's insert statement for p_item; ItemDaoImpl uses it for single
 * and batch saves.
 */
package app.util2;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public class ItemInsertAdapter extends EntityInsertionAdapter<PingEntity> {
    public ItemInsertAdapter(ItemDaoImpl ItemDaoImpl, RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // OR REPLACE makes an insert that conflicts on a key replace the existing row instead of
        // failing.
        return "INSERT OR REPLACE INTO `p_item` (`address`,`tms`,`n_id`) VALUES (?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, PingEntity entity) {
        // Positions 1 to 3 follow the column order address, tms, n_id, and a null address is
        // stored as SQL NULL.
        if (entity.getAddress() == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, entity.getAddress());
        }
        statement.bindLong(2, entity.getTms());
        statement.bindLong(3, entity.getNid());
    }
}
