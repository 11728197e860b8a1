/*
 * Imports rolling-stock assignments for the timetable from a CSV file, either per train and pass
 * or per train group, and can also write an empty template with the matching header. The window
 * collects the file, the code type used to look up trainsets by description, the separator and the
 * import mode. The import button checks the file, starts an ImportTrainsetThread with the mode
 * flag and then shows the loadingDialog field. startImportTreniSingoli and startImportFamiglie
 * queue their work on the Swing event thread, where they parse every row, log rejected rows to a
 * ParserLogFrame2, apply the collected assignments inside one edit batch, and then hide and clear
 * loadingDialog. The code type, folder and separator are kept in the catalog data under
 * NOME_MODULO; the window placement and template folder are kept in the scenario data.
 */
package com.cymelia.importazioni.importTrainset;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Finestra per l'importazione dei riferimenti a materiale rotabile nell'orario
 * 
 */
public class ImportTrainset extends BaseFrame implements AscoltatoreDati, DocumentHandle {

  /**
   * Key under which this window's settings are read from and written to both the catalog data and
   * the scenario data of the main controller.
   */
  private final String NOME_MODULO = "ImportTrainset";

  private MainWindowController mainController;

  private InterfacciaOrario timetable;
  /**
   * Shared between the import handler, which creates and shows it, and the queued import tasks,
   * which hide it and set it back to null when they finish.
   */
  private LoadingDialog loadingDialog;
  private TipoCodiceComboBox tipoCodiceModel;
  private ResourceBundle testi;

  /**
   * Fallback separator, used when no separator is stored in the catalog data and when the
   * separator field is blank or only spaces.
   */
  private String DEFAULT_CSV_SEPARATOR = ",";

  public ImportTrainset(MainWindowController mainController) {
    this.mainController = mainController;
    // A missing text bundle, or a bundle whose VersioneProgramma differs from the running
    // program's version, ends the whole JVM with System.exit(0) before any component is built.
    try {
      testi = ResourceBundle.getBundle("com.cymelia.importazioni.importTrainset.testi",
          TrenoMain.lingua);
      if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
        System.exit(0);
      }
    } catch (MissingResourceException e) {
      System.exit(0);
    }

    // The timetable is obtained with this window passed in, so the window is registered as the
    // AscoltatoreDati/DocumentHandle whose callbacks appear at the end of the class.
    this.timetable = TimetableFactory.getInstance(mainController, this);
    // The combo model is built from the code-type register before initComponents, because it is
    // installed in the combo box and may be given a stored selection further down.
    this.tipoCodiceModel = new TipoCodiceComboBox(timetable.getRollingStock().getRegistroTipiCodice().getList());

    initComponents();

    this.setTitle(testi.getString("ImportTrainset.title"));
    jButtonSelectFile.setText(testi.getString("ImportTrainset.select"));
    jButtonImport.setText(testi.getString("ImportTrainset.import"));
    jLabelTypeName.setText(testi.getString("Generic.tipoCodice"));
    jLabelSelectFile.setText(testi.getString("ImportTrainset.file"));
    jButtonSaveTemplate.setText(testi.getString("ImportTrainset.saveTemplate"));
    // The separator saved on the last close is restored here; it is stored as a String, hence the
    // cast, and "," is used if nothing has been stored yet.
    jTextFieldCSVSeparator.setText((String) mainController.getCatalogData(NOME_MODULO)
        .getOrDefault("CSVSeparator", DEFAULT_CSV_SEPARATOR));
    jLabelCsvSeparator.setText(testi.getString("ImportTrainset.CSVSeparator"));
    jLabelModalitaImportazione.setText(testi.getString("ImportTrainset.importMode"));
    jRadioButtonTreniSingoli.setText(testi.getString("ImportTrainset.importModeSingleTrains"));
    jRadioButtonGruppiTreno.setText(testi.getString("ImportTrainset.importModeTrainGroups"));

    jComboBoxTipoCodice.setModel(tipoCodiceModel);

    // IDTipoCodice is written as the selected id when the window closes, so the window reopens
    // with the code type that was chosen last time.
    if (mainController.getCatalogData(NOME_MODULO).containsKey("IDTipoCodice")) {
      tipoCodiceModel
          .selectById(((Integer) mainController.getCatalogData(NOME_MODULO).get("IDTipoCodice")).intValue());
    }

    // Restores the size and position saved by saveWindowState when the window was last closed.
    WindowPlacement.restoreWindow(this, mainController.getScenarioData(NOME_MODULO));

  }

  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  private void initComponents() {

    buttonGroupModalitaImport = new ButtonGroup();
    jLabelSelectFile = new JLabel();
    jTextFieldSelectedFile = new JTextField();
    jButtonSelectFile = new JButton();
    jButtonImport = new JButton();
    jLabelTypeName = new JLabel();
    jComboBoxTipoCodice = new JComboBox<>();
    jRadioButtonTreniSingoli = new JRadioButton();
    jRadioButtonGruppiTreno = new JRadioButton();
    jLabelModalitaImportazione = new JLabel();
    jButtonSaveTemplate = new JButton();
    jLabelCsvSeparator = new JLabel();
    jTextFieldCSVSeparator = new JTextField();

    // The window is disposed on close, but the windowClosing listener registered below runs first
    // and saves the settings.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        formWindowClosing(evt);
      }
    });

    jLabelSelectFile.setText("Select file:");

    jButtonSelectFile.setText("select");
    // Each button gets a separate listener object that receives this window.
    jButtonSelectFile.addActionListener(new ImportTrainsetClosure2(this));

    jButtonImport.setText("Import");
    jButtonImport.addActionListener(new ImportTrainsetClosure3(this));

    jLabelTypeName.setText("Type name:");

    // Both radio buttons belong to one ButtonGroup, so only one mode is selected at a time; single
    // trains is the default, and the import and template code test only that button.
    buttonGroupModalitaImport.add(jRadioButtonTreniSingoli);
    jRadioButtonTreniSingoli.setSelected(true);
    jRadioButtonTreniSingoli.setText("Single trains");
    buttonGroupModalitaImport.add(jRadioButtonGruppiTreno);
    jRadioButtonGruppiTreno.setText("Train groups");

    jLabelModalitaImportazione.setText("Import mode");

    jButtonSaveTemplate.setText("save template");
    jButtonSaveTemplate.addActionListener(new ImportTrainsetClosure4(this));

    jLabelCsvSeparator.setText("CSV Separator:");

    // GroupLayout arranges the labels in one column, puts the combo box and file field in a
    // stretchable column beside them, and places the save-template and import buttons at the
    // bottom right.
    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout
        .setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
            .createSequentialGroup().addContainerGap()
            .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTypeName).addComponent(jLabelSelectFile)
                            .addComponent(jLabelCsvSeparator).addComponent(jLabelModalitaImportazione))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxTipoCodice, 0, -1, Short.MAX_VALUE)
                                    .addComponent(jTextFieldSelectedFile))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonSelectFile))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, 40,
                                        GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout.createSequentialGroup().addComponent(jRadioButtonTreniSingoli)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonGruppiTreno)))
                                .addGap(0, 248, Short.MAX_VALUE)))
                        .addGap(6, 6, 6))
                    .addGroup(GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup().addComponent(jButtonSaveTemplate)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jButtonImport)
                            .addContainerGap()))));
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
        .createSequentialGroup().addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelSelectFile)
            .addComponent(jTextFieldSelectedFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
            .addComponent(jButtonSelectFile))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTypeName)
            .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelCsvSeparator)
            .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelModalitaImportazione)
            .addComponent(jRadioButtonTreniSingoli).addComponent(jRadioButtonGruppiTreno))
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonImport)
            .addComponent(jButtonSaveTemplate))
        .addContainerGap()));
    pack();
  }

  /*
   * Seleziona il file da importare
   */
  final void jButtonSelectFileActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonSelectFileActionPerformed
    // The chooser opens in the folder remembered under DefaultFolderPath, but only if that path
    // still exists and is a directory; otherwise it keeps its own default folder.
    JFileChooser fs = new JFileChooser();
    if (mainController.getCatalogData(NOME_MODULO).containsKey("DefaultFolderPath")) {
      File f = new File((String) mainController.getCatalogData(NOME_MODULO).get("DefaultFolderPath"));
      if (f.exists() && f.isDirectory())
        fs.setCurrentDirectory(f);
    }

    // The .csv filter is preselected, but the accept-all filter stays available, so files with
    // other extensions can still be chosen.
    fs.setFileFilter(new SimpleFileFilter(".csv"));

    fs.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fs.setAcceptAllFileFilterUsed(true);

    // Cancelling or closing the chooser leaves both the file field and the remembered folder
    // unchanged.
    int result = fs.showOpenDialog(this);
    if (result != JFileChooser.APPROVE_OPTION)
      return;

    // This reads the path that is still in the text field, i.e. the earlier selection, before the
    // field is overwritten below; its parent folder is remembered only if that earlier path is an
    // existing file.
    File f = new File(jTextFieldSelectedFile.getText());
    if (f.isFile() && f.getParentFile() != null && f.getParentFile().isDirectory())
      mainController.getCatalogData(NOME_MODULO).put("DefaultFolderPath",
          f.getParentFile().getAbsolutePath());

    jTextFieldSelectedFile.setText(fs.getSelectedFile().getAbsolutePath());
  }// GEN-LAST:event_jButtonSelectFileActionPerformed

  /*
   * Avvia l'importazione delle composizioni
   */
  final void jButtonImportActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonImportActionPerformed
    // The file is checked only for existence here; the queued import task checks again that it
    // exists and is readable before parsing it.
    File f = new File(jTextFieldSelectedFile.getText());
    if (!f.exists() || !f.isFile()) {
      Dialogs.showMessageWithType(this, testi.getString("ImportTrainset.invalidInputFile"),
          testi.getString("ImportTrainset.error"), Dialogs.ERROR_MESSAGE_TYPE);
      return;
    }

    // The thread gets the mode flag: true selects per-train rows, false selects per-group rows.
    Thread th = new ImportTrainsetThread(this, jRadioButtonTreniSingoli.isSelected());
    th.start();
    // When this handler runs on the event thread, as Swing action handlers do, the work that the
    // start methods queue with invokeLater cannot run until this handler yields the thread, so
    // loadingDialog is already assigned when that work hides it.
    loadingDialog = new LoadingDialog(this, true);
    loadingDialog.setVisible(true);
  }

  /*
   * Save the catalog data
   */
  final void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
    // Saves the selected code type id so that the constructor can select it again next time.
    mainController.getCatalogData(NOME_MODULO).put("IDTipoCodice", tipoCodiceModel.getSelectedId());

    // The folder of the currently entered file becomes the default folder only if that path names
    // an existing file with an existing parent directory.
    File f = new File(jTextFieldSelectedFile.getText());
    if (f.isFile() && f.getParentFile() != null && f.getParentFile().isDirectory())
      mainController.getCatalogData(NOME_MODULO).put("DefaultFolderPath",
          f.getParentFile().getAbsolutePath());

    // The raw field text is stored untrimmed; trimming and the fallback to "," happen only in
    // getCSVSeparator.
    mainController.getCatalogData(NOME_MODULO).put("CSVSeparator", jTextFieldCSVSeparator.getText());

    WindowPlacement.saveWindowState(this, mainController.getScenarioData(NOME_MODULO));
    TimetableFactory.isEditable(this);
  }// GEN-LAST:event_formWindowClosing

  /*
   * Genera un file CSV formattato come richiesto per l'importazione dei
   * composizioni.
   */
  final void jButtonSaveTemplateActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonSaveTemplateActionPerformed
    JFileChooser fs = new JFileChooser();
    fs.setAcceptAllFileFilterUsed(true);
    fs.setDialogTitle(testi.getString("ImportTrainset.TemplateFile")); ////$NON-NLS-1$
    fs.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fs.setFileFilter(new SimpleFileFilter("csv")); ////$NON-NLS-1$

    // The template folder is kept in the scenario data as a File object, not as a path string, so
    // it is cast back to File when read.
    Map<String, Object> scenario = mainController.getScenarioData(NOME_MODULO);

    if (scenario.get("TemplateDirectory") != null) { ////$NON-NLS-1$
      fs.setCurrentDirectory((File) scenario.get("TemplateDirectory")); ////$NON-NLS-1$
    }

    int result = fs.showSaveDialog(this);
    if (result != JFileChooser.APPROVE_OPTION)
      return;

    // The chosen file's parent is remembered before the extension is added, which is fine because
    // adding the extension does not change the folder.
    scenario.put("TemplateDirectory", fs.getSelectedFile().getParentFile()); ////$NON-NLS-1$
    File f = fs.getSelectedFile();
    // The extension check ignores case, so "plan.CSV" is kept as it is, while "plan" becomes
    // "plan.csv".
    if (!f.getName().toLowerCase().endsWith(".csv")) { ////$NON-NLS-1$
      f = new File(f.getAbsolutePath() + ".csv"); ////$NON-NLS-1$
    }

    // Only a header line is written, with its columns in the order that the matching import mode
    // expects. The importer treats the first record as a header, so this line is skipped on
    // import.
    try (BufferedWriter fw2 = new BufferedWriter(new FileWriter(f))) {
      if (jRadioButtonTreniSingoli.isSelected()) {
        fw2.write("TrainNumber,Pass,Trainset"); //$NON-NLS-1$
      } else {
        fw2.write("GroupName,Trainset"); //$NON-NLS-1$
      }
    } catch (IOException e) {
      Dialogs.showMessage(this, e.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
      return;
    }

    Dialogs.showMessage(this, testi.getString("ImportTrainset.TemplateSaved"), Dialogs.INFORMATION_MESSAGE_TYPE);
  }// GEN-LAST:event_jButtonSaveTemplateActionPerformed

  /**
   * Returns a separator string that is never empty, which lets the import code call charAt(0) on
   * it; for example, the field text " ; " gives ";". Only the first character is used, so "ab"
   * acts as 'a'.
   */
  private String getCSVSeparator() {
    String s = jTextFieldCSVSeparator.getText().trim();
    if (s.isEmpty()) {
      return DEFAULT_CSV_SEPARATOR;
    } else {
      return s;
    }
  }

  /**
   * Rebuilds a record's fields into one string, joined with ", ", for the log message about rows
   * with the wrong field count; for example, fields 101 and 2 become "101, 2".
   */
  private String getCSVRecordValues(CSVRecord csvr) {
    List<String> l = new ArrayList<>();

    for (String s : csvr) {
      l.add(s);
    }

    String s = String.join(", ", l); //$NON-NLS-1$
    return s;
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.ButtonGroup buttonGroupModalitaImport;
  private javax.swing.JButton jButtonImport;
  private javax.swing.JButton jButtonSaveTemplate;
  private javax.swing.JButton jButtonSelectFile;
  private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
  private javax.swing.JLabel jLabelCsvSeparator;
  private javax.swing.JLabel jLabelModalitaImportazione;
  private javax.swing.JLabel jLabelSelectFile;
  private javax.swing.JLabel jLabelTypeName;
  private javax.swing.JRadioButton jRadioButtonGruppiTreno;
  private javax.swing.JRadioButton jRadioButtonTreniSingoli;
  private javax.swing.JTextField jTextFieldCSVSeparator;
  private javax.swing.JTextField jTextFieldSelectedFile;

  // End of variables declaration//GEN-END:variables
  @SuppressWarnings("unused")
  @Override
  public void dataRefreshed(FiltroTreni t) {
  }

  /**
   * Runs the whole per-train import on the event thread. Every valid row (train number, pass
   * number, trainset description) is collected into a per-train TreeMap keyed by pass, and all
   * collected maps are applied afterwards in one edit batch.
   */
  void startImportTreniSingoli() {
    SwingUtilities.invokeLater(() -> {
      String st; // stringa di lavoro.
      Set<String> skippedTrains = new HashSet<>();
      Set<String> skippedTrainsets = new HashSet<>();
      ParserLogFrame2 parserLog = new ParserLogFrame2();
      boolean ok = true;

      // The TreeMap keeps each train's passes in ascending order, so pass 1 is applied first; a
      // repeated pass for the same train is overwritten by the later row.
      Map<TrenoRiferimento, TreeMap<Integer, IDatiComposizione>> trainsets = new HashMap<>();

      File f = new File(jTextFieldSelectedFile.getText());

      // withFirstRecordAsHeader consumes the first line as column names, so data starts on the
      // second line and a file containing only a header imports nothing.
      CSVFormat csvFormat = CSVFormat.newFormat(getCSVSeparator().charAt(0)).withFirstRecordAsHeader();

      if (!f.exists() || !f.canRead()) {
        Dialogs.showMessageWithType(this, testi.getString("ImportTrainset.FileNotFound"),
            testi.getString("ImportTrainset.error"), Dialogs.ERROR_MESSAGE_TYPE);
        ok = false;
      }

      try (FileReader fr = new FileReader(f)) {
        Iterable<CSVRecord> records = new CSVParser(fr, csvFormat).getRecords();

        // Problems found in a row are logged and the row is skipped; they do not set ok to false,
        // so the final message still reports that the import completed.
        for (CSVRecord csvr : records) {
          // Rows must have exactly three fields; for example, "101,2" gives size 2 and is logged
          // with the expected count 3 and its values.
          if (csvr.size() != 3) {
            st = MessageFormat.format(testi.getString("ImportTrainset.unableToProcessLineNElements"), //$NON-NLS-1$
                Integer.valueOf(3), csvr.size(), getCSVRecordValues(csvr));
            parserLog.logMessage(st);
            continue;
          }

          // A train that has already been rejected is skipped silently, so its error is logged
          // only once, however many rows it has.
          if (skippedTrains.contains(csvr.get(0))) {
            continue;
          }
          TrenoRiferimento riferimentoTreno = timetable.getTrains().findByNumber(csvr.get(0));
          if (riferimentoTreno == null) {
            st = MessageFormat.format(testi.getString("ImportTrainset.trainNumberNotFound"), //$NON-NLS-1$
                csvr.get(0));
            parserLog.logMessage(st);
            skippedTrains.add(csvr.get(0));
            continue;
          }

          // A pass number that cannot be parsed rejects only that row; other rows of the same
          // train are still processed.
          int progressivoPassaggio;
          try {
            progressivoPassaggio = Integer.parseInt(csvr.get(1));
          } catch (NumberFormatException f1) {
            st = MessageFormat.format(testi.getString("ImportTrainset.unableToParsePassNumber"), //$NON-NLS-1$
                csvr.get(1));
            parserLog.logMessage(st);
            continue;
          }

          // A train with no group id may set trainsets at any pass. A train that is part of a
          // group may set one only at pass 1; any other pass rejects the train, and its later
          // rows, including pass 1 rows, are then skipped.
          if (riferimentoTreno.getIDFamiglia() == null || progressivoPassaggio == 1) {
            // Pass numbers are 1-based positions in the train's route; with a 5-stop route, pass 5
            // reads index 4 and pass 0 or 6 is rejected.
            if (progressivoPassaggio <= 0
                || progressivoPassaggio > timetable.getTrains().getRoute(riferimentoTreno).size()) {
              st = MessageFormat.format(testi.getString("ImportTrainset.passOutsideOfTrain"), //$NON-NLS-1$
                  csvr.get(1), csvr.get(0));
              parserLog.logMessage(st);
              continue;
            } else {
              DatiPercorsoLocalita dpl = timetable.getTrains().getRoute(riferimentoTreno)
                  .get(progressivoPassaggio - 1);
              DatiLocalita dl = timetable.getLocations().getLocalita().get(dpl.idLocalita);
              // il tipo della località viene letto ma non controllato
              dl.getTipo();

              // The trainset may change only at a pass where the train stops to depart; a transit
              // or arrival pass is logged and only that row is skipped.
              if (dpl.tipoPassaggio == TipoPassaggio.TRANSITO) {
                st = MessageFormat.format(testi.getString("ImportTrainset.cannotChangeAtPass"), //$NON-NLS-1$
                    csvr.get(1), csvr.get(0));
                parserLog.logMessage(st);
                continue;
              } else if (dpl.tipoPassaggio == TipoPassaggio.ARRIVO) {
                st = MessageFormat.format(testi.getString("ImportTrainset.cannotChangeAtArrival"), //$NON-NLS-1$
                    csvr.get(1), csvr.get(0));
                parserLog.logMessage(st);
                continue;
              }
            }
          } else {
            st = MessageFormat.format(testi.getString("ImportTrainset.trainNumberIsPartOfTrainGroup"), //$NON-NLS-1$
                csvr.get(0));
            parserLog.logMessage(st);
            skippedTrains.add(csvr.get(0));
            continue;
          }

          // A trainset description that was already not found is skipped without logging it again.
          if (skippedTrainsets.contains(csvr.get(2))) {
            continue;
          }

          // Trainsets are looked up by their description within the code type selected in the
          // combo box, so the same description can resolve differently under another code type.
          IDatiComposizione composizione = timetable.getRollingStock().getComposizioni().findByDescrizione(csvr.get(2),
              tipoCodiceModel.getSelectedItem());
          if (composizione == null) {
            st = MessageFormat.format(testi.getString("ImportTrainset.trainsetNotFound"), //$NON-NLS-1$
                csvr.get(2));
            parserLog.logMessage(st);
            skippedTrainsets.add(csvr.get(2));
            continue;
          }

          // A train's TreeMap is created right before its first put, so every map in trainsets has
          // at least one entry, and firstKey below never runs on an empty map.
          if (!trainsets.containsKey(riferimentoTreno)) {
            trainsets.put(riferimentoTreno, new TreeMap<Integer, IDatiComposizione>());
          }
          trainsets.get(riferimentoTreno).put(progressivoPassaggio, composizione);
        }

      } catch (IOException e) {
        Dialogs.showMessageWithType(this,
            MessageFormat.format(testi.getString("ImportTrainset.genericException"), e.getMessage()),
            testi.getString("ImportTrainset.error"), Dialogs.ERROR_MESSAGE_TYPE);
        ok = false;
      }

      if (ok) {
        timetable.getEditBatch().begin();
        for (TrenoRiferimento riferimentoTreno : trainsets.keySet()) {
          // A train whose smallest collected pass is not 1 is skipped with a log entry; for
          // example, rows only for passes 3 and 5 give firstKey 3, so nothing is applied to that
          // train.
          if (trainsets.get(riferimentoTreno).firstKey().intValue() != 1) {
            st = MessageFormat.format(
                testi.getString("ImportTrainset.trainMissingTrainsetAtFirstPass"), //$NON-NLS-1$
                timetable.getTrains().getNumeroTreno(riferimentoTreno));
            parserLog.logMessage(st);
            continue;
          }
          for (Map.Entry<Integer, IDatiComposizione> entry : trainsets.get(riferimentoTreno).entrySet()) {
            // Pass 1 sets the trainset for the whole train, and each later pass, visited in
            // ascending order, sets a change starting from that pass.
            if (entry.getKey().intValue() == 1) {
              try {
                timetable.getTrains().setTrainset(riferimentoTreno,
                    entry.getValue());
              } catch (ErroreFamigliaNonValida f1) {
                st = MessageFormat.format(
                    testi.getString("ImportTrainset.unableToUpdateTrainsetForTrain"), //$NON-NLS-1$
                    timetable.getTrains().getNumeroTreno(riferimentoTreno), f1.getMessage());
                parserLog.logMessage(st);
                // After a rejected update, the break skips the rest of that train's passes, while
                // the outer loop goes on with the remaining trains.
                break;
              }
            } else {
              try {
                timetable.getTrains().setTrainsetFromPass(riferimentoTreno,
                    entry.getValue(), entry.getKey().intValue());
              } catch (ErroreFamigliaNonValida f1) {
                st = MessageFormat.format(
                    testi.getString("ImportTrainset.unableToUpdateTrainsetForTrain"), //$NON-NLS-1$
                    timetable.getTrains().getNumeroTreno(riferimentoTreno), f1.getMessage());
                parserLog.logMessage(st);
                break;
              }
            }
          }
        }
        // begin and end enclose every change made by this import, so the updates are grouped in a
        // single edit batch.
        timetable.getEditBatch().end();
      }

      // This is reached both after success and after failure, so the loading dialog is always
      // hidden before the result message appears.
      loadingDialog.setVisible(false);
      loadingDialog = null;

      if (ok) {
        Dialogs.showMessageWithType(this, testi.getString("ImportTrainset.importCompleted"), //$NON-NLS-1$
            testi.getString("ImportTrainset.done"), Dialogs.INFORMATION_MESSAGE_TYPE); //$NON-NLS-1$
      } else {
        Dialogs.showMessageWithType(this, testi.getString("ImportTrainset.importFailed"), //$NON-NLS-1$
            testi.getString("ImportTrainset.error"), Dialogs.ERROR_MESSAGE_TYPE); //$NON-NLS-1$
      }
    });
  }

  /**
   * Runs the train-group import on the event thread. It takes rows of group name and trainset
   * description, maps each group id to one trainset, and applies all of them in one edit batch.
   */
  void startImportFamiglie() {
    SwingUtilities.invokeLater(() -> {
      String st; // stringa di lavoro.

      Set<String> skippedGroups = new HashSet<>();
      Set<String> skippedTrainsets = new HashSet<>();
      ParserLogFrame2 parserLog = new ParserLogFrame2();
      boolean ok = true;
      // Each group id maps to exactly one trainset: the first valid row for a group wins.
      Map<Integer, IDatiComposizione> groupsTrainsets = new HashMap<>();

      File f = new File(jTextFieldSelectedFile.getText());

      CSVFormat csvFormat = CSVFormat.newFormat(getCSVSeparator().charAt(0)).withFirstRecordAsHeader();

      if (!f.exists() || !f.canRead()) {
        Dialogs.showMessageWithType(this, testi.getString("ImportTrainset.FileNotFound"),
            testi.getString("ImportTrainset.error"), Dialogs.ERROR_MESSAGE_TYPE);
        ok = false;
      }

      try (FileReader fr = new FileReader(f)) {
        Iterable<CSVRecord> records = new CSVParser(fr, csvFormat).getRecords();

        for (CSVRecord csvr : records) {
          // Group rows must have exactly two fields; any other count is logged with its values and
          // the row is skipped.
          if (csvr.size() != 2) {
            st = MessageFormat.format(testi.getString("ImportTrainset.unableToProcessLineNElements"), //$NON-NLS-1$
                Integer.valueOf(2), csvr.size(), getCSVRecordValues(csvr));
            parserLog.logMessage(st);
            continue;
          }

          if (skippedGroups.contains(csvr.get(0))) {
            continue;
          }
          Integer idFamiglia = timetable.getTrainGroups().findIdByName(csvr.get(0));
          if (idFamiglia == null) {
            st = MessageFormat.format(testi.getString("ImportTrainset.trainGroupNotFound"), //$NON-NLS-1$
                csvr.get(0));
            parserLog.logMessage(st);
            skippedGroups.add(csvr.get(0));
            continue;
          }
          // A second valid row for the same group is logged and the group is added to
          // skippedGroups, so a third row is skipped silently. For example, with "G1,A", "G1,B"
          // and "G1,C", trainset A is kept.
          if (groupsTrainsets.containsKey(idFamiglia)) {
            st = MessageFormat.format(testi.getString("ImportTrainset.trainGroupMultipleTimes"), //$NON-NLS-1$
                csvr.get(0));
            parserLog.logMessage(st);
            skippedGroups.add(csvr.get(0));
            continue;
          }

          // A group whose trainset was not found is not put in the map, so a later row for that
          // group with a known trainset can still be accepted.
          if (skippedTrainsets.contains(csvr.get(1))) {
            continue;
          }
          IDatiComposizione composizione = timetable.getRollingStock().getComposizioni().findByDescrizione(csvr.get(1),
              tipoCodiceModel.getSelectedItem());
          if (composizione == null) {
            st = MessageFormat.format(testi.getString("ImportTrainset.trainsetNotFound"), //$NON-NLS-1$
                csvr.get(1));
            parserLog.logMessage(st);
            skippedTrainsets.add(csvr.get(1));
            continue;
          }

          if (!groupsTrainsets.containsKey(idFamiglia)) {
            groupsTrainsets.put(idFamiglia, composizione);
          }
        }
      } catch (IOException e) {
        Dialogs.showMessageWithType(this,
            MessageFormat.format(testi.getString("ImportTrainset.genericException"), //$NON-NLS-1$
                e.getMessage()),
            testi.getString("ImportTrainset.error"), Dialogs.ERROR_MESSAGE_TYPE); //$NON-NLS-1$
        ok = false;
      }

      if (ok) {
        timetable.getEditBatch().begin();
        // Groups are visited in HashMap order, so the order in which groups are updated is not
        // fixed.
        for (Integer idFamiglia : groupsTrainsets.keySet()) {
          try {
            timetable.getTrainGroups().setGroupTrainset(idFamiglia.intValue(), groupsTrainsets.get(idFamiglia));
          } catch (ErroreFamigliaNonValida f1) {
            st = MessageFormat.format(
                testi.getString("ImportTrainset.unableToUpdateTrainsetForTrainGroup"), //$NON-NLS-1$
                timetable.getTrainGroups().getName(idFamiglia.intValue()), f1.getMessage());
            parserLog.logMessage(st);
            // Unlike the per-train import, this break leaves the only loop, so a rejected group
            // stops the updates for all groups not yet processed; those already updated stay
            // inside the batch.
            break;
          }
        }
        timetable.getEditBatch().end();
      }

      // The dialog is hidden and cleared whether the import succeeded or failed, before the result
      // message is shown.
      loadingDialog.setVisible(false);
      loadingDialog = null;

      if (ok) {
        Dialogs.showMessageWithType(this, testi.getString("ImportTrainset.importCompleted"), //$NON-NLS-1$
            testi.getString("ImportTrainset.done"), Dialogs.INFORMATION_MESSAGE_TYPE); //$NON-NLS-1$
      } else {
        Dialogs.showMessageWithType(this, testi.getString("ImportTrainset.importFailed"), //$NON-NLS-1$
            testi.getString("ImportTrainset.error"), Dialogs.ERROR_MESSAGE_TYPE); //$NON-NLS-1$
      }
    });
  }

  /**
   * These DocumentHandle callbacks are empty, so save-button refresh, print, save and close
   * requests do nothing for this window.
   */
  @Override
  public void aggiornaBottoneSalva() {
  }

  @Override
  public void print() {
  }

  @Override
  public void save() {
  }

  @Override
  public void close() {
  }

}
