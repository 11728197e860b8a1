/*
 * A Swing window that sets up and starts a QueenslandRail xlsb import, either of planned
 * timetables or of actual running data, chosen by QRImportMode. The constructor takes a timetable
 * from TimetableFactory, fills the type-name combo, restores saved choices from the scenario data
 * map, and refuses to open if the scenario's lock state does not match the mode. The import button
 * checks the optional log file, asks for xlsb files, then runs QRImport on a SwingWorker, with a
 * log window open for the whole run. Closing the window saves its settings and releases the
 * timetable.
 */
package com.cymelia.importazioni.queenslandrail;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

public class QRImportFrame extends BaseFrame implements AscoltatoreDati {
//Importazione tracce dai dati estratti dai file XLSB di Queensland Rail
    private QRImportMode mode; //importo orario previsionale o circolato
    /**
     * Supplies both maps this frame uses: scenario data under "ImportQueenslandRail" for window
     * state and choices, and default data under "QRImport" for the last-used folders.
     */
    private TrenoBase trenoBase;
    /**
     * Obtained in the constructor, keyed by this frame, and handed back by
     * TimetableFactory.release(this) in formWindowClosing.
     */
    private InterfacciaOrario timetable;
    /**
     * Filled by the import button just before the worker starts; carica passes it to QRImport.
     */
    private List<File> filesList;
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * Null means the log is shown only in a window and not saved to a file; set or cleared on each
     * import click.
     */
    private File logFile;
    /**
     * Package-private and created lazily by inizializzaLog or writeLog; the worker's done() calls
     * finish on it.
     */
    ParserLogFrame2 log;
	private JButton jButtonImport;
    private JButton jButtonSelectLogFile;
    private JCheckBox jCheckBoxAddWeekdayNames;
    private JCheckBox jCheckBoxLogFile;
    private JCheckBox jCheckBoxUseActualAsPlanned;
    private JComboBox<IDatiTipoCodice> jComboBoxTypeName;
    private JLabel jLabelTypeName;
    private JTextField jTextFieldLogFileName;

    /**
     * Builds only the widgets. It leaves mode, trenoBase and timetable null and sets no combo
     * model or title.
     */
    public QRImportFrame() {
        initComponents();
    }

    public QRImportFrame(TrenoBase treno, QRImportMode mode) {
        this.trenoBase=treno;
        this.mode=mode;
        // The same frame reference must be passed to release when the window closes.
        timetable = TimetableFactory.getInstance(treno, this);
        tipoCodiceModel = new TipoCodiceComboBox(timetable.getDati().getTipiCodice());
        initComponents();

        setTitle("QueenslandRail "+(mode==QRImportMode.PIANIFICATO?"timetable":"actual data") +" xlsb import");
        // The combo is created in initComponents, so the model can only be attached after that
        // call.
        jComboBoxTypeName.setModel(tipoCodiceModel);

		// ottiene il typeName predefinito
        Map<String, Object> scenarioData = treno.getScenarioData("ImportQueenslandRail");
		// A stored value of the wrong type throws a ClassCastException. Any setting not yet
		// applied then keeps its widget default.
		try {
	        Integer typeNameId = (Integer) scenarioData.get("TypeNameId");
	        IDatiTipoCodice selectedItem = null;
	        // A missing id, or one the registry cannot resolve, falls back to the registry's
	        // default type code.
	        if (typeNameId != null) {
	            selectedItem = timetable.getDati().getRegistroTipiCodice().getTipoCodice(typeNameId);
	        }
	        if (selectedItem == null) {
	            selectedItem = timetable.getDati().getRegistroTipiCodice().getTipoCodiceDefault();
	        }
	        jComboBoxTypeName.setSelectedItem(selectedItem);

            // Checking this box fires the item listener, which enables the weekday checkbox, so
            // the two boxes stay consistent when restored.
            jCheckBoxUseActualAsPlanned.setSelected((boolean) scenarioData.getOrDefault("UseActualAsPlanned", false));
            // The weekday option is restored as checked only when actual-as-planned is checked.
            // This frame never writes the AppendWeekdayNames key, so its default of true applies
            // unless some other code stores it.
            jCheckBoxAddWeekdayNames.setSelected(jCheckBoxUseActualAsPlanned.isSelected() && (boolean) scenarioData.getOrDefault("AppendWeekdayNames", true));
		}
		catch (Exception e) {
			//impostazioni salvate non valide: si mantengono i valori predefiniti
		}

        // A planned import needs an editable scenario, and an actual import needs a locked one. On
        // a mismatch the user sees the error and the constructor throws, so the frame is never
        // shown.
        if (mode == QRImportMode.PIANIFICATO && !timetable.getScenario().editabile){
            Dialogs.showMessageWithType(this,"Cannot use module with locked scenario","Error",Dialogs.ERROR_MESSAGE_TYPE);
            throw new IllegalArgumentException("Cannot use module with locked scenario");
        }
        else if(mode == QRImportMode.CIRCOLATO && timetable.getScenario().editabile){
            Dialogs.showMessageWithType(this,"Cannot use module with unlocked scenario","Error",Dialogs.ERROR_MESSAGE_TYPE);
            throw new IllegalArgumentException("Cannot use module with unlocked scenario");
        }

        // Both options belong only to the planned import, which is the only mode that reads them
        // in carica.
        if(mode == QRImportMode.CIRCOLATO) { //nascondo i due checkbox
            jCheckBoxUseActualAsPlanned.setVisible(false);
            jCheckBoxAddWeekdayNames.setVisible(false);
        }

        // pack runs before restoring placement so that the saved size and position override the
        // packed size.
        pack();
        WindowPlacement.restoreWindow(this,scenarioData);
	}

    /**
     * Both listener callbacks are empty: the frame does nothing on data-refresh or save-button
     * notifications.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    /**
     * Runs on the worker thread. It builds QRImport with the selected type code and files, and
     * passes the two checkbox states only in planned mode. Any exception is printed and reported
     * in a dialog, and then the success message is skipped.
     */
    void carica() {
        try {
            QRImport qr = new QRImport(this, timetable, trenoBase, tipoCodiceModel.getSelectedItem(), filesList);
            if(mode==QRImportMode.PIANIFICATO) qr.importPlannedData(jCheckBoxUseActualAsPlanned.isSelected(), jCheckBoxAddWeekdayNames.isSelected());
            else qr.importActualData();
        } catch (Exception e) {
            e.printStackTrace();
            Dialogs.showMessageWithType(this, "Import failed: " + e.getMessage(), "Failed", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        Dialogs.showMessageWithType(this, "Import completed!", "Done", Dialogs.PLAIN_MESSAGE_TYPE);
    }

    /**
     * Saves the log to logFile when one was validated; otherwise the log is shown only in a
     * window.
     */
    void inizializzaLog() {
        if (logFile != null) {
            log = new ParserLogFrame2(logFile.getAbsolutePath());
        } else {
            log = new ParserLogFrame2();
        }
        log.setVisible(true);
    }

    /**
     * If called before inizializzaLog, it opens a window-only log first, so messages are never
     * lost.
     */
    void writeLog(String string) {
        if (log == null) {
            log = new ParserLogFrame2();
            log.setVisible(true);
        }
        log.logMessage(string);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButtonImport = new JButton();
        jLabelTypeName = new JLabel();
        jComboBoxTypeName = new JComboBox<>();
        jCheckBoxUseActualAsPlanned = new JCheckBox();
        jCheckBoxAddWeekdayNames = new JCheckBox();
        jCheckBoxLogFile = new JCheckBox();
        jTextFieldLogFileName = new JTextField();
        jButtonSelectLogFile = new JButton();

        // The close button does nothing by itself; every close goes through formWindowClosing,
        // which saves settings, releases the timetable and disposes the window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonImport.setText("Run import");
        jButtonImport.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });

        jLabelTypeName.setText("Type name");

        jCheckBoxUseActualAsPlanned.setText("Import actual data as planned");
        jCheckBoxUseActualAsPlanned.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxUseActualAsPlannedItemStateChanged(evt);
            }
        });

        jCheckBoxAddWeekdayNames.setText("append weekday name to train number");
        // Starts disabled and is enabled only by the actual-as-planned item listener.
        jCheckBoxAddWeekdayNames.setEnabled(false);

        jCheckBoxLogFile.setText("Save log to file");
        jCheckBoxLogFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLogFileActionPerformed(evt);
            }
        });

        // The log path field stays inert until the log checkbox or the Select button turns it on.
        jTextFieldLogFileName.setEditable(false);
        jTextFieldLogFileName.setEnabled(false);

        jButtonSelectLogFile.setText("Select");
        jButtonSelectLogFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectLogFileActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(159, Short.MAX_VALUE)
                        .addComponent(jButtonImport)
                        .addGap(0, 146, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelTypeName)
                                .addGap(10, 10, 10)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxTypeName, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(layout.createSequentialGroup()
                                                .addGap(21, 21, 21)
                                                .addComponent(jCheckBoxAddWeekdayNames))
                                            .addComponent(jCheckBoxUseActualAsPlanned))
                                        .addGap(0, 0, Short.MAX_VALUE))))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jCheckBoxLogFile)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldLogFileName)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonSelectLogFile)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTypeName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTypeName))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxUseActualAsPlanned)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxAddWeekdayNames)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxLogFile)
                    .addComponent(jTextFieldLogFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectLogFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonImport)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    final void jButtonImportActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonImportActionPerformed
        // A log file that does not exist must be creatable, and one that exists must be writable.
        // If neither holds, the import stops before any file chooser opens.
        if (jCheckBoxLogFile.isSelected()) {
            logFile = new File(jTextFieldLogFileName.getText());

            // The else belongs to this exists() check, because the whole try/catch counts as one
            // statement.
            if (!logFile.exists())
                try {
                    if (!logFile.createNewFile())
                        logFile = null;
                } catch (IOException ex) {
                    logFile = null;
                }
            else {
                if (!logFile.canWrite())
                    logFile = null;
            }

            if (logFile == null) {
                Dialogs.showMessageWithType(this, "The specified log file cannot be written to!", "Error", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        } else
            logFile = null;

        // recupera dati importazione precedenti
        Map<String, Object> defaultData = trenoBase.getDefaultData("QRImport");
        // This folder is stored as a File under "QRImport", apart from the log folder, which is
        // stored as a String.
        File startDir = (File) defaultData.getOrDefault("defaultDirectory", null);

        // selezione del file
        JFileChooser jfc_file = new JFileChooser(startDir);
        if (startDir != null && startDir.exists()) {
        	jfc_file.setCurrentDirectory(startDir);
        }
        jfc_file.setMultiSelectionEnabled(true);
        jfc_file.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc_file.setFileFilter(new SimpleFileFilter(".xlsb"));
        int returnVal = jfc_file.showOpenDialog(this);

        // Cancelling or closing the chooser aborts with no change to settings.
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        // Arrays.asList gives a fixed-size list backed by the chosen array.
        filesList = Arrays.asList(jfc_file.getSelectedFiles());
        if (filesList.isEmpty())
            return;
        // The next chooser opens in the parent folder of the selected file.
        trenoBase.getDefaultData("QRImport").put("defaultDirectory", jfc_file.getSelectedFile().getParentFile());

        // doInBackground opens the log and sets the loading state before carica runs. done() runs
        // on the event thread after the work ends, even when carica has reported an error, and
        // calls sblocca and finishes the log.
        SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() {
                inizializzaLog();
                setInCaricamento("Loading...");
                carica();
                return null;
            }

            @Override
            protected void done() {
                sblocca();
                // log is not null here, because inizializzaLog set it at the start of
                // doInBackground.
                log.finish();
            }
        };
        worker.execute();
    }// GEN-LAST:event_jButtonImportActionPerformed

    /**
     * Saves the window state and type id every time, but saves UseActualAsPlanned only in planned
     * mode, where that box is visible. The cast assumes the combo holds an IDatiTipoCodice
     * selection.
     */
    final void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
        Map<String, Object> scenarioData = trenoBase.getScenarioData("ImportQueenslandRail");
        WindowPlacement.saveWindowState(this, scenarioData);
        scenarioData.put("TypeNameId", ((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()).getID());
        if(mode==QRImportMode.PIANIFICATO) scenarioData.put("UseActualAsPlanned", jCheckBoxUseActualAsPlanned.isSelected());

        super.closeTrenoFrame();
        // Hands back the timetable taken in the constructor.
        TimetableFactory.release(this);
        this.dispose();
    }// GEN-LAST:event_formWindowClosing

    final void jCheckBoxUseActualAsPlannedItemStateChanged(ItemEvent evt) {// GEN-FIRST:event_jCheckBoxUseActualAsPlannedItemStateChanged
        // Disabling the box does not uncheck it, and carica reads isSelected no matter whether the
        // box is enabled.
        jCheckBoxAddWeekdayNames.setEnabled(jCheckBoxUseActualAsPlanned.isSelected());
    }// GEN-LAST:event_jCheckBoxUseActualAsPlannedItemStateChanged

    final void jCheckBoxLogFileActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jCheckBoxLogFileActionPerformed
        // The field is editable only while the box is checked, so a typed path is used only when
        // the log will be saved.
        jTextFieldLogFileName.setEnabled(jCheckBoxLogFile.isSelected());
        jTextFieldLogFileName.setEditable(jCheckBoxLogFile.isSelected());

    }// GEN-LAST:event_jCheckBoxLogFileActionPerformed

    final void jButtonSelectLogFileActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonSelectLogFileActionPerformed

        Map<String, Object> m = trenoBase.getDefaultData("QRImport");
        // Stored as a String path. The chooser starts there only if it is still an existing
        // directory; otherwise it uses its default folder.
        String defaultFolder = (String) m.get("DefaultLogFolder");

        JFileChooser jfc_file = null;
        if (defaultFolder != null) {
            File startDir = new File(defaultFolder);
            if (startDir.exists() && startDir.isDirectory())
                jfc_file = new JFileChooser(startDir);
        }
        if (jfc_file == null)
            jfc_file = new JFileChooser();

        jfc_file.setMultiSelectionEnabled(false);
        // Only an explicit cancel aborts the choice.
        if (jfc_file.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
            return;

        jTextFieldLogFileName.setText(jfc_file.getSelectedFile().getAbsolutePath());
        // Remembers the chosen file's folder for the next Select.
        m.put("DefaultLogFolder", jfc_file.getSelectedFile().getParent());

        // setSelected does not fire the checkbox's action listener, so the path field is enabled
        // here directly.
        jCheckBoxLogFile.setSelected(true);
        jTextFieldLogFileName.setEnabled(true);
        jTextFieldLogFileName.setEditable(true);

    }// GEN-LAST:event_jButtonSelectLogFileActionPerformed

}// FINE classe
