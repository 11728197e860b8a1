/*
 * Maps the XML element name timetable to TimetableImpl, which is also the class a mutable
 * timetable is written as through writeReplace.
 */
package com.cyrilia.trilogy.timetable;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class TimetableXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("timetable", TimetableImpl.class);
    }

}
