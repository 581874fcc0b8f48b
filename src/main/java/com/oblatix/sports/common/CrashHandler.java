/*
 * Uncaught-exception handler that records a crash before passing it on. uncaughtException adds
 * device details to the stack trace and logs it. When external storage is mounted, it also writes
 * the trace to a file and dumps logcat. It then hands the same throwable to whichever handler was
 * the default when this object was constructed.
 */
package com.oblatix.sports.common;

import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import com.oblatix.sports.data.MediaCache;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String fileSuffix = null;

    public CrashHandler() {
        this.fileSuffix = Util.getAppVersionName();
        // Captured before this handler is installed, so the previously installed handler still
        // receives each crash at the end of uncaughtException.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private void saveLogcat(String path) {
        // Names end in a timestamp, as <path>_yyyyMMdd_kkmmss.log, so each crash gets its own
        // file; kk is the 1-24 hour field.
        String name = path + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";
        try {
            Util.dumpLogcat(name);
        } catch (IOException e) {
            Logger.error("OBLATIX/CrashHandler", "Cannot write logcat to disk");
        }
    }

    private void writeLog(String log, String path) {
        String name = path + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";
        try (FileOutputStream fileOutputStream = new FileOutputStream(name)) {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            BufferedWriter bfOutputStream = new BufferedWriter(outputStreamWriter);
            bfOutputStream.write(log);
            bfOutputStream.newLine();
            // Closing the buffered writer flushes its data before try-with-resources closes the
            // file stream; without this the buffered text would not reach the file.
            bfOutputStream.close();
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        // Three extra frames carry the device model, OS release and build fingerprint, so the
        // printed trace in both the log and the file shows which device crashed.
        StackTraceElement[] elemNew = new StackTraceElement[(stackTraceElements.length + 3)];
        System.arraycopy(stackTraceElements, 0, elemNew, 0, stackTraceElements.length);
        elemNew[stackTraceElements.length + 0] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
        elemNew[stackTraceElements.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
        elemNew[stackTraceElements.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
        e.setStackTrace(elemNew);
        e.printStackTrace(printWriter);
        String str = result.toString();
        printWriter.close();
        Logger.error("OBLATIX/CrashHandler", str);
        // Files are written only when external storage reports mounted; otherwise the crash is
        // only logged.
        if (Environment.getExternalStorageState().equals("mounted")) {
            String LogDir = MediaCache.logDir;
            // With no version name, the file names drop the version suffix, e.g. "oblatix_crash"
            // instead of "oblatix_crash_<version>".
            if (this.fileSuffix == null || this.fileSuffix.length() <= 0) {
                writeLog(str, LogDir + "/oblatix_crash");
                saveLogcat(LogDir + "/oblatix_logcat");
            } else {
                writeLog(str, LogDir + "/oblatix_crash_" + this.fileSuffix);
                saveLogcat(LogDir + "/oblatix_logcat_" + this.fileSuffix);
            }
        }
        // Runs last, after the files are written, so the original handler receives the throwable
        // with the extra frames attached.
        this.defaultHandler.uncaughtException(t, e);
    }
}
