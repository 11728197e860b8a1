/*
 * Stores timetable transformations from a project reference using an XStream setup for their MIME
 * types; no context objects are supplied, since the lookup is empty.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;

import org.openide.util.Lookup;

public class StoreTransformationsTask extends AbstractStoreReferenceTask {

    @Override
    protected XStream createXStream() {
        return XStreamConfigurationSupport.create(Lookup.EMPTY,
                getClass().getClassLoader(), TimetableTransformations.MIME_TYPES);
    }

}
