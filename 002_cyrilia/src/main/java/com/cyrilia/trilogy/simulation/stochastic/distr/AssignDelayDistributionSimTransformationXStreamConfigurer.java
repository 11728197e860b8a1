/*
 * Maps AssignDelayDistributionSimTransformation for XStream. The element names
 * "assignDistribution" and "assignDelayDistribution" both resolve to the class, and delayType is
 * written as an attribute. The two matcher lists are implicit collections, so matcher elements sit
 * directly inside the transformation element with no wrapper element for either list.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class AssignDelayDistributionSimTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies {

    /**
     * Returned by getDependencies as the same shared array on every call; its single entry names
     * the distribution-specification mapping this configuration is declared to depend on.
     */
    private static final String[] DEPENDENCIES = new String[]{
        "text/distribution-specification+xml"
    };

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("assignDistribution", AssignDelayDistributionSimTransformation.class);
        xStream.alias("assignDelayDistribution", AssignDelayDistributionSimTransformation.class);

        xStream.useAttributeFor(AssignDelayDistributionSimTransformation.class, "delayType");

        // Implicit collections are told apart by element type, so course matchers and path-entry
        // matchers must be distinct types for both lists to be read back correctly.
        xStream.addImplicitCollection(AssignDelayDistributionSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(AssignDelayDistributionSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

    @Override
    public String[] getDependencies() {
        return DEPENDENCIES;
    }
}
