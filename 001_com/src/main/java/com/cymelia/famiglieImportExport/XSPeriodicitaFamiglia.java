package com.cymelia.famiglieImportExport;

/**
 * Periodicita' di una famiglia nel file esportato: passaggio da cui vale e codice del servizio.
 */
public class XSPeriodicitaFamiglia {

	private int daPassaggio;
	private String codiceServizio;

	/**
	 * Set only here; XStream matches the fields by name, so renaming one breaks existing files.
	 */
	public XSPeriodicitaFamiglia(int daPassaggio, String codiceServizio) {
		this.daPassaggio = daPassaggio;
		this.codiceServizio = codiceServizio;
	}

	public int getDaPassaggio() {
		return daPassaggio;
	}

	public String getCodiceServizio() {
		return codiceServizio;
	}
}
