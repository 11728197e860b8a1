/*
 * Collects the options for exporting train list data to a CSV file and starts the export. The
 * sources are actual timetable data over a date range filtered by weekday, simulated data read
 * from user-chosen files over a from/to run range, or both. The constructor loads localized texts,
 * builds the code-type and simulation-area combo models, lays out the components, and then
 * restores the last-used settings from the scenario map through caricaDati. The export button
 * validates the inputs, asks for an output file and starts an ExportDatiCreaListeCircolatoThread
 * with the current settings; updateProgress, updateProgressWithErrorCode and exportCompleted drive
 * the inherited loading display. Closing, from the window or after an export, saves the settings
 * with salvaDati and also closes the parent window.
 */
package com.cymelia.circolato.creaListe;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;

public class ExportDatiCreaListeCircolato extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    /**
     * Localized texts for every label and message. The constructor loads them and ends the process
     * if the bundle is missing or its VersioneProgramma differs from the running program version.
     */
    private ResourceBundle testi;
    
    /**
     * Code-type choices from the timetable base data. The constructor preselects the type it
     * receives, caricaDati may replace that with the stored IDTipoCodice, and the selected item is
     * handed to the export thread.
     */
    private final TipoCodiceComboBox tipoCodiceModel;
    
    /**
     * Owning window; it supplies getAssegnazioneTreni for the export and is closed together with
     * this frame in close().
     */
    private final ExportDatiCreaListe parent;
    private final TrenoBase trenoBase;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Simulation files picked in the file chooser; each approved selection replaces the whole
     * list. It must be non-empty before an export that includes simulated data can start.
     */
    private final List<File> selectedFiles;
    
    /**
     * Last folders used by the two file choosers, or null when unset or when the stored path no
     * longer exists; salvaDati persists them as absolute paths.
     */
    private File defaultSimDataDirectory = null;
    private File defaultSaveDirectory = null;
    
    /**
     * Last progress maximum pushed to the display, so updateProgress only calls
     * setProgressoMassimo when a report carries a different total.
     */
    private Integer progressoMassimo = null;
    /**
     * Whether the loading label already shows the actual-data phase, so that phase's label is set
     * only once.
     */
    private boolean isExportingActual = false;
    /**
     * File number currently shown in the simulated-data label; null until the first simulated-file
     * report arrives.
     */
    private Integer nFileInEsportazione = null;
    /**
     * True from the moment an export is started until exportCompleted; updateProgress ignores
     * every report while it is false.
     */
    private boolean isExporting = false;
    
    /**
     * Simulation areas read from the database, sorted; its selection only reaches the export when
     * jCheckBoxSimArea is checked.
     */
    private AreaComboBoxModel areaSimulazioneModel;

    public ExportDatiCreaListeCircolato(ExportDatiCreaListe parent, TrenoBase trenoBase, IDatiTipoCodice tipoCodiceSelezionato) {
        this.parent = parent;
        // The timetable interface is obtained first because its base data supplies the code types
        // used to build tipoCodiceModel below.
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.trenoBase = trenoBase;
        this.selectedFiles = new ArrayList<>();
        try {
            testi = ResourceBundle.getBundle("com.cymelia.circolato.creaListe.testi", TrenoMain.lingua);
            // A bundle from another program version is treated like a missing bundle, and both end
            // the whole process.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        this.tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getDatiBase().getTipiCodice());
        this.tipoCodiceModel.setSelectedItem(tipoCodiceSelezionato);
        // Reads the scenario's simulation areas through a new connector and sorts them by their
        // natural order before wrapping them in the combo model.
        DBConnector connector = new DBConnector(trenoBase.trenoMain.connection,trenoBase.scenario.idScenario);
        List areeSim = new ArrayList<>(connector.mapAreeSimulazione().values());
        Collections.sort(areeSim);
        this.areaSimulazioneModel = AreaComboBoxModel.create(areeSim);
        this.initComponents();
        // Texts are set here rather than in initComponents, which only puts placeholder strings on
        // the components it creates.
        this.setTitle(this.testi.getString("ExportDatiCreaListeCircolato.titolo"));
        this.jCheckBoxActualData.setText(this.testi.getString("ExportDatiCreaListeCircolato.exportActualData"));
        this.jLabelActualFrom.setText(this.testi.getString("ExportDatiCreaListeCircolato.actualFrom"));
        this.jLabelActualTo.setText(this.testi.getString("ExportDatiCreaListeCircolato.actualTo"));
        this.jCheckBoxSimulatedData.setText(this.testi.getString("ExportDatiCreaListeCircolato.exportSimData"));
        this.jLabelSimFrom.setText(this.testi.getString("ExportDatiCreaListeCircolato.simFrom"));
        this.jLabelSimTo.setText(this.testi.getString("ExportDatiCreaListeCircolato.simTo"));
        this.jButtonSelectFiles.setText(this.testi.getString("ExportDatiCreaListeCircolato.selectFiles"));
        this.jLabelSelectedFiles.setText(MessageFormat.format(this.testi.getString("ExportDatiCreaListeCircolato.selectedFiles"), "0"));
        this.jButtonExport.setText(this.testi.getString("ExportDatiCreaListeCircolato.export"));
        jCheckBoxSimArea.setText(this.testi.getString("ExportDatiCreaListeCircolato.areaSimulazione"));
        jCheckBoxMonday.setText(this.testi.getString("ExportDatiCreaListeCircolato.monday"));
        jCheckBoxTuesday.setText(this.testi.getString("ExportDatiCreaListeCircolato.tuesday"));
        jCheckBoxWednesday.setText(this.testi.getString("ExportDatiCreaListeCircolato.wednesday"));
        jCheckBoxThursday.setText(this.testi.getString("ExportDatiCreaListeCircolato.thursday"));
        jCheckBoxFriday.setText(this.testi.getString("ExportDatiCreaListeCircolato.friday"));
        jCheckBoxSaturday.setText(this.testi.getString("ExportDatiCreaListeCircolato.saturday"));
        jCheckBoxSunday.setText(this.testi.getString("ExportDatiCreaListeCircolato.sunday"));
        // Both pickers use day/month/year display and refuse dates outside the scenario's start
        // and end dates; the policies must be in place before caricaDati so that a stored date
        // outside the range is vetoed and replaced.
        this.datePickerPrimoGiorno.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        this.datePickerPrimoGiorno.setShowNoneButton(false);
        this.datePickerPrimoGiorno.setVetoPolicy(new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));
        this.datePickerUltimoGiorno.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        this.datePickerUltimoGiorno.setShowNoneButton(false);
        this.datePickerUltimoGiorno.setVetoPolicy(new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));
        // With no simulation areas the simulated-data option cannot be toggled by the user.
        if (areeSim.isEmpty()) {
            jCheckBoxSimulatedData.setEnabled(false);
        }
        this.updateActualDataParametersEnabled();
        this.updateSimDataParametersEnabled();
        // Restores the stored settings after all components and veto policies exist, then the
        // frame is positioned relative to the parent and sized.
        this.caricaDati();
        this.setLocationRelativeTo(parent);
        this.smartPack();
    }
    
    /**
     * Creates every component, wires the listeners and lays out the panels, then packs; all texts
     * set here are placeholders overwritten by the constructor.
     */
    private void initComponents() {
        this.jPanel1 = new JPanel();
        this.jPanelActualData = new JPanel();
        this.jCheckBoxActualData = new JCheckBox();
        this.jPanelActualDataParameters = new JPanel();
        this.jLabelActualFrom = new JLabel();
        this.datePickerUltimoGiorno = new DatePicker();
        this.jLabelActualTo = new JLabel();
        this.datePickerPrimoGiorno = new DatePicker();
        this.jPanelWeekdays = new JPanel();
        this.jCheckBoxMonday = new JCheckBox();
        this.jCheckBoxTuesday = new JCheckBox();
        this.jCheckBoxWednesday = new JCheckBox();
        this.jCheckBoxThursday = new JCheckBox();
        this.jCheckBoxFriday = new JCheckBox();
        this.jCheckBoxSaturday = new JCheckBox();
        this.jCheckBoxSunday = new JCheckBox();
        this.jPanelSimulatedData = new JPanel();
        this.jCheckBoxSimulatedData = new JCheckBox();
        this.jPanelSimDataParameters = new JPanel();
        this.jButtonSelectFiles = new JButton();
        this.jLabelSimFrom = new JLabel();
        this.jLabelSimTo = new JLabel();
        this.jSpinnerSimTo = new JSpinner();
        this.jLabelSelectedFiles = new JLabel();
        this.jSpinnerSimFrom = new JSpinner();
        this.jButtonExport = new JButton();
        this.jComboBoxTipoCodice = new JComboBox();
        this.jLabelTipoCodice = new JLabel();
        this.jCheckBoxSimArea = new JCheckBox();
        this.jComboBoxSimArea = new JComboBox();
        // Value 2 is WindowConstants.DISPOSE_ON_CLOSE; the window listener added next handles the
        // closing event.
        this.setDefaultCloseOperation(2);
        this.addWindowListener(new ExportDatiCreaListeCircolatoClosure(this));
        // One row with two cells and 5-pixel gaps: the actual-data panel on the left and the
        // simulated-data panel on the right.
        this.jPanel1.setLayout(new GridLayout(1, 2, 5, 5));
        this.jCheckBoxActualData.setText("real");
        this.jCheckBoxActualData.addActionListener(new ExportDatiCreaListeCircolatoClosure2(this));
        this.jLabelActualFrom.setText("fr");
        this.jLabelActualTo.setText("t");
        GroupLayout jPanelActualDataParametersLayout = new GroupLayout(this.jPanelActualDataParameters);
        this.jPanelActualDataParameters.setLayout(jPanelActualDataParametersLayout);
        // In these GroupLayout calls -1 is GroupLayout.DEFAULT_SIZE, -2 is
        // GroupLayout.PREFERRED_SIZE and 32767 is Short.MAX_VALUE, so a component given that
        // maximum stretches to fill the free space.
        jPanelActualDataParametersLayout.setHorizontalGroup(jPanelActualDataParametersLayout
                .createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelActualDataParametersLayout.createSequentialGroup().addGap(0, 0, 0)
                        .addGroup(jPanelActualDataParametersLayout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(this.jLabelActualFrom).addComponent(this.jLabelActualTo))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanelActualDataParametersLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(this.datePickerPrimoGiorno, -1, -1, 32767)
                                .addComponent(this.datePickerUltimoGiorno, -1, -1, 32767))
                        .addGap(0, 0, 0)));
        jPanelActualDataParametersLayout.setVerticalGroup(jPanelActualDataParametersLayout
                .createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelActualDataParametersLayout.createSequentialGroup().addGap(0, 0, 0)
                        .addGroup(jPanelActualDataParametersLayout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(this.jLabelActualFrom, -1, -1, 32767)
                                .addComponent(this.datePickerPrimoGiorno, -2, -1, -2))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelActualDataParametersLayout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(this.datePickerUltimoGiorno, -1, -1, 32767)
                                .addComponent(this.jLabelActualTo, -2, 21, -2))
                        .addGap(0, 0, 0)));
        // A 2 by 4 grid holds the seven weekday boxes, leaving the last cell empty; every day
        // starts checked, and caricaDati uses the same default when nothing is stored.
        this.jPanelWeekdays.setLayout(new GridLayout(2, 4));
        this.jCheckBoxMonday.setSelected(true);
        this.jCheckBoxMonday.setText("mo");
        this.jPanelWeekdays.add(this.jCheckBoxMonday);
        this.jCheckBoxTuesday.setSelected(true);
        this.jCheckBoxTuesday.setText("tu");
        this.jPanelWeekdays.add(this.jCheckBoxTuesday);
        this.jCheckBoxWednesday.setSelected(true);
        this.jCheckBoxWednesday.setText("we");
        this.jPanelWeekdays.add(this.jCheckBoxWednesday);
        this.jCheckBoxThursday.setSelected(true);
        this.jCheckBoxThursday.setText("th");
        this.jPanelWeekdays.add(this.jCheckBoxThursday);
        this.jCheckBoxFriday.setSelected(true);
        this.jCheckBoxFriday.setText("fr");
        this.jPanelWeekdays.add(this.jCheckBoxFriday);
        this.jCheckBoxSaturday.setSelected(true);
        this.jCheckBoxSaturday.setText("sa");
        this.jPanelWeekdays.add(this.jCheckBoxSaturday);
        this.jCheckBoxSunday.setSelected(true);
        this.jCheckBoxSunday.setText("su");
        this.jPanelWeekdays.add(this.jCheckBoxSunday);
        GroupLayout jPanelActualDataLayout = new GroupLayout(this.jPanelActualData);
        this.jPanelActualData.setLayout(jPanelActualDataLayout);
        jPanelActualDataLayout
                .setHorizontalGroup(jPanelActualDataLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelActualDataLayout
                        .createSequentialGroup().addContainerGap().addGroup(jPanelActualDataLayout
                                .createParallelGroup(Alignment.LEADING)
                                .addComponent(this.jPanelActualDataParameters, Alignment.TRAILING, -1, -1, 32767)
                                .addGroup(jPanelActualDataLayout.createSequentialGroup()
                                        .addComponent(this.jCheckBoxActualData).addGap(0, 0, 32767))
                                .addComponent(this.jPanelWeekdays, -1, -1, 32767))
                        .addContainerGap()));
        jPanelActualDataLayout.setVerticalGroup(jPanelActualDataLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelActualDataLayout.createSequentialGroup().addContainerGap()
                        .addComponent(this.jCheckBoxActualData).addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(this.jPanelActualDataParameters, -2, -1, -2)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(this.jPanelWeekdays, -2, -1, -2).addGap(0, 0, 0)));
        this.jPanel1.add(this.jPanelActualData);
        this.jCheckBoxSimulatedData.setText("sim");
        this.jCheckBoxSimulatedData.addActionListener(new ExportDatiCreaListeCircolatoClosure3(this));
        this.jButtonSelectFiles.setText("sel");
        this.jButtonSelectFiles.addActionListener(new ExportDatiCreaListeCircolatoClosure4(this));
        this.jLabelSimFrom.setText("fr");
        this.jLabelSimTo.setText("t");
        // Both run spinners start at 0 with a minimum of 0, no upper bound and a step of 1; their
        // ordering is only checked when Export is pressed.
        this.jSpinnerSimTo.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        this.jLabelSelectedFiles.setText("s files");
        this.jSpinnerSimFrom.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        GroupLayout jPanelSimDataParametersLayout = new GroupLayout(this.jPanelSimDataParameters);
        this.jPanelSimDataParameters.setLayout(jPanelSimDataParametersLayout);
        jPanelSimDataParametersLayout.setHorizontalGroup(jPanelSimDataParametersLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelSimDataParametersLayout.createSequentialGroup().addGap(0, 0, 0)
                        .addGroup(jPanelSimDataParametersLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelSimDataParametersLayout.createSequentialGroup()
                                        .addComponent(this.jButtonSelectFiles)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(this.jLabelSelectedFiles).addGap(0, 0, 32767))
                                .addGroup(jPanelSimDataParametersLayout.createSequentialGroup()
                                        .addComponent(this.jLabelSimFrom).addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(this.jSpinnerSimFrom, -2, 60, -2)
                                        .addPreferredGap(ComponentPlacement.RELATED, 10, 32767)
                                        .addComponent(this.jLabelSimTo).addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(this.jSpinnerSimTo, -2, 60, -2)))
                        .addGap(0, 0, 0)));
        jPanelSimDataParametersLayout.setVerticalGroup(jPanelSimDataParametersLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelSimDataParametersLayout.createSequentialGroup().addGap(0, 0, 0)
                        .addGroup(jPanelSimDataParametersLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(this.jButtonSelectFiles).addComponent(this.jLabelSelectedFiles))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanelSimDataParametersLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(this.jSpinnerSimFrom, -2, -1, -2).addComponent(this.jLabelSimFrom)
                                .addComponent(this.jSpinnerSimTo, -2, -1, -2).addComponent(this.jLabelSimTo))
                        .addGap(0, 0, 0)));
        GroupLayout jPanelSimulatedDataLayout = new GroupLayout(this.jPanelSimulatedData);
        this.jPanelSimulatedData.setLayout(jPanelSimulatedDataLayout);
        jPanelSimulatedDataLayout
                .setHorizontalGroup(jPanelSimulatedDataLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelSimulatedDataLayout
                        .createSequentialGroup().addContainerGap().addGroup(jPanelSimulatedDataLayout
                                .createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelSimulatedDataLayout.createSequentialGroup()
                                        .addComponent(this.jCheckBoxSimulatedData).addGap(0, 0, 32767))
                                .addComponent(this.jPanelSimDataParameters, -1, -1, 32767))
                        .addContainerGap()));
        jPanelSimulatedDataLayout.setVerticalGroup(jPanelSimulatedDataLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelSimulatedDataLayout.createSequentialGroup().addContainerGap()
                        .addComponent(this.jCheckBoxSimulatedData).addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(this.jPanelSimDataParameters, -2, -1, -2).addContainerGap(-1, 32767)));
        this.jPanel1.add(this.jPanelSimulatedData);
        this.jButtonExport.setText("jButton1");
        this.jButtonExport.addActionListener(new ExportDatiCreaListeCircolatoClosure5(this));
        this.jComboBoxTipoCodice.setModel(tipoCodiceModel);
        this.jLabelTipoCodice.setText("t name");
        this.jCheckBoxSimArea.setText("s area");
        this.jCheckBoxSimArea.addActionListener(new ExportDatiCreaListeCircolatoClosure6(this));
        this.jComboBoxSimArea.setModel(this.areaSimulazioneModel);
        // The area combo starts disabled and is enabled only while jCheckBoxSimArea is checked.
        this.jComboBoxSimArea.setEnabled(false);
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(this.jPanel1, -1, -1, 32767)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup().addGap(0, 0, 32767)
                                        .addComponent(this.jButtonExport).addGap(0, 0, 32767))
                                .addGroup(layout.createSequentialGroup().addComponent(this.jLabelTipoCodice)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(this.jComboBoxTipoCodice, -2, 120, -2).addGap(0, 0, 32767))
                                .addGroup(layout.createSequentialGroup().addComponent(this.jCheckBoxSimArea)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(this.jComboBoxSimArea, 0, -1, 32767)))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup()
                .addContainerGap().addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jComboBoxTipoCodice, -2, -1, -2).addComponent(this.jLabelTipoCodice))
                .addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jPanel1, -1, -1, 32767)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.jCheckBoxSimArea)
                        .addComponent(this.jComboBoxSimArea, -2, -1, -2))
                .addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.jButtonExport).addContainerGap()));
        this.pack();
    }
    
    /**
     * Closing the window goes through close(), so the settings are saved and the parent is closed
     * as well.
     */
    final void formWindowClosing(WindowEvent evt) {
        this.close();
    }
    
    final void jCheckBoxActualDataActionPerformed(ActionEvent evt) {
        this.updateActualDataParametersEnabled();
    }
    
    final void jCheckBoxSimulatedDataActionPerformed(ActionEvent evt) {
        this.updateSimDataParametersEnabled();
    }
    
    /**
     * Validates in order (at least one source, files and a valid run range for simulated data, a
     * valid date range for actual data) and stops at the first failure with an error dialog.
     */
    final void jButtonExportActionPerformed(ActionEvent evt) {
        if (!this.jCheckBoxActualData.isSelected() && !this.jCheckBoxSimulatedData.isSelected()) {
            Dialogs.showMessageWithType(this, this.testi.getString("ExportDatiCreaListeCircolato.noDataSelected"), this.testi.getString("ExportDatiCreaListeCircolato.error"), Dialogs.ERROR_MESSAGE_TYPE);
        } else {
            Object parametriSimulazioni = null;
            Object parametriEffettivi = null;
            int numFilesFrom;
            int numFilesTo;
            if (this.jCheckBoxSimulatedData.isSelected()) {
                // Simulated export needs at least one file picked with the select-files button.
                if (this.selectedFiles.isEmpty()) {
                    Dialogs.showMessageWithType(this, this.testi.getString("ExportDatiCreaListeCircolato.noFileSelected"), this.testi.getString("ExportDatiCreaListeCircolato.error"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }

                numFilesFrom = (Integer)this.jSpinnerSimFrom.getValue();
                numFilesTo = (Integer)this.jSpinnerSimTo.getValue();
                // A reversed run range is rejected, for example from 3 to 1; equal values such as
                // 2 to 2 pass.
                if (numFilesFrom > numFilesTo) {
                    Dialogs.showMessageWithType(this, this.testi.getString("ExportDatiCreaListeCircolato.invalidSimulationsFromTo"), this.testi.getString("ExportDatiCreaListeCircolato.error"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
            // Dates are compared only when actual data is selected; after() is strict, so a
            // single-day range with equal first and last day is accepted.
            if (this.jCheckBoxActualData.isSelected() && this.datePickerPrimoGiorno.getDate().after(this.datePickerUltimoGiorno.getDate())) {
                Dialogs.showMessageWithType(this, this.testi.getString("ExportDatiCreaListeCircolato.invalidDaysSelection"), this.testi.getString("ExportDatiCreaListeCircolato.error"), Dialogs.ERROR_MESSAGE_TYPE);
            } else {
                JFileChooser fileChooser = new JFileChooser();
                if (this.defaultSaveDirectory != null) {
                    fileChooser.setCurrentDirectory(this.defaultSaveDirectory);
                }

                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setFileFilter(new SimpleFileFilter(".csv"));
                // 0 is JFileChooser.APPROVE_OPTION; cancelling the save dialog leaves the frame
                // unchanged and starts nothing.
                if (fileChooser.showSaveDialog(this) == 0) {
                    // Remembers the folder so the next save dialog opens there, and salvaDati
                    // stores it for the next session.
                    this.defaultSaveDirectory = fileChooser.getCurrentDirectory();
                    String outputFileName = fileChooser.getSelectedFile().getAbsolutePath();
                    // The check is case-sensitive: "lista" becomes "lista.csv", and "lista.CSV"
                    // becomes "lista.CSV.csv".
                    if (!outputFileName.endsWith(".csv")) {
                        outputFileName = outputFileName + ".csv";
                    }
                    
                    // The thread receives the current values of every control. The spinner values
                    // are passed even when simulated data is off, and the area is null unless its
                    // checkbox is checked.
                    ExportDatiCreaListeCircolatoThread thread = new ExportDatiCreaListeCircolatoThread(this, interfacciaOrario,
                        this.trenoBase,
                        this.selectedFiles,
                        this.parent.getAssegnazioneTreni(),
                        this.jCheckBoxActualData.isSelected(),
                        this.jCheckBoxSimulatedData.isSelected(),
                        this.datePickerPrimoGiorno.getDate(),
                        this.datePickerUltimoGiorno.getDate(),
                        this.getSelectedDaysOfWeek(),
                        (Integer)this.jSpinnerSimFrom.getValue(),
                        (Integer)this.jSpinnerSimTo.getValue(),
                        new File(outputFileName),
                        this.tipoCodiceModel.getSelectedItem(),
                        this.jCheckBoxSimArea.isSelected() ? this.areaSimulazioneModel.getSelectedArea() : null);
                    // Set before the thread starts, because updateProgress discards any report
                    // that arrives while isExporting is false.
                    this.isExporting = true;
                    thread.execute();
                    // The display starts with a maximum of 100 until a report supplies the real
                    // train total.
                    this.setInCaricamento(this.testi.getString("ExportDatiCreaListeCircolato.exporting"));
                    this.setProgressoMassimo(100);
                    // Clearing these makes the first report of either phase differ from the stored
                    // state, so updateProgress always sets its label once.
                    this.isExportingActual = false;
                    this.nFileInEsportazione = null;
                    this.progressoMassimo = 100;
                }
            }
        }
    }

    /**
     * Order is fixed as Sunday at index 0 through Saturday at index 6, unlike the Monday-first
     * grid; with only Monday unchecked the result is [true, false, true, true, true, true, true].
     */
    List<Boolean> getSelectedDaysOfWeek() {
        List<Boolean> selectedDaysOfWeek = new ArrayList<>();
        selectedDaysOfWeek.add(this.jCheckBoxSunday.isSelected());
        selectedDaysOfWeek.add(this.jCheckBoxMonday.isSelected());
        selectedDaysOfWeek.add(this.jCheckBoxTuesday.isSelected());
        selectedDaysOfWeek.add(this.jCheckBoxWednesday.isSelected());
        selectedDaysOfWeek.add(this.jCheckBoxThursday.isSelected());
        selectedDaysOfWeek.add(this.jCheckBoxFriday.isSelected());
        selectedDaysOfWeek.add(this.jCheckBoxSaturday.isSelected());
        return selectedDaysOfWeek;
    }

    /**
     * Turns a progress report into display updates, changing the label and maximum only when they
     * differ from what is already shown, and always setting the processed count.
     */
    void updateProgress(ExportDatiCreaListeCircolatoProgress progress) {
        if (!isExporting) return;
        // During the actual-data phase the label is set on the first such report only;
        // isExportingActual stays true for the rest of the export.
        if (progress.isExportingActualData()) {
            if (!this.isExportingActual) {
                this.isExportingActual = true;
                this.sblocca();
                this.setInCaricamento(this.testi.getString("ExportDatiCreaListeCircolato.exportingActual"));
            }
        } else if (!Objects.equals(this.nFileInEsportazione, progress.getNFile())) {
            this.nFileInEsportazione = progress.getNFile();
            this.sblocca();
            this.setInCaricamento(MessageFormat.format(this.testi.getString("ExportDatiCreaListeCircolato.exportingSimulated"), progress.getNFile(), progress.getNFileTotale()));
        }

        // A new train total, for example moving from one file to the next, resets the maximum
        // before the processed count is applied.
        if (!Objects.equals(this.progressoMassimo, progress.getNTreniTotale())) {
            this.setProgressoMassimo(progress.getNTreniTotale());
            this.progressoMassimo = progress.getNTreniTotale();
        }

        this.setProgresso(progress.getNTreniProcessati());
    }

    /**
     * Lets the user pick one or more simulation data files; the list and its count label change
     * only when the dialog is approved.
     */
    final void jButtonSelectFilesActionPerformed(ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        if (this.defaultSimDataDirectory != null) {
            fileChooser.setCurrentDirectory(this.defaultSimDataDirectory);
        }

        fileChooser.setMultiSelectionEnabled(true);
        // The filter offers the .circolato, .stoch.gz, .det.gz and .bin.gz extensions.
        fileChooser.setFileFilter(new SimpleFileFilter(".circolato", ".stoch.gz", ".det.gz", ".bin.gz"));
        if (fileChooser.showOpenDialog(this) == 0) {
            // The previous selection is discarded rather than merged with the new one.
            this.selectedFiles.clear();
            this.selectedFiles.addAll(Arrays.asList(fileChooser.getSelectedFiles()));
            this.jLabelSelectedFiles.setText(MessageFormat.format(this.testi.getString("ExportDatiCreaListeCircolato.selectedFiles"), this.selectedFiles.size()));
            this.defaultSimDataDirectory = fileChooser.getCurrentDirectory();
        }

    }

    private JCheckBox jCheckBoxFriday;
    private JCheckBox jCheckBoxMonday;
    private JCheckBox jCheckBoxSaturday;
    private JCheckBox jCheckBoxSimArea;
    private JCheckBox jCheckBoxSimulatedData;
    private JCheckBox jCheckBoxSunday;
    private JCheckBox jCheckBoxThursday;
    private JCheckBox jCheckBoxTuesday;
    private JCheckBox jCheckBoxWednesday;
    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
    private JComboBox jComboBoxSimArea;
    private JLabel jLabelActualFrom;
    private JLabel jLabelActualTo;
    private JLabel jLabelSimFrom;
    private JLabel jLabelSimTo;
    private JLabel jLabelSelectedFiles;
    private JLabel jLabelTipoCodice;
    private JPanel jPanelActualDataParameters;
    private JPanel jPanelWeekdays;
    private JPanel jPanelActualData;
    private JPanel jPanel1;
    private JPanel jPanelSimulatedData;
    private JPanel jPanelSimDataParameters;
    private JSpinner jSpinnerSimTo;
    private JSpinner jSpinnerSimFrom;
    private DatePicker datePickerUltimoGiorno;
    private DatePicker datePickerPrimoGiorno;
    private JButton jButtonExport;
    private JButton jButtonSelectFiles;
    private JCheckBox jCheckBoxActualData;

    /**
     * Keeps the area combo usable only while the area filter is checked.
     */
    final void jCheckBoxSimAreaActionPerformed(ActionEvent evt) {
        this.jComboBoxSimArea.setEnabled(this.jCheckBoxSimArea.isSelected());
    }

    /**
     * Ends an export: clears isExporting so late progress reports are ignored, shows the outcome,
     * unlocks the display and closes the frame.
     */
    void exportCompleted(Integer result) {
        this.isExporting = false;
        System.out.println("sblocco");
        // A result of -1 closes without any dialog, null shows the exportFailed error, and any
        // other value is formatted into the exportCompleted message.
        if (result != null && result == -1) {
            // -1: close without a message
        } else if (result == null) {
            Dialogs.showMessageWithType(this, MessageFormat.format(this.testi.getString("ExportDatiCreaListeCircolato.exportFailed"), result), this.testi.getString("ExportDatiCreaListeCircolato.error"), Dialogs.ERROR_MESSAGE_TYPE);
        } else {
            Dialogs.showMessageWithType(this, MessageFormat.format(this.testi.getString("ExportDatiCreaListeCircolato.exportCompleted"), result), this.testi.getString("ExportDatiCreaListeCircolato.done"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
        // Unlocks the display before close(), which saves the settings and also closes the parent
        // window.
        this.sblocca();
        this.close();
    }

    /**
     * Date pickers follow the actual-data checkbox; the weekday boxes are not affected by it.
     */
    private void updateActualDataParametersEnabled() {
        this.datePickerPrimoGiorno.setEnabled(this.jCheckBoxActualData.isSelected());
        this.datePickerUltimoGiorno.setEnabled(this.jCheckBoxActualData.isSelected());
    }

    /**
     * The file button and both run spinners follow the simulated-data checkbox.
     */
    private void updateSimDataParametersEnabled() {
        this.jButtonSelectFiles.setEnabled(this.jCheckBoxSimulatedData.isSelected());
        this.jSpinnerSimFrom.setEnabled(this.jCheckBoxSimulatedData.isSelected());
        this.jSpinnerSimTo.setEnabled(this.jCheckBoxSimulatedData.isSelected());
    }

    /**
     * Restores window placement and every control from the scenario map stored under this class's
     * name, using defaults for absent keys.
     */
    private void caricaDati() {
        Map datiFinestra = this.trenoBase.getScenarioData("ExportDatiCreaListeCircolato");
        WindowPlacement.restoreWindow(this, datiFinestra);

        try {
            // A stored date outside the scenario range is vetoed by the pickers' policy; both
            // pickers then fall back to the scenario's start and end dates, and a second veto is
            // ignored.
            this.datePickerPrimoGiorno.setDate((Date)datiFinestra.getOrDefault("DataPrimoGiorno", this.trenoBase.scenario.dataInizio));
            this.datePickerUltimoGiorno.setDate((Date)datiFinestra.getOrDefault("DataUltimoGiorno", this.trenoBase.scenario.dataFine));
        } catch (PropertyVetoException e) {
            try {
                this.datePickerPrimoGiorno.setDate(this.trenoBase.scenario.dataInizio);
                this.datePickerUltimoGiorno.setDate(this.trenoBase.scenario.dataFine);
            } catch (PropertyVetoException e1) {
            }
        }
        // A stored folder that no longer exists is dropped so the file chooser opens in its own
        // default location.
        String defaultSimDataDir = (String)datiFinestra.get("DefaultSimDataDirectory");
        if (defaultSimDataDir != null) {
            this.defaultSimDataDirectory = new File(defaultSimDataDir);
            if (!this.defaultSimDataDirectory.exists()) {
                this.defaultSimDataDirectory = null;
            }
        }

        String defaultSaveDir = (String)datiFinestra.get("DefaultSaveDirectory");
        if (defaultSaveDir != null) {
            this.defaultSaveDirectory = new File(defaultSaveDir);
            if (!this.defaultSaveDirectory.exists()) {
                this.defaultSaveDirectory = null;
            }
        }

        // Values are cast back to the types salvaDati stores; sources default to unchecked, runs
        // to 0 and weekdays to checked.
        this.jCheckBoxActualData.setSelected((Boolean)datiFinestra.getOrDefault("ActualSelected", false));
        this.jCheckBoxSimulatedData.setSelected((Boolean)datiFinestra.getOrDefault("SimSelected", false));
        this.jSpinnerSimFrom.setValue((Integer)datiFinestra.getOrDefault("SimFrom", 0));
        this.jSpinnerSimTo.setValue((Integer)datiFinestra.getOrDefault("SimTo", 0));
        this.jCheckBoxMonday.setSelected((Boolean)datiFinestra.getOrDefault("Monday", true));
        this.jCheckBoxTuesday.setSelected((Boolean)datiFinestra.getOrDefault("Tuesday", true));
        this.jCheckBoxWednesday.setSelected((Boolean)datiFinestra.getOrDefault("Wednesday", true));
        this.jCheckBoxThursday.setSelected((Boolean)datiFinestra.getOrDefault("Thursday", true));
        this.jCheckBoxFriday.setSelected((Boolean)datiFinestra.getOrDefault("Friday", true));
        this.jCheckBoxSaturday.setSelected((Boolean)datiFinestra.getOrDefault("Saturday", true));
        this.jCheckBoxSunday.setSelected((Boolean)datiFinestra.getOrDefault("Sunday", true));
        // Only applied when an id is stored; otherwise the code type passed to the constructor
        // stays selected.
        Integer idTipoCodice = (Integer)datiFinestra.get("IDTipoCodice");
        if (idTipoCodice != null) {
            this.tipoCodiceModel.selectById(idTipoCodice);
        }
        Integer idAreaSimulazione = (Integer)datiFinestra.get("IDAreaSimulazione");
        if (idAreaSimulazione != null) {
            this.areaSimulazioneModel.selectById(idAreaSimulazione);
            // The area filter is re-checked only if selectById actually selected the stored id; if
            // that area is gone, for example id 7 no longer exists, the checkbox stays unchecked.
            this.jCheckBoxSimArea.setSelected(this.areaSimulazioneModel.getSelectedId() == idAreaSimulazione.intValue());
            this.jComboBoxSimArea.setEnabled(this.jCheckBoxSimArea.isSelected());
        }
        // setSelected fires no ActionEvent, so the enabled states are synced here instead of
        // through the checkbox handlers.
        this.updateActualDataParametersEnabled();
        this.updateSimDataParametersEnabled();
    }

    /**
     * Writes every setting and the window placement into the scenario map under the same keys
     * caricaDati reads.
     */
    private void salvaDati() {
        Map datiFinestra = this.trenoBase.getScenarioData("ExportDatiCreaListeCircolato");
        WindowPlacement.saveWindowState(this, datiFinestra);
        datiFinestra.put("ActualSelected", this.jCheckBoxActualData.isSelected());
        datiFinestra.put("SimSelected", this.jCheckBoxSimulatedData.isSelected());
        datiFinestra.put("DataPrimoGiorno", this.datePickerPrimoGiorno.getDate());
        datiFinestra.put("DataUltimoGiorno", this.datePickerUltimoGiorno.getDate());
        datiFinestra.put("SimFrom", (Integer)this.jSpinnerSimFrom.getValue());
        datiFinestra.put("SimTo", (Integer)this.jSpinnerSimTo.getValue());
        // Folders are stored as absolute path strings, or null when none was used.
        datiFinestra.put("DefaultSimDataDirectory", this.defaultSimDataDirectory == null ? null : this.defaultSimDataDirectory.getAbsolutePath());
        datiFinestra.put("DefaultSaveDirectory", this.defaultSaveDirectory == null ? null : this.defaultSaveDirectory.getAbsolutePath());
        datiFinestra.put("Monday", this.jCheckBoxMonday.isSelected());
        datiFinestra.put("Tuesday", this.jCheckBoxTuesday.isSelected());
        datiFinestra.put("Wednesday", this.jCheckBoxWednesday.isSelected());
        datiFinestra.put("Thursday", this.jCheckBoxThursday.isSelected());
        datiFinestra.put("Friday", this.jCheckBoxFriday.isSelected());
        datiFinestra.put("Saturday", this.jCheckBoxSaturday.isSelected());
        datiFinestra.put("Sunday", this.jCheckBoxSunday.isSelected());
        datiFinestra.put("IDTipoCodice", this.tipoCodiceModel.getSelectedId());
        // The area id is stored only while the filter is checked; null makes caricaDati leave the
        // filter off next time.
        datiFinestra.put("IDAreaSimulazione", this.jCheckBoxSimArea.isSelected() ? Integer.valueOf(this.areaSimulazioneModel.getSelectedId()) : null);
    }

    /**
     * Printing does nothing for this frame.
     */
    @Override
    public void print() {
    }

    /**
     * Saving does nothing here; settings are persisted only through salvaDati when the frame
     * closes.
     */
    @Override
    public void save() {
    }

    /**
     * Saves the settings, closes the parent window and disposes this frame; it runs on window
     * closing and at the end of exportCompleted.
     */
    @Override
    public void close() {
        TimetableFactory.isEditable(this);
        this.salvaDati();
        this.parent.close();
        this.dispose();
    }

    /**
     * Data refresh notifications are ignored; the frame reads data only when it is built and when
     * Export is pressed.
     */
    @Override
    public void dataRefreshed(FiltroTreni filter) {
    }

    /**
     * There is no save button to update in this frame.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Unlocks the display and shows the message for a known error code: 1 for file not found, 2
     * for a generic file interface error, 3 for a scenario mismatch.
     */
    void updateProgressWithErrorCode(int errorCode) {
        this.sblocca();
        switch (errorCode) {
            case 1:
                Dialogs.showMessage(this, this.testi.getString("ExportDatiCreaListeCircolato.erroreFileNonTrovato"), Dialogs.ERROR_MESSAGE_TYPE);
                break;
            case 2:
                Dialogs.showMessage(this, this.testi.getString("ExportDatiCreaListeCircolato.erroreGenericoInterfacciaFile"), Dialogs.ERROR_MESSAGE_TYPE);
                break;
            case 3:
                Dialogs.showMessage(this, this.testi.getString("ExportDatiCreaListeCircolato.erroreScenarioMismatch"), Dialogs.ERROR_MESSAGE_TYPE);
                break;
            // Any other code only unlocks the display and shows no dialog.
            default:
                break;
        }

    }
}
