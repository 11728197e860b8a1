/*
 * Holds the timetabling settings for one named group of trains: a name, a train-groups string, a
 * priority, a stations string, a list of flexible tracks, and numeric limits for margins,
 * departure and arrival deltas, running time and stop time. Every field starts with a default, and
 * the shared constants keep those defaults the same in the field initializers, the deserialization
 * fallbacks and the failure reset. Custom writeObject stores each field under its name, and
 * readObject reads each one back with its own fallback, so a stream that lacks a field still
 * loads. equals and hashCode cover every field, and toString returns only the name.
 */
package com.cymelia.automaticTimetabling;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All fields are mutable through setters, and equals and hashCode read every one of them, so
 * changing a field while an instance sits in a HashSet or HashMap key stops lookups from finding
 * it.
 */
public class TrainGroupsAggregation implements Serializable {

    /**
     * Fixed so that streams written before fields were added still match this class; changing it
     * makes every existing stream fail with InvalidClassException before readObject is reached.
     */
    private static final long serialVersionUID = -306119646532701055L;

    /**
     * Used in three places: the four seconds-delta field initializers, their readObject fallbacks,
     * and the reset in the readObject catch block, so changing it here changes all three together.
     */
    public static final int DEFAULT_SECONDS = 60;
    /**
     * Declared as float so that fields.get picks the float overload in readObject; an int or
     * double literal there would not match the field type.
     */
    public static final float DEFAULT_PERCENTAGE = (float) 10.0;
    public static final float DEFAULT_MAX_RUNNING_TIME_PERCENTAGE = (float) 50.0;
    /**
     * Shared by the maximumStopTime initializer, its readObject fallback and the catch-block
     * reset.
     */
    public static final int DEFAULT_MAX_STOP_TIME = 600;

    /**
     * The "-" default is also what toString returns for an instance built by either constructor
     * until setName is called.
     */
    private String name = "-";
    private String trainGroupsString = "";
    private AutoTTTrainGroupPriority priority = AutoTTTrainGroupPriority.MEDIUM;            // auto timetable
    private String stationsString = "";                               // auto timetable
    /**
     * Serialized as a whole list, so each FlexibleTrack element must itself be serializable for
     * writeObject to succeed.
     */
    private List<FlexibleTrack> flexibleTracks = new ArrayList<>();
    /**
     * The defaults true and 0 here are literals rather than constants, so they are repeated in
     * readObject's fallbacks and in its catch-block reset, and a change must be made in all three
     * places.
     */
    private boolean isMinimumMarginGivenAsPercentage = true;        // auto timetable
    private int minimumMarginPercentage = 0;                        // auto timetable
    /**
     * Both the seconds pair and the percentage pair are stored and serialized whatever this flag
     * holds; nothing in this class reads the flag to pick one pair.
     */
    private boolean isDepartureDeltaInSeconds = true;               // auto timetable
    private int departureDeltaBeforeSeconds = DEFAULT_SECONDS;              // auto timetable
    private int departureDeltaAfterSeconds = DEFAULT_SECONDS;               // auto timetable
    private float departureDeltaBeforePercentage = DEFAULT_PERCENTAGE;      // auto timetable
    private float departureDeltaAfterPercentage = DEFAULT_PERCENTAGE;       // auto timetable
    private boolean isArrivalDeltaInSeconds = true;                 // auto timetable
    private int arrivalDeltaBeforeSeconds = DEFAULT_SECONDS;                // auto timetable
    private int arrivalDeltaAfterSeconds = DEFAULT_SECONDS;                 // auto timetable
    private float arrivalDeltaBeforePercentage = DEFAULT_PERCENTAGE;        // auto timetable
    private float arrivalDeltaAfterPercentage = DEFAULT_PERCENTAGE;         // auto timetable
    private float maximumRunningTimePercentage = DEFAULT_MAX_RUNNING_TIME_PERCENTAGE; // auto timetable
    private int maximumStopTime = DEFAULT_MAX_STOP_TIME;            // auto timetable

    /**
     * Sets the fourteen margin, delta and limit values; name, trainGroupsString, priority,
     * stationsString and flexibleTracks keep their initializer defaults ("-", "", MEDIUM, "" and a
     * new empty list).
     */
    public TrainGroupsAggregation(boolean isMinimumMarginGivenAsPercentage, int minimumMarginPercentage, boolean isDepartureDeltaInSeconds, int departureDeltaBeforeSeconds, int departureDeltaAfterSeconds, float departureDeltaBeforePercentage, float departureDeltaAfterPercentage, boolean isArrivalDeltaInSeconds, int arrivalDeltaBeforeSeconds, int arrivalDeltaAfterSeconds, float arrivalDeltaBeforePercentage, float arrivalDeltaAfterPercentage, float maximumRunningTimePercentage, int maximumStopTime) {
        this.isMinimumMarginGivenAsPercentage = isMinimumMarginGivenAsPercentage;
        this.minimumMarginPercentage = minimumMarginPercentage;
        this.isDepartureDeltaInSeconds = isDepartureDeltaInSeconds;
        this.departureDeltaBeforeSeconds = departureDeltaBeforeSeconds;
        this.departureDeltaAfterSeconds = departureDeltaAfterSeconds;
        this.departureDeltaBeforePercentage = departureDeltaBeforePercentage;
        this.departureDeltaAfterPercentage = departureDeltaAfterPercentage;
        this.isArrivalDeltaInSeconds = isArrivalDeltaInSeconds;
        this.arrivalDeltaBeforeSeconds = arrivalDeltaBeforeSeconds;
        this.arrivalDeltaAfterSeconds = arrivalDeltaAfterSeconds;
        this.arrivalDeltaBeforePercentage = arrivalDeltaBeforePercentage;
        this.arrivalDeltaAfterPercentage = arrivalDeltaAfterPercentage;
        this.maximumRunningTimePercentage = maximumRunningTimePercentage;
        this.maximumStopTime = maximumStopTime;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Custom {@code ObjectInputStream} deserialization method.
     *
     * Fields are read one by one from the stream content, so that fields
     * missing from older streams fall back to their default values.
     *
     * If reading fails, the whole object is reset to its defaults
     * to prevent having an object in an intermediate state.
     *
     * @param in {@code ObjectInputStream} needed for {@code get(String, Type)} call
     */
    private void readObject(ObjectInputStream in) {
        // readFields can throw IOException or ClassNotFoundException, and this method declares no
        // exceptions, so the catch below must handle them; it also catches the
        // IllegalArgumentException that a mistyped default causes.
        try {
            // readFields consumes the serialized fields once; each fields.get below returns the
            // stored value, or the given default when the stream's class description has no field
            // of that name.
            final ObjectInputStream.GetField fields = in.readFields();
            trainGroupsString = (String) fields.get("trainGroupsString", "");
            // trainGroupsString must be read first because name's fallback is built from it: a
            // stream with trainGroupsString "A B" and no name gives name "A B", while one with ""
            // or "   " gives "-".
            name = (String) fields.get("name", trainGroupsString.trim().isEmpty() ? "-" : trainGroupsString);
            priority = (AutoTTTrainGroupPriority) fields.get("priority", AutoTTTrainGroupPriority.MEDIUM);
            stationsString = (String) fields.get("stationsString", "");
            // The cast is unchecked: only the List type is checked at runtime, and the element
            // type is not checked until a caller reads an element as a FlexibleTrack.
            flexibleTracks = (List<FlexibleTrack>) fields.get("flexibleTracks", new ArrayList<>());
            isMinimumMarginGivenAsPercentage = fields.get("isMinimumMarginGivenAsPercentage", true);
            minimumMarginPercentage = fields.get("minimumMarginPercentage", 0);
            isDepartureDeltaInSeconds = fields.get("isDepartureDeltaInSeconds", true);
            // The default's static type selects the get overload and must match the field's
            // declared type (int here, float for the percentages); a mismatch throws
            // IllegalArgumentException, which lands in the catch and resets every field.
            departureDeltaBeforeSeconds = fields.get("departureDeltaBeforeSeconds", TrainGroupsAggregation.DEFAULT_SECONDS);
            departureDeltaAfterSeconds = fields.get("departureDeltaAfterSeconds", TrainGroupsAggregation.DEFAULT_SECONDS);
            departureDeltaBeforePercentage = fields.get("departureDeltaBeforePercentage", TrainGroupsAggregation.DEFAULT_PERCENTAGE);
            departureDeltaAfterPercentage = fields.get("departureDeltaAfterPercentage", TrainGroupsAggregation.DEFAULT_PERCENTAGE);
            isArrivalDeltaInSeconds = fields.get("isArrivalDeltaInSeconds", true);
            arrivalDeltaBeforeSeconds = fields.get("arrivalDeltaBeforeSeconds", TrainGroupsAggregation.DEFAULT_SECONDS);
            arrivalDeltaAfterSeconds = fields.get("arrivalDeltaAfterSeconds", TrainGroupsAggregation.DEFAULT_SECONDS);
            arrivalDeltaBeforePercentage = fields.get("arrivalDeltaBeforePercentage", TrainGroupsAggregation.DEFAULT_PERCENTAGE);
            arrivalDeltaAfterPercentage = fields.get("arrivalDeltaAfterPercentage", TrainGroupsAggregation.DEFAULT_PERCENTAGE);
            maximumRunningTimePercentage = fields.get("maximumRunningTimePercentage", TrainGroupsAggregation.DEFAULT_MAX_RUNNING_TIME_PERCENTAGE);
            maximumStopTime = fields.get("maximumStopTime", TrainGroupsAggregation.DEFAULT_MAX_STOP_TIME);
        } catch (Exception e) {
            // The reset covers every field, including those already read successfully above, so a
            // failure on maximumStopTime also discards a name read earlier.
            name = "-";
            trainGroupsString = "";
            priority = AutoTTTrainGroupPriority.MEDIUM;
            stationsString = "";
            flexibleTracks = new ArrayList<>();
            isMinimumMarginGivenAsPercentage = true;
            minimumMarginPercentage = 0;
            isDepartureDeltaInSeconds = true;
            departureDeltaBeforeSeconds = TrainGroupsAggregation.DEFAULT_SECONDS;
            departureDeltaAfterSeconds = TrainGroupsAggregation.DEFAULT_SECONDS;
            departureDeltaBeforePercentage = TrainGroupsAggregation.DEFAULT_PERCENTAGE;
            departureDeltaAfterPercentage = TrainGroupsAggregation.DEFAULT_PERCENTAGE;
            isArrivalDeltaInSeconds = true;
            arrivalDeltaBeforeSeconds = TrainGroupsAggregation.DEFAULT_SECONDS;
            arrivalDeltaAfterSeconds = TrainGroupsAggregation.DEFAULT_SECONDS;
            arrivalDeltaBeforePercentage = TrainGroupsAggregation.DEFAULT_PERCENTAGE;
            arrivalDeltaAfterPercentage = TrainGroupsAggregation.DEFAULT_PERCENTAGE;
            maximumRunningTimePercentage = TrainGroupsAggregation.DEFAULT_MAX_RUNNING_TIME_PERCENTAGE;
            maximumStopTime = TrainGroupsAggregation.DEFAULT_MAX_STOP_TIME;
        }
    }

    /**
     * Custom {@code ObjectOutputStream} serialization method.
     *
     * @param out {@code ObjectOutputStream} needed for {@code putFields} call
     */

    private void writeObject(ObjectOutputStream out) {
        try {
            // putFields collects the values in memory; nothing reaches the stream until
            // writeFields runs below.
            ObjectOutputStream.PutField fields = out.putFields();
            // Each key must be the exact name of a declared serializable field with a matching
            // type, or put throws IllegalArgumentException; readObject uses the same names to find
            // the values again.
            fields.put("name", name);
            fields.put("trainGroupsString", trainGroupsString);
            fields.put("priority", priority);
            fields.put("stationsString", stationsString);
            fields.put("flexibleTracks", flexibleTracks);
            fields.put("isMinimumMarginGivenAsPercentage", isMinimumMarginGivenAsPercentage);
            fields.put("minimumMarginPercentage", minimumMarginPercentage);
            fields.put("isDepartureDeltaInSeconds", isDepartureDeltaInSeconds);
            fields.put("departureDeltaBeforeSeconds", departureDeltaBeforeSeconds);
            fields.put("departureDeltaAfterSeconds", departureDeltaAfterSeconds);
            fields.put("departureDeltaBeforePercentage", departureDeltaBeforePercentage);
            fields.put("departureDeltaAfterPercentage", departureDeltaAfterPercentage);
            fields.put("isArrivalDeltaInSeconds", isArrivalDeltaInSeconds);
            fields.put("arrivalDeltaBeforeSeconds", arrivalDeltaBeforeSeconds);
            fields.put("arrivalDeltaAfterSeconds", arrivalDeltaAfterSeconds);
            fields.put("arrivalDeltaBeforePercentage", arrivalDeltaBeforePercentage);
            fields.put("arrivalDeltaAfterPercentage", arrivalDeltaAfterPercentage);
            fields.put("maximumRunningTimePercentage", maximumRunningTimePercentage);
            fields.put("maximumStopTime", maximumStopTime);
            // Must come after every put; a field left without a put is written with its type's
            // default (null, 0 or false), not with the object's current value.
            out.writeFields();
        } catch (Exception e) {
            // A failure is printed and rethrown, so the caller's writeObject stops instead of
            // continuing with a stream that lacks this object's fields.
            System.err.println("Error serializing");
            throw new RuntimeException("Error serializing", e);
        }
    }

    /**
     * Leaves every field at its initializer default, which matches the state readObject's catch
     * block restores.
     */
    public TrainGroupsAggregation() {
    }

    public String getName() {
        return this.name;
    }

    public String getTrainGroupsString() {
        return this.trainGroupsString;
    }

    public AutoTTTrainGroupPriority getPriority() { return this.priority; }

    public String getStationsString() { return this.stationsString; }

    /**
     * Returns the stored list itself, so a caller that adds or removes tracks changes this object
     * and its hashCode.
     */
    public List<FlexibleTrack> getFlexibleTracks() { return this.flexibleTracks; }

    public boolean isMinimumMarginGivenAsPercentage() {
        return this.isMinimumMarginGivenAsPercentage;
    }

    public void setMinimumMarginGivenAsPercentage(boolean isMinimumMarginGivenAsPercentage) {
        this.isMinimumMarginGivenAsPercentage = isMinimumMarginGivenAsPercentage;
    }

    public int getMinimumMarginPercentage() {
        return this.minimumMarginPercentage;
    }

    public boolean isDepartureDeltaInSeconds() {
        return this.isDepartureDeltaInSeconds;
    }

    public int getDepartureDeltaBeforeSeconds() {
        return this.departureDeltaBeforeSeconds;
    }

    public int getDepartureDeltaAfterSeconds() {
        return this.departureDeltaAfterSeconds;
    }

    public float getDepartureDeltaBeforePercentage() {
        return this.departureDeltaBeforePercentage;
    }

    public float getDepartureDeltaAfterPercentage() {
        return this.departureDeltaAfterPercentage;
    }

    public boolean isArrivalDeltaInSeconds() {
        return this.isArrivalDeltaInSeconds;
    }

    public int getArrivalDeltaBeforeSeconds() {
        return this.arrivalDeltaBeforeSeconds;
    }

    public int getArrivalDeltaAfterSeconds() {
        return this.arrivalDeltaAfterSeconds;
    }

    public float getArrivalDeltaBeforePercentage() {
        return this.arrivalDeltaBeforePercentage;
    }

    public float getArrivalDeltaAfterPercentage() {
        return this.arrivalDeltaAfterPercentage;
    }

    public float getMaximumRunningTimePercentage() {
        return this.maximumRunningTimePercentage;
    }

    public int getMaximumStopTime() {
        return this.maximumStopTime;
    }

    /**
     * None of the setters validate their argument; null or negative values are stored as given,
     * and equals and hashCode cope with null on the five object fields.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setTrainGroupsString(String trainGroupsString) {
        this.trainGroupsString = trainGroupsString;
    }

    public void setPriority(AutoTTTrainGroupPriority priority) { this.priority = priority; }

    public void setStationsString(String stationsString) { this.stationsString = stationsString; }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * this object.
     */
    public void setFlexibleTracks(List<FlexibleTrack> flexibleTracks) { this.flexibleTracks = flexibleTracks; }

    public void setMinimumMarginPercentage(int minimumMarginPercentage) {
        this.minimumMarginPercentage = minimumMarginPercentage;
    }

    public void setDepartureDeltaInSeconds(boolean isDepartureDeltaInSeconds) {
        this.isDepartureDeltaInSeconds = isDepartureDeltaInSeconds;
    }

    public void setDepartureDeltaBeforeSeconds(int departureDeltaBeforeSeconds) {
        this.departureDeltaBeforeSeconds = departureDeltaBeforeSeconds;
    }

    public void setDepartureDeltaAfterSeconds(int departureDeltaAfterSeconds) {
        this.departureDeltaAfterSeconds = departureDeltaAfterSeconds;
    }

    public void setDepartureDeltaBeforePercentage(float departureDeltaBeforePercentage) {
        this.departureDeltaBeforePercentage = departureDeltaBeforePercentage;
    }

    public void setDepartureDeltaAfterPercentage(float departureDeltaAfterPercentage) {
        this.departureDeltaAfterPercentage = departureDeltaAfterPercentage;
    }

    public void setArrivalDeltaInSeconds(boolean isArrivalDeltaInSeconds) {
        this.isArrivalDeltaInSeconds = isArrivalDeltaInSeconds;
    }

    public void setArrivalDeltaBeforeSeconds(int arrivalDeltaBeforeSeconds) {
        this.arrivalDeltaBeforeSeconds = arrivalDeltaBeforeSeconds;
    }

    public void setArrivalDeltaAfterSeconds(int arrivalDeltaAfterSeconds) {
        this.arrivalDeltaAfterSeconds = arrivalDeltaAfterSeconds;
    }

    public void setArrivalDeltaBeforePercentage(float arrivalDeltaBeforePercentage) {
        this.arrivalDeltaBeforePercentage = arrivalDeltaBeforePercentage;
    }

    public void setArrivalDeltaAfterPercentage(float arrivalDeltaAfterPercentage) {
        this.arrivalDeltaAfterPercentage = arrivalDeltaAfterPercentage;
    }

    public void setMaximumRunningTimePercentage(float maximumRunningTimePercentage) {
        this.maximumRunningTimePercentage = maximumRunningTimePercentage;
    }

    public void setMaximumStopTime(int maximumStopTime) {
        this.maximumStopTime = maximumStopTime;
    }

    @Override
    public boolean equals(Object o) {
        // Checks primitives first and object fields last, so most unequal pairs are rejected
        // before any String or List comparison.
        if (o == this) return true;
        if (!(o instanceof TrainGroupsAggregation)) return false;
        TrainGroupsAggregation other = (TrainGroupsAggregation) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to refuse plain instances.
        if (!other.canEqual((Object) this)) return false;
        if (this.isMinimumMarginGivenAsPercentage() != other.isMinimumMarginGivenAsPercentage()) return false;
        if (this.getMinimumMarginPercentage() != other.getMinimumMarginPercentage()) return false;
        if (this.isDepartureDeltaInSeconds() != other.isDepartureDeltaInSeconds()) return false;
        if (this.getDepartureDeltaBeforeSeconds() != other.getDepartureDeltaBeforeSeconds()) return false;
        if (this.getDepartureDeltaAfterSeconds() != other.getDepartureDeltaAfterSeconds()) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // the floatToIntBits values used in hashCode, so equal objects always hash alike.
        if (Float.compare(this.getDepartureDeltaBeforePercentage(), other.getDepartureDeltaBeforePercentage()) != 0)
            return false;
        if (Float.compare(this.getDepartureDeltaAfterPercentage(), other.getDepartureDeltaAfterPercentage()) != 0)
            return false;
        if (this.isArrivalDeltaInSeconds() != other.isArrivalDeltaInSeconds()) return false;
        if (this.getArrivalDeltaBeforeSeconds() != other.getArrivalDeltaBeforeSeconds()) return false;
        if (this.getArrivalDeltaAfterSeconds() != other.getArrivalDeltaAfterSeconds()) return false;
        if (Float.compare(this.getArrivalDeltaBeforePercentage(), other.getArrivalDeltaBeforePercentage()) != 0)
            return false;
        if (Float.compare(this.getArrivalDeltaAfterPercentage(), other.getArrivalDeltaAfterPercentage()) != 0)
            return false;
        if (Float.compare(this.getMaximumRunningTimePercentage(), other.getMaximumRunningTimePercentage()) != 0)
            return false;
        if (this.getMaximumStopTime() != other.getMaximumStopTime()) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        // Two null names count as equal; otherwise String.equals decides, which is case-sensitive.
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$trainGroupsString = this.getTrainGroupsString();
        final Object other$trainGroupsString = other.getTrainGroupsString();
        if (this$trainGroupsString == null ? other$trainGroupsString != null : !this$trainGroupsString.equals(other$trainGroupsString))
            return false;
        final Object this$priority = this.getPriority();
        final Object other$priority = other.getPriority();
        if (this$priority == null ? other$priority != null : !this$priority.equals(other$priority)) return false;
        final Object this$stationsString = this.getStationsString();
        final Object other$stationsString = other.getStationsString();
        if (this$stationsString == null ? other$stationsString != null : !this$stationsString.equals(other$stationsString))
            return false;
        final Object this$flexibleTracks = this.getFlexibleTracks();
        final Object other$flexibleTracks = other.getFlexibleTracks();
        // List.equals compares elements in order using FlexibleTrack.equals, so the same tracks in
        // a different order make the objects unequal.
        if (this$flexibleTracks == null ? other$flexibleTracks != null : !this$flexibleTracks.equals(other$flexibleTracks))
            return false;
        return true;
    }

    /**
     * Subclasses that add state can override this to return false for instances of this class.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TrainGroupsAggregation;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running total by 59 and adds the next field's hash, with int
        // overflow wrapping silently; the fields follow the same order as in equals.
        final int PRIME = 59;
        int result = 1;
        // Booleans contribute 79 for true and 97 for false; for the default object the first two
        // steps give 1*59+79=138, then 138*59+0=8142.
        result = result * PRIME + (this.isMinimumMarginGivenAsPercentage() ? 79 : 97);
        result = result * PRIME + this.getMinimumMarginPercentage();
        result = result * PRIME + (this.isDepartureDeltaInSeconds() ? 79 : 97);
        result = result * PRIME + this.getDepartureDeltaBeforeSeconds();
        result = result * PRIME + this.getDepartureDeltaAfterSeconds();
        // floatToIntBits maps every NaN to one bit pattern, so NaN values hash alike, which is
        // consistent with Float.compare in equals.
        result = result * PRIME + Float.floatToIntBits(this.getDepartureDeltaBeforePercentage());
        result = result * PRIME + Float.floatToIntBits(this.getDepartureDeltaAfterPercentage());
        result = result * PRIME + (this.isArrivalDeltaInSeconds() ? 79 : 97);
        result = result * PRIME + this.getArrivalDeltaBeforeSeconds();
        result = result * PRIME + this.getArrivalDeltaAfterSeconds();
        result = result * PRIME + Float.floatToIntBits(this.getArrivalDeltaBeforePercentage());
        result = result * PRIME + Float.floatToIntBits(this.getArrivalDeltaAfterPercentage());
        result = result * PRIME + Float.floatToIntBits(this.getMaximumRunningTimePercentage());
        result = result * PRIME + this.getMaximumStopTime();
        final Object $name = this.getName();
        // A null object field contributes 43 in place of calling hashCode on it.
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $trainGroupsString = this.getTrainGroupsString();
        result = result * PRIME + ($trainGroupsString == null ? 43 : $trainGroupsString.hashCode());
        final Object $priority = this.getPriority();
        result = result * PRIME + ($priority == null ? 43 : $priority.hashCode());
        final Object $stationsString = this.getStationsString();
        result = result * PRIME + ($stationsString == null ? 43 : $stationsString.hashCode());
        final Object $flexibleTracks = this.getFlexibleTracks();
        // Relies on FlexibleTrack.hashCode through List.hashCode, so tracks whose hash changes
        // after insertion change this value too.
        result = result * PRIME + ($flexibleTracks == null ? 43 : $flexibleTracks.hashCode());
        return result;
    }
}
