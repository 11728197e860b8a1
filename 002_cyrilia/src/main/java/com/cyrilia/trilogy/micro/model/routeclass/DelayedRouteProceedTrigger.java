/*
 * Lists the events that can release a delayed route's proceed aspect, each carrying a localized
 * label read from Bundle when the enum first loads.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

public enum DelayedRouteProceedTrigger {

    NONE(Bundle.none_DN()),

    FIRST_RELEASE_GROUP(Bundle.firstReleaseGroup_DN()),

    LAST_RELEASE_GROUP(Bundle.lastReleaseGroup_DN()),

    TRAIN_STOP(Bundle.trainStop_DN()),

    DISTANCE(Bundle.distance_DN());

    private final String displayName;

    private DelayedRouteProceedTrigger(final String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the label rather than the constant name, so printing a trigger shows the localized
     * text.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
