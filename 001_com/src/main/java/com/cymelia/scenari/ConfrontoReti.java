/*
 * Compares the rail network of the scenario open in trenoBase with a second scenario chosen by
 * name, and reports every difference both as report text and as a colour and short comment per
 * locality and arc. confronta drives each run: it loads both scenarios through con, then pairs
 * elements of scenario 2 with elements of scenario 1 whenever they share a description. Once
 * paired, it compares localities, arc layouts, tracks, platforms, default-track matrices, depots,
 * line comments and line progressives. All steps share the instance maps below, and every
 * correspondence map uses the scenario-2 id as key and the scenario-1 id as value. The load steps
 * must therefore run in the order confronta calls them.
 */
package com.cymelia.scenari;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.layoutStazione.Arco;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCommentoLinea;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiRango;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.DatiTipoDiLocalita;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import com.cymelia.fondamentali.BinarioDefault;
import com.cymelia.strutture.DatiTipoDiArco.TipoDiArco;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Objects;

/**
 * Holds the whole state of a comparison in the fields below. Ids of both scenarios share the same
 * maps, so where a map is filled from both scenarios with putAll, a key present in both keeps only
 * the scenario-2 entry.
 */
public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Source of the registry data (ranks, arc types, code types, locality types, station load
     * factors). The constructor and confronta read it.
     */
    private InterfacciaOrario interfacciaOrario;

    /**
     * Localised texts. The constructor loads them and ends the program if the bundle is missing or
     * its version differs from the program's. Every report and graph message is built from keys in
     * this bundle.
     */
    public ResourceBundle testi = null;
    /**
     * Scenario id to scenario name. It is the inverse of con.leggiScenari(), and messages use it
     * to print a scenario's name from idScenario1 or idScenario2.
     */
    TreeMap<Integer, String> mapScenari = null;
    /**
     * Database access built on the main program's connection. Every read of arcs, localities,
     * lines, tracks, platforms, depots and comments goes through it.
     */
    DBConnector con = null;
    /**
     * Set by the constructor when no scenario other than the current one exists. setVisible and
     * close then dispose the frame instead of showing it or saving its placement.
     */
    private boolean chiudiForzatamente = false;
    /**
     * True from the start of ok() until the progress dialog's setVisible call returns. It stops a
     * second Enter or OK from starting a parallel run, and it lets annullaConfronto act only while
     * a run is in progress.
     */
    boolean confrontoAvviato = false;
    JDialogConfrontoReti jDialogConfrontoScenari = null;
    /**
     * Started by ok() and interrupted by annullaConfronto.
     */
    ThreadConfronto tc = null;
    /**
     * The scenario open in trenoBase, fixed at construction. It is scenario 1, and its ids appear
     * as values in every correspondence map.
     */
    Integer idScenario1 = null;
    /**
     * Resolved in ok() from the name selected in the combo box. It is scenario 2, and its ids are
     * the keys of every correspondence map.
     */
    Integer idScenario2 = null;
    /**
     * Counter written to the dialog's progress bar. It advances once for each locality
     * correspondence in each of the two passes in confrontaLocalita().
     */
    int progresso = 0;
    /**
     * Code types by id. Their keys drive the matching of localities, lines and arc descriptions
     * between the scenarios.
     */
    public Map<Integer, DatiTipoCodice> mapTipiCodice = new HashMap<>();
    /**
     * Scenario-2 locality id to the scenario-1 locality id with an equal description, filled in
     * confrontaLocalita(). Several keys may share one value, so reverse lookups scan the entries.
     */
    Map<Integer, Integer> mapCorrispondenzeLocalita = new HashMap<>();
    /**
     * Scenario-2 arc id to scenario-1 arc id, filled by caricaArchi from the locality and line
     * correspondences.
     */
    Map<Integer, Integer> mapCorrispondenzeArchi = new HashMap<>();
    /**
     * Scenario-2 line id to scenario-1 line id, filled by caricaLinee. caricaArchi and the colour
     * choices for unmatched elements read it.
     */
    Map<Integer, Integer> mapCorrispondenzeLinee = new HashMap<>();
    /**
     * Scenario-2 track id to scenario-1 track id, paired by position rank in caricaBinari.
     */
    Map<Integer, Integer> mapCorrispondenzeBinari = new HashMap<>();
    /**
     * Scenario-2 platform id to scenario-1 platform id, paired by position rank in
     * caricaMarciapiedi.
     */
    Map<Integer, Integer> mapCorrispondenzeMarciapiedi = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeMatriciStazione = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeItinerariStazione = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeItinerariBivio = new HashMap<>();
    /**
     * Locality id to display colour. It is written only through setColoreLocalita, which keeps the
     * colour of the highest-impact priority reported.
     */
    Map<Integer, Color> mapIdLocalitaColori = new HashMap<>();
    /**
     * Arc id to display colour, kept by setColoreArco under the same highest-impact rule.
     */
    Map<Integer, Color> mapIdArcoColori = new HashMap<>();
    /**
     * Ids of scenario-1 arcs with no counterpart in scenario 2, filled at the end of
     * confrontaLocalita().
     */
    Set<Integer> archi1SenzaCorrispondenze = new HashSet<>();
    /**
     * Ids of scenario-2 arcs with no counterpart in scenario 1.
     */
    Set<Integer> archi2SenzaCorrispondenze = new HashSet<>();
    /**
     * Ids of scenario-1 localities that no scenario-2 locality was matched to.
     */
    Set<Integer> localita1SenzaCorrispondenze = new HashSet<>();
    /**
     * Ids of scenario-2 localities with no entry in mapCorrispondenzeLocalita.
     */
    Set<Integer> localita2SenzaCorrispondenze = new HashSet<>();
    Map<Integer, Map<Integer, String>> mapTipoCodiceNomiLocalitaScenarioCorrente = new HashMap<>();
    Map<Integer, Map<Integer, String>> mapTipoCodiceNomiLineeScenarioCorrente = new HashMap<>();
    Map<Integer, Map<Integer, String>> mapTipoCodiceNomiArchiScenarioCorrente = new HashMap<>();
    /**
     * Arc id to the comment map read by con.leggiCommentiLinea, or an empty map for an arc without
     * a line. caricaCommentiLinea fills it only for arcs that have a counterpart.
     */
    Map<Integer, HashMap<Integer, DatiCommentoLinea>> mapIdArcoCommentiLinea = new HashMap<>();
    Map<Integer, DatiTipoDiLocalita> mapDatiTipoDiLocalita = new HashMap<>();
    /**
     * Locality id to the arcs that start or end there, built anew by confronta from the arcs of
     * both scenarios.
     */
    Map<Integer, Set<DatiArco>> mapIdLocalitaArchi = new HashMap<>();
    /**
     * Scenario id to its localities by id. Filled only when the scenario is missing, so a later
     * run on the same frame reuses the first load.
     */
    Map<Integer, Map<Integer, DatiLocalita>> mapIdScenarioDatiLocalita = new HashMap<>();
    /**
     * Scenario id to its arcs by id, cleared and reloaded for both scenarios at every run.
     */
    Map<Integer, Map<Integer, DatiArco>> mapIdScenarioDatiArco = new HashMap<>();
    /**
     * Scenario id to its lines by id. Loaded only once per scenario, like the localities.
     */
    Map<Integer, Map<Integer, DatiLinea>> mapIdScenarioDatiLinea = new HashMap<>();
    /**
     * Line id to its arcs ordered from origin to destination, built by
     * creaListaArchiLineaOrdinati. getKmPointSuLinea and creaListaCambiProgressiveSuArchi index
     * into these lists.
     */
    Map<Integer, LinkedList<DatiArco>> mapLineaListaArchiAndata = new HashMap<>();
    /**
     * Line id to its arcs ordered from destination back to origin.
     */
    Map<Integer, LinkedList<DatiArco>> mapLineaListaArchiRitorno = new HashMap<>();
    /**
     * Line id to its progressive changes as read by con, for every line of both scenarios.
     * creaListaCambiProgressiveSuArchi turns these into per-arc entries.
     */
    Map<Integer, LinkedList<DatiLineaProgressive>> mapLineeCambiProgressiva = new HashMap<>();
    /**
     * Arc id to that arc's progressive changes keyed by puntoCambioProgressiva. Being a TreeMap,
     * lastEntry gives the change with the highest point, which getKmPointSuLinea uses.
     */
    Map<Integer, TreeMap<Integer, DatiLineaProgressive>> mapCambiProgressivaArco = new HashMap<>();
    /**
     * Locality id to its tracks keyed by posizione. TreeMap order lets caricaBinari pair the i-th
     * track of one scenario with the i-th of the other.
     */
    HashMap<Integer, TreeMap<Integer, DatiBinario>> mapIdLocalitaPosizioneBinari = new HashMap<>();
    /**
     * Locality id to its platforms keyed by posizione, used for rank pairing in caricaMarciapiedi.
     */
    HashMap<Integer, TreeMap<Integer, DatiMarciapiede>> mapIdLocalitaPosizioneMarciapiedi = new HashMap<>();
    /**
     * Locality id to its tracks by track id, merged from both scenarios. confrontaBinari compares
     * the sizes of two entries.
     */
    Map<Integer, Map<Integer, DatiBinario>> mapIdLocalitaDatiBinario = new HashMap<>();
    /**
     * Locality id to its platforms by platform id, merged from both scenarios.
     */
    Map<Integer, Map<Integer, DatiMarciapiede>> mapIdLocalitaDatiMarciapiede = new HashMap<>();
    /**
     * Locality id to its arc-locality records by arc id. Stations and junctions come from con;
     * other localities get records built by creaDatiArcoLocalitaHalOth.
     */
    Map<Integer, Map<Integer, DatiArcoLocalita>> mapIdLocalitaDatiArcoLocalita = new HashMap<>();
    /**
     * Locality id to an index from arc id to the Arco grouping that arc. Two arcs merged by
     * comprimiMapArco point to the same Arco.
     */
    Map<Integer, Map<Integer, Arco>> mapIdLocalitaIdArcoArco = new HashMap<>();
    /**
     * Locality id to its default-track matrix, merged from both scenarios.
     */
    Map<Integer, PlatformLookup> mapIdLocalitaMatriciStazione = new HashMap<>();
    /**
     * Locality id to the set of ids that confrontaDepositi looks up as localities. An id present
     * in both scenarios keeps the scenario-2 set.
     */
    Map<Integer, HashSet<Integer>> mapIdLocalitaDepositi = new HashMap<>();
    /**
     * Line id to its progressive changes, read lazily in caricaLinee only for lines that have a
     * counterpart. It is not cleared between runs.
     */
    Map<Integer, List<DatiLineaProgressive>> mapIdLineaProgressive = new HashMap<>();
    Map<Integer, DatiTipoDiArco> mapDatiTipoDiArco;
    /**
     * Full text report of a run. The case-insensitive TreeSet sorts the lines and collapses two
     * messages that differ only in case or are identical, for example the same km message raised
     * by several line pairs.
     */
    TreeSet<String> output = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Locality id to the short texts shown in the graph panel. The TreeSet drops a text added
     * twice.
     */
    Map<Integer, TreeSet<String>> mapCommentiLocalita = new HashMap<>();
    /**
     * Arc id to the short texts shown in the graph panel.
     */
    Map<Integer, TreeSet<String>> mapCommentiArchi = new HashMap<>();
    /**
     * Display colours, one per impact level, from very high (red) down to the other or
     * not-applicable level.
     */
    public static Color COLORE_VERY_HIGH_IMPACT = new Color(255, 0, 0);
    public static Color COLORE_HIGH_IMPACT = new Color(255, 192, 0);
    public static Color COLORE_MEDIUM_IMPACT = new Color(255, 255, 0);
    public static Color COLORE_LOW_IMPACT = new Color(0, 176, 80);
    public static Color COLORE_VERY_LOW_OR_NONE_IMPACT = new Color(0, 176, 240);
    public static Color COLORE_OTHER_NA = new Color(112, 48, 160);
    /**
     * Priorities of the colours: a lower number means higher impact. setColoreLocalita and
     * setColoreArco keep the lowest number reported for an element.
     */
    static int VERY_HIGH_IMPACT_PRIORITY = 1;
    static int HIGH_IMPACT_PRIORITY = 2;
    static int MEDIUM_IMPACT_PRIORITY = 3;
    static int LOW_IMPACT_PRIORITY = 4;
    static int VERY_LOW_IMPACT_PRIORITY = 5;
    static int OTHER_NA_PRIORITY = 6;
    /**
     * Priority to colour, read-only once the static block has run. A put on it throws
     * UnsupportedOperationException.
     */
    public static Map<Integer, Color> MAP_PRIORITA_COLORI;

    static {
        // Static initialisers run in textual order, so the priorities and colours declared above
        // already hold their values when this block reads them.
        Map<Integer, Color> aMap = new HashMap<>();
        aMap.put(VERY_HIGH_IMPACT_PRIORITY, COLORE_VERY_HIGH_IMPACT);
        aMap.put(HIGH_IMPACT_PRIORITY, COLORE_HIGH_IMPACT);
        aMap.put(MEDIUM_IMPACT_PRIORITY, COLORE_MEDIUM_IMPACT);
        aMap.put(LOW_IMPACT_PRIORITY, COLORE_LOW_IMPACT);
        aMap.put(VERY_LOW_IMPACT_PRIORITY, COLORE_VERY_LOW_OR_NONE_IMPACT);
        aMap.put(OTHER_NA_PRIORITY, COLORE_OTHER_NA);
        MAP_PRIORITA_COLORI = Collections.unmodifiableMap(aMap);
    }
    /**
     * Mappa che contiene tutti i ranghi per rete
     */
    Map<Integer, DatiRango> mapRanghi;

    /**
     * Costruttore che inizializza solo i componenti grafici
     */
    public ConfrontoReti() {
        // Builds only the components. testi, con and the scenario ids stay null with this
        // constructor, and ok() and confronta read all of them.
        initComponents();
    }
    /**
     * Owner that supplies the current scenario, the main program and its database connection.
     */
    TrenoBase trenoBase;

    public ConfrontoReti(TrenoBase imm) {

        trenoBase = imm;
        // Scenario 1 is always the scenario open in the caller.
        this.idScenario1 = imm.scenario.idScenario;
        try {
            // The bundle is resolved for the program's current language; getBundle throws
            // MissingResourceException when no such bundle exists.
            testi = ResourceBundle.getBundle("com.cymelia.scenari.testi", TrenoMain.lingua);
            String versione = testi.getString("VersioneProgramma");
            // A bundle whose VersioneProgramma text differs from the running program's version
            // ends the JVM with status 0 before any window is built.
            if (!versione.equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            // getString also throws MissingResourceException when the key is absent, which ends
            // the JVM the same way.
            System.exit(0);
        }
        // Must run before the texts are set below, since the buttons, label and combo box are null
        // until initComponents creates them.
        initComponents();
        interfacciaOrario = TimetableFactory.getInstance(this.trenoBase, this);

        // Replaces the placeholder texts that initComponents set.
        jButtonOk.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelScenario.setText(testi.getString("ConfrontaScenari.scenario"));
        this.setTitle(testi.getString("ConfrontaScenari.titolo"));
        // On first use there is no placement entry for this window. An empty map is stored so that
        // restoreWindow here and saveWindowState in annulla both receive a map.
        if (TrenoMain.defaultData.impostazioniFinestre.get("ConfrontaScenari") == null) {
            TrenoMain.defaultData.impostazioniFinestre.put("ConfrontaScenari", new HashMap<>());
        }
        WindowPlacement.restoreWindow(this, (Map) TrenoMain.defaultData.impostazioniFinestre.get("ConfrontaScenari"));

        // Enter anywhere in the window starts the comparison, as the OK button does.
        Action enterAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                ok();
            }
        };

        // Must exist before the registry maps and scenario lists below, which are read through it.
        con = new DBConnector(trenoBase.trenoMain.connection);

        // Loaded once per frame; a later change in the registry is not seen by this window.
        mapRanghi = interfacciaOrario.getAnagrafiche().getRanghi().getMapRanghi();
        mapDatiTipoDiArco = interfacciaOrario.getAnagrafiche().getMapTipiDiArco();
        // The key set drives every description match, so a code type missing here is never used
        // for matching.
        mapTipiCodice = interfacciaOrario.getTipiCodice().getMapTipiCodice();

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire whichever child has focus.
        InputMap im = this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = this.getRootPane().getActionMap();

        if (im != null && am != null) {
            // getKeyStroke('\n') builds a key-typed stroke for the newline character, which is
            // what Enter produces.
            im.put(KeyStroke.getKeyStroke('\n'), "enter");
            am.put("enter", enterAction);
        }

        // con gives name to id; inverting it lets messages print the scenario name from an id.
        mapScenari = new TreeMap<>();
        for (Map.Entry<String, Integer> entry : con.leggiScenari().entrySet()) {
            mapScenari.put(entry.getValue(), entry.getKey());
        }

        /**
         * inserisco nel combobox i nomi degli altri scenari, in ordine alfabetico
         */
        boolean soloIlCorrente = true;
        // Case-insensitive ordering lists names alphabetically regardless of case. Two names
        // differing only in case appear once, as the first one added.
        TreeSet<String> nomiScenari = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        nomiScenari.addAll(con.leggiScenari().keySet());
        for (String string : nomiScenari) {
            // Only scenarios other than the current one are offered. soloIlCorrente stays true
            // when the loop adds nothing.
            if (trenoBase.scenario.idScenario != con.leggiScenari().get(string).intValue()) {
                soloIlCorrente = false;
                jComboBoxScenario.addItem(string);
            }
        }
        // With at least one other scenario the first one alphabetically is preselected. Otherwise
        // OK is disabled, the frame is marked to close itself when shown, and a warning is
        // displayed.
        if (soloIlCorrente == false) {
            jComboBoxScenario.setSelectedIndex(0);
        } else {
            jButtonOk.setEnabled(false);
            chiudiForzatamente = true;
            Dialogs.showMessageWithType(this, testi.getString("ConfrontaScenari.scenarioMancante"), testi.getString("ConfrontaScenari.scenarioMancanteTitolo"), JOptionPane.WARNING_MESSAGE);

        }
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void dataRefreshed(FiltroTreni ft) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * When chiudiForzatamente is set, any call (show or hide) ends in close(), which disposes the
     * frame. No empty comparison window appears.
     */
    @Override
    public void setVisible(boolean b) {
        if (chiudiForzatamente) {
            close();
        } else {
            super.setVisible(b);
        }
    }

    /**
     * Clears the colours, correspondence maps, SenzaCorrispondenze sets and comments before a new
     * comparison. The cached scenario data are left untouched.
     */
    void svuotaMappeCorrispondenze() {
        mapIdLocalitaColori.clear();
        archi1SenzaCorrispondenze.clear();
        archi2SenzaCorrispondenze.clear();
        localita1SenzaCorrispondenze.clear();
        localita2SenzaCorrispondenze.clear();
        mapCommentiLocalita.clear();
        mapCommentiArchi.clear();
        mapIdArcoColori.clear();
        mapCorrispondenzeLocalita.clear();
        mapCorrispondenzeArchi.clear();
        mapCorrispondenzeLinee.clear();
        mapCorrispondenzeBinari.clear();
        mapCorrispondenzeMarciapiedi.clear();
        mapCorrispondenzeMatriciStazione.clear();
        mapCorrispondenzeItinerariStazione.clear();
        mapCorrispondenzeItinerariBivio.clear();
        mapCorrispondenzeLinee.clear();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonOk = new JButton();
        jButtonAnnulla = new JButton();
        jComboBoxScenario = new JComboBox<>();
        jLabelScenario = new JLabel();

        // Closing the window runs no default action; formWindowClosing calls annulla, which saves
        // the placement before disposing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Placeholder text; the constructor replaces it from the bundle.
        jButtonOk.setText("jButton1");
        jButtonOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jLabelScenario.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelScenario.setText("jLabel1");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelScenario, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jComboBoxScenario, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonOk)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonAnnulla)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jComboBoxScenario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelScenario))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOk)
                .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        // pack sizes the frame from the GroupLayout's preferred sizes; setResizable(false) above
        // keeps that size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        ok();
    }//GEN-LAST:event_jButtonOkActionPerformed

    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        annulla();
    }//GEN-LAST:event_formWindowClosing

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
        annulla();//GEN-LAST:event_jButtonAnnullaActionPerformed
    }

    /**
     * Adds the graph comment to the locality and to its counterparts. When dl is a scenario-2 id,
     * its scenario-1 value gets it too. When dl is a scenario-1 id, every scenario-2 key mapped to
     * it gets it. Example: with 20->10 and 21->10, a comment on 10 lands on 10, 20 and 21.
     */
    void aggiungiCommentoLocalita(DatiLocalita dl, String commento) {
        if (!mapCommentiLocalita.containsKey(dl.idLocalita)) {
            mapCommentiLocalita.put(dl.idLocalita, new TreeSet<String>());
        }
        mapCommentiLocalita.get(dl.idLocalita).add(commento);
        if (mapCorrispondenzeLocalita.containsKey(dl.idLocalita)) {
            if (!mapCommentiLocalita.containsKey(mapCorrispondenzeLocalita.get(dl.idLocalita))) {
                mapCommentiLocalita.put(mapCorrispondenzeLocalita.get(dl.idLocalita), new TreeSet<String>());
            }
            mapCommentiLocalita.get(mapCorrispondenzeLocalita.get(dl.idLocalita)).add(commento);
        }
        // containsValue and the loop scan every entry, because the map is keyed by scenario-2 ids
        // and several keys may share this value.
        if (mapCorrispondenzeLocalita.containsValue(dl.idLocalita)) {
            for (Map.Entry<Integer, Integer> entry : mapCorrispondenzeLocalita.entrySet()) {
                Integer key = entry.getKey();
                Integer value = entry.getValue();
                if (value.intValue() == dl.idLocalita) {
                    if (!mapCommentiLocalita.containsKey(key)) {
                        mapCommentiLocalita.put(key, new TreeSet<String>());
                    }
                    mapCommentiLocalita.get(key).add(commento);
                }
            }

        }
    }

    /**
     * Same propagation as aggiungiCommentoLocalita but over arcs and mapCorrispondenzeArchi. A
     * comment on either side of an arc pair ends up on both.
     */
    void aggiungiCommentoArco(DatiArco da, String commento) {
        if (!mapCommentiArchi.containsKey(da.idArco)) {
            mapCommentiArchi.put(da.idArco, new TreeSet<String>());
        }
        mapCommentiArchi.get(da.idArco).add(commento);
        if (mapCorrispondenzeArchi.containsKey(da.idArco)) {
            if (!mapCommentiArchi.containsKey(mapCorrispondenzeArchi.get(da.idArco))) {
                mapCommentiArchi.put(mapCorrispondenzeArchi.get(da.idArco), new TreeSet<String>());
            }
            mapCommentiArchi.get(mapCorrispondenzeArchi.get(da.idArco)).add(commento);
        }
        // Several scenario-2 arcs may map to one scenario-1 arc, so each matching key is visited,
        // not only the first.
        if (mapCorrispondenzeArchi.containsValue(da.idArco)) {
            for (Map.Entry<Integer, Integer> entry : mapCorrispondenzeArchi.entrySet()) {
                Integer key = entry.getKey();
                Integer value = entry.getValue();
                if (value.intValue() == da.idArco) {
                    if (!mapCommentiArchi.containsKey(key)) {
                        mapCommentiArchi.put(key, new TreeSet<String>());
                    }
                    mapCommentiArchi.get(key).add(commento);
                }
            }
        }

    }

    /**
     * Starts one comparison run and returns once the progress dialog's setVisible call returns.
     * The flag is reset only then, so a second Enter or OK during the run is ignored.
     */
    void ok() {
        if (confrontoAvviato) {
            return;
        }

        // The report set is emptied so messages from a previous run do not mix with this one.
        output.clear();

        // The selected name is resolved through con; a name no longer present gives null and the
        // run is abandoned.
        this.idScenario2 = con.leggiScenari().get(jComboBoxScenario.getSelectedItem().toString());
        if (this.idScenario2 == null) {
            return;
        }
        confrontoAvviato = true;
        // The dialog and tc are created anew for each run; annullaConfronto and
        // confrontaLocalita() reach them through these fields.
        this.jDialogConfrontoScenari = new JDialogConfrontoReti(this, true, this);
        tc = new ThreadConfronto(this, jDialogConfrontoScenari);
        tc.start();
        // confrontoAvviato is set back to false only after this call returns.
        this.jDialogConfrontoScenari.setVisible(true);
        confrontoAvviato = false;

    }

    /**
     * Saves the window placement under "ConfrontaScenari" and disposes the frame. The constructor
     * guarantees the map exists.
     */
    void annulla() {
        Map finestra = (Map) TrenoMain.defaultData.impostazioniFinestre.get("ConfrontaScenari");
        TimetableFactory.isEditable(this);
        WindowPlacement.saveWindowState(this, finestra);
        dispose();

    }

    /**
     * Runs a full comparison of idScenario1 against idScenario2 in a fixed order. Each later step
     * reads maps filled by an earlier one: caricaLinee fills the line correspondences, and
     * getKmPointSuLinea relies on generaArchiLineaOrdinati and creaListaCambiProgressiveSuArchi.
     * confrontaLocalita() first matches localities and then loads arcs, tracks and platforms that
     * depend on those matches. Report lines go to output and the dialog is told when the run ends.
     */
    void confronta(JDialogConfrontoReti scenari) throws SQLException {

        System.out.println("confronto iniziato");
        // Correspondences, colours, comments and unmatched sets from a previous run are dropped.
        // The cached localities and lines are kept.
        this.svuotaMappeCorrispondenze();
        mapIdScenarioDatiArco.clear();
        // Arcs are reloaded for both scenarios at every run, with every arc type in the registry
        // passed to con.
        mapIdScenarioDatiArco.put(this.idScenario1, con.mapArchi(this.idScenario1, interfacciaOrario.getAnagrafica().getTipiDiArco().getAll()));
        mapIdScenarioDatiArco.put(this.idScenario2, con.mapArchi(this.idScenario2, interfacciaOrario.getAnagrafica().getTipiDiArco().getAll()));
        mapIdLocalitaArchi.clear();
        // The index merges both scenarios. An arc is added under both its endpoints, so a locality
        // reached by two arcs in each direction lists all of them.
        for (DatiArco da : mapIdScenarioDatiArco.get(this.idScenario1).values()) {
            if (!mapIdLocalitaArchi.containsKey(da.idLocalitaProvenienza)) {
                mapIdLocalitaArchi.put(da.idLocalitaProvenienza, new HashSet<DatiArco>());
            }
            if (!mapIdLocalitaArchi.containsKey(da.idLocalitaDestinazione)) {
                mapIdLocalitaArchi.put(da.idLocalitaDestinazione, new HashSet<DatiArco>());
            }
            mapIdLocalitaArchi.get(da.idLocalitaProvenienza).add(da);
            mapIdLocalitaArchi.get(da.idLocalitaDestinazione).add(da);
        }
        for (DatiArco da : mapIdScenarioDatiArco.get(this.idScenario2).values()) {
            if (!mapIdLocalitaArchi.containsKey(da.idLocalitaProvenienza)) {
                mapIdLocalitaArchi.put(da.idLocalitaProvenienza, new HashSet<DatiArco>());
            }
            if (!mapIdLocalitaArchi.containsKey(da.idLocalitaDestinazione)) {
                mapIdLocalitaArchi.put(da.idLocalitaDestinazione, new HashSet<DatiArco>());
            }
            mapIdLocalitaArchi.get(da.idLocalitaProvenienza).add(da);
            mapIdLocalitaArchi.get(da.idLocalitaDestinazione).add(da);
        }
        // Localities are loaded only if this scenario is not cached yet, and turned from a list
        // into a map keyed by idLocalita. A duplicate id in the list keeps the later record.
        if (!mapIdScenarioDatiLocalita.containsKey(this.idScenario1)) {
            List<DatiLocalita> listaDatiLocalita = con.listaLocalita(this.idScenario1, interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll(), interfacciaOrario.getAnagrafica().getStationLoadFactors().getAll());
            Map<Integer, DatiLocalita> mapDatiLocalita = new HashMap<>();
            for (DatiLocalita dl : listaDatiLocalita) {
                mapDatiLocalita.put(dl.idLocalita, dl);
            }
            mapIdScenarioDatiLocalita.put(this.idScenario1, mapDatiLocalita);
        }
        if (!mapIdScenarioDatiLocalita.containsKey(this.idScenario2)) {
            List<DatiLocalita> listaDatiLocalita = con.listaLocalita(this.idScenario2, interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll(), interfacciaOrario.getAnagrafica().getStationLoadFactors().getAll());
            Map<Integer, DatiLocalita> mapDatiLocalita = new HashMap<>();
            for (DatiLocalita dl : listaDatiLocalita) {
                mapDatiLocalita.put(dl.idLocalita, dl);
            }
            mapIdScenarioDatiLocalita.put(this.idScenario2, mapDatiLocalita);
        }
        // Lines are likewise loaded once per scenario and then reused by later runs.
        if (!mapIdScenarioDatiLinea.containsKey(this.idScenario1)) {
            mapIdScenarioDatiLinea.put(this.idScenario1, con.mapLinee(this.idScenario1, interfacciaOrario.getAnagrafica().getRegistroTipiCodice()));
        }
        if (!mapIdScenarioDatiLinea.containsKey(this.idScenario2)) {
            mapIdScenarioDatiLinea.put(this.idScenario2, con.mapLinee(this.idScenario2, interfacciaOrario.getAnagrafica().getRegistroTipiCodice()));
        }
        if (!mapIdScenarioDatiLinea.containsKey(this.idScenario1)) {
            mapIdScenarioDatiLinea.put(this.idScenario1, con.mapLinee(this.idScenario1, interfacciaOrario.getAnagrafica().getRegistroTipiCodice()));
        }
        if (!mapIdScenarioDatiLinea.containsKey(this.idScenario2)) {
            mapIdScenarioDatiLinea.put(this.idScenario2, con.mapLinee(this.idScenario2, interfacciaOrario.getAnagrafica().getRegistroTipiCodice()));
        }

        // Maximum = 2 × number of scenario-2 localities, because confrontaLocalita() advances the
        // bar once per locality correspondence in each of two passes. Correspondences are keyed by
        // scenario-2 locality, so each pass has at most that many. Example: 40 localities gives a
        // maximum of 80.
        scenari.progresso.setMaximum(2 * mapIdScenarioDatiLocalita.get(this.idScenario2).size());
        scenari.progresso.setValue(0);

        this.progresso = 0;
        // Depots must be in place before confrontaLocalita() calls confrontaDepositi.
        this.caricaDepositi();
        // Must precede the ordered-arc and progressive steps and the locality comparison, since it
        // fills mapCorrispondenzeLinee and mapLineeCambiProgressiva.
        this.caricaLinee();
        this.generaArchiLineaOrdinati();
        this.creaListaCambiProgressiveSuArchi();
        // confrontaLocalita() also adds per-pair messages to output itself; its return value
        // carries the unmatched-element and track-level messages.
        output.addAll(this.confrontaLocalita());
        output.addAll(this.confrontaLinee());
        // Signals the dialog that the run is over.
        scenari.operazioneConclusa();

    }

    private JButton jButtonAnnulla;
    private JButton jButtonOk;
    private JComboBox<String> jComboBoxScenario;
    private JLabel jLabelScenario;

	/* Popola la struttura mapCambiProgressivaArco, che viene utilizzata
	per calcolare il valore della progressiva della localita' d'interesse rispetto ad 
	una specifica scenario/linea
*/
	private void creaListaCambiProgressiveSuArchi() {
		// Each change's progressivaArco is a 1-based index into the line's outbound arc list, and
		// the change is filed under that arc by its change point. progressivaArco must lie between
		// 1 and the list length. Example: progressivaArco 3 with puntoCambioProgressiva 250 goes
		// to the third arc, listaArchi.get(2), under key 250. The map is not cleared here, so
		// entries from an earlier run stay unless a key is overwritten.
		for (Map.Entry<Integer,LinkedList<DatiLineaProgressive>> elementoMappaLineaProgressive : mapLineeCambiProgressiva.entrySet()) {
			Integer idLinea = elementoMappaLineaProgressive.getKey();
			LinkedList<DatiLineaProgressive> listaCambiProgressiva = elementoMappaLineaProgressive.getValue();
			// lista di archi che compongono la linea presa in esame:
			LinkedList<DatiArco> listaArchi = mapLineaListaArchiAndata.get(idLinea);

			for (DatiLineaProgressive cambioProgressiva : listaCambiProgressiva) {
				// Subtracting 1 converts the 1-based position stored with the change into the list
				// index.
				DatiArco arco = listaArchi.get(cambioProgressiva.progressivaArco-1); // lista zero based

				if (!mapCambiProgressivaArco.containsKey(arco.idArco))
					mapCambiProgressivaArco.put(arco.idArco, new TreeMap<Integer,DatiLineaProgressive>());

				// Inserisce nella lista degli archi del punto di cambio la progressiva inserita
				mapCambiProgressivaArco.get(arco.idArco).put(cambioProgressiva.puntoCambioProgressiva, cambioProgressiva);
   			}
		}
	}

	/* Calcola il valore della progressiva della localita' d'interesse rispetto ad 
		una specifica scenario/linea.
		Richiede che le strutture mapLineaListaArchiAndata e mapCambiProgressivaArco siano state popolate.
	 */
	public Integer getKmPointSuLinea(int idLocalita, int idLinea) {
		// lista di archi che compongono la linea presa in esame:
		LinkedList<DatiArco> listaArchi = mapLineaListaArchiAndata.get(idLinea);
		// Walks the line's outbound arcs, accumulating lengths, until it reaches an arc ending at
		// idLocalita, and returns the progressive there. It returns null when no arc of the walk
		// ends there or when anything fails. Requires mapLineaListaArchiAndata and
		// mapCambiProgressivaArco to be filled. An empty arc list means the line has no walkable
		// arcs.
		if (listaArchi.isEmpty())
			return null;

		try {
			int nuovaProgressiva;

			// When the first arc has no change at point 0, a default one (start 0, ascending) is
			// created and stored back into mapCambiProgressivaArco. Later calls for the same line
			// reuse it.
			TreeMap<Integer, DatiLineaProgressive> cambiProgressivoSuArco = mapCambiProgressivaArco.getOrDefault(listaArchi.getFirst().idArco, new TreeMap<>());
			DatiLineaProgressive lineaProgressivaPrimoArco;

			if(cambiProgressivoSuArco.containsKey(0))
				lineaProgressivaPrimoArco = cambiProgressivoSuArco.get(0);
			else
			{
				lineaProgressivaPrimoArco = new DatiLineaProgressive();
				lineaProgressivaPrimoArco.idLinea = idLinea;
				// Ascending from 0 is the assumed start when the line stores no starting change.
				lineaProgressivaPrimoArco.kmCrescente = true;
				lineaProgressivaPrimoArco.nuovaProgressiva = 0;
				lineaProgressivaPrimoArco.progressivaArco = 1;
				lineaProgressivaPrimoArco.puntoCambioProgressiva = 0;
				cambiProgressivoSuArco.put(0, lineaProgressivaPrimoArco );
				mapCambiProgressivaArco.put(listaArchi.getFirst().idArco, cambiProgressivoSuArco);
			}

			// Se la localita' e' il punto iniziale della linea, la progressiva e' quella di partenza:
			if (listaArchi.getFirst().idLocalitaProvenienza==idLocalita)
				return mapCambiProgressivaArco.get(listaArchi.getFirst().idArco).get(0).nuovaProgressiva;

			// Running value; each arc adds or subtracts its length according to the direction of
			// the last change met.
			nuovaProgressiva = lineaProgressivaPrimoArco.nuovaProgressiva;

			for (DatiArco arco : listaArchi) {
				// An arc with changes resets the running value from its last change, discarding
				// what had been accumulated. Example: change at point 200 with nuovaProgressiva
				// 5000 on an arc of length 500 gives 5000 + 500 - 200 = 5300 if ascending, or 5000
				// - 500 + 200 = 4700 if descending. The first arc always has at least its point-0
				// change here.
				if (mapCambiProgressivaArco.containsKey(arco.idArco) && !mapCambiProgressivaArco.get(arco.idArco).isEmpty()) {
					// Se vi sono cambi di progressiva sull'arco, si riparte dall'ultimo; il suo verso vale anche per gli archi successivi:
					lineaProgressivaPrimoArco = mapCambiProgressivaArco.get(arco.idArco).lastEntry().getValue();
						// The change object is kept in lineaProgressivaPrimoArco, so its
						// kmCrescente also decides the sign for the following arcs that have no
						// changes.
						nuovaProgressiva = (lineaProgressivaPrimoArco.kmCrescente)
									? lineaProgressivaPrimoArco.nuovaProgressiva + arco.lunghezza - lineaProgressivaPrimoArco.puntoCambioProgressiva
									: lineaProgressivaPrimoArco.nuovaProgressiva - arco.lunghezza + lineaProgressivaPrimoArco.puntoCambioProgressiva;
					}
				else
					nuovaProgressiva += (lineaProgressivaPrimoArco.kmCrescente) ? arco.lunghezza : -arco.lunghezza;

				// The first arc whose destination is the locality ends the walk, so a locality
				// visited twice gets its first value.
				if (arco.idLocalitaDestinazione == idLocalita) {
					return nuovaProgressiva;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Ricerca delle differenze tra due data object DatiLocalita.
	 * 
	 * @return - una lista vuota se le due localita' non presentano differenze, altrimenti una lista di stringhe che
	 * presentino le differenze trovate.
		
	 */
	List<String> confrontaLocalita(DatiLocalita localita, DatiLocalita localitaDue) {
		// Each difference found adds one report line and gives both localities the same colour
		// priority and the same graph comment. checkShifting records whether any earlier check
		// found a difference; the platform-coincidence values and PS distances are compared only
		// when none did.
		List<String> listaDifferenze = new ArrayList<>();
		boolean checkShifting = false;
		// Keys are scenario-2 lines and values their scenario-1 counterparts. Each locality is
		// measured on the line of its own scenario: localita on the scenario-1 line, localitaDue
		// on the scenario-2 line.
		for (Map.Entry<Integer, Integer> cppLinee : mapCorrispondenzeLinee.entrySet()) {
			Integer idLineaOriginale = cppLinee.getKey();
			Integer idLineaVariata = cppLinee.getValue();
			Integer kmPointScenario1 = getKmPointSuLinea(localita.idLocalita, idLineaVariata);
			Integer kmPointScenario2 = getKmPointSuLinea(localitaDue.idLocalita, idLineaOriginale);

			// La localita' non e' su nessuna delle due linee, oppure ha la stessa progressiva su entrambe:
			if ((kmPointScenario1==null && kmPointScenario2==null) ||
				(kmPointScenario1!=null && kmPointScenario2!=null && kmPointScenario1.equals(kmPointScenario2)))
				continue;

			// Reached when exactly one locality lies on its line, or both do with different
			// values. Example: 12000 against 12500 is reported; null against null and 12000
			// against 12000 are skipped. The text names no line, so several differing lines give
			// equal strings that output stores once.
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.kmPointNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.kmPointNonCoincidenti");
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting  		= true;
			System.out.println("nomi diversi");
		}

		// Compares the whole description maps, so an extra code type on one side counts as a
		// difference even if the shared descriptions agree.
		if (!localita.mappaDescrizioni.equals(localitaDue.mappaDescrizioni)) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.nomiNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.nomiNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting  		= true;
			System.out.println("nomi diversi");
		}		
		// The three branches are exclusive: null on one side only, either way round, or both set
		// and unequal. One coordinate difference gives one message; both null gives none.
		if (localita.latitudine == null && localitaDue.latitudine != null) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("latitudine diversa");		
		}
		else if (localita.latitudine != null && localitaDue.latitudine == null) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("latitudine diversa");
		}
		else if (localita.latitudine != null && localitaDue.latitudine != null && !localita.latitudine.equals(localitaDue.latitudine) ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("latitudine diversa");
		}

		// Longitude follows the same three exclusive cases as latitude, with its own message.
		if (localita.longitudine == null && localitaDue.longitudine != null) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("longitudine diversa");		
		}
		else if (localita.longitudine != null && localitaDue.longitudine == null) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("longitudine diversa");
		}
		else if (localita.longitudine != null && localitaDue.longitudine != null && !localita.longitudine.equals(localitaDue.longitudine) ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("longitudine diversa");		
		}

		// A platform-coincidence value present on only one side is reported here with very low
		// impact. The value comparison further down covers the case where both are set.
		if (localita.coincidenzaAltroMarciapiede == null && localitaDue.coincidenzaAltroMarciapiede != null ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente");
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting  		= true;
		}
		if (localita.coincidenzaAltroMarciapiede != null && localitaDue.coincidenzaAltroMarciapiede == null ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente");
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting  		= true;
		}
		// Same presence check for the same-platform coincidence value.
		if (localita.coincidenzaStessoMarciapiede == null && localitaDue.coincidenzaStessoMarciapiede != null ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente");
			listaDifferenze.add(diffTrovata);
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting  		= true;
		}
		if (localita.coincidenzaStessoMarciapiede != null && localitaDue.coincidenzaStessoMarciapiede == null ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente");
			listaDifferenze.add(diffTrovata);
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting  		= true;
		}

		// At this point a null on one side would already have set checkShifting. So these checks
		// only compare values that localita has, against localitaDue's value with equals.
		if (!checkShifting) // confronti eseguiti solo se non sono emerse differenze nei controlli precedenti
		{
			if (localita.coincidenzaAltroMarciapiede != null && !localita.coincidenzaAltroMarciapiede.equals(localitaDue.coincidenzaAltroMarciapiede)) {
				String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
				String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente");
				listaDifferenze.add(diffTrovata);
				setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				aggiungiCommentoLocalita(localita, commento);
				aggiungiCommentoLocalita(localitaDue, commento);
				checkShifting  		= true;
			}
			if (localita.coincidenzaStessoMarciapiede != null && !localita.coincidenzaStessoMarciapiede.equals(localitaDue.coincidenzaStessoMarciapiede)) {
				String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
				String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente");
				setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				listaDifferenze.add(diffTrovata);
				aggiungiCommentoLocalita(localita, commento);
				aggiungiCommentoLocalita(localitaDue, commento);
				checkShifting  		= true;
			}
			// The PS distances are compared only when localita has one. A distance set only on
			// localitaDue is not reported.
			if (localita.distanzaPSSx != null && !localita.distanzaPSSx.equals(localitaDue.distanzaPSSx)) {
				String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.distanzaPSSx.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
				String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.distanzaPSSx.nonCoincidente");
				setColoreLocalita(localita.idLocalita, MEDIUM_IMPACT_PRIORITY);
				setColoreLocalita(localitaDue.idLocalita, MEDIUM_IMPACT_PRIORITY);
				listaDifferenze.add(diffTrovata);
				aggiungiCommentoLocalita(localita, commento);
				aggiungiCommentoLocalita(localitaDue, commento);
				checkShifting  		= true;
			}
			if (localita.distanzaPSDx != null && !localita.distanzaPSDx.equals(localitaDue.distanzaPSDx)) {
				String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.distanzaPSDx.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
				String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.distanzaPSDx.nonCoincidente");
				setColoreLocalita(localita.idLocalita, MEDIUM_IMPACT_PRIORITY);
				setColoreLocalita(localitaDue.idLocalita, MEDIUM_IMPACT_PRIORITY);
				listaDifferenze.add(diffTrovata);
				aggiungiCommentoLocalita(localita, commento);
				aggiungiCommentoLocalita(localitaDue, commento);
				checkShifting  		= true;
			}
		}

		// Manager ids are compared with !=; a difference is shown with the "other" priority.
		if (localita.idGestore != localitaDue.idGestore) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.idGestore.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento			= testi.getString("ConfrontaScenariGrafico.errori.localita.idGestore.nonCoincidente");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting = true;
		}

		// Objects.equals also treats two null types as equal and one null type as a difference,
		// without throwing.
		if (!Objects.equals(localita.getTipo(), localitaDue.getTipo() )) 
		{
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.idTipo.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento			= testi.getString("ConfrontaScenariGrafico.errori.localita.idTipo.nonCoincidente");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
		}

		return listaDifferenze;
	}

	/**
	 * Pairs every scenario-1 locality with every scenario-2 locality (n × m pairs). For each pair,
	 * the first code type where both descriptions exist and are equal records the pair and stops
	 * that pair's search. The break leaves only the code-type loop, so a scenario-2 locality
	 * matched by several scenario-1 localities keeps the one iterated last.
	 */
	List<String> confrontaLocalita() {
		// cerco le localita' con le stesse descrizioni del precedente
		// scenario
		List<String> warnings = new ArrayList<String>();
		for (DatiLocalita localita : mapIdScenarioDatiLocalita.get(idScenario1).values()) {
			for (DatiLocalita localita2 : mapIdScenarioDatiLocalita.get(idScenario2).values()) {
				/*
				 * per ogni tipo di descrizione
				 */
				for (int idTipoCodice : mapTipiCodice.keySet()) {
					// A missing description on either side for this code type never counts as a
					// match.
					String descrLoc1 = localita.mappaDescrizioni.get(idTipoCodice);
					
					String descrLoc2 = localita2.mappaDescrizioni.get(idTipoCodice);

					if ((descrLoc1 != null) && (descrLoc2 != null)
							&& descrLoc1.equals(descrLoc2)) {
						mapCorrispondenzeLocalita.put(localita2.idLocalita,
								localita.idLocalita);
						break;
					}
					
				}
			}
		}
		
		// The loaders below depend on the locality correspondences just built. caricaArchi needs
		// them, caricaCommentiLinea needs the arc correspondences from caricaArchi, and the track
		// and platform loaders pair by correspondence.
		caricaArchi();
		
		caricaCommentiLinea();
		
		caricaBinari();
		
		caricaMarciapiedi();
		
		caricaDatiArcoLocalita();
		
		caricaMatriciStazione();

		/*
		 * confrontiamo gli attributi delle localita' corrispondenti
		 */
		for (Map.Entry<Integer,Integer> corr : mapCorrispondenzeLocalita
				.entrySet()) {
			// The value is the scenario-1 id and the key the scenario-2 id, hence the crossed
			// lookups.
			DatiLocalita localita1 = mapIdScenarioDatiLocalita.get(idScenario1).get(corr.getValue());
			DatiLocalita localita2 = mapIdScenarioDatiLocalita.get(idScenario2).get(corr.getKey());
			
			/*
			 * messaggi localita'
			 */
			output.addAll(confrontaLocalita(localita1, localita2));
			
			/*
			 * messaggi archi
			 */
			output.addAll(confrontaArchi(localita1, localita2));
			
			// Post-increment: the bar shows the count before this correspondence.
			jDialogConfrontoScenari.progresso.setValue(progresso++);
		}
		
		/*
		 * controllo binari
		 */
		for (Map.Entry<Integer,Integer> corr : mapCorrispondenzeLocalita
				.entrySet()) {
			DatiLocalita localita1 = mapIdScenarioDatiLocalita.get(idScenario1).get(corr.getValue());
			DatiLocalita localita2 = mapIdScenarioDatiLocalita.get(idScenario2).get(corr.getKey());
			
			/*
			 * messaggi binari
			 */
			if (localita1.getTipo().getTipo().equals(localita2.getTipo().getTipo())) {
				if (this.isSTA(localita1)) {
					warnings.addAll(confrontaBinari(localita1, localita2));
					warnings.addAll(confrontaMarciapiedi(localita1, localita2));
				}
				if (this.isSTA(localita1)) {
					warnings.addAll(confrontaMatriciStazione(localita1, localita2));
					warnings.addAll(confrontaDepositi(localita1, localita2));
				}
			}
			
			jDialogConfrontoScenari.progresso.setValue(progresso++);
		}
		
		/*
		 * cosi' posso colorare nel grafico le localita' dello scenario 1 che non esistono nello 2
		 */
		for (DatiLocalita localita : mapIdScenarioDatiLocalita.get(idScenario1).values()) {
			// containsValue, because scenario-1 ids are values of the correspondence map.
			if (!mapCorrispondenzeLocalita.containsValue(localita.idLocalita)) {
				
				String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.localitaNonPresente"), 
						localita.mappaDescrizioni.values().toString(), 
						mapScenari.get(idScenario2));
				
				String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.localitaNonPresente"), 
						mapScenari.get(idScenario2));
				
				warnings.add(descrizioneTxt);
				
				localita1SenzaCorrispondenze.add(localita.idLocalita);
				
				aggiungiCommentoLocalita(localita, descrizioneGrafico);
				
				// An unmatched station or junction is always very high impact. Any other locality
				// takes its colour from the arcs touching it: high if an arc's line exists in both
				// scenarios, very high otherwise. Since the highest impact wins, one arc of an
				// unmatched line or without a line makes it very high. A locality touched by no
				// arc gets no colour.
				if (isSTA(localita) || isJUN(localita)) {
					setColoreLocalita(localita.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
				} else {
					/*
					 * il colore dipende dagli archi che toccano la localita':
					 * impatto minore se la loro linea esiste anche nell'altro scenario
					 */
					for (DatiArco arco : mapIdScenarioDatiArco.get(idScenario1).values()) {
						if ((arco.idLocalitaProvenienza == localita.idLocalita) || (arco.idLocalitaDestinazione == localita.idLocalita)) {
							if (arco.idLinea != null) {
								if (!mapCorrispondenzeLinee.containsValue(arco.idLinea))
									setColoreLocalita(localita.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
								else
									setColoreLocalita(localita.idLocalita, HIGH_IMPACT_PRIORITY);
							} else {
								setColoreLocalita(localita.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
							}
						}
					}
				}
			}
		}

		/*
		 * cosi' posso colorare nel grafico le localita' dello scenario 2 che non esistono nello 1
		 */
		for (DatiLocalita localita2 : mapIdScenarioDatiLocalita.get(idScenario2).values()) {
			// Mirror of the scenario-1 pass: scenario-2 ids are keys, so containsKey is the test.
			if (!mapCorrispondenzeLocalita.containsKey(localita2.idLocalita)) {
				
				String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.localitaNonPresente"), 
						localita2.mappaDescrizioni.values().toString(), 
						mapScenari.get(idScenario1));
				
				String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.localitaNonPresente"), 
						mapScenari.get(idScenario1));

				warnings.add(descrizioneTxt);
				
				localita2SenzaCorrispondenze.add(localita2.idLocalita);
				
				aggiungiCommentoLocalita(localita2, descrizioneGrafico);

				if (isSTA(localita2) || isJUN(localita2)) {
					setColoreLocalita(localita2.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
				} else {
					for (DatiArco arcoDati : mapIdScenarioDatiArco.get(idScenario2).values()) {
						if ((arcoDati.idLocalitaProvenienza == localita2.idLocalita) || (arcoDati.idLocalitaDestinazione == localita2.idLocalita)) {
							if (arcoDati.idLinea != null) {
								// Scenario-2 line ids are keys of mapCorrispondenzeLinee, so the
								// check uses containsKey where the scenario-1 pass used
								// containsValue.
								if (!mapCorrispondenzeLinee.containsKey(arcoDati.idLinea))
									setColoreLocalita(localita2.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
								else
									setColoreLocalita(localita2.idLocalita, HIGH_IMPACT_PRIORITY);
							} else {
								setColoreLocalita(localita2.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
							}
						}
					}
				}
				
			}
		}

		/*
		 * archi dello scenario 1 senza corrispondenza nello scenario 2
		 */
		for (DatiArco arco : mapIdScenarioDatiArco.get(idScenario1).values()) {
			// An arc of a line that exists in both scenarios is reported as a missing line arc
			// with high impact. An arc of an unmatched line, or without a line, is reported as
			// missing with very high impact.
			if (!mapCorrispondenzeArchi.containsValue(arco.idArco)) {
				archi1SenzaCorrispondenze.add(arco.idArco);
				if (arco.idLinea != null) {
					if (mapCorrispondenzeLinee.containsValue(arco.idLinea)) {
						setColoreArco(arco.idArco, HIGH_IMPACT_PRIORITY);
						String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoDiLineaNonPresente"), 
								arco.mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario2));

						String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoDiLineaNonPresente"), 
								mapScenari.get(idScenario2));

						warnings.add(descrizioneTxt);
						aggiungiCommentoArco(arco, descrizioneGrafico);

					} else {
						setColoreArco(arco.idArco, VERY_HIGH_IMPACT_PRIORITY);

						String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoNonPresente"), 
								arco.mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario2));

						String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoNonPresente"), 
								mapScenari.get(idScenario2));

						warnings.add(descrizioneTxt);
						aggiungiCommentoArco(arco, descrizioneGrafico);
					}
				} else {
					setColoreArco(arco.idArco, VERY_HIGH_IMPACT_PRIORITY);

					String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoNonPresente"), 
							arco.mappaDescrizioni.values().toString(), 
							mapScenari.get(idScenario2));

					String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoNonPresente"), 
							mapScenari.get(idScenario2));

					warnings.add(descrizioneTxt);
					aggiungiCommentoArco(arco, descrizioneGrafico);
				}
			}
		}

		/*
		 * archi dello scenario 2 senza corrispondenza nello scenario 1
		 */
		for (DatiArco arco : mapIdScenarioDatiArco.get(idScenario2).values()) {
			// Mirror of the scenario-1 arc pass, with containsKey since scenario-2 ids are keys.
			if (!mapCorrispondenzeArchi.containsKey(arco.idArco)) {
				archi2SenzaCorrispondenze.add(arco.idArco);
				if (arco.idLinea != null) {
					if (mapCorrispondenzeLinee.containsKey(arco.idLinea)) {
						setColoreArco(arco.idArco, HIGH_IMPACT_PRIORITY);

						String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoDiLineaNonPresente"), 
								arco.mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario1));

						String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoDiLineaNonPresente"), 
								mapScenari.get(idScenario1));

						warnings.add(descrizioneTxt);
						aggiungiCommentoArco(arco, descrizioneGrafico);

					} else {
						setColoreArco(arco.idArco, VERY_HIGH_IMPACT_PRIORITY);

						String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoNonPresente"), 
								arco.mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario1));

						String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoNonPresente"), 
								mapScenari.get(idScenario1));

						warnings.add(descrizioneTxt);
						aggiungiCommentoArco(arco, descrizioneGrafico);
					}
				} else {
					setColoreArco(arco.idArco, VERY_HIGH_IMPACT_PRIORITY);

					String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoNonPresente"), 
							arco.mappaDescrizioni.values().toString(), 
							mapScenari.get(idScenario1));

					String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoNonPresente"), 
							mapScenari.get(idScenario1));

					warnings.add(descrizioneTxt);
					aggiungiCommentoArco(arco, descrizioneGrafico);
				}
			}
		}

		return warnings;
	}

	/**
	 * Reads the progressive changes of every line of both scenarios, then matches lines by
	 * description the way localities are matched. It fetches the stored progressives of each
	 * matched pair for confrontaLinee.
	 */
	void caricaLinee() {

		// Only this map is cleared. mapIdLineaProgressive keeps entries from earlier runs and is
		// filled only for ids not yet present.
		mapLineeCambiProgressiva.clear();

		Map<Integer, DatiLinea> mappaDatiLineaScenario1 = mapIdScenarioDatiLinea.get(idScenario1);
		Map<Integer, DatiLinea> mappaDatiLineaScenario2 = mapIdScenarioDatiLinea.get(idScenario2);

		// A line id present in both scenarios is read twice and the second result replaces the
		// first.
		for (DatiLinea linea : mappaDatiLineaScenario1.values()) {
			mapLineeCambiProgressiva.put(linea.getID(), con.leggiProgressiveLinea(linea.getID()));
		}
		for (DatiLinea linea : mappaDatiLineaScenario2.values()) {
			mapLineeCambiProgressiva.put(linea.getID(), con.leggiProgressiveLinea(linea.getID()));
		}

		// The break leaves only the code-type loop, so when several scenario-1 lines share a
		// description with linea2, the last one iterated is kept.
		for (DatiLinea linea2 : mappaDatiLineaScenario2.values()) {
			for (DatiLinea linea : mappaDatiLineaScenario1.values()) {
				// per ogni tipo di descrizione
				for (int idTipoCodice : mapTipiCodice.keySet()) {
					// Lines, like localities, match on the first code type for which both have an
					// equal non-null description.
					String descrLinea1 = linea.mappaDescrizioni.get(idTipoCodice);
					String descrLinea2 = linea2.mappaDescrizioni.get(idTipoCodice);
					if ((descrLinea1 != null) && (descrLinea2 != null)
							&& descrLinea1.equals(descrLinea2)) {
						mapCorrispondenzeLinee.put(linea2.getID(), linea.getID());
						if (!mapIdLineaProgressive.containsKey(linea.getID()))
							mapIdLineaProgressive.put(linea.getID(), con.leggiProgressiveLinea(linea.getID()));
						if (!mapIdLineaProgressive.containsKey(linea2.getID()))
							mapIdLineaProgressive.put(linea2.getID(), con.leggiProgressiveLinea(linea2.getID()));

						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the origin of a line in a scenario. It collects the line's DN and DC arcs and chains
	 * them end to start: each pass appends arcs that start where the chain ends and prepends arcs
	 * that end where it starts. Example: from {B->C, A->B, C->D}, starting with B->C, gives A->B,
	 * B->C, C->D and returns A. The line must have at least one DN or DC arc, or getFirst throws
	 * NoSuchElementException.
	 */
	private int getIdLocalitaProvenienzaLinea(Integer idLinea, int idScenario) {
		Collection<DatiArco> valori = mapIdScenarioDatiArco.get(idScenario).values();
		Set<DatiArco> ff = new HashSet<DatiArco>();
		for (DatiArco a : valori) {
			/*
			 * se l'arco appartiene alla stessa linea
			 */
			if (idLinea.equals(a.idLinea)) {
				/*
				 *  se l'uso dell'arco e' DN oppure DC
				 */
				if (IDatiArco.UsoArco.DN.equals(a.usoArco) || IDatiArco.UsoArco.DC.equals(a.usoArco)) {
					// Only DN and DC arcs form the chain; arcs with any other use do not affect
					// origin or destination.
					ff.add(a);
				}
			}


		}

		/*
		 * ora metto in ordine tutti gli archi della linea identificata
		 */
		LinkedList<DatiArco> linkedList = new LinkedList<DatiArco>();
		// Passes repeat until one removes nothing. Arcs that never touch either end of the chain
		// stay in ff and are ignored.
		int ultimaSizeSet = 0;
		// An empty set ends the loop at once; a set emptied during a pass ends it after one more
		// pass that finds nothing.
		while (ff.size()!=ultimaSizeSet) {
			ultimaSizeSet = ff.size();
			Iterator<DatiArco> iterator = ff.iterator();
			while (iterator.hasNext()) {
				DatiArco a = iterator.next();
				if (IDatiArco.UsoArco.DN.equals(a.usoArco) || IDatiArco.UsoArco.DC.equals(a.usoArco)) {
					/*
					 * la lista e' vuota, oppure il punto iniziale dell'arco
					 * coincide con quello finale dell'arco gia' messo
					 */
					if (linkedList.isEmpty()) {
						// The first arc iterated seeds the chain, so with several disjoint pieces
						// the piece found depends on HashSet order.
						linkedList.add(a);
						iterator.remove();
					} else {
						// idLocalitaProvenienza and idLocalitaDestinazione are compared with ==,
						// as in the rest of the chaining.
						if (a.idLocalitaProvenienza == linkedList.getLast().idLocalitaDestinazione) {
							linkedList.addLast(a);
							iterator.remove();
						} else /*
						 * il punto finale dell'arco coincide con quello iniziale dell'arco gia' messo
						 */
						if (a.idLocalitaDestinazione == linkedList.getFirst().idLocalitaProvenienza) {
							linkedList.addFirst(a);
							iterator.remove();
						}
					}
				}
			}
		}


		return linkedList.getFirst().idLocalitaProvenienza;
	}

	/**
	 * Builds the chain the same way as getIdLocalitaProvenienzaLinea and returns the destination
	 * of its last arc. The same precondition holds: with no DN or DC arc, getLast throws
	 * NoSuchElementException.
	 */
	private int getIdLocalitaDestinazioneLinea(Integer idLinea, int idScenario) {
		Collection<DatiArco> valori = mapIdScenarioDatiArco.get(idScenario).values();
		Set<DatiArco> ff = new HashSet<DatiArco>();
		for (DatiArco a : valori) {
			/*
			 * se l'arco appartiene alla stessa linea
			 */
			if (idLinea.equals(a.idLinea)) {
				/*
				 *  se l'uso dell'arco e' DN oppure DC
				 */
				if (IDatiArco.UsoArco.DN.equals(a.usoArco) || IDatiArco.UsoArco.DC.equals(a.usoArco)) {
					ff.add(a);
				}
			}


		}

		/*
		 * ora metto in ordine tutti gli archi della linea identificata
		 */
		LinkedList<DatiArco> linkedList = new LinkedList<DatiArco>();
		int ultimaSizeSet = 0;
		while (ff.size()!=ultimaSizeSet) {
			ultimaSizeSet = ff.size();
			Iterator<DatiArco> iterator = ff.iterator();
			while (iterator.hasNext()) {
				DatiArco a = iterator.next();
				if (IDatiArco.UsoArco.DN.equals(a.usoArco) || IDatiArco.UsoArco.DC.equals(a.usoArco)) {
					/*
					 * la lista e' vuota, oppure il punto iniziale dell'arco
					 * coincide con quello finale dell'arco gia' messo
					 */
					if (linkedList.isEmpty()) {
						linkedList.add(a);
						iterator.remove();
					} else {
						if (a.idLocalitaProvenienza == linkedList.getLast().idLocalitaDestinazione) {
							linkedList.addLast(a);
							iterator.remove();
						} else /*
						 * il punto finale dell'arco coincide con quello iniziale dell'arco gia' messo
						 */
						if (a.idLocalitaDestinazione == linkedList.getFirst().idLocalitaProvenienza) {
							linkedList.addFirst(a);
							iterator.remove();
						}
					}
				}
			}
		}


		return linkedList.getLast().idLocalitaDestinazione;
	}

	/**
	 * For each pair of matched lines, checks that origins and destinations correspond through the
	 * locality map, then compares their progressive changes. Finally it lists lines present in
	 * only one scenario. Messages here are text only; no colour or graph comment is set.
	 */
	List<String> confrontaLinee() {

		List<String> warnings = new ArrayList<String>();

		Map<Integer, DatiLinea> mappaDatiLineaScenario1 = mapIdScenarioDatiLinea.get(idScenario1);
		Map<Integer, DatiLinea> mappaDatiLineaScenario2 = mapIdScenarioDatiLinea.get(idScenario2);

		// Values are scenario-1 line ids and keys scenario-2 ones, hence linea1 from the value and
		// linea2 from the key.
		for (Map.Entry<Integer,Integer> corr : mapCorrispondenzeLinee.entrySet()) {
			DatiLinea linea1 = mappaDatiLineaScenario1.get(corr.getValue());
			DatiLinea linea2 = mappaDatiLineaScenario2.get(corr.getKey());

			/*
			 * ora confronto gli attributi della linea
			 * Mi occupo di controllare se la localita' di origine e destinazione esiste in tutti e due gli scenari
			 */
			if (!mapCorrispondenzeLocalita.containsKey((getIdLocalitaProvenienzaLinea(linea2.getID(), idScenario2)))
					|| (getIdLocalitaProvenienzaLinea(linea1.getID(), idScenario1) != mapCorrispondenzeLocalita.get(getIdLocalitaProvenienzaLinea(linea2.getID(), idScenario2)))) {
				// containsKey is tested first so the || short-circuits before get returns null,
				// which would fail unboxing in the != comparison. An origin with no counterpart
				// therefore counts as a mismatch.
				System.out.println("linee: origini non coincidenti");
				String testo = MessageFormat.format(testi.getString("ConfrontaScenari.errori.linee.origini.nonCoincidente"),
						linea1.mappaDescrizioni.values().toString(), 
						mapScenari.get(idScenario1), 
						linea2.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario2));
				warnings.add(testo);
			}
			// Destination check with the same short-circuit, using the last arc of each chain.
			if (!mapCorrispondenzeLocalita.containsKey((getIdLocalitaDestinazioneLinea(linea2.getID(), idScenario2)))
					|| (getIdLocalitaDestinazioneLinea(linea1.getID(), idScenario1) != mapCorrispondenzeLocalita.get(getIdLocalitaDestinazioneLinea(linea2.getID(), idScenario2)))) {
				System.out.println("linee: destinazioni non coincidenti");
				String testo = MessageFormat.format(testi.getString("ConfrontaScenari.errori.linee.destinazioni.nonCoincidente"),
						linea1.mappaDescrizioni.values().toString(), 
						mapScenari.get(idScenario1), 
						linea2.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario2));
				warnings.add(testo);
			}

			/*
			 * ora confronto le progressive di queste due linee
			 */
			List<DatiLineaProgressive> progressiveLinea1 = mapIdLineaProgressive.get(linea1.getID());
			// Both lists are present because caricaLinee reads them for every matched pair.
			List<DatiLineaProgressive> progressiveLinea2 = mapIdLineaProgressive.get(linea2.getID());

			List<String> confrontaProgressiveLinee = confrontaProgressiveLinee(
					progressiveLinea1, progressiveLinea2);
			warnings.addAll(confrontaProgressiveLinee);

		}


		/*
		 * linee presenti in uno solo dei due scenari
		 */
		for (DatiLinea linea1 : mappaDatiLineaScenario1.values()) {
			// A scenario-1 line is unmatched if no key maps to it; scenario-1 ids are values.
			if (!mapCorrispondenzeLinee.containsValue(linea1.getID())) {
				String testo = MessageFormat.format(testi.getString("ConfrontaScenari.lineaNonPresente"), 
						linea1.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario2));
				warnings.add(testo);
			}
		}
		for (DatiLinea linea2 : mappaDatiLineaScenario2.values()) {
			if (!mapCorrispondenzeLinee.containsKey(linea2.getID())) {
				String testo = MessageFormat.format(testi.getString("ConfrontaScenari.lineaNonPresente"), 
						linea2.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario1));
				warnings.add(testo);
			}
		}

		return warnings;
	}

	/**
	 * Pairs changes that sit on the same arc index at the same change point, and reports
	 * differences in direction or in new progressive. Changes whose position has no partner on the
	 * other side are not reported. Example: (arc 2, point 300, ascending, 5000) against (arc 2,
	 * point 300, descending, 5000) gives one direction message. Line names are looked up through
	 * each change's own idLinea, so changes from progressiveLinea1 must belong to scenario 1.
	 */
	List<String> confrontaProgressiveLinee(
			List<DatiLineaProgressive> progressiveLinea1,
			List<DatiLineaProgressive> progressiveLinea2) {
		List<String> warnings = new ArrayList<String>();
		// Every pair of entries is tried, so each list of size n and m costs n × m comparisons.
		for (DatiLineaProgressive progressivaLinea2 : progressiveLinea2) {
			for (DatiLineaProgressive progressivaLinea1 : progressiveLinea1) {
				if ((progressivaLinea1.progressivaArco == progressivaLinea2.progressivaArco) && (progressivaLinea1.puntoCambioProgressiva == progressivaLinea2.puntoCambioProgressiva)) {
					if (progressivaLinea1.kmCrescente != progressivaLinea2.kmCrescente) {
						System.out.println("attributo km crescente non coincidente tra le progressive di due linee");
						String testo = MessageFormat.format(testi.getString("ConfrontaScenari.errori.linee.kmCrescente.nonCoincidente"),
								mapIdScenarioDatiLinea.get(idScenario1).get(progressivaLinea1.idLinea).mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario1), 
								mapIdScenarioDatiLinea.get(idScenario2).get(progressivaLinea2.idLinea).mappaDescrizioni.values().toString(),
								mapScenari.get(idScenario2));
						warnings.add(testo);
					}
					if (progressivaLinea1.nuovaProgressiva != progressivaLinea2.nuovaProgressiva) {
						System.out.println("attributo nuova progressiva non coincidente tra le progressive di due linee");
						String testo = MessageFormat.format(testi.getString("ConfrontaScenari.errori.linee.nuovaProgressiva.nonCoincidente"),
								mapIdScenarioDatiLinea.get(idScenario1).get(progressivaLinea1.idLinea).mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario1), 
								mapIdScenarioDatiLinea.get(idScenario2).get(progressivaLinea2.idLinea).mappaDescrizioni.values().toString(),
								mapScenari.get(idScenario2));
						warnings.add(testo);
					}
				}
			}
		}
		return warnings;
	}

	/**
	 * Loads depots for both scenarios into one map keyed by locality id. A locality id present in
	 * both keeps the scenario-2 set.
	 */
	void caricaDepositi(){
		mapIdLocalitaDepositi.clear();

		/*
		 * key = id localita
		 */
		Map<Integer, HashSet<Integer>> depositiScenario1 = con.leggiDepositi(idScenario1);
		mapIdLocalitaDepositi.putAll(depositiScenario1);

		Map<Integer, HashSet<Integer>> depositiScenario2 = con.leggiDepositi(idScenario2);
		mapIdLocalitaDepositi.putAll(depositiScenario2);


	}
	
	
	
	
	/**
	 * Merges the tracks of both scenarios, indexes them by locality and position, then pairs the
	 * tracks of each corresponding locality by position rank. The i-th lowest position in scenario
	 * 2 maps to the i-th lowest in scenario 1. Example: positions {1,2,3} against {1,3} pair 1
	 * with 1 and 2 with 3; the third scenario-2 track stays unpaired.
	 */
	void caricaBinari(){
		mapIdLocalitaDatiBinario.clear();
		mapIdLocalitaDatiBinario.putAll(con.leggiBinariStazioneScenario(idScenario1));
		mapIdLocalitaDatiBinario.putAll(con.leggiBinariStazioneScenario(idScenario2));
		// The position index is not cleared first, so it also keeps tracks read in earlier runs; a
		// later track at the same position replaces the earlier one.
		for(Map<Integer, DatiBinario> mapBinario:mapIdLocalitaDatiBinario.values())
			for(DatiBinario dBinario:mapBinario.values()){
				if(!mapIdLocalitaPosizioneBinari.containsKey(dBinario.idLocalita))
					mapIdLocalitaPosizioneBinari.put(dBinario.idLocalita, new TreeMap<Integer, DatiBinario>());
				mapIdLocalitaPosizioneBinari.get(dBinario.idLocalita).put(dBinario.posizione, dBinario);
			}
		// ora le correlazioni
		LinkedList<DatiBinario> listaBinari1;
		LinkedList<DatiBinario> listaBinari2;
		// Empty entries are created for corresponding localities without tracks, so
		// confrontaBinari can read sizes without a null check.
		for(Entry<Integer, Integer> entry:mapCorrispondenzeLocalita.entrySet()){
			if(!mapIdLocalitaDatiBinario.containsKey(entry.getKey()))
				mapIdLocalitaDatiBinario.put(entry.getKey(), new HashMap<Integer, DatiBinario>());
			if(!mapIdLocalitaDatiBinario.containsKey(entry.getValue()))
				mapIdLocalitaDatiBinario.put(entry.getValue(), new HashMap<Integer, DatiBinario>());
			
			if(!mapIdLocalitaPosizioneBinari.containsKey(entry.getKey()))
				mapIdLocalitaPosizioneBinari.put(entry.getKey(), new TreeMap<Integer, DatiBinario>());
			if(!mapIdLocalitaPosizioneBinari.containsKey(entry.getValue()))
				mapIdLocalitaPosizioneBinari.put(entry.getValue(), new TreeMap<Integer, DatiBinario>());
			
			listaBinari1 = new LinkedList<DatiBinario>(mapIdLocalitaPosizioneBinari.get(entry.getValue()).values());
			listaBinari2 = new LinkedList<DatiBinario>(mapIdLocalitaPosizioneBinari.get(entry.getKey()).values());
			// Only min(size1, size2) pairs are made; extra tracks on the longer side get no
			// counterpart and confrontaBinari reports them.
			for(int i=0; i < Math.min(listaBinari1.size(), listaBinari2.size()); i++)
				mapCorrispondenzeBinari.put(listaBinari2.get(i).idBinario, listaBinari1.get(i).idBinario);
		}
	}
	
	/**
	 * Same merge and rank pairing as caricaBinari, applied to platforms. Unpaired platforms are
	 * later read as absent by confrontaMarciapiedi.
	 */
	void caricaMarciapiedi(){
		mapIdLocalitaDatiMarciapiede.clear();
		mapIdLocalitaDatiMarciapiede.putAll(con.leggiMarciapiediScenario(idScenario1));
		mapIdLocalitaDatiMarciapiede.putAll(con.leggiMarciapiediScenario(idScenario2));
		// creo mappa posizioni
		for(Map<Integer, DatiMarciapiede> mapMarciapiede:mapIdLocalitaDatiMarciapiede.values())
			for(DatiMarciapiede dMarciapiede:mapMarciapiede.values()){
				if(!mapIdLocalitaPosizioneMarciapiedi.containsKey(dMarciapiede.idLocalita))
					mapIdLocalitaPosizioneMarciapiedi.put(dMarciapiede.idLocalita, new TreeMap<Integer, DatiMarciapiede>());
				mapIdLocalitaPosizioneMarciapiedi.get(dMarciapiede.idLocalita).put(dMarciapiede.posizione, dMarciapiede);
			}
		// ora le correlazioni
		LinkedList<DatiMarciapiede> listaMarciapiedi1;
		LinkedList<DatiMarciapiede> listaMarciapiedi2;
		// Empty entries keep confrontaMarciapiedi's size and lookup calls from meeting null for
		// corresponding localities without platforms.
		for(Entry<Integer, Integer> entry:mapCorrispondenzeLocalita.entrySet()){
			if(!mapIdLocalitaDatiMarciapiede.containsKey(entry.getKey()))
				mapIdLocalitaDatiMarciapiede.put(entry.getKey(), new HashMap<Integer, DatiMarciapiede>());
			if(!mapIdLocalitaDatiMarciapiede.containsKey(entry.getValue()))
				mapIdLocalitaDatiMarciapiede.put(entry.getValue(), new HashMap<Integer, DatiMarciapiede>());
			
			if(!mapIdLocalitaPosizioneMarciapiedi.containsKey(entry.getKey()))
				mapIdLocalitaPosizioneMarciapiedi.put(entry.getKey(), new TreeMap<Integer, DatiMarciapiede>());
			if(!mapIdLocalitaPosizioneMarciapiedi.containsKey(entry.getValue()))
				mapIdLocalitaPosizioneMarciapiedi.put(entry.getValue(), new TreeMap<Integer, DatiMarciapiede>());
			
			listaMarciapiedi1 = new LinkedList<DatiMarciapiede>(mapIdLocalitaPosizioneMarciapiedi.get(entry.getValue()).values());
			listaMarciapiedi2 = new LinkedList<DatiMarciapiede>(mapIdLocalitaPosizioneMarciapiedi.get(entry.getKey()).values());
			// Pairs by rank as for tracks: with three platforms against two, the third scenario-2
			// platform has no counterpart.
			for(int i=0; i < Math.min(listaMarciapiedi1.size(), listaMarciapiedi2.size()); i++)
				mapCorrispondenzeMarciapiedi.put(listaMarciapiedi2.get(i).idMarciapiede, listaMarciapiedi1.get(i).idMarciapiede);
		}
	}
	
	/**
	 * Builds the per-locality arc layouts used by confrontaArchi. Stations and junctions keep the
	 * arc-locality records from con. Every other locality gets one synthetic record per touching
	 * arc. Each locality's records are then grouped into Arco objects, and every arc id points to
	 * its group. Localities without records get empty maps so later lookups find an entry.
	 */
	void caricaDatiArcoLocalita(){
		mapIdLocalitaDatiArcoLocalita.clear();
		Map<Integer, Map<Integer, DatiArcoLocalita>> mapIdLocalitaDatiArcoLocalita1;
		Map<Integer, Map<Integer, DatiArcoLocalita>> mapIdLocalitaDatiArcoLocalita2;

		mapIdLocalitaDatiArcoLocalita1 = con.leggiDatiArcoLocalitaScenario(idScenario1);
		mapIdLocalitaDatiArcoLocalita2 = con.leggiDatiArcoLocalitaScenario(idScenario2);
		
		// aggiungo le halt e gli oth del primo scenario
		for(DatiLocalita dLocalita:mapIdScenarioDatiLocalita.get(idScenario1).values()){
			// For localities that are neither stations nor junctions, the records from con are
			// replaced by those built from mapIdLocalitaArchi.
			if(!isSTA(dLocalita)&&!isJUN(dLocalita)){
				Map<Integer, DatiArcoLocalita> mappaArchi = 
						creaDatiArcoLocalitaHalOth(dLocalita.idLocalita);
				mapIdLocalitaDatiArcoLocalita1.put(dLocalita.idLocalita, mappaArchi);
			}
		}
		// aggiungo le halt e gli oth del secondo scenario
		for(DatiLocalita dLocalita:mapIdScenarioDatiLocalita.get(idScenario2).values()){
			if(!isSTA(dLocalita)&&!isJUN(dLocalita)){
				Map<Integer, DatiArcoLocalita> mappaArchi = 
						creaDatiArcoLocalitaHalOth(dLocalita.idLocalita);
				mapIdLocalitaDatiArcoLocalita2.put(dLocalita.idLocalita, mappaArchi);
			}
		}
		// Merged like the other loaders: scenario-2 entries replace scenario-1 entries under the
		// same locality id.
		mapIdLocalitaDatiArcoLocalita.putAll(mapIdLocalitaDatiArcoLocalita1);
		mapIdLocalitaDatiArcoLocalita.putAll(mapIdLocalitaDatiArcoLocalita2);
		
		// per lo scenario 1
		// idLocalita ==> ( idArco_ ==> Arco )
		Set<Arco> setArco;
		// Grouping runs per scenario because creaSetArco resolves arc types and line checks in
		// that scenario's arc map.
		for(Entry<Integer, Map<Integer, DatiArcoLocalita>> entry:mapIdLocalitaDatiArcoLocalita1.entrySet()){ // per ogni idLocalita1
			setArco = creaSetArco(entry.getValue(),idScenario1);
			Map<Integer, Arco> mapArco = new HashMap<Integer, Arco>();
			// Each record of a merged Arco maps to the same Arco, so getArcoDaIdArco and this
			// index agree on the group.
			for(Arco arco_:setArco)
				for(DatiArcoLocalita dal:arco_.setDAL)
					mapArco.put(dal.idArco,arco_);
			mapIdLocalitaIdArcoArco.put(entry.getKey(), mapArco);
		}
		// per lo scenario 2
		for(Entry<Integer, Map<Integer, DatiArcoLocalita>> entry:mapIdLocalitaDatiArcoLocalita2.entrySet()){ // per ogni idLocalita2
			setArco = creaSetArco(entry.getValue(),idScenario2);
			Map<Integer, Arco> mapArco = new HashMap<Integer, Arco>();
			for(Arco arco_:setArco)
				for(DatiArcoLocalita dal:arco_.setDAL)
					mapArco.put(dal.idArco,arco_);
			mapIdLocalitaIdArcoArco.put(entry.getKey(), mapArco);
		}
		// aggiungo le localita senza archi
		for(int idLoc:mapIdScenarioDatiLocalita.get(idScenario1).keySet())
			if(!mapIdLocalitaIdArcoArco.containsKey(idLoc))
			mapIdLocalitaIdArcoArco.put(idLoc, new HashMap<Integer, Arco>());
		// Localities of either scenario with no arcs get empty maps, so confrontaArchi can take
		// values() without a null check.
		for(int idLoc:mapIdScenarioDatiLocalita.get(idScenario2).keySet())
			if(!mapIdLocalitaIdArcoArco.containsKey(idLoc))
				mapIdLocalitaIdArcoArco.put(idLoc, new HashMap<Integer, Arco>());
				
		// anche qui devo aggiungere quelli senza arco
		for(int idLoc:mapIdScenarioDatiLocalita.get(idScenario1).keySet())
			if(!mapIdLocalitaDatiArcoLocalita.containsKey(idLoc))
				mapIdLocalitaDatiArcoLocalita.put(idLoc, new HashMap<Integer, DatiArcoLocalita>());
		// The same empty-map guarantee for the arc-locality records.
		for(int idLoc:mapIdScenarioDatiLocalita.get(idScenario2).keySet())
			if(!mapIdLocalitaDatiArcoLocalita.containsKey(idLoc))
				mapIdLocalitaDatiArcoLocalita.put(idLoc, new HashMap<Integer, DatiArcoLocalita>());
		
	} // fine caricaDatiArcoLocalita
	
	
	/**
	 * Loads the default-track matrices of both scenarios, scenario 2 replacing scenario 1 under
	 * the same locality id.
	 */
	void caricaMatriciStazione(){
		mapIdLocalitaMatriciStazione.clear();
		mapIdLocalitaMatriciStazione.putAll(con.leggiMatriciStazioneScenario(idScenario1));
		mapIdLocalitaMatriciStazione.putAll(con.leggiMatriciStazioneScenario(idScenario2));
	}
	
	
	
	void caricaArchi(){
		for(DatiArco dArco_1 : mapIdScenarioDatiArco.get(idScenario1).values())
			for(DatiArco dArco_2 : mapIdScenarioDatiArco.get(idScenario2).values())
				if(
						(new Integer(dArco_1.idLocalitaProvenienza).equals(mapCorrispondenzeLocalita.get(dArco_2.idLocalitaProvenienza)))&&
						(new Integer(dArco_1.idLocalitaDestinazione).equals(mapCorrispondenzeLocalita.get(dArco_2.idLocalitaDestinazione)))&&
						( 
								( (dArco_1.idLinea==null) && (dArco_2.idLinea==null) )||
								( (dArco_1.idLinea!=null) && (dArco_2.idLinea!=null) && (dArco_1.idLinea.equals(mapCorrispondenzeLinee.get(dArco_2.idLinea))) )
						)
				){
					// sono corrispondenti

					mapCorrispondenzeArchi.put(dArco_2.idArco, dArco_1.idArco);
				}

	} // fine caricaArchi
	
	// crea la mappa tra idArco e commenti
	void caricaCommentiLinea(){
		// Reads line comments only for arcs that have a counterpart. An arc without a line gets an
		// empty map so confrontaCommentiLinea finds an entry for both sides.
		mapIdArcoCommentiLinea.clear();
		DatiArco dArco1;
		DatiArco dArco2;
		for( Entry<Integer, Integer> entry: mapCorrispondenzeArchi.entrySet()){
			dArco1 = mapIdScenarioDatiArco.get(idScenario1).get(entry.getValue());
			dArco2 = mapIdScenarioDatiArco.get(idScenario2).get(entry.getKey());
			// An arc already present is not read again, since one scenario-1 arc can be the
			// counterpart of several scenario-2 arcs.
			if(!mapIdArcoCommentiLinea.containsKey(dArco1.idArco)){
				if(dArco1.idLinea!=null)
					mapIdArcoCommentiLinea.put(dArco1.idArco, con.leggiCommentiLinea(dArco1.idArco));
				else
					mapIdArcoCommentiLinea.put(dArco1.idArco, new HashMap<Integer, DatiCommentoLinea>());
			}
			
			if(!mapIdArcoCommentiLinea.containsKey(dArco2.idArco)){
				if(dArco2.idLinea!=null)
					mapIdArcoCommentiLinea.put(dArco2.idArco, con.leggiCommentiLinea(dArco2.idArco));
				else
					mapIdArcoCommentiLinea.put(dArco2.idArco, new HashMap<Integer, DatiCommentoLinea>());
			}
			
		}
	} // fine caricaCommentiLinea()
	
	
	// confronto se 2 dati arco localita sono comprimibili
	boolean comprimibili(DatiArcoLocalita dal1, DatiArcoLocalita dal2, int idScenario){
		// Both records must refer to arcs of the given scenario. Two arcs can be merged when one
		// runs opposite to the other and both are on the same line or both have none.
		boolean ouput;
		DatiArco dArco1 = mapIdScenarioDatiArco.get(idScenario).get(dal1.idArco);
		DatiArco dArco2 = mapIdScenarioDatiArco.get(idScenario).get(dal2.idArco);
		ouput = datiArcoAntiparalleli(dArco1, dArco2)&&stessaLinea(dArco1, dArco2,idScenario);
		return ouput;
	}
	
	// confronta se il primo e l'antiparallelo del secondo
	boolean datiArcoAntiparalleli(DatiArco dArco1, DatiArco dArco2){
		// Example: 10->11 and 11->10 are antiparallel; 10->11 and 10->11 are not.
		return (dArco1.idLocalitaProvenienza==dArco2.idLocalitaDestinazione)&&(dArco1.idLocalitaDestinazione==dArco2.idLocalitaProvenienza);
	}
	
	// confronta se i due dati arco appartengono alla stessa linea
	boolean stessaLinea(DatiArco dArco1, DatiArco dArco2, int idScenario){
		// Two missing arcs count as the same line; one missing arc does not.
		if(dArco1 == null && dArco2 == null) return true;
		if(dArco1 == null) return false;
		if(dArco2 == null) return false;
		return ((dArco1.idLinea==null)&&(dArco2.idLinea==null))||((dArco1.idLinea!=null)&&(dArco1.idLinea.equals(dArco2.idLinea)));
	}
	
	
	
	
	
	/**
	 * ---------------------------------------------------------------------------------------------------------------------------------------------
	 *   funzioni per avere l'albero dell'incrocio dinamicamente
	 * ---------------------------------------------------------------------------------------------------------------------------------------------
	 */
	Set<Arco> creaSetArco(Map<Integer, DatiArcoLocalita> mapDatiArcoLocalita, int idScenario){
		// Wraps each arc-locality record in its own Arco with the arc's type from the scenario,
		// then lets comprimiMapArco merge antiparallel FSB pairs. The arc id of each record must
		// exist in that scenario's arc map.
		Set<Arco> setArco = new HashSet<Arco>();
		
		Set<DatiArcoLocalita> setDatiArcoLocalita;
		
		for(DatiArcoLocalita dal_i : mapDatiArcoLocalita.values()){
			setDatiArcoLocalita = new HashSet<DatiArcoLocalita>();
			setDatiArcoLocalita.add(dal_i);
			IDatiTipoDiArco tipoDiArco = mapIdScenarioDatiArco.get(idScenario).get(dal_i.idArco).getTipo();
			// Starts as a group of one record; only comprimiMapArco adds more records to setDAL.
			Arco arco_i = new Arco(setDatiArcoLocalita,tipoDiArco.getTipo());
			setArco.add(arco_i);
		}
		
		// The result may be null when comprimiMapArco cannot reduce the FSB arcs to pairs.
		setArco = comprimiMapArco(setArco,idScenario);
		
		return setArco;
	}
	
	// Set di archi -> set di archi: se 2 hanno tipo fsb e sono comprimibili li unico
	// la prendo se dopo ci sono al massimo 2 fsb unici, sennò la rendo null
	Set<Arco> comprimiMapArco(Set<Arco> mapArchi, int idScenario){
		Set<Arco> mapArchiCompressa = new HashSet<Arco>();
		Iterator<Arco> iterArchi = mapArchi.iterator();
		// creo il set degli archi fsb
		Set<Arco> setArchiFsb = new HashSet<Arco>();
		// FSB arcs are collected first; arcs of any other type pass through unchanged at the end.
		Arco arco;
		while(iterArchi.hasNext()){
			arco = iterArchi.next();
			if(arco.tipo==TipoDiArco.FSB)
				setArchiFsb.add(arco);
		}
		
		Arco arco1;
		Iterator<Arco> iterArchi2;
		// compatto a coppie
		while(!setArchiFsb.isEmpty()){
			// Takes one FSB arc out of the set and absorbs every remaining arc that comprimibili
			// accepts against it. Whatever is left is handled in later rounds. Example: from A->B
			// and B->A on one line plus C->D, the first two merge into one Arco and C->D stays
			// alone.
			iterArchi2 = setArchiFsb.iterator();
			arco = iterArchi2.next();
			iterArchi2.remove();

			// Removing through the iterator is what allows changing setArchiFsb while scanning it.
			while(iterArchi2.hasNext()){
				arco1 = iterArchi2.next();
				if(comprimibili(arco.getDatiArcoLocalita(), arco1.getDatiArcoLocalita(),idScenario)){
					arco.setDAL.add(arco1.getDatiArcoLocalita());
					iterArchi2.remove();
				}
			}
			// Each FSB arc must end up as exactly one antiparallel pair, for example A->B together
			// with B->A on the same line. A lone FSB arc is kept on its own; three that merge make
			// the whole set null.
			if(arco.setDAL.size()>2)
				return null;	// torno null perche non sono riuscito a compattare la mappa
			else
				mapArchiCompressa.add(arco);
		}
		// aggiungo quelli non fsb
		for( Arco a : mapArchi){
			// Non-FSB arcs are added as they came, each still holding a single record.
			if(a.tipo!=TipoDiArco.FSB)
				mapArchiCompressa.add(a);
		}
		return mapArchiCompressa;
	} 
	/**
	 * Position of an arc among the others on the same side: the count of other arcs on that side
	 * whose smallest record position is lower. Example: same-side minima 2, 5 and 7 give the arc
	 * with 5 position 1. confrontaArchi compares these values between scenarios for stations and
	 * junctions.
	 */
	int posizioneArco(Arco arco, Set<Arco> setArco){
		int posizioneArco = 0;
		int numeroCompreso;
		
		// For a merged pair, the smaller of its records' positions stands for the whole group.
		numeroCompreso = arco.getMinimaPosizioneDatiArcoLocalita();
		// posizione dell'arco = # di archi dello stesso lato con minima posizione minore di quella dell'arco
		for(Arco arco_:setArco)
			if((arco_!=arco)&&(arco_.getLato()==arco.getLato()))
				if(arco_.getMinimaPosizioneDatiArcoLocalita() < numeroCompreso )
					posizioneArco++;
		
		return posizioneArco;
	}
	
	//confronta i commenti di linea di due archi corrispondenti; se i due archi hanno verso opposto le progressive
	//metriche dei commenti vengono ribaltate per il confronto e ripristinate alla fine
	MessaggiConfrontoArchi confrontaCommentiLinea(DatiArco arco1, DatiArco arco2, boolean isRovescia)
	{
		//messaggio di ritorno composto da una lista di messaggi che rappresenta le differenze nei commenti
		MessaggiConfrontoArchi mCArchi = new MessaggiConfrontoArchi();
		
		// Both maps must exist, which caricaCommentiLinea ensures for corresponding arcs. Results
		// are keyed by comment object: messaggi holds report lines, messaggi2 holds per-arc graph
		// texts, and priorita holds per-arc-id priorities.
		HashMap<Integer,DatiCommentoLinea> footNoteMap1 = mapIdArcoCommentiLinea.get(arco1.idArco);
		HashMap<Integer,DatiCommentoLinea> footNoteMap2 = mapIdArcoCommentiLinea.get(arco2.idArco);
		
		//caso in cui l'arco 2 ha un verso opposto, le mappe per progressiva metrica vanno rovesciate
		if(isRovescia == true)
		{
			// Reversal rewrites progressivaMetrica in the comment objects themselves as length
			// minus value, and rebuilds each map keyed by the new value. Example: on an arc of
			// length 1000, a comment at 200 becomes 800. The same step at the end turns 800 back
			// into 200.
			HashMap<Integer,DatiCommentoLinea> footNoteMapRovesciata1 = new HashMap<Integer,DatiCommentoLinea>();
			HashMap<Integer,DatiCommentoLinea> footNoteMapRovesciata2 = new HashMap<Integer,DatiCommentoLinea>();
			for(DatiCommentoLinea mapEntry1 : footNoteMap1.values())
			{
				mapEntry1.progressivaMetrica = arco1.lunghezza - mapEntry1.progressivaMetrica;
				footNoteMapRovesciata1.put(mapEntry1.progressivaMetrica, mapEntry1);
			}
			for(DatiCommentoLinea mapEntry2 : footNoteMap2.values())
			{
				mapEntry2.progressivaMetrica = arco2.lunghezza - mapEntry2.progressivaMetrica;
				footNoteMapRovesciata2.put(mapEntry2.progressivaMetrica, mapEntry2);
			}
			footNoteMap1 = footNoteMapRovesciata1;
			footNoteMap2 = footNoteMapRovesciata2;
		}
		
		//verifico che tutte le entry del secondo scenario siano presenti anche nel primo
		for(Map.Entry<Integer,DatiCommentoLinea> mapEntry2:footNoteMap2.entrySet())
		{
			// A scenario-2 comment whose key has no counterpart on the scenario-1 arc is reported
			// as missing from scenario 1, with the "other" priority on arco1.
			if(footNoteMap1.containsKey(mapEntry2.getKey()) == false)
			{
				System.out.println("un commento di un arco del secondo scenario non \u00e8 presente nel primo");
				DatiLocalita localita1p = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaProvenienza);
				DatiLocalita localita1a = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaDestinazione);
				String localita1pNome = "-";
				String localita1aNome = "-";
				if(localita1p != null)
					localita1pNome = localita1p.mappaDescrizioni.values().toString();
				if(localita1a != null)
					localita1aNome = localita1a.mappaDescrizioni.values().toString();
				//messaggi per la visualizzazione con la tabella
				String testoMsg = MessageFormat.format
				(
					testi.getString("ConfrontaScenari.errori.commenti.nonPresente"), 
					arco1.mappaDescrizioni.values().toString(), localita1pNome, localita1aNome, 
					this.mapScenari.get(idScenario1),
					//se l'arco e' al contrario la progressiva metrica va riflessa
					(isRovescia ? arco2.lunghezza - mapEntry2.getValue().progressivaMetrica : mapEntry2.getValue().progressivaMetrica)
				);
				//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
				String testoMsg2GU = MessageFormat.format
				(
					testi.getString("ConfrontaScenariGrafico.errori.commenti.nonPresente"),
					(isRovescia ? arco2.lunghezza - mapEntry2.getValue().progressivaMetrica : mapEntry2.getValue().progressivaMetrica)
				);
				// put replaces any containers already held for this comment, so a comment object
				// keeps only the last difference recorded for it.
				mCArchi.messaggi.put(mapEntry2.getValue(), new LinkedList<>());
				mCArchi.messaggi2.put(mapEntry2.getValue(), new HashMap<>());
				mCArchi.priorita.put(mapEntry2.getValue(), new HashMap<>());
				mCArchi.messaggi.get(mapEntry2.getValue()).add(testoMsg);
				//setto il messaggio grafico per questo arco
				mCArchi.messaggi2.get(mapEntry2.getValue()).put(arco1, testoMsg2GU);
				mCArchi.priorita.get(mapEntry2.getValue()).put(arco1.idArco, OTHER_NA_PRIORITY);
			}
			//se il commento e' presente in entrambi, si verifica che il testo coincida
			else
			{
				// Comments on both sides at the same key are compared by text. A mismatch is
				// recorded under both comment objects, with graph texts and priorities on both
				// arcs.
				String commentoArco1 = null;
				DatiCommentoLinea commentoArco1Linea = footNoteMap1.get(mapEntry2.getKey());
				DatiCommentoLinea commentoArco2Linea = mapEntry2.getValue();
				commentoArco1 = commentoArco1Linea.commento;
				// commento of the scenario-1 comment must be non-null, since equals is called on
				// it.
				if(commentoArco1.equals(mapEntry2.getValue().commento) == false)
				{
					System.out.println("due archi corrispondenti non hanno lo stesso commento per una certa progressiva metrica (1)");
					DatiLocalita localita1p = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaProvenienza);
					DatiLocalita localita1a = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaDestinazione);
					String localita1pNome = "-";
					String localita1aNome = "-";
					if(localita1p != null)
						localita1pNome = localita1p.mappaDescrizioni.values().toString();
					if(localita1a != null)
						localita1aNome = localita1a.mappaDescrizioni.values().toString();
					
					DatiLocalita localita2p = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaProvenienza);
					DatiLocalita localita2a = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaDestinazione);
					String localita2pNome = "-";
					String localita2aNome = "-";
					if(localita2p != null)
						localita2pNome = localita2p.mappaDescrizioni.values().toString();
					if(localita2a != null)
						localita2aNome = localita2a.mappaDescrizioni.values().toString();
					//messaggi per la visualizzazione con la tabella
					String testoMsg = MessageFormat.format
					(
						testi.getString("ConfrontaScenari.errori.commenti.nonCoincidente"), 
						arco1.mappaDescrizioni.values().toString(), localita1pNome, localita1aNome, 
						this.mapScenari.get(idScenario1),
						arco2.mappaDescrizioni.values().toString(), localita2pNome, localita2aNome, 
						this.mapScenari.get(idScenario2),
						//se l'arco e' al contrario la progressiva metrica va riflessa
						(isRovescia ? arco1.lunghezza - commentoArco1Linea.progressivaMetrica : commentoArco1Linea.progressivaMetrica)
					);
					//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
					String testoMsg2GU = MessageFormat.format
					(
						testi.getString("ConfrontaScenariGrafico.errori.commenti.nonCoincidente"),
						(isRovescia ? arco1.lunghezza - commentoArco1Linea.progressivaMetrica : commentoArco1Linea.progressivaMetrica)
					);
					//Parte messaggio e priorita' per il commento del primo arco
					mCArchi.messaggi.put(commentoArco1Linea, new LinkedList<>());
					mCArchi.messaggi2.put(commentoArco1Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco1Linea, new HashMap<>());
					mCArchi.messaggi2.put(commentoArco1Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco1Linea, new HashMap<>());
					//-------------------------------------
					//Parte messaggio e priorita' per il commento del secondo arco
					mCArchi.messaggi.put(commentoArco2Linea, new LinkedList<>());
					mCArchi.messaggi2.put(commentoArco2Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco2Linea, new HashMap<>());
					mCArchi.messaggi2.put(commentoArco2Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco2Linea, new HashMap<>());
					//-----------------------------------------------------
					mCArchi.messaggi.get(commentoArco1Linea).add(testoMsg);
					mCArchi.messaggi2.get(commentoArco1Linea).put(arco1, testoMsg2GU);
					mCArchi.priorita.get(commentoArco1Linea).put(arco1.idArco, OTHER_NA_PRIORITY);
					mCArchi.messaggi2.get(commentoArco1Linea).put(arco2, testoMsg2GU);
					mCArchi.priorita.get(commentoArco1Linea).put(arco2.idArco, OTHER_NA_PRIORITY);
					//-----------------------------
					mCArchi.messaggi.get(commentoArco2Linea).add(testoMsg);
					mCArchi.messaggi2.get(commentoArco2Linea).put(arco1, testoMsg2GU);
					mCArchi.priorita.get(commentoArco2Linea).put(arco1.idArco, OTHER_NA_PRIORITY);
					mCArchi.messaggi2.get(commentoArco2Linea).put(arco2, testoMsg2GU);
					mCArchi.priorita.get(commentoArco2Linea).put(arco2.idArco, OTHER_NA_PRIORITY);
				}
			}
		}
		//verifico che tutte le entry del primo scenario siano presenti anche nel secondo
		for(Map.Entry<Integer,DatiCommentoLinea> mapEntry1:footNoteMap1.entrySet())
		{
			// A scenario-1 comment key absent on the scenario-2 arc is reported as missing from
			// scenario 2, with the "other" priority on arco2.
			if(footNoteMap2.containsKey(mapEntry1.getKey()) == false)
			{
				System.out.println("un commento di un arco del primo scenario non \u00e8 presente nel secondo");
				DatiLocalita localita2p = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaProvenienza);
				DatiLocalita localita2a = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaDestinazione);
				String localita2pNome = "-";
				String localita2aNome = "-";
				if(localita2p != null)
					localita2pNome = localita2p.mappaDescrizioni.values().toString();
				if(localita2a != null)
					localita2aNome = localita2a.mappaDescrizioni.values().toString();
				//messaggi per la visualizzazione con la tabella
				String testoMsg = MessageFormat.format
				(
					testi.getString("ConfrontaScenari.errori.commenti.nonPresente"), 
					arco2.mappaDescrizioni.values().toString(), localita2pNome, 
					localita2aNome, this.mapScenari.get(idScenario2), 
					//se l'arco e' al contrario la progressiva metrica va riflessa
					(isRovescia ? arco1.lunghezza - mapEntry1.getValue().progressivaMetrica : mapEntry1.getValue().progressivaMetrica)
				);
				//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
				String testoMsg2GU = MessageFormat.format
				(
					testi.getString("ConfrontaScenariGrafico.errori.commenti.nonPresente"), 
					(isRovescia ? arco1.lunghezza - mapEntry1.getValue().progressivaMetrica : mapEntry1.getValue().progressivaMetrica)
				);
				mCArchi.messaggi.put(mapEntry1.getValue(), new LinkedList<>());
				mCArchi.messaggi2.put(mapEntry1.getValue(), new HashMap<>());
				mCArchi.priorita.put(mapEntry1.getValue(), new HashMap<>());
				mCArchi.messaggi.get(mapEntry1.getValue()).add(testoMsg);
				//setto il messaggio grafico per questo arco ritorno
				mCArchi.messaggi2.get(mapEntry1.getValue()).put(arco2, testoMsg2GU);
				mCArchi.priorita.get(mapEntry1.getValue()).put(arco2.idArco, OTHER_NA_PRIORITY);
			}
			//se il commento e' presente in entrambi, si verifica che il testo coincida
			else
			{
				DatiCommentoLinea commentoArco1Linea = mapEntry1.getValue();
				DatiCommentoLinea commentoArco2Linea = footNoteMap1.get(mapEntry1.getKey());
				String commentoArco2 = commentoArco2Linea.commento; 
				if(commentoArco2.equals(mapEntry1.getValue().commento) == false)
				{
					System.out.println("due archi corrispondenti non hanno lo stesso commento per una certa progressiva metrica (2)");
					
					DatiLocalita localita1p = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaProvenienza);
					DatiLocalita localita1a = mapIdScenarioDatiLocalita.get(this.idScenario1).get(arco1.idLocalitaDestinazione);
					String localita1pNome = "-";
					String localita1aNome = "-";
					if(localita1p != null)
						localita1pNome = localita1p.mappaDescrizioni.values().toString();
					if(localita1a != null)
						localita1aNome = localita1a.mappaDescrizioni.values().toString();
					DatiLocalita localita2p = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaProvenienza);
					DatiLocalita localita2a = mapIdScenarioDatiLocalita.get(this.idScenario2).get(arco2.idLocalitaDestinazione);
					String localita2pNome = "-";
					String localita2aNome = "-";
					if(localita2p != null)
						localita2pNome = localita2p.mappaDescrizioni.values().toString();
					if(localita2a != null)
						localita2aNome = localita2a.mappaDescrizioni.values().toString();
					
					//messaggi per la visualizzazione con la tabella
					String testoMsg = MessageFormat.format
					(
						testi.getString("ConfrontaScenari.errori.commenti.nonCoincidente"), 
						arco1.mappaDescrizioni.values().toString(), localita1pNome, localita1aNome, 
						this.mapScenari.get(idScenario1),
						arco2.mappaDescrizioni.values().toString(), localita2pNome, localita2aNome, 
						this.mapScenari.get(idScenario2),
						//se l'arco e' al contrario la progressiva metrica va riflessa
						(isRovescia ? arco1.lunghezza - commentoArco1Linea.progressivaMetrica : commentoArco1Linea.progressivaMetrica)
					);
					//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
					String testoMsg2GU = MessageFormat.format
					(
						testi.getString("ConfrontaScenariGrafico.errori.commenti.nonCoincidente"),
						(isRovescia ? arco1.lunghezza - commentoArco1Linea.progressivaMetrica : commentoArco1Linea.progressivaMetrica)
					);
					//Parte messaggio e priorita' per il commento corrente
					mCArchi.messaggi.put(commentoArco1Linea, new LinkedList<>());
					mCArchi.messaggi2.put(commentoArco1Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco1Linea, new HashMap<>());
					mCArchi.messaggi2.put(commentoArco1Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco1Linea, new HashMap<>());
					//-------------------------------------
					mCArchi.messaggi.put(commentoArco2Linea, new LinkedList<>());
					mCArchi.messaggi2.put(commentoArco2Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco2Linea, new HashMap<>());
					mCArchi.messaggi2.put(commentoArco2Linea, new HashMap<>());
					mCArchi.priorita.put(commentoArco2Linea, new HashMap<>());
					//-----------------------------------------------------
					mCArchi.messaggi.get(commentoArco1Linea).add(testoMsg);
					mCArchi.messaggi2.get(commentoArco1Linea).put(arco1, testoMsg2GU);
					mCArchi.priorita.get(commentoArco1Linea).put(arco1.idArco, OTHER_NA_PRIORITY);
					mCArchi.messaggi2.get(commentoArco1Linea).put(arco2, testoMsg2GU);
					mCArchi.priorita.get(commentoArco1Linea).put(arco2.idArco, OTHER_NA_PRIORITY);
					//-----------------------------
					mCArchi.messaggi.get(commentoArco2Linea).add(testoMsg);
					mCArchi.messaggi2.get(commentoArco2Linea).put(arco1, testoMsg2GU);
					mCArchi.priorita.get(commentoArco2Linea).put(arco1.idArco, OTHER_NA_PRIORITY);
					mCArchi.messaggi2.get(commentoArco2Linea).put(arco2, testoMsg2GU);
					mCArchi.priorita.get(commentoArco2Linea).put(arco2.idArco, OTHER_NA_PRIORITY);
				}
			}
		}
		
		//nel caso i due archi abbiano i verso opposti i commenti vanno "rivoltati" di nuovo
		if(isRovescia == true)
		{
			// Undoes the reversal applied at the start, restoring progressivaMetrica in the shared
			// comment objects so later calls see the stored values.
			HashMap<Integer,DatiCommentoLinea> footNoteMapRovesciata1 = new HashMap<Integer,DatiCommentoLinea>();
			HashMap<Integer,DatiCommentoLinea> footNoteMapRovesciata2 = new HashMap<Integer,DatiCommentoLinea>();
			for(DatiCommentoLinea mapEntry1 : footNoteMap1.values())
			{
				mapEntry1.progressivaMetrica = arco1.lunghezza - mapEntry1.progressivaMetrica;
				footNoteMapRovesciata1.put(mapEntry1.progressivaMetrica, mapEntry1);
			}
			for(DatiCommentoLinea mapEntry2 : footNoteMap2.values())
			{
				mapEntry2.progressivaMetrica = arco2.lunghezza - mapEntry2.progressivaMetrica;
				footNoteMapRovesciata2.put(mapEntry2.progressivaMetrica, mapEntry2);
			}
			footNoteMap1 = footNoteMapRovesciata1;
			footNoteMap2 = footNoteMapRovesciata2;
		}
		// The caller applies these messages, graph texts and priorities; this method changes no
		// colours or comments itself.
		return mCArchi;
	}
	
	//restituisce la lista dei confronti fra i due insiemi di depositi degli elementi di due località corrispondenti
	List<String> confrontaDepositi(DatiLocalita localita1, DatiLocalita localita2)
	{
		//il messaggio che verra' ritornato al controllo generale della struttura
		List<String> listaMessaggi = new ArrayList<String>();
		
		// Depots of both localities come from the merged map; a locality with no depots has no
		// entry and yields null.
		Set<Integer> idDepositi1 = mapIdLocalitaDepositi.get(localita1.idLocalita);
		Set<Integer> idDepositi2 = mapIdLocalitaDepositi.get(localita2.idLocalita);
		// No depots on either side is not a difference. Depots on one side only give one message
		// on the side that lacks them.
		if(idDepositi1 == null && idDepositi2 == null)
			;
		else if(idDepositi1==null)
		{
			System.out.println("una localit\u00e0 del primo scenario ha un insieme di depositi che la sua corrispettiva non ha");
			String listaDepositi1noPresenteMsg = MessageFormat.format
			(
				testi.getString("ConfrontaScenari.errori.localita.depositi.listaNonPresente"), 
				localita1.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario1)
			);
			String listaDepositi1noPresenteMsg2GU = testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.listaNonPresente");
			listaMessaggi.add(listaDepositi1noPresenteMsg);
			this.setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
			this.aggiungiCommentoLocalita(localita1, listaDepositi1noPresenteMsg2GU);
		}
		else if(idDepositi2==null)
		{
			System.out.println("una localit\u00e0 del secondo scenario ha un insieme di depositi che la sua corrispettiva non ha");
			String listaDepositi2noPresenteMsg = MessageFormat.format
			(
				testi.getString("ConfrontaScenari.errori.localita.depositi.listaNonPresente"), 
				localita2.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario2)
			);
			String listaDepositi2noPresenteMsg2GU = testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.listaNonPresente");
			this.setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);
			this.aggiungiCommentoLocalita(localita2, listaDepositi2noPresenteMsg2GU);
			listaMessaggi.add(listaDepositi2noPresenteMsg);
		}
		else
		{
			// Different counts give one message and skip the element-by-element checks.
			if(idDepositi1.size() != idDepositi2.size())
			{
				System.out.println("una coppia di localit\u00e0 corrispondenti ha un numero diverso di depositi");
				String numDepositiUgualeMsg = MessageFormat.format
				(
					testi.getString("ConfrontaScenari.errori.localita.depositi.numeroNonCoincidente"), 
					localita1.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario1),
					localita2.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario2)
				);
				String numDepositiUgualeMsg2GU = testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.numeroNonCoincidente");
				this.setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
				this.setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);
				this.aggiungiCommentoLocalita(localita1, numDepositiUgualeMsg2GU);
				this.aggiungiCommentoLocalita(localita2, numDepositiUgualeMsg2GU);
				listaMessaggi.add(numDepositiUgualeMsg);
			}
			else 
			{
				// Each scenario-2 depot is translated to its scenario-1 id and must be in the
				// scenario-1 set. A depot without a counterpart translates to null, which the set
				// does not contain, so it is reported.
				for(Integer idScorreSet1:idDepositi2)
				{
					if(idDepositi1.contains(this.mapCorrispondenzeLocalita.get(idScorreSet1)) == false)
					{
						System.out.println("un deposito della seconda localit\u00e0 non \u00e8 contenuto nella prima");
						DatiLocalita depositoNome = mapIdScenarioDatiLocalita.get(this.idScenario1).get(this.mapCorrispondenzeLocalita.get(idScorreSet1));
						String deposito2PresenteMsgNome = "-";
						if(depositoNome != null)
							deposito2PresenteMsgNome = depositoNome.mappaDescrizioni.values().toString();
						//messaggio per la visualizzazione con la tabella
						String deposito2NoPresenteMsg = MessageFormat.format
						(
							testi.getString("ConfrontaScenari.errori.localita.depositi.nonPresente"), 
							localita1.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario1),
							deposito2PresenteMsgNome
						);
						//messaggio più stringato da visualizzare con la rete grafica nel pannello sotto la rete
						String deposito2NoPresenteMsg2GU = MessageFormat.format
						(
							testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.nonPresente"), deposito2PresenteMsgNome
						);
						this.setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
						this.aggiungiCommentoLocalita(localita1, deposito2NoPresenteMsg2GU);
						listaMessaggi.add(deposito2NoPresenteMsg);
					}
				}
				// Each scenario-1 depot is translated back by scanning for keys with that value;
				// the scan has no break, so the last matching key wins. Example: 20->10 and set2
				// {20} pass for depot 10; set2 {21} is reported.
				for(Integer idScorreSet2:idDepositi1)
				{
					Integer idDeposito2 = null;
					if(mapCorrispondenzeLocalita.containsValue(idScorreSet2) == true)
					{
						//ricerca inversa dell'id del secondo scenario corrispondente al deposito del primo
						for(Map.Entry<Integer, Integer> mapEntry:mapCorrispondenzeLocalita.entrySet())
						{
							if(mapEntry.getValue().equals(idScorreSet2))
								idDeposito2 = mapEntry.getKey();
						}
					}
					// A scenario-1 depot with no scenario-2 counterpart is reported with "-" as
					// its name.
					if(idDeposito2 == null) 
					{
						System.out.println("un deposito della prima localit\u00e0 non \u00e8 contenuto nella seconda (1)");
						String deposito1NoPresenteMsg = MessageFormat.format
						(
							testi.getString("ConfrontaScenari.errori.localita.depositi.nonPresente"), 
							localita2.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario2),
							"-"
						);
						String deposito1NoPresenteMsg2GU = MessageFormat.format
						(
							testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.nonPresente"), "-"
						);
						this.setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);
						this.aggiungiCommentoLocalita(localita2, deposito1NoPresenteMsg2GU);
						listaMessaggi.add(deposito1NoPresenteMsg);
					}
					else if(idDepositi2.contains(idDeposito2) == false)
					{
						System.out.println("un deposito della prima localit\u00e0 non \u00e8 contenuto nella seconda (2)");
						DatiLocalita depositoNome = mapIdScenarioDatiLocalita.get(this.idScenario2).get(idDeposito2);
						String deposito1NoPresenteMsgNome = "-";
						if(depositoNome != null)
							deposito1NoPresenteMsgNome = depositoNome.mappaDescrizioni.values().toString();
						//messaggio per la visualizzazione con la tabella
						String deposito1NoPresenteMsg = MessageFormat.format
						(
							testi.getString("ConfrontaScenari.errori.localita.depositi.nonPresente"), 
							localita2.mappaDescrizioni.values().toString(), this.mapScenari.get(idScenario2),
							deposito1NoPresenteMsgNome
						);
						String deposito1NoPresenteMsg2GU = MessageFormat.format
						(
							testi.getString("ConfrontaScenariGrafico.errori.localita.depositi.nonPresente"), deposito1NoPresenteMsgNome
						);
						this.setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);
						this.aggiungiCommentoLocalita(localita2, deposito1NoPresenteMsg2GU);
						listaMessaggi.add(deposito1NoPresenteMsg);
					}
				}
			}
		}
		return listaMessaggi;
	}
	
	/**
	 * Confronta i layout di due localita'.
	 * 
	 * 1) per ogni arco della seconda localita' cerca l'arco corrispondente nella prima;
	 *    se entrambe le localita' sono STA o JUN controlla che posizione e lato degli archi
	 *    coincidano, altrimenti confronta i campi degli archi adiacenti corrispondenti.
	 * 2) per ogni arco della prima localita' cerca la sua corrispondenza nella seconda,
	 *    altrimenti prepara il messaggio di errore e annota il colore.
	 * 3) confronta il numero di archi-localita' dei due layout.
	 * 
	 * @return l'elenco dei messaggi di errore
	 */
	List<String> confrontaArchi(DatiLocalita localita1, DatiLocalita localita2) {
		
		// Compares the arc layouts of two corresponding localities. Returns right after the first
		// check when their touching-arc counts differ. Otherwise it checks each scenario-2 arc
		// against its counterpart, each scenario-1 arc for a counterpart, and finally the record
		// counts.
		List<String> elenco = new LinkedList<String>();


		// recupero i due set di archi della localita' 1 e localita' 2 (la prima e la seconda da 
		// confrontare)
		Set<Arco> archiLayoutLocalita1 = new HashSet<>(this.mapIdLocalitaIdArcoArco.get(localita1.idLocalita).values());
		// mapIdLocalitaIdArcoArco holds a group once per arc id, and the HashSet keeps each merged
		// Arco once.
		Set<Arco> archiLayoutLocalita2 = new HashSet<>(this.mapIdLocalitaIdArcoArco.get(localita2.idLocalita).values());
		
		// recupero i due set di archi-localita della localita' 1 e della localita' 2 (la prima e la 
		// seconda da confrontare)
		Set<DatiArcoLocalita> datiArcoLocalitaLocalita1 = 
				new HashSet<>(this.mapIdLocalitaDatiArcoLocalita.get(localita1.idLocalita).values());
		// Record sets used only for the size comparison and colouring at the end.
		Set<DatiArcoLocalita> datiArcoLocalitaLocalita2 = 
				new HashSet<>(this.mapIdLocalitaDatiArcoLocalita.get(localita2.idLocalita).values());
		
		// caso 0, ma essenziale: controlla che il numero di archi sia uguale
		if (this.mapIdLocalitaArchi.containsKey(localita1.idLocalita) && 
				this.mapIdLocalitaArchi.containsKey(localita2.idLocalita) &&
				this.mapIdLocalitaArchi.get(localita1.idLocalita).size() != this.mapIdLocalitaArchi.get(localita2.idLocalita).size()) {
			// The count comes from mapIdLocalitaArchi, which merges both scenarios' arcs. A
			// differing count colours both localities very high and ends the comparison for this
			// pair.
			System.out.println("numero archi tra le due località non corrispondenti.");
			String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.numeroArchiNonCoincidente"),
					localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), 
					localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.numeroArchiNonCoincidente");
			elenco.add(messaggio);
			this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
			this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
			this.aggiungiCommentoLocalita(localita1, testoGrafico);
			this.aggiungiCommentoLocalita(localita2, testoGrafico);
			return elenco;
		}
		
		// Case 1: per ogni arco della localita' 2
		// cerco un arco di corrispondenza nell'altra localita'
		for (Arco arco2 : archiLayoutLocalita2) {
			
			// per ogni arco-localita dell'arco
			for (DatiArcoLocalita datiArcoLocalita : arco2.setDAL) {

				// recupero l'arco nella seconda rete
				DatiArco arco_2 = this.mapIdScenarioDatiArco.get(idScenario2).get(datiArcoLocalita.idArco);
				
				// recupero l'id dell'arco della prima rete corrispondente a quest' arco
				Integer idCorrispondente = this.mapCorrispondenzeArchi.get(datiArcoLocalita.idArco);
				// Stays null when the arc has no counterpart, or when the counterpart is not part
				// of localita1's layout.
				Arco arco1 = null;
				if (idCorrispondente != null) {

					// recupero l'arco della prima rete che si corrisponde a quest' arco dell'arco della seconda rete
					arco1 = getArcoDaIdArco(idCorrispondente, archiLayoutLocalita1);
				}
				
				// An unmatched arc whose line exists in both scenarios is not reported here. Only
				// arcs without a line, or whose line has no counterpart, give a very high message
				// on localita1.
				if (arco1 == null) {
					// caso 1.1: non ci sono corrispondenze nel layout della localita'
					System.out.println("arco della seconda località non presente nella prima (1)");
					String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.arcoNonPresente"),
						localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1));
					String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.arcoNonPresente");
					if (arco_2.idLinea != null) {
						if (!mapCorrispondenzeLinee.containsKey(arco_2.idLinea)) {
							this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							// coloro la localita' e scrivo in report
							this.aggiungiCommentoLocalita(localita1, testoGrafico);
							elenco.add(messaggio);
						}
					} else {
						this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
						this.aggiungiCommentoLocalita(localita1, testoGrafico);
						elenco.add(messaggio);
					}
					
				} else {
				// && binds tighter than ||, so this reads (both stations) or (both junctions).
				// Mixed types skip the position check and go straight to the field comparison.
				if (isSTA(localita1) && isSTA(localita2) || isJUN(localita1) && isJUN(localita2)) {
					// conrollo che le posizioni degli archi siano uguali

						if (this.posizioneArco(arco1, archiLayoutLocalita1) != this.posizioneArco(arco2, archiLayoutLocalita2)) {

							// caso 1.2: le posizioni sono non uguali
							System.out.println("posizione arco non coincidente");
							// Differing positions are reported, a differing side is reported as
							// well, and continue skips the field comparison for this record.
							String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.posizioneArcoNonCoincidente"),
								localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), 
								localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), 
								this.posizioneArco(arco1, archiLayoutLocalita1), this.posizioneArco(arco2, archiLayoutLocalita2));
							String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.posizioneArcoNonCoincidente");

							this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							
							// coloro la localita' e scrivo in report
							this.aggiungiCommentoLocalita(localita1, testoGrafico);
							this.aggiungiCommentoLocalita(localita2, testoGrafico);
							elenco.add(messaggio);

							if (arco1.getLato() != arco2.getLato()) {
								System.out.println("lato arco non coincidente");
								String messaggio2 = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.latoArcoNonCoincidente"),
									localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), 
									localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
								String testoGrafico2 = testi.getString("ConfrontaScenariGrafico.errori.localita.latoArcoNonCoincidente");
								this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								this.aggiungiCommentoLocalita(localita1, testoGrafico2);
								this.aggiungiCommentoLocalita(localita2, testoGrafico2);
								elenco.add(messaggio2);
							}
							// Moves on to the next record of arco2 without comparing fields.
							continue;

						} else {
							// caso 1.3: le posizioni sono uguali
							if (arco1.getLato() != arco2.getLato()) {
								System.out.println("lato arco non coincidente");
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.latoArcoNonCoincidente"),
									localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), 
									localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.latoArcoNonCoincidente");
								this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								this.aggiungiCommentoLocalita(localita1, testoGrafico);
								this.aggiungiCommentoLocalita(localita2, testoGrafico);
								elenco.add(messaggio);
								// Equal positions but different sides: reported, and field
								// comparison is skipped for this record.
								continue;
							}
						}
					} 

					// per ogni arco-localita dell'arco corrispondente della prima localita'
					// ne confronto i campi con quelli dell'arco della seconda
					for (DatiArcoLocalita datiArcoLocalita_2 : arco1.setDAL) {
					// Every record of the corresponding group is tried against arco_2; only arcs
					// whose endpoints correspond get their fields compared.
					DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalita_2.idArco);
					// A scenario-1 group record whose arc is absent from the scenario-1 map is
					// reported on localita1. It is coloured only when arco_2 has no line or an
					// unmatched line.
					if (arco_1 == null) {
						// caso 2.1: l'arco non e' presente nella prima rete
						System.out.println("arco della seconda località non presente nella prima (2)");
						String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.arcoNonPresente"),
							localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1));
						String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.arcoNonPresente");
						// devo verificare se la linea e' corrispondente
						if (arco_2.idLinea != null) {
							if (!mapCorrispondenzeLinee.containsKey(arco_2.idLinea)) {
								this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							}
						} else {
							this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
						}

						// coloro la localita' e scrivo in report
						this.aggiungiCommentoLocalita(localita1, testoGrafico);
						elenco.add(messaggio);
						
					} else {
						// Compares arco_1's endpoints with the scenario-1 counterparts of arco_2's
						// endpoints. Inside a merged pair, only the record running the same way
						// passes.
						if (arco_1.idLocalitaDestinazione != this.mapCorrispondenzeLocalita.get(arco_2.idLocalitaDestinazione) ||
							arco_1.idLocalitaProvenienza != this.mapCorrispondenzeLocalita.get(arco_2.idLocalitaProvenienza)) {

							// gli estremi, che definiscono in modo univoco l'arco, sono diversi:
							// i due archi non si corrispondono e non ne confronto i campi
						
						} else {

							// caso 2.3 gli archi si corrispondono, mi devo confrontare i campi 
							int differenzeTrovate = 0;
							
							// Endpoint names for the messages; a missing locality prints as "-".
							DatiLocalita localitaPartenzaDatiArco_1 = this.mapIdScenarioDatiLocalita.get(idScenario1).get(arco_1.idLocalitaProvenienza);
							DatiLocalita localitaDestinazioneDatiArco_1 = this.mapIdScenarioDatiLocalita.get(idScenario1).get(arco_1.idLocalitaDestinazione);
							
							String dettaglioLocalitaPartenzaDa_1 = "-";
							String dettaglioLocalitaDestinazioneDa_1 = "-";

							if (localitaPartenzaDatiArco_1 != null) {
								dettaglioLocalitaPartenzaDa_1 = localitaPartenzaDatiArco_1.mappaDescrizioni.values().toString();
							}
							if (localitaDestinazioneDatiArco_1 != null) {
								dettaglioLocalitaDestinazioneDa_1 = localitaDestinazioneDatiArco_1.mappaDescrizioni.values().toString();
							}
							
							DatiLocalita localitaPartenzaDatiArco_2 = this.mapIdScenarioDatiLocalita.get(idScenario2).get(arco_2.idLocalitaProvenienza);
							DatiLocalita localitaDestinazioneDatiArco_2 = this.mapIdScenarioDatiLocalita.get(idScenario2).get(arco_2.idLocalitaDestinazione);
								
							String dettaglioLocalitaPartenzaDa_2 = "-";
							String dettaglioLocalitaDestinazioneDa_2 = "-";

							if (localitaPartenzaDatiArco_2 != null) {
								dettaglioLocalitaPartenzaDa_2 = localitaPartenzaDatiArco_2.mappaDescrizioni.values().toString();
							}
							if (localitaDestinazioneDatiArco_2 != null) {
								dettaglioLocalitaDestinazioneDa_2 = localitaDestinazioneDatiArco_2.mappaDescrizioni.values().toString();
							}

							// Manager ids are compared with != and a difference uses the "other"
							// priority on both arcs.
							if (arco_1.idGestore != arco_2.idGestore) {
								differenzeTrovate++;
								String messaggio = MessageFormat.format(
										testi.getString("ConfrontaScenari.errori.archi.gestore.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.gestore.nonCoincidente");
								this.setColoreArco(arco_1.idArco, ConfrontoReti.OTHER_NA_PRIORITY);
								this.setColoreArco(arco_2.idArco, ConfrontoReti.OTHER_NA_PRIORITY);
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
							}
							// Arc types are compared by reference with !=, and a difference is
							// very high impact.
							if (arco_1.getTipo() != arco_2.getTipo()) {
								differenzeTrovate++;
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.archi.tipo.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.tipo.nonCoincidente");
								this.setColoreArco(arco_1.idArco, VERY_HIGH_IMPACT_PRIORITY);
								this.setColoreArco(arco_2.idArco, VERY_HIGH_IMPACT_PRIORITY);
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
							}
							// Lengths are compared with !=; a difference is medium impact.
							if (arco_1.lunghezza != arco_2.lunghezza) {
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.archi.lunghezza.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.lunghezza.nonCoincidente");
								this.setColoreArco(arco_1.idArco, MEDIUM_IMPACT_PRIORITY);
								this.setColoreArco(arco_2.idArco, MEDIUM_IMPACT_PRIORITY);
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
								differenzeTrovate++;
							}
							if (arco_1.trattaDiStazione != arco_2.trattaDiStazione) {
								differenzeTrovate++;
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.archi.trattaDiStazione.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.trattaDiStazione.nonCoincidente");
								this.setColoreArco(arco_1.idArco, ConfrontoReti.OTHER_NA_PRIORITY );
								this.setColoreArco(arco_2.idArco, ConfrontoReti.OTHER_NA_PRIORITY );
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
							}
							// Counts the code types where both descriptions exist and differ. A
							// description present on only one side is not a difference. Any count
							// above zero gives a single message.
							int differentiMappa = 0;
							for (Integer key : this.mapTipiCodice.keySet()) {
								int differenzeTrovateLocale = 0;
								String descrizione_1 = arco_1.mappaDescrizioni.get(key);
								String descrizione_2 = arco_2.mappaDescrizioni.get(key);
								// si confrontano solo le descrizioni presenti in entrambi gli archi
								if (descrizione_1 != null && descrizione_2 != null) {
									if (!descrizione_1.equals(descrizione_2)) {
										differenzeTrovateLocale++;
									}
								}
								if (differenzeTrovateLocale != 0) {
									differentiMappa++;
									differenzeTrovate++;
								}
							}
							if (differentiMappa != 0) {
								System.out.println("una coppia di archi corrispondenti ha i nomi non coincidenti");
								String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.archi.mappaDescrizioni.nonCoincidente"),
										arco_1.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_1, 
										dettaglioLocalitaDestinazioneDa_1, 
										mapScenari.get(idScenario1),
										arco_2.mappaDescrizioni.values().toString(), 
										dettaglioLocalitaPartenzaDa_2, 
										dettaglioLocalitaDestinazioneDa_2, 
										mapScenari.get(idScenario2));
								String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.archi.mappaDescrizioni.nonCoincidente");
								this.setColoreArco(arco_1.idArco, ConfrontoReti.OTHER_NA_PRIORITY);
								this.setColoreArco(arco_2.idArco, ConfrontoReti.OTHER_NA_PRIORITY);
								this.aggiungiCommentoArco(arco_1, testoGrafico);
								this.aggiungiCommentoArco(arco_2, testoGrafico);
								elenco.add(messaggio);
							}
							if (differenzeTrovate != 0) {
								System.out.println("un arco comune tra la prima località e la seconda risulta avere uno o più campi diversi");
							}

							// confronto i commenti di linea dei due archi e ne applico
							// messaggi, commenti e colori
							MessaggiConfrontoArchi messaggiSegmentoConfrontaLinea = this.confrontaCommentiLinea(arco_1, arco_2, false);
							// Comments are compared twice, as stored and with both arcs reversed.
							// messaggiSegmentoConfrontaLinea is then updated through intersezione
							// with the reversed result, and only it is applied below.
							MessaggiConfrontoArchi messaggiIntersezioneConfrontaLinea = this.confrontaCommentiLinea(arco_1, arco_2, true);
							messaggiSegmentoConfrontaLinea.intersezione(messaggiIntersezioneConfrontaLinea);
							
							// Report lines of every differing comment go to this pair's message
							// list.
							for (LinkedList<String> listaMessaggi : messaggiSegmentoConfrontaLinea.messaggi.values()) {
								elenco.addAll(listaMessaggi);
							}
							for (Map<DatiArco,String> map : messaggiSegmentoConfrontaLinea.messaggi2.values()) {
								for (Map.Entry<DatiArco,String> entry : map.entrySet()) {									
									this.aggiungiCommentoArco(entry.getKey(), entry.getValue());
								}
							}
							// Priorities go through setColoreArco, so both arcs and their
							// counterparts keep the highest impact reported.
							for (Map<Integer,Integer> map : messaggiSegmentoConfrontaLinea.priorita.values()) {
								for (Map.Entry<Integer,Integer> entry : map.entrySet()) {									
									this.setColoreArco(entry.getKey().intValue(), entry.getValue().intValue());
								}
							}
						
						}

					}
				}
					
					
				}
			}
			}
		
		// Case 2: per ogni arco della localita' 1
		// cerco un arco di corrispondenza nell'altra localita'
		for (Arco arco1 : archiLayoutLocalita1) {
			// per ogni arco-localita dell'arco
			for (DatiArcoLocalita datiArcoLocalita : arco1.setDAL) {
				
				// cerco l'arco della seconda localita' che si corrisponde
				DatiArcoLocalita datiArcoLocalitaCorrispondente = null;
				// Searches localita2's records for one whose arc maps to this scenario-1 arc; the
				// scan has no break, so the last match wins. Arcs that are nobody's counterpart
				// skip the search.
				if (this.mapCorrispondenzeArchi.containsValue(datiArcoLocalita.idArco)) {
					// The candidates are all records of localita2, so a counterpart touching a
					// different locality is not found here.
					for (DatiArcoLocalita datiArcoLocalitaCandidato : this.mapIdLocalitaDatiArcoLocalita.get(localita2.idLocalita).values()) {
						// se l'arco di questa seconda localita' ha un corrispondente nella prima analizzata ....
						if (this.mapCorrispondenzeArchi.containsKey(datiArcoLocalitaCandidato.idArco)) {
							// ... e quel corrispondente si riferisce a questo arco
							if (this.mapCorrispondenzeArchi.get(datiArcoLocalitaCandidato.idArco).intValue() == datiArcoLocalita.idArco) {
								// ... allora si corrispondono
								datiArcoLocalitaCorrispondente = datiArcoLocalitaCandidato;
							}
						}
					}
				}
				// A counterpart found in localita2's records but absent from its Arco groups is
				// reported on localita2.
				if (datiArcoLocalitaCorrispondente != null
						&& this.mapIdLocalitaDatiArcoLocalita.get(localita2.idLocalita).containsKey(datiArcoLocalitaCorrispondente.idArco)) {
						// recupero l'arco
						Arco arco_2 = this.getArcoDaIdArco(datiArcoLocalitaCorrispondente.idArco, archiLayoutLocalita2);
						// Colouring follows the same rule as for scenario-2 arcs: very high only
						// when the arc has no line or its line has no counterpart.
						if (arco_2 == null) {
							System.out.println("arco della prima località non presente nella seconda (2)");
							String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.arcoNonPresente"),
								localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
							String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.arcoNonPresente");
							DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalita.idArco);
							if (arco_1.idLinea != null) {
								if (!mapCorrispondenzeLinee.containsValue(arco_1.idLinea)) {
									this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								}
							} else {
								this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							}
						
							// coloro la localita' e scrivo in report
							this.aggiungiCommentoLocalita(localita2, testoGrafico);
							elenco.add(messaggio);
						}
				} else {
					// No counterpart record in localita2: reported on localita2, coloured by the
					// same line rule.
					System.out.println("arco della prima località non presente nella seconda (1)");
					String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.arcoNonPresente"),
						localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
					String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.arcoNonPresente");
							DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalita.idArco);
							if (arco_1.idLinea != null) {
								if (!mapCorrispondenzeLinee.containsValue(arco_1.idLinea)) {
									this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
								}
							} else {
								this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
							}
					
					// coloro la localita' e scrivo in report
					this.aggiungiCommentoLocalita(localita2, testoGrafico);
					elenco.add(messaggio);
				}
				
			}
		}

		// confronto il numero di archi-localita' del layout di una localita'
		// con quello dell'altra: se e' diverso emetto l'errore
		if (datiArcoLocalitaLocalita1.size() < datiArcoLocalitaLocalita2.size()) {
			// Fewer records at localita1 than at localita2. Both localities are coloured from all
			// their records, not only the unmatched ones: very high for arcs without a line or
			// with an unmatched line. One message is added.
			System.out.println("uno o più archi della seconda località non presenti nel layout della prima");

			String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.layoutArcoNonPresente"),
				localita1.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1));
			String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.layoutArcoNonPresente");

			// Scenario-2 arcs colour localita1 and scenario-1 arcs colour localita2; arcs of lines
			// that exist in both scenarios leave the colour unchanged.
			for (DatiArcoLocalita datiArcoLocalitaLocalita2sNotCorrisponding : datiArcoLocalitaLocalita2) {
				DatiArco arco_2 = this.mapIdScenarioDatiArco.get(idScenario2).get(datiArcoLocalitaLocalita2sNotCorrisponding.idArco);
				if (arco_2.idLinea != null) {
					if (!mapCorrispondenzeLinee.containsKey(arco_2.idLinea)) {
						this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
					} // non devo coloriare niente se tale Linea (ID) risulta uguale tra le due reti
				} else {
					this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
				}
			}
			// Scenario-1 records colour localita2 very high when their arc has no line or its line
			// has no scenario-2 counterpart.
			for (DatiArcoLocalita datiArcoLocalitaLocalita1sNotCorrisponding : datiArcoLocalitaLocalita1) {
				DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalitaLocalita1sNotCorrisponding.idArco);
				if (arco_1.idLinea != null) {
					if (!mapCorrispondenzeLinee.containsValue(arco_1.idLinea)) {
						this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
					} // non devo coloriare niente se tale Linea (ID) risulta uguale tra le due reti
				} else {
					this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
				}
			}		
			
			this.aggiungiCommentoLocalita(localita1, testoGrafico);
			this.aggiungiCommentoLocalita(localita2, testoGrafico);
			elenco.add(messaggio);

		}

		// Mirror case: fewer records at localita2, reported on localita2 with the same colouring
		// loops.
		if (datiArcoLocalitaLocalita2.size() < datiArcoLocalitaLocalita1.size()) {
			System.out.println("uno o più archi della prima località non presenti nel layout della seconda");

			String messaggio = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.layoutArcoNonPresente"),
				localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String testoGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.layoutArcoNonPresente");

			for (DatiArcoLocalita datiArcoLocalitaLocalita2sNotCorrisponding : datiArcoLocalitaLocalita2) {
				DatiArco arco_2 = this.mapIdScenarioDatiArco.get(idScenario2).get(datiArcoLocalitaLocalita2sNotCorrisponding.idArco);
				if (arco_2.idLinea != null) {
					if (!mapCorrispondenzeLinee.containsKey(arco_2.idLinea)) {
						this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
					} // non devo coloriare niente se tale Linea (ID) risulta uguale tra le due reti
				} else {
					this.setColoreLocalita(localita1.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
				}
			}
			for (DatiArcoLocalita datiArcoLocalitaLocalita1sNotCorrisponding : datiArcoLocalitaLocalita1) {
				DatiArco arco_1 = this.mapIdScenarioDatiArco.get(idScenario1).get(datiArcoLocalitaLocalita1sNotCorrisponding.idArco);
				if (arco_1.idLinea != null) {
					if (!mapCorrispondenzeLinee.containsValue(arco_1.idLinea)) {
						this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
					} // non devo coloriare niente se tale Linea (ID) risulta uguale tra le due reti
				} else {
					this.setColoreLocalita(localita2.idLocalita, ConfrontoReti.VERY_HIGH_IMPACT_PRIORITY);
				}
			}

			this.aggiungiCommentoLocalita(localita2, testoGrafico);
			this.aggiungiCommentoLocalita(localita1, testoGrafico);
			elenco.add(messaggio);

		}
		
		// The caller adds these lines to output.
		return elenco;
		
	}

	Arco getArcoDaIdArco(int idArco, Set<Arco> archi) {
		// Linear scan; returns the first group containing the arc, or null when no group does.
		for (Arco arco : archi) {
			if (arco.contieneIdArco(idArco))
				return arco;
		}

		return null;
	}

	List<String> confrontaBinari(DatiLocalita localita1, DatiLocalita localita2) {
		List<String> listaErrori = new ArrayList<String>();

		// verifico che il numero dei binari sia lo stesso in entrambe
		// le localita
		if (mapIdLocalitaDatiBinario.get(localita1.idLocalita).size() != mapIdLocalitaDatiBinario.get(localita2.idLocalita).size()) {
			// A different track count gives one very high message and stops, since the rank
			// pairing from caricaBinari would not cover every track.
			System.out.println("il numero di binari tra due stazioni equivalenti non corrisponde");
			String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.binari.numeroNonCoincidente"), localita1.mappaDescrizioni
					.values().toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String messaggioErroreGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.binari.numeroNonCoincidente");

			setColoreLocalita(localita1.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
			setColoreLocalita(localita2.idLocalita, VERY_HIGH_IMPACT_PRIORITY);

			aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
			aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

			listaErrori.add(messaggioErrore);
			return listaErrori;
		}

		// Reused for each pair: tempDatiBinario1 is the scenario-1 track paired with the current
		// scenario-2 track.
		DatiBinario tempDatiBinario1 = null;
		DatiBinario tempDatiBinario2 = null;
		for (Map.Entry<Integer, DatiBinario> entryBinario : mapIdLocalitaDatiBinario.get(localita2.idLocalita).entrySet()) {
			// se il binario del secondo scenario non ha binario equivalente sul
			// primo, segnalo l'errore e interrompo il confronto
			if (!mapCorrispondenzeBinari.containsKey(entryBinario.getValue().idBinario)) {
				// The first scenario-2 track without a pair ends the comparison for this station,
				// so later tracks are not checked.
				System.out.println("un binario del secondo scenario non ha corrispondenza sul primo");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.nonPresente"), localita1.mappaDescrizioni.values()
						.toString(), mapScenari.get(idScenario1), entryBinario.getValue().mappaDescrizioniBinario.values().toString());
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.nonPresente"), entryBinario.getValue().mappaDescrizioniBinario
						.values().toString());
				setColoreLocalita(localita1.idLocalita, VERY_HIGH_IMPACT_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
				return listaErrori;
			}

			// The paired track is looked up inside localita1's own tracks; the pairing from
			// caricaBinari is per corresponding locality.
			tempDatiBinario1 = mapIdLocalitaDatiBinario.get(localita1.idLocalita).get(mapCorrispondenzeBinari.get(entryBinario.getValue().idBinario));
			tempDatiBinario2 = entryBinario.getValue();

			// verifico i nomi
			// controllo grezzo per capire se sono due valori equivalenti sul
			// singolo binario
			for (Map.Entry<Integer, String> entryDescrizione : tempDatiBinario1.mappaDescrizioniBinario.entrySet()) {
				// Names are compared only for code types present on both tracks with a non-null
				// value here. The second loop repeats the check from the scenario-2 side and
				// builds the same text, which output stores once.
				if ((entryDescrizione.getValue() != null && tempDatiBinario2.mappaDescrizioniBinario.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario2.mappaDescrizioniBinario.get(entryDescrizione.getKey()))) {
					System.out.println("i nomi di un binario non corrispondono (1)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.mappaDescrizione.nonCoincidente"), localita1.mappaDescrizioni
							.values().toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.mappaDescrizione.nonCoincidente"),
							tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
					setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}
			for (Map.Entry<Integer, String> entryDescrizione : tempDatiBinario2.mappaDescrizioniBinario.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario1.mappaDescrizioniBinario.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario1.mappaDescrizioniBinario.get(entryDescrizione.getKey()))) {
					System.out.println("i nomi di un binario non corrispondono (2)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.mappaDescrizione.nonCoincidente"), localita1.mappaDescrizioni
							.values().toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.mappaDescrizione.nonCoincidente"),
							tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
					setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}

			// A stop alignment set on one side only, or set on both and unequal, is reported with
			// the "other" priority.
			if ((tempDatiBinario1.allineamentoFermata == null && tempDatiBinario2.allineamentoFermata != null)
					|| (tempDatiBinario1.allineamentoFermata != null && tempDatiBinario2.allineamentoFermata == null)) {
				System.out.println("un binario ha un allineamento di fermata assegnato, mentre il suo corrispettivo non lo ha.");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.allineamentoFermata.nonCoincidente"), localita1.mappaDescrizioni.values()
						.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.allineamentoFermata.nonCoincidente"),
						tempDatiBinario1.posizione);

				setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
				setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
				aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
			} else if (tempDatiBinario1.allineamentoFermata != null && tempDatiBinario2.allineamentoFermata != null && !tempDatiBinario1.allineamentoFermata.equals(tempDatiBinario2.allineamentoFermata)) {
				System.out.println("allineamento fermata non corrispondente");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.allineamentoFermata.nonCoincidente"), localita1.mappaDescrizioni.values()
						.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.allineamentoFermata.nonCoincidente"),
						tempDatiBinario1.posizione);

				setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
				setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
				aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
			}

			// verifico i marciapiedi
			if (tempDatiBinario1.idMarciapiede != null && tempDatiBinario2.idMarciapiede != null) {
				// The scenario-2 platform is translated through the platform pairing before
				// comparing ids.
				if (!tempDatiBinario1.idMarciapiede.equals(mapCorrispondenzeMarciapiedi.get(tempDatiBinario2.idMarciapiede))) {
					System.out.println("marciapiede non corrispondente");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.marciapiede.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.mappaDescrizioniBinario
							.values(), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.marciapiede.nonCoincidente"),
							tempDatiBinario1.mappaDescrizioniBinario.values(), tempDatiBinario1.posizione);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			} else if ((tempDatiBinario1.idMarciapiede == null && tempDatiBinario2.idMarciapiede != null)
					|| (tempDatiBinario1.idMarciapiede != null && tempDatiBinario2.idMarciapiede == null)) {
				System.out.println("un binario ha un marciapiede assegnato, mentre il suo corrispettivo non lo ha.");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.marciapiede.nonCoincidente"), localita1.mappaDescrizioni.values()
						.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.mappaDescrizioniBinario.values(),
						tempDatiBinario1.posizione);
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.marciapiede.nonCoincidente"), tempDatiBinario1.mappaDescrizioniBinario
						.values(), tempDatiBinario1.posizione);

				setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				setColoreLocalita(localita2.idLocalita, VERY_LOW_IMPACT_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
				aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
			}

			// verifico le lunghezze
			if (tempDatiBinario1.lunghezza != null && tempDatiBinario2.lunghezza != null) {
				// Lengths are compared with equals when both exist; one missing length is also
				// reported. Both cases are high impact.
				if (!tempDatiBinario1.lunghezza.equals(tempDatiBinario2.lunghezza)) {
					System.out.println("la lunghezza di un binario non corrisponde a quella del suo corrispettivo (1)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.lunghezza.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), localita1.mappaDescrizioni.values()
							.toString(), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.lunghezza.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, HIGH_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, HIGH_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			} else if ((tempDatiBinario1.lunghezza == null && tempDatiBinario2.lunghezza != null) || (tempDatiBinario1.lunghezza != null && tempDatiBinario2.lunghezza == null)) {
				System.out.println("la lunghezza di un binario non corrisponde a quella del suo corrispettivo (2)");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.lunghezza.nonCoincidente"), localita1.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.lunghezza.nonCoincidente"), tempDatiBinario1.posizione);

				setColoreLocalita(localita1.idLocalita, HIGH_IMPACT_PRIORITY);
				setColoreLocalita(localita2.idLocalita, HIGH_IMPACT_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
				aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
			}

			// controllo i segnali Dx
			for (Map.Entry<Integer, String> entryDescrizione : tempDatiBinario1.mappaDescrizioniSegnaleDx.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario2.mappaDescrizioniSegnaleDx.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario2.mappaDescrizioniSegnaleDx.get(entryDescrizione.getKey()))) {
					System.out.println("il segnale Dx di un binario non corrisponde (1)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.segnaleDx.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.segnaleDx.nonCoincidente"), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}
			// Right-signal descriptions are checked from both sides like the names; duplicate
			// texts collapse in output.
			for (Map.Entry<Integer, String> entryDescrizione : tempDatiBinario2.mappaDescrizioniSegnaleDx.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario1.mappaDescrizioniSegnaleDx.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario1.mappaDescrizioniSegnaleDx.get(entryDescrizione.getKey()))) {
					System.out.println("il segnale Dx di un binario non corrisponde (2)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.segnaleDx.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.segnaleDx.nonCoincidente"), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}

			// controllo i segnali Sx
			for (Map.Entry<Integer, String> entryDescrizione : tempDatiBinario1.mappaDescrizioniSegnaleSx.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario2.mappaDescrizioniSegnaleSx.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario2.mappaDescrizioniSegnaleSx.get(entryDescrizione.getKey()))) {
					System.out.println("il segnale Sx di un binario non corrisponde (1)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.segnaleSx.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.segnaleSx.nonCoincidente"), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}
			// Left signals follow the same two-sided check, with low impact.
			for (Map.Entry<Integer, String> entryDescrizione : tempDatiBinario2.mappaDescrizioniSegnaleSx.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario1.mappaDescrizioniSegnaleSx.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario1.mappaDescrizioniSegnaleSx.get(entryDescrizione.getKey()))) {
					System.out.println("il segnale Sx di un binario non corrisponde (2)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.segnaleSx.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.segnaleSx.nonCoincidente"), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}
		}

		// An empty list means every track paired and no compared field differed.
		return listaErrori;
	}

    List<String> confrontaMarciapiedi(DatiLocalita localita1,
            DatiLocalita localita2) {

        // Platforms are compared in three stages: count, then a counterpart for each scenario-2
        // platform, then axis position.
        List<String> messages = new ArrayList<>();

        // stazioni con un numero di marciapiedi diverso
        if (mapIdLocalitaDatiMarciapiede.get(localita1.idLocalita).size()
                != mapIdLocalitaDatiMarciapiede.get(localita2.idLocalita).size()) {
            System.out.println("il numero di marciapiedi tra due stazioni equivalenti non corrisponde");
            String message = MessageFormat.format(
                    testi.getString("ConfrontaScenari.errori.localita."
                            + "marciapiedi.numeroNonCoincidente"),
                    localita1.mappaDescrizioni.values().toString(),
                    mapScenari.get(idScenario1),
                    localita2.mappaDescrizioni.values().toString(),
                    mapScenari.get(idScenario2));

            String messaggioGrafico = testi.getString("ConfrontaScenariGrafico."
                    + "errori.localita."
                    + "marciapiedi.numeroNonCoincidente");

            setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);
            setColoreLocalita(localita2.idLocalita, VERY_LOW_IMPACT_PRIORITY);

            aggiungiCommentoLocalita(localita1, messaggioGrafico);
            aggiungiCommentoLocalita(localita2, messaggioGrafico);

            messages.add(message);
            return messages;
        }

        // Unlike confrontaBinari, a missing counterpart does not stop the loop; every scenario-2
        // platform is checked.
        for (Map.Entry<Integer, DatiMarciapiede> ex
                : mapIdLocalitaDatiMarciapiede.get(localita2.idLocalita).entrySet()) {

            // HashMap.get accepts null, so an unpaired platform yields null twice and falls into
            // the not-present branch below.
            DatiMarciapiede marciapiede1 = mapIdLocalitaDatiMarciapiede.get(localita1.idLocalita)
                    .get(mapCorrispondenzeMarciapiedi.get(ex.getKey()));

            DatiMarciapiede marciapiede2 = ex.getValue();

            if (marciapiede1 == null) {
                System.out.println("marciapiede non presente");
                String message = MessageFormat.format(
                        testi.getString("ConfrontaScenari.errori.marciapiedi.nonPresente"),
                        localita1.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario1),
                        ex.getValue().posizione);

                String messaggioGrafico = MessageFormat.format(
                        testi.getString("ConfrontaScenariGrafico.errori.marciapiedi.nonPresente"),
                        ex.getValue().posizione);

                setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);

                aggiungiCommentoLocalita(localita1, messaggioGrafico);

                messages.add(message);
                continue;
            }

            // Axis positions are reported when both exist and differ, or when only one exists;
            // both missing is not a difference.
            if (marciapiede1.posizioneAsseStazione != null
                    && marciapiede2.posizioneAsseStazione != null) {
                if (!marciapiede1.posizioneAsseStazione
                        .equals(marciapiede2.posizioneAsseStazione)) {
                    System.out.println("la posizione asse stazione di un marciapiede non"
                            + " corrisponde (1)");
                    String message = MessageFormat.format(
                            testi.getString("ConfrontaScenari.errori.marciapiedi"
                                    + ".posizioneAsseStazione.nonCoincidente"),
                            localita1.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario1),
                            localita2.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario2),
                            marciapiede1.posizione);

                    String messaggioGrafico = MessageFormat.format(
                            testi.getString("ConfrontaScenariGrafico.errori.marciapiedi"
                                    + ".posizioneAsseStazione.nonCoincidente"),
                            marciapiede1.posizione);

                    setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);
                    setColoreLocalita(localita2.idLocalita, VERY_LOW_IMPACT_PRIORITY);

                    aggiungiCommentoLocalita(localita1, messaggioGrafico);
                    aggiungiCommentoLocalita(localita2, messaggioGrafico);

                    messages.add(message);
                }
            } else if ((marciapiede1.posizioneAsseStazione == null
                    && marciapiede2.posizioneAsseStazione != null)
                    || (marciapiede1.posizioneAsseStazione != null
                    && marciapiede2.posizioneAsseStazione == null)) {
                System.out.println("la posizione asse stazione di un marciapiede non"
                        + " corrisponde (2)");
                String message = MessageFormat.format(
                        testi.getString("ConfrontaScenari.errori.marciapiedi"
                                + ".posizioneAsseStazione.nonCoincidente"),
                        localita1.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario1),
                        localita2.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario2),
                        marciapiede1.posizione);

                String messaggioGrafico = MessageFormat.format(
                        testi.getString("ConfrontaScenariGrafico.errori.marciapiedi"
                                + ".posizioneAsseStazione.nonCoincidente"),
                        marciapiede1.posizione);

                setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);
                setColoreLocalita(localita2.idLocalita, VERY_LOW_IMPACT_PRIORITY);

                aggiungiCommentoLocalita(localita1, messaggioGrafico);
                aggiungiCommentoLocalita(localita2, messaggioGrafico);

                messages.add(message);
            }
        }

        return messages;
    }

    boolean isBinarioSemplice(DatiArco arco) {
        // getTipo() and its getTipo() must be non-null.
        return arco.getTipo().getTipo() == DatiTipoDiArco.TipoDiArco.FSB;
    }

    boolean archiInStazioneCorrispondenti(DatiLocalita localita1,
            DatiLocalita localita2,
            int idArco1,
            int idArco2) {

        //se gli archi sono gia' noti come corrispondenti non serve altro
        if (mapCorrispondenzeArchi.containsKey(idArco2) && (idArco1 == mapCorrispondenzeArchi.get(idArco2))) {
            // A known arc correspondence settles it. containsKey comes first so the == does not
            // unbox a null.
            return true;
        }

        //Dati arco del secondo scenario
        DatiArco arco2 = null;
        IDatiArco.UsoArco usoArco2 = null;
        Boolean destinazioneArco2 = null;
        Integer idLineaArco2 = null;

        if (mapIdScenarioDatiArco.get(idScenario2).containsKey(idArco2)) {

            arco2 = mapIdScenarioDatiArco.get(idScenario2).get(idArco2);

            // Without a line, use and direction stay null on that side, and the equals calls below
            // then return false.
            if (arco2.idLinea != null) {

                usoArco2 = arco2.usoArco;

                // True when the arc ends at the station rather than starting from it.
                destinazioneArco2 = mapIdScenarioDatiArco.get(idScenario2)
                        .get(arco2.idArco).idLocalitaDestinazione == localita2.idLocalita;

                idLineaArco2 = arco2.idLinea;
            }
        }

        //Dati arco del primo scenario
        DatiArco arco1 = null;
        IDatiArco.UsoArco usoArco1 = null;
        Boolean destinazioneArco1 = null;
        Integer idLineaArco1 = null;

        if (mapIdScenarioDatiArco.get(idScenario1).containsKey(idArco1)) {

            arco1 = mapIdScenarioDatiArco.get(idScenario1).get(idArco1);

            if (arco1.idLinea != null) {

                usoArco1 = arco1.usoArco;

                destinazioneArco1 = mapIdScenarioDatiArco.get(idScenario1)
                        .get(arco1.idArco).idLocalitaDestinazione == localita1.idLocalita;

                idLineaArco1 = arco1.idLinea;
            }
        }

        //se gli archi hanno linea, uso eccetera corrispondenti sono corrispondenti
        if (arco1 != null && arco2 != null && idLineaArco1 != null
                && usoArco1.equals(usoArco2)
                && destinazioneArco1.equals(destinazioneArco2)
                && idLineaArco1.equals(mapCorrispondenzeLinee.get(idLineaArco2))) {

            // Requires idLineaArco1 non-null, which also guarantees usoArco1 and destinazioneArco1
            // are set before equals is called on them.
            return true;
        }

        return false;
    }

    List<String> confrontaMatriciStazione(DatiLocalita localita1,
            DatiLocalita localita2) {
        // Compares the default-track matrices of two corresponding stations, one default track
        // index at a time. Each index gives at most one message, thanks to the labelled continue.
        List<String> messages = new ArrayList<>();

        // Different locality types, or either side not a station, give no messages.
        if (!localita1.getTipo().getTipo().equals(localita2.getTipo().getTipo())) {
            return messages;
        }

        //il confronto riguarda solo le localita di tipo stazione
        if (!isSTA(localita1) || !isSTA(localita2)) {
            return messages;
        }

        // Null when the station has no matrix in its scenario.
        PlatformLookup ml1 = mapIdLocalitaMatriciStazione.get(localita1.idLocalita);
        PlatformLookup ml2 = mapIdLocalitaMatriciStazione.get(localita2.idLocalita);

        /*
        se ho ml1 != null e ml2 == null 
        o se ho ml1 == null e ml2 != null
        o un numero di binari di default diverso
         */
        if ((ml1 == null && ml2 != null) || (ml1 != null && ml2 == null) || (ml1 != null && ml2 != null && ml1.getNumeroBinariDefault() != ml2.getNumeroBinariDefault())) {
            // A matrix on one side only, or different numbers of default tracks, gives one
            // low-impact message and ends the comparison.
            System.out.println("la lista dei binari di default è diversa tra uno scenario e l'altro");

            String message = MessageFormat.format(
                    testi.getString("ConfrontaScenari.errori.binariDefault.numeroNonCoincidente"),
                    localita1.mappaDescrizioni.values().toString(),
                    mapScenari.get(idScenario1),
                    localita2.mappaDescrizioni.values().toString(),
                    mapScenari.get(idScenario2));

            String messaggioGrafico = testi.getString("ConfrontaScenariGrafico.errori.binariDefault.numeroNonCoincidente");

            setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
            setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

            aggiungiCommentoLocalita(localita1, messaggioGrafico);
            aggiungiCommentoLocalita(localita2, messaggioGrafico);

            messages.add(message);
            return messages;
        } else if (ml1 == null || ml2 == null) {//la matrice di default non è presente in nessuno dei due scenari
            // Reached when neither station has a matrix, which is not a difference.
            return messages;
        }

        // Both matrices hold the same number of default tracks here, so index i is valid on both
        // sides.
        confrontoBinari:
        for (int i = 0; i < ml1.getNumeroBinariDefault(); i++) {

            BinarioDefault binario1 = ml1.getBinarioDefault(i);

            BinarioDefault binario2 = ml2.getBinarioDefault(i);

            // With a first arc, correspondence is checked on the first arcs. Otherwise it is
            // checked on the second arcs. With neither, only the passage type is compared.
            if (binario1.getIdPrimoArco() != null) {

                // A mismatch gives one message naming the two arcs of the scenario-1 default
                // track.
                if (!archiInStazioneCorrispondenti(localita1, localita2, binario1.getIdPrimoArco(), binario2.getIdPrimoArco())) {
                    System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                    DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                    String commentoArco1 = "-";
                    if (datiArco1 != null) {
                        commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                    }

                    DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                    String commentoArco2 = "-";
                    if (datiArco2 != null) {
                        commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                    }

                    String message = MessageFormat.format(
                            testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                            localita1.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario1),
                            localita2.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario2),
                            commentoArco1,
                            commentoArco2);

                    String messaggioGrafico = MessageFormat.format(
                            testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                            commentoArco1,
                            commentoArco2);

                    setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                    setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                    aggiungiCommentoLocalita(localita1, messaggioGrafico);
                    aggiungiCommentoLocalita(localita2, messaggioGrafico);

                    messages.add(message);
                } else { //solo binari con corrispondenza nel secondo scenario

                    //cerco le piattaforme corrispondenti in ogni stazione
                    List<Integer> piattaformePerArco1 = ml1.getPiattaforme(binario1.getIdPrimoArco(),
                            binario1.getIdSecondoArco(), binario1.getTipoPassaggio(), true);
                    List<Integer> piattaformePerArco2 = ml2.getPiattaforme(binario2.getIdPrimoArco(),
                            binario2.getIdSecondoArco(), binario2.getTipoPassaggio(), true);

                    // For corresponding arcs, the platform lists from the matrices must have the
                    // same size. Each scenario-2 platform must translate through the track pairing
                    // to a platform in the scenario-1 list. Example: list2 {201, 202} with
                    // 201->101 and 202->105 against list1 {101, 102} fails on 202.
                    if (piattaformePerArco1.size() != piattaformePerArco2.size()) {
                        System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                        DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                        String commentoArco1 = "-";
                        if (datiArco1 != null) {
                            commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                        }

                        DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                        String commentoArco2 = "-";
                        if (datiArco2 != null) {
                            commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                        }

                        String message = MessageFormat.format(
                                testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                                localita1.mappaDescrizioni.values().toString(),
                                mapScenari.get(idScenario1),
                                localita2.mappaDescrizioni.values().toString(),
                                mapScenari.get(idScenario2),
                                commentoArco1,
                                commentoArco2);

                        String messaggioGrafico = MessageFormat.format(
                                testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                                commentoArco1,
                                commentoArco2);

                        setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                        setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                        aggiungiCommentoLocalita(localita1, messaggioGrafico);
                        aggiungiCommentoLocalita(localita2, messaggioGrafico);

                        messages.add(message);
                        // Goes to the next default track, so a size mismatch gives a single
                        // message for this index.
                        continue confrontoBinari;
                    }

                    for (Integer piattaforma : piattaformePerArco2) {

                        // A platform without a pair translates to null, which the list does not
                        // contain, so it is reported.
                        if (!piattaformePerArco1.contains(mapCorrispondenzeBinari.get(piattaforma))) {
                            System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                            DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                            String commentoArco1 = "-";
                            if (datiArco1 != null) {
                                commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                            }

                            DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                            String commentoArco2 = "-";
                            if (datiArco2 != null) {
                                commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                            }

                            String message = MessageFormat.format(
                                    testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                                    localita1.mappaDescrizioni.values().toString(),
                                    mapScenari.get(idScenario1),
                                    localita2.mappaDescrizioni.values().toString(),
                                    mapScenari.get(idScenario2),
                                    commentoArco1,
                                    commentoArco2);

                            String messaggioGrafico = MessageFormat.format(
                                    testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                                    commentoArco1,
                                    commentoArco2);

                            setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                            setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                            aggiungiCommentoLocalita(localita1, messaggioGrafico);
                            aggiungiCommentoLocalita(localita2, messaggioGrafico);

                            messages.add(message);
                            continue confrontoBinari;
                        }

                    }

                }

            } else if (binario1.getIdSecondoArco() != null) {
                // Same checks as above, keyed on the second arcs when the default track has no
                // first arc.
                if (!archiInStazioneCorrispondenti(localita1, localita2, binario1.getIdSecondoArco(), binario2.getIdSecondoArco())) {

                    System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (2)");
                    DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                    String commentoArco1 = "-";
                    if (datiArco1 != null) {
                        commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                    }

                    DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                    String commentoArco2 = "-";
                    if (datiArco2 != null) {
                        commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                    }

                    String message = MessageFormat.format(
                            testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                            localita1.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario1),
                            localita2.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario2),
                            commentoArco1,
                            commentoArco2);

                    String messaggioGrafico = MessageFormat.format(
                            testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                            commentoArco1,
                            commentoArco2);

                    setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                    setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                    aggiungiCommentoLocalita(localita1, messaggioGrafico);
                    aggiungiCommentoLocalita(localita2, messaggioGrafico);

                    messages.add(message);
                } else { //solo binari con corrispondenza nel secondo scenario

                    //cerco le piattaforme corrispondenti in ogni stazione
                    List<Integer> piattaformePerArco1 = ml1.getPiattaforme(binario1.getIdPrimoArco(),
                            binario1.getIdSecondoArco(), binario1.getTipoPassaggio(), true);
                    List<Integer> piattaformePerArco2 = ml2.getPiattaforme(binario2.getIdPrimoArco(),
                            binario2.getIdSecondoArco(), binario2.getTipoPassaggio(), true);

                    if (piattaformePerArco1.size() != piattaformePerArco2.size()) {
                        System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                        DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                        String commentoArco1 = "-";
                        if (datiArco1 != null) {
                            commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                        }

                        DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                        String commentoArco2 = "-";
                        if (datiArco2 != null) {
                            commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                        }

                        String message = MessageFormat.format(
                                testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                                localita1.mappaDescrizioni.values().toString(),
                                mapScenari.get(idScenario1),
                                localita2.mappaDescrizioni.values().toString(),
                                mapScenari.get(idScenario2),
                                commentoArco1,
                                commentoArco2);

                        String messaggioGrafico = MessageFormat.format(
                                testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                                commentoArco1,
                                commentoArco2);

                        setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                        setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                        aggiungiCommentoLocalita(localita1, messaggioGrafico);
                        aggiungiCommentoLocalita(localita2, messaggioGrafico);

                        messages.add(message);
                        continue confrontoBinari;
                    }

                    for (Integer piattaforma : piattaformePerArco2) {

                        if (!piattaformePerArco1.contains(mapCorrispondenzeBinari.get(piattaforma))) {
                            System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                            DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                            String commentoArco11 = "-";
                            if (datiArco1 != null) {
                                commentoArco11 = datiArco1.mappaDescrizioni.values().toString();
                            }

                            DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                            String commentoArco2 = "-";
                            if (datiArco2 != null) {
                                commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                            }

                            String message = MessageFormat.format(
                                    testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                                    localita1.mappaDescrizioni.values().toString(),
                                    mapScenari.get(idScenario1),
                                    localita2.mappaDescrizioni.values().toString(),
                                    mapScenari.get(idScenario2),
                                    commentoArco11,
                                    commentoArco2);

                            String messaggioGrafico = MessageFormat.format(
                                    testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                                    commentoArco11,
                                    commentoArco2);

                            setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                            setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                            aggiungiCommentoLocalita(localita1, messaggioGrafico);
                            aggiungiCommentoLocalita(localita2, messaggioGrafico);

                            messages.add(message);
                            continue confrontoBinari;
                        }

                    }
                }
            } else if (!binario1.getTipoPassaggio().equals(binario2.getTipoPassaggio())) {
                // With neither arc set, only the passage types are compared; getTipoPassaggio() of
                // binario1 must be non-null.
                System.out.println("il tipo di passaggio tra due binari di default tra uno scenario e l'altro è diverso");

                DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                String commentoArco1 = "-";
                if (datiArco1 != null) {
                    commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                }

                DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                String commentoArco2 = "-";
                if (datiArco2 != null) {
                    commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                }

                String message = MessageFormat.format(
                        testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                        localita1.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario1),
                        localita2.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario2),
                        commentoArco1,
                        commentoArco2);

                String messaggioGrafico = MessageFormat.format(
                        testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                        commentoArco1,
                        commentoArco2);

                setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                aggiungiCommentoLocalita(localita1, messaggioGrafico);
                aggiungiCommentoLocalita(localita2, messaggioGrafico);

                messages.add(message);
            }

        }

        return messages;
    }

    void annullaConfronto() {
        // Does nothing unless a run is in progress.
        if (!confrontoAvviato) {
            return;
        }
        try {
            if (tc != null) {
                // interrupt can throw SecurityException, which is only printed here.
                tc.interrupt();
                System.out.println("tc " + tc + " interrotto");
            }
        } catch (SecurityException e) {
            System.out.println("SecurityException");
        }
        // Clearing the flag allows a new run.
        confrontoAvviato = false;
    }
	
	public boolean isSTA(DatiLocalita l) {
		// A locality without a type is neither a station nor a junction.
		IDatiTipoDiLocalita t = l.getTipo();
		return (t != null) ? (t.isStazione()) : false;
	}
	
	public boolean isJUN(DatiLocalita l) {
		// Same null rule as isSTA, for junctions.
		IDatiTipoDiLocalita t = l.getTipo();
		return (t != null) ? (t.isBivio()) : false;
	}
	
	private void setColoreLocalita(int idLocalita, int priorita){
		// Public entry: also colours the counterparts of the locality.
		setColoreLocalita(idLocalita, priorita, true);
	}
	
	private void setColoreLocalita(int idLocalita, int priorita, boolean check){
		// Propagation passes check = false so the counterparts do not propagate again. On the
		// reverse side only the first key found with this value is coloured, whereas
		// aggiungiCommentoLocalita reaches every such key.
		if(check){
			//Controllo se la località deve essere propagata ad un'altra località dato che collegata a questa tramite mappa di corrispondenze
			if(mapCorrispondenzeLocalita.containsKey(idLocalita))
				setColoreLocalita(mapCorrispondenzeLocalita.get(idLocalita), priorita, false);
			if(mapCorrispondenzeLocalita.containsValue(idLocalita))
				for(Map.Entry<Integer, Integer> e : mapCorrispondenzeLocalita.entrySet())
					if(e.getValue() == idLocalita){
						setColoreLocalita(e.getKey(), priorita, false);
						break;
					}
		}
		// The first colour is stored as is. Later ones replace it only if their priority number is
		// lower. The stored colour's priority is found by comparing RGB values. Example: yellow
		// (3) then priority 1 becomes red; yellow then priority 5 stays yellow. A stored colour
		// outside MAP_PRIORITA_COLORI is left unchanged.
		if(!mapIdLocalitaColori.containsKey(idLocalita))
			mapIdLocalitaColori.put(idLocalita, MAP_PRIORITA_COLORI.get(priorita));
		else{
			Color c = mapIdLocalitaColori.get(idLocalita);
			if(MAP_PRIORITA_COLORI.containsValue(c))
				for(Map.Entry<Integer, Color> e : MAP_PRIORITA_COLORI.entrySet())
					if(e.getValue().getRGB() == c.getRGB()){
						if(e.getKey() > priorita)
							mapIdLocalitaColori.put(idLocalita, MAP_PRIORITA_COLORI.get(priorita));
						break;
					}
		}
	}
	
	private void setColoreArco(int idArco, int priorita){
		// Public entry for arcs: colours the arc and its counterparts.
		setColoreArco(idArco, priorita, true);
	}
	
	private void setColoreArco(int idArco, int priorita, boolean check){
		// Same rules as setColoreLocalita, over mapCorrispondenzeArchi and mapIdArcoColori.
		if(check){
			//Controllo se l'arco deve essere propagato ad un altro arco dato che collegato a questo tramite mappa di corrispondenze
			if(mapCorrispondenzeArchi.containsKey(idArco))
				setColoreArco(mapCorrispondenzeArchi.get(idArco), priorita, false);
			if(mapCorrispondenzeArchi.containsValue(idArco))
				for(Map.Entry<Integer, Integer> e : mapCorrispondenzeArchi.entrySet())
					if(e.getValue() == idArco){
						setColoreArco(e.getKey(), priorita, false);
						break;
					}
		}
		if(!mapIdArcoColori.containsKey(idArco))
			mapIdArcoColori.put(idArco, MAP_PRIORITA_COLORI.get(priorita));
		else{
			Color c = mapIdArcoColori.get(idArco);
			if(MAP_PRIORITA_COLORI.containsValue(c))
				for(Map.Entry<Integer, Color> e : MAP_PRIORITA_COLORI.entrySet())
					if(e.getValue().getRGB() == c.getRGB()){
						if(e.getKey() > priorita)
							mapIdArcoColori.put(idArco, MAP_PRIORITA_COLORI.get(priorita));
						break;
					}
		}
	}
	
	private void generaArchiLineaOrdinati(){
		// Both maps are replaced rather than cleared, so each run starts from lists of the current
		// scenarios only.
		mapLineaListaArchiAndata = new HashMap<Integer, LinkedList<DatiArco>>();
		mapLineaListaArchiRitorno = new HashMap<Integer, LinkedList<DatiArco>>();
		// Lines of both scenarios go into the same maps; a line id present in both keeps the
		// scenario-2 lists.
		creaListaArchiLineaOrdinati(idScenario1);
		creaListaArchiLineaOrdinati(idScenario2);
	}
	
	private void creaListaArchiLineaOrdinati(int idScenario){
		// Groups the scenario's arcs by line, whatever their use; arcs without a line are skipped.
		Map<Integer, Set<DatiArco>> mapIdLineaArchi = new HashMap<Integer, Set<DatiArco>>();
		for(DatiArco a : mapIdScenarioDatiArco.get(idScenario).values()){
			if(a.idLinea == null) continue;
			if(!mapIdLineaArchi.containsKey(a.idLinea)) mapIdLineaArchi.put(a.idLinea, new HashSet<DatiArco>());
			mapIdLineaArchi.get(a.idLinea).add(mapIdScenarioDatiArco.get(idScenario).get(a.idArco));
		}
		for(Map.Entry<Integer, Set<DatiArco>> e : mapIdLineaArchi.entrySet()){
			DatiLinea linea = mapIdScenarioDatiLinea.get(idScenario).get(e.getKey());
			int idLocalitaProvenienza, idLocalitaDestinazione;
			// Origin and destination come from the DN and DC chain only, while the walk below may
			// use any arc of the line.
			idLocalitaDestinazione = getIdLocalitaDestinazioneLinea(linea.getID(), idScenario);
			idLocalitaProvenienza = getIdLocalitaProvenienzaLinea(linea.getID(), idScenario);
			LinkedList<DatiArco> archiLineaAndata = new LinkedList<DatiArco>();
			// The visited set stops the walk from returning to a locality already on the path.
			int idDestinazioneAttuale = idLocalitaProvenienza;
			Set<Integer> idVisitati = new HashSet<Integer>();
			idVisitati.add(idLocalitaProvenienza);
			// Walks the line's arcs from the origin to the destination, always taking the first
			// unvisited successor found in the set. If no arc leaves the current locality toward
			// an unvisited one, the walk stops there.
			while(idDestinazioneAttuale != idLocalitaDestinazione){
				boolean trovato = false;
				for(DatiArco a : e.getValue()){
					if(a.idLocalitaProvenienza == idDestinazioneAttuale && !idVisitati.contains(a.idLocalitaDestinazione)){
						archiLineaAndata.addLast(a);
						idDestinazioneAttuale = a.idLocalitaDestinazione;
						idVisitati.add(a.idLocalitaDestinazione);
						trovato = true;
						break;
					}
				}
				if(!trovato) break;
			}
			// A walk that stopped early leaves a partial list, which getKmPointSuLinea then walks
			// as the whole line.
			mapLineaListaArchiAndata.put(linea.getID(), archiLineaAndata);
			LinkedList<DatiArco> archiLineaRitorno = new LinkedList<DatiArco>();
			idDestinazioneAttuale = idLocalitaDestinazione;
			idVisitati = new HashSet<Integer>();
			idVisitati.add(idLocalitaDestinazione);
			// The return walk starts from the destination and heads for the origin with a fresh
			// visited set.
			while(idDestinazioneAttuale != idLocalitaProvenienza){
				boolean trovato = false;
				for(DatiArco a : e.getValue()){
					if(a.idLocalitaProvenienza == idDestinazioneAttuale && !idVisitati.contains(a.idLocalitaDestinazione)){
						archiLineaRitorno.addLast(a);
						idDestinazioneAttuale = a.idLocalitaDestinazione;
						idVisitati.add(a.idLocalitaDestinazione);
						trovato = true;
						break;
					}
				}
				if(!trovato) break;
			}
			mapLineaListaArchiRitorno.put(linea.getID(), archiLineaRitorno);
		}
	}
	
	private Map<Integer, DatiArcoLocalita> creaDatiArcoLocalitaHalOth(int idLocalita){
		// Builds one record per arc touching the locality, drawn from the merged arc index of both
		// scenarios. A locality with no arcs gets an empty map.
		Map<Integer, DatiArcoLocalita> map = new HashMap<Integer, DatiArcoLocalita>();
		
		if(mapIdLocalitaArchi.containsKey(idLocalita))
			for(DatiArco a : mapIdLocalitaArchi.get(idLocalita)) {
				DatiArcoLocalita dal = new DatiArcoLocalita();
				// Position -1 and a null side are the values set for records that do not come from
				// the database.
				dal.posizione = -1;
				dal.lato = null;
				dal.idArco = a.idArco;
				dal.idLocalita = idLocalita;
				map.put(dal.idArco,dal);
			}
		
		return map;
	}
	
	@Override
	public void save() {
		

	}

	@Override
	public void print() {
		

	}

	@Override
	public void close() {
		// The forced close disposes without saving the placement; a normal close goes through
		// annulla, which saves it.
		if (chiudiForzatamente) {
			dispose();
		} else
			annulla();
	}
}
