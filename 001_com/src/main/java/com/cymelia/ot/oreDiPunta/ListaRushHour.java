/*
 * Holds the six textual settings of a rush-hour band (train categories, line, from and to station,
 * start and end limit) and resolves them into ids and limits. It then expands them into one time
 * interval per category and per arc of the chosen line section. Raw strings live in datiGrezzi and
 * resolved values in datiConvertiti. Each aggiorna method rewrites one raw entry and re-resolves
 * it, and updates cascade from line to stations to start/end: stations are looked up on the
 * resolved line, and train-based limits are checked against the section those stations define.
 * Validity getters report which fields resolved, getStringaOutput serialises the raw text, and
 * calcolaRushHour fills the list read by getListaOreDiPunta.
 */
package com.cymelia.ot.oreDiPunta;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IntervalloTemporale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class ListaRushHour {

	/**
	 * Resolved form of the settings; a null field means its raw text did not resolve, and
	 * calcolaRushHour refuses to run then.
	 */
	private DatiRushHour datiConvertiti;
	/**
	 * Raw text per field as entered, kept even when it does not resolve, so getStringaOutput and
	 * re-resolution after a code-type change work from it.
	 */
	private Map<TipoDatoCreaRushHour, String> datiGrezzi;
	private List<EnteOraPunta> listaOreDiPunta;
	/**
	 * Source of the categories, lines, arcs, locality names and train paths that the raw text is
	 * matched against.
	 */
	private InterfacciaOrario io;
	private MainWindowController tb;
	/**
	 * Selects which description and locality-name variant is compared with the raw text; changing
	 * it through setTipoCodice re-resolves everything.
	 */
	private IDatiTipoCodice tipoCodice;

	/**
	 * Marker texts: TUTTE means every category and is stored as an empty list, while
	 * PRIMA_STAZIONE and ULTIMA_STAZIONE pick the first or last locality of the line.
	 */
	private static final String TUTTE = "(ALL)";
	private static final String PRIMA_STAZIONE = "(FIRST)";
	private static final String ULTIMA_STAZIONE = "(LAST)";

	public ListaRushHour(InterfacciaOrario io, MainWindowController tb, List<String> datiGrezzi, IDatiTipoCodice tipoCodice) {
		this.io = io; this.tb = tb; this.tipoCodice = tipoCodice;
		// Must exist before the raw data is applied, because every aggiorna method writes into it.
		this.datiConvertiti = new DatiRushHour();
		// definisciDatiGrezzi already runs each aggiorna method; aggiornaDatiConvertiti then
		// repeats the cascade over the stored text.
		definisciDatiGrezzi(datiGrezzi); aggiornaDatiConvertiti();
		this.listaOreDiPunta = new ArrayList<>();
	}

	public ListaRushHour(InterfacciaOrario io, MainWindowController tb, IDatiTipoCodice tipoCodice) {
		this.io = io; this.tb = tb; this.tipoCodice = tipoCodice;
		this.datiConvertiti = new DatiRushHour();
		// Starts from the defaults set by definisciDatiGrezziVuoti.
		definisciDatiGrezziVuoti(); aggiornaDatiConvertiti();
		this.listaOreDiPunta = new ArrayList<>();
	}

	/**
	 * Returns an empty string when there is no map or no entry, but null when the entry exists
	 * with a null value, since aggiorna methods store null as given.
	 */
	String getDatoGrezzo(TipoDatoCreaRushHour tipoDato) {
		if (this.datiGrezzi == null) return "";
		if (!this.datiGrezzi.containsKey(tipoDato)) return "";
		else return this.datiGrezzi.get(tipoDato);
	}

	/**
	 * datoConvalida must be a String or null, since every case casts it; a constant without a case
	 * is ignored. Setting the line also re-resolves stations and limits, and setting a station
	 * re-resolves the limits.
	 */
	void setDatoGrezzo(TipoDatoCreaRushHour tipoDato, Object datoConvalida) {
		if (tipoDato == null) return;
		if (this.datiGrezzi == null) definisciDatiGrezziVuoti();
		switch(tipoDato) {
		case CATEGORIE: aggiornaCategorie((String) datoConvalida); break;
		case LINEA: aggiornaLinea((String) datoConvalida); break;
		case STAZIONE_DA: aggiornaDaStazione((String) datoConvalida); break;
		case STAZIONE_A: aggiornaAStazione((String) datoConvalida); break;
		case INIZIO: aggiornaInizio((String) datoConvalida); break;
		case FINE: aggiornaFine((String) datoConvalida); break;
		}
	}

	/**
	 * Reads entries by position: 0 categories, 1 line, 2 from station, 3 to station, 4 start, 5
	 * end. A list shorter than six keeps all defaults, and entries past index 5 are ignored.
	 */
	private void definisciDatiGrezzi(List<String> datiGrezzi) {
		definisciDatiGrezziVuoti();
		if (datiGrezzi.size() < 6) return;
		aggiornaCategorie(datiGrezzi.get(0)); aggiornaLinea(datiGrezzi.get(1));
		aggiornaDaStazione(datiGrezzi.get(2)); aggiornaAStazione(datiGrezzi.get(3));
		aggiornaInizio(datiGrezzi.get(4)); aggiornaFine(datiGrezzi.get(5));
	}

	/**
	 * A null value or any unresolvable name leaves the categories null, which isCategorieValido
	 * reports as invalid; (ALL) gives an empty list, which calcolaRushHour expands to every
	 * category.
	 */
	private void aggiornaCategorie(String datoCategorie) {
		this.datiGrezzi.put(TipoDatoCreaRushHour.CATEGORIE, datoCategorie);
		if (datoCategorie == null) {
			this.datiConvertiti.setCategorie(null); return;
		}
		if (datoCategorie.equals(TUTTE)) {
			this.datiConvertiti.setCategorie(new ArrayList<IDatiCategoriaTreno>()); return;
		}
		// Names are split on commas and trimmed; the matching below is exact and case-sensitive,
		// unlike line and station names.
		String[] nomiCategorie = datoCategorie.split(",");	Set<String> setNomiCategorie = new HashSet<String>();
		for (String nomeCategoria: nomiCategorie) setNomiCategorie.add(nomeCategoria.trim());
		// Così facendo vengono sacrificati i duplicati eventuali, mentre setNomiCategorie serve per sapere quali cercare
		if (setNomiCategorie.size() != nomiCategorie.length) {
			// Reached when trimming exposes a repeat: "A, B,A" splits into three pieces but the
			// set holds only two names.
			this.datiConvertiti.setCategorie(null); return;
		}
		List<IDatiCategoriaTreno> listCategorie = new ArrayList<IDatiCategoriaTreno>();
		// Each known category is added at most once; two categories sharing a searched description
		// would both be added, changing the count compared below.
		for (IDatiCategoriaTreno categoria: io.getDatiGenerali().getCategorieTreno().getLista()) {
			if (categoria == null) continue;
			String nomeCategoria = categoria.getDescrizione(tipoCodice);
			if (nomeCategoria == null) continue;
			if (setNomiCategorie.contains(nomeCategoria) && !listCategorie.contains(categoria)) {
				listCategorie.add(categoria);
				continue;
			}
		}
		if (setNomiCategorie.size() != listCategorie.size()) {	// C'è un nome di una categoria sbagliato o duplicato
			this.datiConvertiti.setCategorie(null); return;
		}
		// Reached when the number of matched categories equals the number of distinct names.
		this.datiConvertiti.setCategorie(listCategorie);
	}

	/**
	 * Compares the trimmed, lower-cased text with each line description and takes the first match;
	 * no match leaves the line null.
	 */
	private void aggiornaLinea(String datoLinea) {
		this.datiGrezzi.put(TipoDatoCreaRushHour.LINEA, datoLinea);
		if (datoLinea != null) {
			Integer IDLinea = null;
			for (DatiLinea linea: io.getInfrastruttura().getMappaLinee().values()) {
				String descrizione = linea.getDescrizione(tipoCodice);
				if (descrizione == null) continue;
				if (descrizione.trim().toLowerCase().equals(datoLinea.trim().toLowerCase())) {	// Il confronto è case insensitive
					IDLinea = linea.getID();
					break;
				}
			}
			this.datiConvertiti.setLinea(IDLinea);
		} else this.datiConvertiti.setLinea(null);
		// Stations are re-resolved after the line and limits after the stations; each station call
		// also re-runs the limits, so they end up recomputed more than once.
		aggiornaDaStazione(this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_DA));
		aggiornaAStazione(this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_A));
		aggiornaInizio(this.datiGrezzi.get(TipoDatoCreaRushHour.INIZIO));
		aggiornaFine(this.datiGrezzi.get(TipoDatoCreaRushHour.FINE));
	}

	/**
	 * Resolves the from station to a locality id on the resolved line. Any text other than the
	 * markers matches the first locality whose name for tipoCodice is equal ignoring case and
	 * surrounding spaces. Without a resolved line, or with no match, the station stays null.
	 */
	private void aggiornaDaStazione(String datoDaStazione) {
		this.datiGrezzi.put(TipoDatoCreaRushHour.STAZIONE_DA, datoDaStazione);
		if (datoDaStazione == null) {
			this.datiConvertiti.setDaStazione(null);
		} else {
			Integer IDLinea = this.datiConvertiti.getLinea();
			if (IDLinea == null) { this.datiConvertiti.setDaStazione(null); } else {
				Integer IDDaStazione = null;
				List<Integer> listLocalita = getListLocalitaLinea(IDLinea);
				if ((listLocalita != null) && !listLocalita.isEmpty()) {
					// The markers are compared after trimming but with exact case.
					if (datoDaStazione.trim().equals(PRIMA_STAZIONE))
						IDDaStazione = listLocalita.get(0);
					else {
						if (datoDaStazione.trim().equals(ULTIMA_STAZIONE))
							IDDaStazione = listLocalita.get(listLocalita.size() - 1);
						else
							for (int i: listLocalita) {
								String nomeLocalita = io.getInfrastruttura().getNomeLocalita(i,tipoCodice.getID());
								if (nomeLocalita == null) continue;
								if (nomeLocalita.trim().toLowerCase().equals(datoDaStazione.trim().toLowerCase())) {
									IDDaStazione = i;	// Il confronto è case insensitive
									break;
								}
							}
					}
				}
				this.datiConvertiti.setDaStazione(IDDaStazione);
			}
		}
		aggiornaInizio(this.datiGrezzi.get(TipoDatoCreaRushHour.INIZIO)); // Nel caso dovessero cambiare Inizio e Fine quando cambiano le stazioni
		aggiornaFine(this.datiGrezzi.get(TipoDatoCreaRushHour.FINE));
	}

	/**
	 * Same resolution as aggiornaDaStazione, applied to the to station.
	 */
	private void aggiornaAStazione(String datoAStazione) {
		this.datiGrezzi.put(TipoDatoCreaRushHour.STAZIONE_A, datoAStazione);
		if (datoAStazione == null) {
			this.datiConvertiti.setAStazione(null);
		} else {
			Integer IDLinea = this.datiConvertiti.getLinea();
			if (IDLinea == null) { this.datiConvertiti.setAStazione(null); } else {
				Integer IDAStazione = null;
				List<Integer> listLocalita = getListLocalitaLinea(IDLinea);
				if ((listLocalita != null) && !listLocalita.isEmpty()) {
					if (datoAStazione.trim().equals(PRIMA_STAZIONE))
						IDAStazione = listLocalita.get(0);
					else {
						if (datoAStazione.trim().equals(ULTIMA_STAZIONE))
							IDAStazione = listLocalita.get(listLocalita.size() - 1);
						else
							for (int i: listLocalita) {
								String nomeLocalita = io.getInfrastruttura().getNomeLocalita(i,tipoCodice.getID());
								if (nomeLocalita == null) continue;
								if (nomeLocalita.trim().toLowerCase().equals(datoAStazione.trim().toLowerCase())) {
									IDAStazione = i;	// Il confronto è case insensitive
									break;
								}
							}
					}
				}
				this.datiConvertiti.setAStazione(IDAStazione);
			}
		}
		aggiornaInizio(this.datiGrezzi.get(TipoDatoCreaRushHour.INIZIO)); // Nel caso dovessero cambiare Inizio e Fine quando cambiano le stazioni
		aggiornaFine(this.datiGrezzi.get(TipoDatoCreaRushHour.FINE));
	}

	private List<Integer> getListLocalitaLinea(int IDLinea) { // Restituisce una lista contenente gli ID delle località della linea IDLinea

		/*
		 * Le località compaiono nella lista nell'ordine in cui compaiono sulla linea; i duplicati non vengono eliminati.
		 * La lista restituita non è mai null, al più può essere vuota.
		 */

		List<Integer> returnValue = new ArrayList<Integer>();
		// For arcs X→Y then Y→Z the result is [X, Y, Z]: only the first arc contributes its
		// origin, and every later arc adds just its destination.
		List<DatiArco> listaArchi = io.getInfrastruttura().getArchiPerLinea().get(IDLinea);
		if (listaArchi != null) {
			for (DatiArco arco: listaArchi) {
				if (returnValue.isEmpty()) returnValue.add(arco.idLocalitaProvenienza);	// La località di provenienza viene aggiunta solo per il primo arco
				returnValue.add(arco.idLocalitaDestinazione);
			}
		}
		return returnValue;
	}

	/**
	 * Text parsed by LimiteTemporaleRushHour.getOrarioDaStringa becomes a fixed time. Otherwise it
	 * is taken as a train id, accepted only if that train covers every arc of the selected
	 * section, so a train limit cannot resolve until the line and both stations do.
	 */
	private void aggiornaInizio(String datoInizio) {
		this.datiGrezzi.put(TipoDatoCreaRushHour.INIZIO, datoInizio);
		if (datoInizio == null) {
			this.datiConvertiti.setInizio(null); return;
		}
		Integer orario = LimiteTemporaleRushHour.getOrarioDaStringa(datoInizio);
		if (orario != null) {
			this.datiConvertiti.setInizio(new LimiteTemporaleRushHour(orario));
		} else {
			// Se il dato non è un orario viene interpretato come il treno che delimita la fascia oraria
			TrenoRiferimento idTreno = io.getOrario().getTreno(datoInizio.trim());
			if (this.trenoCorreSuTuttaLaTrattaSelezionata(idTreno))
				this.datiConvertiti.setInizio(new LimiteTemporaleRushHour(idTreno));
			else
				this.datiConvertiti.setInizio(null);
		}
	}

	/**
	 * Same rules as aggiornaInizio, applied to the end limit.
	 */
	private void aggiornaFine(String datoFine) {
		this.datiGrezzi.put(TipoDatoCreaRushHour.FINE, datoFine);
		if (datoFine == null) {
			this.datiConvertiti.setFine(null); return;
		}
		Integer orario = LimiteTemporaleRushHour.getOrarioDaStringa(datoFine);
		if (orario != null) {
			this.datiConvertiti.setFine(new LimiteTemporaleRushHour(orario));
		} else {
			// Se il dato non è un orario viene interpretato come il treno che delimita la fascia oraria
			TrenoRiferimento idTreno = io.getOrario().getTreno(datoFine.trim());
			if (this.trenoCorreSuTuttaLaTrattaSelezionata(idTreno))
				this.datiConvertiti.setFine(new LimiteTemporaleRushHour(idTreno));
			else
				this.datiConvertiti.setFine(null);
		}
	}

	/**
	 * True only if every arc of the selected section appears in the train's path, matched by arc
	 * id on the path entries; the order of those arcs in the path is not checked. An empty
	 * section, for example after an unresolved station, gives false.
	 */
	private boolean trenoCorreSuTuttaLaTrattaSelezionata(TrenoRiferimento treno) {
		if (treno == null) return false;
		List<DatiArco> listArchi = getListArchiSezioneLineaSelezionata();
		if (listArchi.isEmpty()) return false;
		for (DatiArco arco: listArchi) {
			boolean archoTrovato = false;
			for (DatiPercorsoLocalita percorsoLocalita: io.getOrario().getPercorso(treno)) {
				if ((percorsoLocalita.datiPercorsoArco != null) && (percorsoLocalita.datiPercorsoArco.idArco == arco.idArco)) {
					archoTrovato = true;
					break;
				}
			}
			if (!archoTrovato) return false;
		}
		return true;
	}

	private List<DatiArco> getListArchiSezioneLineaSelezionata() {

		/*
		 * Restituisce la lista degli archi che formano la sezione della linea selezionata (IDLinea - IDDaStazione - IDAStazione),
		 * ordinata da IDDaStazione a IDAStazione. Se lungo la linea si incontra prima IDAStazione, vengono usati gli archi inversi.
		 * Se i parametri a disposizione non sono sufficienti oppure la sezione non viene trovata, viene restituita la lista vuota.
		 * La lista restituita non è mai null, al più può essere vuota
		 */

		Integer IDLinea = this.datiConvertiti.getLinea();
		Integer IDDaStazione = this.datiConvertiti.getDaStazione();
		Integer IDAStazione = this.datiConvertiti.getAStazione();

		List<DatiArco> listArchi = new ArrayList<DatiArco>();

		// Example: line arcs X→Y, Y→Z, Z→W with from Z and to X. The first arc starts at X, the to
		// station, so the walk goes reverse, collecting the inverses of X→Y and Y→Z; the latter
		// ends at Z and completes it. Reversing gives Z→Y, Y→X.
		if ((IDLinea != null) && (IDDaStazione != null) && (IDAStazione != null)) {
			Boolean versoDiretto = null;	// Resta null finché non si incontra una delle due stazioni della sezione
			boolean sezioneCompleta = false;
			if (this.io.getInfrastruttura().getArchiPerLinea().get(IDLinea) != null) {
				for (DatiArco arco: this.io.getInfrastruttura().getArchiPerLinea().get(IDLinea)) {
					if (versoDiretto == null) {
						// If from and to are the same locality, the direct branch is taken, and
						// the section completes only if a later arc ends there again.
						if (arco.idLocalitaProvenienza == IDDaStazione.intValue()) {
							versoDiretto = true;
							listArchi.add(arco);
							if (arco.idLocalitaDestinazione == IDAStazione.intValue()) {
								sezioneCompleta = true;
								break;
							}
						} else if (arco.idLocalitaProvenienza == IDAStazione.intValue()) {
							versoDiretto = false;
							listArchi.add(getDatiArcoInverso(arco.idArco));
							if (arco.idLocalitaDestinazione == IDDaStazione.intValue()) {
								sezioneCompleta = true;
								break;
							}
						}
					} else if (versoDiretto) {
						listArchi.add(arco);
						if (arco.idLocalitaDestinazione == IDAStazione.intValue()) {
							sezioneCompleta = true;
							break;
						}
					} else {
						listArchi.add(getDatiArcoInverso(arco.idArco));
						if (arco.idLocalitaDestinazione == IDDaStazione.intValue()) {
							sezioneCompleta = true;
							break;
						}
					}
				}
			}
			// sezioneCompleta is tested first, so versoDiretto, still null when neither station
			// was met, is unboxed only after a completed walk. A missing inverse arc (null)
			// empties the whole section.
			if (!sezioneCompleta || listArchi.contains(null))
				listArchi.clear();
			else if (!versoDiretto)
				Collections.reverse(listArchi);	// Gli archi inversi sono stati raccolti da IDAStazione verso IDDaStazione
		}
		return listArchi;
	}

	/**
	 * Finds an arc's counterpart: an arc on the same line with the same progressivo, usage IN and
	 * swapped endpoints. It scans every arc of the infrastructure and returns the first match, or
	 * null when the id, the arc or a counterpart is missing.
	 */
	private DatiArco getDatiArcoInverso(Integer IDArco) {
		if (IDArco == null)
			return null;
		Map<Integer,DatiArco> archi = this.io.getInfrastruttura().getArchi();
		DatiArco arco = archi.get(IDArco);
		if (arco == null)
			return null;
		for (Integer idArco : archi.keySet()) {
			DatiArco arcoProv = archi.get(idArco);
			if (arcoProv != null && arcoProv.idLinea != null && arcoProv.idLinea.equals(arco.idLinea)) {
				if (arcoProv.progressivo.equals(arco.progressivo) && arcoProv.usoArco == IDatiArco.UsoArco.IN &&
						arcoProv.idLocalitaProvenienza == arco.idLocalitaDestinazione &&
						arcoProv.idLocalitaDestinazione == arco.idLocalitaProvenienza)
					return arcoProv;
			}
		}
		return null;
	}

	/**
	 * Defaults: all categories, an empty line text, the whole line from first to last station and
	 * a 07:00:00–10:00:00 band. A new map replaces any earlier one, discarding its text.
	 */
	private void definisciDatiGrezziVuoti() {
		this.datiGrezzi = new LinkedHashMap<TipoDatoCreaRushHour, String>();
		this.datiGrezzi.put(TipoDatoCreaRushHour.CATEGORIE, TUTTE); this.datiGrezzi.put(TipoDatoCreaRushHour.LINEA, "");
		this.datiGrezzi.put(TipoDatoCreaRushHour.STAZIONE_DA, PRIMA_STAZIONE); this.datiGrezzi.put(TipoDatoCreaRushHour.STAZIONE_A, ULTIMA_STAZIONE);
		this.datiGrezzi.put(TipoDatoCreaRushHour.INIZIO, "07:00:00"); this.datiGrezzi.put(TipoDatoCreaRushHour.FINE, "10:00:00");
	}

	/**
	 * Re-resolves all fields from their stored text in dependency order. A null entry is not
	 * passed here, though the line update still re-resolves stations and limits from whatever is
	 * stored.
	 */
	private void aggiornaDatiConvertiti() {
		if (this.datiGrezzi == null) return;
		String datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.CATEGORIE);	// datoCategorie
		if (datoGrezzo != null) aggiornaCategorie(datoGrezzo);
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.LINEA);	// datoLinea
		if (datoGrezzo != null) aggiornaLinea(datoGrezzo);
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_DA);	// datoDaStazione
		if (datoGrezzo != null) aggiornaDaStazione(datoGrezzo);
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_A);	// datoAStazione
		if (datoGrezzo != null) aggiornaAStazione(datoGrezzo);
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.INIZIO);	// datoInizio
		if (datoGrezzo != null) aggiornaInizio(datoGrezzo);
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.FINE);	// datoFine
		if (datoGrezzo != null) aggiornaFine(datoGrezzo);
	}

	boolean isCategorieValido() {
		return (this.datiConvertiti.getCategorie() != null);
	}

	boolean isLineaValido() {
		return (this.datiConvertiti.getLinea() != null);
	}

	/**
	 * Also true when the raw text is exactly (FIRST) or (LAST), untrimmed, even if the station did
	 * not resolve because the line did not; calcolaRushHour still needs the resolved id.
	 */
	boolean isDaStazioneValido() {
		return ((this.datiConvertiti.getDaStazione() != null) ||
				Objects.equals(this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_DA), PRIMA_STAZIONE) ||
				Objects.equals(this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_DA), ULTIMA_STAZIONE));
	}

	boolean isAStazioneValido() {
		return ((this.datiConvertiti.getAStazione() != null) ||
				Objects.equals(this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_A), PRIMA_STAZIONE) ||
				Objects.equals(this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_A), ULTIMA_STAZIONE));
	}

	/**
	 * A missing start is invalid; when start and end are both clock times the start must be
	 * strictly earlier, so 07:00:00 to 07:00:00 fails. Train-based limits are not compared.
	 */
	boolean isInizioValido() {
		if (this.datiConvertiti.getInizio() == null) return false;
		Integer orarioInizio = this.datiConvertiti.getInizio().getOrario();
		if (orarioInizio != null) {
			Integer orarioFine = ((this.datiConvertiti.getFine() != null) ? this.datiConvertiti.getFine().getOrario() : null);
			if (orarioFine != null) {
				if (orarioInizio >= orarioFine) return false;
			}
		}
		return true;
	}

	/**
	 * Mirrors isInizioValido, so an inverted or equal pair of times marks both fields invalid.
	 */
	boolean isFineValido() {
		if (this.datiConvertiti.getFine() == null) return false;
		Integer orarioFine = this.datiConvertiti.getFine().getOrario();
		if (orarioFine != null) {
			Integer orarioInizio = ((this.datiConvertiti.getInizio() != null) ? this.datiConvertiti.getInizio().getOrario() : null);
			if (orarioInizio != null) {
				if (orarioInizio >= orarioFine) return false;
			}
		}
		return true;
	}

	/**
	 * Names are resolved per code type, so the whole cascade reruns with the new one.
	 */
	void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;
		this.aggiornaDatiConvertiti();
	}

	List<DatiArco> getListArchi() {
		// Restituisce la lista degli archi della sezione di linea selezionata
		return getListArchiSezioneLineaSelezionata();
	}

	/**
	 * Joins the six raw fields in constructor order, each followed by a semicolon, with null
	 * written as empty; defaults with line L give "(ALL);L;(FIRST);(LAST);07:00:00;10:00:00;".
	 * Returns null only when there is no map.
	 */
	String getStringaOutput() {
		if (this.datiGrezzi == null) return null;
		String stringaOutput = "";
		String datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.CATEGORIE);	// datoCategorie
		stringaOutput += ((datoGrezzo != null) ? datoGrezzo : ""); stringaOutput += ";";
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.LINEA);	// datoLinea
		stringaOutput += ((datoGrezzo != null) ? datoGrezzo : ""); stringaOutput += ";";
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_DA);	// datoDaStazione
		stringaOutput += ((datoGrezzo != null) ? datoGrezzo : ""); stringaOutput += ";";
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.STAZIONE_A);	// datoAStazione
		stringaOutput += ((datoGrezzo != null) ? datoGrezzo : ""); stringaOutput += ";";
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.INIZIO);	// datoInizio
		stringaOutput += ((datoGrezzo != null) ? datoGrezzo : ""); stringaOutput += ";";
		datoGrezzo = this.datiGrezzi.get(TipoDatoCreaRushHour.FINE);	// datoFine
		stringaOutput += ((datoGrezzo != null) ? datoGrezzo : ""); stringaOutput += ";";
		return stringaOutput;
	}

	/**
	 * Produces one EnteOraPunta per category and per section arc, ordered by category and then
	 * from the from station to the to station. Throws, leaving the list empty, if any resolved
	 * field is null or an arc's times are missing or inverted; equal start and end are accepted. A
	 * section that cannot be built yields an empty list without an exception.
	 */
	void calcolaRushHour() throws Exception {
		this.listaOreDiPunta.clear();
		if ((this.datiConvertiti.getCategorie() == null) || (this.datiConvertiti.getLinea() == null) ||
				(this.datiConvertiti.getDaStazione() == null) || (this.datiConvertiti.getAStazione() == null) ||
				(this.datiConvertiti.getInizio() == null) || (this.datiConvertiti.getFine() == null))
			throw new Exception("Invalid input data");
		// Copied so that expanding (ALL) into every known category leaves the stored empty list
		// unchanged.
		List<IDatiCategoriaTreno> listCategorie = new ArrayList<IDatiCategoriaTreno>(this.datiConvertiti.getCategorie());
		if (listCategorie.isEmpty()) listCategorie.addAll(this.io.getDatiGenerali().getCategorieTreno().getLista());
		for (IDatiCategoriaTreno categoria: listCategorie) {
			// The section is rebuilt for each category.
			for (DatiArco arco: getListArchiSezioneLineaSelezionata()) {
				Integer oraInizioArco = getOraInizioArco(arco);
				Integer oraFineArco = getOraFineArco(arco);
				if (oraInizioArco == null) {
					// Cleared before throwing so callers never see a partial result.
					this.listaOreDiPunta.clear();
					throw new Exception("Unable to determine begin hour on edge " + this.io.getInfrastruttura().getArchi().get(arco.idArco).getDescrizione(this.tipoCodice));
				}
				if (oraFineArco == null) {
					this.listaOreDiPunta.clear();
					throw new Exception("Unable to determine end hour on edge " + this.io.getInfrastruttura().getArchi().get(arco.idArco).getDescrizione(this.tipoCodice));
				}
				if (oraInizioArco > oraFineArco) {
					this.listaOreDiPunta.clear();
					throw new Exception("Begin hour greater than end hour on edge " + this.io.getInfrastruttura().getArchi().get(arco.idArco).getDescrizione(this.tipoCodice));
				}
				listaOreDiPunta.add(new EnteOraPunta(categoria, arco.idArco, new IntervalloTemporale(oraInizioArco, oraFineArco)));
			}
		}
	}

	/**
	 * A clock limit gives the same start for every arc; a train limit gives the train's departure
	 * from the path entry carrying this arc, or null if the path does not include it.
	 */
	private Integer getOraInizioArco(DatiArco arco) {
		if (arco == null) return null;
		if (this.datiConvertiti.getInizio().isLimiteOrario())
			return this.datiConvertiti.getInizio().getOrario();
		else {
			TrenoRiferimento idTreno = this.datiConvertiti.getInizio().getIdTreno();
			if (idTreno == null) return null;
			for (DatiPercorsoLocalita percorso: this.io.getOrario().getPercorso(idTreno)) {
				if ((percorso.datiPercorsoArco != null) && (percorso.datiPercorsoArco.idArco == arco.idArco)) {
					return percorso.oraPartenza;
				}
			}
			return null;
		}
	}

	/**
	 * For a train limit the end is the arrival at the path entry after the one carrying this arc.
	 * The loop stops one short of the last entry so i+1 stays in range, so an arc on the last
	 * entry is not found. Example: path P0 (arc a), P1 (arc b), P2 gives arc b the arrival time of
	 * P2.
	 */
	private Integer getOraFineArco(DatiArco arco) {
		if (arco == null) return null;
		if (this.datiConvertiti.getFine().isLimiteOrario())
			return this.datiConvertiti.getFine().getOrario();
		else {
			TrenoRiferimento idTreno = this.datiConvertiti.getFine().getIdTreno();
			if (idTreno == null) return null;
			for (int i = 0; i < this.io.getOrario().getPercorso(idTreno).size() - 1; i++) {
				DatiPercorsoLocalita percorso = this.io.getOrario().getPercorso(idTreno).get(i);
				if ((percorso.datiPercorsoArco != null) && (percorso.datiPercorsoArco.idArco == arco.idArco)) {
					return this.io.getOrario().getPercorso(idTreno).get(i+1).oraArrivo;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the internal list itself, which the next calcolaRushHour clears and refills.
	 */
	public List<EnteOraPunta> getListaOreDiPunta() {
		return this.listaOreDiPunta;
	}

}
