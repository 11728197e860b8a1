package com.cymelia.workingTimeTable.wtt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.workingTimeTable.LocalitaTipo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class ColonneManager {
	private Map<TrenoRiferimento, ColonnaWTT> treniColonne;
	private List<ColonnaWTT> colonne;
	private Set<TrenoRiferimento> treniAggiunti;
	private InterfacciaOrario io;
	// Insieme di righe relative alle localita', a seconda dei movimenti da operare
	private List<LocalitaTipo> righe;
	private Set<TrenoRiferimento> treniPostMezzanotte;
	/**
	 * Stays -1 until setGiornata is called, and is passed as-is to the activity filter.
	 */
	private int giornata;
	private boolean ordinaColonne;
	private boolean debug = false;
	
	
	public ColonneManager(InterfacciaOrario io, boolean ordinaColonne) {
		colonne = new LinkedList<ColonnaWTT>();
		treniAggiunti = new HashSet<TrenoRiferimento>();
		righe = null;
		treniPostMezzanotte = new HashSet<TrenoRiferimento>();
		giornata = -1;
		this.io = io;
		this.ordinaColonne = ordinaColonne;
	}
	
	/**
	 * Places the trains of one locality into the columns. definisciColonne must have run first,
	 * because treniColonne is read without a null check. The three passes run in a fixed order:
	 * extend trains already present, insert overtaken trains, then add new trains. Each pass
	 * computes positions against the columns left by the pass before it.
	 */
	public void addTreni(WorkingTimeTable timeTable, LocalitaTipo localitaTipo, boolean timeTableUp) {
		if (debug) System.out.println("Adding treni for idLocalita = " + localitaTipo.getIdLocalita() + ", tipo = " + localitaTipo.getTipo());
		List<TrenoRiferimento> treni = getTreniLocalita(localitaTipo.getIdLocalita());
		Set<TrenoRiferimento> treniDaRimuovere = new HashSet<TrenoRiferimento>();
		// Rimuovi i treni non attivi nella giornata o che non soddisfano i filtri
		for (TrenoRiferimento treno : treni) {
			if (io.getCircolazione().isPassageOnDay(treno, giornata, 1) && timeTable.filtriSoddisfatti(treno)) continue;
			treniDaRimuovere.add(treno);
		}
		// removeAll also drops duplicates, which getTreniLocalita can return when a column has the
		// locality more than once.
		treni.removeAll(treniDaRimuovere);
		
		// Lista di treni che precedono nella tabella uno o piu' treni a destra dell'ultima colonna
		// dei treni aggiunti, ovvero (se le righe sono in ordine di orario) i treni che dovrebbero
		// essere messi a sinistra
		Set<TrenoRiferimento> treniSorpassati = new HashSet<TrenoRiferimento>();
		if (ordinaColonne) {
			for (TrenoRiferimento treno : treni) {
				// A train that ends at this locality cannot be overtaken here, so it is skipped.
				if (treniAggiunti.contains(treno) && !isStazioneArrivoTreno(treno, localitaTipo.getIdLocalita())) {
					ColonnaWTT lastColonnaTreno = getUltimaColonnaTreno(treno);
					for (int i = colonne.indexOf(lastColonnaTreno) - 1; i >= 0; i--) {
						TrenoRiferimento treno2 = colonne.get(i).getIdTreno();
						// Se e' l'ultima occorrenza del treno e segue quello che si sta aggiungendo in questa localita'
						if (colonne.indexOf(getUltimaColonnaTreno(treno2)) == i && treniAggiunti.contains(treno2) && Boolean.TRUE.equals(trenoSuccessivo(treno2, treno, localitaTipo, false))) {
							Integer orario1 = getOrarioStazione(treno, localitaTipo.getIdLocalita());
							Integer orario2 = getOrarioStazione(treno2, localitaTipo.getIdLocalita());
							if (orario1 != null && orario2 != null && orario1 % 30 == 0 && orario2 % 30 == 0) {
								treniSorpassati.add(treno2);
							}
						}
					}
				}
			}
		}
		
		// Aggiungi per primi le tracce dei treni gia' presenti
		for (TrenoRiferimento treno : treni) {
			ColonnaWTT lastColonnaTreno = getUltimaColonnaTreno(treno);
			Integer rigaPassaggio = treniColonne.get(treno).getPassaggioLocalita(localitaTipo.getIdLocalita());
			LocalitaTipo localitaTipo2 = new LocalitaTipo(localitaTipo.getIdLocalita(), rigaPassaggio);
			localitaTipo2.setTipo(localitaTipo.getTipo());
			// Se l'orario e' multiplo di 30 aggiungi la localita' alla colonna
			if (lastColonnaTreno != null && getOrarioStazione(treno, localitaTipo2.getIdLocalita()) % 30 == 0) lastColonnaTreno.addLocalitaDato(localitaTipo2);
		}
		
		// Operazione sui treni "sorpassati": se ho 3 colonne, con AB BC e, volessi aggiungere a B un treno che precede sia
		// l'AB che il BC, questo dovrebbe comparire tra le due colonne per mostrare il sorpasso in questa localita
		for (TrenoRiferimento treno : treniSorpassati) {
			if (getNColonnaInserimentoTrenoSorpassato(treno, localitaTipo) != null) {
				Integer rigaPassaggio = treniColonne.get(treno).getPassaggioLocalita(localitaTipo.getIdLocalita());
				LocalitaTipo localitaTipo2 = new LocalitaTipo(localitaTipo.getIdLocalita(), rigaPassaggio);
				localitaTipo2.setTipo(localitaTipo.getTipo());
				colonne.add(getNColonnaInserimentoTrenoSorpassato(treno, localitaTipo), new ColonnaWTT(treno, localitaTipo2));
			}
		}
		
		// Aggiungi i nuovi treni
		for (TrenoRiferimento treno : treni) {
			if (!treniAggiunti.contains(treno)) {
				Integer rigaPassaggio = treniColonne.get(treno).getPassaggioLocalita(localitaTipo.getIdLocalita());
				LocalitaTipo localitaTipo2 = new LocalitaTipo(localitaTipo.getIdLocalita(), rigaPassaggio);
				localitaTipo2.setTipo(localitaTipo.getTipo());
				colonne.add(getNColonnaInserimentoNuovoTreno(treno, localitaTipo), new ColonnaWTT(treno, localitaTipo2));
				treniAggiunti.add(treno);
			}
			
		}
	}
	
	// Deduce dall'ordine tra i treni a quale colonna quello nuovo andrebbe messo
	private int getNColonnaInserimentoNuovoTreno(TrenoRiferimento treno, LocalitaTipo localitaTipo) {
		Integer noSuc = null;
		Integer suc = null;
		for (int i = 0; i < colonne.size(); i++) {
			TrenoRiferimento treno2 = colonne.get(i).getIdTreno();
			if (getIndiceUltimaColonnaTreno(treno2) != i) continue;
			Boolean b1 = trenoSuccessivo(treno2, treno, localitaTipo, false);
			Boolean b2 = trenoSuccessivo(treno, treno2, localitaTipo, false);
			// i e' il primo treno che segue quello da aggiungere?
			if (Objects.equals(b1, Boolean.TRUE)) {
				suc = i;
				break;
			}
			// treno da aggiungere e' il primo a seguire i?
			if (Objects.equals(b1, Boolean.FALSE) && Objects.equals(b2, Boolean.TRUE)) noSuc = i;
		}
		// Se il treno da mettere va per ultimo, mettilo ultimo,
		// se precede tutti i treni chiudi a sinistra, altrimenti metti in mezzo e sposta a destra quelli successivi
		if (suc == null) suc = colonne.size() - 1;
		if (noSuc == null) noSuc = 0;
		for (int i = noSuc; i <= suc; i++) {
			TrenoRiferimento treno2 = colonne.get(i).getIdTreno();
			Boolean b1 = trenoSuccessivo(treno2, treno, localitaTipo, true);
			Boolean b2 = trenoSuccessivo(treno, treno2, localitaTipo, true);
			// Se il treno attuale da mettere precede il treno nella colonna, mettilo nella colonna...
			if (Objects.equals(b1, Boolean.TRUE) && Objects.equals(b2, Boolean.FALSE)) return i;
		}
		return suc + 1;
	}
	
	// Restituisce la colonna in cui inserire il vecchio treno che sorpassa uno o piu' altri treni, null se il 
	// treno da inserire non precede nessun treno
	private Integer getNColonnaInserimentoTrenoSorpassato(TrenoRiferimento treno, LocalitaTipo localitaTipo) {
		Integer prec = null;
		for (int i = colonne.size() - 1; i > getIndiceUltimaColonnaTreno(treno); i--) {
			TrenoRiferimento treno2 = colonne.get(i).getIdTreno();
			if (getIndiceUltimaColonnaTreno(treno2) != i) continue;
			Boolean b1 = trenoSuccessivo(treno2, treno, localitaTipo, false);
			// i e' l'ultimo treno a precedere quello da aggiungere?
			if (Objects.equals(b1, Boolean.FALSE)) {
				prec = i;
				break;
			}
		}
		if (prec == null) return null;
		return prec + 1;
	}
	

	/**
	 * nPasseggio is 1-based. Departure time is preferred over arrival. Returns null past the end
	 * of the route.
	 */
	public Integer getOrarioPassaggio(TrenoRiferimento treno, int nPasseggio)  {
		List<DatiPercorsoLocalita> stops = io.getTreni().getPercorso(treno);
		if (stops.size() < nPasseggio) return null;
		DatiPercorsoLocalita stop = stops.get(nPasseggio - 1);
		if (stop.oraPartenza != null) return stop.oraPartenza;
		return stop.oraArrivo;
	}
	
	/**
	 * Returns null for trains without a column or without a passage at the station.
	 */
	public Integer getOrarioStazione(TrenoRiferimento treno, Integer idStazione) {
		if (!treniColonne.containsKey(treno)) return null;
		Integer nPasseggio = treniColonne.get(treno).getPassaggioLocalita(idStazione);
		if (nPasseggio == null) return null;
		return getOrarioPassaggio(treno, nPasseggio);
	}
	
	// Controlla se l'ultima localita di un treno (p. es. la stazione di destinazione)
	// e' uguale a quella data come parametro
	private boolean isStazioneArrivoTreno(TrenoRiferimento treno, Integer idLocalitaControllo) {
		if (idLocalitaControllo == null) return false;
		List<DatiPercorsoLocalita> stops = io.getTreni().getPercorso(treno);
		// Solo l'ultima
		return idLocalitaControllo.equals(stops.get(stops.size() - 1).idLocalita);
	}
	
	public void setRighe(List<LocalitaTipo> righe) {
		this.righe = righe;
	}
	
	/**
	 * A single-locality column that is the train's last but not its first is removed. This runs on
	 * every call to getColonne and changes the list in place.
	 */
	private void pulisciColonne() {
		// Rimuovi le colonne con una sola localita' che sono l'ultima ma non la prima del treno
		Set<ColonnaWTT> daRimuovere = new HashSet<ColonnaWTT>();
		for (int i = 0; i < colonne.size(); i++) {
			ColonnaWTT colonnaWTT = colonne.get(i);
			if (colonnaWTT.getListLocalitaDati().size() == 1) {
				boolean ultima = true;
				for (int n = i + 1; n < colonne.size(); n++) {
					if (colonnaWTT.getIdTreno().equals(colonne.get(n).getIdTreno())) {
						ultima = false;
						break;
					}
				}
				if (ultima) {
					boolean inizio = true;
					for (int n = 0; n < i; n++) {
						if (colonnaWTT.getIdTreno().equals(colonne.get(n).getIdTreno())) {
							inizio = false;
							break;
						}	
					}
					if (!inizio) daRimuovere.add(colonnaWTT);
				}
			}
		}
		colonne.removeAll(daRimuovere);
	}
	
	private int getIndiceUltimaColonnaTreno(TrenoRiferimento treno) {
		for (int i = colonne.size() - 1; i >= 0; i--)
			if (colonne.get(i).getIdTreno().equals(treno)) return i;
		return -1;
		
	}
	
	// Questo metodo controlla se idLocalitaComune e' la localita' della prima riga in cui passano sia treno1 sia treno2
	private boolean primaRigaComune(TrenoRiferimento treno1, TrenoRiferimento treno2, Integer idLocalitaComune) {
		if (righe == null) return false;
		List<DatiPercorsoLocalita> percorso1 = io.getTreni().getPercorso(treno1);
		List<DatiPercorsoLocalita> percorso2 = io.getTreni().getPercorso(treno2);
		for (LocalitaTipo localita : righe) {
			boolean primaTr1 = false;
			boolean primaTr2 = false;
			for (DatiPercorsoLocalita localitaP : percorso1) {
				if (localita.getIdLocalita() == localitaP.idLocalita) {
					primaTr1 = true;
					break;
				}
			}
			for (DatiPercorsoLocalita localitaP : percorso2) {
				if (localita.getIdLocalita() == localitaP.idLocalita) {
					primaTr2 = true;
					break;
				}
			}
			if (primaTr1 && primaTr2) {
				if (idLocalitaComune.equals(localita.getIdLocalita())) return true;
				return false;
			}
		}
		return false;
	}
	
	private ColonnaWTT getUltimaColonnaTreno(TrenoRiferimento treno) {
		for (int i = colonne.size() - 1; i >= 0; i--)
			if (colonne.get(i).getIdTreno().equals(treno)) return colonne.get(i);
		return null;
	}
	
	// Restituisce true se il treno e' piu' avanti (cioe' passa dopo) rispetto all'altro.
	// L' algoritmo trova la riga in cui confrontare i treni partendo dalla riga della localita'
	// (quindi da quella col parametro localitaTipo), andando prima a controllare quelle precedenti 
	// e infine quelle successive. Restituisce null se non strict e i treni non sono confrontabili
	private Boolean trenoSuccessivo(TrenoRiferimento treno, TrenoRiferimento altroTreno, LocalitaTipo localitaTipo, boolean strict) {
		ColonnaWTT trenoC = treniColonne.get(treno);
		ColonnaWTT altroTrenoC = treniColonne.get(altroTreno);
		LocalitaTipo localitaTipo2 = localitaTipo;
		int nRigaPrecedente = 0;
		boolean nRigaSuccessiva = strict ? false : true;
		boolean nRigaAltro = strict ? false : true;
		// Each pass tries one row. The flags make sure the preceding-row lookup and the
		// following-row lookup each run at most once, so the loop always ends.
		do {
			Integer n1 = trenoC.getPassaggioLocalita(localitaTipo2.getIdLocalita());
			Integer n2 = altroTrenoC.getPassaggioLocalita(localitaTipo2.getIdLocalita());
			if ((n1 == null || n2 == null) && !strict) return null;
			if (n1 != null && n2 != null) {
				List<DatiPercorsoLocalita> stops1 = io.getTreni().getPercorso(treno);
				Integer tr1 = null;
				List<DatiPercorsoLocalita> stops2 = io.getTreni().getPercorso(altroTreno);
				Integer tr2 = null;
				// Passage numbers start at 1, so passage n is at index n - 1 of the route. A
				// passage beyond the route counts as "not later".
				if (stops1.size() < n1) return false;
				DatiPercorsoLocalita stop1 = stops1.get(n1 - 1);
				if (stops2.size() < n2) return false;
				DatiPercorsoLocalita stop2 = stops2.get(n2 - 1);
				if (localitaTipo2.isDatoPartenza()) {
					tr1 = stop1.oraPartenza;
					tr2 = stop2.oraPartenza;
				}
				else if (localitaTipo2.isDatoArrivo()) {
					tr1 = stop1.oraArrivo;
					tr2 = stop2.oraArrivo;
				}
				// A missing time, or an equal time in strict mode, cannot decide the order, so the
				// next candidate row is tried.
				if (tr1 == null || tr2 == null || (tr1.equals(tr2) && strict)) {
					localitaTipo2 = null;
				}
				else return tr1 > tr2;
			}
			else localitaTipo2 = null;
			
			if (nRigaPrecedente == 0) {
				localitaTipo2 = getRigaPrecedenteComune(treno, altroTreno, localitaTipo.getIdLocalita(), trenoC, altroTrenoC);
				nRigaPrecedente = 1;
			}
			if (!nRigaSuccessiva && localitaTipo2 == null) {
				localitaTipo2 = getRigaSuccessivaComune(treno, altroTreno, localitaTipo.getIdLocalita(), trenoC, altroTrenoC);
				nRigaSuccessiva = true;
			}
			if (!nRigaAltro && localitaTipo2 == null) {
				nRigaAltro = true;
			}
		} while (localitaTipo2 != null || nRigaPrecedente == 0 || !nRigaSuccessiva || !nRigaAltro);
		// Reaching this point in non-strict mode means no row could decide the order.
		if (!strict) return null;
		Integer nRiga = null;
		Integer nRigaAltroTreno = altroTrenoC.getPassaggioLocalita(localitaTipo.getIdLocalita());
		boolean incominciamo = false;
		// Passaggio del treno nell'ultima riga fino alla localita', o nella prima successiva
		for (LocalitaTipo lt : righe) {
			Integer n = trenoC.getPassaggioLocalita(lt.getIdLocalita());
			if (n != null) nRiga = n;
			if (lt.getIdLocalita() == localitaTipo.getIdLocalita() ) incominciamo = true;
			if (incominciamo && nRiga != null) break;
		}
		if (nRiga != null && nRigaAltroTreno != null) {
			DatiPercorsoLocalita stop1 = io.getTreni().getPercorso(treno).get(nRiga - 1);
			Integer ora1 = stop1.oraPartenza != null ? stop1.oraPartenza : stop1.oraArrivo;
			DatiPercorsoLocalita stop2 = io.getTreni().getPercorso(altroTreno).get(nRigaAltroTreno - 1);
			Integer ora2 = stop2.oraPartenza != null ? stop2.oraPartenza : stop2.oraArrivo;
			return ora1 > ora2;
		}
		return false;
	}
	
	private Integer getPrimaRigaLocalita(Integer idLocalita) {
		Integer n = null;
		for (int i = 0; i < righe.size() && n == null; i++) {
			if (Objects.equals(righe.get(i).getIdLocalita(), idLocalita)) n = i;
		}
		return n;
	}
	
	private Integer getUltimaRigaLocalita(Integer idLocalita) {
		Integer n = null;
		for (int i = righe.size() - 1; i >= 0 && n == null; i--) {
			if (Objects.equals(righe.get(i).getIdLocalita(), idLocalita)) n = i;
		}
		return n;
	}
	
	private List<LocalitaTipo> getRigheMovimentiLocalita(Integer idLocalita) {
		List<LocalitaTipo> righeLocalita = new LinkedList<LocalitaTipo>();
		for (int i = 0; i < righe.size(); i++) {
			if (Objects.equals(righe.get(i).getIdLocalita(), idLocalita)) righeLocalita.add(righe.get(i));
		}
		return righeLocalita;
	}
	
	/**
	 * Returns the first row of the locality with the requested movement, either departure or
	 * arrival, or null.
	 */
	private Integer getRigaMovimentoLocalita(Integer idLocalita, boolean partenza) {
		if (idLocalita == null) return null;
		for (int i = 0; i < righe.size(); i++) {
			if (Objects.equals(righe.get(i).getIdLocalita(), idLocalita) && (righe.get(i).isDatoPartenza() && partenza ||
					righe.get(i).isDatoArrivo() && !partenza)) return i;
		}
		return null;
	}
	
	// Restituisce il movimento di una localita' che viene dopo l'ultima riga della localita' data e nel quale
	// passano sia il primo che l'altro treno. La sua funzione e' quella di individuare il primo movimento
	// comune nel quale i due treni hanno orari diversi
	// Restituisce null se non trova una riga
	private LocalitaTipo getRigaSuccessivaComune(TrenoRiferimento treno, TrenoRiferimento altroTreno, Integer idLocalita, ColonnaWTT c1, ColonnaWTT c2) {
		Integer indiceUltimaRigaLocalita = getUltimaRigaLocalita(idLocalita);
		if (indiceUltimaRigaLocalita == null) return null;
		List<DatiPercorsoLocalita> stops = io.getTreni().getPercorso(treno);
		Map<Integer, LocalitaTipo> righeTrasformate = new TreeMap<Integer, LocalitaTipo>();
		for (DatiPercorsoLocalita localita : stops) {
			if (c1.getPassaggioLocalita(localita.idLocalita) == null) continue;
			Integer indice1 = getRigaMovimentoLocalita(localita.idLocalita, false);
			if (indice1 != null ) {
				if (indice1 > indiceUltimaRigaLocalita) {
					LocalitaTipo loc = new LocalitaTipo(localita.idLocalita);
					loc.setDatoArrivo();
					righeTrasformate.put(indice1, loc);
				}
			}
			indice1 = getRigaMovimentoLocalita(localita.idLocalita, true);
			if (indice1 != null) {
				if (indice1 > indiceUltimaRigaLocalita) {
					LocalitaTipo loc = new LocalitaTipo(localita.idLocalita);
					loc.setDatoPartenza();
					righeTrasformate.put(indice1, loc);
				}
			}
		}
		if (righeTrasformate.isEmpty()) return null;
		stops = io.getTreni().getPercorso(altroTreno);
		Map<Integer, LocalitaTipo> righeTrasformate2 = new TreeMap<Integer, LocalitaTipo>();
		for (DatiPercorsoLocalita localita : stops) {
			if (c2.getPassaggioLocalita(localita.idLocalita) == null) continue;
			Integer indice1 = getRigaMovimentoLocalita(localita.idLocalita, false);
			if (indice1 != null) {
				if (indice1 > indiceUltimaRigaLocalita) {
					LocalitaTipo loc = new LocalitaTipo(localita.idLocalita);
					loc.setDatoArrivo();
					righeTrasformate2.put(indice1, loc);
				}
			}
			indice1 = getRigaMovimentoLocalita(localita.idLocalita, true);
			if (indice1 != null) {
				if (indice1 > indiceUltimaRigaLocalita) {
					LocalitaTipo loc = new LocalitaTipo(localita.idLocalita);
					loc.setDatoPartenza();
					righeTrasformate2.put(indice1, loc);
				}
			}
		}
		if (righeTrasformate2.isEmpty()) return null;
		for (Integer key : righeTrasformate.keySet()) {
			if (righeTrasformate2.containsKey(key)) {
				LocalitaTipo localita = righeTrasformate.get(key);
				if (!Objects.equals(getOrario(treno, localita), getOrario(altroTreno, localita))) return righeTrasformate.get(key);
			}
		}
		return null;
	}
	
	private Integer getOrario(TrenoRiferimento treno, LocalitaTipo localitaRiga) {
		if (!localitaRiga.isDatoArrivo() && !localitaRiga.isDatoPartenza()) return null;
		Integer nPassaggio = getPassaggioLocalitaTreno(treno, localitaRiga.getIdLocalita());
		if (nPassaggio == null) return null;
		List<DatiPercorsoLocalita> stops = io.getTreni().getPercorso(treno);
		for (DatiPercorsoLocalita localita : stops) {
			if (localitaRiga.getIdLocalita() == localita.idLocalita && nPassaggio.equals(localita.passaggio)) {
				return localitaRiga.isDatoArrivo() ? localita.oraArrivo : localita.oraPartenza;
			}
		}
		return null;
	}
	
	private Integer getPassaggioLocalitaTreno(TrenoRiferimento treno, int idLocalita) {
		if (!treniColonne.containsKey(treno)) return null;
		return treniColonne.get(treno).getPassaggioLocalita(idLocalita);
	}
	
	// Restituisce il movimento di una localita' che viene prima della prima riga della localita' data e nel quale
	// passano sia il primo che l'altro treno. Tra questi restituisce quello piu' vicino alla localita' data
	// Restituisce null se non trova una riga
	private LocalitaTipo getRigaPrecedenteComune(TrenoRiferimento treno, TrenoRiferimento altroTreno, Integer idLocalita, ColonnaWTT c1, ColonnaWTT c2) {
		Integer indiceRiga1 = getPrimaRigaLocalita(idLocalita);
		if (indiceRiga1 == null) return null;
		List<DatiPercorsoLocalita> percorso = io.getTreni().getPercorso(treno);
		TreeMap<Integer, LocalitaTipo> righeTrasformate = new TreeMap<Integer, LocalitaTipo>();
		for (DatiPercorsoLocalita localita : percorso) {
			if (c1.getPassaggioLocalita(localita.idLocalita) == null) continue;
			Integer indice1 = getRigaMovimentoLocalita(localita.idLocalita, false);
			if (indice1 != null && indice1 < indiceRiga1) {
				LocalitaTipo loc = new LocalitaTipo(localita.idLocalita);
				loc.setDatoArrivo();
				righeTrasformate.put(indice1, loc);
			}
			indice1 = getRigaMovimentoLocalita(localita.idLocalita, true);
			if (indice1 != null && indice1 < indiceRiga1) {
				LocalitaTipo loc = new LocalitaTipo(localita.idLocalita);
				loc.setDatoPartenza();
				righeTrasformate.put(indice1, loc);
			}
		}
		if (righeTrasformate.isEmpty()) return null;
		percorso = io.getTreni().getPercorso(altroTreno);
		Map<Integer, LocalitaTipo> righeTrasformate2 = new TreeMap<Integer, LocalitaTipo>();
		for (DatiPercorsoLocalita localita : percorso) {
			if (c2.getPassaggioLocalita(localita.idLocalita) == null) continue;
			Integer indice1 = getRigaMovimentoLocalita(localita.idLocalita, false);
			if (indice1 != null && indice1 < indiceRiga1) {
				LocalitaTipo loc = new LocalitaTipo(localita.idLocalita);
				loc.setDatoArrivo();
				righeTrasformate2.put(indice1, loc);
			}
			indice1 = getRigaMovimentoLocalita(localita.idLocalita, true);
			if (indice1 != null && indice1 < indiceRiga1) {
				LocalitaTipo loc = new LocalitaTipo(localita.idLocalita);
				loc.setDatoPartenza();
				righeTrasformate2.put(indice1, loc);
			}
		}
		if (righeTrasformate2.isEmpty()) return null;
		for (Integer key : righeTrasformate.descendingMap().keySet()) {
			if (righeTrasformate2.containsKey(key)) return righeTrasformate2.get(key);
		}
		return null;
	}
	
	public List<ColonnaWTT> getColonne() {
		pulisciColonne();
		return colonne;
	}
	
	// issueDetector: se true il treno viene inserito solo se ha almeno due localita' non escluse
	void definisciColonne(boolean issueDetector) {
		treniColonne = new HashMap<TrenoRiferimento, ColonnaWTT>();
		for (TrenoRiferimento treno : io.getTreni().getTreni()) {
			ColonnaWTT colonna = new ColonnaWTT(treno);
			// Localita' gia' esaminate e localita' inserite nella colonna
			Set<Integer> viste = new HashSet<Integer>();
			Set<Integer> usate = new HashSet<Integer>();
			Integer idArcoDestra = null;
			Integer idArcoSinistra = null;
			List<DatiPercorsoLocalita> percorso = io.getTreni().getPercorso(treno);
			if (percorso == null) continue;
			int nPassaggio = percorso.size();
			// Parti dall'ultima riga
			for (int y = righe.size() - 1; y >= 0; y--) {
				int idLocalita = righe.get(y).getIdLocalita();
				if (!viste.contains(idLocalita)) {
					// Until the first locality is chosen the loop stops at index 1. The route's
					// first stop can therefore never be the first match, only a later one.
					for (int i = nPassaggio - 1; i >= (usate.isEmpty() ? 1 : 0); i--) {
						// idArcoDestra is the arc entering stop i, taken from the entry before it.
						// idArcoSinistra keeps the arc seen one step later in the route. A stop is
						// kept only if one of its rows' arcs is parallel to either of these.
						idArcoSinistra = idArcoDestra;
						idArcoDestra = i > 0 ? percorso.get(i - 1).datiPercorsoArco.idArco : null;
						Integer ora = getOrarioPassaggio(treno, i + 1);
						if (ora != null && ora % 30 == 0) {
							viste.add(idLocalita);
							DatiPercorsoLocalita localitaPercorso = percorso.get(i);
							int idLocalitaPercorso = localitaPercorso.idLocalita;
							if (idLocalitaPercorso == idLocalita) {
								Set<Integer> archi = getArchiLocalita(idLocalitaPercorso);
								boolean inserisci = false;
								for (Integer idArco : archi) {
									if (WorkingTimeTable.areArcsParallel(io, idArco, idArcoDestra) || 
											WorkingTimeTable.areArcsParallel(io, idArco, idArcoSinistra)) {
										inserisci = true;
										break;
									}
								}
								if (inserisci) {
									colonna.addLocalitaDato(new LocalitaTipo(idLocalitaPercorso, Integer.valueOf(i + 1)));
									nPassaggio = i + 1;
									usate.add(idLocalitaPercorso);
									break;
								}
							}
						}
					}
				}
			}
			if (usate.size() < 2) continue;
			if (!issueDetector) treniColonne.put(treno, colonna);
			else {
				// Servono almeno due localita' non escluse
				int occorrenze = 0;
				for (Integer nr : usate) {
					if (!io.getLocalita().isEsclusa(nr)) occorrenze++;
					if (occorrenze >= 2) {
						treniColonne.put(treno, colonna);
						break;
					}
				}
			}
				
		}
	}
	
	Set<Integer> getArchiLocalita(int idLocalita) {
		Set<Integer> archi = new HashSet<Integer>();
		for (LocalitaTipo loc : righe)
			if (loc.getIdLocalita() == idLocalita) archi.addAll(loc.getArchi());
		return archi;
	}
	
	// Restituisce gli archi dell'ultima riga della localita' che precede la riga passata
	private List<Integer> getArchiLocalitaDaRighe(int idLocalita, Integer nRigaTrovata) {
		for (int i = nRigaTrovata - 1; i >= 0; i--)
			if (i < righe.size() && righe.get(i).getIdLocalita() == idLocalita) return righe.get(i).getArchi();
		return new ArrayList<Integer>();
	}
	
	private Integer getUltimaRiga(int idLocalita, Integer nRigaTrovata) {
		for (int i = nRigaTrovata - 1; i >= 0; i--)
			if (righe.get(i).getIdLocalita() == idLocalita) return i;
		return null;
	}

	// Restituisce i treni in memoria le cui colonne contengono la localita'
	private List<TrenoRiferimento> getTreniLocalita(Integer idLocalita) {
		List<TrenoRiferimento> treni = new ArrayList<TrenoRiferimento>();
		for (TrenoRiferimento trenoR : treniColonne.keySet()) {
			List<LocalitaTipo> localita = treniColonne.get(trenoR).getListLocalitaDati();
			for (LocalitaTipo localitaT : localita) {
				if (idLocalita.equals(localitaT.getIdLocalita())) treni.add(trenoR);
			}
		}
		return treni;
	}
	
	void setGiornata(int giornata) {
		this.giornata = giornata;
	}
}
