/*
 * Supplies localized message texts for interlocking rules by looking up each one by key through
 * NbBundle. NbBundle reads the Bundle.properties resource of this package and fills its numbered
 * placeholders from the arguments. Every method uses its own name as the key, so a key renamed in
 * the resource file needs the matching string literal changed here. Signal-type and time messages
 * take two arguments, and station-event messages take a third. Methods come in ENTER and EXIT
 * pairs for each rule kind.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import org.openide.util.NbBundle;

/**
 * Holds only static helpers and a private constructor; the helpers are package-private, so only
 * code in this package can call them.
 */
class Bundle {

    /**
     * The blocked train fills placeholder {0} and the blocking train {1}; an argument that is
     * neither a number nor a date is rendered through its toString.
     */
    static String ruleBySignalType_ENTER_ENTER(Object blocked_train, Object blocking_train) {
        return NbBundle.getMessage(Bundle.class, "ruleBySignalType_ENTER_ENTER",
                blocked_train, blocking_train);
    }

    /**
     * Only the key differs from the ENTER_ENTER variant, so the wording of each combination lives
     * entirely in the resource file.
     */
    static String ruleBySignalType_ENTER_EXIT(Object blocked_train, Object blocking_train) {
        return NbBundle.getMessage(Bundle.class, "ruleBySignalType_ENTER_EXIT",
                blocked_train, blocking_train);
    }

    /**
     * A key missing from the resource file makes NbBundle.getMessage throw
     * MissingResourceException instead of returning fallback text.
     */
    static String ruleBySignalType_EXIT_ENTER(Object blocked_train, Object blocking_train) {
        return NbBundle.getMessage(Bundle.class, "ruleBySignalType_EXIT_ENTER",
                blocked_train, blocking_train);
    }

    /**
     * Last of the signal-type methods: ENTER or EXIT in each of two positions gives 2 x 2 = 4
     * keys.
     */
    static String ruleBySignalType_EXIT_EXIT(Object blocked_train, Object blocking_train) {
        return NbBundle.getMessage(Bundle.class, "ruleBySignalType_EXIT_EXIT",
                blocked_train, blocking_train);
    }

    /**
     * Station-event messages add the blocking station as placeholder {2}; a pattern that leaves
     * {2} out just ignores that argument.
     */
    static String ruleByStationEvent_ENTER_THROUGH_ROUTE_RESERVED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_THROUGH_ROUTE_RESERVED",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * The argument order of blocked train, blocking train, station is fixed, so the pattern's
     * placeholder numbers must follow it.
     */
    static String ruleByStationEvent_EXIT_THROUGH_ROUTE_RESERVED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_THROUGH_ROUTE_RESERVED",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * A null argument does not fail the lookup; MessageFormat prints it as the text null.
     */
    static String ruleByStationEvent_ENTER_HOME_ROUTE_RESERVED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_HOME_ROUTE_RESERVED",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * A single quote in the pattern starts quoted text for MessageFormat, so an apostrophe must be
     * written twice in the resource file.
     */
    static String ruleByStationEvent_EXIT_HOME_ROUTE_RESERVED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_HOME_ROUTE_RESERVED",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * A placeholder beyond the three arguments, such as {3}, is left in the output literally as
     * {3}.
     */
    static String ruleByStationEvent_ENTER_EXIT_ROUTE_RESERVED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_EXIT_ROUTE_RESERVED",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_EXIT_ROUTE_RESERVED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_EXIT_ROUTE_RESERVED",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * Locale-specific files such as Bundle_de.properties override the base text for this key when
     * that locale is the default.
     */
    static String ruleByStationEvent_ENTER_ENTER_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_ENTER_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_ENTER_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_ENTER_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * The key literal equals the method name, but the two are independent, so renaming the method
     * alone leaves the lookup unchanged.
     */
    static String ruleByStationEvent_ENTER_EXIT_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_EXIT_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_EXIT_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_EXIT_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * The DISPATCHER_AREA keys are separate entries from the plain AREA keys above, and each needs
     * its own pattern.
     */
    static String ruleByStationEvent_ENTER_ENTER_DISPATCHER_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_ENTER_DISPATCHER_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_ENTER_DISPATCHER_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_ENTER_DISPATCHER_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_ENTER_EXIT_DISPATCHER_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_EXIT_DISPATCHER_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_EXIT_DISPATCHER_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_EXIT_DISPATCHER_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * Each station-event kind has exactly one ENTER and one EXIT method, and the resource file
     * needs an entry for both.
     */
    static String ruleByStationEvent_ENTER_PASS_STATION_AXIS(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_PASS_STATION_AXIS",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_PASS_STATION_AXIS(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_PASS_STATION_AXIS",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * Formats a fresh string on every call; nothing is stored in this class between calls.
     */
    static String ruleByStationEvent_ENTER_PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * Arguments are passed through unchanged; any conversion to display text happens inside
     * MessageFormat.
     */
    static String ruleByStationEvent_ENTER_ARRIVE(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_ARRIVE",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_ARRIVE(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_ARRIVE",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * Returns the formatted text only; the raw pattern is never exposed to callers.
     */
    static String ruleByStationEvent_ENTER_DEPART(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_DEPART",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_DEPART(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_DEPART",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_ENTER_TRAIN_ENTERING_STATION(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_TRAIN_ENTERING_STATION",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_TRAIN_ENTERING_STATION(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_TRAIN_ENTERING_STATION",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * All three arguments are forwarded even when a pattern uses fewer, so callers do not change
     * when only the wording does.
     */
    static String ruleByStationEvent_ENTER_TRAIN_LEAVING_STATION(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_TRAIN_LEAVING_STATION",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_TRAIN_LEAVING_STATION(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_TRAIN_LEAVING_STATION",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_ENTER_TRAIN_SPAWNED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_TRAIN_SPAWNED",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_TRAIN_SPAWNED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_TRAIN_SPAWNED",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_ENTER_TRAIN_KILLED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_TRAIN_KILLED",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_TRAIN_KILLED(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_TRAIN_KILLED",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_ENTER_TRAIN_READY_TO_START(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_ENTER_TRAIN_READY_TO_START",
                blocked_train, blocking_train, blocking_station);
    }

    static String ruleByStationEvent_EXIT_TRAIN_READY_TO_START(Object blocked_train, Object blocking_train, Object blocking_station) {
        return NbBundle.getMessage(Bundle.class, "ruleByStationEvent_EXIT_TRAIN_READY_TO_START",
                blocked_train, blocking_train, blocking_station);
    }

    /**
     * MessageFormat formats the time argument: a plain {1} renders a Double such as 3600.5 as
     * 3,600.5 under an English locale, while a String is printed unchanged.
     */
    static String ruleByTime_ENTER(Object blocked_train, Object time) {
        return NbBundle.getMessage(Bundle.class, "ruleByTime_ENTER",
                blocked_train, time);
    }

    /**
     * Same two placeholders as the ENTER time message, with the blocked train in {0} and the time
     * in {1}.
     */
    static String ruleByTime_EXIT(Object blocked_train, Object time) {
        return NbBundle.getMessage(Bundle.class, "ruleByTime_EXIT",
                blocked_train, time);
    }

    /**
     * Private and empty, so no instance is ever created; every member is static.
     */
    private Bundle() {
    }
    
}
