/*
 * Sets up XStream so the ready-to-start hint maps to a keepClosedUntilTrainReadyToStart element.
 * Its minimumStopTime and maximumTrainsetLength become attributes, converted by the duration and
 * length converters respectively, and the class is registered as immutable.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.LengthMeasureUnitConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHintXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("keepClosedUntilTrainReadyToStart",
                KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint.class);
        // Without useAttributeFor this field would be written as a child element rather than an
        // attribute.
        xStream.useAttributeFor(
                KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint.class,
                "minimumStopTime");
        xStream.useAttributeFor(
                KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint.class,
                "maximumTrainsetLength");
        xStream.registerLocalConverter(
                KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint.class,
                "minimumStopTime",
                new DurationToSecondsSingleValueConverter());
        // The length converter is bound only to maximumTrainsetLength; minimumStopTime uses the
        // duration converter instead.
        xStream.registerLocalConverter(
                KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint.class,
                "maximumTrainsetLength",
                new LengthMeasureUnitConverter());
        xStream.addImmutableType(
                KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint.class,
                true);
    }

}
