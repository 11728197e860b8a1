/*
 * Shows, for the location chosen in the parent comparison window, one bar chart each for
 * departures, arrivals and stops, plus a table of the same per-train values across several
 * scenarios. The constructor builds the empty charts through initComponents and restores window
 * geometry from a shared settings section. createDatasets does the refresh: creaListaDatiConfronto
 * reads each scenario tab into a DatiConfronto2, then the selected location is resolved to an id,
 * each train's passage there is collected, and ElaborazioneStatisticheTreno computes the values
 * written into both the datasets and the table. Closing saves placement and divider positions, and
 * updateColors repaints the series in scenario tab order.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.IDTrenoFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Implements DocumentHandle so the application can close it through close(), which runs the same
 * saving path as the window's own close button.
 */
public class ConfrontoScenariFormLocalita extends BaseFrame implements DocumentHandle
{

	/**
	 * One dataset per chart; each scenario becomes a series keyed by its name and each train
	 * number a category.
	 */
	private DefaultCategoryDataset graficoArriviDataset,  graficoPartenzeDataset,  graficoSosteDataset;
	/**
	 * Kept as fields because createDatasets retitles and relabels these existing charts instead of
	 * building new ones.
	 */
	private JFreeChart graficoPartenze,  graficoArrivi,  graficoSoste;
	/**
	 * Declared as JPanel but constructed as ChartPanel in initComponents, which the casts at the
	 * end of createDatasets rely on.
	 */
	private JPanel jPanelArrivi,  jPanelPartenze,  jPanelSoste;
	private JScrollPane jScrollPane1;
	private JSplitPane jSplitPane1;
	private JSplitPane jSplitPaneBottom;
	private JSplitPane jSplitPaneTop;
	private JTable jTableStatistiche;
	/**
	 * Taken from the parent only after initComponents, so the chart builders called from there
	 * read confrontoScenari.testi directly while this field is still null.
	 */
	private ResourceBundle testi;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * The parent window's combo box, tabs, text fields and radio buttons are read on every
	 * refresh, so this form holds no copy of the user's choices.
	 */
	private ConfrontoScenari confrontoScenari;

	/** Creates new form ConfrontoScenariFormLocalita */
	public ConfrontoScenariFormLocalita(ConfrontoScenari confrontoScenari)
	{
		// The datasets and the parent reference must exist before initComponents, because it
		// builds the three charts from these datasets and the chart builders read the selected
		// location through confrontoScenari.
		interfacciaOrario = confrontoScenari.interfacciaOrario;
		graficoPartenzeDataset = new DefaultCategoryDataset();
		graficoArriviDataset = new DefaultCategoryDataset();
		graficoSosteDataset = new DefaultCategoryDataset();
		this.confrontoScenari = confrontoScenari;
		initComponents();
		testi = confrontoScenari.testi;
		setTitle(testi.getString("ConfrontoScenari.analisiPerLocalita"));
		// The settings section is created on first use; formWindowClosing later writes into the
		// same map without checking it, so this creation must come first.
		if (TrenoMain.defaultData.sections.get("ConfrontoScenariFormLocalita") == null)
			TrenoMain.defaultData.sections.put("ConfrontoScenariFormLocalita", new HashMap<>());
		Map settings = TrenoMain.defaultData.sections.get("ConfrontoScenariFormLocalita");
		WindowPlacement.restoreWindow(this, settings);
		// Saved divider positions are in pixels; when absent the dividers go to the middle, since
		// a double argument is a proportion of the split pane size.
		Integer mainDividerLocation = (Integer) settings.get("ConfrontoScenariFormLocalita.mainDividerLocation");
		Integer bottomDividerLocation = (Integer) settings.get("ConfrontoScenariFormLocalita.bottomDividerLocation");
		Integer topDividerLocation = (Integer) settings.get("ConfrontoScenariFormLocalita.topDividerLocation");
		if (mainDividerLocation != null)
			jSplitPane1.setDividerLocation(mainDividerLocation);
		else
			jSplitPane1.setDividerLocation(0.5);
		if (bottomDividerLocation != null)
			jSplitPaneBottom.setDividerLocation(bottomDividerLocation);
		else
			jSplitPaneBottom.setDividerLocation(0.5);
		if (topDividerLocation != null)
			jSplitPaneTop.setDividerLocation(topDividerLocation);
		else
			jSplitPaneTop.setDividerLocation(0.5);
		// The handler is given the table component, which createDatasets keeps across refreshes
		// and only gives a new model.
		new TableClipboardHandler(jTableStatistiche);
	}

	/**
	 * Builds the departures bar chart with the legend on and tooltips and URLs off, stores it in
	 * its field and returns it. The title embeds the location selected in the parent's combo box,
	 * which must have a selection when the form is built. Range ticks are integers, bars are flat
	 * without outlines, and train-number categories are rotated 90 degrees so long lists fit.
	 */
	private JFreeChart creaGraficoPartenze(CategoryDataset dataset)
	{
		String nomeLocalita = confrontoScenari.jComboBoxLocalita.getSelectedItem().toString();
		// The range label "I [%]" is replaced by createDatasets on each refresh according to the
		// statistic tab.
		graficoPartenze = ChartFactory.createBarChart(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.confrontoPartenze"), nomeLocalita), confrontoScenari.testi.getString("ConfrontoScenariForm.numeroTreno"), "I [%]", dataset, PlotOrientation.VERTICAL, true, false, false);
		graficoPartenze.setBackgroundPaint(Color.white);
		CategoryPlot plot = (CategoryPlot) graficoPartenze.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);
		NumberAxis plat = ((NumberAxis) plot.getRangeAxis());
		plat.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(false);
		renderer.setBarPainter(new StandardBarPainter());
		CategoryAxis plax = plot.getDomainAxis();
		plax.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		return graficoPartenze;
	}

	/**
	 * Same setup as creaGraficoPartenze for the arrivals chart; only the title key and the target
	 * field differ.
	 */
	private JFreeChart creaGraficoArrivi(CategoryDataset dataset)
	{
		String nomeLocalita = confrontoScenari.jComboBoxLocalita.getSelectedItem().toString();
		graficoArrivi = ChartFactory.createBarChart(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.confrontoArrivi"), nomeLocalita), confrontoScenari.testi.getString("ConfrontoScenariForm.numeroTreno"), "I [%]", dataset, PlotOrientation.VERTICAL, true, false, false);
		graficoArrivi.setBackgroundPaint(Color.white);
		CategoryPlot plot = (CategoryPlot) graficoArrivi.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);
		NumberAxis plat = ((NumberAxis) plot.getRangeAxis());
		plat.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(false);
		renderer.setBarPainter(new StandardBarPainter());
		CategoryAxis plax = plot.getDomainAxis();
		plax.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		return graficoArrivi;
	}

	/**
	 * Same setup as creaGraficoPartenze for the stops chart; only the title key and the target
	 * field differ.
	 */
	private JFreeChart creaGraficoSoste(CategoryDataset dataset)
	{
		String nomeLocalita = confrontoScenari.jComboBoxLocalita.getSelectedItem().toString();
		graficoSoste = ChartFactory.createBarChart(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.confrontoSoste"), nomeLocalita), confrontoScenari.testi.getString("ConfrontoScenariForm.numeroTreno"), "I [%]", dataset, PlotOrientation.VERTICAL, true, false, false);
		graficoSoste.setBackgroundPaint(Color.white);
		CategoryPlot plot = (CategoryPlot) graficoSoste.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);
		NumberAxis plat = ((NumberAxis) plot.getRangeAxis());
		plat.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(false);
		renderer.setBarPainter(new StandardBarPainter());
		CategoryAxis plax = plot.getDomainAxis();
		plax.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		return graficoSoste;
	}

	@SuppressWarnings("unchecked")
	protected boolean createDatasets()
	{
		String nomeLocalita = confrontoScenari.jComboBoxLocalita.getSelectedItem().toString();
		graficoPartenzeDataset.clear();
		graficoPartenze.setTitle(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.confrontoPartenze"), nomeLocalita));
		graficoArriviDataset.clear();
		graficoArrivi.setTitle(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.confrontoArrivi"), nomeLocalita));
		graficoSosteDataset.clear();
		graficoSoste.setTitle(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.confrontoSoste"), nomeLocalita));
		if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0)
		{
			CategoryPlot plot;
			plot = (CategoryPlot) graficoPartenze.getPlot();
			plot.getRangeAxis().setLabel(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.I"), confrontoScenari.getI()));
			plot = (CategoryPlot) graficoArrivi.getPlot();
			plot.getRangeAxis().setLabel(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.I"), confrontoScenari.getI()));
			plot = (CategoryPlot) graficoSoste.getPlot();
			plot.getRangeAxis().setLabel(MessageFormat.format(confrontoScenari.testi.getString("ConfrontoScenariForm.I"), confrontoScenari.getI()));
		}
		if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 1)
		{
			CategoryPlot plot;
			// Within the mean tab, jRadioButtonMediaNN selects the NNM label and any other choice
			// gets the M label.
			if (confrontoScenari.jRadioButtonMediaNN.isSelected())
			{
				plot = (CategoryPlot) graficoPartenze.getPlot();
				plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.NNM"));
				plot = (CategoryPlot) graficoArrivi.getPlot();
				plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.NNM"));
				plot = (CategoryPlot) graficoSoste.getPlot();
				plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.NNM"));
			} else
			{
				plot = (CategoryPlot) graficoPartenze.getPlot();
				plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.M"));
				plot = (CategoryPlot) graficoArrivi.getPlot();
				plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.M"));
				plot = (CategoryPlot) graficoSoste.getPlot();
				plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.M"));
			}
		}
		if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 2)
		{
			CategoryPlot plot;
			plot = (CategoryPlot) graficoPartenze.getPlot();
			plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.Sum"));
			plot = (CategoryPlot) graficoArrivi.getPlot();
			plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.Sum"));
			plot = (CategoryPlot) graficoSoste.getPlot();
			plot.getRangeAxis().setLabel(confrontoScenari.testi.getString("ConfrontoScenariForm.Sum"));
		}
		List<DatiConfronto2> datiConRet = creaListaDatiConfronto();
		if (datiConRet == null)
			return false;
		IDatiTipoCodice tipoCodice = confrontoScenari.tipoCodice;
		// Maps the selected name back to a location id by comparing each location's description
		// under the chosen code type; if several match, the last one visited wins, and if none
		// matches idLocalita stays 0.
		Map localitaMap = interfacciaOrario.getLocalita().getLocalitaMap();
		int idLocalita = 0;
		for (Iterator it = localitaMap.values().iterator(); it.hasNext();)
		{
			DatiLocalita dl = (DatiLocalita) it.next();
			if (!nomeLocalita.equals(dl.getDescrizione(tipoCodice)))
				continue;
			idLocalita = dl.idLocalita;
		}
		// mediaNonNeg is true only on the mean tab with jRadioButtonMedia selected, the one case
		// where both the M and DS maps below are filled.
		boolean mediaNonNeg = false;
		if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 1 && confrontoScenari.jRadioButtonMedia.isSelected())
			mediaNonNeg = true;
		DefaultTableModel tableModel = new DefaultTableModel();
		// Column 0 holds the train number; with two scenarios the table has 2*6+1 = 13 columns in
		// the mean-with-deviation mode and 2*3+1 = 7 otherwise.
		int numGruppi = datiConRet.size();
		// with the mean, each scenario also gets a standard deviation column per statistic
		if (mediaNonNeg)
			tableModel.setColumnCount(numGruppi * 6 + 1);
		else
			tableModel.setColumnCount(numGruppi * 3 + 1);
		// rowCount counts rows added so far; i is the scenario index that fixes each scenario's
		// block of columns.
		int rowCount = 0;
		int i = 0;
		for (Iterator it = datiConRet.iterator(); it.hasNext();)
		{
			DatiConfronto2 dc = (DatiConfronto2) it.next();
			// Collects each selected train's passage at the chosen location. File scenarios store
			// whatever leggiPassaggio returns for trains found in the file, while timetable
			// scenarios skip trains with no path entry at this location.
			for (String numTreno : dc.setTreni)
			{
				if (dc.nomeFile != null)
				{
					IDTrenoFile idTreno = dc.interfacciaFile.leggiIDTrenoDaNumero(numTreno);
					if (idTreno == null)
						continue;
					int passaggio = dc.interfacciaFile.leggiPassaggio(idTreno, idLocalita, 1);
					dc.mapTrenoPassaggio.put(idTreno, new Integer(passaggio));
				}
				else
				{
					TrenoRiferimento t = confrontoScenari.interfacciaOrario.getTrains().findTrain(numTreno);
					if (t == null)
						continue;
					DatiPercorsoLocalita dpl = confrontoScenari.interfacciaOrario.getPercorsi().getPassaggioLocalita(t, idLocalita);
					if (dpl != null)
						dc.mapTrenoPassaggio.put(t, new Integer(dpl.passaggio));
				}
			}
			// The stop limits default to the full int range, so an empty or non-numeric field
			// leaves that side unbounded instead of raising an error.
			int limiteSuperioreSoste = Integer.MAX_VALUE;
			int limiteInferioreSoste = Integer.MIN_VALUE;
			try
			{
				limiteInferioreSoste = Integer.parseInt(confrontoScenari.jTextArriviSosteBottom.getText());
			} catch (NumberFormatException e)
			{
			}
			try
			{
				limiteSuperioreSoste = Integer.parseInt(confrontoScenari.jTextArriviSosteTop.getText());
			} catch (NumberFormatException e)
			{
			}
			// Each elaboration is built only when its slot is empty, and must be loaded after
			// mapTrenoPassaggio is filled above because caricaDati receives that map. Kinds 1, 2
			// and 3 go into slots 0, 1 and 2, which feed the departures, arrivals and stops maps.
			if (dc.elaborazioneStatistiche[0] == null)
			{
				dc.elaborazioneStatistiche[0] = new ElaborazioneStatisticheTreno();
				dc.elaborazioneStatistiche[0].caricaDati(dc.interfacciaFile, confrontoScenari.con, dc.mapTrenoPassaggio, 1, dc.giornoInizio, dc.giornoFine, dc.giornateOK, limiteSuperioreSoste, limiteInferioreSoste);
			}
			if (dc.elaborazioneStatistiche[1] == null)
			{
				dc.elaborazioneStatistiche[1] = new ElaborazioneStatisticheTreno();
				dc.elaborazioneStatistiche[1].caricaDati(dc.interfacciaFile, confrontoScenari.con, dc.mapTrenoPassaggio, 2, dc.giornoInizio, dc.giornoFine, dc.giornateOK, limiteSuperioreSoste, limiteInferioreSoste);
			}
			if (dc.elaborazioneStatistiche[2] == null)
			{
				dc.elaborazioneStatistiche[2] = new ElaborazioneStatisticheTreno();
				dc.elaborazioneStatistiche[2].caricaDati(dc.interfacciaFile, confrontoScenari.con, dc.mapTrenoPassaggio, 3, dc.giornoInizio, dc.giornoFine, dc.giornateOK, limiteSuperioreSoste, limiteInferioreSoste);
			}
			int soglia = confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0 ? Integer.parseInt(confrontoScenari.jTextIndicatoreI.getText()) : 0;
			Map mapI_partenze = dc.elaborazioneStatistiche[0].statisticaI(soglia, dc.taglioCode);
			Map mapI_arrivi = dc.elaborazioneStatistiche[1].statisticaI(soglia, dc.taglioCode);
			Map mapI_soste = dc.elaborazioneStatistiche[2].statisticaI(soglia, dc.taglioCode);
			Map mapM_partenze = null,  mapDS_partenze = null;
			Map mapM_arrivi = null,  mapDS_arrivi = null;
			Map mapM_soste = null,  mapDS_soste = null;
			// With the plain mean, the standard deviation is computed against that same mean map;
			// otherwise the NonNeg means are used and the DS maps stay null, which is fine because
			// they are read only when mediaNonNeg is true, and that requires this same radio
			// button.
			if (confrontoScenari.jRadioButtonMedia.isSelected())
			{
				mapM_partenze = dc.elaborazioneStatistiche[0].statisticaM(dc.taglioCode);
				mapDS_partenze = dc.elaborazioneStatistiche[0].statisticaDS(dc.taglioCode, mapM_partenze);
				mapM_arrivi = dc.elaborazioneStatistiche[1].statisticaM(dc.taglioCode);
				mapDS_arrivi = dc.elaborazioneStatistiche[1].statisticaDS(dc.taglioCode, mapM_arrivi);
				mapM_soste = dc.elaborazioneStatistiche[2].statisticaM(dc.taglioCode);
				mapDS_soste = dc.elaborazioneStatistiche[2].statisticaDS(dc.taglioCode, mapM_soste);
			} else
			{
				mapM_partenze = dc.elaborazioneStatistiche[0].statisticaMNonNeg(dc.taglioCode);
				mapM_arrivi = dc.elaborazioneStatistiche[1].statisticaMNonNeg(dc.taglioCode);
				mapM_soste = dc.elaborazioneStatistiche[2].statisticaMNonNeg(dc.taglioCode);
			}
			Map mapSum_partenze = dc.elaborazioneStatistiche[0].statisticaSum(dc.taglioCode);
			Map mapSum_arrivi = dc.elaborazioneStatistiche[1].statisticaSum(dc.taglioCode);
			Map mapSum_soste = dc.elaborazioneStatistiche[2].statisticaSum(dc.taglioCode);
			// Rows are keyed by train number text, so the same train from different scenarios
			// shares one row and each scenario fills its own columns.
			for (Iterator it2 = dc.mapTrenoPassaggio.keySet().iterator(); it2.hasNext();)
			{
				TrenoRiferimento t = (TrenoRiferimento) it2.next();
				String numTreno;
				if (dc.nomeFile != null)
					numTreno = dc.interfacciaFile.getNumeroTreno(t);
				else
					numTreno = interfacciaOrario.getTrains().getNumeroTreno(t);
				// Linear search over rows already added; for a train not yet listed a row is
				// appended and its number written to column 0.
				int riga = -1;
				for (int r = 0; r < rowCount; r++)
					if (tableModel.getValueAt(r, 0).toString().equals(numTreno))
						riga = r;
				if (riga < 0)
				{
					riga = rowCount++;
					Object[] nuovaRiga = new Object[3 * numGruppi + 1];
					tableModel.addRow(nuovaRiga);
					tableModel.setValueAt(numTreno, riga, 0);
				}
				if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0)
				{
					// The scenario name is the series and the train number the category, so two
					// scenarios with the same label write into the same series.
					graficoPartenzeDataset.addValue((Number) mapI_partenze.get(t), dc.nomeScenario, numTreno);
					graficoArriviDataset.addValue((Number) mapI_arrivi.get(t), dc.nomeScenario, numTreno);
					graficoSosteDataset.addValue((Number) mapI_soste.get(t), dc.nomeScenario, numTreno);
					tableModel.setValueAt(mapI_partenze.get(t), riga, i * 3 + 1);
					tableModel.setValueAt(mapI_arrivi.get(t), riga, i * 3 + 2);
					tableModel.setValueAt(mapI_soste.get(t), riga, i * 3 + 3);
				}
				if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 1)
				{
					graficoPartenzeDataset.addValue((Number) mapM_partenze.get(t), dc.nomeScenario, numTreno);
					graficoArriviDataset.addValue((Number) mapM_arrivi.get(t), dc.nomeScenario, numTreno);
					graficoSosteDataset.addValue((Number) mapM_soste.get(t), dc.nomeScenario, numTreno);
					// Here scenario i owns columns i*6+1 to i*6+6, alternating value and standard
					// deviation; for i=1 that is columns 7 to 12.
					if (mediaNonNeg)
					{
						tableModel.setValueAt(mapM_partenze.get(t), riga, i * 6 + 1);
						tableModel.setValueAt(mapDS_partenze.get(t), riga, i * 6 + 2);
						tableModel.setValueAt(mapM_arrivi.get(t), riga, i * 6 + 3);
						tableModel.setValueAt(mapDS_arrivi.get(t), riga, i * 6 + 4);
						tableModel.setValueAt(mapM_soste.get(t), riga, i * 6 + 5);
						tableModel.setValueAt(mapDS_soste.get(t), riga, i * 6 + 6);
					} else
					{
						tableModel.setValueAt(mapM_partenze.get(t), riga, i * 3 + 1);
						tableModel.setValueAt(mapM_arrivi.get(t), riga, i * 3 + 2);
						tableModel.setValueAt(mapM_soste.get(t), riga, i * 3 + 3);
					}
				}
				if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 2)
				{
					graficoPartenzeDataset.addValue((Number) mapSum_partenze.get(t), dc.nomeScenario, numTreno);
					graficoArriviDataset.addValue((Number) mapSum_arrivi.get(t), dc.nomeScenario, numTreno);
					graficoSosteDataset.addValue((Number) mapSum_soste.get(t), dc.nomeScenario, numTreno);
					tableModel.setValueAt(mapSum_partenze.get(t), riga, i * 3 + 1);
					tableModel.setValueAt(mapSum_arrivi.get(t), riga, i * 3 + 2);
					tableModel.setValueAt(mapSum_soste.get(t), riga, i * 3 + 3);
				}
			}
			i++;
		}
		// Headers are set after setModel because the table rebuilds its columns from the new
		// model, which would discard headers set earlier.
		jTableStatistiche.setModel(tableModel);
		jTableStatistiche.getColumnModel().getColumn(0).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.numeroTreno"));
		// i now equals the number of scenarios processed, so every block of columns gets its
		// labels.
		for (int j = 0; j < i; j++)
		{
			if (mediaNonNeg)
			{
				jTableStatistiche.getColumnModel().getColumn(j * 6 + 1).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.partenze"));
				jTableStatistiche.getColumnModel().getColumn(j * 6 + 2).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.partenzeDS"));
				jTableStatistiche.getColumnModel().getColumn(j * 6 + 3).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.arrivi"));
				jTableStatistiche.getColumnModel().getColumn(j * 6 + 4).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.arriviDS"));
				jTableStatistiche.getColumnModel().getColumn(j * 6 + 5).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.soste"));
				jTableStatistiche.getColumnModel().getColumn(j * 6 + 6).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.sosteDS"));
			} else
			{
				jTableStatistiche.getColumnModel().getColumn(j * 3 + 1).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.partenze"));
				jTableStatistiche.getColumnModel().getColumn(j * 3 + 2).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.arrivi"));
				jTableStatistiche.getColumnModel().getColumn(j * 3 + 3).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.soste"));
			}
		}
		((ChartPanel) jPanelPartenze).setMinimumDrawWidth(0);
		((ChartPanel) jPanelPartenze).setMinimumDrawHeight(0);
		((ChartPanel) jPanelPartenze).setMaximumDrawWidth(7680);
		((ChartPanel) jPanelPartenze).setMaximumDrawHeight(4320);
		((ChartPanel) jPanelArrivi).setMinimumDrawWidth(0);
		((ChartPanel) jPanelArrivi).setMinimumDrawHeight(0);
		((ChartPanel) jPanelArrivi).setMaximumDrawWidth(7680);
		((ChartPanel) jPanelArrivi).setMaximumDrawHeight(4320);
		((ChartPanel) jPanelSoste).setMinimumDrawWidth(0);
		((ChartPanel) jPanelSoste).setMinimumDrawHeight(0);
		((ChartPanel) jPanelSoste).setMaximumDrawWidth(7680);
		((ChartPanel) jPanelSoste).setMaximumDrawHeight(4320);
		return true;
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		// The charts are created first because each ChartPanel is built around one. The vertical
		// jSplitPane1 puts departures and arrivals side by side on top and stops beside the
		// statistics table underneath.
		jSplitPane1 = new JSplitPane();
		jSplitPaneTop = new JSplitPane();
		jPanelPartenze = new ChartPanel(creaGraficoPartenze(graficoPartenzeDataset));
		jPanelArrivi = new ChartPanel(creaGraficoArrivi(graficoArriviDataset));
		jSplitPaneBottom = new JSplitPane();
		jPanelSoste = new ChartPanel(creaGraficoSoste(graficoSosteDataset));
		jScrollPane1 = new JScrollPane();
		jTableStatistiche = new JTable();
		// Closing disposes the window, but the listener below saves placement and dividers first.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter()
		{

			@Override
			public void windowClosing(WindowEvent evt)
			{
				formWindowClosing(evt);
			}
		});
		// These divider positions are only initial values; the constructor then applies saved or
		// centred ones.
		jSplitPane1.setDividerLocation(50);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane1.setResizeWeight(0.5);
		jSplitPaneTop.setDividerLocation(200);
		jSplitPaneTop.setResizeWeight(0.5);
		// The gaps in these layouts set the chart panels' preferred sizes used by pack().
		GroupLayout jPanelPartenzeLayout = new GroupLayout(jPanelPartenze);
		jPanelPartenze.setLayout(jPanelPartenzeLayout);
		jPanelPartenzeLayout.setHorizontalGroup(
			jPanelPartenzeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 0, Short.MAX_VALUE)
		);
		jPanelPartenzeLayout.setVerticalGroup(
			jPanelPartenzeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 47, Short.MAX_VALUE)
		);
		jSplitPaneTop.setLeftComponent(jPanelPartenze);
		GroupLayout jPanelArriviLayout = new GroupLayout(jPanelArrivi);
		jPanelArrivi.setLayout(jPanelArriviLayout);
		jPanelArriviLayout.setHorizontalGroup(
			jPanelArriviLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 614, Short.MAX_VALUE)
		);
		jPanelArriviLayout.setVerticalGroup(
			jPanelArriviLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 47, Short.MAX_VALUE)
		);
		jSplitPaneTop.setRightComponent(jPanelArrivi);
		jSplitPane1.setLeftComponent(jSplitPaneTop);
		jSplitPaneBottom.setDividerLocation(200);
		jSplitPaneBottom.setResizeWeight(0.5);
		GroupLayout jPanelSosteLayout = new GroupLayout(jPanelSoste);
		jPanelSoste.setLayout(jPanelSosteLayout);
		jPanelSosteLayout.setHorizontalGroup(
			jPanelSosteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 0, Short.MAX_VALUE)
		);
		jPanelSosteLayout.setVerticalGroup(
			jPanelSosteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 410, Short.MAX_VALUE)
		);
		jSplitPaneBottom.setLeftComponent(jPanelSoste);
		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
		jTableStatistiche.setAutoCreateRowSorter(true);
		// Starts with an empty model until the first createDatasets call.
		jTableStatistiche.setModel(new DefaultTableModel(
			new Object[][]
			{
			},
			new String[]
			{
			}));
		jScrollPane1.setViewportView(jTableStatistiche);
		jSplitPaneBottom.setRightComponent(jScrollPane1);
		jSplitPane1.setRightComponent(jSplitPaneBottom);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(jSplitPane1)
			.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(jSplitPane1)
			.addContainerGap())
		);
		pack();
	}

	/**
	 * Writes window placement and the three divider positions into the section the constructor
	 * created, then disposes the window. The event is not used, which lets close() pass null.
	 */
	final void formWindowClosing(WindowEvent evt)
	{
		Map settings = TrenoMain.defaultData.sections.get("ConfrontoScenariFormLocalita");
		WindowPlacement.saveWindowState(this, settings);
		settings.put("ConfrontoScenariFormLocalita.mainDividerLocation", new Integer(jSplitPane1.getDividerLocation()));
		settings.put("ConfrontoScenariFormLocalita.bottomDividerLocation", new Integer(jSplitPaneBottom.getDividerLocation()));
		settings.put("ConfrontoScenariFormLocalita.topDividerLocation", new Integer(jSplitPaneTop.getDividerLocation()));
		dispose();
	}

	/**
	 * Crea la lista di dati, impostando i campi base manuali e inizializzando
	 * le interfacce file o i set di treni. Controlla inoltre i
	 * parametri numerici immessi.
	 */
	private List<DatiConfronto2> creaListaDatiConfronto()
	{
		// Returns null after an error dialog at the first scenario that fails; otherwise one entry
		// per scenario tab in tab order, the order createDatasets uses for table columns and
		// series.
		List<DatiConfronto2> datiConRet = new ArrayList();
		for (int i = 0; i < confrontoScenari.jTabbedScenari.getComponentCount(); i++)
		{
			// Every tab component is expected to be a PanelDatiScenario.
			PanelDatiScenario pds = (PanelDatiScenario) confrontoScenari.jTabbedScenari.getComponentAt(i);
			try
			{
				DatiConfronto2 dc = new DatiConfronto2();
				dc.nomeScenario = pds.jTextEtichetta.getText();
				// An empty label becomes the localized scenario word plus the 1-based tab
				// position, so the third tab gets number 3.
				if (dc.nomeScenario.equals(""))
					dc.nomeScenario = confrontoScenari.testi.getString("ConfrontoScenari.scenario") + " " + (i + 1);
				if (pds.isUsaFile())
					dc.nomeFile = pds.jTextNomeFile.getText();
				else
					dc.nomeFile = null;
				// An empty queue cut means no cut (Integer.MAX_VALUE); any other non-integer text
				// goes to the NumberFormatException handler below.
				String tagliocodestr = pds.jTextTaglioCode.getText();
				if (tagliocodestr.isEmpty())
					dc.taglioCode = Integer.MAX_VALUE;
				else
					dc.taglioCode = Integer.parseInt(tagliocodestr);
				if (dc.nomeFile == null)
				{
					dc.setTreni.addAll(pds.getNumeriTrenoSelezionatiAsList(false, null));
					// The weekday filter is computed relative to the base scenario's start date.
					Date dataORInizio = confrontoScenari.trenoBase.scenario.dataInizio;
					dc.giornoInizio = pds.getGiornoCircolatoDa();
					dc.giornoFine = pds.getGiornoCircolatoA();
					boolean[] giornateOK = new boolean[7];
					giornateOK[0] = pds.jCheckLunedi.isSelected();
					giornateOK[1] = pds.jCheckMartedi.isSelected();
					giornateOK[2] = pds.jCheckMercoledi.isSelected();
					giornateOK[3] = pds.jCheckGiovedi.isSelected();
					giornateOK[4] = pds.jCheckVenerdi.isSelected();
					giornateOK[5] = pds.jCheckSabato.isSelected();
					giornateOK[6] = pds.jCheckDomenica.isSelected();
					// One flag per day of the inclusive range, so days 3 to 9 give 7 entries. If
					// giornoFine is below giornoInizio - 1 the size is negative and the
					// NegativeArraySizeException handler reports a number error.
					dc.giornateOK = new boolean[dc.giornoFine - dc.giornoInizio + 1];
					Calendar d = new GregorianCalendar();
					d.setTime(dataORInizio);
					// Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7.
					int giornoDellaSet = d.get(Calendar.DAY_OF_WEEK);
					for (int u = 0; u < dc.giornoFine - dc.giornoInizio + 1; u++)
					{
						// Converts the offset giornoInizio + u from the start date to a Calendar
						// weekday: with a Monday start (2), giornoInizio 0 and u 0 give
						// (2+0+0-1)%7+1 = 2, Monday, while giornoInizio 1 gives 3, Tuesday. A
						// negative sum can give a value outside 1..7, which the default case
						// treats as an excluded day.
						switch((giornoDellaSet + u + dc.giornoInizio - 1) % 7 + 1)
						{
							case Calendar.MONDAY:
								dc.giornateOK[u] = giornateOK[0];
								break;
							case Calendar.TUESDAY:
								dc.giornateOK[u] = giornateOK[1];
								break;
							case Calendar.WEDNESDAY:
								dc.giornateOK[u] = giornateOK[2];
								break;
							case Calendar.THURSDAY:
								dc.giornateOK[u] = giornateOK[3];
								break;
							case Calendar.FRIDAY:
								dc.giornateOK[u] = giornateOK[4];
								break;
							case Calendar.SATURDAY:
								dc.giornateOK[u] = giornateOK[5];
								break;
							case Calendar.SUNDAY:
								dc.giornateOK[u] = giornateOK[6];
								break;
							default:
								dc.giornateOK[u] = false;
						}
					}
				} else
				{
					// A file that fails to load, or raises ScenarioMismatchException, stops the
					// whole list with its own error dialog.
					dc.interfacciaFile = InterfacciaFile.createNew(new File(pds.jTextNomeFile.getText()), interfacciaOrario, true);
					try
					{
						dc.interfacciaFile.caricaFile();
					} catch (InterfacciaFileException e)
					{
						Dialogs.showMessageWithType(this, testi.getString("ConfrontoScenari.erroreFile"), "", Dialogs.ERROR_MESSAGE_TYPE);
						return null;
					} catch (ScenarioMismatchException e)
					{
						Dialogs.showMessageWithType(this, testi.getString("ConfrontoScenari.erroreScenarioMismatch"), "", Dialogs.ERROR_MESSAGE_TYPE);
						return null;
					}
					// Train numbers are resolved through the loaded file, and this branch sets no
					// weekday filter.
					dc.setTreni.addAll(pds.getNumeriTrenoSelezionatiAsList(true, dc.interfacciaFile));
					dc.giornoInizio = pds.getGiornoCircolatoDa();
					dc.giornoFine = pds.getGiornoCircolatoA();
				}
				datiConRet.add(dc);
			} catch (NumberFormatException nfe)
			{
				Dialogs.showMessageWithType(this, confrontoScenari.testi.getString("ConfrontoScenariForm.erroreNumero"), "", Dialogs.ERROR_MESSAGE_TYPE);
				return null;
			} catch (NegativeArraySizeException e)
			{
				Dialogs.showMessageWithType(this, confrontoScenari.testi.getString("ConfrontoScenariForm.erroreNumero"), "", Dialogs.ERROR_MESSAGE_TYPE);
				return null;
			}
		}
		return datiConRet;
	}

	@Override
	public void print()
	{
	}

	@Override
	public void save()
	{
	}

	@Override
	public void close()
	{
		// Runs the same save-and-dispose path as the window close button.
		formWindowClosing(null);
	}

	/**
	 * Gives series i in all three charts the colour of scenario tab i, skipping tabs without a
	 * colour so they keep the renderer default. Series indices follow the order in which scenario
	 * names were first added to the datasets, so the match holds when every scenario added values
	 * in tab order.
	 */
	void updateColors()
	{
		CategoryPlot pl1 = (CategoryPlot) graficoArrivi.getPlot();
		CategoryPlot pl2 = (CategoryPlot) graficoPartenze.getPlot();
		CategoryPlot pl3 = (CategoryPlot) graficoSoste.getPlot();
		CategoryItemRenderer lcr1 = pl1.getRenderer();
		CategoryItemRenderer lcr2 = pl2.getRenderer();
		CategoryItemRenderer lcr3 = pl3.getRenderer();
		for (int i = 0; i < confrontoScenari.jTabbedScenari.getComponentCount(); i++)
		{
			Color c = ((PanelDatiScenario) confrontoScenari.jTabbedScenari.getComponentAt(i)).coloreScenario.getColor();
			if (c != null)
			{
				lcr1.setSeriesPaint(i, c);
				lcr2.setSeriesPaint(i, c);
				lcr3.setSeriesPaint(i, c);
			}
		}
	}
}
