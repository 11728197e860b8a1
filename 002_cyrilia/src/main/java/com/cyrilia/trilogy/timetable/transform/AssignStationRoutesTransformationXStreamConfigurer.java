/*
 * Registers the XStream mapping for AssignStationRoutesTransformation. It sets the element name
 * and the attribute names for the station code, the route type and each route's signals. It also
 * sets how the route, train matcher and path entry matcher lists are written inline.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MicroRouteSpecification;

import org.openide.util.Lookup;

public class AssignStationRoutesTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup context) {
        xStream.alias("assignStationRoute", AssignStationRoutesTransformation.class);
        // aliasAttribute both renames the field and writes it as an XML attribute rather than a
        // child element.
        xStream.aliasAttribute(AssignStationRoutesTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(AssignStationRoutesTransformation.class, "routeType", "type");
        // The false flag marks these types as not referenceable, so each occurrence is written in
        // full rather than as a reference to an earlier one.
        xStream.addImmutableType(MicroRouteSpecification.class, false);
        xStream.addImmutableType(AssignStationRoutesTransformation.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);
        
        // Routes appear as repeated route child elements directly under the transformation
        // element, with no wrapping list element.
        xStream.addImplicitCollection(AssignStationRoutesTransformation.class, "routes", "route", MicroRouteSpecification.class);
        xStream.aliasAttribute(MicroRouteSpecification.class, "fromSignal", "from");
        xStream.aliasAttribute(MicroRouteSpecification.class, "toSignal", "to");
        xStream.aliasAttribute(MicroRouteSpecification.class, "routeName", "via");

        // With no item name given, each matcher element is named by the alias of its own class,
        // and its type decides which list it joins.
        xStream.addImplicitCollection(AssignStationRoutesTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(AssignStationRoutesTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }    
}
