/*
 * Holds import settings as package-visible fields with no logic; the Integer and object fields
 * start as null, while skipRighe and colonnaLocalita are primitives that start at zero.
 */
package com.cymelia.importazioni.circolatoLinea;

import com.cymelia.format.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

class ParametriCircolatoLinea {

	String separatore;
	Integer larghezzaCelle;
	int skipRighe;
	Integer idTipoCodice;
	String charset;
	SimpleDateFormat formatoDate;
	Date dataFissa;
	Integer colonnaData;
	TimeFormatter formatoOre;
	Integer colonnaOra;
	int colonnaLocalita;
	String numeroTrenoFisso;
	Integer colonnaNumeroTreno;
	Integer colonnaArco;

	public ParametriCircolatoLinea() {
	}
}
