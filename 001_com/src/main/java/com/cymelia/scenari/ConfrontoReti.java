package com.cymelia.scenari;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.TimetableInterface;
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

public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private TimetableInterface interfacciaOrario;

    public ResourceBundle testi = null;
    TreeMap<Integer, String> mapScenari = null;
    DBConnector con = null;
    private boolean chiudiForzatamente = false;
    boolean confrontoAvviato = false;
    JDialogConfrontoReti jDialogConfrontoScenari = null;
    ThreadConfronto tc = null;
    Integer idScenario1 = null;
    Integer idScenario2 = null;
    int progresso = 0;
    public Map<Integer, DatiTipoCodice> mapTipiCodice = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeLocalita = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeArchi = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeLinee = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeBinari = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeMarciapiedi = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeMatriciStazione = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeItinerariStazione = new HashMap<>();
    Map<Integer, Integer> mapCorrispondenzeItinerariBivio = new HashMap<>();
    Map<Integer, Color> mapIdLocalitaColori = new HashMap<>();
    Map<Integer, Color> mapIdArcoColori = new HashMap<>();
    Set<Integer> archi1SenzaCorrispondenze = new HashSet<>();
    Set<Integer> archi2SenzaCorrispondenze = new HashSet<>();
    Set<Integer> localita1SenzaCorrispondenze = new HashSet<>();
    Set<Integer> localita2SenzaCorrispondenze = new HashSet<>();
    Map<Integer, Map<Integer, String>> mapTipoCodiceNomiLocalitaScenarioCorrente = new HashMap<>();
    Map<Integer, Map<Integer, String>> mapTipoCodiceNomiLineeScenarioCorrente = new HashMap<>();
    Map<Integer, Map<Integer, String>> mapTipoCodiceNomiArchiScenarioCorrente = new HashMap<>();
    Map<Integer, HashMap<Integer, DatiCommentoLinea>> mapIdArcoCommentiLinea = new HashMap<>();
    Map<Integer, DatiTipoDiLocalita> mapDatiTipoDiLocalita = new HashMap<>();
    Map<Integer, Set<DatiArco>> mapIdLocalitaArchi = new HashMap<>();
    Map<Integer, Map<Integer, DatiLocalita>> mapIdScenarioDatiLocalita = new HashMap<>();
    Map<Integer, Map<Integer, DatiArco>> mapIdScenarioDatiArco = new HashMap<>();
    Map<Integer, Map<Integer, DatiLinea>> mapIdScenarioDatiLinea = new HashMap<>();
    Map<Integer, LinkedList<DatiArco>> mapLineaListaArchiAndata = new HashMap<>();
    Map<Integer, LinkedList<DatiArco>> mapLineaListaArchiRitorno = new HashMap<>();
    Map<Integer, LinkedList<DatiLineaProgressive>> mapLineeCambiProgressiva = new HashMap<>();
    Map<Integer, TreeMap<Integer, DatiLineaProgressive>> mapCambiProgressivaArco = new HashMap<>();
    HashMap<Integer, TreeMap<Integer, DatiBinario>> mapIdLocalitaPosizioneBinari = new HashMap<>();
    HashMap<Integer, TreeMap<Integer, DatiMarciapiede>> mapIdLocalitaPosizioneMarciapiedi = new HashMap<>();
    Map<Integer, Map<Integer, DatiBinario>> mapIdLocalitaDatiBinario = new HashMap<>();
    Map<Integer, Map<Integer, DatiMarciapiede>> mapIdLocalitaDatiMarciapiede = new HashMap<>();
    Map<Integer, Map<Integer, DatiArcoLocalita>> mapIdLocalitaDatiArcoLocalita = new HashMap<>();
    Map<Integer, Map<Integer, Arco>> mapIdLocalitaIdArcoArco = new HashMap<>();
    Map<Integer, PlatformLookup> mapIdLocalitaMatriciStazione = new HashMap<>();
    Map<Integer, HashSet<Integer>> mapIdLocalitaDepositi = new HashMap<>();
    Map<Integer, List<DatiLineaProgressive>> mapIdLineaProgressive = new HashMap<>();
    Map<Integer, DatiTipoDiArco> mapDatiTipoDiArco;
    TreeSet<String> output = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    Map<Integer, TreeSet<String>> mapCommentiLocalita = new HashMap<>();
    Map<Integer, TreeSet<String>> mapCommentiArchi = new HashMap<>();
    public static Color COLORE_VERY_HIGH_IMPACT = new Color(255, 0, 0);
    public static Color COLORE_HIGH_IMPACT = new Color(255, 192, 0);
    public static Color COLORE_MEDIUM_IMPACT = new Color(255, 255, 0);
    public static Color COLORE_LOW_IMPACT = new Color(0, 176, 80);
    public static Color COLORE_VERY_LOW_OR_NONE_IMPACT = new Color(0, 176, 240);
    public static Color COLORE_OTHER_NA = new Color(112, 48, 160);
    static int VERY_HIGH_IMPACT_PRIORITY = 1;
    static int HIGH_IMPACT_PRIORITY = 2;
    static int MEDIUM_IMPACT_PRIORITY = 3;
    static int LOW_IMPACT_PRIORITY = 4;
    static int VERY_LOW_IMPACT_PRIORITY = 5;
    static int OTHER_NA_PRIORITY = 6;
    public static Map<Integer, Color> MAP_PRIORITA_COLORI;

    static {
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
        initComponents();
    }
    TrenoBase trenoBase;

    /**
     * Sets up the dialog to compare the open scenario (idScenario1) with another one picked by
     * name. The program exits if the text bundle is missing or its VersioneProgramma differs from
     * the running version.
     */
    public ConfrontoReti(TrenoBase imm) {

        trenoBase = imm;
        this.idScenario1 = imm.scenario.idScenario;
        try {
            testi = ResourceBundle.getBundle("com.cymelia.scenari.testi", TrenoMain.lingua);
            String versione = testi.getString("VersioneProgramma");
            if (!versione.equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }
        initComponents();
        interfacciaOrario = TimetableFactory.getInstance(this.trenoBase, this);

        jButtonOk.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelScenario.setText(testi.getString("ConfrontaScenari.scenario"));
        this.setTitle(testi.getString("ConfrontaScenari.titolo"));
        // Creates an empty settings map on first use, so restoreWindow and saveWindowState always
        // get a map.
        if (TrenoMain.defaultData.impostazioniFinestre.get("ConfrontaScenari") == null) {
            TrenoMain.defaultData.impostazioniFinestre.put("ConfrontaScenari", new HashMap<String, String>());
        }
        WindowPlacement.restoreWindow(this, (Map) TrenoMain.defaultData.impostazioniFinestre.get("ConfrontaScenari"));

        Action enterAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                ok();
            }
        };

        con = new DBConnector(trenoBase.trenoMain.connection);

        mapRanghi = interfacciaOrario.getDatiRete().getRanghi().getMapRanghi();
        mapDatiTipoDiArco = interfacciaOrario.getDatiRete().getMapTipiDiArco();
        mapTipiCodice = interfacciaOrario.getDatiRete().getMapTipiCodice();

        InputMap im = this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = this.getRootPane().getActionMap();

        if (im != null && am != null) {
            im.put(KeyStroke.getKeyStroke('\n'), "enter");
            am.put("enter", enterAction);
        }

        // Inverts the name-to-id map read from the database, giving id-to-name. If two ids shared
        // a name, only one of them would survive the name-to-id read.
        mapScenari = new TreeMap<>();
        for (Map.Entry<String, Integer> entry : con.leggiScenari().entrySet()) {
            mapScenari.put(entry.getValue(), entry.getKey());
        }

        /**
         * inserisco nel combobox i nomi degli altri scenari, in ordine alfabetico
         */
        boolean soloIlCorrente = true;
        // Names are sorted case-insensitively, and the current scenario is left out so it cannot
        // be compared with itself.
        TreeSet<String> nomiScenari = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        nomiScenari.addAll(con.leggiScenari().keySet());
        for (String string : nomiScenari) {
            if (trenoBase.scenario.idScenario != con.leggiScenari().get(string).intValue()) {
                soloIlCorrente = false;
                jComboBoxScenario.addItem(string);
            }
        }
        // With no other scenario the OK button is disabled and the frame is flagged to close.
        // setVisible then calls close instead of showing the frame.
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
     * Intercepts showing the frame so that a frame with nothing to compare closes instead of
     * appearing.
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
     * Clears the colours and correspondence maps before a new comparison. The SenzaCorrispondenze
     * sets, the comments and the cached scenario data are left untouched.
     */
    void svuotaMappeCorrispondenze() {
        mapIdLocalitaColori.clear();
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

        // Closing is routed through formWindowClosing, so the window state is saved before
        // dispose.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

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
     * Adds a comment to a location and copies it to every location it corresponds to. This covers
     * the key side of mapCorrispondenzeLocalita and every key that maps to it, so both scenarios'
     * versions show the same text. Sets are created on demand, and a duplicate comment is stored
     * once.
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
        // Reverse lookup is a linear scan over all correspondences, because several keys may map
        // to the same location.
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
     * Same propagation as aggiungiCommentoLocalita, applied to arcs through
     * mapCorrispondenzeArchi.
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
     * Starts the comparison against the scenario selected in the combo box. The confrontoAvviato
     * flag makes a second Enter or OK press return at once while a comparison is running.
     */
    void ok() {
        if (confrontoAvviato) {
            return;
        }

        output.clear();

        // The combo box holds only names read from leggiScenari. A null id here means the name is
        // no longer returned, and nothing is started.
        this.idScenario2 = con.leggiScenari().get(jComboBoxScenario.getSelectedItem().toString());
        if (this.idScenario2 == null) {
            return;
        }
        // The flag is set before the worker thread starts. The dialog is created modal, so
        // setVisible blocks until it closes, and only then is the flag cleared.
        confrontoAvviato = true;
        this.jDialogConfrontoScenari = new JDialogConfrontoReti(this, true, this);
        tc = new ThreadConfronto(this, jDialogConfrontoScenari);
        tc.start();
        this.jDialogConfrontoScenari.setVisible(true);
        confrontoAvviato = false;

    }

    /**
     * Saves the window geometry to the shared settings before disposing. This runs both for the
     * Annulla button and for the window close box.
     */
    void annulla() {
        Map finestra = (Map) TrenoMain.defaultData.impostazioniFinestre.get("ConfrontaScenari");
        TimetableFactory.isEditable(this);
        WindowPlacement.saveWindowState(this, finestra);
        dispose();

    }

    /**
     * Loads both scenarios and fills the comparison results into output. The arc maps and the
     * correspondence maps are rebuilt on every run, but the location and line maps are loaded only
     * when their scenario id is not yet a key, so a scenario compared a second time reuses the
     * data from its first load.
     */
    void confronta(JDialogConfrontoReti scenari) throws SQLException {

        System.out.println("confronto iniziato");
        this.svuotaMappeCorrispondenze();
        mapIdScenarioDatiArco.clear();
        mapIdScenarioDatiArco.put(this.idScenario1, con.mapArchi(this.idScenario1, interfacciaOrario.getDatiRete().getArchi().getElenco()));
        mapIdScenarioDatiArco.put(this.idScenario2, con.mapArchi(this.idScenario2, interfacciaOrario.getDatiRete().getArchi().getElenco()));
        mapIdLocalitaArchi.clear();
        // The location-to-arcs index merges the arcs of both scenarios. A location therefore lists
        // every arc that touches it in either scenario, as origin or destination.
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
        if (!mapIdScenarioDatiLocalita.containsKey(this.idScenario1)) {
            List<DatiLocalita> listaDatiLocalita = con.listaLocalita(this.idScenario1, interfacciaOrario.getDatiRete().getLocalita().getElenco(), interfacciaOrario.getDatiRete().getTipiDiLocalita().getElenco());
            Map<Integer, DatiLocalita> mapDatiLocalita = new HashMap<>();
            for (DatiLocalita dl : listaDatiLocalita) {
                mapDatiLocalita.put(dl.idLocalita, dl);
            }
            mapIdScenarioDatiLocalita.put(this.idScenario1, mapDatiLocalita);
        }
        if (!mapIdScenarioDatiLocalita.containsKey(this.idScenario2)) {
            List<DatiLocalita> listaDatiLocalita = con.listaLocalita(this.idScenario2, interfacciaOrario.getDatiRete().getLocalita().getElenco(), interfacciaOrario.getDatiRete().getTipiDiLocalita().getElenco());
            Map<Integer, DatiLocalita> mapDatiLocalita = new HashMap<>();
            for (DatiLocalita dl : listaDatiLocalita) {
                mapDatiLocalita.put(dl.idLocalita, dl);
            }
            mapIdScenarioDatiLocalita.put(this.idScenario2, mapDatiLocalita);
        }
        if (!mapIdScenarioDatiLinea.containsKey(this.idScenario1)) {
            mapIdScenarioDatiLinea.put(this.idScenario1, con.mapLinee(this.idScenario1, interfacciaOrario.getDatiRete().getParametriLinee()));
        }
        if (!mapIdScenarioDatiLinea.containsKey(this.idScenario2)) {
            mapIdScenarioDatiLinea.put(this.idScenario2, con.mapLinee(this.idScenario2, interfacciaOrario.getDatiRete().getParametriLinee()));
        }
        if (!mapIdScenarioDatiLinea.containsKey(this.idScenario1)) {
            mapIdScenarioDatiLinea.put(this.idScenario1, con.mapLinee(this.idScenario1, interfacciaOrario.getDatiRete().getParametriLinee()));
        }
        if (!mapIdScenarioDatiLinea.containsKey(this.idScenario2)) {
            mapIdScenarioDatiLinea.put(this.idScenario2, con.mapLinee(this.idScenario2, interfacciaOrario.getDatiRete().getParametriLinee()));
        }

        // The progress maximum is twice the number of locations in the second scenario. An empty
        // second scenario gives a maximum of zero.
        scenari.progresso.setMaximum(2 * mapIdScenarioDatiLocalita.get(this.idScenario2).size());
        scenari.progresso.setValue(0);

        this.progresso = 0;
        this.caricaDepositi();
        this.caricaLinee();
        this.generaArchiLineaOrdinati();
        this.creaListaCambiProgressiveSuArchi();
        // Location results are added before line results, but output is a case-insensitive
        // TreeSet. The final order is alphabetical, and two messages that differ only in case are
        // kept once.
        output.addAll(this.confrontaLocalita());
        output.addAll(this.confrontaLinee());
        scenari.operazioneConclusa();

    }

    private JButton jButtonAnnulla;
    private JButton jButtonOk;
    private JComboBox<String> jComboBoxScenario;
    private JLabel jLabelScenario;

}
