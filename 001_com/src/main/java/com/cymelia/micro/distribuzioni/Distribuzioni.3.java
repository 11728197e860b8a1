package com.cymelia.micro.distribuzioni;

import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.HistogramChartPanel;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

@SuppressWarnings("serial")
public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle
{
	void fireTrainBundlesModificati()
	{
		// Bundle di ritardo di treni modificati.
		this.updateAssignTM();
	}

	private TimetableInterface interfacciaOrario;

	final void addRemoveSelectedStationsGroup(boolean addFlag)
	{
		final int selectedIndex = jListStationLoadFactor.getSelectedIndex();
		// Index 0 of the list acts as "all groups". Any other index i maps to descriptor i-1 of
		// the station load factor list, and negative indexes are ignored.
		if (selectedIndex > ColumnDescriptor
				.getListDescrittoriStationLoadFactor(interfacciaOrario).size() || selectedIndex < 0)
		{
			return;
		}
		if (selectedIndex == 0)
		{ // Seleziona o deseleziona tutti i gruppi di stazioni
			// The selection is cleared first, so "add all" never leaves a descriptor in twice and
			// "remove all" leaves the selection empty.
			colonneSelezionate.clear();
			if (addFlag)
			{
				colonneSelezionate.addAll(ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario));
			}
		}
		else
		{
			ColumnDescriptor cd = ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario).get(selectedIndex - 1);
			if (addFlag)
			{
				colonneSelezionate.add(cd);
			}
			else
			{
				colonneSelezionate.remove(cd);
			}

		}
		// Every change to the selection rebuilds the load factor data straight away.
		aggiornaDatiLoadFactor();
	}

	private void aggiornaListaGruppiStazioni()
	{
		jListStationLoadFactor.removeAll();
		LinkedList<JCheckBox> list = new LinkedList<>();
		for (ColumnDescriptor cd : ColumnDescriptor
				.getListDescrittoriStationLoadFactor(interfacciaOrario))
		{
			String str;
			// The descriptor with value 0 gets the departure-station caption instead of a
			// description based on the current code type.
			if (cd.getValue() == 0)
			{
				str = testi.getString("Distribuzioni.stazionePartenza");
			}
			else
			{
				str = cd.getDescription(tipoCodiceModel.getSelectedItem());
			}
			// A missing description becomes an empty caption so the checkbox can still be built.
			if (str == null)
			{
				str = "";
			}
			JCheckBox item = new JCheckBox(str);
			// Each checkbox starts out reflecting whether its descriptor is in colonneSelezionate.
			item.setSelected(colonneSelezionate.contains(cd));
			item.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					final JCheckBox jchkbox = ((JCheckBox) e.getSource());
					final int selectedIndex = jListStationLoadFactor.getSelectedIndex();
					// The state change is applied only while a list row is selected, because the
					// selected index decides which group is added or removed.
					if (selectedIndex >= 0)
					{
						addRemoveSelectedStationsGroup(jchkbox.isSelected());
					}
				}
			});
			list.add(item);
		}
		jListStationLoadFactor.setListData(list.toArray(new JCheckBox[list.size()]));
	}

	/**
	 * Restituisce la lista dei Descrittori di Colonne selezionati.
	 */
	private List<ColumnDescriptor> getDescrittoriColonneSelezionate()
	{
		// The result follows the order of the full descriptor list, not the order in which columns
		// were selected.
		List<ColumnDescriptor> out = new LinkedList<>();
		for (ColumnDescriptor cd : ColumnDescriptor
				.getListDescrittoriStationLoadFactor(interfacciaOrario))
		{
			if (colonneSelezionate.contains(cd))
			{
				out.add(cd);
			}
		}
		return out;
	}

	private Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> getMapTreni()
	{
		return trainBundlesDefinitionPanel.getMapTreni();
	}

	private Map<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> getMapTreniInversa()
	{
		return trainBundlesDefinitionPanel.getMapTreniInversa();
	}

	/**
	 * Restituisce la mappa delle colonne assegnate ai TrainBundles.
	 * 
	 * @param descrittori
	 *            indica la lista di colonne per cui considerare l'operazione
	 * @param considerDay
	 *            se non null, considera solo le stazioni presenti tra i
	 *            descrittori e la fascia oraria richiesta.
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getTrainBundlesUsages(boolean includiModificati,
			List<ColumnDescriptor> descrittori, Boolean considerDay)
	{
		/*
		 * HashMap dei descrittori di colonna, con chiave l'ordinale della
		 * colonna e valore il descrittore di colonna.
		 */
		Map<Integer, ColumnDescriptor> descrittoriMap = new HashMap<>();
		// One descriptor that is not a station load factor is enough to treat the whole list as
		// the Peak/OffPeak pair for this call.
		boolean descrittoriNonSonoStazioni = false;
		for (ColumnDescriptor colonna : descrittori)
		{
			if (!colonna.isStationLoadFactor())
			{
				descrittoriNonSonoStazioni = true;
			}
			// The descriptors are keyed by their value. If two share a value, the later one wins.
			descrittoriMap.put(colonna.getValue(), colonna);
		}

		// Mappa dei TrainBundle per identificativo
		Map<Integer, DatiTrainBundle> trainBundleMap = new HashMap<>();
		for (DatiTrainBundle datiTrainBundle : getDatiTrainBundles())
		{
			trainBundleMap.put(datiTrainBundle.getBundleId(), datiTrainBundle);
		}

		// Handy shortcuts
		Map<DatiTrainBundle, Set<ColumnDescriptor>> out = new HashMap<>();
		// Only stops whose locality is in this set are counted.
		Set<Integer> localitaEmp = getLocalitaSet();
		Map<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> trenoMapInv = this.getMapTreniInversa();

		for (TrainBundlesTreeMutableTreeNode element : trenoMapInv.keySet())
		{
			TrenoRiferimento trenoRiferimento = trenoMapInv.get(element);
			// Trains not assigned to a delay group contribute no columns.
			if (element.getDelayGroupID() != null)
			{
				DatiTrainBundle trainBundle = trainBundleMap.get(element.getDelayGroupID());
				LinkedList<DatiPercorsoLocalita> percorso = interfacciaOrario.getGestoreTreni()
						.getPercorso(trenoRiferimento);
				if (percorso != null && !percorso.isEmpty())
				{
					for (DatiPercorsoLocalita dpl : percorso)
					{
						// Transits and arrivals are skipped. Only stops where the train departs
						// can put a column on the bundle.
						if (localitaEmp.contains(dpl.idLocalita)
							&& dpl.tipoPassaggio != TipoPassaggio.TRANSITO
							&& dpl.tipoPassaggio != TipoPassaggio.ARRIVO)
						{
							int idArco = dpl.datiPercorsoArco.idArco;
							DatiLocalita dati = interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(dpl.idLocalita);
							int stationLF = dati.getStationLoadFactor().getID();
							// With a time-band filter, a station whose load factor has no
							// descriptor is skipped. Without a filter, every matching stop is
							// kept.
							if (considerDay != null && !descrittoriMap.containsKey(stationLF))
							{
								// la stazione non è tra quelle dei descrittori
								continue;
							}
							/*
							 * Verifico se la partenza dalla località cade
							 * nella fascia di punta
							 */
							boolean isPeakTimeWithoutDelay = interfacciaOrario.getGestorePeak()
									.isPeak(
										interfacciaOrario.getGestoreTreni().getCategoriaTreno(
												trenoRiferimento),
										idArco,
										dpl.oraPartenza);
							if (descrittoriNonSonoStazioni)
							{
								// I descrittori non sono riferiti a stazioni,
								// per cui sono OffPeak/Peak. Pertanto
								// utilizzando l'ordinale posso determinare
								// la relativa colonna.
								ColumnDescriptor column = descrittoriMap.get(isPeakTimeWithoutDelay?0:1);
								// Each bundle collects its columns in a set, so many stops that
								// hit the same column add it once.
								if (!out.containsKey(trainBundle))
								{
									out.put(trainBundle, new HashSet<ColumnDescriptor>());
								}
								out.get(trainBundle).add(column);
							}
							else
							{
								ColumnDescriptor column = descrittoriMap.get(stationLF);
								// With a filter, the column is kept when the peak flag equals
								// (value == 1 || considerDay). For considerDay true, every kept
								// stop must be at peak. For false, a column with value 1 needs a
								// peak stop and any other column needs an off-peak stop.
								if (considerDay == null
									|| column.getValue() == null
									|| isPeakTimeWithoutDelay == (column.getValue() == 1 || considerDay))
								{
									// Nessun filtro sulla fascia oraria, oppure
									// la fascia coincide con quella richiesta
									// per la colonna corrente
									if (!out.containsKey(trainBundle))
									{
										out.put(trainBundle, new HashSet<ColumnDescriptor>());
									}
									out.get(trainBundle).add(column);
								}
							}
						}
					}
				}
			}
		}
		return out;
	}

	private LinkedList<DatiTrainBundle> getDatiTrainBundles()
	{
		if (trainBundlesDefinitionPanel != null && trainBundlesDefinitionPanel.getTrainBundles() != null)
		{
			// A new list is returned, so callers can change it without touching the panel's bundle
			// map. With no panel or no bundles, the list is empty.
			return new LinkedList<>(trainBundlesDefinitionPanel.getTrainBundles().keySet());
		}
		return new LinkedList<>();
	}

	/**
	 * @return le colonne su cui programmare i Bundle di primo ritardo.
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getUtilizziInitialDelay()
	{
		return this.getTrainBundlesUsages(true, ColumnDescriptor.getListDescrittoriPeakOffPeak(testi), null);
	}

	/**
	 * @param modifiedTrains
	 *            filtro sulla fascia oraria da applicare alle colonne
	 * @return le colonne su cui programmare i Bundle di permanenza in stazione.
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getUtilizziDwellTime(boolean modifiedTrains)
	{
		// The flag is passed as the time-band filter: true gives the on-peak dwell time columns,
		// false the off-peak ones.
		return this.getTrainBundlesUsages(
			false,
			ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),
			modifiedTrains);
	}

	/**
	 * @return le colonne su cui programmare i Bundle di incertezza
	 *         dell'orario di partenza.
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getUtilizziDepartureInaccuracy()
	{
		return this.getTrainBundlesUsages(
			false, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario), null);
	}

	/**
	 * @return le colonne su cui programmare i Bundle di ritardo di coincidenza.
	 *         Colonna PeakOffPeak
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getUtilizziConnectionDelay()
	{
		return this.getTrainBundlesUsages(true, ColumnDescriptor.getListDescrittoriPeakOffPeak(testi), null);
	}

	private void updateAssignTM()
	{
		/*
		 * Aggiorno tutti i dati del pannello DeterministicSetupPanel
		 */
		if (deterministicSetupPanel != null)
		{
			deterministicSetupPanel.updateTrainBundles(this.getDatiTrainBundles());
		}

		// The first call builds all the table models. Later calls update the existing models in
		// place, so the tables keep the models they were given.
		if (assignmentTMMapDwellTime == null)
		{
			assignmentTMInitialDelay = new AssignDistributionsTableModel(
				interfacciaOrario,
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi),
				this.getUtilizziInitialDelay(), testi, tipoCodiceModel.getSelectedItem(), true, true);
			assignmentTMMapDwellTime = new HashMap<>();
			// Key 0 holds the on-peak dwell time model and key 1 the off-peak one, matching the
			// flag passed to getUtilizziDwellTime.
			assignmentTMMapDwellTime.put(
				0,
				new AssignDistributionsTableModel(
					interfacciaOrario,
					this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
					this.getUtilizziDwellTime(true), testi, tipoCodiceModel.getSelectedItem(), true, true));
			assignmentTMMapDwellTime.put(
				1,
				new AssignDistributionsTableModel(
					interfacciaOrario,
					this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
					this.getUtilizziDwellTime(false), testi, tipoCodiceModel.getSelectedItem(), true, true));
			assignmentTMDepartureInaccuracy = new AssignDistributionsTableModel(
				interfacciaOrario,
				this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
				this.getUtilizziDepartureInaccuracy(), testi, tipoCodiceModel.getSelectedItem(), true, true);
			assignmentTMConnectionDelay = new AssignDistributionsTableModel(
				interfacciaOrario,
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi),
				this.getUtilizziConnectionDelay(), testi, tipoCodiceModel.getSelectedItem(), true, true);
		}
		else
		{
			// For each model the columns are refreshed first, then the code type, then the planned
			// operations map computed from the current bundles.
			assignmentTMInitialDelay.updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi),
				jTableAssignDistributionsInitialDelay);
			assignmentTMInitialDelay.updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMInitialDelay.updatePlannedOperationsMap(getUtilizziInitialDelay());

			assignmentTMMapDwellTime.get(0).updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
				jTableAssignDistributionsOnPeakDwellTime);
			assignmentTMMapDwellTime.get(0).updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMMapDwellTime.get(0).updatePlannedOperationsMap(getUtilizziDwellTime(true));

			assignmentTMMapDwellTime.get(1).updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
				jTableAssignDistributionsOffPeakDwellTime);
			assignmentTMMapDwellTime.get(1).updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMMapDwellTime.get(1).updatePlannedOperationsMap(getUtilizziDwellTime(false));

			assignmentTMDepartureInaccuracy.updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
				jTableAssignDistributionsDepartureInaccuracy);
			assignmentTMDepartureInaccuracy.updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMDepartureInaccuracy.updatePlannedOperationsMap(getUtilizziDepartureInaccuracy());

			assignmentTMConnectionDelay.updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi),
				jTableAssignDistributionsConnectionDelay);
			assignmentTMConnectionDelay.updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMConnectionDelay.updatePlannedOperationsMap(getUtilizziConnectionDelay());

			assignmentTMDriverPerformances.updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPrestazioniDriver(testi),
				jTableAssignDriverPerformances);
			assignmentTMDriverPerformances.updateTipoCodice(tipoCodiceModel.getSelectedItem());
		}
	}

	private int lastSelectedRow = -1, lastSelectedIndexInComboBoxInitialDelay = 0,
		lastSelectedIndexInComboBoxDwellTime = 0, 
		lastSelectedIndexInComboBoxDepartureInaccuracy = 0, lastSelectedIndexInComboBoxConnectionDelay = 0;

	private boolean rebuildingComboBox = false;

	public void redefineDistributionsComboBox()
	{
		// rebuildingComboBox stays true while the combos are emptied and refilled. It is reset
		// before the previous selections are restored.
		rebuildingComboBox = true;
		jComboBoxDistributionsInitialDelay.removeAllItems();
		jComboBoxDistributionsDwellTime.removeAllItems();
		jComboBoxDistributionsDepartureInaccuracy.removeAllItems();
		jComboBoxDistributionsConnectionDelay.removeAllItems();

		// The departure inaccuracy combo gets no "real distribution" entry, so its indexes are
		// offset by one compared with the other three combos.
		jComboBoxDistributionsInitialDelay.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
		jComboBoxDistributionsDwellTime.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
		jComboBoxDistributionsConnectionDelay.addItem(testi
				.getString("ManagerDistribuzioni.DistribuzioneReale"));

		// Creo la lista dei nomi
		java.util.List<String> nomi = new ArrayList<>();
		for (int i = 0; i < managerTM.getRowCount(); i++)
		{
			nomi.add(managerTM.getIthName(i));
		}
		// Names are sorted case-insensitively, so a stored index points to a position in this
		// order, not to a given name.
		Collections.sort(nomi, String.CASE_INSENSITIVE_ORDER);

		for (String nudostr : nomi)
		{
			jComboBoxDistributionsInitialDelay.addItem(nudostr);
			jComboBoxDistributionsDwellTime.addItem(nudostr);
			jComboBoxDistributionsDepartureInaccuracy.addItem(nudostr);
			jComboBoxDistributionsConnectionDelay.addItem(nudostr);
		}
		rebuildingComboBox = false;
		// A stored index that is out of range for the rebuilt list makes setSelectedIndex throw.
		// The exception is swallowed and any remaining selections are skipped.
		try
		{
			jComboBoxDistributionsInitialDelay.setSelectedIndex(lastSelectedIndexInComboBoxInitialDelay);
			jComboBoxDistributionsDwellTime.setSelectedIndex(lastSelectedIndexInComboBoxDwellTime);
			jComboBoxDistributionsDepartureInaccuracy.setSelectedIndex(lastSelectedIndexInComboBoxDepartureInaccuracy);
			jComboBoxDistributionsConnectionDelay.setSelectedIndex(lastSelectedIndexInComboBoxConnectionDelay);
		}
		catch (Exception eccezione)
		{

		}
	}

	protected void updateManagerHistogram()
	{
		int rowModel;
		int row = jTableDistributionsManager.getSelectedRow();
		// With no row selected, the last model row shown is reused. It starts at -1, which draws
		// nothing.
		if (row == -1)
		{
			rowModel = lastSelectedRow;
		}
		else
		{
			// The view row is converted to a model row so sorting the table does not change which
			// distribution is drawn.
			rowModel = jTableDistributionsManager.convertRowIndexToModel(row);
			lastSelectedRow = rowModel;
		}
		if (rowModel >= 0)
		{
			Distribution findD = managerTM.getIthDistribution(rowModel);
			if (findD == null)
			{
				return;
			}
			updateHistogram(findD.histogram, managerTM.getIthName(rowModel));
		}
	}

	protected void updateHistogram(Map<Integer, Integer> map, String nomeDistribuzione)
	{
		if (jPanelDistributionHistogram == null)
		{
			return;
		}

		JFreeChart chart = ((HistogramChartPanel) jPanelDistributionHistogram).getChart();

		XYSeriesCollection dataset = new XYSeriesCollection();
		XYBarDataset barDataset = null;
		if (barDataset == null)
		{
			barDataset = new XYBarDataset(dataset, 1.0 / 3.0);
			XYPlot plot = chart.getXYPlot();
			plot.getRangeAxis().setLabel(testi.getString("Distribuzioni.label"));
			plot.setDataset(barDataset);
			plot.getRenderer().setBaseToolTipGenerator(
					new XYToolTipDistribuzioneCumulativa(testi
							.getString("Distribuzioni.toolTipDistribuzioneCumulativa"),
							map));
		}
		XYSeries serie = new XYSeries(testi.getString("Distribuzioni.didascalia"));
		// With no map, the divisor stays Distribution.DEFINITION.
		double conteggio = Distribution.DEFINITION;
		if (map != null)
		{
			conteggio = 0;
			for (int intero : map.values())
			{
				conteggio += intero;
			}
			double conteggioRimanente = conteggio;
			int ultimoExtreme = -1;
			for (Map.Entry<Integer, Integer> entry : map.entrySet())
			{
				// Bar k is centred at k + 0.5 and its height is a percentage of the total count.
				// For example, {3:1, 4:3} gives a total of 4, with 25% at 3.5 and 75% at 4.5.
				serie.add(
						entry.getKey() + 0.5,
						(100.0 * entry.getValue()) / conteggio);
				// After the loop this holds what the histogram entries do not account for. It
				// stays at 0 when the entries make up the whole count.
				conteggioRimanente -= entry.getValue();
				ultimoExtreme = entry.getKey();
			}

			/*
			 * Aggiungo una barra per la parte residua della distribuzione,
			 * oltre l'ultima chiave dell'istogramma.
			 */
			if (conteggioRimanente > 0)
			{
				serie.add(ultimoExtreme + 1,
						(conteggioRimanente) / conteggio);
			}
		}
		dataset.removeAllSeries();
		dataset.addSeries(serie);
		chart.setTitle(nomeDistribuzione);
		jPanelDistributionHistogram.repaint();
		((XYBarDataset) barDataset).setBarWidth(2d);

		if (map != null)
		{
			// Calcolo gli estremi dell'istogramma
			Integer estremoSinistro = null, estremoDestroMax = null, minRel = null, maxRel = null;
			for (int key : map.keySet())
			{
				if (estremoSinistro == null || key < estremoSinistro)
				{
					estremoSinistro = key;
				}
				if (estremoDestroMax == null || key > estremoDestroMax)
				{
					estremoDestroMax = key;
				}
				/* Leggo le frequenze */
				key = map.get(key);
				if (minRel == null || key < minRel)
				{
					minRel = key;
				}
				if (maxRel == null || key > maxRel)
				{
					maxRel = key;
				}
			}
			if (estremoSinistro != null && estremoDestroMax != null &&
					minRel != null && maxRel != null)
			{
				((HistogramChartPanel) jPanelDistributionHistogram).setAxisRanges(
						estremoSinistro,
						estremoDestroMax + 1, 0,
						(100.0 * maxRel) / conteggio, false, true);
			}
		}

		// Called even when map is null, so the label always matches the histogram shown.
		updateMediaVarianzaLabel(map);
	}

	/**
	 * Aggiorna l'etichetta che notifica il valore di media e varianza
	 * della distribuzione visualizzata.
	 */
	private void updateMediaVarianzaLabel(Map<Integer, Integer> map)
	{
		// With no distribution, the label shows the "none selected" text instead of figures.
		if (map == null)
		{
			jLabelMediaVarianza.setText(testi
					.getString("Distribuzioni.NessunaDistribuzioneSelezionata"));
			return;
		}

		double media = 0;
		double count = 0;

		// Calcolo la media
		for (int i : map.keySet())
		{
			// I k-th intervalli della distribuzione possono essere visti come
			// [k, k+1[ ==> il valore medio del k-mo intervallo e' k+1/2.
			media += ((i + 0.5) * map.get(i));
			count += (map.get(i));
		}

		// An empty map leaves count at 0, and the division gives NaN.
		media /= count;

		// Calcolo la varianza
		double varianza = 0;
		for (int i : map.keySet())
		{
			// This is the population variance around the interval midpoints. For {3:1, 4:3}, the
			// mean is (3.5 + 3·4.5)/4 = 4.25 and the variance is (0.5625 + 3·0.0625)/4 = 0.1875.
			varianza += (Math.pow(i + 0.5 - media, 2) * map.get(i));
		}
		varianza /= count;
		jLabelMediaVarianza.setText(testi
				.getString("CostruzioneDistribuzioni.media")
				+ ": "
				+ String.format("%.3f", media)
				+ ", " + testi.getString("CostruzioneDistribuzioni.varianza")
				+ ": " + String.format("%.3f", varianza));
		return;
	}

	private ResourceBundle testi;
	private TipoCodiceComboBox tipoCodiceModel;
	private DistributionsManagerTableModel managerTM;

	private AssignDistributionsTableModel assignmentTMInitialDelay;

	/**
	 * assignmentTMMapDwellTime: indica le mappe dei Dwell Time. In particolare:
	 * <ul>
	 * <li>chiave 0: indica il Dwell Time On Peak;</li>
	 * <li>chiave 1: indica il Dwell Time Off Peak.</li>
	 * </ul>
	 */
	private Map<Integer, AssignDistributionsTableModel> assignmentTMMapDwellTime;
	private AssignDistributionsTableModel assignmentTMDepartureInaccuracy;
	private AssignDistributionsTableModel assignmentTMConnectionDelay;
	private AssignValuesTableModel assignmentTMDriverPerformances;

	/**
	 * Indica la lista di colonne correnti in uso. 
	 * Usata per la selezione delle colonne correnti.
	 */
	private List<ColumnDescriptor> colonneSelezionate;

	private DeterministicSetupPanel deterministicSetupPanel;

	private JComboBox<String> jComboBoxDistributionsConnectionDelay;
	private JComboBox<String> jComboBoxDistributionsDepartureInaccuracy;
	private JComboBox<String> jComboBoxDistributionsDwellTime;
	private JComboBox<String> jComboBoxDistributionsInitialDelay;
	private JLabel jLabelMediaVarianza;
	private JList<JCheckBox> jListStationLoadFactor;
	private JPanel jPanelDistributionHistogram;
	private JTable jTableAssignDistributionsConnectionDelay;
	private JTable jTableAssignDistributionsDepartureInaccuracy;
	private JTable jTableAssignDistributionsInitialDelay;
	private JTable jTableAssignDistributionsOffPeakDwellTime;
	private JTable jTableAssignDistributionsOnPeakDwellTime;
	private JTable jTableAssignDriverPerformances;
	private JTable jTableDistributionsManager;

	/**
	 * Pannello per la scelta dei treni da utilizzare per i bundle di ritardo.
	 */
	private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;

	/**
	 * Crea il pannello con il grafico dell'istogramma.
	 */
	private HistogramChartPanel createChart()
	{
		// Creo la tipologia del grafico
		XYSeriesCollection dataset = new XYSeriesCollection();
		// The dataset starts empty. updateHistogram fills it later through a bar dataset.
		JFreeChart chart = ChartFactory.createXYBarChart(
				"", testi.getString("Distribuzioni.secondi"), false,
				testi.getString("Distribuzioni.treni"), dataset,
				PlotOrientation.VERTICAL, false, true, false);

		// Colori il grafico
		chart.setBackgroundPaint(Color.white);

		XYPlot plot = (XYPlot) chart.getXYPlot();

		XYItemRenderer render_plot = plot.getRenderer();
		// Series 0 is the only series that updateHistogram adds.
		render_plot.setSeriesPaint(0, Color.DARK_GRAY);
		// Specifico il tooltip delle barre
		render_plot.setBaseToolTipGenerator(new StandardXYToolTipGenerator(
				testi.getString("Distribuzioni.commentoBarra1Sec"),
				new DecimalFormat(),
				new DecimalFormat("0.000")));

		// Barre piatte, senza sfumature
		((XYBarRenderer) plot.getRenderer())
				.setBarPainter(new StandardXYBarPainter());
		// Margine tra le barre
		((XYBarRenderer) plot.getRenderer()).setMargin(0.5);

		// Cambio i colori
		plot.setBackgroundPaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.white);

		// Restituisco il pannello con il grafico
		return new HistogramChartPanel(chart);
	}

}
