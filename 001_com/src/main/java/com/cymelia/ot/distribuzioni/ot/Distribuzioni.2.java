package com.cymelia.ot.distribuzioni.ot;
import com.cymelia.editor.TrainsListener;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeMutableTreeNode;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Distribuzioni extends BaseFrame implements
		TrainsListener, AscoltatoreDati, DocumentHandle {


	/**
	 * This is the bin width used for histogram positions, bar widths and the mean and variance.
	 */
	private int arrotondamento=ARROTONDAMENTO_DEFAULT;
	private DistribuzioniTreeMutableTreeNode root;
	private GruppiTreniTableModel gruppiTreniTM;
	private IDatiTipoCodice tipoCodice;
	private Map<ChartPanel,XYSeriesCollection> seriesDatasetMap;
	private Map<ChartPanel,XYBarDataset> datasetMap;
	private DistributionsManagerTableModel managerTM;
	private Map<Integer, AssignDistributionsTableModel> assignmentTMMap;

	/** memorizzano la selezione per poterla ripristinare in caso di accessi successivi
	 * nella prima vicenda si usa la riga, nella seconda si usa l'indice della combo box;
	 * non è detto che le due grandezze siano indipendenti, ma in genere è così */
	private int lastSelectedRow = -1;
	private int lastSelectedIndexInComboBox = 0;
	/** true se la comboBox è in fase di ricostruzione, e quindi non deve essere interpellata */
	private boolean rebuildingComboBox = false;

	/** gruppi di stazioni selezionati e disponibili per le statistiche */
	private List<DatiTipoDiLocalitaDistr> gruppiStazioneSelezionati;
	private List<DatiTipoDiLocalitaDistr> gruppiStazioneDisponibili;

	final void addRemoveSelectedStationsGroup(boolean add) {
		int index = jListGruppiStazioni.getSelectedIndex();
		/* se è -1 o fuori dall'intervallo di valori, non fa niente */
		if (index>gruppiStazioneDisponibili.size() || index<0) return;
		// Index 0 stands for all groups. It empties the selection, and a check then refills it
		// with every available group. Any other index i refers to gruppiStazioneDisponibili[i-1].
		if(index==0) {
			gruppiStazioneSelezionati.clear();

			if(add) gruppiStazioneSelezionati.addAll(gruppiStazioneDisponibili);
		} else {
			DatiTipoDiLocalitaDistr gruppo = gruppiStazioneDisponibili.get(index-1);
			if(add) gruppiStazioneSelezionati.add(gruppo); 
			else gruppiStazioneSelezionati.remove(gruppo);
		}
	}

	/** costruisce la lista delle checkbox che consentono di imporre o escludere la considerazione
	 * delle stazioni nelle statistiche */
	private void aggiornaListaGruppiStazioni() {
		/** rimuove le checkbox, se ce ne fossero, per ricostruirle */
		jListGruppiStazioni.removeAll();

		/** qui le aggiunge */
		List<JCheckBox> boxes = new ArrayList<JCheckBox>();
		// The departure station group uses a fixed localized label. Other groups use their
		// description for the current code type, or "" when there is none.
		for (DatiTipoDiLocalitaDistr gruppo:gruppiStazioneDisponibili) {
			String gruppoString;
			if(gruppo.isPartenza())
				gruppoString = testi.getString("Distribuzioni.stazionePartenza");
			else gruppoString=gruppo.getDescrizione(tipoCodice);
			if(gruppoString==null) gruppoString="";
			JCheckBox box = new JCheckBox(gruppoString);
			// The checkbox state is taken from the current selection, so a rebuild keeps what was
			// checked.
			box.setSelected(gruppiStazioneSelezionati.contains(gruppo));
			box.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent event) {

					// Checking adds the group and unchecking removes it. The position comes from
					// the list's selected index, not from the box itself.
					addRemoveSelectedStationsGroup(event.getStateChange() == ItemEvent.SELECTED);
				} });
			boxes.add(box);
		}
		// The list's contents are replaced as a whole.
		jListGruppiStazioni.setListData(boxes.toArray(new JCheckBox[boxes.size()]));
	}
	
	public boolean updateNomeGruppoTreni(DatiGruppoTreni dgt, String newName) {
		// New names are checked case-insensitively against the other groups in the same folder.
		// Locating the folder and group uses an exact match, with a null user object treated as
		// "".
		if(!verificaNomeGruppoTreniInCartellaDisponibile(dgt.folder, newName)){
			return false;
		}
		for (DistribuzioniTreeMutableTreeNode dtn:DistribuzioniTreeMutableTreeNode.properCast(root.children())) {
			String userObject = dtn.getUserObject()==null?"":dtn.getUserObject().toString();
			if(userObject.equals(dgt.folder)) {
				for (DistribuzioniTreeMutableTreeNode dtnChild:DistribuzioniTreeMutableTreeNode.properCast(dtn.children())){
					userObject = dtnChild.getUserObject()==null?"":dtnChild.getUserObject().toString();
					if(userObject.equals(dgt.nome)) {
						dtnChild.setUserObject(newName);
						jTreeIniziale.updateUI();
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean updateNomeCartellaTreni(DatiGruppoTreni dgt, String newCartellaName) {
		// A folder name clashing, ignoring case, with any existing folder is rejected before
		// anything is renamed.
		if(!verificaNomeCartellaDisponibile(newCartellaName))
			return false;
		
		for (DistribuzioniTreeMutableTreeNode dtn:DistribuzioniTreeMutableTreeNode.properCast(root.children())) {
			if(dtn.getUserObject().toString().equals(dgt.folder)) {
				dtn.setUserObject(newCartellaName);
				jTreeIniziale.updateUI();
				return true;
			}
		}
		return false;
	}

	private boolean verificaNomeCartellaDisponibile(String newCartellaName) {
		for (DistribuzioniTreeMutableTreeNode dtn:DistribuzioniTreeMutableTreeNode.properCast(root.children()))
			if(newCartellaName.equalsIgnoreCase(dtn.getUserObject().toString()))
				return false;
		return true;
	}
	
	private boolean verificaNomeGruppoTreniInCartellaDisponibile(String folder, String newName) {
		for (DistribuzioniTreeMutableTreeNode dtn:DistribuzioniTreeMutableTreeNode.properCast(root.children())) {
			String userObject = dtn.getUserObject()==null?"":dtn.getUserObject().toString();
			if(userObject.equals(folder)) {
				for (DistribuzioniTreeMutableTreeNode dtnChild:DistribuzioniTreeMutableTreeNode
  							.properCast(dtn.children())){
					userObject = dtnChild.getUserObject()==null?"":dtnChild.getUserObject().toString();
					if(userObject.equalsIgnoreCase(newName))
						return false;
				}

			}
		}
		return true;
	}

	/**
	 * This returns a copy, so later checkbox changes do not alter the list already handed to a
	 * table model.
	 */
	private List<DatiTipoDiLocalitaDistr> getGruppiStazioniSelezionati() {
		return new ArrayList<DatiTipoDiLocalitaDistr>(gruppiStazioneSelezionati);
	}

	/**
	 * Two assignment models are kept, under keys 0 and 1. On later calls both are refreshed with
	 * the same groups, station selection and code type, instead of being recreated.
	 */
	private void updateAssignTM() {
			if(assignmentTMMap==null){
				assignmentTMMap = new HashMap<Integer, AssignDistributionsTableModel> ();
				// Each model gets its own copy of the selected station groups.
				assignmentTMMap.put(0, new AssignDistributionsTableModel(interfacciaOrario,
					gruppiTreniTM.listaDatiGruppo,
					getGruppiStazioniSelezionati(), 
					testi,tipoCodice));
				assignmentTMMap.put(1, new AssignDistributionsTableModel(interfacciaOrario,
						gruppiTreniTM.listaDatiGruppo,
						getGruppiStazioniSelezionati(), 
						testi,tipoCodice));
			} else {
				assignmentTMMap.get(0).updateGruppiTreni(gruppiTreniTM.listaDatiGruppo);
				assignmentTMMap.get(0).updateGruppiStazioni(getGruppiStazioniSelezionati());
				assignmentTMMap.get(0).updateTipoCodice(tipoCodice);
				assignmentTMMap.get(1).updateGruppiTreni(gruppiTreniTM.listaDatiGruppo);
				assignmentTMMap.get(1).updateGruppiStazioni(getGruppiStazioniSelezionati());
				assignmentTMMap.get(1).updateTipoCodice(tipoCodice);
			}
	}

	public void redefineDistributionsComboBox() {
		// While this flag is set, the combo's listeners must not act on the item events caused by
		// the rebuild.
		rebuildingComboBox = true;
		jComboBoxDistributions.removeAllItems();
		// Combo entry 0 is always the real distribution. Entry k+1 corresponds to manager row k.
		jComboBoxDistributions.addItem(testi
				.getString("ManagerDistribuzioni.DistribuzioneReale"));
		for (int i = 0; i < managerTM.getRowCount(); i++) {
			jComboBoxDistributions.addItem(managerTM.getIthName(i));
		}

		rebuildingComboBox = false;
		// The remembered index may exceed the new item count, which makes setSelectedIndex throw.
		// In that case the selection is left as it is.
		try {
			jComboBoxDistributions.setSelectedIndex(lastSelectedIndexInComboBox);
		} catch (Exception exception) {} // può darsi che non ci sia
	}

	protected void updateManagerHistogram() {
		int selectedRow = jTableDistributionsManager.getSelectedRow();
		int lastSelectedRow;

		Distribution d;
		// With nothing selected, the last model row shown is reused, so the histogram persists
		// across visits.
		if (selectedRow== -1) lastSelectedRow=this.lastSelectedRow;
		else {
			// The table may be sorted, so the view row is converted to the model row before it
			// indexes managerTM.
			lastSelectedRow = jTableDistributionsManager
				.convertRowIndexToModel(selectedRow);
			this.lastSelectedRow = lastSelectedRow;
		}
		if (lastSelectedRow >= 0) {
			d = managerTM.getIthDistribution(lastSelectedRow);
			if (d == null)
				return;
			String name = managerTM.getIthName(lastSelectedRow);
			updateHistogram((ChartPanel) jPanelDistributionHistogram, d.histogram,
					name);
		}
	}

	protected void updateHistogram(ChartPanel chartpanel, Map<Integer, Integer> h, String name)
	{
		JFreeChart chart = chartpanel.getChart();
		// NB: caso particolare della lista vuota: h=null

		XYSeriesCollection series = seriesDatasetMap.get(chartpanel);
		XYBarDataset d = datasetMap.get(chartpanel);
		if (d == null) {
			series = new XYSeriesCollection(); // series to build real
			// distribution
			d = new XYBarDataset(series, 1.0 / 3.0);
			XYPlot plot = (XYPlot) chart.getXYPlot();
			plot.getRangeAxis().setLabel(
					testi.getString("Distribuzioni.label"));
			plot.setDataset(d);
		}

		XYSeries real = new XYSeries(testi
				.getString("Distribuzioni.didascalia")); // actual distribution
		if ((h != null) && (h != null)) {
			// The shares are expected to add up to 1000. Whatever is missing is drawn as one extra
			// bar, one bin after the last key iterated. If h is empty, maxRound stays at
			// -arrotondamento, so the extra bar of 100.0 lands at x=0.
			int residuo = 1000;
			int maxRound = -arrotondamento;
			for (Map.Entry<Integer, Integer> ingresso: h.entrySet()) {
				// Each key is the start of a bin of width arrotondamento, and each value is a
				// share in thousandths. The bar sits at the bin's midpoint, and its height is a
				// percentage. For example, with arrotondamento 60, the entry 120→250 gives a bar
				// at x=150 with height 25.0.
				real.add(ingresso.getKey() + arrotondamento / 2.0, ingresso.getValue() / 10.0);
				residuo -= ingresso.getValue();
				maxRound = ingresso.getKey();
			}
			if (residuo > 0)
				real.add(maxRound + arrotondamento, (residuo / 10.0));
		}
		series.removeAllSeries();
		series.addSeries(real);
		chart.setTitle(name);
		// The bar width is in x-axis units, so a bar spans twice the bin width.
		d.setBarWidth(arrotondamento * 2);
		
		updateMediaVarianzaLabel(h);
	}
	
	private void updateMediaVarianzaLabel(Map<Integer, Integer> h) {
		if(h == null) {
			jLabelMediaVarianza.setText(testi.getString("Distribuzioni.NessunaDistribuzioneSelezionata"));
			return;
		}
		//Calcolo media
		double avg = 0;
		for (Integer x : h.keySet()) {
			// The weights are thousandths, so dividing by 1000 gives a weighted mean over the bin
			// midpoints. For example, with arrotondamento 60, {0→500, 60→500} gives
			// (30·500+90·500)/1000 = 60.
			avg += (x + (double)arrotondamento/2) * (double) h.get(x) ;
		}
		avg = avg / 1000;
		//calcolo varianza
		double var = 0;
		for (Integer x : h.keySet()) {
			// This is the variance around the same bin midpoints, with the same per-mille weights.
			// For the example above it gives 900.
			var += Math.pow((x + arrotondamento / 2.0 - avg),2) * h.get(x);
		}
		var = var/ 1000;
		jLabelMediaVarianza.setText(testi.getString("CostruzioneDistribuzioni.media") + ": " + String.format("%.3f", avg) + 
				", " + testi.getString("CostruzioneDistribuzioni.varianza")
				+ ": "+ String.format("%.3f", var));
	}

	private ChartPanel createChart() {
		XYSeriesCollection dataset = new XYSeriesCollection();

		JFreeChart chart = ChartFactory.createXYBarChart("", // title
				testi.getString("Distribuzioni.secondi"), // x-axis label
				false, // date axis flag
				testi.getString("Distribuzioni.treni"), // y-axis label
				dataset, // dataset
				PlotOrientation.VERTICAL, // plot orientation
				false, // show legend
				false, // show tool-tips
				false // no URL generator
				);

		chart.setBackgroundPaint(Color.white);

		XYPlot plot = (XYPlot) chart.getPlot(); // Assume it exists which it
		// will under normal
		// circumstances
		plot.getRenderer().setBaseToolTipGenerator(
				new StandardXYToolTipGenerator(testi
						.getString("Distribuzioni.commentoBarra1Sec"),
						new DecimalFormat(), new DecimalFormat("0")));
		((XYBarRenderer) plot.getRenderer()).setMargin(0.5);

		plot.setBackgroundPaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.white);

		ChartPanel chartPanel = new ChartPanel(chart);
		// Registering the panel here is what lets updateHistogram find the series for this chart.
		seriesDatasetMap.put(chartPanel, dataset);
		return chartPanel;
	}
	
	private JComboBox<String> jComboBoxDistributions;
	private JTable jTableDistributionsManager;
	private JPanel jPanelDistributionHistogram;
	private JTree jTreeIniziale;
	private javax.swing.JList<JCheckBox> jListGruppiStazioni;
	private javax.swing.JLabel jLabelMediaVarianza;
	private TimetableInterface interfacciaOrario;
	private ResourceBundle testi;

}
