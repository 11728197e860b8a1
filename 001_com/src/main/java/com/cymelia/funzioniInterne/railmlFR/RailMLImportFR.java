/*
 * Presents a Swing window that collects options for importing a railML timetable file, then runs
 * the import on a separate thread. The constructor fills the code-type, category and family lists
 * from the timetable interface and restores the previous settings from the per-module scenario
 * data; close saves them back. Pressing OK starts ThreadImportazione, which calls importa: it
 * checks the file, picks the log target, builds an InformazioniImportazione22 from a scan of the
 * file plus user confirmations, and hands it to RailMLReader22FR. The nested holder classes carry
 * options, scan results and counts between this frame, RailMLScanner22FR and RailMLReader22FR, and
 * the isAnnullato flag lets annullaTask mark a running import as cancelled.
 */
package com.cymelia.funzioniInterne.railmlFR;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.CollezioneComboBoxModel;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.railml.TimetablePeriodDialog2;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import com.cymelia.strutture.DatiCollezione;
import com.cymelia.railml.model.Cell2;
import com.cymelia.railml.model2.Report;
/**
 * Acts both as the options window and as the sink for import progress and log entries. It is
 * passed to TimetableFactory, to the scan and read calls and to the holders as their owner.
 */
public class RailMLImportFR extends BaseFrame implements AscoltatoreDati, DocumentHandle {
   /**
    * Key passed to getScenarioData. Every setting saved by salvaDati and read by caricaDati, and
    * both remembered chooser directories, live in the map stored under this key.
    */
   private static final String nomeModulo = "RailMLImport";
   private MainWindowController trenoBase;
   private InterfacciaOrario interfacciaOrario;
   private ResourceBundle testi;
   private CollezioneComboBoxModel collezioneComboBoxModel;
   /**
    * For each code type, maps a train category's description under that type to the category ID.
    * The map is case-insensitive, so lookups with "ic" and "IC" reach the same category. It is
    * filled by riempiComboBoxTipiCodice and read when the default category is translated or
    * resolved.
    */
   private HashMap<IDatiTipoCodice, TreeMap<String, Integer>> mapDescrizioneCategorie = new HashMap<>();
   /**
    * Non-null while an import thread is running. jButtonOKActionPerformed checks it to refuse a
    * second start, and the finally block of importa resets it to null.
    */
   private RailMLImportFR.ThreadImportazione threadImportazione = null;
   /**
    * After inizializzaLog, exactly one of log and logStream is non-null, and addEvent writes to
    * whichever one that is.
    */
   private ParserLogFrame log;
   private PrintStream logStream = null;
   private IDatiTipoCodice ultimoTipoCodiceCategoria10 = null;
   /**
    * Category code type that was selected before the latest change of the category code-type
    * combo. aggiornaCategoriaDefault22 uses it to find the ID behind the old default-category
    * description.
    */
   private IDatiTipoCodice ultimoTipoCodiceCategoria22 = null;
   /**
    * Formats the scan match scores with at least one integer digit and one decimal, e.g. 3.14159
    * becomes "3.1" and 0.5 becomes "0.5".
    */
   private DecimalFormat floatFormatter = new DecimalFormat("#0.0");
   private RailMLImportFR.InformazioniImportazione10 ii10 = null;
   /**
    * Options of the current version-2.2 import. Between importaRailML22 and the end of importa it
    * holds the run's settings and counters; annullaTask sets its cancel flag, and the finally
    * block reports its counts and resets it.
    */
   private RailMLImportFR.InformazioniImportazione22 ii22 = null;
   private ButtonGroup buttonGroup1;
   private ButtonGroup buttonGroup2;
   private ButtonGroup buttonGroup3;
   private ButtonGroup buttonGroup4;
   private ButtonGroup buttonGroup5;
   private ButtonGroup buttonGroup6;
   private JButton jButtonAnnulla;
   private JButton jButtonFileLog;
   private JButton jButtonOK;
   private JButton jButtonSfogliaFile;
   private JCheckBox jCheckBoxAutoTipoCodice22;
   private JCheckBox jCheckBoxFiltraPerSource22;
   private JCheckBox jCheckBoxForzaBeginEndFermate22;
   private JCheckBox jCheckBoxForzaBeginEndTransiti22;
   private JCheckBox jCheckBoxForzaImportFamiglieSenzaPeriodicita22;
   private JCheckBox jCheckBoxForzaImportTreniSenzaCategoria22;
   private JCheckBox jCheckBoxImportaFamiglie22;
   private JCheckBox jCheckBoxImportaPeriodicita22;
   private JCheckBox jCheckBoxSkipTreniInattivi22;
   private JCheckBox jCheckBoxUsaFileLog;
   private JCheckBox jCheckBoxUsaNumeriTrenoAddizionali22;
   private JComboBox<String> jComboBoxCategoriaPredefinita22;
   private JComboBox jComboBoxCollezione;
   private JComboBox<String> jComboBoxPeriodicitaFamigliaPredefinita22;
   private JComboBox<String> jComboBoxSource22;
   private JComboBox<String> jComboBoxTipoCodiceAbbrevation22;
   private JComboBox<String> jComboBoxTipoCodiceBinari22;
   private JComboBox<String> jComboBoxTipoCodiceCategorie22;
   private JComboBox<String> jComboBoxTipoCodiceOCP22;
   private JLabel jLabelCollezioni;
   private JLabel jLabelMaxPassInterpolati;
   private JLabel jLabelNomeFile;
   private JLabel jLabelTipoCodiceAbbrevation22;
   private JLabel jLabelTipoCodiceBinari22;
   private JLabel jLabelTipoCodiceCategorie22;
   private JLabel jLabelTipoCodiceOCP22;
   private JPanel jPanel1;
   private JPanel jPanel3;
   private JRadioButton jRadioButtonNomeArcoDaSection22;
   private JRadioButton jRadioButtonNomeLineaDaSection22;
   private JRadioButton jRadioButtonNumeroTrenoDaID22;
   private JRadioButton jRadioButtonNumeroTrenoDaTrainNumber22;
   private JTextField jTextFieldMaxPassInt;
   private PlaceholderTextField placeHolderTextFieldFileLog;
   private PlaceholderTextField placeHolderTextFieldNomeFile;

   /**
    * Builds only the Swing components. testi, interfacciaOrario and trenoBase stay null, so no
    * text, list data or saved setting is loaded.
    */
   public RailMLImportFR() {
      this.initComponents();
   }

   public RailMLImportFR(MainWindowController t) {
      this.trenoBase = t;
      // The frame registers itself with the factory as both the controller's window and the handle
      // passed in, and keeps the returned interface for all later data lookups.
      this.interfacciaOrario = TimetableFactory.getInstance(t, this);

      try {
         this.testi = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
         // The resource bundle must carry the same program version string as TrenoMain. Any
         // mismatch, or a missing bundle or key, ends the whole application through System.exit(0)
         // before any component is built.
         if (!this.testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
            System.exit(0);
         }
      } catch (MissingResourceException e) {
         System.exit(0);
      }

      // The collection model must exist before initComponents, which installs it on
      // jComboBoxCollezione. Its extra entry, texted from the bundle, stands for "no collection",
      // so the testi lookup above must already have succeeded.
      this.collezioneComboBoxModel = CollezioneComboBoxModel.createWithNoSelection(this.interfacciaOrario.getGestoreCollezioni().getCollezioni().values(), this.testi.getString("RailMLImport.nonImpostareCollezione"));
      this.initComponents();
      // Clears the design-time contents, then lists every service full name once, sorted ignoring
      // case. The TreeSet with CASE_INSENSITIVE_ORDER also merges names that differ only in case,
      // so "Regionale" and "regionale" give one entry, whichever was added first.
      this.jComboBoxPeriodicitaFamigliaPredefinita22.removeAllItems();
      Map<String, Integer> familyMap = this.interfacciaOrario.getGestoreServizi().getFullNameIds();
      TreeSet<String> famiglie = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
      famiglie.addAll(familyMap.keySet());
      Iterator iteratore = famiglie.iterator();

      while (iteratore.hasNext()) {
         String famiglia = (String) iteratore.next();
         this.jComboBoxPeriodicitaFamigliaPredefinita22.addItem(famiglia);
      }

      // Order matters here. Texts first, then the code-type combos and category map, then
      // caricaDati, which can only restore a saved selection once the combos hold their items.
      this.caricaTesti();
      this.riempiComboBoxTipiCodice();
      this.caricaDati();
   }

   /**
    * Creates and lays out every control, wiring listener objects that each receive this frame.
    * Labels get placeholder texts here that caricaTesti replaces with bundle strings when the
    * frame is built with a controller.
    */
   private void initComponents() {
      this.buttonGroup1 = new ButtonGroup();
      this.buttonGroup2 = new ButtonGroup();
      this.buttonGroup3 = new ButtonGroup();
      this.buttonGroup4 = new ButtonGroup();
      this.buttonGroup5 = new ButtonGroup();
      this.buttonGroup6 = new ButtonGroup();
      this.jButtonSfogliaFile = new JButton();
      this.placeHolderTextFieldNomeFile = new PlaceholderTextField();
      this.jLabelNomeFile = new JLabel();
      this.jButtonOK = new JButton();
      this.jButtonAnnulla = new JButton();
      this.jButtonFileLog = new JButton();
      this.placeHolderTextFieldFileLog = new PlaceholderTextField();
      this.jCheckBoxUsaFileLog = new JCheckBox();
      this.jPanel1 = new JPanel();
      this.jPanel3 = new JPanel();
      this.jCheckBoxAutoTipoCodice22 = new JCheckBox();
      this.jComboBoxTipoCodiceOCP22 = new JComboBox();
      this.jComboBoxTipoCodiceAbbrevation22 = new JComboBox();
      this.jComboBoxTipoCodiceCategorie22 = new JComboBox();
      this.jLabelTipoCodiceOCP22 = new JLabel();
      this.jLabelTipoCodiceAbbrevation22 = new JLabel();
      this.jLabelTipoCodiceCategorie22 = new JLabel();
      this.jCheckBoxImportaPeriodicita22 = new JCheckBox();
      this.jRadioButtonNumeroTrenoDaID22 = new JRadioButton();
      this.jRadioButtonNumeroTrenoDaTrainNumber22 = new JRadioButton();
      this.jRadioButtonNomeArcoDaSection22 = new JRadioButton();
      this.jRadioButtonNomeLineaDaSection22 = new JRadioButton();
      this.jCheckBoxImportaFamiglie22 = new JCheckBox();
      this.jCheckBoxForzaBeginEndFermate22 = new JCheckBox();
      this.jCheckBoxForzaBeginEndTransiti22 = new JCheckBox();
      this.jCheckBoxUsaNumeriTrenoAddizionali22 = new JCheckBox();
      this.jCheckBoxFiltraPerSource22 = new JCheckBox();
      this.jComboBoxSource22 = new JComboBox();
      this.jCheckBoxForzaImportTreniSenzaCategoria22 = new JCheckBox();
      this.jComboBoxCategoriaPredefinita22 = new JComboBox();
      this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22 = new JCheckBox();
      this.jComboBoxPeriodicitaFamigliaPredefinita22 = new JComboBox();
      this.jCheckBoxSkipTreniInattivi22 = new JCheckBox();
      this.jComboBoxTipoCodiceBinari22 = new JComboBox();
      this.jLabelTipoCodiceBinari22 = new JLabel();
      this.jLabelMaxPassInterpolati = new JLabel();
      this.jTextFieldMaxPassInt = new JTextField();
      this.jComboBoxCollezione = new JComboBox();
      this.jLabelCollezioni = new JLabel();
      // 2 is WindowConstants.DISPOSE_ON_CLOSE. The window listener added next still receives the
      // closing event before disposal.
      this.setDefaultCloseOperation(2);
      this.setResizable(false);
      this.addWindowListener(new RailMLImportFRClosure(this));
      this.jButtonSfogliaFile.setText("jButton1");
      this.jButtonSfogliaFile.addActionListener(new RailMLImportFRClosure2(this));
      this.jLabelNomeFile.setText("jLabel1");
      this.jButtonOK.setText("jButton2");
      this.jButtonOK.addActionListener(new RailMLImportFRClosure3(this));
      this.jButtonAnnulla.setText("jButton3");
      this.jButtonAnnulla.addActionListener(new RailMLImportFRClosure4(this));
      this.jButtonFileLog.setText("jButton4");
      this.jButtonFileLog.addActionListener(new RailMLImportFRClosure5(this));
      this.jCheckBoxUsaFileLog.setText("jCheckBox1");
      this.jPanel1.setBorder(BorderFactory.createEtchedBorder());
      // jPanel1 uses a CardLayout that holds the single card jPanel3, so the version-2.2 options
      // panel is always the one shown.
      this.jPanel1.setLayout(new CardLayout());
      this.jCheckBoxAutoTipoCodice22.setText("jCheckBox8");
      this.jCheckBoxAutoTipoCodice22.addItemListener(new RailMLImportFRClosure6(this));
      this.jComboBoxTipoCodiceCategorie22.addActionListener(new RailMLImportFRClosure7(this));
      this.jLabelTipoCodiceOCP22.setText("jLabel3");
      this.jLabelTipoCodiceAbbrevation22.setText("jLabel4");
      this.jLabelTipoCodiceCategorie22.setText("jLabel5");
      this.jCheckBoxImportaPeriodicita22.setText("jCheckBox9");
      this.jCheckBoxImportaPeriodicita22.addActionListener(new RailMLImportFRClosure8(this));
      this.buttonGroup4.add(this.jRadioButtonNumeroTrenoDaID22);
      this.jRadioButtonNumeroTrenoDaID22.setText("jRadioButton7");
      this.buttonGroup4.add(this.jRadioButtonNumeroTrenoDaTrainNumber22);
      this.jRadioButtonNumeroTrenoDaTrainNumber22.setText("jRadioButton8");
      this.buttonGroup5.add(this.jRadioButtonNomeArcoDaSection22);
      this.jRadioButtonNomeArcoDaSection22.setText("jRadioButton9");
      this.buttonGroup5.add(this.jRadioButtonNomeLineaDaSection22);
      this.jRadioButtonNomeLineaDaSection22.setText("jRadioButton10");
      this.jCheckBoxImportaFamiglie22.setText("jCheckBox11");
      this.jCheckBoxImportaFamiglie22.addItemListener(new RailMLImportFRClosure9(this));
      this.jCheckBoxForzaBeginEndFermate22.setText("jCheckBox12");
      this.jCheckBoxForzaBeginEndFermate22.addItemListener(new RailMLImportFRClosure10(this));
      this.jCheckBoxForzaBeginEndTransiti22.setText("jCheckBox13");
      this.jCheckBoxUsaNumeriTrenoAddizionali22.setText("jCheckBox14");
      this.jCheckBoxFiltraPerSource22.setText("jCheckBox15");
      this.jCheckBoxFiltraPerSource22.addItemListener(new RailMLImportFRClosure11(this));
      // These strings must equal the names of the Source enum constants.
      // generaInformazioniImportazione22 turns the selection back into a constant with
      // Source.valueOf, which would throw IllegalArgumentException for any other text.
      this.jComboBoxSource22.setModel(new DefaultComboBoxModel(new String[]{"planned", "actual", "calculated"}));
      this.jCheckBoxForzaImportTreniSenzaCategoria22.setText("jCheckBox16");
      this.jCheckBoxForzaImportTreniSenzaCategoria22.addItemListener(new RailMLImportFRClosure12(this));
      this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setText("jCheckBox1");
      this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.addItemListener(new RailMLImportFRClosure13(this));
      this.jCheckBoxSkipTreniInattivi22.setText("jCheckBox1");
      this.jLabelTipoCodiceBinari22.setText("jLabel5");
      this.jLabelMaxPassInterpolati.setText("max pass int");
      // "20" is the same default that caricaDati and salvaDati fall back to for the maximum number
      // of interpolated passages.
      this.jTextFieldMaxPassInt.setText("20");
      GroupLayout jPanel3Layout = new GroupLayout(this.jPanel3);
      this.jPanel3.setLayout(jPanel3Layout);
      // In the GroupLayout calls, -2 is GroupLayout.PREFERRED_SIZE, -1 is DEFAULT_SIZE and 32767
      // is Short.MAX_VALUE. For example, (-2, 160, -2) fixes a combo at 160 pixels wide, and (-1,
      // -1, 32767) lets a field grow.
      jPanel3Layout.setHorizontalGroup(
         jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(
               jPanel3Layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(this.jCheckBoxAutoTipoCodice22)
                        .addGroup(
                           jPanel3Layout.createSequentialGroup()
                              .addGroup(
                                 jPanel3Layout.createParallelGroup(Alignment.TRAILING)
                                    .addComponent(this.jComboBoxTipoCodiceAbbrevation22, Alignment.LEADING, -2, 160, -2)
                                    .addComponent(this.jComboBoxTipoCodiceCategorie22, Alignment.LEADING, -2, 160, -2)
                                    .addComponent(this.jComboBoxTipoCodiceOCP22, Alignment.LEADING, -2, 160, -2)
                              )
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addGroup(
                                 jPanel3Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(this.jLabelTipoCodiceAbbrevation22)
                                    .addComponent(this.jLabelTipoCodiceCategorie22)
                                    .addComponent(this.jLabelTipoCodiceOCP22)
                              )
                        )
                        .addGroup(
                           jPanel3Layout.createSequentialGroup()
                              .addComponent(this.jComboBoxTipoCodiceBinari22, -2, 160, -2)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(this.jLabelTipoCodiceBinari22)
                        )
                        .addComponent(this.jCheckBoxForzaImportTreniSenzaCategoria22)
                        .addGroup(
                           jPanel3Layout.createSequentialGroup()
                              .addComponent(this.jCheckBoxFiltraPerSource22)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(this.jComboBoxSource22, -2, 130, -2)
                        )
                        .addComponent(this.jCheckBoxUsaNumeriTrenoAddizionali22)
                        .addComponent(this.jCheckBoxForzaBeginEndFermate22)
                        .addGroup(
                           jPanel3Layout.createSequentialGroup()
                              .addGroup(
                                 jPanel3Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(this.jRadioButtonNumeroTrenoDaID22)
                                    .addComponent(this.jRadioButtonNomeArcoDaSection22)
                              )
                              .addGap(100, 100, 100)
                              .addGroup(
                                 jPanel3Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(this.jRadioButtonNomeLineaDaSection22)
                                    .addComponent(this.jRadioButtonNumeroTrenoDaTrainNumber22)
                              )
                        )
                        .addGroup(
                           jPanel3Layout.createSequentialGroup()
                              .addComponent(this.jCheckBoxImportaPeriodicita22)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(this.jCheckBoxSkipTreniInattivi22)
                        )
                        .addComponent(this.jCheckBoxImportaFamiglie22)
                        .addGroup(
                           jPanel3Layout.createSequentialGroup()
                              .addGap(21, 21, 21)
                              .addGroup(
                                 jPanel3Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(this.jComboBoxCategoriaPredefinita22, -2, 130, -2)
                                    .addComponent(this.jCheckBoxForzaBeginEndTransiti22)
                                    .addComponent(this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22)
                                    .addGroup(
                                       jPanel3Layout.createSequentialGroup()
                                          .addGap(21, 21, 21)
                                          .addComponent(this.jComboBoxPeriodicitaFamigliaPredefinita22, -2, 190, -2)
                                    )
                              )
                        )
                        .addGroup(
                           jPanel3Layout.createSequentialGroup()
                              .addComponent(this.jLabelMaxPassInterpolati)
                              .addGap(18, 18, 18)
                              .addComponent(this.jTextFieldMaxPassInt, -2, 60, -2)
                        )
                  )
                  .addContainerGap(10, 32767)
            )
      );
      // The vertical order differs from the horizontal grouping. Code-type combos come first, then
      // the periodicity and family options, the default category, the radio-button pairs, the
      // begin/end options, the source filter and finally the passage limit.
      jPanel3Layout.setVerticalGroup(
         jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(
               jPanel3Layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(this.jCheckBoxAutoTipoCodice22)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jComboBoxTipoCodiceOCP22, -2, -1, -2)
                        .addComponent(this.jLabelTipoCodiceOCP22)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jComboBoxTipoCodiceAbbrevation22, -2, -1, -2)
                        .addComponent(this.jLabelTipoCodiceAbbrevation22)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jComboBoxTipoCodiceCategorie22, -2, -1, -2)
                        .addComponent(this.jLabelTipoCodiceCategorie22)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jComboBoxTipoCodiceBinari22, -2, -1, -2)
                        .addComponent(this.jLabelTipoCodiceBinari22)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jCheckBoxImportaPeriodicita22)
                        .addComponent(this.jCheckBoxSkipTreniInattivi22)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.jCheckBoxImportaFamiglie22)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.jComboBoxPeriodicitaFamigliaPredefinita22, -2, -1, -2)
                  .addPreferredGap(ComponentPlacement.UNRELATED)
                  .addComponent(this.jCheckBoxForzaImportTreniSenzaCategoria22)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.jComboBoxCategoriaPredefinita22, -2, -1, -2)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jRadioButtonNumeroTrenoDaID22)
                        .addComponent(this.jRadioButtonNumeroTrenoDaTrainNumber22)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jRadioButtonNomeArcoDaSection22)
                        .addComponent(this.jRadioButtonNomeLineaDaSection22)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.jCheckBoxForzaBeginEndFermate22)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.jCheckBoxForzaBeginEndTransiti22)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.jCheckBoxUsaNumeriTrenoAddizionali22)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jCheckBoxFiltraPerSource22)
                        .addComponent(this.jComboBoxSource22, -2, -1, -2)
                  )
                  .addGap(18, 18, 18)
                  .addGroup(
                     jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jLabelMaxPassInterpolati)
                        .addComponent(this.jTextFieldMaxPassInt, -2, -1, -2)
                  )
                  .addContainerGap(-1, 32767)
            )
      );
      // The card name "card3" is only the key inside the CardLayout; nothing else refers to it.
      this.jPanel1.add(this.jPanel3, "card3");
      this.jComboBoxCollezione.setModel(this.collezioneComboBoxModel);
      this.jLabelCollezioni.setText("jLabel1");
      GroupLayout layout = new GroupLayout(this.getContentPane());
      this.getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(Alignment.LEADING)
            .addGroup(
               layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(
                     layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(this.jPanel1, -1, -1, 32767)
                        .addGroup(
                           layout.createSequentialGroup()
                              .addComponent(this.jLabelNomeFile)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(this.placeHolderTextFieldNomeFile, -1, -1, 32767)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(this.jButtonSfogliaFile)
                        )
                        .addGroup(
                           layout.createSequentialGroup().addComponent(this.jButtonOK).addPreferredGap(ComponentPlacement.RELATED, -1, 32767).addComponent(this.jButtonAnnulla)
                        )
                        .addGroup(
                           Alignment.TRAILING,
                           layout.createSequentialGroup()
                              .addComponent(this.jCheckBoxUsaFileLog)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(this.placeHolderTextFieldFileLog, -1, -1, 32767)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(this.jButtonFileLog)
                        )
                        .addGroup(
                           layout.createSequentialGroup()
                              .addComponent(this.jLabelCollezioni)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(this.jComboBoxCollezione, 0, -1, 32767)
                        )
                  )
                  .addContainerGap()
            )
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(Alignment.LEADING)
            .addGroup(
               layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(
                     layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jButtonSfogliaFile)
                        .addComponent(this.placeHolderTextFieldNomeFile, -2, -1, -2)
                        .addComponent(this.jLabelNomeFile)
                  )
                  .addGap(27, 27, 27)
                  .addComponent(this.jPanel1, -2, -1, -2)
                  .addPreferredGap(ComponentPlacement.RELATED, -1, 32767)
                  .addGroup(
                     layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jComboBoxCollezione, -2, -1, -2)
                        .addComponent(this.jLabelCollezioni)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(
                     layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(this.jButtonFileLog)
                        .addComponent(this.placeHolderTextFieldFileLog, -2, -1, -2)
                        .addComponent(this.jCheckBoxUsaFileLog)
                  )
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.jButtonOK).addComponent(this.jButtonAnnulla))
                  .addContainerGap()
            )
      );
      // pack sizes the non-resizable window to the preferred sizes given above.
      // WindowPlacement.restoreWindow in caricaDati may then move it.
      this.pack();
   }

   /**
    * Closing the window runs the same path as the cancel button, so a running import is flagged as
    * cancelled and the settings are saved.
    */
   final void formWindowClosing(WindowEvent evt) {
      this.close();
   }

   /**
    * Resolves the newly selected description to a code type. Only when that succeeds is the
    * default-category list rebuilt, translating the old choice. The last type is recorded even
    * when the lookup gives null, so the next change will not try to translate from it.
    */
   final void jComboBoxTipoCodiceCategorie22ActionPerformed(ActionEvent evt) {
      IDatiTipoCodice tipoCodiceCategoria = this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().cercaPerDescrizione(this.jComboBoxTipoCodiceCategorie22.getSelectedItem().toString());
      if (tipoCodiceCategoria != null) {
         this.aggiornaCategoriaDefault22(this.ultimoTipoCodiceCategoria22, tipoCodiceCategoria);
      }

      this.ultimoTipoCodiceCategoria22 = tipoCodiceCategoria;
   }

   /**
    * Starts at most one import at a time. A second click while threadImportazione is set does
    * nothing, and importa clears the field when it ends, which allows the next run.
    */
   final void jButtonOKActionPerformed(ActionEvent evt) {
      if (this.threadImportazione == null) {
         this.threadImportazione = new RailMLImportFR.ThreadImportazione(this, this);
         this.threadImportazione.start();
      }
   }

   /**
    * Opens a chooser for one XML file, using mode 0 (FILES_ONLY) and starting in the directory
    * remembered from the last choice. A result of 0 is APPROVE_OPTION.
    */
   final void jButtonSfogliaFileActionPerformed(ActionEvent evt) {
      JFileChooser fc = new JFileChooser();
      fc.setAcceptAllFileFilterUsed(true);
      fc.setDialogTitle(this.testi.getString("RailMLImport.selezionaFile"));
      fc.setFileSelectionMode(0);
      fc.setFileFilter(new SimpleFileFilter("xml"));
      if (this.trenoBase.getScenarioData(nomeModulo).get("Directory") != null) {
         fc.setCurrentDirectory((File)this.trenoBase.getScenarioData(nomeModulo).get("Directory"));
      }

      if (fc.showOpenDialog(this) == 0) {
         this.placeHolderTextFieldNomeFile.setText(fc.getSelectedFile().getPath());
         // The parent directory is stored as a File object under "Directory". The cast at the top
         // of this method relies on that type.
         this.trenoBase.getScenarioData(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
      }
   }

   /**
    * With automatic code-type detection on, the four manual code-type combos are disabled because
    * the scan results replace them in generaInformazioniImportazione22.
    */
   final void jCheckBoxAutoTipoCodice22ItemStateChanged(ItemEvent evt) {
      this.jComboBoxTipoCodiceOCP22.setEnabled(!this.jCheckBoxAutoTipoCodice22.isSelected());
      this.jComboBoxTipoCodiceAbbrevation22.setEnabled(!this.jCheckBoxAutoTipoCodice22.isSelected());
      this.jComboBoxTipoCodiceCategorie22.setEnabled(!this.jCheckBoxAutoTipoCodice22.isSelected());
      this.jComboBoxTipoCodiceBinari22.setEnabled(!this.jCheckBoxAutoTipoCodice22.isSelected());
   }

   final void jCheckBoxFiltraPerSource22ItemStateChanged(ItemEvent evt) {
      this.jComboBoxSource22.setEnabled(this.jCheckBoxFiltraPerSource22.isSelected());
   }

   /**
    * The default category only matters when trains without a category are forced in, so its combo
    * follows that checkbox.
    */
   final void jCheckBoxForzaImportTreniSenzaCategoria22ItemStateChanged(ItemEvent evt) {
      this.jComboBoxCategoriaPredefinita22.setEnabled(this.jCheckBoxForzaImportTreniSenzaCategoria22.isSelected());
   }

   /**
    * The default family combo is enabled only when both the family import and the forced import of
    * families without periodicity are ticked, which is the same condition
    * generaInformazioniImportazione22 applies.
    */
   final void jCheckBoxForzaImportFamiglieSenzaPeriodicita22ItemStateChanged(ItemEvent evt) {
      this.jComboBoxPeriodicitaFamigliaPredefinita22
         .setEnabled(this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected() && this.jCheckBoxImportaFamiglie22.isSelected());
   }

   /**
    * The family combo depends on two checkboxes, so after this box changes the other handler is
    * re-run with a null event to recompute that combo's state.
    */
   final void jCheckBoxImportaFamiglie22ItemStateChanged(ItemEvent evt) {
      this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setEnabled(this.jCheckBoxImportaFamiglie22.isSelected());
      this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22ItemStateChanged(null);
   }

   final void jCheckBoxForzaBeginEndFermate22ItemStateChanged(ItemEvent evt) {
      this.jCheckBoxForzaBeginEndTransiti22.setEnabled(this.jCheckBoxForzaBeginEndFermate22.isSelected());
   }

   final void jButtonAnnullaActionPerformed(ActionEvent evt) {
      this.close();
   }

   /**
    * The stored "logDir" value is the full path of the last chosen log file, not a directory.
    * JFileChooser.setCurrentDirectory falls back to the parent when handed a file, and "." is the
    * start when nothing is stored.
    */
   final void jButtonFileLogActionPerformed(ActionEvent evt) {
      JFileChooser fc = new JFileChooser();
      String directory = (String)this.trenoBase.getScenarioData(nomeModulo).getOrDefault("logDir", ".");
      fc.setCurrentDirectory(new File(directory));
      fc.setDialogTitle(this.testi.getString("RailMLImport.fileLog"));
      // With the accept-all filter turned off and no other filter added, the chooser starts with
      // no file filter set.
      fc.setAcceptAllFileFilterUsed(false);
      if (fc.showOpenDialog(this) == 0) {
         this.placeHolderTextFieldFileLog.setText(fc.getSelectedFile().toString());
         this.trenoBase.getScenarioData(nomeModulo).put("logDir", fc.getSelectedFile().toString());
      }
   }

   /**
    * Skipping inactive trains depends on the periodicity import, so that checkbox is enabled only
    * with it.
    */
   final void jCheckBoxImportaPeriodicita22ActionPerformed(ActionEvent evt) {
      this.jCheckBoxSkipTreniInattivi22.setEnabled(this.jCheckBoxImportaPeriodicita22.isSelected());
   }

   /**
    * Runs on ThreadImportazione. It validates the file, sets up the log and busy state, then runs
    * the 2.2 import. The finally block runs on every exit, including the early return for an
    * invalid file. It shows the result dialog for any holder that was created, releases the frame
    * and clears threadImportazione.
    */
   final void importa() {
      try {
         String path = this.placeHolderTextFieldNomeFile.getText().trim();
         // The path must be non-blank and name a readable existing file. Otherwise an error dialog
         // is shown and nothing else is touched apart from the finally block.
         if (path.isEmpty() || !new File(path).exists() || !new File(path).canRead()) {
            Dialogs.showMessageWithType(
               this, this.testi.getString("RailMLImport.fileRailMLNonValido"), this.testi.getString("RailMLImport.fileRailMLNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE
            );
            return;
         }

         this.inizializzaLog();
         this.setInCaricamento(this.testi.getString("RailMLImport.importazioneInCorso"));
         this.setIndeterminate(true);
         this.setAnnullabile(false);
         // A false result from importaRailML22 means either an input error or a user abort before
         // any reading, or the reader's own result. Either way control goes straight to the
         // finally block.
         if (!this.importaRailML22()) {
            return;
         }
      } finally {
         // The holder's isAnnullato flag picks the message. Cancelled and completed messages both
         // format the imported and not-imported counts from out as the first two MessageFormat
         // arguments, e.g. 120 and 3.
         if (this.ii10 != null) {
            if (this.ii10.isAnnullato) {
               Dialogs.showMessageWithType(
                  this,
                  MessageFormat.format(
                     this.testi.getString("RailMLImport.annullato"), this.ii10.out.importati, this.ii10.out.nonImportati
                  ),
                  this.testi.getString("RailMLImport.annullatoTitolo"),
                  Dialogs.INFORMATION_MESSAGE_TYPE
               );
            } else {
               Dialogs.showMessageWithType(
                  this,
                  MessageFormat.format(
                     this.testi.getString("RailMLImport.completato"), this.ii10.out.importati, this.ii10.out.nonImportati
                  ),
                  this.testi.getString("RailMLImport.completatoTitolo"),
                  Dialogs.INFORMATION_MESSAGE_TYPE
               );
            }

            this.ii10 = null;
         }

         // ii22 stays null when option building stopped early, for example when a dialog was
         // declined, so no summary is shown then. Once set, the summary appears even when the
         // reader returned false.
         if (this.ii22 != null) {
            if (this.ii22.isAnnullato) {
               Dialogs.showMessageWithType(
                  this,
                  MessageFormat.format(
                     this.testi.getString("RailMLImport.annullato"), this.ii22.out.importati, this.ii22.out.nonImportati
                  ),
                  this.testi.getString("RailMLImport.annullatoTitolo"),
                  Dialogs.INFORMATION_MESSAGE_TYPE
               );
            } else {
               Dialogs.showMessageWithType(
                  this,
                  MessageFormat.format(
                     this.testi.getString("RailMLImport.completato"), this.ii22.out.importati, this.ii22.out.nonImportati
                  ),
                  this.testi.getString("RailMLImport.completatoTitolo"),
                  Dialogs.INFORMATION_MESSAGE_TYPE
               );
            }

            this.ii22 = null;
         }

         // sblocca and the null reset run after the dialogs, so the frame stays busy and OK stays
         // refused until the user has seen the summary.
         this.sblocca();
         this.threadImportazione = null;
      }

      // Closing the PrintStream also flushes and closes the BufferedOutputStream beneath it, so
      // buffered log lines reach the file only here.
      if (this.logStream != null) {
         this.logStream.close();
      }
   }

   @Override
   public void print() {
   }

   @Override
   public void save() {
   }

   /**
    * Order matters here. Cancellation is flagged first so a running import sees isAnnullato, and
    * the settings are read from the still-live components before dispose.
    */
   @Override
   public void close() {
      super.closeTrenoFrame();
      this.annullaTask();
      this.salvaDati();
      TimetableFactory.isEditable(this);
      this.dispose();
   }

   @Override
   public void dataRefreshed(FiltroTreni filter) {
   }

   @Override
   public void aggiornaBottoneSalva() {
   }

   /**
    * The fileName argument is used only by the log frame. When writing to a file, just the message
    * text is printed as one line.
    */
   protected void addEvent(String fileName, String msg) {
      if (this.logStream == null) {
         this.log.logEntry(fileName, msg);
      } else {
         this.logStream.println(msg);
      }
   }

   /**
    * Picks the log target. With a file, output goes to a buffered PrintStream and the log frame is
    * cleared. Otherwise a new ParserLogFrame is used. If the file cannot be created or opened, the
    * method falls back to a new ParserLogFrame.
    */
   private void inizializzaLog() {
      // The file is created only when missing. An existing file is reopened by FileOutputStream
      // without append, so its previous contents are replaced.
      if (this.jCheckBoxUsaFileLog.isSelected()) {
         File f = new File(this.placeHolderTextFieldFileLog.getText().trim());
         if (!f.exists()) {
            try {
               f.createNewFile();
               if (!f.canWrite()) {
                  this.logStream = null;
                  this.log = new ParserLogFrame();
                  return;
               }
            } catch (IOException e) {
               this.logStream = null;
               this.log = new ParserLogFrame();
               return;
            }
         }

         try {
            this.logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(f.getAbsoluteFile())));
            this.log = null;
         } catch (IOException e) {
            this.logStream = null;
            this.log = new ParserLogFrame();
            return;
         }
      } else {
         this.logStream = null;
         this.log = new ParserLogFrame();
      }
   }

   /**
    * Restores the window position and every option from the scenario map, falling back to built-in
    * defaults for keys never saved. JComboBox.setSelectedItem on these non-editable combos leaves
    * the selection unchanged when a saved value is not among the items.
    */
   private void caricaDati() {
      Map<String, Object> scenarioData = this.trenoBase.getScenarioData(nomeModulo);
      WindowPlacement.restoreWindow(this, scenarioData);
      this.jCheckBoxAutoTipoCodice22.setSelected((Boolean)scenarioData.getOrDefault("autoTipoCodice22", true));
      // The fallback for each code-type combo is the first key of getMappaNomi when that map is
      // non-empty, otherwise null. All four combos use the same fallback.
      this.jComboBoxTipoCodiceOCP22
         .setSelectedItem(
            scenarioData.getOrDefault(
               "TipoCodiceOCP22",
               this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()
            )
         );
      this.jComboBoxTipoCodiceAbbrevation22
         .setSelectedItem(
            scenarioData.getOrDefault(
               "TipoCodiceAbbrevation22",
               this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()
            )
         );
      this.jComboBoxTipoCodiceCategorie22
         .setSelectedItem(
            scenarioData.getOrDefault(
               "TipoCodiceCategorie22",
               this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()
            )
         );
      this.jComboBoxTipoCodiceBinari22
         .setSelectedItem(
            scenarioData.getOrDefault(
               "TipoCodiceBinari22",
               this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()
            )
         );
      this.jCheckBoxImportaPeriodicita22.setSelected((Boolean)scenarioData.getOrDefault("ImportaPeriodicita22", true));
      this.jCheckBoxSkipTreniInattivi22.setSelected((Boolean)scenarioData.getOrDefault("SkipTreniInattivi22", true));
      this.jCheckBoxForzaImportTreniSenzaCategoria22.setSelected((Boolean)scenarioData.getOrDefault("ForzaImportTreniSenzaCategoria22", true));
      this.jTextFieldMaxPassInt.setText((String)scenarioData.getOrDefault("MaxPassaggiInterpolati", "20"));
      // Picks, as the fallback default category, the description that sorts first ignoring case
      // under the currently selected category code type. For example, descriptions "Regionale",
      // "ec" and "IC" give "ec".
      String primaDescrizione = null;

      for (IDatiCategoriaTreno categoriaTreno : this.interfacciaOrario.getDatiComuni().getCategorieTreno().getCategorie()) {
         String tipoCodice = (String)this.jComboBoxTipoCodiceCategorie22.getSelectedItem();
         // With no category code type selected, the loop stops before any category,
         // primaDescrizione stays null and no fallback category is selected.
         if (tipoCodice == null) {
            break;
         }

         String descrizione = categoriaTreno.getDescrizione(this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().cercaPerDescrizione(tipoCodice));
         // A null description on the first categories just keeps primaDescrizione null until a
         // real one appears. The comparison below then always has a non-null left side.
         if (primaDescrizione == null) {
            primaDescrizione = descrizione;
         }

         if (descrizione != null && descrizione.compareToIgnoreCase(primaDescrizione) < 0) {
            primaDescrizione = descrizione;
         }
      }

      // A saved default category wins over the computed fallback, even when the saved value is
      // null.
      if (scenarioData.containsKey("CategoriaPredefinita22")) {
         this.jComboBoxCategoriaPredefinita22.setSelectedItem(scenarioData.get("CategoriaPredefinita22"));
      } else if (primaDescrizione != null) {
         this.jComboBoxCategoriaPredefinita22.setSelectedItem(primaDescrizione);
      }

      if (scenarioData.containsKey("PeriodicitaFamigliaPredefinita22")) {
         this.jComboBoxPeriodicitaFamigliaPredefinita22.setSelectedItem(scenarioData.get("PeriodicitaFamigliaPredefinita22"));
      }

      // In a ButtonGroup a setSelected(false) never clears a selection, so the true values decide.
      // The defaults select the train-number option and the line-from-section option.
      this.jRadioButtonNumeroTrenoDaID22.setSelected((Boolean)scenarioData.getOrDefault("NumeroTrenoDaID22", false));
      this.jRadioButtonNumeroTrenoDaTrainNumber22.setSelected((Boolean)scenarioData.getOrDefault("NumeroTrenoDaTrainNumber22", true));
      this.jRadioButtonNomeArcoDaSection22.setSelected((Boolean)scenarioData.getOrDefault("NomeArcoDaSection22", false));
      this.jRadioButtonNomeLineaDaSection22.setSelected((Boolean)scenarioData.getOrDefault("NomeLineaDaSection22", true));
      this.jCheckBoxImportaFamiglie22.setSelected((Boolean)scenarioData.getOrDefault("ImportaFamiglie22", true));
      this.jCheckBoxForzaBeginEndFermate22.setSelected((Boolean)scenarioData.getOrDefault("ForzaBeginEndFermate22", true));
      this.jCheckBoxForzaBeginEndTransiti22.setSelected((Boolean)scenarioData.getOrDefault("ForzaBeginEndTransiti22", true));
      this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setSelected((Boolean)scenarioData.getOrDefault("ForzaImportFamiglieSenzaPeriodicita22", true));
      this.jCheckBoxUsaNumeriTrenoAddizionali22.setSelected((Boolean)scenarioData.getOrDefault("UsaNumeriTrenoAddizionali22", true));
      this.jCheckBoxFiltraPerSource22.setSelected((Boolean)scenarioData.getOrDefault("FiltraPerSource22", false));
      // The default source is the text of Source.planned, matching the first string in the combo.
      this.jComboBoxSource22.setSelectedItem(scenarioData.getOrDefault("Source22", RailMLImportFR.Source.planned.toString()));
   }

   /**
    * Writes every option back to the scenario map under the keys caricaDati reads. Combo
    * selections are stored as their selected item objects, so a null selection is stored as null.
    */
   private void salvaDati() {
      Map<String, Object> scenarioData = this.trenoBase.getScenarioData(nomeModulo);
      WindowPlacement.saveWindowState(this, scenarioData);

      try {
         // Only a text Integer.parseInt accepts is kept, in normalized form. "012" is saved as
         // "12", while " 12" with a space or "abc" is saved as "20".
         scenarioData.put("MaxPassaggiInterpolati", "" + Integer.parseInt(this.jTextFieldMaxPassInt.getText()));
      } catch (NumberFormatException e) {
         scenarioData.put("MaxPassaggiInterpolati", "20");
      }

      scenarioData.put("autoTipoCodice22", this.jCheckBoxAutoTipoCodice22.isSelected());
      scenarioData.put("TipoCodiceOCP22", this.jComboBoxTipoCodiceOCP22.getSelectedItem());
      scenarioData.put("TipoCodiceAbbrevation22", this.jComboBoxTipoCodiceAbbrevation22.getSelectedItem());
      scenarioData.put("TipoCodiceCategorie22", this.jComboBoxTipoCodiceCategorie22.getSelectedItem());
      scenarioData.put("TipoCodiceBinari22", this.jComboBoxTipoCodiceBinari22.getSelectedItem());
      scenarioData.put("ImportaPeriodicita22", this.jCheckBoxImportaPeriodicita22.isSelected());
      scenarioData.put("SkipTreniInattivi22", this.jCheckBoxSkipTreniInattivi22.isSelected());
      scenarioData.put("ForzaImportTreniSenzaCategoria22", this.jCheckBoxForzaImportTreniSenzaCategoria22.isSelected());
      scenarioData.put("CategoriaPredefinita22", this.jComboBoxCategoriaPredefinita22.getSelectedItem());
      scenarioData.put("PeriodicitaFamigliaPredefinita22", this.jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem());
      scenarioData.put("NumeroTrenoDaID22", this.jRadioButtonNumeroTrenoDaID22.isSelected());
      scenarioData.put("NumeroTrenoDaTrainNumber22", this.jRadioButtonNumeroTrenoDaTrainNumber22.isSelected());
      scenarioData.put("NomeArcoDaSection22", this.jRadioButtonNomeArcoDaSection22.isSelected());
      scenarioData.put("NomeLineaDaSection22", this.jRadioButtonNomeLineaDaSection22.isSelected());
      scenarioData.put("ImportaFamiglie22", this.jCheckBoxImportaFamiglie22.isSelected());
      scenarioData.put("ForzaBeginEndFermate22", this.jCheckBoxForzaBeginEndFermate22.isSelected());
      scenarioData.put("ForzaBeginEndTransiti22", this.jCheckBoxForzaBeginEndTransiti22.isSelected());
      scenarioData.put("ForzaImportFamiglieSenzaPeriodicita22", this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected());
      scenarioData.put("UsaNumeriTrenoAddizionali22", this.jCheckBoxUsaNumeriTrenoAddizionali22.isSelected());
      scenarioData.put("FiltraPerSource22", this.jCheckBoxFiltraPerSource22.isSelected());
      scenarioData.put("Source22", this.jComboBoxSource22.getSelectedItem());
   }

   /**
    * Replaces the placeholder labels from initComponents with bundle texts. getString throws
    * MissingResourceException for any key absent from the bundle.
    */
   private void caricaTesti() {
      this.setTitle(this.testi.getString("RailMLImport.titolo"));
      this.jLabelNomeFile.setText(this.testi.getString("RailMLImport.nomeFile"));
      this.placeHolderTextFieldNomeFile.setPlaceholder(this.testi.getString("RailMLImport.nomeFile"));
      this.jButtonSfogliaFile.setText(this.testi.getString("RailMLImport.sfoglia"));
      this.jButtonOK.setText(this.testi.getString("Generic.OK"));
      this.jButtonAnnulla.setText(this.testi.getString("Generic.Annulla"));
      this.jCheckBoxUsaFileLog.setText(this.testi.getString("RailMLImport.usaFileLog"));
      this.placeHolderTextFieldFileLog.setPlaceholder(this.testi.getString("RailMLImport.fileLog"));
      this.jButtonFileLog.setText(this.testi.getString("RailMLImport.sfogliaFileLog"));
      this.jLabelCollezioni.setText(this.testi.getString("RailMLImport.collezioni"));
      this.jCheckBoxAutoTipoCodice22.setText(this.testi.getString("RailMLImport.selezioneAutomaticaTipoCodice22"));
      this.jCheckBoxFiltraPerSource22.setText(this.testi.getString("RailMLImport.filtraPerSource22"));
      this.jCheckBoxForzaBeginEndFermate22.setText(this.testi.getString("RailMLImport.forzaInizioFineFermate22"));
      this.jCheckBoxForzaBeginEndTransiti22.setText(this.testi.getString("RailMLImport.forzaInizioFineTransiti22"));
      this.jCheckBoxForzaImportTreniSenzaCategoria22.setText(this.testi.getString("RailMLImport.forzaImportazioneTreniSenzaCategoria22"));
      this.jCheckBoxImportaFamiglie22.setText(this.testi.getString("RailMLImport.importaFamiglie22"));
      this.jCheckBoxImportaPeriodicita22.setText(this.testi.getString("RailMLImport.importaPeriodicita22"));
      this.jCheckBoxSkipTreniInattivi22.setText(this.testi.getString("RailMLImport.skipTreniInattivi22"));
      this.jCheckBoxUsaNumeriTrenoAddizionali22.setText(this.testi.getString("RailMLImport.usaNumeroTrenoAddizionaleDovePossibile22"));
      this.jLabelTipoCodiceAbbrevation22.setText(this.testi.getString("RailMLImport.tipoCodiceAbbrevation22"));
      this.jLabelTipoCodiceCategorie22.setText(this.testi.getString("RailMLImport.tipoCodiceCategorie22"));
      this.jLabelTipoCodiceOCP22.setText(this.testi.getString("RailMLImport.tipoCodiceOCP22"));
      this.jLabelTipoCodiceBinari22.setText(this.testi.getString("RailMLImport.tipoCodiceBinari22"));
      this.jRadioButtonNomeArcoDaSection22.setText(this.testi.getString("RailMLImport.sectionContieneNomeArco22"));
      this.jRadioButtonNomeLineaDaSection22.setText(this.testi.getString("RailMLImport.sectionContieneNomeLinea22"));
      this.jRadioButtonNumeroTrenoDaID22.setText(this.testi.getString("RailMLImport.usaIDComeNumeroTreno22"));
      this.jRadioButtonNumeroTrenoDaTrainNumber22.setText(this.testi.getString("RailMLImport.usaTrainNumberComeNumeroTreno22"));
      this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setText(this.testi.getString("RailMLImport.forzaImportazioneFamigliaSenzaPeriodicita22"));
      this.jLabelMaxPassInterpolati.setText(this.testi.getString("RailMLImport.maxPassaggiInterpolati"));
   }

   /**
    * Rebuilds the four code-type combos and the category map from the registry. All four list the
    * descriptions in getTipiCodice order, so a combo's selected index is also the index in that
    * list, which the getTipoCodice*22 helpers rely on.
    */
   private void riempiComboBoxTipiCodice() {
      this.jComboBoxTipoCodiceOCP22.removeAllItems();
      this.jComboBoxTipoCodiceAbbrevation22.removeAllItems();
      this.jComboBoxTipoCodiceCategorie22.removeAllItems();
      this.jComboBoxTipoCodiceBinari22.removeAllItems();

      for (IDatiTipoCodice tipoCodice : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice()) {
         // Each code type's map entry is stored before its description is added to the combos, so
         // a lookup triggered by a selection change in those combos finds the entry. A later
         // category whose description equals an earlier one, ignoring case, overwrites that ID.
         this.mapDescrizioneCategorie.put(tipoCodice, new TreeMap<>(String.CASE_INSENSITIVE_ORDER));

         for (IDatiCategoriaTreno categoriaTreno : this.interfacciaOrario.getDatiComuni().getCategorieTreno().getCategorie()) {
            String descrizione = categoriaTreno.getDescrizione(tipoCodice);
            if (descrizione != null) {
               this.mapDescrizioneCategorie.get(tipoCodice).put(descrizione, categoriaTreno.getID());
            }
         }

         this.jComboBoxTipoCodiceOCP22.addItem(tipoCodice.getDescrizione());
         this.jComboBoxTipoCodiceAbbrevation22.addItem(tipoCodice.getDescrizione());
         this.jComboBoxTipoCodiceCategorie22.addItem(tipoCodice.getDescrizione());
         this.jComboBoxTipoCodiceBinari22.addItem(tipoCodice.getDescrizione());
      }
   }

   /**
    * Refills the default-category combo with the new code type's descriptions, sorted ignoring
    * case, and keeps the same category selected if possible. For example, with ID 7 shown as "IC"
    * under the old type and "InterCity" under the new, selecting the new type turns the "IC"
    * choice into "InterCity".
    */
   private void aggiornaCategoriaDefault22(IDatiTipoCodice tipoCodiceVecchio, IDatiTipoCodice tipoCodiceNuovo) {
      if (this.jComboBoxTipoCodiceCategorie22.getSelectedItem() != null) {
         Integer idCategoria = null;
         if (tipoCodiceVecchio != null && this.jComboBoxCategoriaPredefinita22.getSelectedItem() != null) {
            // The old selection is turned into a category ID through the old type's map. A
            // description unknown there gives null, and then nothing is reselected after the
            // refill.
            idCategoria = this.mapDescrizioneCategorie.get(tipoCodiceVecchio).get((String)this.jComboBoxCategoriaPredefinita22.getSelectedItem());
         }

         this.jComboBoxCategoriaPredefinita22.removeAllItems();

         for (String s : this.mapDescrizioneCategorie.get(tipoCodiceNuovo).keySet()) {
            this.jComboBoxCategoriaPredefinita22.addItem(s);
         }

         // When the category has no description under the new type, the refill leaves whatever
         // selection removeAllItems and addItem produced.
         if (idCategoria != null) {
            IDatiCategoriaTreno categoriaTreno = this.interfacciaOrario.getDatiComuni().getCategorieTreno().getCategoria(idCategoria);
            String descrizione = categoriaTreno.getDescrizione(tipoCodiceNuovo);
            if (descrizione != null) {
               this.jComboBoxCategoriaPredefinita22.setSelectedItem(descrizione);
            }
         }
      }
   }

   /**
    * Builds the options for a 2.2 import from the controls, scans the file, asks the user to pick
    * a timetable period and to confirm the detected code types, then resolves the default category
    * and family IDs. Returns null when the scan fails, a dialog is declined, or a required default
    * is missing.
    */
   private RailMLImportFR.InformazioniImportazione22 generaInformazioniImportazione22() {
      RailMLImportFR.InformazioniImportazione22 ii22 = new RailMLImportFR.InformazioniImportazione22(this);
      ii22.forzaBeginEndFermate = this.jCheckBoxForzaBeginEndFermate22.isSelected();
      ii22.forzaBeginEndTransiti = this.jCheckBoxForzaBeginEndTransiti22.isSelected();
      ii22.file = new File(this.placeHolderTextFieldNomeFile.getText().trim());
      ii22.importaFamiglia = this.jCheckBoxImportaFamiglie22.isSelected();
      ii22.importaPeriodicita = this.jCheckBoxImportaPeriodicita22.isSelected();
      ii22.skipTreniInattivi = this.jCheckBoxSkipTreniInattivi22.isSelected();
      ii22.nomeArcoDaSection = this.jRadioButtonNomeArcoDaSection22.isSelected();
      ii22.numeroTrenoDaID = this.jRadioButtonNumeroTrenoDaID22.isSelected();
      // The source filter is a Source constant only when filtering is ticked. Otherwise it is
      // null, which stands for no filtering by source.
      ii22.source = this.jCheckBoxFiltraPerSource22.isSelected() ? RailMLImportFR.Source.valueOf((String)this.jComboBoxSource22.getSelectedItem()) : null;
      ii22.usaNumeroTrenoAggiuntivo = this.jCheckBoxUsaNumeriTrenoAddizionali22.isSelected();
      ii22.rmi = this;
      ii22.trenoBase = this.trenoBase;
      ii22.isAnnullato = false;
      ii22.datiCollezione = this.collezioneComboBoxModel.getSelectedCollezione();
      this.setMessaggio(this.testi.getString("RailMLImport.scansione"));
      // The scan reads the whole file before any import. A null result means the scan failed, and
      // the method then shows an error and returns null.
      RailMLImportFR.InformazioniScan22 infoScan22 = RailMLScanner22FR.scan(this.interfacciaOrario, ii22.file, ii22.importaPeriodicita);
      if (infoScan22 == null) {
         Dialogs.showMessageWithType(this, this.testi.getString("RailMLImport.scanNonRiuscito"), this.testi.getString("RailMLImport.scanNonRiuscitoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
         return null;
      } else {
         // A period choice is requested only when the file defines more than one timetable period.
         // With zero or one, timetablePeriodRef stays null. Closing the dialog without a choice
         // aborts the import.
         if (infoScan22.timetablePeriods.size() > 1) {
            TimetablePeriodDialog2 tpd = new TimetablePeriodDialog2(this, true, infoScan22.timetablePeriods.values(), this.testi, this.trenoBase);
            tpd.setVisible(true);
            if (tpd.timetablePeriod == null) {
               return null;
            }

            ii22.timetablePeriodRef = tpd.timetablePeriod;
         }

         // Code types the scan could not detect fall back to the first registered code type. All
         // four found or defaulted types, with their match scores, are then shown for a Yes/No
         // confirmation, and any answer but Yes aborts.
         if (this.jCheckBoxAutoTipoCodice22.isSelected()) {
            if (infoScan22.tipoCodiceCode22 == null) {
               infoScan22.tipoCodiceCode22 = this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice().get(0);
            }

            if (infoScan22.tipoCodiceCategorie22 == null) {
               infoScan22.tipoCodiceCategorie22 = this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice().get(0);
            }

            if (infoScan22.tipoCodiceOCP22 == null) {
               infoScan22.tipoCodiceOCP22 = this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice().get(0);
            }

            if (infoScan22.tipoCodiceBinari22 == null) {
               infoScan22.tipoCodiceBinari22 = this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice().get(0);
            }

            if (infoScan22.tipoCodiceOCP22 != null && infoScan22.tipoCodiceCode22 != null && infoScan22.tipoCodiceCategorie22 != null && infoScan22.tipoCodiceBinari22 != null) {
               String nomeOCP = infoScan22.tipoCodiceOCP22.getDescrizione();
               String nomeCode = infoScan22.tipoCodiceCode22.getDescrizione();
               String nomeCategorie = infoScan22.tipoCodiceCategorie22.getDescrizione();
               String nomeBinari = infoScan22.tipoCodiceBinari22.getDescrizione();
               int risposta = Dialogs.askChoiceWithOptions(
                  this,
                  MessageFormat.format(
                     this.testi.getString("RailMLImport.tipiCodiceRiconosciuti22"),
                     nomeOCP,
                     nomeCode,
                     nomeCategorie,
                     nomeBinari,
                     this.floatFormatter.format(infoScan22.numeroMatchOCP22),
                     this.floatFormatter.format(infoScan22.numeroMatchCode22),
                     this.floatFormatter.format(infoScan22.numeroMatchCategorie22),
                     this.floatFormatter.format(infoScan22.numeroMatchBinari22)
                  ),
                  this.testi.getString("RailMLImport.tipiCodiceRiconosciutiTitolo22"),
                  Dialogs.YES_NO_OPTION_TYPE,
                  Dialogs.QUESTION_MESSAGE_TYPE
               );
               if (risposta != Dialogs.YES_RESULT) {
                  return null;
               }
            }
         } else {
            // Without automatic detection the scan result is dropped, so the four getters below
            // take their code types from the manual combos instead.
            infoScan22 = null;
         }

         ii22.tipoCodiceCode = this.getTipoCodiceAbbrevation22(infoScan22);
         ii22.tipoCodiceCategoria = this.getTipoCodiceCategoria22(infoScan22);
         ii22.tipoCodiceOCP = this.getTipoCodiceOCP22(infoScan22);
         ii22.tipoCodiceBinari = this.getTipoCodiceBinari22(infoScan22);
         // The forced default category is resolved through the code type selected in the category
         // combo, which may differ from the detected type when detection is on. A description not
         // in that type's map gives a null ID.
         ii22.forzaImportazioneTreniSenzaCategoria = this.jCheckBoxForzaImportTreniSenzaCategoria22.isSelected();
         if (ii22.forzaImportazioneTreniSenzaCategoria) {
            IDatiTipoCodice tipoCodiceCategorie = this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().cercaPerDescrizione((String)this.jComboBoxTipoCodiceCategorie22.getSelectedItem());
            if (this.jComboBoxCategoriaPredefinita22.getSelectedItem() == null) {
               Dialogs.showMessageWithType(
                  this, this.testi.getString("RailMLImport.categoriaNulla"), this.testi.getString("RailMLImport.categoriaNullaTitolo"), Dialogs.ERROR_MESSAGE_TYPE
               );
               return null;
            }

            ii22.idCategoriaPredefinita = this.mapDescrizioneCategorie.get(tipoCodiceCategorie).getOrDefault(this.jComboBoxCategoriaPredefinita22.getSelectedItem(), null);
         }

         // Families without periodicity are forced in only when families are imported at all. That
         // matches the enabled state kept by the checkbox handlers, and a missing default family
         // then aborts with an error.
         ii22.forzaImportazioneFamiglieSenzaPeriodicita = this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected() && this.jCheckBoxImportaFamiglie22.isSelected();
         if (ii22.forzaImportazioneFamiglieSenzaPeriodicita) {
            if (this.jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem() == null) {
               Dialogs.showMessageWithType(
                  this,
                  this.testi.getString("RailMLImport.periodicitaFamigliaNulla"),
                  this.testi.getString("RailMLImport.periodicitaFamigliaNullaTitolo"),
                  Dialogs.ERROR_MESSAGE_TYPE
               );
               return null;
            }

            // The family's service ID is looked up by its full name in the same map that filled
            // the combo in the constructor.
            ii22.idServizioFamigliaPredefinita = this.interfacciaOrario.getGestoreServizi().getFullNameIds().get((String)this.jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem());
         }

         return ii22;
      }
   }

   /**
    * Returns the scanned type when a scan result is passed, otherwise the registry entry at the
    * combo's selected index. That index matches because riempiComboBoxTipiCodice filled the combo
    * in getTipiCodice order. The three getters below follow the same rule for their own combo.
    */
   private IDatiTipoCodice getTipoCodiceAbbrevation22(RailMLImportFR.InformazioniScan22 infoScan22) {
      return infoScan22 != null ? infoScan22.tipoCodiceCode22 : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice().get(this.jComboBoxTipoCodiceAbbrevation22.getSelectedIndex());
   }

   private IDatiTipoCodice getTipoCodiceCategoria22(RailMLImportFR.InformazioniScan22 infoScan22) {
      return infoScan22 != null ? infoScan22.tipoCodiceCategorie22 : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice().get(this.jComboBoxTipoCodiceCategorie22.getSelectedIndex());
   }

   private IDatiTipoCodice getTipoCodiceOCP22(RailMLImportFR.InformazioniScan22 infoScan22) {
      return infoScan22 != null ? infoScan22.tipoCodiceOCP22 : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice().get(this.jComboBoxTipoCodiceOCP22.getSelectedIndex());
   }

   private IDatiTipoCodice getTipoCodiceBinari22(RailMLImportFR.InformazioniScan22 infoScan22) {
      return infoScan22 != null ? infoScan22.tipoCodiceBinari22 : this.interfacciaOrario.getDatiComuni().getRegistroTipiCodice().getTipiCodice().get(this.jComboBoxTipoCodiceBinari22.getSelectedIndex());
   }

   /**
    * The passage limit is checked before any scan. For example, "abc" or an empty field shows an
    * error and returns false without touching ii22.
    */
   private boolean importaRailML22() {
      int maxPassaggiInterpolati;
      try {
         maxPassaggiInterpolati = Integer.parseInt(this.jTextFieldMaxPassInt.getText());
      } catch (NumberFormatException e) {
         Dialogs.showMessageWithType(
            this, this.testi.getString("RailMLImport.numeroPassaggiInterpolatiNonValido"), this.testi.getString("RailMLImport.errore"), Dialogs.ERROR_MESSAGE_TYPE
         );
         return false;
      }

      // The options are stored in the field before reading starts, so annullaTask can flag this
      // run as cancelled and importa can report its counts.
      this.ii22 = this.generaInformazioniImportazione22();
      if (this.ii22 == null) {
         return false;
      } else {
         this.setMessaggio(this.testi.getString("RailMLImport.importazione"));
         return RailMLReader22FR.importa(this.interfacciaOrario, this.ii22, maxPassaggiInterpolati, this);
      }
   }

   /**
    * Besides the base-frame cancellation, sets isAnnullato on any current holder. importa reads
    * the flag afterwards to choose the cancelled message over the completed one.
    */
   @Override
   public void annullaTask() {
      super.annullaTask();
      if (this.ii22 != null) {
         this.ii22.isAnnullato = true;
      }

      if (this.ii10 != null) {
         this.ii10.isAnnullato = true;
      }
   }

    /**
     * Holds the options and result counters of a version-1.0 import. The constructor creates its
     * Out counter bound to the same owning frame.
     */
    public static class InformazioniImportazione10 {
       IDatiTipoCodice tipoCodice;
       boolean importaPeriodicita;
       boolean isAnnullato;
       boolean numeroTrenoDaID;
       boolean nomeArcoDaSection;
       boolean nomeBinarioStazioneDaInfo;
       boolean importaFamiglia;
       boolean forzaBeginEndFermate;
       boolean forzaBeginEndTransiti;
       boolean forzaImportazioneFamiglieSenzaPeriodicita;
       Source source;
       File file;
       RailMLImportFR rmi;
       MainWindowController trenoBase;
       Out out;
       String timetablePeriodID;
       boolean forzaImportazioneTreniSenzaCategoria;
       Integer idCategoriaPredefinita;
       Integer idServizioFamigliaPredefinita;
       DatiCollezione datiCollezione;
       final RailMLImportFR owner;

       protected InformazioniImportazione10(RailMLImportFR owner) {
          this.owner = owner;
          this.out = new Out(this.owner);
       }
    }

    /**
     * Holds every option of a 2.2 import as filled in by generaInformazioniImportazione22, plus
     * the cancel flag and the Out counters that importa reports. The fields are package-private,
     * so the reader in this package reads them directly.
     */
    public static class InformazioniImportazione22 {
       IDatiTipoCodice tipoCodiceOCP;
       IDatiTipoCodice tipoCodiceCode;
       IDatiTipoCodice tipoCodiceCategoria;
       IDatiTipoCodice tipoCodiceBinari;
       boolean importaPeriodicita;
       boolean skipTreniInattivi;
       boolean forzaImportazioneTreniSenzaCategoria;
       boolean forzaImportazioneFamiglieSenzaPeriodicita;
       Integer idCategoriaPredefinita;
       Integer idServizioFamigliaPredefinita;
       boolean numeroTrenoDaID;
       boolean nomeArcoDaSection;
       boolean importaFamiglia;
       boolean forzaBeginEndFermate;
       boolean forzaBeginEndTransiti;
       boolean usaNumeroTrenoAggiuntivo;
       Source source;
       File file;
       RailMLImportFR rmi;
       MainWindowController trenoBase;
       /**
        * Set to false when the holder is built, and to true by annullaTask.
        */
       boolean isAnnullato;
       /**
        * Stays null unless the file has several timetable periods and the user picked one in
        * TimetablePeriodDialog2.
        */
       String timetablePeriodRef;
       Out out;
       DatiCollezione datiCollezione;
       final RailMLImportFR owner;

       protected InformazioniImportazione22(RailMLImportFR owner) {
          this.owner = owner;
          this.out = new Out(this.owner);
       }
    }

    public static class InformazioniScan10 {
       IDatiTipoCodice tipoCodice10;
       float numeroMatchPosID = 0.0F;
       Map<String, Cell2> timetablePeriods = new HashMap();

       protected InformazioniScan10() {
       }
    }

    /**
     * Carries the scan result. Each code-type field stays null when the scan found no match for
     * it, and the match scores start at 0. timetablePeriods holds the file's periods; more than
     * one entry triggers the period choice.
     */
    public static class InformazioniScan22 {
       IDatiTipoCodice tipoCodiceOCP22;
       IDatiTipoCodice tipoCodiceCode22;
       IDatiTipoCodice tipoCodiceCategorie22;
       IDatiTipoCodice tipoCodiceBinari22;
       float numeroMatchOCP22 = 0.0F;
       float numeroMatchCode22 = 0.0F;
       float numeroMatchCategorie22 = 0.0F;
       float numeroMatchBinari22 = 0.0F;
       Map<String, Report> timetablePeriods = new HashMap();

       protected InformazioniScan22() {
       }
    }

    /**
     * Counts of imported and not imported items for one run. importa passes them as the first two
     * arguments to the completed or cancelled message.
     */
    public static class Out {
       int importati;
       int nonImportati;
       final RailMLImportFR owner;

       protected Out(RailMLImportFR owner) {
          this.owner = owner;
       }
    }

    /**
     * Allowed values of the source filter. The constant names must stay equal to the strings in
     * jComboBoxSource22 and to the default saved under "Source22".
     */
    public enum Source {
       planned,
       actual,
       calculated;
    }

    /**
     * Runs importa on its own thread so the import does not block the event thread. The button
     * handler builds it with the same frame as both owner and rmi.
     */
    static class ThreadImportazione extends Thread {
       RailMLImportFR rmi;
       final RailMLImportFR owner;

       ThreadImportazione(RailMLImportFR owner, RailMLImportFR rmi) {
          this.owner = owner;
          this.rmi = rmi;
       }

       public void run() {
          this.rmi.importa();
       }
    }
}
