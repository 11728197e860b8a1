/*
 * Holds an origin and a destination operation control point, plus an optional track, and answers
 * questions about either end through that point's macro station. All three fields are final, and
 * the protected copy constructor lets subclasses reuse them. Destination matching lets a whole
 * station accept any of its station tracks. It can also accept alternates from
 * getAlternateDestinations. Equality and hashing cover origin, destination and track together and
 * require the same runtime class.
 */
package com.cyrilia.trilogy.macro.model;

import java.util.Collections;
import java.util.Objects;

public class PathElement {

	private final OperationControlPoint origin;
	private final OperationControlPoint destination;
	/**
	 * May be null, because the two-point constructor and withoutStationTrack leave it unset.
	 * getMacroLineTrack, getMacroLength, getMacroEdge and getMacroLine all read through it, so
	 * they need an element built with a track.
	 */
	private final MacroEdgeTrack track;

	/**
	 * Copies the three references as they are, so the endpoints and track are shared with the
	 * source element rather than duplicated.
	 */
	protected PathElement(PathElement copyFrom) {
		this.origin = copyFrom.origin;
		this.destination = copyFrom.destination;
		this.track = copyFrom.track;
	}

	public PathElement(OperationControlPoint origin,
			OperationControlPoint destination) {
		this.origin = origin;
		this.destination = destination;
		this.track = null;
	}

	public PathElement(OperationControlPoint origin,
			OperationControlPoint destination, MacroEdgeTrack track) {
		this.origin = origin;
		this.destination = destination;
		this.track = track;
	}

	/**
	 * Returns a plain PathElement with the same endpoints and a null track, even when called on a
	 * subclass. By equals, it differs from the receiver whenever the receiver had a track or a
	 * subclass type.
	 */
	public PathElement withoutStationTrack() {
		return new PathElement(origin, destination);
	}

	public OperationControlPoint getOrigin() {
		return origin;
	}

	public OperationControlPoint getDestination() {
		return destination;
	}

	public boolean isDestinationWithInterlocking() {
		return destination.getMacroStation().hasInterlocking();
	}

	public boolean isOriginWithInterlocking() {
		return origin.getMacroStation().hasInterlocking();
	}

	public boolean isDestinationWithExitSignals() {
		return destination.getMacroStation().hasExitSignals();
	}

	public boolean isOriginWithExitSignals() {
		return origin.getMacroStation().hasExitSignals();
	}

	/**
	 * True only when the origin is a MacroStationTrack instance, including any subclass of it.
	 */
	public boolean isOriginAtStationTrack() {
		return origin instanceof MacroStationTrack;
	}

	public boolean isDestinationAtStationTrack() {
		return destination instanceof MacroStationTrack;
	}

	public MacroStation getOriginStation() {
		return origin.getMacroStation();
	}

	public MacroStation getDestinationStation() {
		return destination.getMacroStation();
	}

	/**
	 * The base element has no alternates. This method is not final, so a subclass may supply some
	 * for matchesDestination to check.
	 */
	public Iterable<? extends OperationControlPoint> getAlternateDestinations() {
		return Collections.emptySet();
	}

	/**
	 * A destination that is a whole MacroStation accepts a MacroStationTrack of that same station;
	 * every other pairing needs plain equality. If that check fails and includeAlternates is true,
	 * ocp must equal one alternate exactly, with no station-to-track widening.
	 */
	public final boolean matchesDestination(OperationControlPoint ocp,
			boolean includeAlternates) {
		if (destination instanceof MacroStation
				&& ocp instanceof MacroStationTrack) {
			if (destination.getMacroStation().equals(ocp.getMacroStation())) {
				return true;
			}
		} else {
			if (destination.equals(ocp)) {
				return true;
			}
		}
		if (includeAlternates) {
			for (OperationControlPoint alternateDestination : getAlternateDestinations()) {
				if (ocp.equals(alternateDestination)) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean matchesStation(MacroStation station) {
		// Uses the station's own matches rule on each end; either end satisfying it is enough.
		return station.matches(origin) || station.matches(destination);
	}

	public MacroEdgeTrack getTrack() {
		return track;
	}

	public MacroLineTrack getMacroLineTrack() {
		return track.getMacroLineTrack();
	}

	public int getMacroLength() {
		return track.getLength();
	}

	public MacroEdge getMacroEdge() {
		return track.getMacroEdge();
	}

	public MacroLine getMacroLine() {
		return track.getMacroLine();
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares; Objects.hashCode turns a null track
		// into 0.
		int hash = 7;
		hash = 53 * hash + Objects.hashCode(this.origin);
		hash = 53 * hash + Objects.hashCode(this.destination);
		hash = 53 * hash + Objects.hashCode(this.track);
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
		// Comparing exact classes keeps a subclass instance from equalling a base element with the
		// same fields, so equals stays symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final PathElement other = (PathElement) obj;
		if (!Objects.equals(this.origin, other.origin)) {
			return false;
		}
		if (!Objects.equals(this.destination, other.destination)) {
			return false;
		}
		return Objects.equals(this.track, other.track);
	}


}
