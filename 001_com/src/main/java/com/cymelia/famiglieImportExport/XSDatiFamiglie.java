/*
 * Root object of a family export. ExportFamiglieThread fills it with the XSFamigliaTreni list and
 * the code-type description, then passes it to FamiglieXStream.toXML.
 */
package com.cymelia.famiglieImportExport;

import java.util.List;

public class XSDatiFamiglie {

	private List<XSFamigliaTreni> famiglieTreni;
	private String tipoCodice;

	/**
	 * Stores the given list itself, so later changes to that list show through getFamiglie.
	 */
	public XSDatiFamiglie(List<XSFamigliaTreni> famiglieTreni, String tipoCodice) {
		super();
		this.famiglieTreni = famiglieTreni;
		this.tipoCodice = tipoCodice;
	}

	public List<XSFamigliaTreni> getFamiglie() {
		return famiglieTreni;
	}

	public void setFamiglie(List<XSFamigliaTreni> famiglieTreni) {
		this.famiglieTreni = famiglieTreni;
	}

	public String getTipoCodice() {
		return tipoCodice;
	}

	public void setTipoCodice(String tipoCodice) {
		this.tipoCodice = tipoCodice;
	}

}
