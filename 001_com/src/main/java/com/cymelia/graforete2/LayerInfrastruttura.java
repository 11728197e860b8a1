/*
 * Draws a railway infrastructure network as a map layer. Localities and the arcs between them are
 * placed by east/north coordinates from the geographic layer's projection, filtered by permitted
 * lines, locality types and station load factors, then painted into the panel. The constructor
 * builds every drawing object in a fixed order from the timetable interface's network data. After
 * that, the panel drives disegna, the hover, selection and click handlers, and the menu actions,
 * all sharing the maps keyed by locality and arc id. Users can place unlocated localities, fetch
 * coordinates online and save them back, load or save .geo files, and overlay labels, colours,
 * legend entries and trains.
 */
package com.cymelia.graforete2;

import com.google.common.base.Preconditions;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.graforete.DBConnector;
import com.cymelia.fondamentali.AngleDialog;
import com.cymelia.fondamentali.Cancellable;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.LinearFit;
import com.cymelia.fondamentali.grafica.GeometryUtils;
import com.cymelia.fondamentali.grafica.LabelEditorDialog;
import com.cymelia.fondamentali.grafica.TextLabel;
import com.cymelia.fondamentali.grafica.controlli.ArcProgressPanel;
import com.cymelia.fondamentali.grafica.controlli.Legend;
import com.cymelia.fondamentali.grafica.controlli.MapLayer;
import com.cymelia.fondamentali.grafica.geo.GeoBounds;
import com.cymelia.fondamentali.grafica.geo.GeoPoint;
import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.Projection;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LayerInfrastruttura extends GraphicLayer implements Cancellable {
    /**
     * Style for the additional labels built by setEtichettaLocalita, setEtichettaArco and
     * aggiungiTreno. Each new label copies these values when it is created, so later changes to
     * these fields do not reach labels that already exist.
     */
    private static Color COLORE_FOREGROUND_ETICHETTE_AGGIUNTIVE = new Color(30,30,30);
    private static Color COLORE_BACKGROUND_ETICHETTE_AGGIUNTIVE = new Color(230,230,230, 200);
    private static Color COLORE_BORDO_ETICHETTE_AGGIUNTIVE = new Color(130,130,130, 255);
    private static boolean MOSTRA_SFONDO_ETICHETTE_AGGIUNTIVE = true;
    private static boolean MOSTRA_OMBRA_ETICHETTE_AGGIUNTIVE = false;
    private static Point2D.Double OFFSET_ETICHETTE_AGGIUNTIVE = new Point2D.Double(0,-150);
    /**
     * Static, so the theme-dependent replacement made in the constructor applies to every layer
     * and label created afterwards, not only to this instance.
     */
    private static Font FONT_ETICHETTE_AGGIUNTIVE = new Font("Arial", Font.PLAIN, 18);
    
    IDatiTipoCodice tipoCodice;
    ResourceBundle testi;

    private JPopupMenu jPopupMenuEtichette;
    private JMenuItem jMenuItemEtichetteEdit;
    private JMenuItem jMenuItemEtichetteRuota;
    private JPopupMenu jPopupMenuLocalita;
    private JMenuItem jMenuItemLocalitaApriLayout;
    private JMenuItem jMenuItemLocalitaRuota;
    
    /**
     * Set by clickDestro just before a popup menu opens, and read back by the matching menu action
     * methods. Each of those methods returns at once while its field is still null.
     */
    private LocalitaInfrastruttura localitaCliccata = null;
    private TextLabel etichettaCliccata = null;
    
    /**
     * Pairs each arc id with the id of the arc running the opposite way on the same line, stored
     * in both directions. It is filled once by inizializzaMapArchiAntiparalleli.
     */
    private Map<Integer, Integer> mapIdArchiAntiparalleli;
    /**
     * Replaced with a new set on every paint by aggiornaLocalitaVisibili. Hover and area selection
     * work on whatever the last paint left here, so they only see objects that were on screen.
     */
    protected Set<LocalitaInfrastruttura> localitaVisibili = new HashSet<>();
    protected Set<ArcoInfrastruttura> archiVisibili = new HashSet<>();
    /**
     * Maps a locality name to its unlocated locality, ordered and compared ignoring case, so two
     * names that differ only in case share one entry. It is rebuilt by
     * aggiornaLocalitaSenzaCoordinate from the names of the current code type.
     */
    private TreeMap<String, LocalitaInfrastruttura> mapLocalitaSenzaCoordinate = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected Map<Integer, DatiLinea> mapLinee;
    /**
     * Gives each arc id the pastel colour picked for its line in the constructor, so all arcs of
     * one line share one random colour.
     */
    protected Map<Integer, Color> mapArchiLineaColori = new HashMap<>();
    protected Map<Integer, LocalitaInfrastruttura> mapLocalitaInfrastruttura;
    protected Map<Integer, ArcoInfrastruttura> mapArchiInfrastruttura;
    
    protected MapLayer layerGeografico;
    
    protected DBConnector con;
    
    private Set<IDatiTipoDiLocalita> tipiLocalitaPermessi = new HashSet<>();
    private Set<IDatiStationLoadFactor> stationLoadFactorPermessi = new HashSet<>();
    private Set<Integer> lineePermesse = new HashSet<>();
    
    /**
     * Holds the localities whose coordinates changed in this session. salvaCoordinate writes them
     * into the network data and then starts a fresh empty set.
     */
    protected Set<LocalitaInfrastruttura> localitaInfrastrutturaModificate = new HashSet<>();

    protected Map<Integer, Color> mapColoriSistemaAlimentazione = null;
    
    public boolean mostraLocalitaSenzaCoordinate = true;
    
    /**
     * A null value here means the user set nothing. In that case the getters further down return
     * the ArcoInfrastruttura defaults instead.
     */
    private Double spessoreArchi = null; 
    private Double interdistanzaArchiSingoli = null; 
    private Double interdistanzaArchiDoppi = null;

    protected boolean lineaSingolaArchiSemplici = false;  
    
    /**
     * When these lock flags change, the setters below invalidate the drawing so the next paint
     * uses the new value.
     */
    boolean lockDimensioniArchi = true;  
    boolean lockDimensioniEtichette = true;  
    boolean isArchiAltaQualita = false;
    
    protected boolean mostraEtichetteAggiuntive = true;
    
    // gestione salvataggio su file
    private String fileName = null;
    
    // gestione caricamento coordinate da internet
    private boolean taskRicavaCoordinateAnnullato = false;
    
    protected InterfacciaOrario interfacciaOrario;
    
    /**
     * True only while salvaCoordinate is running. Its finally block resets the flag, even when
     * saving throws.
     */
    protected boolean salvataggioCoordinate=false;
    
    /**
     * Thread passed to ricavaCoordinateLocalitaDaInternet, so that annullaTask can interrupt it.
     */
    private Thread threadAnnullabile;
    
    protected String localitaDroppata = null;
    
    private boolean evidenziaStazioni = false;
    
    private static boolean SINISTRA_PREVALENTE_DEFAULT = true;
    /**
     * Set once by determinaDirezionePrevalente and handed to every ArcoInfrastruttura created
     * afterwards.
     */
    private boolean sinistraPrevalente;
    
    private Component parentComponent;

    public LayerInfrastruttura(InterfacciaOrario iOrario, MapLayer layerGeografico, Component parentComponent) {
        super(layerGeografico.pannelloGrafico);
        
        // The resource bundle must exist and its VersioneProgramma text must equal
        // TrenoMain.versioneProgramma; otherwise the whole process exits. The bundle must load
        // before inizializzaPopupMenu, which reads its texts.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.graforete2.testi", TrenoMain.lingua);
            if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch(MissingResourceException ex) {
            System.exit(0);
        }
        
        this.interfacciaOrario = iOrario;
        if(TrenoMain.isLightOrDarkTheme())
            FONT_ETICHETTE_AGGIUNTIVE = UIManager.getFont("mediumDefaultFont");
        
        inizializzaPopupMenu();
        
        this.layerGeografico = layerGeografico;
        this.parentComponent = parentComponent;
        // Connector built from the main window's connection and the current scenario.
        con = new DBConnector(pannelloGrafico.trenoBase.trenoMain.connection, pannelloGrafico.trenoBase.scenario);

        mapLinee = interfacciaOrario.getDatiRete().getMapLinee();
        
        // The permitted locality types, lines and load factors start out as every known value, so
        // at first nothing is filtered out.
        tipiLocalitaPermessi = new HashSet(interfacciaOrario.getAnagrafica().getTipiDiLocalita().getElenco());
        lineePermesse = new HashSet<>(mapLinee.keySet());
        stationLoadFactorPermessi = new HashSet(interfacciaOrario.getAnagrafica().getStationLoadFactors().getElenco());
        
        // assegno a ogni linea un colore pastello casuale
        Map<Integer, Color> mapColoriLinee = new HashMap<>();
        // The colour is chosen per line, not per arc, and then copied to each arc of that line. An
        // arc whose line id is not a key in mapLinee gets a null colour.
        for(Integer idLinea : mapLinee.keySet())
                mapColoriLinee.put(idLinea, getColorePastello());
        for(DatiArco da : interfacciaOrario.getDatiRete().getMapArchi().values())
            mapArchiLineaColori.put(da.idArco, mapColoriLinee.get(da.idLinea));
        
        // The order matters. The prevailing side must be known before any arc is built with it.
        // posizionaLocalita creates both infrastructure maps that every later step iterates.
        // Layouts and angles of located localities are set before arcs exist. Arcs are created
        // only after all localities, so resettaVerticiArchi and creaVerticiArchiLocalita see the
        // full arc map.
        determinaDirezionePrevalente();
        inizializzaMapArchiAntiparalleli();
        posizionaLocalita();
        aggiustaLayoutLocalitaConCoordinate();
        inizializzaAngoliLocalita();
        eliminaIncrociArchiLocalitaConLayoutAutomatico();
        posizionaArchi();
        resettaVerticiArchi();
        creaVerticiArchiLocalita();
        
        // Draws through a back buffer. With it on, getENAltoSX, getENBassoDX and getPointOnPanel
        // switch to their enlarged-area branches.
        setUsaBackBuffer(true);
        setTranslucent(true);
    }

    /**
     * Returns the live set, so a caller that changes it changes the filter itself.
     */
    public Set<Integer> getLineePermesse() {
        return lineePermesse;
    }

    public void setLineePermesse(Set<Integer> lineePermesse) {
        this.lineePermesse = lineePermesse;
    }
    
    /**
     * Counts the arcs of each arc type, then takes the most common one. If that type is in the
     * registry list and is marked left or right, it sets the side and stops; otherwise it drops
     * the type and tries the next most common. Example: a neutral type with 5 arcs and a left type
     * with 3 arcs gives true after the neutral type is dropped. If the map empties, the default
     * applies.
     */
    private void determinaDirezionePrevalente() {
        // ricavo i diversi tipi di arco
        Map<IDatiTipoDiArco, Integer> mapTipi = new HashMap<>(); // tipo, conteggio
        List<IDatiTipoDiArco> listaTipiDiArco = interfacciaOrario.getAnagrafica().getTipiDiArco().getElenco();

        // ciclo sugli archi per determinare il tipo più comune
        Map<Integer, DatiArco> mapArchi = interfacciaOrario.getDatiRete().getMapArchi();
        for(Integer idArco : mapArchi.keySet()) {
            DatiArco da = mapArchi.get(idArco);
            // Null arc entries are skipped, so they do not count towards any type.
            if(da == null)
                continue;
            if(!mapTipi.containsKey(da.getTipo()))
                mapTipi.put(da.getTipo(), 1);
            else
                mapTipi.put(da.getTipo(), mapTipi.get(da.getTipo()) + 1);
        }
        
        // Each pass removes one type, so the loop ends after at most as many passes as there are
        // distinct types.
        while(!mapTipi.isEmpty()) {
            IDatiTipoDiArco tipoPrevalente = null;
            int conteggioMassimo = -1;

            // scansiono la mappa dei tipi
            for(IDatiTipoDiArco t : mapTipi.keySet()) {
                int c = mapTipi.get(t);
                // The comparison is strict, so among types with equal counts the one met first in
                // HashMap iteration wins.
                if(c > conteggioMassimo) {
                    tipoPrevalente = t;
                    conteggioMassimo = c;
                }
            }

            if(listaTipiDiArco.contains(tipoPrevalente) && tipoPrevalente != null) {
                if(tipoPrevalente.getTipo().isSinistra()) {
                    sinistraPrevalente = true;
                    return;
                } else if(tipoPrevalente.getTipo().isDestra()) {
                    sinistraPrevalente = false;
                    return;
                }
            }
            // Types that are unknown, or neither left nor right, are discarded here so the next
            // most common type can decide.
            mapTipi.remove(tipoPrevalente);
        }
        // se non ci sono tipi di arco validi
        sinistraPrevalente = SINISTRA_PREVALENTE_DEFAULT;
    }
    
    // apro un file .geo
    public LinkedList<String> apriFile(String percorsoFile) throws IOException, ParserConfigurationException, SAXException  {
        // Loads a .geo file into this layer without any dialog and returns the loader's messages.
        // An empty list means the file loaded with no errors.
        LinkedList<String> errori;
        // Arc vertices go back to their initial state before loading, so the file's data is
        // applied to fresh arcs.
        resettaVerticiArchi();
        errori = GestoreXML.carica(new File(percorsoFile), this);
        // Arcs and the back buffer are invalidated after loading, because the file may have moved
        // objects that were already drawn.
        invalidaArchi();
        invalidaBackBuffer(false);
        return errori;
    }
    
    /**
     * Same as the two-argument form with prudente false, so a different scenario asks for
     * confirmation and failures show an error dialog.
     */
    public void apriFile(boolean chiedi) {
        apriFile(chiedi, false);
    }
    
    /**
     * With chiedi the user must first confirm a warning, and anything but OK ends the method. With
     * prudente, a file from another scenario is loaded without asking and load errors stay silent.
     */
    public void apriFile(boolean chiedi, boolean prudente) {
        JFileChooser fc;
        String files;
        
        int risposta = 0;
        
        if(chiedi) {
            risposta = Dialogs.askChoiceWithOptions(pannelloGrafico.getRootPane(),
                    testi.getString("GrafoRete.warningAperturaFile"),
                    testi.getString("GrafoRete.warningAperturaFileTitolo"),
                    Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE);
        } else
            risposta = 11;

        // se ho confermato, apro un file .geo
        if(risposta == Dialogs.OK_RESULT) {
            // The chooser starts in the last folder used and accepts only .geo files. A typed name
            // without the extension gets ".geo" appended.
            fc = new JFileChooser();
            try {
                // Any exception in this block ends in the generic error dialog unless prudente is
                // set. That includes a missing "GrafoRete2" entry, which makes the next line
                // throw.
                Map<String, Object> mapDatiRegistrati = TrenoMain.defaultData.datiModuli.get("GrafoRete2");
                if(mapDatiRegistrati.get("DirectoryApri") != null)
                    fc.setCurrentDirectory((File) mapDatiRegistrati.get("DirectoryApri")); // imposto l'ultima directory usata
                fc.setMultiSelectionEnabled(false);
                fc.setAcceptAllFileFilterUsed(false);
                fc.setFileFilter(new SimpleFileFilter("geo"));
                if(fc.showDialog(pannelloGrafico.getRootPane(), testi.getString("GrafoRete.apriApproveButton")) == JFileChooser.APPROVE_OPTION) {
                    files = fc.getSelectedFile().getCanonicalPath();
                    if(!files.toLowerCase().endsWith(".geo"))
                        files = files + ".geo";
                    // verifico se lo scenario di riferimento è diverso
                    if(!GestoreXML.scansiona(new File(files), this)) {
                        // The scenario check has already returned false here, so the file's
                        // scenario differs from the current one.
                        if(!prudente) {
                            risposta = Dialogs.askChoiceWithOptions(pannelloGrafico.getRootPane(),
                                testi.getString("GrafoRete.warningScenarioDiverso"),
                                testi.getString("GrafoRete.warningScenarioDiversoTitolo"),
                                Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE);
                            if(risposta != Dialogs.OK_RESULT)
                                return;
                       }
                    }
                    // Parser errors do not stop the load; they are only listed in a log window
                    // afterwards.
                    LinkedList<String> errori = apriFile(files);
                    if(!errori.isEmpty()) {
                        ParserLogFrame2 parserErrori = new ParserLogFrame2();

                        // stampo la lista degli errori
                        for(String errore : errori)
                            parserErrori.logMessage(errore);
                    }
                    // The selected file itself is stored and later passed to setCurrentDirectory;
                    // JFileChooser then opens in that file's folder.
                    mapDatiRegistrati.put("DirectoryApri", fc.getSelectedFile());
                    pannelloGrafico.repaint();
                }
            } catch(Exception ex) { 
                if(!prudente)
                    Dialogs.showMessageWithType(pannelloGrafico.getRootPane(),
                        testi.getString("GrafoRete.erroreCaricamentoGenerico"),
                        testi.getString("GrafoRete.erroreCaricamentoGenericoTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
            }

        }
    }
    
    /**
     * With salvaDoveSvuoi, or when nothing has been saved yet, a save chooser picks the target.
     * Otherwise the last saved path is reused without a dialog. Example: the first save asks for a
     * name and remembers it, so a later save(false) writes to the same file silently.
     */
    public void salva(boolean salvaDoveSvuoi) {
        JFileChooser fc;
        String files;
        
        fc = new JFileChooser();
        try {
            Map<String, Object> mapDatiRegistrati = TrenoMain.defaultData.datiModuli.get("GrafoRete2");
            // The last saved file path serves as the chooser's starting location.
            if(mapDatiRegistrati.get("UltimoFile") != null)
                fc.setCurrentDirectory(new File((String) mapDatiRegistrati.get("UltimoFile"))); // imposto l'ultimo percorso usato
            
            if(salvaDoveSvuoi || fileName == null) {
                fc.setMultiSelectionEnabled(false);
                fc.setAcceptAllFileFilterUsed(false);
                fc.setFileFilter(new SimpleFileFilter("geo"));
                fc.setApproveButtonText(testi.getString("GrafoRete.salvaApproveButton"));
                if(fc.showSaveDialog(pannelloGrafico.getRootPane()) == JFileChooser.APPROVE_OPTION) {
                    files = fc.getSelectedFile().getCanonicalPath();  
                } else
                    return;
            } else
                files = fileName;
            
            // The extension is forced here as well, so a remembered path and a chosen path end up
            // in the same form.
            if(!files.toLowerCase().endsWith(".geo"))
                files = files + ".geo";
            
            // The path is remembered only when GestoreXML.salva reports success. A failed save
            // keeps the previous fileName.
            if(GestoreXML.salva(new File(files), this)) { // se ho eseguito il salvataggio memorizzo il percorso
                mapDatiRegistrati.put("UltimoFile", files);
                // The confirmation message appears only on the chooser path, so repeated quick
                // saves stay silent.
                if(salvaDoveSvuoi || fileName == null)
                    Dialogs.showMessageWithType(pannelloGrafico.getRootPane(),
                        testi.getString("GrafoRete.salvataggioEseguito"),
                        testi.getString("GrafoRete.salvataggioEseguitoTitolo"),
                        Dialogs.INFORMATION_MESSAGE_TYPE);
                fileName = files;
            }
        } catch(Exception ex) {
            // Any exception, including a missing "GrafoRete2" entry, ends in this error dialog,
            // and fileName stays unchanged.
            Dialogs.showMessageWithType(pannelloGrafico.getRootPane(),
                testi.getString("GrafoRete.salvataggioNonEseguito"),
                testi.getString("GrafoRete.salvataggioNonEseguitoTitolo"),
                Dialogs.ERROR_MESSAGE_TYPE);        
        }
    }

    /**
     * Puts the panel into its waiting state, then opens the arc's line view on a separate thread.
     * It always returns true, so a double click on an arc counts as handled.
     */
    private boolean apriLineaArco(ArcoInfrastruttura ai) {
        pannelloGrafico.setInAttesa(true, 0.9d, true, testi.getString("GrafoRete.aperturaLinea"));
        // apro la grafica di linea in un thread separato
        new LayerInfrastrutturaClosure(this, ai).start();
        return true;
    }

    /**
     * Chooses metres below 1000 and kilometres from 1000 up. Since dist is a double, 500 becomes
     * "500.0 m" and 2000 becomes "2.0 km".
     */
    private String getDescrizioneDistanza(double dist) {
        String Str;
        if (dist < 1000)
            Str = dist + " m";
        else 
            Str = dist / 1000 + " km";
        return Str;
    }
    
    @Override
    public void annullaTask() {
        // Setting the flag first lets the loops in ricavaCoordinateLocalitaDaInternet stop at
        // their next check, even if the interrupt does not reach them.
        taskRicavaCoordinateAnnullato = true;
        // Any exception from the interrupt is swallowed, including the one raised when no thread
        // was ever stored.
        try {
            threadAnnullabile.interrupt();
        } catch(Exception ex) {
            
        }
        pannelloGrafico.sblocca();
    }

    /**
     * The top-left screen point gives top and left, the bottom-right gives bottom and right.
     */
    private GeoBounds getBoundingBoxVisibile() {
        GeoPoint enAltoSX = getEastNorthingFromPointOnPanel(new Point2D.Double());
        GeoPoint enBassoDX = getEastNorthingFromPointOnPanel(new Point2D.Double(pannelloGrafico.getWidth(), pannelloGrafico.getHeight()));
        GeoBounds gb = new GeoBounds();
        // getLatitudine and getLongitudine return degrees, so the box is in degrees, as the
        // downloader expects.
        gb.top = getLatitudine(enAltoSX);
        gb.right = getLongitudine(enBassoDX);
        gb.bottom = getLatitudine(enBassoDX);
        gb.left = getLongitudine(enAltoSX);
        return gb;
    }

    public void evidenziaStazioni(boolean state) {
        evidenziaStazioni = state;
    }

    boolean isEvidenziaStazioni() {
        return evidenziaStazioni;
    }

    /**
     * Decides how arcs are coloured. The colouring of arcs and localities by trains runs only in
     * STANDARD mode.
     */
    private TipoColoreArchi tipoColoreArchi = TipoColoreArchi.STANDARD;
    protected Map<Integer, TrenoInfrastruttura> mapTreniInfrastrutturaInseriti = new HashMap<>();
    /**
     * Next id to hand out in aggiungiTreno. It only grows, so ids of removed trains are never
     * reused.
     */
    private int idNuovoTrenoInfrastruttura = 0;

    /**
     * Each channel is a random value from 0 to 255 averaged with white, so it lands between 127
     * and 255. Example: a red of 100 becomes (100 + 255) / 2 = 177.
     */
    public Color getColorePastello() {
        Color incroci = Color.WHITE;
        Random rand = new Random ();
        int incrociRed = rand.nextInt(256);
        int incrociGreen = rand.nextInt(256);
        int incrociBlue = rand.nextInt(256);
    
        // mischio con il bianco per rendere il colore più pastello
        if (incroci != null) {
            incrociRed = (incrociRed + incroci.getRed()) / 2;
            incrociGreen = (incrociGreen + incroci.getGreen()) / 2; 
            incrociBlue = (incrociBlue + incroci.getBlue()) / 2;
        }
        return new Color(incrociRed, incrociGreen, incrociBlue);
    }

    public Set<IDatiTipoDiLocalita> getTipiLocalitaPermessi() {
        return tipiLocalitaPermessi;
    }

    public Set<IDatiStationLoadFactor> getStationLoadFactorPermessi() {
        return stationLoadFactorPermessi;
    }

    /**
     * Clears and refills the same set instance, so references taken from
     * getStationLoadFactorPermessi see the new content. No repaint is requested here.
     */
    public void setStationLoadFactorPermessi(Collection<IDatiStationLoadFactor> stationLoadFactorPermessi) {
        this.stationLoadFactorPermessi.clear();
        this.stationLoadFactorPermessi.addAll(stationLoadFactorPermessi);
    }
    
    /**
     * Builds a new set of ids on each call, so changing the result does not affect the filter.
     */
    public Set<Integer> getIDTipiLocalitaPermessi() {
        Set<Integer> idTipiLocalitaPermessi = new HashSet<>();
        for(IDatiTipoDiLocalita dtdl : tipiLocalitaPermessi)
            idTipiLocalitaPermessi.add(dtdl.getID());
        return idTipiLocalitaPermessi;
    }
    
    /**
     * Stores the given set itself and invalidates the back buffer, so the next paint uses the new
     * filter.
     */
    public void setTipiLocalitaPermessi(Set<IDatiTipoDiLocalita> tipiLocalitaPermessi) {
        this.tipiLocalitaPermessi = tipiLocalitaPermessi;
        invalidaBackBuffer();
    }
    
    /**
     * Removes, in place, every permitted type whose id is not in the argument; it never adds
     * types. Example: permitted {1,2,3} filtered by {2,4} leaves {2}.
     */
    public void filtraIDTipiLocalitaPermessi(Set<Integer> idTipiLocalitaPermessi) {
        Iterator<IDatiTipoDiLocalita> i = tipiLocalitaPermessi.iterator();
        while(i.hasNext())
            if(!idTipiLocalitaPermessi.contains(i.next().getID()))
                i.remove();
        invalidaBackBuffer();
    }
    
    /**
     * Unlike setTipiLocalitaPermessi, these two methods do not invalidate the back buffer, so the
     * change shows at the next full redraw.
     */
    public void aggiungiTipoLocalitaPermessa(IDatiTipoDiLocalita tl) {
        tipiLocalitaPermessi.add(tl);
    }
    
    public void rimuoviTipoLocalitaPermessa(IDatiTipoDiLocalita tl) {
        tipiLocalitaPermessi.remove(tl);
    }

    /**
     * Stores the value as an override, pushes it to every arc already built, then invalidates arcs
     * and the back buffer so the next paint uses it. The two setters below follow the same
     * pattern.
     */
    public void setInterdistanzaArchiDoppi(float aInterdistanzaArchiDoppi) {
        interdistanzaArchiDoppi = (double) aInterdistanzaArchiDoppi;
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values())
            ai.setInterdistanzaArchiDoppi(interdistanzaArchiDoppi);
        invalidaArchi();
        invalidaBackBuffer(false);
    }

    public void setInterdistanzaArchiSemplici(float aInterdistanzaArchiSemplici) {
        interdistanzaArchiSingoli = (double) aInterdistanzaArchiSemplici;
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values())
            ai.setInterdistanzaArchiSemplici(interdistanzaArchiSingoli);
        invalidaArchi();
        invalidaBackBuffer(false);
    }

    public void setSpessoreArchi(float aSpessoreArchi) {
        spessoreArchi = (double) aSpessoreArchi;
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values())
            ai.setSpessore(spessoreArchi);
        invalidaArchi();
        invalidaBackBuffer(false);
    }

    /**
     * Changing the quality flag invalidates each arc as well as the back buffer.
     */
    public boolean isArchiAltaQualita() {
        return isArchiAltaQualita;
    }

    public void setArchiAltaQualita(boolean aIsArchiAltaQualita) {
        isArchiAltaQualita = aIsArchiAltaQualita;
        invalidaArchi();
        invalidaBackBuffer(false);
    }

    public void setMostraEtichetteAggiuntive(boolean aMostraEtichetteAggiuntive) {
        mostraEtichetteAggiuntive = aMostraEtichetteAggiuntive;
    }
    
    /**
     * Applies one font scale to every locality label, every additional locality label and both
     * labels of each arc. Absent labels are skipped.
     */
    public void setScalaFont(double scala) {
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values())
            li.eli.setScalaFont(scala);
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) // prima faccio tutte le localita e poi le etichette aggiuntive
            if(li.eliDescrizioneAggiuntiva != null)
                li.eliDescrizioneAggiuntiva.setScalaFont(scala);
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values()) {
            if(ai.etichettaDiretta != null)
                ai.etichettaDiretta.setScalaFont(scala);
            if(ai.etichettaInversa != null)
                ai.etichettaInversa.setScalaFont(scala);
        }
        invalidaBackBuffer(false);
    }

    /**
     * Applies one font family to every locality label, every additional locality label and both
     * labels of each arc, skipping absent ones.
     */
    public void setFontFamily(String font) {
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values())
            li.eli.setFontFamily(font);
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) // prima faccio tutte le localita e poi le etichette aggiuntive
            if(li.eliDescrizioneAggiuntiva != null)
                li.eliDescrizioneAggiuntiva.setFontFamily(font);
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values()) {
            if(ai.etichettaDiretta != null)
                ai.etichettaDiretta.setFontFamily(font);
            if(ai.etichettaInversa != null)
                ai.etichettaInversa.setFontFamily(font);
        }
        invalidaBackBuffer(false);
    }

    /**
     * Each of these getters falls back to the ArcoInfrastruttura default while no override has
     * been set.
     */
    double getSpessoreArchi() {
        if(spessoreArchi == null)
            return ArcoInfrastruttura.SPESSORE_PREDEFINITO;
        else
            return spessoreArchi;
    }

    double getInterdistanzaArchiSingoli() {
        if(interdistanzaArchiSingoli == null)
            return ArcoInfrastruttura.INTERDISTANZA_PREDEFINITA_ARCHI_SEMPLICI;
        else
            return interdistanzaArchiSingoli;
    }

    double getInterdistanzaArchiDoppi() {
        if(interdistanzaArchiDoppi == null)
            return ArcoInfrastruttura.INTERDISTANZA_PREDEFINITA_ARCHI_DOPPI;
        else
            return interdistanzaArchiDoppi;
    }
    
    /**
     * Only arcs whose type is flagged FSB depend on this setting, so only they are invalidated.
     */
    void setLineaSingolaArchiSemplici(boolean value) {
        lineaSingolaArchiSemplici = value;
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values())
            if(isArcoFSB(ai.da))
                ai.invalida();
        invalidaBackBuffer(false);
    }

    public void setLockDimensioniArchi(boolean lock) {
        lockDimensioniArchi = lock;
        invalidaArchi();
        invalidaBackBuffer(false);
    }

    public void setLockDimensioniEtichette(boolean lock) {
        lockDimensioniEtichette = lock;
        invalidaBackBuffer(false);
    }

    /**
     * Centres on the midpoint of the bounding box of all located localities, and zooms so that box
     * plus a 300000 margin fits the panel. Example: a panel spanning 1,000,000 by 800,000 units
     * and localities spanning 1,700,000 by 200,000 give ratios 2.0 and 0.625. The larger one wins,
     * so the scale halves.
     */
    void centraVistaConZoom() {
        Double xMax = null;
        Double yMax = null;
        Double xMin = null;
        Double yMin = null;
        Double xSum = null;
        Double ySum = null;
        int numLocalita = 0;
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) {
            if(li.en == null)
                continue;
            if(xSum == null) xSum = 0d;
            if(ySum == null) ySum = 0d;
            if(xMax == null) xMax = li.en.getX(); 
            if(yMax == null) yMax = li.en.getY();
            if(xMin == null) xMin = li.en.getX();
            if(yMin == null) yMin = li.en.getY();
            xSum = xSum + li.en.getX();
            ySum = ySum + li.en.getY();
            xMax = Math.max(xMax, li.en.getX());
            xMin = Math.min(xMin, li.en.getX());
            yMax = Math.max(yMax, li.en.getY());
            yMin = Math.min(yMin, li.en.getY());
            numLocalita++;
        }
        // With no located locality, the view does not change.
        if(numLocalita > 0) {
            GeoPoint centroPresenze = new GeoPoint((xMax + xMin) / 2d, (yMax + yMin) / 2d);

            // ricavo il punto in alto a sinistra e in basso a destra del pannello
            // ZOOM
            if(Math.max(Math.abs(xMax - xMin), Math.abs(yMax - yMin)) > 0) {
                // The zoom is skipped when every locality sits on one point, because a zero span
                // gives no usable ratio; the view is then only centred.
                GeoPoint LT = getEastNorthingFromPointOnPanel(new Point2D.Double(0, 0)); // lato superiore sinistro
                GeoPoint RB = getEastNorthingFromPointOnPanel(new Point2D.Double(pannelloGrafico.getWidth(), pannelloGrafico.getHeight())); // lato inferiore destro
                // calcolo la larghezza e la altezza corrente
                double larghezza = Math.abs(LT.getX() - RB.getX());
                double altezza = Math.abs(LT.getY() - RB.getY());
                // ricavo la larghezza e la altezza risultanti dallo zoom
                double larghezzaZoom = Math.abs(xMax - xMin) + 300000;
                // The 300000 margin is added in the same east/north units as the coordinates, and
                // keeps border localities inside the view.
                double altezzaZoom = Math.abs(yMax - yMin) + 300000;
                // e applico lo zoom al layer geografico
                try {
                    // Scale exceptions are swallowed, so a failed zoom still leaves the view
                    // centred. This layer copies the geographic layer's resulting scale.
                    layerGeografico.setScala(layerGeografico.getScalaX() / Math.max(larghezzaZoom / larghezza, altezzaZoom / altezza));
                    setScala(layerGeografico.getScalaX());
                } catch(Exception exxx) {
                }
            }
            centraSu(centroPresenze);
            pannelloGrafico.repaint();
        }
    }
    
    /**
     * Searches locality names in three passes: exact match ignoring case, then prefix, then
     * substring. A later pass runs only if no match with coordinates was found. A match without
     * coordinates is remembered but does not stop the search. A successful match switches to a
     * fixed scale of 0.1 and centres on the locality.
     */
    public void centraSuLocalita(String localita) {
        boolean trovata = false;
        LocalitaInfrastruttura localitaTrovata = null;
        for(DatiLocalita dl : interfacciaOrario.getDatiRete().getMapLocalita().values()) {
            if(trovata)
                break;
            for(String descrizione : dl.mappaDescrizioni.values())
                if(descrizione.toLowerCase().equals(localita.toLowerCase()) && mapLocalitaInfrastruttura.containsKey(dl.idLocalita)) {
                    localitaTrovata = mapLocalitaInfrastruttura.get(dl.idLocalita);
                    // The inner break only leaves this locality's names. The outer loop stops at
                    // its next check once trovata is set.
                    if(localitaTrovata.en != null)
                        trovata = true;
                    break;
                }
        }
        for(DatiLocalita dl : interfacciaOrario.getDatiRete().getMapLocalita().values()) {
            if(trovata)
                break;
            for(String descrizione : dl.mappaDescrizioni.values())
                if(descrizione.toLowerCase().startsWith(localita.toLowerCase()) && mapLocalitaInfrastruttura.containsKey(dl.idLocalita)) {
                    localitaTrovata = mapLocalitaInfrastruttura.get(dl.idLocalita);
                    if(localitaTrovata.en != null)
                        trovata = true;
                    break;
                }
        }
        for(DatiLocalita dl : interfacciaOrario.getDatiRete().getMapLocalita().values()) {
            if(trovata)
                break;
            for(String descrizione : dl.mappaDescrizioni.values())
                if(descrizione.toLowerCase().contains(localita.toLowerCase()) && mapLocalitaInfrastruttura.containsKey(dl.idLocalita)) {
                    localitaTrovata = mapLocalitaInfrastruttura.get(dl.idLocalita);
                    if(localitaTrovata.en != null)
                        trovata = true;
                    break;
                }
        }
        if(trovata) {
            // The geographic layer and this layer get the same scale. setScala ignores its
            // argument and copies the geographic layer anyway.
            layerGeografico.setScala(0.1d);
            setScala(0.1d);
            centraSu(localitaTrovata.en);
            pannelloGrafico.repaint();
        }
    }
    
    /**
     * Converts latitude and longitude in degrees to east/north before centring.
     */
    protected void centraSu(double lat, double lon) {
        centraSu(getEastNorthing(lat, lon));
    }
    
    /**
     * After the geographic layer moves, arcs and the back buffer are invalidated so the next paint
     * uses the new centre.
     */
    protected void centraSu(GeoPoint en) {
        layerGeografico.centerOnPoint(en);
        invalidaArchi();
        invalidaBackBuffer(false);
    }

    /**
     * Replaces the current selection with every located locality. Labels, arcs and unlocated
     * localities are not selected.
     */
    @Override
    public Collection<GraphicObject> selezionaTutto() {
        Set<GraphicObject> temp = new HashSet<>();
        clearOggettiSelezionati();
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) {
            if(li.en == null)
                continue;
            temp.add(li);
            addOggettoSelezionato(li);
        }
        return temp;
    }

    /**
     * Requires the arc map to be complete, which is why the constructor calls it last.
     */
    private void creaVerticiArchiLocalita() {
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values())
            li.creaVerticiArchi();
    }

    /**
     * Only in STANDARD colour mode. It first resets every arc's colour, then paints red the arcs
     * in the set. Ids without a drawn arc are ignored. In any other mode the call changes nothing.
     */
    public void coloraArchiAttraversatiDaTreni(Set<Integer> IdArchiAttraversatiDaTreni) {
        if(tipoColoreArchi == TipoColoreArchi.STANDARD) {
            for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values()) {
                ai.setColore(null);
            }
            for(int idArco : IdArchiAttraversatiDaTreni) {
                if(mapArchiInfrastruttura.containsKey(idArco)) {
                    ArcoInfrastruttura ai = mapArchiInfrastruttura.get(idArco);
                    ai.setColore(Color.RED);
                }
            }
        }
    }
    
    /**
     * Same pattern as for arcs: only in STANDARD mode, reset every locality's colour, then mark
     * the listed ones red.
     */
    void coloraLocalitaAttraversateDaTreni(Set<Integer> IdLocalitaAttraversateDaTreni) {
        if(tipoColoreArchi == TipoColoreArchi.STANDARD) {
            for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) {
                li.setColore(null);
            }
            for(int idLocalita : IdLocalitaAttraversateDaTreni) {
                if(mapLocalitaInfrastruttura.containsKey(idLocalita)) {
                    LocalitaInfrastruttura li = mapLocalitaInfrastruttura.get(idLocalita);
                    li.setColore(Color.RED);
                }
            }
        }
    }
    
    public void centraVistaSuLocalitaPresenti() {
        centraVistaConZoom();
    }
    
    /**
     * Puts every arc back to its initial vertices, which discards vertex positions the user has
     * edited.
     */
    public void resettaVerticiArchi() {
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values())
            ai.inizializzaVertici();
    }
    
    /**
     * Turns a pixel on the panel into east/north and places the named locality there. A null name
     * is ignored.
     */
    void posizionaLocalitaSenzaCoordinate(String desc, Point pPixel) {
        if(desc == null)
            return;
        posizionaLocalitaSenzaCoordinate(desc, getEastNorthingFromPointOnPanel(new Point2D.Double(pPixel.x,pPixel.y)));
    }
    
    void posizionaLocalitaSenzaCoordinate(String desc, GeoPoint enClic) {
        if(desc == null)
            return;
        // The name lookup ignores case. Names not in the unlocated map are ignored silently.
        if(mapLocalitaSenzaCoordinate.containsKey(desc))
            posizionaLocalitaSenzaCoordinate(mapLocalitaSenzaCoordinate.get(desc), enClic);
    }
    
    /**
     * Marks the coordinates as set by hand and records the locality for salvaCoordinate. It then
     * creates the arcs that link this locality to neighbours that already have coordinates. Any
     * arc already in the map under the same id is replaced by the new one.
     */
    void posizionaLocalitaSenzaCoordinate(LocalitaInfrastruttura li, GeoPoint en) {
        li.en = en;
        li.setCoordinateCalcolate(false);
        localitaInfrastrutturaModificate.add(li);
        // creo gli archi collegati alla località
        for(DatiArco da : interfacciaOrario.getDatiRete().getMapArchi().values()) {
            if(da.idLocalitaProvenienza != li.dl.idLocalita && da.idLocalitaDestinazione != li.dl.idLocalita)
                continue;
            // Both ends are looked up, because the placed locality can be either the start or the
            // end of the arc.
            LocalitaInfrastruttura liLoc1 = mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
            LocalitaInfrastruttura liLoc2 = mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione);
            // se sia loc1 sia loc2 hanno le coordinate aggiungo l'arco
            if(liLoc1.en != null && liLoc2.en != null) {
                // aggiungo l'arco
                ArcoInfrastruttura ai = new ArcoInfrastruttura(interfacciaOrario, this, da, sinistraPrevalente, null);
                // The arc must be in the map before the layouts are recalculated, so that both
                // ends can see it.
                mapArchiInfrastruttura.put(da.idArco, ai);
                // modifico il layout
                liLoc1.ricalcolaLayout();
                liLoc2.ricalcolaLayout();
                // rifinisco il posizionamento dei vertici in base al nuovo layout
                if(liLoc1.isLayoutGeneratoAutomaticamente())
                    liLoc1.costruisciLayout();
                if(liLoc2.isLayoutGeneratoAutomaticamente())
                    liLoc2.costruisciLayout();
                ai.inizializzaVertici();
                if(liLoc1.isLayoutGeneratoAutomaticamente())
                    liLoc1.costruisciLayout();
                if(liLoc2.isLayoutGeneratoAutomaticamente())
                    liLoc2.costruisciLayout();
            }
        }
        invalidaBackBuffer(false);
        pannelloGrafico.repaint();
    }

    /**
     * Permits again every line known to the network, as in the constructor. It does not invalidate
     * the back buffer.
     */
    public void mostraTutteLeLinee() {
        lineePermesse = new HashSet<>(mapLinee.keySet());
    }

    /**
     * Both scale overrides ignore their arguments and copy the geographic layer's scale, so this
     * layer always matches the map. Arcs are invalidated because their drawing depends on scale.
     */
    @Override
    protected void setScala(double scala) {
        super.setScala(layerGeografico.getScalaX());
        invalidaArchi();
    }
    
    @Override
    public void setScala(double scalaX, double scalaY) {
        super.setScala(layerGeografico.getScalaX(), layerGeografico.getScalaY());
        invalidaArchi();
    }
    
    /**
     * Arcs are drawn at this layer's horizontal scale.
     */
    public double getScalaArchi() {
        return getScalaX();
    }

    /**
     * Distance in metres between the panel's top-left and bottom-right corners along the Earth's
     * surface, using the haversine formula. Example: two corners at the same longitude and one
     * degree of latitude apart give about 111,195 m.
     */
    double calcolaDistanzaMetriDiagonalePannello() {
        GeoPoint LT = getEastNorthingFromPointOnPanel(new Point2D.Double(0, 0)); // lato superiore sinistro
        GeoPoint RB = getEastNorthingFromPointOnPanel(new Point2D.Double(pannelloGrafico.getWidth(), pannelloGrafico.getHeight())); // lato inferiore destro

        // Latitude and Longitude
        double lat1 = getLatitudine(LT);
        double lon1 = getLongitudine(LT);
        double lat2 = getLatitudine(RB);
        double lon2 = getLongitudine(RB);

        // Mean Earth radius, so the result is an approximation on a sphere.
        double R = 6371e3; // Radius of earth in meters

        //phi_1
        double phi1 = Math.toRadians(lat1);

        double phi2 = Math.toRadians(lat2);

        //difference of phi latitude
        double phi = Math.toRadians(lat2-lat1);

        //difference of delta longitude
        double delta = Math.toRadians(lon2-lon1);

        //a = sin²(Δphi/2) + cos(phi_1).cos(phi_2).sin²(Δlambda/2)

        double a = ((Math.sin(phi/2) * Math.sin(phi/2)) +
           (Math.cos(phi1) * Math.cos(phi2)) *
               (Math.sin(delta/2) * Math.sin(delta/2)));

        //c = 2.atan2(sqrt(a), sqrt(1-a))

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return R * c;
    }

    /**
     * Picks the scale bar: x is its length in pixels and y the distance it stands for in metres.
     * The values are tried from largest to smallest, and the first one drawing under 100 pixels
     * wins. Example: an 800 by 600 panel has a 1000-pixel diagonal; at 50,000 m that is 0.02 px/m,
     * so 5000 m gives exactly 100 and is rejected, and 4000 m gives (80, 4000).
     */
    Point2D.Double calcolaSegmentoDistanza() {
        Point2D.Double p;
        p = new Point2D.Double();

        double dimPixel = Math.sqrt(Math.pow(pannelloGrafico.getWidth(), 2) + Math.pow(pannelloGrafico.getHeight(), 2));
        double dimMetri = calcolaDistanzaMetriDiagonalePannello();
        double valuePixel;
        // A zero distance leaves the result at (0, 0). So does a scale where even 1 m would be 100
        // pixels or more.
        if(dimMetri > 0) {
            valuePixel = dimPixel / dimMetri;
            double[] valori = {8000 * 1000d, 5000 * 1000d, 4000 * 1000d, 2000 * 1000d, 1000 * 1000d, 800 * 1000d, 500 * 1000d, 400 * 1000d, 200 * 1000d, 100 * 1000d, 80 * 1000d, 50 * 1000d, 40 * 1000d, 20 * 1000d, 10 * 1000d, 8 * 1000d, 5 * 1000d, 4 * 1000d, 2 * 1000d, (double) 1000, 800, 500, 400, 200, 100, 80, 50, 40, 20, 10, 8, 5, 4, 2, 1};
            for(int i=0; i<valori.length; i++) {
                if(valuePixel * valori[i] < 100) {
                    p.x =  valuePixel * valori[i];
                    p.y = valori[i];
                    break;
                }
            }
        }
        return p;
    }

    /**
     * Paints in layers: arcs, then localities, then arc labels, then locality labels. Each later
     * layer covers the earlier ones. The visible sets are rebuilt first. Locality labels are
     * filtered by type and load factor here; the localities themselves are not.
     */
    @Override
    public void disegna(Graphics2D g2d) {
        AffineTransform afPre = g2d.getTransform();
        // Drawing uses the panel's initial transform. The caller's transform is restored at the
        // end.
        g2d.setTransform(pannelloGrafico.getTrasformataIniziale());
        
        g2d.setColor(new Color(255, 255, 0, 200));
        
        // The visible sets must be rebuilt before drawing. Hover and selection handlers read the
        // same sets between paints.
        aggiornaLocalitaVisibili();
        aggiornaArchiVisibili();
        
        for(ArcoInfrastruttura ai : archiVisibili) {
            ai.disegna(g2d, LabelState.STANDARD);
        }
        
        for(LocalitaInfrastruttura li : localitaVisibili)
            li.disegna(g2d, LabelState.STANDARD);
        
        // disegno le etichette
        if(mostraEtichetteAggiuntive)
            for(ArcoInfrastruttura ai : archiVisibili) {
                ai.disegnaEtichette(g2d, LabelState.STANDARD);
            }
        
        // Locality labels are drawn only for localities of a permitted type and load factor.
        for(LocalitaInfrastruttura li : localitaVisibili)
            if(tipiLocalitaPermessi.contains(li.dl.getTipo()) && stationLoadFactorPermessi.contains(li.dl.getStationLoadFactor()))
                li.disegnaEtichette(g2d, LabelState.STANDARD);

        // treni inseriti e segmento distanza: disegnati qui solo durante l'esportazione
        if(pannelloGrafico.isExporting()) {
            for(TrenoInfrastruttura ti : mapTreniInfrastrutturaInseriti.values()) {
                if(ti.ai != null)
                    if(archiVisibili.contains(ti.ai)) // solo se visibile l'arco su cui si trova il treno
                        ti.disegna(g2d, LabelState.STANDARD);
            }

            // disegno segmento distanza
            disegnaIndicatoreDistanza(g2d);
        }

        // Outside export, trains and the scale bar come from disegnaOggettiHoverOSelezionati
        // instead of this method.
        g2d.setTransform(afPre);
    }

    /**
     * A locality is visible only if it has coordinates and lies inside the current extent. It must
     * also be linked to visible lines. Calculated coordinates count only while
     * mostraLocalitaSenzaCoordinate is set.
     */
    protected void aggiornaLocalitaVisibili() {
        GeoPoint enAltoSX = getENAltoSX();
        GeoPoint enBassoDX = getENBassoDX();
        localitaVisibili = new HashSet<>();
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) {
            if(li.en == null)
                continue;
            // The extent comes from getENAltoSX and getENBassoDX, which reach past the panel when
            // drawing into the back buffer.
            if((!li.isCoordinateCalcolate() || mostraLocalitaSenzaCoordinate) && isDentro(enAltoSX, enBassoDX, li.en)) // visualizzo solo le località con latitudine/longitudine inserite manualmente, a meno che il flag mostraLocalitaSenzaCoordinate sia a true
                if(li.isCollegatoALineeVisibili())
                    localitaVisibili.add(li);
        }
    }
    
    /**
     * Rebuilds the name map of unlocated localities from their names in the current code type.
     * Localities with no name in that code type are left out.
     */
    protected void aggiornaLocalitaSenzaCoordinate() {
        mapLocalitaSenzaCoordinate.clear();
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values())
            if(li.en == null) {
                String desc = li.dl.getDescrizione(tipoCodice);
                if(desc != null)
                    mapLocalitaSenzaCoordinate.put(desc, li);
            }
    }
    
    /**
     * Returns names in case-insensitive alphabetical order, as kept by the tree map. Only
     * localities of a permitted type and load factor are listed. Each listed locality also has at
     * least one arc on a permitted line.
     */
    public List<String> getListaLocalitaSenzaCoordinate() {
        List<String> lista = new ArrayList<>();
        for(Map.Entry<String, LocalitaInfrastruttura> entry : mapLocalitaSenzaCoordinate.entrySet()) {
            String key = entry.getKey();
            LocalitaInfrastruttura li = entry.getValue();
            if(tipiLocalitaPermessi.contains(li.dl.getTipo()) && stationLoadFactorPermessi.contains(li.dl.getStationLoadFactor())) {
                // controllo che la localita abbia almeno un arco su una linea permessa
                boolean archiPresenti = false;
                for(DatiArco da : li.mapArchi.values())
                    if(lineePermesse.contains(da.idLinea)) {
                        archiPresenti = true;
                        break;
                    }
                if(archiPresenti)
                    lista.add(key);
            }
        }
        return new LinkedList<>(lista);
    }
    
    /**
     * Rebuilds the visible arc set before reading it, so the result matches the current view even
     * between paints.
     */
    public Set<Integer> getIdArchiVisibili() {
        aggiornaArchiVisibili();
        Set<Integer> idArchiVisibili = new HashSet<>();
        for(ArcoInfrastruttura ai : archiVisibili) {
            idArchiVisibili.add(ai.da.idArco);
        }
        return idArchiVisibili;
    }

    /**
     * An arc counts as visible when it intersects the panel rectangle.
     */
    void aggiornaArchiVisibili() {
        Dimension d = getDimensioniPannello();
        archiVisibili = new HashSet<>();
        Rectangle2D.Double r = new Rectangle2D.Double(0, 0, d.width, d.height);
        
        // When calculated coordinates are hidden, an arc is dropped as soon as either end has
        // calculated coordinates.
        if(mostraLocalitaSenzaCoordinate) { // mostro tutti gli archi
            for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values())
                if(ai.isVisibile(r))
                    archiVisibili.add(ai);          
        } else { // mostro solo gli archi che non hanno nodi di estremità con coordinate calcolate
            for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values()) {
                LocalitaInfrastruttura liLoc1 = mapLocalitaInfrastruttura.get(ai.da.idLocalitaProvenienza);
                LocalitaInfrastruttura liLoc2 = mapLocalitaInfrastruttura.get(ai.da.idLocalitaDestinazione);
                if(liLoc1.isCoordinateCalcolate() || liLoc2.isCoordinateCalcolate()) // tolgo gli archi se una delle localita del nodo ha coordinate calcolate (non importa se in entrambe)
                    continue;
                if(ai.isVisibile(r))
                    archiVisibili.add(ai);
            }
        }
    }

    /**
     * Each visible locality may add its main label, its additional label, or itself. When the
     * locality itself matches, its labels are dropped from the selection, so the locality stands
     * for them. Intermediate arc vertices are added only if nothing at all is selected, including
     * anything selected before this call.
     */
    @Override
    public Collection<GraphicObject> selezionaArea(Rectangle2D.Double r, boolean totalmenteContenuto) {
        for(LocalitaInfrastruttura li : localitaVisibili) {
            if((totalmenteContenuto && li.eli.contenutoInRettangolo(r)) ||
                (!totalmenteContenuto && li.eli.intersecaRettangolo(r)))
                addOggettoSelezionato(li.eli);
            if(li.eliDescrizioneAggiuntiva != null)
                if((totalmenteContenuto && li.eliDescrizioneAggiuntiva.contenutoInRettangolo(r)) ||
                (!totalmenteContenuto && li.eliDescrizioneAggiuntiva.intersecaRettangolo(r)))
                    addOggettoSelezionato(li.eliDescrizioneAggiuntiva);
            // This test comes after the label tests, so it can remove labels the same pass has
            // just added.
            if((totalmenteContenuto && li.contenutoInRettangolo(r)) ||
                (!totalmenteContenuto && li.intersecaRettangolo(r))) {
                // se seleziono la località, le sue etichette non restano selezionate a parte
                if(getOggettiSelezionati().contains(li.eli))
                    removeOggettoSelezionato(li.eli);
                if(li.eliDescrizioneAggiuntiva != null)
                    if(getOggettiSelezionati().contains(li.eliDescrizioneAggiuntiva))
                        removeOggettoSelezionato(li.eliDescrizioneAggiuntiva);  
                addOggettoSelezionato(li);
            }
        }
        // raccolta dei vertici degli archi
        Set<VerticeArcoInfrastruttura> vertici = new HashSet<>();
        // The first and last entries of each arc's vertex list are skipped, so only true
        // intermediate vertices can be selected.
        for(ArcoInfrastruttura ai : archiVisibili) {
            for(VerticeArcoInfrastruttura v : ai.verticiIntermedi) {
                if(!ai.verticiIntermedi.isEmpty() && v != ai.verticiIntermedi.getFirst() && v != ai.verticiIntermedi.getLast()) 
                    if((totalmenteContenuto && v.contenutoInRettangolo(r)) ||
                    (!totalmenteContenuto && v.intersecaRettangolo(r)))
                        vertici.add(v);
            }
        }
        // se non ho selezionato elementi o località aggiungo anche i vertici
        if(getOggettiSelezionati().isEmpty()) {
            // Vertices are a fallback, so a box drawn over both localities and vertices selects
            // only the localities.
            for(VerticeArcoInfrastruttura v : vertici)
                addOggettoSelezionato(v);
        }
        return getOggettiSelezionati();
    }

    /**
     * Marks every built arc invalid. Callers use it whenever scale, centre or arc settings change.
     */
    public void invalidaArchi() {
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values())
            ai.invalida();
    }

    @Override
    public AffineTransform getTransform() {
        return super.getTransform();
    }

    /**
     * The projection works in radians with X for longitude and Y for latitude. These helpers
     * unproject and convert to degrees.
     */
    public static double getLatitudine(Projection ct, GeoPoint en) {
        return Math.toDegrees(ct.unproject(en).getY());
    }

    public static double getLongitudine(Projection ct, GeoPoint en) {
        return Math.toDegrees(ct.unproject(en).getX());
    }

    public double getLatitudine(GeoPoint en) {
        return Math.toDegrees(getCoordTransform().unproject(en).getY());
    }

    public double getLongitudine(GeoPoint en) {
        return Math.toDegrees(getCoordTransform().unproject(en).getX());
    }

    /**
     * Converts degrees to radians, sets X to longitude and Y to latitude, and projects them with
     * the geographic layer's projection.
     */
    public GeoPoint getEastNorthing(double lat, double lon) {
        Coordinate c = new Coordinate();
        c.setX(Math.toRadians(lon));
        c.setY(Math.toRadians(lat));
        return new GeoPoint(getCoordTransform().project(c));
    }

    @Override
    public void close() {
    }

    /**
     * When drawing into the back buffer, the corner is moved up and left by a third of the panel
     * size. Example: a 900 by 600 panel gives the point (-300, -200).
     */
    public GeoPoint getENAltoSX() {
        if(isDisegnoSuBackBuffer()) {
            Dimension d = getDimensioniPannello();
            return getEastNorthingFromPointOnPanel(new Point2D.Double(-d.width / 3d, -d.height / 3d));
        }
        else
            return getEastNorthingFromPointOnPanel(new Point2D.Double(0, 0));
    }

    public GeoPoint getENBassoDX() {
        if(isDisegnoSuBackBuffer()) {
            Dimension d = getDimensioniPannello();
            // This branch uses integer arithmetic. Example: a 900 by 600 panel gives (600, 400).
            return getEastNorthingFromPointOnPanel(new Point2D.Double(d.width * 2 / 3, d.height * 2 / 3));
        }
        else {
            Dimension d = getDimensioniPannello();
            return getEastNorthingFromPointOnPanel(new Point2D.Double(d.width, d.height));
        }
    }

    /**
     * North grows upward, so the top-left corner has the larger Y. Example: tl (0, 100) and br
     * (50, 0) contain (20, 40) but not (20, 120). Points on the edges count as inside.
     */
    protected boolean isDentro(GeoPoint tl, GeoPoint br, GeoPoint p) {
        if(p.getX() <= br.getX() && p.getX() >= tl.getX() && p.getY() <= tl.getY() && p.getY() >= br.getY())
            return true;
        return false;
    }
    
    /**
     * Linear scan of every arc in the network, collecting those that start or end at the locality.
     */
    Map<Integer, DatiArco> getArchiSuLocalita(int idLocalita) {
        Map<Integer, DatiArco> archiSuLocalita = new HashMap<>();
        for(DatiArco da : interfacciaOrario.getDatiRete().getMapArchi().values()) {
            if(da.idLocalitaProvenienza != idLocalita && da.idLocalitaDestinazione != idLocalita) 
                continue;
            archiSuLocalita.put(da.idArco, da);
        }
        return archiSuLocalita;
    }
    
    /**
     * Creates both infrastructure maps. The arc map starts empty and is filled later by
     * posizionaArchi.
     */
    private void posizionaLocalita() {
        mapLocalitaInfrastruttura = new HashMap<>();
        mapArchiInfrastruttura = new HashMap<>();
        for(DatiLocalita dl : interfacciaOrario.getDatiRete().getMapLocalita().values())
            mapLocalitaInfrastruttura.put(dl.idLocalita, new LocalitaInfrastruttura(this, dl));
    }
    
    /**
     * Only localities that have coordinates and an automatic layout are rebuilt. Hand-made layouts
     * are kept.
     */
    private void aggiustaLayoutLocalitaConCoordinate() {
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values())
            if(li.en != null && li.isLayoutGeneratoAutomaticamente())
                li.costruisciLayout();
    }
    
    private void eliminaIncrociArchiLocalitaConLayoutAutomatico() {
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values())
            if(li.en != null && li.isLayoutGeneratoAutomaticamente())
                li.eliminaIncrociArchiMultipliConLocalitaConnesse();
    }
    
    private void inizializzaMapArchiAntiparalleli() {
        mapIdArchiAntiparalleli = new HashMap<>();
        Map<Integer, DatiArco> mapIdDatiArco = new HashMap<>(interfacciaOrario.getDatiRete().getMapArchi());
        // A copy of the network map, so removing candidates does not change the network data.
        Map<Integer, DatiArco> mapArchiDaControllare = new HashMap<>(mapIdDatiArco);
        for(DatiArco da : mapIdDatiArco.values()) {
            // Arcs already paired as someone's partner are skipped.
            if(mapIdArchiAntiparalleli.containsKey(da.idArco))
                continue;
            DatiArco daAntiparallelo = getArcoAntiparallelo(da, mapArchiDaControllare);
            if(daAntiparallelo != null) {
                mapIdArchiAntiparalleli.put(da.idArco, daAntiparallelo.idArco);
                mapIdArchiAntiparalleli.put(daAntiparallelo.idArco, da.idArco);
                mapArchiDaControllare.remove(da.idArco);
                mapArchiDaControllare.remove(daAntiparallelo.idArco);
            }
            else {
                System.out.println("WARNING: arco senza antiparallelo");
                mapArchiDaControllare.remove(da.idArco);
            }
        }
    }
    
    /**
     * Builds a drawable arc only when both ends have coordinates. Arcs with an unlocated end are
     * created later by posizionaLocalitaSenzaCoordinate.
     */
    private void posizionaArchi() {
        for(DatiArco da : interfacciaOrario.getDatiRete().getMapArchi().values()) {
            LocalitaInfrastruttura liLoc1 = mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
            LocalitaInfrastruttura liLoc2 = mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione);
            // se sia loc1 sia loc2 hanno le coordinate aggiungo l'arco
            if(liLoc1.en != null && liLoc2.en != null) {
                // aggiungo l'arco
                ArcoInfrastruttura ai = new ArcoInfrastruttura(interfacciaOrario, this, da, sinistraPrevalente, null);
                mapArchiInfrastruttura.put(da.idArco, ai);
            }
        }
    }

    /**
     * Looks up the network arc by id and reports whether its type is flagged FSB.
     */
    protected boolean isArcoFSB(int idArco) {
        return isArcoFSB(interfacciaOrario.getDatiRete().getMapArchi().get(idArco));
    }
    
    protected boolean isArcoFSB(DatiArco da) {
        return da.getTipo().isFSB();
    }
    
    protected Integer getArcoAntiparallelo(int idArco) {
        return mapIdArchiAntiparalleli.get(idArco);
    }
        
    /**
     * Returns the first candidate found in the map's iteration order, or null if none matches.
     */
    private DatiArco getArcoAntiparallelo(DatiArco da, Map<Integer, DatiArco> mapIdDatiArco) {
        for(DatiArco daOltra : mapIdDatiArco.values())
            if(isArchiAntiparalleli(da, daOltra))
                return daOltra;
        return null;
    }

    /**
     * Iterates over a copy because deleted objects are removed from the selection during the loop.
     * Only objects whose elimina returns true leave the selection and hover sets. The back buffer
     * is invalidated only if something was deleted.
     */
    @Override
    public Collection<GraphicObject> deleteKeyPress() {
        Set<GraphicObject> cancellati = new HashSet<>();
        // elimino gli oggetti selezionati
        for(GraphicObject go : new HashSet<>(getOggettiSelezionati())) {
            if(go.elimina()) {
                cancellati.add(go);
                getOggettiSelezionati().remove(go);
                getOggettiHover().remove(go);
            }
        }
        if(!cancellati.isEmpty())
            invalidaBackBuffer(false);
        return cancellati;
    }
    
    /**
     * Returns null when the arc has no partner, or when the partner has no drawable arc because
     * one of its ends has no coordinates.
     */
    protected ArcoInfrastruttura getArcoInfrastrutturaAntiparallelo(ArcoInfrastruttura ai) {
        Integer idArcoAntiparallelo = getArcoAntiparallelo(ai.da.idArco);
        if(idArcoAntiparallelo == null)
            return null;
        return mapArchiInfrastruttura.getOrDefault(idArcoAntiparallelo, null);
    }
    
    protected boolean isArchiAntiparalleli(int idArco1, int idArco2) {
        return isArchiAntiparalleli(interfacciaOrario.getDatiRete().getMapArchi().get(idArco1), interfacciaOrario.getDatiRete().getMapArchi().get(idArco2));
    }

    /**
     * True when the two arcs connect the same two localities in opposite directions on the same
     * non-null line. An arc with a null line never has a partner.
     */
    protected boolean isArchiAntiparalleli(DatiArco da1, DatiArco da2) {
        if(da1.idLocalitaDestinazione != da2.idLocalitaProvenienza)
            return false;
        if(da1.idLocalitaProvenienza != da2.idLocalitaDestinazione)
            return false;
        if(da1.idLinea == null)
            return false;
        if(da1.idLinea.equals(da2.idLinea))
            return true;
        return false;
    }

    /**
     * Converts a panel pixel to east/north through the geographic layer.
     */
    public GeoPoint getEastNorthingFromPointOnPanel(Point2D.Double p) {
        Point2D.Double pSwingSenzaOffset = new Point2D.Double(p.x, p.y);
        return layerGeografico.fromPanelPoint(pSwingSenzaOffset);
    }

    /**
     * When drawing into the back buffer, the panel's width and height are added to the point.
     */
    protected Point2D.Double getPointOnPanel(GeoPoint en) {
        Point2D.Double pSwing = layerGeografico.toPanelPoint(en);
        Point2D.Double pSwingConOffset = new Point2D.Double(pSwing.x, pSwing.y);
        if(isDisegnoSuBackBuffer()) { // aggiungo l'offset delle dimensioni del pannello
            pSwingConOffset.x += pannelloGrafico.getWidth();
            pSwingConOffset.y += pannelloGrafico.getHeight();
        }
        return pSwingConOffset;
    }
    
    @Override
    public boolean isPrintable() {
        return true;
    }
    
    Projection getCoordTransform() {
        return layerGeografico.getProjection();
    }
    
    double getScalaGeografica() {
        return layerGeografico.getCachedScale();
    }

    /**
     * Every locality gets an initial angle, whether or not it has coordinates.
     */
    private void inizializzaAngoliLocalita() {
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values())
            li.inizializzaAngolo();
    }

    /**
     * A null code type is rejected with an exception. The unlocated-name map is rebuilt, because
     * its keys are names in this code type.
     */
    public void setTipoCodice(IDatiTipoCodice tc) {
        Preconditions.checkNotNull(tc);
        tipoCodice = tc;
        aggiornaLocalitaSenzaCoordinate();
        invalidaBackBuffer(false);
    }

    public IDatiTipoCodice getTipoCodice() {
        return tipoCodice;
    }

    /**
     * Returns at most one object: the first hit in priority order. Locality label, additional
     * label, locality arc vertex and locality box come first, then arc labels, intermediate
     * vertices and arc box. Localities are checked first so a point inside a locality box does not
     * pick an arc. With no cursor position the hover set is cleared.
     */
    @Override
    public Collection<GraphicObject> updateOggettiHover() {
        Point2D.Double pSwing = getPosizioneHoverCursore();
        if(pSwing == null) {
            clearOggettiHover();
            return new HashSet<>();
        }
        
        Set<GraphicObject> temp = new HashSet<>();
        // controllo prima gli oggetti interni alle località, in modo che non sia possibile prendere solo archi o vertici all'interno del rettangolo delle località
        // (ma ciò ovviamente può avvenire comunque se al di fuori del rettangolo...)
        for(LocalitaInfrastruttura li : localitaVisibili) {
            // Localities whose labels were not drawn, because of the type and load factor filters,
            // cannot be hovered either.
            if(!tipiLocalitaPermessi.contains(li.dl.getTipo()) || !stationLoadFactorPermessi.contains(li.dl.getStationLoadFactor()))
                continue;
            // etichetta principale
            if(li.eli.contienePunto(pSwing, false)) {
                temp.add(li.eli);
                setOggettiHover(temp);
                return temp;
            }
            // etichetta aggiuntiva
            else if(li.eliDescrizioneAggiuntiva != null && li.eliDescrizioneAggiuntiva.contienePunto(pSwing, false)) {
                temp.add(li.eliDescrizioneAggiuntiva);
                setOggettiHover(temp);
                return temp;
            }
            // vertice arco
            for(VerticeArcoLocalita vl : li.mapVerticiArchi.values())
                if(vl.contienePunto(pSwing, false)) {
                    temp.add(vl);
                    setOggettiHover(temp);
                    return temp;
                }
            // rettangolo della località
            if(li.contienePunto(pSwing, false)) {
                temp.add(li);
                setOggettiHover(temp);
                return temp;
            }
        }
        // oggetti relativi agli archi
        Dimension d = getDimensioniPannello();
        Rectangle2D.Double r = new Rectangle2D.Double(0, 0, d.width, d.height);
        for(ArcoInfrastruttura ai : archiVisibili) {
            // Arcs are tested against the panel again, because the visible set is only as recent
            // as the last rebuild.
            if(!ai.isVisibile(r))
                continue;
            // etichetta diretta
            if(ai.etichettaDiretta != null && ai.etichettaDiretta.contienePunto(pSwing, false)) {
                temp.add(ai.etichettaDiretta);
                setOggettiHover(temp);
                return temp;
            }
            // etichetta inversa
            if(ai.etichettaInversa != null && ai.etichettaInversa.contienePunto(pSwing, false)) {
                temp.add(ai.etichettaInversa);
                setOggettiHover(temp);
                return temp;
            }
            // vertici intermedi
            for(int i=1; i<ai.verticiIntermedi.size()-1; i++) {
                // The loop runs from 1 to size-2, so the first and last vertices cannot be
                // hovered.
                VerticeArcoInfrastruttura vai = ai.verticiIntermedi.get(i);
                if(vai.contienePunto(pSwing, false)) {
                    temp.add(vai);
                    setOggettiHover(temp);
                    return temp;
                }
            }
            // bounding box dell'arco
            if(ai.contienePunto(pSwing, false)) {
                temp.add(ai);
                setOggettiHover(temp);
                return temp;
            }
        }
        // An empty set is stored and returned when nothing is under the cursor.
        setOggettiHover(temp);
        return temp;
    }

    /**
     * Opens a popup for the first hovered object by priority: a locality label, then an arc label,
     * then a locality. The clicked object is stored for the menu actions. Returns false when
     * nothing matching is hovered.
     */
    @Override
    public boolean clickDestro(MouseEvent e) {
        Point pPixel = e.getPoint();
        Collection<GraphicObject> oggettiHover = getOggettiHover();
        if(oggettiHover.isEmpty())
            return false;
        for(GraphicObject go : oggettiHover)
            if(go instanceof EtichettaLocalitaInfrastruttura) {
                EtichettaLocalitaInfrastruttura eli = (EtichettaLocalitaInfrastruttura) go;
                // rendo visibile il popup menu
                etichettaCliccata = eli;
                // The label menu is the same for locality and arc labels. Its actions work through
                // etichettaCliccata and the current selection.
                jPopupMenuEtichette.show(pannelloGrafico, pPixel.x, pPixel.y);
                return true;
            }
        for(GraphicObject go : oggettiHover)
            if(go instanceof EtichettaArcoInfrastruttura) {
                EtichettaArcoInfrastruttura eai = (EtichettaArcoInfrastruttura) go;
                // rendo visibile il popup menu
                etichettaCliccata = eai;
                jPopupMenuEtichette.show(pannelloGrafico, pPixel.x, pPixel.y);
                return true;
            }
        for(GraphicObject go : oggettiHover)
            if(go instanceof LocalitaInfrastruttura) {
                LocalitaInfrastruttura li = (LocalitaInfrastruttura) go;
                // rendo visibile il popup menu
                localitaCliccata = li;
                jPopupMenuLocalita.show(pannelloGrafico, pPixel.x, pPixel.y);
                return true;
            }
        return false;
    }

    /**
     * A locality label or a locality opens that locality's layout, and an arc opens its line. The
     * opening runs on a thread and true is returned at once. Other hovered objects return false.
     */
    @Override
    public boolean doppioClick(MouseEvent me) {
        Collection<GraphicObject> oggettiHover = getOggettiHover();
        if(oggettiHover.isEmpty())
            return false;
        // priorità alle etichette delle località
        for(GraphicObject go : oggettiHover)
            if(go instanceof EtichettaLocalitaInfrastruttura) {
                EtichettaLocalitaInfrastruttura eli = (EtichettaLocalitaInfrastruttura) go;
                return apriLayoutLocalita(eli.localitaInfrastruttura.dl);
            }
        for(GraphicObject go : oggettiHover)
            if(go instanceof LocalitaInfrastruttura) {
                LocalitaInfrastruttura li = (LocalitaInfrastruttura) go;
                return apriLayoutLocalita(li.dl);
            }
        for(GraphicObject go : oggettiHover)
            if(go instanceof ArcoInfrastruttura) {
                ArcoInfrastruttura ai = (ArcoInfrastruttura) go;
                return apriLineaArco(ai);
            }
        return false;
    }
    
    public boolean isSTA(DatiLocalita loc) {
        return interfacciaOrario.getDatiRete().isStazione(loc.idLocalita);
    }
    
    /**
     * Returns true at the first modified locality or arc, checking localities first.
     */
    @Override
    public boolean isOggettiGraficiModificati() {
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values())
            if(li.isModificato())
                return true;
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values())
            if(ai.isModificato())
                return true;
        return false;
    }

    /**
     * Hover and selection highlights are drawn only when the layer is editable, and hover comes
     * before selection. A hovered or selected arc or intermediate vertex also redraws the arc's
     * labels, if labels are shown. Trains and the scale bar are drawn on every call.
     */
    @Override
    public void disegnaOggettiHoverOSelezionati(Graphics2D g) {
        // The pressed state only changes how hovered objects are drawn. Selected objects always
        // use SELEZIONATO.
        if(isEditabile()) {
            Collection<GraphicObject> oggettiSelezionati = getOggettiSelezionati();
            
            boolean premuto = pannelloGrafico.isMousePressed();

            // con evidenziazione
            Collection<GraphicObject> oggettiHover = getOggettiHover();
            for(GraphicObject go : oggettiHover) {
                go.disegna(g, premuto ? LabelState.PREMUTO : LabelState.EVIDENZIATO);
                // disegno l'etichetta degli archi in modo evidenziato indiretto
                if(go instanceof ArcoInfrastruttura) {
                    ArcoInfrastruttura ai = (ArcoInfrastruttura) go;
                    if(mostraEtichetteAggiuntive) {
                        if(ai.etichettaDiretta != null)
                            ai.etichettaDiretta.disegna(g, premuto ? LabelState.EVIDENZIATO_INDIRETTAMENTE : LabelState.EVIDENZIATO_INDIRETTAMENTE);
                        if(ai.etichettaInversa != null)
                            ai.etichettaInversa.disegna(g, premuto ? LabelState.EVIDENZIATO_INDIRETTAMENTE : LabelState.EVIDENZIATO_INDIRETTAMENTE);
                    }
                }
                else if(go instanceof VerticeArcoInfrastruttura) {
                    VerticeArcoInfrastruttura v = (VerticeArcoInfrastruttura) go;
                    if(mostraEtichetteAggiuntive) {
                        if(v.arcoInfrastruttura.etichettaDiretta != null) {
                            v.arcoInfrastruttura.etichettaDiretta.disegna(g, premuto ? LabelState.PREMUTO : LabelState.EVIDENZIATO_INDIRETTAMENTE);
                        }
                        if(v.arcoInfrastruttura.etichettaInversa != null) {
                            v.arcoInfrastruttura.etichettaInversa.disegna(g, premuto ? LabelState.PREMUTO : LabelState.EVIDENZIATO_INDIRETTAMENTE);
                        }
                    }
                }
            }
            
            // con selezione
            for(GraphicObject go : oggettiSelezionati) {
                go.disegna(g, LabelState.SELEZIONATO);
                if(go instanceof ArcoInfrastruttura) {
                    ArcoInfrastruttura ai = (ArcoInfrastruttura) go;
                    if(mostraEtichetteAggiuntive) {
                        if(ai.etichettaDiretta != null)
                            ai.etichettaDiretta.disegna(g, LabelState.SELEZIONATO);
                        if(ai.etichettaInversa != null)
                            ai.etichettaInversa.disegna(g, LabelState.SELEZIONATO);
                    }
                }
                // disegno le etichette dell'arco del vertice selezionato
                else if(go instanceof VerticeArcoInfrastruttura) {
                    VerticeArcoInfrastruttura v = (VerticeArcoInfrastruttura) go;
                    if(mostraEtichetteAggiuntive) {
                        if(v.arcoInfrastruttura.etichettaDiretta != null)
                            v.arcoInfrastruttura.etichettaDiretta.disegna(g, LabelState.SELEZIONATO_INDIRETTAMENTE);
                        if(v.arcoInfrastruttura.etichettaInversa != null)
                            v.arcoInfrastruttura.etichettaInversa.disegna(g, LabelState.SELEZIONATO_INDIRETTAMENTE);
                    }
                }
            }
        }

        // disegno i treni
        for(TrenoInfrastruttura ti : mapTreniInfrastrutturaInseriti.values()) {
            // A train is drawn only after posizionaTrenoSuArco has put it on an arc, and only
            // while that arc is visible.
            if(ti.ai != null)
                if(archiVisibili.contains(ti.ai)) // solo se visibile l'arco su cui si trova il treno
                ti.disegna(g, LabelState.STANDARD);
        }
        
        // disegno segmento distanza
        disegnaIndicatoreDistanza(g);
    }

    /**
     * Draws the scale bar in the bottom-right corner with the panel's initial transform. The
     * corner is the panel size divided by that transform's scale. A translucent rounded box 30
     * high is drawn, 20 wider than the bar, with the bar and end ticks 10 units from the corner.
     * Example: an 80-pixel bar gives a box from xPos-100 to xPos and a line from xPos-90 to
     * xPos-10.
     */
    private void disegnaIndicatoreDistanza(Graphics2D g2d) {
        Point2D.Double segmento = calcolaSegmentoDistanza();
        AffineTransform tempAfT = g2d.getTransform();
        g2d.setTransform(pannelloGrafico.getTrasformataIniziale());
        int yPos = (int) (pannelloGrafico.getHeight() / pannelloGrafico.getTrasformataIniziale().getScaleX());
        int xPos = (int) (pannelloGrafico.getWidth() / pannelloGrafico.getTrasformataIniziale().getScaleY());
        
        Stroke tempS = g2d.getStroke();
        g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        
        Color bckpColor = g2d.getColor();
        g2d.setColor(new Color(40, 40, 40, 100));
        
        // calcolo segmento
        // Dimensioni rettangolo: 20 + segmento.x, 30, nell'angolo in basso a destra
        g2d.fillRoundRect(xPos - 20 - (int) segmento.x, yPos - 30, 20 + (int) segmento.x, 30, 10, 10);

        g2d.setColor(new Color(230, 230, 230));
        Font bckpFont = g2d.getFont();

        // Horizontal bar, then two 6-unit vertical ticks at its ends.
        g2d.drawLine(xPos - 10 - (int) segmento.x, yPos - 10, xPos - 10, yPos - 10);
        g2d.drawLine(xPos - 10 - (int) segmento.x, yPos - 10 - 3, xPos - 10 - (int)segmento.x, yPos - 10 + 3);
        g2d.drawLine(xPos - 10, yPos - 10 - 3, xPos - 10, yPos - 10 + 3);
        // The text sits just above the left end of the bar and uses the metre or kilometre form of
        // the represented distance.
        g2d.drawString(getDescrizioneDistanza(segmento.y), xPos - 4 - 2 - (int) segmento.x, yPos - 10 - 4);

        // Colour, stroke, font and transform are restored, so later drawing by the caller is
        // unaffected.
        g2d.setColor(bckpColor);
        g2d.setStroke(tempS);
        g2d.setFont(bckpFont); 

        g2d.setTransform(tempAfT);
    }

    /**
     * Shows the waiting state, then opens the locality layout on a separate thread. Always returns
     * true.
     */
    private boolean apriLayoutLocalita(DatiLocalita dl) {
        pannelloGrafico.setInAttesa(true, 0.9d, true, testi.getString("GrafoRete.aperturaLayoutStazione"));
        // apro il layout della località in un thread separato
        new LayerInfrastrutturaClosure2(this, dl).start();
        return true;
    }

    /**
     * Builds two menus: edit and rotate for labels, and open layout and rotate for localities.
     * Texts come from the resource bundle, which is already loaded. Each item gets its own
     * listener object bound to this layer.
     */
    private void inizializzaPopupMenu() {
        jPopupMenuEtichette = new javax.swing.JPopupMenu();
        jMenuItemEtichetteEdit = new javax.swing.JMenuItem();
        jMenuItemEtichetteRuota = new javax.swing.JMenuItem();
        jPopupMenuLocalita = new javax.swing.JPopupMenu();
        jMenuItemLocalitaApriLayout = new javax.swing.JMenuItem();
        jMenuItemLocalitaRuota = new javax.swing.JMenuItem();

        jMenuItemEtichetteEdit.setText(testi.getString("LayerInfrastruttura.modificaEtichetta"));
        jPopupMenuEtichette.add(jMenuItemEtichetteEdit);
        
        jMenuItemEtichetteRuota.setText(testi.getString("LayerInfrastruttura.ruotaEtichetta"));
        jPopupMenuEtichette.add(jMenuItemEtichetteRuota);

        jMenuItemLocalitaApriLayout.setText(testi.getString("LayerInfrastruttura.apriLayoutLocalita"));
        jPopupMenuLocalita.add(jMenuItemLocalitaApriLayout);

        jMenuItemLocalitaRuota.setText(testi.getString("LayerInfrastruttura.ruotaLocalita"));
        jPopupMenuLocalita.add(jMenuItemLocalitaRuota);

        jMenuItemEtichetteEdit.addActionListener(new LayerInfrastrutturaClosure3(this));

        jMenuItemEtichetteRuota.addActionListener(new LayerInfrastrutturaClosure4(this));

        jMenuItemLocalitaApriLayout.addActionListener(new LayerInfrastrutturaClosure5(this));
        
        jMenuItemLocalitaRuota.addActionListener(new LayerInfrastrutturaClosure6(this));
    }

    /**
     * Needs a clicked label, but edits the whole current selection rather than only the clicked
     * label. A selected locality contributes its main label and, if present, its additional label.
     * The drawing is invalidated after the dialog closes.
     */
    final void jMenuItemEtichetteEditActionPerformed(ActionEvent evt) {
        if(etichettaCliccata == null)
            return;
        // A set, so a label selected both directly and through its locality is passed only once.
        Set<TextLabel> selezione = new HashSet<>();
        for(GraphicObject go : getOggettiSelezionati())
            if(go instanceof TextLabel)
                selezione.add((TextLabel)go);
            else if(go instanceof LocalitaInfrastruttura) {
                LocalitaInfrastruttura li = (LocalitaInfrastruttura)go;
                selezione.add(li.eli);
                if(li.eliDescrizioneAggiuntiva != null)
                    selezione.add(li.eliDescrizioneAggiuntiva);
            }
        LabelEditorDialog jDialogEditor = new LabelEditorDialog(pannelloGrafico, true, selezione, false);
        jDialogEditor.setVisible(true);
        invalidaBackBuffer(false);
        pannelloGrafico.repaint();
    }
    
    /**
     * Starts the dialog at the label's current angle and applies the new angle only when OK was
     * pressed. The redraw happens either way.
     */
    final void jMenuItemEtichetteRuotaActionPerformed(ActionEvent evt) {
        if(etichettaCliccata == null)
            return;
        AngleDialog ad = new AngleDialog(true, etichettaCliccata.getAngolo());
        ad.setVisible(true);
        if(ad.okPressed)
            etichettaCliccata.setAngolo(ad.angolo);
        invalidaBackBuffer(false);
        pannelloGrafico.repaint();
    }
    
    /**
     * Opens the layout of the locality the popup was opened on, through the same threaded path as
     * a double click.
     */
    final void jMenuItemLocalitaApriLayoutActionPerformed(ActionEvent evt) {
        if(localitaCliccata == null)
            return;
        apriLayoutLocalita(localitaCliccata.dl);
    }
    
    /**
     * Same flow as label rotation, applied to the clicked locality.
     */
    final void jMenuItemLocalitaRuotaActionPerformed(ActionEvent evt) {
        if(localitaCliccata == null)
            return;
        AngleDialog ad = new AngleDialog(true, localitaCliccata.getAngolo());
        ad.setVisible(true);
        if(ad.okPressed)
            localitaCliccata.setAngolo(ad.angolo);
        invalidaBackBuffer(false);
        pannelloGrafico.repaint();
    }

    /**
     * Estimates coordinates for unlocated localities from their neighbours and marks them as
     * calculated. Localities with no connections are skipped. If all neighbours are located, one
     * neighbour gives a point 500 units east of it, and several give their centroid. If some
     * neighbour is unlocated, the unlocated chain is positioned along a line fitted through the
     * averages of its located neighbours.
     */
    private void provaAPosizionareLocalitaSenzaCoordinate() {
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) {
            if(li.en == null) { // se manca il EN
                Set<Integer> idLocConnesse = li.getIdLocalitaConnesse();
                if(idLocConnesse.isEmpty())
                    continue; // località non connessa
                // controllo se delle stazioni connesse vicine ne manca qualcuna
                boolean almenoUnaLocalitaSenzaCoordinate = false;
                for(int idLocConnessa : idLocConnesse) {
                    LocalitaInfrastruttura liConnessa = mapLocalitaInfrastruttura.get(idLocConnessa);
                    if(liConnessa.en == null) {
                        almenoUnaLocalitaSenzaCoordinate = true;
                        break;
                    }
                }
                if(almenoUnaLocalitaSenzaCoordinate) { // se almeno una delle località connesse è senza coordinate
                    // The ordered map lists, in visiting order, each unlocated locality of the
                    // chain that has located neighbours, together with those neighbours.
                    LinkedHashMap<Integer, Set<Integer>> mappaOrdinataLocalitaConnesse = getMapOrdinataLocalitaConnesse(li.dl.idLocalita, new HashSet<>());
                    LinkedList<Point2D.Double> listaPoint2D = new LinkedList<>();
                    // Each entry becomes one point: the mean east/north of its located neighbours.
                    // Example: neighbours at (1000, 2000) and (3000, 4000) give (2000, 3000).
                    for(Set<Integer> setZI : mappaOrdinataLocalitaConnesse.values()) {
                        if(!setZI.isEmpty()) {
                            Point2D.Double point2D = new Point2D.Double();
                            for(Integer idZI : setZI) {
                                LocalitaInfrastruttura liConnessa = mapLocalitaInfrastruttura.get(idZI);
                                point2D.x += liConnessa.en.getX();
                                point2D.y += liConnessa.en.getY();
                            }
                            point2D.x /= setZI.size();
                            point2D.y /= setZI.size();
                            listaPoint2D.add(point2D);
                        } else
                            listaPoint2D.add(null);
                    }

                    GeometryUtils fitter = new GeometryUtils();
                    LinearFit lf = fitter.fitLine(listaPoint2D);

                    int indPunto = 0;
                    // Points along the fitted line are handed out in map order, one index per
                    // locality still without coordinates.
                    for(Integer idL : mappaOrdinataLocalitaConnesse.keySet()) {
                        LocalitaInfrastruttura liConnessa = mapLocalitaInfrastruttura.get(idL);
                        if(liConnessa.en == null) {
                            Point2D.Double point2D = lf.pointAt(indPunto++);
                            liConnessa.en = new GeoPoint(point2D.x, point2D.y);
                            liConnessa.setCoordinateCalcolate(true);
                        }
                    }
                } else // tutte le località connesse hanno coordinate
                    if(idLocConnesse.size() == 1) {
                        // Example: a single neighbour at (10000, 20000) puts this locality at
                        // (10500, 20000).
                        GeoPoint en = mapLocalitaInfrastruttura.get(idLocConnesse.iterator().next()).en;
                        li.en = new GeoPoint(en.getX() + 500, en.getY());
                        li.setCoordinateCalcolate(true);
                    } else { // più località connesse: uso il baricentro
                        // Example: neighbours at (0, 0), (600, 0) and (0, 900) give a centroid of
                        // (200, 300).
                        double sommaENX = 0;
                        double sommaENY = 0;
                        for(int idL : idLocConnesse) {
                            GeoPoint enL = mapLocalitaInfrastruttura.get(idL).en;
                            sommaENX = sommaENX + enL.getX();
                            sommaENY = sommaENY + enL.getY();
                        }
                        double enXMedio = sommaENX/idLocConnesse.size();
                        double enYMedio = sommaENY/idLocConnesse.size();
                        li.en = new GeoPoint(enXMedio, enYMedio);
                        li.setCoordinateCalcolate(true);
                    }
            }
        }
    }

    /**
     * Queries a place name for each unlocated locality, limited to the visible area, and places
     * those that get an answer. The loops check the cancellation flag set by annullaTask. The
     * finally block unblocks the panel and repaints even on cancellation or error.
     */
    protected void ricavaCoordinateLocalitaDaInternet(Thread sincronizzareThread) {
        threadAnnullabile = sincronizzareThread;
        
        // conto le località senza coordinate
        int c = 0;
        // The flag is cleared before counting, so a cancellation left from an earlier run does not
        // stop this one.
        taskRicavaCoordinateAnnullato = false;
        for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) {
            if(taskRicavaCoordinateAnnullato)
                return;
            if(li.en == null)
                c++;
        }
        
        // se non ci sono coordinate da scaricare, uscita
        if(c==0)
            return;
        
        try {
            // The loading overlay receives this layer so its cancel action can reach annullaTask.
            // The progress maximum is the number of unlocated localities.
            pannelloGrafico.setInCaricamento(true, .9d, true, testi.getString("GrafoRete.caricamentoPosizioniLocalita"), true, this); 
            ArcProgressPanel caricamento = pannelloGrafico.getLayerCaricamento();
            Map<Integer, LocalitaInfrastruttura> mapIdLocalitaLI = new HashMap<>();
            Map<Integer, Point2D.Double> mapPointOSM = new HashMap<>();
            if(caricamento != null) {
                caricamento.setProgress(0);
                caricamento.setMaxProgress(c);
            }
            int localitaProcessate = 0;
            // cerco le coordinate relative alla zona visualizzata, per fare ciò devo creare il bounding box
            GeoBounds b = getBoundingBoxVisibile();
            // Each search is limited to the area shown when the task started, so panning during
            // the download does not change the search area.
            for(LocalitaInfrastruttura li : mapLocalitaInfrastruttura.values()) {
                if(taskRicavaCoordinateAnnullato)
                    return;
                if(li.en == null) {
                    // Localities with no name in the current code type are skipped without a
                    // query.
                    String nome = li.dl.getDescrizione(tipoCodice);
                    if(nome == null)
                        continue;
                    Point2D.Double point = CoordinatesDownloader.getCoordinateLocalitaOSM(nome, b);
                    if(caricamento != null) {
                        localitaProcessate++;
                        caricamento.setProgress(localitaProcessate);
                    }
                    // Names the service cannot place are left unlocated, with no message.
                    if (point == null)
                        continue;
                    mapPointOSM.put(li.dl.idLocalita, point);
                    mapIdLocalitaLI.put(li.dl.idLocalita, li); // salvo il riferimento alla località infrastruttura "originale"
                }
            }
            // All placements happen after the downloads finish. An automatic layout is built at
            // the new point before posizionaLocalitaSenzaCoordinate creates the arcs, so the arcs
            // attach to the finished layout.
            for(Map.Entry<Integer, Point2D.Double> entry : mapPointOSM.entrySet()) {
                Point2D.Double point = entry.getValue();
                LocalitaInfrastruttura li = mapIdLocalitaLI.get(entry.getKey());
                if(li.isLayoutGeneratoAutomaticamente()) {
                    li.en = getEastNorthing(point.x, point.y);
                    li.costruisciLayout();
                }
                posizionaLocalitaSenzaCoordinate(li, getEastNorthing(point.x, point.y));
                localitaInfrastrutturaModificate.add(li);
            }
            // Angles are set after every result is placed, so each angle can take account of all
            // neighbours placed in this run.
            for(LocalitaInfrastruttura li : mapIdLocalitaLI.values()) {
                li.inizializzaAngolo();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            invalidaArchi();
            invalidaBackBuffer();
            pannelloGrafico.sblocca();
        }
    }
    
    /**
     * Depth-first walk from a locality through neighbours that have no coordinates. The visited
     * set is shared by all calls, so each locality is visited once and cycles end. The result
     * lists, in insertion order, each visited locality that has at least one located neighbour,
     * mapped to those neighbours.
     */
    private LinkedHashMap<Integer, Set<Integer>> getMapOrdinataLocalitaConnesse(int idLocalita, Set<Integer> idLocalitaVisiteOrdinate) {
        LinkedHashMap<Integer, Set<Integer>> mapChiave = new LinkedHashMap<>();
        idLocalitaVisiteOrdinate.add(idLocalita);
        // visitiamo le prime connesse...
        Set<Integer> idLCLi = mapLocalitaInfrastruttura.get(idLocalita).getIdLocalitaConnesse();
        for(int idLC : idLCLi) {
            LocalitaInfrastruttura liC = mapLocalitaInfrastruttura.get(idLC);
            // A neighbour without coordinates is walked into and its results are appended first. A
            // neighbour with coordinates is recorded under the current locality.
            if(liC.en == null && !idLocalitaVisiteOrdinate.contains(liC.dl.idLocalita)) {
                // visito ricorsivamente le località connesse senza coordinate
                mapChiave.putAll(getMapOrdinataLocalitaConnesse(idLC, idLocalitaVisiteOrdinate));
            } else // raccolgo le località connesse con coordinate
                if(liC.en != null) {
                    // A locality becomes a key only when its first located neighbour is found, so
                    // no key ever has an empty set.
                    if(!mapChiave.containsKey(idLocalita))
                        mapChiave.put(idLocalita, new HashSet<>());
                    mapChiave.get(idLocalita).add(idLC);
                }
        }
        return mapChiave;
    }

    /**
     * These three checks read the mode set by setColoriArchi; only one can be true at a time.
     */
    boolean isNoColori() {
        return tipoColoreArchi == TipoColoreArchi.NO_COLORI;
    }

    boolean isColoriTipoArco() {
        return tipoColoreArchi == TipoColoreArchi.COLORI_TIPO_ARCO;
    }

    boolean isColoriLinee() {
        return tipoColoreArchi == TipoColoreArchi.COLORI_LINEE;
    }

    public void setColoriArchi(TipoColoreArchi tipoColoreArchi) {
        this.tipoColoreArchi = tipoColoreArchi;
        invalidaBackBuffer(false);
    }
    
    /**
     * Copies latitude and longitude of every locality changed in this session into its network
     * data and sends each one to the timetable interface. The save result is then shown.
     */
    void salvaCoordinate() {
        try {
            salvataggioCoordinate = true; // setto il flag di salvataggio coordinate
            for(LocalitaInfrastruttura li : localitaInfrastrutturaModificate) {
                li.dl.latitudine = li.getLatitudine();
                li.dl.longitudine = li.getLongitudine();
                interfacciaOrario.getDatiRete().aggiornaLocalita(li.dl);
            }
            // If an update throws first, the modified set is kept, so a later call retries every
            // locality.
            localitaInfrastrutturaModificate = new HashSet<>();
            SaveFeedback.showSaveResult(interfacciaOrario, parentComponent);
        } finally {
          salvataggioCoordinate = false; // resetto il flag di salvataggio coordinate
        }
    }
    
    /**
     * Clears the colour of every locality, then invalidates the drawing once.
     */
    public void resetColoriLocalita() {
        for(Integer idLocalita : mapLocalitaInfrastruttura.keySet()) {
            LocalitaInfrastruttura li = mapLocalitaInfrastruttura.get(idLocalita);
            li.setColore(null);
        }
        invalidaBackBuffer(false);
    }
    
   /**
    * Returns false, changing nothing, when the locality id has no infrastructure object. The next
    * two setters work the same way for arcs.
    */
   public boolean setColoreLocalita(int idLocalita, Color color) {
       if(!mapLocalitaInfrastruttura.containsKey(idLocalita))
            return false;
        LocalitaInfrastruttura li = mapLocalitaInfrastruttura.get(idLocalita);
        li.setColore(color);
        invalidaBackBuffer(false);
        return true;
   }

   public boolean setColoreArco(int idArco, Color color) {
       if(!mapArchiInfrastruttura.containsKey(idArco))
            return false;
        ArcoInfrastruttura ai = mapArchiInfrastruttura.get(idArco);
        ai.setColore(color);
        invalidaBackBuffer(false);
        return true;
   }

   public boolean setSpessoreArco(int idArco, Double spessore) {
       if(!mapArchiInfrastruttura.containsKey(idArco))
            return false;
        ArcoInfrastruttura ai = mapArchiInfrastruttura.get(idArco);
        ai.setSpessore(spessore);
        invalidaBackBuffer(false);
        return true;
   }

    /**
     * These legend methods delegate to the panel's legend. A colour entry reuses the legend's
     * current shapes, and a thickness entry reuses its current colours.
     */
    public Legend getLegenda() {
        return pannelloGrafico.getLegenda();
   }

    public void setMostraLegenda(boolean mostra) {
        pannelloGrafico.getLegenda().setVisibile(mostra);
    }

   /**
    * Replaces any earlier additional label of the locality with a new locked one that uses the
    * shared style. Unknown ids return false.
    */
   public boolean setEtichettaLocalita(int idLocalita, String etichetta) {
       if(!mapLocalitaInfrastruttura.containsKey(idLocalita))
            return false;
        LocalitaInfrastruttura li = mapLocalitaInfrastruttura.get(idLocalita);
        li.eliDescrizioneAggiuntiva = new EtichettaLocalitaInfrastruttura(LayerInfrastruttura.this, li, OFFSET_ETICHETTE_AGGIUNTIVE);
        li.eliDescrizioneAggiuntiva.setTesto(etichetta);
        li.eliDescrizioneAggiuntiva.lockTesto(true);
        li.eliDescrizioneAggiuntiva.foregroundColor = COLORE_FOREGROUND_ETICHETTE_AGGIUNTIVE;
        li.eliDescrizioneAggiuntiva.backgroundColor = COLORE_BACKGROUND_ETICHETTE_AGGIUNTIVE;
        li.eliDescrizioneAggiuntiva.mostraSfondo = MOSTRA_SFONDO_ETICHETTE_AGGIUNTIVE;
        li.eliDescrizioneAggiuntiva.mostraOmbra = MOSTRA_OMBRA_ETICHETTE_AGGIUNTIVE;
        li.eliDescrizioneAggiuntiva.borderColor = COLORE_BORDO_ETICHETTE_AGGIUNTIVE;
        li.eliDescrizioneAggiuntiva.setFont(FONT_ETICHETTE_AGGIUNTIVE);
        invalidaBackBuffer(false);
        return true;
   }
   // metodi per calcolare la lateralità
    public Integer idLocalitaDestra(int idArco) {
        // Unknown arcs give null. An arc that is not drawn, or has an end without coordinates,
        // gives its destination. Otherwise the end with the larger east coordinate is returned.
        if(!interfacciaOrario.getDatiRete().getMapArchi().containsKey(idArco))
            return null;
        if(!mapArchiInfrastruttura.containsKey(idArco))
            return interfacciaOrario.getDatiRete().getMapArchi().get(idArco).idLocalitaDestinazione;
        DatiArco da = interfacciaOrario.getDatiRete().getMapArchi().get(idArco);
        GeoPoint en1 = mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza).en;
        GeoPoint en2 = mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione).en;
        if(en1 == null || en2 == null)
            return interfacciaOrario.getDatiRete().getMapArchi().get(idArco).idLocalitaDestinazione;
        return (en1.getX() > en2.getX()) ? da.idLocalitaProvenienza : da.idLocalitaDestinazione;
    }
    
    /**
     * Mirror of idLocalitaDestra. It falls back to the start locality, and otherwise returns the
     * end with the smaller east coordinate.
     */
    public Integer idLocalitaSinistra(int idArco) {
        if(!interfacciaOrario.getDatiRete().getMapArchi().containsKey(idArco))
            return null;
        if(!mapArchiInfrastruttura.containsKey(idArco))
            return interfacciaOrario.getDatiRete().getMapArchi().get(idArco).idLocalitaProvenienza;
        DatiArco da = interfacciaOrario.getDatiRete().getMapArchi().get(idArco);
        GeoPoint en1 = mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza).en;
        GeoPoint en2 = mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione).en;
        if(en1 == null || en2 == null)
            return interfacciaOrario.getDatiRete().getMapArchi().get(idArco).idLocalitaProvenienza;
        return (en1.getX() < en2.getX()) ? da.idLocalitaProvenienza : da.idLocalitaDestinazione;
    }
    
    /**
     * Groups drawn arcs for the caller. An FSB arc shares one group with its opposite arc, and
     * every other arc forms a group on its own. Example: FSB arc 10 with partner 11 gives {10,
     * 11}, while non-FSB arcs 12 and 13 give {12} and {13}. A partner joins the group even when it
     * has no drawable arc.
     */
    public Collection<Set<Integer>> getRaggruppamentiIdArco() {
        Collection<Set<Integer>> raggruppamenti = new HashSet<>();
        Set<Integer> idArchiConsiderati = new HashSet<>();
        for(ArcoInfrastruttura ai : mapArchiInfrastruttura.values()) {
            if(idArchiConsiderati.contains(ai.da.idArco))
                continue;
            Set<Integer> idComune = new HashSet<>();
            idComune.add(ai.da.idArco);
            idArchiConsiderati.add(ai.da.idArco);
            Integer idArcoAntiparallelo = getArcoAntiparallelo(ai.da.idArco);
            // Marking the partner as considered prevents the same pair from being added twice when
            // the loop reaches it.
            if(idArcoAntiparallelo != null && isArcoFSB(ai.da.idArco)) {
                idComune.add(idArcoAntiparallelo);
                idArchiConsiderati.add(idArcoAntiparallelo);
            }
            raggruppamenti.add(idComune);
        }
        return raggruppamenti;
    }

   public void inserisciTitoloLegenda(String titolo, Font font) {
        pannelloGrafico.getLegenda().addEntry(titolo, font);
    }
   
    public void setColoreSpessoriLegenda(Color c) {
        pannelloGrafico.getLegenda().setColor(c);
    }

    public void inserisciTitoloVociColoreLegenda(String titolo, Font font) {
        pannelloGrafico.getLegenda().addEntry(titolo, font);
    }

    public void inserisciTitoloVociSpessoreLegenda(String titolo, Font font) {
        pannelloGrafico.getLegenda().addEntry(titolo, font);
    }

    /**
     * Adds an entry with the given colour and the legend's current shapes.
     */
    public void aggiungiVoceColore(String descrizione, Font font, Color colore) {
        Legend legend = pannelloGrafico.getLegenda();
        legend.addEntry(descrizione, font, colore, legend.shapes, Legend.colorList(colore));
    }

    public void aggiungiVoceSpessore(String descrizione, Font font, double spessore) {
        Legend legend = pannelloGrafico.getLegenda();
        legend.addEntry(descrizione, font, Legend.createLineShapes(spessore), legend.colors);
    }
    
    public void svuotaLegenda() {
        pannelloGrafico.getLegenda().clear();
    }
    
    /**
     * Sets or clears one label of an arc. A blank or null text removes it. An arc marked as
     * inverse on its line gets an inverse label built on its opposite arc; any other arc gets a
     * direct label. Arcs that are not drawn are ignored.
     */
    public void setEtichettaArco(int idArco, String etichetta) {
        ArcoInfrastruttura ai = mapArchiInfrastruttura.getOrDefault(idArco, null);
        if(ai == null)
            return;
        // lavoro sulla coppia di archi
        EtichettaArcoInfrastruttura eai = null;
        if(ai.isArcoInversoLinea()) {
            ArcoInfrastruttura aiInverso = getArcoInfrastrutturaAntiparallelo(ai);
            // With no drawable opposite arc, the inverse label is left unchanged.
            if(aiInverso != null)
                if(etichetta != null && !etichetta.trim().isEmpty()) {
                    eai = new EtichettaArcoInfrastruttura(aiInverso, etichetta, false);
                    ai.setEtichettaInversa(eai);
                } else
                    ai.setEtichettaInversa(null);
        } else {
            if(etichetta != null && !etichetta.trim().isEmpty()) {
                eai = new EtichettaArcoInfrastruttura(ai, etichetta, true);
                ai.setEtichettaDiretta(eai);
            }
            else
                ai.setEtichettaDiretta(null);
            
        }
        // The shared style is applied only when a new label was created; removals have nothing to
        // style.
        if(eai != null) {
            eai.foregroundColor = COLORE_FOREGROUND_ETICHETTE_AGGIUNTIVE;
            eai.backgroundColor = COLORE_BACKGROUND_ETICHETTE_AGGIUNTIVE;
            eai.mostraSfondo = MOSTRA_SFONDO_ETICHETTE_AGGIUNTIVE;
            eai.mostraOmbra = MOSTRA_OMBRA_ETICHETTE_AGGIUNTIVE;
            eai.borderColor = COLORE_BORDO_ETICHETTE_AGGIUNTIVE;
            eai.setFont(FONT_ETICHETTE_AGGIUNTIVE);
        }
        invalidaBackBuffer();
    }

    /**
     * Styles the train's label like the other additional labels and returns its new id. Example:
     * the first call returns 0 and the next returns 1. The train is drawn only after
     * posizionaTrenoSuArco.
     */
    public int aggiungiTreno(String etichetta) {
        TrenoInfrastruttura ti = new TrenoInfrastruttura(LayerInfrastruttura.this, etichetta);
        ti.eti.foregroundColor = COLORE_FOREGROUND_ETICHETTE_AGGIUNTIVE;
        ti.eti.backgroundColor = COLORE_BACKGROUND_ETICHETTE_AGGIUNTIVE;
        ti.eti.mostraSfondo = MOSTRA_SFONDO_ETICHETTE_AGGIUNTIVE;
        ti.eti.mostraOmbra = MOSTRA_OMBRA_ETICHETTE_AGGIUNTIVE;
        ti.eti.borderColor = COLORE_BORDO_ETICHETTE_AGGIUNTIVE;
        ti.eti.setFont(FONT_ETICHETTE_AGGIUNTIVE);
        mapTreniInfrastrutturaInseriti.put(idNuovoTrenoInfrastruttura, ti);
        return idNuovoTrenoInfrastruttura++;
    }

    /**
     * Returns whether a train had that id. The back buffer is invalidated either way.
     */
    public boolean rimuoviTreno(int idTreno) {
        invalidaBackBuffer(false);
        return null != mapTreniInfrastrutturaInseriti.remove(idTreno);
    }

    /**
     * Refuses unknown trains, unknown arcs and arcs that are not drawn. The position must lie from
     * 0 up to, but not including, the arc's length. Example: a length of 1200 accepts 0 to 1199
     * and rejects 1200.
     */
    public boolean posizionaTrenoSuArco(int idTreno, int idArco, int progressiva) {
        if(!mapTreniInfrastrutturaInseriti.containsKey(idTreno))
            return false;
        if(!interfacciaOrario.getDatiRete().getMapArchi().containsKey(idArco))
            return false;
        DatiArco da = interfacciaOrario.getDatiRete().getMapArchi().get(idArco);
        if(!mapArchiInfrastruttura.containsKey(idArco))
            return false;
        if(progressiva < 0 || progressiva >= da.lunghezza)
            return false;
        TrenoInfrastruttura ti = mapTreniInfrastrutturaInseriti.get(idTreno);
        ti.ai = mapArchiInfrastruttura.get(idArco);
        ti.progressiva = progressiva;
        invalidaBackBuffer(false);
        return true;
    }
}
