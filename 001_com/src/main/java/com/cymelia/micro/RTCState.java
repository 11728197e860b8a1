package com.cymelia.micro;

/**
 * State of the running times calculated by Trilogy for a train or family.
 */
public enum RTCState {
    /** calculated on the loaded micro, which has not changed since */
    UPDATED,
    /** calculated, but on another micro folder or before the micro changed */
    OUTDATED,
    /** never calculated */
    UNCALCULATED,
    /** the route leaves the loaded micro */
    UNCALCULABLE,
    /** no micro is loaded: the state can't be told */
    UNKNOWN
}
