/*
 * Imports the stops and arcs of a transport network from a comma-separated file into the current
 * scenario, using the code types, locality type, arc type and operator chosen in this frame. The
 * constructor loads the texts, builds the code-type models and the form, then caricaDati restores
 * saved selections, which fills the type and operator combos for the first code type. importa
 * checks those selections and lets the user pick a file. It then indexes the existing stops and
 * arcs by their first-code description and passes each line to processaRiga. processaRiga creates
 * a stop for each new name or completes an existing one, converts its projected coordinates
 * through converti, and joins it to the previous row's stop with an arc when their progressives
 * are consecutive; the previous stop is carried in fields from row to row. Window placement and
 * the chosen code types are kept in the module's section of the program's default data.
 */
package com.cymelia.importazioni;

import com.cymelia.cache.ValidationResult;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.Ellipsoid;
import com.cymelia.fondamentali.projection.GaussBoagaProjection;
import com.cymelia.fondamentali.projection.Datum;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * Several fields below are filled by one action and read by another: the combo handlers set
 * tipoCodice1, tipoCodice2, tipoLocalita, tipoArco and idGestore, and importa and processaRiga
 * then use them for every row of an import.
 */
public class ImportaInfrastrutturaTriesteTrasporti extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key of this frame's section in TrenoMain.defaultData, which holds the window state, the last
     * import directory and the two code-type IDs.
     */
    private static final String nomeModulo = "ImportaInfrastrutturaTT";
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    private DBConnector con;
    /**
     * Maps the first-code description of each stop known so far to its locality id; it is rebuilt
     * at the start of each import and extended as processaRiga adds stops.
     */
    private Map<String, Integer> mapNomiFermate;
    /**
     * The same index for arcs, keyed by their first-code description such as "A - B", so an arc
     * already present is not added again.
     */
    private Map<String, Integer> mapNomiArchi;
    /**
     * Stop names whose coordinates need no more filling: existing stops that had a latitude when
     * the import started, plus names completed in the update branch of processaRiga.
     */
    private HashSet<String> nomiFermateValidi;
    private TipoCodiceComboBox tipoCodiceComboModel1;
    private TipoCodiceComboBox tipoCodiceComboModel2;
    /**
     * Code type under which stop, arc, type and operator names are read and written; changing it
     * refills the three dependent combos.
     */
    private IDatiTipoCodice tipoCodice1;
    /**
     * Code type used only for the technical description stored on stops.
     */
    private IDatiTipoCodice tipoCodice2;
    /**
     * State carried from one row to the next so that consecutive rows can be joined by an arc; at
     * the start of each import only progressivaPrecedente is reset.
     */
    private int progressivaPrecedente, idFermataPrecedente;
    private String nomeFermataPrecedente;
    private InterfacciaOrario interfacciaOrario;
    private ElencoDescrizioni gestori;
    private Map<String, IDatiTipoDiLocalita> mapNomiTipiDiLocalita;
    private Map<String, IDatiTipoDiArco> mapNomiTipiDiArco;
    /**
     * Selections from the three combos; each is null until a name is selected, and importa refuses
     * to start while any of them is null.
     */
    private IDatiTipoDiLocalita tipoLocalita = null;
    private Integer idGestore = null;
    private IDatiTipoDiArco tipoArco = null;
    /**
     * Counts of the stops and arcs whose add call returned ValidationResult.OK in the current
     * import, shown in the final message.
     */
    private int localitaAggiunte, archiAggiunti;
    /**
     * Import thread started by the Open button; while it is non-null, further clicks are ignored.
     */
    Thread thread;

    /**
     * Builds only the form: it loads neither the texts nor the code-type models that the other
     * constructor prepares.
     */
    public ImportaInfrastrutturaTriesteTrasporti() {
        this.initComponents();
        this.setIconImage(TrenoMain.trenoNaming.getIcon());

    }

    /**
     * The order below matters: initComponents installs combo models that must already exist, and
     * caricaDati reaches aggiornaGestori, which reads gestori.
     */
    public ImportaInfrastrutturaTriesteTrasporti(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        try {
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                // A missing text bundle, or a bundle whose version text differs from the program
                // version, ends the whole Java process, not just this frame.
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        // On a scenario that cannot be edited, the error is shown and the constructor returns
        // before the form is built or any data is loaded.
        if (!trenoBase.scenario.editabile) {
            Dialogs.showMessageWithType(trenoBase.trenoMain, testi.getString("Generic.importazioneInfrastrutturaSuBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // Two separate models over the same list of code types, so the two combos keep independent
        // selections; both must exist before initComponents, which installs them.
        tipoCodiceComboModel1 = new TipoCodiceComboBox(interfacciaOrario.getCatalog().getRegistroTipiCodice().getTipiCodice());
        tipoCodiceComboModel2 = new TipoCodiceComboBox(interfacciaOrario.getCatalog().getRegistroTipiCodice().getTipiCodice());
        initComponents();
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        gestori = interfacciaOrario.getCatalog().getGestori();
        // The texts are loaded before caricaDati, which restores the selection and fills the
        // locality-type, arc-type and operator combos for the first code type.
        caricaTesti();
        caricaDati();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jButtonApri = new javax.swing.JButton();
        jLabelTipoCodice1 = new javax.swing.JLabel();
        jComboBoxTipiCodice1 = new javax.swing.JComboBox();
        jLabelTipoCodice2 = new javax.swing.JLabel();
        jComboBoxTipiCodice2 = new javax.swing.JComboBox();
        jButtonAnnulla = new javax.swing.JButton();
        jComboBoxTipoLocalita = new javax.swing.JComboBox<String>();
        jComboBoxGestore = new javax.swing.JComboBox<String>();
        jLabelTipoLocalita = new javax.swing.JLabel();
        jLabelGestore = new javax.swing.JLabel();
        jComboBoxTipoArco = new javax.swing.JComboBox<String>();
        jLabelTipoArco = new javax.swing.JLabel();
        jCheckBoxDivisaPerLinea = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonApri.setText("jButton1");
        jButtonApri.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApriActionPerformed(evt);
            }
        });

        jLabelTipoCodice1.setText("jLabel1");

        jComboBoxTipiCodice1.setModel(tipoCodiceComboModel1);
        jComboBoxTipiCodice1.addActionListener(new ImportaInfrastrutturaTriesteTrasportiClosure3(this));

        jLabelTipoCodice2.setText("jLabel2");

        jComboBoxTipiCodice2.setModel(tipoCodiceComboModel2);
        jComboBoxTipiCodice2.addActionListener(new ImportaInfrastrutturaTriesteTrasportiClosure4(this));

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new ImportaInfrastrutturaTriesteTrasportiClosure5(this));

        jComboBoxTipoLocalita.addActionListener(new ImportaInfrastrutturaTriesteTrasportiClosure6(this));

        jComboBoxGestore.addActionListener(new ImportaInfrastrutturaTriesteTrasportiClosure7(this));

        jLabelTipoLocalita.setText("jLabel3");

        jLabelGestore.setText("jLabel4");

        jComboBoxTipoArco.addActionListener(new ImportaInfrastrutturaTriesteTrasportiClosure8(this));

        jLabelTipoArco.setText("jLabel5");

        // Selected by default, so unless the user clears it, stop names are prefixed with their
        // line id during import.
        jCheckBoxDivisaPerLinea.setSelected(true);
        jCheckBoxDivisaPerLinea.setText("jCheckBox1");
        jCheckBoxDivisaPerLinea.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonApri)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxDivisaPerLinea)
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabelTipoCodice1)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jComboBoxTipiCodice1, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabelTipoCodice2)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jComboBoxTipiCodice2, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelTipoLocalita, javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabelTipoArco, javax.swing.GroupLayout.Alignment.TRAILING))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jComboBoxTipoLocalita, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jComboBoxTipoArco, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabelGestore)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxGestore, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice1)
                    .addComponent(jComboBoxTipiCodice1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxTipoLocalita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoLocalita))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice2)
                    .addComponent(jComboBoxTipiCodice2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxTipoArco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoArco))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxGestore, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelGestore)
                    .addComponent(jCheckBoxDivisaPerLinea))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 6, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonApri)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Runs one whole import: selection checks, file choice, indexing of the scenario's stops and
     * arcs, row-by-row processing, a single save and a summary message. It resets and fills shared
     * fields such as the maps and counters, so two calls running at once would mix their state.
     */
    final void importa() {

        // The selections are checked before the file dialog opens, so nothing is read or
        // created unless locality type, arc type and operator are all set.
        if (tipoLocalita == null) {
            Dialogs.showMessageWithType(this, testi.getString("ImportaInfrastrutturaTT.tipoLocalitaMancante"), testi.getString("ImportaInfrastrutturaTT.tipoLocalitaMancanteTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (tipoArco == null) {
            Dialogs.showMessageWithType(this, testi.getString("ImportaInfrastrutturaTT.tipoArcoMancante"), testi.getString("ImportaInfrastrutturaTT.tipoArcoMancanteTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (idGestore == null) {
            Dialogs.showMessageWithType(this, testi.getString("ImportaInfrastrutturaTT.gestoreMancante"), testi.getString("ImportaInfrastrutturaTT.gestoreMancanteTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // New stops get the first station load factor, which the database requires.
        if (interfacciaOrario.getCatalog().getStationLoadFactors().getElenco().isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("ImportaInfrastrutturaDaTeorico.stationLoadFactorNonDefiniti"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // Only single files can be picked; the csv filter is preselected, but the accept-all
        // filter stays available, so files with other extensions can still be chosen.
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle(testi.getString("ImportaInfrastrutturaTT.apriTT"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        SimpleFileFilter filter = new SimpleFileFilter("csv");
        chooser.setFileFilter(filter);
        // Reads the section without checking that it exists, relying on caricaDati having created
        // it; before the first import no directory is stored, so the chooser opens in its default
        // folder.
        if (TrenoMain.defaultData.sections.get(nomeModulo).get("Directory") != null) {
            chooser.setCurrentDirectory((File) TrenoMain.defaultData.sections.get(nomeModulo).get("Directory"));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            setInCaricamento(testi.getString("ImportaInfrastrutturaTT.importazione"));
            setAnnullabile(false);
            setIndeterminate(true);
            // The folder of the chosen file is remembered for the next import before the file is
            // read, so it is kept even if reading fails.
            TrenoMain.defaultData.sections.get(nomeModulo).put("Directory", chooser.getSelectedFile().getParentFile());
            File file = chooser.getSelectedFile();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                mapNomiFermate = new HashMap<>();
                nomiFermateValidi = new HashSet<>();

                // Existing stops are indexed by their first-code description; if two stops share a
                // description, the map keeps only the id of the one met later.
                for (DatiLocalita localita : interfacciaOrario.getData().getLocalities().values()) {
                    mapNomiFermate.put(localita.getDescrizione(tipoCodice1), localita.idLocalita);
                    // A stop that already has a latitude counts as complete, so later rows for it
                    // in this import add arcs but do not overwrite its coordinates or type.
                    if (localita.latitudine != null) {
                        nomiFermateValidi.add(localita.getDescrizione(tipoCodice1));
                    }
                }
                mapNomiArchi = new HashMap<>();
                for (DatiArco arco : interfacciaOrario.getData().getArcs().values()) {
                    mapNomiArchi.put(arco.getDescrizione(tipoCodice1), arco.idArco);
                }

                // -10 makes the first row fail the consecutive-progressive test (unless its
                // progressive is -9), so no arc is drawn from a stop left over from an earlier
                // import.
                progressivaPrecedente = -10;
                localitaAggiunte = 0;
                archiAggiunti = 0;
                // The checkbox is read once, so changing it during an import does not affect the
                // rows still to come.
                boolean divisaPerLinea = jCheckBoxDivisaPerLinea.isSelected();
                String riga = in.readLine();
                // Every line, the first included, goes to processaRiga; a line with fewer than 12
                // fields or a non-numeric progressive throws an unchecked exception that the
                // IOException catch below does not handle.
                while (riga != null) {
                    processaRiga(riga, divisaPerLinea);
                    riga = in.readLine();
                }

                in.close();
                // Added on this thread, so saved from it too, as the threaded importers do.
                interfacciaOrario.salva();
                // {0} in the completion text receives the stop count and {1} the arc count.
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ImportaInfrastrutturaTT.importazioneCompletata"), localitaAggiunte, archiAggiunti),
                        testi.getString("ImportaInfrastrutturaTT.importazioneCompletataTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);

            } catch (IOException e) {
                // A read failure is only logged; the save and the completion message are skipped.
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            }

        }
    }

    /**
     * Creates and starts the import thread once; the thread field is not cleared anywhere in this
     * class, so later clicks on the same frame return at once.
     */
    final void jButtonApriActionPerformed(ActionEvent evt) {
        if (thread != null) {
            return;
        }

        thread = new ImportaInfrastrutturaTriesteTrasportiClosure9(this);
        thread.start();

    }

    /**
     * Saves only the window placement; the chosen code types are written by salvaDati, which close
     * calls but this handler does not.
     */
    final void formWindowClosing(WindowEvent evt) {
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.sections.get(nomeModulo));
        dispose();

    }

    /**
     * Cancel closes through the same path as the window's close box, passing null because the
     * event is not used.
     */
    final void jButtonAnnullaActionPerformed(ActionEvent evt) {
        formWindowClosing(null);

    }

    /**
     * tipoCodice1 is assigned before the refills because each of them reads it to choose the
     * descriptions shown; caricaDati also calls this directly with a null event.
     */
    final void jComboBoxTipiCodice1ActionPerformed(ActionEvent evt) {
        tipoCodice1 = tipoCodiceComboModel1.getSelectedItem();
        aggiornaTipiDiLocalita();
        aggiornaTipiDiArco();
        aggiornaGestori();
    }

    /**
     * Only the field changes: the second code type affects no combo, just the descriptions written
     * during the import.
     */
    final void jComboBoxTipiCodice2ActionPerformed(ActionEvent evt) {
        tipoCodice2 = tipoCodiceComboModel2.getSelectedItem();
    }

    /**
     * The combo shows descriptions, so the type is found by looking up that description in the map
     * built by aggiornaTipiDiLocalita; a null selection, as in an emptied combo, clears the type.
     */
    final void jComboBoxTipoLocalitaActionPerformed(ActionEvent evt) {
        String nomeTipoSelezionato = (String) jComboBoxTipoLocalita.getSelectedItem();
        if (nomeTipoSelezionato != null) {
            tipoLocalita = mapNomiTipiDiLocalita.get(nomeTipoSelezionato);
        } else {
            tipoLocalita = null;
        }


    }

    /**
     * Operators are identified by their name under tipoCodice1, the same code type aggiornaGestori
     * used to list them, so the lookup matches the listed names.
     */
    final void jComboBoxGestoreActionPerformed(ActionEvent evt) {
        String nomeGestoreSelezionato = (String) jComboBoxGestore.getSelectedItem();
        if (nomeGestoreSelezionato != null) {
            idGestore = gestori.getIdByDescrizione(tipoCodice1.getID(), nomeGestoreSelezionato);
        } else {
            idGestore = null;
        }

    }

    /**
     * The same lookup as for locality types, through the map filled by aggiornaTipiDiArco.
     */
    final void jComboBoxTipoArcoActionPerformed(ActionEvent evt) {
        String nomeTipoSelezionato = (String) jComboBoxTipoArco.getSelectedItem();
        if (nomeTipoSelezionato != null) {
            tipoArco = mapNomiTipiDiArco.get(nomeTipoSelezionato);
        } else {
            tipoArco = null;
        }
    }

    /**
     * Turns one file row into at most one new or updated stop and at most one new arc, reading and
     * then advancing the previous-row fields.
     */
    private void processaRiga(String riga, boolean divisaPerLinea) {
        // -1 keeps trailing empty fields, such as the empty X and Y of a NOT_VALID row.
        String[] stringhe = riga.split(",", -1);
        // Fields used: 3 is the line id, 6 the progressive, 7 the stop name, 8 the technical
        // description, and 10 and 11 are X and Y; other columns are ignored, and a row needs at
        // least 12 fields.
        int progressiva = Integer.parseInt(stringhe[6]);
        String nomeFermata = stringhe[7];
        String descrizioneTecnica = stringhe[8];
        String xStr = stringhe[10];
        String yStr = stringhe[11];
        String idLineaStr = stringhe[3];
        if (divisaPerLinea) {
            nomeFermata = idLineaStr + "|" + nomeFermata;
        }
        // The marker, in the technical description column whether or not stops are split by line,
        // is compared ignoring case. A row carrying it still creates or reuses its stop and still
        // links arcs, but it gets no coordinates and no second-code description.
        boolean fermataNonVincolante = descrizioneTecnica.equalsIgnoreCase("NOT_VALID");
        // Stops are matched only by their name under the first code type, prefixed or not; a name
        // not yet known creates a stop with the selected operator and type.
        if (!mapNomiFermate.containsKey(nomeFermata)) {
            DatiLocalita localita = new DatiLocalita(true);

            localita.idGestore = idGestore;
            localita.setTipo(tipoLocalita);
            // Every new stop gets the first entry of the station load factor list; importa has
            // already checked that the list is not empty.
            localita.setStationLoadFactor(interfacciaOrario.getCatalog().getStationLoadFactors().getElenco().get(0));
            localita.setDescrizione(tipoCodice1, nomeFermata);
            if (!fermataNonVincolante) {
                if (divisaPerLinea) {
                    localita.setDescrizione(tipoCodice2, idLineaStr + "|" + descrizioneTecnica);
                } else {
                    localita.setDescrizione(tipoCodice2, descrizioneTecnica);
                }
                // X and Y must parse as numbers here; the empty fields of a NOT_VALID row would
                // not, and that case skips this block.
                Coordinate coordinate = converti(new Coordinate(Double.parseDouble(xStr), Double.parseDouble(yStr)));
                // The converted coordinate is in radians and is turned into degrees here, e.g.
                // PI/4 becomes 45.0. As elsewhere in the program, Y is the latitude and X the
                // longitude.
                localita.latitudine = coordinate.getY() / Math.PI * 180;
                localita.longitudine = coordinate.getX() / Math.PI * 180;
            }

            // Adding the stop gives it its id.
            if (interfacciaOrario.getRete().aggiungiLocalita(localita) == ValidationResult.OK) {
                localitaAggiunte++;
            }
            // The name is mapped whatever the add returned, so later rows reuse this locality's id
            // instead of creating the stop again.
            mapNomiFermate.put(nomeFermata, localita.idLocalita);

        } else {
            // An existing stop is completed only while its name is not in nomiFermateValidi and
            // the row is valid; the name is then added, so later rows for it skip this branch. A
            // stop first created from a NOT_VALID row gets its coordinates here from the next
            // valid row with its name.
            if (!nomiFermateValidi.contains(nomeFermata) && !fermataNonVincolante) {
                nomiFermateValidi.add(nomeFermata);
                int idFermata = mapNomiFermate.get(nomeFermata);
                DatiLocalita localita = interfacciaOrario.getData().getLocalities().get(idFermata);
                localita.idGestore = idGestore;
                localita.setTipo(tipoLocalita);
                // Here the second-code description is the technical description alone, without the
                // line prefix used for new stops.
                localita.setDescrizione(tipoCodice2, descrizioneTecnica);
                Coordinate coordinate = converti(new Coordinate(Double.parseDouble(xStr), Double.parseDouble(yStr)));
                localita.latitudine = coordinate.getY() / Math.PI * 180;
                localita.longitudine = coordinate.getX() / Math.PI * 180;
                // The changed locality is passed back to the network; updates, unlike additions,
                // are not counted.
                interfacciaOrario.getRete().aggiornaLocalita(localita);

            }
        }
        // Either branch above leaves the name in the map, so this lookup has a value to unbox.
        int idFermata = mapNomiFermate.get(nomeFermata);
        // consecutive progressives link the previous stop to this one
        if (progressivaPrecedente + 1 == progressiva) {
            // Rows with progressives 4 and 5 for stops A and B give an arc named "A - B" from A to
            // B; progressives 4 then 6, or 5 then 5, give none. The reverse "B - A" is a different
            // name and so a different arc.
            String nomeArco = nomeFermataPrecedente + " - " + nomeFermata;
            if (!mapNomiArchi.containsKey(nomeArco)) {
                DatiArco arco = new DatiArco(true);
                arco.idGestore = idGestore;
                arco.setTipo(tipoArco);
                // Every imported arc gets the fixed length 1000, since none of the row fields used
                // carries a distance.
                arco.lunghezza = 1000;
                arco.idLocalitaProvenienza = idFermataPrecedente;
                arco.idLocalitaDestinazione = idFermata;
                arco.setDescrizione(tipoCodice1, nomeArco);
                if (interfacciaOrario.getRete().aggiungiArco(arco) == ValidationResult.OK) {
                    archiAggiunti++;
                }
                // The arc is mapped even when the add was refused, so the same pair is not tried
                // again in this import.
                mapNomiArchi.put(nomeArco, arco.idArco);

            }
        }

        // Every row becomes the previous row whether or not it linked, so after a gap in the
        // progressives a new chain starts from this stop.
        progressivaPrecedente = progressiva;
        idFermataPrecedente = idFermata;
        nomeFermataPrecedente = nomeFermata;

    }

    // Unprojects zone 2 coordinates, then shifts them from the ED50 datum
    private Coordinate converti(Coordinate coordinate) {
        // Converts one projected X/Y pair to a WGS84 coordinate; the projection and datum objects
        // are built anew on every call, which is once per converted row.
        int zone = 2;
        GaussBoagaProjection euclideanProjection = new GaussBoagaProjection();
        euclideanProjection.setZone(zone);
        Coordinate coordinate1 = euclideanProjection.unproject(coordinate);
        Datum datum = new Datum("ED50", Ellipsoid.international1909(), -87.0, -98.0, -121.0, 0.0, 0.0, 0.0);
        return datum.toWgs84(coordinate1);
    }

    /**
     * The four overrides below have empty bodies, so printing, saving, refresh notices and
     * save-button updates do nothing in this frame.
     */
    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Stores the window state and the IDs of both selected code types, which caricaDati reads back
     * the next time the frame opens.
     */
    private void salvaDati() {
        Map m = TrenoMain.defaultData.sections.get(nomeModulo);
        WindowPlacement.saveWindowState(this, m);

        m.put("TipoCodice1", tipoCodiceComboModel1.getSelectedItem().getID());
        m.put("TipoCodice2", tipoCodiceComboModel2.getSelectedItem().getID());

    }

    /**
     * Creates the module section on first use, since importa and the close handlers later read it
     * without checking, then restores the window and the code-type selections from it.
     */
    private void caricaDati() {
        if (!TrenoMain.defaultData.sections.containsKey(nomeModulo)) {
            TrenoMain.defaultData.sections.put(nomeModulo, new HashMap<>());
        }
        Map m = TrenoMain.defaultData.sections.get(nomeModulo);
        WindowPlacement.restoreWindow(this, m);

        // A missing entry gives id 0; both code types use this default.
        int idTipoCodice1 = (Integer) m.getOrDefault("TipoCodice1", 0);
        tipoCodiceComboModel1.selectById(idTipoCodice1);
        // The selection may be unchanged (no event), so the dependent combos are filled here.
        jComboBoxTipiCodice1ActionPerformed(null);

        // The second code type is copied into its field directly, as no dependent combo needs
        // refreshing.
        int idTipoCodice2 = (Integer) m.getOrDefault("TipoCodice2", 0);
        tipoCodiceComboModel2.selectById(idTipoCodice2);
        tipoCodice2 = tipoCodiceComboModel2.getSelectedItem();

    }

    /**
     * Closes through the base frame, stores the selections, calls TimetableFactory.isEditable with
     * this frame and disposes it; of the close paths, only this one saves the code types.
     */
    @Override
    public void close() {
        super.closeTrenoFrame();
        this.salvaDati();
        TimetableFactory.isEditable(this);
        this.dispose();
    }

    /**
     * Replaces each placeholder text set in initComponents with the localized one, including the
     * Cancel text already set in the constructor.
     */
    private void caricaTesti() {
        this.setTitle(testi.getString("ImportaInfrastrutturaTT.titolo"));
        jLabelTipoCodice1.setText(testi.getString("ImportaInfrastrutturaTT.tipoCodice1"));
        jLabelTipoCodice2.setText(testi.getString("ImportaInfrastrutturaTT.tipoCodice2"));
        jLabelTipoLocalita.setText(testi.getString("ImportaInfrastrutturaTT.tipoLocalita"));
        jLabelGestore.setText(testi.getString("ImportaInfrastrutturaTT.gestore"));
        jLabelTipoArco.setText(testi.getString("ImportaInfrastrutturaTT.tipoArco"));
        jButtonAnnulla.setText(testi.getString("ImportaInfrastrutturaTT.annulla"));
        jButtonApri.setText(testi.getString("ImportaInfrastrutturaTT.importa"));
        jCheckBoxDivisaPerLinea.setText(testi.getString("ImportaInfrastrutturaTT.divisiPerLinea"));
    }

    /**
     * Lists the operator names for the first code type, sorted without regard to case; nothing is
     * listed while no code type is selected.
     */
    private void aggiornaGestori() {
        jComboBoxGestore.removeAllItems();
        if (tipoCodice1 != null) {
            // A case-insensitive set both sorts the names and merges those that differ only in
            // case, e.g. of "Bus" and "BUS" only the first one met is kept.
            Set<String> nomi = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (String nome : gestori.getNomi(tipoCodice1.getID())) {
                nomi.add(nome);
            }
            for (String nome : nomi) {
                // Adding to the emptied combo selects the first sorted name, so an operator is
                // chosen as soon as any exists.
                jComboBoxGestore.addItem(nome);
            }
        }
    }

    /**
     * Rebuilds the name-to-type map and the combo for the current first code type; the map keeps
     * every exact description, while the combo shows one entry per case-insensitive name.
     */
    private void aggiornaTipiDiLocalita() {
        mapNomiTipiDiLocalita = new HashMap<String, IDatiTipoDiLocalita>();
        jComboBoxTipoLocalita.removeAllItems();
        if (tipoCodice1 != null) {
            Set<String> nomi = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (IDatiTipoDiLocalita tipo : interfacciaOrario.getCatalog().getTipiDiLocalita().getElenco()) {
                String descrizione = tipo.getDescrizione(tipoCodice1);
                mapNomiTipiDiLocalita.put(descrizione, tipo);
                nomi.add(descrizione);
            }
            for (String nome : nomi) {
                jComboBoxTipoLocalita.addItem(nome);
            }
        }
    }

    /**
     * The same rebuild for arc types, feeding the map used by jComboBoxTipoArcoActionPerformed.
     */
    private void aggiornaTipiDiArco() {
        mapNomiTipiDiArco = new HashMap<>();
        jComboBoxTipoArco.removeAllItems();
        if (tipoCodice1 != null) {
            Set<String> nomi = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (IDatiTipoDiArco tipo : interfacciaOrario.getCatalog().getTipiDiArco().getElenco()) {
                String descrizione = tipo.getDescrizione(tipoCodice1);
                mapNomiTipiDiArco.put(descrizione, tipo);
                nomi.add(descrizione);
            }
            for (String nome : nomi) {
                jComboBoxTipoArco.addItem(nome);
            }
        }
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonApri;
    private javax.swing.JCheckBox jCheckBoxDivisaPerLinea;
    private javax.swing.JComboBox<String> jComboBoxGestore;
    private javax.swing.JComboBox jComboBoxTipiCodice1;
    private javax.swing.JComboBox jComboBoxTipiCodice2;
    private javax.swing.JComboBox<String> jComboBoxTipoArco;
    private javax.swing.JComboBox<String> jComboBoxTipoLocalita;
    private javax.swing.JLabel jLabelGestore;
    private javax.swing.JLabel jLabelTipoArco;
    private javax.swing.JLabel jLabelTipoCodice1;
    private javax.swing.JLabel jLabelTipoCodice2;
    private javax.swing.JLabel jLabelTipoLocalita;
}
