package com.cyrilia.trilogy.simulation.incidents.templates.departureinaccuracy;

import org.openide.util.NbBundle;

/**
 * Accessors for the message keys; each looks up its key by name through NbBundle, so a key renamed
 * here must be renamed in the bundle too, or the lookup fails at run time rather than at compile
 * time.
 */
class Bundle {
    /**
     * @return [T<Train_expression>]@[E<Entry_expression>] +<Departure_inaccuracy>
     */
    static String DepartureInaccuracyIncidentConfiguration_FS(Object Train_expression, Object Entry_expression, Object Departure_inaccuracy) {
        // The three arguments fill {0}, {1} and {2} in order, giving for example "[T<a>]@[E<b>]
        // +<c>"; swapping them swaps the places in the text.
        return NbBundle.getMessage(Bundle.class, "DepartureInaccuracyIncidentConfiguration_FS", new Object[] {Train_expression, Entry_expression, Departure_inaccuracy});
    }
    /**
     * @return Generic Departure Inaccuracy
     */
    static String GenericDepartureInaccuracyTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericDepartureInaccuracyTemplate_DN");
    }
    /**
     * @return [T<Train_expression>]@[E<Entry_expression>] +<Departure_inaccuracy>
     */
    static String GenericDepartureInaccuracyTemplate_FS(Object Train_expression, Object Entry_expression, Object Departure_inaccuracy) {
        // This key is looked up in the same bundle but is not declared in the configuration
        // class's Messages block, so it must come from another bundle source in this package.
        return NbBundle.getMessage(Bundle.class, "GenericDepartureInaccuracyTemplate_FS", new Object[] {Train_expression, Entry_expression, Departure_inaccuracy});
    }
    /**
     * @return Lengthens the dwell time by a given amount
     */
    static String GenericDepartureInaccuracyTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericDepartureInaccuracyTemplate_SD");
    }
    /**
     * @return Train and entry expressions are described in the following link: Entry Expressions.
     */
    static String departureInaccuracyIncidentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "departureInaccuracyIncidentConfiguration_BSD");
    }
    /**
     * @return Departure Inaccuracy Configuration
     */
    static String departureInaccuracyIncidentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "departureInaccuracyIncidentConfiguration_DN");
    }
    /**
     * @return Departure Inaccuracy
     */
    static String departureInaccuracy_DN() {
        return NbBundle.getMessage(Bundle.class, "departureInaccuracy_DN");
    }
    /**
     * @return The incident will change the departure inaccuracy of the train stopped at the station by this much. The number had to be either negative (immediate departure) or positive (increase the train departure inaccuracy by this much)
     */
    static String departureInaccuracy_SD() {
        return NbBundle.getMessage(Bundle.class, "departureInaccuracy_SD");
    }
    /**
     * @return Entry Expression
     */
    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }
    /**
     * @return The entry expression selects the train station entry that will have its departure inaccuracy increased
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
