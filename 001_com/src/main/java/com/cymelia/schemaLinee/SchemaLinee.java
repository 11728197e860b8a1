/*
 * Hosts the line-diagram editing window: a drawing panel (prm) on the left and a tabbed control
 * column on the right with file actions, insertion and selection commands, and display options.
 * The two-argument constructor connects to the timetable, checks the resource bundle version,
 * builds the widgets and restores saved options from the "SchemaLinee" scenario map. It then
 * pushes every option into the panel through aggiornaPRM. Most handlers copy a widget's state into
 * a panel field, rebuild the panel's back buffer and repaint. Schedule events carrying a set of
 * trains become locality and arc ids for the panel to color, and close() writes the options back
 * under the same keys the constructor reads.
 */
package com.cymelia.schemaLinee;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

/**
 * print, save and close are the DocumentHandle entry points. genericTrenoEvent receives events
 * once the constructor registers this frame with trenoMain.
 */
public class SchemaLinee extends BaseFrame implements TrenoScheduleListener ,AscoltatoreDati,DocumentHandle {

    
    /**
     * Source of the scenario map and of trenoMain, where this frame registers for events; it stays
     * null when the no-argument constructor is used.
     */
    protected TrenoBase trenoBase;
    
    /**
     * Localized texts loaded in the constructor and read by the labels and every dialog; each key
     * requested must exist, or getString throws MissingResourceException.
     */
    ResourceBundle testi;
    /**
     * Timetable access from TimetableFactory; it supplies the type-code registry, the network's
     * localities and the path of each train.
     */
    protected InterfacciaOrario interfacciaOrario;
    /**
     * Type-code combo model, built before initComponents because the combo box installs it there.
     * Its selection goes to the panel and to both insertion dialogs, and is saved as "TipoCodice".
     */
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * Path cache per train, filled the first time a train appears in a schedule event so later
     * events reuse it; this class only adds entries to it.
     */
    private Map<TrenoRiferimento,LinkedList<DatiPercorsoLocalita>> mapTrenoPercorsoLocalitaEsteso=new HashMap<TrenoRiferimento,LinkedList<DatiPercorsoLocalita>>();
    
    
    /**
     * Builds only the widgets: trenoBase, interfacciaOrario and tipoCodiceModel stay null, so the
     * panel and combo box get null inputs, and no texts, saved options or key bindings are
     * applied.
     */
    public SchemaLinee()
    {
        initComponents();
    
    }
    
    
    /**
     * Order matters here: interfacciaOrario must exist before tipoCodiceModel reads type codes
     * from it, and both, with trenoBase, must be set before initComponents hands them to the panel
     * and combo box. Texts and saved options are applied only after the widgets exist.
     */
    public SchemaLinee(TrenoBase trenoBase) {
    
        
        
        this.trenoBase=trenoBase; 
        interfacciaOrario=TimetableFactory.getInstance(trenoBase, this);

            try
            {
                // A missing bundle or missing version key throws MissingResourceException, which
                // ends the process through System.exit(0). A bundle whose VersioneProgramma
                // differs from the running program's version also exits.
                ResourceBundle risorsa=ResourceBundle.getBundle("com.cymelia.schemaLinee.testi", TrenoMain.lingua);
                testi=risorsa;
                String versione=testi.getString("VersioneProgramma");
                if(!versione.equals(TrenoMain.versioneProgramma))
                    System.exit(0);
            }catch(MissingResourceException e)
            {System.exit(0);}
       
        
        // Reads the type codes from the registry; initComponents then installs this model in the
        // combo box.
        tipoCodiceModel=new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());

        initComponents();

        
        //Applica la lingua
        jTabbedPane1.setTitleAt(0, testi.getString("SchemaLinee.file"));
        jTabbedPane1.setTitleAt(1, testi.getString("SchemaLinee.operazioni"));
        jTabbedPane1.setTitleAt(2, testi.getString("SchemaLinee.vistaControlli"));
        // These replace the placeholder texts such as "new" or "..." that initComponents sets.
        jButtonAddLabel.setText(testi.getString("SchemaLinee.aggiungiLabel"));
        jButtonAddLine.setText(testi.getString("SchemaLinee.aggiungiLinea"));
        jButtonAddStation.setText(testi.getString("SchemaLinee.aggiungiStazione"));
        jButtonExport.setText(testi.getString("SchemaLinee.esporta"));
        jButtonNew.setText(testi.getString("SchemaLinee.nuovo"));
        jButtonOpen.setText(testi.getString("SchemaLinee.apri"));
        jButtonSave.setText(testi.getString("SchemaLinee.salva"));
        jButtonSaveAs.setText(testi.getString("SchemaLinee.salvaCome"));
        jCheckBoxMostraGriglia.setText(testi.getString("SchemaLinee.mostraGriglia"));
        jCheckBoxMostraLabel.setText(testi.getString("SchemaLinee.mostraLabels"));
        jCheckBoxSnap.setText(testi.getString("SchemaLinee.snap"));
        jLabelTypeName.setText(testi.getString("SchemaLinee.tipoCodice"));
        jCheckBoxMostraFermate.setText(testi.getString("SchemaLinee.mostraFermate"));
        jButtonSelezionaTutteLeEtichette.setText(testi.getString("SchemaLinee.selezionaTutteEtichette"));
        jButtonSelezionaTutteLeLocalita.setText(testi.getString("SchemaLinee.selezionaTutteLocalita"));
        jButtonCaricaElencoNodi.setText(testi.getString("SchemaLinee.caricaElencoNodi"));
        jButtonResetElencoNodi.setText(testi.getString("SchemaLinee.svuotaElencoNodi"));
        jLabel2.setText(testi.getString("SchemaLinee.scalaFermate"));
        placeHolderTextFieldSnap.setPlaceholder(testi.getString("SchemaLinee.snapMetri"));
        this.setTitle(testi.getString("SchemaLinee.titolo"));
        
                
        
        // Same per-scenario map that close() writes. Window bounds are restored first, then each
        // option is applied only when its key is present, so a first opening keeps the
        // initComponents defaults: all check boxes selected and a scale of 100.
        Map datiScenario=trenoBase.getScenarioData("SchemaLinee");
        com.cymelia.fondamentali.WindowPlacement.restoreWindow(this,datiScenario);

       if(datiScenario.containsKey("mostraGriglia"))
            jCheckBoxMostraGriglia.setSelected((Boolean)datiScenario.get("mostraGriglia"));
        if(datiScenario.containsKey("mostraLabels"))
            jCheckBoxMostraLabel.setSelected((Boolean)datiScenario.get("mostraLabels"));
        if(datiScenario.containsKey("Snap"))
            jCheckBoxSnap.setSelected((Boolean)datiScenario.get("Snap"));
        if(datiScenario.containsKey("mostraFermate"))
            jCheckBoxMostraFermate.setSelected((Boolean)datiScenario.get("mostraFermate"));
        if(datiScenario.containsKey("scalaFermate"))
            jSpinner2.setValue((Integer)datiScenario.get("scalaFermate"));
        // A stored id that can't be selected, or a value that is not an Integer, is swallowed, and
        // the combo box keeps its current selection.
        if(datiScenario.containsKey("TipoCodice"))
        {try
        {
            tipoCodiceModel.selectById((Integer)datiScenario.get("TipoCodice"));
        }catch(Exception e){
        }}
        // Hands the current selection to the panel whether or not the restore above succeeded.
        prm.setTipoCodice(tipoCodiceModel.getSelectedItem());
        // close() stores this value as text. If it is not a number,
        // placeHolderTextFieldSnapKeyReleased falls back to the default snap when aggiornaPRM runs
        // it.
        if(datiScenario.containsKey("CustomSnap"))
            placeHolderTextFieldSnap.setText(datiScenario.get("CustomSnap").toString());

        // Registers for schedule events; close() removes this registration.
        trenoBase.trenoMain.addTrenoEventListener(this);
        
        
        // Binds keys on the root pane, which exists once the frame has been built.
        aggiungiKeyBindings();
        
        // Runs each option handler once so the panel receives every option. This includes the snap
        // text, which otherwise reaches the panel only on a key release in its field.
        aggiornaPRM();
        
    }
    
    
    /**
     * Creates the widgets, attaches their listeners and lays them out. It reads trenoBase,
     * interfacciaOrario and tipoCodiceModel, so the constructor must set those first.
     */
    private void  initComponents() {

        buttonGroup2 = new ButtonGroup();
        buttonGroup3 = new ButtonGroup();
        jPanel1 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jButtonNew = new JButton();
        jButtonOpen = new JButton();
        jButtonSave = new JButton();
        jButtonSaveAs = new JButton();
        jButtonExport = new JButton();
        jButtonCaricaElencoNodi = new JButton();
        jButtonResetElencoNodi = new JButton();
        jPanel3 = new JPanel();
        jButtonAddLine = new JButton();
        jButtonAddLabel = new JButton();
        jButtonSelezionaTutteLeEtichette = new JButton();
        jSeparator2 = new JSeparator();
        jButtonSelezionaTutteLeLocalita = new JButton();
        jButtonAddStation = new JButton();
        jPanel4 = new JPanel();
        jSeparator1 = new JSeparator();
        jCheckBoxSnap = new JCheckBox();
        jCheckBoxMostraGriglia = new JCheckBox();
        jCheckBoxMostraLabel = new JCheckBox();
        jCheckBoxMostraFermate = new JCheckBox();
        jSpinner2 = new JSpinner();
        jLabel2 = new JLabel();
        placeHolderTextFieldSnap = new PlaceholderTextField();
        jComboBoxTipoCodice = new JComboBox<com.cymelia.strutture.IDatiTipoCodice>();
        jLabelTypeName = new JLabel();
        // The panel gets the same timetable objects plus a reference to this frame.
        prm = new PanelSchemaLinee(trenoBase,interfacciaOrario,this);

        // The frame does nothing by itself when closed; it stays open until close() runs, which
        // formWindowClosing does only after confirmation.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(700, 630));
        addWindowFocusListener(new SchemaLineeClosure(this));
        addWindowListener(new SchemaLineeClosure2(this));

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        // Placeholder texts; the two-argument constructor replaces them with localized strings.
        jButtonNew.setText("new");
        jButtonNew.addActionListener(new SchemaLineeClosure3(this));

        jButtonOpen.setText("open");
        jButtonOpen.addActionListener(new SchemaLineeClosure4(this));

        jButtonSave.setText("save");
        jButtonSave.addActionListener(new SchemaLineeClosure5(this));

        jButtonSaveAs.setText("saveAs");
        jButtonSaveAs.addActionListener(new SchemaLineeClosure6(this));

        jButtonExport.setText("export");
        jButtonExport.addActionListener(new SchemaLineeClosure7(this));

        jButtonCaricaElencoNodi.setText("carica elenco nodi");
        jButtonCaricaElencoNodi.addActionListener(new SchemaLineeClosure8(this));

        jButtonResetElencoNodi.setText("reset elenco nodi");
        jButtonResetElencoNodi.addActionListener(new SchemaLineeClosure9(this));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonNew, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonOpen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSave, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSaveAs, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
                    .addComponent(jButtonExport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonCaricaElencoNodi, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonResetElencoNodi, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The 548 preferred gap, free to grow, pushes the two node-list buttons to the bottom of
        // the tab and keeps the file buttons at the top.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonNew)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonOpen)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSave)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSaveAs)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonExport)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 548, Short.MAX_VALUE)
                .addComponent(jButtonResetElencoNodi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCaricaElencoNodi)
                .addContainerGap())
        );

        // Tab index 0; the constructor titles tabs 0, 1 and 2 in this addTab order.
        jTabbedPane1.addTab("...", jPanel2);

        jButtonAddLine.setText("...");
        jButtonAddLine.addActionListener(new SchemaLineeClosure10(this));

        jButtonAddLabel.setText("...");
        jButtonAddLabel.addActionListener(new SchemaLineeClosure11(this));

        jButtonSelezionaTutteLeEtichette.setText("...");
        jButtonSelezionaTutteLeEtichette.addActionListener(new SchemaLineeClosure12(this));

        jButtonSelezionaTutteLeLocalita.setText("...");
        jButtonSelezionaTutteLeLocalita.addActionListener(new SchemaLineeClosure13(this));

        jButtonAddStation.setText("...");
        jButtonAddStation.addActionListener(new SchemaLineeClosure14(this));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonAddStation, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
                    .addComponent(jButtonAddLine, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonAddLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator2)
                    .addComponent(jButtonSelezionaTutteLeLocalita, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSelezionaTutteLeEtichette, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The trailing container gap of 590 grows freely, so the buttons stay packed at the top of
        // the tab.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonAddStation)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAddLine)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAddLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSelezionaTutteLeLocalita)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSelezionaTutteLeEtichette)
                .addContainerGap(590, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("...", jPanel3);

        // All four check boxes start selected; these defaults stay when the scenario map holds no
        // saved value.
        jCheckBoxSnap.setSelected(true);
        jCheckBoxSnap.setText("...");
        jCheckBoxSnap.addItemListener(new SchemaLineeClosure15(this));

        jCheckBoxMostraGriglia.setSelected(true);
        jCheckBoxMostraGriglia.setText("...");
        jCheckBoxMostraGriglia.addItemListener(new SchemaLineeClosure16(this));

        jCheckBoxMostraLabel.setSelected(true);
        jCheckBoxMostraLabel.setText("...");
        jCheckBoxMostraLabel.addItemListener(new SchemaLineeClosure17(this));

        jCheckBoxMostraFermate.setSelected(true);
        jCheckBoxMostraFermate.setText("jCheckBox1");
        jCheckBoxMostraFermate.addItemListener(new SchemaLineeClosure18(this));

        // Stop-scale spinner: starts at 100 and ranges from 0 to 1000 in steps of 1.
        // jSpinner2StateChanged turns the value into a scale factor.
        jSpinner2.setModel(new SpinnerNumberModel(100, 0, 1000, 1));
        jSpinner2.addChangeListener(new SchemaLineeClosure19(this));

        jLabel2.setText("jLabel2");

        // The snap text is read only on key release, so text set in code reaches the panel only
        // through aggiornaPRM.
        placeHolderTextFieldSnap.addKeyListener(new SchemaLineeClosure20(this));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jSpinner2, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 135, Short.MAX_VALUE))
                    .addComponent(jCheckBoxSnap, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxMostraLabel)
                            .addComponent(jCheckBoxMostraGriglia)
                            .addComponent(jCheckBoxMostraFermate))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(placeHolderTextFieldSnap, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxMostraGriglia)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxMostraLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxMostraFermate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinner2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSnap)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(placeHolderTextFieldSnap, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(584, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("...", jPanel4);

        // Installs the model built before initComponents; with the no-argument constructor it is
        // null.
        jComboBoxTipoCodice.setModel(tipoCodiceModel);
        jComboBoxTipoCodice.addActionListener(new SchemaLineeClosure21(this));

        jLabelTypeName.setText("...");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelTypeName)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jComboBoxTipoCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTypeName)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1))
        );

        GroupLayout prmLayout = new GroupLayout(prm);
        prm.setLayout(prmLayout);
        prmLayout.setHorizontalGroup(
            prmLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 646, Short.MAX_VALUE)
        );
        prmLayout.setVerticalGroup(
            prmLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel stretches horizontally, while the control column keeps its preferred width on
        // the right. Both fill the full height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(prm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(prm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }

     /**
      * Closes only when the dialog returns OK; any other choice returns and leaves the window
      * open, because the frame's default close operation does nothing.
      */
     final void formWindowClosing(WindowEvent evt) {                                         
        
        String titolo=testi.getString("SchemaLinee.sicuroDiVolerContinuareTitolo");
        String messaggio=testi.getString("SchemaLinee.sicuroDiVolerContinuare");
        int scelta=Dialogs.askChoiceWithOptions(this,messaggio,titolo,Dialogs.INPUT_TYPE,Dialogs.QUESTION_MESSAGE_TYPE);
        if(scelta==Dialogs.OK_RESULT)
        {
            close();
        }
        else
            return;
        
    }                                        

     /**
      * Passes the newly selected type code to the panel; the null check skips the call when no
      * panel exists.
      */
     final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {                                                     

        
        if(prm!=null)
            prm.setTipoCodice(tipoCodiceModel.getSelectedItem());
        
        
    }                                                    

     /**
      * override is true for Save As and false for plain Save; both the Save button and save() pass
      * false.
      */
     private void salva(boolean override)
     {

         prm.salva(override);

        
     }
     private javax.swing.ButtonGroup buttonGroup2;
  private javax.swing.ButtonGroup buttonGroup3;
  private javax.swing.JButton jButtonAddLabel;
  private javax.swing.JButton jButtonAddLine;
  private javax.swing.JButton jButtonAddStation;
  private javax.swing.JButton jButtonCaricaElencoNodi;
  private javax.swing.JButton jButtonExport;
  private javax.swing.JButton jButtonNew;
  private javax.swing.JButton jButtonOpen;
  private javax.swing.JButton jButtonResetElencoNodi;
  private javax.swing.JButton jButtonSave;
  private javax.swing.JButton jButtonSaveAs;
  private javax.swing.JButton jButtonSelezionaTutteLeEtichette;
  private javax.swing.JButton jButtonSelezionaTutteLeLocalita;
  private javax.swing.JCheckBox jCheckBoxMostraFermate;
  private javax.swing.JCheckBox jCheckBoxMostraGriglia;
  private javax.swing.JCheckBox jCheckBoxMostraLabel;
  private javax.swing.JCheckBox jCheckBoxSnap;
  private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabelTypeName;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JSpinner jSpinner2;
  private javax.swing.JTabbedPane jTabbedPane1;
  private PlaceholderTextField placeHolderTextFieldSnap;
  /**
   * Drawing panel; every option and command in this frame acts through its fields and methods.
   */
  protected PanelSchemaLinee prm;                                                   

     /**
      * Clears the panel's Shift and Ctrl state when the window loses focus. Otherwise, a key
      * released while another window has focus would leave that state set, because the release
      * never reaches these bindings.
      */
     final void formWindowLostFocus(WindowEvent evt) {                                            
         prm.shiftUp();
         prm.ctrlUp();
    }                                           

     /**
      * Uses the typed number both as the snap step and as the grid cell width and height. For
      * example, 25 gives a 25 by 25 grid, after which the buffer is rebuilt and the panel
      * repainted.
      */
     final void placeHolderTextFieldSnapKeyReleased(KeyEvent evt) {                                                   
     try
     {
         
         prm.SNAP=Double.parseDouble(placeHolderTextFieldSnap.getText());
         prm.LARGHEZZA_CELLA_GRIGLIA=prm.SNAP;
         prm.ALTEZZA_CELLA_GRIGLIA=prm.SNAP;
         prm.ridisegnaBackBuffer();
         prm.repaint();
     }catch(Exception e)
       {
           // Text that isn't a number sets SNAP to SNAP_PREDEFINITO; the grid sizes keep their
           // last values and no redraw happens.
           prm.SNAP=PanelSchemaLinee.SNAP_PREDEFINITO;
       }
    }                                                  

     final void jSpinner2StateChanged(ChangeEvent evt) {                                     
         double scalaFermate=0;
        scalaFermate=(Integer)jSpinner2.getValue();
        // The value v becomes v*0.5/100/2, that is v/400: the default 100 gives 0.25, the maximum
        // 1000 gives 2.5 and 0 gives 0.
        scalaFermate*=0.5/100;
        scalaFermate/=2;
        // Keeps the factor non-negative.
        if(scalaFermate<0)
            scalaFermate=0;
        // The panel's stop scale is SCALA_FERMATE_DEFAULT times the factor, so with 100 it is a
        // quarter of the default.
        prm.scalaFermate=PanelSchemaLinee.SCALA_FERMATE_DEFAULT*scalaFermate;
        prm.ridisegnaBackBuffer();
        prm.repaint();
    }                                    

     /**
      * Like the other option handlers, this ignores evt and reads the widget, which lets
      * aggiornaPRM call it with null.
      */
     final void jCheckBoxMostraFermateItemStateChanged(ItemEvent evt) {                                                      
         prm.mostraFermate=jCheckBoxMostraFermate.isSelected();
         prm.ridisegnaBackBuffer();
         prm.repaint();
    }                                                     

     final void jCheckBoxMostraLabelItemStateChanged(ItemEvent evt) {                                                    
        prm.mostraEtichetteAggiuntive=jCheckBoxMostraLabel.isSelected();
         prm.ridisegnaBackBuffer();
         prm.repaint();
    }                                                   

     /**
      * Each option handler rebuilds the back buffer before repaint, so the panel draws with the
      * new flag.
      */
     final void jCheckBoxMostraGrigliaItemStateChanged(ItemEvent evt) {                                                      
         prm.mostraGriglia=jCheckBoxMostraGriglia.isSelected();
         prm.ridisegnaBackBuffer();
         prm.repaint();
    }                                                     

     /**
      * Turns snapping on or off; the step size itself comes from the snap text field.
      */
     final void jCheckBoxSnapItemStateChanged(ItemEvent evt) {                                             
         prm.snap=jCheckBoxSnap.isSelected();
         prm.ridisegnaBackBuffer();
         prm.repaint();
    }                                            

     /**
      * Selects every locality on the panel, then redraws so the selection shows.
      */
     final void jButtonSelezionaTutteLeLocalitaActionPerformed(ActionEvent evt) {                                                              
        prm.selezionaTutteLeLocalita();
         prm.ridisegnaBackBuffer();
         prm.repaint();
    }                                                             

     final void jButtonSelezionaTutteLeEtichetteActionPerformed(ActionEvent evt) {                                                              
        prm.selezionaTutteLeEtichette();
         prm.ridisegnaBackBuffer();
         prm.repaint();
    }                                                             

     /**
      * escape cancels any pending operation first. The panel is then flagged to place a new label,
      * and the redraw shows the new state.
      */
     final void jButtonAddLabelActionPerformed(ActionEvent evt) {                                              
        prm.escape();
         prm.etichettaDaInserire=true;
         prm.ridisegnaBackBuffer();
         prm.repaint();
    }                                             

     /**
      * Opens the line chooser with the lines already inserted, all lines the panel knows and the
      * selected type code.
      */
     final void jButtonAddLineActionPerformed(ActionEvent evt) {                                             
        AggiungiLinea aggiungi=new AggiungiLinea(this,true,testi,prm.setLineeMesoInserite,prm.mapLinee.values(),tipoCodiceModel.getSelectedId());
         // When the dialog sets nonVisualizzare, nothing is shown and the panel is untouched.
         if(aggiungi.nonVisualizzare)
             return;
         aggiungi.setVisible(true);
         // Only on OK: escape clears any pending insertion, then the chosen line id and its
         // reversed flag are stored on the panel.
         if(aggiungi.premutoOk)
         {
             prm.escape();
             prm.idLineaDaInserire=aggiungi.idLineaSelezionata;
             prm.lineaDaInserireRovescia=aggiungi.lineaRovescia;
         }
    }                                            

     /**
      * Export opens the print preview built in print().
      */
     final void jButtonExportActionPerformed(ActionEvent evt) {                                            
        print();
    }                                           

     final void jButtonSaveAsActionPerformed(ActionEvent evt) {                                            
       salva(true);
    }                                           

     final void jButtonSaveActionPerformed(ActionEvent evt) {                                          
         salva(false);
    }                                         

     final void jButtonOpenActionPerformed(ActionEvent evt) {                                          
        prm.apriFileSchemaLinee();
    }                                         

     /**
      * Asks for confirmation before resetting the panel. Declining only redraws; confirming calls
      * reset, then rebuilds the buffer and repaints.
      */
     final void jButtonNewActionPerformed(ActionEvent evt) {                                         
     Object[] options =new Object[2];
options[0]=testi.getString("Generic.Si");
options[1]=testi.getString("Generic.No");
String messaggio=testi.getString("SchemaLinee.SicuroDiVolerContinuare");
String titolo=testi.getString("SchemaLinee.Attenzione");
// Passing options[1] as the initial value makes No the default button.
int scelta=Dialogs.askOptionChoice(this,messaggio,titolo,Dialogs.YES_NO_OPTION_TYPE,Dialogs.WARNING_MESSAGE_TYPE,null, options, options[1]);
if(scelta!=Dialogs.YES_RESULT)
    {
    prm.ridisegnaBackBuffer();
        prm.repaint();
        return;
    }
        prm.reset();
        prm.ridisegnaBackBuffer();
        prm.repaint();
    }                                        

     final void jButtonAddStationActionPerformed(ActionEvent evt) {                                                
            // Copies the network's locality map, so restricting the copy below leaves the
            // network's own map untouched.
            Map mapLocalita=new HashMap<>(interfacciaOrario.getRete().getMapLocalita());
            
           // When a node list is loaded, only its localities are offered. For example, ids {1,2,3}
           // with allowed ids {2,3,7} leave {2,3}. A null set means no restriction.
           if(prm.setIdLocalitaUtilizzabili!=null)
           mapLocalita.keySet().retainAll(prm.setIdLocalitaUtilizzabili);
            
        // The dialog gets the filtered localities and the selected type code. On OK, escape clears
        // pending work and the chosen locality id is stored on the panel.
        AggiungiLocalita aggiungi=new AggiungiLocalita(this,true,testi,prm.setLineeMesoInserite,mapLocalita.values(),tipoCodiceModel.getSelectedId());
         if(aggiungi.nonVisualizzare)
             return;
         aggiungi.setVisible(true);
         if(aggiungi.premutoOk)
         {
             prm.escape();
             prm.idLocalitaDaInserire=aggiungi.idLocalitaSelezionata;
         }
    }                                               

     /**
      * Uses the same confirmation as the New button, with No as the default.
      */
     final void jButtonCaricaElencoNodiActionPerformed(ActionEvent evt) {                                                      
         Object[] options=new Object[2];
    options[0]=testi.getString("Generic.Si");
    options[1]=testi.getString("Generic.No");
    String messaggio=testi.getString("SchemaLinee.SicuroDiVolerContinuare");
    String titolo=testi.getString("SchemaLinee.Attenzione");
    int scelta=Dialogs.askOptionChoice(this,messaggio,titolo,Dialogs.YES_NO_OPTION_TYPE,Dialogs.WARNING_MESSAGE_TYPE,null, options, options[1]);
                if(scelta!=Dialogs.YES_RESULT)
                {
                    prm.ridisegnaBackBuffer();
                        prm.repaint();
                        return;
                }
                // The panel is reset and its buffer rebuilt only when loading the node list
                // reports success; repaint runs either way.
                if(prm.caricaListaLocalitaDiramazione())
                {
                    prm.reset();
        prm.ridisegnaBackBuffer();
                }
                prm.repaint();
    }                                                     

     /**
      * Clearing the set lifts the restriction, so Add Station again offers every locality of the
      * network.
      */
     final void jButtonResetElencoNodiActionPerformed(ActionEvent evt) {                                                     
        prm.setIdLocalitaUtilizzabili=null;
        prm.repaint();
    }                                                    

    /**
     * The preview receives the panel and its current on-screen width and height.
     */
    @Override
    public void print() {
        
        PrintPreviewFrame stampa=new PrintPreviewFrame(trenoBase.trenoMain,prm,null,prm.getWidth(),prm.getHeight());
        stampa.setVisible(true);
        
    }

    /**
     * DocumentHandle save behaves like the Save button, not Save As.
     */
    @Override
    public void save() {
        
        salva(false);
        
    }

    /**
     * Saves every option under the keys the constructor reads back, with matching types: Boolean
     * for the check boxes, Integer for the scale and type code, and text for the custom snap.
     */
    @Override
    public void close() {
        Map<String,Object> scenarioData=trenoBase.getScenarioData("SchemaLinee");
        scenarioData.put("mostraGriglia",jCheckBoxMostraGriglia.isSelected());
        scenarioData.put("mostraLabels",jCheckBoxMostraLabel.isSelected());
        scenarioData.put("Snap",jCheckBoxSnap.isSelected());
        scenarioData.put("mostraFermate",jCheckBoxMostraFermate.isSelected());
        scenarioData.put("scalaFermate",(Integer)jSpinner2.getValue());
        scenarioData.put("CustomSnap",placeHolderTextFieldSnap.getText());
        // Window placement goes into the same map, where restoreWindow reads it on the next
        // opening.
        com.cymelia.fondamentali.WindowPlacement.saveWindowState(this, scenarioData);
       scenarioData.put("TipoCodice", tipoCodiceModel.getSelectedId());
        // Pairs with addTrenoEventListener in the constructor, so the disposed frame stops
        // receiving events.
        trenoBase.trenoMain.removeTrenoEventListener(this);
        TimetableFactory.isEditable(this);
         
         // The frame is disposed before the panel's own close runs.
         this.dispose();
         prm.close();
         
        
        
    }

    /**
     * Binds on the root pane with WHEN_IN_FOCUSED_WINDOW, so the keys act whichever child holds
     * focus. Each action is a SchemaLineeClosure instance built with this frame.
     */
    private void aggiungiKeyBindings() {

        Action shiftPressed=new SchemaLineeClosure22(this);
         Action shiftReleased=new SchemaLineeClosure23(this);
         Action ctrlPressed=new SchemaLineeClosure24(this);
         Action ctrlReleased=new SchemaLineeClosure25(this);
         Action deleteReleased=new SchemaLineeClosure26(this);
      Action escapeReleased=new SchemaLineeClosure27(this);
      Action aReleased=new SchemaLineeClosure28(this);
         
     InputMap inputMap=getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap actionMap=getRootPane().getActionMap();
    if(inputMap!=null && actionMap!=null)
    {
        // A Shift press event carries SHIFT_DOWN_MASK itself, and its release no longer does.
        // Presses are therefore keyed with the mask and releases with 0, and the extra entries
        // cover Ctrl held at the same time; the Ctrl entries mirror this.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT,InputEvent.SHIFT_DOWN_MASK,false),"shiftPress");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT,InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK,false),"shiftPress");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT,0,true),"shiftRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT,InputEvent.CTRL_DOWN_MASK,true),"shiftRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL,InputEvent.CTRL_DOWN_MASK,false),"ctrlPress");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL,InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK,false),"ctrlPress");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL,0,true),"ctrlRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL,InputEvent.SHIFT_DOWN_MASK,true),"ctrlRelease");
// Delete and Escape fire on release when pressed alone or with Shift, but on press when Ctrl is
// held.
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0,true),"deleteRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.SHIFT_DOWN_MASK,true),"deleteRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.CTRL_DOWN_MASK,false),"deleteRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK,false),"deleteRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true),"escapeRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,InputEvent.SHIFT_DOWN_MASK,true),"escapeRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,InputEvent.CTRL_DOWN_MASK,false),"escapeRelease");
inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK,false),"escapeRelease");
             // Ctrl+A fires on press.
             inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.CTRL_DOWN_MASK,false),"aRelease");

// Each name links one of the input-map entries above to its action.
actionMap.put("shiftPress", shiftPressed);
actionMap.put("shiftRelease", shiftReleased);
actionMap.put("ctrlPress", ctrlPressed);
actionMap.put("ctrlRelease", ctrlReleased);
actionMap.put("deleteRelease", deleteReleased);
actionMap.put("escapeRelease", escapeReleased);
actionMap.put("aRelease", aReleased);
    }
    }
    
    /**
     * Runs every option handler with a null event. They read the widgets rather than the event, so
     * the panel gets all restored options in one pass.
     */
    private void aggiornaPRM()
    {
        
        jCheckBoxMostraGrigliaItemStateChanged(null);
        jCheckBoxMostraLabelItemStateChanged(null);
        jCheckBoxMostraFermateItemStateChanged(null);
        jCheckBoxSnapItemStateChanged(null);
        placeHolderTextFieldSnapKeyReleased(null);
        jSpinner2StateChanged(null);
        
        
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        
    }

    /**
     * Handles only events from TrenoScheduleListener whose payload is a HashSet, and treats its
     * elements as TrenoRiferimento. repaint runs for every event, handled or not.
     */
    @Override
    public void genericTrenoEvent(Class<?> classeScatenante, Object evento) {
        if(classeScatenante.equals(TrenoScheduleListener.class))
        { 
         if(evento!=null)
         if(evento instanceof HashSet)
         {
             HashSet<TrenoRiferimento> hash=(HashSet<TrenoRiferimento>)evento;
             // Collects paths in a HashSet so entries shared by several trains are kept once.
             Collection<DatiPercorsoLocalita> collPL=new HashSet<DatiPercorsoLocalita>();
             for(TrenoRiferimento tr:hash)
             { 
                // The first event for a train asks the path manager for its path; later events
                // reuse the cached list.
                if(!mapTrenoPercorsoLocalitaEsteso.containsKey(tr))
                    mapTrenoPercorsoLocalitaEsteso.put(tr,interfacciaOrario.getPercorsoManager().getPercorsoTreno(tr));
                    Collection<DatiPercorsoLocalita> values=mapTrenoPercorsoLocalitaEsteso.get(tr);
                    collPL.addAll(values);
             }
             //Raccolgo una lista di localita e archi da colorare
             Set<Integer> setIdLocalitaDaColorare=new HashSet<Integer>();
             // Sets drop duplicate ids; for example, two trains both passing locality 5 add id 5
             // once.
             Set<Integer> setIdArchiDaColorare=new HashSet<Integer>();
             for(DatiPercorsoLocalita dpl:collPL)
             {
                 setIdLocalitaDaColorare.add(dpl.idLocalita);
                 // Path entries without arc data contribute only their locality id.
                 if(dpl.datiPercorsoArco!=null)
                  setIdArchiDaColorare.add(dpl.datiPercorsoArco.idArco);
             }
              // The panel receives the full sets built for this event.
              prm.coloraArchiAttraversatiDaTreni(setIdArchiDaColorare);
              prm.coloraLocalitaAttraversateDaTreni(setIdLocalitaDaColorare);
             
         }
        }
        repaint();
    }

    @Override
    public void aggiornaBottoneSalva() {
       
    }
  
    
     
    

    
}//class gui
