/*
 * Mutable snapshot of a train's motion at one simulation time: status, total distance, altitude,
 * speed and its limits, forces, power and the first occupied edge, filled in through setters.
 * Instances serialize to a fixed binary layout written field by field. writeExternal and
 * writeObject emit the same sequence, and readExternal and readObject read it back in the same
 * order, so a change to one of the four must be made to all of them. The readers also accept
 * optional macro track and station sections, which they skip, and map status names outside the
 * enum.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.MicroEdge;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Describes the state of a train at a given simulation time.
 * 
 */
public class SimulationTrainStateDTO implements SimulationEntityStateDTO,
		SimulationEntityTimeSeriesDTO, Externalizable {

	private static final long serialVersionUID = -6324057925583962852L;

	/**
	 * Status values; readers map any stored name, including names outside this set, through
	 * fromDrivingStatus.
	 */
	public static enum TrainStatus implements SimulationEntityStatus {

		SPAWNED, RUNNING, KILLED;
	}

	/**
	 * New instances start as SPAWNED unless the status constructor sets another value.
	 */
	private TrainStatus status = TrainStatus.SPAWNED;
	private double totalDistance;
	private double altitude;
	private double acceleration;
	private double speed;
	private double maximumTrackSpeed;
	private double maximumTrainSpeed;
	private double stoppingDistance;
	private double totalResistance;
	private double tractiveEffort;
	private double mechanicalPower = 0.0;
	/**
	 * Must be set before writing, since both writers dereference it without a null check.
	 */
	private SimulationEdgeDirectionReference firstOccupiedEdge;

	/**
	 * Public no-argument constructor, which Externalizable needs in order to create an instance
	 * before readExternal fills it.
	 */
	public SimulationTrainStateDTO() {
	}

	public SimulationTrainStateDTO(TrainStatus status) {
		this.status = status;
	}

	/**
	 * Always false, so a state never reports itself as the default one.
	 */
	@Override
	public boolean isInDefaultState() {
		return false;
	}

	public TrainStatus getStatus() {
		return status;
	}

	public void setStatus(TrainStatus status) {
		this.status = status;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(double acceleration) {
		this.acceleration = acceleration;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getMaximumTrackSpeed() {
		return maximumTrackSpeed;
	}

	public void setMaximumTrackSpeed(double maximumTrackSpeed) {
		this.maximumTrackSpeed = maximumTrackSpeed;
	}

	public double getMaximumTrainSpeed() {
		return maximumTrainSpeed;
	}

	public void setMaximumTrainSpeed(double maximumTrainSpeed) {
		this.maximumTrainSpeed = maximumTrainSpeed;
	}

	public double getStoppingDistance() {
		return stoppingDistance;
	}

	public void setStoppingDistance(double stoppingDistance) {
		this.stoppingDistance = stoppingDistance;
	}

	public double getTotalResistance() {
		return totalResistance;
	}

	public void setTotalResistance(double totalResistance) {
		this.totalResistance = totalResistance;
	}

	public double getTractiveEffort() {
		return tractiveEffort;
	}

	public void setTractiveEffort(double tractiveEffort) {
		this.tractiveEffort = tractiveEffort;
	}

	public double getMechanicalPower() {
		return mechanicalPower;
	}

	public void setMechanicalPower(double mechanicalPower) {
		this.mechanicalPower = mechanicalPower;
	}

	public SimulationEdgeDirectionReference getFirstOccupiedEdge() {
		return firstOccupiedEdge;
	}

	public void setFirstOccupiedEdge(
			SimulationEdgeDirectionReference firstOccupiedEdge) {
		this.firstOccupiedEdge = firstOccupiedEdge;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Stored as the enum name, so renaming a constant changes the stream; readers map it back
		// through fromDrivingStatus.
		out.writeUTF(this.status.name());
		// Placeholder slot that keeps the layout the readers expect; they read and discard it.
		out.writeUTF(""); // unused
		out.writeDouble(totalDistance);
		out.writeDouble(altitude);
		out.writeDouble(acceleration);
		out.writeDouble(speed);
		out.writeDouble(maximumTrackSpeed);
		out.writeDouble(maximumTrainSpeed);
		out.writeDouble(stoppingDistance);
		out.writeDouble(totalResistance);
		out.writeDouble(tractiveEffort);
		// The edge goes out as model UUID, entity id and direction name, and is read back in that
		// same order.
		out.writeUTF(this.firstOccupiedEdge.getModelUUID());
		out.writeLong(this.firstOccupiedEdge.getEntityId());
		out.writeUTF(this.firstOccupiedEdge.getDirection().name());
		out.writeDouble(this.mechanicalPower);
		// Both macro sections are always marked absent and the trailing int is always 0, so the
		// readers never enter their skip branches for streams written by this class.
		out.writeBoolean(false); // macroTrack
		out.writeBoolean(false); // currentMacroStation
		out.writeInt(0); // unused
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// An unknown name does not fail here; fromDrivingStatus maps it.
		this.status = fromDrivingStatus(in.readUTF());
			in.readUTF();
		totalDistance = in.readDouble();
		altitude = in.readDouble();
		acceleration = in.readDouble();
		speed = in.readDouble();
		maximumTrackSpeed = in.readDouble();
		maximumTrainSpeed = in.readDouble();
		stoppingDistance = in.readDouble();
		totalResistance = in.readDouble();
		tractiveEffort = in.readDouble();
		// Arguments evaluate left to right, matching the write order of UUID, id and direction; an
		// unknown direction name makes valueOf throw IllegalArgumentException.
		this.firstOccupiedEdge = new SimulationEdgeDirectionReference(
				in.readUTF(), in.readLong(), MicroEdge.Direction.valueOf(in.readUTF()));
		this.mechanicalPower = in.readDouble();
		// When present, the track and station sections are read and dropped so that the following
		// int lines up; their values are not kept.
		if (in.readBoolean()) { // macroTrack
			in.readUTF(); // macroPathTrackEdgeUUID
			in.readInt(); // index
			in.readDouble(); // length
			in.readBoolean(); // inverse
		}
		if (in.readBoolean()) { // currentMacroStation
			in.readUTF(); // uuid
			in.readUTF(); // name
			in.readUTF(); // code
		}
		in.readInt(); // unused
	}

	/**
	 * Writes the same sequence as writeExternal; keep the two in step.
	 */
	protected void writeObject(ObjectOutputStream out) throws IOException {
		out.writeUTF(this.status.name());
		out.writeUTF(""); // unused
		out.writeDouble(totalDistance);
		out.writeDouble(altitude);
		out.writeDouble(acceleration);
		out.writeDouble(speed);
		out.writeDouble(maximumTrackSpeed);
		out.writeDouble(maximumTrainSpeed);
		out.writeDouble(stoppingDistance);
		out.writeDouble(totalResistance);
		out.writeDouble(tractiveEffort);
		out.writeUTF(this.firstOccupiedEdge.getModelUUID());
		out.writeLong(this.firstOccupiedEdge.getEntityId());
		out.writeUTF(this.firstOccupiedEdge.getDirection().name());
		out.writeDouble(this.mechanicalPower);
		out.writeBoolean(false); // macroTrack
		out.writeBoolean(false); // currentMacroStation
		out.writeInt(0); // unused
	}

	/**
	 * Reads the same sequence as readExternal, with the same status mapping and skipped sections.
	 */
	protected void readObject(ObjectInputStream in) throws IOException {
		status = fromDrivingStatus(in.readUTF());
			in.readUTF();
		totalDistance = in.readDouble();
		altitude = in.readDouble();
		acceleration = in.readDouble();
		speed = in.readDouble();
		maximumTrackSpeed = in.readDouble();
		maximumTrainSpeed = in.readDouble();
		stoppingDistance = in.readDouble();
		totalResistance = in.readDouble();
		tractiveEffort = in.readDouble();
		this.firstOccupiedEdge = new SimulationEdgeDirectionReference(
				in.readUTF(), in.readLong(), MicroEdge.Direction.valueOf(in.readUTF()));
		this.mechanicalPower = in.readDouble();
		if (in.readBoolean()) { // macroTrack
			in.readUTF(); // macroPathTrackEdgeUUID
			in.readInt(); // index
			in.readDouble(); // length
			in.readBoolean(); // inverse
		}
		if (in.readBoolean()) { // currentMacroStation
			in.readUTF(); // uuid
			in.readUTF(); // name
			in.readUTF(); // code
		}
		in.readInt(); // unused
	}

	/**
	 * Maps a stored name to a status: SPAWNED and IDLE give SPAWNED, RUNNING and KILLED give
	 * themselves, and any other name, such as STOPPED, gives RUNNING.
	 */
	private static TrainStatus fromDrivingStatus(String drivingStatusName) {
		switch (drivingStatusName) {
			case "SPAWNED":
			case "IDLE":
				return TrainStatus.SPAWNED;
			case "RUNNING":
				return TrainStatus.RUNNING;
			case "KILLED":
				return TrainStatus.KILLED;
			default:
				return TrainStatus.RUNNING;
		}
	}

}
