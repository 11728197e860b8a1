/*
 * Adds one timetable constraint, linking several train path entries, to a copy of a timetable.
 * Each AdvancedConstraintEntry names a train, an optional station that falls back to the
 * transformation's default station, the zero-based visit to that station within the train's path,
 * an event and an optional guard expression. transform first checks that every entry resolves in
 * the original timetable and returns the original unchanged if one does not. Only then does it
 * copy the timetable, build the constraint (a schedule variant when an operating period is set)
 * and add every entry. Two builders, reached through atStation and atMultipleStations, collect
 * entries and timing settings and require at least two entries.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEvent;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintSchedule;
import com.cyrilia.trilogy.macro.train.OperatingPeriod;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAdvancedTimetableConstraintTimetableTransformation implements TimetableTransformation {

  private static final Logger logger =
          LoggerFactory.getLogger(CreateAdvancedTimetableConstraintTimetableTransformation.class);
  /**
   * Used for entries whose own stationCode is null; it is null when the object was built through
   * atMultipleStations.
   */
  private final String defaultStationCode;
  private final List<AdvancedConstraintEntry> advancedConstraintEntries;
  /**
   * When non-null, transform builds a MacroTrainsTimetableConstraintSchedule carrying this period
   * instead of a plain constraint.
   */
  private final OperatingPeriod operatingPeriod;
  /**
   * Stored in seconds: the builder's Seconds setters store their argument as is, and its Minutes
   * setters multiply by 60 first.
   */
  protected final int transferTime;

  protected final int minimumWaitingTime;
  /**
   * Nullable Integer, unlike the two int times; both limits are passed to the constraint as they
   * are.
   */
  protected final Integer departureDelaySoftLimit;
  protected final Integer departureDelayHardLimit;

  protected final String description;

  /**
   * Keeps the given entry list by reference, so build() hands over the builder's own list, and
   * later addTrain calls on that builder also change this transformation's entries.
   */
  public CreateAdvancedTimetableConstraintTimetableTransformation(String stationCode, int transferTime,
          int minimumWaitingTime,
          Integer departureDelaySoftLimit,
          Integer departureDelayHardLimit,
          String description,
          List<AdvancedConstraintEntry> advancedConstraintEntries,
          OperatingPeriod operatingPeriod) {
    this.defaultStationCode = stationCode;
    this.advancedConstraintEntries = advancedConstraintEntries;
    this.transferTime = transferTime;
    this.minimumWaitingTime = minimumWaitingTime;
    this.departureDelaySoftLimit = departureDelaySoftLimit;
    this.departureDelayHardLimit = departureDelayHardLimit;
    this.operatingPeriod = operatingPeriod;
    this.description = description;
  }

  /**
   * Validates before changing anything. The first loop only looks up each entry and stops with a
   * warning at the first miss, so no partly filled constraint is ever added. For example, with
   * entries for trains A and B where B never visits the named station, the result is the input
   * timetable object itself.
   */
  @Override
  public Timetable transform(Timetable originalTimetable) {
    for (AdvancedConstraintEntry advancedConstraintEntry : advancedConstraintEntries) {
      String trainNumber = advancedConstraintEntry.getTrainNumber();
      Optional<MacroTrain> maybeTrain = originalTimetable.getTrainByNumber(trainNumber);
      if (!maybeTrain.isPresent()) {
        logger.warn("CreateTimetableConstraint requires a valid train. " + trainNumber + " was not found");
        // Returns the same instance, not a copy, so callers can detect the no-op by identity.
        return originalTimetable;
      }
      MacroTrain train = maybeTrain.get();
      int entryIndex = advancedConstraintEntry.getEntryIndex();
      // Keeps only path entries at the entry's station, or at the default station when the entry
      // has none, then skips entryIndex matches. For a station visited at path positions 2 and 5,
      // entryIndex 0 selects position 2, entryIndex 1 selects position 5, and entryIndex 2 finds
      // nothing.
      Optional<MacroTrainPathEntry> maybeEntry = train.getTrainPath().getEntries().stream().filter(e
              -> e.getStation().getCode().equals(ObjectUtils.coalesce(advancedConstraintEntry.stationCode,
              defaultStationCode))).skip(entryIndex).findFirst();
      if (!maybeEntry.isPresent()) {
        logger.warn("CreateTimetableConstraint requires a valid train entry. "
                + advancedConstraintEntry.stationCode + "#" + entryIndex + " was not found");
        return originalTimetable;
      }

    }
    // The copy is made only after every entry was found, so the original timetable is left as it
    // was.
    MutableTimetable newTimetable = originalTimetable.toMutable();
    // Both variants get the same timing values and description; only the schedule variant also
    // takes the operating period.
    MacroTrainsTimetableConstraint timetableConstraint
            = operatingPeriod == null
            ? new MacroTrainsTimetableConstraint(newTimetable,
                    transferTime, minimumWaitingTime, departureDelaySoftLimit, departureDelayHardLimit,
                    description)
            : new MacroTrainsTimetableConstraintSchedule(newTimetable,
                    transferTime, minimumWaitingTime, departureDelaySoftLimit, departureDelayHardLimit,
                    description,
                    operatingPeriod);
    for (AdvancedConstraintEntry advancedConstraintEntry : advancedConstraintEntries) {
      String trainNumber = advancedConstraintEntry.getTrainNumber();
      // Looked up again in the copy so that the added path entries come from newTimetable; the
      // unchecked get() calls here rely on the first loop's checks against the original timetable.
      MacroTrain train = newTimetable.getTrainByNumber(trainNumber).get();
      int entryIndex = advancedConstraintEntry.getEntryIndex();
      MacroTrainPathEntry entry = train.getTrainPath().getEntries().stream().filter(e
              -> e.getStation().getCode().equals(ObjectUtils.coalesce(advancedConstraintEntry.stationCode,
              defaultStationCode))).skip(entryIndex).findFirst().get();
      MacroTrainsTimetableConstraintEvent event = advancedConstraintEntry.getEvent();
      String guardExpression = advancedConstraintEntry.getGuardExpression();
      // Entries are added in list order, and guardExpression is null when a builder overload
      // without a guard was used.
      timetableConstraint.addEntry(entry, event, guardExpression);
    }
    // The constraint is attached only after every entry has been added to it.
    newTimetable.addTimetableConstraint(timetableConstraint);
    return newTimetable;
  }

  /**
   * Leaves out description, matching equals, so transformations differing only in it compare
   * equal.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 53 * hash + Objects.hashCode(this.defaultStationCode);
    hash = 53 * hash + Objects.hashCode(this.operatingPeriod);
    hash = 53 * hash + Objects.hashCode(this.advancedConstraintEntries);
    hash = 53 * hash + this.transferTime;
    hash = 53 * hash + this.minimumWaitingTime;
    hash = 53 * hash + Objects.hashCode(this.departureDelaySoftLimit);
    hash = 53 * hash + Objects.hashCode(this.departureDelayHardLimit);
    return hash;
  }

  /**
   * Compares the fields that hashCode mixes and leaves out description. Entry lists compare
   * element by element in order, so the same entries given in a different order make two
   * transformations unequal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final CreateAdvancedTimetableConstraintTimetableTransformation other
            = (CreateAdvancedTimetableConstraintTimetableTransformation) obj;
    if (this.transferTime != other.transferTime) {
      return false;
    }
    if (this.minimumWaitingTime != other.minimumWaitingTime) {
      return false;
    }
    if (!Objects.equals(this.advancedConstraintEntries, other.advancedConstraintEntries)) {
      return false;
    }
    if (!Objects.equals(this.departureDelaySoftLimit, other.departureDelaySoftLimit)) {
      return false;
    }
    if (!Objects.equals(this.departureDelayHardLimit, other.departureDelayHardLimit)) {
      return false;
    }
    if (!Objects.equals(this.defaultStationCode, other.defaultStationCode)) {
      return false;
    }
    if (!Objects.equals(this.operatingPeriod, other.operatingPeriod)) {
      return false;
    }
    return true;
  }

  /**
   * One constrained path entry. A null stationCode means the transformation's default station is
   * used, and entryIndex counts visits to that station starting at 0; all fields are final.
   */
  public static class AdvancedConstraintEntry {

    private final MacroTrainsTimetableConstraintEvent event;
    private final String trainNumber;
    private final String stationCode;
    private final int entryIndex;
    private final String guardExpression;

    public AdvancedConstraintEntry(MacroTrainsTimetableConstraintEvent event,
            String trainNumber, String stationCode, int entryIndex, String guardExpression) {
      this.event = event;
      this.trainNumber = trainNumber;
      this.stationCode = stationCode;
      this.entryIndex = entryIndex;
      this.guardExpression = guardExpression;
    }

    public MacroTrainsTimetableConstraintEvent getEvent() {
      return event;
    }

    public String getTrainNumber() {
      return trainNumber;
    }

    public int getEntryIndex() {
      return entryIndex;
    }

    public String getGuardExpression() {
      return guardExpression;
    }

    public String getStationCode() {
      return stationCode;
    }

    @Override
    public int hashCode() {
      int hash = 7;
      hash = 29 * hash + Objects.hashCode(this.event);
      hash = 29 * hash + Objects.hashCode(this.trainNumber);
      hash = 29 * hash + Objects.hashCode(this.stationCode);
      hash = 29 * hash + this.entryIndex;
      hash = 29 * hash + Objects.hashCode(this.guardExpression);
      return hash;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      final AdvancedConstraintEntry other = (AdvancedConstraintEntry) obj;
      if (this.entryIndex != other.entryIndex) {
        return false;
      }
      if (!Objects.equals(this.trainNumber, other.trainNumber)) {
        return false;
      }
      if (!Objects.equals(this.stationCode, other.stationCode)) {
        return false;
      }
      if (!Objects.equals(this.guardExpression, other.guardExpression)) {
        return false;
      }
      // Event is compared by reference, while the other object fields use Objects.equals.
      if (this.event != other.event) {
        return false;
      }
      return true;
    }

  }

  /**
   * Starts a builder whose entries store no station, so every lookup uses stationCode.
   */
  public static CreateAdvancedSingleStationTimetableConstraintTimetableTransformationBuilder
          atStation(String stationCode) {
    return new CreateAdvancedSingleStationTimetableConstraintTimetableTransformationBuilder(stationCode);
  }

  /**
   * Starts a builder with no default station; each entry added through it names its own station.
   */
  public static CreateAdvancedTimetableConstraintTimetableTransformationBuilder
          atMultipleStations() {
    return new CreateAdvancedTimetableConstraintTimetableTransformationBuilder();
  }

  /**
   * Holds the settings shared by both builders. Its setters return this typed as the base class,
   * so in a chained call the subclass addTrain overloads must come before any setter.
   */
  public static class CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase {

    private final String defaultStationCode;
    /**
     * Defaults: 120 seconds of transfer time, no minimum wait, and delay limits taken from the
     * constraint class's defaults.
     */
    protected int transferTime = 120;
    protected int minimumWaitingTime = 0;
    protected Integer departureDelaySoftLimit
            = MacroTrainsTimetableConstraint.DEFAULT_DEPARTURE_DELAY_SOFT_LIMIT;
    protected Integer departureDelayHardLimit
            = MacroTrainsTimetableConstraint.DEFAULT_DEPARTURE_DELAY_HARD_LIMIT;
    protected String description;
    /**
     * Stays null unless set, and a null period makes transform build a plain constraint rather
     * than a schedule.
     */
    protected OperatingPeriod operatingPeriod;
    protected final List<AdvancedConstraintEntry> advancedConstraintEntries = new ArrayList<>();

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase(String defaultStationCode) {
      this.defaultStationCode = defaultStationCode;
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase withOperatingPeriod(OperatingPeriod operatingPeriod) {
      this.operatingPeriod = operatingPeriod;
      return this;
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase withTransferTimeSeconds(int timeSeconds) {
      this.transferTime = timeSeconds;
      return this;
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase withTransferTimeMinutes(int timeMinutes) {
      // Converts with int arithmetic, so 3 minutes becomes 180 seconds and inputs above 35,791,394
      // minutes overflow; the other Minutes setters work the same way.
      return this.withTransferTimeSeconds(timeMinutes * 60);
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase
            withDepartureDelaySoftLimitSeconds(int delaySeconds) {
      this.departureDelaySoftLimit = delaySeconds;
      return this;
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase
            withDepartureDelaySoftLimitMinutes(int delayMinutes) {
      return this.withDepartureDelaySoftLimitSeconds(delayMinutes * 60);
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase
            withDepartureDelayHardLimitSeconds(int delaySeconds) {
      this.departureDelayHardLimit = delaySeconds;
      return this;
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase
            withDepartureDelayHardLimitMinutes(int delayMinutes) {
      return this.withDepartureDelayHardLimitSeconds(delayMinutes * 60);
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase withMinimumWaitingTimeSeconds(int timeSeconds) {
      this.minimumWaitingTime = timeSeconds;
      return this;
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase withMinimumWaitingTimeMinutes(int timeMinutes) {
      return this.withMinimumWaitingTimeSeconds(timeMinutes * 60);
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase withDescription(String description) {
      this.description = description;
      return this;
    }

    /**
     * Guava's checkArgument throws IllegalArgumentException unless at least two entries were
     * added; the builder's own list is passed on without copying.
     */
    public CreateAdvancedTimetableConstraintTimetableTransformation build() {
      Preconditions.checkArgument(advancedConstraintEntries != null,
              "At least two entries are required");
      Preconditions.checkArgument(advancedConstraintEntries.size() > 1,
              "At least two entries are required");
      return new CreateAdvancedTimetableConstraintTimetableTransformation(defaultStationCode,
              transferTime, minimumWaitingTime, departureDelaySoftLimit, departureDelayHardLimit, description,
              advancedConstraintEntries, operatingPeriod);
    }

  }

  /**
   * Multi-station builder: overloads without entryIndex use 0, the first visit, and overloads
   * without a guard pass null.
   */
  public static class CreateAdvancedTimetableConstraintTimetableTransformationBuilder extends CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase {

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilder() {
      super(null);
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber,
            String stationCode, int entryIndex, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
      advancedConstraintEntries.add(new AdvancedConstraintEntry(event, trainNumber, stationCode, entryIndex, guardExpression));
      return this;
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber,
            String stationCode, int entryIndex, MacroTrainsTimetableConstraintEvent event) {
      return addTrain(trainNumber, stationCode, entryIndex, event, null);
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber,
            String stationCode, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
      return addTrain(trainNumber, stationCode, 0, event, guardExpression);
    }

    public CreateAdvancedTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber,
            String stationCode, MacroTrainsTimetableConstraintEvent event) {
      return addTrain(trainNumber, stationCode, 0, event, null);
    }

  }

  /**
   * Single-station builder: entries are stored with a null station, so transform falls back to the
   * station given to atStation.
   */
  public static class CreateAdvancedSingleStationTimetableConstraintTimetableTransformationBuilder extends CreateAdvancedTimetableConstraintTimetableTransformationBuilderBase {

    public CreateAdvancedSingleStationTimetableConstraintTimetableTransformationBuilder(String stationCode) {
      super(stationCode);
    }

    public CreateAdvancedSingleStationTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber,
            int entryIndex, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
      advancedConstraintEntries.add(new AdvancedConstraintEntry(event, trainNumber, null, entryIndex, guardExpression));
      return this;
    }

    public CreateAdvancedSingleStationTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber,
            int entryIndex, MacroTrainsTimetableConstraintEvent event) {
      return addTrain(trainNumber, entryIndex, event, null);
    }

    public CreateAdvancedSingleStationTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber,
            MacroTrainsTimetableConstraintEvent event, String guardExpression) {
      return addTrain(trainNumber, 0, event, guardExpression);
    }

    public CreateAdvancedSingleStationTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber,
            MacroTrainsTimetableConstraintEvent event) {
      return addTrain(trainNumber, 0, event, null);
    }

  }

}
