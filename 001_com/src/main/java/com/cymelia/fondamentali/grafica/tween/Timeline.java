package com.cymelia.fondamentali.grafica.tween;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the tweens started on it: each {@link #update(float)} advances them all and drops those
 * that have ended.
 */
public class Timeline {

    private final List<Tween> tweens = new ArrayList<>();

    void add(Tween tween) {
        tweens.add(tween);
    }

    public void update(float delta) {
        // Iterates over a copy, so removing finished tweens cannot throw
        // ConcurrentModificationException; a tween added during update first runs on the next
        // call.
        for (Tween t : new ArrayList<>(tweens)) {
            t.update(delta);
            if (t.isFinished()) {
                tweens.remove(t);
            }
        }
    }
}
