package com.cymelia.orarioGrafico;

import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.database.TimetableInterface;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiTipoDiLocalita.TipoDiLocalita;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class LayerContenutoOrarioGrafico extends GraphicLayer implements TrenoScheduleListener{	
	protected LayerOrarioGrafico												layerOrarioGrafico;
	private LinkedList<Integer>													listaArchiDiretti; //ID archi diretti
	private Map<Integer, DatiArco> 												mapArchi; 		//ID arco -- arco
	protected LinkedList<LocalitaOrarioGrafico> 								listaLocalitaOrarioGrafico;	
	
	
	private static double	 		LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_X = 10;
	private static double	 		LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y = 6;
	private static double	 		SEMIINTERDISTANZA_BINARI_A_LATO = 5;
	
	protected static Color			COLORE_STRUTTURA = new Color(60, 60, 60);
	
	protected TimetableInterface 								interfacciaOrario;
	private Map<Integer, Map<Integer,DatiArco>> 				mapLocalitaArchi;	
	private Map<Integer, Map<Integer,DatiArcoLocalita>> 		mapLocalitaArchiLocalita;
	private Map<Integer, PlatformLookup> 						mapMatriciStazione;
	private Map<Integer, Boolean> 								mapLocalitaLayoutCompleto; //località --> presenza posizioni per tutti gli archi
	
	
	private Stroke 													strokeLineeSingole = new BasicStroke(1),
																	strokeLineeMultiple = new BasicStroke(2);
	
	
	private int LARGHEZZA_LOCALITA_BINARI_A_LATO = 22;
	private int ALTEZZA_LOCALITA_BINARI_A_LATO = 12;
	private int LUNGHEZZA_BINARI_A_LATO = 8;
	
	/**
	 * Collects the positions of the other arcs that enter this località on the same side as
	 * idLinea. Assumes the layout is complete, since every arc id, idLinea included, is looked up
	 * in mapLocalitaArchiLocalita without a null check.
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
	 * Same as the incoming version, but for arcs that leave the località; an arc is picked by its
	 * origin rather than its destination.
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
	
	private void disegnaLinee(Graphics2D g, boolean sinistra, boolean sopra, boolean multiplo, 
			double x, double y) {
		//ogni lato semiarco
		Stroke stroke = g.getStroke();
		if (multiplo){
			g.setStroke(strokeLineeMultiple);
		} else {
			g.setStroke(strokeLineeSingole);			
		}

		// The arc's bounding box starts 6 px from the centre, to the right of it or, on the left
		// side, 6+12 px to the left. Raising it by the arc height when sopra puts it above y.
		double xInizio  = x + (sinistra ? (-DISTANZA_LINEE_A_LATO_DA_CENTRO_X-LARGHEZZA_ARCO_LINEE_A_LATO) : DISTANZA_LINEE_A_LATO_DA_CENTRO_X);
		double yInizio = y + (sopra ? -ALTEZZA_ARCO_LINEE_A_LATO : 0);
		double angoloInizioRadianti, angoloArcoRadianti;
		
		
		// Each start angle and sweep pair draws a 60° arc that bends toward the località. drawArc
		// takes degrees with counter-clockwise as positive, hence the conversion and the
		// truncation to int.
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

	private void disegnaBinariInStazione(Graphics2D g, int idLocalita,
			double x, double y) {
		if (interfacciaOrario.getDatiOrario().getLocalita().get(idLocalita).getTipo().getTipo() == TipoDiLocalita.STA &&
				interfacciaOrario.getDatiOrario().getBinari(idLocalita) != null){
			int numeroBinari = interfacciaOrario.getDatiOrario().getBinari(idLocalita).size();
			int xRound = (int)Math.round(x);
			// Integer division on the box width: 22/4=5 and 22/2=11, so x1 is 6 px left of centre.
			int x1 = xRound + (int)(LARGHEZZA_LOCALITA_BINARI_A_LATO / 4) - (int)(LARGHEZZA_LOCALITA_BINARI_A_LATO / 2);
			int x2 = xRound + (int)(3*LARGHEZZA_LOCALITA_BINARI_A_LATO / 4) - (int)(LARGHEZZA_LOCALITA_BINARI_A_LATO / 2)+1;
			int yRound = (int)Math.round(y);
			Color colore = g.getColor();
			g.setColor(Color.black);
			// One track or three or more draw a centre line. Two draw a pair of lines inset by 2
			// px. Three or more add outer lines at a quarter and three quarters of the width. With
			// width 22 and x=100, x1=94 and x2=106.
			if (numeroBinari == 1 || numeroBinari >= 3){
				g.drawLine(xRound, yRound - (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2, xRound, yRound + (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2);
			}
			if (numeroBinari == 2){
				g.drawLine(x1 + 2, yRound - (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2, x1 + 2, yRound + (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2);
				g.drawLine(x2-2, yRound - (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2, x2-2, yRound + (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2);
			} else if (numeroBinari >= 3){
				g.drawLine(x1, yRound - (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2, x1, yRound + (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2);
				g.drawLine(x2, yRound - (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2, x2, yRound + (int)ALTEZZA_LOCALITA_BINARI_A_LATO/2);				
			}
			g.setColor(colore);
		}
		
	}

	/**
	 * Draws one box per località at column x: first the origin of the first direct arc, then the
	 * destination of each direct arc in order. This assumes the list forms a chain, so the
	 * località set is covered once. Every id must have a y in mapLocalitaY.
	 */
	private void disegnaSfondoBinariALato(Graphics2D g, Map<Integer, Double> mapLocalitaY,
			double x) {
		if (listaArchiDiretti.isEmpty()){
			return;
		}
		DatiArco arcoPrimo = mapArchi.get(listaArchiDiretti.getFirst());
		IDatiTipoDiLocalita tipoLocalita = interfacciaOrario.getDatiOrario().getLocalita().get(arcoPrimo.idLocalitaProvenienza).getTipo();
		boolean layoutCompleto = isLayoutCompleto(arcoPrimo.idLocalitaProvenienza);
		// Stations and junctions get a white box; any other kind gets the background colour. A
		// complete station with no straight route, or an incomplete layout, is first filled with a
		// warning colour. That fill is then painted over by the white fill below, since both use
		// the same rectangle.
		if (tipoLocalita.isStazione() || tipoLocalita.isBivio()){
			if (layoutCompleto && tipoLocalita.isStazione()){
				if (getPosizioneDritta(arcoPrimo.idLocalitaProvenienza, arcoPrimo.idArco) == null){
					Color backup = g.getColor();
					g.setColor(COLORE_STAZIONE_SENZA_DRITTA);
					g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
							(int)(mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
							(int)LARGHEZZA_LOCALITA_BINARI_A_LATO,
							(int)ALTEZZA_LOCALITA_BINARI_A_LATO);		
					g.setColor(backup);
				}
			} else if (!layoutCompleto){
				Color backup = g.getColor();
				g.setColor(COLORE_LOCALITA_LAYOUT_INCOMPLETO);
				g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
						(int)(mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
						(int)LARGHEZZA_LOCALITA_BINARI_A_LATO,
						(int)ALTEZZA_LOCALITA_BINARI_A_LATO);		
				g.setColor(backup);
			}
			g.setColor(Color.white);
		} else {
			g.setColor(layerOrarioGrafico.COLORE_BACKGROUND_NOISE);
		}		

		g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
				(int)(mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
				(int)LARGHEZZA_LOCALITA_BINARI_A_LATO,
				(int)ALTEZZA_LOCALITA_BINARI_A_LATO);
		g.setColor(COLORE_STRUTTURA);
		g.drawRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
				(int)(mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
				(int)LARGHEZZA_LOCALITA_BINARI_A_LATO,
				(int)ALTEZZA_LOCALITA_BINARI_A_LATO);
		disegnaBinariInStazione(g, arcoPrimo.idLocalitaProvenienza, x,
				mapLocalitaY.get(arcoPrimo.idLocalitaProvenienza));		
		
		
		for (int idArco : this.listaArchiDiretti){
			DatiArco datiArco = mapArchi.get(idArco);
			tipoLocalita = interfacciaOrario.getDatiOrario().getLocalita().get(datiArco.idLocalitaDestinazione).getTipo();
			layoutCompleto = isLayoutCompleto(datiArco.idLocalitaDestinazione);
			if (tipoLocalita.isStazione() || tipoLocalita.isBivio()){
				if (layoutCompleto && tipoLocalita.isStazione()){
					if (getPosizioneDritta(datiArco.idLocalitaDestinazione, datiArco.idArco) == null){
						Color backup = g.getColor();
						g.setColor(COLORE_STAZIONE_SENZA_DRITTA);
						g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
								(int)(mapLocalitaY.get(datiArco.idLocalitaDestinazione)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
								(int)LARGHEZZA_LOCALITA_BINARI_A_LATO,
								(int)ALTEZZA_LOCALITA_BINARI_A_LATO);		
						g.setColor(backup);
					}
				} else if (!layoutCompleto){
					Color backup = g.getColor();
					g.setColor(COLORE_LOCALITA_LAYOUT_INCOMPLETO);
					g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
							(int)(mapLocalitaY.get(datiArco.idLocalitaDestinazione)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
							(int)LARGHEZZA_LOCALITA_BINARI_A_LATO,
							(int)ALTEZZA_LOCALITA_BINARI_A_LATO);		
					g.setColor(backup);
				}
				g.setColor(Color.white);
			} else {
				g.setColor(layerOrarioGrafico.COLORE_BACKGROUND_NOISE);
			}		

			
			g.fillRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
					(int)(mapLocalitaY.get(datiArco.idLocalitaDestinazione)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
					(int)LARGHEZZA_LOCALITA_BINARI_A_LATO,
					(int)ALTEZZA_LOCALITA_BINARI_A_LATO);
			g.setColor(COLORE_STRUTTURA);
			g.drawRect((int)(x - LARGHEZZA_LOCALITA_BINARI_A_LATO / 2),
					(int)(mapLocalitaY.get(datiArco.idLocalitaDestinazione)-ALTEZZA_LOCALITA_BINARI_A_LATO / 2),
					(int)LARGHEZZA_LOCALITA_BINARI_A_LATO,
					(int)ALTEZZA_LOCALITA_BINARI_A_LATO);
			disegnaBinariInStazione(g, datiArco.idLocalitaDestinazione, (int)x,
					(int)(double)mapLocalitaY.get(datiArco.idLocalitaDestinazione));		
		}		
	}

	/**
	 * Returns the position of the straight-through track used by idArco at this località, or null
	 * when no straight route is known. The table is built once on first use.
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
	private Map<Integer, Map<Integer, Integer>> mapLocalitaArchiPosizioneBinariDritte;
	/**
	 * Rebuilds the table from scratch: every corridor località gets a map, empty when it has no
	 * straight routes. Each straight route's track is resolved through getBinari to take its
	 * position, so every binario named by a route must exist for that località.
	 */
	private void aggiornaPosizioniBinariDritte() {
		mapLocalitaArchiPosizioneBinariDritte = new HashMap<>();
		for (LocalitaOrarioGrafico localitaOrarioGrafico : listaLocalitaOrarioGrafico){
			int idLocalita = localitaOrarioGrafico.localita.getID();
			mapLocalitaArchiPosizioneBinariDritte.put(idLocalita, new HashMap<Integer, Integer>());
			Set<DatiItinerarioDrittaStazione> setDritte = interfacciaOrario.getDatiOrario().getDritte(idLocalita);
			if (setDritte != null){
				for (DatiItinerarioDrittaStazione dritta : setDritte){
					mapLocalitaArchiPosizioneBinariDritte.get(idLocalita).put(dritta.idArco, 
							((DatiBinario)interfacciaOrario.getDatiOrario().getBinari(localitaOrarioGrafico.localita.getID()).get(dritta.idBinarioStazione)).posizione);
				}						 
			}
		}
				
	}

	/**
	 * Never returns null: a località with no tracks yields an empty map.
	 */
	private Map<Integer, DatiBinario>	getBinariStazione(int idLocalita) {
		Map<Integer,DatiBinario> mapIdPosizioni = interfacciaOrario.getDatiOrario().getBinari(idLocalita);
		if (mapIdPosizioni == null){
			return new HashMap<>();
		} else {
			return mapIdPosizioni;
		}
	}
	
	Set<Integer>	getStazioniCorridoio(){
		Set<Integer> stazioniCorridoio = new HashSet<>();
		for (LocalitaOrarioGrafico localitaOrarioGrafico : listaLocalitaOrarioGrafico){
			if (localitaOrarioGrafico.localita.getTipo().isStazione()){
				stazioniCorridoio.add(localitaOrarioGrafico.localita.getID());
			}
		}
		return stazioniCorridoio;
	}

	boolean isLayoutCompleto(int idLocalita){
		// Built lazily on first use; ricalcolaMapLayoutCompleti reads mapLocalitaArchi, so
		// ricalcolaMapLocalitaArco must have run before the first call.
		if (mapLocalitaLayoutCompleto == null){
			ricalcolaMapLayoutCompleti();
		}
		if (mapLocalitaLayoutCompleto.containsKey(idLocalita)){
			// Throws rather than answering false: a località absent from the corridor list is a
			// caller error, while one that is present always has an entry after
			// ricalcolaMapLayoutCompleti, even when it has no track positions.
			return mapLocalitaLayoutCompleto.get(idLocalita);
		} else {
			throw new IllegalArgumentException("localit\u00e0 " + idLocalita + " non appartenente al corridoio");
		}
	}
	
	/**
	 * Each corridor località gets an entry, possibly empty, so later lookups by id do not return
	 * null. An arc is registered under both of its ends, and only under ends that belong to the
	 * corridor.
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
	 * Only empties the cache; entries are expected to be rebuilt when next needed.
	 */
	void	aggiornaMatriciStazione(){
		mapMatriciStazione.clear();
	}


	/**
	 * A località is complete only when getArchiLocalita gives it a position for exactly the arcs
	 * mapLocalitaArchi links to it: same count and every arc id present. A null result marks it
	 * incomplete and leaves it out of mapLocalitaArchiLocalita.
	 */
	private void ricalcolaMapLayoutCompleti() {
		mapLocalitaLayoutCompleto = new HashMap<>();
		mapLocalitaArchiLocalita = new HashMap<>();
		for (LocalitaOrarioGrafico localitaOrarioGrafico : listaLocalitaOrarioGrafico){
			Map<Integer, DatiArco> mapArchiLocalita = mapLocalitaArchi.get(localitaOrarioGrafico.localita.getID());
			Map<Integer, DatiArcoLocalita> mapArchiLocalitaPosizioni = interfacciaOrario.getDatiOrario().getArchiLocalita(localitaOrarioGrafico.localita.getID());
			if (mapArchiLocalitaPosizioni == null){
				mapLocalitaLayoutCompleto.put(localitaOrarioGrafico.localita.getID(), false);
				continue;
			}
			
			mapLocalitaArchiLocalita.put(localitaOrarioGrafico.localita.getID(), mapArchiLocalitaPosizioni);
			// Comparing sizes first means the key check below only has to test inclusion in one
			// direction; equal sizes plus inclusion imply equal key sets.
			if (mapArchiLocalita.size() != mapArchiLocalitaPosizioni.size()){
				mapLocalitaLayoutCompleto.put(localitaOrarioGrafico.localita.getID(), false);								
				continue;
			}

						
			boolean allInclusionSet = true;
			// The loop does not break, so false may be written more than once; allInclusionSet
			// keeps a later true from overwriting it.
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




	private Color COLORE_STAZIONE_SENZA_DRITTA = new Color(200,200,200);
	private Color COLORE_LOCALITA_LAYOUT_INCOMPLETO = new Color(224,133,135);
	private int ALTEZZA_ARCO_LINEE_A_LATO = 20;
	private int LARGHEZZA_ARCO_LINEE_A_LATO = 12;
	private int DISTANZA_LINEE_A_LATO_DA_CENTRO_X = 6;




	private void disegnaBinario(Graphics2D g, boolean sinistra, boolean multiplo, double x, double y) {
		Stroke stroke = g.getStroke();
		if (multiplo){
			g.setStroke(strokeLineeMultiple);
		} else {
			g.setStroke(strokeLineeSingole);			
		}
		// A short vertical tick 5 px to the left or right of centre, LUNGHEZZA_BINARI_A_LATO tall
		// and centred on y.
		g.drawLine((int)(x + (sinistra ? -SEMIINTERDISTANZA_BINARI_A_LATO : SEMIINTERDISTANZA_BINARI_A_LATO)), (int)(y - LUNGHEZZA_BINARI_A_LATO / 2), 
				(int)(x + (sinistra ? -SEMIINTERDISTANZA_BINARI_A_LATO : SEMIINTERDISTANZA_BINARI_A_LATO)), (int)(y + LUNGHEZZA_BINARI_A_LATO / 2));
		g.setStroke(stroke);
	}


	/**
	 * The segment ends at punto and starts 10 px earlier in x. It starts 6 px above punto when
	 * sinistra and 6 px below otherwise.
	 */
	private void aggiungiGambettaEntranteAPath(GeneralPath path,
			boolean sinistra, Point2D punto) {
		path.moveTo(punto.getX() - LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_X, 
				punto.getY() + (sinistra ? -LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y : LUNGHEZZA_SEGMENTI_TRENI_ENTRANTI_USCENTI_Y));
		path.lineTo(punto.getX(), punto.getY());
	}
	
}
