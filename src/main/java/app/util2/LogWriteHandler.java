/*
 * Handler that appends each message's string obj to a rolling CSV file in logDir, on whatever
 * Looper it was given. Files are named logs_0.csv, logs_1.csv and so on. A new index starts once
 * the newest file reaches maxBytes.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriteHandler extends Handler {
    public final String logDir;
    public final int maxBytes;

    public LogWriteHandler(Looper looper, String logDir, int maxBytes) {
        super(looper);
        this.logDir = logDir;
        this.maxBytes = maxBytes;
    }

    /**
     * Finds the first unused index and keeps the file before it if that file is still under
     * maxBytes. E.g. with logs_0 and logs_1 present and maxBytes 1000, a 900-byte logs_1 is
     * reused, while a 1000-byte one moves writing to logs_2.
     */
    public final File selectLogFile(String logDir, String baseFileName) {
        File logFolder = new File(logDir);
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }

        File file = new File(logFolder, String.format("%s_%s.csv", baseFileName, 0));
        int index = 0;
        File file1 = null;
        while (file.exists()) {
            file1 = file;
            index++;
            file = new File(logFolder, String.format("%s_%s.csv", baseFileName, index));
        }

        if (file1 == null) {
            return file;
        }

        // Size is checked before writing, so a file can pass maxBytes by one line.
        if (file1.length() < maxBytes) {
            return file1;
        }
        return file;
    }

    public final void appendLine(FileWriter fileWriter, String logLine) throws IOException {
        fileWriter.append(logLine);
    }

    @Override
    public void handleMessage(Message msg) {
        String logLine = (String) msg.obj;

        File logFile = selectLogFile(logDir, "logs");

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(logFile, true);
            appendLine(fileWriter, logLine);

            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e1) { /* fail silently */ }
            }
        }
    }
}
