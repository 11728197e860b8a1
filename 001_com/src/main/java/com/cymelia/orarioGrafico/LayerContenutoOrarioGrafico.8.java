package com.cymelia.orarioGrafico;

import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.database.TimetableInterface;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.occupazioneBinari.TrainNumberFormat;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Layer che disegna il contenuto dell'orario grafico.
 */
public class LayerContenutoOrarioGrafico extends GraphicLayer implements TrenoScheduleListener {
		
	/**
	 * Length in drawing units of the entering/exiting stubs, horizontally (X) and vertically (Y).
	 */
	private static double LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_X = 10;
	private static double LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y = 6;
	
	// Riferimento al LayerOrarioGrafico
	protected LayerOrarioGrafico layerOrarioGrafico;
	
	// Riferimento all'interfaccia dei treni
	protected InterfacciaTreni interfacciaTreni;

	// Riferimento all'interfaccia degli orari
	protected TimetableInterface interfacciaOrario;
	
	// Mappa che associa gli ID delle località con i relativi oggetti LocalitaOrarioGrafico
	private Map<Integer, LocalitaOrarioGrafico> mapLocalitaOrarioGrafico;

	// Mappa che associa gli ID dei treni ai relativi oggetti TrenoOrarioGrafico
	private Map<TrenoRiferimento, TrenoOrarioGrafico> mapTrenoOrarioGrafico =
		new HashMap<TrenoRiferimento, TrenoOrarioGrafico>();
	
	// Colori per i tempi di sosta e percorrenza
	private Color COLORE_TDP_ADD = new Color(255, 225, 0, 255);
	/**
	 * The NEGATIVE colours are used when the corresponding travel time is less than zero.
	 */
	private Color COLORE_TDP_ADD_NEGATIVE = new Color(255, 104, 0, 255);
	private Color COLORE_TDP_SUP = Color.GREEN.darker();
	private Color COLORE_TDP_SUP_NEGATIVE = Color.RED;
	private Color COLORE_TDP_ULT = Color.BLUE;
	private Color COLORE_TDP_ULT_NEGATIVE = new Color(255, 0, 170, 255);
	private Color COLORE_TDS_ADD = new Color(245, 211, 40, 255);
	private Color COLORE_TDS_SUP = new Color(46, 150, 65, 255);
	
	// Mappa che associa gli id dei treni ai descrittori delle loro etichette grafiche
	private Map<String, EtichettaTrenoOrarioGrafico> mapDescrittoreEtichetta;
	
	// Larghezza dei nomi delle stazioni
	private Double larghezzaNomiLocalita = null;
	
	// Set di binari sui quali poter creare l'animazione del cambio
	private Collection<Integer> setIdBinariPermessi = new HashSet<Integer>();
	
	// Modalita' nascondi stazioni
	private ModalitaNascondiStazioni modalitaNascondiStazioni =
		ModalitaNascondiStazioni.NESSUNO;
	
	// Gradini di occupazione
	private TreeSet<ElementoBlocco> gradiniOccupazione;
	
	// Traccia
	private List<ElementoPunto> traccia;
	
	// Conflitti
	private List<ElementoCerchio> conflitti;
	
	// larghezza massima usata per visualizzare kmPoints
	private Double larghezzaKmPoints;
	
	private boolean disegnaOreArrivoPartenza;

	// utilizza diversi colori di tratto in funzione del tipo di arco
	private boolean usaColoriTipoDiArcoCustom = false;
	
	// flag che indica se mostrare i tempi di sosta e di percorrenza
	private boolean mostraTempiSostaEPercorrenza = false;
		
	// spessore fisso dei treni pianificati
	private Float spessorePianificatoFisso = null;

	// flag che indica se il filtro treni e' attivo
	private boolean isFiltroTreniAttivo = false;
	
	// Istanza di TrainNumberFormat
	protected TrainNumberFormat tnf = TrainNumberFormat.COMPLETE;
	
	// Separatore usato nella formattazione del numero treno
	protected String separatoreNumeroTreno = "";

	/**
	 * Funzione che permette di aggiungere una gambetta ad un path.
	 * 
	 * @param gp path al quale aggiungere la 'gambetta' in funzione di basso/alto
	 * @param alto
	 * @param inizio
	 */
	private void aggiungiGambettaUscenteAPath(GeneralPath gp, boolean alto, Point2D inizio) {
		// Start the stub at the outer end, 10 units right of the start point and 6 units above it
		// if alto, below it otherwise. Screen y grows downward, so "above" means a negative
		// offset. The line then comes back to inizio, so the stub ends on the train line.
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
		// A null set means no filter is active, so every track is allowed. An empty set is
		// different: it allows no track.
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
		// The collection is stored by reference, so later changes made by the caller to it affect
		// isBinarioPermesso.
		this.setIdBinariPermessi = setIdBinariPermessi;
		
		// Aggiorniamo l'altezza massima di tutte le stazioni
		for (LocalitaOrarioGrafico localitaOrarioGrafico : mapLocalitaOrarioGrafico.values()) {
			if (localitaOrarioGrafico.localita.getTipo().isStazione()) {
				// Expanded stations first record their current maximum height as the starting
				// height. After the maximum is recomputed, the animation then runs from the old
				// height to the new one. Collapsed stations only get the maximum updated, with no
				// animation.
				if (!localitaOrarioGrafico.isCollapsed()) {
					localitaOrarioGrafico.setAltezzaTempoReale(localitaOrarioGrafico.getAltezzaMassima());
				}
				localitaOrarioGrafico.aggiornaAltezzaMassima();
				if (!localitaOrarioGrafico.isCollapsed()) {
					new Animator(localitaOrarioGrafico).avvia(localitaOrarioGrafico.getAltezzaMassima());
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
		// Labels are reformatted only when there is a format and labels already exist. A null
		// format is still stored.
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
		// Existing labels are rebuilt with the new separator only when a format is set.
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
			return;
		}
		
		// All three times default to 0, which means that band is not drawn.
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
			// path.get(passage-2) is the route element before this stop, the one that carries the
			// arc leading in. An element without arc data produces no drawing.
			if (datiArco.datiPercorsoArco == null) {
				return;
			}
			pt_add = datiArco.datiPercorsoArco.tempoPercorrenzaAddizionale == null ? 0 : datiArco.datiPercorsoArco.tempoPercorrenzaAddizionale.intValue();
			pt_sup = datiArco.datiPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : datiArco.datiPercorsoArco.tempoPercorrenzaSupplementare.intValue();
			pt_ult = datiArco.datiPercorsoArco.tempoPercorrenzaUlteriore == null ? 0 : datiArco.datiPercorsoArco.tempoPercorrenzaUlteriore.intValue();
		} else {
			// Nel caso invece di treno di famiglia...
			DatiFamigliaPercorsoLocalita despl = null;
			
			if (fc.train.getProgressivaTrenoFamiglia() != null) {
				// Se abbiamo un treno con progressiva...
				int deltaProgressiva = 0;
				// deltaProgressiva is the gap between the family route's own passage number at the
				// first entry for this station and the train's passage. It lets the train's
				// passage be mapped onto the family route.
				for (DatiFamigliaPercorsoLocalita dfpl :
					interfacciaOrario.getGestoreFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia())) {
					if (dfpl.idLocalita == fc.station) {
						deltaProgressiva = dfpl.passaggio - fc.passage;
						break;
					}
				}
				
				// If the shifted index would fall before the start of the family route, this is
				// the first station and nothing is drawn.
				if (fc.passage-2-deltaProgressiva < 0) {
					// Se siamo alla prima stazione non possiamo disegnare i tempi di percorrenza
					return;
				}
				
				if (fc.passage-2+deltaProgressiva < 0) {
					despl = null;
				} else {
					despl = interfacciaOrario.getGestoreFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia()).get(fc.passage-2+deltaProgressiva);
				}
			} else {			
				LinkedList<DatiFamigliaPercorsoLocalita> pathFamiglia =
					interfacciaOrario.getGestoreFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia());
				
				// Cerchiamo il passaggio partendo dal fondo del percorso della famiglia
				int deltaPassaggio = 0;
				// The family route is searched from the end. i counts positions from the tail, so
				// i=1 is the last element. Only the first match from the tail is used.
				for (int i=1; i<=pathFamiglia.size(); i++) {
					if (pathFamiglia.get(pathFamiglia.size()-i).idLocalita == fc.station) {
						deltaPassaggio = i - fc.passage;
						break;
					}
				}
				
				// Indice fuori dal percorso: non c'e' nulla da disegnare
				if (pathFamiglia.size()-fc.passage-deltaPassaggio < 0) {
					return;
				} else if (pathFamiglia.size()-fc.passage-deltaPassaggio >= pathFamiglia.size()) {
					return;
				} else {
					despl = pathFamiglia.get(
						pathFamiglia.size()-fc.passage-deltaPassaggio
					);
				}
			}
			
			// Without the family arc data there are no times and no arc id to scale with.
			if (despl == null || despl.datiFamigliaPercorsoArco == null) {
				// Se il dato dell'arco e' null, ovviamente non possiamo disegnare la cosa
				return;
			}
			
			pt_add = despl.datiFamigliaPercorsoArco == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue();
			// When the family marks the additional time as scaled, the raw value is replaced. The
			// replacement is scaled using the arc's minimum travel time and its length from the
			// infrastructure map.
			if (interfacciaOrario.getGestoreFamiglie().isAddizionaleScalato(despl.idFamiglia)) {
				DatiArco da = interfacciaOrario.getGestoreInfrastruttura().getMappaArchi().get(despl.datiFamigliaPercorsoArco.idArco);
				pt_add = TravelTimeInterpolator.scaleFixedPoint(
					despl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(),
					despl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue(),
					da.lunghezza
				);
			}
			pt_sup = despl.datiFamigliaPercorsoArco == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : despl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue();
			// The same scaling applies to the supplementary time when the family marks it as
			// scaled.
			if (interfacciaOrario.getGestoreFamiglie().isSupplementareScalato(despl.idFamiglia)) {
				DatiArco da = interfacciaOrario.getGestoreInfrastruttura().getMappaArchi().get(despl.datiFamigliaPercorsoArco.idArco);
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
		pt.setLocation(pt.getX(), a2.getY());
		
		Point2D ptt_s = atVoid.transform(new Point2D.Double(getXSecondo(fc.absoluteArrival-pt_ult-pt_sup),0), null);
		ptt_s.setLocation(ptt_s.getX(), a2.getY());
		Point2D ptt_s_a = atVoid.transform(new Point2D.Double(getXSecondo(fc.absoluteArrival-pt_ult-pt_sup-pt_add),0), null);
		ptt_s_a.setLocation(ptt_s_a.getX(), a2.getY());
		
		// Poi cominciamo a disegnare il terzo poligono, ma solo se diverso da 0
		if (pt_ult != 0) {
			// Il poligono sara' composto da punto iniziale, punto finale e pt 
			GeneralPath gp = new GeneralPath();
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
		
		// The caller's colour is restored, so the bands do not change the colour of later drawing.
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

		// Negative or missing dwell times count as 0 and are not drawn.
		int pt_s_p = 0;
		int pt_s_a = 0;
		
		// Nel caso di treno singolo
		if (fc.train.isTrenoSingolo()) {
			// Recuperiamo il path del treno
			LinkedList<DatiPercorsoLocalita> path =
				interfacciaOrario.getGestoreTreni().getPercorso(fc.train);
			
			// Recuperiamo il dato della localita'
			DatiPercorsoLocalita d = path.get(fc.passage-1);
			pt_s_p = d.tempoDiSostaSupplementare != null && d.tempoDiSostaSupplementare >= 0 ? d.tempoDiSostaSupplementare.intValue() : 0;
			pt_s_a = d.tempoDiSostaAddizionale != null && d.tempoDiSostaAddizionale >= 0 ? d.tempoDiSostaAddizionale.intValue() : 0;
		} else if (fc.train.getProgressivaTrenoFamiglia() != null) {
			// Families with a progressive number read the family route directly at passage-1.
			// Families without one read it from the tail at size-passage.
			DatiFamigliaPercorsoLocalita fdpl = interfacciaOrario.getGestoreFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia()).get(fc.passage-1);
			pt_s_p = fdpl.tempoDiSostaSupplementare != null && fdpl.tempoDiSostaSupplementare >= 0 ? fdpl.tempoDiSostaSupplementare.intValue() : 0;
			pt_s_a = fdpl.tempoDiSostaAddizionale != null && fdpl.tempoDiSostaAddizionale >= 0 ? fdpl.tempoDiSostaAddizionale.intValue() : 0;
		} else {
			LinkedList<DatiFamigliaPercorsoLocalita> pathFamiglia =
				interfacciaOrario.getGestoreFamiglie().getPercorsoFamiglia(fc.train.getIDFamiglia());
			
			// Recuperiamo il dato della localita' della famiglia
			DatiFamigliaPercorsoLocalita fdpl = pathFamiglia.get(pathFamiglia.size()-fc.passage);
			pt_s_p = fdpl.tempoDiSostaSupplementare != null && fdpl.tempoDiSostaSupplementare >= 0 ? fdpl.tempoDiSostaSupplementare.intValue() : 0;
			pt_s_a = fdpl.tempoDiSostaAddizionale != null && fdpl.tempoDiSostaAddizionale >= 0 ? fdpl.tempoDiSostaAddizionale.intValue() : 0;
		}

		// Se c'e' il tempo di sosta supplementare...
		if (pt_s_p > 0) {
			// The supplementary dwell is an 18-unit-high band above a1. It ends at the departure
			// time and starts pt_s_p seconds earlier.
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
			// The additional dwell sits immediately before the supplementary one. For example,
			// with departure 1000, supplementary 60 and additional 30, the bands cover 940-1000
			// and 910-940 s.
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
		spessorePianificatoFisso=spessore;
		// The thickness is also pushed to the trains already on the layer. A null value is passed
		// on as it is.
		for (TrenoOrarioGrafico tog : mapTrenoOrarioGrafico.values()) {
			tog.setSpessoreFisso(spessore);
		}
	}
	
	/**
	 * Imposta la modalita'di nascondi stazioni.
	 */
	void setModalitaNascondiStazioni(ModalitaNascondiStazioni n) {
		modalitaNascondiStazioni = n;
		// The cached widths of the km points and station names are cleared so that the next
		// repaint measures them again under the new mode, and the back buffer is invalidated.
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
			// To right-align, the shape is shifted left by its width so that it ends at x. The
			// opposite translation then restores the caller's transform.
			g.translate(x - cs_stringa.getBounds().getWidth(), y);
			g.fill(cs_stringa);
			g.translate(-x + cs_stringa.getBounds().getWidth(), -y);
		} else {
			// The text is drawn by translating to (x, y) and filling the cached glyph shape. The
			// translation is then undone.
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
		// The cache key joins the font description and the text, so the same string in another
		// font gets its own shape.
		String chiave = g.getFont().toString()+"+"+s;
		if (!pannelloGrafico.cacheGrafica.contiene(chiave)) {
			return pannelloGrafico.cacheGrafica.creaShape(s, chiave, g.getFont(), g);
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
		if (gradiniOccupazione == null) {
			this.gradiniOccupazione = null;
		} else {
			// Copying into a TreeSet orders the steps by the ordering of ElementoBlocco. It also
			// drops elements that compare as equal, and it decouples the layer from later changes
			// to the list passed in.
			this.gradiniOccupazione = new TreeSet<ElementoBlocco>(gradiniOccupazione);
		}
	}

	/**
	 * Metodo che setta la traccia.
	 * 
	 * @param traccia
	 */
	void setTraccia(List<ElementoPunto> traccia) {
		// The list is kept by reference and is not copied.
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

}
