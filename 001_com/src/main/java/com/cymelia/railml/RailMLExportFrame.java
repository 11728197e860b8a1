/*
 * A Swing window that exports the loaded timetable to a railML XML file. The main constructor
 * loads localized texts, fills the four code-type combo boxes from the code registry, and restores
 * the saved choices from the scenario data stored under nomeModulo. An export runs on a
 * BackgroundTaskThread created by startExport. exportRailML asks for a target file, collects the
 * trains, copies the widget states into an ImportSettings2 and hands it to RailMLWriter (railML
 * 1.0) or RailmlExporter2 (2.x). Closing the window cancels any task, writes the settings back to
 * the same scenario map and disposes the frame.
 */
package com.cymelia.railml;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;

/**
 * Acts as the trains listener, the data listener and the document handle for the timetable; print,
 * save, dataRefreshed and aggiornaBottoneSalva have empty bodies here.
 */
public class RailMLExportFrame extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle
{
	/**
	 * Key under which trenoBase.getScenarioData keeps this window's map: the last export
	 * directory, the window placement and the saved widget choices.
	 */
	private static final String nomeModulo = "RailMLExport";
	private TrenoBase trenoBase;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Non-null while an export is running; startExport refuses to start a second one, and
	 * exportRailML's finally block sets it back to null.
	 */
	private BackgroundTaskThread threadEsportazione = null;
	/**
	 * Created fresh for each export after a file has been chosen; logMessage writes into it, so it
	 * is only usable once an export has reached that point.
	 */
	private ParserLogFrame2 log;
	/**
	 * Localized strings, loaded by the main constructor; every label, dialog title and the "do not
	 * use" combo entry come from here.
	 */
	private ResourceBundle testi;
	
	/**
	 * Builds only the widgets: trenoBase, interfacciaOrario and testi stay null, so exporting,
	 * localizing, loading or saving settings all need the other constructor.
	 */
	public RailMLExportFrame()
	{
		initComponents();
	}
	
	public RailMLExportFrame(TrenoBase trenoBase)
	{
		this.trenoBase = trenoBase;
		// The timetable interface is obtained before anything else because fillTipoCodiceCombos
		// and loadSettings read the code registry through it.
		this.interfacciaOrario = TimetableFactory.getInstance(trenoBase,this);
		
		try {
			testi = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
			// A bundle whose VersioneProgramma differs from the running program, or a missing
			// bundle, ends the whole process with exit code 0 before any widget is built.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		}
		catch (MissingResourceException ex) {
			System.exit(0);
		}
		// Order matters: widgets must exist before they get texts; the combos must be filled
		// before loadSettings selects saved names in them; the enabled states are refreshed last
		// so they match the restored railML version choice.
		initComponents();
		localizeTexts();
		fillTipoCodiceCombos();
		loadSettings();
		refreshTipoCodiceEnabled(null);
		refreshTipoCodiceEnabled2(null);
	}
		
	/**
	 * Runs a whole export and always ends with a success or error dialog. Any exception, a
	 * cancelled file choice or a false return from the exporter counts as an error. Settings are
	 * read straight from the widgets at call time.
	 */
	final void exportRailML() {
		// Starts false and becomes true on cancel, on any exception or when the chosen exporter
		// returns false; the finally block reads it to choose the dialog.
		boolean errore = false;
		ImportSettings2 settings;
		HashSet<TrenoRiferimento> elements;
		try {
			JFileChooser fd = new JFileChooser();
			fd.setAcceptAllFileFilterUsed(true);
			fd.setDialogTitle(testi.getString("RailMLExport.selezionaFile"));
			fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fd.setFileFilter(new SimpleFileFilter("xml"));
			// The last directory saved below is reused as the chooser's starting folder; the
			// stored value is cast to File, so anything else under "Directory" would throw and be
			// reported as an export error.
			if (trenoBase.getScenarioData(nomeModulo).get("Directory") != null)
				fd.setCurrentDirectory((File)trenoBase.getScenarioData(nomeModulo).get("Directory"));
			
			// apri la finestra di dialogo
			int risultato = fd.showOpenDialog(this);
			
			// Nothing is exported, so the cancelled choice is reported as an error.
			if (risultato != JFileChooser.APPROVE_OPTION) {
				errore = true;
				return;
			}
		
			// svuota il log
			log = new ParserLogFrame2();
			
			// apri il file
			File file = fd.getSelectedFile();
			// Appends the extension when missing, e.g. "/data/orario" becomes "/data/orario.xml".
			// The check is case-sensitive, so "orario.XML" becomes "orario.XML.xml".
			// getCanonicalPath may throw IOException, which the outer catch turns into an error.
			if (!file.getCanonicalPath().endsWith(".xml"))
				file = new File(file.getCanonicalPath() + ".xml");
			// memorizza la directory scelta
			trenoBase.getScenarioData(nomeModulo).put("Directory",file.getParentFile());
			
			// The progress state is set before the train lookup and the export begin; sblocca in
			// the finally block releases it on every exit path.
			setInCaricamento(testi.getString("RailMLExport.esportazioneInCorso"));
			setIndeterminate(true);
			setAnnullabile(false);
			
			// genera la lista di treni
			elements = new HashSet<TrenoRiferimento>(interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaNumeriTreno.getText()));
			// se non sono stati immessi treni selezionati, ripulisci la lista da quelli non presenti sulle collezioni visualizzate
			if (jTextAreaNumeriTreno.getText().trim().isEmpty()) {
				// itera con l'iteratore per rimuovere gli elementi non validi
				Iterator<TrenoRiferimento> i = elements.iterator();
				while (i.hasNext()) {
					TrenoRiferimento trenoRif = i.next();
					// A train is kept only if its collection is currently shown; this filter
					// applies just when the text area is blank, so explicitly listed trains are
					// never dropped.
					int collezione = interfacciaOrario.getGestoreTreni().getCollezioneTreno(trenoRif);
					if (!interfacciaOrario.getGestoreCollezioni().isVisualizzata(collezione))
						i.remove();
				}
			}
			
			// All export options travel to the writer in this single object; the widget states are
			// copied now, so changes made later in the window do not affect a running export.
			settings = new ImportSettings2(this);
				settings.elements = elements;
				settings.file = file;
				settings.trenoBase = trenoBase;
				settings.importTracks = jRadioButtonEsportaNomeArchi.isSelected();
				settings.importStations = jCheckBoxEsportaPeriodicita.isSelected();
				settings.importTrains = jCheckBoxTagPersonalizzati.isSelected();
				settings.importLines = jCheckBoxEsportaSemprePiazzamento.isSelected();
				settings.importTimetables = jCheckBoxEsportaArchi.isSelected();
				settings.importSignals = jCheckBoxEsportaDatiVisualizzazione.isSelected();
				settings.window = this;
			// crea l'hashmap dei tipi di codice
			HashMap<String,IDatiTipoCodice> hashTipoCodice = new HashMap<String,IDatiTipoCodice>();
			for (IDatiTipoCodice tipoCodice : interfacciaOrario.getGestoreCodici().getTipiCodice())
				hashTipoCodice.put(tipoCodice.getDescrizione(),tipoCodice);
			// codice per la designazione dei treni
			settings.trainTypeCode = hashTipoCodice.get(jComboBoxTipoCodiceName.getSelectedItem().toString());
			// codice per i binari stazione
			settings.trackTypeCode = hashTipoCodice.get(jComboBoxTipoCodiceBinariStazione.getSelectedItem().toString());
			
			// railML 1.0 uses only the common settings; the station, line and overwrite options
			// are filled only on the 2.x path.
			if (jRadioButtonRailML10.isSelected()) {
				errore = !RailMLWriter.export(interfacciaOrario,settings);
			}
			else {
				// With neither radio button selected, RailmlExporter2 still runs, but without
				// stationTypeCode, lineTypeCode and overwriteExisting set here.
				if (jRadioButtonRailML23.isSelected()) {
					settings.stationTypeCode = hashTipoCodice.get(jComboBoxTipoCodiceCode.getSelectedItem().toString());
					settings.lineTypeCode = hashTipoCodice.get(jComboBoxTipoCodiceDescription.getSelectedItem().toString());
					settings.overwriteExisting = jCheckBoxEsportaDesignator.isSelected();
				}
				errore = !RailmlExporter2.export(interfacciaOrario,settings);
			}
		}
		catch (Exception ex) {
			// The stack trace goes to standard error only; the user sees just the generic error
			// dialog shown in the finally block.
			ex.printStackTrace();
			errore = true;
		}
		finally {
			// Cleared first so that startExport accepts a new export, even when this one ended
			// with an exception or a cancelled file choice.
			threadEsportazione = null;
	
			sblocca();
			
			// chiudi il file di log (non ancora aperto se la scelta del file e' stata annullata)
			if (log != null)
				log.finish();
			// The finally block also runs after the early return on a cancelled chooser, so
			// cancelling shows the error dialog too.
			if (!errore)
				Dialogs.showMessageWithType(this,
						testi.getString("RailMLExport.esportazioneCompletata"),
						testi.getString("RailMLExport.esportazioneCompletataTitolo"),
						Dialogs.INFORMATION_MESSAGE_TYPE);
			else
				Dialogs.showMessageWithType(this,
						testi.getString("RailMLExport.erroreEsportazione"),
						testi.getString("RailMLExport.erroreEsportazioneTitolo"),
						Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	/**
	 * Creates every widget, registers the listeners and lays out the window. The selections and
	 * texts set here are defaults only: in the main constructor localizeTexts replaces every text
	 * and loadSettings replaces the saved selections.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        // buttonGroup1 makes the two railML versions mutually exclusive; buttonGroup2 does the
        // same for the two naming options.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jRadioButtonRailML10 = new javax.swing.JRadioButton();
        jRadioButtonRailML23 = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaNumeriTreno = new javax.swing.JTextArea();
        jRadioButtonEsportaNomeArchi = new javax.swing.JRadioButton();
        jRadioButtonEsportaNomiLinee = new javax.swing.JRadioButton();
        jCheckBoxEsportaPeriodicita = new javax.swing.JCheckBox();
        jCheckBoxTagPersonalizzati = new javax.swing.JCheckBox();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jLabelListaTreni = new javax.swing.JLabel();
        jCheckBoxEsportaSemprePiazzamento = new javax.swing.JCheckBox();
        jCheckBoxEsportaArchi = new javax.swing.JCheckBox();
        jCheckBoxEsportaDesignator = new javax.swing.JCheckBox();
        jPanelStationNames = new javax.swing.JPanel();
        jComboBoxTipoCodiceDescription = new javax.swing.JComboBox<>();
        jLabelTipoCodiceDescription = new javax.swing.JLabel();
        jComboBoxTipoCodiceName = new javax.swing.JComboBox<>();
        jLabelTipoCodiceCode = new javax.swing.JLabel();
        jComboBoxTipoCodiceCode = new javax.swing.JComboBox<>();
        jLabelTipoCodiceName = new javax.swing.JLabel();
        jPanelStationTracksName = new javax.swing.JPanel();
        jLabelTipoCodiceBinariStazione = new javax.swing.JLabel();
        jComboBoxTipoCodiceBinariStazione = new javax.swing.JComboBox<>();
        jCheckBoxEsportaDatiVisualizzazione = new javax.swing.JCheckBox();

        //======== this ========
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Window closing goes through a listener object instead of the default behaviour, in
        // addition to DISPOSE_ON_CLOSE.
        addWindowListener(new WindowCloseListener2(this));

        //---- jRadioButtonRailML10 ----
        buttonGroup1.add(jRadioButtonRailML10);
        // Selected here by default, but loadSettings runs later in the main constructor and may
        // select railML 2.x instead, which deselects this button through the group.
        jRadioButtonRailML10.setSelected(true);
        jRadioButtonRailML10.setText("jRadioButton1");
        // Both version buttons carry item listeners, so a selection change reaches this frame
        // whichever button the user clicks.
        jRadioButtonRailML10.addItemListener(new ItemSelectionListener(this));

        //---- jRadioButtonRailML23 ----
        buttonGroup1.add(jRadioButtonRailML23);
        jRadioButtonRailML23.setText("jRadioButton2");
        jRadioButtonRailML23.addItemListener(new ItemToggleListener(this));

        //======== jScrollPane1 ========
        {

            //---- jTextAreaNumeriTreno ----
            jTextAreaNumeriTreno.setColumns(20);
            jTextAreaNumeriTreno.setRows(5);
            jScrollPane1.setViewportView(jTextAreaNumeriTreno);
        }

        //---- jRadioButtonEsportaNomeArchi ----
        buttonGroup2.add(jRadioButtonEsportaNomeArchi);
        jRadioButtonEsportaNomeArchi.setSelected(true);
        jRadioButtonEsportaNomeArchi.setText("jRadioButton3");

        //---- jRadioButtonEsportaNomiLinee ----
        buttonGroup2.add(jRadioButtonEsportaNomiLinee);
        jRadioButtonEsportaNomiLinee.setText("jRadioButton4");

        //---- jCheckBoxEsportaPeriodicita ----
        jCheckBoxEsportaPeriodicita.setSelected(true);
        jCheckBoxEsportaPeriodicita.setText("jCheckBox1");

        //---- jCheckBoxTagPersonalizzati ----
        jCheckBoxTagPersonalizzati.setSelected(true);
        jCheckBoxTagPersonalizzati.setText("jCheckBox3");

        //---- jButtonOK ----
        jButtonOK.setText("jButton1");
        // OK and Cancel each get their own listener object constructed with this frame.
        jButtonOK.addActionListener(new ActionSubmitListener(this));

        //---- jButtonAnnulla ----
        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new ActionResetListener(this));

        //---- jLabelListaTreni ----
        jLabelListaTreni.setText("jLabel2");

        //---- jCheckBoxEsportaSemprePiazzamento ----
        jCheckBoxEsportaSemprePiazzamento.setText("jCheckBox1");

        //---- jCheckBoxEsportaArchi ----
        jCheckBoxEsportaArchi.setText("jCheckBox1");

        //---- jCheckBoxEsportaDesignator ----
        jCheckBoxEsportaDesignator.setText("jCheckBox1");
        // The designator check box reports action events, not item events, through its own
        // listener.
        jCheckBoxEsportaDesignator.addActionListener(new ActionDelegateListener(this));

        //======== jPanelStationNames ========
        {
            // Both panels get an empty titled border, so they show a frame with no caption.
            jPanelStationNames.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

            //---- jLabelTipoCodiceDescription ----
            jLabelTipoCodiceDescription.setText("jLabel1");

            //---- jLabelTipoCodiceCode ----
            jLabelTipoCodiceCode.setText("jLabel2");

            //---- jLabelTipoCodiceName ----
            jLabelTipoCodiceName.setText("jLabel1");

            // The code combo is fixed at 93 pixels wide; the description combo stretches, which
            // places the name combo at the right edge of the panel.
            GroupLayout jPanelStationNamesLayout = new GroupLayout(jPanelStationNames);
            jPanelStationNames.setLayout(jPanelStationNamesLayout);
            jPanelStationNamesLayout.setHorizontalGroup(
                jPanelStationNamesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelStationNamesLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelStationNamesLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanelStationNamesLayout.createSequentialGroup()
                                .addComponent(jLabelTipoCodiceDescription)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipoCodiceDescription, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(jPanelStationNamesLayout.createSequentialGroup()
                                .addComponent(jLabelTipoCodiceCode)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipoCodiceCode, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 46, Short.MAX_VALUE)
                        .addComponent(jLabelTipoCodiceName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipoCodiceName, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
            );
            jPanelStationNamesLayout.setVerticalGroup(
                jPanelStationNamesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelStationNamesLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelStationNamesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jComboBoxTipoCodiceCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelTipoCodiceCode)
                            .addComponent(jLabelTipoCodiceName)
                            .addComponent(jComboBoxTipoCodiceName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelStationNamesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTipoCodiceDescription)
                            .addComponent(jComboBoxTipoCodiceDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
            );
        }

        //======== jPanelStationTracksName ========
        {
            jPanelStationTracksName.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

            //---- jLabelTipoCodiceBinariStazione ----
            jLabelTipoCodiceBinariStazione.setText("jLabel1");

            GroupLayout jPanelStationTracksNameLayout = new GroupLayout(jPanelStationTracksName);
            jPanelStationTracksName.setLayout(jPanelStationTracksNameLayout);
            jPanelStationTracksNameLayout.setHorizontalGroup(
                jPanelStationTracksNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelStationTracksNameLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelTipoCodiceBinariStazione)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipoCodiceBinariStazione, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            jPanelStationTracksNameLayout.setVerticalGroup(
                jPanelStationTracksNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelStationTracksNameLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelStationTracksNameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTipoCodiceBinariStazione)
                            .addComponent(jComboBoxTipoCodiceBinariStazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }

        //---- jCheckBoxEsportaDatiVisualizzazione ----
        jCheckBoxEsportaDatiVisualizzazione.setText("jCheckBox1");

        // Top to bottom: version buttons, the two code panels, the option boxes, the train label,
        // the 134-pixel-high train list, and the OK and Cancel buttons on one baseline.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanelStationNames, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelStationTracksName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jButtonOK)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAnnulla))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jRadioButtonRailML10)
                                .addComponent(jRadioButtonRailML23)
                                .addComponent(jLabelListaTreni)
                                .addComponent(jCheckBoxEsportaDesignator)
                                .addComponent(jCheckBoxEsportaPeriodicita)
                                .addComponent(jRadioButtonEsportaNomiLinee)
                                .addComponent(jRadioButtonEsportaNomeArchi)
                                .addComponent(jCheckBoxEsportaSemprePiazzamento)
                                .addComponent(jCheckBoxTagPersonalizzati)
                                .addComponent(jCheckBoxEsportaArchi)
                                .addComponent(jCheckBoxEsportaDatiVisualizzazione))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jRadioButtonRailML10)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonRailML23)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jPanelStationNames, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jPanelStationTracksName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxEsportaDesignator)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonEsportaNomeArchi)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonEsportaNomiLinee)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxEsportaPeriodicita)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxTagPersonalizzati)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxEsportaSemprePiazzamento)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxEsportaArchi)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxEsportaDatiVisualizzazione)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelListaTreni, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK)
                        .addComponent(jButtonAnnulla))
                    .addContainerGap())
        );
        // pack sizes the frame from the preferred sizes; loadSettings may then move and resize it
        // through WindowPlacement.restoreWindow.
        pack();
    }//GEN-END:initComponents

	/**
	 * Closing through the window frame takes the same path as the Cancel button, so settings are
	 * saved either way.
	 */
	void windowClosing(WindowEvent e) {//GEN-FIRST:event_windowClosing
		close();
	}//GEN-LAST:event_windowClosing

	/**
	 * The code and description combos and the two check boxes only apply to railML 2.x, so they
	 * are enabled exactly when that button is selected. The event is unused; the constructor
	 * passes null.
	 */
	void refreshTipoCodiceEnabled(ItemEvent evt) {//GEN-FIRST:event_refreshTipoCodiceEnabled
		jComboBoxTipoCodiceCode.setEnabled(jRadioButtonRailML23.isSelected());
		jComboBoxTipoCodiceDescription.setEnabled(jRadioButtonRailML23.isSelected());
		jCheckBoxTagPersonalizzati.setEnabled(jRadioButtonRailML23.isSelected());
		jCheckBoxEsportaDesignator.setEnabled(jRadioButtonRailML23.isSelected());
	}//GEN-LAST:event_refreshTipoCodiceEnabled

	/**
	 * Same rule as refreshTipoCodiceEnabled; both are called once by the constructor after
	 * loadSettings so the initial enabled state matches the restored version.
	 */
	void refreshTipoCodiceEnabled2(ItemEvent evt) {//GEN-FIRST:event_refreshTipoCodiceEnabled2
		jComboBoxTipoCodiceCode.setEnabled(jRadioButtonRailML23.isSelected());
		jComboBoxTipoCodiceDescription.setEnabled(jRadioButtonRailML23.isSelected());
		jCheckBoxTagPersonalizzati.setEnabled(jRadioButtonRailML23.isSelected());
		jCheckBoxEsportaDesignator.setEnabled(jRadioButtonRailML23.isSelected());
	}//GEN-LAST:event_refreshTipoCodiceEnabled2

    /**
     * Starts at most one export at a time: the click is ignored while threadEsportazione is
     * non-null.
     */
    void startExport(ActionEvent e) {//GEN-FIRST:event_startExport
        if (threadEsportazione != null)
            return;
        // The frame is passed to the thread twice, in two argument roles; the thread is stored
        // before start so that a second click is ignored at once.
        threadEsportazione = new BackgroundTaskThread(this,this);
        threadEsportazione.start();
    }//GEN-LAST:event_startExport

	/**
	 * Cancel does not merely hide the window: close cancels any task, saves settings and disposes.
	 */
	void cancel(ActionEvent e) {
		close();
	}
	
	/**
	 * Messages are written with the boolean argument false; log must already exist, i.e. an export
	 * must have reached the point after file selection.
	 */
	protected void logMessage(String string) {
		log.logMessage(string,false);
	}

	final void ignoreAction(ActionEvent e) {}
	
	@Override
	public void print() {
	}

	@Override
	public void save() {
	}
	
	@Override
	public void close() {
		// Teardown order: the frame is closed, any running task is cancelled, then settings are
		// saved while the widgets still exist, and only then is the window disposed.
		super.closeTrenoFrame();
		
		annullaTask();
		
		// Saving here means every close path, whether the Cancel button or the window frame,
		// stores the current choices.
		saveSettings();
		TimetableFactory.isEditable(this);
		dispose();
	}

	@Override
	public void dataRefreshed(FiltroTreni filter) {
	}

	@Override
	public void aggiornaBottoneSalva() {
		
	}
	
	private void loadSettings()
	{
		// The scenario map is a raw Map, so each boolean read below is an unchecked cast; a stored
		// value of another type would throw ClassCastException.
		Map configuration = trenoBase.getScenarioData(nomeModulo);
		WindowPlacement.restoreWindow(this, configuration);
		// Without a saved choice the first name of the registry's map is used; the emptiness test
		// avoids calling next on an empty iterator. A saved name no longer in a non-editable combo
		// is ignored by setSelectedItem, keeping the first item added by fillTipoCodiceCombos.
		jComboBoxTipoCodiceCode.setSelectedItem(
				configuration.getOrDefault("TipoCodiceCode", interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
						null : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
		jComboBoxTipoCodiceName.setSelectedItem(
			configuration.getOrDefault("TipoCodiceName", interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
					null : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
		jComboBoxTipoCodiceDescription.setSelectedItem(
			configuration.getOrDefault("TipoCodiceDescription", interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
					null : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
		// Read under the key "TipoCodiceBianariStazione", the same key saveSettings writes, so the
		// two methods must stay in step.
		jComboBoxTipoCodiceBinariStazione.setSelectedItem(
				configuration.getOrDefault("TipoCodiceBianariStazione", interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
						null : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
		// Within a button group the last button set to true stays selected: with no saved data
		// railML 2.x and the line-name option end up selected, overriding the defaults of
		// initComponents.
		jRadioButtonEsportaNomeArchi.setSelected((boolean)configuration.getOrDefault("EsportaNomeArchi", false));
		jRadioButtonEsportaNomiLinee.setSelected((boolean)configuration.getOrDefault("EsportaNomeLinee", true));
		jRadioButtonRailML10.setSelected((boolean)configuration.getOrDefault("RailML10", false));
		// The key "RailML22" holds the state of jRadioButtonRailML23, as in saveSettings.
		jRadioButtonRailML23.setSelected((boolean)configuration.getOrDefault("RailML22", true));
		jCheckBoxTagPersonalizzati.setSelected((boolean)configuration.getOrDefault("TagPersonalizzati", true));
		jCheckBoxEsportaPeriodicita.setSelected((boolean)configuration.getOrDefault("EsportaPeriodicita", true));
	}
	
	private void saveSettings()
	{
		// Writes into the same live map loadSettings read, so the values come back when the window
		// is reopened on this scenario.
		Map configuration = trenoBase.getScenarioData(nomeModulo);
		// salva lo stato della finestra
		WindowPlacement.saveWindowState(this,configuration);
		// An empty combo stores nothing, so a name saved earlier is kept instead of being replaced
		// by null.
		if (null != jComboBoxTipoCodiceCode.getSelectedItem())
			configuration.put("TipoCodiceCode", jComboBoxTipoCodiceCode.getSelectedItem());
		if (null != jComboBoxTipoCodiceName.getSelectedItem())
			configuration.put("TipoCodiceName", jComboBoxTipoCodiceName.getSelectedItem());
		if (null != jComboBoxTipoCodiceDescription.getSelectedItem())
			configuration.put("TipoCodiceDescription", jComboBoxTipoCodiceDescription.getSelectedItem());
		if (null != jComboBoxTipoCodiceBinariStazione.getSelectedItem())
			configuration.put("TipoCodiceBianariStazione", jComboBoxTipoCodiceBinariStazione.getSelectedItem());
		// Only these six widget states are saved; the always-placement, arcs, display-data and
		// designator check boxes start from initComponents' defaults every time.
		configuration.put("EsportaNomeArchi",jRadioButtonEsportaNomeArchi.isSelected());
		configuration.put("EsportaNomeLinee",jRadioButtonEsportaNomiLinee.isSelected());
		configuration.put("RailML10",jRadioButtonRailML10.isSelected());
		configuration.put("RailML22",jRadioButtonRailML23.isSelected());
		configuration.put("TagPersonalizzati",jCheckBoxTagPersonalizzati.isSelected());
		configuration.put("EsportaPeriodicita",jCheckBoxEsportaPeriodicita.isSelected());
	}

	/**
	 * Needs testi, so it runs only in the main constructor; it replaces the texts initComponents
	 * set with the localized ones.
	 */
	private void localizeTexts() {
        setTitle(testi.getString("RailMLExport.titolo"));
		
		jRadioButtonRailML10.setText(testi.getString("RailMLExport.railML10"));
		// The 2.x button uses the "railML22" text key.
		jRadioButtonRailML23.setText(testi.getString("RailMLExport.railML22"));
		jLabelTipoCodiceCode.setText(testi.getString("RailMLExport.tipoCodiceCode"));
		jLabelTipoCodiceName.setText(testi.getString("RailMLExport.tipoCodiceName"));
		jLabelTipoCodiceDescription.setText(testi.getString("RailMLExport.tipoCodiceDescription"));
		jLabelTipoCodiceBinariStazione.setText(testi.getString("RailMLExport.tipoCodiceBinariStazione"));
		jCheckBoxEsportaDesignator.setText(testi.getString("RailMLExport.esportaDesignator"));
		jCheckBoxEsportaPeriodicita.setText(testi.getString("RailMLExport.esportaPeriodicita"));
		jRadioButtonEsportaNomeArchi.setText(testi.getString("RailMLExport.esportaNomiArchi"));
		jRadioButtonEsportaNomiLinee.setText(testi.getString("RailMLExport.esportaNomiLinee"));
		jCheckBoxTagPersonalizzati.setText(testi.getString("RailMLExport.esportaTagPersonalizzati"));
		jCheckBoxEsportaSemprePiazzamento.setText(testi.getString("RailMLExport.esportaSemprePiazzamento"));
		jCheckBoxEsportaArchi.setText(testi.getString("RailMLExport.esportaArchi"));
		jCheckBoxEsportaDatiVisualizzazione.setText(testi.getString("RailMLExport.esportaDatiVisualizzazione"));
		jLabelListaTreni.setText(testi.getString("RailMLExport.listaTreni"));
		jButtonOK.setText(testi.getString("Generic.OK"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
	}

	/**
	 * Rebuilds the four combos from the registry's name map. The code and description combos get
	 * the localized "do not use" entry first, so index 0 differs between them and the other two.
	 * Adding to an empty combo selects that first item.
	 */
	private void fillTipoCodiceCombos() {
		jComboBoxTipoCodiceCode.removeAllItems();
		jComboBoxTipoCodiceCode.addItem(testi.getString("RailMLExport.tipoCodiceNonUsare"));
		jComboBoxTipoCodiceName.removeAllItems();
		jComboBoxTipoCodiceDescription.removeAllItems();
		jComboBoxTipoCodiceDescription.addItem(testi.getString("RailMLExport.tipoCodiceNonUsare"));
		jComboBoxTipoCodiceBinariStazione.removeAllItems();
		// All four combos receive the names in the same order, the key order of the registry's
		// map; loadSettings' default choice is the first of these keys.
		for (String tipoCodice : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().keySet()) {
			jComboBoxTipoCodiceCode.addItem(tipoCodice);
			jComboBoxTipoCodiceName.addItem(tipoCodice);
			jComboBoxTipoCodiceDescription.addItem(tipoCodice);
			jComboBoxTipoCodiceBinariStazione.addItem(tipoCodice);
		}
	}
	
	@Override
	public void updateTrainsList(String trainsList)
	{
		jTextAreaNumeriTreno.setText(trainsList);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxEsportaArchi;
    private javax.swing.JCheckBox jCheckBoxEsportaDatiVisualizzazione;
    private javax.swing.JCheckBox jCheckBoxEsportaDesignator;
    private javax.swing.JCheckBox jCheckBoxEsportaPeriodicita;
    private javax.swing.JCheckBox jCheckBoxEsportaSemprePiazzamento;
    private javax.swing.JCheckBox jCheckBoxTagPersonalizzati;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceBinariStazione;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceCode;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceDescription;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceName;
    private javax.swing.JLabel jLabelListaTreni;
    private javax.swing.JLabel jLabelTipoCodiceBinariStazione;
    private javax.swing.JLabel jLabelTipoCodiceCode;
    private javax.swing.JLabel jLabelTipoCodiceDescription;
    private javax.swing.JLabel jLabelTipoCodiceName;
    private javax.swing.JPanel jPanelStationNames;
    private javax.swing.JPanel jPanelStationTracksName;
    private javax.swing.JRadioButton jRadioButtonEsportaNomeArchi;
    private javax.swing.JRadioButton jRadioButtonEsportaNomiLinee;
    private javax.swing.JRadioButton jRadioButtonRailML10;
    private javax.swing.JRadioButton jRadioButtonRailML23;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * The train numbers typed here are the only source of the train selection read by
     * exportRailML.
     */
    private javax.swing.JTextArea jTextAreaNumeriTreno;
    // End of variables declaration//GEN-END:variables

    /**
     * Sceglie l'esportazione railML 2.x (scritta da RailmlExporter2 in versione 2.4).
     */
    final void selezionaRailML24() {
        // Selecting this button through its group deselects the railML 1.0 button, so both fire
        // item events exactly as a user click would.
        jRadioButtonRailML23.setSelected(true);
    }
}
