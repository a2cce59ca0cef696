package app.util2;

import d.x.c_2;
import d.x.w;
import d.z.a.f_2;

public class ItemInsertAdapter extends c_2<PingEntity> {
    public ItemInsertAdapter(ItemDaoImpl ItemDaoImpl, w database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `p_item` (`address`,`tms`,`n_id`) VALUES (?,?,?)";
    }

    @Override
    public void bind(f_2 statement, PingEntity entity) {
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
