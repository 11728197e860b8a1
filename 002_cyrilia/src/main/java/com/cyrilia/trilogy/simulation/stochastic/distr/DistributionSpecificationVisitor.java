/*
 * Turns parsed distribution specifications from the ANTLR grammar into sampler objects. These
 * cover a log-normal given by scale and shape or by mean and variance, a normal given by mean and
 * variance, and a uniform given by min and max. Numbers are read with DecimalVisitor, and an
 * absent translation defaults to 0.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.common.antlr.DecimalVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;

public class DistributionSpecificationVisitor extends TrilogyBaseVisitor<DistributionSpecification> {

    @Override
    public DistributionSpecification visitLogNormalFromScaleAndShapeDistributionSpecification(TrilogyParser.LogNormalFromScaleAndShapeDistributionSpecificationContext ctx) {
        double scale = ctx.scale.accept(new DecimalVisitor()).doubleValue();
        double shape = ctx.shape.accept(new DecimalVisitor()).doubleValue();
        // Translation is optional in the grammar, and when the node is absent the value is 0.0.
        double translation = ctx.translation == null ? 0.0 : ctx.translation.accept(new DecimalVisitor()).doubleValue();
        return new LogNormalDistributionSampler(scale, shape, translation);
    }

    @Override
    public DistributionSpecification visitLogNormalFromMeanAndVarianceDistributionSpecification(TrilogyParser.LogNormalFromMeanAndVarianceDistributionSpecificationContext ctx) {
        double mean = ctx.mean.accept(new DecimalVisitor()).doubleValue();
        double variance = ctx.variance.accept(new DecimalVisitor()).doubleValue();
        double translation = ctx.translation == null ? 0.0 : ctx.translation.accept(new DecimalVisitor()).doubleValue();

        // This converts the mean m and variance v of the log-normal into its parameters: scale =
        // ln m - ½·ln(1 + v/m²) and shape = √ln(1 + v/m²). For m = 2 and v = 12, 1 + 12/4 = 4, so
        // scale = ln 2 - ½·ln 4 = 0 and shape = √ln 4 ≈ 1.177.
        double scale = Math.log(mean) - 0.5 * Math.log(1.0 + variance / Math.pow(mean, 2.0));
        double shape = Math.sqrt(Math.log(1.0 + variance / Math.pow(mean, 2.0)));

        return new LogNormalDistributionSampler(scale, shape, translation);
    }

    @Override
    public DistributionSpecification visitNormalFromMeanAndVarianceDistributionSpecification(TrilogyParser.NormalFromMeanAndVarianceDistributionSpecificationContext ctx) {
        double mean = ctx.mean.accept(new DecimalVisitor()).doubleValue();
        double variance = ctx.variance.accept(new DecimalVisitor()).doubleValue();
        double translation = ctx.translation == null ? 0.0 : ctx.translation.accept(new DecimalVisitor()).doubleValue();
        
        // The normal sampler takes a standard deviation, so a variance of 4 becomes 2.
        return new NormalDistributionSampler(mean, Math.sqrt(variance), translation);
    }

    @Override
    public DistributionSpecification visitUniformDistributionSpecification(TrilogyParser.UniformDistributionSpecificationContext ctx) {
        double min = ctx.min.accept(new DecimalVisitor()).doubleValue();
        double max = ctx.max.accept(new DecimalVisitor()).doubleValue();
        
        // The uniform specification has no translation argument.
        return new UniformDistributionSampler(min, max);
    }
}
