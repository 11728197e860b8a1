/*
 * Looks up localized text for the amendment actions in this package through the NetBeans NbBundle,
 * using each method's own name as the key in the resource bundle of this class's package. Methods
 * without parameters return the entry text. Methods with Object parameters pass their values in
 * order as the message's format arguments, so a caller's argument order must match the placeholder
 * order in the properties entry. A key missing from the bundle makes getMessage throw
 * MissingResourceException at the call, which for the actions happens inside their constructors or
 * getDescription.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import org.openide.util.NbBundle;

/**
 * The class is package-private, so only code in this package can call these lookups; every method
 * is static.
 */
class Bundle {
    /**
     * AddStopAmendmentAction's constructor reads this as the label it passes to AmendmentAction.
     */
    static String AddStopAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "AddStopAmendmentAction_DN");
    }

    /**
     * Format arguments 0 to 2 are the train number, the station code (passed in the
     * Entry_expression slot) and the SecondsAsTime text of the minimum stop time, in the order
     * AddStopAmendmentAction passes them.
     */
    static String AddStopAmendmentAction_FS(Object Train_expression, Object Entry_expression, Object Min_stop_time) {
        return NbBundle.getMessage(Bundle.class, "AddStopAmendmentAction_FS", Train_expression, Entry_expression, Min_stop_time);
    }

    static String AnticipateEntireTrainAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "AnticipateEntireTrainAmendmentAction_DN");
    }

    /**
     * Takes four values in order: train, origin station code, original departure time and new
     * departure time. Each is handed over as a plain Object, so how a time is written depends on
     * what the caller passes; the callers shown here convert their times with SecondsAsTime before
     * passing them.
     */
    static String AnticipateEntireTrainAmendmentAction_FS(Object Train_expression, Object Origin_station_code, Object Original_departure_time, Object New_departure_time) {
        return NbBundle.getMessage(Bundle.class, "AnticipateEntireTrainAmendmentAction_FS", Train_expression, Origin_station_code, Original_departure_time, New_departure_time);
    }

    static String CancelConnectionAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "CancelConnectionAmendmentAction_DN");
    }

    /**
     * CancelConnectionAmendmentAction supplies the inbound train, the outbound train and its
     * stored station track code as arguments 0, 1 and 2.
     */
    static String CancelConnectionAmendmentAction_FS(Object Inbound_train_number, Object Outbound_train_number, Object Station_code) {
        return NbBundle.getMessage(Bundle.class, "CancelConnectionAmendmentAction_FS", Inbound_train_number, Outbound_train_number, Station_code);
    }

    static String CancelServiceAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "CancelServiceAmendmentAction_DN");
    }

    /**
     * Two arguments: the train number and the station code from CancelServiceAmendmentAction.
     */
    static String CancelServiceAmendmentAction_FS(Object Train_expression, Object Station_code) {
        return NbBundle.getMessage(Bundle.class, "CancelServiceAmendmentAction_FS", Train_expression, Station_code);
    }

    static String ChangeMinimumConnectionTimeAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "ChangeMinimumConnectionTimeAmendmentAction_DN");
    }

    /**
     * Arguments 0 to 3 are the inbound train, the outbound train, the station code and the minimum
     * connection time, which ChangeMinimumConnectionTimeAmendmentAction has already formatted with
     * SecondsAsTime.
     */
    static String ChangeMinimumConnectionTimeAmendmentAction_FS(Object Inbound_train, Object Outbound_train, Object Station_code, Object New_minimum_connection_time) {
        return NbBundle.getMessage(Bundle.class, "ChangeMinimumConnectionTimeAmendmentAction_FS", Inbound_train, Outbound_train, Station_code, New_minimum_connection_time);
    }

    static String CreateConnectionAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "CreateConnectionAmendmentAction_DN");
    }

    /**
     * CreateConnectionAmendmentAction fills the Station_track_code slot with its station track
     * code and the last slot with the SecondsAsTime text of its minimum connection time.
     */
    static String CreateConnectionAmendmentAction_FS(Object Inbound_train_number, Object Outbound_train_number, Object Station_track_code, Object Min_connection_time) {
        return NbBundle.getMessage(Bundle.class, "CreateConnectionAmendmentAction_FS", Inbound_train_number, Outbound_train_number, Station_track_code, Min_connection_time);
    }

    static String CreateEmptyTrainAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "CreateEmptyTrainAmendmentAction_DN");
    }

    /**
     * Receives the train number, station code and template name from
     * CreateEmptyTrainAmendmentAction as plain strings.
     */
    static String CreateEmptyTrainAmendmentAction_FS(Object Train_expression, Object Station_code, Object Template_name) {
        return NbBundle.getMessage(Bundle.class, "CreateEmptyTrainAmendmentAction_FS", Train_expression, Station_code, Template_name);
    }

    static String PartiallyCancelServiceAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "PartiallyCancelServiceAmendmentAction_DN");
    }

    /**
     * The from and to station codes take arguments 1 and 2, after the train number, which matches
     * the field order of PartiallyCancelServiceAmendmentAction.
     */
    static String PartiallyCancelServiceAmendmentAction_FS(Object Train_expression, Object From_station_code, Object To_station_code) {
        return NbBundle.getMessage(Bundle.class, "PartiallyCancelServiceAmendmentAction_FS", Train_expression, From_station_code, To_station_code);
    }

    /**
     * Returns the text of the PartiallyCancelServiceAmendmentAction_SD key, which is a separate
     * entry from the _DN label and the _FS format of the same action.
     */
    static String PartiallyCancelServiceAmendmentAction_SD() {
        return NbBundle.getMessage(Bundle.class, "PartiallyCancelServiceAmendmentAction_SD");
    }

    /**
     * The key keeps the spelling Recagegorize, so the properties entry must use that exact
     * spelling or the lookup throws.
     */
    static String RecagegorizeTrainAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "RecagegorizeTrainAmendmentAction_DN");
    }

    /**
     * Arguments in order: original train number, new train number, category name and service class
     * code, as RecategorizeTrainAmendmentAction passes them.
     */
    static String RecagegorizeTrainAmendmentAction_FS(Object Original_train_number, Object New_train_number, Object New_category, Object New_service_class) {
        return NbBundle.getMessage(Bundle.class, "RecagegorizeTrainAmendmentAction_FS", Original_train_number, New_train_number, New_category, New_service_class);
    }

    static String RemoveStopAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "RemoveStopAmendmentAction_DN");
    }

    /**
     * RemoveStopAmendmentAction passes its station code in the Entry_expression slot, after the
     * train number.
     */
    static String RemoveStopAmendmentAction_FS(Object Train_expression, Object Entry_expression) {
        return NbBundle.getMessage(Bundle.class, "RemoveStopAmendmentAction_FS", Train_expression, Entry_expression);
    }

    static String ReplatformingAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "ReplatformingAmendmentAction_DN");
    }

    /**
     * Four arguments: the train, the entry, then the original platform before the new platform;
     * swapping the last two would print the change in reverse.
     */
    static String ReplatformingAmendmentAction_FS(Object Train_expression, Object Entry_expression, Object Original_platform, Object New_platform) {
        return NbBundle.getMessage(Bundle.class, "ReplatformingAmendmentAction_FS", Train_expression, Entry_expression, Original_platform, New_platform);
    }

    static String ReroutingAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "ReroutingAmendmentAction_DN");
    }

    /**
     * The track code is the last of four arguments, after the train and the first and last entry.
     */
    static String ReroutingAmendmentAction_FS(Object Train_expression, Object First_entry_expression, Object Last_entry_expression, Object Track_code) {
        return NbBundle.getMessage(Bundle.class, "ReroutingAmendmentAction_FS", Train_expression, First_entry_expression, Last_entry_expression, Track_code);
    }

    static String ReroutingAmendmentAction_SD() {
        return NbBundle.getMessage(Bundle.class, "ReroutingAmendmentAction_SD");
    }

    static String ReroutingWithTemplateAmendmentAction_DN() {
        return NbBundle.getMessage(Bundle.class, "ReroutingWithTemplateAmendmentAction_DN");
    }

    /**
     * Uses the same argument layout as ReroutingAmendmentAction_FS, except that a template name
     * takes the last slot instead of a track code.
     */
    static String ReroutingWithTemplateAmendmentAction_FS(Object Train_expression, Object First_entry_expression, Object Last_entry_expression, Object Template_name) {
        return NbBundle.getMessage(Bundle.class, "ReroutingWithTemplateAmendmentAction_FS", Train_expression, First_entry_expression, Last_entry_expression, Template_name);
    }

    static String ReroutingWithTemplateAmendmentAction_SD() {
        return NbBundle.getMessage(Bundle.class, "ReroutingWithTemplateAmendmentAction_SD");
    }

    /**
     * From here on the keys are lowercase field-style names, paired as _DN and _SD, and each is
     * looked up without arguments.
     */
    static String categoryName_DN() {
        return NbBundle.getMessage(Bundle.class, "categoryName_DN");
    }

    static String categoryName_SD() {
        return NbBundle.getMessage(Bundle.class, "categoryName_SD");
    }

    static String description_DN() {
        return NbBundle.getMessage(Bundle.class, "description_DN");
    }

    static String description_SD() {
        return NbBundle.getMessage(Bundle.class, "description_SD");
    }

    static String firstStationCode_DN() {
        return NbBundle.getMessage(Bundle.class, "firstStationCode_DN");
    }

    static String firstStationCode_SD() {
        return NbBundle.getMessage(Bundle.class, "firstStationCode_SD");
    }

    static String fromStationCode_DN() {
        return NbBundle.getMessage(Bundle.class, "fromStationCode_DN");
    }

    static String fromStationCode_SD() {
        return NbBundle.getMessage(Bundle.class, "fromStationCode_SD");
    }

    static String inboundTrainNumber_DN() {
        return NbBundle.getMessage(Bundle.class, "inboundTrainNumber_DN");
    }

    static String inboundTrainNumber_SD() {
        return NbBundle.getMessage(Bundle.class, "inboundTrainNumber_SD");
    }

    static String lastStationCode_DN() {
        return NbBundle.getMessage(Bundle.class, "lastStationCode_DN");
    }

    static String lastStationCode_SD() {
        return NbBundle.getMessage(Bundle.class, "lastStationCode_SD");
    }

    /**
     * minStopTime_DN and minStopTime_SD share their name with AddStopAmendmentAction's minStopTime
     * field.
     */
    static String minStopTime_DN() {
        return NbBundle.getMessage(Bundle.class, "minStopTime_DN");
    }

    static String minStopTime_SD() {
        return NbBundle.getMessage(Bundle.class, "minStopTime_SD");
    }

    static String minimumConnectionTime_DN() {
        return NbBundle.getMessage(Bundle.class, "minimumConnectionTime_DN");
    }

    static String minimumConnectionTime_SD() {
        return NbBundle.getMessage(Bundle.class, "minimumConnectionTime_SD");
    }

    static String newDepartureTime_DN() {
        return NbBundle.getMessage(Bundle.class, "newDepartureTime_DN");
    }

    static String newDepartureTime_SD() {
        return NbBundle.getMessage(Bundle.class, "newDepartureTime_SD");
    }

    static String newPlatform_DN() {
        return NbBundle.getMessage(Bundle.class, "newPlatform_DN");
    }

    static String newPlatform_SD() {
        return NbBundle.getMessage(Bundle.class, "newPlatform_SD");
    }

    static String newTrainNumber_DN() {
        return NbBundle.getMessage(Bundle.class, "newTrainNumber_DN");
    }

    static String newTrainNumber_SD() {
        return NbBundle.getMessage(Bundle.class, "newTrainNumber_SD");
    }

    static String originalDepartureTime_DN() {
        return NbBundle.getMessage(Bundle.class, "originalDepartureTime_DN");
    }

    static String originalDepartureTime_SD() {
        return NbBundle.getMessage(Bundle.class, "originalDepartureTime_SD");
    }

    static String originalPlatform_DN() {
        return NbBundle.getMessage(Bundle.class, "originalPlatform_DN");
    }

    static String originalPlatform_SD() {
        return NbBundle.getMessage(Bundle.class, "originalPlatform_SD");
    }

    static String originalTrainNumber_DN() {
        return NbBundle.getMessage(Bundle.class, "originalTrainNumber_DN");
    }

    static String originalTrainNumber_SD() {
        return NbBundle.getMessage(Bundle.class, "originalTrainNumber_SD");
    }

    static String outboundTrainNumber_DN() {
        return NbBundle.getMessage(Bundle.class, "outboundTrainNumber_DN");
    }

    static String outboundTrainNumber_SD() {
        return NbBundle.getMessage(Bundle.class, "outboundTrainNumber_SD");
    }

    static String serviceClassCode_DN() {
        return NbBundle.getMessage(Bundle.class, "serviceClassCode_DN");
    }

    static String serviceClassCode_SD() {
        return NbBundle.getMessage(Bundle.class, "serviceClassCode_SD");
    }

    static String stationCode_DN() {
        return NbBundle.getMessage(Bundle.class, "stationCode_DN");
    }

    static String stationCode_SD() {
        return NbBundle.getMessage(Bundle.class, "stationCode_SD");
    }

    static String stationTrackCode_DN() {
        return NbBundle.getMessage(Bundle.class, "stationTrackCode_DN");
    }

    static String stationTrackCode_SD() {
        return NbBundle.getMessage(Bundle.class, "stationTrackCode_SD");
    }

    static String templateName_DN() {
        return NbBundle.getMessage(Bundle.class, "templateName_DN");
    }

    static String templateName_SD() {
        return NbBundle.getMessage(Bundle.class, "templateName_SD");
    }

    /**
     * time_DN and time_SD share their name with the time parameter that every action constructor
     * here passes to AmendmentAction.
     */
    static String time_DN() {
        return NbBundle.getMessage(Bundle.class, "time_DN");
    }

    static String time_SD() {
        return NbBundle.getMessage(Bundle.class, "time_SD");
    }

    static String title_DN() {
        return NbBundle.getMessage(Bundle.class, "title_DN");
    }

    static String title_SD() {
        return NbBundle.getMessage(Bundle.class, "title_SD");
    }

    static String toStationCode_DN() {
        return NbBundle.getMessage(Bundle.class, "toStationCode_DN");
    }

    static String toStationCode_SD() {
        return NbBundle.getMessage(Bundle.class, "toStationCode_SD");
    }

    static String trackCode_DN() {
        return NbBundle.getMessage(Bundle.class, "trackCode_DN");
    }

    static String trackCode_SD() {
        return NbBundle.getMessage(Bundle.class, "trackCode_SD");
    }

    /**
     * trainNumber_DN and trainNumber_SD share their names with the trainNumber fields of several
     * action classes here.
     */
    static String trainNumber_DN() {
        return NbBundle.getMessage(Bundle.class, "trainNumber_DN");
    }

    static String trainNumber_SD() {
        return NbBundle.getMessage(Bundle.class, "trainNumber_SD");
    }

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * lookups.
     */
    private Bundle() {
    }
}
