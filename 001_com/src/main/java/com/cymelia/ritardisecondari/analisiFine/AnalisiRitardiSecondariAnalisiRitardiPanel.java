/*
 * Swing panel for analysing secondary train delays. The left side of a split pane holds the
 * filters: code type, a date range, weekdays, collection, category, station, corridor and train
 * numbers. The right side holds the aggregation checkboxes and a sortable table. After
 * construction, initialize must be called; it stores trenoBase, io and the texts, then restores
 * earlier settings from the scenario data map named after this panel, and salvaParametri writes
 * them back to that map. Clicking the load button narrows the trains with getTreniDaFiltri and
 * turns the dates into day numbers with getGiornateSelezionate. It fetches the delays through
 * LettoreRitardiSecondari, flattens them into one list and hands it to
 * CalcolatoreRitardiSecondariAggregati. The table model then shows the grouped rows, and each
 * aggregation checkbox regroups the same data.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.combo.CollezioneComboBoxModel;
import com.cymelia.fondamentali.combo.CorridoioComboBoxModel;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.combo.LocalitaComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.ritardisecondari.LettoreRitardiSecondari;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableRowSorter;

public class AnalisiRitardiSecondariAnalisiRitardiPanel extends JPanel
{
	/**
	 * Set to false while initialize fills the controls and back to true once they are filled. No
	 * other shown method reads or writes it.
	 */
	private boolean jcbIdTipoCodiceDefinita;
	/**
	 * Built in inizializzaElementi from the code types in io. Its selected item is pushed into the
	 * category, locality and table models whenever the type combo fires.
	 */
	private TipoCodiceComboBox tipoCodiceModel;
	/**
	 * Locality model with an extra "none" entry. While "none" is selected, getSelectedLocalita is
	 * null and getTreniDaFiltri applies no station filter.
	 */
	private LocalitaComboBox localitaModel;
	/**
	 * Category model with a "none" entry. It is null until inizializzaElementi runs, which is why
	 * the type-combo handler checks it before use.
	 */
	private GenericDatoComboBox<IDatiCategoriaTreno> categoriaModel;
	private CollezioneComboBoxModel collezioneModel;
	private CorridoioComboBoxModel corridoioModel;
	private TrenoBase trenoBase;
	private InterfacciaOrario io;
	private ResourceBundle testi;
	/**
	 * Created by the field initializer, so it already exists when initComponents installs it on
	 * jTable1 from inside the constructor.
	 */
	private AnalisiRitardiSecondariAnalisiRitardiTableModel tm = new AnalisiRitardiSecondariAnalisiRitardiTableModel();
	/**
	 * Created only in initialize. Every aggregation checkbox handler and the load button go
	 * through it, so initialize must run before the user can act on the panel.
	 */
	private CalcolatoreRitardiSecondariAggregati datiAggregati;
	/**
	 * Wraps jTable1 so that column order ("mapping") and column widths can be saved to scenario
	 * data by salvaParametri and restored by initialize.
	 */
	private ColumnVisibilityModel columnModel;
    
	public AnalisiRitardiSecondariAnalisiRitardiPanel()
	{
		initComponents();
		// Every cell whose column class is Double is drawn by DoubleCellFormatter, built here with
		// the argument 2.
		jTable1.setDefaultRenderer(Double.class, new DoubleCellFormatter(2));
		// The sorter works on the view only, so clicking a header reorders the rows shown while
		// the rows in tm keep their order.
		TableRowSorter<AnalisiRitardiSecondariAnalisiRitardiTableModel> sorter = new TableRowSorter<AnalisiRitardiSecondariAnalisiRitardiTableModel>(
				tm);
		jTable1.setRowSorter(sorter);
		// Must come after initComponents, because jTable1 is created there. Replacing the table's
		// column model lets ColumnVisibilityModel manage the columns from here on.
		columnModel = new ColumnVisibilityModel(jTable1);
		jTable1.setColumnModel(columnModel);
	}

	public void initialize(TrenoBase trenoBase,
			InterfacciaOrario io, ResourceBundle testi)
	{
		// These three fields are stored first because definisciDatePicker, inizializzaElementi and
		// caricaTesti all read them.
		this.trenoBase = trenoBase;
		this.io = io;
		this.testi = testi;
		// The aggregator gets the same io as the table model, so the grouped rows and their
		// display come from the same timetable data.
		datiAggregati = new CalcolatoreRitardiSecondariAggregati(io);
		tm.inizializza(trenoBase, io, testi);
		try
		{
			// A missing scenario entry or a stored value of the wrong type throws inside this
			// block. The exception is swallowed and the table keeps its default column layout.
			if (trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").containsKey("mapping"))
			{
				columnModel.restoreLayout((Map<String, Integer>) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").get("mapping"));
			}
		}
		catch (Exception e1)
		{
		}

		try
		{
			// Widths are stored by column index. If the stored map has fewer entries than the
			// table has columns, map.get(i) returns null and unboxing it throws. For example, with
			// 5 saved widths and 6 columns, columns 0 to 4 get their widths and the exception at i
			// = 5 ends the loop quietly.
			if (trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").containsKey("larghezzaColonne"))
			{
				Map<Integer, Integer> map = (Map<Integer, Integer>) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").get("larghezzaColonne");

				for (int i = 0; i < columnModel.getColumnCount2(true); i++)
				{
					columnModel.getColumnAt(i, true).setPreferredWidth(map.get(i));
				}
			}
		}
		catch (Exception e1)
		{
		}
		jcbIdTipoCodiceDefinita = false;
		// DataInizio and DataFine may be absent on first use. In that case null is passed, and
		// definisciDatePicker decides what the picker shows.
		definisciDatePicker(datePickerFrom, (Date) trenoBase
				.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel")
				.get("DataInizio"));
		definisciDatePicker(datePickerTo, (Date) trenoBase
				.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel")
				.get("DataFine"));
		// Combo models and checkbox states must be restored before the flag goes back to true.
		// Texts are loaded last so that they replace the placeholder labels set by initComponents.
		inizializzaElementi();
		caricaTesti();
		jcbIdTipoCodiceDefinita = true;
	}

	private void definisciDatePicker(DatePicker picker, Date date)
	{
		// Dates are shown and typed as day/month/four-digit year.
		picker.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		// Hiding the "none" button keeps the user from clearing the date, so
		// getGiornateSelezionate always has a date to convert.
		picker.setShowNoneButton(false);
		// The veto policy is built from the scenario's own first and last day, so each picker is
		// checked against that span.
		picker.setVetoPolicy(new DateRangeVetoPolicy(
				trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));

		try
		{
			// If setDate throws, for example because the saved date is null or is rejected by the
			// veto policy, the picker falls back to the scenario's first day. If that also throws,
			// the picker keeps whatever date it already had.
			picker.setDate(date);
		}
		catch (Exception e)
		{
			try
			{
				picker.setDate(trenoBase.scenario.dataInizio);
			}
			catch (Exception e1)
			{

			}
		}
	}

	private void inizializzaElementi()
	{
		// Each weekday defaults to ticked when no value has been saved, which matches the initial
		// state set in initComponents. A saved value that is not a Boolean would make the cast
		// throw and stop initialize.
		jCheckBoxMo.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("Monday",true));
		jCheckBoxTu.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("Tuesday",true));
		jCheckBoxWe.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("Wednesday",true));
		jCheckBoxTh.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("Thursday",true));
		jCheckBoxFr.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("Friday",true));
		jCheckBoxSa.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("Saturday",true));
		jCheckBoxSu.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("Sunday",true));
		
		
		// The type model must exist before the category and locality models, because both are
		// handed its selected item right after they are built.
		tipoCodiceModel = new TipoCodiceComboBox(io.getCodifiche().getTipiCodice());

		Integer integer = (Integer) trenoBase.getScenarioData(
				"AnalisiRitardiSecondariAnalisiRitardiPanel").get("idTipoCodice");
		// A saved id restores the earlier choice; on first use the first code type is selected
		// instead.
		if (integer != null)
			tipoCodiceModel.selectById(integer);
		else
			tipoCodiceModel.selectFirst();

		// The type combo is given its model before localitaModel exists. Any action fired at this
		// point is skipped by the null check in jComboBoxTypeNameActionPerformed.
		jComboBoxTypeName.setModel(tipoCodiceModel);
		
		// The "none" entry is labelled with the bundle text AnalisiRitardiSecondari.nessuno. The
		// same label is used for the category, collection and corridor combos.
		localitaModel = LocalitaComboBox.createWithNoSelection(io.getInfrastruttura().getLocalita()
				.values(), testi.getString("AnalisiRitardiSecondari.nessuno"));
		// Tied to the code type chosen above, and updated later by the type-combo handler.
		localitaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
		Integer integer1 = (Integer) trenoBase.getScenarioData(
				"AnalisiRitardiSecondariAnalisiRitardiPanel").get("idLocalita");
		if (integer1 != null)
			localitaModel.selectById(integer1);
		else
			localitaModel.selectFirst();

		jComboBoxStation.setModel(localitaModel);

		// Category values come from the code tables in io. Like localities, the category model
		// follows the selected code type.
		categoriaModel = GenericDatoComboBox.createWithNoSelection(io.getCodifiche().getCategorieTreno().getValori(),
				testi.getString("AnalisiRitardiSecondari.nessuno"));
		categoriaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
		Integer integer2 = (Integer) trenoBase.getScenarioData(
				"AnalisiRitardiSecondariAnalisiRitardiPanel").get("idCategoria");
		if (integer2 != null)
			categoriaModel.selectById(integer2);
		else
			categoriaModel.selectFirst();

		jComboBoxCategory.setModel(categoriaModel);

		// Unlike category and locality, the collection and corridor models are never given the
		// code type.
		collezioneModel = CollezioneComboBoxModel.createWithNoSelection(io.getGestoreCollezioni()
				.getCollezioni().values(), testi.getString("AnalisiRitardiSecondari.nessuno"));
		Integer integer3 = (Integer) trenoBase.getScenarioData(
				"AnalisiRitardiSecondariAnalisiRitardiPanel").get(
				"idCollezione");
		if (integer3 != null)
			collezioneModel.selectById(integer3);
		else
			collezioneModel.selectFirst();

		jComboBoxCollection.setModel(collezioneModel);

		// Corridors come from the infrastructure in io. The id chosen here is used by
		// getTreniDaFiltri to look up the corridor's arcs.
		corridoioModel = CorridoioComboBoxModel.createWithNoSelection(io.getInfrastruttura().getCorridoi()
				.values(), testi.getString("AnalisiRitardiSecondari.nessuno"));
		Integer integer4 = (Integer) trenoBase.getScenarioData(
				"AnalisiRitardiSecondariAnalisiRitardiPanel").get("idCorridoio");
		if (integer4 != null)
			corridoioModel.selectById(integer4);
		else
			corridoioModel.selectFirst();

		jComboBoxCorridor.setModel(corridoioModel);


		// Aggregation flags default to unticked. setSelected does not fire the checkbox
		// ActionListeners, so these restored states reach datiAggregati only when the load button
		// calls aggiornaAggregazioni. jCheckBoxDepartureArrival has no key here or in
		// salvaParametri, so it starts unticked each time.
		jCheckBoxDelayedTrain.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("AggregateByDelayedTrain",false));
		jCheckBoxDate.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("AggregateByDate",false));
		jCheckBoxStation.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("AggregateByStation",false));
		jCheckBoxTriggerTrain.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("AggregateByTriggerTrain",false));
		jCheckBoxCauseOfDelay.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").getOrDefault("AggregateByCauseOfDelay",false));
	}

	private void caricaTesti()
	{
		// ResourceBundle.getString throws MissingResourceException for an absent key, so every key
		// used below must exist in the bundle passed to initialize.
		jLabelTypeName.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.tipoCodice"));
		jLabelFromDate.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.dataDa"));
		jLabelToDate.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.dataA"));
		jLabelWeekdays.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.giorniSettimana"));
		jCheckBoxMo.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.mo"));
		jCheckBoxTu.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.tu"));
		jCheckBoxWe.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.we"));
		jCheckBoxTh.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.th"));
		jCheckBoxFr.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.fr"));
		jCheckBoxSa.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.sa"));
		jCheckBoxSu.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.su"));
		
		jLabelCollection.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.collezione"));
		jLabelCategory.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.categoria"));
		// The station label here and the station aggregation checkbox further down share the same
		// key "localita".
		jLabelStation.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.localita"));
		jLabelCorridor.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.corridoio"));

		jLabelTrainNumbers.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.numeriTreno"));
		jButtonLoad.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.carica"));
		
		jLabelAggregateBy.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.aggrega"));
		jCheckBoxDelayedTrain.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.trenoRitardato"));
		jCheckBoxDate.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.giornata"));
		jCheckBoxStation.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.localita"));
		jCheckBoxCauseOfDelay.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.tipoCausaRitardoSecondario"));
		jCheckBoxTriggerTrain.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.trenoTrigger"));
		// Only the departure/arrival checkbox text is set here. Its selected state is never
		// restored or saved.
		jCheckBoxDepartureArrival.setText(testi.getString(
				"AnalisiRitardiSecondariAnalisiRitardiPanel.partenzaArrivo"));
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form built by the GUI designer. The short texts given to labels and checkboxes here are
        // placeholders that caricaTesti replaces during initialize.
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanelFilters = new javax.swing.JPanel();
        jLabelTypeName = new javax.swing.JLabel();
        jComboBoxTypeName = new javax.swing.JComboBox<IDatiTipoCodice>();
        jLabelFromDate = new javax.swing.JLabel();
        jLabelToDate = new javax.swing.JLabel();
        datePickerFrom = new com.michaelbaranov.microba.calendar.DatePicker();
        datePickerTo = new com.michaelbaranov.microba.calendar.DatePicker();
        jLabelWeekdays = new javax.swing.JLabel();
        jCheckBoxMo = new javax.swing.JCheckBox();
        jCheckBoxTu = new javax.swing.JCheckBox();
        jCheckBoxWe = new javax.swing.JCheckBox();
        jCheckBoxTh = new javax.swing.JCheckBox();
        jCheckBoxFr = new javax.swing.JCheckBox();
        jCheckBoxSa = new javax.swing.JCheckBox();
        jCheckBoxSu = new javax.swing.JCheckBox();
        jLabelCollection = new javax.swing.JLabel();
        jComboBoxCollection = new javax.swing.JComboBox<>();
        jLabelCategory = new javax.swing.JLabel();
        jComboBoxCategory = new javax.swing.JComboBox<IDatiCategoriaTreno>();
        jLabelStation = new javax.swing.JLabel();
        jComboBoxStation = new javax.swing.JComboBox<>();
        jComboBoxCorridor = new javax.swing.JComboBox<IDatiCorridoio>();
        jLabelCorridor = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabelTrainNumbers = new javax.swing.JLabel();
        jButtonLoad = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaTrainNumbers = new javax.swing.JTextArea();
        jPanelTable = new javax.swing.JPanel();
        jLabelAggregateBy = new javax.swing.JLabel();
        jCheckBoxDelayedTrain = new javax.swing.JCheckBox();
        jCheckBoxDate = new javax.swing.JCheckBox();
        jCheckBoxStation = new javax.swing.JCheckBox();
        jCheckBoxTriggerTrain = new javax.swing.JCheckBox();
        jCheckBoxCauseOfDelay = new javax.swing.JCheckBox();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jCheckBoxDepartureArrival = new javax.swing.JCheckBox();

        jLabelTypeName.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelTypeName.setText("t name");

        // The type combo's listener object is built with this panel. The handler
        // jComboBoxTypeNameActionPerformed guards against firing before the models exist.
        jComboBoxTypeName.addActionListener(new AnalisiRitardiSecondariAnalisiRitardiPanelClosure(this));

        jLabelFromDate.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelFromDate.setText("fr");

        jLabelToDate.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelToDate.setText("to");

        jLabelWeekdays.setText("days");

        jCheckBoxMo.setSelected(true);
        jCheckBoxMo.setText("Mo");

        jCheckBoxTu.setSelected(true);
        jCheckBoxTu.setText("Tu");

        jCheckBoxWe.setSelected(true);
        jCheckBoxWe.setText("We");

        jCheckBoxTh.setSelected(true);
        jCheckBoxTh.setText("Th");

        jCheckBoxFr.setSelected(true);
        jCheckBoxFr.setText("Fr");

        jCheckBoxSa.setSelected(true);
        jCheckBoxSa.setText("Sa");

        jCheckBoxSu.setSelected(true);
        jCheckBoxSu.setText("Su");

        jLabelCollection.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelCollection.setText("coll");

        jLabelCategory.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelCategory.setText("cat");

        jLabelStation.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelStation.setText("stat");

        jLabelCorridor.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelCorridor.setText("corr");

        jLabelTrainNumbers.setText("tns");

        jButtonLoad.setText("ld");
        // The load button is the only control that reads the filters and starts a new query.
        jButtonLoad.addActionListener(new AnalisiRitardiSecondariAnalisiRitardiPanelClosure2(this));

        // The text area sets its preferred size to 20 columns by 5 rows. It holds the train-number
        // pattern read by getTreniDaFiltri.
        jTextAreaTrainNumbers.setColumns(20);
        jTextAreaTrainNumbers.setRows(5);
        jScrollPane1.setViewportView(jTextAreaTrainNumbers);

        // jPanel1 stacks the train-number label, the text area and the load button vertically. The
        // text area takes any extra height.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTrainNumbers)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonLoad)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelTrainNumbers)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonLoad))
        );

        // The filter panel has two columns: labels aligned to the trailing edge, and controls that
        // stretch to fill the remaining width. The weekday checkboxes sit in two rows, Monday to
        // Thursday and then Friday to Sunday.
        javax.swing.GroupLayout jPanelFiltersLayout = new javax.swing.GroupLayout(jPanelFilters);
        jPanelFilters.setLayout(jPanelFiltersLayout);
        jPanelFiltersLayout.setHorizontalGroup(
            jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFiltersLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelFiltersLayout.createSequentialGroup()
                        .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelCategory)
                            .addComponent(jLabelWeekdays)
                            .addComponent(jLabelToDate)
                            .addComponent(jLabelTypeName)
                            .addComponent(jLabelFromDate)
                            .addComponent(jLabelCollection)
                            .addComponent(jLabelStation)
                            .addComponent(jLabelCorridor))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jComboBoxCategory, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datePickerFrom, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxTypeName, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datePickerTo, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelFiltersLayout.createSequentialGroup()
                                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckBoxMo)
                                    .addComponent(jCheckBoxFr))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanelFiltersLayout.createSequentialGroup()
                                        .addComponent(jCheckBoxSa)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jCheckBoxSu))
                                    .addGroup(jPanelFiltersLayout.createSequentialGroup()
                                        .addComponent(jCheckBoxTu)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jCheckBoxWe)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jCheckBoxTh))))
                            .addComponent(jComboBoxCollection, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxStation, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxCorridor, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(5, 5, 5))
        );
        jPanelFiltersLayout.setVerticalGroup(
            jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFiltersLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTypeName)
                    .addComponent(jComboBoxTypeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(datePickerFrom, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFromDate, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelToDate, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(datePickerTo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelWeekdays)
                    .addComponent(jCheckBoxMo)
                    .addComponent(jCheckBoxTu)
                    .addComponent(jCheckBoxWe)
                    .addComponent(jCheckBoxTh))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxFr)
                    .addComponent(jCheckBoxSa)
                    .addComponent(jCheckBoxSu))
                .addGap(18, 18, 18)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCollection)
                    .addComponent(jComboBoxCollection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCategory)
                    .addComponent(jComboBoxCategory, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxStation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelStation))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxCorridor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCorridor))
                .addGap(18, 18, 18)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(5, 5, 5))
        );

        // Filters go on the left of the split pane and the aggregation controls with the table on
        // the right.
        jSplitPane1.setLeftComponent(jPanelFilters);

        jLabelAggregateBy.setText("agg by");

        jCheckBoxDelayedTrain.setText("del train");
        // Each aggregation checkbox has its own listener object built with this panel. The
        // matching handlers below all end in aggiornaAggregazioni.
        jCheckBoxDelayedTrain.addActionListener(new AnalisiRitardiSecondariAnalisiRitardiPanelClosure3(this));

        jCheckBoxDate.setText("day");
        jCheckBoxDate.addActionListener(new AnalisiRitardiSecondariAnalisiRitardiPanelClosure4(this));

        jCheckBoxStation.setText("stat");
        jCheckBoxStation.addActionListener(new AnalisiRitardiSecondariAnalisiRitardiPanelClosure5(this));

        jCheckBoxTriggerTrain.setText("trig train");
        jCheckBoxTriggerTrain.addActionListener(new AnalisiRitardiSecondariAnalisiRitardiPanelClosure6(this));

        jCheckBoxCauseOfDelay.setText("delay cs");
        jCheckBoxCauseOfDelay.addActionListener(new AnalisiRitardiSecondariAnalisiRitardiPanelClosure7(this));

        // tm already exists here because field initializers run before the constructor body calls
        // initComponents.
        jTable1.setModel(tm);
        jScrollPane2.setViewportView(jTable1);

        jCheckBoxDepartureArrival.setText("deparr");
        jCheckBoxDepartureArrival.addActionListener(new AnalisiRitardiSecondariAnalisiRitardiPanelClosure8(this));

        // The table panel puts the aggregation row on top and the scroll pane below it. The scroll
        // pane takes all extra width and height.
        javax.swing.GroupLayout jPanelTableLayout = new javax.swing.GroupLayout(jPanelTable);
        jPanelTable.setLayout(jPanelTableLayout);
        jPanelTableLayout.setHorizontalGroup(
            jPanelTableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTableLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelTableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelTableLayout.createSequentialGroup()
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE)
                        .addGap(5, 5, 5))
                    .addGroup(jPanelTableLayout.createSequentialGroup()
                        .addComponent(jLabelAggregateBy)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jCheckBoxDelayedTrain)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxDate)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxStation)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxTriggerTrain)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxCauseOfDelay)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxDepartureArrival)
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanelTableLayout.setVerticalGroup(
            jPanelTableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTableLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelTableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelAggregateBy)
                    .addComponent(jCheckBoxDelayedTrain)
                    .addComponent(jCheckBoxDate)
                    .addComponent(jCheckBoxStation)
                    .addComponent(jCheckBoxTriggerTrain)
                    .addComponent(jCheckBoxCauseOfDelay)
                    .addComponent(jCheckBoxDepartureArrival))
                .addGap(4, 4, 4)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
                .addGap(5, 5, 5))
        );

        jSplitPane1.setRightComponent(jPanelTable);

        // The panel itself only holds the split pane, with container gaps on every side.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane1)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane1)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    final void jComboBoxTypeNameActionPerformed(
            java.awt.event.ActionEvent evt)
	{
		// Both models are null until inizializzaElementi has built them, so type changes fired
		// earlier are ignored.
		if (categoriaModel != null && localitaModel != null)
		{
			// The new code type is pushed into all three consumers: category and locality combos
			// and the table model. The combos and the table then stay on the same code type.
			categoriaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
			localitaModel.setTipoCodice(tipoCodiceModel
					.getSelectedItem());
			tm.setTipoCodice(tipoCodiceModel.getSelectedItem());
		}
	}

    final void jButtonLoadActionPerformed(java.awt.event.ActionEvent evt)
	{
		// A new reader is created for every click, so no delay data is kept between loads apart
		// from what datiAggregati holds.
		LettoreRitardiSecondari crs = new LettoreRitardiSecondari(io, trenoBase);
		Set<TrenoRiferimento> treni = getTreniDaFiltri();
		// An empty train set shows a warning and returns before datiAggregati or the table are
		// touched, so the previous results stay visible.
		if (treni.isEmpty())
		{
			Dialogs.showMessageWithType(this.getParent(), testi.getString("AnalisiRitardiSecondariAnalisiRitardiPanel.nessunTreno"), testi.getString("AnalisiRitardiSecondariAnalisiRitardiPanel.errore"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		Set<Integer> giornate = getGiornateSelezionate();
		// Null here means the start date lies after the end date. An empty set, meaning no ticked
		// weekday in the range, is not caught and goes on to the query.
		if (giornate == null)
		{
			Dialogs.showMessageWithType(this.getParent(), testi.getString("AnalisiRitardiSecondariAnalisiRitardiPanel.giornateNonValide"), testi.getString("AnalisiRitardiSecondariAnalisiRitardiPanel.errore"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The result is a map of maps whose innermost values are sets of delay records. All of
		// those records are flattened into one list and the keys are dropped. For example, two
		// outer entries, each holding inner sets of sizes 1 and 3, give a list of 8 records. A
		// record present in two sets is added twice.
		Map<?, ? extends Map<?, ? extends Set<?>>> ritardiPosseduti = crs.getRitardiSecondari(treni, giornate);
		List spd = new ArrayList<>();
		for (Map<?, ? extends Set<?>> map : ritardiPosseduti.values())
			for (Set<?> set : map.values())
				spd.addAll(set);
		
		// The aggregator is emptied before the checkbox flags are pushed, so any regrouping
		// triggered by aggiornaAggregazioni runs on an empty list rather than on the previous
		// load. This call is also where restored checkbox states first reach datiAggregati.
		datiAggregati.setRitardi(new ArrayList<>());
		aggiornaAggregazioni();
		datiAggregati.setRitardi(spd);
		// The table is always refreshed here, even when aggiornaAggregazioni above did not refresh
		// it.
		tm.setData(datiAggregati.getListDatiAggregati(),tipoCodiceModel.getSelectedItem());
	}

	/**
	 * Builds the candidate train set and then removes trains filter by filter: collection,
	 * category, station, corridor. Each filter whose combo shows "none" is skipped. Removals are
	 * gathered in a separate set, because removing from a HashSet while iterating over it would
	 * throw ConcurrentModificationException. The result may be empty, and the load handler reports
	 * that.
	 */
	private Set<TrenoRiferimento> getTreniDaFiltri() 
	{
		Set<TrenoRiferimento> progressivi = new HashSet<>();
		
		// An empty or blank text area means all trains; otherwise the trimmed text is passed to
		// getIDTrenoDaNumeroGlob and its matches become the candidates.
		String tns = jTextAreaTrainNumbers.getText().trim();
		if(tns.isEmpty())
			progressivi.addAll(io.getTreni().getIdTreni());
		else
			progressivi.addAll(io.getTreni().getIDTrenoDaNumeroGlob(tns));
		
		if(!progressivi.isEmpty())
		{			
			if(collezioneModel.getSelectedCollezione() != null)
			{
				Set<TrenoRiferimento> dacanc = new HashSet<>();
				for(TrenoRiferimento i : progressivi)
				{
					// A train is dropped when getCollezioneTreno(i) != getSelectedId().
					if(io.getTreni().getCollezioneTreno(i) != collezioneModel.getSelectedId())
						dacanc.add(i);
				}
				progressivi.removeAll(dacanc);
			}
			if(categoriaModel.getSelectedDato() != null)
			{
				Set<TrenoRiferimento> dacanc = new HashSet<>();
				for(TrenoRiferimento i : progressivi)
				{
					// Trains with no category are always dropped when a category is chosen; the
					// rest are compared by int value with the selected id.
					if(io.getTreni().getCategoriaTreno(i)==null||(io.getTreni().getCategoriaTreno(i).intValue() != categoriaModel.getSelectedId()))
						dacanc.add(i);
				}
				progressivi.removeAll(dacanc);
			}
			// SeparationTimes is built only when the station or corridor filter is active. Its
			// collectPassages gives the set of location ids a train passes.
			if(localitaModel.getSelectedLocalita() != null || corridoioModel.getSelectedCorridoio() != null)
			{
				SeparationTimes tempiDiSeparazione = new SeparationTimes(io,trenoBase);
				if(localitaModel.getSelectedLocalita() != null)//localita
				{
					Set<TrenoRiferimento> dacanc = new HashSet<>();
					for(TrenoRiferimento i : progressivi)
					{
						// A train is kept only if the selected station is among its passages.
						Set<Integer> ids=tempiDiSeparazione.collectPassages(i);
						if(!ids.contains(localitaModel.getSelectedId()))
							dacanc.add(i);
					}
					progressivi.removeAll(dacanc);
				}
				if(corridoioModel.getSelectedCorridoio() != null)//corridoio
				{
					// The corridor's locations are the start and end points of all its arcs. For
					// example, arcs A→B and B→C give {A, B, C}.
					Set<Integer> localitaCorridoio = new HashSet<>();
					for(DatiCorridoioArco a : io.getInfrastruttura().getCorridoi().get(corridoioModel.getSelectedId()).getDatiCorridoioArchi())
					{
						DatiArco arco = io.getInfrastruttura().getArchi().get(a.idArco);
						localitaCorridoio.add(arco.idLocalitaProvenienza);
						localitaCorridoio.add(arco.idLocalitaDestinazione);
					}
					Set<TrenoRiferimento> dacanc = new HashSet<>();
					
					for(TrenoRiferimento treno : progressivi)
					{
						// The passages are copied before retainAll, so the set returned by
						// collectPassages is not changed. A train passing {C, D} is kept for the
						// corridor above, because the intersection is {C}; a train passing only
						// {D, E} is dropped.
						Set<Integer> localitaPercorse = new HashSet<>();
						localitaPercorse.addAll(tempiDiSeparazione.collectPassages(treno));
						
						localitaPercorse.retainAll(localitaCorridoio);

						if(localitaPercorse.isEmpty())
							dacanc.add(treno);
					}
					progressivi.removeAll(dacanc);
				}
			}
		}
		
		return progressivi;
	}

	/**
	 * Turns the two dates into scenario day numbers and returns every day in between whose weekday
	 * is ticked, both ends included. For example, from 3 and to 5 with all weekdays ticked give
	 * {3, 4, 5}. It returns null when from is greater than to.
	 */
	private Set<Integer> getGiornateSelezionate()
	{
		Set<Integer> giornate = new HashSet<>();
		
		// Both dates become day numbers counted from the scenario start by giornoDaData. The
		// pickers' veto policy is meant to keep both within the scenario.
		int from = trenoBase.scenario.giornoDaData(datePickerFrom.getDate());
		int to = trenoBase.scenario.giornoDaData(datePickerTo.getDate());
		
		if(from > to)
			return null;
		
		for(int i = from; i <= to; i++)
		{
			// weekdayAfter gives the weekday of day i counted from the scenario's first day.
			// isGiornoSettimanaSelezionato reads that number as 0 for Monday up to 5 for Saturday.
			if(isGiornoSettimanaSelezionato(DateUtils2.weekdayAfter(trenoBase.scenario.dataInizio, i)))
				giornate.add(i);
		}
		
		// The set is empty when no ticked weekday falls in the range; the caller does not check
		// for that case.
		return giornate;
	}

	/**
	 * Maps a weekday number to its checkbox: 0 to 5 are Monday to Saturday. Every other value,
	 * including 6 and anything out of range, falls to the Sunday checkbox.
	 */
	private boolean isGiornoSettimanaSelezionato(int giornoSettimana)
	{
		switch (giornoSettimana)
		{
			case 0: return jCheckBoxMo.isSelected();
			case 1: return jCheckBoxTu.isSelected();
			case 2: return jCheckBoxWe.isSelected();
			case 3: return jCheckBoxTh.isSelected();
			case 4: return jCheckBoxFr.isSelected();
			case 5: return jCheckBoxSa.isSelected();
			default: return jCheckBoxSu.isSelected();
		}
	}

    /**
     * Every aggregation checkbox handler only regroups the data already loaded; none of them runs
     * a new query.
     */
    final void jCheckBoxDelayedTrainActionPerformed(java.awt.event.ActionEvent evt)
	{
		aggiornaAggregazioni();
	}

    final void jCheckBoxDateActionPerformed(java.awt.event.ActionEvent evt)
	{
		aggiornaAggregazioni();
	}

    final void jCheckBoxStationActionPerformed(java.awt.event.ActionEvent evt) 
	{
		aggiornaAggregazioni();
	}

    final void jCheckBoxTriggerTrainActionPerformed(java.awt.event.ActionEvent evt) 
	{
		aggiornaAggregazioni();
	}

    final void jCheckBoxCauseOfDelayActionPerformed(java.awt.event.ActionEvent evt)
	{
		aggiornaAggregazioni();
	}

    /**
     * The departure/arrival flag is passed as the last argument of setAggregazioni.
     */
    final void jCheckBoxDepartureArrivalActionPerformed(java.awt.event.ActionEvent evt) 
	{
    	aggiornaAggregazioni();
	}

	/**
	 * Sends all six flags to the aggregator in the order delayed train, trigger train, date,
	 * station, cause, departure/arrival. This order differs from the layout order of the
	 * checkboxes, so a new flag must be placed to match the setAggregazioni signature.
	 */
	private void aggiornaAggregazioni()
	{
		// The table is reloaded only when setAggregazioni returns true; when it returns false the
		// table keeps its current rows.
		if(datiAggregati.setAggregazioni(jCheckBoxDelayedTrain.isSelected(),jCheckBoxTriggerTrain.isSelected(),jCheckBoxDate.isSelected(),jCheckBoxStation.isSelected(),jCheckBoxCauseOfDelay.isSelected(),jCheckBoxDepartureArrival.isSelected()))
			tm.setData(datiAggregati.getListDatiAggregati(),tipoCodiceModel.getSelectedItem());
	}

    // Variables declaration//GEN-BEGIN:variables
    private com.michaelbaranov.microba.calendar.DatePicker datePickerFrom;
    private com.michaelbaranov.microba.calendar.DatePicker datePickerTo;
    private javax.swing.JButton jButtonLoad;
    private javax.swing.JCheckBox jCheckBoxCauseOfDelay;
    private javax.swing.JCheckBox jCheckBoxDate;
    private javax.swing.JCheckBox jCheckBoxDelayedTrain;
    private javax.swing.JCheckBox jCheckBoxDepartureArrival;
    private javax.swing.JCheckBox jCheckBoxFr;
    private javax.swing.JCheckBox jCheckBoxMo;
    private javax.swing.JCheckBox jCheckBoxSa;
    private javax.swing.JCheckBox jCheckBoxStation;
    private javax.swing.JCheckBox jCheckBoxSu;
    private javax.swing.JCheckBox jCheckBoxTh;
    private javax.swing.JCheckBox jCheckBoxTriggerTrain;
    private javax.swing.JCheckBox jCheckBoxTu;
    private javax.swing.JCheckBox jCheckBoxWe;
    /**
     * These combos are declared without type parameters. Their real content comes from the models
     * set in inizializzaElementi.
     */
    private javax.swing.JComboBox jComboBoxCategory;
    private javax.swing.JComboBox jComboBoxCollection;
    private javax.swing.JComboBox jComboBoxCorridor;
    private javax.swing.JComboBox jComboBoxStation;
    private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTypeName;
    private javax.swing.JLabel jLabelAggregateBy;
    private javax.swing.JLabel jLabelCategory;
    private javax.swing.JLabel jLabelCollection;
    private javax.swing.JLabel jLabelCorridor;
    private javax.swing.JLabel jLabelFromDate;
    private javax.swing.JLabel jLabelStation;
    private javax.swing.JLabel jLabelToDate;
    private javax.swing.JLabel jLabelTrainNumbers;
    private javax.swing.JLabel jLabelTypeName;
    private javax.swing.JLabel jLabelWeekdays;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelFilters;
    private javax.swing.JPanel jPanelTable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JTextArea jTextAreaTrainNumbers;
    // End of variables declaration//GEN-END:variables

	void salvaParametri() 
	{
		
		// Writes the current state under the same keys that initialize and inizializzaElementi
		// read back, so a key renamed here must be renamed there too. Dates are stored as the Date
		// objects the pickers return.
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("Monday",jCheckBoxMo.isSelected());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("Tuesday",jCheckBoxTu.isSelected());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("Wednesday",jCheckBoxWe.isSelected());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("Thursday",jCheckBoxTh.isSelected());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("Friday",jCheckBoxFr.isSelected());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("Saturday",jCheckBoxSa.isSelected());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("Sunday",jCheckBoxSu.isSelected());
		
		// Selected ids are stored even when a combo shows "none". On the next start, selectById
		// receives whatever getSelectedId returned for that entry.
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("idTipoCodice", tipoCodiceModel.getSelectedId());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("idLocalita", localitaModel.getSelectedId());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("idCategoria", categoriaModel.getSelectedId());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("idCollezione", collezioneModel.getSelectedId());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("idCorridoio", corridoioModel.getSelectedId());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("DataInizio", datePickerFrom.getDate());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("DataFine", datePickerTo.getDate());
		
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("AggregateByDelayedTrain", jCheckBoxDelayedTrain.isSelected());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("AggregateByDate", jCheckBoxDate.isSelected());
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("AggregateByStation", jCheckBoxStation.isSelected());
        trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("AggregateByTriggerTrain", jCheckBoxTriggerTrain.isSelected());
        trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("AggregateByCauseOfDelay", jCheckBoxCauseOfDelay.isSelected());
		// saveLayout's result is stored under "mapping" and given back to restoreLayout in
		// initialize.
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("mapping", columnModel.saveLayout());
		// Widths are saved as each column's current width, keyed by column index. initialize then
		// applies them as preferred widths to the columns at the same indices.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();

		for (int i = 0; i < columnModel.getColumnCount2(true); i++)
		{
			map.put(i, columnModel.getColumnAt(i, true).getWidth());
		}
		trenoBase.getScenarioData("AnalisiRitardiSecondariAnalisiRitardiPanel").put("larghezzaColonne", map);
	}
}
