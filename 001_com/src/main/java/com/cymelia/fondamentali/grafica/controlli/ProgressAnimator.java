package com.cymelia.fondamentali.grafica.controlli;

import java.util.Timer;

/**
 * State of a progress animation of an {@link ArcProgressPanel}, stepped by {@link AnimationStep}.
 */
class ProgressAnimator {
    final ArcProgressPanel owner;
    /** Set when the animation is to end at once. */
    boolean animating = false;
    boolean stopped = false;
    /**
     * Daemon timer thread, so a running animation never keeps the JVM alive.
     */
    final Timer timer = new Timer(true);

    ProgressAnimator(ArcProgressPanel owner) {
        this.owner = owner;
    }
}
