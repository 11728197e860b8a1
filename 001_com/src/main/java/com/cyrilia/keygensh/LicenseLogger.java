/*
 * Passes licensing messages to java.util.logging, looking up the logger by the given name on each
 * call; the overloads differ only in whether a throwable or message parameters go with the
 * message.
 */
package com.cyrilia.keygensh;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes licensing messages to the logger of the given class name.
 */
public final class LicenseLogger {

    private LicenseLogger() {
    }

    public static void log(String name, Level level, String msg) {
        Logger.getLogger(name).log(level, msg);
    }

    public static void log(String name, Level level, String msg, Throwable ex) {
        Logger.getLogger(name).log(level, msg, ex);
    }

    public static void log(String name, Level level, String msg, Object[] params) {
        Logger.getLogger(name).log(level, msg, params);
    }
}
