/*
 * Logger adapter that accepts every level and tag and forwards each record unchanged to a
 * CsvLogWriter built from the default configuration.
 */
package app.util2;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogAdapter;

public class LogFacade implements LogAdapter {
    public final FormatStrategy logWriter;

    public LogFacade() {
        logWriter = CsvLogWriter.defaultConfig().build();
    }

    @Override
    public boolean isLoggable(int logLevel, String tag) {
        return true;
    }

    @Override
    public void log(int logLevel, String tag, String logText) {
        logWriter.log(logLevel, tag, logText);
    }
}
