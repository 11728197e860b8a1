/*
 * Immutable record of one histogram sample: a train reference, the value observed and the day
 * number (giornata) it was observed on.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;

class HistogramDataElement
{
    private final TrenoRiferimento idTreno;
    private final int value;
    private final int giornata;
    
    public HistogramDataElement(TrenoRiferimento idTreno, int value, int giornata)
	{
		this.idTreno = idTreno;
		this.value = value;
		this.giornata = giornata;
	}

	public TrenoRiferimento getIdTreno() 
    {
        return idTreno;
    }

    public int getValue()
    {
        return value;
    }

    public int getGiornata()
    {
        return giornata;
    }

}
