package com.cymelia.occupazioneBinari;

/**
 * Classe utilizzata come struttura dati nel calcolo dello schema dei binari
 * 
 */
class TuplaOccupazione implements Comparable<TuplaOccupazione>
{
	int oraA;
	int oraP;
	DatiOccupazioneBinario dob;

	/**
	 * Orders by departure time alone. The subtraction assumes times are small enough not to
	 * overflow int.
	 */
	@Override
	public int compareTo(TuplaOccupazione altro)
	{
		return this.oraP - altro.oraP;
	}
}
