/*
 * Builds a frame that loads a report template from a CSV file and writes an analysis report to
 * another CSV file for the current scenario. One ReportInputModel feeds five view models, a
 * train-group table and four disabled lists; loading a template replaces that model and rebuilds
 * all five. Template parsing runs in a ReportInputParserWorker and the analysis in a
 * CircolatoSenzaPianificatoReportClosure7, both started as background workers from button
 * handlers. Window placement, the chosen code type and the last template and output folders are
 * kept in the scenario data map under MODULE_NAME. Closing, by the window or by close(), cancels a
 * running analysis before disposing.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.CellRenderer;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ListLabelRenderer;
import com.cymelia.fondamentali.stato.TableLabelRenderer;
import com.cymelia.fondamentali.tasks.OnEvent;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Label;
import java.io.File;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

import org.apache.commons.io.FilenameUtils;

public class CircolatoSenzaPianificatoReport extends BaseFrame implements AscoltatoreDati, DocumentHandle {
	/**
	 * Source of the scenario data map, the scenario start date and the database connection handed
	 * to the analysis worker.
	 */
	private TrenoBase trenoBase;
	/**
	 * Timetable access used for the code types of the combo box and passed to the template parser.
	 */
	private InterfacciaOrario interfacciaOrario;

	/**
	 * Code type whose descriptions the table renderers show; it is read at paint time, so changing
	 * the selection changes how locations and categories are drawn.
	 */
	private TipoCodiceComboBox tipoCodiceComboBoxModel;
	/**
	 * This and the four list models below are views over reportInputModel and are rebuilt together
	 * whenever a template is loaded.
	 */
	ReportInputTrainSetTableModel reportInputTrainSetTableModel;
	ListModel<DayOfWeek> reportInputDayOfWeekListModel;
	ListModel<LocalDateInclusion> reportInputDatesListModel;

	ListModel<ReportMeasure> reportMeasuresListModel;
	ListModel<ReportStatistic> reportStatisticsListModel;
	/**
	 * Current report input; the analysis worker is given whatever this holds when Analyze is
	 * pressed.
	 */
	ReportInputModel reportInputModel;

	/**
	 * Analysis worker currently running, kept so Cancel and closing can stop it; it is null before
	 * the first analysis and after closing.
	 */
	ReportOutputCreatorWorker swingWorker;
	public final static String PROP_TEMPLATE_LOADED = "templateLoaded";
	/**
	 * Key under which this frame's entries live in the scenario data map.
	 */
	private final static String MODULE_NAME = "CircolatoSenzaPianificatoReport";

	/**
	 * Builds only the components: the models are not created, so every component gets a null model
	 * and trenoBase stays null.
	 */
	public CircolatoSenzaPianificatoReport() {
		initComponents();
	}

	/**
	 * Models must exist before initComponents, because that method installs them on the table and
	 * lists; renderers are set afterwards, because the components exist only then.
	 */
	public CircolatoSenzaPianificatoReport(TrenoBase trenoBase) {
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		this.trenoBase = trenoBase;
		this.tipoCodiceComboBoxModel = new TipoCodiceComboBox(
				interfacciaOrario.getAnagrafica().getTipiCodice());
		// A single input model is shared by all five view models, so they always show the same
		// template.
		final ReportInputModel model = new ReportInputModel();
		this.reportInputModel = model;
		reportInputTrainSetTableModel = new ReportInputTrainSetTableModel(model);
		reportInputDayOfWeekListModel = new ReportInputDayOfWeekListModel(model);
		reportInputDatesListModel = new ReportInputDatesListModel(model);
		reportMeasuresListModel = new ReportMeasuresListModel(model);
		reportStatisticsListModel = new ReportStatisticsListModel(model);

		// Enables Analyze only when the input holds at least one train set, each time the model
		// fires its "empty" property; it reads the reportInputModel field, not the local variable.
		model.addPropertyChangeListener(ev -> {
			if ("empty".equals(ev.getPropertyName())) {
				jButtonAnalyze.setEnabled(!reportInputModel.getTrainSets().isEmpty());
			}
		});

		initComponents();

		// Each renderer turns a cell value into a label text; the location and category renderers
		// look up the description for the currently selected code type.
		jTableReportInputTrainSet.setDefaultRenderer(DatiTipoCodice.class,
				new TableLabelRenderer<>(new CellRenderer(), DatiTipoCodice::getDescrizione));
		jTableReportInputTrainSet.setDefaultRenderer(DatiLocalita.class,
				new TableLabelRenderer<>(new CellRenderer(), (DatiLocalita loc) -> loc.getDescrizione(tipoCodiceComboBoxModel.getSelectedItem())));
		jTableReportInputTrainSet.setDefaultRenderer(TrenoPianificato.class,
				new TableLabelRenderer<>(new CellRenderer(), TrenoPianificato::getNumeroTreno));
		jTableReportInputTrainSet.setDefaultRenderer(DatiCategoriaTreno.class,
				new TableLabelRenderer<>(new CellRenderer(), (DatiCategoriaTreno d) -> d.getDescrizione(tipoCodiceComboBoxModel.getSelectedItem())));
		jTableReportInputTrainSet.setDefaultRenderer(CategorieSelezionate.class,
				new TableLabelRenderer<>(new CellRenderer(), (CategorieSelezionate d) -> d.toString(tipoCodiceComboBoxModel.getSelectedItem())));
		// Shows a duration as a clock time counted from midnight, e.g. 90 minutes becomes
		// 01:30:00; values of a day or more wrap, so 25 hours shows as 01:00:00.
		jTableReportInputTrainSet.setDefaultRenderer(Duration.class,
				new TableLabelRenderer<>(new CellRenderer(), (Duration d) -> LocalTime.MIDNIGHT.plus(d).format(DateTimeFormatter.ISO_LOCAL_TIME)));

		jListReportStatistics.setCellRenderer(new ListLabelRenderer<>(new DefaultListCellRenderer(), ReportStatistic::getName));
		jListReportMeasures.setCellRenderer(new ListLabelRenderer<>(new DefaultListCellRenderer(), ReportMeasure::getName));

		// Restores the window placement and code type saved by earlier instances of this frame in
		// the same scenario.
		Map<String, Object> moduleData = trenoBase.getScenarioData(MODULE_NAME);
		WindowPlacement.restoreWindow(this, moduleData);
		// The value read here is the one jComboBoxTipoCodiceActionPerformed stores under
		// "TipoCodice".
		if (moduleData.containsKey("TipoCodice")) {
			tipoCodiceComboBoxModel.selectById((int) moduleData.get("TipoCodice"));
		}

	}

	public TableModel getReportInputTableModel() {
		return reportInputTrainSetTableModel;
	}

	public ReportInputModel getReportInputModel() {
		return reportInputModel;
	}

	@Override
	public void print() {

	}

	@Override
	public void save() {

	}

	/**
	 * Goes through the window-closing path, so a running analysis is cancelled and the placement
	 * saved exactly as when the user closes the window.
	 */
	@Override
	public void close() {
		formWindowClosing(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dataRefreshed(FiltroTreni f) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void aggiornaBottoneSalva() {

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Creates every component; the table, the lists and the Cancel button are configured below
		// and laid out with a GroupLayout.
		jScrollPane1 = new JScrollPane();
		jTableReportInputTrainSet = new JTable();
		jLabelTipoCodice = new JLabel();
		jComboBoxTipoCodice = new JComboBox<>();
		jButtonAnalyze = new JButton();
		jButtonLoadTemplate = new JButton();
		jScrollPane2 = new JScrollPane();
		jListReportInputDatesExceptions = new JList<>();
		jScrollPane3 = new JScrollPane();
		jListReportInputDaysOfWeek = new JList<>();
		jProgressBar1 = new JProgressBar();
		label1 = new Label();
		label2 = new Label();
		label3 = new Label();
		jScrollPane4 = new JScrollPane();
		jListReportMeasures = new JList<>();
		jScrollPane5 = new JScrollPane();
		jListReportStatistics = new JList<>();
		label4 = new Label();
		label5 = new Label();
		jButtonCancel = new JButton();

		// Disposal happens here, but formWindowClosing also disposes explicitly, because close()
		// reaches it without a window event.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Traffic without timetable report");
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		// The table and all four lists are disabled, so they display the template but cannot be
		// edited or selected.
		jTableReportInputTrainSet.setModel(reportInputTrainSetTableModel);
		jTableReportInputTrainSet.setEnabled(false);
		jScrollPane1.setViewportView(jTableReportInputTrainSet);

		jLabelTipoCodice.setText("Type name");

		jComboBoxTipoCodice.setModel(tipoCodiceComboBoxModel);
		jComboBoxTipoCodice.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jComboBoxTipoCodiceActionPerformed(evt);
			}
		});

		jButtonAnalyze.setText("Analyze");
		jButtonAnalyze.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAnalyzeActionPerformed(evt);
			}
		});

		jButtonLoadTemplate.setText("Load template");
		jButtonLoadTemplate.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonLoadTemplateActionPerformed(evt);
			}
		});

		jListReportInputDatesExceptions.setModel(reportInputDatesListModel);
		jListReportInputDatesExceptions.setEnabled(false);
		jScrollPane2.setViewportView(jListReportInputDatesExceptions);

		jListReportInputDaysOfWeek.setModel(reportInputDayOfWeekListModel);
		jListReportInputDaysOfWeek.setEnabled(false);
		jScrollPane3.setViewportView(jListReportInputDaysOfWeek);

		// An empty string with string painting on gives the bar a text area that starts blank.
		jProgressBar1.setString("");
		jProgressBar1.setStringPainted(true);

		label1.setText("Days of week");

		label2.setText("Special dates");

		label3.setText("Measures");

		jListReportMeasures.setModel(reportMeasuresListModel);
		jListReportMeasures.setEnabled(false);
		jScrollPane4.setViewportView(jListReportMeasures);

		jListReportStatistics.setModel(reportStatisticsListModel);
		jListReportStatistics.setEnabled(false);
		jScrollPane5.setViewportView(jListReportStatistics);

		label4.setText("Statistics");

		label5.setText("Train groups");

		jButtonCancel.setText("Cancel");
		// Cancel starts disabled; jButtonAnalyzeActionPerformed enables it when an analysis
		// starts.
		jButtonCancel.setEnabled(false);
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally the window is one column: the train-group table, the four lists side by
		// side below it, and a bottom row with the code type, Load template, a stretching progress
		// bar, Cancel and Analyze.
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addGap(6, 6, 6).addGroup(layout
								.createParallelGroup(Alignment.LEADING)
								.addGroup(
										GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
												.addGap(12, 12, 12).addComponent(jLabelTipoCodice)
												.addPreferredGap(ComponentPlacement.UNRELATED)
												.addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addGap(18, 18, 18).addComponent(jButtonLoadTemplate)
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 163,
														Short.MAX_VALUE)
												.addPreferredGap(ComponentPlacement.UNRELATED)
												.addComponent(jButtonCancel).addPreferredGap(
														ComponentPlacement.RELATED)
												.addComponent(jButtonAnalyze))
								.addComponent(jScrollPane1)
								.addGroup(layout.createSequentialGroup()
										.addComponent(label5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addGap(0, 0, Short.MAX_VALUE))
								.addGroup(layout.createSequentialGroup().addGroup(layout
										.createParallelGroup(Alignment.LEADING)
										.addComponent(label1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
										.addPreferredGap(ComponentPlacement.UNRELATED).addGroup(layout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(label2, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0,
														Short.MAX_VALUE))
										.addPreferredGap(ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(Alignment.LEADING)
												.addComponent(label3, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 0,
														Short.MAX_VALUE))
										.addPreferredGap(ComponentPlacement.RELATED).addGroup(layout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(label4, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(jScrollPane5, GroupLayout.PREFERRED_SIZE, 0,
														Short.MAX_VALUE))))
								.addGap(6, 6, 6)));
		// Vertically the table takes the spare height first (preferred 178), then the list labels,
		// the lists (preferred 92 each), and the button row last.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(label5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, 0)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(
								layout.createParallelGroup(Alignment.LEADING)
										.addComponent(label1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(label2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(label3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(label4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
						.addGap(2, 2, 2)
						.addGroup(layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
								.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
								.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
								.addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE))
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(jButtonAnalyze)
										.addComponent(jButtonCancel))
								.addGroup(
										layout.createParallelGroup(Alignment.BASELINE)
												.addComponent(jLabelTipoCodice)
												.addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(jButtonLoadTemplate)
												.addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 29,
														GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Cancels with interruption and drops the worker before saving, so a closed frame leaves no
	 * analysis running.
	 */
	final void formWindowClosing(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
		if (this.swingWorker != null) {
			this.swingWorker.cancel(true);
			this.swingWorker = null;
		}

		// Stores the current window placement back into the same scenario map the constructor
		// restores from.
		WindowPlacement.saveWindowState(this, trenoBase.getScenarioData(MODULE_NAME));
		TimetableFactory.isEditable(this);
		dispose();
	}// GEN-LAST:event_formWindowClosing

	/**
	 * Asks for a template file, starting in the folder saved by the last load or in the working
	 * directory, and parses it in a background worker.
	 */
	final void jButtonLoadTemplateActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonLoadTemplateActionPerformed
		final Map<String, Object> data = trenoBase.getScenarioData(MODULE_NAME);

		final File currentDirectory = new File((String) data.getOrDefault("templateFilePath", "."));

		JFileChooser fileChooser = new JFileChooser(currentDirectory);
		fileChooser.setFileFilter(new SimpleFileFilter(".csv"));
		fileChooser.setDialogTitle("Load report template");
		// Zero is JFileChooser.APPROVE_OPTION, so a cancelled dialog changes nothing.
		if (0 == fileChooser.showOpenDialog(this)) {
			final File f = fileChooser.getSelectedFile();
			// Only the folder is remembered, not the file, so the next dialog opens in the same
			// place.
			data.put("templateFilePath", fileChooser.getCurrentDirectory().getAbsolutePath());
			try {
				// The parser is given the selected code type and the date and time patterns the
				// template's fields are read with, e.g. 2024/03/05 and 07:45.
				final ReportInputParserWorker worker = new ReportInputParserWorker(interfacciaOrario, tipoCodiceComboBoxModel.getSelectedItem(),
						"yyyy/MM/dd", "HH:mm", f) {
					// Set once the user declines to continue or the worker is cancelled; after
					// that, further messages and errors are not shown, so one refusal does not
					// cause a chain of dialogs.
					private boolean cancelRequested = false;

					@Override
					protected void onDone(ReportInputModel model) {
						// Replaces the input model and builds fresh view models over it for the
						// table and all four lists, then installs them, so every view shows the
						// new template.
						reportInputModel = model;
						reportInputTrainSetTableModel = new ReportInputTrainSetTableModel(reportInputModel);
						jTableReportInputTrainSet.setModel(reportInputTrainSetTableModel);
						reportInputDatesListModel = new ReportInputDatesListModel(reportInputModel);
						jListReportInputDatesExceptions.setModel(reportInputDatesListModel);
						reportInputDayOfWeekListModel = new ReportInputDayOfWeekListModel(reportInputModel);
						jListReportInputDaysOfWeek.setModel(reportInputDayOfWeekListModel);
						reportMeasuresListModel = new ReportMeasuresListModel(reportInputModel);
						jListReportMeasures.setModel(reportMeasuresListModel);
						reportStatisticsListModel = new ReportStatisticsListModel(reportInputModel);
						jListReportStatistics.setModel(reportStatisticsListModel);
					}

					@OnEvent
					protected void onEvent(String message) {
						if (cancelRequested) return;
						if (Dialogs.askChoiceWithOptions(CircolatoSenzaPianificatoReport.this, message + "\n Continue?", "Error",
								Dialogs.YES_NO_OPTION_TYPE, Dialogs.ERROR_MESSAGE_TYPE) == Dialogs.NO_RESULT) {
							cancel(true);
							cancelRequested = true;
						}
					}

					@Override
					protected synchronized void onError(RuntimeException e) {
						if (cancelRequested) return;
						e.printStackTrace();
						Dialogs.showMessageWithType(CircolatoSenzaPianificatoReport.this, e.getMessage(), "Error", Dialogs.ERROR_MESSAGE_TYPE);
					}

					@Override
					protected void onCancelled() {
						cancelRequested = true;
					}
				};
				worker.execute();
			} catch (Exception e) {
				Dialogs.showMessageWithType(this, "Error reading template file", "Error", Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}// GEN-LAST:event_jButtonLoadTemplateActionPerformed

	/**
	 * Asks for the output file, starting in the last output folder, then starts the analysis
	 * worker on the current input model.
	 */
	final void jButtonAnalyzeActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonAnalyzeActionPerformed
		final Map<String, Object> data = trenoBase.getScenarioData(MODULE_NAME);
		final File currentDirectory = new File((String) data.getOrDefault("outputFilePath", "."));

		JFileChooser fileChooser = new JFileChooser(currentDirectory);
		fileChooser.setFileFilter(new SimpleFileFilter(".csv"));
		fileChooser.setDialogTitle("Save report");

		if (0 == fileChooser.showSaveDialog(this)) {
			File f = fileChooser.getSelectedFile();
			String extension = FilenameUtils.getExtension(f.getName());
			// Any name whose extension is not csv, in any letter case, gets ".csv" appended:
			// "report" becomes "report.csv" and "report.txt" becomes "report.txt.csv".
			if (!extension.equalsIgnoreCase("csv")) {
				f = new File(f.getAbsolutePath() + ".csv");
			}
			// An existing file is replaced only after an explicit Yes; any other answer returns
			// before anything is saved or started.
			if (f.exists() && (Dialogs.askChoiceWithOptions(null,
					"Do you want to replace the existing file?", "Confirm", Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) != Dialogs.YES_RESULT)) {
				return;
			}
			// The folder is stored only once the user has confirmed the target file.
			data.put("outputFilePath", fileChooser.getCurrentDirectory().getAbsolutePath());
			try {
				// The scenario's start date is passed to the worker as the report's creation date.
				LocalDate creationDate = trenoBase.scenario.dataInizio.toLocalDate();

				this.swingWorker = new CircolatoSenzaPianificatoReportClosure7(this, f, trenoBase.trenoMain.connection,
						trenoBase.scenario.idScenario, creationDate, tipoCodiceComboBoxModel.getSelectedItem(),
						reportInputModel);

				// Disabling Analyze before execute keeps a second worker from replacing this one
				// while it runs, and enables Cancel for it.
				jButtonAnalyze.setEnabled(false);
				jButtonCancel.setEnabled(true);
				swingWorker.execute();
			} catch (Exception e) {
				Dialogs.showMessageWithType(this, "Error reading template file", "Error", Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}// GEN-LAST:event_jButtonAnalyzeActionPerformed

	/**
	 * Stores the selected code type id so the next frame opened in this scenario restores it.
	 */
	final void jComboBoxTipoCodiceActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jComboBoxTipoCodiceActionPerformed
		// Salva la selezione
		trenoBase.getScenarioData(MODULE_NAME).put("TipoCodice", this.tipoCodiceComboBoxModel.getSelectedId());
	}// GEN-LAST:event_jComboBoxTipoCodiceActionPerformed

	/**
	 * Cancel is enabled only after Analyze has created a worker, so the field is set when this
	 * runs.
	 */
	final void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonCancelActionPerformed
		swingWorker.cancel(true);
	}// GEN-LAST:event_jButtonCancelActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	JButton jButtonAnalyze;
	/**
	 * Cancel and Analyze, like the table, the lists and the progress bar, are left
	 * package-private, unlike the other widgets, so code in this package can reach them.
	 */
	JButton jButtonCancel;
	private JButton jButtonLoadTemplate;
	private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
	private JLabel jLabelTipoCodice;
	JList<LocalDateInclusion> jListReportInputDatesExceptions;
	JList<DayOfWeek> jListReportInputDaysOfWeek;
	JList<ReportMeasure> jListReportMeasures;
	JList<ReportStatistic> jListReportStatistics;
	JProgressBar jProgressBar1;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JScrollPane jScrollPane4;
	private JScrollPane jScrollPane5;
	JTable jTableReportInputTrainSet;
	private Label label1;
	private Label label2;
	private Label label3;
	private Label label4;
	private Label label5;
	// End of variables declaration//GEN-END:variables
}
