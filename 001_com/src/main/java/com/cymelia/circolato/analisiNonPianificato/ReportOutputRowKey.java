/*
 * Identifies a report row by train set, origin and destination, and serves as the hash map key
 * that merges slice results.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.strutture.DatiLocalita;

import java.util.Objects;

public class ReportOutputRowKey {
	
	private final ReportInputTrainSet trainSet;
	private final int index;
	private final DatiLocalita originStation;
	private final DatiLocalita destinationStation;

	public ReportOutputRowKey(ReportInputTrainSet trainSet, int index, DatiLocalita originStation,
			DatiLocalita destinationStation) {
		this.trainSet = trainSet;
		this.originStation = originStation;
		this.index = index;
		this.destinationStation = destinationStation;
	}

	public ReportInputTrainSet getTrainSet() {
		return trainSet;
	}

	public DatiLocalita getOriginStation() {
		return originStation;
	}

	public DatiLocalita getDestinationStation() {
		return destinationStation;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Index is left out of both hashCode and equals, so keys that differ only by index are equal;
	 * the two methods must stay in agreement if either gains a field. Fields are combined with the
	 * 29 * hash + h pattern starting from 3. Null fields hash to 0 through Objects.hashCode.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 29 * hash + Objects.hashCode(this.trainSet);
		hash = 29 * hash + Objects.hashCode(this.originStation);
		hash = 29 * hash + Objects.hashCode(this.destinationStation);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		final ReportOutputRowKey other = (ReportOutputRowKey) obj;
		if (!Objects.equals(this.trainSet, other.trainSet))
			return false;
		if (!Objects.equals(this.originStation, other.originStation))
			return false;
		if (!Objects.equals(this.destinationStation, other.destinationStation))
			return false;
		return true;
	}
	
}
