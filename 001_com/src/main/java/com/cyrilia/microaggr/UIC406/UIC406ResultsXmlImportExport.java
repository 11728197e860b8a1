/*
 * Writes collections of line section results to an XML file and reads them back, using one shared
 * serializer that is set up for this package's types. Input and output errors are printed and not
 * rethrown. In that case toXml leaves whatever was already written, and fromXml returns null.
 */
package com.cyrilia.microaggr.UIC406;

import com.cyrilia.microaggr.tdsViewSnapshot.TdsViewXmlImportExport.TdsViewXStreamMaster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class UIC406ResultsXmlImportExport {
	private static UIC406XResultsStreamMaster MASTER = new UIC406XResultsStreamMaster();
	
	static public void toXml(Collection<LineSectionResults> results, String xmlPath) {
		try(BufferedWriter out = new BufferedWriter(new FileWriter(xmlPath));) {
			out.write(MASTER.toXML(results));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static public List<LineSectionResults> fromXml(String xmlPath) {
		try {
			InputStream in = new FileInputStream(new File(xmlPath));
			@SuppressWarnings("unchecked")
			List<LineSectionResults> results = (List<LineSectionResults>) MASTER.fromXML(in);
			// The cast holds only when the written collection was a List; a file written from
			// another collection type fails here with ClassCastException.
			return results; 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static class UIC406XResultsStreamMaster extends TdsViewXStreamMaster {
		public UIC406XResultsStreamMaster() {
			super();
			// Allows this package and its subpackages to be deserialised, on top of what the
			// parent class allows.
			allowTypesByWildcard(new String[] {"com.cyrilia.microaggr.UIC406.**"});
			
			alias("LineSection", LineSection.class);
			aliasAttribute(LineSection.class, "lineSectionId", "lineSectionId");
			// Writes the tdss entries as repeated elements directly under LineSection, with no
			// wrapping element.
			addImplicitCollection(LineSection.class, "tdss");
			
			alias("LineSectionResults", LineSectionResults.class);
			// Writes the unfeasible flag as an attribute rather than as a child element.
			aliasAttribute(LineSectionResults.class, "unfeasible", "unfeasible");
		}
	}
}
