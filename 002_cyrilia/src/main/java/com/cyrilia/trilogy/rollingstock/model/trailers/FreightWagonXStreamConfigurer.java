/*
 * Configures a shared XStream instance for FreightWagon XML. It writes uuid and name as attributes
 * and uses freightWagon as the element name. It reads both netWeight and tareWeight elements into
 * tareWeight, and maps the resistanceCoefficient element names onto the c1–c3 fields of
 * PassengerWagon.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class FreightWagonXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(final XStream xStream, final Lookup lookup) {
        xStream.useAttributeFor(FreightWagon.class, "uuid");
        xStream.useAttributeFor(FreightWagon.class, "name");
        xStream.alias("freightWagon", FreightWagon.class);
        // Applies to the whole XStream instance, so XML with elements that match no field loads
        // without an error.
        xStream.ignoreUnknownElements();
        xStream.aliasField("netWeight", FreightWagon.class, "tareWeight");
        xStream.aliasField("tareWeight", FreightWagon.class, "tareWeight");
        xStream.aliasField("resistanceCoefficient1", PassengerWagon.class, "c1");
        xStream.aliasField("resistanceCoefficient2", PassengerWagon.class, "c2");
        xStream.aliasField("resistanceCoefficient3", PassengerWagon.class, "c3");
    }
    
}
