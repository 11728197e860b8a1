/*
 * Imports planned train runs from a semicolon-separated file into the timetable. Each block of
 * consecutive rows sharing a family name becomes one timetable family. The window collects a file
 * path and a code type; the Carica button starts a ThreadImportazione whose run calls carica and
 * then sblocca. carica translates the file's location, line, track, category and composition codes
 * into IDs through the chosen code type, builds each family's stop list with RoutePlanner, and
 * writes it through interfacciaOrario when the family name changes or the file ends. Window
 * placement and the last chosen directory live in this module's entry of
 * TrenoMain.defaultData.impostazioniModuli.
 */
package com.cymelia.importazioni.prorail;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class ImportaPianificatoProrail extends BaseFrame implements
        AscoltatoreDati, DocumentHandle {

    /**
     * Key of this window's settings map in impostazioniModuli, used by the constructor for window
     * placement and "TipoCodice" and by the Apri handler for "Directory".
     */
    private static final String NOME_MODULO = "ImportaPianificatoProRail";
    private JButton jButtonAnnulla;
    private JButton jButtonApri;
    private JButton jButtonImporta;
    private JComboBox<String> jComboBoxTipoCodice;
    private PlaceholderTextField placeHolderNomeFile;
    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    /**
     * Non-null while an import is running; the Carica handler ignores clicks until run clears it
     * at the end.
     */
    ThreadImportazione threadImportazione;
    /**
     * Code type that translates the file's codes to IDs; carica re-reads it from the combo before
     * importing, so values set elsewhere only matter until then.
     */
    private IDatiTipoCodice tipoCodice;

    /**
     * Builds only the widgets: interfacciaOrario stays null and the combo stays empty, so a Carica
     * click returns at carica's empty-selection check before the interface is used.
     */
    public ImportaPianificatoProrail() {
        initComponents();
    }

    public ImportaPianificatoProrail(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        // The interface obtained here for this window is released in close().
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        initComponents();
        aggiornaTipiCodice();

        // The module's settings map is created before it is read, so the later
        // get(NOME_MODULO).get("Directory") in the Apri handler finds a map instead of null.
        if (!TrenoMain.defaultData.impostazioniModuli.containsKey(NOME_MODULO)) {
            TrenoMain.defaultData.impostazioniModuli.put(NOME_MODULO,
                    new HashMap<String, Object>());
        }
        Map<String, Object> settings = TrenoMain.defaultData.impostazioniModuli
                .get(NOME_MODULO);
        WindowPlacement.restoreWindow(this, settings);

        // Starts from the registry's default code type. If a stored "TipoCodice" ID matches a
        // known type, selecting that type's description fires the combo listener, which replaces
        // tipoCodice with that type.
        tipoCodice = interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault();
        Integer id = (Integer) settings.getOrDefault("TipoCodice", null);
        if (id != null) {
            for (IDatiTipoCodice t : interfacciaOrario.getAnagrafiche().getTipiCodice()
                    ) {
                if (t.getID() == id) {
                    jComboBoxTipoCodice.setSelectedItem(t.getDescrizione());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jComboBoxTipoCodice = new JComboBox<>();
        placeHolderNomeFile = new PlaceholderTextField();
        jButtonApri = new JButton();
        jButtonImporta = new JButton();
        jButtonAnnulla = new JButton();

        // The title-bar close is routed to close(), so the interface is released before dispose,
        // just as with Annulla.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jComboBoxTipoCodice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTipoCodiceActionPerformed(evt);
            }
        });

        jButtonApri.setText("Apri");
        jButtonApri.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApriActionPerformed(evt);
            }
        });

        jButtonImporta.setText("Carica");
        jButtonImporta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportaActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("Annulla");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        // The file field and Apri share the top row, the code-type combo sits below at a fixed
        // 130-pixel width, and Carica and Annulla are pushed apart by a stretchable gap on the
        // bottom row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(placeHolderNomeFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonApri))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButtonImporta)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 229, Short.MAX_VALUE)
                                                .addComponent(jButtonAnnulla))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(placeHolderNomeFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonApri))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonImporta)
                                        .addComponent(jButtonAnnulla))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    /**
     * A null selection, as in an empty combo, leaves tipoCodice unchanged; otherwise the
     * description is turned back into a type through the registry.
     */
    final void jComboBoxTipoCodiceActionPerformed(java.awt.event.ActionEvent evt) {
        if (jComboBoxTipoCodice.getSelectedItem() == null) {
            return;
        }
        tipoCodice = interfacciaOrario.getAnagrafiche()
                .getRegistroTipiCodice().cercaPerDescrizione((String) jComboBoxTipoCodice
                        .getSelectedItem());

    }

    /**
     * Offers only .csv files, one at a time, and starts in the last saved directory. On approval
     * the full path goes into the text field and its parent directory is saved for next time.
     * Cancelling changes neither.
     */
    final void jButtonApriActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("csv"));
        if (TrenoMain.defaultData.impostazioniModuli.get(NOME_MODULO).get("Directory") != null) {
            fileChooser.setCurrentDirectory(
                    (File) TrenoMain.defaultData.impostazioniModuli.get(NOME_MODULO)
                            .get("Directory"));
        }
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            placeHolderNomeFile.setText(fileChooser.getSelectedFile().getPath());
            TrenoMain.defaultData.impostazioniModuli.get(NOME_MODULO).put("Directory",
                    fileChooser.getSelectedFile().getParentFile());
        }
    }

    /**
     * Allows at most one import at a time: a click while threadImportazione is set does nothing.
     */
    final void jButtonImportaActionPerformed(java.awt.event.ActionEvent evt) {
        if (threadImportazione != null) {
            return;
        }
        threadImportazione = new ThreadImportazione(this);
        threadImportazione.start();
    }

    /**
     * Runs the import off the event thread. sblocca and the clearing of threadImportazione follow
     * carica even when carica returns early or has caught an exception.
     */
    class ThreadImportazione extends Thread {

        ImportaPianificatoProrail importaDaProrail;

        public ThreadImportazione(ImportaPianificatoProrail importaDaProrail) {
            super();
            this.importaDaProrail = importaDaProrail;
        }

        @Override
        public void run() {
            importaDaProrail.carica();
            ImportaPianificatoProrail.this.sblocca();
            ImportaPianificatoProrail.this.threadImportazione = null;
        }
    }

    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {
        close();
    }

    /**
     * Fills the combo with the description of every code type; those descriptions are what the
     * combo listener and carica later look up with cercaPerDescrizione.
     */
    private void aggiornaTipiCodice() {
        jComboBoxTipoCodice.removeAllItems();
        for (IDatiTipoCodice tipoCodice : interfacciaOrario
                .getAnagrafiche().getTipiCodice()) {
            jComboBoxTipoCodice.addItem(tipoCodice.getDescrizione());
        }
    }

    /**
     * These interface callbacks do nothing in this window.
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

    /**
     * Releases the interface obtained in the constructor, then disposes the window; reached from
     * Annulla and from the title-bar close.
     */
    @Override
    public void close() {
        TimetableFactory.release(this);
        dispose();
    }

    /**
     * Keeps one family open at a time. A row with the open family's name extends its path, while a
     * new name, or the file's last row, writes the open family and then opens a new one from the
     * current row. Returns before reading anything if the combo has no selection, the path field
     * is blank, or the file does not exist.
     */
    final void carica() {
        BufferedReader reader = null;
        try {

            setInCaricamento("Loading");
            setIndeterminate(true);
            if (jComboBoxTipoCodice.getSelectedItem() == null) {
                return;
            }
            tipoCodice = interfacciaOrario.getAnagrafiche().getRegistroTipiCodice()
                    .cercaPerDescrizione(jComboBoxTipoCodice.getSelectedItem()
                            .toString());

            String sNomeFile = placeHolderNomeFile.getText().trim();
            if (sNomeFile.isEmpty()) {
                return;
            }

            if (!new File(sNomeFile).exists()) {
                return;
            }

            // The first line skips the rigaImportabile filter, so a header line lands here and is
            // dropped by the column-count or location checks below.
            reader = new BufferedReader(new FileReader(sNomeFile));
            String riga = reader.readLine();
            String famigliaCorrente = null;
            int idCategoria = 0;
            IDatiComposizione composizione = null;
            RoutePlanner routePlanner = new RoutePlanner(interfacciaOrario);
            // Maps the chosen type's location codes to location IDs; rows whose code is not in
            // this map are skipped.
            Map<String, Integer> mapIdLocalita = interfacciaOrario.getRete()
                    .getMappaCodiciLocalita(tipoCodice.getID());

            /* Creazione mappa codici linea */
            Map<String, Integer> mapIdLinea = new HashMap<>();
            // When several arcs share a line code, the last arc visited sets the ID. Arcs lacking
            // a code or a line ID are left out, so a row with an unknown line code passes a null
            // line to aggiungiTappa.
            for (DatiArco arco : interfacciaOrario.getRete().getArchi()
                    .values()) {
                String codiceLinea = arco.getDescrizione(tipoCodice);
                if (codiceLinea != null && arco.idLinea != null) {
                    mapIdLinea.put(codiceLinea, arco.idLinea);
                }
            }

            HourMinuteSecondFormat oraMinutoSecondoFormatter = new HourMinuteSecondFormat();
            // Stops of the family being built: null until the first usable row, then a fresh list
            // each time a family opens.
            LinkedList<DatiFamigliaPercorsoLocalita> familyPath = null;

            while (riga != null) {
                String[] colonne = riga.split(";");
                // The next usable line is read before the current one is processed, so a null riga
                // here means the current row is the last usable one in the file. The check further
                // down relies on this to write out the final family.
                do {
                    riga = reader.readLine();
                } while (riga != null && !rigaImportabile(riga, mapIdLocalita, oraMinutoSecondoFormatter));
                // Only the very first line can fail these checks, because every lookahead line
                // already passed the same tests in rigaImportabile. This matters because skipping
                // a row while riga is null would end the loop without writing the open family.
                if (colonne.length < 8) {
                    continue;
                }
                String famiglia = colonne[0];
                Integer idLocalita = mapIdLocalita.get(colonne[1]);
                String nomeBinario = colonne[2];
                Integer idLinea = mapIdLinea.get(colonne[3]);
                String categoriaTreno = colonne[4];
                String nomeComposizione = colonne[7];

                // A time that fails to parse stays -1, and a missing one takes the other's value.
                // For example, an empty arrival with departure 08:15:00 gives both the departure
                // value, and on a non-first row that counts as a transit.
                int oraArrivo = -1;
                try {
                    oraArrivo = oraMinutoSecondoFormatter.parse(colonne[5]);
                } catch (Exception ignored) {
                }

                int oraPartenza = -1;
                try {
                    oraPartenza = oraMinutoSecondoFormatter.parse(colonne[6]);
                } catch (Exception ignored) {
                }

                if (oraPartenza < 0) {
                    oraPartenza = oraArrivo;
                }
                if (oraArrivo < 0) {
                    oraArrivo = oraPartenza;
                }
                // Both times unusable: the row is skipped.
                if (oraArrivo < 0 || oraPartenza < 0) {
                    continue;
                }

                if (idLocalita == null) {
                    continue;
                }

                // Compares each track's code in the chosen type with column 2, ignoring case. The
                // last match wins, and no match leaves the track null.
                Integer idBinario = null;
                Map<Integer, DatiBinario> mapBinari
                        = interfacciaOrario.getRete().getBinari(
                        idLocalita);
                if (mapBinari != null) {
                    for (DatiBinario binario : mapBinari
                            .values()) {
                        String codiceBinario = binario
                                .getDescrizione(tipoCodice);
                        if (codiceBinario != null && codiceBinario.equalsIgnoreCase(nomeBinario)) {
                            idBinario = binario.idBinario;
                        }
                    }
                }

                // A row continuing the open family: aggiungiTappa extends the path to this
                // location using the arc-count metric and the row's line. The file's times and
                // track are then placed on the path's new last element, marked as not
                // interpolated.
                if (famiglia.equals(famigliaCorrente)) {
                    if (routePlanner.aggiungiTappa(familyPath, idLocalita, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, idLinea) == RouteResult.OK) {
                        DatiFamigliaPercorsoLocalita dati = familyPath.getLast();
                        dati.oraArrivo = oraArrivo;
                        dati.oraPartenza = oraPartenza;
                        dati.orarioInterpolato = false;
                        dati.tipoPassaggio = oraArrivo == oraPartenza ? TipoPassaggio.TRANSITO : TipoPassaggio.FERMATA;
                        dati.setPiazzamento1(idBinario);
                    } else {
                        System.out.println("Famiglia " + famigliaCorrente + " importata tagliata");
                        familyPath = new LinkedList<>();
                    }
                }

                // More rows of this family follow, so keep building. A same-family row that is the
                // file's last, or any row starting a new family, falls through to write the open
                // family.
                if (riga != null && famiglia.equals(famigliaCorrente)) {
                    continue;
                }

                /* Write family */
                if (familyPath != null && familyPath.size()
                        > 1) {
                    // Writes the open family under famigliaCorrente, with the category and
                    // composition found at its first row, since those are updated for the next
                    // family only further down. Paths with fewer than two stops are not written.
                    int oraPartenzaFamiglia = familyPath.getFirst().oraPartenza;
                    int idFamiglia = interfacciaOrario
                            .getFamiglie().creaFamiglia();
                    interfacciaOrario.getFamiglie().setNome(idFamiglia,
                            famigliaCorrente);
                    // Interpolation is applied to familyPath before the path is stored with
                    // setPercorso.
                    TravelTimeInterpolator.interpolateFamilyRoute(interfacciaOrario, familyPath, true, false, false, false);
                    interfacciaOrario.getFamiglie().setPercorso(idFamiglia,
                            familyPath);
                    interfacciaOrario.getFamiglie()
                            .setCategoria(idFamiglia, idCategoria);
                    interfacciaOrario.getFamiglie().setComposizione(idFamiglia,
                            composizione);
                    interfacciaOrario.getFamiglie().setOraPartenza(idFamiglia,
                            oraPartenzaFamiglia);
                    // Each family gets a fixed interval value of 3600 and ten trains, the first
                    // leaving at the first stop's departure time.
                    interfacciaOrario.getFamiglie().setIntervallo(idFamiglia,
                            3600);
                    int nTreni = 10;
                    interfacciaOrario.getFamiglie().setNumeroTreni(idFamiglia,
                            nTreni);
                    try {
                        /* Numera i treni partendo dal numero in coda al nome della famiglia */
                        int p = famigliaCorrente.lastIndexOf("-");
                        // Example: "ABC-100" gives prefix "ABC-" and trains ABC-100, ABC-104 up to
                        // ABC-136. A name without '-' is parsed whole with an empty prefix. A
                        // non-numeric suffix throws before any renaming, leaving the trains'
                        // numbers as they were.
                        int numeroTreno = Integer.parseInt(famigliaCorrente.substring(p + 1));
                        String str = famigliaCorrente.substring(0,
                                p + 1);
                        int intervallo = 4;
                        for (int x = 0; x
                                < nTreni; x++) {
                            TrenoRiferimento trenoRiferimento
                                    = interfacciaOrario.getFamiglie()
                                    .getTreno(idFamiglia, x);
                            interfacciaOrario.getTreni().setNumero(
                                    trenoRiferimento,
                                    str.concat(Integer.toString(numeroTreno
                                                    + intervallo * x)));
                        }
                    } catch (Exception e) {
                    }

                    /* End write family */
                }

                // Reached with zero or one stop, including after a failed aggiungiTappa emptied
                // the path. This is skipped on the first usable row, where familyPath is still
                // null.
                if (familyPath != null
                        && familyPath.size() < 2) {
                    System.out.println("Famiglia " + famigliaCorrente + " non importata");
                }

                /* New family */
                familyPath = new LinkedList<>();
                // The current row opens the next family as its departure stop. When this row is
                // the file's last, the one-stop family is opened but the loop ends without writing
                // or reporting it.
                DatiFamigliaPercorsoLocalita dati = new DatiFamigliaPercorsoLocalita();
                dati.oraArrivo = oraArrivo;
                dati.oraPartenza = oraPartenza;
                dati.tipoPassaggio = TipoPassaggio.PARTENZA;
                dati.idLocalita = idLocalita;
                dati.setPiazzamento1(idBinario);
                familyPath.add(dati);

                /* Set up family */
                famigliaCorrente = famiglia;
                // Category and composition are matched against each item's description in the
                // chosen code type, and the last match wins. With no match, the previous family's
                // values carry over (category 0 and no composition before any match).
                for (IDatiCategoriaTreno cat : interfacciaOrario
                        .getAnagrafiche().getCategorieTreno().getElenco()) {
                    if (Objects.equals(categoriaTreno, cat.getDescrizione(tipoCodice))) {
                        idCategoria = cat.getID();
                    }
                }
                for (IDatiComposizione comp : interfacciaOrario
                        .getAnagrafiche().getComposizioni().getElenco()) {
                    if (Objects.equals(nomeComposizione, comp.getDescrizione(tipoCodice))) {
                        composizione = comp;
                    }
                }
            }

            // Reached only when the whole file was read without an exception; the save result is
            // then shown for the interface.
            reader.close();
            SaveFeedback.showSaveResult(interfacciaOrario, this);

        } catch (Exception ex) {
            // Any exception ends the import with a stack trace; the thread still goes on to
            // sblocca.
            ex.printStackTrace();
        }

    }

    /**
     * Applies the same tests carica uses to skip rows: at least eight columns, a known location
     * code, and at least one of the two times parsing to a non-negative value.
     */
    private static boolean rigaImportabile(String riga, Map<String, Integer> mapIdLocalita,
            HourMinuteSecondFormat formatter) {
        String[] colonne = riga.split(";");
        if (colonne.length < 8 || mapIdLocalita.get(colonne[1]) == null) {
            return false;
        }
        return oraValida(formatter, colonne[5]) || oraValida(formatter, colonne[6]);
    }

    /**
     * A parse exception and a negative result both count as invalid.
     */
    private static boolean oraValida(HourMinuteSecondFormat formatter, String testo) {
        try {
            return formatter.parse(testo) >= 0;
        } catch (Exception e) {
            return false;
        }
    }
}
