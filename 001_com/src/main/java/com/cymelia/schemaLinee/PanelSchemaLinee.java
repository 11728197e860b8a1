package com.cymelia.schemaLinee;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.TransformPainter;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.svg.SvgGraphics2D;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.layoutStazione.LayoutStazione;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.DatiTipoDiArco.TipoDiArco;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiArco.UsoArco;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Questo pannello ha il compito di disegnare lo schema di linee
 */
public class PanelSchemaLinee extends javax.swing.JPanel implements TransformPainter
{	
	// riferimento all'applicazione
	MainWindowController trenoBase;

	// anello per la modifica dell'angolo dell'elemento selezionato
	AnelloSelezioneAngolo anelloSelezioneAngolo = null;

	// popup menu mostrato nel caso in cui l'oggetto sul puntatore sia una localit‡ o un'etichetta.
	private javax.swing.JMenuItem jMenuItemModificaEtichetta;
	private javax.swing.JMenuItem jMenuItemRimuoviEtichetta;
	private javax.swing.JMenuItem jMenuItemRimuoviLocalita;
	private javax.swing.JMenuItem jMenuItemSetAngoloEtichetta;
	private javax.swing.JMenuItem jMenuItemSetAngoloLocalita;
	private javax.swing.JPopupMenu jPopupMenuEtichetta;
	private javax.swing.JPopupMenu jPopupMenuLocalita;

	// dimensioni standard per la griglia
	static double SNAP_PREDEFINITO = 20;
	double SNAP = SNAP_PREDEFINITO;
	double LARGHEZZA_CELLA_GRIGLIA = SNAP_PREDEFINITO;
	double ALTEZZA_CELLA_GRIGLIA = SNAP_PREDEFINITO;

	// in caso di inserimento automatico di una linea, distanza tra due localit‡ successive.
	static double DISTANZA_PREDEFINITA_LOCALITA_LINEA = 400;

	// variabili per i colori usati.
	static Color COLORE_GRIGLIA = new Color(230, 230, 230);
	static Color COLORE_SFONDO = new Color(245,245,245);	

	// proprietÓ di zoom e di offset dell'immagine.
	public double zoom = 1.0;
	static double SCALA_FERMATE_DEFAULT = 1.0;
	public double scalaFermate = SCALA_FERMATE_DEFAULT;
	static double ZOOM_MINIMO = 0.01;
	static double ZOOM_MASSIMO = 20;
	double ZOOM_LIMITE_1 = 0.01;
	double ZOOM_LIMITE_2 = 0.05;
	double ZOOM_LIMITE_3 = 0.1;
	double ZOOM_LIMITE_4 = 0.5;
	double ZOOM_LIMITE_5 = 1.0;
	double ZOOM_LIMITE_6 = 5;
	public Point2D.Double offset = new Point2D.Double(0,0);
	protected boolean exporting = false;

	// tipo codice correntemente utilizzato e set con gli oggetti correntemente evidenziati.
	protected IDatiTipoCodice tipoCodice = null;
	private Set<Object> oggettiSelezionati = new HashSet<Object>();

	// variabili associate al dragging
	private Point posizioneDrag = null;
	private Point posizioneInizialeDragOggetti = null;
	private Point puntoCursore = null;
	private Point v1RettangoloSelezione = null;
	private Point v2RettangoloSelezione = null;

	// variabili d'uso generale per la gesione del componente
	public boolean mostraGriglia = true;
	public boolean mostraFermate = true;
	public boolean disegnaRettangoloSelezione = false;
	public boolean mostraEtichetteAggiuntive = true;
	public boolean snap = false;
	
	// indica se nella prossima operazione di inserimento linea, idLineaDaInserire sia da intendersi
	// come inserimento da destra verso sinistra
	public boolean lineaDaInserireRovescia = false;

	// indica se Ŕ in corso l'operazione di inserimento di una nuova etichetta.
	public boolean etichettaDaInserire = false;

	// legenda attualmente inserita
	private LegendaSchema legenda = null;

	// titolo attualmente inserito
	private TitoloSchema titolo = null;

	// indica se la circolazione Ŕ a destra o a sinistra.
	public boolean guidaADestra;

	// booleani che indicano lo stato di pressione dei tasti shift e ctrl
	public boolean isShiftDown = false;
	public boolean isCtrlDown = false;

	// booleano utilizzato per la gestione del blocco del dragging ecc.
	private boolean pressed = false;
	private boolean anelloSelezioneAngoloInUso = false;

	// nome del file
	private String fileName = null;

	// mappe strutture
	protected Map<Integer, DatiTipoCodice>          mapTipiCodice;          // mappa id tipo codice -> tipo codice
	protected Map<Integer, com.cymelia.strutture.DatiLinea>	                            mapLinee = new HashMap<Integer, com.cymelia.strutture.DatiLinea>();		             // mappa tra idLinea e linee
	protected Map<Integer, LinkedList<com.cymelia.strutture.DatiArco>>    	mapLineaListaArchiAndata = new HashMap<Integer, LinkedList<com.cymelia.strutture.DatiArco>>(); // mappa idLinea -> lista ordinata archi linea andata
	protected Map<Integer, LinkedList<com.cymelia.strutture.DatiArco>>    	mapLineaListaArchiRitorno = new HashMap<Integer, LinkedList<com.cymelia.strutture.DatiArco>>(); // mappa idLinea -> lista ordinata archi linea ritorno
	protected Map<Integer, Map<Integer, DatiArcoLocalita>>   mapLocalitaArchiLocalita;  // mappa idLocalitÓ -> mapa con archi nella localitÓ
	protected Map<Integer, Set<Integer>>              	mapLocalitaArchi = new HashMap<Integer, Set<Integer>>();                // mappa tra idLocalitÓ e idArchi collegati ad essa.
	protected Map<Integer, LocalitaSchema>             		mapLocalitaSchemaInserite = new HashMap<Integer, LocalitaSchema>();  		 // mappa idLocalitÓ -> shape localitÓ nello schema di linee
	protected Map<Integer, ArcoSchema>           			mapArchiMesoInseriti = new HashMap<Integer, ArcoSchema>();        		// mappa tra idArco e oggetto "arco" di MesoGUI
	protected Map<Integer, TreeMap<Integer, DatiLineaProgressive>> mapCambiProgressivaArco = new HashMap<Integer, TreeMap<Integer, DatiLineaProgressive>>();        		// mappa tra idArco e cambi di progressiva sull'arco
	protected Map<DatiArco, Integer>                  	mapArcoArcoSchema = null; // mappa tra un arco e l'id arco schema che lo comprende.

	protected LinkedList<EtichettaSchema>              listaEtichetteMesoInserite = new LinkedList<EtichettaSchema>();                   // lista delle etichette inserite
	protected Set<Integer>                             		setLineeMesoInserite = new HashSet<Integer>();                            		 // lista di idLinee correntemente in uso.

	// in caso salti da una maschera all'altra per l'inserimento di una localitÓ o una linea, esse sono salvati qui.
	public Integer idLocalitaDaInserire = null; 
	public Integer idLineaDaInserire = null; 

	// immagini utilizzate internamente
	protected Map<String, Image> 			 mapImmagini = new HashMap<String, Image>();         // mappa con le varie immagini utilizzate internamente
	protected Map<String, Image> 			 mapImmaginiScalate = new HashMap<String, Image>();         // mappa con le varie immagini - imgHover
	protected static int FATTORE_DI_SCALA_IMMAGINI_SCALATE = 4;

	// schemaLinee
	protected SchemaLinee rm = null;

	// testi usati all'interno del componente
	protected ResourceBundle testi;

	// lista di idLinee con relativi punti di cambiamento progressiva
	private Map<Integer, List<DatiLineaProgressive>> mapLineeCambiProgressiva = new HashMap<Integer, List<DatiLineaProgressive>>();

	// oggetti statici vari per il disegno
	protected static Color COLORE_RETTANGOLO_SELEZIONE = new Color(0, 0, 0, 50);
	protected static Stroke STROKE_SELEZIONE_TRATTEGGIO = new BasicStroke(1f, BasicStroke.CAP_BUTT,  BasicStroke.JOIN_ROUND, 6f, new float[] {3f}, 0f);

	private Set<Object> oggettiHover = new HashSet<Object>();               // oggetto sul puntatore al momento del mouseOver

	// buffered image per la gestione del backbuffer
	private BufferedImage backBuffer = null;                 // buffered image utilizzato come back buffer
	private Graphics2D backBufferG2d = null;
	int totalFrameCount = 0;

	// mostra e nasconde l'utilizzo del buffer, e informazioni sulla gestione del buffer stesso
	public boolean usaBufferedImage = true;
	double ZOOM_LIMITE_BUFFERED_IMAGE = 0.35;
	public boolean usaImmagineBuffer = true;
	private static final int BACK_BUFFER_MULTIPLIER = 4;
	private Point puntoInizialeBackBuffer = null;
	private Point puntoFinaleBackBuffer = null;

	private Timer timer = null;
	public boolean printFPS = false;	
	public boolean bloccaSelezione = false;

	// indica se la legenda debba essere mostrata o meno (per esempio no quando si esporta l'immagine con solo lo schema delle linee)
	public boolean mostraLegenda = false;
	public boolean mostraTitolo = false;

	// id delle localitÓ insiribili (seleziono un sottoinsieme di localitÓ)
	public Set<Integer> setIdLocalitaUtilizzabili = null;
	public boolean mantieniSpessoriArchiFissati = false;

	// indica se devono apparire o no le etichette aggiuntive di archi e localita
	public boolean mostraEtichetteAggiuntiveArchiELocalita = true;

	InterfacciaOrario interfacciaOrario;
	
	private ParserLogFrame2 log;
	

	/**
	 * Costruttore vuoto.
	 */
	public PanelSchemaLinee()
	{
		initComponents();		
	}

	public PanelSchemaLinee(MainWindowController trenoBase,  InterfacciaOrario interfacciaOrario)
	{
		this(trenoBase, interfacciaOrario, null);
	}
	
	public void close()
	{
		closeBackBuffer();
		
		if (log != null)
		{
			log.close();
			log = null;
		}
		
	}


	public PanelSchemaLinee(MainWindowController trenoBase, InterfacciaOrario interfacciaOrario, SchemaLinee schemaLinee)
	{
		this.trenoBase = trenoBase;
		this.rm = schemaLinee;
		this.interfacciaOrario = interfacciaOrario;

		try
		{
			testi = ResourceBundle.getBundle("com.cymelia.schemaLinee.testi", TrenoMain.lingua);

			// A missing bundle or a version mismatch ends the program at once.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) 
				System.exit(0);
		}
		catch (MissingResourceException e) {System.exit(0);}

		// inizializzazione standard di tutti i campi
		initComponents();

		// menu a scomparsa
		jMenuItemSetAngoloLocalita.setText(testi.getString("SchemaLinee.cambiaAngoloLocalita"));
		jMenuItemSetAngoloEtichetta.setText(testi.getString("SchemaLinee.cambiaAngoloEtichetta"));
		jMenuItemModificaEtichetta.setText(testi.getString("SchemaLinee.modificaEtichetta"));
		jMenuItemRimuoviEtichetta.setText(testi.getString("SchemaLinee.rimuoviEtichetta"));
		jMenuItemRimuoviLocalita.setText(testi.getString("SchemaLinee.rimuoviLocalita"));

		// carico mappe utilizzate da MesoGUI in questo momento
		mapLinee = this.interfacciaOrario.getRete().getMapLinee();

		// Progressive-change lists are loaded for every line, before the arc lists they are later
		// matched against.
		for (int idLinea : mapLinee.keySet())  mapLineeCambiProgressiva.put(idLinea, this.interfacciaOrario.getRete().getProgressiveLinea(idLinea));
		mapTipiCodice = this.interfacciaOrario.getGestoreTipiCodice().getMapTipiCodice();
		
		for (DatiArco da : this.interfacciaOrario.getRete().getMapArchi().values())
		{
			// Each arc is listed under both its endpoints, so a locality finds all arcs touching
			// it.
			if (!mapLocalitaArchi.containsKey(da.idLocalitaProvenienza))
				mapLocalitaArchi.put(da.idLocalitaProvenienza, new HashSet<Integer>());
				
			if (!mapLocalitaArchi.containsKey(da.idLocalitaDestinazione))
				mapLocalitaArchi.put(da.idLocalitaDestinazione, new HashSet<Integer>());
				
			mapLocalitaArchi.get(da.idLocalitaProvenienza).add(da.idArco);
			mapLocalitaArchi.get(da.idLocalitaDestinazione).add(da.idArco);		}

		// The order matters. Progressive changes need the sorted arc lists, and
		// aggiustaDatiArcoLocalita fills mapLocalitaArchiLocalita, which isLayoutIncompleto reads.
		creaListaArchiLineaOrdinati(this.interfacciaOrario.getRete().getMapArchi());
		creaListaCambiProgressiveSuArchi();
		aggiustaDatiArcoLocalita();
		caricaImmagini();
		
		// di default, imposto percorso delle linee guidaADestra o guidaASinistra in base al primo arco non semplice.
		// utilizzato solo per inserimento di linee tramite menu
		for (DatiArco da : this.interfacciaOrario.getRete().getMapArchi().values())
		{
			switch (da.getTipo().getTipo())
			{		
				case FDS: guidaADestra = false; break;		
				case FDD: guidaADestra = true; break;
				case FBS: guidaADestra = false; break;		
				case FBD: guidaADestra = true; break;		
				case FSB: continue;		
				default: guidaADestra = true; break;
			}
			break;
		}

		// The task runs once per second only when the licence allows it. The timer is always
		// created, and closeBackBuffer cancels it.
		PanelSchemaLineeClosure task = new PanelSchemaLineeClosure(this);

		// timer che esegue il task una volta al secondo
		timer = new Timer();

		// se la licenza non consente questa feature, il tempo non viene schedulato e la licenza corrente non consente il funzionamento di questa parte.
		if (TrenoMain.getLicense().hasEntitlement("LFT"))
			timer.scheduleAtFixedRate(task, 1000, 1000);
		
		resettaBackBuffer();
	}


	/**
	 * Carica una immagine in memoria
	 */
	private void caricaImmagine(String chiave, String nomeFile)
	{
		try
		{
			// Each image is also stored scaled to a quarter and blurred under the same key.
			BufferedImage img = ImageIO.read(getClass().getResourceAsStream(nomeFile));
			mapImmagini.put(chiave, img);

			Image scaledImage = img.getScaledInstance(img.getWidth() / FATTORE_DI_SCALA_IMMAGINI_SCALATE, img.getHeight() / FATTORE_DI_SCALA_IMMAGINI_SCALATE, Image.SCALE_SMOOTH);
			BufferedImage blurredImage = imageToBufferedImage(scaledImage);
			blurredImage = blurImage(blurredImage, 5);
			mapImmaginiScalate.put(chiave, blurredImage);
		}
		catch (Exception e)
		{
			// problema con caricamento dell'immagine
			System.out.println("immagine " + nomeFile + " non esistente");

			// provo ad utilizzare l'immagine di default
			try
			{
				// A missing image falls back to the default. If that also fails, the key stays
				// absent and getImmagine returns null for it.
				BufferedImage img = ImageIO.read(getClass().getResourceAsStream("/com/cymelia/schemaLinee/imgDefault.png"));
				mapImmagini.put(chiave, img);

				Image scaledImage = img.getScaledInstance(img.getWidth() / FATTORE_DI_SCALA_IMMAGINI_SCALATE, img.getHeight() / FATTORE_DI_SCALA_IMMAGINI_SCALATE, Image.SCALE_SMOOTH);
				BufferedImage blurredImage = imageToBufferedImage(scaledImage);
				blurredImage = blurImage(blurredImage, 5);
				mapImmaginiScalate.put(chiave, blurredImage);
			}
			catch (Exception e2)
			{				
			}
		}
	}

	public void setTitolo(String titoloDaImpostare, Font f)
	{
		if (titoloDaImpostare == null || f == null)
			titolo = null;
		else
		{
			titolo = new TitoloSchema(titoloDaImpostare, f);
		}
	}

	private BufferedImage imageToBufferedImage(Image im)
	{
		BufferedImage bi = new BufferedImage(
			im.getWidth(null),im.getHeight(null),BufferedImage.TYPE_INT_ARGB);
		Graphics bg = bi.getGraphics();
		((Graphics2D)bg).drawImage(im, new AffineTransform(), null);
		bg.dispose();
		return bi;
	}

	public static BufferedImage blurImage(BufferedImage image, int PIXEL_SIZE_KERNEL) {
		float[] ELEMENTS = new float[PIXEL_SIZE_KERNEL * PIXEL_SIZE_KERNEL];
		{
			float value = 1f / (PIXEL_SIZE_KERNEL * PIXEL_SIZE_KERNEL);
			for (int i = 0; i < ELEMENTS.length; i++) {
				ELEMENTS[i] = value;
			}
		}
		// 	anti-aliasing modalitÓ
		Map<RenderingHints.Key, Object> hintsMap = new HashMap<RenderingHints.Key, Object>();
		hintsMap.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		hintsMap.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		hintsMap.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		RenderingHints QUALITY_HINTS = new RenderingHints(hintsMap);

		BufferedImageOp blurOp = new ConvolveOp(
				new Kernel(3, 3, ELEMENTS), ConvolveOp.EDGE_NO_OP,QUALITY_HINTS);

		BufferedImage biBlur = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
		blurOp.filter(image, biBlur);

		BufferedImage combined = new BufferedImage(biBlur.getWidth(), biBlur.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

		Graphics2D g = (Graphics2D) combined.getGraphics();

		// The original image is drawn first and the blurred copy is composited over it.
		g.drawImage(image, new AffineTransform(), null);
		g.drawImage(biBlur, new AffineTransform(), null);
		g.dispose();

		return combined;
	}

	/**
	 * Carica in memoria tutte le immagini utilizzate nell'applicazione. 	
	 */
	private void caricaImmagini()
	{
		// uso questo sistema per alcune immagini che possono essere mancanti o sostituite da un'immagine di default
		caricaImmagine("imageLocalitaCursore", "/com/cymelia/schemaLinee/localitaCursore.png");
		caricaImmagine("imageLineaCursore", "/com/cymelia/schemaLinee/lineaCursore.png");
		caricaImmagine("imageEtichettaCursore", "/com/cymelia/schemaLinee/etichettaCursore.png");
	}

	/**
	 * Indica se la localitÓ passata in input sia una stazione o meno.
	 */
	private boolean isSTA(DatiLocalita localita)
	{
		return interfacciaOrario.getRete().isStazione(localita.idLocalita);
	}

	/**
	 * Indica se la localitÓ passata in input sia una giunzione o meno.
	 */
	private boolean isJUN(DatiLocalita localita)
	{
		return interfacciaOrario.getRete().isGiunzione(localita.idLocalita);
	}

	
	/**
	 * Indica se la localitÓ passata in input sia una STA o JUN del gestionale o meno.
	 */
	protected boolean isSTAJUN(int idLocalita)
	{
		return interfacciaOrario.getRete().isStazione(idLocalita) || interfacciaOrario.getRete().isGiunzione(idLocalita);
	}
	

	/**
	 * Indica se la localitÓ passata in input sia una STA o JUN del gestionale o meno.
	 */
	protected boolean isSTAJUN(DatiLocalita localita)
	{
		return interfacciaOrario.getRete().isStazione(localita.idLocalita) || interfacciaOrario.getRete().isGiunzione(localita.idLocalita);
	}


	/**
	 * Indica se il layout di stazione del database presenti archi non presenti negli archi di linea del database
	 */
	protected boolean isLayoutIncompleto(DatiLocalita localita)
	{
		// considero qualunque stazione o jun selezionabile
		if (!isSTA(localita) && !isJUN(localita)) return false;

		Set<Integer> igliLayout; // lista oggetti "arco localitÓ" del database
		
		if (mapLocalitaArchiLocalita.containsKey(localita.idLocalita)) igliLayout = mapLocalitaArchiLocalita.get(localita.idLocalita).keySet();
		else igliLayout = new HashSet<Integer>();
		
		// The layout is incomplete when any arc touching the locality has no entry in its station
		// layout. Localities that are neither stations nor junctions always count as complete.
		if (mapLocalitaArchi.containsKey(localita.idLocalita)) for (int idArco : mapLocalitaArchi.get(localita.idLocalita)) if (!igliLayout.contains(idArco)) return true;
		
		// non sono conformi con il layout del database
		return false;
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		jPopupMenuLocalita = new javax.swing.JPopupMenu();
		jMenuItemSetAngoloLocalita = new javax.swing.JMenuItem();
		jMenuItemRimuoviLocalita = new javax.swing.JMenuItem();
		jPopupMenuEtichetta = new javax.swing.JPopupMenu();
		jMenuItemModificaEtichetta = new javax.swing.JMenuItem();
		jMenuItemSetAngoloEtichetta = new javax.swing.JMenuItem();
		jMenuItemRimuoviEtichetta = new javax.swing.JMenuItem();

		jMenuItemSetAngoloLocalita.setText("jMenuItem1");
		jMenuItemSetAngoloLocalita.addActionListener(new PanelSchemaLineeClosure2(this));
		jPopupMenuLocalita.add(jMenuItemSetAngoloLocalita);

		jMenuItemRimuoviLocalita.setText("jMenuItem1");
		jMenuItemRimuoviLocalita.addActionListener(new PanelSchemaLineeClosure3(this));
		jPopupMenuLocalita.add(jMenuItemRimuoviLocalita);

		jMenuItemModificaEtichetta.setText("jMenuItem1");
		jMenuItemModificaEtichetta.addActionListener(new PanelSchemaLineeClosure4(this));
		jPopupMenuEtichetta.add(jMenuItemModificaEtichetta);

		jMenuItemSetAngoloEtichetta.setText("jMenuItem1");
		jMenuItemSetAngoloEtichetta.addActionListener(new PanelSchemaLineeClosure5(this));
		jPopupMenuEtichetta.add(jMenuItemSetAngoloEtichetta);

		jMenuItemRimuoviEtichetta.setText("jMenuItem1");
		jMenuItemRimuoviEtichetta.addActionListener(new PanelSchemaLineeClosure6(this));
		jPopupMenuEtichetta.add(jMenuItemRimuoviEtichetta);

		addMouseMotionListener(new PanelSchemaLineeClosure7(this));
		addMouseWheelListener(new PanelSchemaLineeClosure8(this));
		addMouseListener(new PanelSchemaLineeClosure9(this));
		addComponentListener(new PanelSchemaLineeClosure10(this));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 300, Short.MAX_VALUE)
		);
	}

	/**
	 * Gestisce il drag dell'immagine o degli oggetti.
	 * @param evt
	 */
	final void formMousePressed(java.awt.event.MouseEvent evt)
	{
		setPuntoInizialeBackBuffer(evt.getPoint());
		setPuntoFinaleBackBuffer(evt.getPoint());

		pressed = true;

		// non sospendo la selezione dell'oggetto
		Point2D.Double puntoApplicazioneZoom = trasformaPunto(evt.getPoint());

		if (!this.bloccaSelezione) updateOggettiSelezionati(puntoApplicazioneZoom);
		posizioneDrag = evt.getPoint();

		// se shift Ŕ premuto e il click iniziale Ŕ fuori da ogni oggetto, inizia una nuova selezione a rettangolo
		if (isShiftDown && getObjectsOnPoint(puntoApplicazioneZoom).isEmpty())
			v1RettangoloSelezione = evt.getPoint();

		// se clicco sull'anello, inizio a grabbarlo per modificare l'angolo
		if (anelloSelezioneAngolo != null && anelloSelezioneAngolo.isSelected(trasformaPunto(evt.getPoint()))) anelloSelezioneAngoloInUso = true;

		// se l'oggetto selezionato Ŕ rotabile, mostro il selettore di angolo
		if (isShiftDown && oggettiSelezionati.size() == 1 && oggettiSelezionati.iterator().next() instanceof ElementoMesoRotabile)
		{
			if (anelloSelezioneAngolo == null) anelloSelezioneAngolo = new AnelloSelezioneAngolo(this, (ElementoMesoRotabile)oggettiSelezionati.iterator().next());
		}
		else
		{
			anelloSelezioneAngolo = null;
			anelloSelezioneAngoloInUso = false;
		}

		if (isShiftDown && puntoSuOggettoSelezionato(trasformaPunto(evt.getPoint()))) posizioneInizialeDragOggetti = evt.getPoint();
	}

	/**
	 * Trascina tutti gli oggetti selezionati della larghezza del mouse.
	 * @param evt
	 */
	final void formMouseDragged(java.awt.event.MouseEvent evt)
	{
		// se il tasto del mouse non Ŕ premuto, esco.
		if (!pressed) return;

		puntoCursore = evt.getPoint();

		// Object dragging requires shift. Without it, any pending object drag is cancelled and the
		// gesture pans the view.
		if (!isShiftDown)
			// se il drag viene iniziato mentre shift non Ŕ premuto, non faccio il drag delle localitÓ selezionate
			posizioneInizialeDragOggetti = null;
		else
		{
			if (anelloSelezioneAngoloInUso)
			{
				anelloSelezioneAngolo.aggiornaAngolo(trasformaPunto(evt.getPoint()));
			}
			else
				if (v1RettangoloSelezione != null)
				{
					v2RettangoloSelezione = evt.getPoint();
					disegnaRettangoloSelezione = true;
				}
		}

		// codice relativo al dragging
		if (posizioneInizialeDragOggetti == null)
		{
			// drag dell'immagine
			if (posizioneDrag != null && !disegnaRettangoloSelezione && !anelloSelezioneAngoloInUso)
			{
				// Panning moves the offset by the mouse movement in panel pixels. posizioneDrag is
				// then advanced, so each event applies only its own delta.
				offset.x = offset.x - (posizioneDrag.getX() - evt.getPoint().x);
				offset.y = offset.y - (posizioneDrag.getY() - evt.getPoint().y);
				posizioneDrag = evt.getPoint();
				setPuntoFinaleBackBuffer(evt.getPoint());
			}
		}
		else
		{
			if (!anelloSelezioneAngoloInUso)
			{
				// drag degli oggetti
				posizioneDrag = evt.getPoint();

				// calcolo lo spostamento tra maschera corrente e precedente
				Point2D.Double vecchioPunto = snap(trasformaPunto(posizioneInizialeDragOggetti));
				Point2D.Double nuovoPunto = snap(trasformaPunto(posizioneDrag));

				if (!vecchioPunto.equals(nuovoPunto))
				{
					Set<ArcoSchema.VerticeArcoSchema> verticiAggiuntiSchemaCorrente = new HashSet<ArcoSchema.VerticeArcoSchema>();				
					for (Iterator<Object> it = oggettiSelezionati.iterator(); it.hasNext();)
					{
						Object obj = it.next();

						// se l'oggetto Ŕ un nuovoverticearcoschema
						if (obj instanceof ArcoSchema.NuovoVerticeArcoSchema)
						{
							ArcoSchema.NuovoVerticeArcoSchema nuovoVerticeSchema = (ArcoSchema.NuovoVerticeArcoSchema)obj;
							ArcoSchema.VerticeArcoSchema nuovoVerticeArcoSchema = new ArcoSchema.VerticeArcoSchema(nuovoVerticeSchema.am, nuovoVerticeSchema.coordinate);
							verticiAggiuntiSchemaCorrente.add(nuovoVerticeArcoSchema);
							nuovoVerticeSchema.am.vertici.add(nuovoVerticeSchema.indice, nuovoVerticeArcoSchema);
							nuovoVerticeArcoSchema.trasla(new Point2D.Double(nuovoPunto.x - vecchioPunto.x, nuovoPunto.y - vecchioPunto.y), oggettiHover.contains(nuovoVerticeSchema));
							it.remove();
						}

						else
						{
							// se ho un vertice intermedio, lo muovo
							if (obj instanceof ArcoSchema.VerticeArcoSchema)
							{
								ArcoSchema.VerticeArcoSchema vertice = (ArcoSchema.VerticeArcoSchema)obj;
								// Only intermediate vertices move. End vertices follow their
								// locality through aggiornaArchiCollegati.
								if (vertice.am.isVerticeIntermedio(vertice)) vertice.trasla(new Point2D.Double(nuovoPunto.x - vecchioPunto.x, nuovoPunto.y-vecchioPunto.y), oggettiHover.contains(vertice));
							}
						}
					}

					for (Object obj : oggettiSelezionati)
						// sposto tutte le etichette
						if (obj instanceof EtichettaSchema)
						{
							EtichettaSchema etichetta = (EtichettaSchema)obj;
							etichetta.trasla(new Point2D.Double(nuovoPunto.x - (vecchioPunto.x), nuovoPunto.y - (vecchioPunto.y)), oggettiHover.contains(etichetta));
						}

					for (Object obj : oggettiSelezionati)
						// sposto tutte le localita
						if (obj instanceof LocalitaSchema)
						{
							LocalitaSchema localita = (LocalitaSchema)obj;
							localita.trasla(new Point2D.Double(nuovoPunto.x - (vecchioPunto.x), nuovoPunto.y - (vecchioPunto.y)), oggettiHover.contains(localita));
							// Arcs attached to the moved locality are updated at once, so their
							// endpoints follow it.
							localita.aggiornaArchiCollegati();
						}

					// aggiungo i nuovi vertici
					oggettiSelezionati.addAll(verticiAggiuntiSchemaCorrente);

					// The start point advances only after a real move, so the next delta is
					// measured from the last applied position.
					posizioneInizialeDragOggetti = posizioneDrag;
				}
			}
		}
		repaint();
	}

	/**
	 * Gestisce il mouse released.
	 * @param evt
	 */
	final void formMouseReleased(java.awt.event.MouseEvent evt)
	{
		// A release without a recorded press is treated as a press first, so the selection and
		// drag fields are in a known state before being cleared.
		if (!pressed) formMousePressed(evt);

		pressed = false;
		posizioneDrag = null;
		posizioneInizialeDragOggetti = null;

		anelloSelezioneAngoloInUso = false;

		// aggiorno la lista di elementi selezionati
		
		if (v1RettangoloSelezione != null && v2RettangoloSelezione != null)
		{
			Point2D.Double v1 = new Point2D.Double(), v2 = new Point2D.Double();
			Point2D.Double t1 = trasformaPunto(v1RettangoloSelezione);
			Point2D.Double t2 = trasformaPunto(v2RettangoloSelezione);
			v1.x = Math.min(t1.x, t2.x);
			v1.y = Math.min(t1.y, t2.y);
			v2.x = Math.max(t1.x, t2.x);
			v2.y = Math.max(t1.y, t2.y);
			// The last argument is true when the rectangle was dragged left to right, and is
			// passed to intersecaRettangolo as its contain flag. The same direction decides the
			// dashed border in disegnaRettangoloSelezione.
			updateOggettiSelezionati(new Rectangle2D.Double(v1.x, v1.y, v2.x-v1.x, v2.y-v1.y), (v1RettangoloSelezione.x < v2RettangoloSelezione.x));
		}		
		
		disegnaRettangoloSelezione = false;
		v1RettangoloSelezione = null;
		v2RettangoloSelezione = null;
		// After any press or drag the cached image may be stale, because objects may have moved or
		// the view may have been panned. The buffer is discarded and rebuilt on the next paint.
		ridisegnaBackBuffer();
		repaint();
	}
	
	public void centraSchermata()
	{
		Point2D.Double centro = new Point2D.Double();	
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;		
		
		for (LocalitaSchema localita : mapLocalitaSchemaInserite.values())
		{
			minX = Math.min(minX, localita.getCoordinate().x);
			minY = Math.min(minY, localita.getCoordinate().y);
			maxX = Math.max(maxX, localita.getCoordinate().x);
			maxY = Math.max(maxY, localita.getCoordinate().y);
		}		
		
		// There is a 200-unit margin on each side of the bounding box of the inserted localities.
		double xSX = minX - 200;
		double xDX = maxX + 200;
		double yAlto = minY - 200;
		double yBasso = maxY + 200;

		if (!mapLocalitaSchemaInserite.isEmpty())
		{
			offset.x = -(xDX+xSX) / 2;
			offset.y = -(yBasso+yAlto) / 2;
			centro.x = -(xDX+xSX) / 2;
			centro.y = -(yBasso+yAlto) / 2;

			offset.x += (double)getWidth()/2;
			offset.y += (double)getHeight()/2;
			
			// effettuo correzione di zoom
			if (xDX - xSX <= 0 || yBasso - yAlto <= 0)
			{
				zoom = 1.0;
				offset.x = (double)getWidth()/2;
				offset.y =(double)getHeight()/2;
			}
			else
				try
				{
					// This is the largest zoom at which the box fits both dimensions. For example,
					// an 800x600 panel and a box 1600 by 600 give min(0.5, 1.0) = 0.5. The result
					// is clamped, and then the offset is corrected so the zoom is centred on the
					// middle of the panel.
					zoom = Math.min(((double)getWidth())/ (xDX - xSX), ((double)getHeight()) / (yBasso - yAlto));
					
					if (zoom < ZOOM_MINIMO) zoom = ZOOM_MINIMO;
					if (zoom > ZOOM_MASSIMO) zoom = ZOOM_MASSIMO;
					
					// zooming occorso, calcolo offset di zooming
					AffineTransform atStart = new AffineTransform();
					atStart.translate(-offset.x, -offset.y);
					Point2D puntoOriginale = atStart.transform(new Point2D.Double((double)getWidth() / 2, (double)getHeight() / 2), null);

							
					AffineTransform atEnd = new AffineTransform();		
					atEnd.scale(1 / zoom, 1/ zoom);
					atEnd.translate(-offset.x, -offset.y);

					Point2D puntoFinale = atEnd.transform(new Point2D.Double((double)getWidth() / 2, (double)getHeight() / 2), null);

					offset.x += (puntoFinale.getX() - puntoOriginale.getX()) * zoom;
					offset.y += (puntoFinale.getY() - puntoOriginale.getY()) * zoom;				
				}
				catch (Exception e)
				{
					zoom = 1;
					offset.x =(double) getWidth()/2;
					offset.y = (double)getHeight()/2;
				}
		}
		else
		{
			// With no localities inserted, the view returns to zoom 1 with the origin in the
			// top-left corner.
			zoom = 1;
			offset = new Point2D.Double();
		}
	}

	/**
	 * Gestisce lo zoom dell'immagine disegnata
	 * @param evt
	 */
	final void formMouseWheelMoved(java.awt.event.MouseWheelEvent evt)
	{
		// applico lo zoom centrato sulla posizione del mouse
		int delta = evt.getWheelRotation();

		// codice relativo allo zooming.
		AffineTransform atStart = new AffineTransform();
		double oldZoom = zoom;
		atStart.scale(1 / zoom, 1/ zoom);
		atStart.translate(-offset.x, -offset.y);

		// This is the schema point under the cursor before the zoom changes. It is compared below
		// with the point under the same pixel after the change.
		Point2D puntoOriginale = atStart.transform(new Point2D.Double(((double)evt.getX()), ((double)evt.getY())), null);
		// A wheel step of +1 multiplies the zoom by 0.9 and a step of -1 multiplies it by 1.1. A
		// step of +2 gives 0.95, so larger steps change the zoom less. The result is then clamped
		// to ZOOM_MINIMO..ZOOM_MASSIMO.
		if (delta != 0) zoom = zoom - (zoom * 0.1) / delta;

		if (zoom < ZOOM_MINIMO) zoom = ZOOM_MINIMO;
		if (zoom > ZOOM_MASSIMO) zoom = ZOOM_MASSIMO;

		// zooming occorso, calcolo offset di zooming
		AffineTransform atEnd = new AffineTransform();		
		atEnd.scale(1 / zoom, 1/ zoom);
		atEnd.translate(-offset.x, -offset.y);

		Point2D puntoFinale = atEnd.transform(new Point2D.Double(((double)evt.getX()), ((double)evt.getY())), null);

		// Shifting the offset by the schema drift times the new zoom keeps the schema point under
		// the cursor fixed on screen. For example, if the point drifts by -5 schema units at the
		// new zoom 2, the offset moves by -10 pixels.
		offset.x += (puntoFinale.getX() - puntoOriginale.getX()) * zoom;
		offset.y += (puntoFinale.getY() - puntoOriginale.getY()) * zoom;

		if (mantieniSpessoriArchiFissati)
		{
			// ricalcolo gli spessori di tutti gli oggetti
			for (ArcoSchema archiSchema : new HashSet<ArcoSchema>(mapArchiMesoInseriti.values()))
			{
				double spessore = archiSchema.tratta.spessore;
				// This keeps the on-screen thickness constant. For example, a thickness of 2 at
				// zoom 1 becomes 1 when the zoom goes to 2.
				archiSchema.tratta.setSpessore(spessore * oldZoom / zoom);

				// Label shapes depend on the arc thickness, so they are cleared here and rebuilt
				// on the next draw.
				if (archiSchema.etichettaDiretta != null) archiSchema.etichettaDiretta.shape = null; // resetto lo shape della etichetta
				if (archiSchema.etichettaInversa != null) archiSchema.etichettaInversa.shape = null; // resetto lo shape della etichetta
				
				archiSchema.zoomDimensioniFermate(oldZoom, zoom);
			}
		}
		
		ridisegnaBackBuffer();
		repaint();
	}

	final void formMouseClicked(java.awt.event.MouseEvent evt)
	{
		// Pending insertions take priority in this order, and each consumes exactly one click
		// before the normal click handling resumes.
		if (idLocalitaDaInserire != null) // operazione di inserimento di una localitÓ
		{
			inserisciECollegaLocalita(snap(trasformaPunto(evt.getPoint())), idLocalitaDaInserire);
			idLocalitaDaInserire = null;
			ridisegnaBackBuffer();
		}
		else if (idLineaDaInserire != null) // operazione di inserimento di una linea
		{
			inserisciLinea(snap(trasformaPunto(evt.getPoint())), idLineaDaInserire, lineaDaInserireRovescia, true);
			idLineaDaInserire = null;
			ridisegnaBackBuffer();
		}
		else if (etichettaDaInserire) // operazione di inserimento di etichetta
		{
			inserisciEtichetta(snap(trasformaPunto(evt.getPoint())));
			etichettaDaInserire = false;
			ridisegnaBackBuffer();
		}
		else // standard processo di click
		{				
			Set<Object> objs = getObjectsOnPoint(trasformaPunto(evt.getPoint()));
			
			if (objs.isEmpty())
			{
				// se non ho selezionato nulla, cancello gli oggetti selezionati, a patto che NON stia cliccando sull'anello di selezione angolo
				if (anelloSelezioneAngolo == null || !anelloSelezioneAngolo.isSelected(trasformaPunto(evt.getPoint())))
				{
					oggettiSelezionati.clear();
					anelloSelezioneAngolo = null;					
					anelloSelezioneAngoloInUso = false;
				}
				ridisegnaBackBuffer();
				repaint();
				return;
			}
			
			if (!oggettiHover.isEmpty())
			{
				if (oggettiHover.iterator().next() instanceof LocalitaSchema)
				{
					if (evt.getButton() == MouseEvent.BUTTON3 && !this.bloccaSelezione)
						jPopupMenuLocalita.show(this, evt.getX(), evt.getY());	
					else if (evt.getClickCount() >= 2)
					{
						evt.consume();
						LocalitaSchema localitaSchema = (LocalitaSchema)oggettiHover.iterator().next();

						// The modifier flags are cleared before another window opens, so they are
						// not left set when that window takes focus.
						shiftUp();
						ctrlUp();
						
						LayoutStazione p = (LayoutStazione)trenoBase.openWindow("com.cymelia.layoutStazione.LayoutStazione");
						p.updateTipoCodice(tipoCodice);
						p.setTipoCodiceELocalita(tipoCodice, localitaSchema.dl.idLocalita);						
					}
				}
				else
					if (oggettiHover.iterator().next() instanceof EtichettaSchema)
					{
						EtichettaSchema etichetta = (EtichettaSchema)oggettiHover.iterator().next();
						if (evt.getButton() == MouseEvent.BUTTON3 && !this.bloccaSelezione)
						{
							jPopupMenuEtichetta.show(this, evt.getX(), evt.getY()); 
							// Remove is enabled only for editable labels, matching
							// jMenuItemRimuoviEtichettaActionPerformed, which skips the others.
							jMenuItemRimuoviEtichetta.setEnabled(etichetta.isEditabile());
						}
						else if (evt.getClickCount() >= 2)
						{
							evt.consume();
							jMenuItemModificaEtichettaActionPerformed(null);
						}
					}
			}			
		}
	}

	/**
	 * Selezione e deselezione dell'oggetto su cui si trova il puntatore del mouse in seguito al movimento
	 * del mouse stesso.
	 * @param evt
	 */
	final void formMouseMoved(java.awt.event.MouseEvent evt)
	{
		puntoCursore = evt.getPoint();
		if (!this.bloccaSelezione) oggettiHover = getObjectsOnPoint(trasformaPunto(evt.getPoint()));		
		repaint();
	}

	/**
	 * Gestisce l'inserimento dell'angolo di inclinazione della localitÓ
	 * @param evt
	 */
	final void jMenuItemSetAngoloLocalitaActionPerformed(java.awt.event.ActionEvent evt)
	{
		repaint();
		// The dialog opens for the hovered locality, but the chosen angle is applied to every
		// selected locality.
		if (oggettiHover.isEmpty() || !(oggettiHover.iterator().next() instanceof LocalitaSchema)) return;

		LocalitaSchema localita = (LocalitaSchema)oggettiHover.iterator().next();
		JDialogCambioAngolo cambioAngolo = new JDialogCambioAngolo(rm, true, testi, localita.getAngolo());
		cambioAngolo.setVisible(true);
		if (!cambioAngolo.okPressed || cambioAngolo.angolo == null) return;

		for (Object obj : oggettiSelezionati)
		{
			if (obj instanceof LocalitaSchema)
			{
				localita = (LocalitaSchema)obj;
				localita.setAngolo(cambioAngolo.angolo);
			}					
		}
		ridisegnaBackBuffer();
		repaint();
	}

	/**
	 * Modifica le etichette attualmente selezionate.
	 * @param evt
	 */
	final void jMenuItemModificaEtichettaActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Only a single selected label can be edited according to its own editable flag. Several
		// labels are always opened as not editable.
		if (oggettiSelezionati.size() == 1 && oggettiSelezionati.iterator().next() instanceof EtichettaSchema)
		{
			EtichettaSchema etichetta = (EtichettaSchema)oggettiSelezionati.iterator().next();			
			Set<EtichettaSchema> etichette = new HashSet<EtichettaSchema>();
			etichette.add(etichetta);
			JDialogEditorEtichetta editorEtichetta = new JDialogEditorEtichetta(rm, true, etichette, etichetta.isEditabile());
			editorEtichetta.setVisible(true);
		}
		else
		{
			Set<EtichettaSchema> etichette = new HashSet<EtichettaSchema>();
			for (Object obj : oggettiSelezionati)
				if (obj instanceof EtichettaSchema) etichette.add((EtichettaSchema)obj);
			if (!etichette.isEmpty())
			{
				JDialogEditorEtichetta editorEtichetta = new JDialogEditorEtichetta(rm, true, etichette, false);
				editorEtichetta.setVisible(true);
			}
		}
		
		ridisegnaBackBuffer();
		repaint();
		
	}

	/**
	 * Rimuove le etichette editabili selezionate.
	 * @param evt
	 */
	final void jMenuItemRimuoviEtichettaActionPerformed(java.awt.event.ActionEvent evt)
	{
		for (Iterator<Object> it = oggettiSelezionati.iterator(); it.hasNext();)
		{
			Object obj = it.next();
			if (!(obj instanceof EtichettaSchema)) continue;			
			
			EtichettaSchema etichettaSchema = (EtichettaSchema)obj;
			
			// le etichette non editabili non vengono rimosse
			if (!etichettaSchema.isEditabile()) continue;				
						
			// Non-editable labels are kept in both the list and the selection.
			listaEtichetteMesoInserite.remove(etichettaSchema);
			it.remove();
		}
		this.oggettiHover.clear();		
	
		ridisegnaBackBuffer();
		repaint();
	}

	/**
	 * Gestisce il cambio angolo dell'etichetta.
	 * @param evt
	 */
	final void jMenuItemSetAngoloEtichettaActionPerformed(java.awt.event.ActionEvent evt)
	{
		repaint();
		if (oggettiHover.isEmpty() || !(oggettiHover.iterator().next() instanceof EtichettaSchema)) return;
		EtichettaSchema etichettaSchema = (EtichettaSchema)oggettiHover.iterator().next();
		JDialogCambioAngolo cambioAngolo = new JDialogCambioAngolo(rm, true, testi, etichettaSchema.getAngolo());
		cambioAngolo.setVisible(true);
		
		if (!cambioAngolo.okPressed || cambioAngolo.angolo == null) return;
		
		for (Object obj : oggettiSelezionati)
			if (obj instanceof EtichettaSchema)
			{
				etichettaSchema = (EtichettaSchema)obj;
				etichettaSchema.setAngolo(cambioAngolo.angolo);
			}
		
		ridisegnaBackBuffer();
		repaint();		
	}

	/**
	 * Gestisce il resize del contenitore del pannello, per ottimizzare il back buffer creato.
	 * @param evt
	 */
	final void formComponentResized(ComponentEvent evt)
	{
		resettaBackBuffer();
	}

	/**
	 * Rimuove definitivamente dallo schema di linee le localitÓ selezionate
	 */
	final void jMenuItemRimuoviLocalitaActionPerformed(ActionEvent evt)
	{
		// The selection is narrowed to localities so that delete(false) removes only them.
		// Afterwards the original selection is restored, minus the localities that were actually
		// removed.
		Set<Object> oggettiTemp = new HashSet<Object>(oggettiSelezionati);
		
		// rimuovo
		for (Iterator<Object> it = oggettiSelezionati.iterator(); it.hasNext();)
			if (!(it.next() instanceof LocalitaSchema)) it.remove();
		delete(false);
		
		// riaggiungo le localitÓ che non ho potuto cancellare
		for (Iterator<Object> it = oggettiTemp.iterator(); it.hasNext();)
		{
			Object obj = it.next();
			if (obj instanceof LocalitaSchema)
			{
				LocalitaSchema localita = (LocalitaSchema)obj;
				if (!mapLocalitaSchemaInserite.containsKey(localita.dl.idLocalita)) it.remove();
			}			
		}
		this.oggettiSelezionati = oggettiTemp;
		
		ridisegnaBackBuffer();
		repaint();
	}

	/**
	 * Selezione di un oggetto che si trova in quel punto
	 * @param pA
	 */
	private void updateOggettiSelezionati(Point2D.Double pA)
	{
		Set<Object> oggettiS = getObjectsOnPoint(pA);
		// The selection is replaced unless ctrl is held or everything under the point is already
		// selected. The second case lets a click on a member of a multi-selection start dragging
		// the whole group.
		if (!this.isCtrlDown && !oggettiSelezionati.containsAll(oggettiS))
		{
			oggettiSelezionati = new HashSet<Object>();
			anelloSelezioneAngolo = null;			
			anelloSelezioneAngoloInUso = false;
		}

		// Only one object under the point is added: the first in the HashSet's iteration order.
		for (Object obj : oggettiS)
		{
			oggettiSelezionati.add(obj);
			break;
		}
	}

	/**
	 * Selezione di uno o pi¨ oggetti tutti all'interno del rettangolo delimitato da v1 e v2
	 */
	private void updateOggettiSelezionati(Rectangle2D.Double r, boolean contain)
	{
		// resetto oggetti evidenziati, se ctrl non Ŕ premuto
		if (!isCtrlDown) oggettiSelezionati = new HashSet<Object>();

		// localitÓ
		for (LocalitaSchema localita : mapLocalitaSchemaInserite.values()) if (localita.intersecaRettangolo(r, contain)) oggettiSelezionati.add(localita);
		// archi

		for (ArcoSchema arco : getArchiVisibili()) for (ArcoSchema.VerticeArcoSchema vertice : arco.vertici) if (vertice.intersecaRettangolo(r, contain)) oggettiSelezionati.add(vertice);
		// etichette
		for (EtichettaSchema etichetta : listaEtichetteMesoInserite) if (etichetta.intersecaRettangolo(r, contain)) oggettiSelezionati.add(etichetta);
	}

	/**
	 * Restituisce l'oggetto che si trova al punto della maschera passato in input.
	 * @param puntaMaschera il punto della maschera di cui vogliamo conoscere l'oggetto.
	 */		
	private Set<Object> getObjectsOnPoint(Point2D.Double puntaMaschera)
	{		
		boolean puntoSuVerticeArco = false;
		Set<Object> objs = new HashSet<Object>();

		// controllo tutti gli eventi che si basano su idlocalitÓ
		for (LocalitaSchema localita : getLocalitaVisibili())		
			if (localita.etichettaContienePunto(puntaMaschera))
				objs.add(localita.getEtichetta());
			else
				if (localita.contienePunto(puntaMaschera)) objs.add(localita);
		
		for (ArcoSchema arco : getArchiVisibili())
		{
			for (ArcoSchema.VerticeArcoSchema vertice : arco.vertici)
			{
				if (vertice.contienePunto(puntaMaschera))
				{
					puntoSuVerticeArco = true;
					objs.add(vertice);
				}				
			}
			
			for (ArcoSchema.NuovoVerticeArcoSchema nuovoVertice : arco.nuoviVertici)
				if (nuovoVertice.contienePunto(puntaMaschera)) objs.add(nuovoVertice);			
		}

		// etichette
		for (EtichettaSchema etichetta : getEtichetteVisibili())
			if (etichetta.contienePunto(puntaMaschera))
				objs.add(etichetta);

		// When a vertex is hit, only the first element in the set's iteration order is examined.
		// It is dropped if it is not a vertex.
		if (puntoSuVerticeArco)
		{
			Iterator<Object> it = objs.iterator();
			if (!(it.next() instanceof ArcoSchema.VerticeArcoSchema)) it.remove();
		}

		return objs;
	}

	/**
	 * Gestione grafica degli oggetti setop
	 */
	protected void disegna(Graphics g)
	{
		// un oggetto Graphics 2D offre possibilitÓ di trasformazione dei punti (come traslazione e zoom), 
		// addattandosi al canvas
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		g2.setColor(COLORE_SFONDO);
		// When buffering, the fill covers the whole 4x buffer, not just the visible panel.
		if (usaImmagineBuffer)
			g2.fillRect(0, 0, getWidth() * BACK_BUFFER_MULTIPLIER, getHeight() * BACK_BUFFER_MULTIPLIER);
		else
			g2.fillRect(0, 0, getWidth(), getHeight());

		if (mostraGriglia && !exporting) disegnaGriglia(g2);

		// disegno gli elementi dello schema		
		AffineTransform trasformazioneIniziale = g2.getTransform(); // trasformazione ripristinata alla fine del disegno

		// When buffering, the schema is shifted by one panel size, so the visible area lands in
		// the buffer's margin region that paintComponent later shows.
		if (usaImmagineBuffer && !exporting)
			g2.translate(getWidth(), getHeight());

		g2.translate(offset.x, offset.y);

		g2.scale(zoom, zoom);
		
		Set<ArcoSchema> archiVisibili = getArchiVisibili();
		Set<LocalitaSchema> localitaVisibili = getLocalitaVisibili();
		
		for (ArcoSchema arco : archiVisibili)
			arco.disegna1(g2);
		for (LocalitaSchema  localita : localitaVisibili)
			localita.disegna1(g2);

		// disegnaFermate may change the transform. It is restored so that the labels and
		// second-level drawing use the plain schema transform.
		AffineTransform trasformazionePrimaDelleFermate = g2.getTransform();
		for (ArcoSchema arco : archiVisibili)
			arco.disegnaFermate(interfacciaOrario, g2);		
		g2.setTransform(trasformazionePrimaDelleFermate);
		
		// disegno le etichette inserite
		for (EtichettaSchema etichettaSchema : this.listaEtichetteMesoInserite)
			if (etichettaSchema.needsUpdate()) etichettaSchema.aggiornaShape(g2);
		
		if (mostraEtichetteAggiuntive)
			for (EtichettaSchema etichettaSchema : getEtichetteVisibili())
				etichettaSchema.disegna(g2);		

		// secondo livello di disegno di localitÓ e archi
		for (LocalitaSchema  localita : localitaVisibili)
			localita.disegna2(g2);
		for (ArcoSchema arco : archiVisibili)
			arco.disegna2(g2);
		if (mostraEtichetteAggiuntiveArchiELocalita)
			for (ArcoSchema arco : archiVisibili)
				arco.disegna3(g2);
		
		// The angle ring is drawn after the original transform is restored, so it is drawn in
		// panel pixels rather than schema units.
		g2.setTransform(trasformazioneIniziale);
		
		// evidenzio con un anello il bordo dell'elemento rotabile selezionato, utilizzato per modificare l'angolazione dell'oggetto
		if (anelloSelezioneAngolo != null) anelloSelezioneAngolo.disegna(g2);
	}

	/**
	 * Disegno griglia di sfondo per il report in griglie di ALTEZZA_CELLA_GRIGLIA * LARGHEZZA_CELLA_GRIGLIA.
	 * @param g2 mappatura del Graphics Context, Ŕ la variabile che ci permette di disegnare.
	 */
	void disegnaGriglia(Graphics2D g2)
	{
		g2.setColor(COLORE_GRIGLIA);
		double moltiplicatoreSnap = this.getMoltiplicatoreSnap(zoom);

		double larghezzaCella = LARGHEZZA_CELLA_GRIGLIA * zoom * moltiplicatoreSnap;
		double altezzaCella = ALTEZZA_CELLA_GRIGLIA * zoom * moltiplicatoreSnap;

		double widthT = getWidth();
		double length = getHeight();
		
		// disegno le linee verticali della griglia
		
		if (this.usaImmagineBuffer)
		{
			// When buffering, the grid phase includes the one-panel shift, so the lines line up
			// with the translated schema. They are drawn across the full 4x area.
			for (double j = (offset.x + widthT) % larghezzaCella; j <= widthT * BACK_BUFFER_MULTIPLIER; j += larghezzaCella) g2.drawLine((int) Math.round(j), -(int) Math.round(length), (int) Math.round(j), (int) Math.round(length * BACK_BUFFER_MULTIPLIER));

			// disegno le linee orizzontali della griglia
			for (double i = (offset.y + length) % altezzaCella; i <= length * BACK_BUFFER_MULTIPLIER; i += altezzaCella) g2.drawLine(-(int) Math.round(widthT), (int) Math.round(i), (int) Math.round(widthT * BACK_BUFFER_MULTIPLIER), (int) Math.round(i));
		}
		else
		{
			for (double j = offset.x % larghezzaCella; j <= widthT; j += larghezzaCella) g2.drawLine((int) Math.round(j), 0, (int) Math.round(j), (int) Math.round(length));

			// disegno le linee orizzontali della griglia
			for (double i = offset.y % altezzaCella; i <= length; i += altezzaCella) g2.drawLine(0, (int) Math.round(i), (int) Math.round(widthT), (int) Math.round(i));
		}
	}


	private Rectangle2D.Double getRettangoloVisibile()
	{
		// When buffering, the visible rectangle starts one panel size left of and above the view
		// origin and spans 4 panel sizes. This matches the buffer, so objects in the margin are
		// drawn too. For example, with offset (0,0), zoom 1 and an 800x600 panel, it is (-800,
		// -600, 3200, 2400).
		if (usaImmagineBuffer)
			return new Rectangle2D.Double(-(offset.x / zoom) - getWidth() / zoom,
				-(offset.y / zoom) - getHeight() / zoom,
				BACK_BUFFER_MULTIPLIER * getWidth()/zoom, BACK_BUFFER_MULTIPLIER * getHeight()/zoom);
		else
			return new Rectangle2D.Double(-(offset.x / zoom),
				-(offset.y / zoom),
				BACK_BUFFER_MULTIPLIER * getWidth()/zoom, BACK_BUFFER_MULTIPLIER * getHeight()/zoom);
	}

	void initSVGGroup(Graphics2D g2)
	{
		if (g2 instanceof SvgGraphics2D == false) return;
		((SvgGraphics2D) g2).startGroup();
	}
	void initSVGGroup(Graphics2D g2, String nomeMateria)
	{
		if (g2 instanceof SvgGraphics2D == false) return;		
		((SvgGraphics2D) g2).startGroup(nomeMateria);
	}
	void endSVGGroup(Graphics2D g2)
	{
		if (g2 instanceof SvgGraphics2D == false) return;
		((SvgGraphics2D) g2).endGroup();
	}
	
	/**
	 * Disegna lo schema su un canvas di dimensioni diverse, per esempio in fase di esportazione.
	 * @param g oggetto Graphics con cui disegnare
	 * @param t trasformazione da applicare, o null
	 * @param d dimensioni del canvas
	 */
	@Override
	public void paintComponent(Graphics g, AffineTransform t, Dimension d)
	{
		// exporting suppresses the grid, the back buffer, the selection rectangle and the cursor.
		// The panel size is temporarily set to d so the layout follows the export canvas; both are
		// restored at the end.
		exporting = true;
		Dimension beforeSize = getSize();

		Graphics2D g2 = (Graphics2D)g;
		AffineTransform oldT = g2.getTransform();

		setSize(d);
		if (t == null)
		{
			t = new AffineTransform();
			g2.setTransform(t);
		}
		else g2.setTransform(t);

		disegna(g);

		if (this.mostraLegenda && this.legenda != null)
		{
			// disegnare la legenda in modo persistente allo zoom o allo scrolling
			AffineTransform newT = new AffineTransform();
			// The legend is anchored at the bottom-right of the canvas and only takes the scale of
			// the given transform. This makes it independent of the schema offset and zoom.
			newT.translate(getWidth(), getHeight());

			newT.scale(t.getScaleX(), t.getScaleY());		
			g2.setTransform(newT);
			legenda.disegna(g2);
			g2.setTransform(new AffineTransform());	
		}

		if (mostraTitolo && titolo != null)
		{
			// disegnare il titolo in modo persistente allo zoom o allo scrolling
			AffineTransform newT = new AffineTransform();
			newT.translate(20, 50);

			newT.scale(g2.getTransform().getScaleX(), g2.getTransform().getScaleY());		
			g2.setTransform(newT);
			titolo.disegna(g2);
			g2.setTransform(new AffineTransform());	
		}

		// riconfiguro il sistema
		setSize(beforeSize);
		g2.setTransform(oldT);
		exporting = false;
	}

	/**
	 * Sistema il buffer che mantiene il disegno dei componenti usati statici
	 */
	private boolean createBackBuffer()
	{
		GraphicsConfiguration gc = getGraphicsConfiguration();

		// Before the component is displayable there is no configuration. The method returns false,
		// backBuffer stays null, and the next paint tries again.
		if (gc == null) // il componente non Ŕ ancora visualizzabile
			return false;

		// The buffer is BACK_BUFFER_MULTIPLIER (4) times the panel size in each direction. This
		// leaves a margin of panning without a redraw.
		if (usaImmagineBuffer)
			backBuffer = gc.createCompatibleImage(BACK_BUFFER_MULTIPLIER * getWidth(), BACK_BUFFER_MULTIPLIER * getHeight());
		else
			backBuffer = gc.createCompatibleImage(getWidth(), getHeight());

		backBufferG2d = (Graphics2D) backBuffer.getGraphics();
		backBufferG2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return true;
	}

	/**
	 * Disegna l'immagine, con qualunque metodica scelta.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		if (trenoBase == null)
			return;

		// ridisegnaBackBuffer only discards the image. It is rebuilt here lazily, on the first
		// paint that finds it null.
		if (usaImmagineBuffer && !exporting)
			// se l'immagine Ŕ null, e solo in quel caso, creo lo back buffer
			if (backBuffer == null)
				resettaBackBuffer();

		if (usaImmagineBuffer && !exporting)
		{
			// disegno prima l'immagine del back buffer
			Graphics2D g2 = (Graphics2D) g;

			// il back buffer ha un margine pari alle dimensioni del pannello
			g2.translate(-getWidth(), -getHeight());
			// The back buffer is four panel sizes wide, and its origin sits one panel width and
			// height up-left of the view. While panning, it slides by the drag delta (end minus
			// start) instead of being redrawn. Both points must be non-null here; the constructor,
			// resettaBackBuffer and ridisegnaBackBuffer always set them.
			g2.translate(puntoFinaleBackBuffer.getX() - puntoInizialeBackBuffer.getX(),
				puntoFinaleBackBuffer.getY() - puntoInizialeBackBuffer.getY());
			g2.drawImage(backBuffer, 0, 0, this);

			// applico offset e zoom
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Hovered objects, the selection rectangle, the cursor image and the angle ring are
			// drawn live on top of the cached image. They never go into the buffer, so changing
			// them needs only repaint(), not ridisegnaBackBuffer().
			g2.setTransform(new java.awt.geom.AffineTransform());
			g2.translate(offset.x, offset.y);
			g2.scale(zoom, zoom);

			// colora anelli per la selezione dell'angolo
			if (anelloSelezioneAngolo !=null) anelloSelezioneAngolo.elemento.disegna(g2);

			// disegno gli oggetti sotto il puntatore.
			if (oggettiHover != null && !oggettiHover.isEmpty())
			{
				for (Object obj : oggettiHover)
				{
					// oggetto localitÓ
					if (obj instanceof LocalitaSchema)
					{
						LocalitaSchema localita = (LocalitaSchema)obj;

						localita.disegna1(g2);
						localita.disegna2(g2);
					}
					// arco
					else if (obj instanceof ArcoSchema.VerticeArcoSchema)
					{
						ArcoSchema.VerticeArcoSchema verticeArco = (ArcoSchema.VerticeArcoSchema)obj;

						verticeArco.am.disegna1(g2);
						verticeArco.am.disegna2(g2);
						if (mostraEtichetteAggiuntiveArchiELocalita) verticeArco.am.disegna3(g2);
					}
					// etichetta specifica
					else if (obj instanceof EtichettaSchema)
					{
						EtichettaSchema etichddetta = (EtichettaSchema)obj;
						etichddetta.disegna(g2);
					}
				}
			}
			
			// disegno sempre il rettangolo di selezione perchň Ŕ fisso e non avrei pi¨ accesso allo shape
			// del rettangolo altrimenti
			g2.setTransform(new java.awt.geom.AffineTransform());
			if (disegnaRettangoloSelezione && !exporting)
				disegnaRettangoloSelezione(g2); // stampo il rettangolo di selezione in caso di click and drag


			if (!exporting && puntoCursore != null)
			{
				// caso in cui sto inserendo la localitÓ e stia disegnando il cursore
				if (idLocalitaDaInserire != null) disegnaLocalitaCursore(g2, puntoCursore);
				else
					if (idLineaDaInserire != null) disegnaLineaCursore(g2, puntoCursore);
					else
						if (etichettaDaInserire) disegnaEtichettaCursore(g2, puntoCursore);

			}

			// mostro l'anello per modificare l'angolo
			if (anelloSelezioneAngolo !=null) anelloSelezioneAngolo.disegna(g2);
		}
		else
		{
			// disegna(...) dipinge il pannello normalmente, senza back buffer
			disegna(g);

			// disegno sempre il rettangolo di selezione perchň Ŕ fisso e non avrei pi¨ accesso allo shape
			// del rettangolo altrimenti
			Graphics2D g2 = (Graphics2D) g;			
			g2.translate(offset.x, offset.y);
			g2.scale(zoom, zoom);

			if (disegnaRettangoloSelezione && !exporting)
				disegnaRettangoloSelezione(g2);// stampo il rettangolo di selezione in caso di click and drag
			
			if (!exporting && puntoCursore != null)
			{
				// caso in cui sto inserendo la localitÓ e stia disegnando il cursore
				if (idLocalitaDaInserire != null)
					disegnaLocalitaCursore(g2, puntoCursore);
				else
					if (idLineaDaInserire != null)
						disegnaLineaCursore(g2, puntoCursore);
					else
						if (etichettaDaInserire)
							disegnaEtichettaCursore(g2, puntoCursore);
			}
		}

		if (this.mostraLegenda && this.legenda != null)
		{
			// disegnare la legenda in modo persistente allo zoom o allo scrolling
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform newT = new AffineTransform();
			newT.translate(getWidth(), getHeight());

			newT.scale(g2.getTransform().getScaleX(), g2.getTransform().getScaleY());

			g2.setTransform(newT);
			legenda.disegna(g2);
			g2.setTransform(new AffineTransform());
		}

		if (this.mostraTitolo && this.titolo != null)
		{
			// disegnare il titolo in modo persistente allo zoom o allo scrolling
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform newT = new AffineTransform();
			newT.translate(20, 50);

			newT.scale(g2.getTransform().getScaleX(), g2.getTransform().getScaleY());

			g2.setTransform(newT);
			titolo.disegna(g2);
			g2.setTransform(new AffineTransform());
		}


		// incremento il frame count corrente
		totalFrameCount++;
	}


	private Set<ArcoSchema> getArchiVisibili()
	{
		Set<ArcoSchema> visibili = new HashSet<ArcoSchema>();
		Rectangle2D.Double rettangoloVisibile = getRettangoloVisibile();
		
		for (ArcoSchema arco : mapArchiMesoInseriti.values())
			if (arco.intersecaRettangolo(rettangoloVisibile))
				visibili.add(arco);

		return visibili;
	}

	private Set<LocalitaSchema> getLocalitaVisibili()
	{
		Set<LocalitaSchema> visibili = new HashSet<LocalitaSchema>();
		Rectangle2D.Double rettangoloVisibile = getRettangoloVisibile();
		for (LocalitaSchema localita : mapLocalitaSchemaInserite.values())
			if (!localita.dl.getTipo().isOther()) // visualizzo SOLO le localitÓ NON Other
				if (localita.intersecaRettangolo(rettangoloVisibile, false))
					visibili.add(localita);

		return visibili;
	}

	/**
	 * Inserisce una nuova localitÓ nel punto dato e la collega alle STA/JUN giÓ inserite sulle linee presenti.
	 * @param pointLocalitaCorrente - punto della maschera in cui inserire la localitÓ
	 * @param idLocalitaCorrente - id della localitÓ da inserire
	 */
	private void inserisciECollegaLocalita(Point2D.Double pointLocalitaCorrente, Integer idLocalitaCorrente)
	{
		// se Ŕ attivo il filtro, inserisco solo le localitÓ utilizzabili
		if (setIdLocalitaUtilizzabili != null && !setIdLocalitaUtilizzabili.contains(idLocalitaCorrente)) return;
			
		// inserisco la nuova localitÓ; se era giÓ stata inserita, esco
		if (!this.inserisciLocalita(pointLocalitaCorrente, idLocalitaCorrente)) return;

		// mappa idLinea -> lista ordinata delle localitÓ della linea
		Map<Integer, LinkedList<Integer>> mapLinea_ConteggioLocalita = new HashMap<Integer, LinkedList<Integer>>();

		// For each line already shown, the ordered list of localities is built. The origin of the
		// first arc comes first, followed by each arc's destination, so n arcs give n+1
		// localities. Position k is the destination of arc k-1 and the origin of arc k.
		for (int idLinea : setLineeMesoInserite)
		{
			mapLinea_ConteggioLocalita.put(idLinea, new LinkedList<Integer>());

			LinkedList<DatiArco> datiArcoLineaAndata = mapLineaListaArchiAndata.get(idLinea);

			// Ŕ il primo arco -> si inizia la lista con la localitÓ di partenza
			if (!datiArcoLineaAndata.isEmpty()) mapLinea_ConteggioLocalita.get(idLinea).add(datiArcoLineaAndata.getFirst().idLocalitaProvenienza);

			// inserisco la destinazione di tutti gli archi
			for (int i = 0; i < datiArcoLineaAndata.size(); i++)
				mapLinea_ConteggioLocalita.get(idLinea).add(datiArcoLineaAndata.get(i).idLocalitaDestinazione);
		}

		for (Map.Entry<Integer, LinkedList<Integer>> entry : mapLinea_ConteggioLocalita.entrySet())
		{
			int idLinea = entry.getKey();
			LinkedList<Integer> lista = entry.getValue();

			if (lista.contains(idLocalitaCorrente))
			{
				// controllo se esiste una localitÓ a sinistra che sia una stazione o una jun
				int posizioneLocalitaCorrente = lista.indexOf(idLocalitaCorrente);
				Integer idLocalitaSTAJUN_Precedente = null;

				// controllo a sinistra
				for (int i : lista)
				{
					// This keeps the last station or junction found before the new locality, which
					// is its nearest such neighbour on the left.
					if (i == idLocalitaCorrente) break;
					if (isSTAJUN(i)) idLocalitaSTAJUN_Precedente = i;
				}

				// ho trovato una STAJUN precedente nella linea e posso collegarmi all'area grafica delle stazioni
				if (idLocalitaSTAJUN_Precedente != null && mapLocalitaSchemaInserite.containsKey(idLocalitaSTAJUN_Precedente))
				{
					int posizioneLocalitaSTAJUN_Precedente = lista.indexOf(idLocalitaSTAJUN_Precedente);

					DatiArco da = mapLineaListaArchiAndata.get(idLinea).get(posizioneLocalitaSTAJUN_Precedente);
					DatiArco dac = mapLineaListaArchiAndata.get(idLinea).get(posizioneLocalitaCorrente-1);

					// recupero gli archi inversi con cui collegarmi
					DatiArco da2 = mapLineaListaArchiRitorno.get(idLinea).get(mapLineaListaArchiRitorno.get(idLinea).size() - posizioneLocalitaSTAJUN_Precedente - 1);
					DatiArco dac2= mapLineaListaArchiRitorno.get(idLinea).get(mapLineaListaArchiRitorno.get(idLinea).size() - posizioneLocalitaCorrente);

					// A schema arc is created only if the reverse direction is not already linked.
					// This avoids a second ArcoSchema for the same track drawn from the other
					// side.
					if (!mapArchiMesoInseriti.containsKey(da2.idArco) || !mapArchiMesoInseriti.containsKey(dac2.idArco))
					{
						// creo un collegamento con questa localitÓ precedente ed il successivo.
						ArcoSchema arco = new ArcoSchema(this, da, dac, mapLocalitaSchemaInserite, posizioneLocalitaCorrente - posizioneLocalitaSTAJUN_Precedente -1);
						// The same ArcoSchema is registered under both its first and its last
						// timetable arc. Lookups may arrive from either end, and deleting one key
						// does not remove the other.
						mapArchiMesoInseriti.put(da.idArco, arco);
						mapArchiMesoInseriti.put(dac.idArco, arco);						
					}

					mapLocalitaSchemaInserite.get(idLocalitaSTAJUN_Precedente).aggiornaShape();
				}

				// verifico se esiste una localitÓ a destra che sia una stazione o una jun
				Integer idLocalitaSTAJUN_Successivo = null;

				// controllo a destra
				for (Iterator<Integer> it = lista.descendingIterator(); it.hasNext();)
				{
					int i = it.next();
					if (i == idLocalitaCorrente) break;
					if (isSTAJUN(i)) idLocalitaSTAJUN_Successivo = i;
				}

				// ho trovato una STAJUN successiva nella linea e posso collegarmi all'area grafica delle stazioni
				if (idLocalitaSTAJUN_Successivo != null && mapLocalitaSchemaInserite.containsKey(idLocalitaSTAJUN_Successivo))
				{
					int posizioneLocalitaSTAJUN_Successivo = lista.indexOf(idLocalitaSTAJUN_Successivo);
					DatiArco dac = mapLineaListaArchiAndata.get(idLinea).get(posizioneLocalitaCorrente);
					DatiArco da = mapLineaListaArchiAndata.get(idLinea).get(posizioneLocalitaSTAJUN_Successivo - 1);

					// recupero gli archi inversi con cui collegarmi
					DatiArco dac2 = mapLineaListaArchiRitorno.get(idLinea).get(mapLineaListaArchiRitorno.get(idLinea).size() - posizioneLocalitaCorrente - 1);
					DatiArco da2= mapLineaListaArchiRitorno.get(idLinea).get(mapLineaListaArchiRitorno.get(idLinea).size() - posizioneLocalitaSTAJUN_Successivo);

					if (!mapArchiMesoInseriti.containsKey(dac2.idArco) || !mapArchiMesoInseriti.containsKey(da2.idArco))
					{
						// creo un collegamento con questa localitÓ precedente ed il successivo.
						ArcoSchema arco = new ArcoSchema(this, dac, da, mapLocalitaSchemaInserite, posizioneLocalitaSTAJUN_Successivo-posizioneLocalitaCorrente -1);
						mapArchiMesoInseriti.put(dac.idArco, arco);
						mapArchiMesoInseriti.put(da.idArco, arco);						
					}

					mapLocalitaSchemaInserite.get(idLocalitaSTAJUN_Successivo).aggiornaShape();
				}
			}
		}
	}

	
	private boolean inserisciLocalita(Point2D.Double pointLocalitaCorrente, Integer idLocalitaCorrente)
	{
		// Inserting an id that is already present does nothing and returns false. Callers use this
		// to tell new localities from existing ones.
		if (mapLocalitaSchemaInserite.containsKey(idLocalitaCorrente)) return false;
						
		LocalitaSchema ls = new LocalitaSchema(this, pointLocalitaCorrente, interfacciaOrario.getRete().getMapLocalita().get(idLocalitaCorrente), true);
		// A new locality starts at the clicked point and is then adjusted by traslaIniziale before
		// being registered.
		ls.traslaIniziale();
		mapLocalitaSchemaInserite.put(idLocalitaCorrente, ls);
		return true;
	}

	/**
	 * Trasforma il punto preso in input nel punto effettivo dell'immagine tenendo in conto degli spostamenti dovuti allo zoom
	 * e/o la traslazione della griglia.
	 * @param p - punto sulla maschera.
	 * @return un oggetto Point2D.Double con le coordinate reali del punto.
	 */
	private Point2D.Double trasformaPunto(Point p)
	{
		// Converts a panel pixel into schema coordinates as (p - offset) / zoom. For example, with
		// offset (100, 50) and zoom 2, pixel (300, 250) becomes (100, 100). antitrasformaPunto
		// below is the exact inverse, apart from rounding to whole pixels.
		return new Point2D.Double(-(offset.x - p.x)/ zoom, -(offset.y - p.y)/zoom);
	}
	protected Point antitrasformaPunto(Point2D.Double p)
	{
		return new Point((int)Math.round(p.x * zoom + offset.x), (int)Math.round(p.y * zoom + offset.y));
	}

	/**
	 * Accetta un punto e restituisce quello pi¨ vicino calcolato secondo lo SNAP (precisione del disegno)
	 * @param p - il punto.
	 */
	public Point2D.Double snap(Point2D.Double p)
	{
		if (!this.snap) return p;
		
		double moltiplicatoreSnap = getMoltiplicatoreSnap(zoom);
		// This rounds each coordinate to the nearest multiple of SNAP times the multiplier. With
		// SNAP 20, x 47 becomes 40 and x 51 becomes 60.
		return new Point2D.Double(SNAP * moltiplicatoreSnap * Math.round((p.x / SNAP) / moltiplicatoreSnap), SNAP *  moltiplicatoreSnap * Math.round((p.y / SNAP) / moltiplicatoreSnap));
	}

	void escape()
	{
		idLocalitaDaInserire = null;
		idLineaDaInserire = null;
		etichettaDaInserire = false;

		oggettiSelezionati = new HashSet<Object>();
		anelloSelezioneAngolo = null;		
		anelloSelezioneAngoloInUso = false;
		ridisegnaBackBuffer();
		repaint();
	}


	/**
	 * Inserisce la linea passata a partire dal punto pointLocalitaLinea.
	 * @param pointLocalitaLinea - punto di partenza della linea
	 * @param idLinea - id della linea da inserire
	 * @param lineaRovescia - indica se inserire la linea dalla sua destinazione
	 */
	@SuppressWarnings("unchecked")
	private void inserisciLinea(Point2D.Double pointLocalitaLinea, Integer idLinea, boolean lineaRovescia, boolean isLineaMenu)
	{
		// duplicato il punto per evitare problemi di reference, ma ricordo che resta uguale a pointLocalitaLinea fino a che non cambio le coordinate
		Point2D.Double point = new Point2D.Double(pointLocalitaLinea.x, pointLocalitaLinea.y);

		// trovo idLocalitÓ di partenza a seconda di lineNormale o inversa
		int idLocalitaPartenzaLinea;
		if (lineaRovescia)
			idLocalitaPartenzaLinea = getIdLocalitaDestinazioneLinea(mapLinee.get(idLinea).getID());
		else
			idLocalitaPartenzaLinea = getIdLocalitaProvenienzaLinea(mapLinee.get(idLinea).getID());

		// variabili su cui lavorare
		LinkedList<com.cymelia.strutture.DatiArco> listaAdiacenze = lineaRovescia ? this.mapLineaListaArchiRitorno.get(idLinea) : this.mapLineaListaArchiAndata.get(idLinea);
		LinkedList<com.cymelia.strutture.DatiArco> listaAdiacenzeRovesciata = lineaRovescia ? this.mapLineaListaArchiAndata.get(idLinea) : this.mapLineaListaArchiRitorno.get(idLinea);

		int numeroOperazioni = 1;

		LocalitaSchema ultimaLocalitaInserita = null;

		// controllo se la localitÓ di provenienza sia una stazione o una jun
		if (!isSTAJUN(idLocalitaPartenzaLinea)) return;
		
		// controllo se esiste questa localitÓ nella lista di localitÓ
		if (setIdLocalitaUtilizzabili == null || setIdLocalitaUtilizzabili.contains(idLocalitaPartenzaLinea))
		{
			// se non esiste, la inserisco
			inserisciLocalita(point, idLocalitaPartenzaLinea);		
			ultimaLocalitaInserita = mapLocalitaSchemaInserite.get(idLocalitaPartenzaLinea);
		}

		// itero sulle localitÓ di arrivo della linea.
		int indicePrecedente = 0;		
		for (int i = 0; i < listaAdiacenze.size(); i++)
		{
			com.cymelia.strutture.DatiArco arco = listaAdiacenze.get(i);

			// inserisco nello schema solo localitÓ che siano stazioni o giunzioni
			if (!isSTAJUN(arco.idLocalitaDestinazione)) continue;

			// controllo se il filtro della stazione sia attivato, e in tal caso, se posso di fatto inserire questa stazione
			if (setIdLocalitaUtilizzabili != null && !setIdLocalitaUtilizzabili.contains(arco.idLocalitaDestinazione)) continue;

			// inserisco la DESTINAZIONE, ma essendo legata all'arco precedente, avrą implicitamente anche la partenza
			boolean nuovoInserimento = inserisciLocalita(point, arco.idLocalitaDestinazione);

			// correggo le coordinate in x per fissare la distanza minima, ma solo quando la localitÓ partenza aveva un'altra localitÓ collegata ad essa!
			LocalitaSchema ls = mapLocalitaSchemaInserite.get(arco.idLocalitaDestinazione);

			if (ultimaLocalitaInserita != null)
			{
				// aggiusto il punto della linea solo nel caso in cui fosse un nuovo inserimento di localitÓ
				if (nuovoInserimento)
				{
					// New localities are spaced by DISTANZA_PREDEFINITA_LOCALITA_LINEA plus half
					// of each width. For example, widths 60 and 40 give 400 + 30 + 20 = 450.
					// Localities that already exist keep their position but are still linked.
					double distanzaMinima = DISTANZA_PREDEFINITA_LOCALITA_LINEA + ultimaLocalitaInserita.getLarghezza()/2 + ls.getLarghezza()/2;
					point.x += distanzaMinima;
					ls.setCoordinate(new Point2D.Double(ls.getCoordinate().x + distanzaMinima, ls.getCoordinate().y), true);
				}
				DatiArco da = listaAdiacenze.get(indicePrecedente);
				DatiArco dac = listaAdiacenze.get(i);
				// devo aggiustare poi l'ordine per l'indirizzo inverso utilizzando le inversioni
				DatiArco da2 = listaAdiacenzeRovesciata.get(listaAdiacenzeRovesciata.size() - indicePrecedente-1);
				DatiArco dac2= listaAdiacenzeRovesciata.get(listaAdiacenzeRovesciata.size() - i-1);
				if (!mapArchiMesoInseriti.containsKey(da2.idArco) || !mapArchiMesoInseriti.containsKey(dac2.idArco))
				{
					// creo un collegamento con questa localitÓ precedente ed il successivo.
					ArcoSchema arcoLS = new ArcoSchema(this, da, dac, mapLocalitaSchemaInserite, i-indicePrecedente);
					mapArchiMesoInseriti.put(da.idArco, arcoLS);
					mapArchiMesoInseriti.put(dac.idArco, arcoLS);						
				}
				ultimaLocalitaInserita.aggiornaShape();
			}
			ultimaLocalitaInserita = ls;
			// The next schema arc starts at the arc after this station.
			indicePrecedente = i+1;
		}
		if (ultimaLocalitaInserita != null) ultimaLocalitaInserita.aggiornaShape();

		this.setLineeMesoInserite.add(idLinea);
		
		repaint();
	}

	void delete(boolean richiedeShift)
	{
		if (richiedeShift && !isShiftDown) return;
		
		// ripeto la cancellazione finchÚ viene cancellato qualcosa
		boolean cancellatoQualcosa = true;
		// Passes repeat until one deletes nothing, so an object refused in one pass is tried again
		// after others are removed. Only labels with a null idLocalita and only intermediate
		// vertices are deletable here.
		while (cancellatoQualcosa)
		{
			cancellatoQualcosa = false;		
			for (Iterator<Object> it = oggettiSelezionati.iterator(); it.hasNext();)
			{
				Object obj = it.next();
				if (obj instanceof LocalitaSchema)
				{						
					if (cancellaLocalita((LocalitaSchema)obj))
					{
						anelloSelezioneAngolo = null;						
						anelloSelezioneAngoloInUso = false;
						it.remove();
						oggettiHover.remove(obj);
						cancellatoQualcosa = true;
					}
				}
				else
					if (obj instanceof EtichettaSchema)
					{
						EtichettaSchema etichettaSchema = (EtichettaSchema)obj;
						if (etichettaSchema.idLocalita == null)
							if (cancellaEtichetta(etichettaSchema))
							{
								anelloSelezioneAngolo = null;								
								anelloSelezioneAngoloInUso = false;
								it.remove();
								oggettiHover.remove(obj);
								cancellatoQualcosa = true;
							}							
					}
					else
						if (obj instanceof ArcoSchema.VerticeArcoSchema)
						{
							ArcoSchema.VerticeArcoSchema vas = (ArcoSchema.VerticeArcoSchema)obj;
							if (vas.am.isVerticeIntermedio(vas))
							{
								vas.am.vertici.remove(vas);
								vas.am.aggiorna();
								it.remove();
								oggettiHover.remove(obj);
								cancellatoQualcosa = true;
							}
						}
			}
			
			// viene rieseguito questo ciclo di cancellazione se cancellatoQualcosa Ŕ true
		}
		
		ridisegnaBackBuffer();	
		repaint();
	}
	
	void ctrlDown()
	{
		// While bloccaSelezione is set, the modifier flags are frozen at their current values.
		if (this.bloccaSelezione) return;
		isCtrlDown = true;
	}

	void ctrlUp()
	{
		if (this.bloccaSelezione) return;
		
		isCtrlDown = false;
	}
	
	void shiftDown()
	{
		if (this.bloccaSelezione) return;
		
		if (!isShiftDown)
		{
			// When shift is first pressed, any drag state from a pan in progress is dropped. This
			// stops the pan from turning into an object drag halfway through.
			posizioneDrag = null;
			posizioneInizialeDragOggetti = null;
		}
		isShiftDown = true;

		// The angle ring is offered only when exactly one rotatable element is selected.
		if (oggettiSelezionati.size() == 1 && oggettiSelezionati.iterator().next() instanceof ElementoMesoRotabile)
			anelloSelezioneAngolo = new AnelloSelezioneAngolo(this, (ElementoMesoRotabile)oggettiSelezionati.iterator().next());
		ridisegnaBackBuffer();	
		repaint();
	}
	
	void shiftUp()
	{
		if (this.bloccaSelezione) return;
		
		isShiftDown = false;

		// Releasing shift ends every shift-based gesture: the angle ring and the rectangle
		// selection.
		anelloSelezioneAngolo = null;		
		anelloSelezioneAngoloInUso = false;
		
		disegnaRettangoloSelezione = false;
		v1RettangoloSelezione = null;
		v2RettangoloSelezione = null;		
		
		ridisegnaBackBuffer();	
		repaint();
	}

	private boolean cancellaEtichetta(EtichettaSchema etichettaSchema)
	{
		listaEtichetteMesoInserite.remove(etichettaSchema);
		return true;
	}

	/**
	 * Cancella la localitÓ schema passata in input, insieme agli archi schema collegati.
	 * @param localitaCorrente - la localitÓ da cancellare.
	 * @return true se la cancellazione di localitÓ e archi associati Ŕ avvenuta con successo, false altrimenti.
	 */	
	private boolean cancellaLocalita(LocalitaSchema localitaCorrente)
	{
		boolean cancellazioneEffettuata = false;
		if (mapLocalitaSchemaInserite.containsKey(localitaCorrente.dl.idLocalita))
		{			
			// Whether anything is removed is decided by the locality itself. When it refuses,
			// neither the locality nor its arcs are touched.
			cancellazioneEffettuata = localitaCorrente.isCancellabile();

			if (cancellazioneEffettuata)
			{
				// A schema arc is removed if either of its two timetable arcs touches the
				// locality. The surviving locality at the other end is asked to rebuild its shape.
				Iterator<Map.Entry<Integer, ArcoSchema>> it = mapArchiMesoInseriti.entrySet().iterator();			
				while (it.hasNext())
				{
					Map.Entry<Integer, ArcoSchema> entry = it.next();

					DatiArco da = entry.getValue().arcoArrivo;

					if (da.idLocalitaProvenienza == localitaCorrente.dl.idLocalita || da.idLocalitaDestinazione == localitaCorrente.dl.idLocalita)
					{
						it.remove();
						// aggiorno la localitÓ all'altro capo dell'arco schema
						if (mapLocalitaSchemaInserite.containsKey(entry.getValue().arcoPartenza.idLocalitaProvenienza))
							this.mapLocalitaSchemaInserite.get(entry.getValue().arcoPartenza.idLocalitaProvenienza).aggiornaShape();
					}
					else
					{
						DatiArco da2 = entry.getValue().arcoPartenza;

						if (da2.idLocalitaProvenienza == localitaCorrente.dl.idLocalita || da2.idLocalitaDestinazione == localitaCorrente.dl.idLocalita)
						{
							it.remove();
							// aggiorno la localitÓ all'altro capo dell'arco schema
							if (mapLocalitaSchemaInserite.containsKey(entry.getValue().arcoArrivo.idLocalitaDestinazione))
								this.mapLocalitaSchemaInserite.get(entry.getValue().arcoArrivo.idLocalitaDestinazione).aggiornaShape();
						}
					}
				}
				mapLocalitaSchemaInserite.remove(localitaCorrente.dl.idLocalita);
			}
		}
		return cancellazioneEffettuata;
	}

	/**
	 * Disegna il rettangolo di selezione
	 * @param g2
	 */
	private void disegnaRettangoloSelezione(Graphics2D g2)
	{
		if (!isShiftDown || !disegnaRettangoloSelezione || v1RettangoloSelezione == null || v2RettangoloSelezione == null) return;

		g2.setColor(PanelSchemaLinee.COLORE_RETTANGOLO_SELEZIONE);
		Point pr1 = new Point();
		Point pr2 = new Point();
		pr1.x = Math.round(Math.min(v1RettangoloSelezione.x, v2RettangoloSelezione.x));
		pr1.y = Math.round(Math.min(v1RettangoloSelezione.y, v2RettangoloSelezione.y));
		pr2.x = Math.round(Math.max(v1RettangoloSelezione.x, v2RettangoloSelezione.x));
		pr2.y = Math.round(Math.max(v1RettangoloSelezione.y, v2RettangoloSelezione.y));
		
		g2.fillRect(pr1.x, pr1.y, pr2.x - pr1.x, pr2.y - pr1.y);
		g2.setColor(Color.BLACK);
		
		// bordo tratteggiato se il rettangolo Ŕ tracciato da destra verso sinistra
		if (v2RettangoloSelezione.x < v1RettangoloSelezione.x) g2.setStroke(STROKE_SELEZIONE_TRATTEGGIO);
		g2.drawRect(pr1.x, pr1.y, pr2.x - pr1.x, pr2.y - pr1.y);
	}

	/**
	 * Disegna il cursore per l'inserimento di una localitÓ
	 * @param g2 oggetto su cui disegnare
	 * @param punto punto sulla maschera in cui c'Ŕ il cursore durante l'inserimento della localitÓ.
	 */
	private void disegnaLocalitaCursore(Graphics2D g2, Point punto)
	{
		g2.drawImage(getImmagine("imageLocalitaCursore", true), punto.x, punto.y, null);
	}

	/**
	 * Disegna il cursore per l'inserimento di una linea
	 * @param g2 oggetto grafico utilizzato per disegnare
	 * @param punto punto di disegno sulla maschera
	 */
	private void disegnaLineaCursore(Graphics2D g2, Point punto)
	{
		g2.drawImage(getImmagine("imageLineaCursore", true), punto.x, punto.y, null);
	}

	/**
	 * Disegna il cursore per l'inserimento di una etichetta
	 * @param g2 oggetto grafico utilizzato per disegnare
	 * @param punto punto di disegno sulla maschera
	 */
	private void disegnaEtichettaCursore(Graphics2D g2, Point punto)
	{
		g2.drawImage(getImmagine("imageEtichettaCursore", true), punto.x, punto.y, null);
	}

	/**
	 * Inserisce una nuova etichetta sul punto pointClick.
	 * @param pointClick punto dove bisogna inserire la nuova etichetta.
	 */
	private void inserisciEtichetta(Point2D.Double pointClick)
	{
		EtichettaSchema etichettaSchema = new EtichettaSchema(this, pointClick, testi.getString("SchemaLinee.testoNuovaEtichetta"));
		listaEtichetteMesoInserite.add(etichettaSchema);
		repaint();
	}

	private Set<EtichettaSchema> getEtichetteVisibili()
	{
		Set<EtichettaSchema> etichette = new HashSet<EtichettaSchema>();
		Rectangle2D.Double rettangoloVisibile = getRettangoloVisibile();
		
		for (EtichettaSchema etichetta : listaEtichetteMesoInserite)
			if (etichetta.intersecaRettangolo(rettangoloVisibile, false)) etichette.add(etichetta);
		
		return etichette;
	}

	/**
	 * Crea una lista di dati arco ordinata per linee
	 * @param mapArchi - mappa idArco -> dati arco.
	 */
	private void creaListaArchiLineaOrdinati(Map<Integer, com.cymelia.strutture.DatiArco> mapArchi)
	{
		mapLineaListaArchiAndata = new HashMap<Integer, LinkedList<com.cymelia.strutture.DatiArco>>();
		mapLineaListaArchiRitorno = new HashMap<Integer, LinkedList<com.cymelia.strutture.DatiArco>>();

		Map<Integer, Set<com.cymelia.strutture.DatiArco>> mapArcoPerLinea = new HashMap<Integer, Set<com.cymelia.strutture.DatiArco>>();
		for (com.cymelia.strutture.DatiArco da : mapArchi.values())
		{
			if (da.idLinea == null) continue;
			if (!mapArcoPerLinea.containsKey(da.idLinea)) mapArcoPerLinea.put(da.idLinea, new HashSet<com.cymelia.strutture.DatiArco>());
			mapArcoPerLinea.get(da.idLinea).add(da);
		}

		for (Map.Entry<Integer, Set<com.cymelia.strutture.DatiArco>> entry : mapArcoPerLinea.entrySet())
		{
			com.cymelia.strutture.DatiLinea dl = this.mapLinee.get(entry.getKey());

			Set<com.cymelia.strutture.DatiArco> archiNonOrdinati = new HashSet<com.cymelia.strutture.DatiArco>(entry.getValue());
			LinkedList<com.cymelia.strutture.DatiArco> archiOrdinati = new LinkedList<com.cymelia.strutture.DatiArco>();
			LinkedList<com.cymelia.strutture.DatiArco> archiOrdinatiRitorno = new LinkedList<com.cymelia.strutture.DatiArco>();			

			// finchň la lista degli archi da ordinare si riduce
			int lunghezzaVecchia = 0; 			
			// Arcs are chained by matching endpoints, appended at the tail or prepended at the
			// head. The loop stops when a full pass attaches nothing. The first arc taken depends
			// on set order, and arcs that never touch an end of the chain, such as branches or
			// gaps, are left out of the list.
			while (archiNonOrdinati.size() != lunghezzaVecchia)
			{
				// salvo la lunghezza vecchia
				lunghezzaVecchia = archiNonOrdinati.size();

				for (Iterator<com.cymelia.strutture.DatiArco> it = archiNonOrdinati.iterator(); it.hasNext();)
				{
					com.cymelia.strutture.DatiArco da = it.next();

					// andata
					if (UsoArco.DN.equals(da.usoArco))
					{
						if (archiOrdinati.isEmpty())
						{
							archiOrdinati.add(da);
							it.remove();
						}
						else
							if (da.idLocalitaProvenienza == archiOrdinati.getLast().idLocalitaDestinazione) // inserimento a destra
							{
								archiOrdinati.addLast(da);
								it.remove();
							}
							else
								if (da.idLocalitaDestinazione == archiOrdinati.getFirst().idLocalitaProvenienza) // inserimento a partire da sinistra
								{
									archiOrdinati.addFirst(da);
									it.remove();
								}
					}

					// ritorno
					if (UsoArco.IN.equals(da.usoArco))
					{
						if (archiOrdinatiRitorno.isEmpty())
						{
							archiOrdinatiRitorno.add(da);
							it.remove();
						}
						else
							if (da.idLocalitaProvenienza == archiOrdinatiRitorno.getLast().idLocalitaDestinazione) // inserimento a destra
							{
								archiOrdinatiRitorno.addLast(da);
								it.remove();
							}
							else
								if (da.idLocalitaDestinazione == archiOrdinatiRitorno.getFirst().idLocalitaProvenienza) // inserimento a partire da sinistra
								{
									archiOrdinatiRitorno.addFirst(da);
									it.remove();
								}
					}
				}
			}
			// Both lists are keyed by the line's own id. Only lines with at least one arc get an
			// entry.
			mapLineaListaArchiAndata.put(dl.getID(), archiOrdinati);
			mapLineaListaArchiRitorno.put(dl.getID(), archiOrdinatiRitorno);
		}
	}

	private int getIdLocalitaProvenienzaLinea(Integer idLinea)
	{
		int idLocalitaPartenza;

		// Only the outbound (DN) arcs of the line are chained. The line must have at least one,
		// otherwise getFirst throws NoSuchElementException.
		Set<com.cymelia.strutture.DatiArco> archiGuida = new HashSet<com.cymelia.strutture.DatiArco>();
		for (com.cymelia.strutture.DatiArco da : interfacciaOrario.getRete().getMapArchi().values())
			if (idLinea.equals(da.idLinea))
				if (UsoArco.DN.equals(da.usoArco)) archiGuida.add(da);

		LinkedList<com.cymelia.strutture.DatiArco> percorsoLineaOrdinato = new LinkedList<com.cymelia.strutture.DatiArco>();

		// finchň la lista degli archi da ordinare si riduce
		int lunghezzaVecchia = 0;
		while (archiGuida.size() != lunghezzaVecchia)
		{
			// salvo la lunghezza vecchia
			lunghezzaVecchia = archiGuida.size();

			// costruisco lista andata
			for (Iterator<com.cymelia.strutture.DatiArco> it = archiGuida.iterator(); it.hasNext();)
			{
				com.cymelia.strutture.DatiArco da = it.next();


				if (UsoArco.DN.equals(da.usoArco))
				{
					if (percorsoLineaOrdinato.isEmpty())
					{
						percorsoLineaOrdinato.add(da);
						it.remove();
					}
					else
						if (da.idLocalitaProvenienza == percorsoLineaOrdinato.getLast().idLocalitaDestinazione)
						{
							percorsoLineaOrdinato.addLast(da);
							it.remove();
						}
						else
							if (da.idLocalitaDestinazione == percorsoLineaOrdinato.getFirst().idLocalitaProvenienza)
							{
								percorsoLineaOrdinato.addFirst(da);
								it.remove();
							}
				}
			}
		}

		// The start of the line is the origin of the first arc in the chained outbound path.
		idLocalitaPartenza = percorsoLineaOrdinato.getFirst().idLocalitaProvenienza;

		return idLocalitaPartenza;
	}
	private int getIdLocalitaDestinazioneLinea(Integer idLinea)
	{
		int idLocalitaPartenza;

		Set<com.cymelia.strutture.DatiArco> archiGuida = new HashSet<com.cymelia.strutture.DatiArco>();
		for (com.cymelia.strutture.DatiArco da : interfacciaOrario.getRete().getMapArchi().values())
			if (idLinea.equals(da.idLinea))
				if (UsoArco.DN.equals(da.usoArco)) archiGuida.add(da);

		LinkedList<com.cymelia.strutture.DatiArco> percorsoLineaOrdinato = new LinkedList<com.cymelia.strutture.DatiArco>();

		// finchň la lista degli archi da ordinare si riduce
		int lunghezzaVecchia = 0;
		while (archiGuida.size() != lunghezzaVecchia)
		{
			// salvo la lunghezza vecchia
			lunghezzaVecchia = archiGuida.size();

			// costruisco lista andata
			for (Iterator<com.cymelia.strutture.DatiArco> it = archiGuida.iterator(); it.hasNext();)
			{
				com.cymelia.strutture.DatiArco da = it.next();


				if (UsoArco.DN.equals(da.usoArco))
				{
					if (percorsoLineaOrdinato.isEmpty())
					{
						percorsoLineaOrdinato.add(da);
						it.remove();
					}
					else
						if (da.idLocalitaProvenienza == percorsoLineaOrdinato.getLast().idLocalitaDestinazione)
						{
							percorsoLineaOrdinato.addLast(da);
							it.remove();
						}
						else
							if (da.idLocalitaDestinazione == percorsoLineaOrdinato.getFirst().idLocalitaProvenienza)
							{
								percorsoLineaOrdinato.addFirst(da);
								it.remove();
							}
				}
			}
		}

		// The end of the line is the destination of the last outbound arc, which is the starting
		// point when a line is inserted reversed.
		idLocalitaPartenza = percorsoLineaOrdinato.getLast().idLocalitaDestinazione;

		return idLocalitaPartenza;
	}

	/**
	 * Restituisce il moltiplicatore di snap a partire dallo zoom della maschera ricevuta in input
	 */
	private double getMoltiplicatoreSnap(double zoom)
	{
		// The multiplier is 1 at every zoom, so the snap step and grid cell are always SNAP and
		// the cell size.
		return 1.0;
	}

	private boolean puntoSuOggettoSelezionato(Point2D.Double p)
	{
		for (Object obj : oggettiSelezionati)
		{
			// localit‡
			if (obj instanceof LocalitaSchema)
			{
				LocalitaSchema localita = (LocalitaSchema)obj;
				if (localita.contienePunto(p)) return true;
			}
			else
				if (obj instanceof ArcoSchema.NuovoVerticeArcoSchema)
				{
					ArcoSchema.NuovoVerticeArcoSchema nuovoVertice = (ArcoSchema.NuovoVerticeArcoSchema)obj;
					if (nuovoVertice.contienePunto(p)) return true;
				}
				else
					if (obj instanceof ArcoSchema.VerticeArcoSchema)
					{
						ArcoSchema.VerticeArcoSchema vertice = (ArcoSchema.VerticeArcoSchema)obj;
						if (vertice.contienePunto(p)) return true;
					}
					else if (obj instanceof EtichettaSchema)
					{
						EtichettaSchema etichettaSchema = (EtichettaSchema)obj;
						if (etichettaSchema.contienePunto(p)) return true;
					}
		}

		return false;
	}

	/**
	 * Elabora la lista di dati archilocalitÓ rimuovendo quelli che creano conflitto nell'ordinamento intrerno.
	 */
	private void aggiustaDatiArcoLocalita()
	{
		Set<Integer> stazioneConProblemi = new HashSet<Integer>();

		Map<Integer, DatiLocalita> mapLocalita = interfacciaOrario.getRete().getMapLocalita();
		mapLocalitaArchiLocalita = new HashMap<Integer, Map<Integer, DatiArcoLocalita>>();


		for (DatiLocalita dl : mapLocalita.values())
		{
			// Only stations and junctions have a layout to adjust.
			if (!isSTAJUN(dl)) continue;

			// layout della stazione nel database
			Map<Integer, DatiArcoLocalita> mapIdArcoDatiArcoLocalita = interfacciaOrario.getRete().getMapArchiLocalita(dl.idLocalita);
			// The maps from the network are stored and their DatiArcoLocalita entries are changed
			// in place.
			mapLocalitaArchiLocalita.put(dl.idLocalita,  mapIdArcoDatiArcoLocalita);

			Set<Integer> archiGestiti = new HashSet<Integer>();

			for (DatiArcoLocalita dal : mapIdArcoDatiArcoLocalita.values())
			{
				// Only simple (FSB) arcs are paired, and each pair is handled once.
				if (archiGestiti.contains(dal.idArco) || !isArcoSemplice(dal.idArco)) continue;

				Integer arcoAnt = getIdArcoAntiparallelo(dal.idArco);
				if (arcoAnt != null)
				{
					if (mapIdArcoDatiArcoLocalita.containsKey(arcoAnt))
					{
						archiGestiti.add(dal.idArco);
						archiGestiti.add(arcoAnt);

						// determino il minimo tra i due archi, se ci sono buchi nella lista, li riempio.
						int min = Math.min(dal.posizione, mapIdArcoDatiArcoLocalita.get(arcoAnt).posizione);

						// modifico la posizione di ogni arco che abbia posizione > min.
						for (DatiArcoLocalita dal2 : mapIdArcoDatiArcoLocalita.values())
							if (dal.lato == dal2.lato && dal2.posizione > min) dal2.posizione--;
					}
					else if (!stazioneConProblemi.contains(dl.idLocalita))
					{
						// l'arco antiparallelo non Ŕ presente nel layout della stazione
						stazioneConProblemi.add(dl.idLocalita);
						String desc = dl.getDescrizione(tipoCodice);

						// mostro una sola volta l'errore per ogni stazione
						System.err.println("Incomplete layout at " + (desc == null ? "#" + dl.idLocalita : desc));
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected boolean isArcoSemplice(int idArco)
	{
		// Simple means the arc type is FSB. The id must exist in the network's arc map.
		return interfacciaOrario.getRete().getMapArchi().get(idArco).getTipo().getTipo() == TipoDiArco.FSB;
	}

	@SuppressWarnings("unchecked")
	protected Integer getIdArcoAntiparallelo(int idArco)
	{
		DatiArco da = interfacciaOrario.getRete().getMapArchi().get(idArco);

		for (com.cymelia.strutture.DatiArco da2 : interfacciaOrario.getRete().getMapArchi().values())
			if (da.idLocalitaProvenienza == da2.idLocalitaDestinazione
				&& da.idLocalitaDestinazione == da2.idLocalitaProvenienza
				&& (da.idLinea != null && da.idLinea.equals(da2.idLinea) || da.idLinea == null && da2.idLinea == null))
				return da2.idArco;

		return null;
	}

	/**
	 * Creo la lista di idArco con abbinati i cambiamenti di progressiva sullo stesso arco.
	 * Questo deve essere effettuato solo dopo aver creato la lista delle linee.
	 */
	private void creaListaCambiProgressiveSuArchi()
	{
		// This must run after creaListaArchiLineaOrdinati, because it reads the outbound lists.
		for (Map.Entry<Integer, List<DatiLineaProgressive>> entry : mapLineeCambiProgressiva.entrySet())
		{
			int idLinea = entry.getKey();
			List<DatiLineaProgressive> cambi = entry.getValue();

			LinkedList<com.cymelia.strutture.DatiArco> datiArchiLineaAndata = this.mapLineaListaArchiAndata.get(idLinea);
			if (datiArchiLineaAndata == null) continue;

			for (DatiLineaProgressive cambioProgressiva : cambi)
			{
				// progressivaArco is a 1-based index into the outbound arc list. Changes that
				// point past the end of the list are ignored.
				if (datiArchiLineaAndata.size() > cambioProgressiva.progressivaArco-1)
				{
					DatiArco arcoCorrente = datiArchiLineaAndata.get(cambioProgressiva.progressivaArco-1);

					if (!mapCambiProgressivaArco.containsKey(arcoCorrente.idArco)) mapCambiProgressivaArco.put(arcoCorrente.idArco, new TreeMap<Integer, DatiLineaProgressive>());

					// Changes are keyed by their point, so each arc's changes are kept sorted. A
					// second change at the same point replaces the first.
					mapCambiProgressivaArco.get(arcoCorrente.idArco).put(cambioProgressiva.puntoCambioProgressiva, cambioProgressiva);
				}
			}
		}
	}

	boolean isSelezionato(Object oggetto)
	{
		return oggettiSelezionati.contains(oggetto);
	}

	boolean isHover(Object oggetto)
	{
		return this.oggettiHover.contains(oggetto);
	}


	void reset()
	{
		mapLocalitaSchemaInserite.clear();
		mapArchiMesoInseriti.clear();
		listaEtichetteMesoInserite.clear();
		setLineeMesoInserite.clear();

		anelloSelezioneAngolo = null;		
		anelloSelezioneAngoloInUso = false;
		
		this.ridisegnaBackBuffer();		
	}
	
	void selezionaTutteLeEtichette()
	{
		oggettiSelezionati.clear();
		if (this.mostraEtichetteAggiuntive) oggettiSelezionati.addAll(listaEtichetteMesoInserite);
		
		for (LocalitaSchema localita : mapLocalitaSchemaInserite.values()) oggettiSelezionati.add(localita.getEtichetta());		
		repaint();
	}
	
	void selectAll()
	{
		oggettiSelezionati.clear();
		oggettiSelezionati.addAll(mapLocalitaSchemaInserite.values());
		for (LocalitaSchema localita : mapLocalitaSchemaInserite.values()) oggettiSelezionati.add(localita.getEtichetta());					
		if (this.mostraEtichetteAggiuntive) oggettiSelezionati.addAll(listaEtichetteMesoInserite);
		for (ArcoSchema arco : mapArchiMesoInseriti.values()) oggettiSelezionati.addAll(arco.vertici);	
		ridisegnaBackBuffer();
		repaint();
	}
	
	void selezionaTutteLeLocalita()
	{
		oggettiSelezionati.clear();
		oggettiSelezionati.addAll(mapLocalitaSchemaInserite.values());				
		for (ArcoSchema arco : mapArchiMesoInseriti.values()) oggettiSelezionati.addAll(arco.vertici);	
		repaint();
	}

	public void ridisegnaBackBuffer()
	{
		// This only drops the image. The next paintComponent creates and draws a new one.
		if (this.backBufferG2d != null) this.backBufferG2d.dispose();
		
		backBufferG2d = null;
		backBuffer = null;			
		this.puntoInizialeBackBuffer = new Point(0,0);
		this.puntoFinaleBackBuffer = new Point(0,0);
	}
	
	private void resettaBackBuffer()
	{
		this.puntoInizialeBackBuffer = new Point(0,0);
		this.puntoFinaleBackBuffer = new Point(0,0);
		
		if (!usaImmagineBuffer) return;
		
		if (this.backBufferG2d != null) this.backBufferG2d.dispose();

		// Drawing into the buffer happens only when a graphics configuration is available.
		// Otherwise backBuffer stays null.
		if (createBackBuffer()) disegna(backBufferG2d);
	}

	private void setPuntoInizialeBackBuffer(Point puntoInizialeBackBuffer)
	{
		this.puntoInizialeBackBuffer = puntoInizialeBackBuffer;
		
		if (!usaImmagineBuffer) return;
		
	}

	private void setPuntoFinaleBackBuffer(Point puntoFinaleBackBuffer)
	{
		this.puntoFinaleBackBuffer = puntoFinaleBackBuffer;
		
		if (!usaImmagineBuffer) return;
		
	}

	public void closeBackBuffer()
	{
		// The timer is cancelled even when buffering is off.
		if (this.timer != null) this.timer.cancel();
		
		if (!usaImmagineBuffer) return;

		if (this.backBufferG2d != null) this.backBufferG2d.dispose();
	}
	
	int getPSxDaAsseStazione(int idLocalita, int idStazione)
	{
		return mapLocalitaSchemaInserite.get(idLocalita).getDistanzaDaAsseStazione(idStazione);
	}

	Image getImmagine(String nomeFile, boolean largeGrande)
	{
		// The size flag is not used. The full-size image is always returned.
		return mapImmagini.get(nomeFile);
	}
	
	Image getImmagine(String nomeFile)
	{
		return getImmagine(nomeFile, false);
	}

	void coloraArchiAttraversatiDaTreni(Set<Integer> idLpArch)
	{
		// Every arc's colour is cleared first, so only the arcs given in this call stay red.
		for (ArcoSchema arco : mapArchiMesoInseriti.values()) arco.tratta.colore = null;
		
		for (int idArco : idLpArch)
			if (mapArchiMesoInseriti.containsKey(idArco))
				mapArchiMesoInseriti.get(idArco).tratta.colore = Color.RED;
		
		this.ridisegnaBackBuffer();		
		this.repaint();
	}

	void coloraLocalitaAttraversateDaTreni(Set<Integer> idLocalitaAttraversate)
	{
		for (LocalitaSchema localita : mapLocalitaSchemaInserite.values())
			localita.disegnaLocalitaAttraversataDaTreno = idLocalitaAttraversate.contains(localita.dl.idLocalita);

		this.ridisegnaBackBuffer();		
		repaint();
	}
	
	public boolean apriFileSchemaLinee()
	{
		if (TrenoMain.defaultData.sections.get("SchemaLinee") == null)
			TrenoMain.defaultData.sections.put("SchemaLinee", new HashMap<String, Object>());

		Map<String, Object> mapDataSchema = TrenoMain.defaultData.sections.get("SchemaLinee");

		File f = null;
		if (mapDataSchema.get("DirectoryApri") != null)
			f = (File)mapDataSchema.get("DirectoryApri");

		f = this.apriFileSchemaLinee(f);

		if (f != null)
		{
			mapDataSchema.put("DirectoryApri", f);
			return true;
		}

		return false;
	}

	public boolean carica(File f)
	{
		try
		{
			Serializzatore.carica(f, this, interfacciaOrario);
			// Loading changes the schema arcs, so the arc-to-schema map is cleared and rebuilt on
			// the next lookup.
			mapArcoArcoSchema = null;
			this.ridisegnaBackBuffer();		
			this.repaint();
			return true;
		}
		catch (Exception e)
		{
			// A failed load clears the whole schema rather than keeping a partly loaded one.
			reset();
			Dialogs.showMessageWithType(this, testi.getString("SchemaLinee.erroreCaricamentoGenerico"), testi.getString("SchemaLinee.erroreCaricamentoGenericoTitolo"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}


	public File apriFileSchemaLinee(File f)
	{		
		JFileChooser jfc = new JFileChooser();

		try
		{
			jfc.setMultiSelectionEnabled(false);
			jfc.setAcceptAllFileFilterUsed(false);
			SimpleFileFilter sff = new SimpleFileFilter("sl");
			jfc.setFileFilter(sff);

			if (f != null) jfc.setCurrentDirectory(f);

			int outcome = jfc.showDialog(this, testi.getString("SchemaLinee.apriApproveButton"));

			// se non clicco su OK, ritorno.
			if (outcome != JFileChooser.APPROVE_OPTION)  return null;			
			
			String outputFileName = jfc.getSelectedFile().getCanonicalPath();			
			
			// aggiungo .sl all'estensione se non c'Ŕ
			if (!outputFileName.toLowerCase().endsWith(".sl")) outputFileName += ".sl";
			
			// utilizzo il serializzatore per caricare
			Serializzatore.carica(new File(outputFileName), this, interfacciaOrario);
			mapArcoArcoSchema = null;
			this.ridisegnaBackBuffer();		
			this.repaint();
			// il file Ŕ stato scelto e caricato senza problemi
			return jfc.getSelectedFile();
		}
		catch (Exception e)
		{
			// resetto lo schema
			reset();
			Dialogs.showMessageWithType(this, testi.getString("SchemaLinee.erroreCaricamentoGenerico"), testi.getString("SchemaLinee.erroreCaricamentoGenericoTitolo"), JOptionPane.WARNING_MESSAGE);
			return null;
		}	
	}

	public void setTipoCodice(IDatiTipoCodice tipoCodice)
	{	
		this.tipoCodice = tipoCodice;
		for (LocalitaSchema localita : mapLocalitaSchemaInserite.values()) localita.aggiornaEtichetta();
		this.ridisegnaBackBuffer();
		this.repaint();
	}

	public void setEtichettaArco(IDatiArco da, boolean etichettaNeutra, String etichetta)
	{		
		setEtichettaArco(da, etichettaNeutra, etichetta, null);
	}
	
	@SuppressWarnings("unchecked")
	public void setEtichettaArco(IDatiArco da, boolean etichettaNeutra, String etichetta, Color coloreEtichetta)
	{
		// cerco l'arco che comprende il da
		DatiArco darco = (DatiArco)da;
		if (darco == null || darco.usoArco == null) return;

		ArcoSchema archiSchema = this.getArcoSchema(darco);
		if (archiSchema == null) return;

		// An arc is concordant when it has the same usoArco as the schema arc's first arc. A null
		// usoArco on that first arc counts as concordant.
		boolean direzioneFisicaConcordeInserimento = isArcoConcordeAdArcoSchema(darco.idArco, archiSchema);

		EtichettaArcoSchema etichettaArco = null;
		
		// Null or blank text leaves etichettaArco null, which clears the chosen label slot.
		if (etichetta != null && !etichetta.trim().isEmpty())
				etichettaArco = new EtichettaArcoSchema(archiSchema, 
												etichetta, 
												etichettaNeutra, 
												direzioneFisicaConcordeInserimento, 
												darco.getTipo().getTipo().isDestra(),
												Color.black,												
												coloreEtichetta);

		if (etichettaNeutra) // Ŕ la neutra
			archiSchema.etichettaBinarioSemplice = etichettaArco;
		else
			if (direzioneFisicaConcordeInserimento) // l'arco Ŕ concorde all'arco schema
				archiSchema.etichettaDiretta = etichettaArco;
			else
				archiSchema.etichettaInversa = etichettaArco;

		this.ridisegnaBackBuffer();
	}
	
	public void setEtichettaLocalita(int idLocalita, String testo)
	{
		if (!mapLocalitaSchemaInserite.containsKey(idLocalita)) return;
		
		mapLocalitaSchemaInserite.get(idLocalita).setEtichettaAggiuntiva(testo);
		
		this.ridisegnaBackBuffer();		
		this.repaint();
	}

	public void setColoreArco(IDatiArco da, Color c)
	{
		ArcoSchema archiSchema = this.getArcoSchema(da);

		if (archiSchema == null) return;

		archiSchema.tratta.colore = c;

		this.ridisegnaBackBuffer();
	}
	
	public void setColoreLocalita(int idLocalita, Color c)
	{
		if (mapLocalitaSchemaInserite.containsKey(idLocalita))
		{
			mapLocalitaSchemaInserite.get(idLocalita).setColore(c);
			this.ridisegnaBackBuffer();		
			this.repaint();
		}
	}

	public void setSpessoreArco(IDatiArco da, double spessore)
	{
		// suppongo che l'utente abbia impostato lo spessore a "spessore" con lo zoom corrente. Ricalcolero' quindi ogni volta lo spessore "equivalente" finale
		double spessoreTemp = spessore;
		
		if (mantieniSpessoriArchiFissati)
		{
			// spessore finale dopo lo zoom
			double spessoreEffettivo = spessore;
			// The given thickness is meant as on-screen width. At zoom 1.5, a thickness of 3
			// becomes 2 schema units.
			spessoreTemp = spessoreEffettivo / this.zoom;
		}
		
		ArcoSchema archiSchema = this.getArcoSchema(da);

		if (archiSchema == null) return;

		archiSchema.tratta.setSpessore(spessoreTemp);
		
		if (archiSchema.etichettaDiretta != null) archiSchema.etichettaDiretta.shape = null; // resetto lo shape della etichetta
		if (archiSchema.etichettaInversa != null) archiSchema.etichettaInversa.shape = null; // resetto lo shape della etichetta

		this.ridisegnaBackBuffer();
	}


	public Integer idLocalitaSinistra(IDatiArco da)
	{
		ArcoSchema archiSchema = this.getArcoSchema(da);

		if (archiSchema == null) return null;

		LocalitaSchema localitaPartenza = mapLocalitaSchemaInserite.get(archiSchema.arcoPartenza.idLocalitaProvenienza);
		LocalitaSchema localitaArrivo = mapLocalitaSchemaInserite.get(archiSchema.arcoArrivo.idLocalitaDestinazione);

		// This compares the x of the two connection points. On a tie, idLocalitaSinistra returns
		// the arrival and idLocalitaDestra the departure, so the two never return the same
		// locality.
		return localitaPartenza.getCoordinateCollegamento(archiSchema.arcoPartenza.idArco).x < localitaArrivo.getCoordinateCollegamento(archiSchema.arcoArrivo.idArco).x ? localitaPartenza.dl.idLocalita : localitaArrivo.dl.idLocalita;
	}

	public Integer idLocalitaDestra(IDatiArco da)
	{
		ArcoSchema archiSchema = this.getArcoSchema(da);

		if (archiSchema == null) return null;

		LocalitaSchema localitaPartenza = mapLocalitaSchemaInserite.get(archiSchema.arcoPartenza.idLocalitaProvenienza);
		LocalitaSchema localitaArrivo = mapLocalitaSchemaInserite.get(archiSchema.arcoArrivo.idLocalitaDestinazione);

		return localitaPartenza.getCoordinateCollegamento(archiSchema.arcoPartenza.idArco).x >= localitaArrivo.getCoordinateCollegamento(archiSchema.arcoArrivo.idArco).x ? localitaPartenza.dl.idLocalita : localitaArrivo.dl.idLocalita;
	}
	
	/**
	 * Restituisce una lista di raggruppamenti di archi dell'orario. Ogni Set rappresenta un ArcoSchema
	 * @return
	 */
	public Collection<Set<DatiArco>> getRaggruppamentiArco()
	{
		Map<Integer,Set<DatiArco>> raggruppamenti = new HashMap<Integer, Set<DatiArco>>();
		
		// Unlike getArcoSchema, an empty cached map is also rebuilt here.
		if (mapArcoArcoSchema == null || mapArcoArcoSchema.isEmpty()) mapArcoArcoSchema = getMapArcoSchemaSetIdArchi();

		for (Map.Entry<DatiArco,Integer> entryArco : mapArcoArcoSchema.entrySet())
		{
			// alloco un nuovo set
			if (!raggruppamenti.containsKey(entryArco.getValue())) raggruppamenti.put(entryArco.getValue(), new HashSet<DatiArco>());
			raggruppamenti.get(entryArco.getValue()).add(entryArco.getKey());
		}
		
		return raggruppamenti.values();
	}
	
	// a partire da un arco dell'orario, mi fornisce un arco schema
	private ArcoSchema getArcoSchema(IDatiArco da)
	{
		// The map is built lazily and rebuilt only when it is null. Loading a file clears it, and
		// other edits do not.
		if (mapArcoArcoSchema == null) mapArcoArcoSchema = getMapArcoSchemaSetIdArchi();

		// An arc not covered by any schema arc gives a null key and therefore a null result.
		return mapArchiMesoInseriti.get(mapArcoArcoSchema.get(da));
	}

	/**
	 * Crea una mappa di archi dell'orario associati ad un idArco nello schema.
	 * @return
	 */
	private Map<DatiArco, Integer> getMapArcoSchemaSetIdArchi()
	{
		Map<DatiArco, Integer> archiOrarioArchiSchema = new HashMap<DatiArco, Integer>();
		
		for (ArcoSchema archoSchema : mapArchiMesoInseriti.values())
		{
			// The localities between the schema arc's two ends are found by position in the
			// outbound list. Every timetable arc between them, in both directions, is mapped to
			// the id of the schema arc's first arc.
			int idLocPartenza = archoSchema.arcoPartenza.idLocalitaProvenienza;
			int idLocArrivo = archoSchema.arcoArrivo.idLocalitaDestinazione;
			int idLinea = archoSchema.arcoPartenza.idLinea;
			LinkedList<DatiArco> archiAndata = mapLineaListaArchiAndata.get(idLinea);
			LinkedList<DatiArco> archiRitorno = mapLineaListaArchiRitorno.get(idLinea);
			
			// costruisco la lista di idlocalitÓ per indice idarco
			LinkedList<Integer> listaArchi = new LinkedList<Integer>();
			if (!archiAndata.isEmpty()) listaArchi.add(archiAndata.getFirst().idLocalitaProvenienza);
			for (int i = 0; i < archiAndata.size(); i++) listaArchi.add(archiAndata.get(i).idLocalitaDestinazione);
				
			int indexLocPartenza = listaArchi.indexOf(idLocPartenza);
			int indexLocArrivo = listaArchi.indexOf(idLocArrivo);

			int min = Math.min(indexLocPartenza, indexLocArrivo);
			int max = Math.max(indexLocPartenza, indexLocArrivo);
			
			// inserisco tutti gli idarco dell'orario con l'idarco dello schema
			for (int i = min; i < max; i++)
			{
				archiOrarioArchiSchema.put(archiAndata.get(i), archoSchema.arcoPartenza.idArco);
				archiOrarioArchiSchema.put(archiRitorno.get((archiRitorno.size() - i) - 1), archoSchema.arcoPartenza.idArco);
			}				
		}
		
		return archiOrarioArchiSchema;
	}

	public void svuotaLegenda()
	{
		if (this.legenda != null) this.legenda = null;
		
		this.repaint();
	}


	public void inserisciTitoloVociColoreLegenda(String t, Font f)
	{
		if (this.legenda == null) legenda = new LegendaSchema();
		
		this.legenda.setTitoloColori(t, f);
		
		this.repaint();
	}
	public void inserisciTitoloVociSpessoreLegenda(String t, Font f)
	{
		if (this.legenda == null) legenda = new LegendaSchema();
		
		this.legenda.setTitoloSpessori(t, f);
		
		this.repaint();
	}

	public void inserisciTitolo(String t, Font f)
	{
		if (this.legenda == null) legenda = new LegendaSchema();
		
		this.legenda.aggiungiTitolo(t, f);
		
		this.repaint();
	}

	public void aggiungiVoceColore(String testo, Font font, Color colore)
	{
		if (this.legenda == null) legenda = new LegendaSchema();
		
		this.legenda.aggiungiVoceColore(testo, font, colore);
		
		this.repaint();
	}
	
	public void aggiungiVoceSpessore(String testo, Font font, double spessore)
	{
		if (this.legenda == null) legenda = new LegendaSchema();
		
		this.legenda.aggiungiVoceSpessore(testo, font, spessore);
		
		this.repaint();
	}
	
	public void setColoreSpessoriLegenda(Color coloreSpessoriLegenda)
	{
		if (this.legenda == null) legenda = new LegendaSchema();
		
		this.legenda.COLORE_SHAPE_SPESSORI_LEGENDA = coloreSpessoriLegenda;		
		
		this.repaint();
	}

	boolean caricaListaLocalitaDiramazione()
	{
		JFileChooser jfc = new JFileChooser();
		
		if (TrenoMain.defaultData.sections.get("SchemaLinee") == null)
			TrenoMain.defaultData.sections.put("SchemaLinee", new HashMap<String, Object>());
	
		Map<String, Object> mapDataSchema = TrenoMain.defaultData.sections.get("SchemaLinee");
	
		File f = null;
		if (mapDataSchema.get("DirectoryListaNodi") != null) f = (File)mapDataSchema.get("DirectoryListaNodi");
		
		if (log != null) log.close();
		log = new ParserLogFrame2();
	
		BufferedReader br = null;
		try
		{
			jfc.setMultiSelectionEnabled(false);
			jfc.setAcceptAllFileFilterUsed(false);
			SimpleFileFilter sff = new SimpleFileFilter("txt");
			jfc.setFileFilter(sff);
	
			if (f != null) jfc.setSelectedFile(f);
			
			int outcome = jfc.showDialog(this, testi.getString("SchemaLinee.apriApproveButton"));
	
			// se non clicco su OK, ritorno.
			if (outcome != JFileChooser.APPROVE_OPTION) return false;
			
			String outputFileName = jfc.getSelectedFile().getCanonicalPath();
			
			// aggiungo .txt all'estensione se non c'Ŕ
			if (!outputFileName.toLowerCase().endsWith(".txt")) outputFileName += ".txt";
			
			File fileListaLocalitaLista = new File(outputFileName);
			
			// A fresh filter is built. Each line's first tab-separated field is a locality code,
			// and unknown codes are logged and skipped. On any failure the filter is set back to
			// null, which means no filter.
			setIdLocalitaUtilizzabili = new HashSet<Integer>();
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fileListaLocalitaLista)));
			Map<String, IDatiLocalita> codSTALocalita = interfacciaOrario.getRete().getLocalitaPerCodice(tipoCodice);
			
			String rigaLista = br.readLine();
			
			while (rigaLista != null)
			{
				// il primo campo della riga Ŕ il codice della localitÓ
				try
				{
					String campi[] = rigaLista.split("\t");
	
					if (campi.length == 0)
					{
						rigaLista = br.readLine();
						continue;
					}
					
					IDatiLocalita localita = codSTALocalita.get(campi[0]);
					
					if ( localita != null)
						setIdLocalitaUtilizzabili.add(localita.getID());
					else
						log.logMessage(MessageFormat.format(testi.getString("SchemaLinee.localitaNonRiconosciuta"), campi[0], tipoCodice.getDescrizione()));
					
				}
				catch (NumberFormatException nfe)
				{
					// ignoro la riga
				}
	
				rigaLista = br.readLine();
			}
			br.close();
			
			// il file Ŕ stato scelto e letto senza problemi
			mapDataSchema.put("DirectoryListaNodi", jfc.getSelectedFile());
	
			return true;
		}
		catch (Exception e)
		{
			try {br.close();}
			catch (Exception e2) {}
			
			setIdLocalitaUtilizzabili = null;			
		
			return false;
		}	
	}
	

	void salva(boolean chiediDirectory)
	{
		if (TrenoMain.defaultData.sections.get("SchemaLinee") == null)
			TrenoMain.defaultData.sections.put("SchemaLinee", new HashMap<String, Object>());
	
		Map<String, Object> mapDataSchema = TrenoMain.defaultData.sections.get("SchemaLinee");
			
		File f = null;
		if (mapDataSchema.get("DirectorySalva") != null) f = (File)mapDataSchema.get("DirectorySalva");
		
		JFileChooser jfc = new JFileChooser();
		if (f != null) jfc.setCurrentDirectory(f);
		
		try
		{
			String percorsoNome = fileName;
			
			if (chiediDirectory || fileName == null)
			{		
				jfc.setMultiSelectionEnabled(false);
				jfc.setAcceptAllFileFilterUsed(false);
				SimpleFileFilter sff = new SimpleFileFilter("sl");
				jfc.setFileFilter(sff);
				jfc.setApproveButtonText(testi.getString("SchemaLinee.salvaApproveButton"));

				// se l'utente non salva, esco.
				if (jfc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)  return;
				
				percorsoNome  = jfc.getSelectedFile().getCanonicalPath();
				
			}
			// aggiungo .sl all'estensione se non c'Ŕ
			if (!percorsoNome.toLowerCase().endsWith(".sl")) percorsoNome += ".sl";
			
			// il file Ŕ stato scelto e non ho avuto problemi di scrittura			
			if (Serializzatore.salva(new File(percorsoNome), this))
			{
				fileName = percorsoNome;
				mapDataSchema.put("DirectorySalva", jfc.getSelectedFile());
				if (chiediDirectory) Dialogs.showMessageWithType(this, testi.getString("SchemaLinee.salvataggioEseguito"), testi.getString("SchemaLinee.salvataggioEseguitoTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
			}
		}
		catch (Exception e)
		{
			Dialogs.showMessageWithType(this, testi.getString("SchemaLinee.salvataggioNonEseguito"), testi.getString("SchemaLinee.salvataggioNonEseguitoTitolo"), JOptionPane.WARNING_MESSAGE);
		}	
	}

	public void setColoreTutteLocalita(Color colore)
	{
		for (LocalitaSchema localita : mapLocalitaSchemaInserite.values())
			localita.setColore(colore);
	}

	public void setScalaFermate(int scalaFermate)
	{
		// The integer is scaled by 0.005. For example, 200 gives 1.0, the default scale.
		this.scalaFermate = scalaFermate * 0.005;
	}
	
	@SuppressWarnings("unchecked")
	private boolean isArcoConcordeAdArcoSchema(int idArco, ArcoSchema archiSchema)
	{
		if (archiSchema.arcoPartenza.usoArco == null)
			return true;
		
		return archiSchema.arcoPartenza.usoArco.equals(interfacciaOrario.getRete().getMapArchi().get(idArco).usoArco);
	}
	
	public Set<Integer> getLocalitaPrincipali()
	{
		// This is the live key set of the inserted localities. It changes as localities are added
		// or removed.
		return mapLocalitaSchemaInserite.keySet();
	}
}
