/*
 * Holds the settings for reading a planned timetable from a CSV file: date and time formats,
 * separator, charset, how many rows to skip, and per-field column indices, unit flags or default
 * values. All fields are package-private, so other classes in this package set and read them
 * directly. The constructor assigns nothing, so object fields start null, ints 0 and booleans
 * false.
 */
package com.cymelia.importazioni.csv;

import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.IDatiComposizione;

import java.text.SimpleDateFormat;
import java.util.Set;

class ParametriPianificatoCSV {
	/**
	 * SimpleDateFormat is not thread-safe, so this instance should not be used from several
	 * threads at once.
	 */
	SimpleDateFormat formatoDate;
	TimeFormatter formatoOre;
	String separatore;
	Integer larghezzaCelle;
	int skipRighe;
	Integer idTipoCodice;
	String charset;
	boolean oraArrivoOraPartenza;
	boolean oraArrivoSosta;
	Integer colonnaOraArrivo;
	Integer colonnaOraPartenza;
	Integer colonnaTransito;
	Integer colonnaSosta;
	boolean sostaFormattata;
	boolean sostaInSecondi;
	boolean righeInOrdineTemporale;
	/**
	 * Unlike most other column fields this is a primitive int, so it can never be null and
	 * defaults to column 0.
	 */
	int colonnaLocalita;
	String numeroTrenoFisso;
	Integer colonnaNumeroTreno;
	Integer colonnaCambioNumeroTreno;
	Integer colonnaMinRunningTime;
	boolean minRunningTimeInSecondi;
	Integer colonnaAddRunningTime;
	boolean addRunningTimeInSecondi;
	Integer colonnaPerfRunningTime;
	boolean perfRunningTimeInSecondi;
	Integer colonnaSuppRunningTime;
	boolean suppRunningTimeInSecondi;
	Integer colonnaVelocitaImpostazione;
	Integer colonnaVelocitaMassima;
	Integer idCollezioneFissa;
	Integer colonnaCollezione;
	int idCategoriaPredefinita;
	Integer colonnaCategoria;
	IDatiComposizione composizioneFissa;
	Integer colonnaComposizione;
	Integer idPeriodicitaFissa;
	Integer colonnaPeriodicita;
	Integer colonnaPiazzamenti;
	Integer idLineaFissa;
	Integer colonnaLinea;
	boolean matchLineaParziale;
	Integer colonnaArco;
	Integer colonnaCommento;
	Integer colonnaOraArrivoPub;
	Integer colonnaOraPartenzaPub;
	Integer colonnaInterpolazione;
	Integer colonnaStopType;
	Integer colonnaMinStopTime;
	boolean minStopTimeInSecondi;
	Integer colonnaRecStopTime;
	boolean recStopTimeInSecondi;
	Integer colonnaSuppStopTime;
	boolean suppStopTimeInSecondi;
	Integer colonnaServiceCode;
	Integer colonnaColore;
	int idTOCPredefinito;
	Integer colonnaTOC;
	/**
	 * Stays null until some caller assigns a set.
	 */
	Set<Integer> localitaComprese;

	public ParametriPianificatoCSV() {
	}
}
