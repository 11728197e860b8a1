package com.cymelia.micro.distribuzioni;

/**
 * Each constant pairs a category with a message pattern. Across the train messages, index 0 is the
 * train, 1 the station and 2 the position (#). Higher indices carry values specific to one type.
 * New types should follow the same numbering so that arguments line up.
 */
public enum TrenissimoExportMessage$TrenissimoMessageType {
  /**
   * The whole text is one placeholder, so the caller's message is shown as is, under a generic
   * category.
   */
  GENERIC_WARNING(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_OTHER, 
      "<0:message>"),
  GENERIC_ERROR(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_OTHER, 
      "<0:message>"),
  /**
   * This is filed under ERROR_OTHER, not a train-specific category, even though it names a train.
   */
  GENERIC_TRAIN_ERROR(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_OTHER, 
      "Error writing train <0:train> timetable: <1:error>"),
  NOTICE_STEP_UP_DRIVER(
      TrenissimoExportMessage$TrenissimoMessageCategory.NOTICE_STEP_UP_DRIVER, 
      "Step-up driver required for train <0:train> at <1:station> (#<2:pos>)"),
  /**
   * Here index 0 holds several trains in one value, unlike the single-train messages.
   */
  WARNING_MIN_CONNECTION_TIME_UNDEFINED(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_CONNECTION, 
      "Trains <0:trains> have an undefined minimum connection time at <1:station>"),
  /**
   * Times in this message are in seconds, and index 3 must be below index 4 for the text to read
   * correctly.
   */
  WARNING_SHORT_CONNECTION(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_CONNECTION, 
      "Planned connection time between trains <0:firstTrain> and <1:secondTrain> at station <2:station> is <3:plannedConnectionTime> seconds, that is less than the minimum connection time (<4:minimumConnectionTime> seconds)"),
  /**
   * Like the connection warning, indices 3 and 4 are seconds, and 3 is expected to be below 4.
   */
  WARNING_SHORT_STOP(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_STOP_TIME, 
      "Planned stop time of train <0:train> at station <1:station> (#<2:pos>) is <3:plannedStopTime> seconds, that is less than the minimum stop time (<4:minimumStopTime> seconds)"),
  /**
   * Placeholder indices here run 1, 3, 0, 2 in reading order, so the number before the colon, not
   * the position in the text, ties a placeholder to its value. Keep the numbers unchanged when
   * rewording the sentence.
   */
  WARNING_STATION_EDGE_SIDE_UNDEFINED(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_INCOMPLETE_STATION_LAYOUT, 
      "In station <1:station>, edge <3:edge> has no position set, but it is used by train <0:train> (#<2:pos>). The build of the simulation could fail if the train turns back there"),
  WARNING_LINE_CHANGE(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_LINE_CHANGE, 
      "Train <0:train> changes line at <1:station> (#<2:pos>), which is neither a station nor a junction"),
  WARNING_MISSING_TRACK_AT_ORIGIN(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_MISSING_TRACK, 
      "Train <0:train> has no station track defined at origin"),
  WARNING_MISSING_TRACK_AT_DESTINATION(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_MISSING_TRACK, 
      "Train <0:train> has no station track defined at destination"),
  WARNING_MISSING_TRACK_ENTERING_SIM_AREA(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_MISSING_TRACK, 
      "Train <0:train> has no station track defined entering the simulation area at <1:station> (#<2:pos>)"),
  WARNING_MISSING_TRACK_LEAVING_SIM_AREA(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_MISSING_TRACK, 
      "Train <0:train> has no station track defined leaving the simulation area at <1:station> (#<2:pos>)"),
  WARNING_SINGLE_ENTRY_IN_SIM_AREA(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_UNFEASIBLE_PATH,  
      "Train <0:train> has only one entry in the simulation area, at <1:station> (#<2:pos>). It could be skipped in the simulation. Please check the simulation area"),
  /**
   * Indices 1 and 2 are skipped and only 3 to 6 appear. This keeps 0 as the train, as in the other
   * train messages, and leaves the station and position slots unused.
   */
  WARNING_MULTIPLE_PATHS_IN_SIM_AREA(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_UNFEASIBLE_PATH,  
      "Train <0:train> leaves the simulation area at <3:firstExitStation> (#<4:firstExitPos>) then re-enter the simulation area at <5:secondEntryStation> (#<6:secondEntryPos>). It could be simulated only partially. Please check the simulation area"),
  ERROR_INACTIVE_TRAIN(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_INACTIVE_TRAIN,
      "Train <0:train> is not active and will be skipped"),
  ERROR_MISSING_OPERATING_PERIOD(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_INVALID_TRAIN,
      "Train <0:train> is missing the operating period in its first entry"),
  ERROR_EMPTY_PATH(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_INVALID_TRAIN,
      "Train <0:train> has an empty path and will be skipped"),
  ERROR_NO_VALID_PATHS(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_INVALID_TRAIN,
      "Train <0:train> does not have any valid path and will be skipped"), 
  ERROR_TRAINSET_CHANGE_AT_PASS(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_TRAINSET_CHANGE,
      "Invalid trainset change at <1:station> (#<2:pos>) for train <0:train>: the train does not stop"),
  ERROR_TRAINSET_CHANGE_NOT_ON_TRACK(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_TRAINSET_CHANGE,
      "Invalid trainset change at <1:station> (#<2:pos>) for train <0:train>: the train does not stop on a station track"),
  ERROR_TURNBACK_AT_PASS(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_TURNBACK, 
      "Invalid turnback at <1:station> (#<2:pos>) for train <0:train>: the train does not stop"),
  ERROR_TURNBACK_NOT_ON_TRACK(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_TURNBACK, 
      "Invalid turnback at <1:station> (#<2:pos>) for train <0:train>: the train does not stop on a station track"),
  ERROR_UNKNOWN_MIN_STOP_TIME_AT_TURNBACK(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_MIN_STOP_TIME, 
      "Train <0:train> has trainset <3:trainset> defined at <1:station> (#<2:pos>), which has no minimum turnback time defined"),
  ERROR_UNKNOWN_MIN_STOP_TIME_AT_TURNBACK_UNKNOWN_TRAINSET(
      TrenissimoExportMessage$TrenissimoMessageCategory.ERROR_MIN_STOP_TIME, 
      "Train <0:train> has no trainset defined at <1:station> (#<2:pos>), unable to determine the minimum turnback time"),
  /**
   * In the four track-length warnings, index 3 is the trainset length in metres. The text already
   * adds the "m" unit, so the value should be a bare number.
   */
  WARNING_ALL_STATION_TRACKS_TOO_SHORT(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_LONG_TRAINSET, 
      "All tracks at <1:station> (#<2:pos>) are too short for train <0:train> to stop. Train will use the first of default tracks, with no alternative track available. Trainset length: <3:length>m"),
  WARNING_ALTERNATIVE_STATION_TRACKS_TOO_SHORT(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_LONG_TRAINSET, 
      "All alternative tracks at <1:station> (#<2:pos>) are too short for train <0:train> to stop. Train will use the first of default tracks that is long enough, with no alternative track available. Trainset length: <3:length>m"),
  WARNING_SOME_STATION_TRACKS_TOO_SHORT(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_LONG_TRAINSET, 
      "Some tracks at <1:station> (#<2:pos>) are too short for train <0:train>. Train will only be allowed to use long enough tracks. Trainset length: <3:length>m"),
  /**
   * Indices 4 and 5 name the planned and chosen tracks. Both are needed because this text explains
   * the substitution.
   */
  WARNING_PLANNED_TRACK_TOO_SHORT(
      TrenissimoExportMessage$TrenissimoMessageCategory.WARNING_LONG_TRAINSET, 
      "The planned track <4:plannedTrack> at station <1:station> (#<2:pos>) is too short for train <0:train> to stop. Train will use the first of default tracks that is long enough, <5:chosenTrack>. Trainset length: <3:length>m")
  ;
  
  private final TrenissimoExportMessage$TrenissimoMessageCategory category;
  private final String pattern;
  
  /**
   * Category and pattern are fixed per constant and have no setters, so every message of one type
   * reports the same category.
   */
  private TrenissimoExportMessage$TrenissimoMessageType(TrenissimoExportMessage$TrenissimoMessageCategory category, String pattern) {
    this.category = category;
    this.pattern = pattern;
  }

  public TrenissimoExportMessage$TrenissimoMessageCategory getCategory() {
    return category;
  }

  public String getPattern() {
    return pattern;
  }
  
  /**
   * The pattern itself is handed to TrenissimoExportMessage.describe. getPattern() still returns
   * the raw placeholder form.
   */
  public String getPatternDescription() {
    return TrenissimoExportMessage.describe(pattern);
  }

}
