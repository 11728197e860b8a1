/*
 * Registers XStream mappings for TransformDelayDistributionSimTransformation under the element
 * name transformDelayDistribution. Its train and path-entry matchers are read from repeated child
 * elements with no wrapping collection element. The delay specification and the delay types are
 * attributes, and each has its own local converter. The nested ScaleSingleValueConverter maps a
 * double scale to and from a signed percentage string.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.EnumSetCommaSeparatedConverter;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;

import org.openide.util.Lookup;

public class TransformDelayDistributionSimTransformationXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(final XStream xStream, final Lookup lookup) {
        xStream.alias("transformDelayDistribution", TransformDelayDistributionSimTransformation.class);
        // Implicit collections: each MacroTrainCourseMatcher or MacroTrainPathEntryMatcher child
        // element is added straight to the named list field.
        xStream.addImplicitCollection(TransformDelayDistributionSimTransformation.class, "trainMatchers",
                MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(TransformDelayDistributionSimTransformation.class, "pathEntryMatchers",
                MacroTrainPathEntryMatcher.class);
        xStream.useAttributeFor(TransformDelayDistributionSimTransformation.class, "delaySpecification");
        xStream.registerLocalConverter(TransformDelayDistributionSimTransformation.class, "delaySpecification",
                new TimeSpecificationSingleValueConverter());
        xStream.useAttributeFor(TransformDelayDistributionSimTransformation.class, "delayTypes");
        xStream.registerLocalConverter(TransformDelayDistributionSimTransformation.class, "delayTypes",
                new EnumSetCommaSeparatedConverter(TimeType.class));
    }

    public static class ScaleSingleValueConverter implements SingleValueConverter {
        @Override
        public String toString(final Object o) {
            // Formats with an explicit sign and one decimal place: 0.25 gives "+25.0%" and -0.1
            // gives "-10.0%". The negative case negates the value before formatting so the minus
            // sign is not printed twice.
            final double scale = (double) o;

            if (scale >= 0) {
                return String.format("+%2.1f%%", scale * 100);
            } else {
                return String.format("-%2.1f%%", -scale * 100);
            }
        }

        @Override
        public Object fromString(final String s) {
            // Accepts either a percentage or a plain factor: "+25.0%" becomes 0.25 through
            // percentageToFactor, while "0.25" is parsed as it is. Output of toString therefore
            // reads back as the same scale, up to its one-decimal rounding.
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
            // Drops the trailing percent sign and divides by 100; Double.parseDouble accepts a
            // leading '+' or '-', so "-10.0%" gives -0.1. Non-numeric text throws
            // NumberFormatException.
            return Double.parseDouble(percentage.substring(0, percentage.length() - 1)) / 100D;
        }
    }
}
