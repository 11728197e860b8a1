/*
 * Registers XStream mappings for TransformDelayDistributionTransformation under the element name
 * transformDelayDistribution. Its train and path-entry matcher lists are read from repeated child
 * elements with no wrapping list element. delaySpecification and delayTypes become XML attributes,
 * and each has its own local converter. The nested ScaleSingleValueConverter converts a double
 * scale to a signed percentage string and back.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.EnumSetCommaSeparatedConverter;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;

import org.openide.util.Lookup;

public class TransformDelayDistributionTransformationXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(final XStream xStream, final Lookup lookup) {
        xStream.alias("transformDelayDistribution", TransformDelayDistributionTransformation.class);
        // Any MacroTrainMatcher child element is added to trainMatchers, and any
        // MacroTrainPathEntryMatcher child element to pathEntryMatchers.
        xStream.addImplicitCollection(TransformDelayDistributionTransformation.class, "trainMatchers",
                MacroTrainMatcher.class);
        xStream.addImplicitCollection(TransformDelayDistributionTransformation.class, "pathEntryMatchers",
                MacroTrainPathEntryMatcher.class);
        // The converter is registered locally, for this field only, so TimeSpecification fields of
        // other classes keep their own mapping.
        xStream.useAttributeFor(TransformDelayDistributionTransformation.class, "delaySpecification");
        xStream.registerLocalConverter(TransformDelayDistributionTransformation.class, "delaySpecification",
                new TimeSpecificationSingleValueConverter());
        xStream.useAttributeFor(TransformDelayDistributionTransformation.class, "delayTypes");
        xStream.registerLocalConverter(TransformDelayDistributionTransformation.class, "delayTypes",
                new EnumSetCommaSeparatedConverter(TimeType.class));
    }

    public static class ScaleSingleValueConverter implements SingleValueConverter {
        @Override
        public String toString(final Object o) {
            // A negative scale is negated before formatting and given its own '-' prefix so the
            // sign is not printed twice; -0.05 gives "-5.0%" and 0 gives "+0.0%".
            final double scale = (double) o;

            if (scale >= 0) {
                return String.format("+%2.1f%%", scale * 100);
            } else {
                return String.format("-%2.1f%%", -scale * 100);
            }
        }

        @Override
        public Object fromString(final String s) {
            // "12.5%" and "0.125" both read as 0.125.
            if (s.endsWith("%")) {
                return percentageToFactor(s);
            }

            return Double.parseDouble(s);
        }

        @Override
        public boolean canConvert(final Class type) {
            return double.class.equals(type) || Double.class.equals(type);
        }

        protected static double percentageToFactor(final String percentage) {
            return Double.parseDouble(percentage.substring(0, percentage.length() - 1)) / 100D;
        }
    }
}
