/*
 * Collects what a train import needs and starts an ImportaTreniTNazThread with it when OK is
 * pressed. The inputs are a train file path, a clients file path, a settings-codes spreadsheet
 * path, two code types chosen by description, a simulation area and several options. The frame
 * passes itself to that thread. Through the interface methods it implements, it exposes the chosen
 * paths and options and accepts step text, an editing lock and an end-of-import signal. The
 * enabled state of jButtonAnnulla acts as the shared running flag: OK disables it, fineImport
 * enables it again, and both OK and close return at once while it is disabled. The scenario map
 * under "ImportaTrenoDaTNaz" holds window placement, the two code-type descriptions and the last
 * folders used, and the constructor and choosers read them back from it.
 */
package com.cymelia.importazioni.RFI;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Serves three roles: the listener given to TimetableFactory.getInstance, a document handle whose
 * save and print do nothing, and the IImportaTreniDaTNaz source handed to the import thread.
 */
public class ImportaTreniDaTNazFilesAggiuntivi
        extends BaseFrame
        implements AscoltatoreDati, DocumentHandle, IImportaTreniDaTNaz
{

    /**
     * Supplies the scenario data map, the scenario id and, through trenoMain, the database
     * connection used to build con.
     */
    protected TrenoBase trenoBase;
    /**
     * Localized texts loaded in the constructor; every label, button and chooser title takes its
     * string from here, and a key absent from the bundle makes getString throw.
     */
    protected ResourceBundle testi;
    /**
     * Built from the main connection and the current scenario id; in this frame it only supplies
     * the list of simulation areas.
     */
    protected DBConnector con;

    /**
     * Obtained from TimetableFactory with this frame as listener and handed back to
     * TimetableFactory.release in close; it provides the code types and is passed on to the import
     * thread.
     */
    protected InterfacciaOrario interfacciaOrario;

    /**
     * Log path for the import, or null when logging to file is off; it is captured only when OK is
     * pressed, so later edits to the field do not change it.
     */
    protected String logFile;
    
    /**
     * Holds the simulation areas read through con, starting with none selected; the area selected
     * here is what the import thread receives.
     */
    private AreaComboBoxModel areaSimulazioneComboBoxModel;

    /**
     * Crea la finestra
     */
    public ImportaTreniDaTNazFilesAggiuntivi(TrenoBase trenoBase)
    {
        // Kept before anything else because the scenario data, the connection and the timetable
        // below are all reached through it.
        this.trenoBase = trenoBase;
        try
        {
            // The bundle follows the program language, and its VersioneProgramma entry must equal
            // the running version. On a mismatch, or when the bundle cannot be found, the whole
            // process exits with status 0 before any window is built.
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.RFI.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
            {
                System.exit(0);
            }
        } catch (MissingResourceException mre)
        {
            System.exit(0);
        }

        // The same map is read again by each file chooser and by close, which writes the current
        // choices back into it.
        Map<String, Object> datiScenario = trenoBase.getScenarioData("ImportaTrenoDaTNaz");

        // con and interfacciaOrario must exist before initComponents. The area model is built from
        // con, and initComponents installs that model in the area combo.
        con = new DBConnector(this.trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        areaSimulazioneComboBoxModel = AreaComboBoxModel.createWithNoSelection(
                con.leggiAreeSimulazione().values(), "-");

        // All component fields are created inside initComponents. The text setters below would hit
        // null fields if they ran before this call.
        initComponents();

        // Stringhe
        this.setTitle(testi.getString("ImportaTreniDaTNaz.titolo"));
        // Runs after initComponents has already packed the frame, so the packed size cannot
        // override the restored placement.
        WindowPlacement.restoreWindow(this, datiScenario);
        jLabelTreni.setText(testi.getString("ImportaTreniDaTNaz.fileTreni"));
        jLabelClienti.setText(testi.getString("ImportaTreniDaTNaz.fileClienti"));
        jLabelCodiciImpostazione.setText(testi.getString("ImportaTreniDaTNaz.fileCodiciImpostazione"));
        jButtonApriTNaz.setText(testi.getString("ImportaTreniDaTNaz.apri"));
        jButtonApriClienti.setText(testi.getString("ImportaTreniDaTNaz.apri"));
        jButtonApriCodiciImpostazione.setText(testi.getString("ImportaTreniDaTNaz.apri"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jCheckCancellaTreni.setText(testi.getString("ImportaTreniDaTNaz.cancellaTreni"));
        jLabelTipoCodiceRFI.setText(testi.getString("ImportaTreniDaTNaz.tipoRFI"));
        jLabelTipoCodiceTNaz.setText(testi.getString("ImportaTreniDaTNaz.tipoTNaz"));
        jCheckBoxLogSuFile.setText(testi.getString("ImportaTreniDaTNaz.logSuFile"));
        jButtonLogFile.setText(testi.getString("ImportaTreniDaTNaz.selezionaLogFile"));

        // riempie box
        jLabelPasso.setText("");

        // Both combos receive the same descriptions in the same order. The first addItem into an
        // empty combo also selects that item, so without saved choices both combos start on the
        // first code type.
        Collection<IDatiTipoCodice> codiciRFI = interfacciaOrario.getTipiCodice().getElenco();
        for (IDatiTipoCodice codiceRFI : codiciRFI)
        {
            jComboBoxTipiCodiceRFI.addItem(codiceRFI.getDescrizione());
            jComboBoxTipiCodiceTNaz.addItem(codiceRFI.getDescrizione());
        }

        // Saved choices are stored as descriptions. On a non-editable combo, setSelectedItem
        // ignores a value that is not in the list. For example, a saved "X" with the list
        // ["A","B"] leaves "A" selected.
        Object tipoCodiceRFI = datiScenario.get("tipoCodiceRFI");
        if (tipoCodiceRFI != null)
        {

            jComboBoxTipiCodiceRFI.setSelectedItem(tipoCodiceRFI.toString());
        }
        Object tipoCodiceTNaz = datiScenario.get("tipoCodiceTNaz");
        if (tipoCodiceTNaz != null)
        {
            jComboBoxTipiCodiceTNaz.setSelectedItem(tipoCodiceTNaz.toString());
        }

    }

    /**
     * Creates every component, wires the listeners, lays everything out with GroupLayout and packs
     * the frame. The constructor relies on it for all component fields, and it needs
     * areaSimulazioneComboBoxModel to be built already.
     */
    private void initComponents()
    {
        jLabelTreni = new JLabel();
        jTextFileTNaz = new JTextField();
        jButtonApriTNaz = new JButton();
        jButtonOK = new JButton();
        jButtonAnnulla = new JButton();
        jProgressBar = new JProgressBar();
        jLabelClienti = new JLabel();
        jTextFileClienti = new JTextField();
        jButtonApriClienti = new JButton();
        jLabelPasso = new JLabel();
        jCheckCancellaTreni = new JCheckBox();
        jLabelTipoCodiceRFI = new JLabel();
        jComboBoxTipiCodiceRFI = new JComboBox<>();
        jLabelTipoCodiceTNaz = new JLabel();
        jComboBoxTipiCodiceTNaz = new JComboBox<>();
        jButtonLogFile = new JButton();
        placeHolderLogFile = new PlaceholderTextField();
        jCheckBoxLogSuFile = new JCheckBox();
        jCheckBoxImportaNomiComposizioniLunghi = new JCheckBox();
        jLabelSimArea = new JLabel();
        jComboBox1 = new JComboBox<>();
        jLabelCodiciImpostazione = new JLabel();
        jTextFileCodiciImpostazione = new JTextField();
        jButtonApriCodiciImpostazione = new JButton();

        // Closing from the title bar does nothing on its own. The listener below routes it to
        // close(), whose running check keeps the window open while an import is in progress.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        jLabelTreni.setText("jLabel1");

        jButtonApriTNaz.setText("jButton1");
        jButtonApriTNaz.addActionListener(evt -> jButtonApriTNazActionPerformed(evt));

        jButtonOK.setText("jButton2");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));

        jButtonAnnulla.setText("jButton3");
        jButtonAnnulla.addActionListener(new ImportaTreniDaTNazFilesAggiuntiviClosure4(this));

        jLabelClienti.setText("jLabel1");

        jButtonApriClienti.setText("jButton4");
        jButtonApriClienti.addActionListener(new ImportaTreniDaTNazFilesAggiuntiviClosure5(this));

        jLabelPasso.setText("jLabel2");

        // Deleting existing trains is on by default; isCancellaTreni reports the state of this
        // box.
        jCheckCancellaTreni.setSelected(true);
        jCheckCancellaTreni.setText("jCheckBox1");

        jLabelTipoCodiceRFI.setText("jLabel1");

        jLabelTipoCodiceTNaz.setText("jLabel1");

        jButtonLogFile.setText("jButton4");
        jButtonLogFile.addActionListener(new ImportaTreniDaTNazFilesAggiuntiviClosure6(this));

        jCheckBoxLogSuFile.setText("jCheckBox1");
        // On each change of the box, jCheckBoxLogSuFileItemStateChanged sets the log field and its
        // button to match.
        jCheckBoxLogSuFile.addItemListener(new ImportaTreniDaTNazFilesAggiuntiviClosure7(this));

        // On by default; isVelocitaRangoInNomeComposizione returns the state of this box.
        jCheckBoxImportaNomiComposizioniLunghi.setSelected(true);
        jCheckBoxImportaNomiComposizioniLunghi.setText("Importa nomi composizioni lunghe (es.: \"E655 1100 75 100 A\")");

        jLabelSimArea.setText("Area di simulazione");

        // The combo shares its model with areaSimulazioneComboBoxModel, so the user's pick here is
        // what getSelectedArea returns in jButtonOKActionPerformed.
        jComboBox1.setModel(areaSimulazioneComboBoxModel);

        jLabelCodiciImpostazione.setText("jLabel1");

        jButtonApriCodiciImpostazione.setText("jButton4");
        jButtonApriCodiciImpostazione.addActionListener(new ImportaTreniDaTNazFilesAggiuntiviClosure8(this));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, every row fills the space between container gaps. Path fields stretch and
        // keep their open buttons on the right. The wide gap after Annulla pushes the step text to
        // the right edge. The two type combos share one column beside their labels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                                                layout.createSequentialGroup()
                                                        .addComponent(jTextFileTNaz, javax.swing.GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jButtonApriTNaz))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButtonOK)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonAnnulla)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 317, Short.MAX_VALUE)
                                                .addComponent(jLabelPasso))
                                        .addComponent(jProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                                                layout.createSequentialGroup()
                                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                .addComponent(jCheckCancellaTreni, javax.swing.GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                                                        .addComponent(jLabelTipoCodiceTNaz, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(jLabelTipoCodiceRFI, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)))
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                                .addComponent(jComboBoxTipiCodiceTNaz, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(jComboBoxTipiCodiceRFI, 0, 158, Short.MAX_VALUE)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jCheckBoxLogSuFile)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(placeHolderLogFile, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonLogFile))
                                        .addComponent(jCheckBoxImportaNomiComposizioniLunghi, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelSimArea)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabelTreni)
                                                        .addComponent(jLabelClienti)
                                                        .addComponent(jLabelCodiciImpostazione))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jTextFileCodiciImpostazione)
                                                        .addComponent(jTextFileClienti, javax.swing.GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jButtonApriClienti, javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jButtonApriCodiciImpostazione, javax.swing.GroupLayout.Alignment.TRAILING))))
                                .addContainerGap())
        );
        // Vertically, the rows run in this order: train file, clients file, settings-codes file,
        // then a stretchable gap that absorbs any extra height. After that come the delete box,
        // the two type rows, the area row, the long-names box, the log row, the buttons with the
        // step text, and finally the progress bar.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabelTreni)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonApriTNaz)
                                        .addComponent(jTextFileTNaz, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelClienti)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jTextFileClienti, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jButtonApriClienti))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelCodiciImpostazione)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextFileCodiciImpostazione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonApriCodiciImpostazione))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jCheckCancellaTreni)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelTipoCodiceRFI)
                                        .addComponent(jComboBoxTipiCodiceRFI, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelTipoCodiceTNaz)
                                        .addComponent(jComboBoxTipiCodiceTNaz, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelSimArea)
                                        .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxImportaNomiComposizioniLunghi)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jCheckBoxLogSuFile)
                                        .addComponent(placeHolderLogFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonLogFile))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonOK)
                                        .addComponent(jButtonAnnulla)
                                        .addComponent(jLabelPasso))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        pack();
    }

    ///////////////////////////////////////////////////
    // CODICE IDE APPLICAZIONE
    ///////////////////////////////////////////////////
    final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A disabled Annulla means an import is already running, so a second press cannot start
        // another thread.
        if (!jButtonAnnulla.isEnabled())
        {
            return;
        }
        // Disabling Annulla also makes close() return early, until fineImport enables it again.
        jButtonAnnulla.setEnabled(false);

        // salva log file
        if (jCheckBoxLogSuFile.isSelected())
        {
            // The path is copied once here and read later through getLogFile; a null there means
            // no log file.
            logFile = placeHolderLogFile.getText();
        } else
        {
            logFile = null;
        }

        // Crea e avvia il thread
        String nomeTipoCodiceRFI = jComboBoxTipiCodiceRFI.getSelectedItem().toString();
        // The chosen descriptions are turned back into code-type objects by lookup. Because both
        // combos hold the same list, the same type can be picked for both.
        IDatiTipoCodice tipoCodiceRFI = interfacciaOrario.getTipiCodice().cercaPerDescrizione(nomeTipoCodiceRFI);

        String nomeTipoCodiceTNaz = jComboBoxTipiCodiceTNaz.getSelectedItem().toString();
        IDatiTipoCodice tipoCodiceTNaz = interfacciaOrario.getTipiCodice().cercaPerDescrizione(nomeTipoCodiceTNaz);

        // The thread receives this frame as its IImportaTreniDaTNaz source. It reads file paths
        // and options from the live fields at the moment it asks for them, not from a copy taken
        // here.
        ImportaTreniTNazThread tNazThread
                = new ImportaTreniTNazThread(testi, this, interfacciaOrario, tipoCodiceRFI,
                        tipoCodiceTNaz, areaSimulazioneComboBoxModel.getSelectedArea());
        tNazThread.start();
    }

    @Override
    public void bloccaEditing()
    {
        // Makes the train and clients path fields read-only so their text stays as it was; the
        // settings-codes field is not touched here.
        jTextFileClienti.setEditable(false);
        jTextFileTNaz.setEditable(false);
    }

    @Override
    public void setLabelPasso(String stringaStato)
    {
        // Shows the current step text beside the OK and Annulla buttons.
        jLabelPasso.setText(stringaStato);
    }

    @Override
    public void fineImport()
    {
        // Sets the bar to 100, whatever it showed before.
        jProgressBar.setValue(100);
        // Enabling Annulla ends the running state, so close and OK respond again; the button is
        // relabelled with the exit text.
        jButtonAnnulla.setEnabled(true);
        jButtonAnnulla.setText(testi.getString("ImportaTreniDaTNaz.esci"));
    }

    @Override
    public String getLogFile()
    {
        // Null when the log box was unchecked at the moment OK was pressed.
        return logFile;
    }

    @Override
    public String getFileClienti()
    {
        // Returns the field's current text, which is an empty string if nothing was chosen or
        // typed; the path is not checked here.
        return jTextFileClienti.getText();
    }

    @Override
    public String getFileTNaz()
    {
        // Same as the clients getter: the live field text, unchecked.
        return jTextFileTNaz.getText();
    }

    @Override
    public String getFileCodiciImpostazione()
    {
        // Live text of the settings-codes field, which the chooser below fills with an xlsx path.
        return jTextFileCodiciImpostazione.getText();
    }

    @Override
    public boolean isCancellaTreni()
    {
        // True unless the user cleared the box, since it starts selected.
        return jCheckCancellaTreni.isSelected();
    }
    
    @Override
    public boolean isVelocitaRangoInNomeComposizione()
    {
        // Despite the method name, this reports the long composition names box.
        return jCheckBoxImportaNomiComposizioniLunghi.isSelected();
    }

    /**
     * Goes through close(), so pressing this during an import has no effect.
     */
    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt)
    {
        close();
    }

    /**
     * Same route as the cancel handler, so the running check also applies to the title-bar close.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt)
    {
        close();
    }

    /**
     * Required by AscoltatoreDati; refreshes of timetable data leave this frame unchanged.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtroTreni)
    {
    }

    /**
     * Required by the implemented interfaces; this frame has nothing to save.
     */
    @Override
    public void aggiornaBottoneSalva()
    {
    }

    /**
     * Required by DocumentHandle; there is nothing to print.
     */
    @Override
    public void print()
    {
    }

    /**
     * Required by DocumentHandle; the import writes its results through the thread, not here.
     */
    @Override
    public void save()
    {
        // non fa nulla
    }

    /**
     * Stores the window state and choices and releases the timetable only when no import is
     * running; otherwise the call does nothing.
     */
    @Override
    public void close()
    {
        // vero se il programma e' fermo
        if (!jButtonAnnulla.isEnabled())
        {
            return;
        }

        // salva dati
        Map<String, Object> datiScenario = trenoBase.getScenarioData("ImportaTrenoDaTNaz");
        // Placement and both descriptions are written under the same keys the constructor reads
        // back.
        WindowPlacement.saveWindowState(this, datiScenario);

        datiScenario.put("tipoCodiceRFI", jComboBoxTipiCodiceRFI.getSelectedItem().toString());
        datiScenario.put("tipoCodiceTNaz", jComboBoxTipiCodiceTNaz.getSelectedItem().toString());

        // Matches the TimetableFactory.getInstance(trenoBase, this) call in the constructor, and
        // happens before the frame is disposed.
        TimetableFactory.release(this);

        this.dispose();
    }

    /**
     * Lets the user pick the train file. The dialog opens in the folder stored under "Directory",
     * a key shared with the clients and settings-codes choosers, and the chosen file's folder is
     * stored back there. The txt filter is preselected, but the all-files filter stays available.
     */
    final void jButtonApriTNazActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setDialogTitle(testi.getString("ImportaTreniDaTNaz.finestraApriTNaz"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("txt"));

        Map<String, Object> datiScenario = trenoBase.getScenarioData("ImportaTrenoDaTNaz");

        // The cast expects a File under "Directory"; each chooser here stores getParentFile there.
        if (datiScenario.get("Directory") != null)
        {
            fileChooser.setCurrentDirectory((File) datiScenario.get("Directory"));
        }

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            jTextFileTNaz.setText(fileChooser.getSelectedFile().getPath());
            // Storing the folder means the next chooser, of any of the three kinds, starts where
            // this file was found.
            datiScenario.put("Directory", fileChooser.getSelectedFile().getParentFile());
        }

    }

    /**
     * Works like the train chooser but fills the clients path field, using the same "Directory"
     * key.
     */
    final void jButtonApriClientiActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setDialogTitle(testi.getString("ImportaTreniDaTNaz.finestraApriClienti"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("txt"));

        Map<String, Object> datiScenario = trenoBase.getScenarioData("ImportaTrenoDaTNaz");

        if (datiScenario.get("Directory") != null)
        {
            fileChooser.setCurrentDirectory((File) datiScenario.get("Directory"));
        }

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            jTextFileClienti.setText(fileChooser.getSelectedFile().getPath());
            datiScenario.put("Directory", fileChooser.getSelectedFile().getParentFile());
        }

    }

    /**
     * Picks the log path with a save dialog. It starts in the folder under "logDir", a key kept
     * separate from the input files' "Directory".
     */
    final void jButtonLogFileActionPerformed(ActionEvent evt)
    {
        JFileChooser fileChooser = new JFileChooser();

        Map<String, Object> datiScenario = trenoBase.getScenarioData("ImportaTrenoDaTNaz");

        // If "logDir" holds something other than a File, the cast throws. The exception is
        // swallowed and the dialog opens in its default folder.
        try
        {
            File dir = (File) datiScenario.get("logDir");
            if (dir != null)
            {
                fileChooser.setCurrentDirectory(dir);
            }
        } catch (Exception e)
        {
        } // do nothing

        // Only the txt filter is offered here, unlike the open choosers.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(new SimpleFileFilter("txt"));

        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            String file = fileChooser.getSelectedFile().toString();

            // Adds the extension when it is missing; for example, "/logs/run" becomes
            // "/logs/run.txt". The check is case-sensitive, so "run.TXT" becomes "run.TXT.txt".
            if (!file.endsWith(".txt"))
            {
                file = file + ".txt";
            }
            placeHolderLogFile.setText(file);

            // Stores the folder of the selected file. This is the same folder the extended name
            // points into, since only the extension may have been added.
            datiScenario.put("logDir", fileChooser.getSelectedFile().getParentFile());
        }
    }

    final void jCheckBoxLogSuFileItemStateChanged(ItemEvent evt)
    {
        // The field and its button follow the box. Text typed earlier stays in the field while it
        // is disabled, but OK ignores it when the box is off.
        placeHolderLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
        jButtonLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
    }

    /**
     * Same pattern for the settings-codes spreadsheet, with an xlsx filter and the shared
     * "Directory" key.
     */
    final void jButtonApriCodiciImpostazioneActionPerformed(ActionEvent evt)
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setDialogTitle(testi.getString("ImportaTreniDaTNaz.finestraApriCodiciImpostazione"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("xlsx"));

        Map<String, Object> datiScenario = trenoBase.getScenarioData("ImportaTrenoDaTNaz");

        if (datiScenario.get("Directory") != null)
        {
            fileChooser.setCurrentDirectory((File) datiScenario.get("Directory"));
        }

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            jTextFileCodiciImpostazione.setText(fileChooser.getSelectedFile().getPath());
            datiScenario.put("Directory", fileChooser.getSelectedFile().getParentFile());
        }
    }

    //GEN-FIRST:variables
    protected JButton jButtonAnnulla;
    /**
     * Opens the clients chooser through its listener object.
     */
    protected JButton jButtonApriClienti;
    protected JButton jButtonApriCodiciImpostazione;
    protected JButton jButtonApriTNaz;
    private JButton jButtonLogFile;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxImportaNomiComposizioniLunghi;
    private JCheckBox jCheckBoxLogSuFile;
    protected JCheckBox jCheckCancellaTreni;
    /**
     * Its model is areaSimulazioneComboBoxModel, set in initComponents.
     */
    private JComboBox jComboBox1;
    /**
     * Holds descriptions, not code-type objects. They are looked up on OK and saved by description
     * in close.
     */
    protected JComboBox<String> jComboBoxTipiCodiceRFI;
    /**
     * Filled with the same descriptions as the RFI combo and handled the same way.
     */
    protected JComboBox<String> jComboBoxTipiCodiceTNaz;
    private JLabel jLabelClienti;
    private JLabel jLabelCodiciImpostazione;
    /**
     * Cleared by the constructor and then set by setLabelPasso during an import.
     */
    protected JLabel jLabelPasso;
    private JLabel jLabelSimArea;
    private JLabel jLabelTipoCodiceRFI;
    private JLabel jLabelTipoCodiceTNaz;
    private JLabel jLabelTreni;
    /**
     * In this frame it is only written by fineImport.
     */
    protected JProgressBar jProgressBar;
    protected JTextField jTextFileClienti;
    private JTextField jTextFileCodiciImpostazione;
    /**
     * Made read-only by bloccaEditing; its text is read back through getFileTNaz.
     */
    protected JTextField jTextFileTNaz;
    /**
     * Enabled only while jCheckBoxLogSuFile is checked; its text becomes logFile when OK is
     * pressed.
     */
    private PlaceholderTextField placeHolderLogFile;
    // End of variables declaration//GEN-END:variables

}
