/*
 * A Swing form that collects an XML file path, a code type and a delete-old-paths flag, then hands
 * them to a new ParsaPath together with a fresh log window and closes itself. A second button,
 * after confirmation, deletes all paths of the current scenario through DBConnector. Settings
 * persist in the "ImportaPath" section of TrenoMain.defaultData: the constructor restores the
 * window placement and selected code type, the open-file handler reads and writes the last
 * directory, and close stores the code type and window state before disposing.
 */
package com.cymelia.ot;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class ImportaPath extends BaseFrame implements AscoltatoreDati, DocumentHandle {
   /**
    * Localized texts; set only by the controller constructor, which also uses them to check the
    * program version.
    */
   protected ResourceBundle testi;
   protected DBConnector con;
   protected InterfacciaOrario interfacciaOrario;
   /**
    * Display name to numeric code type; the combo box lists the keys, and Go and close map the
    * selected name back to its number.
    */
   private Map<String, Integer> mapNomiTipoCodice;
   private JButton jButtonAnnulla;
   private JButton jButtonApriFile;
   private JButton jButtonGo;
   private JButton jButtonPulisciPathScenario;
   private JCheckBox jCheckBoxCancellaVecchiPath;
   private JComboBox<String> jComboBoxTipiCodice;
   private JLabel jLabelFile;
   private JLabel jLabelTipoRailML;
   private JTextField jTextFile;

   /**
    * Builds the widgets only; testi, con, interfacciaOrario and mapNomiTipoCodice stay null, and
    * the handlers and close read them, so a working form needs the controller constructor.
    */
   public ImportaPath() {
      this.initComponents();
      this.setIconImage(TrenoMain.trenoNaming.getIconImage());
   }

   public ImportaPath(MainWindowController controller) {
      // The process exits if the bundle is missing or its VersioneProgramma differs from the
      // running program version.
      try {
         this.testi = ResourceBundle.getBundle("com.cymelia.ot.testi", TrenoMain.lingua);
         if (!this.testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
            System.exit(0);
         }
      } catch (MissingResourceException e) {
         System.exit(0);
      }

      // The section must exist before the open-file handler and close, which call get and put on
      // it with no null check.
      if (TrenoMain.defaultData.sections.get("ImportaPath") == null) {
         TrenoMain.defaultData.sections.put("ImportaPath", new HashMap());
      }

      // Bound to the controller's connection and scenario id; used here only by the
      // delete-all-paths button.
      this.con = new DBConnector(controller.trenoMain.connection, controller.scenario.idScenario);
      this.interfacciaOrario = TimetableFactory.getInstance(controller, this);
      // initComponents must run before the setText calls below, because it creates the components
      // they target.
      this.initComponents();
      this.setTitle(this.testi.getString("ImportaPath.titolo"));
      this.jLabelFile.setText(this.testi.getString("ImportaPath.file"));
      this.jButtonApriFile.setText(this.testi.getString("ImportaPath.apri"));
      this.jLabelTipoRailML.setText(this.testi.getString("ImportaPath.tipoRailML"));
      this.jCheckBoxCancellaVecchiPath.setText(this.testi.getString("ImportaPath.cancellaVecchi"));
      this.jButtonGo.setText(this.testi.getString("Generic.OK"));
      this.jButtonPulisciPathScenario.setText(this.testi.getString("ImportaPath.cancellaTuttiPathScenario"));
      this.jButtonAnnulla.setText(this.testi.getString("Generic.Annulla"));
      Map settings = (Map)TrenoMain.defaultData.sections.get("ImportaPath");
      WindowPlacement.restoreWindow(this, settings);
      // The stored value is parsed through toString, so both the Integer written by close and a
      // String form work; for example a stored 3 gives "3" and then 3, and an absent key gives 0.
      int tipoCodice = settings.get("TipoCodice") != null ? Integer.parseInt(settings.get("TipoCodice").toString()) : 0;
      this.mapNomiTipoCodice = this.interfacciaOrario.getCodeTypes().getNames();
      // Every name is added in the map's iteration order; the one whose number equals the saved
      // code is selected, otherwise the combo keeps the first item added.
      Iterator<Entry<String, Integer>> iterator = this.mapNomiTipoCodice.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry<String, Integer> entry = iterator.next();
         this.jComboBoxTipiCodice.addItem(entry.getKey());
         if (entry.getValue() == tipoCodice) {
            this.jComboBoxTipiCodice.setSelectedItem(entry.getKey());
         }
      }

   }

   private void initComponents() {
      this.jLabelFile = new JLabel();
      this.jTextFile = new JTextField();
      this.jButtonApriFile = new JButton();
      this.jButtonGo = new JButton();
      this.jCheckBoxCancellaVecchiPath = new JCheckBox();
      this.jLabelTipoRailML = new JLabel();
      this.jComboBoxTipiCodice = new JComboBox<>();
      this.jButtonPulisciPathScenario = new JButton();
      this.jButtonAnnulla = new JButton();
      // Value 0 means DO_NOTHING_ON_CLOSE, so closing the window always goes through windowClosing
      // and close, which saves the settings before disposing.
      this.setDefaultCloseOperation(0);
      this.setCursor(new Cursor(0));
      this.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent event) {
            ImportaPath.this.formWindowClosing(event);
         }
      });
      // Placeholder texts; the controller constructor replaces them with localized ones.
      this.jLabelFile.setText("File");
      this.jButtonApriFile.setText("A");
      this.jButtonApriFile.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            ImportaPath.this.jButtonApriFileActionPerformed(event);
         }
      });
      this.jButtonGo.setText("OK");
      this.jButtonGo.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            ImportaPath.this.jButtonGoActionPerformed(event);
         }
      });
      this.jCheckBoxCancellaVecchiPath.setText("ccc");
      this.jLabelTipoRailML.setText("TipoRailML");
      this.jComboBoxTipiCodice.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent event) {
            ImportaPath.this.jComboBoxTipiCodiceItemStateChanged(event);
         }
      });
      this.jButtonPulisciPathScenario.setText("jButton1");
      this.jButtonPulisciPathScenario.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            ImportaPath.this.jButtonPulisciPathScenarioActionPerformed(event);
         }
      });
      this.jButtonAnnulla.setText("jButton1");
      this.jButtonAnnulla.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            ImportaPath.this.jButtonAnnullaActionPerformed(event);
         }
      });
      GroupLayout layout = new GroupLayout(this.getContentPane());
      this.getContentPane().setLayout(layout);
      // In these size arguments -1 is DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is
      // Short.MAX_VALUE; the elastic 172-pixel gap pushes the Annulla button to the right edge of
      // the button row.
      layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.jCheckBoxCancellaVecchiPath, -1, 429, 32767).addComponent(this.jLabelFile, -1, 429, 32767).addGroup(Alignment.TRAILING, layout.createSequentialGroup().addComponent(this.jTextFile, -1, 334, 32767).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jButtonApriFile, -2, 89, -2)).addGroup(layout.createSequentialGroup().addComponent(this.jButtonGo, -2, 105, -2).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jButtonPulisciPathScenario).addPreferredGap(ComponentPlacement.RELATED, 172, 32767).addComponent(this.jButtonAnnulla)).addGroup(layout.createSequentialGroup().addComponent(this.jLabelTipoRailML, -2, 146, -2).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.jComboBoxTipiCodice, 0, 271, 32767))).addContainerGap()));
      // Rows top to bottom: file label, path field with open button, code type label with combo,
      // checkbox, then the three buttons.
      layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.jLabelFile).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.jTextFile, -2, -1, -2).addComponent(this.jButtonApriFile)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.jLabelTipoRailML).addComponent(this.jComboBoxTipiCodice, -2, -1, -2)).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jCheckBoxCancellaVecchiPath).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.jButtonGo).addComponent(this.jButtonPulisciPathScenario).addComponent(this.jButtonAnnulla)).addContainerGap(-1, 32767)));
      this.pack();
   }

   /**
    * The combo must have a selection that is a key of mapNomiTipoCodice, or the lookup and
    * unboxing fail; the path text is passed as typed, without any check here.
    */
   final void jButtonGoActionPerformed(ActionEvent event) {
      if (this.jButtonGo.isEnabled()) {
         ParserLogFrame2 logFrame = new ParserLogFrame2();
         logFrame.setVisible(true);
         int tipoCodice = this.mapNomiTipoCodice.get(this.jComboBoxTipiCodice.getSelectedItem().toString());
         (new ParsaPath(this, this.jTextFile.getText(), logFrame, this.jCheckBoxCancellaVecchiPath.isSelected(), tipoCodice)).start();
         // Closing right after start also saves the chosen code type for the next opening.
         this.formWindowClosing((WindowEvent)null);
      }
   }

   /**
    * The XML filter is preselected, but the all-files filter stays available; mode 0 is FILES_ONLY
    * and result 0 is APPROVE_OPTION.
    */
   final void jButtonApriFileActionPerformed(ActionEvent event) {
      JFileChooser chooser = new JFileChooser();
      chooser.setAcceptAllFileFilterUsed(true);
      chooser.setDialogTitle(this.testi.getString("ImportaPath.finestraApri"));
      chooser.setFileSelectionMode(0);
      chooser.setFileFilter(new SimpleFileFilter("xml"));
      // Directory holds the File parent of the last chosen file, written below on approval.
      if (TrenoMain.defaultData.sections.get("ImportaPath").get("Directory") != null) {
         chooser.setCurrentDirectory((File)TrenoMain.defaultData.sections.get("ImportaPath").get("Directory"));
      }

      if (chooser.showOpenDialog(this) == 0) {
         this.jTextFile.setText(chooser.getSelectedFile().getPath());
         TrenoMain.defaultData.sections.get("ImportaPath").put("Directory", chooser.getSelectedFile().getParentFile());
      }

   }

   /**
    * Shared exit path for the window close button, Go and Annulla.
    */
   final void formWindowClosing(WindowEvent event) {
      this.close();
   }

   /**
    * Empty; the selected code type is read only when Go is pressed or the form closes.
    */
   final void jComboBoxTipiCodiceItemStateChanged(ItemEvent event) {
   }

   /**
    * Only an OK answer triggers the deletion, and the form stays open afterwards.
    */
   final void jButtonPulisciPathScenarioActionPerformed(ActionEvent event) {
      if (Dialogs.askChoiceWithOptions(this, this.testi.getString("ImportaPath.confermaEliminazione"), "", Dialogs.INPUT_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) == Dialogs.OK_RESULT) {
         this.con.eliminaPathScenario();
      }

   }

   final void jButtonAnnullaActionPerformed(ActionEvent event) {
      this.formWindowClosing((WindowEvent)null);
   }

   /**
    * Like the other callbacks below except close, this does nothing on this form.
    */
   @Override
   public void dataRefreshed(FiltroTreni filtro) {
   }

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
      // closeTrenoFrame runs before the settings are saved, and dispose runs last.
      super.closeTrenoFrame();
      int tipoCodice = this.mapNomiTipoCodice.get(this.jComboBoxTipiCodice.getSelectedItem().toString());
      Map settings = (Map)TrenoMain.defaultData.sections.get("ImportaPath");
      // Stored as an Integer, which the controller constructor reads back through toString.
      settings.put("TipoCodice", tipoCodice);
      WindowPlacement.saveWindowState(this, settings);
      TimetableFactory.isEditable(this);
      this.dispose();
   }
}
