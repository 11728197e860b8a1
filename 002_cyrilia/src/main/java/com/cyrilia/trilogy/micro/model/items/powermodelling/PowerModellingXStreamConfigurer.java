/*
 * Registers the XML element names for the power-modelling types with XStream; the settings lookup
 * is ignored.
 */
package com.cyrilia.trilogy.micro.model.items.powermodelling;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class PowerModellingXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup settings /* not used */) {
        xStream.alias("substation", Substation.class);
        // Registered as an immutable, non-referenceable type, so each occurrence of a substation
        // is serialized in full rather than as a back-reference.
        xStream.addImmutableType(Substation.class, false);
        xStream.addImplicitCollection(Substation.class, Substation.PROP_FEEDERS);
        xStream.alias("feeder", Feeder.class);
        xStream.alias("sectionInsulator", SectionInsulator.class);
        xStream.alias("autotransformer", Autotransformer.class);
    }

}
