/*
 * Holds the settings of a timetabling run as a serializable value object. Lombok generates
 * getters, setters, equals, hashCode and toString, while three fields keep only a getter and stay
 * out of equality and the string form. The all-arguments constructor is the only constructor, so
 * every instance is built from explicit values. Java serialization goes through writeObject and
 * readObject, which write and read each field by name, and readObject supplies a default per field
 * so a stream that lacks some field still loads.
 */
package com.cymelia.automaticTimetabling;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AutoTTSettings implements java.io.Serializable{

	/**
	 * Keeping this UID unchanged lets a stream with a different set of fields still match this
	 * class, with readObject's defaults filling what the stream lacks; changing it makes every
	 * stream written under the old UID fail to load.
	 */
	private static final long serialVersionUID = -735788227109503514L;
	/**
	 * The constructor overwrites each initializer in this class, and deserialization does not run
	 * initializers, so on load the values that count are the defaults passed to fields.get in
	 * readObject; keep the two sets equal when changing one.
	 */
	private String typeName = "";
	private String fixedTrainGroups = "";
	private List<TrainGroupsAggregation> movableTrainGroupsAggregations = new ArrayList<TrainGroupsAggregation>();
	private List<TrainGroupsAggregation> optionalTrainGroupsAggregations = new ArrayList<TrainGroupsAggregation>();
	private boolean showJarGUI = true;
	private String targetCollectionOriginalTrainGroups = null;
	private String targetCollectionCalculatedTrainGroups = null;
	/**
	 * Lombok makes no setter for this field and leaves it out of equals, hashCode and toString, so
	 * two settings that differ only here compare equal; only the constructor or readObject sets
	 * it.
	 */
	@Setter(AccessLevel.NONE)
	@EqualsAndHashCode.Exclude
	@ToString.Exclude
	private boolean isMinimumMarginGivenAsPercentage = true;
	private int minimumPercentageMargin = 0;
	private boolean isDepartureDeltaPercentage = false;
	private int departureDeltaBeforeSeconds = 60;
	private int departureDeltaAfterSeconds = 60;
	private float departureDeltaBeforePercentage = 10;
	private float departureDeltaAfterPercentage = 10;
	private boolean isArrivalDeltaPercentage = false;
	private int arrivalDeltaBeforeSeconds = 60;
	private int arrivalDeltaAfterSeconds = 60;
	private float arrivalDeltaBeforePercentage = 10;
	private float arrivalDeltaAfterPercentage = 10;
	private float maximumRunningTimePercentage = 50;
	private int maximumStopTime = 600;
	/**
	 * Like giornoFine below, this has a getter only, is excluded from equality and toString, and
	 * is set only by the constructor or readObject.
	 */
	@Setter(AccessLevel.NONE)
	@EqualsAndHashCode.Exclude
	@ToString.Exclude
	private Date giornoInizio;
	@Setter(AccessLevel.NONE)
	@EqualsAndHashCode.Exclude
	@ToString.Exclude
	private Date giornoFine;
	
	/**
	 * Stores each argument as given: the two lists are kept by reference, not copied, so later
	 * changes to the caller's lists show in this object, and null arguments are stored with no
	 * check.
	 */
	public AutoTTSettings(String typeName, String fixedTrainGroups,
			List<TrainGroupsAggregation> movableTrainGroupsAggregations,
			List<TrainGroupsAggregation> optionalTrainGroupsAggregations,
			boolean showJarGUI, String targetCollectionOriginalTrainGroups,
			String targetCollectionCalculatedTrainGroups,
			boolean isMinimumMarginGivenAsPercentage,
			int minimumPercentageMargin, boolean isDepartureDeltaPercentage,
			int departureDeltaBeforeSeconds, int departureDeltaAfterSeconds,
			float departureDeltaBeforePercentage,
			float departureDeltaAfterPercentage,
			boolean isArrivalDeltaPercentage, int arrivalDeltaBeforeSeconds,
			int arrivalDeltaAfterSeconds, float arrivalDeltaBeforePercentage,
			float arrivalDeltaAfterPercentage,
			float maximumRunningTimePercentage, int maximumStopTime,
			Date giornoInizio, Date giornoFine) {
		super();
		this.typeName = typeName;
		this.fixedTrainGroups = fixedTrainGroups;
		this.movableTrainGroupsAggregations = movableTrainGroupsAggregations;
		this.optionalTrainGroupsAggregations = optionalTrainGroupsAggregations;
		this.showJarGUI = showJarGUI;
		this.targetCollectionOriginalTrainGroups = targetCollectionOriginalTrainGroups;
		this.targetCollectionCalculatedTrainGroups = targetCollectionCalculatedTrainGroups;
		this.isMinimumMarginGivenAsPercentage = isMinimumMarginGivenAsPercentage;
		this.minimumPercentageMargin = minimumPercentageMargin;
		this.isDepartureDeltaPercentage = isDepartureDeltaPercentage;
		this.departureDeltaBeforeSeconds = departureDeltaBeforeSeconds;
		this.departureDeltaAfterSeconds = departureDeltaAfterSeconds;
		this.departureDeltaBeforePercentage = departureDeltaBeforePercentage;
		this.departureDeltaAfterPercentage = departureDeltaAfterPercentage;
		this.isArrivalDeltaPercentage = isArrivalDeltaPercentage;
		this.arrivalDeltaBeforeSeconds = arrivalDeltaBeforeSeconds;
		this.arrivalDeltaAfterSeconds = arrivalDeltaAfterSeconds;
		this.arrivalDeltaBeforePercentage = arrivalDeltaBeforePercentage;
		this.arrivalDeltaAfterPercentage = arrivalDeltaAfterPercentage;
		this.maximumRunningTimePercentage = maximumRunningTimePercentage;
		this.maximumStopTime = maximumStopTime;
		this.giornoInizio = giornoInizio;
		this.giornoFine = giornoFine;
	}
	
	// Fields are read by name; any field missing from the stream falls back to its default.
	private void readObject(ObjectInputStream ois) throws IOException {
		try {
			ObjectInputStream.GetField fields = ois.readFields();
			// Each default's type picks the GetField.get overload, which must match the field's
			// declared type: Object for references, boolean, int or float for primitives.
			typeName = (String) fields.get("typeName", "");
			fixedTrainGroups = (String) fields.get("fixedTrainGroups", "");
			// The cast is unchecked, so the element type of the stored list is not verified here.
			movableTrainGroupsAggregations = (List<TrainGroupsAggregation>) fields
					.get("movableTrainGroupsAggregations", new ArrayList<TrainGroupsAggregation>());
			optionalTrainGroupsAggregations = (List<TrainGroupsAggregation>) fields
					.get("optionalTrainGroupsAggregations", new ArrayList<TrainGroupsAggregation>());
			showJarGUI = fields.get("showJarGUI", true);
			targetCollectionOriginalTrainGroups = (String) fields.get("targetCollectionOriginalTrainGroups", null);
			targetCollectionCalculatedTrainGroups = (String) fields.get("targetCollectionCalculatedTrainGroups", null);
			isMinimumMarginGivenAsPercentage = fields.get("isMinimumMarginGivenAsPercentage", true);
			minimumPercentageMargin = fields.get("minimumPercentageMargin", 0);
			isDepartureDeltaPercentage = fields.get("isDepartureDeltaPercentage", false);
			departureDeltaBeforeSeconds = fields.get("departureDeltaBeforeSeconds", 60);
			departureDeltaAfterSeconds = fields.get("departureDeltaAfterSeconds", 60);
			// The F suffix matters: 10.0F calls get(String, float), whereas an int 10 would call
			// get(String, int), which throws IllegalArgumentException for a float field and
			// surfaces as the IOException below.
			departureDeltaBeforePercentage = fields.get("departureDeltaBeforePercentage", 10.0F);
			departureDeltaAfterPercentage = fields.get("departureDeltaAfterPercentage", 10.0F);
			isArrivalDeltaPercentage = fields.get("isArrivalDeltaPercentage", false);
			arrivalDeltaBeforeSeconds = fields.get("arrivalDeltaBeforeSeconds", 60);
			arrivalDeltaAfterSeconds = fields.get("arrivalDeltaAfterSeconds", 60);
			arrivalDeltaBeforePercentage = fields.get("arrivalDeltaBeforePercentage", 10.0F);
			arrivalDeltaAfterPercentage = fields.get("arrivalDeltaAfterPercentage", 10.0F);
			maximumRunningTimePercentage = fields.get("maximumRunningTimePercentage", 50.0F);
			maximumStopTime = fields.get("maximumStopTime", 600);
			// With a null default, a stream that lacks either date leaves the field null.
			giornoInizio = (Date) fields.get("giornoInizio", null);
			giornoFine = (Date) fields.get("giornoFine", null);
		} catch (Exception e) {
			throw new IOException("Error deserializing", e);
		}
	}
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
		try {
			// putFields collects values by name; each name must match a declared field of the
			// right type, or put throws IllegalArgumentException, and must equal the name read in
			// readObject.
			ObjectOutputStream.PutField fields = oos.putFields();
			fields.put("typeName", typeName);
			fields.put("fixedTrainGroups", fixedTrainGroups);
			fields.put("movableTrainGroupsAggregations", movableTrainGroupsAggregations);
			fields.put("optionalTrainGroupsAggregations", optionalTrainGroupsAggregations);
			fields.put("showJarGUI", showJarGUI);
			fields.put("targetCollectionOriginalTrainGroups", targetCollectionOriginalTrainGroups);
			fields.put("targetCollectionCalculatedTrainGroups", targetCollectionCalculatedTrainGroups);
			fields.put("isMinimumMarginGivenAsPercentage", isMinimumMarginGivenAsPercentage);
			fields.put("minimumPercentageMargin", minimumPercentageMargin);
			fields.put("isDepartureDeltaPercentage", isDepartureDeltaPercentage);
			fields.put("departureDeltaBeforeSeconds", departureDeltaBeforeSeconds);
			fields.put("departureDeltaAfterSeconds", departureDeltaAfterSeconds);
			fields.put("departureDeltaBeforePercentage", departureDeltaBeforePercentage);
			fields.put("departureDeltaAfterPercentage", departureDeltaAfterPercentage);
			fields.put("isArrivalDeltaPercentage", isArrivalDeltaPercentage);
			fields.put("arrivalDeltaBeforeSeconds", arrivalDeltaBeforeSeconds);
			fields.put("arrivalDeltaAfterSeconds", arrivalDeltaAfterSeconds);
			fields.put("arrivalDeltaBeforePercentage", arrivalDeltaBeforePercentage);
			fields.put("arrivalDeltaAfterPercentage", arrivalDeltaAfterPercentage);
			fields.put("maximumRunningTimePercentage", maximumRunningTimePercentage);
			fields.put("maximumStopTime", maximumStopTime);
			fields.put("giornoInizio", giornoInizio);
			fields.put("giornoFine", giornoFine);
			// Nothing reaches the stream until writeFields, and any field never put is written
			// with its type's default value.
			oos.writeFields();
		} catch (Exception e) {
			// The error is rethrown, so the caller's writeObject fails when the fields were not
			// written.
			throw new IOException("Error serializing", e);
		}
	}
}
