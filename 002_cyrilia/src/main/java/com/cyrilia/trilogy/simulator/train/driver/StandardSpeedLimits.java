/*
 * Holds speed limits under string keys, each key owning a deque of speeds, plus at most one
 * override speed per key that, while present, replaces that key's whole deque. The effective limit
 * is the minimum over all keys, or infinity when there are none. Every mutator runs through
 * changeLimit, which recomputes that minimum before and after the change and notifies listeners
 * only when it differs.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.simulator.ListenerSupport;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardSpeedLimits implements SpeedLimits {
    private final static Logger logger = LoggerFactory.getLogger(SpeedLimits.class);

    /**
     * Whether a deque acts as FIFO or LIFO depends on the method: add appends at the tail, push
     * inserts at the head, and both remove and pop take the head.
     */
    private final Map<String, Deque<Double>> activeSpeedLimits = new LinkedHashMap<>();
    private final Map<String, Double> speedLimitsOverrides = new LinkedHashMap<>();

    private final ListenerSupport<SpeedLimitListener> listenerSupport = ListenerSupport.createListenerProxy(SpeedLimitListener.class);

    /**
     * Get the most restrictive speed limit in place
     *
     * @return infinity if not existing, or the speed limit
     */
    @Override
    public double getSpeedLimit() {
        double speedLimit = Double.POSITIVE_INFINITY;
        for (var entry : activeSpeedLimits.entrySet()) {
            var key = entry.getKey();
            // Overrides are only seen through this loop, so an override for a key with no active
            // speeds does not lower the overall limit, though getSpeedLimit(key) and isActive
            // still report it.
            if (speedLimitsOverrides.containsKey(key)) {
                // Example: key A with speeds 40 and 60 and an override of 80 counts as 80, so the
                // result can be higher than the stacked speeds.
                speedLimit = Math.min(speedLimit, speedLimitsOverrides.get(key));
            } else {
                for (double v : entry.getValue()) {
                    speedLimit = Math.min(speedLimit, v);
                }
            }
        }
        return speedLimit;
    }

    /**
     * Get the speed limit for a given configuration key
     *
     * @return infinity if not existing, or the speed limit
     */
    @Override
    public double getSpeedLimit(String key) {
        if (speedLimitsOverrides.containsKey(key)) {
            return speedLimitsOverrides.get(key);
        }

        double speedLimit = Double.POSITIVE_INFINITY;
        if (activeSpeedLimits.containsKey(key)) {
            for (double v : activeSpeedLimits.get(key)) {
                speedLimit = Math.min(speedLimit, v);
            }
        }

        return speedLimit;
    }

    @Override
    public void addSpeedLimit(String key, double speed) {
        changeLimit(() -> {
            // Repeated adds under one key stack, and the key's limit is their minimum; adding 60
            // then 40 yields 40.
            activeSpeedLimits.computeIfAbsent(key, k -> new ArrayDeque<>()).add(speed);
            logger.debug("Speed limit added: {} => {}", key, speed);
        });
    }

    @Override
    public void removeSpeedLimit(String key) {
        changeLimit(() -> {
            if (activeSpeedLimits.containsKey(key)) {
                var speedLimitQueue = activeSpeedLimits.get(key);
                // Removing the last remaining speed drops the key, so no empty deque is left.
                // After adding 60 then 40, one remove leaves 40, since the head is the older 60.
                if (speedLimitQueue.size() <= 1) {
                    activeSpeedLimits.remove(key);
                } else {
                    speedLimitQueue.poll();
                }
            }
            logger.debug("Speed limit removed: {}", key);
        });
    }

    @Override
    public void setSpeedLimit(String key, double speed) {
        changeLimit(() -> {
            // cancel previous speed limits before re-adding the given speed
            activeSpeedLimits.remove(key);

            // A non-finite speed, such as infinity, leaves the key removed, which acts like
            // clearSpeedLimit.
            if (Double.isFinite(speed)) {
                activeSpeedLimits.computeIfAbsent(key, k -> new ArrayDeque<>()).add(speed);
            }
            logger.debug("Speed limit changed: {} => {}", key, speed);
        });
    }

    @Override
    public void clearSpeedLimit(String key) {
        changeLimit(() -> {
            activeSpeedLimits.remove(key);

            logger.debug("Speed limit cleared: {}", key);
        });
    }

    @Override
    public void pushSpeedLimit(String key, double speed) {
        changeLimit(() -> {
            // Pushing onto the head makes the next pop or remove take this speed back off,
            // restoring the one beneath.
            activeSpeedLimits.computeIfAbsent(key, k -> new ArrayDeque<>()).push(speed);
            logger.debug("Speed limit pushed: {} => {}", key, speed);
        });
    }

    @Override
    public void popSpeedLimit(String key) {
        changeLimit(() -> {
            if (activeSpeedLimits.containsKey(key)) {
                var speedLimitQueue = activeSpeedLimits.get(key);
                if (speedLimitQueue.size() <= 1) {
                    activeSpeedLimits.remove(key);
                } else {
                    speedLimitQueue.poll();
                }
            }
            logger.debug("Speed limit popped: {}", key);
        });
    }

    @Override
    public void addSpeedLimitOverride(String key, double speed) {
        changeLimit(() -> {
            // Replaces any earlier override for the key. The key's deque is kept and comes back
            // into force once the override is removed.
            speedLimitsOverrides.put(key, speed);
            logger.debug("Speed limit added: {} => {}", key, speed);
        });
    }

    @Override
    public void removeSpeedLimitOverride(String key) {
        changeLimit(() -> {
            speedLimitsOverrides.remove(key);
        logger.debug("Speed limit override removed: {}", key);
        });
    }

    private void changeLimit(Runnable r) {
        // Both readings use the overall minimum, so a change to a key that is not at the minimum
        // fires no event. With limits 40 and 60, changing 60 to 50 keeps 40 and stays silent.
        double oldSpeedLimit = getSpeedLimit();
        r.run();
        double newSpeedLimit = getSpeedLimit();

        if (oldSpeedLimit != newSpeedLimit) {
            listenerSupport.getProxy().speedChanged(this, oldSpeedLimit, newSpeedLimit);
        }
    }

    @Override
    public void clear() {
        changeLimit(() -> {
            speedLimitsOverrides.clear();
            activeSpeedLimits.clear();
        });
    }

    /**
     * @return true if exists. Still indicated as true if an override exists, even if no standard speed is installed.
     */
    @Override
    public boolean isActive(String key) {
        return (activeSpeedLimits.containsKey(key) && !activeSpeedLimits.get(key).isEmpty()) || speedLimitsOverrides.containsKey(key);
    }

    @Override
    public String toString() {
        StringJoiner sj = new StringJoiner("; ", " (", ")");
        // The leading number covers only keys with active speeds and is built up while printing,
        // so for an overridden key the printed value is the running minimum so far.
        double speedLimit = Double.POSITIVE_INFINITY;
        for (var entry : activeSpeedLimits.entrySet()) {
            StringBuilder sb = new StringBuilder();
            var key = entry.getKey();
            sb.append(key).append(": ");

            if (speedLimitsOverrides.containsKey(key)) {
                speedLimit = Math.min(speedLimit, speedLimitsOverrides.get(key));
                sb.append(speedLimit).append(" ovr [");

                StringJoiner sj2 = new StringJoiner(", ");
                for (double v : entry.getValue()) {
                    sj2.add(Double.toString(v));
                }
                sb.append(sj2.toString()).append("]");
            } else {
                StringJoiner sj2 = new StringJoiner(", ");
                for (double v : entry.getValue()) {
                    speedLimit = Math.min(speedLimit, v);
                    sj2.add(Double.toString(v));
                }
                sb.append(sj2.toString());
            }

            sj.add(sb.toString());
        }

        return speedLimit + sj.toString();
    }

    @Override
    public void addListener(SpeedLimitListener listener) {
        listenerSupport.addListener(listener);
    }

    @Override
    public void addListener(SpeedLimitListener listener, boolean once) {
        listenerSupport.addListener(listener, once);
    }

    @Override
    public void removeListener(SpeedLimitListener listener) {
        listenerSupport.removeListener(listener);
    }
}
