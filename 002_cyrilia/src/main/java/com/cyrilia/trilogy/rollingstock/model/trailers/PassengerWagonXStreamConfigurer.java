/*
 * Registers with XStream how PassengerWagon maps to XML: uuid and name become attributes of a
 * passengerWagon element, and c1 to c3 are written under resistanceCoefficient names.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class PassengerWagonXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.useAttributeFor(PassengerWagon.class, "uuid");
        xStream.useAttributeFor(PassengerWagon.class, "name");
        xStream.alias("passengerWagon", PassengerWagon.class);
        // Applies to the whole XStream instance, so elements with no matching field are skipped
        // instead of failing the read.
        xStream.ignoreUnknownElements();

        // An element named netWeight is read into tareWeight; the next line maps the tareWeight
        // name to that same field.
        xStream.aliasField("netWeight", PassengerWagon.class, "tareWeight");

        xStream.aliasField("tareWeight", PassengerWagon.class, "tareWeight");
        xStream.aliasField("resistanceCoefficient1", PassengerWagon.class, "c1");
        xStream.aliasField("resistanceCoefficient2", PassengerWagon.class, "c2");
        xStream.aliasField("resistanceCoefficient3", PassengerWagon.class, "c3");
    }
}
