/*
 * Mutable snapshot of where a train is: a partial distance plus optional references to the track
 * edge it runs on and to the station it is in, either of which may be null. It serializes by hand
 * to a compact layout: first the distance, then for each reference a presence flag followed, when
 * set, by that reference's fields. writeExternal and writeObject emit the same sequence, and
 * readExternal and readObject consume it, so all four must change together.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Describes the position of a train.
 *
 */
public class SimulationTrainPositionDTO implements
		SimulationEntityTimeSeriesDTO, Externalizable {

	private static final long serialVersionUID = -6324057925583962852L;

	private double partialDistance;
	private MacroTrainPathEdgeTrackReference macroTrack;
	private MacroStationReference macroStation;

	@Override
	public boolean isImportant() {
		return true;
	}

	public double getPartialDistance() {
		return partialDistance;
	}

	public void setPartialDistance(double partialDistance) {
		this.partialDistance = partialDistance;
	}

	/**
	 * The track edge on which the train is currently running.
	 * 
	 * @return The track edge, possibly null.
	 */
	public MacroTrainPathEdgeTrackReference getMacroTrack() {
		return macroTrack;
	}

	public void setMacroTrack(MacroTrainPathEdgeTrackReference macroTrack) {
		this.macroTrack = macroTrack;
	}

	/**
	 * The MacroStation in which the train currently is.
	 * 
	 * @return The station, possibly null.
	 */
	public MacroStationReference getMacroStation() {
		return macroStation;
	}

	public void setMacroStation(MacroStationReference macroStation) {
		this.macroStation = macroStation;
	}

	/**
	 * The reference fields are written in the exact order the reading constructors take them, and
	 * the flag before each lets a null reference round-trip as absent.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeDouble(this.partialDistance);
		if (this.macroTrack == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(this.macroTrack.getMacroEdgeTrackUUID());
			out.writeInt(this.macroTrack.getIndex());
			out.writeDouble(this.macroTrack.getLength());
			out.writeBoolean(this.macroTrack.isInverse());
		}
		if (this.macroStation == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(this.macroStation.getUUID());
			out.writeUTF(this.macroStation.getName());
			out.writeUTF(this.macroStation.getCode());
		}
	}

	/**
	 * Runs on a fresh instance made through the implicit public no-argument constructor that
	 * Externalizable requires, so a false flag leaves that reference null.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		this.partialDistance = in.readDouble();
		if (in.readBoolean()) {
			// Java evaluates constructor arguments left to right, so the UTF, int, double and
			// boolean are read in the order writeExternal wrote them.
			this.macroTrack = new MacroTrainPathEdgeTrackReference(
					in.readUTF(), in.readInt(), in.readDouble(), in.readBoolean());
		}
		if (in.readBoolean()) {
			this.macroStation = new MacroStationReference(
					in.readUTF(), in.readUTF(), in.readUTF());
		}
	}

	/**
	 * Same layout as writeExternal; a change here must be matched there and in both readers.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(this.partialDistance);
		if (this.macroTrack == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(this.macroTrack.getMacroEdgeTrackUUID());
			out.writeInt(this.macroTrack.getIndex());
			out.writeDouble(this.macroTrack.getLength());
			out.writeBoolean(this.macroTrack.isInverse());
		}
		if (this.macroStation == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(this.macroStation.getUUID());
			out.writeUTF(this.macroStation.getName());
			out.writeUTF(this.macroStation.getCode());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException {
		this.partialDistance = in.readDouble();
		if (in.readBoolean()) {
			this.macroTrack = new MacroTrainPathEdgeTrackReference(
					in.readUTF(), in.readInt(), in.readDouble(), in.readBoolean());
		}
		if (in.readBoolean()) {
			this.macroStation = new MacroStationReference(
					in.readUTF(), in.readUTF(), in.readUTF());
		}
	}

}
