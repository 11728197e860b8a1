package com.cyrilia.trilogy.simulation.incidents.templates.stop;

import org.openide.util.NbBundle;

/**
 * Accessors for the stop incident message keys, looked up by name through NbBundle at run time.
 */
class Bundle {
    /**
     * @return Station <Station_code> unavailable from <Start_time> to <End_time>, next stop delayed by <Dwell_time_delay>
     */
    static String StationUnavailableIncidentConfiguratione_FS(Object Station_code, Object Start_time, Object End_time, Object Dwell_time_delay) {
        return NbBundle.getMessage(Bundle.class, "StationUnavailableIncidentConfiguratione_FS", new Object[] {Station_code, Start_time, End_time, Dwell_time_delay});
    }
    /**
     * @return Generic Station Unavailable
     */
    static String GenericStationUnavailableTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericStationUnavailableTemplate_DN");
    }
    /**
     * @return Makes a station unavailable for a period of time
     */
    static String GenericStationUnavailableTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericStationUnavailableTemplate_SD");
    }
    /**
     * @return Station <Station_code> unavailable from <Start_time> to <End_time>, next stop delayed by <Dwell_time_delay>
     */
    static String GenericStationUnavailableTemplate_FS(Object Station_code, Object Start_time, Object End_time, Object Dwell_time_delay) {
        return NbBundle.getMessage(Bundle.class, "GenericStationUnavailableTemplate_FS", new Object[] {Station_code, Start_time, End_time, Dwell_time_delay});
    }
    /**
     * @return [T<Train_expression>]@[E<Entry_expression>] = <Dwell_time>
     */
    static String UnplannedStopIncidentConfiguration_FS(Object Train_expression, Object Entry_expression, Object Dwell_time) {
        return NbBundle.getMessage(Bundle.class, "UnplannedStopIncidentConfiguration_FS", new Object[] {Train_expression, Entry_expression, Dwell_time});
    }
    /**
     * @return Generic Unplanned Stop
     */
    static String GenericUnplannedStopTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericUnplannedStopTemplate_DN");
    }
    /**
     * @return Adds an unplanned stop of a given duration
     */
    static String GenericUnplannedStopTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericUnplannedStopTemplate_SD");
    }
    /**
     * @return [T<Train_expression>]@[E<Entry_expression>] = <Dwell_time>
     */
    static String GenericUnplannedStopTemplate_FS(Object Train_expression, Object Entry_expression, Object Dwell_time) {
        return NbBundle.getMessage(Bundle.class, "GenericUnplannedStopTemplate_FS", new Object[] {Train_expression, Entry_expression, Dwell_time});
    }
    private Bundle() {}
}
