/*
 * Formats each log call as one comma-separated line of epoch milliseconds, formatted time, level
 * name, tag and message, then hands it to the configured LogStrategy. Settings are copied field by
 * field from a CsvLogBuilder at construction, and the single Date object is shared and reset on
 * every call.
 */
package app.util2;

import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CsvLogWriter implements FormatStrategy {

    public final Date date;
    public final SimpleDateFormat dateFormat;
    public final LogStrategy sink;

    public final String tag;
    // Platform specific line separator
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * The LogOptions argument is accepted but not read, so construction is the same as with the
     * builder alone.
     */
    public CsvLogWriter(CsvLogBuilder config, LogOptions options) {
        this(config);
    }

    /**
     * Maps android.util.Log priorities to names, e.g. 4 (Log.INFO) gives INFO, and any other
     * number gives UNKNOWN.
     */
    public static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    public static CsvLogBuilder defaultConfig() {
        return new CsvLogBuilder(null);
    }

    public CsvLogWriter(CsvLogBuilder config) {
        this.date = config.date;
        this.dateFormat = config.dateFormat;
        this.sink = config.logStrategy;
        this.tag = config.tag;
    }

    @Override
    public void log(int logLevel, String tag, String msg) {
        String finalTag = prefixedTag(tag);

        // The shared Date is set to now, so the millisecond column and the formatted column
        // describe the same instant.
        date.setTime(System.currentTimeMillis());

        StringBuilder builder = new StringBuilder()
                .append("" + Long.toString(date.getTime()))
                .append(",")
                .append(dateFormat.format(date))
                .append(",")
                .append(levelName(logLevel))
                .append(",")
                .append(finalTag)
        ;

        // Filter out new line character
        if (msg.contains(LINE_SEPARATOR)) {
            // replaceAll treats the separator as a regex; the replacement keeps each record on one
            // physical line so the CSV row stays whole.
            msg = msg.replaceAll(LINE_SEPARATOR, " <br> ");
        }

        builder
                .append(",")
                .append(msg)
                .append(LINE_SEPARATOR);

        sink.log(logLevel, finalTag, builder.toString());
    }

    /**
     * Builds the tag passed to the sink. With the configured tag APP, Net gives APP-Net, APP gives
     * APP, and null or empty gives APP.
     */
    public final String prefixedTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (!tag.equals(this.tag)) {
                tag = this.tag + "-" + tag;
            }
            else {
                tag = this.tag;
            }
        }
        else {
            tag = this.tag;
        }
        return tag;
    }

}
