/*
 * Models one train's column as the train reference, an ordered list of place data and a list of
 * connections. Places and connections are appended in call order, so the first and last place are
 * whatever was added first and last. Every lookup by place id scans its list linearly and stops at
 * the first match.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.workingTimeTable.LocalitaTipo;

import java.util.LinkedList;
import java.util.List;

public class ColonnaGBTT 
{
	private TrenoRiferimento idTreno;
	private List<LocalitaTipo> listLocalitaDati;
	private List<ConnessioneGBTT> listLocalitaConnessioni;
	
	public ColonnaGBTT(TrenoRiferimento idTreno)
	{
		this.idTreno = idTreno;
		this.listLocalitaDati = new LinkedList<LocalitaTipo>();
		this.listLocalitaConnessioni = new LinkedList<ConnessioneGBTT>();
	}
	
	/**
	 * Seeds the data list with one place, so getPrimaLocalita and getUltimaLocalita both return it
	 * until more places are added.
	 */
	public ColonnaGBTT(TrenoRiferimento idTreno, LocalitaTipo localita)
	{
		this.idTreno = idTreno;
		this.listLocalitaDati = new LinkedList<LocalitaTipo>();
		this.listLocalitaConnessioni = new LinkedList<ConnessioneGBTT>();
		
		listLocalitaDati.add(localita);
	}
	
	public TrenoRiferimento getIdTreno() {return idTreno;}
	public List<LocalitaTipo> getListLocalitaDati() {return listLocalitaDati;}
	/**
	 * Returns null on an empty list instead of letting get(0) throw.
	 */
	public LocalitaTipo getPrimaLocalita() 
	{
		if(listLocalitaDati.isEmpty())
			return null;
		return listLocalitaDati.get(0);
	}
	public LocalitaTipo getUltimaLocalita() 
	{
		if(listLocalitaDati.isEmpty())
			return null;
		return listLocalitaDati.get(listLocalitaDati.size()-1);	
	}
	/**
	 * Returns the internal list itself, so changes made by callers alter this column.
	 */
	public List<ConnessioneGBTT> getListConnessioni() {return listLocalitaConnessioni;}	
	
	public void addConnessione(ConnessioneGBTT connessione)
	{
		listLocalitaConnessioni.add(connessione);
	}
	
	/**
	 * True only when one connection matches both the place id and the departure/arrival flag.
	 */
	public boolean contieneConnessione(int idLocalita, boolean partenza)
	{
		boolean esiste = false;
		for(ConnessioneGBTT connessione : listLocalitaConnessioni)
		{
			if(connessione.getIdLocalita() == idLocalita && connessione.isPartenza() == partenza)
			{
				esiste = true;
				break;
			}
		}
		return esiste;
	}
	
	public void addLocalitaDato(LocalitaTipo localita)
	{
		listLocalitaDati.add(localita);
	}
	
	/**
	 * Returns the passage of the first place whose id matches. It returns null when no place
	 * matches.
	 */
	public Integer getPassaggioLocalita (int idDestinazione)
	{
		for(LocalitaTipo loc: listLocalitaDati)
		{
			if(loc.getIdLocalita()==idDestinazione)
				return loc.getPassaggio();
		}
		return null;
	}
	
	public boolean contieneLocalita(int idDestinazione)
	{
		boolean ret = false;
		for(LocalitaTipo loc: listLocalitaDati)
		{
			if(loc.getIdLocalita()==idDestinazione)
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
}
