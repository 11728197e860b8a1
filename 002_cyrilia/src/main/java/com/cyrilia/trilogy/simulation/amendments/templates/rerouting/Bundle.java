/*
 * Gives typed static access to the localized texts of this package. Each method looks up one fixed
 * key through NbBundle, which reads it from the package's Bundle properties resource. Methods that
 * take parameters fill the text's numbered placeholders in parameter order. The class holds no
 * state and cannot be instantiated, so every call goes back to NbBundle, and each key must exist
 * in the resource or the lookup fails at call time.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import org.openide.util.NbBundle;

/**
 * Package-private, so only code in this package, such as ReroutingAmendmentTemplate, can reach
 * these texts.
 */
class Bundle {

    /**
     * ReroutingAmendmentTemplate's constructor passes this text and the _SD text below to its
     * superclass.
     */
    static String ReroutingAmendmentTemplate_DN () {
        return NbBundle.getMessage(Bundle.class, "ReroutingAmendmentTemplate_DN");
    }

    /**
     * The four arguments fill placeholders {0} to {3} in this order, and
     * ReroutingAmendmentTemplate passes train expression, first entry expression, last entry
     * expression and track code. Swapping arguments here or in the resource changes which value
     * shows where, and MessageFormat writes a null argument as the text null.
     */
    static String ReroutingAmendmentTemplate_FS (Object Train_expression, Object First_entry_expression, Object Last_entry_expression, Object Track_code) {
        return NbBundle.getMessage(Bundle.class, "ReroutingAmendmentTemplate_FS", Train_expression, First_entry_expression, Last_entry_expression, Track_code);
    }

    static String ReroutingAmendmentTemplate_SD () {
        return NbBundle.getMessage(Bundle.class, "ReroutingAmendmentTemplate_SD");
    }

    static String ReroutingWithTemplateAmendmentTemplate_DN () {
        return NbBundle.getMessage(Bundle.class, "ReroutingWithTemplateAmendmentTemplate_DN");
    }

    /**
     * Fills {0} with the train expression and {1} with the template, so the key's placeholders
     * must stay in step with this argument order.
     */
    static String ReroutingWithTemplateAmendmentTemplate_FS (Object Train_expression, Object Template) {
        return NbBundle.getMessage(Bundle.class, "ReroutingWithTemplateAmendmentTemplate_FS", Train_expression, Template);
    }

    static String ReroutingWithTemplateAmendmentTemplate_SD () {
        return NbBundle.getMessage(Bundle.class, "ReroutingWithTemplateAmendmentTemplate_SD");
    }

    static String WrongDirectionWorkingAmendmentTemplate_DN () {
        return NbBundle.getMessage(Bundle.class, "WrongDirectionWorkingAmendmentTemplate_DN");
    }

    /**
     * Takes the values for {0} to {3} in this order: first and last station codes, then start and
     * end times, each formatted as given.
     */
    static String WrongDirectionWorkingAmendmentTemplate_FS (Object First_station_code, Object Last_station_code, Object Start_time, Object End_time) {
        return NbBundle.getMessage(Bundle.class, "WrongDirectionWorkingAmendmentTemplate_FS", First_station_code, Last_station_code, Start_time, End_time);
    }

    static String WrongDirectionWorkingAmendmentTemplate_SD () {
        return NbBundle.getMessage(Bundle.class, "WrongDirectionWorkingAmendmentTemplate_SD");
    }

    /**
     * Methods without parameters return the stored text as is, with no placeholder processing.
     * Quotes and braces in these texts are therefore not read as format syntax, unlike in the
     * methods that take parameters.
     */
    static String duration_DN () {
        return NbBundle.getMessage(Bundle.class, "duration_DN");
    }

    static String duration_SD () {
        return NbBundle.getMessage(Bundle.class, "duration_SD");
    }

    static String firstEntryExpression_DN () {
        return NbBundle.getMessage(Bundle.class, "firstEntryExpression_DN");
    }

    static String firstEntryExpression_SD () {
        return NbBundle.getMessage(Bundle.class, "firstEntryExpression_SD");
    }

    static String firstStationCode_DN () {
        return NbBundle.getMessage(Bundle.class, "firstStationCode_DN");
    }

    static String firstStationCode_SD () {
        return NbBundle.getMessage(Bundle.class, "firstStationCode_SD");
    }

    static String lastEntryExpression_DN () {
        return NbBundle.getMessage(Bundle.class, "lastEntryExpression_DN");
    }

    static String lastEntryExpression_SD () {
        return NbBundle.getMessage(Bundle.class, "lastEntryExpression_SD");
    }

    static String lastStationCode_DN () {
        return NbBundle.getMessage(Bundle.class, "lastStationCode_DN");
    }

    static String lastStationCode_SD () {
        return NbBundle.getMessage(Bundle.class, "lastStationCode_SD");
    }

    static String reroutingAmendmentConfiguration_BSD () {
        return NbBundle.getMessage(Bundle.class, "reroutingAmendmentConfiguration_BSD");
    }

    static String reroutingAmendmentConfiguration_DN () {
        return NbBundle.getMessage(Bundle.class, "reroutingAmendmentConfiguration_DN");
    }

    static String reroutingWithTemplateAmendmentConfiguration_BSD () {
        return NbBundle.getMessage(Bundle.class, "reroutingWithTemplateAmendmentConfiguration_BSD");
    }

    static String reroutingWithTemplateAmendmentConfiguration_DN () {
        return NbBundle.getMessage(Bundle.class, "reroutingWithTemplateAmendmentConfiguration_DN");
    }

    static String startTime_DN () {
        return NbBundle.getMessage(Bundle.class, "startTime_DN");
    }

    static String startTime_SD () {
        return NbBundle.getMessage(Bundle.class, "startTime_SD");
    }

    static String templateName_DN () {
        return NbBundle.getMessage(Bundle.class, "templateName_DN");
    }

    static String templateName_SD () {
        return NbBundle.getMessage(Bundle.class, "templateName_SD");
    }

    static String trackCode_DN () {
        return NbBundle.getMessage(Bundle.class, "trackCode_DN");
    }

    static String trackCode_SD () {
        return NbBundle.getMessage(Bundle.class, "trackCode_SD");
    }

    static String trainExpression_DN () {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }

    static String trainExpression_SD () {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }

    static String wrongDirectionWorkingAmendmentConfiguration_BSD () {
        return NbBundle.getMessage(Bundle.class, "wrongDirectionWorkingAmendmentConfiguration_BSD");
    }

    static String wrongDirectionWorkingAmendmentConfiguration_DN () {
        return NbBundle.getMessage(Bundle.class, "wrongDirectionWorkingAmendmentConfiguration_DN");
    }

    /**
     * The private constructor keeps the class from being instantiated, so all access goes through
     * the static methods.
     */
    private Bundle () {
    }

}
