package com.cymelia.fondamentali.grafica.tween;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves values of a target linearly from where they are to the given target values, over a
 * duration, optionally repeating. The values are read and written through the accessor
 * registered for the target's class.
 */
public class Tween {

    /**
     * Shared by all tweens. Lookup tries the target's class, then its superclasses, never its
     * interfaces.
     */
    private static final Map<Class<?>, TweenAccessor<?>> accessors = new HashMap<>();

    private final Object target;
    private final int type;
    private final float duration;
    private float[] startValues = new float[0];
    private float[] targetValues = new float[0];
    private int repeatCount = 0;
    private float repeatDelay = 0;
    private float time = 0;
    private boolean finished = false;

    private Tween(Object target, int type, float duration) {
        this.target = target;
        this.type = type;
        this.duration = duration;
    }

    public static void registerAccessor(Class<?> someClass, TweenAccessor<?> accessor) {
        accessors.put(someClass, accessor);
    }

    /** A tween that sets the target values at once. */
    public static Tween set(Object target, int tweenType) {
        return new Tween(target, tweenType, 0);
    }

    /** A tween from the current values to the target values in the given time. */
    public static Tween to(Object target, int tweenType, float duration) {
        return new Tween(target, tweenType, duration);
    }

    public Tween target(float... values) {
        // Copied, so later changes to the caller's array do not affect the tween.
        targetValues = values.clone();
        return this;
    }

    /** @param count repetitions after the first run, -1 for ever */
    public Tween repeat(int count, float delay) {
        repeatCount = count;
        repeatDelay = delay;
        return this;
    }

    @SuppressWarnings("unchecked")
    private TweenAccessor<Object> accessor() {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            if (accessors.containsKey(c)) {
                return (TweenAccessor<Object>) accessors.get(c);
            }
        }
        throw new IllegalStateException("No TweenAccessor registered for " + target.getClass());
    }

    /** Reads the start values and hands the tween to the timeline. */
    public Tween start(Timeline timeline) {
        // At least 16 slots, so an accessor may write more values than there are targets.
        float[] buffer = new float[Math.max(16, targetValues.length)];
        int n = accessor().getValues(target, type, buffer);
        // A negative count gives no start values, and then nothing is moved.
        startValues = new float[Math.max(0, n)];
        System.arraycopy(buffer, 0, startValues, 0, startValues.length);
        timeline.add(this);
        return this;
    }

    void update(float delta) {
        if (finished) {
            return;
        }
        time += delta;
        // During a repeat delay time is negative, giving t = 0. A zero duration jumps straight to
        // the end. With duration 2 and time 0.5, t = 0.25.
        float t = duration <= 0 ? 1 : Math.min(1, Math.max(0, time) / duration);
        // Only values present in both arrays are written.
        int n = Math.min(startValues.length, targetValues.length);
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = startValues[i] + t * (targetValues[i] - startValues[i]);
        }
        accessor().setValues(target, type, values);
        if (t >= 1) {
            // A count of -1 is never decremented, so the tween repeats forever. Each run starts
            // again from the values read at start().
            if (repeatCount == 0) {
                finished = true;
            } else {
                if (repeatCount > 0) {
                    repeatCount--;
                }
                time = -repeatDelay;
            }
        }
    }

    boolean isFinished() {
        return finished;
    }
}
