package com.cymelia.orarioGrafico;

import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.grafica.animazione.Tween;
import com.cymelia.fondamentali.grafica.animazione.Timeline;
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

public class LayerContenutoOrarioGrafico extends GraphicLayer implements TrenoScheduleListener {
    protected LayerOrarioGrafico layerOrarioGrafico;
    private LinkedList<Integer> listaArchiDiretti;
    private LinkedList<Integer> listaArchiInversi;
    private Map<Integer, DatiArco> mapArchi;
    protected LinkedList<LocalitaOrarioGrafico> listaLocalitaOrarioGrafico;
    private LinkedList<Integer> listaKmPointsLocalita;
    private LinkedList<Integer> listaDistanzeLocalita;
    private TreeSet<StationStop> percorsi;
    protected int tempoInizio;
    protected int secondiDurata;
    private int scalaYArchi = 1;
    protected int scalaX = 1;
    private Map<Integer, LocalitaOrarioGrafico> mapLocalitaOrarioGrafico;
    private IDatiTipoCodice tipoCodice = null;
    private static int INTERVALLO_TACCHE_CORTE_DEFAULT = 60;
    private static int INTERVALLO_TACCHE_LUNGHE_DEFAULT = 300;
    private static int INTERVALLO_TACCHE_GRIGIE_DEFAULT = 3600;
    private static double LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_X = 10.0;
    private static double LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y = 6.0;
    private static double SEMIINTERDISTANZA_ARCHI_BINARI_A_LATO = 2.0;
    private static double SEMIINTERDISTANZA_BINARI_A_LATO = 5.0;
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
    protected TimetableInterface interfacciaOrario;
    protected InterfacciaTreni interfacciaTreni;
    private Map<String, EtichettaTrenoOrarioGrafico> mapDescrittoreEtichetta;
    private LinkedList<Boolean> listaArchiDirettiIsFSB;
    private boolean primoAggiornamentoZoom = true;
    Rectangle2D.Double rettangoloContenuto = null;
    private boolean forzaZoomDueAssi = true;
    private Collection<VisualizzazioneTipoDiLocalita> tipiLocalitaPermessi = new HashSet<>();
    private ModalitaNascondiStazioni modalitaNascondiStazioni = ModalitaNascondiStazioni.NESSUNO;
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
    private Double larghezzaKmPoints;
    private Double larghezzaNomiBinari;
    private LocalitaOrarioGrafico localitaOrarioGraficoAnimata = null;
    Timeline manager;
    private Animator animator;
    private Map<String, TrenoRiferimento> mapDescrittoreTreno = new HashMap<>();
    private Map<TrenoRiferimento, Set<String>> mapTrenoDescrittori = new HashMap<>();
    private Map<TrenoRiferimento, TrenoOrarioGrafico> mapTrenoOrarioGrafico = new HashMap<>();
    private TreeMap<String, List<TrenoOrarioGrafico>> treniPerCollezione = new TreeMap<>();
    private int shift;
    private Double larghezzaBinariALato = null;
    private Double larghezzaNomiLocalita = null;
    private Map<Integer, Map<Integer, DatiArco>> mapLocalitaArchi;
    private Map<Integer, Map<Integer, DatiArcoLocalita>> mapLocalitaArchiLocalita;
    private Map<Integer, PlatformLookup> mapMatriciStazione;
    private Map<Integer, Boolean> mapLocalitaLayoutCompleto;
    private Stroke strokeLineeSingole = new BasicStroke(1.0F);
    private Stroke strokeLineeMultiple = new BasicStroke(2.0F);
    private Stroke strokeBinariSingoli = new BasicStroke(1.0F);
    private Stroke strokeBinariMultipli = new BasicStroke(2.0F);
    private Map<Integer, Map<Integer, Integer>> mapLocalitaArchiPosizioneBinariDritte;
    private Color COLORE_STAZIONE_SENZA_DRITTA = new Color(200, 200, 200);
    private Color COLORE_LOCALITA_LAYOUT_INCOMPLETO = new Color(224, 133, 135);
    private int LARGHEZZA_LOCALITA_BINARI_A_LATO = 22;
    private int ALTEZZA_LOCALITA_BINARI_A_LATO = 12;
    private int LUNGHEZZA_BINARI_A_LATO = 8;
    private int ALTEZZA_ARCO_LINEE_A_LATO = 20;
    private int LARGHEZZA_ARCO_LINEE_A_LATO = 12;
    private int DISTANZA_LINEE_A_LATO_DA_CENTRO_X = 6;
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
    private boolean disabilitaEventoSelezione = false;
    private Set<TrenoRiferimento> treniSelezionati = new HashSet<>();
    private Float spessorePianificatoFisso = null;
    private boolean isFiltroTreniAttivo = false;
    private GraphicalStopTimeEditor gste = null;
    protected TrainNumberFormat tnf = TrainNumberFormat.COMPLETE;
    protected String separatoreNumeroTreno = "";
    private ModalitaRicerca usaColoriTreni = ModalitaRicerca.DA_TRENO;
    private boolean mostraKmPointsComeValoriAssoluti = true;
    private ResourceBundle testi;
    private TreeSet<ElementoBlocco> gradiniOccupazione;
    private List<ElementoPunto> traccia;
    private List<ElementoCerchio> conflitti;

    /**
     * Gathers direct and reverse arc ids into one set, so an arc present in both lists appears
     * once. The result is a new set, and changing it does not touch the layer's lists. Both lists
     * must already be filled, because addAll fails on null.
     */
    public Collection<Integer> getArchi() {
        Set<Integer> archi = new HashSet<>(listaArchiDiretti);
        archi.addAll(listaArchiInversi);
        return archi;
    }

    // Schiarisce il colore portandolo a metà strada verso il bianco, mantenendo l'alpha
    Color attenuaColore(Color color) {
        // Each channel becomes the mean of its value and 255, using integer division. For example,
        // red 60 becomes (60+255)/2 = 157, and 0 becomes 127.
        return new Color((color.getRed() + 255) / 2, (color.getGreen() + 255) / 2, (color.getBlue() + 255) / 2,
                color.getAlpha());
    }

    /**
     * Accessors and the schedule listener are registered here, so each new instance adds another
     * listener to the panel's notifier. The interfaces and the arc map are read once from the base
     * timetable; they are not refreshed later.
     */
    LayerContenutoOrarioGrafico(LayerPanel pannello, LayerOrarioGrafico layerOrarioGrafico) {
        super(pannello);
        this.layerOrarioGrafico = layerOrarioGrafico;
        this.interfacciaOrario = layerOrarioGrafico.orarioGraficoBase.interfacciaOrario;
        this.interfacciaTreni = layerOrarioGrafico.orarioGraficoBase.interfacciaOrario.getInterfacciaTreni();
        this.mapArchi = this.interfacciaOrario.getInfrastruttura().getMapArchi();
        this.mapMatriciStazione = new HashMap<>();
        // Registers the Tween accessor for LocalitaOrarioGrafico, bound to this layer, which is
        // needed before any station animation runs through the timeline.
        Tween.registerAccessor(LocalitaOrarioGrafico.class, new LocalitaAccessor(this));
        pannello.trenoBase.notificatoreOrario.aggiungiListener(this);
        tnf = TrainNumberFormat.COMPLETE;
        separatoreNumeroTreno = "";
    }

    public void setMostraSelettori(boolean mostraSelettori) {
        this.mostraSelettori = mostraSelettori;
    }

    private boolean mostraSelettoriArchi(Graphics2D g2) {
        // Selectors are drawn only on screen. When the Graphics2D carries the PRINT_MODE hint set
        // to TRUE, they are skipped even if mostraSelettori is on. A missing hint counts as "not
        // printing".
        return mostraSelettori && !Boolean.TRUE.equals(g2.getRenderingHint(TrenoRenderingHintsKey.PRINT_MODE));
    }

    protected void inizializza(TimeInterval intervalloTempo) {
        secondiDurata = intervalloTempo.getSecondiDurata();
        tempoInizio = intervalloTempo.getTempoInizio();
    }

    public boolean isMostraDirezioneNormale() {
        return mostraDirezioneNormale;
    }

    public void setMostraDirezioneNormale(boolean mostraDirezioneNormale) {
        // Repaints at once so that the visibility change of this direction shows up without
        // another event.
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
     * The width is measured lazily on the first call with a Graphics2D and then cached. While the
     * field stays non-null, later calls do not measure again with their own font.
     */
    public Double getLarghezzaBinariALato(Graphics2D g2) {
        if (this.larghezzaBinariALato == null)
            this.aggiornaLarghezzaBinariALato(g2);
        return this.larghezzaBinariALato;
    }

    /**
     * Lazily computed and cached like the side-track width. The first graphics context passed in
     * decides the value.
     */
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

    /**
     * Returns a primitive double, so the refresh must leave the field non-null or unboxing throws.
     */
    public double getLarghezzaKmPoints(Graphics2D g2) {
        if (this.larghezzaKmPoints == null)
            this.aggiornaLarghezzaInterdistanzeOProgressiva(g2);
        return this.larghezzaKmPoints;
    }

    /**
     * Lazily computed and cached on the first request.
     */
    public Double getLarghezzaNomiLocalita(Graphics2D g2) {
        if (this.larghezzaNomiLocalita == null)
            this.aggiornaNomiLocalita(g2);
        return this.larghezzaNomiLocalita;
    }

    protected void setIntervalloTaccheGrigie(int intervallo) {
        // The argument is in minutes and is stored in seconds. Values below 1 become 1, so the
        // interval is never zero or negative; for example, 0 or -5 becomes 60 s and 15 becomes 900
        // s. The back buffer is invalidated before the repaint so that the grid is drawn again at
        // the new spacing.
        intervalloTaccheGrigie = Math.max(1, intervallo) * 60;
        invalidaBackBuffer();
        pannelloGrafico.repaint();
    }

    protected void setIntervalloTaccheLunghe(int intervallo) {
        // Same rule as the grey ticks: minutes in, seconds stored, with a floor of one minute. The
        // default is 300 s, or 5 minutes.
        intervalloTaccheLunghe = Math.max(1, intervallo) * 60;
        invalidaBackBuffer();
        pannelloGrafico.repaint();
    }

    protected void setIntervalloTaccheCorte(int intervallo) {
        // Same rule: minutes in, seconds stored, with a floor of one minute. The default is 60 s.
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
        // Takes the start time modulo one day, then whole hours, so it is always 0–23. For
        // example, 97200 s (27 h) gives 3, so a start on a later day reads as the same hour of the
        // day.
        return (tempoInizio % 86400) / 3600;
    }

    public int getOreDurata() {
        // Integer division drops any part of an hour: 5400 s (1.5 h) gives 1, and under 3600 s
        // gives 0.
        return secondiDurata / 3600;
    }

    /**
     * Returns null when the station id has no entry in the map, or when the entry is not in the
     * displayed list. indexOf(null) returns -1, so an unknown id also ends in null rather than an
     * exception.
     */
    protected Integer getKmPointLocalita(int idStazione) {
        LocalitaOrarioGrafico lc = mapLocalitaOrarioGrafico.get(idStazione);
        int index = listaLocalitaOrarioGrafico.indexOf(lc);
        if (index < 0)
            return null;
        // Absolute km points are used only when interdistances are hidden and absolute values are
        // requested. In every other case the per-station distance list is used. Both lists are
        // read by the same index as listaLocalitaOrarioGrafico, so the three lists must keep the
        // same order and length.
        return !mostraInterdistanze && mostraKmPointsComeValoriAssoluti ? listaKmPointsLocalita.get(index)
                : listaDistanzeLocalita.get(index);
    }

    public double getXSuPannello(AffineTransform pt, int tempo) {
        // Maps a time in seconds to the panel x through the given transform. The y value is
        // irrelevant, so 0 is passed.
        return pt.transform(new Point2D.Double(this.getXSecondo(tempo).doubleValue(), 0), null).getX();
    }

    private VisualizzazioneTipoDiLocalita getVisualizzazioneTipoDiLocalita(IDatiTipoDiLocalita tipoDiLocalita) {
        // A null collection and a type with no match both give null, and callers must handle that.
        // The first matching entry wins.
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
}
