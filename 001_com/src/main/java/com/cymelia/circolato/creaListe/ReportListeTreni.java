/*
 * Shows a modal dialog that exports the train lists to a semicolon-separated CSV file, limited to
 * the stations of one simulation area chosen in a combo box. The constructor loads the current
 * scenario's areas and sorts them by description into the combo model. It also restores the last
 * area and the skip-interpolated option, both kept in the scenario data under the
 * "ReportListeTreni" key. The create button asks for a file, walks each selected list's trains
 * once, marks where each train enters and leaves the area, and writes one row per satisfied
 * passage inside it. Trains that leave the area and come back are flagged in the file and listed
 * in a final warning; closing the dialog, by the window or after an export, saves both settings
 * back to the scenario data.
 */
package com.cymelia.circolato.creaListe;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

public class ReportListeTreni extends javax.swing.JDialog {
   /**
    * Written after every value, the last included, so each CSV row ends with a trailing separator
    * before the line break.
    */
   private static final String CSV_SEPARATOR = ";";

   private InterfacciaOrario trainData;
   private MainWindowController projectContext;
   /**
    * The export visits these lists in this order, which decides under which list a train shared by
    * several selected lists is written.
    */
   private List<ListaTreni> listaTreni;
   private AreaComboBoxModel simAreaComboBoxModel;
   /**
    * Areas keyed by their id; the combo model's selected id is looked up here to find the area to
    * export.
    */
   private Map<Integer,AreaSimulazione> mapAreeSimulazione;

   /**
    * Localized texts, loaded in the constructor, which ends the whole program if the bundle is
    * missing or carries a different program version.
    */
   private ResourceBundle testi;

   public ReportListeTreni(Frame parent,MainWindowController theProjectContext,InterfacciaOrario trainData,List<ListaTreni> listaTreni) {
      super(parent, true);
      this.projectContext = theProjectContext;
      this.trainData = trainData;
      this.listaTreni = listaTreni;
      // Areas are read once, at construction, through the project's connection for the current
      // scenario id.
      this.mapAreeSimulazione = (new DBConnector(projectContext.trenoMain.connection,projectContext.scenario.idScenario)).mapAreeSimulazione();
      {
         // Builds the combo items in case-insensitive order of description, so "beta", "Alpha" and
         // "gamma" appear as Alpha, beta, gamma.
         Map<String,AreaSimulazione> map = new HashMap<>();
         List<String> listaNomi = new ArrayList<>();
         for(AreaSimulazione areaSimulazione : mapAreeSimulazione.values()) {
            map.put(areaSimulazione.descrizione,areaSimulazione);
            listaNomi.add(areaSimulazione.descrizione);
         }
         Collections.sort(listaNomi,String.CASE_INSENSITIVE_ORDER);
         List<AreaSimulazione> listaAree = new ArrayList<>();
         for(String nome : listaNomi) {
            listaAree.add(map.get(nome));
         }
         simAreaComboBoxModel = AreaComboBoxModel.create(listaAree);
      }
      try {
         // With no saved entry the combo keeps its default selection; any failure, such as a value
         // of another type, is ignored.
         Integer idAreaSimulazione = (Integer)projectContext.getScenarioData("ReportListeTreni").get("idAreaSimulazione");
         if (idAreaSimulazione != null) {
            simAreaComboBoxModel.selectById(idAreaSimulazione);
         }
      } catch (Exception z) {
         // Niente.
      }
      try {
         testi = ResourceBundle.getBundle("com.cymelia.circolato.creaListe.testi", TrenoMain.lingua);
         // On a version mismatch System.exit ends the JVM, not just the dialog.
         if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
            System.exit(0);
         }
      } catch (MissingResourceException z) {
         // Risorsa non trovata.
         System.exit(0);
      }

      // Must come after simAreaComboBoxModel is built, since initComponents installs it in the
      // combo; the texts set next replace the placeholder labels initComponents gives.
      initComponents();
      this.setTitle(testi.getString("ReportListeTreni.titolo"));
      jLabelSimArea.setText(testi.getString("ReportListeTreni.simArea"));
      jButtonCrea.setText(testi.getString("ReportListeTreni.crea"));
      jCheckBoxSkipInterpolations.setText(testi.getString("ReportListeTreni.skipInterpolated"));
      try {
         // Restored only after initComponents, because the checkbox does not exist before it;
         // failures are ignored as for the area.
         Boolean isSkipInterpolations = (Boolean)projectContext.getScenarioData("ReportListeTreni").get("isSkipInterpolations");
         if (isSkipInterpolations != null) {
            this.jCheckBoxSkipInterpolations.setSelected(isSkipInterpolations);
         }
      } catch (Exception z) {
         // Niente.
      }
      
      this.setLocationRelativeTo(parent);
   }

   /**
    * Creates the four controls and lays them out with GroupLayout: label and combo on one row, the
    * combo growing with the dialog from a preferred width of 355, then the checkbox, then the
    * button, centred by two flexible gaps.
    */
   private void initComponents() {

      jButtonCrea = new JButton();
      jComboBox1 = new JComboBox<>();
      jLabelSimArea = new JLabel();
      jCheckBoxSkipInterpolations = new JCheckBox();

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // Closing through the window frame goes through formWindowClosing, so the settings are saved
      // just as after an export.
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent evt) {
            formWindowClosing(evt);
         }
      });

      jButtonCrea.setText("crea");
      jButtonCrea.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonCreaActionPerformed(evt);
         }
      });

      jComboBox1.setModel(simAreaComboBoxModel);

      jLabelSimArea.setText("sim");

      jCheckBoxSkipInterpolations.setText("skip int");

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                  .addComponent(jLabelSimArea)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                  .addComponent(jComboBox1, 0, 355, Short.MAX_VALUE))
               .addGroup(layout.createSequentialGroup()
                  .addGap(0, 0, Short.MAX_VALUE)
                  .addComponent(jButtonCrea)
                  .addGap(0, 0, Short.MAX_VALUE)))
            .addContainerGap())
         .addGroup(layout.createSequentialGroup()
            .addContainerGap(-1, Short.MAX_VALUE)
            .addComponent(jCheckBoxSkipInterpolations)
            .addContainerGap(-1, Short.MAX_VALUE))
      );
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabelSimArea))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jCheckBoxSkipInterpolations)
            .addGap(18, 18, 18)
            .addComponent(jButtonCrea)
            .addContainerGap(-1, Short.MAX_VALUE))
      );

      pack();
   }

   final void jButtonCreaActionPerformed(ActionEvent evt) {
      JFileChooser jfc = new JFileChooser();
      {
         // Starts in the directory remembered from the last export if it still exists; an error
         // while setting it is ignored and the chooser keeps its own default.
         if (projectContext.getScenarioData("ReportListeTreni").containsKey("DefaultDirectory")) {
            File cd = new File((String)projectContext.getScenarioData("ReportListeTreni").get("DefaultDirectory"));
            if (cd.exists()) {
               try {
                  jfc.setCurrentDirectory(cd);
               } catch (Exception z) {
               }
            }
         }
      }
      jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      SimpleFileFilter.addFilters(jfc, ".csv");
      if (JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this)) {
         {
            // Remembered as soon as a file is approved, even if the export then fails.
            projectContext.getScenarioData("ReportListeTreni").put("DefaultDirectory",jfc.getSelectedFile().getParent());
         }
         String fileName = jfc.getSelectedFile().getAbsolutePath();
         // "report" becomes "report.csv", while "report.csv" is kept as it is.
         if (!fileName.endsWith(".csv")) {
            fileName += ".csv";
         }
         // With no area selected, as when the scenario has none, the lookup gives null: the user
         // is told and the dialog stays open, as on a write error.
         AreaSimulazione areaSimulazione = mapAreeSimulazione.get(simAreaComboBoxModel.getSelectedId());
         if (areaSimulazione == null) {
            Dialogs.showMessageWithType(this, testi.getString("ReportListeTreni.nessunaArea"), testi.getString("ReportListeTreni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
         }
         Set<Integer> localitaComprese = areaSimulazione.localitaComprese;
         List<String> listaNumTreniErroreEntrataUscita = new ArrayList<>();
         // Shared across all lists, so a train present in several selected lists is written only
         // under the first of them.
         Set<TrenoRiferimento> trainsAlreadyHandled = new HashSet<>();
         // PrintStream does not throw on print, so the IOException catch covers only failing to
         // create or open the file.
         try (PrintStream os = new PrintStream(new File(fileName))) {
            // Eight header columns; each data row below gives the same eight values in the same
            // order.
            writelnCsv(os,"Validity","Folder","Train bundle","Service code","Train number","Station","Stop type","Interpolated");
            for (ListaTreni listaTreni : listaTreni) {
               if (listaTreni.isSelected()) {
                  for (TrenoRiferimento trenoRiferimento : listaTreni.getTrainsList()) {
                     if (trainsAlreadyHandled.contains(trenoRiferimento)) {
                        continue;
                     }
                     trainsAlreadyHandled.add(trenoRiferimento);
                     // Vale true se il treno, dopo essere passato per le località modellate, ne è uscito.
                     boolean isTrenoUscitoDaLocalitaModellate = false;
                     boolean isTrenoNeLocalitaModellate = false;
                     boolean isTrenoErroreEntrataUscita = false;
                     // Passage numbers, counted from 1, where the train enters and leaves the
                     // area; they are used later to mark rows and to keep interpolated boundary
                     // passages.
                     List<Integer> entryPassagesList = new ArrayList<>();
                     List<Integer> exitPassagesList = new ArrayList<>();
                     boolean isLastLocInside = false;
                     // An entry is the first inside passage after an outside one; an exit is the
                     // passage before the next outside one, or the route length when the route
                     // ends inside. Example: passages 1 to 5 with only 2, 3 and 5 inside give
                     // entries 2 and 5, exits 3 and 5, and a re-entry error at passage 5.
                     for (DatiPercorsoLocalita datiPercorsoLocalita : trainData.getTrainSchedules().getPercorso(trenoRiferimento)) {
                        boolean isLocalitaNellaSim = localitaComprese.contains(datiPercorsoLocalita.idLocalita);
                        if (isLastLocInside && !isLocalitaNellaSim) {
                           int passaggio = datiPercorsoLocalita.passaggio - 1;
                           exitPassagesList.add(passaggio);
                        }
                        if (!isLastLocInside && isLocalitaNellaSim) {
                           int passaggio = datiPercorsoLocalita.passaggio;
                           entryPassagesList.add(passaggio);
                        }
                        isLastLocInside = isLocalitaNellaSim;
                        if (!isLocalitaNellaSim) {
                           isTrenoUscitoDaLocalitaModellate = isTrenoNeLocalitaModellate;
                           continue;
                        }
                        // The train was inside, went out and is inside again; its number is added
                        // once, however many times it re-enters.
                        if (isTrenoUscitoDaLocalitaModellate && !isTrenoErroreEntrataUscita) {
                           isTrenoErroreEntrataUscita = true;
                           listaNumTreniErroreEntrataUscita.add(trainData.getTrainSchedules().getNumeroTreno(trenoRiferimento));
                        }
                        isTrenoNeLocalitaModellate = true;
                     }
                     if (isLastLocInside) {
                        exitPassagesList.add(trainData.getTrainSchedules().getPercorso(trenoRiferimento).size());
                     }
                     // A train that never touches the area writes no rows.
                     if (!isTrenoNeLocalitaModellate) {
                        continue;
                     }
                     // Only passages the list marks as satisfied are written; they are 1-based,
                     // hence the index passaggio-1.
                     for (int passaggio : listaTreni.getPassaggiSoddisfattiTreno(trenoRiferimento)) {
                        DatiPercorsoLocalita datiPercorsoLocalita = trainData.getTrainSchedules().getPercorso(trenoRiferimento).get(passaggio-1);
                        // With the option on, interpolated times are dropped except at entry and
                        // exit passages, which are kept so the area's boundaries stay in the
                        // report.
                        if (jCheckBoxSkipInterpolations.isSelected() &&
                            !entryPassagesList.contains(passaggio) &&
                            !exitPassagesList.contains(passaggio) &&
                            datiPercorsoLocalita.orarioInterpolato) {
                           continue;
                        }
                        // Satisfied passages outside the area write nothing.
                        if (localitaComprese.contains(datiPercorsoLocalita.idLocalita)) {
                           String serviceCode;
                           // An arrival takes the service code of the arc on the previous route
                           // step, the one travelled to reach it; other passage types use the arc
                           // of this step. A missing arc or code, or an arrival at passage 1,
                           // gives an empty string.
                           if (datiPercorsoLocalita.tipoPassaggio == TipoPassaggio.ARRIVO) {
                              if (passaggio > 1) {
                                 DatiPercorsoLocalita previousDatiPercorsoLocalita = trainData.getTrainSchedules().getPercorso(trenoRiferimento).get(passaggio-1-1);
                                 serviceCode = previousDatiPercorsoLocalita.datiPercorsoArco != null && previousDatiPercorsoLocalita.datiPercorsoArco.getServiceCode() != null ? 
                                    previousDatiPercorsoLocalita.datiPercorsoArco.getServiceCode() : "";
                              } else {
                                 serviceCode = "";
                              }
                           } else {
                              serviceCode = datiPercorsoLocalita.datiPercorsoArco != null && datiPercorsoLocalita.datiPercorsoArco.getServiceCode() != null ? 
                                 datiPercorsoLocalita.datiPercorsoArco.getServiceCode() : "";
                           }
                           String stopType = datiPercorsoLocalita.tipoPassaggio.toCSV();
                           // Entry and exit markers replace the passage type; a passage that is
                           // both, like passage 5 in the example above, becomes ENTRY_EXIT.
                           if (entryPassagesList.contains(datiPercorsoLocalita.passaggio)) {
                              if (exitPassagesList.contains(datiPercorsoLocalita.passaggio)) {
                                 stopType = "ENTRY_EXIT";
                              } else {
                                 stopType = "ENTRY";
                              }
                           } else if (exitPassagesList.contains(datiPercorsoLocalita.passaggio)) {
                              stopType = "EXIT";
                           }
                           // The re-entry flag is settled before any row of the train is written,
                           // so all its rows carry ERROR in the Validity column; the station name
                           // uses the list's own code type.
                           writelnCsv(os,
                              isTrenoErroreEntrataUscita ? "ERROR" : "",
                              listaTreni.getCartella(),
                              listaTreni.getBundle(),
                              serviceCode,
                              trainData.getTrainSchedules().getNumeroTrenoAPassaggio(trenoRiferimento,passaggio),
                              trainData.getStations().getMappaLocalita().get(datiPercorsoLocalita.idLocalita).getDescrizione(listaTreni.getTipoCodice()),
                              stopType,
                              datiPercorsoLocalita.orarioInterpolato?"X":""
                           );
                        }
                     }
                  }
               }
            }
         } catch (IOException z) {
            // Returning here keeps the dialog open, so another file can be chosen.
            Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ReportListeTreni.erroreScritturaFile"),z.getMessage()), testi.getString("ReportListeTreni.errore") , Dialogs.ERROR_MESSAGE_TYPE);
            return;
         }
         // Train numbers are sorted as strings and joined 20 per line; past 400 names, if at least
         // 402 are present, the rest become one count line. Example: 450 numbers list the first
         // 400 and then report 50 more, while 401 are all listed, so the count line never stands
         // for a single train.
         if (!listaNumTreniErroreEntrataUscita.isEmpty()) {
            Collections.sort(listaNumTreniErroreEntrataUscita);
            String msgErrore = null;
            {
               int n = 0;
               int max = 400;
               for (String numeroTreno : listaNumTreniErroreEntrataUscita) {
                  if (n > 0) {
                     if (n == max && listaNumTreniErroreEntrataUscita.size() >= max+2) {
                        msgErrore = msgErrore + "\n" + MessageFormat.format(testi.getString("ReportListeTreni.eAltriN"),listaNumTreniErroreEntrataUscita.size() - max);
                        break;
                     } else {
                        if (n%20 == 0) {
                           // The line break takes the place of the comma-space separator, which
                           // the append below leaves out whenever n is a multiple of 20.
                           msgErrore += ",\n";
                        }
                     }
                  }
                  if (msgErrore == null) {
                     msgErrore = numeroTreno;
                  } else {
                     msgErrore = msgErrore + ((n%20 == 0) ? "" : ", ") + numeroTreno;
                  }
                  n++;
               }
            }
            Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("ReportListeTreni.esportazioneCompletataErroriParziali"),msgErrore), testi.getString("ReportListeTreni.completato"), Dialogs.WARNING_MESSAGE_TYPE);
         } else {
            Dialogs.showMessageWithType(this, testi.getString("ReportListeTreni.esportazioneCompletata"), testi.getString("ReportListeTreni.completato"), Dialogs.INFORMATION_MESSAGE_TYPE);
         }
      }
      // The dialog closes after a completed or cancelled export; a missing area or a write error
      // returns early and keeps it open.
      formWindowClosing(null);
   }

   final void formWindowClosing(WindowEvent evt) {
      // Saved under the same keys the constructor reads, so the next dialog for this scenario
      // starts with the same area and option.
      projectContext.getScenarioData("ReportListeTreni").put("idAreaSimulazione", simAreaComboBoxModel.getSelectedId());
      projectContext.getScenarioData("ReportListeTreni").put("isSkipInterpolations", jCheckBoxSkipInterpolations.isSelected());
      dispose();
   }

   /**
    * Wraps each value in double quotes followed by the separator, so values a and b are written as
    * "a";"b"; with no line break.
    */
   private void writeCsv(PrintStream o,String... values) {
      for (String s : values) {
         o.print("\"" + s + "\"" + CSV_SEPARATOR);
      }
   }

   private void writelnCsv(PrintStream o,String... values) {
      writeCsv(o,values);
      o.println();
   }

   private JButton jButtonCrea;
   /**
    * Shows simAreaComboBoxModel; the selection is always read through that model.
    */
   private JComboBox jComboBox1;
   private JLabel jLabelSimArea;
   private JCheckBox jCheckBoxSkipInterpolations;
}
