/*
 * Holds a train reference together with a passage number and a day, as a value key. Equality and
 * hashing use all three fields. Ordering sorts by day first, then by the train's numeric ID, then
 * by passage.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

class TrenoPassaggioGiornata implements Comparable<TrenoPassaggioGiornata>
{
	private TrenoRiferimento idTreno; 
	private int passaggio;
	private int giornata;
	
	public TrenoPassaggioGiornata(TrenoRiferimento idTreno, int passaggio, int giornata)
	{
		this.idTreno = idTreno;
		this.passaggio = passaggio;
		this.giornata = giornata;
	}
	
	public TrenoRiferimento getIdTreno() {
		return idTreno;
	}
	public int getPassaggio() {
		return passaggio;
	}
	public int getGiornata() {
		return giornata;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 59 * hash + Objects.hashCode(this.idTreno);
		hash = 59 * hash + this.passaggio;
		hash = 59 * hash + this.giornata;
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
		final TrenoPassaggioGiornata other = (TrenoPassaggioGiornata) obj;
		if (this.passaggio != other.passaggio) {
			return false;
		}
		if (this.giornata != other.giornata) {
			return false;
		}
		if (!Objects.equals(this.idTreno, other.idTreno)) {
			return false;
		}
		return true;
	}
	
    /**
     * A null argument sorts before any instance. For example, day 2 against day 3 gives -1, so day
     * decides before train or passage are looked at.
     */
    @Override
    public int compareTo(TrenoPassaggioGiornata t)
    {
    	if(t == null)
    		return 1;
    	if(giornata != t.giornata)
    		return giornata - t.giornata;
    	// Trains that differ are ordered by getIDTreno. Equal trains fall through to the passage
    	// difference.
    	if(!idTreno.equals(t.idTreno))
    		return idTreno.getIDTreno() - t.idTreno.getIDTreno();
    	return passaggio - t.passaggio;
    }
	
}
