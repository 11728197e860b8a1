/*
 * Sets up an XStream that permits classes from the automatic timetabling package and its
 * subpackages and gives short element names to the group, route location, train, composition,
 * alternative track and placement classes, so files it reads or writes use those names.
 */
package com.cymelia.automaticTimetabling;

import com.thoughtworks.xstream.XStream;

/**
 * XStream set up for the train group files exchanged with automatic timetabling.
 */
public class FamiglieAutoTTXStream extends XStream {

	public FamiglieAutoTTXStream() {
		super();
		allowTypesByWildcard(new String[] {"com.cymelia.automaticTimetabling.**"});
		alias("datiFamiglie", XSAutoTTDatiFamiglie.class);
		alias("famigliaTreni", XSAutoTTFamigliaTreni.class);
		alias("famigliaPercorsoLocalita", XSAutoTTFamigliaPercorsoLocalita.class);
		alias("trenoFamiglia", XSAutoTTTrenoFamiglia.class);
		alias("composizioneFamiglia", XSAutoTTComposizioneFamiglia.class);
		alias("binarioAlternativo", XSAutoTTBinarioAlternativo.class);
		alias("piazzamento", XSAutoTTDatiPercorsoPiazzamento.class);
	}
}
