/*
 * Imports actual running times from a semicolon-separated CSV file and stores each one as a
 * difference from the planned time of a train already in the scenario. A Swing window lets the
 * user pick a code type, which chooses which description of each location and arc becomes a lookup
 * key, and open the file. Each line then goes through processaRiga. Consecutive rows with the same
 * train number and day are read as successive stops of one run: the run's first row finds the
 * train by trying "number-suffix" names, and every row compares its times with the train's planned
 * path and writes the differences through DBConnector. State kept between rows (previous train,
 * day, stop index, suffix and path) makes the result depend on row order.
 */
package com.cymelia.importazioni;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * Importa un circolato da CSV Queensland Rail.
 * 
 */
public class ImportaCircolatoQueenslandRail extends BaseFrame implements AscoltatoreDati {

    /**
     * Key of this window's entry in TrenoMain.defaultData.data, which holds the window placement,
     * the selected code type name and the last opened directory.
     */
    private static final String nomeModulo = "ImportaCircolatoQueenslandRail";
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    private DBConnector con;
    /**
     * Maps "number-suffix" names to train ids. It is rebuilt empty for each opened file and filled
     * when a run's first row finds its train.
     */
    private Map<String, Integer> mapNumeriTreni;
    /**
     * Location and arc descriptions under the selected code type, mapped to their ids. When two
     * share a description, the one put later replaces the earlier.
     */
    private Map<String, Integer> mapNomiFermate;
    private Map<String, Integer> mapNomiArchi;
    /**
     * Id of the selected code type. It is -1 until the combo listener resolves a selected name.
     */
    private int idTipoCodice;
    /**
     * Together with the next three fields, this is run state: the stop index, train number and day
     * text of the last row that reached the end of processaRiga, plus the suffix found for the
     * current run.
     */
    private int progressivaPrecedente;
    private String numeroTrenoPrecedente;
    private int suffissoTreno;
    private String giornoPrecedente;
    /**
     * Parses column 0 dates as day, English month abbreviation and two-digit year.
     */
    private SimpleDateFormat sdf;
    private TimeFormatter stf;
    private ParserLogFrame2 log;
    /**
     * Planned stops of the current run's train, read by position progressiva - 1.
     */
    private List<DatiPercorsoLocalita> percorso;
    private InterfacciaOrario interfacciaOrario;
    private JButton jButtonAnnulla;
    private JButton jButtonApriFile;
    private JComboBox<String> jComboBoxTipiCodice;
    private JLabel jLabel1;

    /**
     * Costruttore non utilizzare.
     */
    public ImportaCircolatoQueenslandRail() {
        initComponents();
        this.setIconImage(TrenoMain.trenoNaming.getIcon());
    }

    /**
     * Costruttore vero.
     * 
     * @param parent Il treno padre
     */
    public ImportaCircolatoQueenslandRail(TrenoBase parent) {
        trenoBase = parent;
        // Obtained before the resource checks and released in close() through
        // TimetableFactory.release.
        interfacciaOrario = TimetableFactory.getInstance(parent, this);
        try {
            // The program exits if the bundle is missing or if its VersioneProgramma differs from
            // TrenoMain.versioneProgramma.
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        // When editabile is true, an error is shown and the constructor returns before
        // initComponents, so no components, connector or formats exist for this instance.
        if (parent.scenario.editabile == true) {
            Dialogs.showMessageWithType(parent.trenoMain, testi.getString("Generic.importazioneCircolatoSuBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        initComponents();
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        con = new DBConnector(parent.trenoMain.connection, parent.scenario.idScenario);
        sdf = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
        stf = new TimeFormatter("HH:mm");
        // Clears the designer's placeholder items and then lists the code type names from
        // getMappaTipi.
        jComboBoxTipiCodice.removeAllItems();
        idTipoCodice = -1;
        jComboBoxTipiCodice.removeAllItems();
        for (String s : interfacciaOrario.getTipiCodice().getMappaTipi().keySet()) {
            jComboBoxTipiCodice.addItem(s);
        }
        // Runs last because it selects an item in the filled combo and restores placement on the
        // built window.
        caricaDati();
    }

    /**
     * Salva i dati.
     */
    private void salvaDati() {
        // Expects the map that caricaDati created. It stores the selected type name rather than
        // its id.
        Map m = (Map) TrenoMain.defaultData.data.get(nomeModulo);
        WindowPlacement.saveWindowState(this, m);
        m.put("TipoCodice", jComboBoxTipiCodice.getSelectedItem());
    }

    /**
     * Carica i dati.
     */
    private void caricaDati() {
        if (!TrenoMain.defaultData.data.containsKey(nomeModulo)) {
            TrenoMain.defaultData.data.put(nomeModulo, new HashMap());
        }
        Map m = (Map) TrenoMain.defaultData.data.get(nomeModulo);
        WindowPlacement.restoreWindow(this, m);
        // Selects the saved type name, else the first key of the type map, else null when the map
        // is empty. The combo's action listener then turns the selected name into idTipoCodice.
        jComboBoxTipiCodice.setSelectedItem(m.getOrDefault("TipoCodice", interfacciaOrario.getTipiCodice().getMappaTipi().isEmpty() ? null : interfacciaOrario.getTipiCodice().getMappaTipi().keySet().iterator().next()));
    }

    /**
     * Chiude la finestra.
     */
    public void close() {
        // The state is saved after closeTrenoFrame but before the timetable interface is released
        // and the window is disposed.
        super.closeTrenoFrame();
        salvaDati();
        TimetableFactory.release(this);
        dispose();
    }

    /**
     *  This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jButtonApriFile = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setText("Type name");

        jComboBoxTipiCodice.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxTipiCodice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTipiCodiceActionPerformed(evt);
            }
        });

        jButtonApriFile.setText("Open file");
        jButtonApriFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApriFileActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE).addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup().addComponent(jButtonApriFile).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE).addComponent(jButtonAnnulla))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(jLabel1)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jButtonApriFile).addComponent(jButtonAnnulla)).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void jButtonApriFileActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle("Open Queensland Rail timetable file");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("csv"));
        // Relies on the module map that caricaDati put in defaultData. After approval, the file's
        // parent directory is stored so the next dialog opens there.
        if (TrenoMain.defaultData.data.get(nomeModulo).get("Directory") != null) {
            fc.setCurrentDirectory((File) TrenoMain.defaultData.data.get(nomeModulo).get("Directory"));
        }
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            (TrenoMain.defaultData.data.get(nomeModulo)).put("Directory", fc.getSelectedFile().getParentFile());
            File f = fc.getSelectedFile();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                // mapNumeriTreni starts empty for each file and is filled as the trains are found.
                mapNumeriTreni = new HashMap<>();
                mapNomiFermate = new HashMap<>();
                // Descriptions are looked up under idTipoCodice, so the selected code type decides
                // the keys.
                for (DatiLocalita daz : interfacciaOrario.getRete().getLocalita().values()) {
                    mapNomiFermate.put(daz.mappaDescrizioni.get(idTipoCodice), daz.idLocalita);
                }
                mapNomiArchi = new HashMap<>();
                for (DatiArco darc : interfacciaOrario.getRete().getArchi().values()) {
                    mapNomiArchi.put(darc.mappaDescrizioni.get(idTipoCodice), darc.idArco);
                }
                // Only a starting value: when a new run begins, its stop index is set to 1
                // whatever this holds.
                progressivaPrecedente = -10;
                log = new ParserLogFrame2();
                log.setVisible(true);
                // Rows are handled strictly in file order, because each row's meaning depends on
                // the rows before it.
                String line = br.readLine();
                while (line != null) {
                    processaRiga(line);
                    line = br.readLine();
                }
                br.close();
                // Runs only when every line was read. An IOException skips it and goes to the main
                // logger.
                log.finish();
            } catch (IOException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            }
        }
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {
        close();
    }

    final void jComboBoxTipiCodiceActionPerformed(java.awt.event.ActionEvent evt) {
        String s = (String) jComboBoxTipiCodice.getSelectedItem();
        if (s != null) {
            // A null selection, as while items are removed, leaves the previous id in place.
            idTipoCodice = interfacciaOrario.getTipiCodice().getMappaTipi().get(s);
        }
    }

    private void processaRiga(String riga) {
        // Columns are taken by position: 0 date, 1 train number, 4 actual arrival, 6 actual
        // departure.
        String[] pezzi = riga.split(";");
        try {
            String giorno = pezzi[0];
            // A row whose date cell is the header name "pkdDate" is skipped and leaves the run
            // state unchanged.
            if (giorno.equalsIgnoreCase("pkdDate")) {
                return;
            }
            // SimpleDateFormat reads the month abbreviation in English.
            Date d = sdf.parse(giorno);
            // Day offset of the row from the scenario's dataInizio, as DateUtils2.daysBetween
            // computes it. It is stored with every deviation from this row.
            int idGiorno = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, d);
            String numeroTreno = pezzi[1];
            int progressiva = progressivaPrecedente;
            // The same train on the same day continues the run. For example, three rows of one
            // train on one date get stops 1, 2 and 3, and a change of train or date restarts at 1.
            if (numeroTreno.equals(numeroTrenoPrecedente) && giorno.equals(giornoPrecedente)) {
                progressiva++;
            } else {
                progressiva = 1;
                // cerca il primo suffisso del treno che circola nel primo giorno
                int indice = 0;
                TrenoRiferimento tr = null;
                // indice is incremented before the lookup, so the names tried are "-1", "-2" and
                // so on, up to "-10".
                while (tr == null && indice < 10) {
                    indice++;
                    tr = interfacciaOrario.getTreni().cercaTreno(numeroTreno + "-" + indice);
                    if (tr != null) {
                        LinkedList<DatiPeriodicitaTreno> periodicita = interfacciaOrario.getTreni().getPeriodicita(tr);
                        if (!periodicita.isEmpty()) {
                            boolean[] occorrenze;
                            Integer idServizio = periodicita.getFirst().idServizio;
                            if (idServizio != null) {
                                occorrenze = PeriodicityCalculator.computeDays(interfacciaOrario.getServizi().getServizio(idServizio), trenoBase.scenario, new LinkedList<>(interfacciaOrario.getServizi().getTutti()));
                            } else {
                                occorrenze = periodicita.getFirst().occorrenze;
                            }
                            // Only index 0 of the occurrences, the scenario's first day, is
                            // tested, not idGiorno. A train with an empty periodicity list is
                            // accepted as it is.
                            if (!occorrenze[0]) {
                                tr = null;
                            }
                        }
                    }
                }
                // Any search that ends with indice at 10 is reported as not found, including a
                // match on "-10". Returning leaves the previous-row state unchanged, so later rows
                // of the same train search and log again.
                if (indice >= 10) {
                    log.logMessage("Train " + numeroTreno + " (" + giorno + ") not found");
                    return;
                }
                if (tr == null) {
                    log.logMessage("Train " + numeroTreno + " (" + giorno + ") not found");
                    return;
                }
                // Kept for the later rows of this run, which rebuild the map key from it.
                suffissoTreno = indice;
                mapNumeriTreni.put(numeroTreno + "-" + indice, tr.getIDTreno());
                percorso = interfacciaOrario.getTreni().getPercorso(tr);
            }
            String orarioArrivo = pezzi[4];
            String orarioPartenza = pezzi[6];
            // Stops count from 1, so stop n is element n - 1. A run with more rows than path stops
            // throws here, and that exception is not caught in this method.
            DatiPercorsoLocalita dpl = percorso.get(progressiva - 1);
            Integer ritardoArrivo = null;
            Integer ritardoPartenza = null;
            try {
                // Difference is the parsed actual time minus the planned one. For example, 29700
                // minus a planned 29400 gives 300, meaning later than planned. Any exception
                // leaves the value null, and then no row is written for it.
                ritardoArrivo = stf.parseSecondOfDay(orarioArrivo) - dpl.oraArrivo;
            } catch (Exception ex) {
            }
            try {
                ritardoPartenza = stf.parseSecondOfDay(orarioPartenza) - dpl.oraPartenza;
            } catch (Exception ex) {
            }
            String idTreno = numeroTreno + "-" + suffissoTreno;
            // One object is passed to inserisciScostamento up to twice, first with partenza false
            // for arrival and then with partenza true for departure.
            DatiScostamento ds = new DatiScostamento();
            ds.giornata = idGiorno;
            // The numeric train id comes from mapNumeriTreni by the "number-suffix" key, put there
            // when the run's first row found the train. The key is rebuilt here in the same form.
            ds.idTreno = mapNumeriTreni.get(idTreno);
            ds.passaggio = dpl.passaggio;
            if (ritardoArrivo != null) {
                ds.partenza = false;
                ds.differenza = ritardoArrivo;
                con.inserisciScostamento(ds);
            }
            if (ritardoPartenza != null) {
                ds.partenza = true;
                ds.differenza = ritardoPartenza;
                con.inserisciScostamento(ds);
            }
            // Reached only after a successful row, so skipped rows and rows with a date error do
            // not move the run state.
            progressivaPrecedente = progressiva;
            numeroTrenoPrecedente = numeroTreno;
            giornoPrecedente = giorno;
        } catch (ParseException ex) {
            // A date that does not parse is logged in both the parser window and the main logger,
            // and the row is dropped.
            log.logMessage("Tate/time forma error in line " + riga);
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This window does not react to data refreshes, and the next method does nothing either.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // Non utilizzato
    }

    @Override
    public void aggiornaBottoneSalva() {
        // Non utilizzato
    }
}
