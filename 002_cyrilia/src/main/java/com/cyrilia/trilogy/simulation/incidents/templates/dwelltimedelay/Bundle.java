/*
 * Each static method returns one localized string from this package's message bundle through
 * NetBeans NbBundle, looked up by the key that matches the method name. Methods with parameters
 * pass their arguments, in order, as message-format arguments, so the pattern's positional
 * placeholders decide where each value appears. Callers in this package use these methods instead
 * of repeating key strings, and renaming a method without renaming its key in the resource file
 * makes the lookup fail at run time. The class holds no state, and the private constructor keeps
 * it from being instantiated.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltimedelay;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package use these accessors.
 */
class Bundle {
    /**
     * The train expression, entry expression and formatted delay fill the pattern's placeholders
     * in that order, so changing the argument order here changes the text the configuration shows.
     */
    static String DwellTimeDelayIncidentConfiguration_FS(Object Train_expression, Object Entry_expression, Object Dwell_time_delay) {
        return NbBundle.getMessage(Bundle.class, "DwellTimeDelayIncidentConfiguration_FS", Train_expression, Entry_expression, Dwell_time_delay);
    }
    /**
     * Takes four arguments, the station code, start and end times and the delay, in that order,
     * filling the first four placeholders of its pattern.
     */
    static String DwellTimeDelayStationIncidentConfiguration_FS(Object Station_code, Object Start_time, Object End_time, Object Dwell_time_delay) {
        return NbBundle.getMessage(Bundle.class, "DwellTimeDelayStationIncidentConfiguration_FS", Station_code, Start_time, End_time, Dwell_time_delay);
    }
    /**
     * A key without arguments returns the stored text as it is, with no placeholder substitution.
     */
    static String GenericDwellTimeDelayStationTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeDelayStationTemplate_DN");
    }
    /**
     * Uses the same argument order as the station configuration method but reads a different key.
     */
    static String GenericDwellTimeDelayStationTemplate_FS(Object Station_code, Object Start_time, Object End_time, Object Dwell_time_delay) {
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeDelayStationTemplate_FS", Station_code, Start_time, End_time, Dwell_time_delay);
    }
    static String GenericDwellTimeDelayStationTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeDelayStationTemplate_SD");
    }
    static String GenericDwellTimeDelayTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeDelayTemplate_DN");
    }
    /**
     * Called by the generic template with the same three values that the configuration's own
     * description uses, but reads a separate key, so the two texts can differ.
     */
    static String GenericDwellTimeDelayTemplate_FS(Object Train_expression, Object Entry_expression, Object Dwell_time_delay) {
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeDelayTemplate_FS", Train_expression, Entry_expression, Dwell_time_delay);
    }
    static String GenericDwellTimeDelayTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeDelayTemplate_SD");
    }
    /**
     * Each of these key pairs differs only in its suffix, and each suffix is a separate entry in
     * the resource file.
     */
    static String actualCourseExpressionExpert_DN() {
        return NbBundle.getMessage(Bundle.class, "actualCourseExpressionExpert_DN");
    }
    static String actualCourseExpressionExpert_SD() {
        return NbBundle.getMessage(Bundle.class, "actualCourseExpressionExpert_SD");
    }
    static String actualEntryExpressionExpert_DN() {
        return NbBundle.getMessage(Bundle.class, "actualEntryExpressionExpert_DN");
    }
    static String actualEntryExpressionExpert_SD() {
        return NbBundle.getMessage(Bundle.class, "actualEntryExpressionExpert_SD");
    }
    static String duration_DN() {
        return NbBundle.getMessage(Bundle.class, "duration_DN");
    }
    static String duration_SD() {
        return NbBundle.getMessage(Bundle.class, "duration_SD");
    }
    /**
     * Keys ending in _BSD are read the same way as the others, and none of them takes arguments.
     */
    static String dwellTimeDelayIncidentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "dwellTimeDelayIncidentConfiguration_BSD");
    }
    static String dwellTimeDelayIncidentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "dwellTimeDelayIncidentConfiguration_DN");
    }
    static String dwellTimeDelayStationIncidentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "dwellTimeDelayStationIncidentConfiguration_BSD");
    }
    static String dwellTimeDelayStationIncidentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "dwellTimeDelayStationIncidentConfiguration_DN");
    }
    static String dwellTimeDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "dwellTimeDelay_DN");
    }
    static String dwellTimeDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "dwellTimeDelay_SD");
    }
    static String entryExpressionExpert_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpressionExpert_DN");
    }
    static String entryExpressionExpert_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpressionExpert_SD");
    }
    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }
    static String entryExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }
    static String startTime_DN() {
        return NbBundle.getMessage(Bundle.class, "startTime_DN");
    }
    static String startTime_SD() {
        return NbBundle.getMessage(Bundle.class, "startTime_SD");
    }
    static String stationCode_DN() {
        return NbBundle.getMessage(Bundle.class, "stationCode_DN");
    }
    static String stationCode_SD() {
        return NbBundle.getMessage(Bundle.class, "stationCode_SD");
    }
    static String trainExpressionExpert_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpressionExpert_DN");
    }
    static String trainExpressionExpert_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpressionExpert_SD");
    }
    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }
    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }
    /**
     * Blocks instantiation, since every accessor is static.
     */
    private Bundle() {
    }
}
