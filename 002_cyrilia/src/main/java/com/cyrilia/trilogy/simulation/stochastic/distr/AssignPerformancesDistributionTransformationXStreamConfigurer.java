/*
 * Maps AssignPerformancesDistributionTransformation for XStream as an
 * assignPerformancesDistribution element, with performance type and delay status as attributes and
 * train matchers as direct children, and reports a single dependency string for the distribution
 * specification format.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class AssignPerformancesDistributionTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies
{

    private static final String[] DEPENDENCIES =
    {
        "text/distribution-specification+xml",};

    @Override
    public void configure(XStream xStream, Lookup lookup)
    {
        xStream.alias("assignPerformancesDistribution", AssignPerformancesDistributionTransformation.class);

        xStream.useAttributeFor(AssignPerformancesDistributionTransformation.class, "performanceType");
        // If the delayStatus attribute is absent the field stays null, and readResolve then
        // replaces the object with an ON_TIME copy.
        xStream.useAttributeFor(AssignPerformancesDistributionTransformation.class, "delayStatus");

        // MacroTrainMatcher children go straight into trainMatchers, with no enclosing list
        // element.
        xStream.addImplicitCollection(AssignPerformancesDistributionTransformation.class, "trainMatchers", MacroTrainMatcher.class);
    }

    @Override
    public String[] getDependencies()
    {
        return DEPENDENCIES;
    }

}
