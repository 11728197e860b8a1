/*
 * Builds and drives a Swing window that starts an infrastructure import from an XML file into the
 * current scenario, using a RailMLTimetableInfrastructure object. The constructor loads localized
 * texts, then reads code types, arc types, locality types and managers from the scenario's
 * timetable data and fills the choice boxes. refresh repopulates the dependent boxes each time the
 * code type changes. The Apri button picks the file. OK maps the chosen names back to data
 * objects, takes the first station load factor and passes everything to threadParse. Closing by
 * button, by title bar or after starting an import all go through the Annulla handler, which saves
 * the window placement, releases the timetable interface and hides the window.
 */
package com.cymelia.importazioni;

import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Classe per l'accesso alla finestra di importazione dell'infrastruttua dall'orario teorico
 *
 *
 */
public class ImportaInfrastrutturaDaOrarioTeorico extends BaseFrame implements AscoltatoreDati {

    /**
     * Scenario editor context; it supplies the timetable interface, the scenario (its id and its
     * editable flag) and the database connection used below.
     */
    private TrenoBase trenoBase;
    /**
     * Timetable data access obtained from TimetableFactory for this window; it is handed back by
     * TimetableFactory.release in the Annulla handler, which the close paths all pass through.
     */
    private InterfacciaOrario interfacciaOrario;

    /**
     * Localized texts, loaded in the constructor and also passed to the import object.
     */
    private java.util.ResourceBundle testi;
    /**
     * Database connector bound to the current scenario id, created once in the constructor and
     * passed to the import.
     */
    private DBConnector con;

    /**
     * Code types in the same order as the entries of jComboBoxTipiCodice; the item listener maps
     * the combo's selected index straight into this list, so the two must be filled together and
     * never reordered separately.
     */
    private List<DatiTipoCodice> listaDatiTipoCodice;
    /**
     * ID of the chosen code type; it starts as the scenario default, or stays 0 when there is
     * none, and it decides which manager names are listed and how the chosen manager is turned
     * back into an ID.
     */
    private int idTipoCodiceSelezionato;
    /**
     * False while the constructor fills the code type combo, so the item events fired by addItem
     * and setSelectedItem reach neither the listener nor refresh before the lists and maps are
     * ready.
     */
    private boolean inizializzato;
    /**
     * Managers, listed by name and looked up by name for a given code type.
     */
    private ElencoDescrizioni datiGestori;
    /**
     * Arc types keyed by their description in the default code type, compared without regard to
     * case; two names differing only in case share one key, with the later type replacing the
     * value and the first spelling kept as key. Both arc combos are filled from these keys, so
     * each name shown maps back to a type.
     */
    private Map<String, IDatiTipoDiArco> mapTipiArco;
    /**
     * Locality types keyed the same way; both the locality and the station combos are filled from
     * its keys.
     */
    private Map<String, IDatiTipoDiLocalita> mapTipiLocalita;

    /**
     * Constructor
     */
    public ImportaInfrastrutturaDaOrarioTeorico() {
        // Builds only the widgets: no texts are loaded and no data is read, so the labels keep
        // their placeholder texts and the lists stay empty.
        initComponents();
        this.setIconImage(TrenoMain.trenoNaming.getIconImage());
    }

    /**
     * Runs in a fixed order: timetable interface, texts, editable check, widgets, data, and
     * finally the first refresh once the code type combo is filled.
     */
    public ImportaInfrastrutturaDaOrarioTeorico(TrenoBase t) {
        this.trenoBase = t;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        // Linked to resource messages bundle
        try {
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.testi", TrenoMain.lingua);

            // test for correct bundle
            String ver = testi.getString("VersioneProgramma");
            // The bundle's program version must match the running program exactly; a mismatch, a
            // missing bundle or a missing key ends the whole application, not just this window.
            if (!ver.equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // For a scenario that cannot be edited, a warning is shown and construction stops before
        // initComponents, so none of the widgets, lists or maps below are created.
        if (!trenoBase.scenario.editabile) {
            Dialogs.showMessageWithType(trenoBase.trenoMain, testi.getString("Generic.importazioneInfrastrutturaSuBloccato"), "", JOptionPane.WARNING_MESSAGE);

            return;
        }

        initComponents();
        // Placement is read from the scenario data under the same section name that the Annulla
        // handler writes to in the default data.
        WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("ImportaInfrastrutturaDaTeorico"));

        //ripristina texti localizzati
        this.setTitle(testi.getString("ImportaInfrastrutturaDaTeorico.titolo"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelFile.setText(testi.getString("ImportaInfrastrutturaDaTeorico.file"));
        jButtonApri.setText(testi.getString("ImportaInfrastrutturaDaTeorico.apri"));
        jLabelIDTipoCodice.setText(testi.getString("ImportaInfrastrutturaDaTeorico.tipoCodiceRailML"));
        jLabelTipoArcoSemplice.setText(testi.getString("ImportaInfrastrutturaDaTeorico.tipoArcoSemplice"));
        jLabelTipoArcoDoppio.setText(testi.getString("ImportaInfrastrutturaDaTeorico.tipoArcoDoppio"));
        jLabelTipoLocalita.setText(testi.getString("ImportaInfrastrutturaDaTeorico.tipoLocalita"));
        jLabelTipoStazione.setText(testi.getString("ImportaInfrastrutturaDaTeorico.tipoStazione"));
        jLabelGestore.setText(testi.getString("ImportaInfrastrutturaDaTeorico.gestore"));

        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);

        // Code types in description order, the scenario's default one selected at first.
        CodeTypeRegistry registroTipiCodice = interfacciaOrario.getDati().getRegistroTipiCodice();
        listaDatiTipoCodice = new ArrayList<>(registroTipiCodice.getMapTipiCodice().values());
        Collections.sort(listaDatiTipoCodice);
        IDatiTipoCodice tipoCodiceDefault = registroTipiCodice.getTipoCodiceDefault();
        // Without a default code type the ID stays 0 and both maps below stay empty, so the arc
        // and locality combos show nothing and OK returns at its null check.
        if (tipoCodiceDefault != null) {
            idTipoCodiceSelezionato = tipoCodiceDefault.getID();
        }

        datiGestori = interfacciaOrario.getDati().getGestori();

        // Arc and locality types keyed by their name in the initial code type.
        mapTipiArco = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        mapTipiLocalita = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // The maps are built only once, here; a later change of code type does not rename their
        // keys, and only the manager list follows the new choice.
        if (tipoCodiceDefault != null) {
            for (IDatiTipoDiArco tipo : interfacciaOrario.getDati().getTipiArco().getElenco()) {
                mapTipiArco.put(tipo.getDescrizione(tipoCodiceDefault), tipo);
            }
            for (IDatiTipoDiLocalita tipo : interfacciaOrario.getDati().getTipiLocalita().getElenco()) {
                mapTipiLocalita.put(tipo.getDescrizione(tipoCodiceDefault), tipo);
            }
        }

        inizializzato = false;

        //popola combo codici
        for (DatiTipoCodice dtc : listaDatiTipoCodice) {
            // Items are added in list order, so each combo index equals the list index; the
            // matching entry is then selected, e.g. with types [id 3, id 1] and default 1 the
            // second entry is shown.
            jComboBoxTipiCodice.addItem(dtc.descrizioneCodice);
            if (dtc.idTipoCodice == idTipoCodiceSelezionato) {
                jComboBoxTipiCodice.setSelectedItem(dtc.descrizioneCodice);
            }
        }
        // From here on item events and refresh may act; the explicit refresh fills the dependent
        // combos for the starting code type.
        inizializzato = true;

        refresh();
    }

    @Override
    public void aggiornaBottoneSalva() {

    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Widgets get placeholder texts below; the main constructor replaces them with localized
        // ones after this method returns.
        jButtonAnnulla = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jLabelFile = new javax.swing.JLabel();
        jTextFileName = new javax.swing.JTextField();
        jButtonApri = new javax.swing.JButton();
        jLabelIDTipoCodice = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jLabelTipoArcoSemplice = new javax.swing.JLabel();
        jComboBoxTipoArcoSemplice = new javax.swing.JComboBox<>();
        jLabelTipoLocalita = new javax.swing.JLabel();
        jComboBoxTipoLocalita = new javax.swing.JComboBox<>();
        jLabelGestore = new javax.swing.JLabel();
        jComboBoxGestore = new javax.swing.JComboBox<>();
        jLabelTipoArcoDoppio = new javax.swing.JLabel();
        jComboBoxTipoArcoDoppio = new javax.swing.JComboBox<>();
        jLabelTipoStazione = new javax.swing.JLabel();
        jComboBoxTipoStazione = new javax.swing.JComboBox<>();

        // Closing by the title bar disposes the frame, but the listener below first routes the
        // event through formWindowClosing and so through the Annulla path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jButtonOK.setText("jButton1");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabelFile.setText("jLabel1");

        jButtonApri.setText("jButton1");
        jButtonApri.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApriActionPerformed(evt);
            }
        });

        jLabelIDTipoCodice.setText("jLabel1");

        // Item events fire for both deselection and selection, so one change can call the handler
        // twice; refresh clears each combo before refilling it, so a second run yields the same
        // lists.
        jComboBoxTipiCodice.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        jLabelTipoArcoSemplice.setText("jLabel1");

        jLabelTipoLocalita.setText("jLabel2");

        jLabelGestore.setText("jLabel3");

        jLabelTipoArcoDoppio.setText("jLabel1");

        jLabelTipoStazione.setText("jLabel1");

        // Rows from top to bottom: file label, path field with Apri, code type, simple and double
        // arc types side by side, locality and station types side by side, manager, and OK and
        // Annulla at the bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 449, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addComponent(jLabelFile)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jTextFileName, javax.swing.GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonApri))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jLabelGestore)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxGestore, 0, 200, Short.MAX_VALUE))
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jLabelTipoLocalita)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipoLocalita, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jLabelTipoArcoSemplice)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipoArcoSemplice, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jLabelIDTipoCodice)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipiCodice, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelTipoArcoDoppio)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipoArcoDoppio, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelTipoStazione)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipoStazione, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelFile)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonApri)
                    .addComponent(jTextFileName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelIDTipoCodice)
                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoArcoSemplice)
                    .addComponent(jComboBoxTipoArcoSemplice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoArcoDoppio)
                    .addComponent(jComboBoxTipoArcoDoppio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoLocalita)
                    .addComponent(jComboBoxTipoLocalita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoStazione)
                    .addComponent(jComboBoxTipoStazione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelGestore)
                    .addComponent(jComboBoxGestore, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAnnulla)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        // Sizes the frame to its preferred size; the main constructor then applies the restored
        // placement on top of this.
        pack();
    }//GEN-END:initComponents

    /**
     * Evento per il bottone annulla
     *
     * @param evt
     */
    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
        // Saves the current placement under the section name used when restoring, then releases
        // the timetable interface obtained in the constructor.
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.sections.get("ImportaInfrastrutturaDaTeorico"));
        TimetableFactory.release(this);
        // The frame is only hidden here; disposal follows only when the close came from the title
        // bar.
        this.setVisible(false);
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    /**
     * Evento per il bottone OK
     *
     * @param evt
     */
    final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // Without a file name OK does nothing and shows no message.
        if (jTextFileName.getText().equals("")) {
            return;
        }

        // An empty combo, such as no arc types when there is no default code type, also makes OK
        // return silently.
        if (jComboBoxTipoArcoSemplice.getSelectedItem() == null || jComboBoxTipoArcoDoppio.getSelectedItem() == null
                || jComboBoxTipoLocalita.getSelectedItem() == null || jComboBoxGestore.getSelectedItem() == null) {
            return;
        }
        // Every name comes from the map keys, so each lookup finds a type; the same arc type may
        // be chosen for both simple and double arcs.
        String valueArcoSemplice = jComboBoxTipoArcoSemplice.getSelectedItem().toString();
        IDatiTipoDiArco datiTipoArcoSemplice = mapTipiArco.get(valueArcoSemplice);

        String valueArcoDoppio = jComboBoxTipoArcoDoppio.getSelectedItem().toString();
        IDatiTipoDiArco datiTipoArcoDoppio = mapTipiArco.get(valueArcoDoppio);

        String valueLocalita = jComboBoxTipoLocalita.getSelectedItem().toString();
        IDatiTipoDiLocalita datiTipoLocalita = mapTipiLocalita.get(valueLocalita);

        String valueGestore = jComboBoxGestore.getSelectedItem().toString();
        // The manager is resolved by name within the selected code type, the same one whose names
        // refresh listed.
        int idGestore = datiGestori.getIdByDescrizione(idTipoCodiceSelezionato, valueGestore);

        // Only the first station load factor defined is used; when none exist a warning is shown
        // and the window stays open for another try.
        IDatiStationLoadFactor stationLoadFactor = interfacciaOrario.getDati().getStationLoadFactors().getAll().isEmpty()
                ? null : interfacciaOrario.getDati().getStationLoadFactors().getAll().get(0);

        if (stationLoadFactor == null) {
            Dialogs.showMessageWithType(this, testi.getString("ImportaInfrastrutturaDaTeorico.stationLoadFactorNonDefiniti"), "", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The import receives the connector, texts, scenario id, selected code type, the resolved
        // arc and locality types, the load factor and the manager ID.
        RailMLTimetableInfrastructure rmi = new RailMLTimetableInfrastructure(
                con,
                testi,
                trenoBase.scenario.idScenario,
                idTipoCodiceSelezionato,
                datiTipoArcoSemplice,
                datiTipoArcoDoppio,
                datiTipoLocalita,
                stationLoadFactor,
                0,
                idGestore
        );
        // Started with the text field's content, which is the absolute path from Apri or anything
        // typed by hand.
        rmi.threadParse(jTextFileName.getText());

        // Afterwards the window closes through the Annulla path, saving placement and releasing
        // the timetable interface.
        this.jButtonAnnullaActionPerformed(null);
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Evento per il bottone Apri
     *
     * @param evt
     */
    final void jButtonApriActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonApriActionPerformed
        final JFileChooser fc = new JFileChooser();
        // Only single XML files can be chosen: the all-files filter is turned off, multi-selection
        // is disabled and folders cannot be selected.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogTitle(testi.getString("ImportaInfrastrutturaDaTeorico.finestraApri"));
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("xml"));
        // Starts in the folder remembered from the previous pick, stored as a File in the shared
        // default data section.
        if (TrenoMain.defaultData.sections.get("ImportaInfrastrutturaDaTeorico").get("Directory") != null) {
            fc.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("ImportaInfrastrutturaDaTeorico").get("Directory"));
        }

        // With a null parent the dialog is not attached to this window.
        int risp = fc.showOpenDialog(null);
        if (risp == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // The chosen file's folder is remembered for next time; cancelling leaves both the
            // remembered folder and the path field unchanged.
            TrenoMain.defaultData.sections.get("ImportaInfrastrutturaDaTeorico").put("Directory", fc.getSelectedFile().getParentFile());
            jTextFileName.setText(f.getAbsolutePath());
        }

    }//GEN-LAST:event_jButtonApriActionPerformed

    /**
     * Evento per il cambio di selezione sulla lista dei tipi codice
     *
     * @param evt
     */
    final void jComboBoxTipiCodiceItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceItemStateChanged
        // Ignores the events fired while the constructor fills the combo.
        if (!inizializzato) {
            return;
        }

        // The selected index is also the list index; e.g. choosing the second entry of [id 3, id
        // 1] sets the ID to 1, and refresh then lists the managers of code type 1.
        DatiTipoCodice dtc = listaDatiTipoCodice.get(jComboBoxTipiCodice.getSelectedIndex());
        idTipoCodiceSelezionato = dtc.idTipoCodice;

        refresh();
    }//GEN-LAST:event_jComboBoxTipiCodiceItemStateChanged

    /**
     * Evento di chiusura della finestra
     *
     * @param evt
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Closing by the title bar takes the same path as Annulla, so the placement is saved and
        // the interface released.
        jButtonAnnullaActionPerformed(null);
    }//GEN-LAST:event_formWindowClosing

    /**
     * Aggiornamento delle liste
     */
    private void refresh() {
        // Does nothing until the constructor has finished filling the code type combo.
        if (!inizializzato) {
            return;
        }

        //tipi arco
        jComboBoxTipoArcoSemplice.removeAllItems();
        jComboBoxTipoArcoDoppio.removeAllItems();
        // Keys come out in case-insensitive alphabetical order, and both arc combos receive the
        // same list, each with its first entry selected once it is added.
        for (String nome: mapTipiArco.keySet()) {
            jComboBoxTipoArcoSemplice.addItem(nome);
            jComboBoxTipoArcoDoppio.addItem(nome);
        }

        //tipi localita
        jComboBoxTipoLocalita.removeAllItems();
        jComboBoxTipoStazione.removeAllItems();
        // The locality and station combos get the same names in the same order.
        for (String nome: mapTipiLocalita.keySet()) {
            jComboBoxTipoLocalita.addItem(nome);
            jComboBoxTipoStazione.addItem(nome);
        }

        //popola combo gestore
        jComboBoxGestore.removeAllItems();
        // Only this list depends on the chosen code type; the arc and locality names remain those
        // of the default code type.
        for (String nome: datiGestori.getNomi(idTipoCodiceSelezionato)) {
            jComboBoxGestore.addItem(nome);
        }
    }    // Variables declaration - do not modify//GEN-BEGIN:variables
    JButton jButtonAnnulla;
    JButton jButtonApri;
    JButton jButtonOK;
    private JComboBox<String> jComboBoxGestore;
    /**
     * Entries are the descriptions of listaDatiTipoCodice, in the same order, which the item
     * listener relies on.
     */
    JComboBox<String> jComboBoxTipiCodice;
    private JComboBox<String> jComboBoxTipoArcoDoppio;
    private JComboBox<String> jComboBoxTipoArcoSemplice;
    private JComboBox<String> jComboBoxTipoLocalita;
    private JComboBox<String> jComboBoxTipoStazione;
    JLabel jLabelFile;
    JLabel jLabelGestore;
    JLabel jLabelIDTipoCodice;
    JLabel jLabelTipoArcoDoppio;
    JLabel jLabelTipoArcoSemplice;
    JLabel jLabelTipoLocalita;
    JLabel jLabelTipoStazione;
    JTextField jTextFileName;
    // End of variables declaration//GEN-END:variables
}
