/*
 * Turns one family train into a record for import and export. The reading constructor takes the id
 * and family progressives from the TrenoRiferimento, and the passages, number, activity flag and
 * colour from tabd.getDatiTreni(). It then builds the platform assignments and the composition
 * changes, in that order. Platform assignments are resolved through the family's route localities,
 * kept only at stations and impianti, and have their passages converted back for the train. The
 * explicit constructor stores every value as given, with lists kept by reference.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;

public class XSTrenoFamiglia {

	private int idTreno;
	/**
	 * The reading constructor always sets 'F'; other values come only from the explicit
	 * constructor or setTipo.
	 */
	private char tipo;
	private Integer progressivaTrenoFamiglia;
	private Integer progressivaTrenoFamigliaSimmetrico;
	/**
	 * Read by the reading constructor through getPassaggioDa and getPassaggioA and unboxed, so a
	 * null from tabd throws NullPointerException.
	 */
	private int daPassaggioFamiglia;
	private int aPassaggioFamiglia;
	private String numero;
	private boolean isAttivo;
	private String colore = null;
	
	/**
	 * Null rather than empty when no platform assignment is kept; see getPiazzamentiTreno.
	 */
	private List<XSDatiPercorsoPiazzamento> datiPercorsoPiazzamento;
	private List<XSComposizioneTreno> listComposizioniTreno;

	public XSTrenoFamiglia(int idTreno, char tipo, Integer progressivaTrenoFamiglia, 
			Integer progressivaTrenoFamigliaSimmetrico, int daPassaggioFamiglia,
			int aPassaggioFamiglia, String numero, boolean isAttivo,
			List<XSDatiPercorsoPiazzamento> datiPercorsoPiazzamento,
			String colore, List<XSComposizioneTreno> composizioniTrenoList) {
		this.idTreno = idTreno;
		this.tipo = tipo;
		this.progressivaTrenoFamiglia = progressivaTrenoFamiglia;
		this.progressivaTrenoFamigliaSimmetrico = progressivaTrenoFamigliaSimmetrico;
		this.daPassaggioFamiglia = daPassaggioFamiglia;
		this.aPassaggioFamiglia = aPassaggioFamiglia;
		this.numero = numero;
		this.isAttivo = isAttivo;
		this.colore = colore;
		this.datiPercorsoPiazzamento = datiPercorsoPiazzamento;
		this.listComposizioniTreno = composizioniTrenoList;
	}

	/**
	 * Scalars pass through the explicit constructor with null lists, and the two lists are filled
	 * afterwards.
	 */
	public XSTrenoFamiglia(InterfacciaOrario tabd, TrenoRiferimento trF, IDatiTipoCodice tipoCodice) {
		this(trF.getIDTreno(),
			 'F', //TIPO
			 trF.getProgressivaTrenoFamiglia(),
			 trF.getProgressivaTrenoFamigliaSimmetrico(),
			 tabd.getDatiTreni().getPassaggioDa(trF).intValue(),
			 tabd.getDatiTreni().getPassaggioA(trF).intValue(),
			 tabd.getDatiTreni().getNumeroTreno(trF),
			 tabd.getDatiTreni().isAttivo(trF),
			 null, //DATI PERCORSO PIAZZAMENTO
			 DatiCategoriaTreno.daColoreAStringaHex(tabd.getDatiTreni().getColore(trF,false)),
			 null //LISTA CAMBI COMPOSIZIONE
		)	;
		
		this.datiPercorsoPiazzamento = getPiazzamentiTreno(tabd, trF, tipoCodice);

		this.listComposizioniTreno = new ArrayList<XSComposizioneTreno>();
		// Built the same way as the family's compositions in XSFamigliaTreni, but from this
		// train's own composition changes; the rank stays unset when absent.
		for(IDatiCambioComposizioneTreno composizioneTreno : tabd.getDatiTreni().getCambiComposizione(trF, false)) {
			XSComposizioneTreno cT = new XSComposizioneTreno(composizioneTreno.getDaPassaggio(), 
					composizioneTreno.getComposizione().getDescrizione(tipoCodice));
			
			if(composizioneTreno.getRango()!=null)
				cT.setNomeRango(composizioneTreno.getRango().getDescrizione(tipoCodice));
			cT.setPesoTrailer(composizioneTreno.getPesoTrailer());
			cT.setLunghezzaTrailer(composizioneTreno.getLunghezzaTrailer());
			cT.setPesoTotale(composizioneTreno.getPesoTotale());
			cT.setLunghezzaTotale(composizioneTreno.getLunghezzaTotale());
			cT.setVelocitaMassima(composizioneTreno.getVelocitaMassima());
			
			this.listComposizioniTreno.add(cT);
		}
	}
	
	/**
	 * Returns null both when tabd has no platform map for the train and when no entry passes the
	 * locality filter, so callers never receive an empty list.
	 */
	private List<XSDatiPercorsoPiazzamento> getPiazzamentiTreno(InterfacciaOrario tabd, TrenoRiferimento trF, IDatiTipoCodice tipoCodice) {
		if(tabd.getDatiTreni().getPiazzamenti(trF)==null)
			return null;
		List<XSDatiPercorsoPiazzamento> list = new ArrayList<XSDatiPercorsoPiazzamento>();
		// Entries come in the iteration order of the map tabd returns.
		for(DatiPercorsoPiazzamento dpp : tabd.getDatiTreni().getPiazzamenti(trF).values()) {
			int idFamiglia = trF.getIDFamiglia();
			// Family passages count from 1 against the 0-based route list: passaggioFamiglia 3
			// reads element 2 of the family's route localities, and a passage outside the list
			// throws IndexOutOfBoundsException.
			int idLocalita = tabd.getDatiFamiglie().getPercorsiLocalita(idFamiglia).get(dpp.passaggioFamiglia-1).idLocalita;
			// Entries at localities that are neither a station nor an impianto are dropped.
			if(tabd.getLocalita().isStazione(idLocalita) || tabd.getLocalita().isImpianto(idLocalita)) {
				// The stored passage is the family passage converted by convertPassageInverse for
				// this train; the track becomes its description under tipoCodice's id, or null
				// when no track id is set.
				XSDatiPercorsoPiazzamento dppRet = new XSDatiPercorsoPiazzamento(tabd.getDatiTreni().convertPassageInverse(trF, dpp.passaggioFamiglia), 
						dpp.idBinario==null ? null : tabd.getLocalita().getDescrizioneBinario(idLocalita, dpp.idBinario.intValue(), tipoCodice.getID()));
				list.add(dppRet);
			}
		}
		return list.isEmpty() ? null : list;
	}

	public int getIdTreno() {
		return idTreno;
	}

	public void setIdTreno(int idTreno) {
		this.idTreno = idTreno;
	}

	public char getTipo() {
		return tipo;
	}

	public void setTipo(char tipo) {
		this.tipo = tipo;
	}

	public Integer getProgressivaTrenoFamiglia() {
		return progressivaTrenoFamiglia;
	}

	public void setProgressivaTrenoFamiglia(Integer progressivaTrenoFamiglia) {
		this.progressivaTrenoFamiglia = progressivaTrenoFamiglia;
	}

	public Integer getProgressivaTrenoFamigliaSimmetrico() {
		return progressivaTrenoFamigliaSimmetrico;
	}

	public void setProgressivaTrenoFamigliaSimmetrico(Integer progressivaTrenoFamigliaSimmetrico) {
		this.progressivaTrenoFamigliaSimmetrico = progressivaTrenoFamigliaSimmetrico;
	}

	public int getDaPassaggioFamiglia() {
		return daPassaggioFamiglia;
	}

	public void setDaPassaggioFamiglia(int daPassaggioFamiglia) {
		this.daPassaggioFamiglia = daPassaggioFamiglia;
	}

	public int getaPassaggioFamiglia() {
		return aPassaggioFamiglia;
	}

	public void setaPassaggioFamiglia(int aPassaggioFamiglia) {
		this.aPassaggioFamiglia = aPassaggioFamiglia;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	/**
	 * Reads the isAttivo field; the getter name does not follow the field name.
	 */
	public boolean isTrenoAttivo() {
		return isAttivo;
	}

	public void setIsAttivo(boolean isAttivo) {
		this.isAttivo = isAttivo;
	}

	public String getColore() {
		return colore;
	}

	public void setColore(String colore) {
		this.colore = colore;
	}

	public List<XSDatiPercorsoPiazzamento> getDatiPercorsoPiazzamento() {
		return datiPercorsoPiazzamento;
	}

	public void setDatiPercorsoPiazzamento(List<XSDatiPercorsoPiazzamento> datiPercorsoPiazzamento) {
		this.datiPercorsoPiazzamento = datiPercorsoPiazzamento;
	}

	/**
	 * Accessors for listComposizioniTreno, exposed under the name CambiComposizione.
	 */
	public List<XSComposizioneTreno> getCambiComposizione() {
		return listComposizioniTreno;
	}

	public void setCambiComposizione(List<XSComposizioneTreno> listComposizioniTreno) {
		this.listComposizioniTreno = listComposizioniTreno;
	}
	
}
