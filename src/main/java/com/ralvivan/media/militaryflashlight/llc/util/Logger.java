/*
 * Writes to logcat under one fixed tag, prefixing each message with the thread name and the file,
 * line and method of the code that called the logger.
 */
package com.ralvivan.media.militaryflashlight.llc.util;

import android.util.Log;

public class Logger {

    public static void debug(String message) {
        Log.d("FLASHLIGHT-LOG", buildMessage(message));
    }

    public static void logException(String message, Exception e) {
        Log.e("FLASHLIGHT-LOG", buildMessage(message), e);
    }

    public static void info(String message) {
        Log.i("FLASHLIGHT-LOG", buildMessage(message));
    }

    public static void logError(String message) {
        Log.e("FLASHLIGHT-LOG", buildMessage(message));
    }

    private static String buildMessage(String message) {
        StackTraceElement[] callStack = Thread.currentThread().getStackTrace();
        // Index 4 skips the frames of the stack-trace calls, buildMessage and the public logging
        // method; this holds only when buildMessage is reached through one of those public methods
        // called directly by app code.
        StackTraceElement caller = callStack[4];
        return "[ " + Thread.currentThread().getName() + ": " + caller.getFileName() + ": " + caller.getLineNumber() + ": "
                + caller.getMethodName() + "() ] _____ " + message;
    }

}
