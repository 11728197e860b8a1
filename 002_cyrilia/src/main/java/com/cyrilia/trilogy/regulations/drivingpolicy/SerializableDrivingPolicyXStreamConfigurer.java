/*
 * Configures XStream so that driving policies can be written to and read from XML. Element names,
 * attribute placement and per-field converters are registered on the shared XStream instance, and
 * private nested converters turn approach zones, signal indication builders, signalling systems,
 * train protection systems and speed types into compact attributes or codes. The static helpers
 * parse attribute text with a unit into metres or metres per second, and turn percentage text into
 * a factor. configure needs a Regulations instance in the Lookup, because its speed type resolver
 * is captured once by the speed type converter.
 */
package com.cyrilia.trilogy.regulations.drivingpolicy;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.LengthMeasureUnitConverter;
import com.cyrilia.trilogy.MeasureUnitSingleValueConverter;
import com.cyrilia.trilogy.SpeedMeasureUnitConverter;
import com.cyrilia.trilogy.StringSetCommaSeparatedConverter;
import com.cyrilia.trilogy.TrainMatcher;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.AtpApproachZone;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.awt.Color;
import java.util.Objects;

import org.apache.commons.lang3.BooleanUtils;
import org.openide.util.Lookup;

public class SerializableDrivingPolicyXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // Priority 0 places the compact color converter at XStream's normal priority. Declaring
        // Color immutable and non-referenceable makes a repeated color get written out in full
        // each time instead of as a reference to its first occurrence.
        xStream.registerConverter(new CompactColorConverter(), 0);
        xStream.addImmutableType(Color.class, false);
        xStream.alias("drivingPolicy", SerializableDrivingPolicy.class);
        xStream.alias("approachZone", ApproachZone.class);
        xStream.alias("atpApproachZone", AtpApproachZone.class);

        // Both element names are aliases of the same field, so either name is accepted when a
        // signal indication entry is read.
        xStream.aliasField("signalInformation", SerializableDrivingPolicy.SignalIndicationEntry.class, "signalIndication");
        xStream.aliasField("signalIndication", SerializableDrivingPolicy.SignalIndicationEntry.class, "signalIndication");
        // An implicit collection drops the wrapper element, so entries sit directly inside the
        // policy element. Registering it twice with different item names lets both entry element
        // names fill the same signalIndicationEntries collection.
        xStream.addImplicitCollection(
                SerializableDrivingPolicy.class, "signalIndicationEntries",
                "signalInformationEntry",
                SerializableDrivingPolicy.SignalIndicationEntry.class);
        xStream.addImplicitCollection(
                SerializableDrivingPolicy.class, "signalIndicationEntries",
                "signalIndicationEntry",
                SerializableDrivingPolicy.SignalIndicationEntry.class);
        // The aspect codes go into one attribute, which may be spelled under either alias. The
        // comma-separated converter registered below turns the set into a single value such as
        // "A,B" and splits it again on reading.
        xStream.useAttributeFor(SerializableDrivingPolicy.SignalIndicationEntry.class, "signalAspectCodes");
        xStream.aliasAttribute(SerializableDrivingPolicy.SignalIndicationEntry.class, "signalAspectCodes", "signalAspectCode");
        xStream.aliasAttribute(SerializableDrivingPolicy.SignalIndicationEntry.class, "signalAspectCodes", "signalAspectName");
        // maximumRouteSpeed is stored as an attribute, and its converter is given "m/s" as the
        // unit.
        xStream.useAttributeFor(SerializableDrivingPolicy.SignalIndicationEntry.class, "maximumRouteSpeed");
        xStream.registerLocalConverter(SerializableDrivingPolicy.SignalIndicationEntry.class, "maximumRouteSpeed",
                new MeasureUnitSingleValueConverter("m/s"));
        xStream.registerLocalConverter(SerializableDrivingPolicy.SignalIndicationEntry.class, "signalAspectCodes", new StringSetCommaSeparatedConverter());

        // Local converters apply only to the named field, so the same ApproachZoneConverter serves
        // both defaultApproachZone and bufferStopApproachZone without affecting ApproachZone
        // values elsewhere.
        xStream.registerLocalConverter(SerializableDrivingPolicy.class, "defaultStopPointDistance", new LengthMeasureUnitConverter());
        xStream.registerLocalConverter(SerializableDrivingPolicy.class, "platformStartSpeed", new SpeedMeasureUnitConverter());
        xStream.registerLocalConverter(SerializableDrivingPolicy.class, "defaultApproachZone", new ApproachZoneConverter());
        xStream.registerLocalConverter(SerializableDrivingPolicy.class, "bufferStopApproachZone", new ApproachZoneConverter());
        xStream.registerLocalConverter(SerializableDrivingPolicy.class, "defaultAtpApproachZone", new AtpApproachZoneConverter());

        // This converter is registered globally and matches SignalIndication.Builder and its
        // subclasses. Any builder reached while walking the object graph is therefore written as
        // flat attributes.
        xStream.registerConverter(new SignalIndicationBuilderConverter());

        // With no item name given, each TrainMatcher is written under its own class alias directly
        // inside the policy element.
        xStream.addImplicitCollection(AbstractDrivingPolicy.class, "trainMatchers", TrainMatcher.class);

        xStream.useAttributeFor(AbstractDrivingPolicy.class, "signallingSystem");
        xStream.registerLocalConverter(AbstractDrivingPolicy.class, "signallingSystem", new SignallingSystemConverter());
        xStream.useAttributeFor(AbstractDrivingPolicy.class, "trainProtectionSystem");
        xStream.registerLocalConverter(AbstractDrivingPolicy.class, "trainProtectionSystem", new TrainProtectionSystemConverter());
        xStream.useAttributeFor(AbstractDrivingPolicy.class, "speedType");
        // Lookup.lookup returns null when no Regulations is registered, so this line then fails
        // with a NullPointerException. The resolver is fetched once and held by the converter for
        // the life of this XStream.
        SpeedTypeResolver speedTypeResolver = lookup.lookup(Regulations.class).getSpeedTypeResolver();
        xStream.registerLocalConverter(AbstractDrivingPolicy.class, "speedType", new SpeedTypeConverter(speedTypeResolver));
    }

    /**
     * The caller must have checked that the text ends with "%", because the last character is cut
     * off without being inspected. For example, "12.5%" becomes 12.5 / 100 = 0.125. An empty
     * string makes substring throw.
     */
    protected static double percentageToFactor(String value) {
        return Double.parseDouble(value.substring(0, value.length() - 1)) / 100.0;
    }

    /**
     * Parses attribute text through MeasureUnitConversion, with metres per second as the target
     * unit.
     */
    protected static double convertSpeed(String str) {
        return MeasureUnitConversion.fromString(str, "m/s");
    }

    /**
     * Same as convertSpeed, but with metres as the target unit.
     */
    protected static double convertLength(String str) {
        return MeasureUnitConversion.fromString(str, "m");
    }

    /**
     * On writing, length and speed are emitted as plain doubles without a unit. On reading they go
     * through the unit-aware parsers, so a file may give them with units.
     */
    private static class ApproachZoneConverter implements Converter {
        @Override
        public void marshal(Object o, HierarchicalStreamWriter hsw, MarshallingContext mc) {
            hsw.addAttribute("length", Double.toString(((ApproachZone) o).getLength()));
            hsw.addAttribute("speed", Double.toString(((ApproachZone) o).getSpeed()));
        }
        @Override
        public Object unmarshal(HierarchicalStreamReader hsr, UnmarshallingContext uc) {
            // A missing attribute fails immediately with a NullPointerException naming the
            // attribute, before any conversion is attempted.
            String length = Objects.requireNonNull(hsr.getAttribute("length"), "length parameter is missing");
            String speed = Objects.requireNonNull(hsr.getAttribute("speed"), "speed parameter is missing");
            return new ApproachZone(
                    SerializableDrivingPolicyXStreamConfigurer.convertLength(length),
                    SerializableDrivingPolicyXStreamConfigurer.convertSpeed(speed)
            );
        }
        @Override
        public boolean canConvert(Class type) {
            return ApproachZone.class.equals(type);
        }
    }

    /**
     * Works like ApproachZoneConverter, but with a start and an end position, both parsed as
     * lengths, plus a speed.
     */
    private static class AtpApproachZoneConverter implements Converter {
        @Override
        public void marshal(Object o, HierarchicalStreamWriter hsw, MarshallingContext mc) {
            hsw.addAttribute("start", Double.toString(((AtpApproachZone) o).getStart()));
            hsw.addAttribute("end", Double.toString(((AtpApproachZone) o).getEnd()));
            hsw.addAttribute("speed", Double.toString(((AtpApproachZone) o).getSpeed()));
        }
        @Override
        public Object unmarshal(HierarchicalStreamReader hsr, UnmarshallingContext uc) {
            String start = hsr.getAttribute("start");
            String end = hsr.getAttribute("end");
            String speed = hsr.getAttribute("speed");
            return new AtpApproachZone(
                    SerializableDrivingPolicyXStreamConfigurer.convertLength(start),
                    SerializableDrivingPolicyXStreamConfigurer.convertLength(end),
                    SerializableDrivingPolicyXStreamConfigurer.convertSpeed(speed)
            );
        }
        @Override
        public boolean canConvert(Class type) {
            return AtpApproachZone.class.equals(type);
        }
    }

    private static class SignalIndicationBuilderConverter implements Converter {
        @Override
        public void marshal(Object o, HierarchicalStreamWriter hsw, MarshallingContext mc) {
            // Only values that differ from the builder's unset state are written. Flags appear
            // only when true, and numbers only when finite, so an unset value that is infinite or
            // NaN is left out entirely.
            SignalIndication.Builder si = (SignalIndication.Builder) o;
            if (si.isBrakingExpected()) {
                hsw.addAttribute("expectBraking", "true");
            }
            if (si.isProceedOnSight()) {
                hsw.addAttribute("proceedOnSight", "true");
            }
            if (Double.isFinite(si.getSpeedLimitAtSignal())) {
                hsw.addAttribute("speedLimitAtSignal", Double.toString(si.getSpeedLimitAtSignal()));
            }
            if (Double.isFinite(si.getAccelerationLimit())) {
                hsw.addAttribute("accelerationLimit", Double.toString(si.getAccelerationLimit()));
            }
            // An absolute target speed takes precedence over a relative one. A relative factor is
            // written as a percentage, so 0.5 becomes "50.0%", which percentageToFactor reads back
            // as 0.5.
            if (Double.isFinite(si.getTargetSpeedFromSignal())) {
                hsw.addAttribute("targetSpeedFromSignal", Double.toString(si.getTargetSpeedFromSignal()));
            } else if (Double.isFinite(si.getRelativeTargetSpeedFromSignal())) {
                hsw.addAttribute("targetSpeedFromSignal", Double.toString(si.getRelativeTargetSpeedFromSignal() * 100.0) + "%");
            }
            if (Double.isFinite(si.getTargetSpeedFromSignalSight())) {
                hsw.addAttribute("targetSpeedFromSignalSight", Double.toString(si.getTargetSpeedFromSignalSight()));
            } else if (Double.isFinite(si.getRelativeTtargetSpeedFromSignalSight())) {
                hsw.addAttribute("targetSpeedFromSignalSight", Double.toString(si.getRelativeTtargetSpeedFromSignalSight() * 100.0) + "%");
            }
            // Braking performance is always written as a percentage. On reading, both a percentage
            // and a plain factor are accepted.
            if (Double.isFinite(si.getBrakingPerformance())) {
                hsw.addAttribute("brakingPerformance", Double.toString(si.getBrakingPerformance() * 100.0) + "%");
            }
            if (si.isCoasting()) {
                hsw.addAttribute("coasting", "true");
            }
        }
        @Override
        public Object unmarshal(HierarchicalStreamReader hsr, UnmarshallingContext uc) {
            // The builder is returned unbuilt, and each attribute that is present overrides the
            // builder's default.
            SignalIndication.Builder si = SignalIndication.builder();
            // "approachFromRed" is read before "expectBraking", so when both attributes are
            // present, the later expectBraking value wins. marshal never writes approachFromRed.
            String str = hsr.getAttribute("approachFromRed");
            if (str != null) {
                si.expectBraking(SerializableDrivingPolicyXStreamConfigurer.toBoolean(str));
            }
            str = hsr.getAttribute("expectBraking");
            if (str != null) {
                si.expectBraking(SerializableDrivingPolicyXStreamConfigurer.toBoolean(str));
            }
            str = hsr.getAttribute("proceedOnSight");
            if (str != null) {
                si.proceedOnSight(SerializableDrivingPolicyXStreamConfigurer.toBoolean(str));
            }
            str = hsr.getAttribute("speedLimitAtSignal");
            if (str != null) {
                si.withSpeedLimitAtSignal(SerializableDrivingPolicyXStreamConfigurer.convertSpeed(str));
            }
            str = hsr.getAttribute("accelerationLimit");
            if (str != null) {
                si.withAccelerationLimit(SerializableDrivingPolicyXStreamConfigurer.convertSpeed(str));
            }
            // A trailing "%" selects the relative setter. For example, "80%" gives a factor of
            // 0.8, while "20" is parsed as an absolute speed.
            str = hsr.getAttribute("targetSpeedFromSignal");
            if (str != null) {
                if (str.endsWith("%")) {
                    si.withRelativeTargetSpeedFromSignal(SerializableDrivingPolicyXStreamConfigurer.percentageToFactor(str));
                } else {
                    si.withTargetSpeedFromSignal(SerializableDrivingPolicyXStreamConfigurer.convertSpeed(str));
                }
            }
            str = hsr.getAttribute("targetSpeedFromSignalSight");
            if (str != null) {
                if (str.endsWith("%")) {
                    si.withRelativeTargetSpeedFromSignalSight(SerializableDrivingPolicyXStreamConfigurer.percentageToFactor(str));
                } else {
                    si.withTargetSpeedFromSignalSight(SerializableDrivingPolicyXStreamConfigurer.convertSpeed(str));
                }
            }
            str = hsr.getAttribute("brakingPerformance");
            if (str != null) {
                if (str.endsWith("%")) {
                    si.withBrakingPerformance(SerializableDrivingPolicyXStreamConfigurer.percentageToFactor(str));
                } else {
                    si.withBrakingPerformance(Double.parseDouble(str));
                }
            }
            str = hsr.getAttribute("coasting");
            if (str != null) {
                si.withCoasting(SerializableDrivingPolicyXStreamConfigurer.toBoolean(str));
            }
            return si;
        }
        @Override
        public boolean canConvert(Class type) {
            // isAssignableFrom also accepts subclasses of SignalIndication.Builder.
            return SignalIndication.Builder.class.isAssignableFrom(type);
        }
    }

    /**
     * The value is written as the system's code and looked up by code on reading. An unknown code
     * raises ConversionException, which aborts the whole unmarshal rather than leaving the field
     * null.
     */
    private static class SignallingSystemConverter implements SingleValueConverter {
        @Override
        public String toString(Object o) {
            return ((SignallingSystem) o).getCode();
        }
        @Override
        public Object fromString(String string) {
            SignallingSystem signallingSystem = SignallingSystem.byCode(string);
            if (signallingSystem == null) {
                throw new ConversionException("Unknown signalling system: " + string);
            }
            return signallingSystem;
        }
        @Override
        public boolean canConvert(Class type) {
            return SignallingSystem.class.isAssignableFrom(type);
        }
    }

    /**
     * Follows the same code round trip and unknown-code rule as SignallingSystemConverter, applied
     * to train protection systems.
     */
    private static class TrainProtectionSystemConverter implements SingleValueConverter {
        @Override
        public String toString(Object o) {
            return ((TrainProtectionSystem) o).getCode();
        }
        @Override
        public Object fromString(String string) {
            TrainProtectionSystem trainProtectionSystem = TrainProtectionSystem.byCode(string);
            if (trainProtectionSystem == null) {
                throw new ConversionException("Unknown train protection system: " + string);
            }
            return trainProtectionSystem;
        }
        @Override
        public boolean canConvert(Class type) {
            return TrainProtectionSystem.class.isAssignableFrom(type);
        }
    }

    /**
     * Speed types are written by name and resolved through the resolver taken from Regulations. A
     * name the resolver does not know raises ConversionException.
     */
    private static class SpeedTypeConverter implements SingleValueConverter {
        private final SpeedTypeResolver speedTypeResolver;
        public SpeedTypeConverter(SpeedTypeResolver speedTypeResolver) {
            this.speedTypeResolver = speedTypeResolver;
        }
        @Override
        public String toString(Object o) {
            return ((SpeedType) o).getName();
        }
        @Override
        public Object fromString(String string) {
            SpeedType speedType = this.speedTypeResolver.fromName(string);
            if (speedType == null) {
                throw new ConversionException("Unknown speed type: " + string);
            }
            return speedType;
        }
        @Override
        public boolean canConvert(Class type) {
            return SpeedType.class.isAssignableFrom(type);
        }
    }

    /**
     * BooleanUtils.toBooleanObject accepts words such as "true"/"false", "yes"/"no", "on"/"off"
     * and "y"/"n", ignoring case, and returns null for anything else, which is turned into a
     * ConversionException here. Null input yields false, although the callers in this class
     * already skip absent attributes.
     */
    private static boolean toBoolean(String string) {
        if (string != null) {
            Boolean boolVal = BooleanUtils.toBooleanObject(string);
            if (boolVal == null) {
                throw new ConversionException("Invalid boolean value: " + string);
            }
            return boolVal;
        } else {
            return false;
        }
    }
}
