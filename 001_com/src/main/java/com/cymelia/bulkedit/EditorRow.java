/*
 * Holds the stop timings of every edited train at one offset along the selected path. It turns
 * each timing field into an EditableTimeValue filled from the values the trains have there.
 * setStopTimings is the one place that reloads the row: the constructor calls it, and it rebuilds
 * the stop type and all eleven time and speed fields together. Callers then pass user text through
 * the set methods and read values through the get methods. isEnabled tells whether the row has
 * anything to apply, and getInterpolatedTrains tells which trains hold an interpolated timing at
 * this offset.
 */
package com.cymelia.bulkedit;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;

/**
 * One row of the train bulk editor: the timings of every train at one offset of the path, shown
 * as ranges until the user types a value.
 */
class EditorRow {
    private final ResourceBundle testi;
    /**
     * Offset of this row along the path; fixed for the life of the row, unlike the timings, which
     * setStopTimings can replace.
     */
    private final int position;
    /**
     * Fixed at construction; when true, isEnabled answers false whatever the user has typed or
     * chosen.
     */
    private final boolean disabled;
    /**
     * Never null after construction, because setStopTimings turns a null argument into an empty
     * set.
     */
    private Collection<StopTiming> stopTimings;
    /**
     * Replaced on every reload and on every setStopType; its current set collects the pass type of
     * each timing.
     */
    private TimeValue stopType;
    private final EditableTimeValue stopTime = new EditableTimeValue();
    private final EditableTimeValue minStopTime = new EditableTimeValue();
    private final EditableTimeValue additionalStopTime = new EditableTimeValue();
    private final EditableTimeValue supplementaryStopTime = new EditableTimeValue();
    private final EditableTimeValue runTime = new EditableTimeValue();
    private final EditableTimeValue minRunTime = new EditableTimeValue();
    private final EditableTimeValue additionalRunTime = new EditableTimeValue();
    private final EditableTimeValue supplementaryRunTime = new EditableTimeValue();
    private final EditableTimeValue extraRunTime = new EditableTimeValue();
    private final EditableTimeValue settingSpeed = new EditableTimeValue();
    private final EditableTimeValue maxSpeed = new EditableTimeValue();
    /** Values the window has no column for: they always keep what the trains hold. */
    private final EditableTimeValue kept = new EditableTimeValue();

    EditorRow(ResourceBundle testi, int position, Collection<StopTiming> timings, boolean disabled) {
        this.testi = testi;
        this.position = position;
        this.disabled = disabled;
        setStopTimings(timings);
    }

    int getPosition() {
        return position;
    }

    Collection<StopTiming> getStopTimings() {
        return stopTimings;
    }

    /**
     * Refills every range from the timings; a null collection counts as empty.
     */
    void setStopTimings(Collection<StopTiming> timings) {
        // Keeps the caller's collection itself rather than a copy, so later changes to it show up
        // in getInterpolatedTrains without a reload.
        stopTimings = timings == null ? new HashSet<>() : timings;
        // Starts a fresh stop type with a null value, which is the state that setStopType(null)
        // also produces, so a reload drops any stop type chosen earlier.
        stopType = new TimeValue("x", null);
        for (StopTiming s : stopTimings)
            stopType.getCurrent().add(s.getPassType());
        // Each fill reads only stopTimings and writes only its own field, so the order of these
        // eleven calls does not matter.
        fill(stopTime, StopTiming::getDwellTime);
        fill(minStopTime, StopTiming::getMinStopTime);
        fill(additionalStopTime, StopTiming::getAdditionalStopTime);
        fill(supplementaryStopTime, StopTiming::getSupplementaryStopTime);
        fill(runTime, StopTiming::getTravelTimeToNext);
        fill(minRunTime, StopTiming::getMinTravelTime);
        fill(additionalRunTime, StopTiming::getAdditionalTravelTime);
        fill(supplementaryRunTime, StopTiming::getSupplementaryTravelTime);
        fill(extraRunTime, StopTiming::getExtraTravelTime);
        fill(settingSpeed, StopTiming::getSpeedSetting);
        fill(maxSpeed, StopTiming::getMaxSpeed);
    }

    private void fill(EditableTimeValue v, Function<StopTiming, Integer> getter) {
        // A new range on each call keeps values from an earlier load out of it; with no timings,
        // the range receives no values at all.
        ValueRange range = new ValueRange();
        for (StopTiming s : stopTimings)
            range.add(getter.apply(s));
        v.setFrom(range);
    }

    /**
     * A row is applied only once the user has typed a value or chosen a stop type in it.
     */
    boolean isEnabled() {
        if (disabled)
            return false;
        // The stop type is checked before the time values, so choosing one enables the row even
        // while every value still shows its range.
        if (!stopType.isUnchanged())
            return true;
        // This list must name the same eleven fields that setStopTimings fills. kept is left out,
        // so text typed into it never enables the row; a new field added in one place must be
        // added here too.
        for (EditableTimeValue v : new EditableTimeValue[]{stopTime, minStopTime, additionalStopTime, supplementaryStopTime,
                runTime, minRunTime, additionalRunTime, supplementaryRunTime, extraRunTime, settingSpeed, maxSpeed})
            if (!v.isUseRange())
                return true;
        return false;
    }

    /**
     * Collects the train ids into a set, so a train with several interpolated timings appears
     * once; an empty row gives an empty set.
     */
    Set<TrenoRiferimento> getInterpolatedTrains() {
        Set<TrenoRiferimento> result = new HashSet<>();
        for (StopTiming s : stopTimings)
            if (s.isInterpolated())
                result.add(s.getTrainId());
        return result;
    }

    TimeValue getStopType() {
        return stopType;
    }

    /**
     * Null keeps the stop types the trains have.
     */
    void setStopType(TimeValue value) {
        // Holds on to the old stop type so its current set, gathered from the timings, moves to
        // the new one; without this step the new object would start with no collected stop types.
        TimeValue kept = stopType;
        stopType = new TimeValue("x", value == null ? null : value.getValue());
        stopType.getCurrent().replaceWith(kept.getCurrent());
    }

    /**
     * These return the live field objects, so a caller that changes what it gets changes the row.
     */
    EditableTimeValue getStopTime() { return stopTime; }
    EditableTimeValue getMinStopTime() { return minStopTime; }
    EditableTimeValue getAdditionalStopTime() { return additionalStopTime; }
    EditableTimeValue getSupplementaryStopTime() { return supplementaryStopTime; }
    EditableTimeValue getRunTime() { return runTime; }
    EditableTimeValue getMinRunTime() { return minRunTime; }
    EditableTimeValue getAdditionalRunTime() { return additionalRunTime; }
    EditableTimeValue getSupplementaryRunTime() { return supplementaryRunTime; }
    EditableTimeValue getExtraRunTime() { return extraRunTime; }
    EditableTimeValue getSettingSpeed() { return settingSpeed; }
    EditableTimeValue getMaxSpeed() { return maxSpeed; }

    /**
     * Each setter passes the typed text to that field's parseText; how a blank or invalid text is
     * handled is up to EditableTimeValue.
     */
    void setStopTime(String s) { stopTime.parseText(s); }
    void setMinStopTime(String s) { minStopTime.parseText(s); }
    void setAdditionalStopTime(String s) { additionalStopTime.parseText(s); }
    void setSupplementaryStopTime(String s) { supplementaryStopTime.parseText(s); }
    void setRunTime(String s) { runTime.parseText(s); }
    void setMinRunTime(String s) { minRunTime.parseText(s); }
    void setAdditionalRunTime(String s) { additionalRunTime.parseText(s); }
    void setSupplementaryRunTime(String s) { supplementaryRunTime.parseText(s); }
    void setExtraRunTime(String s) { extraRunTime.parseText(s); }
    void setSettingSpeed(String s) { settingSpeed.parseText(s); }
    void setMaxSpeed(String s) { maxSpeed.parseText(s); }

    /**
     * These four aliases return the same objects as runTime, stopTime, settingSpeed and
     * additionalRunTime, so an edit made through an alias is an edit to that field.
     */
    EditableTimeValue getRunningTime() { return runTime; }
    EditableTimeValue getDwellTime() { return stopTime; }
    EditableTimeValue getSpeed() { return settingSpeed; }
    EditableTimeValue getRecoveryTime() { return additionalRunTime; }
    /**
     * All eight getters from here down return the single kept instance, so text parsed into any
     * one of them shows through all the others.
     */
    EditableTimeValue getArrivalTrack() { return kept; }
    EditableTimeValue getDepartureTrack() { return kept; }
    EditableTimeValue getNote() { return kept; }
    EditableTimeValue getCategory() { return kept; }
    EditableTimeValue getTraction() { return kept; }
    EditableTimeValue getConnection() { return kept; }
    EditableTimeValue getAnnotation() { return kept; }
    EditableTimeValue getDelay() { return kept; }
}
