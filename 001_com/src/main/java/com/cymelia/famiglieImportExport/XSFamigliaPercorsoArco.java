/*
 * Holds a flat copy of one arc of a route family, for import and export. It carries the line name,
 * four travel-time components, set and maximum speeds in both directions, and a service code for
 * each direction. Values come either straight from the eleven-argument constructor or from runtime
 * arc data, where the line identifier is turned into a readable description through the timetable
 * infrastructure. Every field is a reference type and may be null, and the object keeps no link to
 * the arc data it was built from.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

public class XSFamigliaPercorsoArco{

	/**
	 * Line description in the code system of the IDatiTipoCodice used at construction; it stays
	 * null when the arc has no line.
	 */
	private String nomeLinea;
	private Integer tempoPercorrenzaMinimo;
	private Integer tempoPercorrenzaAddizionale;
	private Integer tempoPercorrenzaSupplementare;
	private Integer tempoPercorrenzaUlteriore;
	private Integer velocitaImpostazione;
	private Integer velocitaImpostazioneInversa;
	private Integer velocitaMassima;
	private Integer velocitaMassimaInversa;
	private String serviceCode;
	private String serviceCodeInverso;

	/**
	 * Plain value constructor: stores each argument as given, with no lookup and no check.
	 */
	public XSFamigliaPercorsoArco(String nomeLinea,
			Integer tempoPercorrenzaMinimo, Integer tempoPercorrenzaAddizionale,
			Integer tempoPercorrenzaSupplementare,
			Integer tempoPercorrenzaUlteriore, Integer velocitaImpostazione,
			Integer velocitaImpostazioneInversa, Integer velocitaMassima,
			Integer velocitaMassimaInversa, String serviceCode,
			String serviceCodeInverso) {
		super();
		this.nomeLinea = nomeLinea;
		this.tempoPercorrenzaMinimo = tempoPercorrenzaMinimo;
		this.tempoPercorrenzaAddizionale = tempoPercorrenzaAddizionale;
		this.tempoPercorrenzaSupplementare = tempoPercorrenzaSupplementare;
		this.tempoPercorrenzaUlteriore = tempoPercorrenzaUlteriore;
		this.velocitaImpostazione = velocitaImpostazione;
		this.velocitaImpostazioneInversa = velocitaImpostazioneInversa;
		this.velocitaMassima = velocitaMassima;
		this.velocitaMassimaInversa = velocitaMassimaInversa;
		this.serviceCode = serviceCode;
		this.serviceCodeInverso = serviceCodeInverso;
	}

	/**
	 * Resolves the line name through the infrastructure and copies the remaining values from the
	 * arc family data unchanged.
	 */
	public XSFamigliaPercorsoArco(InterfacciaOrario interfacciaOrario, DatiFamigliaPercorsoArco arco, IDatiTipoCodice codice){
		super();
		// The arc is fetched from the infrastructure's arc collection by arco.idArco to read its
		// line id, so idArco must refer to an arc the infrastructure knows.
		Integer idLinea = interfacciaOrario.getInfrastruttura().getArchi().get(arco.idArco).idLinea;
		// Without a line id the name is left null rather than looked up, so the map of lines is
		// never queried with a null key.
		if(idLinea!=null) {
			this.nomeLinea = interfacciaOrario.getInfrastruttura().getMappaLinee().get(idLinea).getDescrizione(codice);
		}
		this.tempoPercorrenzaMinimo = arco.tempoPercorrenzaMinimo;
		this.tempoPercorrenzaAddizionale = arco.tempoPercorrenzaAddizionale;
		this.tempoPercorrenzaSupplementare = arco.tempoPercorrenzaSupplementare;
		this.tempoPercorrenzaUlteriore = arco.tempoPercorrenzaUlteriore;
		// Travel times above come from public fields, while speeds and service codes come through
		// accessors; both are copied unchanged.
		this.velocitaImpostazione = arco.getVelocitaImpostazione();
		this.velocitaImpostazioneInversa = arco.getVelocitaImpostazioneInversa();
		this.velocitaMassima = arco.getVelocitaMassima();
		this.velocitaMassimaInversa = arco.getVelocitaMassimaInversa();
		this.serviceCode = arco.getServiceCode();
		this.serviceCodeInverso = arco.getServiceCodeInverso();
	}

	/**
	 * Null when built from arc data whose arc had no line identifier.
	 */
	public String getNomeLinea() {
		return nomeLinea;
	}

	/**
	 * The name is not checked against the infrastructure's lines.
	 */
	public void setNomeLinea(String nomeLinea) {
		this.nomeLinea = nomeLinea;
	}

	public Integer getTempoPercorrenzaMinimo() {
		return tempoPercorrenzaMinimo;
	}

	public void setTempoPercorrenzaMinimo(Integer tempoPercorrenzaMinimo) {
		this.tempoPercorrenzaMinimo = tempoPercorrenzaMinimo;
	}

	public Integer getTempoPercorrenzaAddizionale() {
		return tempoPercorrenzaAddizionale;
	}

	public void setTempoPercorrenzaAddizionale(Integer tempoPercorrenzaAddizionale) {
		this.tempoPercorrenzaAddizionale = tempoPercorrenzaAddizionale;
	}

	public Integer getTempoPercorrenzaSupplementare() {
		return tempoPercorrenzaSupplementare;
	}

	public void setTempoPercorrenzaSupplementare(Integer tempoPercorrenzaSupplementare) {
		this.tempoPercorrenzaSupplementare = tempoPercorrenzaSupplementare;
	}

	public Integer getTempoPercorrenzaUlteriore() {
		return tempoPercorrenzaUlteriore;
	}

	public void setTempoPercorrenzaUlteriore(Integer tempoPercorrenzaUlteriore) {
		this.tempoPercorrenzaUlteriore = tempoPercorrenzaUlteriore;
	}

	public Integer getVelocitaImpostazione() {
		return velocitaImpostazione;
	}

	public void setVelocitaImpostazione(Integer velocitaImpostazione) {
		this.velocitaImpostazione = velocitaImpostazione;
	}

	public Integer getVelocitaImpostazioneInversa() {
		return velocitaImpostazioneInversa;
	}

	public void setVelocitaImpostazioneInversa(Integer velocitaImpostazioneInversa) {
		this.velocitaImpostazioneInversa = velocitaImpostazioneInversa;
	}

	public Integer getVelocitaMassima() {
		return velocitaMassima;
	}

	public void setVelocitaMassima(Integer velocitaMassima) {
		this.velocitaMassima = velocitaMassima;
	}

	public Integer getVelocitaMassimaInversa() {
		return velocitaMassimaInversa;
	}

	public void setVelocitaMassimaInversa(Integer velocitaMassimaInversa) {
		this.velocitaMassimaInversa = velocitaMassimaInversa;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceCodeInverso() {
		return serviceCodeInverso;
	}

	public void setServiceCodeInverso(String serviceCodeInverso) {
		this.serviceCodeInverso = serviceCodeInverso;
	}



}
