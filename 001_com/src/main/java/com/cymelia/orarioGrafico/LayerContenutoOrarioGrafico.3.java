package com.cymelia.orarioGrafico;

import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.app.finestre.FinestraFamiglia;
import com.cymelia.app.finestre.FinestraTreno;
import com.cymelia.fondamentali.MatriceStazione;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.LayerGrafico;
import com.cymelia.fondamentali.grafica.OggettoGrafico;
import com.cymelia.orario.InterfacciaOrario;
import com.cymelia.orario.percorso.DatiPercorso;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.orario.treni.IDTreno;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLocalita;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import javax.swing.JFrame;

public class LayerContenutoOrarioGrafico extends LayerGrafico implements TrenoScheduleListener {

	protected LayerOrarioGrafico layerOrarioGrafico;
	protected InterfacciaTreni interfacciaTreni;
	protected PosizioneEtichettaTreno posizioneEtichettaTreno = PosizioneEtichettaTreno.INCLINATA;
	protected VisualizzazioneEtichettaTreno visualizzazioneEtichettaTreno = VisualizzazioneEtichettaTreno.ONMOUSEOVER;

	protected InterfacciaOrario interfacciaOrario;

	private Animator animator;
	private Map<Integer, LocalitaOrarioGrafico> mapLocalitaOrarioGrafico;
	private Map<Integer, DatiArco> mapArchi;
	private Map<Integer, Map<Integer, DatiArcoLocalita>> mapLocalitaArchiLocalita; // idLocalita -> (idArco -> DatiArcoLocalita)
	private Map<Integer, MatriceStazione> mapMatriciStazione; // idStazione -> matrice stazione
	private LinkedList<Integer> listaArchiDiretti;
	private LinkedList<Integer> listaArchiInversi;

	private int shift;

	private DecimalFormat df = new DecimalFormat("00");

	private boolean disabilitaEventoSelezione;
	private Set<IDTreno> treniSelezionati = new HashSet<IDTreno>();

	/**
	 * Matrices are fetched once per station and then reused from the cache.
	 */
	private MatriceStazione getMatriciStazione(int idStazione) {
		if (!mapMatriciStazione.containsKey(idStazione)) {
			mapMatriciStazione.put(idStazione, interfacciaOrario.getInfrastruttura().getMatriceStazione(idStazione));
		}
		return mapMatriciStazione.get(idStazione);
	}

	/**
	 * An unknown collection gives an empty description rather than null.
	 */
	private String getNomeCollezioneTreno(IDTreno idTreno) {
		Integer idCollezione = interfacciaTreni.getCollezioneTreno(idTreno);
		DatiCollezione collezione = interfacciaOrario.getCollezioni().getMapCollezioni().get(idCollezione);
		if (collezione != null) {
			return collezione.descrizione;
		} else {
			return "";
		}
	}

	/**
	 * The selector sits at the x midpoint between arrival and departure. Its y follows the
	 * departure track only when the location is expanded (height over 1), the track is permitted
	 * and every height is known. Otherwise it sits at the midpoint of the two points.
	 */
	private Point2D.Double calculatePosizioneSelettoreLocalita(DatiPercorso dpPrec, Integer binarioPartenza, Double altezzaPrecedenteOld,
		Double altezzaSuccessiva, Double altezzaPrecedenteNew, Double altezzaLayout, Map<Integer, Double> mapYLocalitaCorretta,
		Point2D puntoPartenzaLocalita, Point2D puntoArrivoLocalita) {
		if (mapLocalitaOrarioGrafico.get(dpPrec.station).getAltezzaTempoReale() > 1
			&& binarioPartenza != null && isBinarioPermesso(binarioPartenza)
			&& altezzaPrecedenteOld != null && altezzaSuccessiva != null && altezzaPrecedenteNew != null && altezzaLayout != null
			) {
			// se sono piazzato su binario, vado in linea con esso
			double yOldLocalita = mapYLocalitaCorretta.get(dpPrec.station);
			double altezzaCompletaLocalita = mapLocalitaOrarioGrafico.get(dpPrec.station).getAltezzaTempoReale();
			// The min keeps the selector inside the location. With y 100 and height 40, a track y
			// of 150 is drawn at 140.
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
	 * The time is first wrapped to a single day, then reduced to its minutes as two digits. For
	 * example, 90125 wraps to 3725, which gives "02".
	 */
	private String formatOra(int secondo) {
		int timeSecondi = secondo % 86400;
		return df.format((timeSecondi % 3600) / 60);
	}

	private Color getColoreDatiPercorso(DatiPercorso dpPrec) {
		return new Color((int) (256 * Math.random()), (int) (256 * Math.random()), (int) (256 * Math.random()));
	}

	/**
	 * Moves the selected trains right by shift. Single trains go through the train manager and
	 * families through the family manager. Each family is moved once, because the set holds each
	 * family id only once.
	 */
	@Override
	public void traslaOggettiADestra() {
		Set<IDTreno> trenisTrasla = new HashSet<IDTreno>();
		Set<Integer> idFamigliesDaTraslare = new HashSet<Integer>();
		for (OggettoGrafico o : getOggettiSelezionati()) {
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
				// After a successful move, the selectors are cleared so they are rebuilt at the
				// new positions. If the move fails, a dialog is shown and the selectors stay as
				// they were.
				for (OggettoGrafico o : getOggettiSelezionati()) {
					if (o instanceof TrenoOrarioGrafico) {
						TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
						t.selettoriArchi.clear();
						t.selettoriLocalita.clear();
					}
				}
			} catch (ErroreParametro | ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(pannelloGrafico, e.getMessage(), "", 2);
			}
		}
		if (!idFamigliesDaTraslare.isEmpty()) {
			try {
				interfacciaOrario.getGestoreFamiglie().trasla(idFamigliesDaTraslare, shift);
				for (OggettoGrafico o : getOggettiSelezionati()) {
					if (o instanceof TrenoOrarioGrafico) {
						TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
						t.selettoriArchi.clear();
						t.selettoriLocalita.clear();
					}
				}
			} catch (ErroreParametro | ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(pannelloGrafico, e.getMessage(), "", 2);
			}
		}
	}

	/**
	 * Same as traslaOggettiADestra, with the shift negated.
	 */
	@Override
	public void traslaOggettiASinistra() {
		Set<IDTreno> trenisTrasla = new HashSet<IDTreno>();
		Set<Integer> idFamigliesDaTraslare = new HashSet<Integer>();
		for (OggettoGrafico o : getOggettiSelezionati()) {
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
				for (OggettoGrafico o : getOggettiSelezionati()) {
					if (o instanceof TrenoOrarioGrafico) {
						TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
						t.selettoriArchi.clear();
						t.selettoriLocalita.clear();
					}
				}
			} catch (ErroreParametro | ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(pannelloGrafico, e.getMessage(), "", 2);
			}
		}
		if (!idFamigliesDaTraslare.isEmpty()) {
			try {
				interfacciaOrario.getGestoreFamiglie().trasla(idFamigliesDaTraslare, -shift);
				for (OggettoGrafico o : getOggettiSelezionati()) {
					if (o instanceof TrenoOrarioGrafico) {
						TrenoOrarioGrafico t = (TrenoOrarioGrafico) o;
						t.selettoriArchi.clear();
						t.selettoriLocalita.clear();
					}
				}
			} catch (ErroreParametro | ErroreFamigliaNonValida e) {
				Dialogs.showMessageWithType(pannelloGrafico, e.getMessage(), "", 2);
			}
		}
	}

	/**
	 * The key is the train text, a colon and the day offset, so one train gets a separate key for
	 * each day it appears on.
	 */
	protected String getDescrittoreIDTrenoGiornata(DatiPercorso dp) {
		return dp.train.toString() + ":" + String.valueOf(dp.dayOffset);
	}

	/**
	 * Returns whether the incoming arc enters the location from the top. Arcs in the corridor
	 * lists are answered directly. Otherwise the answer is derived from the outgoing arc. This
	 * recursion with isArcoUscenteSopra ends because the other arc is then in a corridor list and
	 * returns at the callee's first check.
	 */
	private boolean isArcoEntranteSopra(DatiPercorso dp) {
		if (listaArchiDiretti.contains(dp.sequence)) {
			return true;
		}
		if (listaArchiInversi.contains(dp.sequence)) {
			return false;
		}

		// The per-location arc map is built lazily, on the first lookup that needs it.
		if (mapLocalitaArchiLocalita == null) {
			ricalcolaMapLayoutCompleti();
		}

		// With no outgoing arc there is nothing to derive the side from, so this is rejected with
		// IllegalArgumentException.
		if (dp.arc == null) {
			throw new IllegalArgumentException("caso non contemplato: arco entrante non appartenente al corridoio e arco uscente nullo");
		} else {
			if (!listaArchiInversi.contains(dp.arc) && !listaArchiDiretti.contains(dp.arc)) {
				throw new IllegalArgumentException("caso non contemplato: arco entrante e arco uscente non appartenenti al corridoio");
			} else {
				// l'arco uscente appartiene al corridoio: la posizione dell'entrante si ricava da esso
				DatiLocalita datiLoc = interfacciaOrario.getInfrastruttura().getMapLocalita().get(dp.station);
				if (datiLoc.getTipo().isStazione()) {
					// A station with no recorded arcs gets an empty map, so it falls to the
					// opposite-side branch below.
					Map<Integer, DatiArcoLocalita> mapArchiLoc = mapLocalitaArchiLocalita.getOrDefault(dp.station, new HashMap<Integer, DatiArcoLocalita>());
					if (mapArchiLoc.containsKey(dp.sequence) && mapArchiLoc.containsKey(dp.arc)) {
						// Both arcs on the same side of the station means the train enters and
						// leaves on the same edge. Different sides, missing arc data or a
						// non-station means the train crosses the location, so the edge is
						// flipped.
						if (mapArchiLoc.get(dp.sequence).lato == mapArchiLoc.get(dp.arc).lato) {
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
	 * Direct arcs leave from the bottom edge of the origin location, inverse arcs from its top.
	 * For example, y 100 and height 40 give 140 for a direct arc and 100 for an inverse one.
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
	 * Returns null when the arc or its destination is not laid out. Otherwise direct arcs arrive
	 * at the top edge and inverse arcs at the bottom edge.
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
	private boolean isArcoUscenteSopra(DatiPercorso dp) {
		if (listaArchiInversi.contains(dp.arc)) {
			return true;
		} else if (listaArchiDiretti.contains(dp.arc)) {
			return false;
		}

		if (mapLocalitaArchiLocalita == null) {
			ricalcolaMapLayoutCompleti();
		}

		// With no incoming arc either, no side can be derived and IllegalArgumentException is
		// thrown.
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
	 * Departure y is the top edge when leaving upward, otherwise y plus the location height. It is
	 * null at a terminus, where there is no outgoing arc.
	 */
	private Double getYCorrettoPartenzaLocalita(Map<Integer, Double> mapYLocalitaCorretta, DatiPercorso dp) {
		if (dp.arc != null) {
			return mapYLocalitaCorretta.get(dp.station) + (isArcoUscenteSopra(dp) ? 0 : mapLocalitaOrarioGrafico.get(dp.station).getAltezzaTempoReale());
		} else {
			return null;
		}
	}

	/**
	 * Arrival y follows the same rule for the incoming arc. It is null at the origin stop, where
	 * there is no incoming arc.
	 */
	private Double getYCorrettoArrivoLocalita(Map<Integer, Double> mapYLocalitaCorretta, DatiPercorso dp) {
		if (dp.sequence != null) {
			return mapYLocalitaCorretta.get(dp.station) + (isArcoEntranteSopra(dp) ? 0 : mapLocalitaOrarioGrafico.get(dp.station).getAltezzaTempoReale());
		} else {
			return null;
		}
	}

	/**
	 * Null when the stop has no departure time, so callers must check before drawing.
	 */
	private Double getXPartenzaLocalita(DatiPercorso dp) {
		if (dp.absoluteDeparture != null) {
			return getXSecondo(dp.absoluteDeparture);
		} else {
			return null;
		}
	}

	private Double getXArrivoLocalita(DatiPercorso dp) {
		if (dp.absoluteArrival != null) {
			return getXSecondo(dp.absoluteArrival);
		} else {
			return null;
		}
	}

	/**
	 * Stops the animator if there is one and unregisters the listener, so a closed layer receives
	 * no more schedule events.
	 */
	@Override
	public void close() {
		if (animator != null) {
			animator.close();
		}
		pannelloGrafico.trenoBase.gestoreEventi.rimuoviListener(this);
	}

	/**
	 * A new set is assigned instead of clearing the old one, so a set already handed to listeners
	 * is not changed. A notification is sent only if something was selected and notifications are
	 * not suppressed.
	 */
	@Override
	public void clearOggettiSelezionati() {
		super.clearOggettiSelezionati();
		if (!treniSelezionati.isEmpty()) {
			treniSelezionati = new HashSet<IDTreno>();
			if (!disabilitaEventoSelezione) {
				pannelloGrafico.trenoBase.gestoreEventi.notifica(TrenoScheduleListener.class, treniSelezionati);
			}
		}
	}

	private IDTreno getIDTrenoNonDaFile(IDTreno idTreno) {
		return interfacciaTreni.getIDTrenoDB(idTreno);
	}

	/**
	 * Hovered objects are scanned in two passes. The first pass looks at station labels, which
	 * open the track assignments, and at arc and location selectors, which open the editor on the
	 * matching row. Only if none of these is found does the second pass open the general editor of
	 * a hovered train.
	 */
	@Override
	public boolean doppioClick(MouseEvent e) {
		if (!getOggettiHover().isEmpty()) {

			// itero cercando tra gli oggetti selettori di treni, se sono presenti apro l'anagrafica treno in fase di attraversamento
			for (OggettoGrafico selettoreTreno : getOggettiHover()) {
				if (selettoreTreno instanceof EtichettaLocalitaOrarioGrafico) {
					EtichettaLocalitaOrarioGrafico eloc = (EtichettaLocalitaOrarioGrafico) selettoreTreno;
					if (eloc.localita.getTipo().isStazione()) {
						layerOrarioGrafico.orarioGraficoBase.apriPiazzamenti(eloc.localita);
						return true;
					}
				}
				if (selettoreTreno instanceof SelettoreArcoOrarioGrafico) {
					SelettoreArcoOrarioGrafico selettoreArco = (SelettoreArcoOrarioGrafico) selettoreTreno;
					IDTreno idTrenoInInterazione = getIDTrenoNonDaFile(selettoreArco.dpPrec.train);
					// A train with no database id stops the handling and returns false without
					// falling back to the default behaviour.
					if (idTrenoInInterazione == null) {
						return false;
					}

					int d;
					if (idTrenoInInterazione.isTrenoSingolo()) {
						d = selettoreArco.dpPrec.index;
						FinestraTreno redtren = pannelloGrafico.trenoBase.getFinestraTreno(idTrenoInInterazione);
						// An existing window for the train is reused. A new one is registered so
						// the next double click finds it.
						if (redtren == null) {
							redtren = new FinestraTreno(idTrenoInInterazione, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.registraFinestraTreno(idTrenoInInterazione, redtren);
						}
						redtren.selectRow(d);
						redtren.setVisible(true);
						redtren.toFront();
						redtren.setState(JFrame.NORMAL);
					} else {
						// A family train with no progressive takes the row of the following stop.
						// Otherwise it takes the row of the preceding stop.
						if (idTrenoInInterazione.getProgressivaTrenoFamiglia() == null) {
							d = selettoreArco.dpSucc.index;
						} else {
							d = selettoreArco.dpPrec.index;
						}
						// The stop index is converted to the matching row in the family table
						// before selecting it.
						int rigaInFamiglia = interfacciaOrario.getGestoreTreni().getRigaInFamiglia(idTrenoInInterazione, d);
						FinestraFamiglia redfam = pannelloGrafico.trenoBase.getFinestraFamiglia(idTrenoInInterazione.getIDFamiglia());
						if (redfam == null) {
							redfam = new FinestraFamiglia(idTrenoInInterazione.getIDFamiglia(), null, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.registraFinestraFamiglia(idTrenoInInterazione.getIDFamiglia(), redfam);
						}
						redfam.mostraTreno(idTrenoInInterazione);
						redfam.selectRow(rigaInFamiglia);
						redfam.setVisible(true);
						redfam.toFront();
						redfam.setState(JFrame.NORMAL);
					}
					return true;
				}

				if (selettoreTreno instanceof SelettoreLocalitaOrarioGrafico) {
					SelettoreLocalitaOrarioGrafico selettoreLoc = (SelettoreLocalitaOrarioGrafico) selettoreTreno;
					IDTreno idTrenoInInterazione = getIDTrenoNonDaFile(selettoreLoc.dp.train);
					if (idTrenoInInterazione == null) {
						return false;
					}

					int d;
					if (idTrenoInInterazione.isTrenoSingolo()) {
						d = selettoreLoc.dp.index;
						FinestraTreno redtren = pannelloGrafico.trenoBase.getFinestraTreno(idTrenoInInterazione);
						if (redtren == null) {
							redtren = new FinestraTreno(idTrenoInInterazione, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.registraFinestraTreno(idTrenoInInterazione, redtren);
						}
						redtren.selectRow(d);
						redtren.setVisible(true);
						redtren.toFront();
						redtren.setState(JFrame.NORMAL);
					} else {
						d = selettoreLoc.dp.index;
						int rigaInFamiglia = interfacciaOrario.getGestoreTreni().getRigaInFamiglia(idTrenoInInterazione, d);
						FinestraFamiglia redfam = pannelloGrafico.trenoBase.getFinestraFamiglia(idTrenoInInterazione.getIDFamiglia());
						if (redfam == null) {
							redfam = new FinestraFamiglia(idTrenoInInterazione.getIDFamiglia(), null, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.registraFinestraFamiglia(idTrenoInInterazione.getIDFamiglia(), redfam);
						}
						redfam.mostraTreno(idTrenoInInterazione);
						redfam.selectRow(rigaInFamiglia);
						redfam.setVisible(true);
						redfam.toFront();
						redfam.setState(JFrame.NORMAL);
					}
					return true;
				}
			}

			// itero cercando tra gli oggetti treni (se sono su segmento anagrafica generale del treno)
			for (OggettoGrafico selettoreTreno : getOggettiHover()) {
				if (selettoreTreno instanceof TrenoOrarioGrafico) {
					TrenoOrarioGrafico t = (TrenoOrarioGrafico) selettoreTreno;
					IDTreno idTrenoInInterazione = getIDTrenoNonDaFile(t.idTreno);
					if (idTrenoInInterazione == null) {
						return false;
					}

					if (idTrenoInInterazione.isTrenoSingolo()) {
						FinestraTreno redtren = pannelloGrafico.trenoBase.getFinestraTreno(idTrenoInInterazione);
						if (redtren == null) {
							redtren = new FinestraTreno(idTrenoInInterazione, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.registraFinestraTreno(idTrenoInInterazione, redtren);
						}
						redtren.setVisible(true);
						redtren.toFront();
						redtren.setState(JFrame.NORMAL);
					} else {
						FinestraFamiglia redfam = pannelloGrafico.trenoBase.getFinestraFamiglia(idTrenoInInterazione.getIDFamiglia());
						if (redfam == null) {
							redfam = new FinestraFamiglia(idTrenoInInterazione.getIDFamiglia(), null, pannelloGrafico.trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
							pannelloGrafico.trenoBase.registraFinestraFamiglia(idTrenoInInterazione.getIDFamiglia(), redfam);
						}
						redfam.mostraTreno(idTrenoInInterazione);
						redfam.setVisible(true);
						redfam.toFront();
						redfam.setState(JFrame.NORMAL);
					}
					// Returns here so the generic double-click handling is not also applied.
					return true; // elementi da gestire in profondità, non va globalmente al default
				}
			}
		}
		return super.doppioClick(e); // comportamento di default
	}
}
