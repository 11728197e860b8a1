/*
 * Maps AssignPerformancesDistributionSimTransformation for XStream as an
 * assignPerformancesDistribution element, with performance type and delay status as attributes and
 * train matchers as direct children, and reports a single dependency string for the distribution
 * specification format.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class AssignPerformancesDistributionSimTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies
{

    private static final String[] DEPENDENCIES =
    {
        "text/distribution-specification+xml",};

    @Override
    public void configure(XStream xStream, Lookup lookup)
    {
        xStream.alias("assignPerformancesDistribution", AssignPerformancesDistributionSimTransformation.class);

        xStream.useAttributeFor(AssignPerformancesDistributionSimTransformation.class, "performanceType");
        // An absent delayStatus attribute leaves the field null, and the class's readResolve then
        // swaps in ON_TIME.
        xStream.useAttributeFor(AssignPerformancesDistributionSimTransformation.class, "delayStatus");

        // Each MacroTrainCourseMatcher child is collected into trainMatchers with no wrapping list
        // element.
        xStream.addImplicitCollection(AssignPerformancesDistributionSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }

    @Override
    public String[] getDependencies()
    {
        return DEPENDENCIES;
    }

}
