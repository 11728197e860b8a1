package com.cymelia.orarioGrafico;

import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.localita.StationStop;
import com.cymelia.events.TrenoFareListener;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiProgressivaLocalitaLinea;
import com.cymelia.strutture.IDatiArco.UsoArco;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JPopupMenu;

/**
 * Parte principale del contenuto del grafico orario
 */

public class LayerContenutoOrarioGrafico extends GraphicLayer implements TrenoScheduleListener {
	
	/** Layer grafico principale */
	protected LayerOrarioGrafico layerOrarioGrafico;
	
	/** Lista archi diretti */
	private LinkedList<Integer> listaArchiDiretti;
	
	/** Lista archi inversi */
	private LinkedList<Integer> listaArchiInversi;
	
	/** Mappa di tutti gli archi */
	private Map<Integer, DatiArco> mapArchi;
	
	/** Lista di tutte le località del grafico orario (con o senza etichette)  */
	protected LinkedList<LocalitaOrarioGrafico> listaLocalitaOrarioGrafico;
	
	/** Km points di ciascuna località */
	private LinkedList<Integer> listaKmPointsLocalita;
	
	/** Passaggi dei treni sugli archi */
	private TreeSet<StationStop> percorsi;
	
	/** Mappa delle località del grafico orario per ID */
	private Map<Integer, LocalitaOrarioGrafico> mapLocalitaOrarioGrafico;
	
	/** Tipo di codice passato agli editor */
	private IDatiTipoCodice tipoCodice = null;
	
	/** Interfaccia di accesso ai dati dell'orario */
	protected TimetableInterface interfacciaOrario;
	
	/** Collega ogni descrittore alla corrispondente etichetta */
	private Map<String, EtichettaTrenoOrarioGrafico> mapDescrittoreEtichetta;
	
	/** Rettangolo dell'area del contenuto */
	Rectangle2D.Double rettangoloContenuto = null;
	
	private boolean forzaZoomDueAssi = true;
	
	/** Larghezza dei km points (null se da ricalcolare) */
	private Double larghezzaKmPoints;
	
	/** Treni del grafico orario per identificativo */
	private Map<TrenoRiferimento, TrenoOrarioGrafico> mapTrenoOrarioGrafico = new HashMap<>();
	
	/** Raggruppamento dei treni per collezione */
	private TreeMap<String, List<TrenoOrarioGrafico>> treniPerCollezione = new TreeMap<>();
	
	/** Larghezza dei nomi delle località (null se da ricalcolare) */
	private Double larghezzaNomiLocalita = null;
	
	/** Layout completo di ciascuna località (azzerato al cambio degli archi) */
	private Map<Integer, Boolean> mapLocalitaLayoutCompleto;
	
	/** Posizione dei binari dritte per località e arco (azzerata al cambio degli archi) */
	private Map<Integer, Map<Integer, Integer>> mapLocalitaArchiPosizioneBinariDritte;
	
	/** Se vale false, i treni non vengono disegnati in hover o selezionati */
	protected boolean disegnaPianificato = true;
	
	/** Disabilita l'evento di selezione dei treni durante la selezione di un'area */
	private boolean disabilitaEventoSelezione = false;
	
	/** Treni selezionati */
	private Set<TrenoRiferimento> treniSelezionati = new HashSet<TrenoRiferimento>();
	
	/** Se vale true visualizza i km point della linea di ciascun arco, altrimenti la distanza cumulativa */
	private boolean mostraKmPointsComeValoriAssoluti = true;
	
	@Override
	public boolean clickSinistro(MouseEvent e) {
		
		//Se ho premuto su un'etichetta, collassa / espandi i treni
		for (GraphicObject oggetto : getOggettiHover()) if (oggetto instanceof EtichettaLocalitaOrarioGrafico) {
			
			EtichettaLocalitaOrarioGrafico etichetta = (EtichettaLocalitaOrarioGrafico)oggetto;
			
			//Aggiorno riferimento diretto all'oggetto
			LocalitaOrarioGrafico localitaOrarioGrafico = mapLocalitaOrarioGrafico.get(etichetta.localita.getID());
			
			//Non collassabile?
			if (!etichetta.localita.getTipo().isStazione()) continue;
			
			//Collassa/Espandi
			localitaOrarioGrafico.setCollapsed(!localitaOrarioGrafico.isCollapsed());
			
			// The state is toggled first, so the animation target is 0 when the location collapses
			// and the maximum height when it expands.
			localitaOrarioGraficoAnimata = localitaOrarioGrafico;
			
			//Interrompe il collasso/espansione di questa località se presente
			if (animator != null && animator.log.localita.getID() == etichetta.localita.getID()) {
				animator.close();
			}
			
			//Avvia l'animazione
			animator = new Animator(this, localitaOrarioGraficoAnimata);
			animator.avvia(localitaOrarioGrafico.isCollapsed() ? 0.0 : localitaOrarioGraficoAnimata.getAltezzaMassima());
			
			//Ricostruisci l'area dello scroll
			aggiornaTraslazioneMassimaEMinima(rettangoloContenuto);
			
			// Only the first collapsible label under the cursor is handled. Labels of non-station
			// locations are skipped, and the click passes on to the base class.
			return true;
			
		}
		
		return super.clickSinistro(e);
		
	}
	
	@Override
	public boolean clickDestro(MouseEvent e) {
		
		if (!getOggettiHover().isEmpty()) {
			
			// Priority when choosing: a location or arc selector wins only with shift pressed, and
			// arrival and departure stops are excluded. Otherwise the first object found is kept,
			// a location label overrides it, and a train replaces anything except a label.
			GraphicObject oggettoDaMostrare = null;
			
			for (GraphicObject oggetto : getOggettiHover()) {
				
				//Selettore (l'arrivo e la partenza non sono cliccabili, ma non sono nemmeno selezionabili)
				if (oggetto instanceof SelettoreLocalitaOrarioGrafico) {
					
					//Se shift non è premuto, salta
					if (!pannelloGrafico.isShiftDown()) continue;
					
					//Salvo l'oggetto
					SelettoreLocalitaOrarioGrafico selettoreLocalitaOrarioGrafico = ((SelettoreLocalitaOrarioGrafico)oggetto);
					
					//Se è arrivo o partenza, salta
					if (selettoreLocalitaOrarioGrafico.dp.tipoPassaggio == TipoPassaggio.ARRIVO || selettoreLocalitaOrarioGrafico.dp.tipoPassaggio == TipoPassaggio.PARTENZA) continue;
					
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
					
					oggettoDaMostrare = oggetto;
					
					//E' una località? esci dal ciclo per mostrare questa
					if (oggetto instanceof SelettoreLocalitaOrarioGrafico) break;
					
					continue;
					
				}
				
				//Un'etichetta località ha la precedenza
				if (oggetto instanceof EtichettaLocalitaOrarioGrafico) {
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
				
				SelettoreLocalitaOrarioGrafico selettore = (SelettoreLocalitaOrarioGrafico)oggettoDaMostrare;
				
				//Se il selettore fa parte di una famiglia, ed essa non è un treno singolo, e non è editabile, non mostrare l'editor
				if (!selettore.dp.treno.isTrenoSingolo() && isPassaggioFamigliaNonEditabile(selettore.dp.treno.getIDFamiglia(), selettore.dp.indicePassaggio)) {
					
					return false;
					
				}
				
				//Passaggio selezionato
				int passaggioSelezionato = selettore.dp.indicePassaggio - 1;
				
				List<DatiPercorsoLocalita> percorso = interfacciaOrario.getOrari().getPercorso(selettore.dp.treno);
				
				//Se il passaggio in questione è interpolato, chiedi se eliminare l'interpolazione
				if (percorso.get(passaggioSelezionato).orarioInterpolato && Dialogs.askYesNo(pannelloGrafico, layerOrarioGrafico.orarioGraficoBase.testi.getString("LayerContenutoOrarioGrafico.togliereInterpolazione"), layerOrarioGrafico.orarioGraficoBase.testi.getString("LayerContenutoOrarioGrafico.warningInterpolato"), 10) != 11) {
					
					return false;
					
				}
				
				GraphicalStopTimeEditor editor = new GraphicalStopTimeEditor(pannelloGrafico.trenoBase, selettore.dp.treno, selettore.dp.indicePassaggio, tipoCodice);
				editor.setVisible(true);
				
				return true;
				
			} else if (oggettoDaMostrare instanceof SelettoreArcoOrarioGrafico) {
				
				SelettoreArcoOrarioGrafico selettore = (SelettoreArcoOrarioGrafico)oggettoDaMostrare;
				
				//Se il selettore fa parte di una famiglia, ed essa non è un treno singolo, e non è editabile, non mostrare l'editor
				if (!selettore.dpPrec.treno.isTrenoSingolo() && (isPassaggioFamigliaNonEditabile(selettore.dpPrec.treno.getIDFamiglia(), selettore.dpPrec.indicePassaggio) || isPassaggioFamigliaNonEditabile(selettore.dpSucc.treno.getIDFamiglia(), selettore.dpSucc.indicePassaggio))) {
					
					return false;
					
				}
				
				GraphicalRunningTimeEditor editor = new GraphicalRunningTimeEditor(pannelloGrafico.trenoBase, selettore.dpPrec.treno, selettore.dpPrec.indicePassaggio, tipoCodice);
				editor.setVisible(true);
				
				return true;
				
			}
			
		}
		
		return super.clickDestro(e);
		
	}
	
	/** Verifica se il passaggio indicato sia editabile
	 * @param passaggioSelezionato passaggio da verificare */
	private boolean isPassaggioFamigliaNonEditabile(int idFamiglia, int passaggioSelezionato) {
		
		Set<Integer> passaggiFamiglia = interfacciaOrario.getFamiglie().getPassaggiFamiglia(idFamiglia);
		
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
				
				Dialogs.showMessageWithType(pannelloGrafico, layerOrarioGrafico.orarioGraficoBase.testi.getString("LayerContenutoOrarioGrafico.lockedTimetable"), layerOrarioGrafico.orarioGraficoBase.testi.getString("LayerContenutoOrarioGrafico.error"), 2);
				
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
				
				// With disegnaPianificato set to false, highlighted and selected trains are
				// skipped completely, together with their labels.
				if (!disegnaPianificato) continue;
				
				g.setClip(areaContenutoRistretta);
				
			}
			
			// Circulated train labels are not drawn in the highlighted state.
			if (!(oggetto instanceof EtichettaTrenoOrarioGraficoCircolato)) oggetto.disegna(g, LabelState.EVIDENZIATO);
			
			if (oggetto instanceof TrenoOrarioGrafico) {
				
				// The clip is restored right after drawing the train, so its labels can be drawn
				// outside the content area.
				g.setClip(clip);
				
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
				
				// Related labels are drawn only in on-mouse-over mode, and only when they are
				// mapped and visible.
				if (visualizzazioneEtichettaTreno.isOnMouseOver()) {
					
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
			
			// Only visible location types are hit-tested, and none at all when labels are hidden.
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
					
					listaOggetti.add(mapTrenoOrarioGrafico.get(etichettaTrenoOrarioGrafico.idTreno));
					
					//Salva oggetti in hover
					setOggettiHover(listaOggetti);
					
					return listaOggetti;
					
				}
				
			}
			
		}
		
		//Cerca nei treni piu' selettori delle località e degli archi
		if (rettangoloContenuto != null && rettangoloContenuto.contains(getPosizioneHoverCursore())) {
			
			for (List<TrenoOrarioGrafico> listaTrenoOrarioGrafico : treniPerCollezione.values()) {
				
				for (TrenoOrarioGrafico trenoOrarioGrafico : listaTrenoOrarioGrafico) {
					
					//Cerca selettori
					for (SelettoreLocalitaOrarioGrafico selettoreLocalitaOrarioGrafico : trenoOrarioGrafico.selettoriLocalita.values()) {
						
						if (selettoreLocalitaOrarioGrafico.contienePunto(getPosizioneHoverCursore(), false)) {
							
							// A selector hit adds the selector and its train together. The set
							// removes duplicates.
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
						
						// The first train under the cursor ends the search, so trains in later
						// collections are not looked at.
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
		
		return listaOggetti;
		
	}
	
	@Override
	public Collection<GraphicObject> selezionaArea(Rectangle2D.Double rettangolo, boolean improvvisa) {
		
		//Disabilita l'evento di selezione durante la selezione dell'area
		disabilitaEventoSelezione = true;
		
		//Seleziona i treni se il rettangolo del grafico e del treno si intersecano
		for (TrenoOrarioGrafico trenoOrarioGrafico : mapTrenoOrarioGrafico.values()) if (trenoOrarioGrafico.intersecaRettangolo(rettangolo)) addOggettoSelezionato(trenoOrarioGrafico);
		
		//Notifica i treni selezionati
		pannelloGrafico.trenoBase.gestoreEventi.notifica(TrenoScheduleListener.class, treniSelezionati);
		
		//Riabilita l'evento di selezione
		disabilitaEventoSelezione = false;
		
		//Notifica gli archi dei treni selezionati
		definisciArchiSelezionati();
		
		//Ritorna gli oggetti
		return getOggettiSelezionati();
		
	}
	
	private void definisciArchiSelezionati() {
		
		Set archi = new HashSet<>();
		
		// Every selected train is checked against every pass in percorsi. Passes with no arc are
		// ignored, and the set removes repeated arcs.
		for (TrenoRiferimento trenoRiferimento : treniSelezionati) for (StationStop fare: this.percorsi) {
			
			if (fare.train.equals(trenoRiferimento) && fare.arc != null) archi.add(fare.arc);
			
		}
		
		pannelloGrafico.trenoBase.gestoreEventi.notifica(TrenoFareListener.class, archi);
		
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
			// The layout caches are set to null so that they are rebuilt for the new arcs.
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
		Map<Integer, IDatiLocalita> mapLocalita = interfacciaOrario.getInfrastruttura().getMapLocalita();
		
		//Aggiungo la prima localita
		listaLocalitaOrarioGrafico.addLast(new LocalitaOrarioGrafico(this, mapLocalita.get(mapArchi.get(listaArchiDiretti.getFirst()).idLocalitaProvenienza)));
		// Locations are keyed by ID, so a location seen twice on the route keeps only the last
		// instance in the map, while the list keeps both.
		mapLocalitaOrarioGrafico.put(listaLocalitaOrarioGrafico.getLast().localita.getID(), listaLocalitaOrarioGrafico.getLast());
		
		//Per ogni arco presente in lista di archi
		for (int idArco : listaArchiDiretti) {
			
			//Aggiungi la localita di destinazione dell'arco in lista e in mappa
			listaLocalitaOrarioGrafico.addLast(new LocalitaOrarioGrafico(this, mapLocalita.get(mapArchi.get(idArco).idLocalitaDestinazione)));
			mapLocalitaOrarioGrafico.put(listaLocalitaOrarioGrafico.getLast().localita.getID(), listaLocalitaOrarioGrafico.getLast());
			
		}
		
		//Resetta larghezze
		larghezzaKmPoints = null;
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
				DatiArco datiArco = (DatiArco) interfacciaOrario.getInfrastruttura().getMapArchi().get(idArco);
				
				//E' un arco senza linea? aggiungi null e salta
				if (datiArco.idLinea == null) {
					
					// An arc with no line adds null in place of its destination's mileage, so the
					// indices stay aligned with listaLocalitaOrarioGrafico. If the first arc has
					// no line, no starting value is added and the list shifts by one.
					listaKmPointsLocalita.add(null);
					
					continue;
					
				}
				
				//Cache iniziale non ha la linea in questione
				if (!mapCacheProgressive.containsKey(datiArco.idLinea)) mapCacheProgressive.put(datiArco.idLinea, interfacciaOrario.getInfrastruttura().getProgressiveLinea(datiArco.idLinea));
				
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
	
	/** Modalità con cui nascondere le stazioni */
	private ModalitaNascondiStazioni modalitaNascondiStazioni = ModalitaNascondiStazioni.NESSUNO;
	
	/** Quando visualizzare le etichette dei treni */
	protected VisualizzazioneEtichettaTreno visualizzazioneEtichettaTreno = VisualizzazioneEtichettaTreno.ONMOUSEOVER;
	
	/** Località di cui è in corso l'animazione di collasso/espansione */
	private LocalitaOrarioGrafico localitaOrarioGraficoAnimata = null;
	
	/** Oggetto che gestisce la fase di animazione delle varie località.*/
	private Animator animator;
	
	/** Descrittori delle etichette di ciascun treno */
	private Map<TrenoRiferimento, Set<String>> mapTrenoDescrittori = new HashMap<>();
	
}
