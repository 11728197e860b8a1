/*
 * Lists the events that can release a route's overlap; each constant takes its display label from
 * the bundle message declared in its @NbBundle.Messages annotation.
 */
package com.cyrilia.trilogy.micro.model;

import org.openide.util.NbBundle;

public enum MicroRouteOverlapReleaseTrigger {
    @NbBundle.Messages("none_DN=None")
    NONE(Bundle.none_DN()),
    @NbBundle.Messages("firstReleaseGroup_DN=1st release group")
    FIRST_RELEASE_GROUP(Bundle.firstReleaseGroup_DN()),
    @NbBundle.Messages("lastReleaseGroup_DN=Last release group")
    LAST_RELEASE_GROUP(Bundle.lastReleaseGroup_DN()),
    @NbBundle.Messages("trainStop_DN=Train stop")
    TRAIN_STOP(Bundle.trainStop_DN());
    
    private final String displayName;

    MicroRouteOverlapReleaseTrigger(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Returns that label, so string conversion shows it instead of the constant name.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
