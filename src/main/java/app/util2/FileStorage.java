/*
 * Stores and reads small text values in dot-prefixed files at the root of external storage.
 * DeviceUtils.getUniqueId writes its ID through createHiddenFile and reads it back through
 * readHiddenUniqueId, both on the SN_UNIQUE path.
 */
package app.util2;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 设备文件存储类
 */
public abstract class FileStorage {
    public static final String UNIQUE_FILE_NAME = "SN_UNIQUE";

    /**
     * 创建一个隐藏的文件，文件名为FILE_NAME
     * @param FILE_NAME 文件名
     * @param content 写入文件的内容
     * @return File对象
     */
    public static File createHiddenFile(String FILE_NAME, String content) {
        File root = new File(Environment.getExternalStorageDirectory().getPath(), "." + FILE_NAME);
        String fileName = root.getAbsolutePath();
        File file = new File(fileName);
        // An existing file is returned untouched, so its content is never overwritten, even when
        // it differs from content.
        if (file.exists()) {
            return file;
        }

        try {
            // Any I/O failure yields null, and a failed write can leave an empty file behind that
            // later reads as an empty string.
            file.createNewFile();
        } catch (IOException e1) {
            return null;
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(content);
        } catch (IOException e) {
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return file;
    }

    public static String readHiddenUniqueId() {
        File root = new File(Environment.getExternalStorageDirectory().getPath(), "." + UNIQUE_FILE_NAME);
        if (!root.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(root));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line file is joined into one string. A
            // missing file or a read error gives null.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
    }
}
