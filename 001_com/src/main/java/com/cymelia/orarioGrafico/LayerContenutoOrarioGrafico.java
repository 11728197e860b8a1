/*
 * Renders and handles interaction for the content area of a time-distance train graph. Horizontal
 * position is the seconds after tempoInizio times scalaX. Vertical position follows cumulative arc
 * lengths along a corridor of direct arcs, and each expanded station adds its own pixel band of
 * track rows. setListaArchiDirettiEInversi and setPercorsi must run before disegna: they build the
 * parallel locality, kilometre and distance lists, the per-station arc indexes, and one label per
 * train-day descriptor. disegna draws arc bands, names, the time grid, occupancy blocks, trace
 * points, conflicts and one GeneralPath per descriptor, and it rebuilds the descriptor maps, train
 * graphics and selectors that the mouse handlers read. Selection is kept in step with the rest of
 * the application through TrenoScheduleListener events.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.grafica.tween.Tween;
import com.cymelia.fondamentali.grafica.tween.Timeline;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.occupazioneBinari.TrainNumberFormat;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TimeInterval;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import com.cymelia.events.TrenoFareListener;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiProgressivaLocalitaLinea;
import com.cymelia.strutture.IDatiArco.UsoArco;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.TipoPassaggio;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import javax.swing.JPopupMenu;
import com.cymelia.fondamentali.grafica.GeometryUtils;
import com.cymelia.fondamentali.grafica.TextLabel;
import com.cymelia.strutture.IDatiCategoriaTreno;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.Iterator;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import java.awt.FontMetrics;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiTipoDiLocalita.TipoDiLocalita;
import java.awt.geom.GeneralPath;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import javax.swing.JFrame;
import com.cymelia.main.TrenoMain;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import javax.swing.UIManager;

/**
 * GraphicLayer supplies the transform and the hover and selection lists that the overrides below
 * read. The listener registration in the constructor lets the layer receive events fired through
 * trenoMain.
 */
public class LayerContenutoOrarioGrafico extends GraphicLayer implements TrenoScheduleListener {
    protected LayerOrarioGrafico layerOrarioGrafico;
    /**
     * Arc ids of the corridor in top-to-bottom order. The locality list is built from the first
     * arc's origin plus every arc's destination, so consecutive arcs are expected to chain. This
     * list is also the lock held while derived lists are rebuilt.
     */
    private LinkedList<Integer> listaArchiDiretti;
    private LinkedList<Integer> listaArchiInversi;
    private Map<Integer, DatiArco> mapArchi;
    protected LinkedList<LocalitaOrarioGrafico> listaLocalitaOrarioGrafico;
    /**
     * Parallel to listaLocalitaOrarioGrafico, so index i belongs to locality i. Values are metres.
     * In absolute mode they are line progressive values and may be null; otherwise they are a
     * running sum of arc lengths.
     */
    private LinkedList<Integer> listaKmPointsLocalita;
    /**
     * Always the running sum of arc lengths from 0. The vertical layout reads it whatever km mode
     * is chosen.
     */
    private LinkedList<Integer> listaDistanzeLocalita;
    /**
     * Stops of all trains. The drawing loop treats consecutive stops with the same train-day
     * descriptor as one path, so the set's ordering decides how paths are split.
     */
    private TreeSet<StationStop> percorsi;
    /**
     * Both values are in seconds. tempoInizio is the time drawn at x = 0 and may exceed one day,
     * which is why getOraInizio and getGiornata reduce it by 86400.
     */
    protected int tempoInizio;
    protected int secondiDurata;
    /**
     * Multiplier from metres of distance to model y units. The default is 1, so model y equals
     * cumulative metres.
     */
    private int scalaYArchi = 1;
    protected int scalaX = 1;
    /**
     * Holds the same LocalitaOrarioGrafico objects as the list, keyed by locality id. It is
     * rebuilt together with the list.
     */
    private Map<Integer, LocalitaOrarioGrafico> mapLocalitaOrarioGrafico;
    private IDatiTipoCodice tipoCodice = null;
    /**
     * Defaults in seconds: a short tick every minute, a long tick every five minutes and a grey
     * line every hour.
     */
    private static int INTERVALLO_TACCHE_CORTE_DEFAULT = 60;
    private static int INTERVALLO_TACCHE_LUNGHE_DEFAULT = 300;
    private static int INTERVALLO_TACCHE_GRIGIE_DEFAULT = 3600;
    private static double LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_X = 10.0;
    private static double LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y = 6.0;
    private static double SEMIINTERDISTANZA_ARCHI_BINARI_A_LATO = 2.0;
    private static double SEMIINTERDISTANZA_BINARI_A_LATO = 5.0;
    /**
     * Current tick spacings in seconds. The setters take minutes and multiply by 60.
     */
    int intervalloTaccheCorte = LayerContenutoOrarioGrafico.INTERVALLO_TACCHE_CORTE_DEFAULT;
    int intervalloTaccheLunghe = LayerContenutoOrarioGrafico.INTERVALLO_TACCHE_LUNGHE_DEFAULT;
    int intervalloTaccheGrigie = LayerContenutoOrarioGrafico.INTERVALLO_TACCHE_GRIGIE_DEFAULT;
    private int SEMILUNGHEZZA_TACCHE_CORTE = 2;
    private int SEMILUNGHEZZA_TACCHE_LUNGHE = 5;
    private static double LARGHEZZA_BINARI_A_LATO = 50.0;
    protected static Color COLORE_STRUTTURA = new Color(60, 60, 60);
    private static Color COLORE_ARCHI_SEMPLICI_NOISE = new Color(210, 210, 210, 255);
    private static Color COLORE_ARCHI_DOPPI_NOISE = new Color(240, 240, 240, 255);
    private static Color COLORE_ARCHI_SEMPLICI = new Color(210, 210, 210);
    private static Color COLORE_ARCHI_DOPPI = new Color(240, 240, 240);
    private static Color COLORE_LINEE_INTERDISTANZE = new Color(140, 140, 140);
    private Color COLORE_TACCHE_GRIGIE = new Color(160, 160, 160);
    private DecimalFormat decimalFormatOre = new DecimalFormat("00");
    private DecimalFormat decimalFormatDistanze = new DecimalFormat("0.0");
    private static int DISTANZA_ORE_DA_BORDO = 8;
    private static int DISTANZA_ORE_DA_BORDO_INFERIORE = 20;
    protected Map<Integer, DatiCollezione> mapCollezioni;
    protected InterfacciaOrario interfacciaOrario;
    protected InterfacciaTreni interfacciaTreni;
    /**
     * One label per train-day descriptor. Labels are built in setPercorsi and positioned during
     * disegna.
     */
    private Map<String, EtichettaTrenoOrarioGrafico> mapDescrittoreEtichetta;
    /**
     * Parallel to listaArchiDiretti: the isFSB flag of each arc's type. It picks the single or
     * double band colour and the one- or two-line drawing in the side column.
     */
    private LinkedList<Boolean> listaArchiDirettiIsFSB;
    /**
     * True until aggiornaZoomMassimoEMinimo first runs, so the first call always fits the whole
     * graph even when forzaZoom is false.
     */
    private boolean primoAggiornamentoZoom = true;
    /**
     * Pixel rectangle of the plotting area. It stays null until disegna fetches it from
     * layerOrarioGrafico, and several mouse and zoom methods dereference it.
     */
    Rectangle2D.Double rettangoloContenuto = null;
    /**
     * When true, setScala applies both factors. When false, the modifier keys choose which axis
     * zooms.
     */
    private boolean forzaZoomDueAssi = true;
    /**
     * Locality types to show. getVisualizzazioneTipoDiLocalita returns null for any type missing
     * here, which hides that locality's name and line and keeps it out of column widths.
     */
    private Collection<VisualizzazioneTipoDiLocalita> tipiLocalitaPermessi = new HashSet<>();
    private ModalitaNascondiStazioni modalitaNascondiStazioni = ModalitaNascondiStazioni.NESSUNO;
    /**
     * Filters for stops, blocks, trace points and conflicts: a train is drawn only when both its
     * category id and its collection id are contained. Both sets start empty, so nothing passes
     * until they are set.
     */
    private Collection<Integer> categoriePermesse = new HashSet<>();
    private Collection<Integer> collezioniPermesse = new HashSet<>();
    protected PosizioneEtichettaTreno posizioneEtichettaTreno = PosizioneEtichettaTreno.INCLINATA;
    protected VisualizzazioneEtichettaTreno visualizzazioneEtichettaTreno = VisualizzazioneEtichettaTreno.ONMOUSEOVER;
    private boolean mostraBinariALato = false;
    private boolean mostraInterdistanze = false;
    private boolean mostraKmPoints = false;
    private boolean mostraOreSotto = true;
    private boolean mostraOreSopra = true;
    private boolean usaColoriTipoDiArcoCustom = false;
    /**
     * Lazily computed pixel widths. null means stale, and the matching getter recomputes the value
     * with the Graphics2D it is given. Setters that change what is shown reset these to null.
     */
    private Double larghezzaKmPoints;
    private Double larghezzaNomiBinari;
    private LocalitaOrarioGrafico localitaOrarioGraficoAnimata = null;
    Timeline manager;
    private Animator animator;
    /**
     * Rebuilt on every disegna. The first map goes from descriptor to train; the second goes from
     * train to all its drawn descriptors, one per day offset. Hover drawing uses the second to
     * find a train's labels.
     */
    private Map<String, TrenoRiferimento> mapDescrittoreTreno = new HashMap<>();
    private Map<TrenoRiferimento, Set<String>> mapTrenoDescrittori = new HashMap<>();
    private Map<TrenoRiferimento, TrenoOrarioGrafico> mapTrenoOrarioGrafico = new HashMap<>();
    /**
     * Train graphics grouped by collection description and sorted by name. Hover hit-testing walks
     * the groups in ascending order and drawing walks them in descending order. Entries are only
     * added in this class.
     */
    private TreeMap<String, List<TrenoOrarioGrafico>> treniPerCollezione = new TreeMap<>();
    /**
     * Seconds that traslaOggettiADestra adds and traslaOggettiASinistra subtracts.
     */
    private int shift;
    private Double larghezzaBinariALato = null;
    private Double larghezzaNomiLocalita = null;
    /**
     * For each corridor locality, every network arc that starts or ends there, keyed by arc id.
     */
    private Map<Integer, Map<Integer, DatiArco>> mapLocalitaArchi;
    /**
     * Per locality, the arc side and position data from the network. ricalcolaMapLayoutCompleti
     * fills it only for localities that have such data.
     */
    private Map<Integer, Map<Integer, DatiArcoLocalita>> mapLocalitaArchiLocalita;
    /**
     * Cache of PlatformLookup per station id. null results are cached as well.
     */
    private Map<Integer, PlatformLookup> mapMatriciStazione;
    /**
     * Maps a locality id to whether its arc layout data is complete. null means not yet computed.
     */
    private Map<Integer, Boolean> mapLocalitaLayoutCompleto;
    private Stroke strokeLineeSingole = new BasicStroke(1.0F);
    private Stroke strokeLineeMultiple = new BasicStroke(2.0F);
    private Stroke strokeBinariSingoli = new BasicStroke(1.0F);
    private Stroke strokeBinariMultipli = new BasicStroke(2.0F);
    /**
     * Maps a locality id to a map from arc id to the position of the station track used by that
     * arc's straight route. null means not yet computed.
     */
    private Map<Integer, Map<Integer, Integer>> mapLocalitaArchiPosizioneBinariDritte;
    private Color COLORE_STAZIONE_SENZA_DRITTA = new Color(200, 200, 200);
    private Color COLORE_LOCALITA_LAYOUT_INCOMPLETO = new Color(224, 133, 135);
    private int LARGHEZZA_LOCALITA_BINARI_A_LATO = 22;
    private int ALTEZZA_LOCALITA_BINARI_A_LATO = 12;
    private int LUNGHEZZA_BINARI_A_LATO = 8;
    private int ALTEZZA_ARCO_LINEE_A_LATO = 20;
    private int LARGHEZZA_ARCO_LINEE_A_LATO = 12;
    private int DISTANZA_LINEE_A_LATO_DA_CENTRO_X = 6;
    /**
     * Track ids that may be drawn as rows. null allows every track, while the initial empty set
     * allows none.
     */
    private Collection<Integer> setIdBinariPermessi = new HashSet<>();
    protected boolean mostraPathMulticolore = false;
    protected boolean disegnaPianificato = true;
    private boolean mostraDirezioneNormale = true;
    private boolean mostraDirezioneInversa = true;
    private boolean disegnaOreArrivoPartenza;
    private DecimalFormat df = new DecimalFormat("00");
    private boolean mostraSelettori = false;
    private boolean mostraTempiSostaEPercorrenza = false;
    private Color COLORE_TDP_ADD = new Color(255, 225, 0, 255);
    private Color COLORE_TDP_ADD_NEGATIVE = new Color(255, 104, 0, 255);
    private Color COLORE_TDP_SUP = Color.GREEN.darker();
    private Color COLORE_TDP_SUP_NEGATIVE = Color.RED;
    private Color COLORE_TDP_ULT = Color.BLUE;
    private Color COLORE_TDP_ULT_NEGATIVE = new Color(255, 0, 170, 255);
    private Color COLORE_TDS_ADD = new Color(245, 211, 40, 255);
    private Color COLORE_TDS_SUP = new Color(46, 150, 65, 255);
    /**
     * Set while the selection is changed in bulk. It stops addOggettoSelezionato and
     * clearOggettiSelezionati from firing one event per train.
     */
    private boolean disabilitaEventoSelezione = false;
    /**
     * Train ids of the selected TrenoOrarioGrafico objects. The add, remove and clear overrides
     * keep it in step, and it is the payload of fired selection events.
     */
    private Set<TrenoRiferimento> treniSelezionati = new HashSet<>();
    private Float spessorePianificatoFisso = null;
    private boolean isFiltroTreniAttivo = false;
    private GraphicalStopTimeEditor gste = null;
    protected TrainNumberFormat tnf = TrainNumberFormat.COMPLETE;
    protected String separatoreNumeroTreno = "";
    private ModalitaRicerca usaColoriTreni = ModalitaRicerca.DA_TRENO;
    private boolean mostraKmPointsComeValoriAssoluti = true;
    private ResourceBundle testi;
    /**
     * Sorted copy of the occupancy blocks. null means no blocks are drawn.
     */
    private TreeSet<ElementoBlocco> gradiniOccupazione;
    private List<ElementoPunto> traccia;
    private List<ElementoCerchio> conflitti;

    /**
     * Union of both corridor directions. An arc present in both lists appears once.
     */
    public Collection<Integer> getArchi() {
        Set<Integer> archi = new HashSet<>(listaArchiDiretti);
        archi.addAll(listaArchiInversi);
        return archi;
    }

    // Schiarisce il colore portandolo a metà strada verso il bianco, mantenendo l'alpha
    Color attenuaColore(Color color) {
        // Example: red 100 becomes (100 + 255) / 2 = 177 with integer division. Alpha is passed
        // through unchanged.
        return new Color((color.getRed() + 255) / 2, (color.getGreen() + 255) / 2, (color.getBlue() + 255) / 2,
                color.getAlpha());
    }

    /**
     * Caches the timetable interface, the train interface and the arc map from the owning layer.
     * It registers the Tween accessor that animates LocalitaOrarioGrafico heights and subscribes
     * to train events; close removes that subscription.
     */
    LayerContenutoOrarioGrafico(LayerPanel pannello, LayerOrarioGrafico layerOrarioGrafico) {
        super(pannello);
        this.layerOrarioGrafico = layerOrarioGrafico;
        this.interfacciaOrario = layerOrarioGrafico.orarioGraficoBase.interfacciaOrario;
        this.interfacciaTreni = layerOrarioGrafico.orarioGraficoBase.interfacciaOrario.getTreni();
        this.mapArchi = this.interfacciaOrario.getInfrastruttura().getMapArchi();
        this.mapMatriciStazione = new HashMap<>();
        Tween.registerAccessor(LocalitaOrarioGrafico.class, new LocalitaAccessor(this));
        pannello.trenoBase.trenoMain.addTrenoEventListener(this);
        tnf = TrainNumberFormat.COMPLETE;
        separatoreNumeroTreno = "";
    }

    public void setMostraSelettori(boolean mostraSelettori) {
        this.mostraSelettori = mostraSelettori;
    }

    /**
     * Selectors are shown only when they are enabled and the PRINT_MODE hint is not TRUE.
     * Boolean.TRUE.equals also treats a missing hint as not printing.
     */
    private boolean mostraSelettoriArchi(Graphics2D g2) {
        return mostraSelettori && !Boolean.TRUE.equals(g2.getRenderingHint(TrenoRenderingHintsKey.PRINT_MODE));
    }

    /**
     * Sets the time window. tempoInizio becomes x = 0 for getXSecondo and the first tick;
     * secondiDurata bounds the tick loops and the graph width.
     */
    protected void inizializza(TimeInterval intervalloTempo) {
        secondiDurata = intervalloTempo.getSecondiDurata();
        tempoInizio = intervalloTempo.getTempoInizio();
    }

    public boolean isMostraDirezioneNormale() {
        return mostraDirezioneNormale;
    }

    public void setMostraDirezioneNormale(boolean mostraDirezioneNormale) {
        this.mostraDirezioneNormale = mostraDirezioneNormale;
        pannelloGrafico.repaint();
    }

    public boolean isMostraDirezioneInversa() {
        return mostraDirezioneInversa;
    }

    public void setMostraDirezioneInversa(boolean mostraDirezioneInversa) {
        this.mostraDirezioneInversa = mostraDirezioneInversa;
        pannelloGrafico.repaint();
    }

    public TreeSet<StationStop> getPercorsi() {
        return percorsi;
    }

    /**
     * Lazy getter: the width is computed and cached on first use, or after setMostraBinariALato
     * resets it.
     */
    public Double getLarghezzaBinariALato(Graphics2D g2) {
        if (this.larghezzaBinariALato == null)
            this.aggiornaLarghezzaBinariALato(g2);
        return this.larghezzaBinariALato;
    }

    public Double getLarghezzaNomiBinari(Graphics2D g2) {
        if (this.larghezzaNomiBinari == null)
            this.aggiornaLarghezzaNomiBinari(g2);
        return this.larghezzaNomiBinari;
    }

    public boolean isMostraInterdistanze() {
        return mostraInterdistanze;
    }

    public boolean isMostraKmPoints() {
        return mostraKmPoints;
    }

    public boolean isMostraBinariALato() {
        return mostraBinariALato;
    }

    public boolean isMostraOreSotto() {
        return mostraOreSotto;
    }

    public void setMostraOreSotto(boolean mostraOreSotto) {
        this.mostraOreSotto = mostraOreSotto;
    }

    public void setMostraOreSopra(boolean mostraOreSopra) {
        this.mostraOreSopra = mostraOreSopra;
    }

    public double getLarghezzaKmPoints(Graphics2D g2) {
        if (this.larghezzaKmPoints == null)
            this.aggiornaLarghezzaInterdistanzeOProgressiva(g2);
        return this.larghezzaKmPoints;
    }

    public Double getLarghezzaNomiLocalita(Graphics2D g2) {
        if (this.larghezzaNomiLocalita == null)
            this.aggiornaNomiLocalita(g2);
        return this.larghezzaNomiLocalita;
    }

    protected void setIntervalloTaccheGrigie(int intervallo) {
        // The argument is in minutes, at least 1, and is stored in seconds: 0 or a negative value
        // becomes 60, and 15 becomes 900. The back buffer is invalidated because ticks are painted
        // into it.
        intervalloTaccheGrigie = Math.max(1, intervallo) * 60;
        invalidaBackBuffer();
        pannelloGrafico.repaint();
    }

    protected void setIntervalloTaccheLunghe(int intervallo) {
        intervalloTaccheLunghe = Math.max(1, intervallo) * 60;
        invalidaBackBuffer();
        pannelloGrafico.repaint();
    }

    protected void setIntervalloTaccheCorte(int intervallo) {
        intervalloTaccheCorte = Math.max(1, intervallo) * 60;
        invalidaBackBuffer();
        pannelloGrafico.repaint();
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public boolean isOggettiGraficiModificati() {
        return false;
    }

    public int getOraInizio() {
        // Hour of day at which the window starts: 90000 s gives 90000 % 86400 = 3600, so 1.
        return (tempoInizio % 86400) / 3600;
    }

    public int getOreDurata() {
        // Whole hours, truncated: 5400 s gives 1.
        return secondiDurata / 3600;
    }

    protected Integer getKmPointLocalita(int idStazione) {
        // Finds the locality's index in the ordered list and reads the value at the same index. A
        // locality outside the corridor gives a null lookup and index -1, so null is returned.
        LocalitaOrarioGrafico lc = mapLocalitaOrarioGrafico.get(idStazione);
        int index = listaLocalitaOrarioGrafico.indexOf(lc);
        if (index < 0)
            return null;
        // Absolute line progressives are used only when interdistances are off and absolute mode
        // is on. Otherwise the cumulative distance from the first locality is returned. Absolute
        // values may be null for arcs that have no line.
        return !mostraInterdistanze && mostraKmPointsComeValoriAssoluti ? listaKmPointsLocalita.get(index)
                : listaDistanzeLocalita.get(index);
    }

    public double getXSuPannello(AffineTransform pt, int tempo) {
        // Converts a time in seconds to a panel x: the model x from getXSecondo is passed through
        // the given transform. The y coordinate plays no part.
        return pt.transform(new Point2D.Double(this.getXSecondo(tempo).doubleValue(), 0), null).getX();
    }

    private VisualizzazioneTipoDiLocalita getVisualizzazioneTipoDiLocalita(IDatiTipoDiLocalita tipoDiLocalita) {
        // Linear scan comparing types by equality. A null result is how callers decide that a
        // locality is hidden.
        if (tipiLocalitaPermessi == null)
            return null;
        for (VisualizzazioneTipoDiLocalita tipo : tipiLocalitaPermessi) {
            if (tipo.getTipoDiLocalita().equals(tipoDiLocalita))
                return tipo;
        }
        return null;
    }

    public ModalitaRicerca getUsaColoriTreni() {
        return usaColoriTreni;
    }

    public void setUsaColoriTreni(ModalitaRicerca usaColoriTreni) {
        this.usaColoriTreni = usaColoriTreni;
    }
	
	/**
	 * A left click on a station name toggles that station between collapsed and expanded, with an
	 * animation. Names of non-station localities are ignored, and any other click goes to the base
	 * class.
	 */
	@Override
	public boolean clickSinistro(MouseEvent e) {
		
		//Se ho premuto su un'etichetta, collassa / espandi i treni
		for (GraphicObject oggetto : getOggettiHover()) if (oggetto instanceof EtichettaLocalitaOrarioGrafico) {
			
			// Only the first station label found is handled, because the method returns inside the
			// loop.
			EtichettaLocalitaOrarioGrafico etichetta = (EtichettaLocalitaOrarioGrafico)oggetto;
			
			//Aggiorno riferimento diretto all'oggetto
			LocalitaOrarioGrafico localitaOrarioGrafico = mapLocalitaOrarioGrafico.get(etichetta.localita.getID());
			
			//Non collassabile?
			if (!etichetta.localita.getTipo().isStazione()) continue;
			
			//Collassa/Espandi
			localitaOrarioGrafico.setCollapsed(!localitaOrarioGrafico.isCollapsed());
			
			localitaOrarioGraficoAnimata = localitaOrarioGrafico;
			
			//Interrompe il collasso/espansione di questa località se presente
			if (animator != null && animator.log.localita.getID() == etichetta.localita.getID()) {
				// An animation already running for this same station is closed before a new one
				// starts, so two animators never drive the same height.
				animator.close();
			}
			
			//Avvia l'animazione
			animator = new Animator(this, localitaOrarioGraficoAnimata);
			// The target height is 0 when the station is now collapsed and its full height when
			// expanded. Scroll limits are recomputed right away because the graph's total height
			// depends on station heights.
			animator.avvia(localitaOrarioGrafico.isCollapsed() ? 0.0 : localitaOrarioGraficoAnimata.getAltezzaMassima());
			
			//Ricostruisci l'area dello scroll
			aggiornaTraslazioneMassimaEMinima(rettangoloContenuto);
			
			return true;
			
		}
		
		return super.clickSinistro(e);
		
	}
	
	/**
	 * Picks one hovered object and opens its action: a station popup, a train popup, the stop-time
	 * editor for a stop selector, or the running-time editor for an arc selector. Selectors count
	 * only while Shift is held. Otherwise a station label beats a train, and a train beats
	 * whatever else was seen first.
	 */
	@Override
	public boolean clickDestro(MouseEvent e) {
		
		if (!getOggettiHover().isEmpty()) {
			
			// Hover objects come from a set, so when several candidates qualify equally the one
			// kept depends on iteration order.
			GraphicObject oggettoDaMostrare = null;
			
			for (GraphicObject oggetto : getOggettiHover()) {
				
				//Selettore (l'arrivo e la partenza non sono cliccabili, ma non sono nemmeno selezionabili)
				if (oggetto instanceof SelettoreLocalitaOrarioGrafico) {
					
					//Se shift non è premuto, salta
					if (!pannelloGrafico.isShiftDown()) continue;
					
					//Salvo l'oggetto
					SelettoreLocalitaOrarioGrafico selettoreLocalitaOrarioGrafico = ((SelettoreLocalitaOrarioGrafico)oggetto);
					
					//Se è arrivo o partenza, salta
					if (selettoreLocalitaOrarioGrafico.localita.passageType == TipoPassaggio.ARRIVO || selettoreLocalitaOrarioGrafico.localita.passageType == TipoPassaggio.PARTENZA) continue;
					
					//Mostra questo ed esci dal ciclo
					oggettoDaMostrare = oggetto;
					
					break;
					
				}
				
				//Selettore arco
				if (oggetto instanceof SelettoreArcoOrarioGrafico) {
					
					//Se shift non è premuto, salta
					if (!pannelloGrafico.isShiftDown()) continue;
					
					//Mostra questo ed esci dal ciclo
					oggettoDaMostrare = oggetto;
					
					break;
					
				}
				
				//Non ho ancora trovato nulla da mostrare
				if (oggettoDaMostrare == null) {
					
					// The first object seen becomes the fallback candidate; a later label or train
					// may replace it.
					oggettoDaMostrare = oggetto;
					
					//E' una località? esci dal ciclo per mostrare questa
					if (oggetto instanceof SelettoreLocalitaOrarioGrafico) break;
					
					continue;
					
				}
				
				//Un'etichetta località ha la precedenza
				if (oggetto instanceof EtichettaLocalitaOrarioGrafico) {
					// A station label replaces any earlier candidate, and no later train can
					// replace it.
					oggettoDaMostrare = oggetto;
					continue;
				}
				
				//Se ho trovato un treno, sostituisci eventuale treno precedentemente trovato
				//ma solo se non è un'etichetta
				if (oggetto instanceof TrenoOrarioGrafico && !(oggettoDaMostrare instanceof EtichettaLocalitaOrarioGrafico)) oggettoDaMostrare = oggetto;
				
			}
			
			//Rilascia shift
			pannelloGrafico.shiftUp();
			
			//Etichetta Località
			if (oggettoDaMostrare instanceof EtichettaLocalitaOrarioGrafico) {
				
				EtichettaLocalitaOrarioGrafico etichetta = (EtichettaLocalitaOrarioGrafico)oggettoDaMostrare;
				
				//Mostra popup
				JPopupMenu popupMenu = layerOrarioGrafico.orarioGraficoBase.getMenuLocalita(etichetta.localita);
				if (popupMenu != null) {
					
					popupMenu.show(layerOrarioGrafico.orarioGraficoBase, (int)getPosizioneHoverCursore().x, (int)getPosizioneHoverCursore().y);
					
					return true;
					
				}
				
			} else if (oggettoDaMostrare instanceof TrenoOrarioGrafico) { //Etichetta Treno
				
				TrenoOrarioGrafico trenoOrarioGrafico = (TrenoOrarioGrafico)oggettoDaMostrare;
				
				//Mostra popup
				JPopupMenu popupMenu = layerOrarioGrafico.orarioGraficoBase.getMenuTreno(trenoOrarioGrafico.idTreno);
				if (popupMenu != null) {
					
					popupMenu.show(layerOrarioGrafico.orarioGraficoBase, (int)getPosizioneHoverCursore().x, (int)getPosizioneHoverCursore().y);
					
					return true;
					
				}
				
			} else if (oggettoDaMostrare instanceof SelettoreLocalitaOrarioGrafico) {
				
				// Editing is refused for a family train when the family's fixed passages lie both
				// before and after this one. isPassaggioFamigliaNonEditabile also shows the error
				// message.
				SelettoreLocalitaOrarioGrafico selettore = (SelettoreLocalitaOrarioGrafico)oggettoDaMostrare;
				
				//Se il selettore fa parte di una famiglia, ed essa non è un treno singolo, e non è editabile, non mostrare l'editor
				if (!selettore.localita.train.isTrenoSingolo() && isPassaggioFamigliaNonEditabile(selettore.localita.train.getIDFamiglia(), selettore.localita.passage)) {
					
					return false;
					
				}
				
				//Passaggio selezionato
				int passaggioSelezionato = selettore.localita.passage - 1;
				
				// passage is 1-based, so passage 3 is list index 2. An interpolated time asks for
				// confirmation, and any answer other than OK cancels the editor.
				List<DatiPercorsoLocalita> percorso = interfacciaOrario.getTreni().getPercorso(selettore.localita.train);
				
				//Se il passaggio in questione è interpolato, chiedi se eliminare l'interpolazione
				if (percorso.get(passaggioSelezionato).orarioInterpolato && Dialogs.askYesNo(pannelloGrafico, layerOrarioGrafico.orarioGraficoBase.testi.getString("LayerContenutoOrarioGrafico.togliereInterpolazione"), layerOrarioGrafico.orarioGraficoBase.testi.getString("LayerContenutoOrarioGrafico.warningInterpolato"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
					
					return false;
					
				}
				
				GraphicalStopTimeEditor editor = new GraphicalStopTimeEditor(pannelloGrafico.trenoBase, selettore.localita.train, selettore.localita.passage, tipoCodice);
				editor.setVisible(true);
				
				return true;
				
			} else if (oggettoDaMostrare instanceof SelettoreArcoOrarioGrafico) {
				
				// For an arc, both end stops are checked against the family's fixed passages, and
				// either one being locked blocks the editor. Whether the train is single is read
				// from dpPrec's train.
				SelettoreArcoOrarioGrafico selettore = (SelettoreArcoOrarioGrafico)oggettoDaMostrare;
				
				//Se il selettore fa parte di una famiglia, ed essa non è un treno singolo, e non è editabile, non mostrare l'editor
				if (!selettore.dpPrec.train.isTrenoSingolo() && (isPassaggioFamigliaNonEditabile(selettore.dpPrec.train.getIDFamiglia(), selettore.dpPrec.passage) || isPassaggioFamigliaNonEditabile(selettore.dpSucc.train.getIDFamiglia(), selettore.dpSucc.passage))) {
					
					return false;
					
				}
				
				GraphicalRunningTimeEditor editor = new GraphicalRunningTimeEditor(pannelloGrafico.trenoBase, selettore.dpPrec.train, selettore.dpPrec.passage, tipoCodice);
				editor.setVisible(true);
				
				return true;
				
			}
			
		}
		
		// If nothing is hovered, or no popup or editor was produced, the base class handles the
		// click.
		return super.clickDestro(e);
		
	}
	
	/** Verifica se il passaggio indicato sia editabile
	 * @param passaggioSelezionato passaggio da verificare */
	private boolean isPassaggioFamigliaNonEditabile(int idFamiglia, int passaggioSelezionato) {
		
		// Returns true (not editable), after showing an error, when the family's symmetry
		// progressives include values both below and above the passage. A value equal to the
		// passage counts on neither side. Example: {2, 8} with passage 5 is locked; {2, 3} with
		// passage 5, or an empty set, is editable.
		Set<Integer> passaggiFamiglia = interfacciaOrario.getFamiglie().getFamilySymmetryProgressives(idFamiglia);
		
		if (!passaggiFamiglia.isEmpty()) {
			
			//Ha passaggi precedenti o successivi?
			boolean hasPrecedenti = false;
			boolean hasSuccessivi = false;
			
			//Itera le fermate della famiglia
			for (int stazione: passaggiFamiglia) if (stazione < passaggioSelezionato) {
				
				hasPrecedenti = true;
				
			} else if (stazione > passaggioSelezionato) {
				
				hasSuccessivi = true;
				
			}
			
			//Ha elementi antecedenti e successivi?
			if (hasPrecedenti && hasSuccessivi) {
				
				Dialogs.showMessageWithType(pannelloGrafico, layerOrarioGrafico.orarioGraficoBase.testi.getString("LayerContenutoOrarioGrafico.lockedTimetable"), layerOrarioGrafico.orarioGraficoBase.testi.getString("LayerContenutoOrarioGrafico.error"), Dialogs.ERROR_MESSAGE_TYPE);
				
				return true;
				
			}
			
		}
		
		return false;
		
	}
	
	/** Disegna gli oggetti attualmente in hover o selezionati */
	@Override public void disegnaOggettiHoverOSelezionati(Graphics2D g) {
		
		//Salva clip corrente
		Shape clip = g.getClip();
		
		//Restringi l'area del grafico in un clip
		Rectangle2D.Double areaContenutoRistretta = new Rectangle2D.Double(rettangoloContenuto.x + 1, rettangoloContenuto.y + 1, rettangoloContenuto.width - 2, rettangoloContenuto.height - 2);
		
		//Salva trasformata corrente
		AffineTransform at = g.getTransform();
		
		//Abilita trasformazioni iniziali
		g.setTransform(pannelloGrafico.getTrasformataIniziale());
		
		//Disegna In HOVER
		for (GraphicObject oggetto : getOggettiHover()) {
			
			//Clippa area
			if (oggetto instanceof TrenoOrarioGrafico) {
				
				// Hovered and then selected objects are drawn over the cached picture in panel
				// pixels, using the initial transform. rettangoloContenuto must already have been
				// set by disegna. Trains are skipped entirely when planned trains are not drawn.
				if (!disegnaPianificato) continue;
				
				// Train paths are clipped to the plot area shrunk by one pixel per side, so they
				// do not paint over its border. The clip is restored right after the train.
				g.setClip(areaContenutoRistretta);
				
			}
			
			// Circulated train labels are not redrawn here; every other hovered object is drawn
			// highlighted.
			if (!(oggetto instanceof EtichettaTrenoOrarioGraficoCircolato)) oggetto.disegna(g, LabelState.EVIDENZIATO);
			
			if (oggetto instanceof TrenoOrarioGrafico) {
				
				g.setClip(clip);
				
				// A hovered train also highlights each of its train-day labels, but only in
				// on-mouse-over mode and only for labels that placement left visible.
				// mapTrenoDescrittori is filled by disegna, so it is empty before the first paint.
				TrenoOrarioGrafico trenoOrarioGrafico = (TrenoOrarioGrafico)oggetto;
				
				//Esiste in mapTrenoDescrittori preliminarmente?
				if (mapTrenoDescrittori.containsKey(trenoOrarioGrafico.idTreno)) {
					
					for (String descrittore : mapTrenoDescrittori.get(trenoOrarioGrafico.idTreno)) {
						
						EtichettaTrenoOrarioGrafico etichettaTrenoOrarioGrafico = mapDescrittoreEtichetta.get(descrittore);
						
						//Esiste in mapDescrittoreEtichetta?
						if (visualizzazioneEtichettaTreno.isOnMouseOver() && etichettaTrenoOrarioGrafico != null) {
							
							//Visibile?
							if (etichettaTrenoOrarioGrafico.isVisibile()) {
								
								etichettaTrenoOrarioGrafico.disegna(g, LabelState.EVIDENZIATO_INDIRETTAMENTE);
								
							}
							
						}
						
					}
					
				} else System.out.println("mapTrenoDescrittori non contiene il treno in hover!");
				
			}
			
		}
		
		//Disegna SELEZIONATI
		for (GraphicObject oggetto : getOggettiSelezionati()) {
			
			//Clippa area
			if (oggetto instanceof TrenoOrarioGrafico) {
				
				if (!disegnaPianificato) continue;
				
				g.setClip(areaContenutoRistretta);
				
			}
			
			if (!(oggetto instanceof EtichettaTrenoOrarioGraficoCircolato)) oggetto.disegna(g, LabelState.SELEZIONATO);
			
			if (oggetto instanceof TrenoOrarioGrafico) {
				
				g.setClip(clip);
				
				TrenoOrarioGrafico trenoOrarioGrafico = (TrenoOrarioGrafico)oggetto;
				
				if (visualizzazioneEtichettaTreno.isOnMouseOver()) {
					
					// Same as the hover case, for selected trains: their labels are drawn in the
					// indirectly-selected state. A train with no descriptors is skipped.
					Set<String> descrittori = mapTrenoDescrittori.get(trenoOrarioGrafico.idTreno);
					
					if (descrittori != null) {
							
						for (String descrittore : descrittori) {
							
							EtichettaTrenoOrarioGrafico etichettaTrenoOrarioGrafico = mapDescrittoreEtichetta.get(descrittore);
							
							//Esiste in mapDescrittoreEtichetta?
							if (etichettaTrenoOrarioGrafico != null) {
								
								//Visibile?
								if (etichettaTrenoOrarioGrafico.isVisibile()) {
									
									etichettaTrenoOrarioGrafico.disegna(g, LabelState.SELEZIONATO_INDIRETTAMENTE);
									
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		//Ripristina trasformata
		g.setTransform(at);
		
		//Ripristina clip
		g.setClip(clip);
		
		
	}
	
	/** Aggiorna la lista di oggetti attualmente in hover con il cursore */
	@Override public Collection<GraphicObject> updateOggettiHover() {
		
		//Nuova lista
		Collection<GraphicObject> listaOggetti = new HashSet<>();
		
		//Cerca nelle etichette delle localita
		for (LocalitaOrarioGrafico localitaOrarioGrafico : mapLocalitaOrarioGrafico.values()) {
			
			//Località visualizzate?
			if (modalitaNascondiStazioni.isNascondiEtichette()) continue;
			
			//Visualizzare la località in questione?
			if (getVisualizzazioneTipoDiLocalita(localitaOrarioGrafico.localita.getTipo()) == null) continue;
			
			// Search order sets the priority. A station name under the cursor wins alone and ends
			// the search; hidden names, whether by mode or by type, cannot be hit.
			if (localitaOrarioGrafico.etichettaLocalitaOrarioGrafico.contienePunto(getPosizioneHoverCursore(), false)) {
				
				listaOggetti.add(localitaOrarioGrafico.etichettaLocalitaOrarioGrafico);
				
				//Salva oggetti in hover
				setOggettiHover(listaOggetti);
				
				//Esci
				return listaOggetti;
				
			}
			
		}
		
		//Cerca nelle etichette dei treni
		if (visualizzazioneEtichettaTreno.isOnMouseOver()) {
			
			for (EtichettaTrenoOrarioGrafico etichettaTrenoOrarioGrafico : mapDescrittoreEtichetta.values()) {
				
				if (etichettaTrenoOrarioGrafico.contienePunto(getPosizioneHoverCursore(), false)) {
					
					// A train label under the cursor yields the train object itself, not the
					// label, so clicks and highlighting act on the whole train.
					listaOggetti.add(mapTrenoOrarioGrafico.get(etichettaTrenoOrarioGrafico.idTreno));
					
					//Salva oggetti in hover
					setOggettiHover(listaOggetti);
					
					return listaOggetti;
					
				}
				
			}
			
		}
		
		//Cerca nei treni piu' selettori delle località e degli archi
		if (rettangoloContenuto != null && rettangoloContenuto.contains(getPosizioneHoverCursore())) {
			
			// Train hit-testing runs only with the cursor inside the plot area. Collections are
			// visited in ascending name order, and each collection's trains in creation order.
			for (List<TrenoOrarioGrafico> listaTrenoOrarioGrafico : treniPerCollezione.values()) {
				
				for (TrenoOrarioGrafico trenoOrarioGrafico : listaTrenoOrarioGrafico) {
					
					//Cerca selettori
					for (SelettoreLocalitaOrarioGrafico selettoreLocalitaOrarioGrafico : trenoOrarioGrafico.selettoriLocalita.values()) {
						
						if (selettoreLocalitaOrarioGrafico.contienePunto(getPosizioneHoverCursore(), false)) {
							
							// A selector hit adds both the selector and its train but keeps
							// scanning, so selectors of several trains can gather. Selectors exist
							// only on selected trains.
							listaOggetti.add(selettoreLocalitaOrarioGrafico);
							listaOggetti.add(trenoOrarioGrafico);
							
						}
						
					}
					
					//Cerca selettori
					for (SelettoreArcoOrarioGrafico selettoreArcoOrarioGrafico : trenoOrarioGrafico.selettoriArchi.values()) {
						
						if (selettoreArcoOrarioGrafico.contienePunto(getPosizioneHoverCursore(), false)) {
							
							listaOggetti.add(selettoreArcoOrarioGrafico);
							listaOggetti.add(trenoOrarioGrafico);
							
						}
						
					}
					
					//Cerca treni
					if (trenoOrarioGrafico.contienePunto(getPosizioneHoverCursore(), false)) {
						
						// The first train whose path contains the point ends the search; selectors
						// gathered so far are kept.
						listaOggetti.add(trenoOrarioGrafico);
						
						//Salva oggetti in hover
						setOggettiHover(listaOggetti);
						
						return listaOggetti;
						
					}
					
				}
				
			}
			
		}
		
		//Salva oggetti in hover
		setOggettiHover(listaOggetti);
		
		// When no train path was hit, the result holds only the selectors found, or is empty.
		return listaOggetti;
		
	}
	
	/**
	 * Adds every train whose path intersects the rectangle to the selection, without clearing
	 * earlier selections. Events are suppressed while adding; afterwards one selection event with
	 * the full set is fired, followed by the arcs of the selected trains.
	 */
	@Override
	public Collection<GraphicObject> selezionaArea(Rectangle2D.Double rettangolo, boolean improvvisa) {
		
		//Disabilita l'evento di selezione durante la selezione dell'area
		disabilitaEventoSelezione = true;
		
		//Seleziona i treni se il rettangolo del grafico e del treno si intersecano
		for (TrenoOrarioGrafico trenoOrarioGrafico : mapTrenoOrarioGrafico.values()) if (trenoOrarioGrafico.intersecaRettangolo(rettangolo)) addOggettoSelezionato(trenoOrarioGrafico);
		
		//Notifica i treni selezionati
		pannelloGrafico.trenoBase.trenoMain.fireEvent(TrenoScheduleListener.class, treniSelezionati);
		
		//Riabilita l'evento di selezione
		disabilitaEventoSelezione = false;
		
		//Notifica gli archi dei treni selezionati
		definisciArchiSelezionati();
		
		//Ritorna gli oggetti
		return getOggettiSelezionati();
		
	}
	
	/**
	 * Collects the outgoing arc id of every stop of every selected train, skipping stops with no
	 * outgoing arc. The cost is the number of selected trains times all stops.
	 */
	private void definisciArchiSelezionati() {
		
		Set archi = new HashSet<>();
		
		for (TrenoRiferimento trenoRiferimento : treniSelezionati) for (StationStop fare: this.percorsi) {
			
			if (fare.train.equals(trenoRiferimento) && fare.arc != null) archi.add(fare.arc);
			
		}
		
		// Fired even when the set is empty.
		pannelloGrafico.trenoBase.trenoMain.fireEvent(TrenoFareListener.class, archi);
		
	}
	
	public void setForzaZoomDueAssi(boolean forzaZoomDueAssi) {
		
		this.forzaZoomDueAssi = forzaZoomDueAssi;
		
	}
	
	/** 
	 * Imposta le liste di archi percorsi in ordine diretto e inverso
	 * @param archiDiretti lista di archi in ordine diretto
	 * @param archiInversi lista di archi in ordine inverso
	 * */
	void setListaArchiDirettiEInversi(LinkedList<Integer> archiDiretti, LinkedList<Integer> archiInversi) {
		
		//Archi diretti
		this.listaArchiDiretti = archiDiretti;
		
		//Archi inversi
		this.listaArchiInversi = archiInversi;
		
		//Lock sulla lista di archi diretti
		synchronized (listaArchiDiretti) {
			
			//Ricostruisce la lista di localita (senza etichette) dagli archi diretti
			aggiornaListaLocalitaDaArchi();
			
			//Ricalcola l'insieme di localita associate a ciascun arco
			ricalcolaMapLocalitaArco();
			
			//Aggiorna la lista di KMPoints di ciascuna localita
			aggiornaListaKMPoints();
			
			//Calcola distanze tra stazioni
			aggiornaListaDistanze();
			
			//Aggiorna la lista dei tipi degli archi diretti
			aggiornaListaTipiArchiDiretti();
			
			//Azzera layout
			mapLocalitaArchiPosizioneBinariDritte = null;
			// Derived data is rebuilt in dependency order: localities first, since the arc index,
			// km points and distances are all per locality. Then both layout caches are nulled so
			// that isLayoutCompleto and getPosizioneDritta rebuild them from the new corridor.
			mapLocalitaLayoutCompleto = null;
			
		}
		
	}
	
	/** Aggiorna la lista di localita del grafico orario creandone una nuova in base agli archi percorsi */
	protected void aggiornaListaLocalitaDaArchi() {
		
		//Nuova lista di LocalitaOrarioGrafico
		listaLocalitaOrarioGrafico = new LinkedList<>();
		
		//Nuova mappa di LocalitaOrarioGrafico
		mapLocalitaOrarioGrafico = new HashMap<>();
		
		//Se non ho archi, non aggiungo nulla
		if (listaArchiDiretti.isEmpty()) return;
		
		//Mappa delle localita
		Map<Integer, DatiLocalita> mapLocalita = interfacciaOrario.getInfrastruttura().getMapLocalita();
		
		//Aggiungo la prima localita
		listaLocalitaOrarioGrafico.addLast(new LocalitaOrarioGrafico(this, mapLocalita.get(mapArchi.get(listaArchiDiretti.getFirst()).idLocalitaProvenienza)));
		// For n arcs the list gets n + 1 localities: the origin of the first arc, then each arc's
		// destination. An arc's origin is not checked against the previous destination.
		mapLocalitaOrarioGrafico.put(listaLocalitaOrarioGrafico.getLast().localita.getID(), listaLocalitaOrarioGrafico.getLast());
		
		//Per ogni arco presente in lista di archi
		for (int idArco : listaArchiDiretti) {
			
			//Aggiungi la localita di destinazione dell'arco in lista e in mappa
			listaLocalitaOrarioGrafico.addLast(new LocalitaOrarioGrafico(this, mapLocalita.get(mapArchi.get(idArco).idLocalitaDestinazione)));
			// The map is keyed by locality id, so a locality that occurs twice keeps only its last
			// LocalitaOrarioGrafico.
			mapLocalitaOrarioGrafico.put(listaLocalitaOrarioGrafico.getLast().localita.getID(), listaLocalitaOrarioGrafico.getLast());
			
		}
		
		//Resetta larghezze
		larghezzaKmPoints = null;
		// Both widths depend on which localities exist, so they are recomputed lazily at the next
		// paint.
		larghezzaNomiLocalita = null;
		
	}
	
	/** Aggiorna la lista dei km points delle varie località */
	private void aggiornaListaKMPoints() {
		
		//Inizializza variabili
		listaKmPointsLocalita = new LinkedList<>();
		
		//Nessun arco? Esci
		if (listaArchiDiretti.isEmpty()) return;
		
		//Visualizza KMPoint come valori assoluti -> progressive delle linee di ciascun arco
		if (mostraKmPointsComeValoriAssoluti) {
			
			//Prepara cache di dati di progressive
			Map<Integer, List<DatiProgressivaLocalitaLinea>> mapCacheProgressive = new HashMap<>();
			
			//Per ciascun arco
			for (int idArco : listaArchiDiretti) {
				
				//Dati dell'arco
				DatiArco datiArco = interfacciaOrario.getInfrastruttura().getMapArchi().get(idArco);
				
				//E' un arco senza linea? aggiungi null e salta
				if (datiArco.idLinea == null) {
					
					// An arc with no line adds null in place of its destination's mileage, so the
					// indices stay aligned with listaLocalitaOrarioGrafico. If the first arc has
					// no line, a null starting value is added as well.
					if (listaKmPointsLocalita.isEmpty()) listaKmPointsLocalita.add(null);
					listaKmPointsLocalita.add(null);
					
					// On DC or DN arcs the seed value is the departure progressive of entry
					// progressivo - 1, and the value added is the arrival progressive of entry
					// progressivo; other arcs swap the two. Each line's progressive list is
					// fetched once and reused for its later arcs.
					continue;
					
				}
				
				//Cache iniziale non ha la linea in questione
				if (!mapCacheProgressive.containsKey(datiArco.idLinea)) mapCacheProgressive.put(datiArco.idLinea, interfacciaOrario.getInfrastruttura().getProgressiveLocalitaLinea(datiArco.idLinea));
				
				//Arco DC o DN?
				if (datiArco.usoArco == UsoArco.DC || datiArco.usoArco == UsoArco.DN) {
					
					//Aggiungi partenza solo se la lista è ancora vuota
					if (listaKmPointsLocalita.isEmpty()) listaKmPointsLocalita.add(mapCacheProgressive.get(datiArco.idLinea).get(datiArco.progressivo - 1).getProgressivaPartenza());
					
					//Aggiungi arrivo
					listaKmPointsLocalita.add(mapCacheProgressive.get(datiArco.idLinea).get(datiArco.progressivo).getProgressivaArrivo());
					
				} else { //Arco normale
					
					//Aggiungi arrivo solo se la lista è ancora vuota
					if (listaKmPointsLocalita.isEmpty()) listaKmPointsLocalita.add(mapCacheProgressive.get(datiArco.idLinea).get(datiArco.progressivo).getProgressivaArrivo());
					
					//Aggiungi partenza
					listaKmPointsLocalita.add(mapCacheProgressive.get(datiArco.idLinea).get(datiArco.progressivo - 1).getProgressivaPartenza());
					
				}
				
			}
			
		} else { //Visualizza KMPoint come valori cumulativi
			
			//Progressiva totale
			int progressivaTotale = 0;
			
			//Elemento base
			listaKmPointsLocalita.addLast(progressivaTotale);
			
			//Per ciascun arco
			for (int idArco : listaArchiDiretti) {
				
				//Aggiungi alla progressiva la lunghezza dell'arco
				progressivaTotale += mapArchi.get(idArco).lunghezza;
				
				//Aggiungi alla lista
				listaKmPointsLocalita.addLast(progressivaTotale);
				
			}
			
		}
		
	}



	/**
	 * Cumulative metres from the first locality, one value per locality. Arc lengths 1200 and 3400
	 * give [0, 1200, 4600].
	 */
	private void aggiornaListaDistanze() {
		listaDistanzeLocalita=new LinkedList<Integer>();
		if (listaArchiDiretti.isEmpty()) return;
		
		int distanza=0;
		listaDistanzeLocalita.addLast(distanza);
		for (int indiceArco: listaArchiDiretti) {
			distanza+=mapArchi.get(indiceArco).lunghezza;
			listaDistanzeLocalita.addLast(distanza);
		}
	}
	
	/**
	 * Model y of each locality's line: the running sum of distance differences times scalaYArchi,
	 * without station bands. Distances [0, 1200, 4600] at scalaYArchi 1 give 0, 1200 and 4600. The
	 * list must not be empty, since getFirst throws on an empty LinkedList.
	 */
	protected Map<Integer, Double> getMapYLocalita(){
		Map<Integer, Double> map=new HashMap<Integer, Double>();

		double yCorrente=0;
		map.put(listaLocalitaOrarioGrafico.getFirst().localita.getID(),
				yCorrente);
		int y0=0;
		for (int i=1; i<listaLocalitaOrarioGrafico.size();i++) {
			int y=listaDistanzeLocalita.get(i);
			yCorrente+=scalaYArchi*Math.abs(y-y0);
			map.put(listaLocalitaOrarioGrafico.get(i).localita.getID(),
					yCorrente);
			y0=y;
		}
		return map;
	}
	
	
	
	/**
	 * Like getMapYLocalita, but it also adds each expanded station's band, converted from pixels
	 * to model units by dividing by scalaYArchi and the current y scale. A 30 px band at scale
	 * 0.01 adds 3000. A locality's band is added after its own y, so it pushes only later
	 * localities down; returns null if the id is absent.
	 */
	protected Double getYLocalita(int idLocalita){
		if (listaLocalitaOrarioGrafico.isEmpty()) return null;
		double yCorrente=0;
		if (listaLocalitaOrarioGrafico.getFirst().localita.getID()==idLocalita) return 0.;
		int y0=0;
	
		yCorrente +=
				listaLocalitaOrarioGrafico.getFirst().getAltezzaTempoReale()/scalaYArchi/this.getTransform().getScaleY();
		
		for (int i=1; i<listaLocalitaOrarioGrafico.size();i++) {
			int y=listaDistanzeLocalita.get(i);
			yCorrente+=scalaYArchi*Math.abs(y-y0);
			if (listaLocalitaOrarioGrafico.get(i).localita.getID()==idLocalita)
				return yCorrente;
			yCorrente+=
					listaLocalitaOrarioGrafico.get(i).getAltezzaTempoReale()/
					scalaYArchi/this.getTransform().getScaleY();
			
			y0=y;
		}
		
		return null;
	}
	
	
	/**
	 * Model x is scalaX times the seconds after tempoInizio. With a start of 21600 and a time of
	 * 25200, x = 3600 at scale 1. Times before the start give a negative x.
	 */
	protected Double getXSecondo(int secondo){
		return scalaX*(double)(secondo-tempoInizio);
	}
	
	
	
	
	protected Color getColoreTreno(TrenoRiferimento idTreno){
		return interfacciaTreni.getColoreTreno(idTreno,
				usaColoriTreni);
	}
	
	/**
	 * Stores the stops and builds one label per train-day descriptor. Only consecutive repeats are
	 * skipped, so a descriptor that reappears later replaces its label. The border takes the train
	 * category's colour, or COLORE_STRUTTURA when the category is unknown.
	 */
	void setPercorsi(TreeSet<StationStop> percorsi) {
		this.percorsi = percorsi;
		mapDescrittoreEtichetta= new HashMap<String, EtichettaTrenoOrarioGrafico>();
		String descrittorePassaggioPrecedente=null;
		for (StationStop p: percorsi) {
			String descrittorePassaggio=getDescrittoreIDTrenoGiornata(p);
			if (descrittorePassaggio.equals(descrittorePassaggioPrecedente)) continue;
			
			IDatiCategoriaTreno categoria=
			interfacciaOrario.getAnagrafica().getCategorieTreno().getCategoria(
					  interfacciaTreni.getCategoriaTreno(p.train));			
			Color coloreCategoria; 
			coloreCategoria=(categoria==null)?COLORE_STRUTTURA:categoria.getColore();			
			
			mapDescrittoreEtichetta.put(
					descrittorePassaggio, 
				new EtichettaTrenoOrarioGrafico(this,
						p.train, new Point2D.Double(),
				interfacciaTreni.getNumeroTreno(p.train)));
			mapDescrittoreEtichetta.get(descrittorePassaggio).borderColor=coloreCategoria;
			
				descrittorePassaggioPrecedente=descrittorePassaggio;
		}
		// Selectors are keyed by stops from the previous set, so they are dropped here and
		// recreated at the next paint.
		for (TrenoOrarioGrafico top: mapTrenoOrarioGrafico.values()) {
			top.selettoriArchi.clear();
			top.selettoriLocalita.clear();
		}
		invalidaBackBuffer();
	}
	
	
	/**
	 * A selection event carrying a HashSet replaces the current selection with those trains that
	 * have graphics here. Events are suppressed meanwhile so the change is not fired back. Every
	 * event, of any kind, forces a repaint.
	 */
	@Override
	public void genericTrenoEvent(Class<?> classe, Object object) {	
		if (classe.equals(TrenoScheduleListener.class)) {
			if (object!=null && object instanceof HashSet) {
				HashSet<TrenoRiferimento> trenoSet=(HashSet<TrenoRiferimento>)object;
				disabilitaEventoSelezione=true;
					// clearOggettiSelezionati assigns a fresh set instead of emptying the old one.
					// An incoming set that is this layer's own treniSelezionati therefore stays
					// intact while it is iterated.
					clearOggettiSelezionati();
				for (TrenoRiferimento idTreno: trenoSet) {
					TrenoOrarioGrafico trenoOrarioGrafico=mapTrenoOrarioGrafico.getOrDefault(idTreno, null);
					if (trenoOrarioGrafico!=null)
						addOggettoSelezionato(trenoOrarioGrafico);
				}
				disabilitaEventoSelezione=false;
			}			
		} 
		invalidaBackBuffer();
		pannelloGrafico.repaint();
	}
	
	@Override
	public void addOggettoSelezionato(GraphicObject goSel) {
		super.addOggettoSelezionato(goSel);
		TrenoRiferimento idTreno=null;
		if (goSel instanceof TrenoOrarioGrafico)  {
			TrenoOrarioGrafico trenoOrarioGrafico=((TrenoOrarioGrafico)goSel);
			idTreno=trenoOrarioGrafico.idTreno;
			treniSelezionati.add(idTreno);
			// During bulk changes the id is recorded but no event fires; the caller fires once
			// afterwards.
			if (disabilitaEventoSelezione) return;

			if (goSel instanceof TrenoOrarioGrafico)
				pannelloGrafico.trenoBase.trenoMain.fireEvent(
					TrenoScheduleListener.class,
					treniSelezionati);
			
		}
	}
	/**
	 * Removing a train updates treniSelezionati but fires no event.
	 */
	@Override
	public void removeOggettoSelezionato(GraphicObject goSel) {
		super.removeOggettoSelezionato(goSel);
		if (goSel instanceof TrenoOrarioGrafico) {
			TrenoOrarioGrafico trenoOrarioGrafico=((TrenoOrarioGrafico)goSel);
			treniSelezionati.remove(trenoOrarioGrafico.idTreno);
		}
	}
		

	/**
	 * With forzaZoomDueAssi off, Shift zooms only x, no modifier zooms only y, and Ctrl zooms
	 * both. Shift is tested first, so Shift+Ctrl zooms only x.
	 */
	@Override
	public void setScala(double scalaX, double scalaY) {
		
		if (forzaZoomDueAssi) super.setScala(scalaX, scalaY);
		else {
			if (pannelloGrafico.isShiftDown())
				super.setScala(scalaX, getScalaY());
			else if (!pannelloGrafico.isCtrlDown())
				super.setScala(getScalaX(), scalaY);
			else super.setScala(scalaX, scalaY);
		}
	}
	

	/**
	 * The minimum scale makes the whole graph fit the plot area: a 500 px high area over a graph
	 * 50000 units tall gives 0.01. The maximum is 10 on both axes. The first call, or a forced
	 * one, applies the minimum, and the final zoomSuPunto at the area's centre reapplies the
	 * limits.
	 */
	protected void aggiornaZoomMassimoEMinimo(Rectangle2D.Double rettangoloContenuto, 
			boolean forzaZoom){

		Double altezza=getAltezzaMassima();
		Double larghezza = getLarghezzaMassima();
		
		double scalaYMinima = altezza==null?1:rettangoloContenuto.height/altezza;
		
		double scalaXMinima =larghezza==null?1:rettangoloContenuto.width/larghezza;
		
		setScalaMinima(new Point2D.Double(scalaXMinima, scalaYMinima));
	
		setScalaMassima(new Point2D.Double(10,10));
		if (forzaZoom || primoAggiornamentoZoom) {				
			super.setScala(scalaXMinima, scalaYMinima);
			primoAggiornamentoZoom=false;
		}
		
		zoomSuPunto(
				new Point((int)rettangoloContenuto.getCenterX(),
				(int)rettangoloContenuto.getCenterY()), 
				getScalaX(), getScalaY());	
	}

	/**
	 * Model y of the last locality, which includes the bands of all earlier expanded stations; 0
	 * for an empty corridor.
	 */
	private double getAltezzaMassima() {
		if (listaLocalitaOrarioGrafico.isEmpty()) return 0;
		return getYLocalita(listaLocalitaOrarioGrafico.getLast().localita.getID());

}

/**
 * Model width of the whole window: scalaX times secondiDurata.
 */
private double getLarghezzaMassima() {
		return scalaX*(double)(secondiDurata);
	}
	
	/**
	 * Limits panning so that no gap opens beside the graph. The maximum translation is the area's
	 * top-left corner; the minimum is that corner minus the graph's pixel size plus the area size.
	 * Example: x = 100, area width 800 and a 3000 px wide graph give a minimum x of 100 - 3000 +
	 * 800 = -2100.
	 */
	void aggiornaTraslazioneMassimaEMinima(
			Rectangle2D.Double rettangoloContenuto) {		
		Point2D p0=
				getTransform()
				.transform(new Point2D.Double(), null);
		Point2D pFine=
				getTransform().transform(new Point2D.Double(getLarghezzaMassima(), getAltezzaMassima()), null);
		Point2D.Double sizeTotale=
				new Point2D.Double(pFine.getX()-p0.getX(),
								pFine.getY()-p0.getY());
		setTraslazioneMassima(new Point2D.Double(rettangoloContenuto.x , 
				rettangoloContenuto.y ));
		setTraslazioneMinima(
				new Point2D.Double(
						getTraslazioneMassima().x-sizeTotale.x+this.rettangoloContenuto.width, 
						getTraslazioneMassima().y-sizeTotale.y+this.rettangoloContenuto.height));
		
		
	}


	/**
	 * Limits are refreshed before every move, because station heights may have changed since the
	 * last pan.
	 */
	@Override
	protected void trasla(double dx, double dy) {
		aggiornaTraslazioneMassimaEMinima(rettangoloContenuto);
		super.trasla(dx, dy);
	}
	
	/**
	 * Relabels every locality with its description for the new code type. Track name widths also
	 * depend on this value.
	 */
	protected void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;
		for (LocalitaOrarioGrafico logArr: listaLocalitaOrarioGrafico) {
			logArr.etichettaLocalitaOrarioGrafico.setTesto(
					logArr.localita.getDescrizione(tipoCodice));
		}
		invalidaBackBuffer();
	}
	
	public IDatiTipoCodice getTipoCodice() {
		return tipoCodice;
	}
	
	
	protected void setFontNumeriTreno(Font font){
		for (EtichettaTrenoOrarioGrafico tt:mapDescrittoreEtichetta.values())
			tt.setFont(font);
		invalidaBackBuffer();
	}
	

	void setMapCollezioni(Map<Integer, DatiCollezione> mapCollezioni) {
		this.mapCollezioni=mapCollezioni;
	}

	LinkedList<Integer> getArchiDiretti() {
		return listaArchiDiretti;
	}

	/**
	 * Replaces only the list and refreshes the arc map. Unlike setListaArchiDirettiEInversi, it
	 * rebuilds no localities, km points or layout caches.
	 */
	void setArchiDiretti(LinkedList<Integer> archiDiretti) {
		mapArchi=interfacciaOrario.getRete().getMapArchi();
		this.listaArchiDiretti = archiDiretti;
	}

	LinkedList<Integer> getArchiInversi() {
		return listaArchiInversi;
	}

	void setArchiInversi(LinkedList<Integer> archiInversi) {
		mapArchi=interfacciaOrario.getRete().getMapArchi();
		this.listaArchiInversi = archiInversi;
	}
	

	/**
	 * Builds the flag list parallel to listaArchiDiretti, which disegna reads by index.
	 */
	private void aggiornaListaTipiArchiDiretti() {
		listaArchiDirettiIsFSB=new LinkedList<Boolean>();
		for (int idArco: listaArchiDiretti){
			listaArchiDirettiIsFSB.addLast(mapArchi.get(idArco).getTipo().isFSB());
		}
	}
	
	void setRettangoloContenuto(Rectangle2D.Double rettangoloContenuto) {
		this.rettangoloContenuto = rettangoloContenuto;
	}
	
	/**
	 * Selectors hold pixel positions from the last paint. After a zoom they are removed from the
	 * selection and cleared from every train, and disegna recreates them for selected trains.
	 */
	@Override
	public void zoomSuPunto(Point zoom0px, double scalaX,
			double scalaY) {
		aggiornaTraslazioneMassimaEMinima(rettangoloContenuto);
		Iterator<GraphicObject> iterator=getOggettiSelezionati().iterator();
		while (iterator.hasNext()) {
			GraphicObject obj =iterator.next();
			if (obj instanceof SelettoreArcoOrarioGrafico) 
				iterator.remove();
			if (obj instanceof SelettoreLocalitaOrarioGrafico) 
				iterator.remove();
		}
		for (TrenoOrarioGrafico top: mapTrenoOrarioGrafico.values()) {
			top.selettoriArchi.clear();
			top.selettoriLocalita.clear();
		}
		super.zoomSuPunto(zoom0px, scalaX, scalaY);
	}

	/**
	 * Widths are reset because hidden types do not count towards them.
	 */
	void setTipiLocalitaPermessi(
			Collection<VisualizzazioneTipoDiLocalita> tipi) {
		tipiLocalitaPermessi=tipi;
		larghezzaKmPoints=null;
		larghezzaNomiLocalita=null;
		invalidaBackBuffer();
		
	}

	void setCategoriePermesse(Collection<Integer> categorie) {
		categoriePermesse = categorie;
		invalidaBackBuffer();		
	}
	
	void setCollezioniPermesse(Collection<Integer> collezioni) {
		collezioniPermesse = collezioni;
		invalidaBackBuffer();		
	}
	Collection<Integer> getCollezioniPermesse() {		
		return collezioniPermesse;		
	}

	/**
	 * Zooms at the point, then pans by the offset from the point to the area's centre.
	 */
	private void centraSuPunto(Point punto, double scalaX, double scalaY) {
		zoomSuPunto(punto, scalaX, scalaY);
		trasla(
				rettangoloContenuto.getCenterX()-punto.x,
				rettangoloContenuto.getCenterY()-punto.y);			
	}

	/**
	 * Places the label of one train-day descriptor; disegna calls it once per drawn segment, p1 to
	 * p2 in pixels. On the first visible segment it sets the label text and a provisional
	 * position: the midpoint and angle of the segment clipped to the plot area. While the best
	 * candidate still overflows the area, each further segment is tried and the candidate with the
	 * smaller overflow is kept.
	 */
	private void generaPosizioneEtichettaTrenoSeNonFatta(
			Graphics2D g,
			Map<String, Point2D.Double> mapPosNum, 
			Map<String, Float> mapErroreRect, 
			Map<String, Double> mapAngoloNum,			
			String passId,	 
			Point2D p1, Point2D p2 		
			) {
		EtichettaTrenoOrarioGrafico tt=
				mapDescrittoreEtichetta.get(passId);		
		//(Aggiorna testo etichetta)
		if (tt!=null && !mapPosNum.containsKey(passId)) 
			tt.setTesto(getNumeroTreno(mapDescrittoreTreno.get(passId))); 

			// mapPosNum gains an entry only on a visible segment. A label whose first segment is
			// outside is hidden, but later segments can still place it.
			if (!mapPosNum.containsKey(passId)) {
				Line2D.Double segmentoVis=
						GeometryUtils.clipLine(
								p1.getX(), p1.getY(),
								p2.getX(), p2.getY(), 
								rettangoloContenuto);
				if (segmentoVis==null) {
					if (mapDescrittoreEtichetta.get(passId)!=null)						
						mapDescrittoreEtichetta.get(passId).setVisibile(false);
					else System.out.println("DEBUG: null mapDescrittoreEtichetta.get(descrittore)");
				} else {
					if (mapDescrittoreEtichetta.get(passId)!=null)
						mapDescrittoreEtichetta.get(passId).setVisibile(true);
					else System.out.println("DEBUG: null mapDescrittoreEtichetta.get(descrittore)");

					Point2D.Double centroVis=new Point2D.Double();
					centroVis.x=(segmentoVis.x1+segmentoVis.x2)/2;
					centroVis.y=(segmentoVis.y1+segmentoVis.y2)/2;				
					double angoloVis = 
							Math.atan2(segmentoVis.y2-segmentoVis.y1, segmentoVis.x2-segmentoVis.x1);			
					mapAngoloNum.put(passId, angoloVis);
					mapPosNum.put(passId, centroVis);
				}
			}
			// Refinement stops once an overflow of 0 has been recorded. A missing entry counts as
			// Float.MAX_VALUE, so the first candidate is always tried.
			if ( tt!=null && mapPosNum.containsKey(passId) && 
					mapErroreRect.getOrDefault(passId, Float.MAX_VALUE)>0) {
				// Candidate positions come from the segment clipped to an area inset by 5 px,
				// which keeps the centre away from the edges.
				Rectangle2D.Double rect= 
						new Rectangle2D.Double(
								rettangoloContenuto.x+5, 
								rettangoloContenuto.y+5, 
								rettangoloContenuto.width-10, 
								rettangoloContenuto.height-10);
				Line2D.Double segmento =
						GeometryUtils.clipLine(
								p1.getX(), p1.getY(),
								p2.getX(), p2.getY(),
								rect);				
				if (segmento!=null) {			
				Point2D.Double centro=new Point2D.Double();
				centro.x=(segmento.x1+segmento.x2)/2;
				centro.y=(segmento.y1+segmento.y2)/2;								
				double angolo=Math.atan2(segmento.y2-segmento.y1, segmento.x2-segmento.x1);

					preparaEtichettaTreno(g,tt,
							posizioneEtichettaTreno.equals(PosizioneEtichettaTreno.ORIZZONTALE)?0:angolo,
									centro);
					Rectangle2D.Double rect2=tt.getRectangle();
					if (rect2==null) return;
					Area result=new Area(rect2);
					result.transform(tt.getTransform());

					// parte dell'etichetta che esce dall'area visibile
					result.subtract(new Area(rettangoloContenuto));
					// Overflow is the area of the rotated label rectangle that lies outside the
					// plot area. The absolute value is taken because getShapeArea's sign depends
					// on vertex order.
					float err=getShapeArea(result);
					
					err=Math.abs(err);
					
					if (err<mapErroreRect.getOrDefault(passId,Float.MAX_VALUE)){
						mapAngoloNum.put(passId, angolo);
						mapPosNum.put(passId, centro);
						mapErroreRect.put(passId, err);
					} else {

							// A worse candidate is discarded by preparing the label again at the
							// best stored position, because preparaEtichettaTreno had already
							// moved it.
							preparaEtichettaTreno(g,tt, 
									posizioneEtichettaTreno.equals(PosizioneEtichettaTreno.ORIZZONTALE)?0:
										mapAngoloNum.get(passId),
											mapPosNum.get(passId));
					}
				}
			}
	}
	

	
	
	/**
	 * Shoelace area of a polygonal path. For each line segment it adds prev.x*y - prev.y*x, closes
	 * with the first point seen, then halves; curve segments and SEG_CLOSE are ignored. The square
	 * (0,0),(2,0),(2,2),(0,2) sums 0 + 4 + 4 + 0 = 8, giving 4; the reverse vertex order gives -4.
	 */
	public static float getShapeArea(Area area)
    {
        float a = 0.0f;

        PathIterator pi = area.getPathIterator(null);
        float[] coords = new float[6];
        float[] first = null;
        float[] prev = null;

        // formula di Gauss (shoelace) sui segmenti rettilinei del percorso
        while (!pi.isDone())
        {
            switch (pi.currentSegment(coords))
            {
                case PathIterator.SEG_MOVETO:
                    prev = new float[] { coords[0], coords[1] };

                    if (first == null) first = new float[] {coords[0], coords[1] };

                    break;

                case PathIterator.SEG_LINETO:
                    if (prev != null)
                    {
                        a = a + prev[0]*coords[1] - prev[1]*coords[0];
                    }
                    prev = new float[] { coords[0], coords[1] };
                    break;

                default:
            }

            pi.next();
        }
        if (prev != null && first != null) {
            a = a + prev[0] * first[1] - prev[1] * first[0];
        }

        return a / 2.0f;
    }
	
	/**
	 * Day index of the window start: 90000 s is day 1.
	 */
	int getGiornata() {
		return tempoInizio / 86400;
	}
	
	/**
	 * angolo in radianti
	 * @param g
	 * @param tt
	 * @param angolo
	 * @param posizione
	 */
	public void preparaEtichettaTreno(
			Graphics2D g,
			TextLabel tt,
			double angolo,
			Point2D.Double posizione) {
		// Positions and rotates a label at a point. The label rectangle is requested up to ten
		// times, ignoring exceptions, and nothing changes without one. The offset is one label
		// height perpendicular to the line: angle 0 gives (0, -h), directly above, and angle pi/2
		// gives (h, 0). Horizontal mode also shifts right by half the width.
		Point2D.Double offsetEtic=new Point2D.Double();
		if (tt==null) {
			return;
		}
		Rectangle2D.Double rettangoloDim= null;
		for (int k=0; rettangoloDim==null && k<10;k++) try {
			rettangoloDim= tt.getRectangle(g);
		} catch (Exception e) {}
		if (rettangoloDim==null) return;
		offsetEtic.x= rettangoloDim.height*Math.sin(angolo);
		offsetEtic.y= -rettangoloDim.height*Math.cos(angolo);

		switch (posizioneEtichettaTreno) {
			case INCLINATA:
				tt.setOffset(posizione.x+offsetEtic.x,
						posizione.y+offsetEtic.y);
				break;
			case ORIZZONTALE :
				tt.setOffset(posizione.x+rettangoloDim.width/2+offsetEtic.x,
						posizione.y+offsetEtic.y);
				break;
		}
		
		tt.setAngolo(angolo);
	}
	
	

	/**
	 * Changing what the km column shows changes its width, so the cached width is reset.
	 */
	void setMostraInterdistanze(boolean mostra) {
		mostraInterdistanze=mostra;
		larghezzaKmPoints = null;
	}

	void setMostraKmPoints(boolean mostraKmPoints) {
		this.mostraKmPoints = mostraKmPoints;
		larghezzaKmPoints = null;
	}

	/**
	 * The km list is rebuilt only when the mode actually changes.
	 */
	void setMostraKmPointsAssoluti(boolean mostraKmPointsComeValoriAssoluti) {
		if (this.mostraKmPointsComeValoriAssoluti != mostraKmPointsComeValoriAssoluti) {
			this.mostraKmPointsComeValoriAssoluti = mostraKmPointsComeValoriAssoluti;
			aggiornaListaKMPoints();
		}
	}

	public boolean isMostraKmPointsComeValoriAssoluti() {
		return mostraKmPointsComeValoriAssoluti;
	}

	/**
	 * Distance in metres from ID_Partenza to ID_Arrivo along the corridor. It sums the km
	 * differences between consecutive localities, from the start up to and including the end,
	 * skipping pairs with a null value. Km points 10000, 12500 and 11000 give 2500 + 1500 = 4000.
	 * If the end comes before the start in the list, the sum runs to the last locality.
	 */
	private double getInterdistanza(int ID_Partenza, int ID_Arrivo) {
		int interdistanza = 0;
		boolean interdistanzaIniziata = false;
		Integer kmPrecedente = 0;
		for (LocalitaOrarioGrafico locOG : listaLocalitaOrarioGrafico) {
			// At the start locality kmPrecedente is set to its own value, so the first term is 0.
			if (interdistanzaIniziata || locOG.localita.getID() == ID_Partenza) {
				if (locOG.localita.getID() == ID_Partenza) {
					interdistanzaIniziata = true;
					kmPrecedente = getKmPointLocalita(locOG.localita.getID());
				}
				Integer kmPointProgressivo = getKmPointLocalita(locOG.localita.getID());
				if (kmPrecedente != null && kmPointProgressivo != null)
					interdistanza += Math.abs(kmPrecedente - kmPointProgressivo);
				kmPrecedente = kmPointProgressivo;
				if (locOG.localita.getID() == ID_Arrivo)
					break;
			}
		}
		return interdistanza;
	}

	/**
	 * Width of the km column: the widest of the km texts and of the interdistance texts between
	 * consecutive shown localities, in km with one decimal (12500 m prints as 12.5). It is 0 when
	 * neither is shown or lines are hidden.
	 */
	private void aggiornaLarghezzaInterdistanzeOProgressiva(Graphics2D graphics) {
		larghezzaKmPoints = 0.0;
		if (mostraInterdistanze || mostraKmPoints) {
			LocalitaOrarioGrafico locOGPrecedente = null;

			for (LocalitaOrarioGrafico locOG : listaLocalitaOrarioGrafico) {
				if (!modalitaNascondiStazioni.isNascondiLinee() && getVisualizzazioneTipoDiLocalita(locOG.localita.getTipo()) != null) {
					FontMetrics fontMetrics = graphics.getFontMetrics();
					if (locOGPrecedente != null) {
						// interdistanza
						String interdistanza = decimalFormatDistanze
								.format(Math.abs(getInterdistanza(locOGPrecedente.localita.getID(), locOG.localita.getID())) / 1000);
						larghezzaKmPoints = Math.max(larghezzaKmPoints, fontMetrics.stringWidth(interdistanza));
					}

					locOGPrecedente = locOG;

					Integer kmPointProgressivo = getKmPointLocalita(locOG.localita.getID());
					String stringaKmTmp = kmPointProgressivo == null ? "" : decimalFormatDistanze.format(kmPointProgressivo / 1000.0);
					larghezzaKmPoints = Math.max(larghezzaKmPoints, fontMetrics.stringWidth(stringaKmTmp));
				}
			}
		}
	}

	/**
	 * Widest track name among shown stations that currently have a band. It reads tipoCodice,
	 * which must already be set.
	 */
	private void aggiornaLarghezzaNomiBinari(Graphics2D graphics) {
		larghezzaNomiBinari = 0.0;
		for (LocalitaOrarioGrafico locOG : listaLocalitaOrarioGrafico) {
			if (locOG.getAltezzaTempoReale() > 0 && (!modalitaNascondiStazioni.isNascondiEtichette()
					&& getVisualizzazioneTipoDiLocalita(locOG.localita.getTipo()) != null)) {
				FontMetrics fontMetrics = graphics.getFontMetrics();
				Map<Integer, ?> listaBinari = interfacciaOrario.getDatiRete().getBinariLocalita(locOG.localita.getID());
				for (int ID_Binario : listaBinari.keySet()) {
					String etichettaBinario = interfacciaOrario.getDatiRete().getNomeBinario(locOG.localita.getID(), ID_Binario, tipoCodice.getID());
					larghezzaNomiBinari = Math.max(larghezzaNomiBinari, fontMetrics.stringWidth(etichettaBinario));
				}
			}
		}
	}

	/**
	 * Pixel y of each locality's line. The model y (without bands) goes through the transform,
	 * then the total band height of all earlier localities is added, because bands are pixel-sized
	 * and do not scale. Model y 0 and 1200 at scale 0.05 with offset 40 give 40 and 100; a 30 px
	 * first band moves the second to 130.
	 */
	private Map<Integer,Double> getMapYCorretteLocalita(AffineTransform affineTransform) {
		Map<Integer,Double> mapYLocalita = getMapYLocalita();
		Map<Integer,Double> mapYLocalitaFinale = new HashMap<>();
		double deltaY = 0;
		for(int index=0;index<listaLocalitaOrarioGrafico.size();index++) {
			LocalitaOrarioGrafico locOG = listaLocalitaOrarioGrafico.get(index);
			double y = mapYLocalita.get(locOG.localita.getID());
			// Calcolo la Y Assoluta della Localita
			Point2D p = affineTransform.transform(new Point2D.Double(0, y), null);
			mapYLocalitaFinale.put(locOG.localita.getID(), deltaY+p.getY());
			deltaY += locOG.getAltezzaTempoReale();
		}
		return mapYLocalitaFinale;
	}

	/**
	 * Pixel y of a track row: the locality's line plus the track's offset inside its band.
	 */
	private double getYCorrettoBinario(Map<Integer, Double> mapYLocalita, int ID_Localita, int ID_Binario) {
		LocalitaOrarioGrafico locOG = mapLocalitaOrarioGrafico.get(ID_Localita);
		return mapYLocalita.get(ID_Localita) + locOG.getAltezzaBinario(ID_Binario);
	}

	void setShift(int shift) {
		this.shift = shift;
	}

	void setMostraBinariALato(boolean mostraBinariALato) {
		larghezzaBinariALato = null;
		this.mostraBinariALato = mostraBinariALato;
	}

	/**
	 * 50 px when the side layout is shown, otherwise 0.
	 */
	private void aggiornaLarghezzaBinariALato(Graphics2D graphics) {
		larghezzaBinariALato = mostraBinariALato ? LARGHEZZA_BINARI_A_LATO : 0.0;
	}

	/**
	 * Ritorna la X dal bordo sinistro: larghezza dei nomi delle localita, dei
	 * binari a lato e del bordo sinistro
	 */
	private double getXCentraleBinariALato(Graphics2D graphics) {
		return getLarghezzaNomiLocalita(graphics) + getLarghezzaBinariALato(graphics) + layerOrarioGrafico.bordi.left;
	}

	private void aggiornaNomiLocalita(Graphics2D graphics) {
		double larghezzaNomiLocalitaTemp = 0;
		for (LocalitaOrarioGrafico locOG : listaLocalitaOrarioGrafico) {
			if (!modalitaNascondiStazioni.isNascondiEtichette() && getVisualizzazioneTipoDiLocalita(locOG.localita.getTipo()) != null) {
				larghezzaNomiLocalitaTemp = Math.max(larghezzaNomiLocalitaTemp,
						locOG.etichettaLocalitaOrarioGrafico.getRectangle(graphics).width);
			}
		}

		larghezzaNomiLocalita = larghezzaNomiLocalitaTemp;
	}

	/**
	 * Draws the side schematic in a narrow column at x: one box per locality, short curved stubs
	 * for other lines meeting a station on the same side, and short marks for tracks beside the
	 * straight route. Stubs and marks appear only for localities with complete layout data.
	 * mapLocalitaArchiLocalita must already be built, which disegna ensures.
	 */
	private void disegnaBinariALato(Graphics2D graphics, Map<Integer, Double> mapY, double x) {
		if (listaArchiDiretti.isEmpty())
			return;

		disegnaSfondoBinariALato(graphics, mapY, x);

		// linee entranti e uscenti delle altre linee sullo stesso lato delle localita
		for (int ID_Arco : listaArchiDiretti) {
			// For each corridor arc, counts the other lines on the same side at its destination
			// (entering) and at its origin (leaving). Lines are split by whether their position is
			// below or above this arc's position.
			DatiArco datiArco = mapArchi.get(ID_Arco);
			boolean lineaEntranteDestra = false;
			boolean lineaEntranteSinistra = false;
			boolean lineaUscenteDestra = false;
			boolean lineaUscenteSinistra = false;
			boolean lineaEntranteDestraDoppia = false;
			boolean lineaEntranteSinistraDoppia = false;
			boolean lineaUscenteDestraDoppia = false;
			boolean lineaUscenteSinistraDoppia = false;

			DatiLocalita localitaProvenienza = interfacciaOrario.getDatiRete().getMapLocalita()
					.get(datiArco.idLocalitaProvenienza);
			DatiLocalita localitaDestinazione = interfacciaOrario.getDatiRete().getMapLocalita()
					.get(datiArco.idLocalitaDestinazione);

			IDatiTipoDiLocalita tipoLocalitaProvenienza = localitaProvenienza.getTipo();
			IDatiTipoDiLocalita tipoLocalitaDestinazione = localitaDestinazione.getTipo();

			boolean layoutCompletoProvenienza = isLayoutCompleto(datiArco.idLocalitaProvenienza);
			boolean layoutCompletoDestinazione = isLayoutCompleto(datiArco.idLocalitaDestinazione);

			if (tipoLocalitaDestinazione.isStazione() || tipoLocalitaDestinazione.isBivio()) {
				if (layoutCompletoDestinazione) {
					int quanteLineeSoprentranti = getNumeroLineeEntrantiPosizioneMinore(datiArco.idLocalitaDestinazione,
							datiArco.idArco);
					int quanteLineeSottoEntranti = getNumeroLineeEntrantiPosizioneMaggiore(datiArco.idLocalitaDestinazione,
							datiArco.idArco);

					DatiArcoLocalita datiArcoLocalita = mapLocalitaArchiLocalita.get(datiArco.idLocalitaDestinazione)
							.get(datiArco.idArco);

					// Side S puts lower positions on the left and higher ones on the right; any
					// other side mirrors this. More than one line on a side draws the stub with
					// the thicker stroke.
					if (datiArcoLocalita.lato == DatiArcoLocalita.LatoStazione.S) {
						if (quanteLineeSoprentranti > 0) {
							lineaEntranteSinistra = true;
							if (quanteLineeSoprentranti > 1)
								lineaEntranteSinistraDoppia = true;
						}
						if (quanteLineeSottoEntranti > 0) {
							lineaEntranteDestra = true;
							if (quanteLineeSottoEntranti > 1)
								lineaEntranteDestraDoppia = true;
						}
					} else {
						if (quanteLineeSoprentranti > 0) {
							lineaEntranteDestra = true;
							if (quanteLineeSoprentranti > 1)
								lineaEntranteDestraDoppia = true;
						}
						if (quanteLineeSottoEntranti > 0) {
							lineaEntranteSinistra = true;
							if (quanteLineeSottoEntranti > 1)
								lineaEntranteSinistraDoppia = true;
						}
					}
				}
			}
			if (tipoLocalitaProvenienza.isStazione() || tipoLocalitaProvenienza.isBivio()) {
				if (layoutCompletoProvenienza) {
					int quanteLineeSoprentranti = getNumeroLineeUscentiPosizioneMinore(datiArco.idLocalitaProvenienza,
							datiArco.idArco);
					int quanteLineeSottoEntranti = getNumeroLineeUscentiPosizioneMaggiore(datiArco.idLocalitaProvenienza,
							datiArco.idArco);

					DatiArcoLocalita datiArcoLocalita = mapLocalitaArchiLocalita.get(datiArco.idLocalitaProvenienza)
							.get(datiArco.idArco);

					if (datiArcoLocalita.lato == DatiArcoLocalita.LatoStazione.S) {
						if (quanteLineeSoprentranti > 0) {
							lineaUscenteSinistra = true;
							if (quanteLineeSoprentranti > 1)
								lineaUscenteSinistraDoppia = true;
						}
						if (quanteLineeSottoEntranti > 0) {
							lineaUscenteDestra = true;
							if (quanteLineeSottoEntranti > 1)
								lineaUscenteDestraDoppia = true;
						}
					} else {
						if (quanteLineeSoprentranti > 0) {
							lineaUscenteDestra = true;
							if (quanteLineeSoprentranti > 1)
								lineaUscenteDestraDoppia = true;
						}
						if (quanteLineeSottoEntranti > 0) {
							lineaUscenteSinistra = true;
							if (quanteLineeSottoEntranti > 1)
								lineaUscenteSinistraDoppia = true;
						}
					}
				}
			}

			// Entering stubs are drawn at the destination's y and leaving stubs at the origin's y.
			if (lineaEntranteDestra)
				disegnaLinee(graphics, true, true, lineaEntranteDestraDoppia, x, mapY.get(datiArco.idLocalitaDestinazione));
			if (lineaEntranteSinistra)
				disegnaLinee(graphics, false, true, lineaEntranteSinistraDoppia, x, mapY.get(datiArco.idLocalitaDestinazione));
			if (lineaUscenteSinistra)
				disegnaLinee(graphics, true, false, lineaUscenteSinistraDoppia, x, mapY.get(datiArco.idLocalitaProvenienza));
			if (lineaUscenteDestra)
				disegnaLinee(graphics, false, false, lineaUscenteDestraDoppia, x, mapY.get(datiArco.idLocalitaProvenienza));
		}

		// binari delle stazioni rispetto alla posizione dritta dell'arco
		for (int i = 0; i < listaArchiDiretti.size(); i++) {
			// Track marks around the straight route. Tracks whose position is lower or higher than
			// the straight route's track are counted and shown left or right by the same side
			// rule.
			DatiArco datiArco = mapArchi.get(listaArchiDiretti.get(i));
			DatiLocalita localitaDestinazione = interfacciaOrario.getDatiRete().getMapLocalita()
					.get(datiArco.idLocalitaDestinazione);
			IDatiTipoDiLocalita tipoLocalitaDestinazione = localitaDestinazione.getTipo();

			boolean binarioDestra = false;
			boolean binarioSinistra = false;
			boolean binarioDestraDoppio = false;
			boolean binarioSinistraDoppio = false;

			// The first arc also handles its origin, which is no earlier arc's destination.
			if (i == 0) {/* solo per il primo arco: binari della localita di provenienza */
				if (tipoLocalitaDestinazione.isStazione()) {
					boolean layoutCompletoProvenienza = isLayoutCompleto(datiArco.idLocalitaProvenienza);
					Integer posizioneDritta = getPosizioneDritta(datiArco.idLocalitaProvenienza, datiArco.idArco);
					if (layoutCompletoProvenienza && posizioneDritta != null) {
						DatiArcoLocalita datiArcoLocalita = mapLocalitaArchiLocalita.get(datiArco.idLocalitaProvenienza)
								.get(datiArco.idArco);
						int quantiBinariSopraNelLato = getNumeroBinariPosizioneMinore(datiArco.idLocalitaProvenienza,
								posizioneDritta);
						int quantiBinariSottoNelLato = getNumeroBinariPosizioneMaggiore(datiArco.idLocalitaProvenienza,
								posizioneDritta);

						if (datiArcoLocalita.lato == DatiArcoLocalita.LatoStazione.S) {
							if (quantiBinariSopraNelLato > 0) {
								binarioSinistra = true;
								if (quantiBinariSopraNelLato > 1)
									binarioSinistraDoppio = true;
							}
							if (quantiBinariSottoNelLato > 0) {
								binarioDestra = true;
								if (quantiBinariSottoNelLato > 1)
									binarioDestraDoppio = true;
							}
						} else {
							if (quantiBinariSopraNelLato > 0) {
								binarioDestra = true;
								if (quantiBinariSopraNelLato > 1)
									binarioDestraDoppio = true;
							}
							if (quantiBinariSottoNelLato > 0) {
								binarioSinistra = true;
								if (quantiBinariSottoNelLato > 1)
									binarioSinistraDoppio = true;
							}
						}
						if (binarioSinistra)
							disegnaBinario(graphics, true, binarioSinistraDoppio, x,
									mapY.get(datiArco.idLocalitaProvenienza));
						if (binarioDestra)
							disegnaBinario(graphics, false, binarioDestraDoppio, x,
									mapY.get(datiArco.idLocalitaProvenienza));
					}
				}
			}

			// STA
			if (tipoLocalitaDestinazione.getTipo() == TipoDiLocalita.STA) {

				// Destinations are handled only for TipoDiLocalita.STA, and only when the layout
				// is complete and the arc has a straight route.
				boolean layoutCompletoDestinazione = isLayoutCompleto(datiArco.idLocalitaDestinazione);
				Integer posizioneDritta = getPosizioneDritta(datiArco.idLocalitaDestinazione, datiArco.idArco);
				if (layoutCompletoDestinazione && posizioneDritta != null) {
					DatiArcoLocalita datiArcoLocalita = mapLocalitaArchiLocalita.get(datiArco.idLocalitaDestinazione)
							.get(datiArco.idArco);
					int quantiBinariSopraNelLato = getNumeroBinariPosizioneMinore(datiArco.idLocalitaDestinazione,
							posizioneDritta);
					int quantiBinariSottoNelLato = getNumeroBinariPosizioneMaggiore(datiArco.idLocalitaDestinazione,
							posizioneDritta);

					if (datiArcoLocalita.lato == DatiArcoLocalita.LatoStazione.S) {
						if (quantiBinariSopraNelLato > 0) {
							binarioSinistra = true;
							if (quantiBinariSopraNelLato > 1)
								binarioSinistraDoppio = true;
						}
						if (quantiBinariSottoNelLato > 0) {
							binarioDestra = true;
							if (quantiBinariSottoNelLato > 1)
								binarioDestraDoppio = true;
						}
					} else {
						if (quantiBinariSopraNelLato > 0) {
							binarioDestra = true;
							if (quantiBinariSopraNelLato > 1)
								binarioDestraDoppio = true;
						}
						if (quantiBinariSottoNelLato > 0) {
							binarioSinistra = true;
							if (quantiBinariSottoNelLato > 1)
								binarioSinistraDoppio = true;
						}
					}
					if (binarioSinistra)
						disegnaBinario(graphics, true, binarioSinistraDoppio, x, mapY.get(datiArco.idLocalitaDestinazione));
					if (binarioDestra)
						disegnaBinario(graphics, false, binarioDestraDoppio, x, mapY.get(datiArco.idLocalitaDestinazione));
				}

			}

		}
	}

	/**
	 * Counts tracks whose position is strictly below the straight-route position; the equal one is
	 * the straight track itself.
	 */
	private int getNumeroBinariPosizioneMinore(int ID_Localita, int posizioneDritta) {
		Map<Integer, DatiBinario> mapLocalitaBinari = getBinariStazione(ID_Localita);

		int numeroBinari = 0;
		for (DatiBinario datiBinario : mapLocalitaBinari.values()) {
			if (datiBinario.posizione < posizioneDritta)
				numeroBinari++;
		}
		return numeroBinari;
	}

	private int getNumeroBinariPosizioneMaggiore(int ID_Localita, int posizioneDritta) {
		Map<Integer, DatiBinario> mapLocalitaBinari = getBinariStazione(ID_Localita);

		int numeroBinari = 0;
		for (DatiBinario datiBinario : mapLocalitaBinari.values()) {
			if (datiBinario.posizione > posizioneDritta)
				numeroBinari++;
		}
		return numeroBinari;
	}

	/**
	 * Counts the positions of other leaving lines on the same side that are greater than this
	 * arc's position. Duplicate positions count once, since they come from a set.
	 */
	private int getNumeroLineeUscentiPosizioneMaggiore(int ID_Localita, int ID_Arco) {
		int numeroLineeSopra = 0;
		Set<Integer> posizioniDelLato = getPosizioniAltreLineeUscentiStessoLato(ID_Localita, ID_Arco);
		int posizioneLineaOriginale = mapLocalitaArchiLocalita.get(ID_Localita).get(ID_Arco).posizione;
		for (Integer posizione : posizioniDelLato) {
			if (posizione > posizioneLineaOriginale)
				numeroLineeSopra++;
		}
		return numeroLineeSopra;
	}

	private int getNumeroLineeUscentiPosizioneMinore(int ID_Localita, int ID_Arco) {
		int numeroLineeSotto = 0;
		Set<Integer> posizioniDelLato = getPosizioniAltreLineeUscentiStessoLato(ID_Localita, ID_Arco);
		int posizioneLineaOriginale = mapLocalitaArchiLocalita.get(ID_Localita).get(ID_Arco).posizione;
		for (Integer posizione : posizioniDelLato) {
			if (posizione < posizioneLineaOriginale)
				numeroLineeSotto++;
		}
		return numeroLineeSotto;
	}

	private int getNumeroLineeEntrantiPosizioneMaggiore(int ID_Localita, int ID_Arco) {
		int numeroLineeSopra = 0;
		Set<Integer> posizioniDelLato = getPosizioniAltreLineeEntrantiStessoLato(ID_Localita, ID_Arco);
		int posizioneLineaOriginale = mapLocalitaArchiLocalita.get(ID_Localita).get(ID_Arco).posizione;
		for (Integer posizione : posizioniDelLato) {
			if (posizione > posizioneLineaOriginale)
				numeroLineeSopra++;
		}
		return numeroLineeSopra;
	}

	private int getNumeroLineeEntrantiPosizioneMinore(int ID_Localita, int ID_Arco) {
		int numeroLineeSotto = 0;
		Set<Integer> posizioniDelLato = getPosizioniAltreLineeEntrantiStessoLato(ID_Localita, ID_Arco);
		int posizioneLineaOriginale = mapLocalitaArchiLocalita.get(ID_Localita).get(ID_Arco).posizione;
		for (Integer posizione : posizioniDelLato) {
			if (posizione < posizioneLineaOriginale)
				numeroLineeSotto++;
		}
		return numeroLineeSotto;
	}
	
	/**
	 * Positions of other arcs that end at the locality on the same side as idLinea, which is an
	 * arc id here. Both maps must contain the locality, which holds whenever its layout is
	 * complete.
	 */
	private Set<Integer>	getPosizioniAltreLineeEntrantiStessoLato(int idLocalita, int idLinea){
		Set<Integer> result = new HashSet<>();
		Map<Integer, DatiArco> mapLinee = mapLocalitaArchi.get(idLocalita);		
		Map<Integer, DatiArcoLocalita> mapPosizioni = mapLocalitaArchiLocalita.get(idLocalita);
		
		DatiArcoLocalita datiArcoLineaSelezionata = mapPosizioni.get(idLinea);
		for (DatiArco arco : mapLinee.values()){
			if (arco.idArco != idLinea && arco.idLocalitaDestinazione == idLocalita){
				DatiArcoLocalita datiArcoLinea = mapPosizioni.get(arco.idArco);
				if (datiArcoLinea.lato == datiArcoLineaSelezionata.lato){
					result.add(datiArcoLinea.posizione);
				}
			}
		}
		
		
		return result;
	}
	
	/**
	 * Same as above, for arcs that start at the locality.
	 */
	private Set<Integer>	getPosizioniAltreLineeUscentiStessoLato(int idLocalita, int idLinea){
		Set<Integer> result = new HashSet<>();
		Map<Integer, DatiArco> mapLinee = mapLocalitaArchi.get(idLocalita);		
		Map<Integer, DatiArcoLocalita> mapPosizioni = mapLocalitaArchiLocalita.get(idLocalita);
		
		DatiArcoLocalita datiArcoLineaSelezionata = mapPosizioni.get(idLinea);
		for (DatiArco arco : mapLinee.values()){
			if (arco.idArco != idLinea && arco.idLocalitaProvenienza == idLocalita){
				DatiArcoLocalita datiArcoLinea = mapPosizioni.get(arco.idArco);
				if (datiArcoLinea.lato == datiArcoLineaSelezionata.lato){
					result.add(datiArcoLinea.posizione);
				}
			}
		}
		
		
		return result;
	}
	
	/**
	 * Draws one stub as an elliptical arc in a 12 by 20 box. The box starts at x - 18 on the left
	 * or x + 6 on the right, and at y - 20 for top stubs or at y for bottom ones. The four start
	 * and extent pairs (45/-60, -45/60, 135/60, -135/-60 degrees) select the quadrant.
	 */
	private void disegnaLinee(Graphics2D g, boolean sinistra, boolean sopra, boolean multiplo, 
			double x, double y) {
		//ogni lato semiarco
		Stroke stroke = g.getStroke();
		if (multiplo){
			g.setStroke(strokeLineeMultiple);
		} else {
			g.setStroke(strokeLineeSingole);			
		}

		double xInizio  = x + (sinistra ? (-DISTANZA_LINEE_A_LATO_DA_CENTRO_X-LARGHEZZA_ARCO_LINEE_A_LATO) : DISTANZA_LINEE_A_LATO_DA_CENTRO_X);
		double yInizio = y + (sopra ? -ALTEZZA_ARCO_LINEE_A_LATO : 0);
		double angoloInizioRadianti, angoloArcoRadianti;
		
		
		if (sinistra && sopra){
			angoloInizioRadianti = Math.PI/4;
			angoloArcoRadianti = -Math.PI/3;
		} else if (sinistra && !sopra){
			angoloInizioRadianti = -Math.PI/4;
			angoloArcoRadianti = Math.PI/3;
		} else if (!sinistra && sopra){
			angoloInizioRadianti = 135 * Math.PI/180;
			angoloArcoRadianti = Math.PI/3;
		} else { //!sinistra && !sopra
			angoloInizioRadianti = -135 * Math.PI/180;
			angoloArcoRadianti = -Math.PI/3;
		} 
				
		g.drawArc((int)xInizio, (int)yInizio, LARGHEZZA_ARCO_LINEE_A_LATO, ALTEZZA_ARCO_LINEE_A_LATO, 
				(int)Math.toDegrees(angoloInizioRadianti), 
				(int)Math.toDegrees(angoloArcoRadianti));
		
		g.setStroke(stroke);
	}

	/**
	 * Only STA localities with track data get vertical marks inside their 22 by 12 box, where x1 =
	 * x - 6 and x2 = x + 6. One track gives a centre line, two tracks give lines at x - 4 and x +
	 * 4, and three or more give lines at x - 6, x and x + 6.
	 */
	private void disegnaBinariInStazione(Graphics2D g, int idLocalita,
			double x, double y) {
		if (interfacciaOrario.getRete().getLocalita().get(idLocalita).getTipo().getTipo() == TipoDiLocalita.STA &&
				interfacciaOrario.getRete().getBinari(idLocalita) != null){
			int numeroBinari = interfacciaOrario.getRete().getBinari(idLocalita).size();
			int xRound = (int)Math.round(x);
			int x1 = xRound + (LARGHEZZA_LOCALITA_BINARI_A_LATO / 4) - (LARGHEZZA_LOCALITA_BINARI_A_LATO / 2);
			int x2 = xRound + (3*LARGHEZZA_LOCALITA_BINARI_A_LATO / 4) - (LARGHEZZA_LOCALITA_BINARI_A_LATO / 2)+1;
			int yRound = (int)Math.round(y);
			Color colore = g.getColor();
			g.setColor(Color.black);
			if (numeroBinari == 1 || numeroBinari >= 3){
				g.drawLine(xRound, yRound - ALTEZZA_LOCALITA_BINARI_A_LATO/2, xRound, yRound + ALTEZZA_LOCALITA_BINARI_A_LATO/2);
			}
			if (numeroBinari == 2){
				g.drawLine(x1 + 2, yRound - ALTEZZA_LOCALITA_BINARI_A_LATO/2, x1 + 2, yRound + ALTEZZA_LOCALITA_BINARI_A_LATO/2);
				g.drawLine(x2-2, yRound - ALTEZZA_LOCALITA_BINARI_A_LATO/2, x2-2, yRound + ALTEZZA_LOCALITA_BINARI_A_LATO/2);
			} else if (numeroBinari >= 3){
				g.drawLine(x1, yRound - ALTEZZA_LOCALITA_BINARI_A_LATO/2, x1, yRound + ALTEZZA_LOCALITA_BINARI_A_LATO/2);
				g.drawLine(x2, yRound - ALTEZZA_LOCALITA_BINARI_A_LATO/2, x2, yRound + ALTEZZA_LOCALITA_BINARI_A_LATO/2);				
			}
			g.setColor(colore);
		}
		
	}

	/**
	 * Paints one 22 by 12 box centred on each locality's line. Stations and junctions end up
	 * white, other types take the layer's background colour, and every box is outlined in
	 * COLORE_STRUTTURA with track marks inside. The first arc's origin is done before the loop,
	 * then each arc's destination.
	 */
	private void disegnaSfondoBinariALato(Graphics2D g, Map<Integer, Double> mapLocalitaY,
			double x) {
		if (listaArchiDiretti.isEmpty()){
			return;
		}
		DatiArco arcoPrimo = mapArchi.get(listaArchiDiretti.getFirst());
		IDatiTipoDiLocalita tipoLocalita = interfacciaOrario.getRete().getLocalita().get(arcoPrimo.idLocalitaProvenienza).getTipo();
		boolean layoutCompleto = isLayoutCompleto(arcoPrimo.idLocalitaProvenienza);
		if (tipoLocalita.isStazione() || tipoLocalita.isBivio()){
			if (layoutCompleto && tipoLocalita.isStazione()){
				if (getPosizioneDritta(arcoPrimo.idLocalitaProvenienza, arcoPrimo.idArco) == null){
					Color backup = g.getColor();
					g.setColor(COLORE_STAZIONE_SENZA_DRITTA);
					g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
							(int)(mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
							LARGHEZZA_LOCALITA_BINARI_A_LATO,
							ALTEZZA_LOCALITA_BINARI_A_LATO);		
					g.setColor(backup);
				}
			} else if (!layoutCompleto){
				Color backup = g.getColor();
				g.setColor(COLORE_LOCALITA_LAYOUT_INCOMPLETO);
				g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
						(int)(mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
						LARGHEZZA_LOCALITA_BINARI_A_LATO,
						ALTEZZA_LOCALITA_BINARI_A_LATO);		
				g.setColor(backup);
			}
			g.setColor(Color.white);
		} else {
			g.setColor(layerOrarioGrafico.COLORE_BACKGROUND_NOISE);
		}		

		g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
				(int)(mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
				LARGHEZZA_LOCALITA_BINARI_A_LATO,
				ALTEZZA_LOCALITA_BINARI_A_LATO);
		g.setColor(COLORE_STRUTTURA);
		g.drawRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
				(int)(mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
				LARGHEZZA_LOCALITA_BINARI_A_LATO,
				ALTEZZA_LOCALITA_BINARI_A_LATO);
		disegnaBinariInStazione(g, arcoPrimo.idLocalitaProvenienza, x,
				mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza));		
		
		
		for (int idArco : this.listaArchiDiretti){
			DatiArco datiArco = mapArchi.get(idArco);
			tipoLocalita = interfacciaOrario.getRete().getLocalita().get(datiArco.idLocalitaDestinazione).getTipo();
			layoutCompleto = isLayoutCompleto(datiArco.idLocalitaDestinazione);
			if (tipoLocalita.isStazione() || tipoLocalita.isBivio()){
				if (layoutCompleto && tipoLocalita.isStazione()){
					if (getPosizioneDritta(datiArco.idLocalitaDestinazione, datiArco.idArco) == null){
						Color backup = g.getColor();
						g.setColor(COLORE_STAZIONE_SENZA_DRITTA);
						g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
								(int)(mapLocalitaY.get(datiArco.idLocalitaDestinazione)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
								LARGHEZZA_LOCALITA_BINARI_A_LATO,
								ALTEZZA_LOCALITA_BINARI_A_LATO);		
						g.setColor(backup);
					}
				} else if (!layoutCompleto){
					Color backup = g.getColor();
					g.setColor(COLORE_LOCALITA_LAYOUT_INCOMPLETO);
					g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
							(int)(mapLocalitaY.get(datiArco.idLocalitaDestinazione)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
							LARGHEZZA_LOCALITA_BINARI_A_LATO,
							ALTEZZA_LOCALITA_BINARI_A_LATO);		
					g.setColor(backup);
				}
				g.setColor(Color.white);
			} else {
				g.setColor(layerOrarioGrafico.COLORE_BACKGROUND_NOISE);
			}		

			
			g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
					(int)(mapLocalitaY.get(datiArco.idLocalitaDestinazione)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
					LARGHEZZA_LOCALITA_BINARI_A_LATO,
					ALTEZZA_LOCALITA_BINARI_A_LATO);
			g.setColor(COLORE_STRUTTURA);
			g.drawRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
					(int)(mapLocalitaY.get(datiArco.idLocalitaDestinazione)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
					LARGHEZZA_LOCALITA_BINARI_A_LATO,
					ALTEZZA_LOCALITA_BINARI_A_LATO);
			disegnaBinariInStazione(g, datiArco.idLocalitaDestinazione, (int)x,
					(int)(double)mapLocalitaY.get(datiArco.idLocalitaDestinazione));		
		}		
	}

	/**
	 * Builds the straight-route table lazily. Returns null when the locality has no straight route
	 * for that arc.
	 */
	private Integer	getPosizioneDritta(int idLocalita, int idArco) {
		if (mapLocalitaArchiPosizioneBinariDritte == null){
			aggiornaPosizioniBinariDritte();
		}
		if (mapLocalitaArchiPosizioneBinariDritte.containsKey(idLocalita)){
			return mapLocalitaArchiPosizioneBinariDritte.get(idLocalita).get(idArco);
		} else {
			return null;
		}
	}
	/**
	 * For each corridor locality, maps an arc id to the position of the station track its straight
	 * route uses. Localities without routes get an empty map.
	 */
	private void aggiornaPosizioniBinariDritte() {
		mapLocalitaArchiPosizioneBinariDritte = new HashMap<>();
		for (LocalitaOrarioGrafico localitaOrarioGrafico : listaLocalitaOrarioGrafico){
			int idLocalita = localitaOrarioGrafico.localita.getID();
			mapLocalitaArchiPosizioneBinariDritte.put(idLocalita, new HashMap<Integer, Integer>());
			Set<DatiItinerarioDrittaStazione> setDritte = interfacciaOrario.getRete().getItinerariDrittaStazione(idLocalita);
			if (setDritte != null){
				for (DatiItinerarioDrittaStazione dritta : setDritte){
					mapLocalitaArchiPosizioneBinariDritte.get(idLocalita).put(dritta.idArco, 
							interfacciaOrario.getRete().getBinari(localitaOrarioGrafico.localita.getID()).get(dritta.idBinarioStazione).posizione);
				}						 
			}
		}
				
	}

	/**
	 * Never returns null: an empty map stands for a locality without tracks.
	 */
	private Map<Integer, DatiBinario>	getBinariStazione(int idLocalita) {
		Map<Integer,DatiBinario> mapIdPosizioni = interfacciaOrario.getRete().getBinari(idLocalita);
		if (mapIdPosizioni == null){
			return new HashMap<>();
		} else {
			return mapIdPosizioni;
		}
	}
	
	/**
	 * Ids of corridor localities whose type is a station.
	 */
	Set<Integer>	getStazioniCorridoio(){
		Set<Integer> stazioniCorridoio = new HashSet<>();
		for (LocalitaOrarioGrafico localitaOrarioGrafico : listaLocalitaOrarioGrafico){
			if (localitaOrarioGrafico.localita.getTipo().isStazione()){
				stazioniCorridoio.add(localitaOrarioGrafico.localita.getID());
			}
		}
		return stazioniCorridoio;
	}

	/**
	 * Built lazily. A locality outside the corridor is rejected with IllegalArgumentException
	 * rather than returning false.
	 */
	boolean isLayoutCompleto(int idLocalita){
		if (mapLocalitaLayoutCompleto == null){
			ricalcolaMapLayoutCompleti();
		}
		if (mapLocalitaLayoutCompleto.containsKey(idLocalita)){
			return mapLocalitaLayoutCompleto.get(idLocalita);
		} else {
			throw new IllegalArgumentException("localit\u00e0 " + idLocalita + " non appartenente al corridoio");
		}
	}
	
	/**
	 * Indexes every network arc under any corridor locality at either end, and every corridor
	 * locality gets a map, possibly empty. Must run after the locality list is rebuilt.
	 */
	void	ricalcolaMapLocalitaArco(){
		mapLocalitaArchi = new HashMap<>();
		for (LocalitaOrarioGrafico localitaOrarioGrafico : listaLocalitaOrarioGrafico){
			mapLocalitaArchi.put(localitaOrarioGrafico.localita.getID(), new HashMap<>());
		}
		
		for (DatiArco datiArco : mapArchi.values()){
			if (mapLocalitaArchi.containsKey(datiArco.idLocalitaProvenienza)){
				mapLocalitaArchi.get(datiArco.idLocalitaProvenienza).put(datiArco.idArco, datiArco);								
			}
			if (mapLocalitaArchi.containsKey(datiArco.idLocalitaDestinazione)){
				mapLocalitaArchi.get(datiArco.idLocalitaDestinazione).put(datiArco.idArco, datiArco);								
			}
		}	
	}

	
	/**
	 * Drops cached platform lookups so the next paint reads them again.
	 */
	void	aggiornaMatriciStazione(){
		mapMatriciStazione.clear();
	}


	/**
	 * A locality's layout is complete only when the network gives side and position data for
	 * exactly the arcs that touch it: missing data, a different count or a missing arc makes it
	 * incomplete. Arcs {5, 7} with data for {5, 9} have equal sizes but lack 7, so the result is
	 * false. Reads mapLocalitaArchi, which must already be built.
	 */
	private void ricalcolaMapLayoutCompleti() {
		mapLocalitaLayoutCompleto = new HashMap<>();
		mapLocalitaArchiLocalita = new HashMap<>();
		for (LocalitaOrarioGrafico localitaOrarioGrafico : listaLocalitaOrarioGrafico){
			Map<Integer, DatiArco> mapArchiLocalita = mapLocalitaArchi.get(localitaOrarioGrafico.localita.getID());
			Map<Integer, DatiArcoLocalita> mapArchiLocalitaPosizioni = interfacciaOrario.getRete().getArchiLocalita(localitaOrarioGrafico.localita.getID());
			if (mapArchiLocalitaPosizioni == null){
				mapLocalitaLayoutCompleto.put(localitaOrarioGrafico.localita.getID(), false);
				continue;
			}
			
			mapLocalitaArchiLocalita.put(localitaOrarioGrafico.localita.getID(), mapArchiLocalitaPosizioni);
			if (mapArchiLocalita.size() != mapArchiLocalitaPosizioni.size()){
				mapLocalitaLayoutCompleto.put(localitaOrarioGrafico.localita.getID(), false);								
				continue;
			}

						
			boolean allInclusionSet = true;
			for (Integer idArco : mapArchiLocalita.keySet()){
				if (!mapArchiLocalitaPosizioni.containsKey(idArco)){
					mapLocalitaLayoutCompleto.put(localitaOrarioGrafico.localita.getID(), false);
					allInclusionSet = false;
				}
			}
			
			if (allInclusionSet){
				mapLocalitaLayoutCompleto.put(localitaOrarioGrafico.localita.getID(), true);				
			}
		}
	}




	/**
	 * Vertical mark 8 px long, 5 px left or right of x. Multiple tracks use the 2 px stroke.
	 */
	private void disegnaBinario(Graphics2D g, boolean sinistra, boolean multiplo, double x, double y) {
		Stroke stroke = g.getStroke();
		if (multiplo){
			g.setStroke(strokeLineeMultiple);
		} else {
			g.setStroke(strokeLineeSingole);			
		}
		g.drawLine((int)(x + (sinistra ? -SEMIINTERDISTANZA_BINARI_A_LATO : SEMIINTERDISTANZA_BINARI_A_LATO)), (int)(y - LUNGHEZZA_BINARI_A_LATO / 2), 
				(int)(x + (sinistra ? -SEMIINTERDISTANZA_BINARI_A_LATO : SEMIINTERDISTANZA_BINARI_A_LATO)), (int)(y + LUNGHEZZA_BINARI_A_LATO / 2));
		g.setStroke(stroke);
	}


	/**
	 * Stub for a train that enters from an arc outside the corridor. It starts 10 px left of the
	 * point and 6 px above (sinistra true) or below, and ends on the point so that the next
	 * segments continue from there.
	 */
	private void aggiungiGambettaEntranteAPath(GeneralPath path,
			boolean sinistra, Point2D punto) {
		path.moveTo(punto.getX() - LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_X, 
				punto.getY() + (sinistra ? -LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y : LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y));
		path.lineTo(punto.getX(), punto.getY());
	}

	/**
	 * Funzione che permette di aggiungere una gambetta ad un path.
	 * 
	 * @param gp path al quale aggiungere la 'gambetta' in funzione di basso/alto
	 * @param alto
	 * @param inizio
	 */
	private void aggiungiGambettaUscenteAPath(GeneralPath gp, boolean alto, Point2D inizio) {
		// Mirror of the entering stub: it starts 10 px right of the point and 6 px above or below,
		// and ends on the point.
		gp.moveTo(
			inizio.getX() + LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_X,
			inizio.getY() +
			(alto ? -LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y : LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y)
		);
		gp.lineTo(
			inizio.getX(),
			inizio.getY()
		);
	}

	/**
	 * Restituisce vero se il binario passato come parametro e' contenuto
	 * nel set di binari permessi.
	 * 
	 * @param idLocalitaBinario idLocalitaBinario
	 * @return vero se il binario passato come parametro e' contenuto
	 * nel set di binari permessi
	 */
	boolean isBinarioPermesso(int idLocalitaBinario) {
		// null allows every track; the empty default allows none.
		if (setIdBinariPermessi == null) {
			return true;
		}
		return setIdBinariPermessi.contains(idLocalitaBinario);
	}
	
	/**
	 * Settiamo il set di binari sui quali poter creare l'animazione.
	 * 
	 * @param setIdBinariPermessi
	 */
	protected void setBinariPermessi(Collection<Integer> setIdBinariPermessi) {
		// Each station's height limit depends on the allowed tracks. An expanded station first has
		// its current height set to the old maximum, then the maximum is recomputed and animated
		// to. A collapsed station only gets the new maximum, ready for its next expansion.
		this.setIdBinariPermessi = setIdBinariPermessi;
		
		// Aggiorniamo l'altezza massima di tutte le stazioni
		for (LocalitaOrarioGrafico localitaOrarioGrafico : mapLocalitaOrarioGrafico.values()) {
			if (localitaOrarioGrafico.localita.getTipo().isStazione()) {
				if (!localitaOrarioGrafico.isCollapsed()) {
					localitaOrarioGrafico.setAltezzaTempoReale(localitaOrarioGrafico.getAltezzaMassima());
				}
				localitaOrarioGrafico.aggiornaAltezzaMassima();
				if (!localitaOrarioGrafico.isCollapsed()) {
					new Animator(this, localitaOrarioGrafico).avvia(localitaOrarioGrafico.getAltezzaMassima());
				}
			}
		}
		// Eseguo un repaint
		layerOrarioGrafico.orarioGraficoBase.repaint();
	}

	/**
	 * Metodo che permette di passare dal numero di treno all'eventuale codice che lo rappresenta.
	 * @param idTreno
	 */
	public String getNumeroTreno(TrenoRiferimento idTreno) {
		// Formattiamo il numero del treno secondo il formato corrente
		return tnf.getNumeroTrenoFormattato(interfacciaTreni,idTreno, 1, separatoreNumeroTreno);
	}

	/**
	 * Imposta la modalita'di visualizzazione del numero treno
	 */
	public void setTrainNumberFormat(TrainNumberFormat format) {
		this.tnf=format;
		// With a null format the labels keep their old text.
		if (format!=null && mapDescrittoreEtichetta!=null) {
		for (EtichettaTrenoOrarioGrafico data : mapDescrittoreEtichetta.values()) {
			data.setTesto(tnf.getNumeroTrenoFormattato(interfacciaTreni,data.idTreno, 1, separatoreNumeroTreno));
		}}
		// Repaint
		layerOrarioGrafico.orarioGraficoBase.repaint();		
	}
	
	/**
	 * Imposta il separatore usato nella visualizzazione del numero treno
	 */
	public void setSeparatoreNumeroTreno(String separatore) {
		this.separatoreNumeroTreno=separatore;
		if (tnf!=null && mapDescrittoreEtichetta!=null) {
		for (EtichettaTrenoOrarioGrafico data : mapDescrittoreEtichetta.values()) {
			data.setTesto(tnf.getNumeroTrenoFormattato(interfacciaTreni,data.idTreno, 1, separatoreNumeroTreno));
		}}
		// Repaint
		layerOrarioGrafico.orarioGraficoBase.repaint();		
	}
	
	/**
	 * Setta il flag per disegnare o meno i tempi ti sosta e percorrenza
	 * 
	 * @param mostraTdpTds
	 */
	void setMostraTempiSostaEPercorrenza(boolean mostraTdpTds) {
		mostraTempiSostaEPercorrenza = mostraTdpTds;
	}

	/**
	 * Disegna i tempi di percorrenza.
	 * 
	 * @param g
	 * @param a1
	 * @param a2
	 * @param fc
	 * @param atVoid
	 */
	private void disegnaTempiPercorrenza(Graphics2D g, Point2D a1, Point2D a2, StationStop fc, AffineTransform atVoid) {
		// Per prima cosa recuperiamo il colore corrente
		Color old_color = g.getColor();
		
		// Senza orario di arrivo non c'e' nulla da disegnare
		if (fc.absoluteArrival == null) {
			return;
		}

		// Se e' la prima fermata di partenza del treno, ovviamente non posso disegnare nulla
		if (fc.passage == 1) {
			// Passage 1 is the origin, which has no arc before it.
			return;
		}
		
		// The three running-time allowances (additional, supplementary and further) in seconds for
		// the arc that ends at this stop. null values count as 0.
		int pt_add = 0;
		int pt_sup = 0;
		int pt_ult = 0;
		
		// Nel caso di treno singolo
		if (fc.train.isTrenoSingolo()) {
			// Recuperiamo il path del treno
			LinkedList<DatiPercorsoLocalita> path =
				interfacciaOrario.getGestoreTreni().getPercorso(fc.train);
			
			// Cerchiamo il percorso di arco che precede la localita'
			DatiPercorsoLocalita datiArco = path.get(fc.passage-2);
			// passage is 1-based and entry passage - 2 precedes this stop, so passage 5 reads
			// index 3. Without arc data there is nothing to draw.
			if (datiArco.datiPercorsoArco == null) {
				return;
			}
			pt_add = datiArco.datiPercorsoArco.tempoPercorrenzaAddizionale == null ? 0 : datiArco.datiPercorsoArco.tempoPercorrenzaAddizionale.intValue();
			pt_sup = datiArco.datiPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : datiArco.datiPercorsoArco.tempoPercorrenzaSupplementare.intValue();
			pt_ult = datiArco.datiPercorsoArco.tempoPercorrenzaUlteriore == null ? 0 : datiArco.datiPercorsoArco.tempoPercorrenzaUlteriore.intValue();
		} else {
			// Nel caso invece di treno di famiglia...
			DatiFamigliaPercorsoLocalita despl = null;
			
			// Family trains read the family path instead. With a progressive, the offset between
			// the family's passage at this station and the stop's passage shifts the index.
			if (fc.train.getProgressivaTrenoFamiglia() != null) {
				// Se abbiamo un treno con progressiva...
				int deltaProgressiva = 0;
				for (DatiFamigliaPercorsoLocalita dfpl :
					interfacciaOrario.getFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia())) {
					if (dfpl.idLocalita == fc.station) {
						// deltaProgressiva stays 0 when the station is not on the family path.
						deltaProgressiva = dfpl.passaggio - fc.passage;
						break;
					}
				}
				
				if (fc.passage-2-deltaProgressiva < 0) {
					// Se siamo alla prima stazione non possiamo disegnare i tempi di percorrenza
					return;
				}
				
				if (fc.passage-2+deltaProgressiva < 0) {
					despl = null;
				} else {
					despl = interfacciaOrario.getFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia()).get(fc.passage-2+deltaProgressiva);
				}
			} else {			
				// Without a progressive the family path is searched from the end. If the station
				// is found i entries from the end, deltaPassaggio = i - passage, and the index
				// size - passage - deltaPassaggio reduces to size - i, the station's own entry.
				// Size 10 with the station at index 7 (i = 3) and passage 4 gives delta -1 and
				// index 7.
				LinkedList<DatiFamigliaPercorsoLocalita> pathFamiglia =
					interfacciaOrario.getFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia());
				
				// Cerchiamo il passaggio partendo dal fondo del percorso della famiglia
				int deltaPassaggio = 0;
				for (int i=1; i<=pathFamiglia.size(); i++) {
					if (pathFamiglia.get(pathFamiglia.size()-i).idLocalita == fc.station) {
						deltaPassaggio = i - fc.passage;
						break;
					}
				}
				
				// Indice fuori dal percorso: non c'e' nulla da disegnare
				if (pathFamiglia.size()-fc.passage-deltaPassaggio < 0) {
					// An index outside 0 to size - 1 ends drawing.
					return;
				} else if (pathFamiglia.size()-fc.passage-deltaPassaggio >= pathFamiglia.size()) {
					return;
				} else {
					despl = pathFamiglia.get(
						pathFamiglia.size()-fc.passage-deltaPassaggio
					);
				}
			}
			
			if (despl == null || despl.datiFamigliaPercorsoArco == null) {
				// Se il dato dell'arco e' null, ovviamente non possiamo disegnare la cosa
				return;
			}
			
			pt_add = despl.datiFamigliaPercorsoArco == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue();
			// When the family stores percentage lengthenings, the additional value (and below it
			// the supplementary one) is replaced by TravelTimeInterpolator.scaleFixedPoint of the
			// stored value, the minimum running time and the arc length.
			if (interfacciaOrario.getFamiglie().isAllungamentiPercentualiAdd(despl.idFamiglia)) {
				DatiArco da = interfacciaOrario.getRete().getMappaArchi().get(despl.datiFamigliaPercorsoArco.idArco);
				pt_add = TravelTimeInterpolator.scaleFixedPoint(
					despl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(),
					despl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue(),
					da.lunghezza
				);
			}
			pt_sup = despl.datiFamigliaPercorsoArco == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue();
			if (interfacciaOrario.getFamiglie().isAllungamentiPercentualiSupp(despl.idFamiglia)) {
				DatiArco da = interfacciaOrario.getRete().getMappaArchi().get(despl.datiFamigliaPercorsoArco.idArco);
				pt_sup = TravelTimeInterpolator.scaleFixedPoint(
					despl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(),
					despl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue(),
					da.lunghezza
				);
			}
			pt_ult = despl.datiFamigliaPercorsoArco == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore.intValue();
		}
		
		// Punti sull'asse dei tempi, portati all'altezza del punto finale
		Point2D pt = atVoid.transform(new Point2D.Double(getXSecondo(fc.absoluteArrival-pt_ult),0), null);
		// Points on the arrival row at arrival - ult, arrival - ult - sup and arrival - ult - sup
		// - add. Arrival 36000 with ult 60, sup 120 and add 30 gives 35940, 35820 and 35790.
		pt.setLocation(pt.getX(), a2.getY());
		
		Point2D ptt_s = atVoid.transform(new Point2D.Double(getXSecondo(fc.absoluteArrival-pt_ult-pt_sup),0), null);
		ptt_s.setLocation(ptt_s.getX(), a2.getY());
		Point2D ptt_s_a = atVoid.transform(new Point2D.Double(getXSecondo(fc.absoluteArrival-pt_ult-pt_sup-pt_add),0), null);
		ptt_s_a.setLocation(ptt_s_a.getX(), a2.getY());
		
		// Poi cominciamo a disegnare il terzo poligono, ma solo se diverso da 0
		if (pt_ult != 0) {
			// Il poligono sara' composto da punto iniziale, punto finale e pt 
			GeneralPath gp = new GeneralPath();
			// Three triangles fan out from the previous point a1: (a1, a2, ult point), (a1, ult
			// point, sup point) and (a1, sup point, add point). A zero allowance draws nothing,
			// and a negative one uses its alternate colour.
			gp.moveTo(a1.getX(), a1.getY());
			gp.lineTo(a2.getX(), a2.getY());
			gp.lineTo(pt.getX(), pt.getY());
			gp.closePath();
			g.setPaint(pt_ult > 0 ? COLORE_TDP_ULT : COLORE_TDP_ULT_NEGATIVE);
			g.fill(gp);
		}
		
		if (pt_sup != 0) {
			// Il poligono sara' composto da punto iniziale, pt e ptt_s
			GeneralPath gp = new GeneralPath();
			gp.moveTo(a1.getX(), a1.getY());
			gp.lineTo(pt.getX(), pt.getY());
			gp.lineTo(ptt_s.getX(), ptt_s.getY());
			gp.closePath();
			g.setPaint(pt_sup > 0 ? COLORE_TDP_SUP : COLORE_TDP_SUP_NEGATIVE);
			g.fill(gp);
		}
	
		if (pt_add != 0) {
			// Il poligono sara' composto da punto iniziale, ptt_s e ptt_s_a
			GeneralPath gp = new GeneralPath();
			gp.moveTo(a1.getX(), a1.getY());
			gp.lineTo(ptt_s.getX(), ptt_s.getY());
			gp.lineTo(ptt_s_a.getX(), ptt_s_a.getY());
			gp.closePath();
			g.setColor(pt_add > 0 ? COLORE_TDP_ADD : COLORE_TDP_ADD_NEGATIVE);
			g.fill(gp);
		}
		
		// setColor also replaces the paint set by setPaint above, so the caller's colour is fully
		// restored.
		g.setColor(old_color);
	}
	
	/**
	 * Disegna i tempi di sosta.
	 * 
	 * @param g
	 * @param a1
	 * @param fc
	 * @param atVoid
	 */
	private void disegnaTempiSosta(Graphics2D g, Point2D a1, StationStop fc, AffineTransform atVoid) {
		// Senza orario di partenza non c'e' nulla da disegnare
		if (fc.absoluteDeparture == null) {
			// Dwell allowances are drawn only for stop-type passages that have a departure time.
			// Negative or null values count as 0.
			return;
		}
		// I tempi di sosta si disegnano solo per le fermate
		switch (fc.passageType) {
		case FERMATA:
		case FERMATA_SERVIZIO:
		case FERMATA_SALITA:
		case FERMATA_DISCESA:
			break;
		default:
			return;
		}

		int pt_s_p = 0;
		int pt_s_a = 0;
		
		// Nel caso di treno singolo
		if (fc.train.isTrenoSingolo()) {
			// Recuperiamo il path del treno
			LinkedList<DatiPercorsoLocalita> path =
				interfacciaOrario.getGestoreTreni().getPercorso(fc.train);
			
			// Recuperiamo il dato della localita'
			DatiPercorsoLocalita d = path.get(fc.passage-1);
			// Single trains read their own path at index passage - 1. Family trains with a
			// progressive read the family path at the same index; the others read index size -
			// passage.
			pt_s_p = d.tempoDiSostaSupplementare != null && d.tempoDiSostaSupplementare >= 0 ? d.tempoDiSostaSupplementare.intValue() : 0;
			pt_s_a = d.tempoDiSostaAddizionale != null && d.tempoDiSostaAddizionale >= 0 ? d.tempoDiSostaAddizionale.intValue() : 0;
		} else if (fc.train.getProgressivaTrenoFamiglia() != null) {
			DatiFamigliaPercorsoLocalita fdpl = interfacciaOrario.getFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia()).get(fc.passage-1);
			pt_s_p = fdpl.tempoDiSostaSupplementare != null && fdpl.tempoDiSostaSupplementare >= 0 ? fdpl.tempoDiSostaSupplementare.intValue() : 0;
			pt_s_a = fdpl.tempoDiSostaAddizionale != null && fdpl.tempoDiSostaAddizionale >= 0 ? fdpl.tempoDiSostaAddizionale.intValue() : 0;
		} else {
			LinkedList<DatiFamigliaPercorsoLocalita> pathFamiglia =
				interfacciaOrario.getFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia());
			
			// Recuperiamo il dato della localita' della famiglia
			DatiFamigliaPercorsoLocalita fdpl = pathFamiglia.get(pathFamiglia.size()-fc.passage);
			pt_s_p = fdpl.tempoDiSostaSupplementare != null && fdpl.tempoDiSostaSupplementare >= 0 ? fdpl.tempoDiSostaSupplementare.intValue() : 0;
			pt_s_a = fdpl.tempoDiSostaAddizionale != null && fdpl.tempoDiSostaAddizionale >= 0 ? fdpl.tempoDiSostaAddizionale.intValue() : 0;
		}

		// Se c'e' il tempo di sosta supplementare...
		if (pt_s_p > 0) {
			// Supplementary dwell: an 18 px high box above the departure point, from departure -
			// sup to departure.
			Point2D pt_s_s = atVoid.transform(new Point2D.Double(getXSecondo(fc.absoluteDeparture - pt_s_p),0), null);
			pt_s_s.setLocation(pt_s_s.getX(), a1.getY());
			GeneralPath gp = new GeneralPath();
			gp.moveTo(a1.getX(), a1.getY());
			gp.lineTo(pt_s_s.getX(), pt_s_s.getY());
			gp.lineTo(pt_s_s.getX(), pt_s_s.getY() - 18);
			gp.lineTo(a1.getX(), a1.getY() - 18);
			gp.closePath();
			g.setColor(COLORE_TDS_SUP);
			g.fill(gp);
		}
		
		// Se c'e' il tempo di sosta addizionale...
		if (pt_s_a > 0) {
			// Additional dwell lies to the left of it, from departure - sup - add to departure -
			// sup. Departure 36000 with sup 60 and add 120 gives boxes 35940-36000 and
			// 35820-35940.
			Point2D pt_s_s = atVoid.transform(new Point2D.Double(getXSecondo(fc.absoluteDeparture - pt_s_p),0), null);
			Point2D pt_s_a_lata = atVoid.transform(new Point2D.Double(getXSecondo(fc.absoluteDeparture - pt_s_p - pt_s_a),0), null);
			pt_s_s.setLocation(pt_s_s.getX(), a1.getY());
			pt_s_a_lata.setLocation(pt_s_a_lata.getX(), a1.getY());
			GeneralPath gpp = new GeneralPath();
			gpp.moveTo(pt_s_s.getX(), pt_s_s.getY());
			gpp.lineTo(pt_s_a_lata.getX(), pt_s_a_lata.getY());
			gpp.lineTo(pt_s_a_lata.getX(), pt_s_a_lata.getY() - 18);
			gpp.lineTo(pt_s_s.getX(), pt_s_s.getY() - 18);
			gpp.closePath();
			g.setColor(COLORE_TDS_ADD);
			g.fill(gpp);
		}
	}

	/**
	 * Disegna elementi sopra al contenuto del grafico.
	 * 
	 * @param g
	 * @param mapXSecondo
	 * @param boundsTreni
	 */
	public void disegnaElementiAggiuntivi(
		Graphics2D g,
		Map<Integer, Double> mapXSecondo,
		Map<TrenoRiferimento, TreeSet<ElementoPercorsoArcoAssoluto>> boundsTreni) {}
	
	/**
	 * Disegna alla fine sopra a qualsiasi cosa.
	 * 
	 * @param g
	 * @param mapXSecondo
	 */
	public void disegnaAllaFine(Graphics2D g, Map<Integer, Double> mapXSecondo) {}

	/**
	 * Imposta lo spessore fisso dei treni pianificati
	 */
	public void setSpessorePianificatoFisso(Float spessore) {
		// Applies the thickness to trains that already have graphics.
		spessorePianificatoFisso=spessore;
		for (TrenoOrarioGrafico tog : mapTrenoOrarioGrafico.values()) {
			tog.setSpessoreFisso(spessore);
		}
	}
	
	/**
	 * Imposta la modalita'di nascondi stazioni.
	 */
	void setModalitaNascondiStazioni(ModalitaNascondiStazioni n) {
		// Hiding names or lines changes both column widths.
		modalitaNascondiStazioni = n;
		larghezzaKmPoints = null;
		larghezzaNomiLocalita = null;
		invalidaBackBuffer();
	}
	
	void setIsFiltroTreniAttivo(boolean filtroPortata){
		this.isFiltroTreniAttivo=filtroPortata;
	}
	
	boolean isFiltroTreniAttivo(){
		return this.isFiltroTreniAttivo;
	}

	/**
	 * Gestisce la modalità che elabora i colori delle linee in base al tipo di arco.
	 * 
	 */
	void setUsaColoriTipoDiArcoCustom(boolean usaColoriTipoDiArcoCustom) {
		this.usaColoriTipoDiArcoCustom = usaColoriTipoDiArcoCustom;
	}
		
	/**
	 * Restituisce vero se il layer e' stato settato per disegnare gli orari di partenza
	 * ed arrivo.
	 * 
	 * @return vero se il layer e' stato settato per disegnare gli orari di partenza
	 * ed arrivo.
	 */
	public boolean isDisegnaOreArrivoPartenza() {
		return disegnaOreArrivoPartenza;
	}

	/**
	 * Setta un flag che permette di comunicare al layer se deve oppure no disegnare
	 * le ore di arrivo/partenza.
	 * 
	 * @param disegnaOreArrivoPartenza
	 */
	public void setDisegnaOreArrivoPartenza(boolean disegnaOreArrivoPartenza) {
		this.disegnaOreArrivoPartenza = disegnaOreArrivoPartenza;
		// Repaint
		layerOrarioGrafico.orarioGraficoBase.repaint();
	}

	/**
	 * Disegna una stringa data un grafico, date le coordinate x, y.
	 * 
	 * @param g
	 * @param s
	 * @param x
	 * @param y
	 */
	void scriviStringa(Graphics2D g, String s, double x, double y) {
		scriviStringa(g, s, x, y, false);
	}
	
	/**
	 * Scrive una stringa.
	 * 
	 * @param g
	 * @param s
	 * @param x
	 * @param y
	 * @param rightAlign
	 */
	void scriviStringa(Graphics2D g, String s, double x, double y, boolean rightAlign) {
		// Recuperiamo lo shape della stringa sia per stimare la lunghezza sia per
		// disegnarla
		Shape cs_stringa = getStringShape(g, s);
		
		// Se la stringa deve allinearsi a destra, usiamo le bound e la riallineiamo
		if (rightAlign) {
			// Draws the cached text shape by translating, filling and translating back. Right
			// alignment subtracts the shape's width so the text ends at x.
			g.translate(x - cs_stringa.getBounds().getWidth(), y);
			g.fill(cs_stringa);
			g.translate(-x + cs_stringa.getBounds().getWidth(), -y);
		} else {
			g.translate(x, y);
			g.fill(cs_stringa);
			g.translate(-x, -y);
		}
	}

	/**
	 * Restituisce la shape di una stringa.
	 * 
	 * @param g
	 * @param s
	 * @return shape
	 */
	private Shape getStringShape(Graphics2D g, String s) {
		// Shapes are cached on the panel under the font description + "+" + text, so the same text
		// in another font is a separate entry.
		String chiave = g.getFont().toString()+"+"+s;
		if (!pannelloGrafico.cacheGrafica.contiene(chiave)) {
			return pannelloGrafico.cacheGrafica.createShape(s, chiave, g.getFont(), g);
		}
		return pannelloGrafico.cacheGrafica.getShape(chiave);
	}
	
	/**
	 * Restituisce i gradini di occupazione del documento.
	 * 
	 * @return gradini di occupazione del documento.
	 */
	Set<ElementoBlocco> getGradiniOccupazione() {
		return gradiniOccupazione;
	}
	
	/**
	 * Setta i gradini di occupazione del documento.
	 */
	void setGradiniOccupazione(List<ElementoBlocco> gradiniOccupazione) {
		// Copies into a TreeSet, which orders blocks by their natural ordering and drops blocks
		// that compare equal. null turns drawing off.
		if (gradiniOccupazione == null) {
			this.gradiniOccupazione = null;
		} else {
			this.gradiniOccupazione = new TreeSet<ElementoBlocco>(gradiniOccupazione);
		}
	}

	/**
	 * Metodo che setta la traccia.
	 * 
	 * @param traccia
	 */
	void setTraccia(List<ElementoPunto> traccia) {
		this.traccia = traccia;
	}

	/**
	 * Setta i conflitti.
	 * 
	 * @param conflitti
	 */
	void setConflitti(List<ElementoCerchio> conflitti) {
		this.conflitti = conflitti;
	}

	/**
	 * containsKey is used rather than a null check, so a station whose lookup is null is not
	 * queried again until aggiornaMatriciStazione clears the cache.
	 */
	private PlatformLookup getMatriciStazione(int idStazione) {
		if (!mapMatriciStazione.containsKey(idStazione)) {
			mapMatriciStazione.put(idStazione, interfacciaOrario.getInfrastruttura().getPlatformLookup(idStazione));
		}
		return mapMatriciStazione.get(idStazione);
	}

	/**
	 * Collection description used as the treniPerCollezione key. Unknown collections map to the
	 * empty string, which sorts first.
	 */
	private String getNomeCollezioneTreno(TrenoRiferimento idTreno) {
		Integer idCollezione = interfacciaTreni.getCollezioneTreno(idTreno);
		DatiCollezione collezione = interfacciaOrario.getCompositionStore().getCollections().get(idCollezione);
		if (collezione != null) {
			return collezione.descrizione;
		} else {
			return "";
		}
	}

	/**
	 * Where to put a stop selector. With the station expanded (band over 1 px), an allowed track
	 * and all four Double arguments non-null, it sits at the horizontal midpoint of arrival and
	 * departure, on the track row clamped to the band's bottom. Otherwise it sits at the midpoint
	 * of the two points. The four Double arguments are only tested for null.
	 */
	private Point2D.Double calculatePosizioneSelettoreLocalita(StationStop dpPrec, Integer binarioPartenza, Double altezzaPrecedenteOld,
		Double altezzaSuccessiva, Double altezzaPrecedenteNew, Double altezzaLayout, Map<Integer, Double> mapYLocalitaCorretta,
		Point2D puntoPartenzaLocalita, Point2D puntoArrivoLocalita) {
		if (mapLocalitaOrarioGrafico.get(dpPrec.station).getAltezzaTempoReale() > 1
			&& binarioPartenza != null && isBinarioPermesso(binarioPartenza)
			&& altezzaPrecedenteOld != null && altezzaSuccessiva != null && altezzaPrecedenteNew != null && altezzaLayout != null
			) {
			// se sono piazzato su binario, vado in linea con esso
			double yOldLocalita = mapYLocalitaCorretta.get(dpPrec.station);
			double altezzaCompletaLocalita = mapLocalitaOrarioGrafico.get(dpPrec.station).getAltezzaTempoReale();
			return new Point2D.Double((puntoPartenzaLocalita.getX() + puntoArrivoLocalita.getX()) / 2,
				Math.min(getYCorrettoBinario(mapYLocalitaCorretta, dpPrec.station, binarioPartenza), yOldLocalita + altezzaCompletaLocalita));
		} else {
			// se non sono piazzato su binario, vado al centro tra partenza e arrivo
			return new Point2D.Double((puntoPartenzaLocalita.getX() + puntoArrivoLocalita.getX()) / 2,
				(puntoPartenzaLocalita.getY() + puntoArrivoLocalita.getY()) / 2);
		}
	}

	public PosizioneEtichettaTreno getPosizioneEtichettaTreno() {
		return posizioneEtichettaTreno;
	}

	public void setPosizioneEtichettaTreno(PosizioneEtichettaTreno posizioneEtichettaTreno) {
		this.posizioneEtichettaTreno = posizioneEtichettaTreno;
	}

	public VisualizzazioneEtichettaTreno getVisualizzazioneEtichettaTreno() {
		return visualizzazioneEtichettaTreno;
	}

	public void setVisualizzazioneEtichettaTreno(VisualizzazioneEtichettaTreno visualizzazioneEtichettaTreno) {
		this.visualizzazioneEtichettaTreno = visualizzazioneEtichettaTreno;
	}

	/**
	 * Only the minutes, two digits: 36900 s is 10:15, giving "15".
	 */
	private String formatOra(int secondo) {
		int timeSecondi = secondo % 86400;
		return df.format((timeSecondi % 3600) / 60);
	}

	/**
	 * Returns a colour with three random channels in 0 to 255 on every call.
	 */
	private Color getColoreDatiPercorso(StationStop dpPrec) {
		return new Color((int) (256 * Math.random()), (int) (256 * Math.random()), (int) (256 * Math.random()));
	}

	/**
	 * Moves the selected trains shift seconds later. Single trains move one by one; family members
	 * are moved by shifting each of their families once. After a successful move the selectors are
	 * cleared because their positions changed, and errors are shown in a dialog.
	 */
	@Override
	public void traslaOggettiADestra() {
		Set<TrenoRiferimento> trenisTrasla = new HashSet<TrenoRiferimento>();
		Set<Integer> idFamigliesDaTraslare = new HashSet<Integer>();
		for (GraphicObject o : getOggettiSelezionati()) {
			if (o instanceof TrenoOrarioGrafico) {
				TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
				if (t.idTreno.isTrenoSingolo()) {
					trenisTrasla.add(t.idTreno);
				} else {
					idFamigliesDaTraslare.add(t.idTreno.getIDFamiglia());
				}
			}
		}

		if (!trenisTrasla.isEmpty()) {
			try {
				if (false) {
					throw (ErroreFamigliaNonValida) null;
				}
				interfacciaOrario.getGestoreTreni().trasla(trenisTrasla, shift);
				for (GraphicObject o : getOggettiSelezionati()) {
					if (o instanceof TrenoOrarioGrafico) {
						TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
						t.selettoriArchi.clear();
						t.selettoriLocalita.clear();
					}
				}
			} catch (ErroreParametro | ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(pannelloGrafico, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		if (!idFamigliesDaTraslare.isEmpty()) {
			try {
				interfacciaOrario.getFamiglie().trasla(idFamigliesDaTraslare, shift);
				for (GraphicObject o : getOggettiSelezionati()) {
					if (o instanceof TrenoOrarioGrafico) {
						TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
						t.selettoriArchi.clear();
						t.selettoriLocalita.clear();
					}
				}
			} catch (ErroreParametro | ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(pannelloGrafico, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}

	/**
	 * Mirror of traslaOggettiADestra, using -shift.
	 */
	@Override
	public void traslaOggettiASinistra() {
		Set<TrenoRiferimento> trenisTrasla = new HashSet<TrenoRiferimento>();
		Set<Integer> idFamigliesDaTraslare = new HashSet<Integer>();
		for (GraphicObject o : getOggettiSelezionati()) {
			if (o instanceof TrenoOrarioGrafico) {
				TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
				if (t.idTreno.isTrenoSingolo()) {
					trenisTrasla.add(t.idTreno);
				} else {
					idFamigliesDaTraslare.add(t.idTreno.getIDFamiglia());
				}
			}
		}

		if (!trenisTrasla.isEmpty()) {
			try {
				if (false) {
					throw (ErroreFamigliaNonValida) null;
				}
				interfacciaOrario.getGestoreTreni().trasla(trenisTrasla, -shift);
				for (GraphicObject o : getOggettiSelezionati()) {
					if (o instanceof TrenoOrarioGrafico) {
						TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
						t.selettoriArchi.clear();
						t.selettoriLocalita.clear();
					}
				}
			} catch (ErroreParametro | ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(pannelloGrafico, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		if (!idFamigliesDaTraslare.isEmpty()) {
			try {
				interfacciaOrario.getFamiglie().trasla(idFamigliesDaTraslare, -shift);
				for (GraphicObject o : getOggettiSelezionati()) {
					if (o instanceof TrenoOrarioGrafico) {
						TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
						t.selettoriArchi.clear();
						t.selettoriLocalita.clear();
					}
				}
			} catch (ErroreParametro | ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(pannelloGrafico, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}

	/**
	 * Key of one drawn path and one label: the train's text plus its day offset. The same train on
	 * two days therefore gets two paths and two labels.
	 */
	protected String getDescrittoreIDTrenoGiornata(StationStop dp) {
		return dp.train.toString() + ":" + String.valueOf(dp.dayOffset);
	}

	/**
	 * Whether a train enters a locality through the top of its band. Direct arcs run downward,
	 * from the upper locality to the lower, so arriving by one means arriving from above; inverse
	 * arcs arrive from below. An incoming arc outside the corridor takes its answer from the
	 * outgoing arc: the same answer when both are on one side of a station, the opposite
	 * otherwise. It throws when neither arc is in the corridor.
	 */
	private boolean isArcoEntranteSopra(StationStop dp) {
		if (listaArchiDiretti.contains(dp.sequence)) {
			return true;
		}
		if (listaArchiInversi.contains(dp.sequence)) {
			return false;
		}

		if (mapLocalitaArchiLocalita == null) {
			ricalcolaMapLayoutCompleti();
		}

		if (dp.arc == null) {
			throw new IllegalArgumentException("caso non contemplato: arco entrante non appartenente al corridoio e arco uscente nullo");
		} else {
			if (!listaArchiInversi.contains(dp.arc) && !listaArchiDiretti.contains(dp.arc)) {
				throw new IllegalArgumentException("caso non contemplato: arco entrante e arco uscente non appartenenti al corridoio");
			} else {
				// l'arco uscente appartiene al corridoio: la posizione dell'entrante si ricava da esso
				DatiLocalita datiLoc = interfacciaOrario.getInfrastruttura().getMapLocalita().get(dp.station);
				if (datiLoc.getTipo().isStazione()) {
					Map<Integer, DatiArcoLocalita> mapArchiLoc = mapLocalitaArchiLocalita.getOrDefault(dp.station, new HashMap<Integer, DatiArcoLocalita>());
					if (mapArchiLoc.containsKey(dp.sequence) && mapArchiLoc.containsKey(dp.arc)) {
						if (mapArchiLoc.get(dp.sequence).lato == mapArchiLoc.get(dp.arc).lato) {
							// The recursive call ends at once, because this branch guarantees
							// dp.arc is in a corridor list.
							return isArcoUscenteSopra(dp);
						} else {
							return !isArcoUscenteSopra(dp);
						}
					} else {
						return !isArcoUscenteSopra(dp);
					}
				} else {
					return !isArcoUscenteSopra(dp);
				}
			}
		}
	}

	/**
	 * Pixel y where an arc leaves its origin: the bottom of the origin's band for direct arcs,
	 * which go down, and its top for inverse arcs.
	 */
	protected Double getYCorrettoProvenienzaArco(Map<Integer, Double> mapYLocalitaCorretta, int idArco) {
		DatiArco dati = mapArchi.get(idArco);
		if (listaArchiDiretti.contains(idArco)) {
			return mapYLocalitaCorretta.get(dati.idLocalitaProvenienza) + mapLocalitaOrarioGrafico.get(dati.idLocalitaProvenienza).getAltezzaTempoReale();
		} else {
			return mapYLocalitaCorretta.get(dati.idLocalitaProvenienza);
		}
	}

	/**
	 * Pixel y where an arc reaches its destination: the top of the band for direct arcs and the
	 * bottom for inverse ones. Returns null for an unknown arc or a destination outside the
	 * corridor.
	 */
	protected Double getYCorrettoDestinazioneArco(Map<Integer, Double> mapYLocalitaCorretta, int idArco) {
		if (!mapArchi.containsKey(idArco)) {
			return null;
		}
		DatiArco dati = mapArchi.get(idArco);
		if (!mapYLocalitaCorretta.containsKey(dati.idLocalitaDestinazione) ||
			!mapLocalitaOrarioGrafico.containsKey(dati.idLocalitaDestinazione)) {
			return null;
		}
		if (listaArchiDiretti.contains(idArco)) {
			return mapYLocalitaCorretta.get(dati.idLocalitaDestinazione);
		} else {
			return mapYLocalitaCorretta.get(dati.idLocalitaDestinazione) + mapLocalitaOrarioGrafico.get(dati.idLocalitaDestinazione).getAltezzaTempoReale();
		}
	}

	// supponendo che l'arco sia appartenente al corridoio, calcolo se è sopra la stazione
	private boolean isArcoUscenteSopra(StationStop dp) {
		// Leaving by an inverse arc goes up, so through the top; leaving by a direct arc goes
		// down, through the bottom. Otherwise it mirrors isArcoEntranteSopra using the incoming
		// arc.
		if (listaArchiInversi.contains(dp.arc)) {
			return true;
		} else if (listaArchiDiretti.contains(dp.arc)) {
			return false;
		}

		if (mapLocalitaArchiLocalita == null) {
			ricalcolaMapLayoutCompleti();
		}

		if (dp.sequence == null) {
			throw new IllegalArgumentException("caso non contemplato: arco uscente non appartenente al corridoio e arco entrante nullo");
		} else {
			if (!listaArchiInversi.contains(dp.sequence) && !listaArchiDiretti.contains(dp.sequence)) {
				throw new IllegalArgumentException("caso non contemplato: arco entrante e arco uscente non appartenenti al corridoio");
			} else {
				// l'arco entrante appartiene al corridoio: la posizione dell'uscente si ricava da esso
				DatiLocalita datiLoc = interfacciaOrario.getInfrastruttura().getMapLocalita().get(dp.station);
				if (datiLoc.getTipo().isStazione()) {
					Map<Integer, DatiArcoLocalita> mapArchiLoc = mapLocalitaArchiLocalita.getOrDefault(dp.station, new HashMap<Integer, DatiArcoLocalita>());
					if (mapArchiLoc.containsKey(dp.sequence) && mapArchiLoc.containsKey(dp.arc)) {
						if (mapArchiLoc.get(dp.sequence).lato == mapArchiLoc.get(dp.arc).lato) {
							return isArcoEntranteSopra(dp);
						} else {
							return !isArcoEntranteSopra(dp);
						}
					} else {
						return !isArcoEntranteSopra(dp);
					}
				} else {
					return !isArcoEntranteSopra(dp);
				}
			}
		}
	}

	/**
	 * Departure point y: the band's top when leaving upward and its bottom otherwise. Returns null
	 * at a terminus, which has no outgoing arc.
	 */
	private Double getYCorrettoPartenzaLocalita(Map<Integer, Double> mapYLocalitaCorretta, StationStop dp) {
		if (dp.arc != null) {
			return mapYLocalitaCorretta.get(dp.station) + (isArcoUscenteSopra(dp) ? 0 : mapLocalitaOrarioGrafico.get(dp.station).getAltezzaTempoReale());
		} else {
			return null;
		}
	}

	/**
	 * Arrival point y, by the same rule for the incoming arc. Returns null at an origin.
	 */
	private Double getYCorrettoArrivoLocalita(Map<Integer, Double> mapYLocalitaCorretta, StationStop dp) {
		if (dp.sequence != null) {
			return mapYLocalitaCorretta.get(dp.station) + (isArcoEntranteSopra(dp) ? 0 : mapLocalitaOrarioGrafico.get(dp.station).getAltezzaTempoReale());
		} else {
			return null;
		}
	}

	/**
	 * Returns null when the stop has no departure time.
	 */
	private Double getXPartenzaLocalita(StationStop dp) {
		if (dp.absoluteDeparture != null) {
			return getXSecondo(dp.absoluteDeparture);
		} else {
			return null;
		}
	}

	private Double getXArrivoLocalita(StationStop dp) {
		if (dp.absoluteArrival != null) {
			return getXSecondo(dp.absoluteArrival);
		} else {
			return null;
		}
	}

	/**
	 * Stops any running collapse animation and unsubscribes from the train events registered in
	 * the constructor.
	 */
	@Override
	public void close() {
		if (animator != null) {
			animator.close();
		}
		pannelloGrafico.trenoBase.trenoMain.removeTrenoEventListener(this);
	}

	/**
	 * Fires an empty selection only if trains were selected, and not during bulk changes. A new
	 * set is assigned rather than clearing the old one, so a set already passed to listeners stays
	 * unchanged.
	 */
	@Override
	public void clearOggettiSelezionati() {
		super.clearOggettiSelezionati();
		if (!treniSelezionati.isEmpty()) {
			treniSelezionati = new HashSet<TrenoRiferimento>();
			if (!disabilitaEventoSelezione) {
				pannelloGrafico.trenoBase.trenoMain.fireEvent(TrenoScheduleListener.class, treniSelezionati);
			}
		}
	}

	/**
	 * Maps the train to its database reference. null means it cannot be edited, and the double
	 * click stops there.
	 */
	private TrenoRiferimento getIDTrenoNonDaFile(TrenoRiferimento idTreno) {
		return interfacciaTreni.getIDTrenoDB(idTreno);
	}

	/**
	 * A double click opens an editor. Selectors and station names are checked first, in hover-set
	 * order: a station name opens its platform assignments, and an arc or stop selector opens the
	 * train's editor on the matching row. Only after that is a plain train line checked, which
	 * opens the editor without choosing a row.
	 */
	@Override
	public boolean doppioClick(MouseEvent e) {
		if (!getOggettiHover().isEmpty()) {

			// itero cercando tra gli oggetti selettori di treni, se sono presenti apro l'anagrafica treno in fase di attraversamento
			for (GraphicObject selettoreTreno : getOggettiHover()) {
				if (selettoreTreno instanceof EtichettaLocalitaOrarioGrafico) {
					EtichettaLocalitaOrarioGrafico eloc = (EtichettaLocalitaOrarioGrafico) selettoreTreno;
					if (eloc.localita.getTipo().isStazione()) {
						layerOrarioGrafico.orarioGraficoBase.apriPiazzamenti(eloc.localita);
						return true;
					}
				}
				if (selettoreTreno instanceof SelettoreArcoOrarioGrafico) {
					SelettoreArcoOrarioGrafico selettoreArco = (SelettoreArcoOrarioGrafico) selettoreTreno;
					TrenoRiferimento idTrenoInInterazione = getIDTrenoNonDaFile(selettoreArco.dpPrec.train);
					if (idTrenoInInterazione == null) {
						return false;
					}

					int d;
					if (idTrenoInInterazione.isTrenoSingolo()) {
						d = selettoreArco.dpPrec.passage;
						// Editors are reused from the trenoBase registry and are created and
						// registered only when missing. The window is then shown, raised and
						// restored from minimised.
						TrainTimetableEditor redtren = pannelloGrafico.trenoBase.getTrainPanel(idTrenoInInterazione);
						if (redtren == null) {
							redtren = new TrainTimetableEditor(idTrenoInInterazione, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.putTrainPanel(idTrenoInInterazione, redtren);
						}
						redtren.selectRow(d);
						redtren.setVisible(true);
						redtren.toFront();
						redtren.setState(JFrame.NORMAL);
					} else {
						// For family trains without a progressive the arc's following stop gives
						// the row; otherwise the preceding stop does. convertPassage turns that
						// passage into the family table row.
						if (idTrenoInInterazione.getProgressivaTrenoFamiglia() == null) {
							d = selettoreArco.dpSucc.passage;
						} else {
							d = selettoreArco.dpPrec.passage;
						}
						int rigaInFamiglia = interfacciaOrario.getGestoreTreni().convertPassage(idTrenoInInterazione, d);
						EditorOrarioFamiglia redfam = pannelloGrafico.trenoBase.getSecondaryPanel(idTrenoInInterazione.getIDFamiglia());
						if (redfam == null) {
							redfam = new EditorOrarioFamiglia(idTrenoInInterazione.getIDFamiglia(), null, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.putSecondaryPanel(idTrenoInInterazione.getIDFamiglia(), redfam);
						}
						redfam.selezionaTreno(idTrenoInInterazione);
						redfam.selectRow(rigaInFamiglia);
						redfam.setVisible(true);
						redfam.toFront();
						redfam.setState(JFrame.NORMAL);
					}
					return true;
				}

				if (selettoreTreno instanceof SelettoreLocalitaOrarioGrafico) {
					SelettoreLocalitaOrarioGrafico selettoreLoc = (SelettoreLocalitaOrarioGrafico) selettoreTreno;
					TrenoRiferimento idTrenoInInterazione = getIDTrenoNonDaFile(selettoreLoc.localita.train);
					if (idTrenoInInterazione == null) {
						return false;
					}

					int d;
					if (idTrenoInInterazione.isTrenoSingolo()) {
						d = selettoreLoc.localita.passage;
						TrainTimetableEditor redtren = pannelloGrafico.trenoBase.getTrainPanel(idTrenoInInterazione);
						if (redtren == null) {
							redtren = new TrainTimetableEditor(idTrenoInInterazione, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.putTrainPanel(idTrenoInInterazione, redtren);
						}
						redtren.selectRow(d);
						redtren.setVisible(true);
						redtren.toFront();
						redtren.setState(JFrame.NORMAL);
					} else {
						d = selettoreLoc.localita.passage;
						int rigaInFamiglia = interfacciaOrario.getGestoreTreni().convertPassage(idTrenoInInterazione, d);
						EditorOrarioFamiglia redfam = pannelloGrafico.trenoBase.getSecondaryPanel(idTrenoInInterazione.getIDFamiglia());
						if (redfam == null) {
							redfam = new EditorOrarioFamiglia(idTrenoInInterazione.getIDFamiglia(), null, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.putSecondaryPanel(idTrenoInInterazione.getIDFamiglia(), redfam);
						}
						redfam.selezionaTreno(idTrenoInInterazione);
						redfam.selectRow(rigaInFamiglia);
						redfam.setVisible(true);
						redfam.toFront();
						redfam.setState(JFrame.NORMAL);
					}
					return true;
				}
			}

			// itero cercando tra gli oggetti treni (se sono su segmento anagrafica generale del treno)
			for (GraphicObject selettoreTreno : getOggettiHover()) {
				if (selettoreTreno instanceof TrenoOrarioGrafico) {
					TrenoOrarioGrafico t = (TrenoOrarioGrafico) selettoreTreno;
					TrenoRiferimento idTrenoInInterazione = getIDTrenoNonDaFile(t.idTreno);
					if (idTrenoInInterazione == null) {
						return false;
					}

					if (idTrenoInInterazione.isTrenoSingolo()) {
						TrainTimetableEditor redtren = pannelloGrafico.trenoBase.getTrainPanel(idTrenoInInterazione);
						if (redtren == null) {
							redtren = new TrainTimetableEditor(idTrenoInInterazione, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.putTrainPanel(idTrenoInInterazione, redtren);
						}
						redtren.setVisible(true);
						redtren.toFront();
						redtren.setState(JFrame.NORMAL);
					} else {
						EditorOrarioFamiglia redfam = pannelloGrafico.trenoBase.getSecondaryPanel(idTrenoInInterazione.getIDFamiglia());
						if (redfam == null) {
							redfam = new EditorOrarioFamiglia(idTrenoInInterazione.getIDFamiglia(), null, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.putSecondaryPanel(idTrenoInInterazione.getIDFamiglia(), redfam);
						}
						redfam.selezionaTreno(idTrenoInInterazione);
						redfam.setVisible(true);
						redfam.toFront();
						redfam.setState(JFrame.NORMAL);
					}
					return true; // elementi da gestire in profondità, non va globalmente al default
				}
			}
		}
		return super.doppioClick(e); // comportamento di default
	}
	
	/**
	 * Full paint of the layer in panel pixels. Order: arc bands, side schematic, names, time grid
	 * and hour labels, occupancy blocks, trace points and conflicts; then train paths are built,
	 * followed by extra elements, locality lines with km texts, trains by collection, labels and
	 * the final hook. Building the paths also refreshes the descriptor maps, train graphics and
	 * selectors that mouse handling uses.
	 */
	@Override
	public void disegna(Graphics2D g2) {
		Color coloreOriginaleGrafica = g2.getColor();
		Shape clipOriginale = g2.getClip();
		
		// The font depends on whether the application uses a light or dark theme.
		if (TrenoMain.isLightOrDarkTheme()) {
			g2.setFont(UIManager.getFont("verySmallDefaultFont"));	
	    } else {
	    	g2.setFont(new Font("Tahoma", Font.PLAIN, 11));
	    }
		// at maps model coordinates to pixels. Drawing switches to the initial transform, so model
		// x values are converted by hand through at, while y values come from
		// mapYCorretteLocalita.
		AffineTransform at = getTransform();
		
		// rettangoloContenuto is fetched once and then kept.
		if (rettangoloContenuto == null) {
			setRettangoloContenuto(layerOrarioGrafico.getRettangoloContenuto(g2));
		}
		double xS = rettangoloContenuto.x;
		double fasciaTacche = 20; 
		
		// Plot area shrunk by one pixel per side; most content is clipped to it.
		Rectangle2D.Double rettangoloContenutoLocal = new Rectangle2D.Double(xS + 1,rettangoloContenuto.y + 1,rettangoloContenuto.width - 2,rettangoloContenuto.height - 2);
		// Clip for grid lines: it starts 20 px above the area and is 30 px taller than it, leaving
		// room for ticks at both edges.
		Rectangle2D.Double rettangoloTacche = new Rectangle2D.Double(rettangoloContenutoLocal.x,rettangoloContenutoLocal.y - fasciaTacche,rettangoloContenutoLocal.width,rettangoloContenutoLocal.height + 30);
		// Clip for hour labels: the area grown by 20 px on every side.
		Rectangle2D.Double rettangoloTacchePiuNumeri = new Rectangle2D.Double(rettangoloContenutoLocal.x - fasciaTacche,rettangoloContenutoLocal.y - fasciaTacche,rettangoloContenutoLocal.width + 2 * fasciaTacche,rettangoloContenutoLocal.height + 2 * fasciaTacche);
		// Full panel width, 15 px beyond the area above and below; used for names and the side
		// column.
		Rectangle2D.Double rettangoloMargine = new Rectangle2D.Double(0,rettangoloContenuto.y - 15,pannelloGrafico.getWidth() ,rettangoloContenuto.height + 30);
		// Full width, one pixel beyond the area; the clip for km texts is derived from it.
		Rectangle2D.Double rettangoloMargineLinee = new Rectangle2D.Double(0,rettangoloContenuto.y - 1,pannelloGrafico.getWidth() ,rettangoloContenuto.height + 2);
		
		
		AffineTransform trasformataVuota = pannelloGrafico.getTrasformataIniziale();
		g2.setTransform(trasformataVuota);
		g2.setClip(rettangoloContenutoLocal);
		
		// disegno i rettangoli degli archi
		Map<Integer,Double> mapYCorretteLocalita = getMapYCorretteLocalita(at);
		
		// Each corridor arc fills the strip from its origin's line down to its destination's line,
		// which includes the origin's own track band.
		for (int i=0;i<listaArchiDiretti.size();i++) {
			boolean fsb = listaArchiDirettiIsFSB.get(i);
			
			// Custom arc-type colours are made opaque on export. Otherwise the single or double
			// colour is used, with separate constants for export and for the screen.
			if (usaColoriTipoDiArcoCustom) {
				Color coloreArco = interfacciaOrario.getRete().getMapArchi().get(listaArchiDiretti.get(i)).getTipo().getColore();
				if (pannelloGrafico.isExporting()) {
					g2.setPaint(new Color(coloreArco.getRed(),coloreArco.getGreen(),coloreArco.getBlue(),255));
				} else {
					g2.setPaint(coloreArco);
				}
			} else if (pannelloGrafico.isExporting()) {
				g2.setPaint((fsb ? LayerContenutoOrarioGrafico.COLORE_ARCHI_SEMPLICI : LayerContenutoOrarioGrafico.COLORE_ARCHI_DOPPI));
			} else {
				g2.setPaint((fsb ? LayerContenutoOrarioGrafico.COLORE_ARCHI_SEMPLICI_NOISE : LayerContenutoOrarioGrafico.COLORE_ARCHI_DOPPI_NOISE));
			}
			DatiArco da = mapArchi.get(listaArchiDiretti.get(i));
			double yVeraProvenienza = mapYCorretteLocalita.get(da.idLocalitaProvenienza);
			double yVeraDestinazione = mapYCorretteLocalita.get(da.idLocalitaDestinazione);
			g2.fillRect((int)rettangoloContenutoLocal.x,(int)yVeraProvenienza,(int)(rettangoloContenutoLocal.width) + 1,(int)(yVeraDestinazione - yVeraProvenienza) + 1);
		}
		g2.setClip(rettangoloMargine);
		
		
		
		// Side schematic: arc layout data is built if missing, and the column is shifted left by
		// half its width.
		if (mostraBinariALato) {			
			if (mapLocalitaArchiLocalita == null) {
				ricalcolaMapLayoutCompleti();
			}
			
			AffineTransform atBack = g2.getTransform();
			
			g2.setColor(COLORE_STRUTTURA);
			g2.translate(-getLarghezzaBinariALato(g2)/2, 0);
			
			double xPointBL = getXCentraleBinariALato(g2);
			disegnaBinariALato(g2, mapYCorretteLocalita, xPointBL);			
			
			for (int i=0;i<listaArchiDiretti.size();i++) {				
				boolean fsb = listaArchiDirettiIsFSB.get(i);
				DatiArco da = mapArchi.get(listaArchiDiretti.get(i));
				
				double yVeraProvenienza = mapYCorretteLocalita.get(da.idLocalitaProvenienza);
				double yVeraDestinazione = mapYCorretteLocalita.get(da.idLocalitaDestinazione);
				
				if (fsb) {
					g2.drawLine(
						(int) Math.round(xPointBL),
						(int) Math.round((i == 0 ? yVeraProvenienza : yVeraProvenienza) + this.ALTEZZA_LOCALITA_BINARI_A_LATO/2),
						(int) Math.round(xPointBL),
						(int) Math.round((i == listaArchiDiretti.size() - 1 ? yVeraDestinazione : yVeraDestinazione) - this.ALTEZZA_LOCALITA_BINARI_A_LATO/2)
					);
				} else {
					g2.drawLine(
						(int) Math.round(xPointBL - SEMIINTERDISTANZA_ARCHI_BINARI_A_LATO),
						(int) Math.round((i == 0 ? yVeraProvenienza : yVeraProvenienza) + this.ALTEZZA_LOCALITA_BINARI_A_LATO/2),
						(int) Math.round(xPointBL - SEMIINTERDISTANZA_ARCHI_BINARI_A_LATO),
						(int) Math.round((i == listaArchiDiretti.size() - 1 ? yVeraDestinazione : yVeraDestinazione) - this.ALTEZZA_LOCALITA_BINARI_A_LATO/2)
					);
					g2.drawLine(
						(int) Math.round(xPointBL + SEMIINTERDISTANZA_ARCHI_BINARI_A_LATO),
						(int) Math.round((i == 0 ? yVeraProvenienza : yVeraProvenienza) + this.ALTEZZA_LOCALITA_BINARI_A_LATO/2),
						(int) Math.round(xPointBL + SEMIINTERDISTANZA_ARCHI_BINARI_A_LATO),
						(int) Math.round((i == listaArchiDiretti.size() - 1 ? yVeraDestinazione : yVeraDestinazione) - this.ALTEZZA_LOCALITA_BINARI_A_LATO/2)
					);
				}
			}
			g2.setTransform(atBack);
		}
		g2.setClip(rettangoloMargine);
		
		
		// Adesso disegno i nomi delle localita
		
		FontMetrics fm = g2.getFontMetrics();
		// Locality names are placed left of the plot area, past the side column, the km column and
		// a 5 px gap. The baseline is a third of the font ascent below the line.
		for (LocalitaOrarioGrafico log: listaLocalitaOrarioGrafico) {
			VisualizzazioneTipoDiLocalita vtl = getVisualizzazioneTipoDiLocalita(log.localita.getTipo());
			if (!modalitaNascondiStazioni.isNascondiEtichette() && vtl != null && vtl.isLabelVisible()) {
				double yBaseline = mapYCorretteLocalita.get(log.localita.getID()) + fm.getAscent()/3;
				double xInizio = rettangoloContenutoLocal.x - getLarghezzaBinariALato(g2) - getLarghezzaKmPoints(g2) - log.etichettaLocalitaOrarioGrafico.getRectangleTesto(g2).width/2d - 5;
				log.etichettaLocalitaOrarioGrafico.setOffset(xInizio, yBaseline);			
				log.etichettaLocalitaOrarioGrafico.disegna(g2, LabelState.STANDARD);			
			}
		}
		
		// Grid: grey lines every intervalloTaccheGrigie, then dark lines every 3600 s, both
		// counted from tempoInizio. They fall on full hours only when tempoInizio is a whole hour.
		if (this.mostraOreSopra || this.mostraOreSotto) {
			// Disegno le linee verticali del tempo
			int yPosizioneTaccheSopra = (int) rettangoloContenutoLocal.y;
			int yPosizioneTestoSopra = -DISTANZA_ORE_DA_BORDO;
			
			g2.setClip(rettangoloTacche);
			
			g2.setColor(COLORE_TACCHE_GRIGIE);
			// Disegno tacche grigie prima di tutto il resto
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheGrigie) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				g2.drawLine((int) xScalato,yPosizioneTaccheSopra,(int) xScalato, (int) (yPosizioneTaccheSopra + rettangoloContenutoLocal.height));				
			}
			
			g2.setColor(COLORE_STRUTTURA);
			
			// Disegno tacche ogni ora
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + 3600) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				g2.drawLine((int) xScalato,yPosizioneTaccheSopra,(int) xScalato, (int) (yPosizioneTaccheSopra + rettangoloContenutoLocal.height));				
			}
		}
		
		// Top scale: short and then long ticks across the area's top and bottom edges, then a
		// label at every long tick.
		if (this.mostraOreSopra) {
			// Scrivo le varie ore in alto
			int yPosizioneTaccheSopra = (int) rettangoloContenutoLocal.y;
			int yPosizioneTestoSopra = -DISTANZA_ORE_DA_BORDO;
			
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheCorte) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();						
				g2.drawLine((int) xScalato,yPosizioneTaccheSopra - SEMILUNGHEZZA_TACCHE_CORTE,(int) xScalato,yPosizioneTaccheSopra + SEMILUNGHEZZA_TACCHE_CORTE);
				g2.drawLine((int) xScalato,(int) (yPosizioneTaccheSopra + rettangoloContenutoLocal.height - SEMILUNGHEZZA_TACCHE_CORTE),(int) xScalato, (int) (yPosizioneTaccheSopra + rettangoloContenutoLocal.height + SEMILUNGHEZZA_TACCHE_CORTE));			
			}				
				
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheLunghe) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				g2.drawLine((int) xScalato,yPosizioneTaccheSopra - SEMILUNGHEZZA_TACCHE_LUNGHE,(int) xScalato,yPosizioneTaccheSopra + SEMILUNGHEZZA_TACCHE_LUNGHE);
				g2.drawLine((int) xScalato,(int) (yPosizioneTaccheSopra + rettangoloContenutoLocal.height - SEMILUNGHEZZA_TACCHE_LUNGHE),(int) xScalato, (int) (yPosizioneTaccheSopra + rettangoloContenutoLocal.height + SEMILUNGHEZZA_TACCHE_LUNGHE));			
			}
			
			g2.setClip(rettangoloTacchePiuNumeri);
			
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheLunghe) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				// Labels read "HH.MM" on full hours and ".MM" otherwise: 28800 gives "08.00" and
				// 30600 gives ".30". Hours are taken modulo 24, so times past midnight restart at
				// 00.
				int secondiARestoOra = secondo % 3600;					
				String minuti2Cifre = decimalFormatOre.format(secondiARestoOra/60);
				String tempoStringa;
				if (secondiARestoOra == 0) {
					int oraGiorno = ((secondo/3600)%24);
					String oraGiorno2Cifre = decimalFormatOre.format(oraGiorno);
					tempoStringa = oraGiorno2Cifre + "." + minuti2Cifre;;
				} else {
					tempoStringa = "." + minuti2Cifre;
				}
				FontMetrics fMet=g2.getFontMetrics();		
				int offsetSupErstraSxPullDown = fMet.stringWidth(tempoStringa);
				fMet.getAscent();
				
				// Each label is centred on its tick, 8 px above the area's top.
				scriviStringa(g2,tempoStringa, (float) xScalato - offsetSupErstraSxPullDown/2, (float) yPosizioneTaccheSopra + yPosizioneTestoSopra);
			}
			
		}
		
		
		// Bottom scale: the same ticks and labels, with labels 20 px below the bottom edge.
		if (this.mostraOreSotto) {
			// Scrivo le varie ore in basso
			int yPosizioneTaccheSotto = (int) (rettangoloContenutoLocal.y + rettangoloContenutoLocal.height);
			int yPosizioneTestoSotto = LayerContenutoOrarioGrafico.DISTANZA_ORE_DA_BORDO_INFERIORE;
			
			g2.setClip(rettangoloTacche);
			
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheCorte) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				g2.drawLine((int) xScalato,yPosizioneTaccheSotto - SEMILUNGHEZZA_TACCHE_CORTE,(int) xScalato,yPosizioneTaccheSotto + SEMILUNGHEZZA_TACCHE_CORTE);
				g2.drawLine((int) xScalato,(int) (yPosizioneTaccheSotto + rettangoloContenutoLocal.height - SEMILUNGHEZZA_TACCHE_CORTE),(int) xScalato, (int) (yPosizioneTaccheSotto + rettangoloContenutoLocal.height + SEMILUNGHEZZA_TACCHE_CORTE));			
			}				
				
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheLunghe) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				g2.drawLine((int) xScalato,yPosizioneTaccheSotto - SEMILUNGHEZZA_TACCHE_LUNGHE,(int) xScalato,yPosizioneTaccheSotto + SEMILUNGHEZZA_TACCHE_LUNGHE);
				g2.drawLine((int) xScalato,(int) (yPosizioneTaccheSotto + rettangoloContenutoLocal.height - SEMILUNGHEZZA_TACCHE_LUNGHE),(int) xScalato, (int) (yPosizioneTaccheSotto + rettangoloContenutoLocal.height + SEMILUNGHEZZA_TACCHE_LUNGHE));			
			}
			
			g2.setClip(rettangoloTacchePiuNumeri);
			
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheLunghe) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				int secondiARestoOra = secondo % 3600;
				
				String minuti2Cifre = decimalFormatOre.format(secondiARestoOra/60);
				String tempoStringa;
				if (secondiARestoOra == 0) {
					int oraGiorno = ((secondo/3600)%24);
					String oraGiorno2Cifre = decimalFormatOre.format(oraGiorno);
					tempoStringa = oraGiorno2Cifre + "." + minuti2Cifre;;
				} else {
					tempoStringa = "." + minuti2Cifre;
				}
				FontMetrics fMet=g2.getFontMetrics();		
				int offsetSupErstraSxPullDown = fMet.stringWidth(tempoStringa);
				fMet.getAscent();
				scriviStringa(g2,tempoStringa, (float) xScalato - offsetSupErstraSxPullDown/2, (float) yPosizioneTaccheSotto + yPosizioneTestoSotto);
			}
		}
		
		// Occupancy blocks: each block on a corridor arc needs a previous path entry that has an
		// arc. When exactly one direction is shown, a block is skipped if that previous arc is not
		// in the shown direction's list; when both are shown it is kept.
		if (gradiniOccupazione != null) {
			Shape clip = g2.getClip();
			Color coloreOld = g2.getColor();
			
			g2.setClip(rettangoloContenutoLocal);
			
			Map<TrenoRiferimento,Color> mapTM = new HashMap<TrenoRiferimento,Color>();
			Map<TrenoRiferimento,Area> mapTrianglesTreno = new HashMap<TrenoRiferimento,Area>();
			
			if (mostraDirezioneNormale || mostraDirezioneInversa) {
				for (ElementoBlocco eb: gradiniOccupazione) {
					if (!(listaArchiDiretti.contains(eb.idArco) || listaArchiInversi.contains(eb.idArco))) continue;
					if (eb.passaggio > 0) {
						DatiPercorsoLocalita prevDPL = interfacciaOrario.getPercorsi().getPercorsoTreno(eb.idTreno).get(eb.passaggio - 1);
						if (prevDPL != null && prevDPL.datiPercorsoArco != null) {
							int idArcoPrec = prevDPL.datiPercorsoArco.idArco;
							if ((mostraDirezioneNormale ^ mostraDirezioneInversa) && ((!listaArchiDiretti.contains(idArcoPrec) && mostraDirezioneNormale) || (!listaArchiInversi.contains(idArcoPrec) && mostraDirezioneInversa))) continue;							
						} else {
							continue;
						}
					} else {
						continue;
					}					
					// Only active trains with an allowed collection and category are drawn. Blocks
					// of one train are merged into one Area, filled at alpha 100 and outlined in
					// the block colour.
					boolean dir = listaArchiDiretti.contains(eb.idArco);
					if (interfacciaOrario.getTreni().isAttivo(eb.idTreno) && collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(eb.idTreno)) && categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(eb.idTreno))) {
						mapTM.put(eb.idTreno,eb.colore);
						Double xP = getXSecondo(eb.arcoOraDa);
						Double xE = getXSecondo(eb.arcoOraA);
						
						double ybase = getYCorrettoProvenienzaArco(mapYCorretteLocalita, eb.idArco);
								
						// The vertical span starts at the arc's origin edge and adds progressive
						// times scalaYArchi times the y scale: downward on direct arcs, upward on
						// inverse ones. Negating progressivaA and progressivaDa keeps the
						// rectangle's height positive on inverse arcs.
						Double yPS = ybase + ((dir ? eb.progressivaDa : -1 * eb.progressivaA) * scalaYArchi * getTransform().getScaleY());
						Double yPE = ybase + ((dir ? eb.progressivaA : -1 * eb.progressivaDa) * scalaYArchi * getTransform().getScaleY());
						
						Point2D pS = at.transform(new Point2D.Double(xP,0d),null);
						Point2D pE = at.transform(new Point2D.Double(xE,0d),null);
						
						Rectangle2D.Double r = new Rectangle2D.Double(pS.getX(),yPS,pE.getX() - pS.getX(),yPE - yPS);
						
						if (mapTrianglesTreno.containsKey(eb.idTreno)) {
							Area execArea = mapTrianglesTreno.get(eb.idTreno);
							execArea.add(new Area(r));
						} else {
							Area a = new Area(r);
							mapTrianglesTreno.put(eb.idTreno, a);
						}
					}
				}				
			}
			// The colour recorded last for a train is used for all of its blocks.
			for (Map.Entry<TrenoRiferimento,Area> ml: mapTrianglesTreno.entrySet()) {
				TrenoRiferimento di = ml.getKey();
				Area a = ml.getValue();				
				Color ct = mapTM.get(di);
				g2.setColor(new Color(ct.getRed(),ct.getGreen(),ct.getBlue(),100));
				g2.fill(a);
				g2.setColor(ct);
				g2.draw(a);				
			}

			g2.setColor(coloreOld);
			g2.setClip(clip);
		}

		// Trace points are kept only when the previous path entry's arc is in a shown direction's
		// list, the train is active, and its collection and category are allowed.
		if (traccia != null) {
			Shape clip = g2.getClip();
			Color coloreOld = g2.getColor();
			
			g2.setClip(rettangoloContenutoLocal);
			
			if (mostraDirezioneNormale || mostraDirezioneInversa) {
				for (ElementoPunto eb: traccia) {
					if (eb.passaggio > 0) {
						DatiPercorsoLocalita prevDPL = interfacciaOrario.getPercorsi().getPercorsoTreno(eb.idTreno).get(eb.passaggio - 1);
						if (prevDPL != null && prevDPL.datiPercorsoArco != null) {
							int idArcoFuturo = prevDPL.datiPercorsoArco.idArco;
							boolean cb1 = mostraDirezioneNormale && listaArchiDiretti.contains(idArcoFuturo);
							boolean cb2 = mostraDirezioneInversa && listaArchiInversi.contains(idArcoFuturo);
							if (!(cb1 || cb2)) continue;							
						} else {
							continue;
						}
					} else {
						continue;
					}
					boolean dir = listaArchiDiretti.contains(eb.idArco);
					if (interfacciaOrario.getTreni().isAttivo(eb.idTreno) && collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(eb.idTreno)) && categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(eb.idTreno))) {						
						Double yVerticeNormale = getYCorrettoProvenienzaArco(mapYCorretteLocalita, eb.idArco);
						Double yVerticeInverso = getYCorrettoDestinazioneArco(mapYCorretteLocalita, eb.idArco);
						if (yVerticeNormale != null && yVerticeInverso != null) {
							Double x = getXSecondo(eb.arcoOra);
							Point2D p = at.transform(new Point2D.Double(x,0d),null);
							
							// Linear interpolation between the arc's origin and destination edges
							// by percentualeArco, 0 at the origin and 1 at the destination. The
							// dot's top-left corner is at that point.
							Double y = (yVerticeNormale + eb.percentualeArco * (yVerticeInverso - yVerticeNormale));
							
							g2.setColor(eb.colore);
							g2.fill(new Ellipse2D.Double(p.getX(),y,eb.dimensione,eb.dimensione));
						}	
					}
				}				
				g2.setColor(coloreOld);
				g2.setClip(clip);
			}
		}

		// Conflict circles: the arc must be a corridor arc in a shown direction, and both trains
		// must pass the collection and category filters.
		if (conflitti != null) {
			Shape clip = g2.getClip();
			Color coloreOld = g2.getColor();
			Stroke sOld = g2.getStroke();
			
			g2.setClip(rettangoloContenutoLocal);
			for (ElementoCerchio ce: conflitti) {
				if (!(listaArchiDiretti.contains(ce.getIdArco()) || listaArchiInversi.contains(ce.getIdArco()))) continue;
				boolean dir = listaArchiDiretti.contains(ce.getIdArco());
				if (dir && !mostraDirezioneNormale) continue;
				if (!dir && !mostraDirezioneInversa) continue;
				if (!(collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(ce.getIdTreno1())) && collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(ce.getIdTreno2())))) continue;
				if (!(categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(ce.getIdTreno1())) && categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(ce.getIdTreno2())))) continue;

				double yin = getYCorrettoProvenienzaArco(mapYCorretteLocalita, ce.getIdArco());
				Double x = getXSecondo(ce.getArcoOra());
				Point2D p = at.transform(new Point2D.Double(x,0d),null);

				Double y = (yin + (dir ? ce.getProgressiva() : -1d *  ce.getProgressiva()) * getTransform().getScaleY());
				
				// The circle has diameter getDiametro() / 2 and is centred on the point, hence a
				// radius of a quarter of the diameter.
				float raggio = ce.getDiametro() / 4f;
				
				g2.setColor(ce.getColore());		
				g2.setStroke(new BasicStroke(ce.getSpessore()));
				g2.draw(new Ellipse2D.Double(p.getX() - raggio,y - raggio,ce.getDiametro() / 2f,ce.getDiametro() / 2f));
			}
			
			g2.setColor(coloreOld);
			g2.setClip(clip);
			g2.setStroke(sOld);
		}

		// disegno tutte le linee
		TreeMap<TrenoRiferimento,TreeSet<ElementoPercorsoArcoAssoluto>> mapElementiPercorso = new TreeMap<TrenoRiferimento,TreeSet<ElementoPercorsoArcoAssoluto>>();
		
		g2.setClip(rettangoloContenutoLocal);
		
		GeneralPath gp = null;
		MultiColorPainter mcp = null;
		String HID = null;
		Map<String,Point2D.Double> mapDescrittorePunto = new HashMap<String,Point2D.Double>();
		HashMap<String,Float> mapOccupazioneAreaEtichette = new HashMap<String,Float>();
		Map<String,Double> mapEtichettaAngolo = new HashMap<String,Double>();
		Map<String,GeneralPath> mapPath = new HashMap<String,GeneralPath>();
		
		// Every train's shape is cleared before rebuilding. Unselected trains also lose their
		// selectors, while selected ones keep them so they can be moved to the new coordinates.
		for (TrenoOrarioGrafico tg : mapTrenoOrarioGrafico.values()) {
			tg.clearShape();
			if (getOggettiSelezionati().contains(tg)) continue;
			tg.selettoriArchi.clear();
			tg.selettoriLocalita.clear();			
		}

		StationStop stopPrecedente = null;

		// Both maps are rebuilt from the stops drawn in this paint.
		mapDescrittoreTreno = new HashMap<String,TrenoRiferimento>();
		mapTrenoDescrittori = new HashMap<TrenoRiferimento,Set<String>>();
		
		// Walks the stops in set order, growing one path per train-day descriptor. HID is the
		// descriptor of the path in progress and stopPrecedente the last stop added to it.
		for (StationStop stop: percorsi) {
			Integer binario = stop.platform;
			
			// Without a platform, the first possible track from the station's lookup is used for
			// drawing.
			if (binario == null)  {
				PlatformLookup mrs = getMatriciStazione(stop.station);
				if (mrs != null) {
					LinkedList<Integer> binari = mrs.getBinariPossibili(stop.sequence, stop.arc, stop.passageType, false);
					if (binari != null && !binari.isEmpty()) binario = binari.get(0);					
				}
			}
			
			// With the normal direction hidden, stops on direct arcs are skipped unless they also
			// touch an inverse arc and that direction is shown. With inverse hidden, any stop
			// touching an inverse arc is skipped.
			if (!mostraDirezioneNormale && (listaArchiDiretti.contains(stop.sequence) || listaArchiDiretti.contains(stop.arc))) {
				if (!mostraDirezioneInversa || !(listaArchiInversi.contains(stop.sequence) || listaArchiInversi.contains(stop.arc))) {
					continue;
				}
			}
			if (!mostraDirezioneInversa && (listaArchiInversi.contains(stop.sequence) || listaArchiInversi.contains(stop.arc))) continue;
			if (!(collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(stop.train)) && categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(stop.train)))) continue;
			
			// Stops at localities outside the corridor are not drawn.
			if (!mapLocalitaOrarioGrafico.containsKey(stop.station)) {
				continue;
			}
				
			String IDStringa = getDescrittoreIDTrenoGiornata(stop);
			mapDescrittoreTreno.put(IDStringa, stop.train);				
			if (!mapTrenoDescrittori.containsKey(stop.train)) {
				Set<String> s = new HashSet<String>();
				mapTrenoDescrittori.put(stop.train, s);
			}
			mapTrenoDescrittori.get(stop.train).add(IDStringa);
			
			// A new descriptor closes the previous path. The path is stored, its
			// TrenoOrarioGrafico is created and filed under its collection name if missing, and
			// the path and colour painter are handed to it; then a new empty path starts.
			if (!getDescrittoreIDTrenoGiornata(stop).equals(HID)) {
				if (gp != null) {
					mapPath.put(HID, gp);
					TrenoRiferimento treno = mapDescrittoreTreno.get(HID);
					if (!mapTrenoOrarioGrafico.containsKey(treno)) {
						TrenoOrarioGrafico tog = new TrenoOrarioGrafico(this,treno);
						mapTrenoOrarioGrafico.put(treno,tog);
						
						treniPerCollezione.computeIfAbsent(getNomeCollezioneTreno(treno), k -> new ArrayList<TrenoOrarioGrafico>()).add(tog);
					}						
					mapTrenoOrarioGrafico.get(treno).addPath(HID, gp);
					mapTrenoOrarioGrafico.get(treno).addMultiColorPainter(HID, mcp);					
				}
				
				gp = new GeneralPath();
				mcp = new MultiColorPainter();
				stopPrecedente = null;
			}
			
			// Calcoliamo le coordinate per arrivo o partenza
			Double yArrivoCorretto = getYCorrettoArrivoLocalita(mapYCorretteLocalita, stop);
			// Pixel y values come from band edges and are null at an origin or terminus. x values
			// are model x and are null without the matching time.
			Double xArrivoCorretto = getXArrivoLocalita(stop);
			Double yPartenzaCorretto = getYCorrettoPartenzaLocalita(mapYCorretteLocalita, stop);
			Double xPartenzaCorretto = getXPartenzaLocalita(stop);
	
			
			// Minute labels: the arrival goes above the line (-5) when the stop touches a direct
			// arc and below (+15) otherwise. The departure is right-aligned on the opposite side
			// and is omitted when it equals the arrival.
			if (disegnaOreArrivoPartenza && disegnaPianificato) {
				if (stop.absoluteArrival != null) {
					if (xArrivoCorretto != null && yArrivoCorretto != null) {
						if (listaArchiDiretti.contains(stop.sequence) || listaArchiDiretti.contains(stop.arc) ) {
							scriviStringa(g2,formatOra(stop.absoluteArrival),
								(int) at.transform(new Point2D.Double(xArrivoCorretto,0d),null).getX(),(yArrivoCorretto - 5),false);
						} else {
							scriviStringa(g2,formatOra(stop.absoluteArrival),
								(int) at.transform(new Point2D.Double(xArrivoCorretto,0d),null).getX(),yArrivoCorretto + 15,false);
							
						}
					}
				}
								
				if (stop.absoluteDeparture != null && !stop.absoluteDeparture.equals(stop.absoluteArrival)) {
					if (xPartenzaCorretto != null && yPartenzaCorretto != null) {
						if (listaArchiDiretti.contains(stop.arc) || listaArchiDiretti.contains(stop.sequence)) {
							scriviStringa(g2,formatOra(stop.absoluteDeparture),
									(int) at.transform(new Point2D.Double(xPartenzaCorretto,0d),null).getX(),yPartenzaCorretto.floatValue() + 15f,true);
						} else {
							scriviStringa(g2,formatOra(stop.absoluteDeparture),
									(int) at.transform(new Point2D.Double(xPartenzaCorretto,0d),null).getX(),yPartenzaCorretto.floatValue() - 5f,true);							
						}
					}
				}
			}
			// Tracciamo il percorso 
			if (xArrivoCorretto != null && yArrivoCorretto != null) {
				// Arrival point. A stop whose incoming arc is outside the corridor is not joined
				// to the previous point.
				Point2D pMethod = at.transform(new Point2D.Double(xArrivoCorretto,0d),null);
				Point2D.Double p = new Point2D.Double(pMethod.getX(),yArrivoCorretto);
				
				boolean visibile = true;
				
				if (stop.sequence != null) {
					visibile = listaArchiDiretti.contains(stop.sequence) || listaArchiInversi.contains(stop.sequence);
				}
				
				// On the same path and visible: draw the segment from the previous point, place
				// the label, add an arc selector at the segment's midpoint for a selected train,
				// draw running-time allowances and record the segment.
				if (getDescrittoreIDTrenoGiornata(stop).equals(HID) && visibile) {
					Point2D.Double k = new Point2D.Double(p.getX(),yArrivoCorretto);
					
					generaPosizioneEtichettaTrenoSeNonFatta(g2,mapDescrittorePunto,mapOccupazioneAreaEtichette,mapEtichettaAngolo,HID,gp.getCurrentPoint(),k);
					
					TrenoRiferimento treno = mapDescrittoreTreno.get(HID);
					
					TrenoOrarioGrafico tog = mapTrenoOrarioGrafico.getOrDefault(treno,null);
					
					if (mostraSelettoriArchi(g2)) {											
						if (tog != null && getOggettiSelezionati().contains(tog)) {
							Point2D.Double pMedio = new Point2D.Double((gp.getCurrentPoint().getX() + k.getX()) / 2d,(gp.getCurrentPoint().getY() + k.getY()) / 2d);
							// Selectors are keyed by stop, so an existing one is only moved.
							if (!tog.selettoriArchi.containsKey(stop)) {
								tog.selettoriArchi.put(stop,new SelettoreArcoOrarioGrafico(this,stopPrecedente,stop,pMedio));	
							} else {
								tog.selettoriArchi.get(stop).setCoordinate(pMedio.x, pMedio.y);
							}								
						}
					}
					
					if (this.mostraTempiSostaEPercorrenza) {
						disegnaTempiPercorrenza(g2, gp.getCurrentPoint(), k, stop, at);
					}
					
					gp.lineTo(k.getX(), k.getY());
					
					if (!mapElementiPercorso.containsKey(stop.train)) {
						TreeSet<ElementoPercorsoArcoAssoluto> ts = new TreeSet<ElementoPercorsoArcoAssoluto>();
						mapElementiPercorso.put(stop.train, ts);
					}
					ElementoPercorsoArcoAssoluto elementoPercorso = new ElementoPercorsoArcoAssoluto(stopPrecedente,stop,null);
					mapElementiPercorso.get(stop.train).add(elementoPercorso);
					mcp.addDivisione(k.getX(), getColoreDatiPercorso(stop));
					
					
				} else {
					// Otherwise the path restarts here. It is a plain move at an origin, a
					// terminus or a corridor arrival; when the train comes from outside the
					// corridor and leaves by a corridor arc, an entering stub is drawn, from above
					// for direct arcs and from below for inverse ones.
					if (stop.arc == null || stop.sequence == null) {
						gp.moveTo(p.getX(), p.getY());
					} else if (listaArchiDiretti.contains(stop.sequence) || listaArchiInversi.contains(stop.sequence)) {
						gp.moveTo(p.getX(), p.getY());						
					} else {
						DatiArco da = mapArchi.get(stop.arc);
						if (listaArchiDiretti.contains(stop.arc)) {
							aggiungiGambettaEntranteAPath(gp,true,p);
						} else if (listaArchiInversi.contains(stop.arc)) {
							aggiungiGambettaEntranteAPath(gp,false,p);
						} else {
							gp.moveTo(p.getX(), p.getY());	
						}
					}
				}				
			} else if (xPartenzaCorretto != null && yPartenzaCorretto != null){
				// With no arrival time, the departure point starts or continues the path without a
				// drawn segment.
				Point2D pMethod = at.transform(new Point2D.Double(xPartenzaCorretto,0d),null);
				Point2D.Double p = new Point2D.Double(pMethod.getX(),yPartenzaCorretto);
				if (getDescrittoreIDTrenoGiornata(stop).equals(HID)) {
					Point2D.Double k = new Point2D.Double(p.getX(),yPartenzaCorretto);

					generaPosizioneEtichettaTrenoSeNonFatta(g2,mapDescrittorePunto,mapOccupazioneAreaEtichette,mapEtichettaAngolo,HID,gp.getCurrentPoint(),k);
					gp.moveTo(k.getX(), k.getY());	
				} else {
					gp.moveTo(p.getX(),p.getY());
				}
			}
			
			// Adesso tracciamo il percorso per le localita rappresentate da un unico binario
			if (mapLocalitaOrarioGrafico.get(stop.station).getAltezzaTempoReale() < 0.0001) {
				// Localities with a collapsed band (under 0.0001 px) get a line straight to the
				// departure point.
				if (xPartenzaCorretto != null && yPartenzaCorretto != null) {
					Point2D pMethod = at.transform(new Point2D.Double(xPartenzaCorretto,yPartenzaCorretto),null);
					Point2D.Double p = new Point2D.Double(pMethod.getX(),yPartenzaCorretto);
	
					gp.lineTo(p.getX(), p.getY());
					mcp.addDivisione(p.getX(), getColoreDatiPercorso(stop));
				}
			
			} else if (binario != null && isBinarioPermesso(binario)) {
				// Expanded station with an allowed track: the path drops to the track row at
				// arrival time, clamped to the band's bottom, runs along it to departure time,
				// then goes to the departure edge. Without an arrival time it starts on the track
				// row.
				double yInizioBinari = mapYCorretteLocalita.get(stop.station);
				double deltaYBinari = mapLocalitaOrarioGrafico.get(stop.station).getAltezzaTempoReale();
				if (xArrivoCorretto != null && yArrivoCorretto != null) {
					Point2D pMethodA = at.transform(new Point2D.Double(xArrivoCorretto,0d),null);					
					if (stop.absoluteArrival != null) {
						gp.lineTo(pMethodA.getX(), Math.min(getYCorrettoBinario(mapYCorretteLocalita, stop.station, binario),yInizioBinari + deltaYBinari));
						mcp.addDivisione(pMethodA.getX(), getColoreDatiPercorso(stop));
					} else {
						gp.moveTo(pMethodA.getX(), Math.min(getYCorrettoBinario(mapYCorretteLocalita, stop.station, binario),yInizioBinari + deltaYBinari));
					}
				} else {						
					Point2D pMethodA = at.transform(new Point2D.Double(xPartenzaCorretto,yPartenzaCorretto),null);
					gp.moveTo(pMethodA.getX(), Math.min(getYCorrettoBinario(mapYCorretteLocalita, stop.station, binario),yInizioBinari + deltaYBinari));
				}
				if (xArrivoCorretto != null && yArrivoCorretto != null && xPartenzaCorretto != null && yPartenzaCorretto != null) {
					Point2D pMethodA = at.transform(new Point2D.Double(xPartenzaCorretto,yPartenzaCorretto),null);
					gp.lineTo(pMethodA.getX(), Math.min(getYCorrettoBinario(mapYCorretteLocalita, stop.station, binario),yInizioBinari + deltaYBinari));
					mcp.addDivisione(pMethodA.getX(), getColoreDatiPercorso(stop));
					
				}
				if (xPartenzaCorretto != null && yPartenzaCorretto != null) {
					Point2D pMethodP = at.transform(new Point2D.Double(xPartenzaCorretto,yPartenzaCorretto),null);
					pMethodP.setLocation(pMethodP.getX(), yPartenzaCorretto);
					if (stop.absoluteDeparture != null) {
						gp.lineTo(pMethodP.getX(), pMethodP.getY());
						mcp.addDivisione(pMethodP.getX(), getColoreDatiPercorso(stop));
					}
				}
			} else {
				// Other localities get a straight line from arrival to the departure edge, only
				// when both times exist.
				if (stop.absoluteArrival != null && stop.absoluteDeparture != null) {
					if (xPartenzaCorretto != null && yPartenzaCorretto != null) {
						Point2D pMethod = at.transform(new Point2D.Double(xPartenzaCorretto,yPartenzaCorretto),null);
						pMethod.setLocation(pMethod.getX(), yPartenzaCorretto);
						gp.lineTo(pMethod.getX(), pMethod.getY());
						mcp.addDivisione(pMethod.getX(), getColoreDatiPercorso(stop));
					}
				}
			}
			
			// Tracciamo il percorso di partenza
			if (xPartenzaCorretto != null && yPartenzaCorretto != null && stop.arc != null && stop.sequence != null) {
				// Leaving the corridor after arriving on it draws an outgoing stub: downward after
				// a direct arc and upward after an inverse one.
				Point2D pMethod = at.transform(new Point2D.Double(xPartenzaCorretto,0d),null);
				Point2D.Double k = new Point2D.Double(pMethod.getX(),yPartenzaCorretto);
				
				if (!listaArchiDiretti.contains(stop.arc) && !listaArchiInversi.contains(stop.arc)) {
					if (listaArchiDiretti.contains(stop.sequence)) {
						aggiungiGambettaUscenteAPath(gp,false,k);
					} else if (listaArchiInversi.contains(stop.sequence)) {
						aggiungiGambettaUscenteAPath(gp,true,k);
					}
				}
			}			
			
			TrenoRiferimento treno = mapDescrittoreTreno.get(getDescrittoreIDTrenoGiornata(stop));
			
			TrenoOrarioGrafico tog = mapTrenoOrarioGrafico.getOrDefault(treno,null);
			
			// Selected trains get a stop selector where both times exist; a missing point is
			// replaced by the other one.
			if (tog != null && getOggettiSelezionati().contains(tog)) {
				if (stop != null) {					
					if (stop.absoluteArrival != null && stop.absoluteDeparture != null) {						
						Point2D pArrivo = null;
						if (stop.absoluteArrival != null) {							
							if (xArrivoCorretto != null && yArrivoCorretto != null) {
								pArrivo = at.transform(new Point2D.Double(xArrivoCorretto,yArrivoCorretto),null);
								pArrivo.setLocation(pArrivo.getX(), yArrivoCorretto);								
							}
						}
						Point2D pPartenza = null;
						if (stop.absoluteDeparture != null) {
							if (xPartenzaCorretto != null && yPartenzaCorretto != null) {
								pPartenza = at.transform(new Point2D.Double(xPartenzaCorretto,yPartenzaCorretto),null);
								pPartenza.setLocation(pPartenza.getX(), yPartenzaCorretto);								
							}
						}
						
						if (pArrivo == null) {
							pArrivo = pPartenza;
						}
						if (pPartenza == null) {
							pPartenza = pArrivo;
						}
					
						Point2D.Double pMedio = calculatePosizioneSelettoreLocalita(stop, binario, xArrivoCorretto, yArrivoCorretto, xPartenzaCorretto, yPartenzaCorretto, mapYCorretteLocalita, pArrivo, pPartenza);				
						
						if (!tog.selettoriLocalita.containsKey(stop)) {
							DatiLocalita ld = interfacciaOrario.getRete().getMapLocalita().get(stop.station);
							// effCasuale marks a station that has tracks but for which no platform
							// was found.
							boolean effCasuale = ld.getTipo().isStazione() && !interfacciaOrario.getRete().getBinariLocalita(stop.station).isEmpty() && binario == null; 
							tog.selettoriLocalita.put(stop,new SelettoreLocalitaOrarioGrafico(this,stop,pMedio,effCasuale,stop.passageType.isTransito()));	
						} else {
							tog.selettoriLocalita.get(stop).setCoordinate(pMedio.x, pMedio.y);
						}							
						
						// Adesso disegno, se richiesto, anche i tempi di sosta
						if (this.mostraTempiSostaEPercorrenza) {
							// Dwell allowances are drawn at the departure point.
							disegnaTempiSosta(g2, pPartenza, stop, at);
						} 
					}					
				}	
			}	
			
			HID = getDescrittoreIDTrenoGiornata(stop);
			stopPrecedente = stop;
		}
		
		// Se c'è rimasto il path dell'ultimo treno lo aggiungiamo a mapPath
		if (gp != null) {
			// The last path is flushed after the loop, the same way each earlier one was flushed
			// on a descriptor change. gp is null only when no stop passed the filters.
			TrenoRiferimento treno = mapDescrittoreTreno.get(HID);
			if (!mapTrenoOrarioGrafico.containsKey(treno)) {
				TrenoOrarioGrafico tog = new TrenoOrarioGrafico(this,treno);;
				mapTrenoOrarioGrafico.put(treno,tog);
				
				treniPerCollezione.computeIfAbsent(getNomeCollezioneTreno(treno), k -> new ArrayList<TrenoOrarioGrafico>()).add(tog);
			}				
			mapPath.put(HID, gp);
			mapTrenoOrarioGrafico.get(treno).addPath(HID, gp);
			mapTrenoOrarioGrafico.get(treno).addMultiColorPainter(HID, mcp);
			
		}
		

		
		// Hook for subclasses, called after paths are built; it receives the locality y map and
		// the drawn segments per train.
		disegnaElementiAggiuntivi(g2, mapYCorretteLocalita, mapElementiPercorso);
		
		g2.setColor(COLORE_STRUTTURA);
		g2.setClip(rettangoloContenutoLocal);
		
		// Tacche sulle linee delle localita
		for (LocalitaOrarioGrafico log: listaLocalitaOrarioGrafico) {
			VisualizzazioneTipoDiLocalita vtl = getVisualizzazioneTipoDiLocalita(log.localita.getTipo());

			// Ticks along each shown locality line, drawn with the line type's tick stroke.
			if (!modalitaNascondiStazioni.isNascondiLinee() && vtl != null && vtl.getTipoLinea() != TipoLineaOrarioGrafico.NONE) {
				Stroke os = g2.getStroke();
				g2.setStroke(vtl.getTipoLinea().getStrokeTacche());
				
				double yVera = mapYCorretteLocalita.get(log.localita.getID());
				
				for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheCorte) {
					double xReale = getXSecondo(secondo);
					Point2D p3 = at.transform(new Point2D.Double(xReale,0),null);
					p3.setLocation(p3.getX(), yVera);
					g2.drawLine((int) p3.getX(),(int) p3.getY()-SEMILUNGHEZZA_TACCHE_CORTE,(int) p3.getX(),(int) p3.getY()+SEMILUNGHEZZA_TACCHE_CORTE);
				}				
					
				for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheLunghe) {
					double xReale = getXSecondo(secondo);
					Point2D p3 = at.transform(new Point2D.Double(xReale,0),null);
					p3.setLocation(p3.getX(), yVera);
					g2.drawLine((int) p3.getX(),(int) p3.getY()-SEMILUNGHEZZA_TACCHE_LUNGHE,(int) p3.getX(),(int) p3.getY()+SEMILUNGHEZZA_TACCHE_LUNGHE);
				}
				
				g2.setStroke(os);
			}
		}
		
		g2.setClip(rettangoloContenutoLocal);
		g2.setColor(COLORE_STRUTTURA);
		// log2 tracks the previous shown locality, for interdistance texts.
		LocalitaOrarioGrafico log2 = null;
		
		if (!listaLocalitaOrarioGrafico.isEmpty()) {
			log2 = listaLocalitaOrarioGrafico.getFirst();
		}

		int metaA = fm.getAscent()/2;
		
		// Adesso disegno le identificazioni delle localita grafiche
		Rectangle2D.Double rettangoloMargineMetaLinea = new Rectangle2D.Double(rettangoloMargineLinee.x,rettangoloMargineLinee.y - metaA,rettangoloMargineLinee.width,rettangoloMargineLinee.height + 3 * metaA);
		
		// Locality lines with their decorations; names were drawn earlier.
		for (LocalitaOrarioGrafico log: listaLocalitaOrarioGrafico) {
			VisualizzazioneTipoDiLocalita vtl = getVisualizzazioneTipoDiLocalita(log.localita.getTipo());

			if (vtl != null && vtl.getTipoLinea() != TipoLineaOrarioGrafico.NONE && !modalitaNascondiStazioni.isNascondiLinee()) {
				double yVera = mapYCorretteLocalita.get(log.localita.getID());
				
				Stroke sOld = g2.getStroke();
				g2.setStroke(vtl.getTipoLinea().getStroke());
				g2.drawLine((int) rettangoloContenutoLocal.x,(int) yVera, (int) (rettangoloContenutoLocal.x + rettangoloContenutoLocal.width),(int) yVera);
				g2.setStroke(sOld);
				
				// The locality draws itself with its origin at the line's left end.
				g2.translate((int) rettangoloContenutoLocal.x,yVera);
				log.disegna(g2,LabelState.STANDARD);
				g2.translate(-(int) rettangoloContenutoLocal.x,-yVera);
				
				// Km texts sit left of the area, so the clip is widened to full width plus half an
				// ascent beyond the area.
				g2.setClip(rettangoloMargineMetaLinea);
				
				// Km point: the value in km with one decimal, right-aligned 4 px left of the area
				// and centred on the line.
				if (mostraKmPoints && getKmPointLocalita(log.localita.getID()) != null) {
					int km = getKmPointLocalita(log.localita.getID());
					FontMetrics fM = g2.getFontMetrics();
					String kmS = decimalFormatDistanze.format(km/1000d);
					int lar = fM.stringWidth(kmS);
					scriviStringa(g2, kmS, (int) rettangoloContenutoLocal.x - lar - 4,(int) yVera + fM.getAscent()/2);
				} else if (mostraInterdistanze) {
					// Interdistances: short grey marks at the top and bottom of the locality's
					// band. From the second shown locality on, the distance to the previous one is
					// written midway between their lines.
					g2.setColor(COLORE_LINEE_INTERDISTANZE);
					g2.drawLine((int) rettangoloContenutoLocal.x - 20,(int) Math.round(yVera), (int) rettangoloContenutoLocal.x,(int) Math.round(yVera));
					double hbl = log.getAltezzaTempoReale();
					g2.drawLine((int) rettangoloContenutoLocal.x - 20,(int) Math.round(yVera + hbl), (int) rettangoloContenutoLocal.x,(int) Math.round(yVera + hbl));
					g2.setColor(COLORE_STRUTTURA);
					if (log != log2) {
						FontMetrics fM = g2.getFontMetrics();
						String kmS = decimalFormatDistanze.format(getInterdistanza(log2.localita.getID(), log.localita.getID()) / 1000d);
						int lar = fM.stringWidth(kmS);
						double yM = (mapYCorretteLocalita.get(log2.localita.getID()) + mapYCorretteLocalita.get(log.localita.getID())) / 2d;
						scriviStringa(g2, kmS, (int) rettangoloContenutoLocal.x - lar - 4,(int) yM + fM.getAscent()/2);
					}										
				}
				g2.setClip(rettangoloContenutoLocal);
				log2 = log;
			}
		}
		
		// Disegno i treni per collezione, in ordine decrescente
		if (disegnaPianificato) {
			// Trains are drawn by collection in descending name order, so collections earlier in
			// name order end up on top. A train is highlighted when hovered directly or through a
			// multi-train element that contains it; selection takes priority over highlighting.
			for (List<TrenoOrarioGrafico> ltog: treniPerCollezione.descendingMap().values()) {
				for (TrenoOrarioGrafico tog: ltog) {					
					boolean evidenziato = getOggettiHover().contains(tog);
					
					if (!evidenziato) {
						for (GraphicObject o: getOggettiHover()) {
							if (o instanceof ElementoGraficoTreniMultipli) {
								ElementoGraficoTreniMultipli eg = (ElementoGraficoTreniMultipli) o;
								if (eg.getSetIdTreno().contains(tog.idTreno)) {
									evidenziato = true;
									break;
								}
							}
						}
					}
								
					tog.disegna(g2, getOggettiSelezionati().contains(tog) ? LabelState.SELEZIONATO : evidenziato ? LabelState.EVIDENZIATO : LabelState.STANDARD);
				}
			}
			g2.setClip(clipOriginale);
			g2.setTransform(trasformataVuota);
		}

		Shape clip2 = g2.getClip();
		
		// Clip sul rettangolo del contenuto per scrivere le etichette dei treni
		if (disegnaPianificato) {
			g2.setClip(rettangoloContenuto);
			g2.setTransform(trasformataVuota);
			// Positions are prepared for every placed label so that hover drawing can use them,
			// but labels are painted here only in the always-visible mode.
			if (visualizzazioneEtichettaTreno.isVisibile()) {
				for (Map.Entry<String,Point2D.Double> m: mapDescrittorePunto.entrySet()) {
					EtichettaTrenoOrarioGrafico eZ = mapDescrittoreEtichetta.get(m.getKey());
					preparaEtichettaTreno(g2,eZ,(posizioneEtichettaTreno.equals(PosizioneEtichettaTreno.ORIZZONTALE) ? 0d : (double) mapEtichettaAngolo.get(m.getKey())),m.getValue());
					if (eZ != null && eZ.isVisibile() && visualizzazioneEtichettaTreno.isSempre()) {
						eZ.disegna(g2,LabelState.STANDARD);
					}					
				}
			}

		}
		
		g2.setClip(clip2);

		// Final hook for subclasses, drawn over everything.
		disegnaAllaFine(g2, mapYCorretteLocalita);
		g2.setClip(clipOriginale);
		g2.setColor(coloreOriginaleGrafica);
		// at is the layer transform, restored as it was on entry.
		g2.setTransform(at);	
	}
}
