/*
 * Shows, for one station, each train's average delay as a chart: a bar at the delayed time whose
 * height is the delay, a marker at the planned time on the zero line, and a line joining the two.
 * initialize stores the records and texts, sorts the records and builds the chart once; updateData
 * swaps in new records and titles and refreshes that same chart. Both paths run createDataset,
 * then updateRenderers, updateToolTip and updateTitle in that order, because the tooltip must go
 * on the renderer that updateRenderers has just installed. Series index i in all three datasets
 * refers to record i of the sorted list, and colors and tooltips rely on that.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberTickUnitSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public class StatisticheStazionePanelGraficoRitardiMediTriangoli extends javax.swing.JPanel {
    
    //Elementi dichiarati:
    private ResourceBundle testi;//Viene usato per renderizzare il testo in una lingua.
    /**
     * Records to plot, sorted in place whenever they are assigned; series i of every dataset and
     * the tooltip lookups both index this list, so it must not be reordered after createDataset
     * has run.
     */
    private List<DatoStatisticaStazione> listCircolato;
    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private InterfacciaFile interfacciaFile;
    private JFreeChart jfreechart;
    /**
     * Dataset 1 of the plot: one single-point series per record at (planned time, 0), drawn as a
     * marker on the zero-delay line.
     */
    private XYSeriesCollection plannedDataset;
    /**
     * Bar data: one single-point series per record at (planned + delay, delay); it reaches the
     * plot through actualDataset, which wraps this same collection, so clearing or filling it
     * changes the bars.
     */
    private XYSeriesCollection actualSeries;
    /**
     * Dataset 0 of the plot; each bar is 1.0 wide on the x axis and centred on its point's x
     * value.
     */
    private IntervalXYDataset actualDataset;
    /**
     * Dataset 2 of the plot: one two-point series per record from (planned, 0) to (planned +
     * delay, delay), drawn as a line.
     */
    private XYSeriesCollection trainsSeriesCollection;
    private final int step=60;
    private String title;//Lasciare non final!
    private String dowSubtitle;//Lasciare non final!
    private String plannedDateSubtitle;//Lasciare non final!
    private String datesSubtitle;//Lasciare non final!
    private String trainsListSubtitle;//Lasciare non final!
    private SeparationTimes pt;
    
    private javax.swing.JPanel jPanelGrafico;

    /**
     * Must be called once before the panel is shown; it builds the chart panel and installs it as
     * the only child. A null list gives an empty chart, and a non-null list is sorted in place, so
     * the caller's list order changes too.
     */
    public void initialize( TrenoBase trenoBase,
                            InterfacciaOrario interfacciaOrario,
                            InterfacciaFile interfacciaFile,
                            ResourceBundle testi,
                            List<DatoStatisticaStazione> listCircolato,
                            String title,//Lasciare non final!
                            String dowSubtitle,//Lasciare non final!
                            String plannedDateSubtitle,//Lasciare non final!
                            String datesSubtitle,//Lasciare non final!
                            String trainsListSubtitle//Lasciare non final!TODO: da spezzare in più String?
    ){
        this.trenoBase=trenoBase;
        this.interfacciaOrario=interfacciaOrario;
        this.interfacciaFile=interfacciaFile;
        this.testi=testi;
        this.listCircolato=listCircolato;
        if(this.listCircolato != null){
            Collections.sort(this.listCircolato);
        }
        this.title=title;
        this.dowSubtitle=dowSubtitle;
        this.plannedDateSubtitle=plannedDateSubtitle;
        this.datesSubtitle=datesSubtitle;
        this.trainsListSubtitle=trainsListSubtitle;
        
        this.pt=new SeparationTimes(interfacciaOrario, this.trenoBase);

        // The ChartPanel replaces any earlier jPanelGrafico. A minimum draw size of 0 and a
        // maximum of 7680x4320 make the chart render at the panel's real size up to that limit,
        // instead of being drawn at a fixed size and then scaled.
        jPanelGrafico = createDataAndChart();
        ((ChartPanel)jPanelGrafico).setMinimumDrawWidth(0);
        ((ChartPanel)jPanelGrafico).setMinimumDrawHeight(0);
        ((ChartPanel)jPanelGrafico).setMaximumDrawWidth(7680);
        ((ChartPanel)jPanelGrafico).setMaximumDrawHeight(4320);
        // The inner layout holds only a stretchable 400x300 gap, which sets the chart panel's
        // preferred size; the chart itself is painted by ChartPanel, not by child components.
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

        // The outer layout lets jPanelGrafico fill this panel in both directions, and the parallel
        // gap gives this panel the same 400x300 preferred size.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );
        
        
    }
    
    /**
     * Rebuilds the three datasets from listCircolato. The collections are created only on the
     * first call and are cleared and refilled afterwards, so the plot, which holds references to
     * them, sees new data without being rebuilt. A null list leaves all three empty.
     */
    private void createDataset() {
        //TODO: da rivedere se serve crearlo qui, necessita di una riconfigurazione delle serie.
        if(this.plannedDataset == null || this.actualDataset == null){
            this.plannedDataset = new XYSeriesCollection();
            this.actualSeries = new XYSeriesCollection();
            this.actualDataset = new XYBarDataset(actualSeries, 1.0);
            this.trainsSeriesCollection = new XYSeriesCollection();
        }
        plannedDataset.removeAllSeries();
        actualSeries.removeAllSeries();
        trainsSeriesCollection.removeAllSeries();
        
        if(listCircolato == null){
            return;
        }
        // i is the record's position in the sorted list; it names the series and keeps index i
        // aligned across all three collections.
        int i=0;
        for(DatoStatisticaStazione element: listCircolato){
            XYSeries ser0 =new XYSeries("Planned_"+i);
            ser0.add(element.getOrarioPianificato(), 0  );
            plannedDataset.addSeries(ser0);
            
            XYSeries ser1 = new XYSeries("Actual_"+i);
            // Example: planned 3600 with average delay 120 gives the bar point (3720, 120) and the
            // marker (3600, 0); a delay of -60 gives the bar point (3540, -60), below the axis.
            ser1.add(element.getOrarioPianificato()+element.getRitardoMedio(), element.getRitardoMedio());
            actualSeries.addSeries(ser1);
            
            XYSeries trainSeries = new XYSeries("Train_"+i);
            // Points are added in ascending x order: for a delay of 120 the line runs from (3600,
            // 0) to (3720, 120), and for -60 it runs from (3540, -60) to (3600, 0).
            if(element.getRitardoMedio()>=0){
                trainSeries.add(element.getOrarioPianificato(), 0);
                trainSeries.add(element.getOrarioPianificato()+element.getRitardoMedio(), element.getRitardoMedio());
            }else{
                trainSeries.add(element.getOrarioPianificato()+element.getRitardoMedio(), element.getRitardoMedio());
                trainSeries.add(element.getOrarioPianificato(), 0);
            }
            trainsSeriesCollection.addSeries(trainSeries);
            
            i++;
        }
        
    }
    /**
     * Replaces the records and all title texts and refreshes the existing chart. The list must not
     * be null here because it is sorted directly, and it is sorted in place.
     */
    void updateData(List<DatoStatisticaStazione> listCircolato,
                    String title,//Lasciare non final!
                    String dowSubtitle,//Lasciare non final!
                    String plannedDateSubtitle,//Lasciare non final!
                    String datesSubtitle,//Lasciare non final!
                    String trainsListSubtitle//Lasciare non final!TODO: da spezzare in più String?

    ){
        this.listCircolato=listCircolato;
        Collections.sort(this.listCircolato);
        this.title=title;
        this.dowSubtitle=dowSubtitle;
        this.plannedDateSubtitle=plannedDateSubtitle;
        this.datesSubtitle=datesSubtitle;
        this.trainsListSubtitle=trainsListSubtitle;
        
        // Datasets come first so the renderer colors cover the new series count, then the
        // renderers, then tooltips on the newly created renderer 1, then the titles.
        createDataset();
        updateRenderers();
        updateToolTip();
        updateTitle();
        
    }
    
    /**
     * Gives each record a color and applies it to all three renderers, so a train's bar, planned
     * marker and joining line share one color. Does nothing until the chart exists.
     */
    private void updateRenderers(){
        if(jfreechart == null){
            return;
        }
        XYPlot xyPlot = jfreechart.getXYPlot();
        // Renderer 0 is the bar renderer that createXYBarChart made for dataset 0; fresh random
        // colors are drawn on every call, so colors change each time the data is updated.
        for(int i=0; i<actualSeries.getSeriesCount();i++){
            xyPlot.getRenderer(0).setSeriesPaint(i, getRandomColor());
        }
        // Renderers 1 and 2 are replaced rather than reused, so per-series shapes and colors from
        // an earlier, longer list do not carry over; renderer 1 draws only shapes for the planned
        // points, renderer 2 only lines for the train segments.
        xyPlot.setRenderer(1, new XYLineAndShapeRenderer(false, true));
        xyPlot.setRenderer(2, new XYLineAndShapeRenderer(true, false));
        for(int i=0; i<trainsSeriesCollection.getSeriesCount();i++){
            // Copies the color of series i from renderer 0, which relies on the three collections
            // having the same number of series in the same order; markers are 6x6 squares centred
            // on the point.
            xyPlot.getRenderer(1).setSeriesPaint(i, xyPlot.getRenderer(0).getSeriesPaint(i));
            xyPlot.getRenderer(1).setSeriesShape(i, new Rectangle(- 3, - 3, 6, 6));
            
            xyPlot.getRenderer(2).setSeriesPaint(i, xyPlot.getRenderer(0).getSeriesPaint(i));
            xyPlot.getRenderer(2).setSeriesStroke(i, new BasicStroke(1.5f));
        }
        

    }
    
    /**
     * Builds the chart around the datasets and returns it wrapped in a ChartPanel. createDataset
     * runs first because the chart factory needs actualDataset, and jfreechart is assigned before
     * the update methods, which return early while it is null.
     */
    private ChartPanel createDataAndChart() {

        createDataset();
        
        this.jfreechart=jfreechart = ChartFactory.createXYBarChart("", testi.getString("StatisticheStazionePanelGrafico.xAxis"),
                false, testi.getString("StatisticheStazionePanelGrafico.yAxis"), actualDataset, PlotOrientation.VERTICAL, false,false,false);

        jfreechart.setBackgroundPaint(Color.white);
        jfreechart.getRenderingHints().put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        jfreechart.getRenderingHints().put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        
        final XYPlot xyPlot = jfreechart.getXYPlot();
        final ValueAxis axisX = xyPlot.getDomainAxis();
        axisX.setAutoRange(true);
        
        // Tick labels on the time axis are formatted by StatisticheStazioneNumberFormatOrario, and
        // the tick source picks only integer tick sizes.
        NumberTickUnitSource tick = new NumberTickUnitSource(true, new StatisticheStazioneNumberFormatOrario());
        axisX.setStandardTickUnits(tick);
        
        
        // Thicker zero lines on both axes mark x = 0 and zero delay; the planned markers sit on
        // the zero-delay line.
        xyPlot.setDomainZeroBaselineStroke(new BasicStroke(1.5f));
        xyPlot.setRangeZeroBaselineStroke(new BasicStroke(1.5f));
        xyPlot.setDomainZeroBaselineVisible(true);
        xyPlot.setRangeZeroBaselineVisible(true);
        
        // The extra datasets take indexes 1 and 2, matching the renderer indexes set in
        // updateRenderers.
        xyPlot.setDataset(1, plannedDataset);
        xyPlot.setDataset(2, trainsSeriesCollection);
        
        updateRenderers();
               
        
        
        updateToolTip();
        
        updateTitle();
        
        xyPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        xyPlot.setBackgroundPaint(Color.WHITE);
        
        
        
        ChartPanel panel = new ChartPanel(jfreechart);
        panel.setBackground(Color.WHITE);
        
        return panel;
        
        
    }

    private Random random = null;
    private Color lastRandomColor = null;
    /**
     * Returns a random color that is not too light and is clearly different from the one returned
     * just before. Components lie in 56..255; a candidate is rejected when every component is
     * within 50 of the previous one, when the three differences add up to less than 100, or when
     * the components sum to more than 384.
     */
    private Color getRandomColor(){
        if(random==null){
            random = new Random(System.currentTimeMillis());
        }
        // The -100 sentinel makes every difference at least 156 on the first call, so only the
        // brightness test can reject that candidate.
        int r=-100;
        int g=-100;
        int b=-100;
        if(lastRandomColor !=null){
            r=lastRandomColor.getRed();
            g=lastRandomColor.getGreen();
            b=lastRandomColor.getBlue();
        }
        int ro;
        int gr;
        int bl;
        //Cerca un colore non troppo chiaro e ben distinto dal precedente.
        do{
            // Example: after (100,100,100), the candidate (130,90,140) is rejected because all
            // differences are under 50; (200,60,80) passes with differences 100, 40 and 20 summing
            // to 160 and a brightness sum of 340.
            ro=56+random.nextInt(200);
            gr=56+random.nextInt(200);
            bl=56+random.nextInt(200);
        }while( (Math.abs(ro-r)<50 && Math.abs(gr-g)<50 && Math.abs(bl-b)<50) ||
                ( (Math.abs(ro-r)+Math.abs(gr-g)+Math.abs(bl-b)<100)) ||
                ( (ro+gr+bl)>384 ) );
        r=ro;
        b=bl;
        g=gr;
        // Kept so the next call compares against this color; the Random is seeded once from the
        // clock, so the colors differ between runs.
        lastRandomColor = new Color(r, g, b);
        return lastRandomColor;
    }        
    
    /**
     * Attaches tooltips to the bars (renderer 0) and the planned markers (renderer 1), and both
     * generators look up the record by series index; the train lines of renderer 2 get none. Must
     * run after updateRenderers, since that replaces renderer 1.
     */
    private void updateToolTip() {
        if(jfreechart==null || plannedDataset==null || actualSeries==null){
            return;
        }
        final XYPlot xyPlot = jfreechart.getXYPlot();
        xyPlot.getRenderer(0).setBaseToolTipGenerator(new StatisticheStazioneTooltip(interfacciaOrario, interfacciaFile, 
                testi, actualSeries, listCircolato, true));
        xyPlot.getRenderer(1).setBaseToolTipGenerator(new StatisticheStazioneTooltip(interfacciaOrario, interfacciaFile, 
                testi, plannedDataset, listCircolato, true));
        
        
    }

    /**
     * Sets the main title and stacks the non-null subtitles at the top in a fixed order: day of
     * week, planned date, dates, train list.
     */
    private void updateTitle() {
        if(jfreechart==null){
            return;
        }
        
        // Clearing first keeps repeated updateData calls from stacking duplicate subtitles.
        jfreechart.clearSubtitles();
        jfreechart.setTitle(title);
        if( dowSubtitle != null){
            jfreechart.addSubtitle(
                    new TextTitle( dowSubtitle,
                            new Font("Tahoma", Font.PLAIN, 12),
                            Color.GRAY,
                            RectangleEdge.TOP,
                            HorizontalAlignment.CENTER,
                            VerticalAlignment.TOP,
                            RectangleInsets.ZERO_INSETS));
        }
        if( plannedDateSubtitle != null){
            jfreechart.addSubtitle(
                    new TextTitle( plannedDateSubtitle,
                            new Font("Tahoma", Font.PLAIN, 12),
                            Color.GRAY,
                            RectangleEdge.TOP,
                            HorizontalAlignment.CENTER,
                            VerticalAlignment.TOP,
                            RectangleInsets.ZERO_INSETS));
        }
        if( datesSubtitle != null){
            jfreechart.addSubtitle(
                    new TextTitle( datesSubtitle,
                            new Font("Tahoma", Font.PLAIN, 12),
                            Color.GRAY,
                            RectangleEdge.TOP,
                            HorizontalAlignment.CENTER,
                            VerticalAlignment.TOP,
                            RectangleInsets.ZERO_INSETS));
        }
        if( trainsListSubtitle != null){
            jfreechart.addSubtitle(
                    new TextTitle( trainsListSubtitle,
                            new Font("Tahoma", Font.PLAIN, 12),
                            Color.GRAY,
                            RectangleEdge.TOP,
                            HorizontalAlignment.CENTER,
                            VerticalAlignment.TOP,
                            RectangleInsets.ZERO_INSETS));
        }
                
    }
    
    
    
    /**
     * Initializes the form's default layout with an empty chart panel.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builder layout: an empty placeholder panel with a 400x300 preferred size fills this
        // panel, while initialize builds a similar layout around the ChartPanel instead.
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
    }// </editor-fold>//GEN-END:initComponents

}
