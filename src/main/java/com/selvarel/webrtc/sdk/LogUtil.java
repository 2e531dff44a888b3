package com.selvarel.webrtc.sdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Logs a line to logcat and appends it, with the time, to webrtc_log.txt on external storage. */
public class LogUtil {
    public static void LogCatToFile(String tag, String msg) {
        Log.e(tag, msg);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "webrtc_log.txt"), true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException | RuntimeException e) {
            Log.e(tag, "log file not written: " + e.getMessage());
        }
    }
}
