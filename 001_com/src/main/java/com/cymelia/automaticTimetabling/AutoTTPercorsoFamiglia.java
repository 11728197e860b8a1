package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Rappresenta il percorso di una famiglia
 *
 */
class AutoTTPercorsoFamiglia {

	private static final boolean ALLOW_STOP_TO_PASS = false;

	private final List<AutoTTDatiFamigliaPercorsoLocalita> percorso;

	private AutoTTPercorsoFamiglia(List<AutoTTDatiFamigliaPercorsoLocalita> percorso) {
		this.percorso = percorso;
	}

	static AutoTTPercorsoFamiglia creaPercorsoDaTreno(InterfacciaOrario timetable, List<DatiFamigliaPercorsoLocalita> percorsoTreno) {
		// An empty percorsoTreno makes the first/last check below throw rather than return null,
		// because get(0) runs on an empty list.
		List<AutoTTDatiFamigliaPercorsoLocalita> percorso = new ArrayList<AutoTTDatiFamigliaPercorsoLocalita>();
		DatiFamigliaPercorsoArco prevDatiFamigliaPercorsoArco = null;
		for (DatiFamigliaPercorsoLocalita localita : percorsoTreno) {
			percorso.add(new AutoTTDatiFamigliaPercorsoLocalita(localita, 
					  getIdComposizione(timetable, localita.idFamiglia, localita.passaggio),
					  getIdBinarioMaterializzato(timetable, localita, prevDatiFamigliaPercorsoArco, timetable.getFamiglie().getCambiComposizione(localita.idFamiglia), true), 
					  getIdBinarioMaterializzato(timetable, localita, prevDatiFamigliaPercorsoArco, timetable.getFamiglie().getCambiComposizione(localita.idFamiglia), false)));
			// The outgoing arc of this passaggio becomes the incoming arc of the next one.
			// getIdBinarioMaterializzato reads it as dfpa to pick platforms by direction of
			// travel.
			prevDatiFamigliaPercorsoArco = localita.datiFamigliaPercorsoArco;
		}
		
		// Il primo e l'ultimo passaggio devono avere un binario piazzato:
		if (percorso.get(0).getIdBinario1() == null || percorso.get(percorso.size()-1).getIdBinario1() == null)
			return null;
		
		return new AutoTTPercorsoFamiglia(percorso);
	}

	private static Integer getIdComposizione(InterfacciaOrario timetable, int idFamiglia, int passaggio) {
		Integer res = null;
		for (IDatiCambioComposizioneFamiglia cambioComp : timetable.getFamiglie().getCambiComposizione(idFamiglia)) {
			// This assumes the composition changes are sorted by ascending getDaPassaggio. The
			// last change with daPassaggio <= passaggio wins, and the loop stops at the first
			// later one. For example, with changes from 1 and 5, passaggio 4 gets the first
			// composition and passaggio 7 gets the second. If no change starts at or before
			// passaggio, the result is null.
			if (cambioComp.getDaPassaggio() <= passaggio)
				res = cambioComp.getComposizione().getID();
			else
				break;
		}
		return res;
	}

	/**
	 * Restituisce un nuovo percorso in cui sono stati sostituiti i pass o stop
	 */
	static AutoTTPercorsoFamiglia creaPercorsoDaFamigliaSostituendoPassEStop(InterfacciaOrario timetable, List<DatiFamigliaPercorsoLocalita> percorsoTreno, Collection<Integer> pass, Collection<Integer> stop) {
		List<AutoTTDatiFamigliaPercorsoLocalita> percorso = new ArrayList<AutoTTDatiFamigliaPercorsoLocalita>();
		
		Integer idArcoUscente, idArcoUscenteInverso, idBinario1, idBinario2;
		
		DatiFamigliaPercorsoArco prevDatiFamigliaPercorsoArco = null;
		for (DatiFamigliaPercorsoLocalita localita : percorsoTreno) {
			idArcoUscente=	localita.datiFamigliaPercorsoArco == null ? null :	localita.datiFamigliaPercorsoArco.idArco;
			idArcoUscenteInverso=	localita.datiFamigliaPercorsoArco == null ? null :	localita.datiFamigliaPercorsoArco.idArcoInverso;
			idBinario1=	getIdBinarioMaterializzato(timetable, localita, prevDatiFamigliaPercorsoArco, timetable.getFamiglie().getCambiComposizione(localita.idFamiglia), true);
			idBinario2=	getIdBinarioMaterializzato(timetable, localita, prevDatiFamigliaPercorsoArco, timetable.getFamiglie().getCambiComposizione(localita.idFamiglia), false);
			// Passaggio numbers are treated as 1-based positions in percorsoTreno, so the first
			// and last entries are recognised by 1 and size(). This holds only if the list is
			// complete and ordered by passaggio.
			if (localita.passaggio == 1 || localita.passaggio == percorsoTreno.size()) {
				// Primo/ultimo passaggio -> non posso essere modificato:
				percorso.add(new AutoTTDatiFamigliaPercorsoLocalita(localita, 
																    getIdComposizione(timetable, localita.idFamiglia, localita.passaggio),
																    idBinario1,														    
																    idBinario2));
			}
			else {
				// pass is checked before stop, so a passaggio listed in both collections becomes
				// TRANSITO.
				if (pass.contains(localita.passaggio)) {
					// Devo sostituire la partenza con un pass:					
					percorso.add(new AutoTTDatiFamigliaPercorsoLocalita(localita.idLocalita,
																		TipoPassaggio.TRANSITO,
																		idArcoUscente,									
																		idArcoUscenteInverso,
																	    getIdComposizione(timetable, localita.idFamiglia, localita.passaggio), 
																	    idBinario1, 
																	    idBinario2));
					
				}
				else if (stop.contains(localita.passaggio)) {
					// Devo sostituire il pass con una partenza (stop):			
					percorso.add(new AutoTTDatiFamigliaPercorsoLocalita(localita.idLocalita,
																		TipoPassaggio.FERMATA,
																		idArcoUscente,
																		idArcoUscenteInverso,
																	    getIdComposizione(timetable, localita.idFamiglia, localita.passaggio), 
																	    idBinario1, 
																	    idBinario2));				
				}
				else {
					// Lascio il passaggio invariato:
					percorso.add(new AutoTTDatiFamigliaPercorsoLocalita(localita, getIdComposizione(timetable, localita.idFamiglia, localita.passaggio), idBinario1, idBinario2));				
				}
			}
			prevDatiFamigliaPercorsoArco = localita.datiFamigliaPercorsoArco;
		}
		
		return new AutoTTPercorsoFamiglia(percorso);
	}

	/**
	 * Restituisce un nuovo percorso in cui sono stati sostituiti i pass o stop
	 */
	static AutoTTPercorsoFamiglia creaPercorsoDaFamigliaAutoTTSostituendoPassEStop(InterfacciaOrario timetable, int idFamiglia, List<AutoTTDatiFamigliaPercorsoLocalita> percorso, Collection<Integer> pass, Collection<Integer> stop) {
		List<AutoTTDatiFamigliaPercorsoLocalita> res = new ArrayList<AutoTTDatiFamigliaPercorsoLocalita>();
		
		int passaggio = 0;
		for (AutoTTDatiFamigliaPercorsoLocalita localita : percorso) {
			// The counter is 1-based to match the passaggio numbers that the pass/stop collections
			// and getPassaggiStopOpzionali use.
			passaggio++;
			// The first and last entries are always copied unchanged, even if their index appears
			// in pass or stop. The composition is still recomputed for the given idFamiglia.
			if (passaggio == 1 || passaggio == percorso.size()) {
				// Primo/ultimo passaggio -> non posso essere modificato:
				res.add(new AutoTTDatiFamigliaPercorsoLocalita(localita, getIdComposizione(timetable, idFamiglia, passaggio), localita.getIdBinario1(), localita.getIdBinario2()));
			}
			else {
				if (pass.contains(passaggio)) {
					// Devo sostituire la partenza con un pass:
					res.add(new AutoTTDatiFamigliaPercorsoLocalita(localita.getIdLocalita(), 
																	TipoPassaggio.TRANSITO,
																	localita.getIdArcoUscente(), 
																	localita.getIdArcoUscenteInverso(),
																	getIdComposizione(timetable, idFamiglia, passaggio), 																	
																	localita.getIdBinario1(), 
																	localita.getIdBinario2()));				
				}
				else if (stop.contains(passaggio)) {
					// Devo sostituire il pass con una partenza (stop):
					res.add(new AutoTTDatiFamigliaPercorsoLocalita(localita.getIdLocalita(), 
																	TipoPassaggio.FERMATA,
																	localita.getIdArcoUscente(),
																	localita.getIdArcoUscenteInverso(),
																	getIdComposizione(timetable, idFamiglia, passaggio), 
																	localita.getIdBinario1(), 
																	localita.getIdBinario2()));				
				}
				else {
					// Lascio il passaggio invariato:
					res.add(new AutoTTDatiFamigliaPercorsoLocalita(localita, getIdComposizione(timetable, idFamiglia, passaggio), localita.getIdBinario1(), localita.getIdBinario2()));				
				}
			}
		}
		
		return new AutoTTPercorsoFamiglia(res);
	}

	public List<AutoTTDatiFamigliaPercorsoLocalita> getPercorso() {
		return percorso;
	}

	/**
	 * Ritorna true se questo percorso è contenuto completamente nell'altro
	 */
	public boolean isContenutoInPercorso(AutoTTPercorsoFamiglia altroPercorso) {
		return isPercorsoAContentutoInPercorsoB(this, altroPercorso);
	}

	/**
	 * Ritorna true se l'altro percorso è contenuto completamente in questo
	 */
	public boolean isContenentePercorso(AutoTTPercorsoFamiglia altroPercorso) {
		return isPercorsoAContentutoInPercorsoB(altroPercorso, this);
	}

	/**
	 * Ritorna true se il percorso A compare come sottosequenza contigua del percorso B
	 */
	private boolean isPercorsoAContentutoInPercorsoB(AutoTTPercorsoFamiglia percorsoA, AutoTTPercorsoFamiglia percorsoB) {
	
		if (percorsoA.percorso.size() > percorsoB.percorso.size())
			return false;
		
		// Every start offset from which A could still fit inside B is tried. Elements are compared
		// with equals, so A must appear as a contiguous run in the same order. An empty A is
		// always contained.
		for (int inizio = 0; inizio <= percorsoB.percorso.size() - percorsoA.percorso.size(); inizio++) {
			boolean contenuto = true;
			for (int i = 0; i < percorsoA.percorso.size(); i++) {
				if (!percorsoA.percorso.get(i).equals(percorsoB.percorso.get(i + inizio)))
				{
					contenuto = false;
					break;
				}
			}
			if(contenuto)
				return true;
		}		
		return false;
	}

	/**
	 * Fa una lista di percorsi partendo da questo sostituendo solo i passaggi
	 * che si riferiscono a stazioni che sono tipicamente opzionali
	 */
	Map<AutoTTPercorsoFamiglia, String> getPercorsiPerStopOpzionali(InterfacciaOrario timetable, int idFamiglia, Collection<Integer> opzionali) {
		// Trovo se ci sono i passaggi sui quali posso effettuare lo scandagliamento:
		List<Integer> possibiliPassaggi = getPassaggiStopOpzionali(opzionali);
		// The map keys are the route variants and the values are labels for the variant. When no
		// optional station is found, the only entry is this route with a null label.
		Map<AutoTTPercorsoFamiglia, String> percorsi = new HashMap<AutoTTPercorsoFamiglia, String>();
		if (possibiliPassaggi.isEmpty()) {
			// Non ci sono passaggi da modificare:
			percorsi.put(this, null);
		}
		else {
			// Il percorso originale
			AutoTTPercorsoFamiglia percorsoBase = creaPercorsoDaFamigliaAutoTTSostituendoPassEStop(timetable, idFamiglia, percorso,
					  															  Collections.<Integer> emptySet(),
					  															  Collections.<Integer> emptySet());
			
			// Rendo pass le stazioni opzionali:
			AutoTTPercorsoFamiglia percorsoTuttiPass =   creaPercorsoDaFamigliaAutoTTSostituendoPassEStop(timetable, idFamiglia, percorso,
					  																	 possibiliPassaggi,
					  																	 Collections.<Integer> emptySet());
			// A variant has the same length as the base, so "contained in the base" here means
			// equal to it. Variants that change nothing are discarded. This can happen when every
			// candidate index is the first or last passaggio.
			if(!percorsoBase.isContenentePercorso(percorsoTuttiPass)) 
				percorsi.put(percorsoTuttiPass, "pass");
						
			// Senza passaggi consecutivi provo anche tutte le stazioni opzionali come stop
			if(!containsPassaggiConsecutivi(possibiliPassaggi)) {
				// Rendo stop le stazioni opzionali:
				AutoTTPercorsoFamiglia percorsoTuttiStop = creaPercorsoDaFamigliaAutoTTSostituendoPassEStop(timetable, idFamiglia, percorso,
																		 Collections.<Integer> emptySet(),
																		 possibiliPassaggi);
				if(!percorsoBase.isContenentePercorso(percorsoTuttiStop)) 
					percorsi.put(percorsoTuttiStop, "stop");
			}
			else {
				// Con passaggi consecutivi rendo pass i pari e stop i dispari e viceversa
				List<Integer> passiDispari = getPassaggiDispari(possibiliPassaggi);
				// The split uses the passaggio number itself, not the position within
				// possibiliPassaggi. For example, candidates 4, 5 and 6 split into pari {4,6} and
				// dispari {5}.
				List<Integer> passiPari = getPassaggiPari(possibiliPassaggi);
				
				AutoTTPercorsoFamiglia percorsoPassPari_StopDispari = creaPercorsoDaFamigliaAutoTTSostituendoPassEStop(timetable, idFamiglia, percorso,
																						 passiPari,
																						 passiDispari);
				if(!percorsoBase.isContenentePercorso(percorsoPassPari_StopDispari)) 
					percorsi.put(percorsoPassPari_StopDispari, "passPari_stopDispari");
				AutoTTPercorsoFamiglia percorsoPassDispari_StopPari = creaPercorsoDaFamigliaAutoTTSostituendoPassEStop(timetable, idFamiglia, percorso,						   
																						 passiDispari,
																						 passiPari);
				if(!percorsoBase.isContenentePercorso(percorsoPassDispari_StopPari)) 
					percorsi.put(percorsoPassDispari_StopPari, "passDispari_stopPari");
			}
		}
		return percorsi;
	}

	/**
	 * Estrae i passaggi pari
	 */
	private List<Integer> getPassaggiPari(List<Integer> possibiliPassaggi) {
		List<Integer> pass = new ArrayList<Integer>();
		for (Integer passaggio : possibiliPassaggi)
			if (passaggio % 2 == 0)
				pass.add(passaggio);
		return pass;
	}

	/**
	 * Estrae i passaggi dispari
	 */
	private List<Integer> getPassaggiDispari(List<Integer> possibiliPassaggi) {
		List<Integer> pass = new ArrayList<Integer>();
		for (Integer passaggio : possibiliPassaggi)
			if (passaggio % 2 == 1)
				pass.add(passaggio);
		return pass;
	}

	/**
	 * Trova i passaggi che possono essere sostituiti per lo scandagliamento 
	 */
	private List<Integer> getPassaggiStopOpzionali(Collection<Integer> opzionali) {
		List<Integer> res = new ArrayList<Integer>();
		int passaggio = 0;
		for (AutoTTDatiFamigliaPercorsoLocalita c : percorso) {
			passaggio++;
			// Only transit passes at stations in opzionali are candidates. Stops already present
			// are never turned into passes by this scan.
			if (opzionali.contains(c.getIdLocalita()) && c.getTipoPassaggio().isTransito()) {
				// c è un passaggio che può essere sostituito con una fermata:
				res.add(passaggio);
			}
		}
		return res;
	}

	/**
	 * Ritorna true se la lista contiene due passaggi consecutivi
	 */
	private boolean containsPassaggiConsecutivi(List<Integer> opzionali) {
		Integer previoInteger = null;
		for (Integer interoOpzionale : opzionali) {
			// Adjacency is checked only between neighbouring list entries. This relies on the list
			// being ascending, which getPassaggiStopOpzionali guarantees because it adds indices
			// in route order.
			if (previoInteger != null && previoInteger == interoOpzionale - 1)
				return true;
			previoInteger = interoOpzionale;
		}
		return false;
	}

	/**
	 * Creazione lista di dati istanza percorso famiglia utilizzabili per l'inserimento
	 */
	LinkedList<DatiFamigliaPercorsoLocalita> toListDatiFamigliaPercorsoLocalita(InterfacciaOrario timetable, int idFamiglia, List<IDatiCambioComposizioneFamiglia> cambiComposizione) {
		LinkedList<DatiFamigliaPercorsoLocalita> res = new LinkedList<DatiFamigliaPercorsoLocalita>();
		int passaggio = 0;
		DatiFamigliaPercorsoArco prevDatiFamigliaPercorsoArco = null;
		for (AutoTTDatiFamigliaPercorsoLocalita p : percorso) {
			passaggio++;
			DatiFamigliaPercorsoLocalita dfpl = new DatiFamigliaPercorsoLocalita();
			dfpl.idFamiglia = idFamiglia;
			dfpl.passaggio = passaggio;
			dfpl.idLocalita = p.getIdLocalita();
			// Only the last passaggio normally has no outgoing arc; in that case
			// datiFamigliaPercorsoArco stays null.
			if (p.getIdArcoUscente() != null) {
				dfpl.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
				dfpl.datiFamigliaPercorsoArco.idArco = p.getIdArcoUscente();
				dfpl.datiFamigliaPercorsoArco.idArcoInverso = p.getIdArcoUscenteInverso();
			}
			
			dfpl.tipoPassaggio = p.getTipoPassaggio();
			if (passaggio > 1)
				dfpl.oraArrivo = (passaggio - 1) * 60;
			if (passaggio < percorso.size())
				dfpl.oraPartenza = (passaggio - 1) * 60 + (dfpl.tipoPassaggio.isTransito() ? 0 : 30);				
			
			// This runs after tipoPassaggio, passaggio and the arc are set on dfpl, because
			// platform choice depends on all three. The composition change list is passed in
			// rather than read from the timetable.
			Integer idBinario1 = getIdBinarioMaterializzato(timetable, dfpl, prevDatiFamigliaPercorsoArco, cambiComposizione, true);
			Integer idBinario2 = getIdBinarioMaterializzato(timetable, dfpl, prevDatiFamigliaPercorsoArco, cambiComposizione, false);
			if (idBinario1 != null) {
				dfpl.setTipologiaPiazzamento1(TipologiaPiazzamento.STATICO);
				dfpl.setPiazzamento1(idBinario1);
			}
			if (idBinario2 != null) {
				dfpl.setTipologiaPiazzamento2(TipologiaPiazzamento.STATICO);
				dfpl.setPiazzamento2(idBinario2);	
			}
			res.add(dfpl);
			// The new arc is kept as the incoming arc for the next passaggio, just as in
			// creaPercorsoDaTreno.
			prevDatiFamigliaPercorsoArco = dfpl.datiFamigliaPercorsoArco;
		}
		return res;
	}

	/**
	 * Ritorna true se è una stazione di testa, ossia se i suoi archi sono solo s oppure solo d. Se è di passaggio torna false
	 */
	static boolean isStazioneDiTesta(final InterfacciaOrario timetable, int idLocalita) {
		// A location with no arc map counts as not a terminus.
		if (timetable.getInfrastruttura().getArchiLocalita(idLocalita) == null)
			return false;
		boolean sinistra = false;
		boolean destra = false;
		for (DatiArcoLocalita c : timetable.getInfrastruttura().getArchiLocalita(idLocalita).values()) {
			sinistra |= (c.lato == LatoStazione.S);
			destra   |= (c.lato == LatoStazione.D);
		}
		// Vuol dire che è solo s oppure solo d
		return sinistra ^ destra;
	}

	/**
	 * Ritorna l'id del binario statico se presente, altrimenti il primo binario preferito
	 */
	static Integer getIdBinarioMaterializzato(InterfacciaOrario timetable, DatiFamigliaPercorsoLocalita dfpl, 
																						 DatiFamigliaPercorsoArco dfpa,
																						 List<IDatiCambioComposizioneFamiglia> dicfs, boolean inEntrata) {
		// A static platform takes priority. A null from getIdBinario also means the preferred
		// platform is long enough, so the fallback below then picks it.
		Integer idBinario = getIdBinario(timetable, dfpl, dfpa, dicfs, inEntrata);
		
		if(idBinario != null) 
			return idBinario;

		PlatformLookup p_stazione = timetable.getInfrastruttura().getPlatformLookup(dfpl.idLocalita);
		if(inEntrata) {			
			// Entry preferences use (incoming arc, outgoing arc). Exit uses the inverse arcs in
			// swapped order, i.e. the movement seen in the opposite direction.
			List<Integer> preferenze = p_stazione == null ? null : p_stazione.getBinariPreferiti(dfpa == null ? null :  dfpa.idArco, 
							 						    							  dfpl.datiFamigliaPercorsoArco == null ? null : dfpl.datiFamigliaPercorsoArco.idArco, 
																					  dfpl.tipoPassaggio, false);
			// Without a PlatformLookup or any preference, no platform is assigned and null is
			// returned.
			return ((preferenze == null || preferenze.isEmpty()) ? null : preferenze.get(0));
		}
		else {
			List<Integer> preferenze = p_stazione == null ? null : p_stazione.getBinariPreferiti(dfpl.datiFamigliaPercorsoArco == null ? null : dfpl.datiFamigliaPercorsoArco.idArcoInverso,
							 						    							 dfpa == null ? null :  dfpa.idArcoInverso, 
																					 dfpl.tipoPassaggio, false);
			return ((preferenze == null || preferenze.isEmpty()) ? null : preferenze.get(0));
		}		
	}
	
	/**
	 * Ritorna l'id del binario se dovesse essere statico altrimenti null
	 */
	static Integer getIdBinario(InterfacciaOrario db, DatiFamigliaPercorsoLocalita dfpl, 
																 DatiFamigliaPercorsoArco dfpa,
																 List<IDatiCambioComposizioneFamiglia> dicfs, boolean inEntrata) {
		// Se sono passaggi (intermedi) -> no statico!
		if(dfpl.tipoPassaggio != TipoPassaggio.PARTENZA && 
		   dfpl.tipoPassaggio != TipoPassaggio.ARRIVO)
			return null;

		PlatformLookup p_stazione = db.getInfrastruttura().getPlatformLookup(dfpl.idLocalita);
		// Controllo che è statico anche in base alle preferenze
		List<Integer> preferenzeEntrata = p_stazione == null ? null : p_stazione.getBinariPreferiti(dfpa == null ? null :  dfpa.idArco,
																			   		 					dfpl.datiFamigliaPercorsoArco == null ? null : dfpl.datiFamigliaPercorsoArco.idArco, 
																			   		 					dfpl.tipoPassaggio, false);
		List<Integer> preferenzeUscita = p_stazione == null ? null : p_stazione.getBinariPreferiti(dfpl.datiFamigliaPercorsoArco == null ? null : dfpl.datiFamigliaPercorsoArco.idArcoInverso,
		   																	      dfpa == null ? null :  dfpa.idArcoInverso, 
		   				 														  dfpl.tipoPassaggio, false);
		
		// No statico se non è stazione di testa e ci sono preferenze sia in entrata che in uscita
		if(!isStazioneDiTesta(db, dfpl.idLocalita) &&
			(preferenzeEntrata != null && !preferenzeEntrata.isEmpty()) &&
			(preferenzeUscita != null && !preferenzeUscita.isEmpty())) {
			// At a through station with preferences in both directions, the choice is left to the
			// preferences rather than fixed here.
			return null;
		}
		
		// Cerco la lunghezza della composizione al passaggio corrente
		Integer lunghezzaComposizione = null;
		if(dicfs != null) {
			for(IDatiCambioComposizioneFamiglia c : dicfs) {
				// Same rule as getIdComposizione: the changes must be ordered by daPassaggio, and
				// the last applicable one gives the length.
				if(c.getDaPassaggio() <= dfpl.passaggio)
					lunghezzaComposizione = c.getComposizione().getLunghezza();
				else
					break;
			}
		}
		// Without a known composition length nothing is fixed, and the method returns null.
		if (lunghezzaComposizione != null) {
			// Se il binario preferito è troppo corto ne cerco uno abbastanza lungo
			if(inEntrata) {
				// A missing or shorter preferred platform triggers the search. The first platform
				// in map iteration order with a known length >= the composition is returned, so
				// the choice depends on the map's ordering. If none fits, null is returned.
				Integer lunghezzaBinario = (preferenzeEntrata == null || preferenzeEntrata.isEmpty() ? null : db.getInfrastruttura().getBinari(dfpl.idLocalita).get(preferenzeEntrata.get(0)).lunghezza);
				if(lunghezzaBinario == null || lunghezzaBinario < lunghezzaComposizione) {
					// Uno a caso >= alla composizione:
					for (final DatiBinario binario : db.getInfrastruttura().getBinari(dfpl.idLocalita).values())
						if (binario. lunghezza != null && binario. lunghezza >= lunghezzaComposizione)
							return binario.idBinario;
				}
			}
			else {
				Integer lunghezzaBinario = (preferenzeUscita == null || preferenzeUscita.isEmpty() ? null : db.getInfrastruttura().getBinari(dfpl.idLocalita).get(preferenzeUscita.get(0)).lunghezza);
				if(lunghezzaBinario == null || lunghezzaBinario < lunghezzaComposizione) {
					// Uno a caso >= alla composizione:
					for (final DatiBinario binario : db.getInfrastruttura().getBinari(dfpl.idLocalita).values())
						if (binario. lunghezza != null && binario. lunghezza >= lunghezzaComposizione)
							return binario.idBinario;
				}
			}			
		}
		return null;
	}

	/**
	 * Ritorna true se il corlleciton contiene la località
	 */
	boolean containsLocalita(Collection<Integer> idLocalita) {
		// The result is true as soon as any passaggio, of any type, is at one of the given
		// locations. An empty collection gives false.
		for (AutoTTDatiFamigliaPercorsoLocalita c : percorso)
			if (idLocalita.contains(c.getIdLocalita()))
				return true;
		return false;
	}

}
