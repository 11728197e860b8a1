package com.cymelia.famiglieImportExport;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * XStream per il file delle famiglie: nomi brevi per le classi XS* e lettura permessa solo a
 * queste classi.
 */
public class FamiglieXStream extends XStream {

	public FamiglieXStream() {
		super(new DomDriver("UTF-8"));
		// These aliases are the element names in the file; renaming one stops files already
		// written from being read.
		alias("datiFamiglie", XSDatiFamiglie.class);
		alias("famiglia", XSFamigliaTreni.class);
		alias("percorsoLocalita", XSFamigliaPercorsoLocalita.class);
		alias("percorsoArco", XSFamigliaPercorsoArco.class);
		alias("perditempiStazione", XSFamigliaPerditempiStazione.class);
		alias("periodicita", XSPeriodicitaFamiglia.class);
		alias("treno", XSTrenoFamiglia.class);
		alias("piazzamento", XSDatiPercorsoPiazzamento.class);
		alias("composizioneFamiglia", XSComposizioneFamiglia.class);
		alias("composizioneTreno", XSComposizioneTreno.class);
		// Only types in this package and its subpackages may be read; any other type in the file
		// makes reading fail.
		allowTypesByWildcard(new String[]{"com.cymelia.famiglieImportExport.**"});
	}
}
