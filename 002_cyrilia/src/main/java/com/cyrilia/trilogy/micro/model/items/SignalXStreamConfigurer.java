/*
 * Registers XStream names and formats for every signal class in the micro model. Many classes get
 * several element aliases so that older and newer names both load; XStream writes the alias
 * registered last for a class. Scalar properties become XML attributes. Sets of signalling systems
 * and train protection systems are written as one slash-separated attribute of codes, and a global
 * converter writes any SignalAspect as "systemCode/aspectCode". Speeds and custom aspect sequences
 * are implicit collections of child elements.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.extended.NamedCollectionConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.micro.model.items.signals.BufferStop;
import com.cyrilia.trilogy.micro.model.items.signals.CoastingSignal;
import com.cyrilia.trilogy.micro.model.items.signals.Combined3AspectSignal;
import com.cyrilia.trilogy.micro.model.items.signals.Combined4AspectSignal;
import com.cyrilia.trilogy.micro.model.items.signals.ConditionalTrainProtectionBalise;
import com.cyrilia.trilogy.micro.model.items.signals.ConditionallyEnabledSignal;
import com.cyrilia.trilogy.micro.model.items.signals.Distant2AspectSignal;
import com.cyrilia.trilogy.micro.model.items.signals.Distant3AspectSignal;
import com.cyrilia.trilogy.micro.model.items.signals.ETCSGradientChangeSignal;
import com.cyrilia.trilogy.micro.model.items.signals.EndOfRouteBoard;
import com.cyrilia.trilogy.micro.model.items.signals.LimitOfShuntSignal;
import com.cyrilia.trilogy.micro.model.items.signals.LowerPantographSignal;
import com.cyrilia.trilogy.micro.model.items.signals.Main2AspectSignal;
import com.cyrilia.trilogy.micro.model.items.signals.MovementAuthoritySignal;
import com.cyrilia.trilogy.micro.model.items.signals.PerformancesOverrideSignal;
import com.cyrilia.trilogy.micro.model.items.signals.PerformancesResetSignal;
import com.cyrilia.trilogy.micro.model.items.signals.PlatformStartSignal;
import com.cyrilia.trilogy.micro.model.items.signals.RaisePantographSignal;
import com.cyrilia.trilogy.micro.model.items.signals.Repeater2AspectSignal;
import com.cyrilia.trilogy.micro.model.items.signals.Repeater3AspectSignal;
import com.cyrilia.trilogy.micro.model.items.signals.RepeaterBalise;
import com.cyrilia.trilogy.micro.model.items.signals.RouteFetcherStopSignal;
import com.cyrilia.trilogy.micro.model.items.signals.RunningBrakeTestSignal;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionEndSignal;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionStartSignal;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionWarningSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StarterSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StopMarker;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.micro.model.items.signals.TrainProtectionBalise;
import com.cyrilia.trilogy.micro.model.items.signals.UnconditionalTrainProtectionBalise;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class SignalXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("signal", Signal.class);
        //primarySignals
        xStream.alias("movementAuthoritySignal", MovementAuthoritySignal.class);

        // enabled is written as an attribute on every ConditionallyEnabledSignal subclass, since
        // the setting is declared on the superclass.
        xStream.useAttributeFor(ConditionallyEnabledSignal.class, "enabled");
        xStream.useAttributeFor(MovementAuthoritySignal.class, "virtual");
        xStream.useAttributeFor(MovementAuthoritySignal.class, "sightDistance");

        // Two names read into StopMarker; "stopMarker", registered later, is the one written.
        xStream.alias("stopSignal", StopMarker.class);
        xStream.alias("stopMarker", StopMarker.class);

        xStream.alias("combinedSignal", Combined3AspectSignal.class);
        xStream.alias("4aspects", Combined4AspectSignal.class);
        xStream.alias("distantSignal", Distant2AspectSignal.class);
        xStream.alias("distant3AspectSignal", Distant3AspectSignal.class);
        xStream.alias("mainSignal", Main2AspectSignal.class);
        xStream.alias("endOfRouteBoard", EndOfRouteBoard.class);
        xStream.alias("platformStart", PlatformStartSignal.class);
        // StopSignal attributes are inherited by its subclasses; "function" is stored in XML under
        // the name "type" by the aliasAttribute call below.
        xStream.useAttributeFor(StopSignal.class, "function");
        xStream.useAttributeFor(StopSignal.class, "repeatNextSignalAspect");
        xStream.useAttributeFor(StopSignal.class, "allowPassThroughRoutes");
        xStream.aliasAttribute(StopSignal.class, "function", "type");
        xStream.useAttributeFor(MovementAuthoritySignal.class, "mainSignallingSystem");
        xStream.useAttributeFor(StopSignal.class, "stopAspectSequence");
        // These aliases are registered after the earlier ones for the same classes, so they become
        // the names used when writing.
        xStream.alias("main2aspect", Main2AspectSignal.class);
        xStream.alias("main3aspect", Combined3AspectSignal.class);
        xStream.alias("main4aspect", Combined4AspectSignal.class);
        xStream.alias("distant2aspect", Distant2AspectSignal.class);
        xStream.alias("distant3Aspect", Distant3AspectSignal.class);

        //SpecialSignals
        xStream.alias("limitOfShunt", LimitOfShuntSignal.class);
        xStream.alias("bufferStop", BufferStop.class);
        xStream.alias("starter", StarterSignal.class);

        //repeater Signals
        xStream.alias("com.cyrilia.trilogy.micro.model.items.signals.RepeaterSignal", Repeater2AspectSignal.class);
        xStream.alias("repeater", Repeater2AspectSignal.class);
        xStream.alias("repeater2state", Repeater2AspectSignal.class);
        // sightDistance is set as an attribute separately for each repeater class.
        xStream.useAttributeFor(Repeater2AspectSignal.class, "sightDistance");

        xStream.alias("repeater3state", Repeater3AspectSignal.class);
        xStream.useAttributeFor(Repeater3AspectSignal.class, "sightDistance");

        xStream.alias("balise", RepeaterBalise.class);

        //bollini
        xStream.alias("speedRestrictionWarning", SpeedRestrictionWarningSignal.class);
        xStream.alias("speedRestriction", SpeedRestrictionStartSignal.class);
        xStream.alias("speedRestrictionStart", SpeedRestrictionStartSignal.class);
        xStream.alias("speedCancellation", SpeedRestrictionEndSignal.class);
        xStream.alias("speedRestrictionEnd", SpeedRestrictionEndSignal.class);
        xStream.alias("runningBrakeTest", RunningBrakeTestSignal.class);
        xStream.alias("etcsGradientChangeSignal", ETCSGradientChangeSignal.class);
        xStream.alias("routeFetcherStopSignal", RouteFetcherStopSignal.class);
        xStream.alias("conditionalTrainProtectionBalise", ConditionalTrainProtectionBalise.class);
        xStream.alias("unconditionalTrainProtectionBalise", UnconditionalTrainProtectionBalise.class);
        // Both spellings map to PerformancesOverrideSignal; the second one is written.
        xStream.alias("performacesOverride", PerformancesOverrideSignal.class);
        xStream.alias("performacesOverrideSignal", PerformancesOverrideSignal.class);
        xStream.alias("performacesResetSignal", PerformancesResetSignal.class);
        xStream.alias("lowerPantographSignal", LowerPantographSignal.class);
        // Power supplies are written by value, not by reference.
        xStream.addImmutableType(PowerSupply.class, false);
        // Applies only to LowerPantographSignal.disabledPowerSupplies: each element of the
        // collection is written as a child element named powerSupply.
        xStream.registerLocalConverter(LowerPantographSignal.class, "disabledPowerSupplies",
                new NamedCollectionConverter(xStream.getMapper(), "powerSupply", PowerSupply.class));
        xStream.alias("raisePantographSignal", RaisePantographSignal.class);

        xStream.useAttributeFor(SpeedRestrictionStartSignal.class, "speed");
        xStream.useAttributeFor(SpeedRestrictionStartSignal.class, "freightSpeed");
        xStream.useAttributeFor(StopMarker.class, "trainPosition");
        xStream.useAttributeFor(StopMarker.class, "trainActivity");
        xStream.useAttributeFor(StopMarker.class, "trainLength");
        xStream.useAttributeFor(StopSignal.class, "keepClosedForStationStop");
        xStream.useAttributeFor(StopSignal.class, "innerSignal");
        xStream.alias("coasting", CoastingSignal.class);
        xStream.useAttributeFor(CoastingSignal.class, "driverAction");
        xStream.useAttributeFor(CoastingSignal.class, "brakingPerformance");
        xStream.useAttributeFor(CoastingSignal.class, "targetSpeed");
        xStream.useAttributeFor(CoastingSignal.class, "trainExpression");
        // Marking the field as an attribute needs the SingleValueConverter below, which turns the
        // whole Set into one string.
        xStream.useAttributeFor(MovementAuthoritySignal.class, "additionalSignallingSystems");
        xStream.registerLocalConverter(MovementAuthoritySignal.class, "additionalSignallingSystems", new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                // Codes are joined with '/'; the order follows the Set's iteration order, which a
                // HashSet does not fix.
                return JOINER.join(Iterables.transform((Set<SignallingSystem>) obj, SignallingSystem::getCode));
            }

            @Override
            public Object fromString(String str) {
                // Example: " A / /B" splits to "A" and "B", because parts are trimmed and empty
                // ones dropped. An empty attribute gives an empty set. Each code goes through
                // SignallingSystem.byCode.
                Set<SignallingSystem> otherSignallingSystems = new HashSet<>();
                for (String name : SPLITTER.split(str)) {
                    otherSignallingSystems.add(SignallingSystem.byCode(name));
                }
                return otherSignallingSystems;
            }

            @Override
            public boolean canConvert(Class type) {
                // Only reached for this field, since the converter is registered locally.
                return Set.class.isAssignableFrom(type);
            }
        });
        // Same slash-separated code format as additionalSignallingSystems, applied to the
        // protection systems a balise serves.
        xStream.useAttributeFor(TrainProtectionBalise.class, "trainProtectionSystems");
        xStream.registerLocalConverter(TrainProtectionBalise.class, "trainProtectionSystems", new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                return JOINER.join(Iterables.transform((Set<TrainProtectionSystem>) obj, TrainProtectionSystem::getCode));
            }

            @Override
            public Object fromString(String str) {
                Set<TrainProtectionSystem> trainProtectionSystems = new HashSet<>();
                for (String name : SPLITTER.split(str)) {
                    trainProtectionSystems.add(TrainProtectionSystem.byCode(name));
                }
                return trainProtectionSystems;
            }

            @Override
            public boolean canConvert(Class type) {
                return Set.class.isAssignableFrom(type);
            }
        });
        // Each TrainProtectionBaliseSpeed is a direct <speed> child of the balise, with no
        // wrapping element for the list.
        xStream.addImplicitCollection(TrainProtectionBalise.class, "speeds", "speed", TrainProtectionBalise.TrainProtectionBaliseSpeed.class);
        xStream.useAttributeFor(TrainProtectionBalise.TrainProtectionBaliseSpeed.class, "trainProtectionSystemCode");
        // The attributes are shortened in XML to "system" and "category".
        xStream.aliasAttribute(TrainProtectionBalise.TrainProtectionBaliseSpeed.class, "trainProtectionSystemCode", "system");
        xStream.useAttributeFor(TrainProtectionBalise.TrainProtectionBaliseSpeed.class, "differentialSpeedCategoryCode");
        xStream.aliasAttribute(TrainProtectionBalise.TrainProtectionBaliseSpeed.class, "differentialSpeedCategoryCode", "category");
        xStream.useAttributeFor(TrainProtectionBalise.TrainProtectionBaliseSpeed.class, "value");
        // Custom aspect sequences appear as repeated customAspectSequence children; routeId and
        // the aspect fields are attributes.
        xStream.addImplicitCollection(MovementAuthoritySignal.class, "customAspectSequences", "customAspectSequence", MovementAuthoritySignal.CustomAspectSequence.class);
        xStream.alias("customAspectSequence", MovementAuthoritySignal.CustomAspectSequence.class);
        xStream.useAttributeFor(MovementAuthoritySignal.CustomAspectSequence.class, "routeId");
        xStream.useAttributeFor(MovementAuthoritySignal.CustomAspectSequence.class, "nextSignalAspect");
        xStream.useAttributeFor(MovementAuthoritySignal.CustomAspectSequence.class, "nextSignalCustomAspect");
        xStream.useAttributeFor(MovementAuthoritySignal.CustomAspectSequence.class, "signalAspect");
        // Registered globally, so every SignalAspect field in any class is written as
        // "systemCode/aspectCode", including the CustomAspectSequence attributes above.
        xStream.registerConverter(new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                SignalAspect signalAspect = (SignalAspect) obj;
                return signalAspect.getSignallingSystem().getCode() + "/" + signalAspect.getCode();
            }

            @Override
            public Object fromString(String str) {
                // The limit of 2 splits only at the first slash, so "S/X/Y" gives system "S" and
                // aspect "X/Y". Input without a slash has no second element, and strA[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] strA = str.split("/", 2);
                return SignalAspect.byCode(strA[0], strA[1]);
            }

            @Override
            public boolean canConvert(Class type) {
                return SignalAspect.class.isAssignableFrom(type);
            }
        });


    }
    /**
     * Splitter and Joiner are shared by both Set converters above, so both use '/' as the
     * separator. Static fields are initialised when the class loads, before configure can run.
     */
    private static final Splitter SPLITTER = Splitter.on('/').omitEmptyStrings().trimResults();
    private static final Joiner JOINER = Joiner.on('/').skipNulls();

}
