package app.util2

import java.util.Locale

object LocaleUtil {
    private val chineseEnum = Locale("zh")
    /**
     * Captured once when the object is first used; isChinese() reads the current locale on each
     * call.
     */
    private val chinese = Locale.getDefault().language == chineseEnum.language

    fun isChinese() = Locale.getDefault().language == chineseEnum.language

    /**
     * returns wk if language is chinese (zh) and country is not china (CN),
     * cn if language is chinese and country is china, otherwise the device language
     */

    fun getLanguage(): String {
        // zh-TW gives "wk", zh-CN gives "cn", en-US gives "en".
        return if (isChinese() && !Locale.getDefault().country.equals("CN", ignoreCase = true))
            "wk" else if (isChinese()) "cn" else Locale.getDefault().language
    }
}
