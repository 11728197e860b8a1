/*
 * Refers to one train path entry by value: train number, discriminator and index within that
 * train's path, together with an event and an optional guard expression. The real path entry is
 * found through the timetable on first use and then cached. Constructors that take a path entry
 * fill the cache at once. Both the timetable and the cache are transient, so only the value fields
 * describe the entry when it is stored.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.timetable.Timetable;

public class MacroTrainsDispatchingRuleEntry {

  protected final String trainNumber;
  /** Used to fix duplicated train numbers. Ideally, it will be null */
  protected final String discriminator;
  /**
   * Position within the train's path, passed to getEntry when the entry is resolved.
   */
  protected final int entryIndex;
  protected final MacroTrainsDispatchingRuleEvent event;
  protected final String guardExpression;

  private transient Timetable timetable;
  /**
   * Filled once and never cleared; setOwner leaves it as it is.
   */
  private transient MacroTrainPathEntry cachedEntry;

  protected MacroTrainsDispatchingRuleEntry(Timetable timetable, MacroTrainPathEntry trainPathEntry, MacroTrainsDispatchingRuleEvent event) {
    this(timetable, trainPathEntry.getMacroTrain(), trainPathEntry.getIndex(), event);
    // Filling the cache after delegating means getTrainPathEntry skips the timetable lookup for
    // this entry.
    cachedEntry = trainPathEntry;
  }

  protected MacroTrainsDispatchingRuleEntry(Timetable timetable, MacroTrainPathEntry trainPathEntry, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
    this(timetable, trainPathEntry.getMacroTrain(), trainPathEntry.getIndex(), event, guardExpression);
    cachedEntry = trainPathEntry;
  }

  protected MacroTrainsDispatchingRuleEntry(Timetable timetable, MacroTrain macroTrain, int entryIndex, MacroTrainsDispatchingRuleEvent event) {
    this(timetable, macroTrain.getTrainNumber(), macroTrain.getDiscriminator(), entryIndex, event, null);
  }

  protected MacroTrainsDispatchingRuleEntry(Timetable timetable, MacroTrain macroTrain, int entryIndex, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
    this(timetable, macroTrain.getTrainNumber(), macroTrain.getDiscriminator(), entryIndex, event, guardExpression);
  }

  /**
   * No argument is checked here; a null timetable only fails later, when the path entry is first
   * resolved.
   */
  protected MacroTrainsDispatchingRuleEntry(Timetable timetable, String trainNumber, String discriminator, int entryIndex, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
    this.timetable = timetable;
    this.trainNumber = trainNumber;
    this.discriminator = discriminator;
    this.entryIndex = entryIndex;
    this.event = event;
    this.guardExpression = guardExpression;
  }

  public MacroTrain getMacroTrain() {
    return getTrainPathEntry().getMacroTrain();
  }

  public int getEntryIndex() {
    return entryIndex;
  }

  public MacroStation getMacroStation() {
    return getTrainPathEntry().getStation();
  }

  /**
   * A failed lookup leaves the cache null, so the next call tries the timetable again.
   */
  public MacroTrainPathEntry getTrainPathEntry() {
    if (cachedEntry == null) {
      cachedEntry = calculateTrainPathEntry();
    }

    return cachedEntry;
  }

  private MacroTrainPathEntry calculateTrainPathEntry() {
    // Throws IllegalStateException when the timetable has no train with this number and
    // discriminator. Errors from getEntry for a bad index are passed on.
    return timetable.getTrainByKey(trainNumber, discriminator).orElseThrow(() -> new IllegalStateException("Train " + trainNumber + " not found."))
        .getTrainPath()
        .getEntry(entryIndex);
  }

  public String getTrainNumber() {
    return trainNumber;
  }

  public String getDiscriminator() {
    return discriminator;
  }

  /**
   * Only replaces the timetable; a path entry that is already cached stays bound to the earlier
   * one.
   */
  protected void setOwner(Timetable timetable) {
    this.timetable = timetable;
  }

  public MacroTrainsDispatchingRuleEvent getEvent() {
    return event;
  }

  public boolean isEnter() {
    return event == MacroTrainsDispatchingRuleEvent.ENTER;
  }

  public boolean isExit() {
    return event == MacroTrainsDispatchingRuleEvent.EXIT;
  }

  public String getGuardExpression() {
    return guardExpression;
  }

  @Override
  public String toString() {
    if (Strings.isNullOrEmpty(guardExpression)) {
      // Resolves the path entry, so toString can throw when the train cannot be found.
      return String.format("%s %s", event, getTrainPathEntry());
    } else {
      return String.format("%s %s (when %s)", event, getTrainPathEntry(), guardExpression);
    }
  }
}
