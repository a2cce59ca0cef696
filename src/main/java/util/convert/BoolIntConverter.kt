/*
 * A Room converter: true stores as 1 and false as 0. Only 1 reads back as true.
 */
package util.convert

import androidx.room.TypeConverter

class BoolIntConverter {

    @TypeConverter
    fun intToBool(value: Int): Boolean = value == 1

    @TypeConverter
    fun boolToInt(value: Boolean): Int = if (value) 1 else 0
}
