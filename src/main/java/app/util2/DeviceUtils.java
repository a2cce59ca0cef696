/*
 * Reads device identity from the platform: a display name, a cleaned model string, the IMEI and a
 * persistent unique ID. getUniqueId takes the ID from memory first, then from a hidden file
 * through FileStorage. Only then does it compute an MD5 of IMEI plus ANDROID_ID and write it back.
 * imei and uniqueId are static caches shared by all callers, and most lookups read the context
 * from Core.app.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.github.shadowsocks.Core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * 设备型号工具类
 */
public abstract class DeviceUtils {

    public static String imei = null;

    public static String uniqueId   = null;

    static {
        // 读取但未使用的系统版本号
        int sdkInt = Build.VERSION.SDK_INT;
        int currentSdk = Build.VERSION.SDK_INT;
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Accepts only printable ASCII plus tab. Null, any character up to 0x1f other than tab, and
     * every character from 0x7f up return false, while an empty string returns true.
     */
    public static boolean isPrintable(String str) {
        int c;
        if (str == null) {
            return false;
        }
        for (int i = 0, length = str.length(); i < length; i++) {
            c = str.charAt(i);
            if ((c <= 0x1f && c != '\t') || c >= 0x7f) {
                return false;
            }
        }
        return true;
    }


    /**
     * 计算设备的唯一ID，为设备的IME拼接ANDROID_ID码然后经过MD5的结果。
     *
     * @return A pseudo-unique ID for the device
     */
    public static String computeDeviceHash() {
        String androidId = Settings.Secure.getString(Core.app
                .getContentResolver(), Settings.Secure.ANDROID_ID);

        String hash = getImei() + androidId;

        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the unhashed concatenation is returned, so the ID then has a different
            // form from the usual hex digest.
            return hash;
        }

        byte p_md5Data[] = hash.getBytes();
        int p_md5Len = hash.length();
        m.update(p_md5Data, 0, p_md5Len);
        byte p_md5Out[] = m.digest();
        String strMd5 = "";
        // Each of the 16 digest bytes becomes two hex digits, with a leading zero for values up to
        // 0xF (e.g. 0x0A gives 0a). The 32-character result is then upper-cased.
        for (int i = 0; i < p_md5Out.length; i++) {
            int b = (0xFF & p_md5Out[i]);
            if (b <= 0xF)
                strMd5 += "0";
            strMd5 += Integer.toHexString(b);
        }
        hash = strMd5.toUpperCase(Locale.US);

        return hash;
    }

    /**
     * 获取设备友好的显示名称。
     * 部分设备{@link Build#MODEL MODEL} 并不认识的设备名称。
     *
     * @return 设备型号或友好的显示名字
     */
    public static String getDeviceName() {
        // Settings.Global.DEVICE_NAME exists from API 25; a null or empty value there falls back
        // to the model name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // 配置中设定的手机名称
            String deviceName = TextUtils.isEmpty(Settings.Global.getString(Core.app.getContentResolver(), Settings.Global.DEVICE_NAME))
                    ? getModelName() : Settings.Global.getString(Core.app.getContentResolver(), Settings.Global.DEVICE_NAME);
            return deviceName;
        }
        return getModelName();
    }

    /**
     * 获取手机IMEI码
     *
     * @return IMEI码
     */
    public static String getImei() {
        // Only the first call queries the telephony service, since afterwards imei holds either
        // the real value or the fallback. A SecurityException is ignored and leads to the
        // fallback.
        if (imei == null)
            try {
                TelephonyManager manager = (TelephonyManager) Core.app
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    imei = manager.getDeviceId();
                }
            } catch (SecurityException e) {
            }
        if (imei == null) {
            imei = "000000000000000";
        }
        return imei;
    }

    /**
     * 获取设备型号。此处会移除一些可变或不友好的字符。
     *
     * @return 设备型号名称
     */
    public static String getModelName() {
        String model = Build.MODEL;
        // Strips spaces, '/', '_', '&' and '|', e.g. "SM G/9_50" becomes "SMG950".
        model = model.replaceAll("[ |\\/|\\_|\\&|\\|]", "");
        return model;
    }

    /**
     * 获取设备唯一标识
     *
     * @return 设备唯一标识
     */
    public static String getUniqueId() {
        // An empty cached ID and an empty stored value both count as absent. A newly computed ID
        // goes to createHiddenFile, which writes it only if the file does not exist yet.
        if (TextUtils.isEmpty(uniqueId)) {
            String id = FileStorage.readHiddenUniqueId();
            if (TextUtils.isEmpty(id)) {
                uniqueId = computeDeviceHash();
                FileStorage.createHiddenFile(FileStorage.UNIQUE_FILE_NAME, uniqueId);
            }
            else {
                uniqueId = id;
            }
        }
        return uniqueId;
    }


    /**
     * judge client is in foreground or not
     */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks;
        if (am.getRunningTasks(1) == null) {
            Log.e("DeviceUtils", "running task is null, ams is abnormal!!!");
            return true;
        }
        else {
            tasks = am.getRunningTasks(1);
        }
        ActivityManager.RunningTaskInfo info = tasks.get(0);
        if (info == null) {
            Log.e("DeviceUtils", "failed to get RunningTaskInfo");
            return true;
        }
        return !info.topActivity.getPackageName().equals(Core.app.getPackageName());
    }
}
