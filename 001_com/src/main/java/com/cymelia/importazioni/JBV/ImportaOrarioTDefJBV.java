/*
 * Reads a TDEF file line by line on a ThreadImportazione, builds a routed train for each BID block
 * and stores it through InterfacciaOrario. EntryTDEFFactory turns each line into a BID, THD or TSP
 * entry using the chosen code type and the optional category lookup. carica groups the entries per
 * train, and salvaTreno completes the route with RoutePlanner, interpolates times and sets
 * classification, number and running days. Problems are collected as warnings, written to the
 * optional log file and counted in the status label. The thread field blocks a second start and
 * stops close from disposing the window while it runs.
 */
package com.cymelia.importazioni.JBV;

import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Importa l'orario pianificato da un file TDEF (righe separate da tabulazioni, interpretate da
 * EntryTDEFFactory). Un file di lookup facoltativo ("chiave;categoria" per riga) traduce le
 * categorie del file in quelle dello scenario.
 */
public class ImportaOrarioTDefJBV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key under which the last chosen directory is kept in TrenoMain.defaultData.datiModuli,
     * shared by all three file choosers.
     */
    private static final String nomeModulo = "ImportaOrarioTDefJBV";

    private final TrenoBase trenoBase;
    private final InterfacciaOrario interfacciaOrario;
    private final ResourceBundle testi;
    private final TipoCodiceComboBox tipoCodiceModel;
    /**
     * Running import thread or null; carica resets it in its finally block.
     */
    private ThreadImportazione thread;

    private JTextField jTextFieldRuteplan;
    private JTextField jTextFieldLookup;
    private JTextField jTextFieldLogFile;
    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
    private JButton jButtonApriRuteplan;
    private JButton jButtonApriLookup;
    private JButton jButtonApriLogFile;
    private JButton jButtonOK;
    private JButton jButtonAnnulla;
    private JLabel jLabelStato;

    public ImportaOrarioTDefJBV(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        testi = ResourceBundle.getBundle("com.cymelia.importazioni.JBV.testi", TrenoMain.lingua);
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getTipiCodice().getElenco());
        initComponents();
    }

    private void initComponents() {
        // The close box goes through formWindowClosing to close, which refuses while an import
        // runs.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(testi.getString("ImportaOrarioTDefJBV.titolo"));
        jTextFieldRuteplan = new JTextField(30);
        jTextFieldLookup = new JTextField(30);
        jTextFieldLogFile = new JTextField(30);
        jComboBoxTipoCodice = new JComboBox<>(tipoCodiceModel);
        jButtonApriRuteplan = new JButton("...");
        jButtonApriLookup = new JButton("...");
        jButtonApriLogFile = new JButton("...");
        jButtonOK = new JButton(testi.getString("ImportaOrarioTDefJBV.ok"));
        jButtonAnnulla = new JButton(testi.getString("ImportaOrarioTDefJBV.annulla"));
        jLabelStato = new JLabel(" ");
        addWindowListener(new ImportaOrarioTDefJBVClosure(this));
        jButtonAnnulla.addActionListener(new ImportaOrarioTDefJBVClosure2(this));
        jButtonApriRuteplan.addActionListener(new ImportaOrarioTDefJBVClosure3(this));
        jButtonOK.addActionListener(new ImportaOrarioTDefJBVClosure4(this));
        jButtonApriLookup.addActionListener(new ImportaOrarioTDefJBVClosure5(this));
        jButtonApriLogFile.addActionListener(new ImportaOrarioTDefJBVClosure6(this));

        JPanel p = new JPanel(new GridLayout(0, 3, 6, 4));
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        p.add(new JLabel(testi.getString("ImportaOrarioTDefJBV.fileTDef")));
        p.add(jTextFieldRuteplan);
        p.add(jButtonApriRuteplan);
        p.add(new JLabel(testi.getString("ImportaOrarioTDefJBV.fileLookup")));
        p.add(jTextFieldLookup);
        p.add(jButtonApriLookup);
        p.add(new JLabel(testi.getString("ImportaOrarioTDefJBV.fileLog")));
        p.add(jTextFieldLogFile);
        p.add(jButtonApriLogFile);
        p.add(new JLabel(testi.getString("ImportaOrarioTDefJBV.tipoCodice")));
        p.add(jComboBoxTipoCodice);
        p.add(new JLabel());
        p.add(jLabelStato);
        p.add(jButtonOK);
        p.add(jButtonAnnulla);
        getContentPane().add(p);
        pack();
    }

    private void scegliFile(JTextField campo, boolean salvataggio) {
        JFileChooser fc = new JFileChooser();
        // The remembered directory is the parent of the last file chosen in any of the three
        // fields, stored as a File.
        Object dir = TrenoMain.defaultData.datiModuli.containsKey(nomeModulo) ? TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory") : null;
        if (dir != null) {
            fc.setCurrentDirectory((File) dir);
        }
        // The log file uses a save dialog so that a new name can be typed.
        int r = salvataggio ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
        if (r == JFileChooser.APPROVE_OPTION) {
            campo.setText(fc.getSelectedFile().getAbsolutePath());
            if (!TrenoMain.defaultData.datiModuli.containsKey(nomeModulo)) {
                TrenoMain.defaultData.datiModuli.put(nomeModulo, new HashMap<>());
            }
            TrenoMain.defaultData.datiModuli.get(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
        }
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {
        close();
    }

    final void jButtonApriRuteplanActionPerformed(ActionEvent evt) {
        scegliFile(jTextFieldRuteplan, false);
    }

    final void jButtonApriLookupActionPerformed(ActionEvent evt) {
        scegliFile(jTextFieldLookup, false);
    }

    final void jButtonApriLogFileActionPerformed(ActionEvent evt) {
        scegliFile(jTextFieldLogFile, true);
    }

    final void jButtonOKActionPerformed(ActionEvent evt) {
        // No start while a thread runs or without a TDEF path; lookup and log are optional.
        if (thread != null || jTextFieldRuteplan.getText().trim().isEmpty()) {
            return;
        }
        jButtonOK.setEnabled(false);
        thread = new ThreadImportazione(this);
        thread.start();
    }

    /**
     * Lookup "chiave;categoria" (una coppia per riga); null se nessun file e' indicato.
     */
    private Map<String, String> leggiLookup() throws IOException {
        String nome = jTextFieldLookup.getText().trim();
        if (nome.isEmpty()) {
            // No lookup file gives null, not an empty map, and that null goes straight to
            // EntryTDEFFactory.
            return null;
        }
        Map<String, String> lookup = new HashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(nome), StandardCharsets.UTF_8))) {
            String riga;
            while ((riga = r.readLine()) != null) {
                // The -1 limit keeps empty trailing fields; lines with fewer than two fields or an
                // empty key are skipped, later duplicates overwrite earlier ones, and text after a
                // second ";" is ignored, so "K1;Regional;x" maps K1 to Regional.
                String[] c = riga.split(";", -1);
                if (c.length >= 2 && !c[0].trim().isEmpty()) {
                    lookup.put(c[0].trim(), c[1].trim());
                }
            }
        }
        return lookup;
    }

    /**
     * Legge il file TDEF: un BID apre un treno, il THD principale ne da' categoria e giornate, i
     * TSP le fermate; il treno si salva al BID successivo o a fine file.
     */
    void carica() {
        List<String> avvisi = new ArrayList<>();
        int salvati = 0;
        try {
            // The lookup is read before the TDEF file is opened, so an unreadable lookup file ends
            // the import with its message as the only warning.
            EntryTDEFFactory factory = new EntryTDEFFactory(trenoBase, interfacciaOrario,
                    tipoCodiceModel.getSelectedItem(), leggiLookup());
            RoutePlanner umpt = new RoutePlanner(interfacciaOrario);
            // State of the train being collected: its number from the last BID, its chosen header
            // and its stops.
            String numero = null;
            EntryTDEFFactory.THD testata = null;
            LinkedList<TDefPercorsoLocalita> percorso = new LinkedList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(jTextFieldRuteplan.getText().trim()), StandardCharsets.UTF_8))) {
                String riga;
                while (true) {
                    riga = r.readLine();
                    // One extra pass with riga null flushes the last train at end of file.
                    EntryTDEFFactory.EntryTDEF e = riga == null ? null : factory.parse(riga, avvisi);
                    if (riga == null || e instanceof EntryTDEFFactory.BID) {
                        // A train is saved only with both a number and a header, so a block whose
                        // THDs are all cancellations is dropped without a warning.
                        if (numero != null && testata != null
                                && salvaTreno(umpt, factory, numero, testata, percorso, avvisi)) {
                            salvati++;
                        }
                        if (riga == null) {
                            break;
                        }
                        // The number is read from the factory right after it parsed this BID line.
                        numero = factory.numero;
                        testata = null;
                        percorso = new LinkedList<>();
                    } else if (e instanceof EntryTDEFFactory.THD) {
                        EntryTDEFFactory.THD thd = (EntryTDEFFactory.THD) e;
                        // The first non-cancellation THD is kept until a principal one replaces
                        // it; with headers plain, principal, plain, the principal one wins.
                        if (!thd.isCancellazione && (testata == null || thd.isPrincipale)) {
                            testata = thd;
                        }
                    } else if (e instanceof EntryTDEFFactory.TSP) {
                        EntryTDEFFactory.TSP tsp = (EntryTDEFFactory.TSP) e;
                        TDefPercorsoLocalita pl = new TDefPercorsoLocalita();
                        pl.idLocalita = tsp.idLocalita;
                        pl.oraArrivo = tsp.oraArrivo;
                        pl.oraPartenza = tsp.oraPartenza;
                        // A stop with only one of the two times counts as a pass, not a halt.
                        pl.ferma = tsp.oraArrivo != null && tsp.oraPartenza != null;
                        pl.idBinarioPiazzamento = tsp.idBinarioPiazzamento;
                        percorso.add(pl);
                    }
                }
            }
            // Reached only when the whole file was read; an I/O or runtime failure skips this save
            // and adds its message to the warnings.
            interfacciaOrario.salva();
        } catch (IOException | RuntimeException ex) {
            avvisi.add(ex.getMessage());
        } finally {
            // Runs on the import thread after both success and failure; clearing thread last lets
            // close and OK work again.
            scriviLog(avvisi);
            jLabelStato.setText(MessageFormat.format(testi.getString("ImportaOrarioTDefJBV.completato"), salvati, avvisi.size()));
            jButtonOK.setEnabled(true);
            thread = null;
        }
    }

    private boolean salvaTreno(RoutePlanner umpt, EntryTDEFFactory factory, String numero, EntryTDEFFactory.THD testata,
            LinkedList<TDefPercorsoLocalita> percorso, List<String> avvisi) {
        // Fewer than two stops cannot make a route, and such a train is skipped with no warning.
        if (percorso.size() < 2) {
            return false;
        }
        try {
            LinkedList<DatiPercorsoLocalita> datiPercorso = new LinkedList<>();
            for (TDefPercorsoLocalita tdpl : percorso) {
                DatiPercorsoLocalita dpl;
                // The first stop starts the route as a departure; each later one is reached
                // through completePath, after which the last element of the route is taken as that
                // stop.
                if (datiPercorso.isEmpty()) {
                    dpl = new DatiPercorsoLocalita();
                    dpl.idLocalita = tdpl.idLocalita;
                    dpl.tipoPassaggio = TipoPassaggio.PARTENZA;
                    datiPercorso.addLast(dpl);
                } else {
                    // completePath is asked for the path with the fewest arcs; any result other
                    // than OK drops the whole train with a warning naming its number.
                    if (umpt.completePath(datiPercorso, tdpl.idLocalita, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null) != RouteResult.OK) {
                        avvisi.add(MessageFormat.format(testi.getString("ImportaOrarioTDefJBV.percorsoImpossibile"), numero));
                        return false;
                    }
                    dpl = datiPercorso.getLast();
                    dpl.orarioInterpolato = false;
                    dpl.tipoPassaggio = tdpl.ferma ? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO;
                }
                // A missing time falls back on the other one, so a stop with only a departure at
                // 28800 s gets 28800 for both arrival and departure.
                dpl.oraArrivo = tdpl.oraArrivo != null ? tdpl.oraArrivo : tdpl.oraPartenza;
                dpl.oraPartenza = tdpl.oraPartenza != null ? tdpl.oraPartenza : tdpl.oraArrivo;
                dpl.idBinarioPiazzamento = tdpl.idBinarioPiazzamento;
            }
            // The last stop becomes the arrival and loses its departure time, whatever the file
            // gave.
            DatiPercorsoLocalita ultima = datiPercorso.getLast();
            ultima.tipoPassaggio = TipoPassaggio.ARRIVO;
            ultima.oraPartenza = null;
            // Times along the completed route are filled in before the train is created.
            TravelTimeInterpolator.interpolateRoute(interfacciaOrario, datiPercorso, false);

            TrenoRiferimento tr = interfacciaOrario.getTreni().nuovoTreno();
            interfacciaOrario.getTreni().setClassifica(tr, testata.idClassifica);
            interfacciaOrario.getTreni().setPercorso(tr, datiPercorso);
            interfacciaOrario.getTreni().setNumeroTreno(tr, numero);
            // Le giornate del file partono da primaGiornataFile rispetto all'inizio dello scenario.
            boolean[] giornate = new boolean[trenoBase.scenario.durata];
            // Days outside the scenario are dropped: with primaGiornataFile -2 and five file days,
            // file days 0 and 1 fall before the scenario and days 2 to 4 become scenario days 0 to
            // 2.
            for (int i = 0; i < testata.periodicita.length; i++) {
                int g = factory.primaGiornataFile + i;
                if (g >= 0 && g < giornate.length) {
                    giornate[g] = testata.periodicita[i];
                }
            }
            // All running days go into a single periodicity entry.
            interfacciaOrario.getTreni().setPeriodicita(tr, Arrays.asList(new DatiPeriodicitaTreno(tr, 1, giornate)));
            interfacciaOrario.getTreni().aggiornaTreno(tr);
            return true;
        } catch (Exception ex) {
            avvisi.add(numero + ": " + ex.getMessage());
            return false;
        }
    }

    private void scriviLog(List<String> avvisi) {
        String nome = jTextFieldLogFile.getText().trim();
        // Without a log path the warnings are only counted in the status label.
        if (nome.isEmpty()) {
            return;
        }
        // FileWriter overwrites any existing file, one warning per line.
        try (BufferedWriter w = new BufferedWriter(new FileWriter(nome))) {
            for (String a : avvisi) {
                w.write(a);
                w.newLine();
            }
        } catch (IOException ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("ImportaOrarioTDefJBV.titolo"), 0);
        }
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Closing is ignored while the import thread runs.
        if (thread != null) {
            return;
        }
        super.closeTrenoFrame();
        TimetableFactory.isEditable(this);
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Thread usato per la funzione di importazione
     */
    static class ThreadImportazione extends Thread {
        ImportaOrarioTDefJBV iotd;

        public ThreadImportazione(ImportaOrarioTDefJBV iotd) {
            this.iotd = iotd;
        }

        @Override
        public void run() {
            iotd.carica();
        }
    }
}
