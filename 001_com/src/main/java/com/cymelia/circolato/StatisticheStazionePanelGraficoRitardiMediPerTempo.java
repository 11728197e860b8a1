/*
 * Shows average delay against planned time as an XY bar chart inside a Swing panel. initialize
 * stores its inputs, sorts the list, builds the chart through createDataAndChart and lays the
 * resulting ChartPanel out to fill this panel. updateData later swaps in a new list, step and
 * titles, then refreshes series, tooltip and subtitles on that same chart. createDataset must run
 * before the chart is built, because the chart is created on its dataset. updateToolTip and
 * updateTitle do nothing until jfreechart exists.
 */
package com.cymelia.circolato;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberTickUnitSource;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public class StatisticheStazionePanelGraficoRitardiMediPerTempo extends javax.swing.JPanel {

    private java.util.ResourceBundle testi; 
    private java.util.List<DatoStatisticaStazione> listCircolato;
    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private InterfacciaFile interfacciaFile;
    private JFreeChart jfreechart;
    /**
     * Holds the single series. dataset wraps it as bar intervals and is created once, so the chart
     * keeps one dataset object across updates.
     */
    private XYSeriesCollection seriesDataset;
    private IntervalXYDataset dataset;
    /**
     * Unit for bar width: each bar is step*2 x-units wide.
     */
    private int step;
    private String title;
    private String dowSubtitle;
    private String plannedDateSubtitle;
    private String datesSubtitle;
    private String trainsListSubtitle;
    private SeparationTimes separationTimes;
    
    /**
     * Call once before updateData: this is where jfreechart is created, and without it
     * updateToolTip and updateTitle silently return.
     */
    public void initialize(TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, InterfacciaFile interfacciaFile, ResourceBundle testi, List<DatoStatisticaStazione> listCircolato, int step, 
            String title, String dowSubtitle, String plannedDateSubtitle, String datesSubtitle, String trainsListSubtitle) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;
        this.interfacciaFile = interfacciaFile;
        this.testi = testi;
        this.listCircolato = listCircolato;
        // Sorts the caller's own list in place by the natural order of DatoStatisticaStazione. A
        // null list is accepted here and simply yields an empty series.
        if(this.listCircolato!=null)
            Collections.sort(this.listCircolato);
        this.step = step;
        this.title = title;
        this.dowSubtitle = dowSubtitle;
        this.plannedDateSubtitle = plannedDateSubtitle;
        this.datesSubtitle = datesSubtitle;
        this.trainsListSubtitle = trainsListSubtitle;
        separationTimes = new SeparationTimes(interfacciaOrario, trenoBase);

        jPanelGrafico = createDataAndChart();
        // createDataAndChart returns a ChartPanel, so this cast holds.
        final ChartPanel jPanelGraficoC = (ChartPanel) jPanelGrafico;
        // A minimum draw size of 0 and a maximum of 7680x4320 make ChartPanel draw at the real
        // panel size within that range, rather than scaling a chart drawn at its default limits.
        jPanelGraficoC.setMinimumDrawWidth(0);
        jPanelGraficoC.setMinimumDrawHeight(0);
        jPanelGraficoC.setMaximumDrawWidth(7680);
        jPanelGraficoC.setMaximumDrawHeight(4320);

        
        // The inner layout only gives the chart a 400x300 preferred area. The outer layout below
        // stretches it to fill this panel both ways.
        GroupLayout jPanelGraficoLayout = new GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(jPanelGraficoLayout);
        jPanelGraficoLayout.setHorizontalGroup(
            jPanelGraficoLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        jPanelGraficoLayout.setVerticalGroup(
            jPanelGraficoLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanelGrafico, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanelGrafico, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
        
    /**
     * After the first call, only the series is replaced, so a chart already bound to dataset picks
     * up new data.
     */
    private void createDataset() {
        if (dataset == null) {
            seriesDataset = new XYSeriesCollection();
            dataset = new XYBarDataset(seriesDataset, 1);
        }

        XYSeries serie = new XYSeries("");
        if ((listCircolato!=null)) {
            for (DatoStatisticaStazione d : listCircolato) {
                // One point per entry at (planned time, average delay). XYSeries built with only a
                // key sorts by x and keeps duplicate x values as separate points.
                serie.add(d.getOrarioPianificato(), d.getRitardoMedio());
            }
        }

        seriesDataset.removeAllSeries();
        seriesDataset.addSeries(serie);

        ((XYBarDataset)dataset).setBarWidth( step*2 );
    }

    /**
     * Unlike initialize, a null list here throws NullPointerException from Collections.sort. The
     * list is sorted in place.
     */
    void updateData(java.util.List<DatoStatisticaStazione> listCircolato, int step, String title, String dowSubtitle, String plannedDateSubtitle, String datesSubtitle, String trainsListSubtitle) {
        this.listCircolato = listCircolato;
        Collections.sort(this.listCircolato);
        this.step = step;
        this.title = title;
        this.dowSubtitle = dowSubtitle;
        this.plannedDateSubtitle = plannedDateSubtitle;
        this.datesSubtitle = datesSubtitle;
        this.trainsListSubtitle = trainsListSubtitle;

        // The dataset is rebuilt first so the new tooltip generator sees the new list and a
        // collection with exactly one series.
        createDataset();
        updateToolTip();
        updateTitle();
    }

    private ChartPanel createDataAndChart() {
        // Must come first: createXYBarChart is given dataset, which createDataset creates on its
        // first call.
        createDataset();

        // The false third argument keeps a numeric x-axis rather than a date axis. Factory
        // tooltips are off because updateToolTip installs its own generator.
        jfreechart = ChartFactory.createXYBarChart(
                "",  // NOI18N
                testi.getString("StatisticheStazionePanelGrafico.xAxis"),    // NOI18N
                false,
                testi.getString("StatisticheStazionePanelGrafico.yAxis"),    // NOI18N
                dataset,
                PlotOrientation.VERTICAL,
                false,    // create legend?
                false,   // generate tooltips?
                false);   // generate URLs?
        jfreechart.setBackgroundPaint(Color.white);
        jfreechart.getRenderingHints().put(
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        jfreechart.getRenderingHints().put(
            RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
        XYPlot xyPlot = jfreechart.getXYPlot();

        xyPlot.getDomainAxis().setAutoRange(true);
        // Ticks are restricted to integer units and labelled through
        // StatisticheStazioneNumberFormatOrario.
        xyPlot.getDomainAxis().setStandardTickUnits( 
                new NumberTickUnitSource(true, new StatisticheStazioneNumberFormatOrario()) );

        updateToolTip();
        updateTitle();

        xyPlot.getRenderer().setSeriesPaint(0, Color.DARK_GRAY);
        
        ((XYBarRenderer) xyPlot.getRenderer()).setMargin(0.5);

        xyPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        xyPlot.setBackgroundPaint(Color.WHITE);

        final ChartPanel pn = new ChartPanel(jfreechart);
        pn.setBackground(Color.WHITE);
        return pn;
    }

    private void updateToolTip() {
        if (jfreechart == null) {
            return;
        }
        // The generator is built around a single series, which createDataset always leaves in
        // place.
        if ((dataset == null) || (seriesDataset.getSeriesCount()!=1) ) {
            return;
        }
        jfreechart.getXYPlot().getRenderer().setBaseToolTipGenerator(
                new StatisticheStazioneTooltip(interfacciaOrario, interfacciaFile, 
                    testi, seriesDataset, 
                    listCircolato, false));
    }

    private void updateTitle() {
        if (jfreechart == null) {
            return;
        }
        // Subtitles are cleared first so repeated updateData calls don't stack them. Each non-null
        // one is then added at the top in grey 12pt Tahoma, in the order day-of-week, planned
        // date, dates, trains list.
        jfreechart.clearSubtitles();
        jfreechart.setTitle(title);
        if (dowSubtitle != null) {
            jfreechart.addSubtitle(new TextTitle(dowSubtitle, 
                    new Font("Tahoma", Font.PLAIN, 12), Color.GRAY,  // NOI18N
                    RectangleEdge.TOP, 
                    HorizontalAlignment.CENTER, VerticalAlignment.TOP, RectangleInsets.ZERO_INSETS));
        }
        if (plannedDateSubtitle != null) {
            jfreechart.addSubtitle(new TextTitle(plannedDateSubtitle, 
                    new Font("Tahoma", Font.PLAIN, 12), Color.GRAY,  // NOI18N
                    RectangleEdge.TOP, 
                    HorizontalAlignment.CENTER, VerticalAlignment.TOP, RectangleInsets.ZERO_INSETS));
        }
        if (datesSubtitle != null) {
            jfreechart.addSubtitle(new TextTitle(datesSubtitle, 
                    new Font("Tahoma", Font.PLAIN, 12), Color.GRAY,  // NOI18N
                    RectangleEdge.TOP, 
                    HorizontalAlignment.CENTER, VerticalAlignment.TOP, RectangleInsets.ZERO_INSETS));
        }
        if (trainsListSubtitle != null) {
            jfreechart.addSubtitle(new TextTitle(trainsListSubtitle, 
                    new Font("Tahoma", Font.PLAIN, 12), Color.GRAY,  // NOI18N
                    RectangleEdge.TOP, 
                    HorizontalAlignment.CENTER, VerticalAlignment.TOP, RectangleInsets.ZERO_INSETS));
        }
    }

    /**
     * Builds a plain JPanel as jPanelGrafico and stretches it over this panel both ways.
     */
    private void initComponents() {

        jPanelGrafico = new javax.swing.JPanel();

        javax.swing.GroupLayout jPanelGraficoLayout = new javax.swing.GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(jPanelGraficoLayout);
        jPanelGraficoLayout.setHorizontalGroup(
            jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        jPanelGraficoLayout.setVerticalGroup(
            jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    /**
     * After initialize, this holds the ChartPanel that shows jfreechart.
     */
    private javax.swing.JPanel jPanelGrafico;
}
