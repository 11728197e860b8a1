package com.cymelia.occupazioneBinari;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza.Stato;

import java.util.Objects;

/**
 * Classe ausiliaria utilizzata nel calcolo delle corrispondenze passeggeri in una stazione 
 *
 */
public class TrenoPassaggioGiorno 
{
	/**
	 * Public mutable fields; equals and hashCode depend on them, so changing them while the object
	 * is in a hash collection makes it impossible to find.
	 */
	public TrenoRiferimento idTreno; //Treno che parte/arriva in stazione
	public int passaggio; //Passaggio del treno al suo ingresso/uscita in/da stazione
	public int giornata; //Giorno del passaggio
	public boolean corrispondenzaPasseggeri; //Se il treno fa corrispondenza o meno 
	
	/**
	 * Costruttore da dati
	 */
	public TrenoPassaggioGiorno(TrenoRiferimento idTreno, int passaggio, int giornata, boolean corrispondenzaPasseggeri) 
	{
		this.idTreno = idTreno;
		this.passaggio = passaggio;
		this.giornata = giornata;
		this.corrispondenzaPasseggeri = corrispondenzaPasseggeri;
	}

	@Override
	public String toString() 
	{
		return this.idTreno.toString() + " " + this.passaggio + " " + this.giornata;
	}
	
	/**
	 * Ritorna oggetto corrispondente TrenoPassaggio
	 */
	public TrenoPassaggio toTrenoPassaggio() 
	{
		return new TrenoPassaggio(this.idTreno, this.passaggio);
	}
	
	/**
	 * Ritorna oggetto corrispondente TrenoPassaggioCorrispondenza
	 * @param isInArrivo Se il treno è in arrivo o in partenza
	 */
	public TrenoPassaggioCorrispondenza toTrenoPassaggioCorrispondenza(boolean isInArrivo) 
	{
		return new TrenoPassaggioCorrispondenza(this.idTreno, this.passaggio, isInArrivo ? Stato.IN_ARRIVO : Stato.IN_PARTENZA, this.corrispondenzaPasseggeri);
	}

	/**
	 * corrispondenzaPasseggeri is left out of equality and of hashCode.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj) 
		{
			return true;
		}
		if (obj == null) 
		{
			return false;
		}
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		final TrenoPassaggioGiorno other = (TrenoPassaggioGiorno) obj;
		if (this.passaggio != other.passaggio) 
		{
			return false;
		}
		if (this.giornata != other.giornata) 
		{
			return false;
		}
		if (!Objects.equals(this.idTreno, other.idTreno)) 
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Controlla se questo oggetto ha lo stesso treno e passaggio del TrenoPassaggio dato
	 * @param tp TrenoPassaggio da confrontare
	 */
	public boolean equals(TrenoPassaggio tp) 
	{
		if (tp == null) 
		{
			return false;
		}
		if (this.passaggio != tp.getPassaggio()) 
		{
			return false;
		}
		if (!Objects.equals(this.idTreno, tp.getIDTreno())) 
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() 
	{
		int hash = 7;
		hash = 83 * hash + Objects.hashCode(this.idTreno);
		hash = 83 * hash + this.passaggio;
		hash = 83 * hash + this.giornata;
		return hash;
	}
}
