/*
 * A Room converter that joins strings with commas and splits them back. A null or empty list
 * stores as an empty string, which reads back as null. Elements must not contain commas: a stored
 * "x,y" reads back as two elements.
 */
package util.convert

import android.text.TextUtils
import androidx.room.TypeConverter

class ListStringConverter {

    @TypeConverter
    fun joinList(list: List<String>?): String {
        list ?: return ""
        val sb = StringBuilder()
        list.forEachIndexed { index, str ->
            sb.append(str)
            if (index != list.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    @TypeConverter
    fun splitList(value: String): List<String>? {
        if (TextUtils.isEmpty(value)) {
            return null
        }
        return value.split(",")
    }
}
