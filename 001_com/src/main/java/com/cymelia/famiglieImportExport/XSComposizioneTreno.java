/*
 * Mutable value holder with the same eight fields and accessors as XSComposizioneFamiglia: an int
 * daPassaggio, the strings nomeComposizione and nomeRango, and five Double values.
 */
package com.cymelia.famiglieImportExport;

public class XSComposizioneTreno {

	private int daPassaggio;
	private String nomeComposizione;
	private String nomeRango;
	/**
	 * Double rather than double, so each of the five values can stay null when it has not been
	 * set.
	 */
	private Double pesoTrailer;
	private Double lunghezzaTrailer;
	private Double pesoTotale;
	private Double lunghezzaTotale;
	private Double velocitaMassima;

	/**
	 * Only daPassaggio and nomeComposizione are set here. nomeRango and the five Double fields
	 * stay null until their setters are called.
	 */
	public XSComposizioneTreno(int daPassaggio, String nomeComposizione) {
		this.daPassaggio = daPassaggio;
		this.nomeComposizione = nomeComposizione;
	}

	public int getDaPassaggio() {
		return daPassaggio;
	}

	public void setDaPassaggio(int daPassaggio) {
		this.daPassaggio = daPassaggio;
	}

	public String getNomeComposizione() {
		return nomeComposizione;
	}

	public void setNomeComposizione(String nomeComposizione) {
		this.nomeComposizione = nomeComposizione;
	}

	public String getNomeRango() {
		return nomeRango;
	}

	public void setNomeRango(String nomeRango) {
		this.nomeRango = nomeRango;
	}

	public Double getPesoTrailer() {
		return pesoTrailer;
	}

	public void setPesoTrailer(Double pesoTrailer) {
		this.pesoTrailer = pesoTrailer;
	}

	public Double getLunghezzaTrailer() {
		return lunghezzaTrailer;
	}

	public void setLunghezzaTrailer(Double lunghezzaTrailer) {
		this.lunghezzaTrailer = lunghezzaTrailer;
	}

	public Double getPesoTotale() {
		return pesoTotale;
	}

	public void setPesoTotale(Double pesoTotale) {
		this.pesoTotale = pesoTotale;
	}

	public Double getLunghezzaTotale() {
		return lunghezzaTotale;
	}

	public void setLunghezzaTotale(Double lunghezzaTotale) {
		this.lunghezzaTotale = lunghezzaTotale;
	}

	public Double getVelocitaMassima() {
		return velocitaMassima;
	}

	public void setVelocitaMassima(Double velocitaMassima) {
		this.velocitaMassima = velocitaMassima;
	}

}
