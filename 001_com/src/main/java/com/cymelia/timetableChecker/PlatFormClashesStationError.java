/*
 * Holds one platform clash found at a station: a message key template, the station, a prepared
 * value text, the trains involved, the day of the clash and the earlier of the clashing
 * occupations. Equality and hashing use the template, station, value and day only. Two errors that
 * differ just in trains or occupation therefore count as the same, for example in a hash set.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

class PlatFormClashesStationError {
	private final String keyMessage;
	private final IDatiLocalita keyDatiLocalita;
	private final String value;
	private final List<TrenoRiferimento> trains;
	protected final int clashDay;
	protected final OccupazioneBinario earlierOb;

	public PlatFormClashesStationError(String keyMessage, IDatiLocalita keyDatiLocalita, String value, List<TrenoRiferimento> trains, int clashDay, OccupazioneBinario earlierOb) {
		this.keyMessage = keyMessage;
		this.keyDatiLocalita = keyDatiLocalita;
		this.value = value;
		this.trains = trains;
		this.clashDay = clashDay;
		this.earlierOb = earlierOb;
	}

	/**
	 * Fills the {0} placeholder of keyMessage with the station description for the given code
	 * type.
	 */
	public String getKey(IDatiTipoCodice dtc) {
		return MessageFormat.format(keyMessage, keyDatiLocalita.getDescrizione(dtc));
	}

	/**
	 * The value text is fixed at construction; dtc is not used.
	 */
	public String getValue(IDatiTipoCodice dtc) {
		return value;
	}

	public String getDescription(IDatiTipoCodice dtc) {
		return keyDatiLocalita.getDescrizione(dtc);
	}

	public List<TrenoRiferimento> getTrains() {
		return trains;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 37 * hash + Objects.hashCode(this.keyMessage);
		hash = 37 * hash + Objects.hashCode(this.keyDatiLocalita);
		hash = 37 * hash + Objects.hashCode(this.value);
		hash = 37 * hash + clashDay;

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
		if (getClass() != obj.getClass()) {
			return false;
		}
		final PlatFormClashesStationError other = (PlatFormClashesStationError) obj;
		if (this.clashDay != other.clashDay) {
			return false;
		}
		if (!Objects.equals(this.keyMessage, other.keyMessage)) {
			return false;
		}
		if (!Objects.equals(this.value, other.value)) {
			return false;
		}
		return Objects.equals(this.keyDatiLocalita, other.keyDatiLocalita);
	}

}
