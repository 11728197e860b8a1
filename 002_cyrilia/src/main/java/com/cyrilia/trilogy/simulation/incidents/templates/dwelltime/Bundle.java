package com.cyrilia.trilogy.simulation.incidents.templates.dwelltime;

import org.openide.util.NbBundle;

/**
 * Accessors for the dwell time message keys, looked up by name through NbBundle at run time.
 */
class Bundle {
    /**
     * @return [T<Train_expression>]@[E<Entry_expression>] = <Departure_inaccuracy>
     */
    static String DwellTimeIncidentConfiguration_FS(Object Train_expression, Object Entry_expression, Object Departure_inaccuracy) {
        // Parameter names come from the placeholder comment; the third value is the formatted
        // dwell time, e.g. "[T<a>]@[E<b>] = <c>".
        return NbBundle.getMessage(Bundle.class, "DwellTimeIncidentConfiguration_FS", new Object[] {Train_expression, Entry_expression, Departure_inaccuracy});
    }
    /**
     * @return Generic Dwell Time
     */
    static String GenericDwellTimeTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeTemplate_DN");
    }
    /**
     * @return [T<Train_expression>]@[E<Entry_expression>] = <Departure_inaccuracy>
     */
    static String GenericDwellTimeTemplate_FS(Object Train_expression, Object Entry_expression, Object Departure_inaccuracy) {
        // This key is looked up here but is not declared in the configuration class's Messages
        // block.
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeTemplate_FS", new Object[] {Train_expression, Entry_expression, Departure_inaccuracy});
    }
    /**
     * @return Lengthens the dwell time by a given amount
     */
    static String GenericDwellTimeTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericDwellTimeTemplate_SD");
    }
    /**
     * @return Train and entry expressions are described in the following link: Entry Expressions.
     */
    static String dwellTimeIncidentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "dwellTimeIncidentConfiguration_BSD");
    }
    /**
     * @return Dwell Time Configuration
     */
    static String dwellTimeIncidentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "dwellTimeIncidentConfiguration_DN");
    }
    /**
     * @return Dwell Time
     */
    static String dwellTime_DN() {
        return NbBundle.getMessage(Bundle.class, "dwellTime_DN");
    }
    /**
     * @return The incident will assign a new train dwell time at the station. The number must be positive
     */
    static String dwellTime_SD() {
        return NbBundle.getMessage(Bundle.class, "dwellTime_SD");
    }
    /**
     * @return Entry Expression
     */
    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }
    /**
     * @return The entry expression selects the train station entries where the dwell time will be changed
     */
    static String entryExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }
    /**
     * @return Train Expression
     */
    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }
    /**
     * @return The train expression selects the trains on which we will impose the incident.
     */
    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }
    /**
     * Only static accessors are used, so no instance is ever created.
     */
    private Bundle() {}
}
