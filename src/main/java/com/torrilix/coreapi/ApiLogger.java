/*
 * Wraps Android's Log.d behind one static switch shared by the whole process. When the switch is
 * off, both debug overloads drop the message: one tags it with the fixed default tag, the other
 * with the caller's tag.
 */
package com.torrilix.coreapi;

import android.util.Log;

public class ApiLogger {

    private static String defaultDebugName = "Logger";
    private static boolean enableLogger = true;


    public static void setEnableLogger(boolean enableLogger) {
        ApiLogger.enableLogger = enableLogger;
    }
    public static boolean getLoggerStatus() {
        return ApiLogger.enableLogger;
    }


    /**
     * Funciones de DEBUG
     */
    public static void debug(String msgDebug){
        if(enableLogger)
            Log.d(defaultDebugName, msgDebug);
    }
    public static void debug(String nameDebug, String msgDebug){
        if(enableLogger)
            Log.d(nameDebug, msgDebug);
    }


}
