/*
 * Tells XStream to write the scalar settings of MicroRouteProperties as XML attributes instead of
 * child elements. An attribute must be a single string, so each non-primitive attribute field gets
 * a SingleValueConverter. Braking and signalling systems are written as their codes, an aspect
 * sequence as its system code and sequence code joined by a slash, and the set of train protection
 * systems as slash-separated codes. The three type converters are registered for the whole stream,
 * while the set converter is bound only to its field.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class MicroRoutePropertiesXStreamConfigurer implements XStreamConfigurer {

    public MicroRoutePropertiesXStreamConfigurer() {
    }

    @Override
    public void configure(final XStream xStream, Lookup lookup) {
        xStream.useAttributeFor(MicroRouteProperties.class, "id");
        xStream.useAttributeFor(MicroRouteProperties.class, "name");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "distanceToReleasePoint");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "distanceToReservationPoint");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "distanceToATPReleasePoint");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "approachZoneLength");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "approachZoneSpeed");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "reserveTime");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "releaseTime");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "releaseWithNextRoute");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "priority");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "reserveWithNextRoute");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "requireNextRoute");
        xStream.useAttributeFor(MicroRouteProperties.class,
                "allowFleeting");
        xStream.useAttributeFor(MicroRouteProperties.class, "brakingSystem");
        // Registered for the whole XStream instance, so any BrakingSystem value anywhere in the
        // stream is written and read as its code, not only the one in MicroRouteProperties.
        xStream.registerConverter(new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                BrakingSystem brakingSystem = (BrakingSystem) obj;
                return brakingSystem.getCode();
            }

            @Override
            public Object fromString(String str) {
                try {
                    return BrakingSystem.byCode(str);
                } catch ( IllegalArgumentException ex ) {
                    // Unknown code: leave the braking system unset
                    return null;
                }
            }

            @Override
            public boolean canConvert(Class type) {
                return (BrakingSystem.class.isAssignableFrom(type));
            }
        });
        xStream.useAttributeFor(MicroRouteProperties.class, "signallingSystem");
        xStream.registerConverter(new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                SignallingSystem signallingSystem = (SignallingSystem) obj;
                return signallingSystem.getCode();
            }

            @Override
            public Object fromString(String str) {
                // Unlike the braking converter, nothing is caught here, so whatever byCode throws
                // for a code it does not know ends the unmarshalling of this value.
                return SignallingSystem.byCode(str);
            }

            @Override
            public boolean canConvert(Class type) {
                return (SignallingSystem.class.isAssignableFrom(type));
            }
        });
        xStream.useAttributeFor(MicroRouteProperties.class,
                "proceedAspectSequence");
        xStream.registerConverter(new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                SignalAspectSequence signalAspectSequence = (SignalAspectSequence) obj;
                // A sequence is identified only together with its signalling system, so both codes
                // are written: system code "S" and sequence code "Q" give "S/Q".
                return signalAspectSequence.getSignallingSystem().getCode()
                        + "/" + signalAspectSequence.getCode();
            }

            @Override
            public Object fromString(String str) {
                // The limit of 2 splits at the first slash only, so "S/Q/R" yields system "S" and
                // sequence "Q/R". A value with no slash yields one part, and parts[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] parts = str.split("/", 2);
                return SignalAspectSequence.byCode(parts[0], parts[1]);
            }

            @Override
            public boolean canConvert(Class type) {
                return (SignalAspectSequence.class.isAssignableFrom(type));
            }
        });
        xStream.useAttributeFor(MicroRouteProperties.class,
                "trainProtectionSystems");
        // Bound to this one field because canConvert accepts any Set; registered for the whole
        // stream, it would claim every Set.
        xStream.registerLocalConverter(MicroRouteProperties.class,
                "trainProtectionSystems", new SingleValueConverter() {

            @Override
            public String toString(Object obj) {
                Set<TrainProtectionSystem> railwaySystems = (Set<TrainProtectionSystem>) obj;
                // Codes follow the set's iteration order, which a HashSet does not fix, so two
                // systems can be written as "A/B" or "B/A".
                return JOINER.join(Iterables.transform(railwaySystems, TrainProtectionSystem::getCode));
            }

            @Override
            public Object fromString(String str) {
                Set<TrainProtectionSystem> trainProtectionSystems = new HashSet<>();
                // The splitter drops empty pieces and trims blanks, so " A / /B" reads as A and B,
                // and an empty attribute gives an empty set. Repeated codes collapse in the set.
                for ( String name : SPLITTER.split(str) )
                    trainProtectionSystems.add(TrainProtectionSystem.byCode(name));
                return trainProtectionSystems;
            }

            @Override
            public boolean canConvert(Class type) {
                return Set.class.isAssignableFrom(type);
            }
        });
    }

    /**
     * Guava splitters and joiners are immutable, so one static instance of each serves every call.
     */
    private static final Splitter SPLITTER = Splitter.on('/').omitEmptyStrings().trimResults();
    private static final Joiner JOINER = Joiner.on('/').skipNulls();
}
