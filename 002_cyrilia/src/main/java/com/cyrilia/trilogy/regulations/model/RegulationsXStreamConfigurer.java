/*
 * Prepares XStream for regulations documents. configure sets aliases, default implementations and
 * the marshalling strategy, and registerQNames binds the namespaced root element to the
 * Regulations type. Through the default implementations, a field typed as the Regulations
 * interface is built as a RegulationsImpl and a Map field as an order-keeping LinkedHashMap.
 */
package com.cyrilia.trilogy.regulations.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.UUIDIdentifiableMarshallingStrategy;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.openide.util.Lookup;

public class RegulationsXStreamConfigurer implements XStreamConfigurer,
		QNameMapConfigurer {

	@Override
	public void configure(XStream xstream, Lookup lookup) {
		xstream.addDefaultImplementation(LinkedHashMap.class, Map.class);
		// This replaces the XStream instance's marshalling strategy as a whole, so it applies to
		// every type that instance handles, not just regulations.
		xstream.setMarshallingStrategy(new UUIDIdentifiableMarshallingStrategy());
		xstream.alias("regulations", Regulations.class);
		xstream.addDefaultImplementation(RegulationsImpl.class,
				Regulations.class);
	}

	@Override
	public void registerQNames(QNameMap qmap, Lookup context) {
		final QName MAIN_QNAME = new QName(
				"http://cyrilia.com/schema/1/regulations", "regulations");
		// Binds the regulations element to Regulations.
		qmap.registerMapping(MAIN_QNAME, Regulations.class);
	}

}
