/*
 * Swing panel that plots a relative-frequency histogram of values drawn from a distribution
 * sampler, inside a horizontal box layout. The sampler constructor derives a run sampler from the
 * default random generator, draws ten million values, bins them into 100 bins and adds a
 * JFreeChart chart panel. The no-argument constructor only sets the layout.
 */
package com.cyrilia.trilogy.ant.scriptsim.groovy;

import com.cyrilia.trilogy.simulation.stochastic.distr.DistributionSampler;
import com.cyrilia.trilogy.simulation.stochastic.distr.RandomGeneratorFactory;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;

public class DistributionSamplerDisplayerPanel extends JPanel {

    public DistributionSamplerDisplayerPanel() {
        initComponents();
    }
    
    public DistributionSamplerDisplayerPanel(DistributionSampler distributionSampler) {
        initComponents();
        
        DistributionSampler randomSampler = distributionSampler.deriveForRun(RandomGeneratorFactory.getDefaut(), "");
        // Ten million doubles take about 80 MB of heap (10,000,000 × 8 bytes). All sampling runs
        // inside the constructor, on the calling thread.
        double[] data = new double[10000000];
        for (int p = 0; p < data.length; p++) {
            data[p] = randomSampler.sample();
        }
        HistogramDataset dataset = new HistogramDataset();
        dataset.setType(HistogramType.RELATIVE_FREQUENCY);
        // The series key is the sampler's toString. With RELATIVE_FREQUENCY, each bar is its bin
        // count divided by the total, so a bin holding 500,000 samples shows 0.05.
        dataset.addSeries(randomSampler.toString(), data, 100);
        
        String plotTitle = ""; 
        String xAxis = "Value";
        String yAxis = "Probability"; 
        PlotOrientation orientation = PlotOrientation.VERTICAL; 
        boolean show = false;  // legend
        boolean toolTips = false;
        boolean urls = false;
        JFreeChart chart = ChartFactory.createHistogram( plotTitle, xAxis, yAxis, 
                 dataset, orientation, show, toolTips, urls);
        
        chart.setBackgroundPaint(Color.white );
        
        ChartPanel chartPanel = new ChartPanel(chart);        
        add(chartPanel);
        
        revalidate();
        
    }

    private void initComponents() {

    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    }

}
