/*
 * Logs every uncaught exception with its thread's name, then passes it on to the default handler
 * that was in place when the single instance was first built; the class does not install itself.
 */
package com.sf.myhome.sys;

import android.content.Context;
import android.util.Log;

/**
 * 应用级异常捕捉：记录未捕获的异常，再交给安装前的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // Read once, inside the private constructor, before getInstance returns this object, so
        // the saved handler can never be this instance; if none was set, uncaughtException only
        // logs.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
