/*
 * Keeps app-wide state in the SharedPreferences from PublicPrefsFactory, opened lazily on first
 * access. Each property reads or writes its key directly, so nothing is cached here, and writes
 * use apply, which stores asynchronously. onLoad uses addShowTimes as a day marker: it records the
 * time on first load, and on a load in a later calendar day moves the marker to now and clears the
 * counter table through CoreDao.
 */
package app.util2

import android.content.SharedPreferences
import com.google.gson.GsonBuilder
import com.snail.main.dao.CoreDao
import com.snail.main.model.ADConfigs
import com.snail.main.model.IManager
import com.orhanobut.logger.Logger
import java.util.Calendar

/**
 * 公共SharedPreferences管理内部状态记录
 */
object AppPrefs : IManager {

    /**
     * This works because PublicPrefsFactory is itself a () -> SharedPreferences; the default
     * synchronized lazy creates the instance once.
     */
    private val prefsLazy =
        lazy(PublicPrefsFactory)

    private val prefs get() = prefsLazy.value

    var lastConn: Long
        set(value) {
            prefs.edit().putLong("lastConn", value).apply()
        }
        get() {
            // -1 means no connection time has been stored yet.
            return prefs.getLong("lastConn", -1L)
        }

    var lastAdConfig: ADConfigs?
        set(value) {
            val editor = prefs.edit()
            // A null value is stored as the JSON text null, which fromJson in the getter turns
            // back into null.
            val json = GsonBuilder().create().toJson(value)
            editor.putString("LAST_AD_CONFIG", json)
            editor.apply()
        }
        get() {
            // Empty or absent means nothing saved; stored text that is not valid ADConfigs JSON
            // makes fromJson throw.
            val jsonRaw = prefs.getString("LAST_AD_CONFIG", "")
            return if (jsonRaw.isNullOrEmpty()) {
                null
            } else {
                GsonBuilder().create().fromJson(jsonRaw, ADConfigs::class.java)
            }
        }

    /**
     * Write-only; this object has no getter for LAST_SMART.
     */
    fun setLastSmart(value:String){
        prefs.edit().putString("LAST_SMART",value).apply()
    }

    var connSuccCount: Int
        set(value) {
            val editor = prefs.edit()
            editor.putInt("CONN_SUCC_COUNT", value)
            editor.apply()
        }
        get() {
            return prefs.getInt("CONN_SUCC_COUNT", 0)
        }

    var addShowTimes: Long
        set(value) {
            val editor = prefs.edit()
            editor.putLong("add_show_times", value)
            editor.apply()
        }
        get() = prefs.getLong("add_show_times", 0)


    /**
     * Read-only here; an absent key or a stored null yields an empty string.
     */
    val loginKey: String
        get() = prefs.getString("login_key", "") ?: ""

    override fun onLoad() {
        // 0 is the default when the key was never written, as on first run.
        if (addShowTimes == 0L) {
            addShowTimes = System.currentTimeMillis()
        } else {
            var now = Calendar.getInstance()
            var before = Calendar.getInstance()
            before.timeInMillis = addShowTimes
            Logger.d("check time now->${now.get(Calendar.DAY_OF_YEAR)} before->${before.get(Calendar.DAY_OF_YEAR)}!")
            // Year and day of year come from default-timezone calendars, so for example 23:59 and
            // 00:01 count as different days.
            if (now.get(Calendar.YEAR) == before.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == before.get(
                    Calendar.DAY_OF_YEAR
                )
            ) {

            } else {
                Logger.d("trigger new day!")
                addShowTimes = System.currentTimeMillis()
                // Runs only when the stored day differs from today, after the marker has moved to
                // now.
                CoreDao.counterDao().clearAll()
            }
        }
    }

}
