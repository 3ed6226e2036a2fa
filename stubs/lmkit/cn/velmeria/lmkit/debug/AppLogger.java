// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the app's logger. It prints to android.util.Log
// (the console printer) and appends to the log file app.log in a given folder (the file printer), as enabled by the
// app; a file past the size cap is kept as app.log.1 and a new one started.
package cn.velmeria.lmkit.debug;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppLogger {
    private static final String DEFAULT_TAG = "AppLogger";
    private static final String LOG_FILE = "app.log";

    private static volatile boolean consoleEnabled;
    private static volatile int consoleLevel = Log.VERBOSE;
    private static File fileDir;
    private static int fileLevel = Log.ERROR;
    private static long fileMaxSize;
    private static Writer fileWriter;
    private static File currentFile;

    private AppLogger() {
    }

    /** Prints to android.util.Log from the given level up (a level below VERBOSE, such as -1, prints all). */
    public static void enableConsolePrinter(int level) {
        consoleLevel = level;
        consoleEnabled = true;
    }

    /** Appends to dir/app.log from the given level up; past maxSize bytes it moves to app.log.1 and starts anew. */
    public static synchronized void enableMMapPrinter(int level, String dir, long maxSize) {
        if (dir == null) {
            return;
        }
        fileLevel = level;
        fileDir = new File(dir);
        fileMaxSize = maxSize;
    }

    public static synchronized void shutdownMMapPrinter() {
        closeFile();
        fileDir = null;
    }

    public static void v(String msg) {
        print(Log.VERBOSE, DEFAULT_TAG, msg, true);
    }

    public static void v(String msg, boolean toFile) {
        print(Log.VERBOSE, DEFAULT_TAG, msg, toFile);
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, true);
    }

    public static void v(String tag, String msg, boolean toFile) {
        print(Log.VERBOSE, tag, msg, toFile);
    }

    public static void d(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, true);
    }

    public static void d(String msg, boolean toFile) {
        print(Log.DEBUG, DEFAULT_TAG, msg, toFile);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, true);
    }

    public static void d(String tag, String msg, boolean toFile) {
        print(Log.DEBUG, tag, msg, toFile);
    }

    public static void i(String msg) {
        print(Log.INFO, DEFAULT_TAG, msg, true);
    }

    public static void i(String msg, boolean toFile) {
        print(Log.INFO, DEFAULT_TAG, msg, toFile);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, true);
    }

    public static void i(String tag, String msg, boolean toFile) {
        print(Log.INFO, tag, msg, toFile);
    }

    public static void w(String msg) {
        print(Log.WARN, DEFAULT_TAG, msg, true);
    }

    public static void w(String msg, boolean toFile) {
        print(Log.WARN, DEFAULT_TAG, msg, toFile);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, true);
    }

    public static void w(String tag, String msg, boolean toFile) {
        print(Log.WARN, tag, msg, toFile);
    }

    public static void e(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg, true);
    }

    public static void e(String msg, boolean toFile) {
        print(Log.ERROR, DEFAULT_TAG, msg, toFile);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, true);
    }

    public static void e(String tag, String msg, boolean toFile) {
        print(Log.ERROR, tag, msg, toFile);
    }

    /** A message that is always printed and written, whatever the levels. */
    public static void fatal(String msg) {
        fatal(DEFAULT_TAG, msg);
    }

    public static void fatal(String tag, String msg) {
        Log.e(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
        writeFile(Log.ASSERT, tag, msg);
    }

    public static void printCallStatck(String tag) {
        print(Log.DEBUG, tag, Log.getStackTraceString(new Throwable("call stack")), false);
    }

    private static void print(int level, String tag, String msg, boolean toFile) {
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        if (consoleEnabled && level >= consoleLevel) {
            Log.println(level, tag, String.valueOf(msg));
        }
        if (toFile && level >= fileLevel) {
            writeFile(level, tag, msg);
        }
    }

    private static synchronized void writeFile(int level, String tag, String msg) {
        if (fileDir == null) {
            return;
        }
        try {
            if (fileWriter == null || currentFile.length() > fileMaxSize) {
                closeFile();
                if (!fileDir.exists() && !fileDir.mkdirs()) {
                    return;
                }
                currentFile = new File(fileDir, LOG_FILE);
                if (currentFile.length() > fileMaxSize) {
                    File previous = new File(fileDir, LOG_FILE + ".1");
                    previous.delete();
                    currentFile.renameTo(previous);
                    currentFile = new File(fileDir, LOG_FILE);
                }
                fileWriter = new FileWriter(currentFile, true);
            }
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            fileWriter.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            fileWriter.flush();
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "log file: " + e);
            closeFile();
        }
    }

    private static void closeFile() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException ignored) {
            }
            fileWriter = null;
        }
    }
}
