/*
 * Small replacement for the simple-fb library (not served): errors go to the Android log under
 * the class's name.
 */
package com.sromku.simple.fb.utils;

import android.util.Log;

public class Logger {
    public static void logError(Class<?> clazz, String msg, Throwable error) {
        Log.e(clazz.getName(), msg, error);
    }
}
