/*
 * Draws the recorded history of train runs on top of a graphic timetable: delay bands, each day's
 * actual run, mean and median runs, secondary-delay rectangles and trains that have no planned
 * schedule, along with their number labels. The owning code loads the data through the
 * package-private setters. disegnaElementiAggiuntivi then paints the main content and saves the
 * line segments and rectangles it drew, and disegnaAllaFine paints the unplanned trains and the
 * number labels on top. updateOggettiHover hit-tests the cursor against the geometry saved by the
 * latest paint, so hover results follow the last repaint. The right-click and double-click
 * handlers act only on the objects that hover detection found.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.modello.editor.EditorTreni;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.grafica.GeometryUtils;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JPopupMenu;

/**
 * Layer that keeps per-train, per-passage historical data and a visibility filter
 * (treniDaDisegnare), and turns both into graphics on each repaint; the superclass supplies
 * transforms, hover and selection state and coordinate helpers.
 */
public class LayerContenutoStoricoTracce extends LayerContenutoOrarioGrafico {
    /**
     * Delay bands keyed by train and then by passage number; the band pass draws them only for
     * trains that are in treniDaDisegnare and whose passage appears in coordinateArchiTreni.
     */
    Map<TrenoRiferimento, Map<Integer, Set<FasciaRitardo>>> fasceDaDisegnare = new HashMap<>();

    /**
     * Mean run keyed by train and passage, with a single relative element per passage, unlike
     * circolatoDaDisegnare, which holds one element for each day.
     */
    Map<TrenoRiferimento, Map<Integer, ElementoPercorsoArcoRelativo>> medieDaDisegnare = new HashMap<>();

    /**
     * Median run keyed by train and passage, with a single relative element per passage, drawn in
     * coloreMediana with width spessoreMediane.
     */
    Map<TrenoRiferimento, Map<Integer, ElementoPercorsoArcoRelativo>> medianeDaDisegnare = new HashMap<>();

    /**
     * Dark grey that is the starting value of the mean, median, fixed-circulated and percentile
     * colours.
     */
    private static Color COLORE_DEFAULT = new Color(40, 40, 40);

    Color coloreMedia = COLORE_DEFAULT;

    Color coloreMediana = COLORE_DEFAULT;

    Color coloreCircolatoFisso = COLORE_DEFAULT;

    /**
     * Start of the colour range that each FasciaRitardo uses to pick its fill, for both normal and
     * highlighted bands.
     */
    Color colorePercentiliDa = COLORE_DEFAULT;

    /**
     * End of the colour range passed to FasciaRitardo.getColore and getColoreEvidenziato.
     */
    Color colorePercentiliA = COLORE_DEFAULT;

    /**
     * When false, the two band passes in disegnaElementiAggiuntivi are skipped entirely.
     */
    boolean disegnaFasceRitardi = true;

    /**
     * Turns on drawing of the daily circulated traces and, in disegnaAllaFine, their labels; when
     * off, mapTracceCircolato is not rebuilt on the next paint.
     */
    private boolean disegnaCircolato = true;

    boolean disegnaMedie = true;

    boolean disegnaMediane = true;

    /**
     * Checked in disegnaAllaFine; when this and the circulated-label mode are both off, that
     * method returns before touching the graphics.
     */
    boolean disegnaTreniSenzaPianificato = false;

    /**
     * Width of the BasicStroke used for every mean trace.
     */
    private float spessoreMedie = 1; // puo' essere modificato dall'utente

    /**
     * Width of the BasicStroke used for every median trace.
     */
    private float spessoreMediane = 1; // puo' essere modificato dall'utente

    /**
     * Full width for the unplanned train whose label is hovered or selected; every other unplanned
     * train is drawn at one fifth of it, so 1 becomes 0.2.
     */
    private float spessoreCircolatoSenzaPianificato = 1;

    /**
     * Train numbers taken from path elements by aggiornaMappaNumeriTreno; getNumeroTreno uses this
     * first and falls back to the train interface.
     */
    private Map<TrenoRiferimento, String> mapNumeriTreno = new HashMap<>();

    /**
     * Trains currently shown; setPercorsi refills it with every train of the new paths, and the
     * mostra/nonMostrare methods narrow or widen it.
     */
    private Set<TrenoRiferimento> treniDaDisegnare = new HashSet<>();

    /**
     * When true, every circulated trace uses coloreCircolatoFisso instead of the train's own
     * colour, softened by attenuaColore.
     */
    boolean isColoreCircolatoFisso;

    /**
     * Lista di tutti i treni appartenenti a tutti i percorsi del layer, per poter leggere i numeri di treno
     */
    private Set<TrenoRiferimento> setTreni;

    /**
     * Mappa <ID treno, percorso>
     */
    private Map<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> mapTreniSenzaPianificato = new HashMap<>();

    /**
     * Mappa <numero treno,  etichetta>
     */
    private Map<String, EtichettaTrenoOrarioGraficoSenzaPianificato> mapEtichetteTreniSenzaPianificato = new HashMap<>();

    /**
     * Colore pre-definito default 
     */
    private static Color COLORE_PREDEFINITO_CIRCOLATO_SENZA_PIANIFICATO = new Color(40, 40, 40);

    /**
     * Colour for unplanned trains; setColoreCircolatoSenzaPianificato restores the default when
     * given null.
     */
    private Color coloreCircolatoSenzaPianificato = COLORE_PREDEFINITO_CIRCOLATO_SENZA_PIANIFICATO;

    /**
     * Switch che permette di abilitare/disabilitare la scrittura dei numeri treno
     * per i treni senza pianificato.
     * Se attivo le etichette sono centrate su un segmento
     */
    private boolean mostraEtichetteTreniSenzaPianificato;

    /**
     * Font per disegnare il numero treno
     * Se è null allora viene utilizzato quello predefinito
     */
    private Font fontEtichetteCircolato = null;

    /**
     * Daily circulated runs: train, then passage number, then one relative element per day; it is
     * also read by the secondary-delay pass and the circulated-label pass.
     */
    private Map<TrenoRiferimento, Map<Integer, Set<ElementoPercorsoArcoRelativo>>> circolatoDaDisegnare = new HashMap<>();

    /**
     * Line segments drawn for the circulated runs, per train and day, saved during painting so
     * updateOggettiHover can test them against the cursor.
     */
    private Map<TrenoRiferimento, Map<Integer, Set<Line2D.Double>>> mapTracceCircolato = new HashMap<>();

    /**
     * Off by default; when on, disegnaElementiAggiuntivi draws the green and red secondary-delay
     * rectangles.
     */
    private boolean disegnaRitardiSecondari = false;

    /**
     * When true, each secondary delay also gets a green rectangle for its primary part, and that
     * rectangle becomes the hover area.
     */
    private boolean disegnaPartePrimariaRitardiSecondari = true;

    // chiavi treno e giornata
    private Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> mapDatiRitardiSecondari = new HashMap<>();

    /**
     * Hover targets for secondary delays, cleared and rebuilt on every paint in which secondary
     * delays are drawn.
     */
    private Set<ElementoRitardoSecondario> setRettangoliSecondari = new HashSet<>();

    /**
     * Percentage of transparency for rectangles of trains that are not selected while some planned
     * train is selected; 80 gives alpha (100 - 80) / 100 = 0.2 before dividing by the day count,
     * and java.awt.Color rejects an alpha outside 0 to 1.
     */
    private int percentualeTrasparenzaRitardiSecondariNonSelezionati = 80;

    /**
     * Circulated labels per train and day, keyed inside by label index, which is the offset in
     * days from the start of the view.
     */
    private Map<TrenoGiornata, Map<Integer, EtichettaTrenoOrarioGraficoCircolato>> mapEtichetteTreniCircolato = new HashMap<>();

    /**
     * Starts as ONMOUSEOVER, so circulated labels appear only for the train-day under the cursor.
     */
    private VisualizzazioneEtichettaTreno visualizzazioneEtichettaTrenoCircolato = VisualizzazioneEtichettaTreno.ONMOUSEOVER;

    /**
     * Train-day whose trace is under the cursor; updateOggettiHover sets it, and disegnaAllaFine
     * reads it for the stroke width and for ONMOUSEOVER labels.
     */
    private TrenoGiornata trenoCircolatoHover = null;

    /**
     * Stroke width for circulated traces of trains that are neither hovered nor selected.
     */
    private static final float SPESSORE_CIRCOLATO = 1f;

    /**
     * Stroke set in disegnaAllaFine for the train-day that matches trenoCircolatoHover.
     */
    private static final float SPESSORE_CIRCOLATO_HOVER = 2f;

    /**
     * Full alpha, used as-is when a secondary delay is selected and divided by the day count
     * otherwise.
     */
    private static final float OPACITA_SELEZIONATO = 1f;

    /**
     * When non-null, only the secondary delay equal to this one, with the same train and passage,
     * is drawn, at full alpha.
     */
    private RitardoSecondario ritardoSecondarioSelezionato = null;

    /**
     * Passes the host panel and the timetable layer to the superclass; every collection field
     * starts empty, and setTreni stays null until setPercorsi runs.
     */
    public LayerContenutoStoricoTracce(LayerPanel layerPanelPassato, LayerOrarioGrafico layerOrarioGraficoPassato) {
        super(layerPanelPassato, layerOrarioGraficoPassato);
    }

    /**
     * Keeps the given map itself, so later changes to it show up on the next paint.
     */
    void setCircolatoDaDisegnare(Map<TrenoRiferimento, Map<Integer, Set<ElementoPercorsoArcoRelativo>>> circolatoDaDisegnare) {
        this.circolatoDaDisegnare = circolatoDaDisegnare;
    }

    /**
     * Keeps the given map of secondary delays by train and day; the delays are drawn only while
     * disegnaRitardiSecondari is on.
     */
    void setDatiRitardiSecondari(Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> mapDatiRitardiSecondariPassata) {
        this.mapDatiRitardiSecondari = mapDatiRitardiSecondariPassata;
    }

    /**
     * Permette di abilitare/disabilitare la presenza dei treni senza pianificato
	 * 
     * @param disegnaTreniSenzaPianificatoPassato - Per "si", "true"
     */
    public void setDisegnaTreniSenzaPianificato(boolean disegnaTreniSenzaPianificatoPassato) {
        // Also gates the early return of disegnaAllaFine, together with the circulated-label mode.
        this.disegnaTreniSenzaPianificato = disegnaTreniSenzaPianificatoPassato;
    }

    /**
     * Imposta treni senza pianificato che saranno disegnati a partire dalla prossima chiamata a disegnaAllaFine
	 * 
     * @param mapTreniSenzaPianificato
     */
    public void setTreniSenzaPianificato(Map<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> mapTreniSenzaPianificato) {
        // Stores the new unplanned trains and builds exactly one label object per distinct train
        // number.
        this.mapTreniSenzaPianificato = mapTreniSenzaPianificato;
        // The old labels are dropped, so hovering or selecting one of them would point to objects
        // that are no longer drawn.
        this.mapEtichetteTreniSenzaPianificato = new HashMap<>();
        // Clears the hover set because it may still hold labels from the map just replaced.
        clearOggettiHover();
        for (Map.Entry<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> entry : mapTreniSenzaPianificato.entrySet()) {
            // Empty paths have no element to read the train number from, so they get no label.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            // The number comes from the first element in the TreeSet's order; IDs sharing a number
            // end up sharing one label.
            String numeroTreno = entry.getValue().iterator().next().numeroTreno;
            if (!this.mapEtichetteTreniSenzaPianificato.containsKey(numeroTreno)) {
                // pure vuoto mi serve per permettere l'assegnazione, poi cambia
                EtichettaTrenoOrarioGraficoSenzaPianificato etichettaTrenoOrarioGraficoSenzaPianificato = new EtichettaTrenoOrarioGraficoSenzaPianificato(this, new Point2D.Double(), numeroTreno);
                mapEtichetteTreniSenzaPianificato.put(numeroTreno, etichettaTrenoOrarioGraficoSenzaPianificato);
            }
        }
    }

    /**
     * Paints, in order, the delay bands, daily circulated runs with wait segments, means, medians
     * and secondary-delay rectangles, so later layers cover earlier ones; it also rebuilds the
     * hover caches mapTracceCircolato and setRettangoliSecondari.
     */
    @Override
    public void disegnaElementiAggiuntivi(Graphics2D g, Map<Integer, Double> yLocalita, Map<TrenoRiferimento, TreeSet<ElementoPercorsoArcoAssoluto>> coordinateArchiTreni) {
        // The clip, and later the colour, are saved here and restored at the end so the caller's
        // Graphics2D is left as it was.
        Shape beforeClip = g.getClip();
        Rectangle2D.Double rettangoloAttuale = layerOrarioGrafico.getRettangoloContenuto(g);
        // clip leggermente ridotto rispetto al rettangolo del contenuto
        rettangoloAttuale = new Rectangle2D.Double(rettangoloAttuale.x + 1, rettangoloAttuale.y + 1, rettangoloAttuale.width - 2, rettangoloAttuale.height - 1);
        g.setClip(rettangoloAttuale);
        Color beforeColor = g.getColor();
        // One transform is captured and passed to every getXSuPannello call, so all x positions in
        // this paint share the same time-to-pixel mapping.
        AffineTransform beforeTransform = getTransform();
        // IDs of planned trains that are hovered or selected; when the planned layer is hidden the
        // set is empty, so no band or trace gets highlighted.
        Set<TrenoRiferimento> idTreniPianificatoSelezionati = !disegnaPianificato ? new HashSet<>() : Stream.concat(getOggettiHover().stream(), getOggettiSelezionati().stream()).filter(x -> x instanceof TrenoOrarioGrafico).map(x -> ((TrenoOrarioGrafico) x).idTreno).collect(Collectors.toSet());
        // treni coinvolti nei ritardi secondari sotto il cursore
        Set<TrenoRiferimento> idTreniSecondariSelezionati = new HashSet<>();
        // Collects the primary train and every secondary train of each hovered delay rectangle, so
        // the traces of all of them are drawn thicker.
        if (disegnaPianificato) {
            for (GraphicObject graphicObject : getOggettiHover()) {
                if (graphicObject instanceof ElementoRitardoSecondario) {
                    idTreniSecondariSelezionati.add(((ElementoRitardoSecondario) graphicObject).getIdTreno());
                    for (RitardoSecondario ritardoSecondario : ((ElementoRitardoSecondario) graphicObject).getRettangoliRitardiSecondari().keySet()) {
                        idTreniSecondariSelezionati.add(ritardoSecondario.getIDTrenoSecondario());
                    }
                }
            }
        }
        /*
		 * fasce ritardi
		 */
        if (disegnaFasceRitardi) {
            // Merges the arcs of all trains into one set in the elements' natural order, so the
            // two band passes visit them in the same sequence.
            TreeSet<ElementoPercorsoArcoAssoluto> tuttiGliArchi = new TreeSet<>();
            for (Set<ElementoPercorsoArcoAssoluto> elementiArchi : coordinateArchiTreni.values()) {
                tuttiGliArchi.addAll(elementiArchi);
            }
            // prima disegna i non selezionati, poi i selezionati sopra di essi
            for (ElementoPercorsoArcoAssoluto elementoPercorso : tuttiGliArchi) {
                if (treniDaDisegnare.contains(elementoPercorso.idTreno) && fasceDaDisegnare.containsKey(elementoPercorso.idTreno) && fasceDaDisegnare.get(elementoPercorso.idTreno).containsKey(elementoPercorso.passaggio)) {
                    for (FasciaRitardo fasciaRitardo : fasceDaDisegnare.get(elementoPercorso.idTreno).get(elementoPercorso.passaggio)) {
                        if (!idTreniPianificatoSelezionati.contains(elementoPercorso.idTreno)) {
                            g.setColor(fasciaRitardo.getColore(colorePercentiliDa, colorePercentiliA));
                            GeneralPath poligonoFasciaOraria = new GeneralPath();
                            // The polygon has four corners: entry-from and entry-to at the arc's
                            // origin y, then exit-to and exit-from at its destination y.
                            double yProvenienza = getYCorrettoProvenienzaArco(yLocalita, fasciaRitardo.getIdArco());
                            // Band times are relative to the train's absolute times; an entry at
                            // 36000 s with relative start -60 is placed at 35940 s.
                            poligonoFasciaOraria.moveTo(getXSuPannello(beforeTransform, fasciaRitardo.getOraRelativaIngressoDa() + elementoPercorso.oraIngresso), yProvenienza);
                            // The extra pixel on the right edge keeps a band with equal from and
                            // to times one pixel wide instead of zero.
                            poligonoFasciaOraria.lineTo(getXSuPannello(beforeTransform, fasciaRitardo.getOraRelativaIngressoA() + elementoPercorso.oraIngresso) + 1, yProvenienza);
                            double yDestinazione = getYCorrettoDestinazioneArco(yLocalita, fasciaRitardo.getIdArco());
                            poligonoFasciaOraria.lineTo(getXSuPannello(beforeTransform, fasciaRitardo.getOraRelativaUscitaA() + elementoPercorso.oraUscita) + 1, yDestinazione);
                            poligonoFasciaOraria.lineTo(getXSuPannello(beforeTransform, fasciaRitardo.getOraRelativaUscitaDa() + elementoPercorso.oraUscita), yDestinazione);
                            poligonoFasciaOraria.closePath();
                            g.fill(poligonoFasciaOraria);
                        }
                    }
                }
            }
            // Second pass: highlighted bands, filled with the emphasised colour over everything
            // drawn so far.
            for (ElementoPercorsoArcoAssoluto elementoPercorso : tuttiGliArchi) {
                if (treniDaDisegnare.contains(elementoPercorso.idTreno) && fasceDaDisegnare.containsKey(elementoPercorso.idTreno) && fasceDaDisegnare.get(elementoPercorso.idTreno).containsKey(elementoPercorso.passaggio)) {
                    for (FasciaRitardo fasciaRitardo : fasceDaDisegnare.get(elementoPercorso.idTreno).get(elementoPercorso.passaggio)) {
                        if (idTreniPianificatoSelezionati.contains(elementoPercorso.idTreno)) {
                            // per evidenziare
                            g.setColor(fasciaRitardo.getColoreEvidenziato(colorePercentiliDa, colorePercentiliA));
                            GeneralPath poligonoFasciaOraria = new GeneralPath();
                            double yProvenienza = getYCorrettoProvenienzaArco(yLocalita, fasciaRitardo.getIdArco());
                            poligonoFasciaOraria.moveTo(getXSuPannello(beforeTransform, fasciaRitardo.getOraRelativaIngressoDa() + elementoPercorso.oraIngresso), yProvenienza);
                            poligonoFasciaOraria.lineTo(getXSuPannello(beforeTransform, fasciaRitardo.getOraRelativaIngressoA() + elementoPercorso.oraIngresso) + 1, yProvenienza);
                            double yDestinazione = getYCorrettoDestinazioneArco(yLocalita, fasciaRitardo.getIdArco());
                            poligonoFasciaOraria.lineTo(getXSuPannello(beforeTransform, fasciaRitardo.getOraRelativaUscitaA() + elementoPercorso.oraUscita) + 1, yDestinazione);
                            poligonoFasciaOraria.lineTo(getXSuPannello(beforeTransform, fasciaRitardo.getOraRelativaUscitaDa() + elementoPercorso.oraUscita), yDestinazione);
                            poligonoFasciaOraria.closePath();
                            g.fill(poligonoFasciaOraria);
                        }
                    }
                }
            }
        }
        if (disegnaCircolato) {
            // Cleared so the hover test only sees traces from this paint, after zoom, scroll or
            // filter changes.
            mapTracceCircolato.clear();
            Stroke beforeStroke = g.getStroke();
            // disegna circolato
            for (Set<ElementoPercorsoArcoAssoluto> elementiArchi : coordinateArchiTreni.values()) {
                for (ElementoPercorsoArcoAssoluto elementoPercorso : elementiArchi) {
                    if (treniDaDisegnare.contains(elementoPercorso.idTreno)) {
                        if (circolatoDaDisegnare.containsKey(elementoPercorso.idTreno) && circolatoDaDisegnare.get(elementoPercorso.idTreno).containsKey(elementoPercorso.passaggio)) {
                            // questo pezzo vuol esser un piccolo aiutino per integrare le attese
                            Set<ElementoPercorsoArcoRelativo> elementiPrecedentiRelativi = circolatoDaDisegnare.get(elementoPercorso.idTreno).get(elementoPercorso.passaggio - 1);
                            Map<Integer, ElementoPercorsoArcoRelativo> mappaGiornataElementiRelativi = new HashMap<>();
                            if (elementiPrecedentiRelativi != null) {
                                for (ElementoPercorsoArcoRelativo x : elementiPrecedentiRelativi) {
                                    mappaGiornataElementiRelativi.put(x.getGiornata(), x);
                                }
                            }
                            // cerca l'assoluto corrispondente al passaggio precedente
                            ElementoPercorsoArcoAssoluto elementoPercorsoArcoPrecedente = null;
                            // Linear scan for the absolute element of passage - 1 of the same
                            // train; if there are several, the last match wins, and null means no
                            // wait segment is drawn.
                            for (ElementoPercorsoArcoAssoluto x : elementiArchi) {
                                if (x.passaggio == (elementoPercorso.passaggio - 1)) {
                                    elementoPercorsoArcoPrecedente = x;
                                }
                            }
                            // fine aiutino
                            for (ElementoPercorsoArcoRelativo elementoPercorsoArcoRelativo : circolatoDaDisegnare.get(elementoPercorso.idTreno).get(elementoPercorso.passaggio)) {
                                
                                // One colour per absolute element: either the fixed one or the
                                // train's colour softened by attenuaColore, with getUsaColoriTreni
                                // choosing the source.
                                if(isColoreCircolatoFisso) {
                                    g.setColor(coloreCircolatoFisso);
                                }
                                else {
                                    g.setColor(attenuaColore(interfacciaTreni.getColoreTreno(elementoPercorso.idTreno, getUsaColoriTreni())));
                                }
                                // se e' selezionato usa spessore 2.5
                                g.setStroke(new BasicStroke(!idTreniSecondariSelezionati.contains(elementoPercorsoArcoRelativo.idTreno) && !idTreniPianificatoSelezionati.contains(elementoPercorsoArcoRelativo.idTreno) ? SPESSORE_CIRCOLATO : 2.5F));
                                // Elements missing either time difference draw nothing and
                                // contribute neither a hover segment nor a wait segment.
                                if (elementoPercorsoArcoRelativo.differenzaIngresso != null && elementoPercorsoArcoRelativo.differenzaUscita != null) {
                                    // disegna la traccia
                                    double yProvenienza = getYCorrettoProvenienzaArco(yLocalita, elementoPercorsoArcoRelativo.idArco);
                                    double yDestinazione = getYCorrettoDestinazioneArco(yLocalita, elementoPercorsoArcoRelativo.idArco);
                                    // Each day's trace is the absolute path shifted by that day's
                                    // entry and exit differences, going from origin y to
                                    // destination y.
                                    Line2D.Double linea = new Line2D.Double(getXSuPannello(beforeTransform, elementoPercorsoArcoRelativo.differenzaIngresso + elementoPercorso.oraIngresso), yProvenienza, getXSuPannello(beforeTransform, elementoPercorsoArcoRelativo.differenzaUscita + elementoPercorso.oraUscita), yDestinazione);
                                    g.draw(linea);
                                    // salva le tracce per il rilevamento dell'hover
                                    if (elementoPercorsoArcoRelativo.getGiornata() != null) {
                                        if (!mapTracceCircolato.containsKey(elementoPercorsoArcoRelativo.idTreno)) {
                                            mapTracceCircolato.put(elementoPercorsoArcoRelativo.idTreno, new HashMap<>());
                                        }
                                        if (!mapTracceCircolato.get(elementoPercorsoArcoRelativo.idTreno).containsKey(elementoPercorsoArcoRelativo.getGiornata())) {
                                            mapTracceCircolato.get(elementoPercorsoArcoRelativo.idTreno).put(elementoPercorsoArcoRelativo.getGiornata(), new HashSet<>());
                                        }
                                        mapTracceCircolato.get(elementoPercorsoArcoRelativo.idTreno).get(elementoPercorsoArcoRelativo.getGiornata()).add(linea);
                                    }
                                    // linea di attesa tra l'uscita dall'arco precedente e l'ingresso in questo
                                    if (mappaGiornataElementiRelativi.containsKey(elementoPercorsoArcoRelativo.getGiornata())) {
                                        ElementoPercorsoArcoRelativo elementoPercorsoArcoPrecedenteRelativo = mappaGiornataElementiRelativi.get(elementoPercorsoArcoRelativo.getGiornata());
                                        // Draws only when the previous exit and this entry differ;
                                        // for example, previous exit 36000 + 120 and this entry
                                        // 36100 + 60 give 36120 and 36160, a 40 s horizontal
                                        // segment.
                                        if (elementoPercorsoArcoPrecedenteRelativo != null && elementoPercorsoArcoPrecedente != null && elementoPercorsoArcoPrecedenteRelativo.differenzaUscita != null && elementoPercorsoArcoPrecedenteRelativo.differenzaUscita + elementoPercorsoArcoPrecedente.oraUscita != elementoPercorsoArcoRelativo.differenzaIngresso + elementoPercorso.oraIngresso) {
                                            double xPrecUscita = getXSuPannello(beforeTransform, elementoPercorsoArcoPrecedenteRelativo.differenzaUscita + elementoPercorsoArcoPrecedente.oraUscita);
                                            double xIngresso = getXSuPannello(beforeTransform, elementoPercorsoArcoRelativo.differenzaIngresso + elementoPercorso.oraIngresso);
                                            // Both ends share the origin y of the current arc, so
                                            // the wait appears as a horizontal line at the station
                                            // being entered.
                                            double yIngresso = getYCorrettoProvenienzaArco(yLocalita, elementoPercorsoArcoRelativo.idArco);
                                            Line2D.Double lineaAttesa = new Line2D.Double(xPrecUscita, yIngresso, xIngresso, yIngresso);
                                            g.draw(lineaAttesa);
                                            // The wait segment is saved for hover too, so pointing
                                            // at the stop also selects that train-day.
                                            if (elementoPercorsoArcoRelativo.getGiornata() != null) {
                                                if (!mapTracceCircolato.containsKey(elementoPercorsoArcoRelativo.idTreno)) {
                                                    mapTracceCircolato.put(elementoPercorsoArcoRelativo.idTreno, new HashMap<>());
                                                }
                                                if (!mapTracceCircolato.get(elementoPercorsoArcoRelativo.idTreno).containsKey(elementoPercorsoArcoRelativo.getGiornata())) {
                                                    mapTracceCircolato.get(elementoPercorsoArcoRelativo.idTreno).put(elementoPercorsoArcoRelativo.getGiornata(), new HashSet<>());
                                                }
                                                mapTracceCircolato.get(elementoPercorsoArcoRelativo.idTreno).get(elementoPercorsoArcoRelativo.getGiornata()).add(lineaAttesa);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Restored after all circulated traces, because each element above replaced the
            // stroke.
            g.setStroke(beforeStroke);
        }
        // Means are drawn over the circulated traces, with one line per train passage, a shared
        // colour and width spessoreMedie.
        if (disegnaMedie) {
            Stroke beforeStroke = g.getStroke();
            g.setStroke(new BasicStroke(spessoreMedie));
            for (Set<ElementoPercorsoArcoAssoluto> elementiArchi : coordinateArchiTreni.values()) {
                for (ElementoPercorsoArcoAssoluto elementoPercorso : elementiArchi) {
                    if (treniDaDisegnare.contains(elementoPercorso.idTreno)) {
                        if (medieDaDisegnare.containsKey(elementoPercorso.idTreno) && medieDaDisegnare.get(elementoPercorso.idTreno).containsKey(elementoPercorso.passaggio)) {
                            ElementoPercorsoArcoRelativo elementoPercorsoArcoRelativo = medieDaDisegnare.get(elementoPercorso.idTreno).get(elementoPercorso.passaggio);
                            // The arc data is looked up only for its idArco, which gives the y
                            // positions at both ends.
                            DatiArco datiArco = interfacciaOrario.getRete().getMappaArchi().get(elementoPercorsoArcoRelativo.idArco);
                            g.setColor(coloreMedia);
                            // disegna arco
                            if (elementoPercorsoArcoRelativo.differenzaIngresso != null && elementoPercorsoArcoRelativo.differenzaUscita != null) {
                                double yProvenienza = getYCorrettoProvenienzaArco(yLocalita, datiArco.idArco);
                                double yDestinazione = getYCorrettoDestinazioneArco(yLocalita, datiArco.idArco);
                                Line2D.Double linea = new Line2D.Double(getXSuPannello(beforeTransform, elementoPercorsoArcoRelativo.differenzaIngresso + elementoPercorso.oraIngresso), yProvenienza, getXSuPannello(beforeTransform, elementoPercorsoArcoRelativo.differenzaUscita + elementoPercorso.oraUscita), yDestinazione);
                                g.draw(linea);
                            }
                        }
                    }
                }
            }
            g.setStroke(beforeStroke);
        }
        // Medians are drawn after means, using the same geometry but their own colour and width.
        if (disegnaMediane) {
            Stroke beforeStroke = g.getStroke();
            g.setStroke(new BasicStroke(spessoreMediane));
            for (Set<ElementoPercorsoArcoAssoluto> elementiArchi : coordinateArchiTreni.values()) {
                for (ElementoPercorsoArcoAssoluto elementoPercorso : elementiArchi) {
                    if (treniDaDisegnare.contains(elementoPercorso.idTreno)) {
                        if (medianeDaDisegnare.containsKey(elementoPercorso.idTreno) && medianeDaDisegnare.get(elementoPercorso.idTreno).containsKey(elementoPercorso.passaggio)) {
                            ElementoPercorsoArcoRelativo elementoPercorsoArcoRelativo = medianeDaDisegnare.get(elementoPercorso.idTreno).get(elementoPercorso.passaggio);
                            // The arc looked up from the network supplies the id that sets the y
                            // positions at both ends.
                            DatiArco datiArco = interfacciaOrario.getRete().getMappaArchi().get(elementoPercorsoArcoRelativo.idArco);
                            g.setColor(coloreMediana);
                            // disegna arco
                            if (elementoPercorsoArcoRelativo.differenzaIngresso != null && elementoPercorsoArcoRelativo.differenzaUscita != null) {
                                double yProvenienza = getYCorrettoProvenienzaArco(yLocalita, datiArco.idArco);
                                double yDestinazione = getYCorrettoDestinazioneArco(yLocalita, datiArco.idArco);
                                Line2D.Double linea = new Line2D.Double(getXSuPannello(beforeTransform, elementoPercorsoArcoRelativo.differenzaIngresso + elementoPercorso.oraIngresso), yProvenienza, getXSuPannello(beforeTransform, elementoPercorsoArcoRelativo.differenzaUscita + elementoPercorso.oraUscita), yDestinazione);
                                g.draw(linea);
                            }
                        }
                    }
                }
            }
            g.setStroke(beforeStroke);
        }
        if (disegnaRitardiSecondari) {
            // Inclusive count of shown days, so days 3 to 9 give 7; the end day must not be before
            // the start day, or the alpha below leaves the 0 to 1 range.
            int numeroGiorni = ((StoricoTracce) this.layerOrarioGrafico.orarioGraficoBase).getGiornoFineCircolato() - ((StoricoTracce) this.layerOrarioGrafico.orarioGraficoBase).getGiornoInizioCircolato() + 1;
            // With nothing selected, each day's rectangle has alpha 1/numeroGiorni (1/7 ≈ 0.14 for
            // 7 days), so spots where many days overlap look stronger.
            Color colorePrimarioRitardo = new Color(0, 1f, 0, ritardoSecondarioSelezionato == null ? OPACITA_SELEZIONATO / numeroGiorni : OPACITA_SELEZIONATO);
            // Soft alpha for trains that are not selected: 1/numeroGiorni if no planned train is
            // selected, otherwise (100 - 80)/100/7 ≈ 0.029 with the defaults and 7 days, and full
            // alpha when a delay is selected.
            float opacitaSoftGreen = (ritardoSecondarioSelezionato == null ? (idTreniPianificatoSelezionati.isEmpty() ? OPACITA_SELEZIONATO : (100 - percentualeTrasparenzaRitardiSecondariNonSelezionati) / 100f) / numeroGiorni : OPACITA_SELEZIONATO);
            Color colorePrimarioRitardoSoft = new Color(0, 1f, 0, opacitaSoftGreen);
            // Red for the secondary part follows the same rule as the green primary colour, either
            // full alpha or divided by the day count.
            Color coloreSecondarioRitardo = new Color(1f, 0, 0, ritardoSecondarioSelezionato == null ? OPACITA_SELEZIONATO / numeroGiorni : OPACITA_SELEZIONATO);
            float opacitaSoftRed = ritardoSecondarioSelezionato == null ? (idTreniPianificatoSelezionati.isEmpty() ? OPACITA_SELEZIONATO : (100 - percentualeTrasparenzaRitardiSecondariNonSelezionati) / 100f) / numeroGiorni : OPACITA_SELEZIONATO;
            Color coloreSecondarioRitardoSoft = new Color(1f, 0, 0, opacitaSoftRed);
            // Cleared so the hover set matches the rectangles drawn in this paint.
            setRettangoliSecondari.clear();
            Stroke currentStroke = g.getStroke();
            g.setStroke(new BasicStroke(1));
            for (TrenoRiferimento idTreno : mapDatiRitardiSecondari.keySet()) {
                // Trains hidden by the visibility filter draw no delay rectangles and cannot be
                // hovered.
                if (!treniDaDisegnare.contains(idTreno)) {
                    continue;
                }
                for (Integer giornata : mapDatiRitardiSecondari.get(idTreno).keySet()) {
                    for (RitardoSecondario ritardoSecondario : mapDatiRitardiSecondari.get(idTreno).get(giornata)) {
                        // && binds tighter than ||, so the test reads: nothing selected, or equal
                        // to the selected delay with the same train and passage.
                        if (ritardoSecondarioSelezionato == null || ritardoSecondario.equals(ritardoSecondarioSelezionato) && ritardoSecondario.getIdTreno().equals(ritardoSecondarioSelezionato.getIdTreno()) && ritardoSecondario.getPassaggio() == ritardoSecondarioSelezionato.getPassaggio()) {
                            // Needs a positive secondary delay and circulated data for that
                            // passage of the train.
                            if (ritardoSecondario.getRitardoSecondario() != null && ritardoSecondario.getRitardoSecondario() > 0 && circolatoDaDisegnare.containsKey(idTreno) && circolatoDaDisegnare.get(idTreno).containsKey(ritardoSecondario.getPassaggio())) {
                                // NB e' possibile che ritardoArrivo = true e il passaggio sia il primo o ultimo della circolazione, con la relativa assenza nella circolatoDaDisegnare
                                Integer relativoRitardoSecondario = null;
                                int giornataPianificato = ((StoricoTracce) this.layerOrarioGrafico.orarioGraficoBase).getGiornataPianificato();
                                // An arrival delay reads the previous passage's arc and its exit
                                // difference; a departure delay reads this passage's arc and its
                                // entry difference.
                                Set<ElementoPercorsoArcoRelativo> elementiArchiRelativi = circolatoDaDisegnare.get(idTreno).get(ritardoSecondario.isRitardoArrivo() ? ritardoSecondario.getPassaggio() - 1 : ritardoSecondario.getPassaggio());
                                if (elementiArchiRelativi != null) {
                                    for (ElementoPercorsoArcoRelativo elementoPercorsoArcoRelativo : elementiArchiRelativi) {
                                        // Takes the first element of the same day; with no match,
                                        // relativoRitardoSecondario stays null and nothing is
                                        // drawn for this delay.
                                        if (elementoPercorsoArcoRelativo.getGiornata() != null && elementoPercorsoArcoRelativo.getGiornata().equals(giornata)) {
                                            relativoRitardoSecondario = ritardoSecondario.isRitardoArrivo() ? elementoPercorsoArcoRelativo.differenzaUscita : elementoPercorsoArcoRelativo.differenzaIngresso;
                                            break;
                                        }
                                    }
                                    if (relativoRitardoSecondario != null) {
                                        // localita' del passaggio a cui si riferisce il ritardo
                                        DatiPercorsoLocalita datiPercorsoLocalita = interfacciaOrario.getGestoreTreni().getPercorsoTreno(idTreno).get(ritardoSecondario.getPassaggio() - 1);
                                        double y = yLocalita.get(datiPercorsoLocalita.idLocalita);
                                        Rectangle2D.Double rettangoloContenutoStesseCordinateSecondarioRettoSeQuarta = null;
                                        if (disegnaPartePrimariaRitardiSecondari) {
                                            g.setColor(idTreniPianificatoSelezionati.contains(idTreno) ? colorePrimarioRitardo : colorePrimarioRitardoSoft);
                                            // The green bar runs from the scheduled arrival or
                                            // departure to that time plus the day's relative
                                            // offset, moved to the planned day; for day 2, time
                                            // 36000 and offset 300 it spans 208800 to 209100 s.
                                            int posizioneRitardoPrimarioSenzaSecondario = ritardoSecondario.isRitardoArrivo() ? datiPercorsoLocalita.oraArrivo : datiPercorsoLocalita.oraPartenza;
                                            double xA = getXSuPannello(beforeTransform, posizioneRitardoPrimarioSenzaSecondario + giornataPianificato * 86400);
                                            double xB = getXSuPannello(beforeTransform, posizioneRitardoPrimarioSenzaSecondario + relativoRitardoSecondario + giornataPianificato * 86400);
                                            // Rectangles are 10 px tall and centred on the
                                            // station's y.
                                            rettangoloContenutoStesseCordinateSecondarioRettoSeQuarta = new Rectangle2D.Double(xA, y - 5, xB - xA, 10);
                                            g.fill(rettangoloContenutoStesseCordinateSecondarioRettoSeQuarta);
                                        }
                                        g.setColor(idTreniPianificatoSelezionati.contains(idTreno) ? coloreSecondarioRitardo : coloreSecondarioRitardoSoft);
                                        // The red bar starts at the delay's position and is as
                                        // long as the secondary delay, on the same planned-day
                                        // offset.
                                        double xA = getXSuPannello(beforeTransform, ritardoSecondario.getPosizioneRitardo() + giornataPianificato * 86400);
                                        double xB = getXSuPannello(beforeTransform, ritardoSecondario.getPosizioneRitardo() + ritardoSecondario.getRitardoSecondario() + giornataPianificato * 86400);
                                        Rectangle2D.Double rettangoloContenutoStesseCordinateSecondario = new Rectangle2D.Double(xA, y - 5, xB - xA, 10);
                                        g.fill(rettangoloContenutoStesseCordinateSecondario);
                                        // The hover area is the green rectangle when it was drawn,
                                        // otherwise the red one.
                                        ElementoRitardoSecondario elementoRitardoSecondario = new ElementoRitardoSecondario(this, idTreno, ritardoSecondario.getPassaggio(), giornata, ritardoSecondario.isRitardoArrivo(), rettangoloContenutoStesseCordinateSecondarioRettoSeQuarta != null ? rettangoloContenutoStesseCordinateSecondarioRettoSeQuarta : rettangoloContenutoStesseCordinateSecondario);
                                        // se gia' presente riusa l'elemento esistente
                                        if (setRettangoliSecondari.contains(elementoRitardoSecondario)) {
                                            for (ElementoRitardoSecondario esistente : setRettangoliSecondari) {
                                                if (esistente.equals(elementoRitardoSecondario)) {
                                                    elementoRitardoSecondario = esistente;
                                                    break;
                                                }
                                            }
                                        } else {
                                            setRettangoliSecondari.add(elementoRitardoSecondario);
                                        }
                                        // Each delay is added with its own red rectangle, which
                                        // doppioClick and the thick-trace logic later read as
                                        // keys.
                                        elementoRitardoSecondario.aggiungiRitardoSecondario(ritardoSecondario, rettangoloContenutoStesseCordinateSecondario);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            g.setStroke(currentStroke);
        }
        // Restores the colour and clip saved at the start; each section restores its own stroke.
        g.setColor(beforeColor);
        g.setClip(beforeClip);
    }

    /**
     * Hover priority: an unplanned-train label first, then a circulated trace that has labels,
     * then every secondary-delay rectangle under the cursor, and otherwise the superclass result;
     * the first two return as soon as they match.
     */
    @Override
    public Collection<GraphicObject> updateOggettiHover() {
        // Reset first, so a trace stays hovered only while the cursor is still on it.
        trenoCircolatoHover = null;
        Collection<GraphicObject> toReturn = new HashSet<>();
        // etichette treni senza pianificato
        for (EtichettaTrenoOrarioGraficoSenzaPianificato etichettaTrenoOrarioGraficoSenzaPianificato : mapEtichetteTreniSenzaPianificato.values()) {
            if (etichettaTrenoOrarioGraficoSenzaPianificato.contienePunto(getPosizioneHoverCursore(), false)) {
                toReturn.add(etichettaTrenoOrarioGraficoSenzaPianificato);
                setOggettiHover(toReturn);
                return toReturn;
            }
        }
        // tracce del circolato
        Point2D.Double cursore = getPosizioneHoverCursore();
        for (TrenoRiferimento idTreno : mapTracceCircolato.keySet()) {
            for (Integer giornata : mapTracceCircolato.get(idTreno).keySet()) {
                for (Line2D.Double tracciaCircolato : mapTracceCircolato.get(idTreno).get(giornata)) {
                    // Tests a 2 by 2 pixel square centred on the cursor, giving a thin line a
                    // small margin.
                    if (tracciaCircolato.intersects(cursore.getX() - 1, cursore.getY() - 1, 2, 2)) {
                        TrenoGiornata trenoGiornata = new TrenoGiornata(idTreno, giornata);
                        // Traces whose train-day has no labels yet are passed over, and the scan
                        // goes on to other segments.
                        if (mapEtichetteTreniCircolato.containsKey(trenoGiornata)) {
                            // The hover set holds the labels of the train-day, not the segment, so
                            // label state reacts to the hover.
                            toReturn.addAll(mapEtichetteTreniCircolato.get(trenoGiornata).values());
                            trenoCircolatoHover = trenoGiornata;
                            setOggettiHover(toReturn);
                            return toReturn;
                        }
                    }
                }
            }
        }
        // ritardi secondari
        for (ElementoRitardoSecondario elementoRitardoSecondario : setRettangoliSecondari) {
            // All rectangles containing the cursor are collected, so overlapping delays are
            // handled together.
            if (elementoRitardoSecondario.getRettangoloRitardo().contains(cursore)) {
                toReturn.add(elementoRitardoSecondario);
                setOggettiHover(toReturn);
            }
        }
        if (!toReturn.isEmpty()) {
            return toReturn;
        } else {
            return super.updateOggettiHover();
        }
    }

    /**
     * Right-clicking an unplanned-train label shows that train's menu at the cursor; otherwise, or
     * when no menu is returned, the superclass handles the click.
     */
    @Override
    public boolean clickDestro(MouseEvent e) {
        if (!getOggettiHover().isEmpty()) {
            // Only one hover object is examined, the first in the set's iteration order.
            GraphicObject elementoSelezionato = getOggettiHover().iterator().next();
            // click destro su treno senza pianificato: apre il menu
            if (elementoSelezionato instanceof EtichettaTrenoOrarioGraficoSenzaPianificato) {
                EtichettaTrenoOrarioGraficoSenzaPianificato etichettaTrenoOrarioGraficoSenzaPianificato = (EtichettaTrenoOrarioGraficoSenzaPianificato) elementoSelezionato;
                JPopupMenu menuTrenoSenzaPianificato = ((StoricoTracce) this.layerOrarioGrafico.orarioGraficoBase).getMenuTrenoSenzaPianificato(etichettaTrenoOrarioGraficoSenzaPianificato.numeroTreno);
                if (menuTrenoSenzaPianificato != null) {
                    menuTrenoSenzaPianificato.show(this.layerOrarioGrafico.orarioGraficoBase, (int) getPosizioneHoverCursore().x, (int) getPosizioneHoverCursore().y);
                    return true;
                }
            }
        }
        return super.clickDestro(e);
    }

    /**
     * Double-clicking secondary-delay rectangles opens a list of all their delays, grouped by
     * train, passage and day; if none are hovered, the superclass handles it.
     */
    @Override
    public boolean doppioClick(MouseEvent e) {
        // azione: doppio click su ritardo secondario
        TrenoGiornata trenoGiornataSelezionato = null;
        Integer idLocalita = null;
        Map<TrenoPassaggioGiornata, List<RitardoSecondario>> mappaElementoPercorsoTuttiRitardi = new HashMap<>();
        for (GraphicObject graphicObject : getOggettiHover()) {
            if (graphicObject instanceof ElementoRitardoSecondario) {
                ElementoRitardoSecondario elementoRitardoSecondario = (ElementoRitardoSecondario) graphicObject;
                TrenoPassaggioGiornata trenoPassaggioGiornata = new TrenoPassaggioGiornata(elementoRitardoSecondario.getIdTreno(), elementoRitardoSecondario.getPassaggio(), elementoRitardoSecondario.getGiornata());
                // The station comes from each processed rectangle in turn, so with several
                // rectangles the last one decides which station is passed to the frame.
                idLocalita = interfacciaOrario.getGestoreTreni().getPercorsoTreno(elementoRitardoSecondario.getIdTreno()).get(elementoRitardoSecondario.getPassaggio() - 1).idLocalita;
                if (!mappaElementoPercorsoTuttiRitardi.containsKey(trenoPassaggioGiornata)) {
                    mappaElementoPercorsoTuttiRitardi.put(trenoPassaggioGiornata, new ArrayList<>());
                }
                // All delays attached to the rectangle are added, and rectangles with the same
                // train, passage and day merge into one list.
                mappaElementoPercorsoTuttiRitardi.get(trenoPassaggioGiornata).addAll(elementoRitardoSecondario.getRettangoliRitardiSecondari().keySet());
            }
        }
        if (!mappaElementoPercorsoTuttiRitardi.isEmpty()) {
            AnalisiListaRitardiSecondariFrame analisiListaRitardiSecondariFrame = new AnalisiListaRitardiSecondariFrame(this, pannelloGrafico.trenoBase, idLocalita, getTipoCodice(), mappaElementoPercorsoTuttiRitardi);
            analisiListaRitardiSecondariFrame.setVisible(true);
            return true;
        }
        return super.doppioClick(e);
    }

    /**
     * Draws the unplanned trains and the circulated number labels after the main content, so they
     * sit above it; like disegnaElementiAggiuntivi, it restores the graphics state at the end.
     */
    @Override
    public void disegnaAllaFine(Graphics2D g, Map<Integer, Double> yLocalita) {
        // prima di tutto
        if (!visualizzazioneEtichettaTrenoCircolato.isVisibile() && !disegnaTreniSenzaPianificato) {
            return;
        }
        AffineTransform beforeTransform = getTransform();
        Shape beforeClip = g.getClip();
        Rectangle2D.Double rettangoloAttuale = layerOrarioGrafico.getRettangoloContenuto(g);
        // clip leggermente ridotto rispetto al rettangolo del contenuto
        rettangoloAttuale = new Rectangle2D.Double(rettangoloAttuale.x + 1, rettangoloAttuale.y + 1, rettangoloAttuale.width - 2, rettangoloAttuale.height - 1);
        g.setClip(rettangoloAttuale);
        Color beforeColor = g.getColor();
        Stroke beforeStroke = g.getStroke();
        // codice trenoSenzaPianificato
        g.setColor(coloreCircolatoSenzaPianificato);
        // get numero treno per far ingrassare la riga
        String numeroTrenoSenzaPianificatoDaIngrassare = Stream.concat(getOggettiHover().stream(), getOggettiSelezionati().stream()).filter(x -> x instanceof EtichettaTrenoOrarioGraficoSenzaPianificato).map(x -> ((EtichettaTrenoOrarioGraficoSenzaPianificato) x).numeroTreno).findFirst().orElse(null);
        // Every label is hidden first, and only the ones placed in this paint are shown again.
        for (EtichettaTrenoOrarioGraficoSenzaPianificato etichettaTrenoOrarioGraficoSenzaPianificato : mapEtichetteTreniSenzaPianificato.values()) {
            etichettaTrenoOrarioGraficoSenzaPianificato.setVisibile(false);
        }
        if (disegnaTreniSenzaPianificato) {
            // rettangolo ridotto entro cui posizionare le etichette
            Rectangle2D.Double rettangoloSpeciale = new Rectangle2D.Double(rettangoloAttuale.x + 25, rettangoloAttuale.y + 25, rettangoloAttuale.width - 50, rettangoloAttuale.height - 50);
            for (Map.Entry<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> entry : mapTreniSenzaPianificato.entrySet()) {
                TreeSet<DatiPercorsoTrenoSenzaPianificato> percorsoTreno = entry.getValue();
                if (percorsoTreno.isEmpty()) {
                    continue;
                }
                // Primo step: iterative calcolo tra tutti gli archi, calcolo posizione dell'etichetta
                boolean trovato = false;
                Point2D.Double posizioneEtichetta = null;
                Double rotazioneEtichetta = null;
                String numeroTreno = percorsoTreno.iterator().next().numeroTreno;
                // Full width for the emphasised train and one fifth for the others, so 1 becomes
                // 0.2.
                g.setStroke(new BasicStroke(numeroTreno.equals(numeroTrenoSenzaPianificatoDaIngrassare) ? spessoreCircolatoSenzaPianificato : spessoreCircolatoSenzaPianificato / 5));
                for (DatiPercorsoTrenoSenzaPianificato datiPercorsoTreno : percorsoTreno) {
                    // An entry later than the exit means the arc crosses midnight; for entry 86000
                    // and exit 400 it is drawn from 86000 to 86800 and from -400 to 400 s.
                    if (datiPercorsoTreno.secondiIngresso > datiPercorsoTreno.secondiUscita) {
                        // arco a cavallo della mezzanotte: disegnato due volte
                        double xA = getXSuPannello(beforeTransform, datiPercorsoTreno.secondiIngresso);
                        double xB = getXSuPannello(beforeTransform, datiPercorsoTreno.secondiUscita + 86400);
                        double yProvenienzaCorretto = getYCorrettoProvenienzaArco(yLocalita, datiPercorsoTreno.idArco);
                        double yDestinazioneCorretto = getYCorrettoDestinazioneArco(yLocalita, datiPercorsoTreno.idArco);
                        g.drawLine((int) xA, (int) yProvenienzaCorretto, (int) xB, (int) yDestinazioneCorretto);
                        // The second copy moves the entry back one day, so the part after midnight
                        // also shows at the start of the day; labels are never placed on these
                        // arcs.
                        g.drawLine((int) getXSuPannello(beforeTransform, datiPercorsoTreno.secondiIngresso - 86400), (int) yProvenienzaCorretto, (int) getXSuPannello(beforeTransform, datiPercorsoTreno.secondiUscita), (int) yDestinazioneCorretto);
                    } else {
                        double xA = getXSuPannello(beforeTransform, datiPercorsoTreno.secondiIngresso);
                        double xB = getXSuPannello(beforeTransform, datiPercorsoTreno.secondiUscita);
                        double yProvenienzaCorretto = getYCorrettoProvenienzaArco(yLocalita, datiPercorsoTreno.idArco);
                        double yDestinazioneCorretto = getYCorrettoDestinazioneArco(yLocalita, datiPercorsoTreno.idArco);
                        g.drawLine((int) xA, (int) yProvenienzaCorretto, (int) xB, (int) yDestinazioneCorretto);
                        // The label uses the first arc, in set order, that crosses the inner
                        // rectangle: at the middle of the clipped part and at its angle.
                        if (!trovato) {
                            Line2D.Double lineaTagliata = GeometryUtils.clipLine(xA, yProvenienzaCorretto, xB, yDestinazioneCorretto, rettangoloSpeciale);
                            if (lineaTagliata != null) {
                                posizioneEtichetta = new Point2D.Double();
                                posizioneEtichetta.x = (lineaTagliata.x1 + lineaTagliata.x2) / 2.0d;
                                posizioneEtichetta.y = (lineaTagliata.y1 + lineaTagliata.y2) / 2.0d;
                                // The angle in radians along the clipped segment, ignored in
                                // horizontal label mode.
                                rotazioneEtichetta = Math.atan2(lineaTagliata.y2 - lineaTagliata.y1, lineaTagliata.x2 - lineaTagliata.x1);
                                trovato = true;
                            }
                        }
                    }
                }
                // Unplanned trains with no arc in the inner rectangle, or with labels turned off,
                // show no label.
                if (trovato && mostraEtichetteTreniSenzaPianificato) {
                    EtichettaTrenoOrarioGraficoSenzaPianificato etichettaTrenoOrarioGraficoSenzaPianificato;
                    if (mapEtichetteTreniSenzaPianificato.containsKey(numeroTreno)) {
                        etichettaTrenoOrarioGraficoSenzaPianificato = mapEtichetteTreniSenzaPianificato.get(numeroTreno);
                    } else {
                        etichettaTrenoOrarioGraficoSenzaPianificato = new EtichettaTrenoOrarioGraficoSenzaPianificato(this, posizioneEtichetta, numeroTreno);
                        mapEtichetteTreniSenzaPianificato.put(numeroTreno, etichettaTrenoOrarioGraficoSenzaPianificato);
                    }
                    // preparaEtichettaTreno sets the label's final position and rotation,
                    // replacing the placeholder from setTreniSenzaPianificato.
                    preparaEtichettaTreno(g, etichettaTrenoOrarioGraficoSenzaPianificato, (posizioneEtichettaTreno.isOrizzontale() ? 0 : rotazioneEtichetta), posizioneEtichetta);
                    etichettaTrenoOrarioGraficoSenzaPianificato.setVisibile(true);
                }
            }
            // Labels are drawn after all traces so no trace covers them.
            for (EtichettaTrenoOrarioGraficoSenzaPianificato etichettaTrenoOrarioGraficoSenzaPianificato : mapEtichetteTreniSenzaPianificato.values()) {
                if (etichettaTrenoOrarioGraficoSenzaPianificato.isVisibile()) {
                    etichettaTrenoOrarioGraficoSenzaPianificato.disegna(g, LabelState.STANDARD);
                }
            }
        }
        // circolato con giornata
        if (disegnaCircolato && visualizzazioneEtichettaTrenoCircolato.isVisibile()) {
            // nasconde tutte le etichette del circolato prima di ricalcolarle
            for (TrenoGiornata trenoGiornata : mapEtichetteTreniCircolato.keySet()) {
                for (Integer giornata : mapEtichetteTreniCircolato.get(trenoGiornata).keySet()) {
                    mapEtichetteTreniCircolato.get(trenoGiornata).get(giornata).setVisibile(false);
                }
            }
            Rectangle2D.Double rettangoloSpeciale = new Rectangle2D.Double(rettangoloAttuale.x + 25, rettangoloAttuale.y + 25, rettangoloAttuale.width - 50, rettangoloAttuale.height - 50);
            for (TrenoRiferimento idTreno : circolatoDaDisegnare.keySet()) {
                if (circolatoDaDisegnare.get(idTreno) != null) {
                    // archi del circolato raggruppati per giornata
                    Map<Integer, List<DatiPercorsoTrenoCircolato>> mapDatiPercorsoTreno = new TreeMap<>();
                    for (Integer passaggio : circolatoDaDisegnare.get(idTreno).keySet()) {
                        for (ElementoPercorsoArcoRelativo elementoPercorsoArcoRelativo : circolatoDaDisegnare.get(idTreno).get(passaggio)) {
                            if (elementoPercorsoArcoRelativo.getGiornata() != null && elementoPercorsoArcoRelativo.differenzaIngresso != null && elementoPercorsoArcoRelativo.differenzaUscita != null) {
                                if (!mapDatiPercorsoTreno.containsKey(elementoPercorsoArcoRelativo.getGiornata())) {
                                    mapDatiPercorsoTreno.put(elementoPercorsoArcoRelativo.getGiornata(), new ArrayList<>());
                                }
                                // Only the two interface kinds supply train numbers and scheduled
                                // times; with any other kind the day's list stays empty and is
                                // skipped further on.
                                if (interfacciaTreni instanceof EditorTreni) {
                                    mapDatiPercorsoTreno.get(elementoPercorsoArcoRelativo.getGiornata()).add(new DatiPercorsoTrenoCircolato(elementoPercorsoArcoRelativo, interfacciaOrario.getGestoreTreni().getNumeroTreno(idTreno), interfacciaOrario.getGestoreTreni().getPercorsoTreno(idTreno).get(elementoPercorsoArcoRelativo.passaggio - 1).oraPartenza, interfacciaOrario.getGestoreTreni().getPercorsoTreno(idTreno).get(elementoPercorsoArcoRelativo.passaggio).oraArrivo, elementoPercorsoArcoRelativo.getGiornata()));
                                } else if (interfacciaTreni instanceof InterfacciaFile) {
                                    InterfacciaFile interfacciaFile = (InterfacciaFile) interfacciaTreni;
                                    // An arc whose number or path lookup throws is left out, so
                                    // one bad record does not stop the paint.
                                    try {
                                        String numeroTreno = interfacciaFile.getNumeroTreno(idTreno);
                                        mapDatiPercorsoTreno.get(elementoPercorsoArcoRelativo.getGiornata()).add(new DatiPercorsoTrenoCircolato(elementoPercorsoArcoRelativo, numeroTreno, interfacciaFile.getPercorso(idTreno).get(elementoPercorsoArcoRelativo.passaggio - 1).oraPartenza, interfacciaFile.getPercorso(idTreno).get(elementoPercorsoArcoRelativo.passaggio).oraArrivo, elementoPercorsoArcoRelativo.getGiornata()));
                                    } catch (Exception exArchi) {
                                        // in caso di errore l'arco viene ignorato
                                    }
                                }
                            }
                        }
                    }
                    // cicla per ogni giornata perche' all'interno di quella deve generare l'etichetta
                    for (Integer giornata : mapDatiPercorsoTreno.keySet()) {
                        TrenoGiornata trenoGiornata = new TrenoGiornata(idTreno, giornata);
                        List<DatiPercorsoTrenoCircolato> percorsoTreno = mapDatiPercorsoTreno.get(giornata);
                        if (percorsoTreno == null || percorsoTreno.isEmpty()) {
                            continue;
                        }
                        // Primo step: iterative calcolo tra tutti gli archi, calcolo posizione dell'etichetta
                        boolean trovato = true;
                        Point2D.Double posizioneEtichetta = null;
                        Double rotazioneEtichetta = null;
                        g.setStroke(new BasicStroke(trenoGiornata.equals(trenoCircolatoHover) ? SPESSORE_CIRCOLATO_HOVER : SPESSORE_CIRCOLATO));
                        int numeroEtichetta = -1;
                        // un'etichetta per ogni giornata visibile nell'intervallo mostrato
                        while (trovato || numeroEtichetta < (secondiDurata + tempoInizio) / 86400 - tempoInizio / 86400) {
                            numeroEtichetta++;
                            trovato = false;
                            for (DatiPercorsoTrenoCircolato datiArco : percorsoTreno) {
                                // Only arcs shown on this graphic and not crossing midnight can
                                // carry a label.
                                if (getArchi().contains(datiArco.getIdArco()) && datiArco.getSecondiIngresso() <= datiArco.getSecondiUscita()) {
                                    // sposta la traccia nella giornata corrispondente a numeroEtichetta
                                    double xA = getXSuPannello(beforeTransform, datiArco.getSecondiIngresso() + (numeroEtichetta + (tempoInizio / 86400 - datiArco.getSecondiIngresso() / 86400)) * 86400);
                                    double xB = getXSuPannello(beforeTransform, datiArco.getSecondiUscita() + (numeroEtichetta + (tempoInizio / 86400 - datiArco.getSecondiIngresso() / 86400)) * 86400);
                                    double yProvenienzaCorretto = getYCorrettoProvenienzaArco(yLocalita, datiArco.getIdArco());
                                    double yDestinazioneCorretto = getYCorrettoDestinazioneArco(yLocalita, datiArco.getIdArco());
                                    if (!trovato) {
                                        Line2D.Double lineaTagliata = GeometryUtils.clipLine(xA, yProvenienzaCorretto, xB, yDestinazioneCorretto, rettangoloSpeciale);
                                        if (lineaTagliata != null) {
                                            posizioneEtichetta = new Point2D.Double();
                                            posizioneEtichetta.x = (lineaTagliata.x1 + lineaTagliata.x2) / 2.0d;
                                            posizioneEtichetta.y = (lineaTagliata.y1 + lineaTagliata.y2) / 2.0d;
                                            rotazioneEtichetta = Math.atan2(lineaTagliata.y2 - lineaTagliata.y1, lineaTagliata.x2 - lineaTagliata.x1);
                                            trovato = true;
                                            // Stops at the first arc that crosses the inner
                                            // rectangle, one label per offset.
                                            break;
                                        }
                                    }
                                }
                            }
                            if (trovato) {
                                if (visualizzazioneEtichettaTrenoCircolato != VisualizzazioneEtichettaTreno.MAI) {
                                    EtichettaTrenoOrarioGraficoCircolato etichetta;
                                    // A label is created the first time a train-day and offset are
                                    // seen, then reused so its state lasts across paints.
                                    if (!mapEtichetteTreniCircolato.containsKey(trenoGiornata) || !mapEtichetteTreniCircolato.get(trenoGiornata).containsKey(numeroEtichetta)) {
                                        etichetta = new EtichettaTrenoOrarioGraficoCircolato(this, posizioneEtichetta, tnf.getNumeroTrenoFormattato(interfacciaTreni, idTreno, 1, separatoreNumeroTreno));
                                        if (!mapEtichetteTreniCircolato.containsKey(trenoGiornata)) {
                                            mapEtichetteTreniCircolato.put(trenoGiornata, new HashMap<>());
                                        }
                                        mapEtichetteTreniCircolato.get(trenoGiornata).put(numeroEtichetta, etichetta);
                                    } else {
                                        etichetta = mapEtichetteTreniCircolato.get(trenoGiornata).get(numeroEtichetta);
                                    }
                                    // The font may be null, which the field notes as meaning the
                                    // default font.
                                    etichetta.setFont(fontEtichetteCircolato);
                                    preparaEtichettaTreno(g, etichetta, (posizioneEtichettaTreno.isOrizzontale() ? 0 : rotazioneEtichetta), posizioneEtichetta);
                                    etichetta.setVisibile(true);
                                }
                            } else {
                                // When nothing is found, labels at this offset and above are
                                // removed, so labels left over from a wider view disappear.
                                if (mapEtichetteTreniCircolato.containsKey(trenoGiornata)) {
                                    Set<Integer> daRimuovere = new HashSet<>();
                                    for (Integer indiceGiornata : mapEtichetteTreniCircolato.get(trenoGiornata).keySet()) {
                                        if (indiceGiornata >= numeroEtichetta) {
                                            daRimuovere.add(indiceGiornata);
                                        }
                                    }
                                    for (Integer indiceDaRimuovere : daRimuovere) {
                                        mapEtichetteTreniCircolato.get(trenoGiornata).remove(indiceDaRimuovere);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // disegna solo le etichette visibili
            for (TrenoGiornata trenoGiornata : mapEtichetteTreniCircolato.keySet()) {
                for (EtichettaTrenoOrarioGraficoCircolato etichetta : mapEtichetteTreniCircolato.get(trenoGiornata).values()) {
                    // Drawn when visible and the mode is SEMPRE, or when visible, the mode is
                    // ONMOUSEOVER and this train-day is hovered (&& binds tighter than ||).
                    if (etichetta.isVisibile() && visualizzazioneEtichettaTrenoCircolato == VisualizzazioneEtichettaTreno.SEMPRE || etichetta.isVisibile() && visualizzazioneEtichettaTrenoCircolato == VisualizzazioneEtichettaTreno.ONMOUSEOVER && trenoGiornata.equals(trenoCircolatoHover)) {
                        etichetta.disegna(g, LabelState.STANDARD);
                    }
                }
            }
        }
        // Restores the colour, clip and stroke changed above.
        g.setColor(beforeColor);
        g.setClip(beforeClip);
        g.setStroke(beforeStroke);
    }

    /**
     * Switching to a hidden mode discards every cached circulated label, and they are recreated
     * when labels become visible again.
     */
    void setVisualizzazioneEtichettaTrenoCircolato(VisualizzazioneEtichettaTreno visualizzazioneEtichettaTrenoCircolato) {
        this.visualizzazioneEtichettaTrenoCircolato = visualizzazioneEtichettaTrenoCircolato;
        if (!visualizzazioneEtichettaTrenoCircolato.isVisibile()) {
            mapEtichetteTreniCircolato.clear();
        }
    }

    @Override
    public String getNumeroTreno(TrenoRiferimento idTreno) {
        // Numbers from aggiornaMappaNumeriTreno win; otherwise the train interface supplies the
        // number.
        return mapNumeriTreno.getOrDefault(idTreno, interfacciaTreni.getNumeroTreno(idTreno));
    }

    public void setDisegnaFasceRitardi(boolean disegnaFasceRitardi) {
        this.disegnaFasceRitardi = disegnaFasceRitardi;
    }

    public void setDisegnaCircolato(boolean disegnaCircolato) {
        this.disegnaCircolato = disegnaCircolato;
    }

    public void setDisegnaRitardiSecondari(boolean disegnaRitardiSecondari) {
        this.disegnaRitardiSecondari = disegnaRitardiSecondari;
    }

    public void setDisegnaPartePrimariaRitardiSecondari(boolean disegnaPartePrimariaRitardiSecondari) {
        this.disegnaPartePrimariaRitardiSecondari = disegnaPartePrimariaRitardiSecondari;
    }

    public void setDisegnaMedie(boolean disegnaMedie) {
        this.disegnaMedie = disegnaMedie;
    }

    public void setDisegnaMediane(boolean disegnaMediane) {
        this.disegnaMediane = disegnaMediane;
    }

    /**
     * Stores the font for circulated labels, which is applied in disegnaAllaFine, sets it on the
     * existing unplanned labels, then invalidates the back buffer so the next paint redraws.
     */
    @Override
    protected void setFontNumeriTreno(Font fontNumeriTreno) {
        this.fontEtichetteCircolato = fontNumeriTreno;
        for (EtichettaTrenoOrarioGraficoSenzaPianificato etichetta : mapEtichetteTreniSenzaPianificato.values()) {
            etichetta.setFont(fontNumeriTreno);
        }
        super.setFontNumeriTreno(fontNumeriTreno);
        invalidaBackBuffer();
    }

    /**
     * Sets the inherited flag that controls planned-train highlighting in the bands, traces and
     * secondary delays.
     */
    public void setDisegnaPianificato(boolean disegnaPianificato) {
        this.disegnaPianificato = disegnaPianificato;
    }

    /**
     * Aggiorna la mappa dei numeri treno a partire dagli elementi del percorso
     * 
     * @param elementiPercorso
     */
    void aggiornaMappaNumeriTreno(List<ElementoPercorsoArcoAssoluto> elementiPercorso) {
        // Replaced, not merged: trains missing from the new list lose their number, and a repeated
        // train keeps the last number seen.
        mapNumeriTreno = new HashMap<>();
        for (ElementoPercorsoArcoAssoluto e : elementiPercorso) {
            mapNumeriTreno.put(e.idTreno, e.numeroTreno);
        }
    }

    /**
     * Imposta le fasce di ritardo da disegnare
     * @param fasceDaDisegnare
     */
    void setFasceDaDisegnare(Map<TrenoRiferimento, Map<Integer, Set<FasciaRitardo>>> fasceDaDisegnare) {
        this.fasceDaDisegnare = fasceDaDisegnare;
    }

    void setColoreCircolatoSenzaPianificato(Color coloreCircolatoSenzaPianificatoPassato) {
        // Null restores the default dark grey.
        if (coloreCircolatoSenzaPianificatoPassato == null) {
            this.coloreCircolatoSenzaPianificato = COLORE_PREDEFINITO_CIRCOLATO_SENZA_PIANIFICATO;
        } else {
            this.coloreCircolatoSenzaPianificato = coloreCircolatoSenzaPianificatoPassato;
        }
    }

    /**
     * Abilita/disabilita le etichette dei treni senza pianificato
     * 
     * @param mostraEtichetteTreniSenzaPianificatoPassato
     */
    void setMostraEtichetteTreniSenzaPianificato(boolean mostraEtichetteTreniSenzaPianificatoPassato) {
        this.mostraEtichetteTreniSenzaPianificato = mostraEtichetteTreniSenzaPianificatoPassato;
    }

    /**
     * Imposta lo spessore della media
     * @param spessorePassato
     */
    void setSpessoreMedia(Float spessorePassato) {
        this.spessoreMedie = spessorePassato;
    }

    /**
     * Imposta lo spessore della mediana
     * @param spessorePassato
     */
    void setSpessoreMediana(Float spessorePassato) {
        this.spessoreMediane = spessorePassato;
    }

    /**
     * Imposta lo spessore del pianificato qualunque sia (fisso o no)
     * @param spessorePassato
     */
    void setSpessorePianificato(Float spessorePassato) {
        setSpessorePianificatoFisso(spessorePassato);
    }

    /**
     * Imposta lo spessore del circolato in caso di treno senza pianificato
     * @param spessorePassato
     */
    void setSpessoreCircolatoSenzaPianificato(Float spessorePassato) {
        this.spessoreCircolatoSenzaPianificato = spessorePassato;
    }

    /**
     * Empties the visibility filter and then shows only the given train.
     */
    void mostraSoloQuestoTreno(TrenoRiferimento idTreno) {
        treniDaDisegnare.clear();
        treniDaDisegnare.add(idTreno);
    }

    /**
     * Adds one train to the visible set; adding it twice changes nothing.
     */
    void mostraAncheQuestoTreno(TrenoRiferimento idTreno) {
        treniDaDisegnare.add(idTreno);
    }

    /**
     * Hides the train from the bands, traces, means, medians and secondary delays.
     */
    void nonMostrareQuestoTreno(TrenoRiferimento idTreno) {
        treniDaDisegnare.remove(idTreno);
    }

    /**
     * New paths reset the visibility filter to every train in them and record the full train list.
     */
    @Override
    void setPercorsi(TreeSet<StationStop> percorsi) {
        super.setPercorsi(percorsi);
        treniDaDisegnare = new HashSet<>();
        setTreni = new HashSet<>();
        for (StationStop percorso : percorsi) {
            treniDaDisegnare.add(percorso.train);
            setTreni.add(percorso.train);
        }
    }

    /**
     * Reads setTreni, so setPercorsi must have run first; trains without a number are left out of
     * the list.
     */
    protected List<String> getListaNumeriTrenoTreniPresenti() {
        List<String> listaRitorno = new LinkedList<String>();
        for (TrenoRiferimento idTreno : setTreni) {
            String numeroTreno = interfacciaTreni.getNumeroTreno(idTreno);
            if (numeroTreno != null) {
                listaRitorno.add(numeroTreno);
            }
        }
        return listaRitorno;
    }

    /**
     * Sets the percentage used for the alpha of unselected secondary delays; values from 0 to 100
     * keep the alpha between 0 and 1.
     */
    void setTrasparenzaRitardiSecondariNonSelezionati(int percentualeTrasparenzaRitardiSecondariNonSelezionatiPassata) {
        this.percentualeTrasparenzaRitardiSecondariNonSelezionati = percentualeTrasparenzaRitardiSecondariNonSelezionatiPassata;
    }

    /**
     * Limits secondary-delay drawing to the given delay at full alpha, then repaints.
     */
    void selezionaRitardoSecondario(RitardoSecondario ritardoSecondarioSelezionatoPassato) {
        this.ritardoSecondarioSelezionato = ritardoSecondarioSelezionatoPassato;
        ((StoricoTracce) this.layerOrarioGrafico.orarioGraficoBase).repaint();
    }

    /**
     * Clears the selection, so every delay is drawn again with the per-day alpha, then repaints.
     */
    void annullaSelezioneRitardoSecondario() {
        this.ritardoSecondarioSelezionato = null;
        ((StoricoTracce) this.layerOrarioGrafico.orarioGraficoBase).repaint();
    }
}
