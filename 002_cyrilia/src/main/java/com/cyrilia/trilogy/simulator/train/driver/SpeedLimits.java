package com.cyrilia.trilogy.simulator.train.driver;

/**
 * Limits are grouped by key; each key can hold several values, and an override replaces every
 * value under its key.
 */
public interface SpeedLimits {
    /**
     * Get the most restrictive speed limit in place
     * @return infinity if not existing, or the speed limit
     */
    double getSpeedLimit();

    /**
     *  Get the speed limit for a given configuration key
     * @return infinity if not existing, or the speed limit
     */
    double getSpeedLimit(String key);

    void addSpeedLimit(String key, double speed);

    void removeSpeedLimit(String key);

    /**
     * Replaces all values under the key; a non-finite speed just removes the key.
     */
    void setSpeedLimit(String key, double speed);

    void clearSpeedLimit(String key);

    /**
     * Pushes to the front, so the next pop or remove drops this value first.
     */
    void pushSpeedLimit(String key, double speed);

    void popSpeedLimit(String key);

    void addSpeedLimitOverride(String key, double speed);

    void removeSpeedLimitOverride(String key);

    void clear();

    /**
     * @return true if exists. Still indicated as true if an override exists, even if no standard speed is installed.
     */
    boolean isActive(String key);

    void addListener(SpeedLimitListener listener);

    void addListener(SpeedLimitListener listener, boolean once);

    void removeListener(SpeedLimitListener listener);

    interface SpeedLimitListener {
        void speedChanged(SpeedLimits changed, double oldLimit, double newLimit);
    }
}
