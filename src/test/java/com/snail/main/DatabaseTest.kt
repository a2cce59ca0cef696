package com.snail.main

import android.view.View
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.util2.PingEntity
import com.snail.main.dao.CoreDao
import com.snail.main.model.GroupRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.host.AppDriver

/** Local database: an installed version-5 file upgrades to 6, then the app saves and reads its data. */
class DatabaseTest : AppTest() {
    /** The file a version-5 install left: version 1's tables (v6's without the columns later migrations add), then the code's migrations 1→5. */
    private fun installVersion5() {
        val helper = FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(AppDriver.app())
            .name("CoreDao").callback(object : SupportSQLiteOpenHelper.Callback(5) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE `group` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `g_n` TEXT, `g_id` INTEGER NOT NULL, `g_r` INTEGER NOT NULL, `g_i` TEXT)")
                    db.execSQL("CREATE TABLE `group_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `n_n` TEXT, `n_id` INTEGER NOT NULL, `n_r` INTEGER NOT NULL, `n_i` TEXT, `ip_list` TEXT, `g_id` INTEGER NOT NULL)")
                    db.execSQL("CREATE TABLE `p_item` (`address` TEXT NOT NULL, `tms` INTEGER NOT NULL, `n_id` INTEGER NOT NULL, PRIMARY KEY(`n_id`))")
                    for (n in 1..4) (CoreDao::class.java.getDeclaredField("MIGRATION_${n}_${n + 1}").apply { isAccessible = true }.get(null) as Migration).migrate(db)
                    db.execSQL("INSERT INTO `group` VALUES (1, 'Free', 1, 1, '', 'Free servers', 0)")
                    db.execSQL("INSERT INTO `group_item` VALUES (1, 'United States', 1001, 1, '', '127.0.0.11', 1, 'United States - New York', 0)")
                    db.execSQL("INSERT INTO `p_item` VALUES ('127.0.0.11', 42, 1001)")
                    db.execSQL("INSERT INTO `ad_counter` (type, count, showType) VALUES (1, 3, 1)")
                }

                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
            }).build())
        helper.writableDatabase
        helper.close()
    }

    @Test
    fun version5FileUpgradesThenGroupsNodesPingsCountersAndOpenStatesAreKept() {
        installVersion5()
        val main = launchToMain()

        // the upgraded rows read back: the node (with v6's new ctn column empty), its ping, the ad counter
        // plus the splash's open ad counted on top
        val node = CoreDao.groupItemDao().getGroupItemByID(1001)!!
        assertEquals(listOf("United States - New York", listOf("127.0.0.11"), 0, null), listOf(node.n_n_m, node.ip_list, node.n_l, node.ctn))
        assertEquals(42L, CoreDao.pingDao().findByNid(1001)!!.tms)
        CoreDao.pingDao().saveAll(listOf(PingEntity("127.0.0.12", 7L, nid = 1002)))
        assertEquals(PingEntity("127.0.0.12", 7L, nid = 1002), CoreDao.pingDao().findByNid(1002))
        assertEquals(4, CoreDao.counterDao().queryByType(1, 1)!!.count)
        assertEquals(listOf("Free servers"), CoreDao.groupDao().getGroupByType(0).map { it.g_n_m })

        // the server list replaces the stored groups with the backend's; the open state saved before is read back
        GroupRepository.changeGroupOpenStatus(2, true)
        main.findViewById<View>(R.id.main_select_btn).performClick()
        waitFor(ServerListAty::class.java)
        assertTrue(driver.runUntil({ GroupRepository.groups.value?.size == 2 }, 10000))
        val groups = GroupRepository.groups.value!!
        assertEquals(listOf(false, true), groups.map { it.isOpen })
        assertEquals(listOf("Free", "Premium"), CoreDao.groupDao().getAllGroup().map { it.g_n })
        val items = CoreDao.groupItemDao().getGroupItemByGID(2)
        assertEquals(listOf("GB", "SG"), items.map { it.ctn })
    }
}
