/*
 * Mutable record of a train's reservation as a span, expressed both in total distances and as
 * partial distances on a start and an end track edge, together with the track the train is on and
 * a station reference, all set through setters.
 */
package com.cyrilia.trilogy.simulation.state;

public final class SimulationTrainReservationDTO implements
		SimulationEntityTimeSeriesDTO {

	private static final long serialVersionUID = -3713666529351832024L;

	/**
	 * Start of the span: total distance, distance within the start track, and that track.
	 */
	private double reservationStartTotalDistance;
	private double reservationStartPartialDistance;
	private MacroTrainPathEdgeTrackReference reservationStartTrack;
	/**
	 * End of the span, in the same three forms as its start.
	 */
	private double reservationEndTotalDistance;
	private double reservationEndPartialDistance;
	private MacroTrainPathEdgeTrackReference reservationEndTrack;
	/**
	 * Track of the train itself, held apart from the two span ends.
	 */
	private MacroTrainPathEdgeTrackReference trainTrack;
	private MacroStationReference macroStation;

	@Override
	public boolean isImportant() {
		return true;
	}

	public double getReservationStartTotalDistance() {
		return reservationStartTotalDistance;
	}

	public void setReservationStartTotalDistance(
			double reservationStartTotalDistance) {
		this.reservationStartTotalDistance = reservationStartTotalDistance;
	}

	public double getReservationStartPartialDistance() {
		return reservationStartPartialDistance;
	}

	public void setReservationStartPartialDistance(
			double reservationStartPartialDistance) {
		this.reservationStartPartialDistance = reservationStartPartialDistance;
	}

	public MacroTrainPathEdgeTrackReference getReservationStartTrack() {
		return reservationStartTrack;
	}

	public void setReservationStartTrack(
			MacroTrainPathEdgeTrackReference reservationStartTrack) {
		this.reservationStartTrack = reservationStartTrack;
	}

	public double getReservationEndTotalDistance() {
		return reservationEndTotalDistance;
	}

	public void setReservationEndTotalDistance(
			double reservationEndTotalDistance) {
		this.reservationEndTotalDistance = reservationEndTotalDistance;
	}

	public double getReservationEndPartialDistance() {
		return reservationEndPartialDistance;
	}

	public void setReservationEndPartialDistance(
			double reservationEndPartialDistance) {
		this.reservationEndPartialDistance = reservationEndPartialDistance;
	}

	public MacroTrainPathEdgeTrackReference getReservationEndTrack() {
		return reservationEndTrack;
	}

	public void setReservationEndTrack(
			MacroTrainPathEdgeTrackReference reservationEndTrack) {
		this.reservationEndTrack = reservationEndTrack;
	}

	public MacroTrainPathEdgeTrackReference getTrainTrack() {
		return trainTrack;
	}

	public void setTrainTrack(MacroTrainPathEdgeTrackReference trainTrack) {
		this.trainTrack = trainTrack;
	}

	public MacroStationReference getMacroStation() {
		return macroStation;
	}

	public void setMacroStation(MacroStationReference macroStation) {
		this.macroStation = macroStation;
	}

	/**
	 * Needs both reservation tracks set, since their names are read without a check. Distances
	 * print with two decimals in the default locale: start 120.5 and end 450, with partials 20 and
	 * 35 on tracks A and B, give 120.50 m to 450.00 m, or 20.00 m of A to 35.00 m of B.
	 */
	@Override
	public String toString() {
		return String.format("%.2f m to %.2f m, or %.2f m of %s to %.2f m of %s",
				this.reservationStartTotalDistance,
				this.reservationEndTotalDistance,
				this.reservationStartPartialDistance,
				this.reservationStartTrack.getName(),
				this.reservationEndPartialDistance,
				this.reservationEndTrack.getName());
	}

}
