package util.backoff;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Exponential back off: each call returns initialInterval * multiplier^attempt, optionally shifted up or down by a
 * random jitter, and clamped to the range [initialInterval, maxInterval].
 */
public class ExponentialBackoff {

    private long initialInterval = 100L;
    private long maxInterval = 10_000L;
    private int multiplier = 2;
    private double jitter;
    private int attemptCount;

    public long nextBackOffMillis() {

        // Calculate next back off millis.
        BigInteger interval = BigInteger.valueOf(initialInterval)
                .multiply(BigInteger.valueOf(multiplier).pow(attemptCount++));

        if (jitter == 0) {
            return interval.min(BigInteger.valueOf(maxInterval))
                    .max(BigInteger.valueOf(initialInterval)).longValue();
        }

        // Get random delta.
        double random = Math.random();
        BigInteger delta = BigDecimal.valueOf(random).multiply(BigDecimal.valueOf(jitter))
                .multiply(new BigDecimal(interval)).toBigInteger();

        // Add jitter to next backOff millis.
        BigInteger jittered;
        // The direction comes from the first decimal digit of the same random value, and an even
        // digit subtracts. Example: interval 400, jitter 0.5, random 0.35 gives delta 70. The
        // digit 3 is odd, so the result is 470.
        if ((int) Math.floor(random * 10) % 2 == 0) {
            jittered = interval.subtract(delta);
        } else {
            jittered = interval.add(delta);
        }

        // Ensure range [initialInterval, maxInterval]
        return jittered.min(BigInteger.valueOf(maxInterval))
                .max(BigInteger.valueOf(initialInterval)).longValue();
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void reset() {
        // Only the attempt count restarts; intervals and jitter are kept.
        attemptCount = 0;
    }

    /**
     * Sets the randomization factor to add jitter to the exponential back off mechanism.
     *
     * @param v value from 0 (inclusive) to 1 (exclusive).
     */
    public ExponentialBackoff setJitter(double v) {
        // Written as a negation so NaN is also rejected.
        if (!(v >= 0 && v < 1)) {
            throw new IllegalArgumentException("jitter must be between 0 and 1");
        }
        jitter = v;
        return this;
    }

    /**
     * Sets the maximum back off delay.
     *
     * @param v amount of time in milliseconds
     */
    public ExponentialBackoff setMaxInterval(long v) {
        // Not validated. If it is below initialInterval, the clamp applies max last, so every call
        // returns initialInterval.
        maxInterval = v;
        return this;
    }

    /**
     * Sets the initial interval value in milliseconds.
     *
     * @param v amount of time in milliseconds
     */
    public ExponentialBackoff setInitialInterval(long v) {
        initialInterval = v;
        return this;
    }
}
