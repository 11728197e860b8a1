/*
 * Mutable value holder with plain getters and setters for an int daPassaggio, the strings
 * nomeComposizione and nomeRango, and five Double values.
 */
package com.cymelia.famiglieImportExport;

public class XSComposizioneFamiglia {

	private int daPassaggio;
	private String nomeComposizione;
	private String nomeRango;
	/**
	 * These are Double rather than double, so each one can stay null when no value has been set.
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
	public XSComposizioneFamiglia(int daPassaggio, String nomeComposizione) {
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

	public void setNomeComposizione(String sNomeComposizione) {
		this.nomeComposizione = sNomeComposizione;
	}

	public String getNomeRango() {
		return nomeRango;
	}

	public void setNomeRango(String sRango) {
		this.nomeRango = sRango;
	}

	public Double getPesoTrailer() {
		return pesoTrailer;
	}

	public void setPesoTrailer(Double dPesoTrailer) {
		this.pesoTrailer = dPesoTrailer;
	}

	public Double getLunghezzaTrailer() {
		return lunghezzaTrailer;
	}

	public void setLunghezzaTrailer(Double dLunghezzaTrailer) {
		this.lunghezzaTrailer = dLunghezzaTrailer;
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
