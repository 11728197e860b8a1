/*
 * Abstract Swing panel that shows a vertical stacked bar chart, built with JFreeChart, from a list
 * of DatoStatisticaStazione records. initialize builds everything: it stores the inputs, sorts the
 * list, creates the chart and its ChartPanel and lays that panel out to fill this component. Later
 * updateData calls replace the data, colour map, title and subtitles and refresh the same chart.
 * Subclasses supply the data-specific part through updateDatasetAndRenderer, which both paths call
 * before the titles are rebuilt.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.SortOrder;

/**
 * Crea un grafico a barre impilate che rappresenta la puntualità dei treni.
 */
abstract class StatisticheStazioneAbstractPanelGraficoPuntualita extends JPanel {

	protected ResourceBundle testi;
	/**
	 * Sorted in place into natural order each time initialize or updateData assigns it; null is
	 * allowed and skips the sort.
	 */
	protected List<DatoStatisticaStazione> listCircolato;
	protected InterfacciaFile interfacciaFile;
	protected InterfacciaOrario interfacciaOrario;
	/**
	 * Null until createDataAndChart runs; after that the same chart object is kept and refreshed
	 * by updateData.
	 */
	protected JFreeChart jfreechart;
	/**
	 * Created in createDataAndChart only if still null, so an existing instance is kept and handed
	 * to the chart.
	 */
	protected DefaultCategoryDataset dataset;
	/**
	 * Main title and four optional subtitles read by updateTitle; a null subtitle is simply left
	 * out of the chart.
	 */
	protected String title;
	protected String dowSubtitle;
	protected String plannedDateSubtitle;
	protected String datesSubtitle;
	protected String trainsListSubtitle;
	protected TreeMap<Integer, Color> mapSoglie;

	public StatisticheStazioneAbstractPanelGraficoPuntualita() {
		super();
	}

	/**
	 * Entry point that builds the chart; before it runs there is no chart and jPanelGrafico is
	 * null.
	 */
	public final void initialize(
			InterfacciaOrario interfacciaOrario,
			InterfacciaFile interfacciaFile,
			java.util.ResourceBundle testi,
			List<DatoStatisticaStazione> listCircolato,
			TreeMap<Integer, Color> mapSoglie,
			String title,
			String dowSubtitle,
			String plannedDateSubtitle,
			String datesSubtitle,
			String trainsListSubtitle) {

		this.interfacciaOrario = interfacciaOrario;
		this.interfacciaFile = interfacciaFile;
		this.testi = testi;
		this.listCircolato = listCircolato;
		// Sorts the caller's own list in place, so its order changes outside this panel too.
		if (this.listCircolato != null) {
			Collections.sort(this.listCircolato);
		}
		this.mapSoglie = mapSoglie;
		this.title = title;
		this.dowSubtitle = dowSubtitle;
		this.plannedDateSubtitle = plannedDateSubtitle;
		this.datesSubtitle = datesSubtitle;
		this.trainsListSubtitle = trainsListSubtitle;
		// Runs only after every field is set, because createDataAndChart calls
		// updateDatasetAndRenderer and updateTitle, which read them.
		this.jPanelGrafico = this.createDataAndChart();
		this.jPanelGrafico.repaint();

		// layout del grafico
		javax.swing.GroupLayout jPanelGraficoLayout = new javax.swing.GroupLayout(jPanelGrafico);
		jPanelGrafico.setLayout(jPanelGraficoLayout);
		jPanelGraficoLayout.setHorizontalGroup(
				jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 400, Short.MAX_VALUE));
		jPanelGraficoLayout.setVerticalGroup(
				jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 300, Short.MAX_VALUE));

		// layout del pannello
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		setLayout(layout);
		// The chart panel fills this component in both directions, beside a flexible gap whose
		// preferred size is 400 wide and 300 high.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 400, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 300, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}

	/**
	 * Subclass hook, called from createDataAndChart after the chart exists and from updateData
	 * after the fields are replaced, each time before updateTitle.
	 */
	protected abstract void updateDatasetAndRenderer();

	/**
	 * Replaces every input except the resource bundle and the two interfaces, then refreshes the
	 * existing chart instead of building a new one; the same in-place sort and null rule as
	 * initialize apply.
	 */
	void updateData(List<DatoStatisticaStazione> listTrain, TreeMap<Integer, Color> colori,
			String title, String dowSubtitle,
			String plannedDateSubtitle, String datesSubtitle,
			String trainsListSubtitle) {

		this.listCircolato = listTrain;
		if (this.listCircolato != null) {
			Collections.sort(this.listCircolato);
		}
		this.mapSoglie = colori;
		this.title = title;
		this.dowSubtitle = dowSubtitle;
		this.plannedDateSubtitle = plannedDateSubtitle;
		this.datesSubtitle = datesSubtitle;
		this.trainsListSubtitle = trainsListSubtitle;
		this.updateDatasetAndRenderer();
		this.updateTitle();
	}

	/**
	 * Rebuilds the title and the subtitle stack from the fields; does nothing while the chart does
	 * not yet exist.
	 */
	private void updateTitle() {
		if (this.jfreechart == null) {
			return;
		}
		// clearSubtitles also drops the legend, which JFreeChart keeps among its subtitles, so it
		// is saved here and added back first.
		LegendTitle legend = this.jfreechart.getLegend();
		this.jfreechart.clearSubtitles();
		if (legend != null) {
			this.jfreechart.addSubtitle(legend);
		}
		this.jfreechart.setTitle(this.title);
		// Each non-null subtitle is added at the top in this fixed order, all in gray 12-point
		// Tahoma with no insets.
		if (this.dowSubtitle != null) {
			this.jfreechart.addSubtitle(new TextTitle(this.dowSubtitle,
					new Font("Tahoma", Font.PLAIN, 12), Color.GRAY, RectangleEdge.TOP,
					HorizontalAlignment.CENTER, VerticalAlignment.TOP,
					RectangleInsets.ZERO_INSETS));
		}
		if (this.plannedDateSubtitle != null) {
			this.jfreechart.addSubtitle(new TextTitle(this.plannedDateSubtitle,
					new Font("Tahoma", Font.PLAIN, 12), Color.GRAY, RectangleEdge.TOP,
					HorizontalAlignment.CENTER, VerticalAlignment.TOP,
					RectangleInsets.ZERO_INSETS));
		}
		if (this.datesSubtitle != null) {
			this.jfreechart.addSubtitle(new TextTitle(this.datesSubtitle,
					new Font("Tahoma", Font.PLAIN, 12), Color.GRAY, RectangleEdge.TOP,
					HorizontalAlignment.CENTER, VerticalAlignment.TOP,
					RectangleInsets.ZERO_INSETS));
		}
		if (this.trainsListSubtitle != null) {
			this.jfreechart.addSubtitle(new TextTitle(this.trainsListSubtitle,
					new Font("Tahoma", Font.PLAIN, 12), Color.GRAY, RectangleEdge.TOP,
					HorizontalAlignment.CENTER, VerticalAlignment.TOP,
					RectangleInsets.ZERO_INSETS));
		}
	}

	protected ChartPanel createDataAndChart() {
		// The same dataset instance goes into the chart, so changes made to it later show on the
		// chart.
		if (dataset == null) {
			dataset = new DefaultCategoryDataset();
		}

		// Vertical stacked bars with a legend but no tooltips or URLs; both axis labels start
		// empty and the category axis label is set from the bundle below.
		this.jfreechart = ChartFactory.createStackedBarChart(
				this.title, "", "", dataset,
				PlotOrientation.VERTICAL, true, false, false);

		this.jfreechart.setBackgroundPaint(Color.white);

		// These run only after jfreechart is assigned, since updateTitle returns early while it is
		// null.
		this.updateDatasetAndRenderer();
		this.updateTitle();

		CategoryPlot plot = this.jfreechart.getCategoryPlot();
		plot.setBackgroundPaint(Color.lightGray);

		plot.setRangeGridlinePaint(Color.white);
		plot.setRangeGridlineStroke(new BasicStroke(1.0f));

		CategoryAxis axis = plot.getDomainAxis();
		// Category labels are drawn rotated 90 degrees, which keeps many or long labels from
		// overlapping.
		axis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		axis.setLabel(testi.getString("StatisticheStazioneGrafico.treni"));

		// The cast holds for the stacked bar renderer that createStackedBarChart installs, as long
		// as updateDatasetAndRenderer keeps a BarRenderer.
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(false);
		renderer.setBarPainter(new StandardBarPainter());
		ChartPanel distChartPanel = new ChartPanel(jfreechart);
		// A minimum of 0 and a large maximum make ChartPanel draw at the panel's real size, up to
		// 7680 by 4320, instead of scaling an image drawn at a fixed size.
		distChartPanel.setMinimumDrawWidth(0);
		distChartPanel.setMinimumDrawHeight(0);
		distChartPanel.setMaximumDrawWidth(7680);
		distChartPanel.setMaximumDrawHeight(4320);
		distChartPanel.setBackground(Color.WHITE);
		return distChartPanel;
	}

	/**
	 * Shows the legend on the right edge in descending item order with no frame, or hides it;
	 * needs initialize to have run, since jfreechart is read directly.
	 */
	protected void showLegend(boolean showLegend) {
		LegendTitle legend = this.jfreechart.getLegend();
		if (legend != null) {
			if (showLegend) {
				legend.setVisible(true);
				legend.setPosition(RectangleEdge.RIGHT);
				legend.setSortOrder(SortOrder.DESCENDING);
				legend.setFrame(BlockBorder.NONE);
				legend.setLegendItemGraphicAnchor(RectangleAnchor.CENTER);
				legend.setLegendItemGraphicLocation(RectangleAnchor.CENTER);
			} else {
				legend.setVisible(false);
			}
		}
	}

    /**
     * Holds the ChartPanel returned by createDataAndChart once initialize has run.
     */
    private JPanel jPanelGrafico;

    private void initComponents() {

        jPanelGrafico = new JPanel();

        GroupLayout jPanelGraficoLayout = new GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(jPanelGraficoLayout);
        jPanelGraficoLayout.setHorizontalGroup(
            jPanelGraficoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        jPanelGraficoLayout.setVerticalGroup(
            jPanelGraficoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanelGrafico, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanelGrafico, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

}
