/*
 * Holds an ordered pair of FamigliaDirezione values and gives it value equality, so the pair can
 * serve as a hash map key for headways; swapping the two members gives a different, unequal pair.
 */
package com.cymelia.schemaLinee.UIC405;

import java.util.Objects;

public class CoppiaFamigliaDirezione {
	private final FamigliaDirezione famigliaDirezione1;
	private final FamigliaDirezione famigliaDirezione2;

	public CoppiaFamigliaDirezione(FamigliaDirezione famigliaDirezione1, FamigliaDirezione famigliaDirezione2) {
		this.famigliaDirezione1 = famigliaDirezione1;
		this.famigliaDirezione2 = famigliaDirezione2;
	}

	public FamigliaDirezione getFamigliaDirezione1() {
		return famigliaDirezione1;
	}

	public FamigliaDirezione getFamigliaDirezione2() {
		return famigliaDirezione2;
	}

	/**
	 * Two pairs are equal only when both members match position by position, each compared with
	 * its own equals; a null in a slot matches only a null in the same slot.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final CoppiaFamigliaDirezione other = (CoppiaFamigliaDirezione) obj;
		if (!Objects.equals(this.famigliaDirezione1, other.famigliaDirezione1))
			return false;
		if (!Objects.equals(this.famigliaDirezione2, other.famigliaDirezione2))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(this.famigliaDirezione1);
		hash = 97 * hash + Objects.hashCode(this.famigliaDirezione2);
		return hash;
	}
}
