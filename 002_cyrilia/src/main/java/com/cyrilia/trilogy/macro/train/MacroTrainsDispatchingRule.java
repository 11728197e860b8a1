/*
 * Models a dispatching rule as an ordered list of entries. Each entry names a train path entry, an
 * ENTER or EXIT event and an optional guard expression, and belongs to one timetable. Entries are
 * added through addEntry, which builds them with the overridable createEntry factory. The
 * first/last, before/after and other-train queries all read that same list in insertion order.
 * createForNewTimetable rebuilds the rule against another timetable by finding each entry's train
 * again, and returns the copy only when isValid accepts it. The timetable field is transient, so
 * setOwner attaches it to the rule and to every entry.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Predicates.alwaysTrue;
import static com.google.common.base.Predicates.equalTo;
import static com.google.common.base.Predicates.not;
import static com.google.common.base.Strings.emptyToNull;

public class MacroTrainsDispatchingRule {

  private static final Logger logger = LoggerFactory.getLogger(MacroTrainsDispatchingRule.class);
  public static final String MIME_TYPE = "text/dispatchingrule+xml";

  protected final String description;
  /**
   * Insertion order is the rule's order: first, last, before and after are all positions in this
   * list. addEntry does not check for duplicates.
   */
  protected final List<MacroTrainsDispatchingRuleEntry> dispatchingRuleEntries = new ArrayList<>();
  /**
   * Transient, so XStream does not write it and it is null after reading until setOwner is called;
   * getTimetable then fails its state check.
   */
  private transient Timetable timetable;

  @Deprecated
  public static Optional<MacroTrainsDispatchingRule> createForNewTimetable(Timetable timetable, MacroTrainsDispatchingRule original) {
    // Calls the instance method on original, so original must not be null.
    return original.createForNewTimetable(timetable);
  }

  public MacroTrainsDispatchingRule(Timetable timetable, String description) {
    checkArgument(timetable != null);
    this.timetable = timetable;
    // An empty description is stored as null.
    this.description = emptyToNull(description);
  }

  /**
   * Copies only the description. The entries are not copied here; createForNewTimetable adds them
   * afterwards, one by one, against the new timetable.
   */
  public MacroTrainsDispatchingRule(Timetable timetable, MacroTrainsDispatchingRule copyFrom) {
    checkArgument(timetable != null);

    this.timetable = timetable;
    this.description = copyFrom.description;
  }

  public Optional<MacroTrainsDispatchingRule> createForNewTimetable(Timetable timetable) {
    // The identity mapper looks up every train under its unchanged number.
    return createForNewTimetable(timetable, Functions.identity());
  }

  /**
   * Each entry is looked up by its mapped train number and its original discriminator. That
   * train's path is then asked for a matching entry. An entry whose train or path entry is not
   * found is dropped without error. For example, if one train of a two-entry rule is missing, the
   * copy has one entry, fails isValid and the result is empty.
   */
  public Optional<MacroTrainsDispatchingRule> createForNewTimetable(Timetable timetable, Function<String, String> trainNumbersMapper) {
    // Overridable, so a subclass can return a copy of its own type carrying its own extra state.
    MacroTrainsDispatchingRule newRule = cloneDispatchingRule(timetable);

    for (MacroTrainsDispatchingRuleEntry originalDispatchingRuleEntry : getDispatchingRuleEntries()) {
      timetable.getTrainByKey(trainNumbersMapper.apply(originalDispatchingRuleEntry.getTrainNumber()), originalDispatchingRuleEntry.getDiscriminator())
          .flatMap(t -> t.getTrainPath().tryGetMatchingEntry(originalDispatchingRuleEntry.getTrainPathEntry()))
          .ifPresent(e -> newRule.addEntry(e, originalDispatchingRuleEntry.getEvent(), originalDispatchingRuleEntry.getGuardExpression()));
    }

    if (newRule.isValid()) {
      return Optional.of(newRule);
    }

    return Optional.empty();
  }

  protected MacroTrainsDispatchingRule cloneDispatchingRule(Timetable timetable) {
    return new MacroTrainsDispatchingRule(timetable, this);
  }

  public MacroTrainsDispatchingRule addEntry(MacroTrainPathEntry pathEntry, MacroTrainsDispatchingRuleEntry originalEntry) {
    // Reuses the event and guard expression of an existing entry, which may come from another
    // rule.
    return addEntry(pathEntry, originalEntry.event, originalEntry.guardExpression);
  }

  public MacroTrainsDispatchingRule addEntry(MacroTrainPathEntry pathEntry, MacroTrainsDispatchingRuleEvent event) {
    return addEntry(pathEntry, event, null);
  }

  public MacroTrainsDispatchingRule addEntry(MacroTrainPathEntry pathEntry, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
    // Returns this so calls can be chained. The new entry uses the rule's current timetable.
    dispatchingRuleEntries.add(createEntry(timetable, pathEntry, event, guardExpression));
    return this;
  }

  /**
   * Factory hook that subclasses can override to create a different entry type.
   */
  protected MacroTrainsDispatchingRuleEntry createEntry(Timetable timetable, MacroTrainPathEntry pathEntry, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
    return new MacroTrainsDispatchingRuleEntry(timetable, pathEntry, event, guardExpression);
  }

  public OperationControlPoint getControlPoint() {
    // Uses the first entry's control point, so it throws NoSuchElementException when the rule has
    // no entries; toString depends on it.
    return dispatchingRuleEntries.iterator().next().getTrainPathEntry().getControlPoint().getMacroStation();
  }

  public Iterable<? extends MacroTrainsDispatchingRuleEntry> getDispatchingRuleEntries() {
    // Returns the backing list itself, not a copy.
    return dispatchingRuleEntries;
  }

  public MacroTrainsDispatchingRuleEntry getFirstDispatchingRuleEntry() {
    // Throws IndexOutOfBoundsException when the rule has no entries; the same holds for the
    // last-entry getter.
    return dispatchingRuleEntries.get(0);
  }

  public MacroTrainsDispatchingRuleEntry getLastDispatchingRuleEntry() {
    return dispatchingRuleEntries.get(dispatchingRuleEntries.size() - 1);
  }

  public Iterable<? extends MacroTrainPathEntry> getPathEntries() {
    // Lazy view: each pass calls getTrainPathEntry on every entry, which may resolve through the
    // timetable and throw if a train is missing.
    return Iterables.transform(dispatchingRuleEntries, MacroTrainsDispatchingRuleEntry::getTrainPathEntry);
  }

  public Iterable<? extends MacroTrain> getTrains() {
    return Iterables.transform(dispatchingRuleEntries, MacroTrainsDispatchingRuleEntry::getMacroTrain);
  }

  public MacroTrainPathEntry getFirstPathEntry() {
    return getFirstDispatchingRuleEntry().getTrainPathEntry();
  }

  public MacroTrainPathEntry getLastPathEntry() {
    return getLastDispatchingRuleEntry().getTrainPathEntry();
  }

  /**
   * containsTrain scans and resolves every entry before the first entry is compared.
   */
  public boolean isFirstEntry(MacroTrain train) {
    checkArgument(train != null);
    checkArgument(containsTrain(train));

    return getFirstDispatchingRuleEntry().getMacroTrain().equals(train);
  }

  public boolean isLastEntry(MacroTrain train) {
    checkArgument(train != null);
    checkArgument(containsTrain(train));

    return getLastDispatchingRuleEntry().getMacroTrain().equals(train);
  }

  /**
   * Finds the first entry of that train, then its position. indexOf compares entries by equals;
   * the entry class shown does not override equals, so this is identity. For entries A, B, C, the
   * result after B is C. The result is a subList view backed by the rule's list.
   */
  public Iterable<? extends MacroTrainsDispatchingRuleEntry> getDispatchingRuleEntriesAfter(MacroTrain otherTrain) {
    checkArgument(containsTrain(otherTrain), "Unknown train: %s", otherTrain);

    MacroTrainsDispatchingRuleEntry otherTrainEntry = getDispatchingRuleEntry(otherTrain);
    int entryIndex = dispatchingRuleEntries.indexOf(otherTrainEntry);
    return dispatchingRuleEntries.subList(entryIndex + 1, dispatchingRuleEntries.size());
  }

  /**
   * For entries A, B, C, the result before B is A; the result is a subList view.
   */
  public Iterable<? extends MacroTrainsDispatchingRuleEntry> getDispatchingRuleEntriesBefore(MacroTrain otherTrain) {
    checkArgument(containsTrain(otherTrain), "Unknown train: %s", otherTrain);

    MacroTrainsDispatchingRuleEntry otherTrainEntry = getDispatchingRuleEntry(otherTrain);
    int entryIndex = dispatchingRuleEntries.indexOf(otherTrainEntry);
    return dispatchingRuleEntries.subList(0, entryIndex);
  }

  public final Timetable getTimetable() {
    checkState(timetable != null, "Timetable not set");
    return timetable;
  }

  public final TimetablePeriod getTimetablePeriod() {
    return getTimetable().getTimetablePeriod();
  }

  public boolean isScheduledOn(LocalDate localDate) {
    return getTimetablePeriod().isInsidePeriod(localDate);
  }

  public int getDayOffset(MacroTrainsDispatchingRuleEntry otherEntry) {
    return getDayOffset(otherEntry.getTrainPathEntry());
  }

  /**
   * The first entry is matched by identity and returns 0. Otherwise the other entry's earliest
   * time is shifted by whole days until it lies within half a day of the first entry's earliest
   * time, and the number of shifts is counted. For example, first 82800 (23:00) and other 3600
   * (01:00): 3600 is below 82800-43200=39600, so it becomes 90000 with offset 1. 90000 is not
   * above 126000, so the result is 1. A gap of exactly half a day stays 0.
   */
  public int getDayOffset(MacroTrainPathEntry otherEntry) {
    MacroTrainPathEntry firstEntry = getFirstPathEntry();
    if (otherEntry == firstEntry) {
      return 0;
    } else {
      int daysOffset = 0;
      final int SECONDS_IN_A_DAY = 24 * 60 * 60;

      // First, get both entries on the same day, as close as possible.
      int firstEntryEarliesTime = firstEntry.getEarliestTime();
      int otherEntryEarliesTime = otherEntry.getEarliestTime();

      while (otherEntryEarliesTime < firstEntryEarliesTime - SECONDS_IN_A_DAY / 2) {
        otherEntryEarliesTime += SECONDS_IN_A_DAY;
        daysOffset++;
      }

      while (otherEntryEarliesTime > firstEntryEarliesTime + SECONDS_IN_A_DAY / 2) {
        otherEntryEarliesTime -= SECONDS_IN_A_DAY;
        daysOffset--;
      }

      return daysOffset;
    }
  }

  /**
   * Returns the first entry whose train equals the argument; a train with several entries yields
   * only its earliest.
   */
  public MacroTrainsDispatchingRuleEntry getDispatchingRuleEntry(MacroTrain train) {
    for (MacroTrainsDispatchingRuleEntry dispatchingRuleEntry : dispatchingRuleEntries) {
      if (dispatchingRuleEntry.getMacroTrain().equals(train)) {
        return dispatchingRuleEntry;
      }
    }

    throw new IllegalArgumentException("Train " + train.getKey() + " doesn't belong to this dispatching rule");
  }

  public MacroTrainsDispatchingRuleEntry getDispatchingRuleEntry(MacroTrainPathEntry pathEntry) {
    for (MacroTrainsDispatchingRuleEntry dispatchingRuleEntry : dispatchingRuleEntries) {
      if (dispatchingRuleEntry.getTrainPathEntry().equals(pathEntry)) {
        return dispatchingRuleEntry;
      }
    }

    throw new IllegalArgumentException("Path entry " + pathEntry + " doesn't belong to this dispatching rule");
  }

  public Iterable<? extends MacroTrainPathEntry> getOtherEntries(MacroTrain train) {
    if (!containsTrain(train)) {
      throw new IllegalArgumentException("Unknown train " + train);
    }

    // Excludes every entry of the given train, not just one, so a train with two entries loses
    // both.
    return Iterables.filter(getPathEntries(), not(Predicates.compose(equalTo(train), MacroTrainPathEntry::getMacroTrain)));
  }

  public Iterable<? extends MacroTrainPathEntry> getOtherEntries(MacroTrainPathEntry entry) {
    if (!containsPathEntry(entry)) {
      throw new IllegalArgumentException("Unknown entry " + entry);
    }

    // Excludes only path entries equal to the given one.
    return Iterables.filter(getPathEntries(), not(equalTo(entry)));
  }

  public Iterable<MacroTrain> getOtherTrains(MacroTrain train) {
    if (!containsTrain(train)) {
      throw new IllegalArgumentException("Unknown train " + train);
    }

    // Lazy view with one element per remaining entry, so a train that appears in several entries
    // is repeated.
    return Iterables.filter(Iterables.transform(getPathEntries(), MacroTrainPathEntry::getMacroTrain), not(equalTo(train)));
  }

  public MacroTrain getOtherTrain(MacroTrain train) {
    if (!containsTrain(train)) {
      throw new IllegalArgumentException("Unknown train " + train);
    }

    // getOnlyElement requires exactly one entry not belonging to the given train. It throws
    // NoSuchElementException if there is none, and IllegalArgumentException if there are several.
    return Iterables.getOnlyElement(Iterables.filter(Iterables.transform(getPathEntries(), MacroTrainPathEntry::getMacroTrain), not(equalTo(train))));
  }

  public boolean containsTrain(MacroTrain train) {
    // Linear scan that resolves every entry's train.
    return Iterables.tryFind(getTrains(), equalTo(train)).isPresent();
  }

  public boolean containsPathEntry(MacroTrainPathEntry entry) {
    return Iterables.tryFind(getPathEntries(), equalTo(entry)).isPresent();
  }

  /**
   * Setting the same timetable again is allowed. A different timetable throws
   * IllegalStateException once one is set. Each entry gets the timetable too, so its lazy
   * path-entry lookup has something to resolve against.
   */
  public void setOwner(Timetable timetable) {
    checkArgument(timetable != null);
    checkState(this.timetable == null || this.timetable == timetable, "Cannot reassign the owner of a dispatching rule");

    this.timetable = timetable;

    for (MacroTrainsDispatchingRuleEntry dispatchingRuleEntry : dispatchingRuleEntries) {
      dispatchingRuleEntry.setOwner(timetable);
    }
  }

  public boolean isValid() {
    return isValid(alwaysTrue());
  }

  /**
   * A rule is valid only when at least two distinct path entries pass the validator and every
   * entry, validated or not, is at a single station. Any runtime exception while resolving, such
   * as a train that cannot be found, is logged and counted as invalid.
   */
  public boolean isValid(Predicate<MacroTrainPathEntry> entryValidator) {
    try {
      Set<MacroTrainPathEntry> validEntries = dispatchingRuleEntries.stream()
              .map(MacroTrainsDispatchingRuleEntry::getTrainPathEntry)
              .filter(entryValidator)
              .collect(Collectors.toSet());

      // The set removes duplicates, so two entries for the same path entry count once and the rule
      // is invalid.
      if (validEntries.size() < 2) {
        return false;
      }

      // An empty list never reaches here, so a count of 1 means every entry shares one station.
      return dispatchingRuleEntries.stream()
              .map(MacroTrainsDispatchingRuleEntry::getMacroStation)
              .distinct()
              .count() == 1;
    } catch (RuntimeException ex) {
      logger.warn("Cannot calculate dispatching rule between trains " + dispatchingRuleEntries.stream().map(MacroTrainsDispatchingRuleEntry::getTrainNumber).collect(Collectors.joining(", ")), ex);
      return false;
    }
  }

  @Override
  public String toString() {
    // Covers both the null stored by the first constructor and any value carried over by the copy
    // constructor. Both branches call getControlPoint, so toString throws when the rule has no
    // entries.
    if (Strings.isNullOrEmpty(description)) {
      return String.format("Dispatching rule between %s at %s",
              String.join(" and ", Iterables.transform(getTrains(), MacroTrain::getTrainNumber)),
              getControlPoint().getMacroStation().getCode());
    } else {
      return String.format("Dispatching rule between %s at %s  - %s",
              String.join(" and ", Iterables.transform(getTrains(), MacroTrain::getTrainNumber)),
              getControlPoint().getMacroStation().getCode(),
              description);
    }
  }

}
