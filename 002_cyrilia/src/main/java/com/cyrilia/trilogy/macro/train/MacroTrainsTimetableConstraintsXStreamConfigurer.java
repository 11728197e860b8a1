/*
 * Maps the container to the timetableConstraints element with its constraints inside it directly.
 * Any field declared as Set is read back as a LinkedHashSet, which keeps element order.
 */
package com.cyrilia.trilogy.macro.train;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class MacroTrainsTimetableConstraintsXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("timetableConstraints", MacroTrainsTimetableConstraints.class);
		xStream.addImplicitCollection(MacroTrainsTimetableConstraints.class, "timetableConstraints");
		xStream.addDefaultImplementation(LinkedHashSet.class, Set.class);
	}

}
