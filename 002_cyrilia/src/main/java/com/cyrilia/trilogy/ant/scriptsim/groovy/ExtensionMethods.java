/*
 * Static helpers that build a chart panel and pass it to the default UIDisplayer with "XY" and
 * false. A distribution specification or sampler is shown as a sampled histogram, and a
 * number-to-number map as an XY plot with one series keyed "xt".
 */
package com.cyrilia.trilogy.ant.scriptsim.groovy;

import com.cyrilia.trilogy.UIDisplayer;
import com.cyrilia.trilogy.simulation.stochastic.distr.DistributionSampler;
import com.cyrilia.trilogy.simulation.stochastic.distr.DistributionSpecification;

import java.util.Map;

public class ExtensionMethods {
    public static void display(DistributionSpecification distributionSpecification) {
        // Uses the specification's own sampler, so the result matches display(DistributionSampler)
        // for that sampler.
        DistributionSamplerDisplayerPanel displayer = new DistributionSamplerDisplayerPanel(distributionSpecification.getSampler());
        UIDisplayer.getDefault().display(null, "XY", false, displayer);
    } 

    public static void display(DistributionSampler distributionSampler) {
        DistributionSamplerDisplayerPanel displayer = new DistributionSamplerDisplayerPanel(distributionSampler);
        UIDisplayer.getDefault().display(null, "XY", false, displayer);
    } 

    public static void display(Map<? extends Number, ? extends Number> data) {
        XYPlotDisplayerPanel displayer = new XYPlotDisplayerPanel().withSeries("xt", data);
        UIDisplayer.getDefault().display(null, "XY", false, displayer);
    } 
}
