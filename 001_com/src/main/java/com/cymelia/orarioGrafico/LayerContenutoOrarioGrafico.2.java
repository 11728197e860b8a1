package com.cymelia.orarioGrafico;

import com.cymelia.dati.InterfacciaOrario;
import com.cymelia.dati.percorsi.PassaggioTreno;
import com.cymelia.dati.treni.IdTreno;
import com.cymelia.fondamentali.MatriciStazione;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerGrafico;
import com.cymelia.fondamentali.grafica.StatoDisegno;
import com.cymelia.interfacce.comuni.InterfacciaLayerOrario;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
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
import javax.swing.UIManager;

public class LayerContenutoOrarioGrafico extends LayerGrafico implements InterfacciaLayerOrario{
	protected static Color COLORE_STRUTTURA = new Color(60,60,60);
	private static Color COLORE_ARCHI_SEMPLICI_NOISE = new Color (210,210,210,255);
	private static Color COLORE_ARCHI_DOPPI_NOISE = new Color (240,240,240,255);
	private static Color COLORE_ARCHI_SEMPLICI = new Color (210,210,210);
	private static Color COLORE_ARCHI_DOPPI = new Color (240, 240, 240);
	private static Color COLORE_LINEE_INTERDISTANZE = new Color(140,140,140);
	private Color COLORE_TACCHE_GRIGIE = new Color(160,160,160);
	private DecimalFormat decimalFormatOre = new DecimalFormat("00");
	private DecimalFormat decimalFormatDistanze = new DecimalFormat("0.0");
	
	private static int DISTANZA_ORE_DA_BORDO = 8;
	private static int DISTANZA_ORE_DA_BORDO_INFERIORE = 20;
	
	int intervalloTaccheCorte = LayerContenutoOrarioGrafico.INTERVALLO_TACCHE_CORTE_DEFAULT;
	int intervalloTaccheLunghe = LayerContenutoOrarioGrafico.INTERVALLO_TACCHE_LUNGHE_DEFAULT;
	int intervalloTaccheGrigie = LayerContenutoOrarioGrafico.INTERVALLO_TACCHE_GRIGIE_DEFAULT;
	private int SEMILUNGHEZZA_TACCHE_CORTE = 2;
	private int SEMILUNGHEZZA_TACCHE_LUNGHE = 5;
	
	protected LayerOrarioGrafico layerOrarioGrafico;	
	/*  Archi */
	//  Archi diretti predisposti per l'elaborazione
	private LinkedList<Integer> listaArchiDiretti;
	//  Archi inversi predisposti per l'elaborazione
	private LinkedList<Integer> listaArchiInversi;
	//  Mappa archi
	private Map<Integer,DatiArco> mapArchi;

	// Mappa dei descrittori alla EtichettaTrenoOrarioGrafico
	private Map<String,EtichettaTrenoOrarioGrafico> mapDescrittoreEtichetta;

	protected LinkedList<LocalitaOrarioGrafico> listaLocalitaOrarioGrafico;
	private Map<Integer, LocalitaOrarioGrafico> mapLocalitaOrarioGrafico;
	private static double SEMIINTERDISTANZA_ARCHI_BINARI_A_LATO = 2;
	
	protected int tempoInizio;
	protected int secondiDurata;
	
	/*  Scala della posizione verticale degli archi */
	private int scalaYArchi = 1;
	
	protected InterfacciaTreni interfacciaTreni;
	protected InterfacciaOrario interfacciaOrario;
	private Map<IdTreno,Set<String>> mapTrenoDescrittori = new HashMap<IdTreno,Set<String>>();
	private Map<IdTreno,TrenoOrarioGrafico> mapTrenoOrarioGrafico = new HashMap<IdTreno,TrenoOrarioGrafico>();
	private Map<String,IdTreno> mapDescrittoreTreno = new HashMap<String,IdTreno>();
	private TreeMap<String,List<TrenoOrarioGrafico>> treniPerCollezione = new TreeMap<String,List<TrenoOrarioGrafico>>();
	
	// materie prime per calcoli grafici
	private TreeSet<PassaggioTreno> percorsi;
	private Map<Integer,Map<Integer,DatiArcoLocalita>> mapLocalitaArchiLocalita;


	Rectangle2D.Double rettangoloContenuto = null;
	
	private ModalitaNascondiStazioni modalitaNascondiStazioni = ModalitaNascondiStazioni.NESSUNO;
	private Collection<Integer> categoriePermesse = new HashSet<Integer>();
	private Collection<Integer> collezioniPermesse = new HashSet<Integer>();    	
	
	private int ALTEZZA_LOCALITA_BINARI_A_LATO = 12;	
	
	protected PosizioneEtichettaTreno posizioneEtichettaTreno = PosizioneEtichettaTreno.INCLINATA;
	protected VisualizzazioneEtichettaTreno visualizzazioneEtichettaTreno = VisualizzazioneEtichettaTreno.ONMOUSEOVER;
	protected boolean disegnaPianificato = true;
	private boolean mostraBinariALato = false;
	private boolean mostraInterdistanze = false;
	private boolean mostraKmPoints = false;
	private boolean mostraDirezioneNormale = true;
	private boolean mostraDirezioneInversa = true;
	private boolean disegnaOreArrivoPartenza;
	private boolean usaColoriTipoDiArcoCustom;
	private boolean mostraOreSotto = true;
	private boolean mostraOreSopra = true;
	private boolean mostraTempiSostaEPercorrenza = false;
	
	private List<ElementoPunto> traccia;
	private List<ElementoCerchio> conflitti;
	private TreeSet<ElementoBlocco> gradiniOccupazione;
	private LinkedList<Boolean> listaArchiDirettiIsFSB;
	
	@Override
	public void disegna(Graphics2D g2) {
		Color coloreOriginaleGrafica = g2.getColor();
		Shape clipOriginale = g2.getClip();
		
		if (TrenoMain.isLightOrDarkTheme()) {
			g2.setFont(UIManager.getFont("verySmallDefaultFont"));	
	    } else {
	    	g2.setFont(new Font("Tahoma", Font.PLAIN, 11));
	    }
		AffineTransform at = getTransform();
		
		// The content rectangle is computed once, on first paint, and reused on later paints until
		// something sets it again.
		if (rettangoloContenuto == null) {
			setRettangoloContenuto(layerOrarioGrafico.getRettangoloContenuto(g2));
		}
		double xS = rettangoloContenuto.x;
		double fasciaTacche = 20; 
		
		// The drawing area is inset by one pixel on every side, so the arc bands and train lines
		// stay inside the frame border.
		Rectangle2D.Double rettangoloContenutoLocal = new Rectangle2D.Double(xS + 1,rettangoloContenuto.y + 1,rettangoloContenuto.width - 2,rettangoloContenuto.height - 2);
		// The tick band reaches 20 px above the content and 30 px below it, so tick marks can
		// stick out past the top and bottom edges.
		Rectangle2D.Double rettangoloTacche = new Rectangle2D.Double(rettangoloContenutoLocal.x,rettangoloContenutoLocal.y - fasciaTacche,rettangoloContenutoLocal.width,rettangoloContenutoLocal.height + 30);
		// This also widens the clip by 20 px on the left and right, so hour labels centred on the
		// first or last tick are not cut off.
		Rectangle2D.Double rettangoloTacchePiuNumeri = new Rectangle2D.Double(rettangoloContenutoLocal.x - fasciaTacche,rettangoloContenutoLocal.y - fasciaTacche,rettangoloContenutoLocal.width + 2 * fasciaTacche,rettangoloContenutoLocal.height + 2 * fasciaTacche);
		// The margin clip spans the whole panel width, so locality names and km values to the left
		// of the content can still be drawn.
		Rectangle2D.Double rettangoloMargine = new Rectangle2D.Double(0,rettangoloContenuto.y - 15,pannelloGrafico.getWidth() ,rettangoloContenuto.height + 30);
		Rectangle2D.Double rettangoloMargineLinee = new Rectangle2D.Double(0,rettangoloContenuto.y - 1,pannelloGrafico.getWidth() ,rettangoloContenuto.height + 2);
		
		
		// From here on, drawing is in panel coordinates. X values go through `at` explicitly. Y
		// values come from `mapYCorretteLocalita`, which already holds panel Y, so they are used
		// as they are.
		AffineTransform trasformataVuota = pannelloGrafico.getTrasformataIniziale();
		g2.setTransform(trasformataVuota);
		g2.setClip(rettangoloContenutoLocal);
		
		// disegno i rettangoli degli archi
		Map<Integer,Double> mapYCorretteLocalita = getMapYCorretteLocalita(at);
		
		// `listaArchiDirettiIsFSB` is read with the same index `i` as `listaArchiDiretti`, so the
		// two lists must stay the same length and in the same order.
		for (int i=0;i<listaArchiDiretti.size();i++) {
			boolean fsb = listaArchiDirettiIsFSB.get(i);
			
			if (usaColoriTipoDiArcoCustom) {
				// Custom colours come from the arc type in the network. When exporting, the colour
				// is forced to full alpha.
				Color coloreArco = ((DatiArco)interfacciaOrario.getRete().getMapArchi().get(listaArchiDiretti.get(i))).getTipo().getColore();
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
			// Unboxing the map value throws if either end locality of an arc has no corrected Y.
			double yVeraProvenienza = mapYCorretteLocalita.get(da.idLocalitaProvenienza);
			double yVeraDestinazione = mapYCorretteLocalita.get(da.idLocalitaDestinazione);
			// The extra pixel on width and height closes the gaps that truncating to int leaves
			// between adjacent bands.
			g2.fillRect((int)rettangoloContenutoLocal.x,(int)yVeraProvenienza,(int)(rettangoloContenutoLocal.width) + 1,(int)(yVeraDestinazione - yVeraProvenienza) + 1);
		}
		g2.setClip(rettangoloMargine);
		
		
		
		if (mostraBinariALato) {			
			// The per-locality arc layout is built lazily, only when side tracks are first shown.
			if (mapLocalitaArchiLocalita == null) {
				ricalcolaMapLayoutCompleti();
			}
			
			AffineTransform atBack = g2.getTransform();
			
			g2.setColor(COLORE_STRUTTURA);
			// The graphics is shifted left by half the side-track column width. `atBack` undoes
			// the shift once the column is drawn.
			g2.translate(-getLarghezzaBinariALato(g2)/2, 0);
			
			double xPointBL = getXCentraleBinariALato(g2);
			disegnaBinariALato(g2, mapYCorretteLocalita, xPointBL);			
			
			for (int i=0;i<listaArchiDiretti.size();i++) {				
				boolean fsb = listaArchiDirettiIsFSB.get(i);
				DatiArco da = mapArchi.get(listaArchiDiretti.get(i));
				
				double yVeraProvenienza = mapYCorretteLocalita.get(da.idLocalitaProvenienza);
				double yVeraDestinazione = mapYCorretteLocalita.get(da.idLocalitaDestinazione);
				
				// A single-track arc is drawn as one line on the column centre. Any other arc is
				// drawn as two lines, `SEMIINTERDISTANZA_ARCHI_BINARI_A_LATO` (2 px) either side
				// of it.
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
		for (LocalitaOrarioGrafico log: listaLocalitaOrarioGrafico) {
			VisualizzazioneTipoDiLocalita vtl = getVisualizzazioneTipoDiLocalita(log.localita.getTipo());
			if (!modalitaNascondiStazioni.isNascondiEtichette() && vtl != null && vtl.isLabelVisible()) {
				// Adding a third of the ascent lowers the baseline so the name sits roughly
				// centred on the locality line.
				double yBaseline = mapYCorretteLocalita.get(log.localita.getID()) + fm.getAscent()/3;
				// The name is right-aligned against the side-track and km columns, with a 5 px
				// gap. Its offset is taken from the centre of the text, so half the text width is
				// subtracted.
				double xInizio = rettangoloContenutoLocal.x - getLarghezzaBinariALato(g2) - getLarghezzaKmPoints(g2) - log.etichettaLocalitaOrarioGrafico.getRectangleTesto(g2).width/2d - 5;
				log.etichettaLocalitaOrarioGrafico.setOffset(xInizio, yBaseline);			
				log.etichettaLocalitaOrarioGrafico.disegna(g2, StatoDisegno.STANDARD);			
			}
		}
		
		if (this.mostraOreSopra || this.mostraOreSotto) {
			// Disegno le linee verticali del tempo
			int yPosizioneTaccheSopra = (int) rettangoloContenutoLocal.y;
			int yPosizioneTestoSopra = -DISTANZA_ORE_DA_BORDO;
			
			g2.setClip(rettangoloTacche);
			
			g2.setColor(COLORE_TACCHE_GRIGIE);
			// Disegno tacche grigie prima di tutto il resto
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheGrigie) {
				double xReale = getXSecondo(secondo);
				// Only X goes through the layer transform. The Y of the tick comes from the
				// content rectangle.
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
			
			// The clip is widened only for the labels, so the ticks stay inside
			// `rettangoloTacche`.
			g2.setClip(rettangoloTacchePiuNumeri);
			
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheLunghe) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				// A label shows the hour only on the exact hour. For example, 28800 s gives
				// "08.00" and 30600 s gives ".30". The hour wraps at 24, so 90000 s gives "01.00".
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
				
				// The label is centred on the tick by subtracting half its width, and placed 8 px
				// above the top border.
				scriviStringa(g2,tempoStringa, (float) xScalato - offsetSupErstraSxPullDown/2, (float) yPosizioneTaccheSopra + yPosizioneTestoSopra);
			}
			
		}
		
		
		if (this.mostraOreSotto) {
			// Scrivo le varie ore in basso
			int yPosizioneTaccheSotto = (int) (rettangoloContenutoLocal.y + rettangoloContenutoLocal.height);
			int yPosizioneTestoSotto = LayerContenutoOrarioGrafico.DISTANZA_ORE_DA_BORDO_INFERIORE;
			
			g2.setClip(rettangoloTacche);
			
			for (int secondo = tempoInizio; secondo <= tempoInizio + secondiDurata; secondo = secondo + intervalloTaccheCorte) {
				double xReale = getXSecondo(secondo);
				double xScalato = at.transform(new Point2D.Double(xReale,0d),null).getX();
				g2.drawLine((int) xScalato,yPosizioneTaccheSotto - SEMILUNGHEZZA_TACCHE_CORTE,(int) xScalato,yPosizioneTaccheSotto + SEMILUNGHEZZA_TACCHE_CORTE);
				// These second lines sit a full content height below the bottom border, so with
				// the bottom clip they mostly fall outside the visible band.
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
				// Bottom labels are placed 20 px below the bottom border, which leaves room for
				// the text ascent.
				scriviStringa(g2,tempoStringa, (float) xScalato - offsetSupErstraSxPullDown/2, (float) yPosizioneTaccheSotto + yPosizioneTestoSotto);
			}
		}
		
		if (gradiniOccupazione != null) {
			Shape clip = g2.getClip();
			Color coloreOld = g2.getColor();
			
			g2.setClip(rettangoloContenutoLocal);
			
			Map<IdTreno,Color> mapTM = new HashMap<IdTreno,Color>();
			Map<IdTreno,Area> mapTrianglesTreno = new HashMap<IdTreno,Area>();
			
			if (mostraDirezioneNormale || mostraDirezioneInversa) {
				for (ElementoBlocco eb: gradiniOccupazione) {
					// Only occupation blocks on arcs shown in this graph are drawn.
					if (!(listaArchiDiretti.contains(eb.idArco) || listaArchiInversi.contains(eb.idArco))) continue;
					// A block at the first passage of a route has no previous element to tell its
					// direction, so it is skipped. The same happens when the previous element has
					// no arc.
					if (eb.passaggio > 0) {
						DatiPercorsoLocalita prevDPL = (DatiPercorsoLocalita) interfacciaOrario.getPercorsi().getPercorsoTreno(eb.idTreno).get(eb.passaggio - 1);
						if (prevDPL != null && prevDPL.datiPercorsoArco != null) {
							int idArcoPrec = prevDPL.datiPercorsoArco.idArco;
							// The XOR makes the filter apply only when exactly one direction is
							// enabled. With both enabled, every block on a shown arc passes.
							if ((mostraDirezioneNormale ^ mostraDirezioneInversa) && ((!listaArchiDiretti.contains(idArcoPrec) && mostraDirezioneNormale) || (!listaArchiInversi.contains(idArcoPrec) && mostraDirezioneInversa))) continue;							
						} else {
							continue;
						}
					} else {
						continue;
					}					
					boolean dir = listaArchiDiretti.contains(eb.idArco);
					if (interfacciaOrario.isTrenoAttivo(eb.idTreno) && collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(eb.idTreno)) && categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(eb.idTreno))) {
						mapTM.put(eb.idTreno,eb.colore);
						Double xP = getXSecondo(eb.arcoOraDa);
						Double xE = getXSecondo(eb.arcoOraA);
						
						double ybase = getYCorrettoProvenienzaArco(mapYCorretteLocalita, eb.idArco);
								
						// On inverse arcs the progressives are negated and swapped, so the
						// rectangle grows upward from the origin locality and its height stays
						// positive. The offset is scaled by `scalaYArchi` and by the Y scale of
						// the layer.
						Double yPS = ybase + ((dir ? eb.progressivaDa : -1 * eb.progressivaA) * scalaYArchi * getTransform().getScaleY());
						Double yPE = ybase + ((dir ? eb.progressivaA : -1 * eb.progressivaDa) * scalaYArchi * getTransform().getScaleY());
						
						Point2D pS = at.transform(new Point2D.Double(xP,0d),null);
						Point2D pE = at.transform(new Point2D.Double(xE,0d),null);
						
						Rectangle2D.Double r = new Rectangle2D.Double(pS.getX(),yPS,pE.getX() - pS.getX(),yPE - yPS);
						
						// All rectangles of one train are merged into a single Area, so
						// overlapping blocks are filled once and outlined only along their shared
						// border.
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
			for (Map.Entry<IdTreno,Area> ml: mapTrianglesTreno.entrySet()) {
				IdTreno di = ml.getKey();
				Area a = ml.getValue();				
				Color ct = mapTM.get(di);
				// The fill uses the train colour at alpha 100 out of 255, and the outline uses the
				// opaque colour. `mapTM` keeps the colour of the last block seen for each train.
				g2.setColor(new Color(ct.getRed(),ct.getGreen(),ct.getBlue(),100));
				g2.fill(a);
				g2.setColor(ct);
				g2.draw(a);				
			}

			g2.setColor(coloreOld);
			g2.setClip(clip);
		}

		if (traccia != null) {
			Shape clip = g2.getClip();
			Color coloreOld = g2.getColor();
			
			g2.setClip(rettangoloContenutoLocal);
			
			if (mostraDirezioneNormale || mostraDirezioneInversa) {
				for (ElementoPunto eb: traccia) {
					if (eb.passaggio > 0) {
						// Here the direction is taken from the arc of the previous route element:
						// a point is shown only if that arc lies in an enabled direction.
						DatiPercorsoLocalita prevDPL = (DatiPercorsoLocalita) interfacciaOrario.getPercorsi().getPercorsoTreno(eb.idTreno).get(eb.passaggio - 1);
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
					if (interfacciaOrario.isTrenoAttivo(eb.idTreno) && collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(eb.idTreno)) && categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(eb.idTreno))) {						
						Double yVerticeNormale = getYCorrettoProvenienzaArco(mapYCorretteLocalita, eb.idArco);
						Double yVerticeInverso = getYCorrettoDestinazioneArco(mapYCorretteLocalita, eb.idArco);
						if (yVerticeNormale != null && yVerticeInverso != null) {
							Double x = getXSecondo(eb.arcoOra);
							Point2D p = at.transform(new Point2D.Double(x,0d),null);
							
							// The point is interpolated along the arc. For example, with the
							// origin at Y 100, the destination at Y 200 and `percentualeArco`
							// 0.25, y is 125.
							Double y = (double) (yVerticeNormale + eb.percentualeArco * (yVerticeInverso - yVerticeNormale));
							
							g2.setColor(eb.colore);
							// The ellipse is anchored at its top-left corner, so the dot sits
							// below and to the right of the exact point.
							g2.fill(new Ellipse2D.Double(p.getX(),y,eb.dimensione,eb.dimensione));
						}	
					}
				}				
				// The colour and clip are restored only inside the direction check, so they stay
				// changed when both directions are hidden.
				g2.setColor(coloreOld);
				g2.setClip(clip);
			}
		}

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
				// A conflict is drawn only if both trains involved pass the collection and
				// category filters.
				if (!(collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(ce.getIdTreno1())) && collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(ce.getIdTreno2())))) continue;
				if (!(categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(ce.getIdTreno1())) && categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(ce.getIdTreno2())))) continue;

				double yin = getYCorrettoProvenienzaArco(mapYCorretteLocalita, ce.getIdArco());
				Double x = getXSecondo(ce.getArcoOra());
				Point2D p = at.transform(new Point2D.Double(x,0d),null);

				Double y = (double) (yin + (dir ? ce.getProgressiva() : -1d *  ce.getProgressiva()) * getTransform().getScaleY());
				
				// The drawn circle has a diameter of `getDiametro()/2`. The radius is therefore a
				// quarter of it, and subtracting it centres the circle on the point.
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
		TreeMap<IdTreno,TreeSet<ElementoPercorsoArcoAssoluto>> mapElementiPercorso = new TreeMap<IdTreno,TreeSet<ElementoPercorsoArcoAssoluto>>();
		
		g2.setClip(rettangoloContenutoLocal);
		
		GeneralPath gp = null;
		MultiColorPainter mcp = null;
		String HID = null;
		Map<String,Point2D.Double> mapDescrittorePunto = new HashMap<String,Point2D.Double>();
		HashMap<String,Integer> mapOccupazioneAreaEtichette = new HashMap<String,Integer>();
		Map<String,Double> mapEtichettaAngolo = new HashMap<String,Double>();
		Map<String,GeneralPath> mapPath = new HashMap<String,GeneralPath>();
		
		// Shapes are rebuilt on every paint. Selected trains keep their selectors, so existing
		// selectors are moved rather than recreated.
		for (TrenoOrarioGrafico tg : mapTrenoOrarioGrafico.values()) {
			tg.clearShape();
			if (getOggettiSelezionati().contains(tg)) continue;
			tg.selettoriArchi.clear();
			tg.selettoriLocalita.clear();			
		}

		PassaggioTreno stopPrecedente = null;

		// The descriptor maps are replaced on every paint, so they hold only the stops that pass
		// this paint's filters.
		mapDescrittoreTreno = new HashMap<String,IdTreno>();
		mapTrenoDescrittori = new HashMap<IdTreno,Set<String>>();
		
		// The path is built assuming that stops sharing a descriptor are consecutive in
		// `percorsi`. A change of descriptor closes the current path.
		for (PassaggioTreno stop: percorsi) {
			Integer binario = stop.platform;
			
			// With no platform assigned, the first platform allowed by the station matrices is
			// used, if there is one.
			if (binario == null)  {
				MatriciStazione mrs = getMatriciStazione(stop.station);
				if (mrs != null) {
					LinkedList<Integer> binari = mrs.getBinariPossibili(stop.sequence, stop.arc, stop.passageType, false);
					if (binari != null && !binari.isEmpty()) binario = binari.get(0);					
				}
			}
			
			// When the normal direction is hidden, a stop on a direct arc is still kept if it is
			// also on an inverse arc and the inverse direction is shown.
			if (!mostraDirezioneNormale && (listaArchiDiretti.contains(stop.sequence) || listaArchiDiretti.contains(stop.arc))) {
				if (!mostraDirezioneInversa || !(listaArchiInversi.contains(stop.sequence) || listaArchiInversi.contains(stop.arc))) {
					continue;
				}
			}
			if (!mostraDirezioneInversa && (listaArchiInversi.contains(stop.sequence) || listaArchiInversi.contains(stop.arc))) continue;
			if (!(collezioniPermesse.contains(interfacciaTreni.getCollezioneTreno(stop.train)) && categoriePermesse.contains(interfacciaTreni.getCategoriaTreno(stop.train)))) continue;
			
			// Stops at localities not in this graph are dropped before they can open or extend a
			// path.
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
			
			// The descriptor differs from the previous one, so the path built so far is stored
			// under the old descriptor and a fresh path and painter are started.
			if (!getDescrittoreIDTrenoGiornata(stop).equals(HID)) {
				if (gp != null) {
					mapPath.put(HID, gp);
					IdTreno treno = mapDescrittoreTreno.get(HID);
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
			Double xArrivoCorretto = getXArrivoLocalita(stop);
			Double yPartenzaCorretto = getYCorrettoPartenzaLocalita(mapYCorretteLocalita, stop);
			Double xPartenzaCorretto = getXPartenzaLocalita(stop);
	
			
			if (disegnaOreArrivoPartenza && disegnaPianificato) {
				if (stop.absoluteArrival != null) {
					if (xArrivoCorretto != null && yArrivoCorretto != null) {
						if (listaArchiDiretti.contains(stop.sequence) || listaArchiDiretti.contains(stop.arc) ) {
							// Time labels go above the line on direct arcs and below it on inverse
							// arcs. Departure labels use the opposite sides.
							scriviStringa(g2,formatOra(stop.absoluteArrival),
								(int) at.transform(new Point2D.Double(xArrivoCorretto,0d),null).getX(),(yArrivoCorretto - 5),false);
						} else {
							scriviStringa(g2,formatOra(stop.absoluteArrival),
								(int) at.transform(new Point2D.Double(xArrivoCorretto,0d),null).getX(),yArrivoCorretto + 15,false);
							
						}
					}
				}
								
				// A departure label is skipped when the departure equals the arrival, which avoids
				// writing the same time twice at a pass-through.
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
				Point2D pMethod = at.transform(new Point2D.Double(xArrivoCorretto,0d),null);
				Point2D.Double p = new Point2D.Double(pMethod.getX(),yArrivoCorretto);
				
				boolean visibile = true;
				
				// A stop whose sequence arc is not shown is treated as not visible, so its arrival
				// starts a new sub-path instead of joining the previous point.
				if (stop.sequence != null) {
					visibile = listaArchiDiretti.contains(stop.sequence) || listaArchiInversi.contains(stop.sequence);
				}
				
				// The line is joined only within the same descriptor. `gp.getCurrentPoint()` is
				// therefore the previous point of this same train.
				if (getDescrittoreIDTrenoGiornata(stop).equals(HID) && visibile) {
					Point2D.Double k = new Point2D.Double(p.getX(),yArrivoCorretto);
					
					generaPosizioneEtichettaTrenoSeNonFatta(g2,mapDescrittorePunto,mapOccupazioneAreaEtichette,mapEtichettaAngolo,HID,gp.getCurrentPoint(),k);
					
					IdTreno treno = mapDescrittoreTreno.get(HID);
					
					TrenoOrarioGrafico tog = mapTrenoOrarioGrafico.getOrDefault(treno,null);
					
					if (mostraSelettoriArchi(g2)) {											
						if (tog != null && getOggettiSelezionati().contains(tog)) {
							Point2D.Double pMedio = new Point2D.Double((gp.getCurrentPoint().getX() + k.getX()) / 2d,(gp.getCurrentPoint().getY() + k.getY()) / 2d);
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
					// An entering stub is added only when the stop arrives from an arc that is not
					// shown but leads onto a shown arc. In every other case the path just moves to
					// the point.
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
				if (xPartenzaCorretto != null && yPartenzaCorretto != null) {
					Point2D pMethod = at.transform(new Point2D.Double(xPartenzaCorretto,yPartenzaCorretto),null);
					Point2D.Double p = new Point2D.Double(pMethod.getX(),yPartenzaCorretto);
	
					gp.lineTo(p.getX(), p.getY());
					mcp.addDivisione(p.getX(), getColoreDatiPercorso(stop));
				}
			
			} else if (binario != null && isBinarioPermesso(binario)) {
				double yInizioBinari = mapYCorretteLocalita.get(stop.station);
				double deltaYBinari = mapLocalitaOrarioGrafico.get(stop.station).getAltezzaTempoReale();
				if (xArrivoCorretto != null && yArrivoCorretto != null) {
					Point2D pMethodA = at.transform(new Point2D.Double(xArrivoCorretto,0d),null);					
					if (stop.absoluteArrival != null) {
						// The platform Y is clamped to the bottom of the locality band.
						gp.lineTo(pMethodA.getX(), Math.min(getYCorrettoBinario(mapYCorretteLocalita, stop.station, binario),yInizioBinari + deltaYBinari));
						mcp.addDivisione(pMethodA.getX(), getColoreDatiPercorso(stop));
					} else {
						gp.moveTo(pMethodA.getX(), Math.min(getYCorrettoBinario(mapYCorretteLocalita, stop.station, binario),yInizioBinari + deltaYBinari));
					}
				} else {						
					// With no arrival, this branch dereferences the departure coordinates without
					// checking them for null.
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
			
			IdTreno treno = mapDescrittoreTreno.get(getDescrittoreIDTrenoGiornata(stop));
			
			TrenoOrarioGrafico tog = mapTrenoOrarioGrafico.getOrDefault(treno,null);
			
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
						
						// If only one of the two points exists, it is used for both, so the
						// locality selector always has a position.
						if (pArrivo == null) {
							pArrivo = pPartenza;
						}
						if (pPartenza == null) {
							pPartenza = pArrivo;
						}
					
						Point2D.Double pMedio = calculatePosizioneSelettoreLocalita(stop, binario, xArrivoCorretto, yArrivoCorretto, xPartenzaCorretto, yPartenzaCorretto, mapYCorretteLocalita, pArrivo, pPartenza);				
						
						if (!tog.selettoriLocalita.containsKey(stop)) {
							DatiLocalita ld = (DatiLocalita) interfacciaOrario.getRete().getMapLocalita().get(stop.station);
							// The effective-casual flag is set only for stations that have
							// platforms but where this stop has no assigned platform.
							boolean effCasuale = ld.getTipo().isStazione() && !interfacciaOrario.getRete().getBinariLocalita(stop.station).isEmpty() && binario == null; 
							tog.selettoriLocalita.put(stop,new SelettoreLocalitaOrarioGrafico(this,stop,pMedio,effCasuale,stop.passageType.isTransito()));	
						} else {
							tog.selettoriLocalita.get(stop).setCoordinate(pMedio.x, pMedio.y);
						}							
						
						// Adesso disegno, se richiesto, anche i tempi di sosta
						if (this.mostraTempiSostaEPercorrenza) {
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
			IdTreno treno = mapDescrittoreTreno.get(HID);
			if (!mapTrenoOrarioGrafico.containsKey(treno)) {
				TrenoOrarioGrafico tog = new TrenoOrarioGrafico(this,treno);;
				mapTrenoOrarioGrafico.put(treno,tog);
				
				treniPerCollezione.computeIfAbsent(getNomeCollezioneTreno(treno), k -> new ArrayList<TrenoOrarioGrafico>()).add(tog);
			}				
			mapPath.put(HID, gp);
			mapTrenoOrarioGrafico.get(treno).addPath(HID, gp);
			mapTrenoOrarioGrafico.get(treno).addMultiColorPainter(HID, mcp);
			
		}
		

		
		disegnaElementiAggiuntivi(g2, mapYCorretteLocalita, mapElementiPercorso);
		
		g2.setColor(COLORE_STRUTTURA);
		g2.setClip(rettangoloContenutoLocal);
		
		// Tacche sulle linee delle localita
		for (LocalitaOrarioGrafico log: listaLocalitaOrarioGrafico) {
			VisualizzazioneTipoDiLocalita vtl = getVisualizzazioneTipoDiLocalita(log.localita.getTipo());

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
		LocalitaOrarioGrafico log2 = null;
		
		// `log2` tracks the previously drawn locality, so the interdistance can be computed
		// between neighbours that are actually drawn.
		if (!listaLocalitaOrarioGrafico.isEmpty()) {
			log2 = listaLocalitaOrarioGrafico.getFirst();
		}

		int metaA = fm.getAscent()/2;
		
		// Adesso disegno le identificazioni delle localita grafiche
		Rectangle2D.Double rettangoloMargineMetaLinea = new Rectangle2D.Double(rettangoloMargineLinee.x,rettangoloMargineLinee.y - metaA,rettangoloMargineLinee.width,rettangoloMargineLinee.height + 3 * metaA);
		
		for (LocalitaOrarioGrafico log: listaLocalitaOrarioGrafico) {
			VisualizzazioneTipoDiLocalita vtl = getVisualizzazioneTipoDiLocalita(log.localita.getTipo());

			if (vtl != null && vtl.getTipoLinea() != TipoLineaOrarioGrafico.NONE && !modalitaNascondiStazioni.isNascondiLinee()) {
				double yVera = mapYCorretteLocalita.get(log.localita.getID());
				
				Stroke sOld = g2.getStroke();
				g2.setStroke(vtl.getTipoLinea().getStroke());
				g2.drawLine((int) rettangoloContenutoLocal.x,(int) yVera, (int) (rettangoloContenutoLocal.x + rettangoloContenutoLocal.width),(int) yVera);
				g2.setStroke(sOld);
				
				// The locality is drawn at a local origin, and the translation is undone right
				// after.
				g2.translate((int) rettangoloContenutoLocal.x,yVera);
				log.disegna(g2,StatoDisegno.STANDARD);
				g2.translate(-(int) rettangoloContenutoLocal.x,-yVera);
				
				g2.setClip(rettangoloMargineMetaLinea);
				
				if (mostraKmPoints) {
					int km = getKmPointLocalita(log.localita.getID());
					FontMetrics fM = g2.getFontMetrics();
					String kmS = decimalFormatDistanze.format(km/1000d);
					int lar = fM.stringWidth(kmS);
					// The km value is right-aligned 4 px left of the content and converted from
					// metres, so 12345 is shown as "12.3".
					scriviStringa(g2, kmS, (int) rettangoloContenutoLocal.x - lar - 4,(int) yVera + fM.getAscent()/2);
				} else if (mostraInterdistanze) {
					g2.setColor(COLORE_LINEE_INTERDISTANZE);
					g2.drawLine((int) rettangoloContenutoLocal.x - 20,(int) Math.round(yVera), (int) rettangoloContenutoLocal.x,(int) Math.round(yVera));
					double hbl = log.getAltezzaTempoReale();
					g2.drawLine((int) rettangoloContenutoLocal.x - 20,(int) Math.round(yVera + hbl), (int) rettangoloContenutoLocal.x,(int) Math.round(yVera + hbl));
					g2.setColor(COLORE_STRUTTURA);
					if (log != log2) {
						FontMetrics fM = g2.getFontMetrics();
						String kmS = decimalFormatDistanze.format(getInterdistanza(log2.localita.getID(), log.localita.getID()) / 1000d);
						int lar = fM.stringWidth(kmS);
						// The interdistance label is placed halfway between the two locality
						// lines.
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
			// Collections are painted in descending name order, so trains in lower-sorted
			// collections are painted later and end up on top.
			for (List<TrenoOrarioGrafico> ltog: treniPerCollezione.descendingMap().values()) {
				for (TrenoOrarioGrafico tog: ltog) {					
					boolean evidenziato = getOggettiHover().contains(tog);
					
					if (!evidenziato) {
						for (GraphicObject o: getOggettiHover()) {
							// A train is also highlighted when any hovered multi-train element
							// includes it.
							if (o instanceof ElementoGraficoTreniMultipli) {
								ElementoGraficoTreniMultipli eg = (ElementoGraficoTreniMultipli) o;
								if (eg.getSetIdTreno().contains(tog.idTreno)) {
									evidenziato = true;
									break;
								}
							}
						}
					}
								
					tog.disegna(g2, getOggettiSelezionati().contains(tog) ? StatoDisegno.SELEZIONATO : evidenziato ? StatoDisegno.EVIDENZIATO : StatoDisegno.STANDARD);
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
			if (visualizzazioneEtichettaTreno.isVisibile()) {
				for (Map.Entry<String,Point2D.Double> m: mapDescrittorePunto.entrySet()) {
					EtichettaTrenoOrarioGrafico eZ = mapDescrittoreEtichetta.get(m.getKey());
					// For non-horizontal labels the angle map must hold an entry for each
					// descriptor, or unboxing throws.
					preparaEtichettaTreno(g2,eZ,(posizioneEtichettaTreno.equals(PosizioneEtichettaTreno.ORIZZONTALE) ? 0d : (double) mapEtichettaAngolo.get(m.getKey())),m.getValue());
					if (eZ != null && eZ.isVisibile() && visualizzazioneEtichettaTreno.isSempre()) {
						eZ.disegna(g2,StatoDisegno.STANDARD);
					}					
				}
			}

		}
		
		g2.setClip(clip2);

		disegnaAllaFine(g2, mapYCorretteLocalita);
		g2.setClip(clipOriginale);
		g2.setColor(coloreOriginaleGrafica);
		// The layer transform is restored last, because the paint started from `at` and callers
		// expect it back.
		g2.setTransform(at);	
	}
	
}
