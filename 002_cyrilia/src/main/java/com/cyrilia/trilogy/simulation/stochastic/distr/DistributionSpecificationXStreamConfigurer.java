/*
 * Sets up how XStream reads and writes distribution specifications and samplers. It gives each
 * type one or more element aliases. It writes their numeric fields as attributes and marks them as
 * immutable types. Any of the aliases for a class is a valid element name for it.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class DistributionSpecificationXStreamConfigurer implements XStreamConfigurer {

    @Override
    
    
    public void configure(XStream xStream, Lookup lookup) {
        // Four different element names all map to NamedDistributionSpecification.
        xStream.alias("performancesDistribution", NamedDistributionSpecification.class);
        xStream.alias("delayDistribution", NamedDistributionSpecification.class);
        xStream.alias("distribution", NamedDistributionSpecification.class);
        xStream.alias("namedDistribution", NamedDistributionSpecification.class);
        xStream.useAttributeFor(NamedDistributionSpecification.class, "name");
        // The second argument of XStream's addImmutableType is its isReferenceable flag. Here it
        // is false.
        xStream.addImmutableType(NamedDistributionSpecification.class, false);

        xStream.alias("uniform", UniformDistributionSampler.class);
        xStream.alias("uniformDistribution", UniformDistributionSampler.class);
        xStream.useAttributeFor(UniformDistributionSampler.class, "min");
        xStream.useAttributeFor(UniformDistributionSampler.class, "max");
        xStream.addImmutableType(UniformDistributionSampler.class, false);

        xStream.alias("logNormal", LogNormalDistributionSampler.class);
        xStream.alias("logNormalDistribution", LogNormalDistributionSampler.class);
        xStream.useAttributeFor(LogNormalDistributionSampler.class, "scale");
        xStream.useAttributeFor(LogNormalDistributionSampler.class, "shape");
        xStream.useAttributeFor(LogNormalDistributionSampler.class, "translation");
        xStream.addImmutableType(LogNormalDistributionSampler.class, false);

        xStream.alias("normal", NormalDistributionSampler.class);
        xStream.alias("normalDistribution", NormalDistributionSampler.class);
        xStream.useAttributeFor(NormalDistributionSampler.class, "mean");
        xStream.useAttributeFor(NormalDistributionSampler.class, "standardDeviation");
        xStream.useAttributeFor(NormalDistributionSampler.class, "translation");
        xStream.addImmutableType(NormalDistributionSampler.class, false);
        
        xStream.alias("singleValue", SingleValueDistributionSampler.class);
        xStream.alias("singleValueDistribution", SingleValueDistributionSampler.class);
        xStream.useAttributeFor(SingleValueDistributionSampler.class, "value");
        xStream.addImmutableType(SingleValueDistributionSampler.class, false);
        
        // The zero, one and oneHundred samplers are registered with no attributes, so each is
        // written as an empty element.
        xStream.alias("zero", ZeroDistributionSampler.class);
        xStream.addImmutableType(ZeroDistributionSampler.class, false);
        
        xStream.alias("one", OneDistributionSampler.class);
        xStream.addImmutableType(OneDistributionSampler.class, false);
        
        xStream.alias("oneHundred", OneHundredDistributionSampler.class);
        xStream.addImmutableType(OneHundredDistributionSampler.class, false);
        
        
        // The five types from the blocks above are registered again, with isReferenceable true and
        // after their false calls. The zero, one and oneHundred samplers keep only their false
        // registration.
        xStream.addImmutableType(NamedDistributionSpecification.class, true);
        xStream.addImmutableType(UniformDistributionSampler.class, true);
        xStream.addImmutableType(LogNormalDistributionSampler.class, true);
        xStream.addImmutableType(NormalDistributionSampler.class, true);
        xStream.addImmutableType(SingleValueDistributionSampler.class, true);
        
        xStream.alias("transforming", TransformingDelayDistributionSpecification.class);
        xStream.addImmutableType(TransformingDelayDistributionSpecification.class, false);
        xStream.useAttributeFor(TransformingDelayDistributionSpecification.class, "delaySpecification");
        // The delay specification is written as a single attribute value through the
        // time-specification converter.
        xStream.registerLocalConverter(TransformingDelayDistributionSpecification.class, "delaySpecification", new TimeSpecificationSingleValueConverter());
    }

}
