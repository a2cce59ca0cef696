package app.util2;

import android.os.HandlerThread;

import com.github.shadowsocks.Core;
import com.orhanobut.logger.DiskLogStrategy;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings of a {@link CsvLogWriter}; build() fills the ones left unset: lines go through a
 * background thread into CSV files of up to 500 KB under the app's files dir "logs".
 */
public class CsvLogBuilder {
    private static final int MAX_BYTES = 500 * 1024;

    public Date date;
    public SimpleDateFormat dateFormat;
    public LogStrategy logStrategy;
    public String tag = "AppLogger";

    public CsvLogBuilder(LogOptions options) {
    }

    public CsvLogWriter build() {
        if (date == null) {
            date = new Date();
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK);
        }
        if (logStrategy == null) {
            String folder = new File(Core.app.getFilesDir(), "logs").getAbsolutePath();
            HandlerThread thread = new HandlerThread("CsvLogWriter." + folder);
            thread.start();
            logStrategy = new DiskLogStrategy(new LogWriteHandler(thread.getLooper(), folder, MAX_BYTES));
        }
        return new CsvLogWriter(this);
    }
}
