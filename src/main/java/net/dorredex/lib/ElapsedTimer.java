/*
 * Measures wall time from construction to the logElapsed call and logs it in microseconds, only
 * when verbose is set.
 */
package net.dorredex.lib;

public class ElapsedTimer {
    private final long startNanos = System.nanoTime();
    private final boolean verbose;

    public ElapsedTimer(boolean verbose) {
        this.verbose = verbose;
    }

    public void logElapsed(String className) {
        if (verbose) {
            final long endNanos = System.nanoTime();
            // Integer division truncates, so 1,999 ns elapsed is reported as 1 microsecond.
            final long durationMicros = (endNanos-startNanos)/1000;
            DebugLogger.logLong(verbose, "Measure " + className + " in micro s: " + durationMicros);

        }
    }
}
