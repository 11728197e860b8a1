/*
 * Sets up how XStream writes and reads a MacroModel as XML: the element name for each model class,
 * which scalar fields become attributes, and which lists appear as repeated child elements without
 * a wrapper element. It also maps a QName in the macro schema namespace to MacroModel, so a
 * namespaced root element resolves to the model class. Fields not listed here keep XStream's
 * default handling as child elements.
 */
package com.cyrilia.trilogy.macro.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.ModelEntityMarshallingStrategy;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.XStreamConfigurer;

import javax.xml.namespace.QName;

import org.openide.util.Lookup;

public class MacroModelXStreamConfigurer implements XStreamConfigurer, QNameMapConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.setMarshallingStrategy(new ModelEntityMarshallingStrategy());
		// Elements with no matching field are skipped while reading instead of failing, so
		// documents carrying extra elements still load.
		xStream.ignoreUnknownElements();
		xStream.alias("model", MacroModel.class);
		// Stored as an attribute so the id counter survives a save and reload.
		xStream.useAttributeFor(MacroModel.class, "nextId");

		xStream.alias("line", MacroLine.class);
		xStream.useAttributeFor(MacroLine.class, "id");
		xStream.useAttributeFor(MacroLine.class, "uuid");
		xStream.useAttributeFor(MacroLine.class, "code");
		xStream.useAttributeFor(MacroLine.class, "name");
		// Implicit collection: each MacroLineTrack is written as a "track" child directly under
		// its line, with no enclosing list element.
		xStream.addImplicitCollection(MacroLine.class, "lineTracks", "track", MacroLineTrack.class);
		xStream.addImplicitCollection(MacroLine.class, "edges", "edge", MacroEdge.class);

		xStream.alias("lineTrack", MacroLineTrack.class);
		xStream.useAttributeFor(MacroLineTrack.class, "name");
		xStream.useAttributeFor(MacroLineTrack.class, "code");

		xStream.alias("station", MacroStation.class);
		xStream.useAttributeFor(MacroStation.class, "id");
		xStream.useAttributeFor(MacroStation.class, "uuid");
		xStream.useAttributeFor(MacroStation.class, "name");
		xStream.useAttributeFor(MacroStation.class, "code");
		xStream.useAttributeFor(MacroStation.class, "stationType");
		xStream.useAttributeFor(MacroStation.class, "loadFactor");
		xStream.useAttributeFor(MacroStation.class, "stationGroup");
		xStream.useAttributeFor(MacroStation.class, "latitude");
		xStream.useAttributeFor(MacroStation.class, "longitude");
		// Station tracks likewise appear as "track" children of the station; when there are none
		// the list comes back null, which MacroStation.readResolve replaces with an empty list.
		xStream.addImplicitCollection(MacroStation.class, "stationTracks", "track", MacroStationTrack.class);

		xStream.alias("stationTrack", MacroStationTrack.class);
		xStream.useAttributeFor(MacroStationTrack.class, "uuid");
		xStream.useAttributeFor(MacroStationTrack.class, "name");
		xStream.useAttributeFor(MacroStationTrack.class, "id");
		xStream.useAttributeFor(MacroStationTrack.class, "length");

		xStream.aliasAttribute(MacroStationTrack.class, "name", "code");
		xStream.aliasAttribute(MacroStationTrack.class, "name", "name");

		xStream.alias("edge", MacroEdge.class);
		xStream.useAttributeFor(MacroEdge.class, "id");
		xStream.useAttributeFor(MacroEdge.class, "length");
		xStream.addImplicitCollection(MacroEdge.class, "edgeTracks", "track", MacroEdgeTrack.class);

		xStream.alias("edgeTrack", MacroEdgeTrack.class);
		xStream.useAttributeFor(MacroEdgeTrack.class, "uuid");
		xStream.useAttributeFor(MacroEdgeTrack.class, "id");

		xStream.useAttributeFor(MacroEdgeTrack.class, "sideFrom");
		xStream.useAttributeFor(MacroEdgeTrack.class, "sideTo");
	}

	@Override
	public void registerQNames(QNameMap qmap, Lookup lookup) {
		// Binds the "macro" element in this namespace to MacroModel, used next to the plain
		// "model" alias.
		qmap.registerMapping(new QName("http://cyrilia.com/schema/1/macro", "macro"), MacroModel.class);
	}

}
