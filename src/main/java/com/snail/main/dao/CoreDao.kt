/*
 * Defines the Room database that stores groups, group items, ping results, ad counters and group
 * open states, and hands out its DAOs through companion functions. The database is built lazily on
 * the first access to instance, so each DAO accessor and clearAllData opens it and runs any
 * pending migrations. Migrations are registered for every step from version 1 to 6; when Room
 * finds no path from the stored version, it drops and recreates the tables.
 */
package com.snail.main.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.github.shadowsocks.Core
import com.snail.main.model.ADCounter
import com.snail.main.model.ADCounter.CounterDao
import com.snail.main.model.Group
import com.snail.main.model.Group.GroupDao
import com.snail.main.model.GroupItem
import com.snail.main.model.GroupItem.GroupItemDao
import com.snail.main.model.GroupOpenState
import app.util2.PingEntity
import app.util2.PingEntity.PingEntityDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import util.convert.BoolIntConverter
import util.convert.ListStringConverter

/**
 * The version must equal the end version of the last registered migration, so raising it needs a
 * matching Migration. With exportSchema false, Room writes no schema file.
 */
@Database(
    entities = [Group::class, GroupItem::class, PingEntity::class, ADCounter::class, GroupOpenState::class],
    version = 6,
    exportSchema = false
)
/**
 * Converters declared at database level apply to every entity and DAO in this database.
 */
@TypeConverters(
    ListStringConverter::class, BoolIntConverter::class
)
abstract class CoreDao : RoomDatabase() {
    abstract val groupDao: GroupDao
    abstract val groupItemDao: GroupItemDao
    abstract val groupOpenStateDao: GroupOpenState.Dao
    abstract val pingDao: PingEntityDao
    abstract val counterDao: CounterDao

    companion object {
        /**
         * Version 2 adds a notice table keyed by n_id alone, so a duplicate n_id fails the primary
         * key.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE notice (c TEXT, ccn TEXT,car TEXT, id INTEGER NOT NULL,n_id INTEGER NOT NULL,hasShow INTEGER NOT NULL, PRIMARY KEY(n_id))")
            }
        }
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table name is quoted with backticks because group is an SQL keyword.
                database.execSQL("ALTER TABLE `group` ADD g_n_m TEXT")
                database.execSQL("ALTER TABLE `group_item` ADD n_n_m TEXT")
            }
        }
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite only accepts NOT NULL in ADD COLUMN when a non-null default is given, and
                // that default of 0 fills every existing row.
                database.execSQL("ALTER TABLE `group` ADD g_l tinyint not null Default 0")
                database.execSQL("ALTER TABLE `group_item` ADD n_l tinyint not null default 0")
            }
        }
        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // At version 5 the table is keyed by type, so a type can have only one row.
                database.execSQL("CREATE TABLE `ad_counter` (type INTEGER NOT NULL PRIMARY KEY default 0,count INTEGER NOT NULL default 0,showType INTEGER NOT NULL default 0)")
            }
        }
        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `group_item` ADD ctn TEXT")
                // ad_counter is keyed by id from 6 on, one row per type and showType.
                database.execSQL("ALTER TABLE `ad_counter` RENAME TO `ad_counter_5`")
                // SQLite cannot change a primary key in place, so the old table is renamed, the
                // new one is created, rows are copied, and the old table is dropped.
                database.execSQL("CREATE TABLE IF NOT EXISTS `ad_counter` (`type` INTEGER NOT NULL, `count` INTEGER NOT NULL, `showType` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                // id is left out of the copy, so AUTOINCREMENT gives the copied rows new ids
                // starting at 1.
                database.execSQL("INSERT INTO `ad_counter` (`type`,`count`,`showType`) SELECT `type`,`count`,`showType` FROM `ad_counter_5`")
                database.execSQL("DROP TABLE `ad_counter_5`")
                // Creates g_state with one row per g_id.
                database.execSQL("CREATE TABLE IF NOT EXISTS `g_state` (`g_id` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL, PRIMARY KEY(`g_id`))")
            }
        }

        /**
         * Kotlin's default lazy is synchronized, so concurrent first callers share a single build.
         */
        private val database = lazy {
            Room.databaseBuilder<CoreDao>(Core.app, CoreDao::class.java, "CoreDao").apply {
                // Lets synchronous DAO calls run on the main thread without Room throwing.
                allowMainThreadQueries()
                // each task handed to this executor runs in a global-scope coroutine
                setQueryExecutor { GlobalScope.launch { it.run() } }
                // Room chains registered migrations, so a version 3 database runs 3→4, 4→5 and 5→6
                // in order.
                addMigrations(MIGRATION_1_2)
                addMigrations(
                    MIGRATION_2_3, MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6
                )
                // Covers any version with no migration path, such as a downgrade, by wiping the
                // stored data.
                fallbackToDestructiveMigration()
            }.build()
        }
        /**
         * Reading this triggers the lazy build, including migrations, on the caller's thread.
         */
        val instance get() = database.value

        fun groupDao(): GroupDao = instance.groupDao
        fun groupItemDao(): GroupItemDao = instance.groupItemDao
        fun pingDao(): PingEntityDao = instance.pingDao
        fun counterDao(): CounterDao = instance.counterDao
        fun groupOpenStateDao(): GroupOpenState.Dao = instance.groupOpenStateDao

        /**
         * Only groups and group items are emptied. Ping rows, ad counters and open states stay.
         */
        fun clearAllData() {
            groupDao().deleteAll()
            groupItemDao().deleteAll()
        }
    }
}
