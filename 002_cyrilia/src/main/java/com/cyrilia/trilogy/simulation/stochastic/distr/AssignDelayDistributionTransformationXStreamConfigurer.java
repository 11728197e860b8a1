/*
 * Maps AssignDelayDistributionTransformation for XStream. Both "assignDistribution" and
 * "assignDelayDistribution" resolve to this class, delayType becomes an XML attribute, and the
 * train and path-entry matcher lists are implicit collections. Matcher elements therefore appear
 * directly inside the transformation element, without a wrapping list element.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class AssignDelayDistributionTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies {

    /**
     * Handed out by getDependencies as one shared array; its only entry names the
     * distribution-specification mapping this configuration depends on.
     */
    private static final String[] DEPENDENCIES = new String[]{
        "text/distribution-specification+xml"
    };

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("assignDistribution", AssignDelayDistributionTransformation.class);
        xStream.alias("assignDelayDistribution", AssignDelayDistributionTransformation.class);

        xStream.useAttributeFor(AssignDelayDistributionTransformation.class, "delayType");

        // The lists are distinguished by item type, MacroTrainMatcher versus
        // MacroTrainPathEntryMatcher, which is how XStream routes each child element to the right
        // list.
        xStream.addImplicitCollection(AssignDelayDistributionTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(AssignDelayDistributionTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

    @Override
    public String[] getDependencies() {
        return DEPENDENCIES;
    }
}
