package app.util2;

import e.g.a.c_2;
import e.g.a.d_2;

public class LogFacade implements d_2 {
    public final c_2 logWriter;

    public LogFacade() {
        logWriter = CsvLogWriter.defaultConfig().build();
    }

    @Override
    public boolean b(int logLevel, String tag) {
        return true;
    }

    @Override
    public void a(int logLevel, String tag, String logText) {
        logWriter.a(logLevel, tag, logText);
    }
}
