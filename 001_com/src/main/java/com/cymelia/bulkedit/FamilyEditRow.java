/*
 * Holds the route data of every edited family at one offset along the selected path. Each timing
 * field becomes an EditableTimeValue filled from the values the families have there. There are
 * thirteen such fields, because setting speed and maximum speed each have an inverse value read
 * and edited on its own. setRouteData is the one place that reloads the row: the constructor calls
 * it, and it rebuilds the stop type and every field together. Callers pass user text through the
 * set methods, ask isEdited whether anything is to be applied, and use getFamilyIds to know which
 * families the row touches.
 */
package com.cymelia.bulkedit;

import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;

/**
 * One row of the family bulk editor: the timings of every family at one offset of the path, shown
 * as ranges until the user types a value.
 */
class FamilyEditRow {
    private final ResourceBundle testi;
    /**
     * Offset of this row along the path; it stays fixed when the route data is replaced.
     */
    private final int position;
    /**
     * Fixed at construction; when true, isEdited answers false whatever the user has typed or
     * chosen.
     */
    private final boolean disabled;
    /**
     * Never null after construction, because setRouteData turns a null argument into an empty set.
     */
    private Collection<RouteRowData> routeData;
    /**
     * Rebuilt on every reload and on every setStopType; its current set collects the stop type of
     * each route row.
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
    /**
     * Filled from its own getter and parsed by its own setter. Nothing here derives it from
     * settingSpeed or the other way round, so each must be edited separately; the same holds for
     * maxSpeedInverse.
     */
    private final EditableTimeValue settingSpeedInverse = new EditableTimeValue();
    private final EditableTimeValue maxSpeed = new EditableTimeValue();
    private final EditableTimeValue maxSpeedInverse = new EditableTimeValue();
    /** Values the window has no column for: they always keep what the families hold. */
    private final EditableTimeValue kept = new EditableTimeValue();

    FamilyEditRow(ResourceBundle testi, int position, Collection<RouteRowData> timings, boolean disabled) {
        this.testi = testi;
        this.position = position;
        this.disabled = disabled;
        setRouteData(timings);
    }

    int getPosition() {
        return position;
    }

    Collection<RouteRowData> getRouteData() {
        return routeData;
    }

    /**
     * Refills every range from the timings; a null collection counts as empty.
     */
    void setRouteData(Collection<RouteRowData> timings) {
        // Keeps the caller's collection itself, not a copy, so getFamilyIds reads later changes to
        // it without a reload.
        routeData = timings == null ? new HashSet<>() : timings;
        // A fresh stop type with a null value, the same state setStopType(null) gives, so a reload
        // drops a stop type chosen earlier.
        stopType = new TimeValue("x", null);
        for (RouteRowData s : routeData)
            stopType.getCurrent().add(s.getStopType());
        // Each fill reads only routeData and writes only its own field, so the order of the
        // thirteen calls does not matter.
        fill(stopTime, RouteRowData::getDwellTime);
        fill(minStopTime, RouteRowData::getMinStopTime);
        fill(additionalStopTime, RouteRowData::getAdditionalStopTime);
        fill(supplementaryStopTime, RouteRowData::getSupplementaryStopTime);
        fill(runTime, RouteRowData::getRunTimeToNext);
        fill(minRunTime, RouteRowData::getMinRunTime);
        fill(additionalRunTime, RouteRowData::getAdditionalRunTime);
        fill(supplementaryRunTime, RouteRowData::getSupplementaryRunTime);
        fill(extraRunTime, RouteRowData::getExtraRunTime);
        fill(settingSpeed, RouteRowData::getSettingSpeed);
        fill(settingSpeedInverse, RouteRowData::getSettingSpeedInverse);
        fill(maxSpeed, RouteRowData::getMaxSpeed);
        fill(maxSpeedInverse, RouteRowData::getMaxSpeedInverse);
    }

    private void fill(EditableTimeValue v, Function<RouteRowData, Integer> getter) {
        // A new range on each call keeps earlier loads out of it; with no route data, the range
        // gets no values.
        ValueRange range = new ValueRange();
        for (RouteRowData s : routeData)
            range.add(getter.apply(s));
        v.setFrom(range);
    }

    /**
     * A row is applied only once the user has typed a value or chosen a stop type in it.
     */
    boolean isEdited() {
        if (disabled)
            return false;
        // The stop type is tested before the time values, so choosing one is enough to mark the
        // row edited.
        if (!stopType.isUnchanged())
            return true;
        // Must list the same thirteen fields that setRouteData fills, including both inverse
        // speeds. kept is not listed, so nothing typed into it marks the row edited.
        for (EditableTimeValue v : new EditableTimeValue[]{stopTime, minStopTime, additionalStopTime, supplementaryStopTime,
                runTime, minRunTime, additionalRunTime, supplementaryRunTime, extraRunTime, settingSpeed, settingSpeedInverse, maxSpeed, maxSpeedInverse})
            if (!v.isUseRange())
                return true;
        return false;
    }

    /**
     * Collects the ids into a set, so a family that appears in more than one route row at this
     * offset is listed once; an empty row gives an empty set.
     */
    Set<Integer> getFamilyIds() {
        Set<Integer> result = new HashSet<>();
        for (RouteRowData s : routeData)
            result.add(s.getFamilyId());
        return result;
    }

    TimeValue getStopType() {
        return stopType;
    }

    /**
     * Null keeps the stop types the trains have.
     */
    void setStopType(TimeValue value) {
        // Keeps the old stop type so its current set, gathered from the route data, carries over
        // to the new object instead of being lost.
        TimeValue kept = stopType;
        stopType = new TimeValue("x", value == null ? null : value.getValue());
        stopType.getCurrent().replaceWith(kept.getCurrent());
    }

    /**
     * Return the live field objects; changing what is returned changes the row.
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
    EditableTimeValue getSettingSpeedInverse() { return settingSpeedInverse; }
    EditableTimeValue getMaxSpeed() { return maxSpeed; }
    EditableTimeValue getMaxSpeedInverse() { return maxSpeedInverse; }

    /**
     * Each setter passes the typed text to that field's parseText, which decides how blank or
     * invalid text is treated.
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
    void setSettingSpeedInverse(String s) { settingSpeedInverse.parseText(s); }
    void setMaxSpeed(String s) { maxSpeed.parseText(s); }
    void setMaxSpeedInverse(String s) { maxSpeedInverse.parseText(s); }

    /**
     * Five aliases onto real fields: travel time and running margin are runTime and
     * additionalRunTime, dwell and minimum dwell are the two stop fields, and extra time is
     * extraRunTime.
     */
    EditableTimeValue getTravelTime() { return runTime; }
    EditableTimeValue getDwellTime() { return stopTime; }
    EditableTimeValue getMinimumDwellTime() { return minStopTime; }
    EditableTimeValue getRunningMargin() { return additionalRunTime; }
    EditableTimeValue getExtraTime() { return extraRunTime; }
    /**
     * These eight all return the one kept instance, so text parsed through any of them is seen
     * through every other.
     */
    EditableTimeValue getPlatform() { return kept; }
    EditableTimeValue getAccelerationTime() { return kept; }
    EditableTimeValue getBrakingTime() { return kept; }
    EditableTimeValue getSpeedRestriction() { return kept; }
    EditableTimeValue getArrivalAdjustment() { return kept; }
    EditableTimeValue getDepartureAdjustment() { return kept; }
    EditableTimeValue getArrivalSupplement() { return kept; }
    EditableTimeValue getDepartureSupplement() { return kept; }
}
