/*
 * Times a block from construction to close, by System.nanoTime unless getCurrentTime is
 * overridden, and logs the elapsed time in a readable unit. It is used through try-with-resources,
 * either directly or via the static stopWatch helpers, which still log when the timed code throws.
 * The default sink is SLF4J trace for this class.
 */
package com.cyrilia.trilogy;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopWatch implements AutoCloseable {

    private static final StopWatchLogger DEFAULT_LOGGER = LoggerFactory.getLogger(StopWatch.class)::trace;
    private final static String[] SUFFIX = new String[] { "ns", "us", "ms" , "s"  , "m"  , "h" };
    /**
     * FACTORS[i] converts SUFFIX[i] into SUFFIX[i + 1], so there is one factor fewer than suffixes
     * and hours is the largest unit.
     */
    private final static long   [] FACTORS = new long  [] {   1000L,   1000L,   1000L,   60L,   60L      };
    private final String name;
    private final long startTime;
    private final StopWatchLogger logger;

    public StopWatch(String name) {
        this(name, DEFAULT_LOGGER);
    }

    public StopWatch(String name, Logger logger) {
        this.name = name;
        startTime = getCurrentTime();
        this.logger = logger::trace;
    }

    public StopWatch(String name, StopWatchLogger logger) {
        this.name = name;
        startTime = getCurrentTime();
        this.logger = logger;
    }

    protected long getCurrentTime() {
        return System.nanoTime();
    }
    
    public static <T> T stopWatch(String name, Supplier<T> s) {
        try (StopWatch sw = new StopWatch(name)) {
            return s.get();
        }
    }

    public static void stopWatch(String name, Runnable r) {
        try (StopWatch sw = new StopWatch(name)) {
            r.run();
        }
    }
    
    public static <T> T stopWatch(String name, StopWatchLogger logger, Supplier<T> s) {
        try (StopWatch sw = new StopWatch(name, logger)) {
            return s.get();
        }
    }

    public static void stopWatch(String name, StopWatchLogger logger, Runnable r) {
        try (StopWatch sw = new StopWatch(name, logger)) {
            r.run();
        }
    }
    
    @Override
    public void close() {
        long stopTime = getCurrentTime();
        long elapsed = stopTime - startTime;
        int suffixIdx = 0;
        // A value moves up a unit only while it exceeds five of the next unit, with truncating
        // division: 7,000,000 ns becomes 7000 us and then 7 ms, while 3,000 ns stays 3000ns.
        while (suffixIdx < FACTORS.length && elapsed > 5 * FACTORS[suffixIdx]) {
            elapsed /= FACTORS[suffixIdx];
            suffixIdx++;
        }
        logger.log("StopWatch {}: {}{} elapsed", name, elapsed, SUFFIX[suffixIdx]); //NOI18N
    }

    public interface StopWatchLogger {

        void log(String message, Object... args);

    }
}
