/*
 * A Swing panel that shows a graphic timetable by owning a LayerOrarioGrafico and passing nearly
 * every setting on to it or to its layerContenuto. The constructor loads the localized texts, lays
 * out the panel and can build the two layers. inizializza then keeps the corridor id, its arc list
 * and the time interval here, and hands the timetable parameters to the layer. Context menus for a
 * location or a train open other windows through trenoBase, either on a background thread behind a
 * wait state or directly in the menu action. Ctrl+C copies the numbers of the selected trains to
 * the system clipboard.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.DuplicaTreniDialog2;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.layoutStazione.LayoutStazione;
import com.cymelia.localita.StationStop;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.SingleTrainGroupMicroRTCalculator;
import com.cymelia.micro.SingleTrainMicroRTCalculator;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.occupazioneBinari.OccupazioneBinari;
import com.cymelia.occupazioneBinari.TrainNumberFormat;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TimeInterval;
import com.cymelia.fondamentali.grafica.GraphicObject;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Questa classe estende una finestra di visualizzazione, e permette di
 * visualizzare un orario grafico. Estende LayerPanel, quindi puo' anche
 * visualizzare oggetti del tipo GraphicObject
 */
public class OrarioGraficoBase extends LayerPanel
{
    // layer dell'orario grafico
    protected LayerOrarioGrafico layerOrarioGrafico;

    /**
     * Localized texts for menu labels and wait messages. ResourceBundle.getString throws
     * MissingResourceException if a key is absent, so each menu label key must exist in the
     * bundle.
     */
    protected ResourceBundle testi;

    /**
     * Source of train data, used here to turn a train reference into its displayed number.
     */
    protected InterfacciaOrario interfacciaOrario;
    /**
     * Set only by inizializza and returned by getTimeInterval; it is null until inizializza has
     * run.
     */
    private TimeInterval timeInterval;
    /**
     * Set only by inizializza; no other method here changes it.
     */
    private int idCorridoio;
    /**
     * Set by inizializza or setListaDatiCorridoio and kept only in this panel; it is never passed
     * to the layer.
     */
    private LinkedList<DatiCorridoioArco> listaDatiCorridoio;
    
    /**
     * Costruttore vuoto
     */
    public OrarioGraficoBase() {
        // This constructor only lays out the panel. testi, interfacciaOrario and
        // layerOrarioGrafico stay null, so every forwarding method below needs inizializzaLayers
        // to have been called first.
        initComponents();
    }
    
    /**
     * Crea una finestra di visualizzazione vuota
     *
     * @param base TrenoBase di riferimento
     * @param interfacciaOrario interfaccia verso i dati dell'orario
     */
    public OrarioGraficoBase(TrenoBase base, InterfacciaOrario interfacciaOrario) {
        this(base, interfacciaOrario, true);
    }
    
    /**
     * With inizializzaLayer false, layerOrarioGrafico stays null until inizializzaLayers is
     * called. Every setter and getter that forwards to the layer dereferences it.
     */
    public OrarioGraficoBase(TrenoBase base, InterfacciaOrario interfacciaOrario, boolean inizializzaLayer)
    {
        super(null, base, true);
        this.interfacciaOrario = interfacciaOrario;

        // costruzioni varie
        try {
            // The bundle is chosen by TrenoMain.lingua.
            testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua);
            // The bundle's VersioneProgramma entry must equal TrenoMain.versioneProgramma exactly.
            // On any mismatch the whole JVM exits with status 0 before the panel is laid out.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
        }
        catch (MissingResourceException mre) {
            // A missing bundle also ends the process with status 0, so a constructed panel never
            // has testi null.
            System.exit(0);
        }

        initComponents();
        if (inizializzaLayer)
            inizializzaLayers();

        setDisegnaNoLayer(false);
    }

    /**
     * Call this after the layers exist. Only the timetable id, clock, time interval, arc lists,
     * train number format and last-update text reach the layer. idCorridoio and listaDatiCorridoio
     * are stored here only for the getters below.
     */
    protected void inizializza(
        int idCorridoio,
        LinkedList<DatiCorridoioArco> listaDatiCorridoio,
        String timetableID,
        String clock,
        TimeInterval timeInterval,
        LinkedList<Integer> archiDiretti,
        LinkedList<Integer> archiInversi,
        TrainNumberFormat formatoNumeroTreno,
        String lastUpdate)
    {
        this.idCorridoio = idCorridoio;
        this.listaDatiCorridoio = listaDatiCorridoio;
        
        this.timeInterval = timeInterval;

        layerOrarioGrafico.inizializza(
            timetableID, 
            clock, 
            timeInterval, 
            archiDiretti, 
            archiInversi,
            formatoNumeroTreno,
            lastUpdate);
    }

    /**
     * Each axis has one gap with minimum 0, preferred size 400 (horizontal) or 300 (vertical) and
     * maximum Short.MAX_VALUE. The result is a 400x300 preferred size that can stretch freely.
     */
    private void initComponents() {
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGap(0, 400, Short.MAX_VALUE));
      layout.setVerticalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGap(0, 300, Short.MAX_VALUE));
    }
    
    /**
     * This setter and the ones that follow pass their argument unchanged to layerOrarioGrafico and
     * keep no state in this panel.
     */
    public void setPercorsi(TreeSet<StationStop> percorsi) 
    {
        layerOrarioGrafico.setPercorsi(percorsi);
    }
    
    public void setIsFiltroTreniAttivo(boolean attivo)
    {
        layerOrarioGrafico.setIsFiltroTreniAttivo(attivo);
    }

    public void setMapCollezioni(Map<Integer, DatiCollezione> mapCollezioni) 
    {
        layerOrarioGrafico.setMapCollezioni(mapCollezioni);
    }
    
    public void setArchiDiretti(LinkedList<Integer> archiDiretti)
    {
        layerOrarioGrafico.setArchiDiretti(archiDiretti);
    }
    
    public void setArchiInversi(LinkedList<Integer> archiInversi)
    {
        layerOrarioGrafico.setArchiInversi(archiInversi);
    }

    public void setTipoCodice(IDatiTipoCodice tipoCodice)
    {
        layerOrarioGrafico.setTipoCodice(tipoCodice);
    }
    
    public void setFontNumeriTreno(Font font)
    {
        layerOrarioGrafico.setFontNumeriTreno(font);
    }

    public void setUsaColoriTreni(ModalitaRicerca modalita)
    {
        layerOrarioGrafico.setUsaColoriTreni(modalita);
    }
    
    /**
     * Wraps each plain location type in a VisualizzazioneTipoDiLocalita before forwarding. A null
     * collection sends an empty set rather than null, and null entries are skipped. Because the
     * wrappers go into a HashSet, wrappers that compare equal are kept once; for example, [A,
     * null, B] yields a set of two wrappers.
     */
    public void setTipiLocalitaPermessi(Collection<IDatiTipoDiLocalita> tipiLocalitaPermessi)
    {
        Set<VisualizzazioneTipoDiLocalita> lista = new HashSet<>();
        if(tipiLocalitaPermessi != null) {
            for(IDatiTipoDiLocalita tl : tipiLocalitaPermessi)
                if(tl != null)
                    lista.add(new VisualizzazioneTipoDiLocalita(tl));
        }
        layerOrarioGrafico.setTipiLocalitaPermessi(lista);
    }

    /**
     * Forwards already-wrapped entries as given, without the null filtering done by
     * setTipiLocalitaPermessi.
     */
    public void setTipiLocalitaPermessiConVisualizzazioneLinee(Collection<VisualizzazioneTipoDiLocalita> tipiLocalitaPermessi)
    {
        layerOrarioGrafico.setTipiLocalitaPermessi(tipiLocalitaPermessi);
    }
    
    public void setCategoriePermesse(Collection<Integer> categoriePermesse)
    {
        layerOrarioGrafico.setCategoriePermesse(categoriePermesse);
    }
    
    public void setCollezioniPermesse(Collection<Integer> collezioniPermesse)
    {
        layerOrarioGrafico.setCollezioniPermesse(collezioniPermesse);
    }

    public Collection<Integer> getCollezioniPermesse()
    {
        return layerOrarioGrafico.getCollezioniPermesse();
    }
    
    public PosizioneEtichettaTreno getPosizioneEtichettaTreno()
    {
        return layerOrarioGrafico.getPosizioneEtichettaTreno();
    }

    public void setPosizioneEtichettaTreno(PosizioneEtichettaTreno posizioneEtichettaTreno)
    {
        layerOrarioGrafico.setPosizioneEtichettaTreno(posizioneEtichettaTreno);
    }

    public VisualizzazioneEtichettaTreno getVisualizzazioneEtichettaTreno()
    {
        return layerOrarioGrafico.getVisualizzazioneEtichettaTreno();
    }

    public void setVisualizzazioneEtichettaTreno(VisualizzazioneEtichettaTreno visualizzazioneEtichettaTreno)
    {
        layerOrarioGrafico.setVisualizzazioneEtichettaTreno(visualizzazioneEtichettaTreno);
    }
    
    /**
     * Shows a wait state with the aperturaLayoutStazione text, then opens the station layout
     * window on a new thread, so the caller returns at once.
     */
    public void apriLayoutStazione(int idLocalita)
    {
        setInAttesa(true, 0.9, true, testi.getString("OrarioGraficoBase.aperturaLayoutStazione"));

        Thread t = new Thread() {
            @Override
            public void run()
            {
                // The window returned for this class name is cast to LayoutStazione; a window of
                // another type would throw ClassCastException on this thread.
                LayoutStazione stazione = (LayoutStazione)trenoBase.openWindow("com.cymelia.layoutStazione.LayoutStazione");
                // The station window gets the code type the content layer is using at the moment
                // the thread runs. It receives it once as an update and once together with the
                // location id.
                stazione.updateTipoCodice(layerOrarioGrafico.layerContenuto.getTipoCodice());
                stazione.setTipoCodiceELocalita(layerOrarioGrafico.layerContenuto.getTipoCodice(), idLocalita);
                // sblocca is reached only after the calls above return normally.
                sblocca();
            }
        };
        t.start();
    }
    
    /**
     * Same pattern as apriLayoutStazione, applied to the track-occupation window.
     */
    public void apriPiazzamenti(IDatiLocalita localita)
    {
        setInAttesa(true, 0.9, true, testi.getString("OrarioGraficoBase.aperturaPiazzamenti"));

        Thread t = new Thread() {
            @Override
            public void run()
            {
                OccupazioneBinari piazzamenti = (OccupazioneBinari)trenoBase.openWindow("com.cymelia.occupazioneBinari.OccupazioneBinari");
                // The selection copies the content layer's current start hour, duration and day,
                // so the new window shows the same period this graph showed when the thread ran.
                piazzamenti.setSelezione(
                    localita,
                    layerOrarioGrafico.layerContenuto.getOraInizio(),
                    layerOrarioGrafico.layerContenuto.getOreDurata(),
                    layerOrarioGrafico.layerContenuto.getGiornata(),
                    layerOrarioGrafico.layerContenuto.getTipoCodice());

                sblocca();
            }
        };
        t.start();
    }
    
    /**
     * Builds a new menu on each call. The two actions capture localita and call apriPiazzamenti
     * with it, or apriLayoutStazione with its id.
     */
    public JPopupMenu getMenuLocalita(IDatiLocalita localita)
    {
        JPopupMenu menu = new JPopupMenu();        
        JMenuItem piazzamenti = new JMenuItem(testi.getString("OrarioGraficoBase.apriPiazzamenti"));
        JMenuItem layout = new JMenuItem(testi.getString("OrarioGraficoBase.apriLayoutStazione"));
        piazzamenti.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                apriPiazzamenti(localita);
            }
        });
        layout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                apriLayoutStazione(localita.getID());
            }
        });
        menu.add(piazzamenti);
        menu.add(layout);
        
        return menu;
    }
    
    /**
     * Builds a new menu for one train. A single train (isTrenoSingolo) gets per-train entries;
     * otherwise the entries act on the train's whole family through getIDFamiglia.
     */
    public JPopupMenu getMenuTreno(TrenoRiferimento treno)
    {
        JPopupMenu menu = new JPopupMenu();

        // Header item showing the train number, looked up through interfacciaOrario; it has no
        // action listener.
        menu.add(new JMenuItem(testi.getString("OrarioGraficoBase.treno") + " " + interfacciaOrario.getTreni().getNumeroTreno(treno)));
        
        JMenuItem apriSchedaTreno = new JMenuItem(testi.getString("OrarioGraficoBase.apriSchedaTreno"));
        // Editors are cached in trenoBase, keyed by the train for a single train and by family id
        // otherwise. Repeated clicks therefore reuse and raise one window instead of creating
        // another.
        apriSchedaTreno.addActionListener(e -> {
            if(treno.isTrenoSingolo()) {
                TrainTimetableEditor editorTreno = trenoBase.getTrainPanel(treno);
                if (editorTreno == null) {
                    editorTreno = new TrainTimetableEditor(treno, trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
                    trenoBase.putTrainPanel(treno, editorTreno);
                }
                editorTreno.setVisible(true);
                editorTreno.toFront();
                // Restoring NORMAL state brings back the window if it was iconified; toFront alone
                // does not do that.
                editorTreno.setState(JFrame.NORMAL);
            }
            else {
                EditorOrarioFamiglia editorOrarioFamiglia = trenoBase.getSecondaryPanel(treno.getIDFamiglia());
                if (editorOrarioFamiglia == null) {
                    editorOrarioFamiglia = new EditorOrarioFamiglia(treno.getIDFamiglia(), null, trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
                    trenoBase.putSecondaryPanel(treno.getIDFamiglia(), editorOrarioFamiglia);
                }
                // The family editor is told which train to select, whether it was just created or
                // reused.
                editorOrarioFamiglia.selezionaTreno(treno);
                editorOrarioFamiglia.setVisible(true);
                editorOrarioFamiglia.toFront();
                editorOrarioFamiglia.setState(JFrame.NORMAL);
            }
        });
        menu.add(apriSchedaTreno);
        
        // The copy dialog receives the train itself for a single train, and only its family id
        // otherwise.
        if(treno.isTrenoSingolo()) {
            JMenuItem copia = new JMenuItem(testi.getString("OrarioGraficoBase.copiaTreno"));
            copia.addActionListener(e -> {
                new DuplicaTreniDialog2(treno, trenoBase).setVisible(true);
            });
            menu.add(copia);
        }
        else {
            JMenuItem copia = new JMenuItem(testi.getString("OrarioGraficoBase.copiaFamigliaTreno"));
            copia.addActionListener(e -> {
                new DuplicaTreniDialog2(treno.getIDFamiglia(), trenoBase).setVisible(true);
            });
            menu.add(copia);
        }

        // Each calculator receives this panel, the timetable interface and the content layer's
        // current code type. The two items in each branch differ only in the final boolean
        // argument, and applica is called from the Swing event thread.
        if(treno.isTrenoSingolo()) {
            menu.add(new JSeparator());
            
            JMenuItem prercalc = new JMenuItem(testi.getString("OrarioGraficoBase.aggiornaTTTreno"));
            prercalc.addActionListener((e) -> {
                new SingleTrainMicroRTCalculator(this, trenoBase, interfacciaOrario, layerOrarioGrafico.layerContenuto.getTipoCodice(), treno, true).applica();
            });
            menu.add(prercalc);
            
            JMenuItem calcalc = new JMenuItem(testi.getString("OrarioGraficoBase.aggiornaMRTTreno"));
            calcalc.addActionListener((e) -> {
                new SingleTrainMicroRTCalculator(this, trenoBase, interfacciaOrario, layerOrarioGrafico.layerContenuto.getTipoCodice(), treno, false).applica();
            });
            menu.add(calcalc);
        }
        else {
            menu.add(new JSeparator());

            JMenuItem prercalc = new JMenuItem(testi.getString("OrarioGraficoBase.aggiornaTTFamiglia"));
            prercalc.addActionListener((e) -> {
                new SingleTrainGroupMicroRTCalculator(this, trenoBase, interfacciaOrario, layerOrarioGrafico.layerContenuto.getTipoCodice(), treno.getIDFamiglia(), true).applica();
            });
            menu.add(prercalc);
            
            JMenuItem calcalc = new JMenuItem(testi.getString("OrarioGraficoBase.aggiornaMRTFamiglia"));
            calcalc.addActionListener((e) -> {
                new SingleTrainGroupMicroRTCalculator(this, trenoBase, interfacciaOrario, layerOrarioGrafico.layerContenuto.getTipoCodice(), treno.getIDFamiglia(), false).applica();
            });
            menu.add(calcalc);
        }
        
        return menu;
    }
    

    // --------------------------------------------------------------------------
    // COMUNICAZIONE CON LAYER ORARIO GRAFICO
    // --------------------------------------------------------------------------
    protected void setIntervalloTaccheGrigie(int intervalloTaccheGrigie)
    {
        // Like the public setters above, the setters in this section forward unchanged to the
        // layer and keep no copy here.
        layerOrarioGrafico.setIntervalloTaccheGrigie(intervalloTaccheGrigie);
    }

    protected void setIntervalloTaccheLunghe(int intervalloTaccheLunghe)
    {
        layerOrarioGrafico.setIntervalloTaccheLunghe(intervalloTaccheLunghe);
    }

    protected void setIntervalloTaccheCorte(int intervalloTaccheCorte)
    {
        layerOrarioGrafico.setIntervalloTaccheCorte(intervalloTaccheCorte);
    }

    protected void setMostraKmPoints(boolean mostraKmPoints)
    {
        layerOrarioGrafico.setMostraKmPoints(mostraKmPoints);
    }

    protected void setMostraKmPointsAssoluti(boolean mostraKmPointsAssoluti)
    {
        layerOrarioGrafico.setMostraKmPointsAssoluti(mostraKmPointsAssoluti);
    }

    protected void setMostraInterdistanze(boolean mostraInterdistanze)
    {
        layerOrarioGrafico.setMostraInterdistanze(mostraInterdistanze);
    }

    protected void setMostraOreSotto(boolean mostraOreSotto)
    {
        layerOrarioGrafico.setMostraOreSotto(mostraOreSotto);
    }

    protected void setMostraOreSopra(boolean mostraOreSopra)
    {
        layerOrarioGrafico.setMostraOreSopra(mostraOreSopra);
    }

    protected void setMostraTitolo(boolean visualizza, boolean mostraInBianco)
    {
        layerOrarioGrafico.setMostraTitolo(visualizza, mostraInBianco);
    }

    protected void setMostraData(boolean mostraData)
    {
        layerOrarioGrafico.setMostraData(mostraData);
    }

    protected void setMostraCollezioni(boolean mostraCollezioni)
    {
        layerOrarioGrafico.setMostraCollezioni(mostraCollezioni);
    }

    /**
     * idCorridoio changes only through inizializza.
     */
    protected int getIDCorridoio()
    {
        return idCorridoio;
    }
    
    /**
     * Replaces only the list held here; nothing is passed to the layer.
     */
    protected void setListaDatiCorridoio(LinkedList<DatiCorridoioArco> listaDatiCorridoio)
    {
        this.listaDatiCorridoio = listaDatiCorridoio;
    }
    
    protected LinkedList<DatiCorridoioArco> getListaDatiCorridoio()
    {
        return listaDatiCorridoio;
    }
    
    public TimeInterval getTimeInterval()
    {
        return timeInterval;
    }
    
    void setShift(int tempoShift)
    {
        layerOrarioGrafico.setShift(tempoShift);
    }
    
    void setMostraBinariALato(boolean mostra)
    {
        layerOrarioGrafico.setMostraBinariALato(mostra);
    }
    
    void ricalcolaMapLocalitaArco()
    {
        layerOrarioGrafico.ricalcolaMapLocalitaArco();
    }
    
    void aggiornaMatriciStazione()
    {
        layerOrarioGrafico.aggiornaMatriciStazione();
    }
    
    Set<Integer> getStazioniCorridoio()
    {
        return layerOrarioGrafico.getStazioniCorridoio();
    }
    
    protected void setBinariPermessi(Collection<Integer> binariPermessi)
    {
        layerOrarioGrafico.setBinariPermessi(binariPermessi);
    }

    // --------------------------------------------------------------------------
    // LAYERS
    // --------------------------------------------------------------------------
    void inizializzaLayers()
    {
        // layer treni
        layerOrarioGrafico = new LayerOrarioGrafico(this);
        // The layer and its content layer are registered separately, at indices 1 and 2. The
        // methods below reach the content layer through layerOrarioGrafico.layerContenuto, which
        // is read right after construction, so the LayerOrarioGrafico constructor must have set
        // it.
        aggiungiLayer(layerOrarioGrafico, 1);
        aggiungiLayer(layerOrarioGrafico.layerContenuto, 2);
    }
    
    /**
     * From here on, the setters go to layerContenuto rather than to the layer itself.
     */
    void setMostraDirezioneNormale(boolean mostraDirezioneNormale)
    {
        layerOrarioGrafico.layerContenuto.setMostraDirezioneNormale(mostraDirezioneNormale);
    }
    
    void setMostraDirezioneInversa(boolean mostraDirezioneInversa)
    {
        layerOrarioGrafico.layerContenuto.setMostraDirezioneInversa(mostraDirezioneInversa);
    }
    
    public void setMostraOreArrivoPartenza(boolean mostraOreArrivoPartenza)
    {
        layerOrarioGrafico.layerContenuto.setDisegnaOreArrivoPartenza(mostraOreArrivoPartenza);
    }
    
    void setMostraSelettori(boolean mostraSelettori)
    {
        layerOrarioGrafico.layerContenuto.setMostraSelettori(mostraSelettori);
    }
    void setMostraTempiSostaEPercorrenza(boolean mostraTempiSostaEPercorrenza)
    {
        layerOrarioGrafico.layerContenuto.setMostraTempiSostaEPercorrenza(mostraTempiSostaEPercorrenza);
    }
    
    void setModalitaNascondiStazioni(ModalitaNascondiStazioni modalitaNascondiStazioni)
    {
        layerOrarioGrafico.layerContenuto.setModalitaNascondiStazioni(modalitaNascondiStazioni);
    }
    
    Set<ElementoBlocco> getGradiniOccupazione()
    {
        return layerOrarioGrafico.layerContenuto.getGradiniOccupazione();
    }
    
    void setGradiniOccupazione(List<ElementoBlocco> gradiniOccupazione)
    {
        layerOrarioGrafico.layerContenuto.setGradiniOccupazione(gradiniOccupazione);
    }    
    void setTraccia(List<ElementoPunto> traccia)
    {
        layerOrarioGrafico.layerContenuto.setTraccia(traccia);
    }
    
    void setConflitti(List<ElementoCerchio> conflitti)
    {
        layerOrarioGrafico.layerContenuto.setConflitti(conflitti);
    }
    
    void setUsaColoriTipoDiArcoCustom(boolean usaColoriTipoDiArcoCustom)
    {
        layerOrarioGrafico.layerContenuto.setUsaColoriTipoDiArcoCustom(usaColoriTipoDiArcoCustom);
    }

    void formKeyPressed(KeyEvent event)
    {
        // Only Ctrl+C is handled; other keys do nothing. The test checks the CTRL_MASK bit alone,
        // so Ctrl+Shift+C matches too.
        if (event.getKeyCode() == KeyEvent.VK_C && (event.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
            StringJoiner joiner = new StringJoiner(", ");
            // Only selected TrenoOrarioGrafico objects contribute; other graphic objects are
            // skipped. For example, trains numbered 101 and 2045 plus an arc selector give "101,
            // 2045".
            for (GraphicObject oggetto: getOggettiSelezionati())
                if (oggetto instanceof TrenoOrarioGrafico) {
                    TrenoOrarioGrafico treno = (TrenoOrarioGrafico)oggetto;
                    joiner.add(interfacciaOrario.getTreni().getNumeroTreno(treno.idTreno));
                }
            String stringa = joiner.toString();
            // With no train selected, the joiner yields an empty string, which still replaces the
            // clipboard contents. The null owner means no notice is given when another program
            // takes the clipboard.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(stringa == null ? "" : stringa), null);
        }

    }
}
