/*
 * Maintains the editable railway-network model stored in a TimetableEditor. That model covers
 * localities and the arcs between them, tracks and platforms inside a locality, each locality's
 * ordered arc entries and its straight and junction itineraries, plus line progressives and
 * corridors. Most mutators validate their input, write into the editor's maps, add the touched id
 * to a changed-id set and call notifyInfrastructureChanged. Edits that affect running also call
 * setLocalitaModificata or setArcoModificato, which reset every family and train whose route
 * touches that locality or arc inside one action group. The coherentLocalitaIds set lets
 * checkArcoLocalitaCoherence skip localities already repaired, and arc edits drop their endpoints
 * from it. After every track or platform change, renumberPositions keeps their shared positions as
 * one 1..n sequence.
 */
package com.cymelia.cache;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.PassageTimesTable;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiProgressivaLocalitaLinea;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public class NetworkStoreImpl implements RailwayDataStore {

	/**
	 * Used only to allocate corridor ids; every other id comes from the editor's nextXxxId
	 * methods.
	 */
	private IdGenerator idGenerator;
	/**
	 * Holds all network state; this class keeps no copies of its own, so every read and write goes
	 * straight to these maps.
	 */
	private TimetableEditor data;
	/**
	 * Ids of localities whose arc-locality list has passed checkArcoLocalitaCoherence since its
	 * last relevant change. Adding, updating or deleting an arc removes both of its endpoints, as
	 * does replacing or clearing a list, so the next lookup repairs and renumbers that list again.
	 */
	private HashSet<Integer> coherentLocalitaIds = new HashSet<>();
	
	/**
	 * No argument is checked here; a null editor fails on the first call that reads it.
	 */
	public NetworkStoreImpl(TimetableEditor data, IdGenerator idGenerator) {
		this.data = data;
		this.idGenerator = idGenerator;
	}
	
	@Override
	public void reset() {
		// Clearing the set forces every locality's arc list through a full coherence check on its
		// next lookup.
		coherentLocalitaIds.clear();
		
	}
	
	// region "Localita"
	
	@Override
	public Map<Integer,DatiLocalita> getLocalita(){
		// Read-only view over the live map, so later edits through this store show up in it.
		return Collections.unmodifiableMap(data.localities);
	}
	
	@Override
	public Map<String, Integer> getIdLocalitaPerCodice(int idCodice) {
		// Builds a description-to-id index for one code type; localities without that code are
		// skipped, and when two share a description the one visited last wins.
		Map<String, Integer> res = new HashMap<String, Integer>();
		for (DatiLocalita loc : data.localities.values()) {
			String descr = loc.mappaDescrizioni.get(idCodice);
			if(descr != null) {
				res.put(descr, loc.idLocalita);
			}
		}
		return res;
	}

	@Override
	public Map<String, IDatiLocalita> getLocalitaPerCodice(IDatiTipoCodice codice){
		// Same index as above but keyed through IDatiTipoCodice.getDescrizione and holding the
		// locality objects themselves.
		Map<String, IDatiLocalita> result = new HashMap<String, IDatiLocalita>();
		for(DatiLocalita localita: data.localities.values())
		{
			String descr = localita.getDescrizione(codice);
			if(descr != null)
			{
				result.put(descr, localita);
			}
		}
		return result;
	}
	
	@Override
	public String getDescrizioneLocalita(int idLocalita, int idCodice) {
		// Returns null both for an unknown locality and for a locality with no description under
		// that code.
		DatiLocalita loc = data.localities.get(idLocalita);
		if(loc != null) {
			return loc.mappaDescrizioni.get(idCodice);
		}
		return null;
	}
	
	@Override
	@Deprecated
	public IDatiTipoDiLocalita getTipoDiLocalita(int idLocalita) {
		// Throws for an unknown id, so the four type predicates below also throw rather than
		// return false.
		DatiLocalita localita = data.localities.get(idLocalita);
		if(localita == null)
		{
			throw new IllegalArgumentException("ID Localita non valido");
		}
		return localita.getTipo();
	}

	@Override
	public boolean esisteLocalita(int idLocalita) {
		// True when the locality's type reports isBivio.
		return getTipoDiLocalita(idLocalita).isBivio();
	}

	@Override
	public boolean isLocalitaNuova(int idLocalita) {
		// True when the locality's type reports isFermata.
		return getTipoDiLocalita(idLocalita).isFermata();
	}
	
	@Override
	public boolean isLocalitaEliminabile(int idLocalita) {
		// True when the locality's type reports isOther.
		return getTipoDiLocalita(idLocalita).isOther();
	}
	
	@Override
	public boolean isLocalitaUsata(int idLocalita) {
		// True when the locality's type reports isStazione; getCollegamentiDi uses it to decide
		// whether to create a depot set.
		return getTipoDiLocalita(idLocalita).isStazione();
	}

	@Override
	public ValidationResult aggiungiLocalita(
		DatiLocalita localita //  TODO : valutare se nascondere l'ID incrementale
	) {
		// Each failed precondition returns ALTRO at once, before the description map is touched.
		if(localita.getTipo() == null)
		{
			return ValidationResult.ALTRO;
		}
		if(!data.operators.isGestoreValido(localita.idGestore))
		{
			return ValidationResult.ALTRO;
		}
		if(localita.mappaDescrizioni.isEmpty())
		{
			return ValidationResult.ALTRO;
		}
		// Description rules per code type: a missing mandatory value becomes an empty string, and
		// the whole add is refused if any other locality has the same mandatory value. The map is
		// edited in place, so values filled in before a later NOME_OBBLIGATORIO_DUPLICATO return
		// stay in the caller's object.
		for(IDatiTipoCodice codice: data.getTrainDataAccess().getRegistroTipiCodice().getTipiCodice())
		{
			String descrizione = localita.mappaDescrizioni.get(codice.getID());
			if(codice.isObbligatorio())
			{
				// Se il nome non c'è e se deve esserci, lo inizializzo a stringa vuota
				// Non vengono emessi warning
				if(descrizione == null)
				{
					descrizione = "";
					localita.mappaDescrizioni.put(codice.getID(), descrizione);
				}
				// Validazione nome
				for(DatiLocalita altraLocalita: data.localities.values())
				{
					String altraDescrizione = altraLocalita.mappaDescrizioni.get(codice.getID());
					if(localita.idLocalita != altraLocalita.idLocalita &&
							descrizione.equals(altraDescrizione))
					{
						return ValidationResult.NOME_OBBLIGATORIO_DUPLICATO;
					}
				}
			}
			else
			{
				// Ripara i nomi nulli sostituendoli con altri nomi
				if(descrizione == null || descrizione.startsWith("~"))
				{
					String nomePrincipale = localita.mappaDescrizioni
							.get(data.getTrainDataAccess().getRegistroTipiCodice().getTipoCodiceDefault().getID());
					localita.mappaDescrizioni.put(codice.getID(), "~" + nomePrincipale);
				}
			}
		}
		
		// The id is assigned only once validation has passed, so nextLocalitaId is not called for
		// a refused locality.
		localita.idLocalita = data.nextLocalitaId();
		// A caller-supplied uuid is kept; only a missing one is generated.
		if(localita.uuid == null) {
			localita.uuid = UUID.randomUUID().toString();
		}
		data.localities.put(localita.idLocalita, localita);
		data.changedLocalityIds.add(localita.idLocalita);
		data.notifyInfrastructureChanged();
		return ValidationResult.OK;
	}

	@Override
	public ValidationResult aggiornaLocalita(DatiLocalita localita) {
		// Requires an existing entry with the same id, then applies the same checks and
		// description repairs as aggiungiLocalita.
		DatiLocalita esistente = data.localities.get(localita.idLocalita);
		if(esistente == null)
		{
			return ValidationResult.ALTRO;
		}
		if(localita.getTipo() == null)
		{
			return ValidationResult.ALTRO;
		}
		if(!data.operators.isGestoreValido(localita.idGestore))
		{
			return ValidationResult.ALTRO;
		}
		if(localita.mappaDescrizioni.isEmpty())
		{
			return ValidationResult.ALTRO;
		}
		boolean ricalcolaArchi = false;
		for(IDatiTipoCodice codice: data.getTrainDataAccess().getRegistroTipiCodice().getTipiCodice())
		{
			String descrizione = localita.mappaDescrizioni.get(codice.getID());
			if(codice.isObbligatorio())
			{
				// Se il nome non c'è e se deve esserci, lo inizializzo a stringa vuota
				// Non vengono emessi warning
				if(descrizione == null)
				{
					descrizione = "";
					localita.mappaDescrizioni.put(codice.getID(), descrizione);
				}
				// Validazione nome
				for(DatiLocalita altraLocalita: data.localities.values())
				{
					String altraDescrizione = altraLocalita.mappaDescrizioni.get(codice.getID());
					if(localita.idLocalita != altraLocalita.idLocalita &&
							descrizione.equals(altraDescrizione))
					{
						return ValidationResult.NOME_OBBLIGATORIO_DUPLICATO;
					}
				}
			}
			else
			{
				// Ripara i nomi nulli sostituendoli con altri nomi
				if(descrizione == null || descrizione.startsWith("~"))
				{
					String nomePrincipale = localita.mappaDescrizioni
							.get(data.getTrainDataAccess().getRegistroTipiCodice().getTipoCodiceDefault().getID());
					localita.mappaDescrizioni.put(codice.getID(), "~" + nomePrincipale);
				}
			}
		}
		
		// The stored uuid always overrides the caller's, so an update cannot change the locality's
		// identity.
		localita.uuid = esistente.uuid;
		// The caller's object replaces the stored one, so references to the previous DatiLocalita
		// no longer reflect the store.
		data.localities.put(localita.idLocalita, localita);
		data.changedLocalityIds.add(localita.idLocalita);
		if(ricalcolaArchi)
		{
			setLocalitaModificata(localita.idLocalita);
		}
		data.notifyInfrastructureChanged();
		return ValidationResult.OK;
	}
	
	@Override
	public boolean eliminaLocalita(int idLocalita) {
		// Refuses, returning false, while any arc starts or ends at the locality; arcs must be
		// deleted first.
		for(DatiArco arco: data.arcs.values())
		{
			if(arco.idLocalitaProvenienza == idLocalita)
			{
				return false;
			}
			if(arco.idLocalitaDestinazione == idLocalita)
			{
				return false;
			}
		}
		// Drops the locality together with its station matrix, both itinerary tables and its
		// arc-locality list.
		data.localities.remove(idLocalita);
		data.stationMatrices.remove(idLocalita);
		data.straightItineraries.remove(idLocalita);
		data.turnoutItineraries.remove(idLocalita);
		data.arcLocalities.remove(idLocalita);
		data.changedLocalityIds.add(idLocalita);
		data.notifyInfrastructureChanged();
		return true;
	}
	
	// endregion "Localita"
	// region "Uso del binario dei fascicoli"
	
	@Override
	public Map<Integer, Set<Integer>> getCollegamenti() {
		// Returns the live map of locality id to depot ids, not a copy.
		return data.localityDepots;
	}
	
	@Override
	public Set<Integer> getCollegamentiDi(int idLocalita) {
		// Null for an unknown locality; for a known one without a set, an empty set is created and
		// stored only when isLocalitaUsata holds, otherwise null is returned.
		if(!data.localities.containsKey(idLocalita)) {
			return null;
		}
		Set<Integer> result = data.localityDepots.get(idLocalita);
		if(result == null) {
			if(isLocalitaUsata(idLocalita)) {
				result = new HashSet<>();
				data.localityDepots.put(idLocalita, result);
			}
		}
		return result;
	}

	@Override
	public void aggiungiCollegamento(int idLocalita, int idArco) {
		// Both ids are checked against the locality map; if either is missing the call returns
		// silently without recording a change.
		if(!data.localities.containsKey(idLocalita)) {
			return;
		}
		if(!data.localities.containsKey(idArco)) {
			return;
		}
		Set<Integer> result = data.localityDepots.get(idLocalita);
		if(result == null) {
			result = new HashSet<>();
			data.localityDepots.put(idLocalita, result);
		}
		result.add(idArco);
		data.changedLocalityIds.add(idLocalita);
		data.notifyInfrastructureChanged();
	}
	
	@Override
	public boolean rimuoviCollegamento(
		int idLocalita, 
		int idArco)
	{
		// Returns false for an unknown locality, or while any shunting of a train listed for this
		// locality in correspondenceIdsByLocality uses idArco as its depot.
		if(!data.localities.containsKey(idLocalita)) {
			return false;
		}
		
		Set<Integer> idTreni = data.correspondenceIdsByLocality.get(idLocalita);
		if(idTreni != null) {
			for(int idTreno: idTreni) {
				for(DatiManovra manovra: data.shuntings.get(idTreno)) {
					if(manovra.idLocalitaDeposito == idArco) {
						return false;
					}
				}
			}
		}
		// Rimuovo il collegamento solo se nessuna manovra usa la località come deposito
		
		Set<Integer> result = data.localityDepots.get(idLocalita);
		// An emptied set is removed so the map holds no empty entries and getCollegamentiDi can
		// create one lazily again.
		if(result != null) {
			result.remove(idArco);
			if(result.isEmpty()) {
				data.localityDepots.remove(idLocalita);
			}
		}
		// The locality is flagged changed even when the id was not in its set.
		data.changedLocalityIds.add(idLocalita);
		data.notifyInfrastructureChanged();
		return true;
	}
	
	// endregion "Uso del binario dei fascicoli"
	// region "Archi"
	
	@Override
	public Map<Integer, DatiArco> getArchi(){
		// Live map: callers can mutate arcs directly, bypassing the checks in aggiungiArco.
		return data.arcs;
	}

	@Override
	public Map<String, Integer> getIdLocalitaPerNome(int idCodice) {
		// Alias of getIdLocalitaPerCodice; it indexes localities, not arcs.
		return getIdLocalitaPerCodice(idCodice);
	}

	@Override
	public Map<String, Integer> getMappaCodici(int idCodice) {
		// Description-to-arc-id index for one code type; on equal descriptions the arc visited
		// last wins.
		Map<String, Integer> res = new HashMap<String, Integer>();
		for (DatiArco arco : data.arcs.values()) {
			String codice = arco.mappaDescrizioni.get(idCodice);
			if(codice != null) {
				res.put(codice, arco.idArco);
			}
		}
		return res;
	}
	
	@Override
	@Deprecated
	public IDatiTipoDiArco getTipoDiArco(int idArco) {
		// Returns null for an unknown arc, unlike getTipoDiLocalita, which throws.
		DatiArco arco = data.arcs.get(idArco);
		if(arco != null)
		{
			return arco.getTipo();
		}
		else
		{
			return null;
		}
	}

	@Override
	public ValidationResult aggiungiArco(DatiArco arco) {
		// Rejects, in this order: an arc whose two ends are the same locality, an invalid type, an
		// invalid operator, an unknown endpoint, and a line id that does not exist. An arc without
		// a line skips the line check.
		if(arco.idLocalitaProvenienza == arco.idLocalitaDestinazione)
		{
			return ValidationResult.ALTRO;
		}
		if(!data.arcTypes.isTipoValido(arco.getTipo()))
		{
			return ValidationResult.ALTRO;
		}
		if(!data.operators.isGestoreValido(arco.idGestore))
		{
			return ValidationResult.ALTRO;
		}
		if(!data.localities.containsKey(arco.idLocalitaProvenienza))
		{
			return ValidationResult.ALTRO;
		}
		if(!data.localities.containsKey(arco.idLocalitaDestinazione))
		{
			return ValidationResult.ALTRO;
		}
		
		if(arco.idLinea != null)
		{
			if(!data.lines.hasLinea(arco.idLinea.intValue()))
			{
				return ValidationResult.ALTRO;
			}
		}
		// Same description rules as for localities, with mandatory-name duplicates checked among
		// arcs only.
		for(IDatiTipoCodice codice: data.getTrainDataAccess().getRegistroTipiCodice().getTipiCodice())
		{
			String descrizione = arco.mappaDescrizioni.get(codice.getID());
			if(codice.isObbligatorio())
			{
				// Se il nome non c'è e se deve esserci, lo inizializzo a stringa vuota
				// Non vengono emessi warning
				if(descrizione == null)
				{
					descrizione = "";
					arco.mappaDescrizioni.put(codice.getID(), descrizione);
				}
				// Validazione nome
				for(DatiArco altroArco: data.arcs.values())
				{
					String altraDescrizione = altroArco.mappaDescrizioni.get(codice.getID());
					if(arco.idArco != altroArco.idArco &&
							descrizione.equals(altraDescrizione))
					{
						return ValidationResult.NOME_OBBLIGATORIO_DUPLICATO;
					}
				}
			}
			else
			{
				// Ripara i nomi nulli sostituendoli con altri nomi
				if(descrizione == null || descrizione.startsWith("~"))
				{
					String nomePrincipale = arco.mappaDescrizioni
							.get(data.getTrainDataAccess().getRegistroTipiCodice().getTipoCodiceDefault().getID());
					arco.mappaDescrizioni.put(codice.getID(), "~" + nomePrincipale);
				}
			}
		}
		// Assegno l'ID e preparo l'uuid per un nuovo arco
		arco.idArco = data.nextArcoId();
		if(arco.uuid == null) {
			arco.uuid = UUID.randomUUID().toString();
		}
		
		data.arcs.put(arco.idArco, arco);
		
		// Dropping both endpoints from the coherence set makes the next arcoLocalitaListOf call
		// place the new arc into each endpoint's ordered arc list.
		coherentLocalitaIds.remove(arco.idLocalitaProvenienza);
		coherentLocalitaIds.remove(arco.idLocalitaDestinazione);
		data.changedArcIds.add(arco.idArco);
		// Only an arc bound to a line calls invalidateTrainOrFamily, with both arguments null.
		if(arco.idLinea != null) {
			data.trainCache.invalidateTrainOrFamily(null, null);
		}
		data.notifyInfrastructureChanged();
		return ValidationResult.OK;
	}
	
	@Override
	public ValidationResult aggiornaArco(
		DatiArco arco // TODO: Valutare se nascondere l'ID progressivo
	){
		// The self-loop check runs before the existence lookup, so an arc with equal endpoints
		// returns ALTRO whether or not its id exists.
		if(arco.idLocalitaProvenienza == arco.idLocalitaDestinazione)
		{
			return ValidationResult.ALTRO;
		}
		DatiArco esistente = data.arcs.get(arco.idArco);
		if(esistente == null)
		{
			return ValidationResult.ALTRO;
		}
		if(!data.arcTypes.isTipoValido(arco.getTipo()))
		{
			return ValidationResult.ALTRO;
		}
		if(!data.operators.isGestoreValido(arco.idGestore))
		{
			return ValidationResult.ALTRO;
		}
		if(!data.localities.containsKey(arco.idLocalitaProvenienza))
		{
			return ValidationResult.ALTRO;
		}
		if(!data.localities.containsKey(arco.idLocalitaDestinazione))
		{
			return ValidationResult.ALTRO;
		}
		
		if(arco.idLinea != null)
		{
			if(!data.lines.hasLinea(arco.idLinea.intValue()))
			{
				return ValidationResult.ALTRO;
			}
		}
		for(IDatiTipoCodice codice: data.getTrainDataAccess().getRegistroTipiCodice().getTipiCodice())
		{
			String descrizione = arco.mappaDescrizioni.get(codice.getID());
			if(codice.isObbligatorio())
			{
				// Se il nome non c'è e se deve esserci, lo inizializzo a stringa vuota
				// Non vengono emessi warning
				if(descrizione == null)
				{
					descrizione = "";
					arco.mappaDescrizioni.put(codice.getID(), descrizione);
				}
				// Validazione nome
				for(DatiArco altroArco: data.arcs.values())
				{
					String altraDescrizione = altroArco.mappaDescrizioni.get(codice.getID());
					if(arco.idArco != altroArco.idArco &&
							descrizione.equals(altraDescrizione))
					{
						return ValidationResult.NOME_OBBLIGATORIO_DUPLICATO;
					}
				}
			}
			else
			{
				// Ripara i nomi nulli sostituendoli con altri nomi
				if(descrizione == null || descrizione.startsWith("~"))
				{
					String nomePrincipale = arco.mappaDescrizioni
							.get(data.getTrainDataAccess().getRegistroTipiCodice().getTipoCodiceDefault().getID());
					arco.mappaDescrizioni.put(codice.getID(), "~" + nomePrincipale);
				}
			}
		}
		// Sovrascrivo l'arco con l'ID esistente
		arco.uuid = esistente.uuid;
		
		// The caller's object replaces the stored arc; the stored uuid was copied in just before.
		data.arcs.put(arco.idArco, arco);
		
		coherentLocalitaIds.remove(arco.idLocalitaProvenienza);
		coherentLocalitaIds.remove(arco.idLocalitaDestinazione);
		
		// Runs after the new arc is stored, resetting every family and train whose route uses this
		// arc.
		setArcoModificato(arco.idArco);
		
		data.changedArcIds.add(arco.idArco);
		
		data.notifyInfrastructureChanged();
		return ValidationResult.OK;
	}

	@Override
	public boolean eliminaArco(
		int idArco
	){
		// esisteArco returns true while trains or families still use the arc, and in that case
		// nothing is deleted and the result is false.
		if(esisteArco(idArco))
		{
			return false;
		}
		else
		{
			deleteArcoLinks(idArco);
			data.notifyInfrastructureChanged();
			return true;
		}
	}
			
	/**
	 * Rimuove solamente gli archi e le loro dipendenze,
	 * ma non le loro dipendenze da parte degli altri oggetti.
	 * Accetta qualsiasi ID di arco senza controllare se sia buono o meno.
	 */
	public void deleteArcoLinks(int idArco) {
		// The id must exist: for any other id arco is null and the next dereference throws. Each
		// endpoint is then cleaned the same way: station matrix, arc-locality entries, straight
		// itineraries on this arc and junction itineraries entering or leaving by it.
		DatiArco arco = data.arcs.remove(idArco);
		
		PlatformLookup areaPassaggio = data.stationMatrices.get(arco.idLocalitaProvenienza);
		if(areaPassaggio != null)
		{
			areaPassaggio.removeStation(idArco);
		}
		LinkedList<DatiArcoLocalita> arcoLocalita = data.arcLocalities.get(arco.idLocalitaProvenienza);
		if(arcoLocalita != null)
		{
			Iterator<DatiArcoLocalita> it = arcoLocalita.iterator();
			while(it.hasNext())
			{
				if(it.next().idArco == idArco)
				{
					it.remove();
				}
			}
		}
		
		areaPassaggio = data.stationMatrices.get(arco.idLocalitaDestinazione);
		if(areaPassaggio != null)
		{
			areaPassaggio.removeStation(idArco);
		}
		arcoLocalita = data.arcLocalities.get(arco.idLocalitaDestinazione);
		if(arcoLocalita != null)
		{
			Iterator<DatiArcoLocalita> it = arcoLocalita.iterator();
			while(it.hasNext())
			{
				if(it.next().idArco == idArco)
				{
					it.remove();
				}
			}
		}
		
		if(data.straightItineraries.get(arco.idLocalitaProvenienza) != null)
		{
			Iterator<DatiItinerarioDrittaStazione> it = data.straightItineraries
					.get(arco.idLocalitaProvenienza).iterator();
			while(it.hasNext())
			{
				if(it.next().idArco == idArco)
				{
					it.remove();
				}
			}
		}
		if(data.straightItineraries.get(arco.idLocalitaDestinazione) != null)
		{
			Iterator<DatiItinerarioDrittaStazione> it = data.straightItineraries
					.get(arco.idLocalitaDestinazione).iterator();
			while(it.hasNext())
			{
				if(it.next().idArco == idArco)
				{
					it.remove();
				}
			}
		}
		if(data.turnoutItineraries.get(arco.idLocalitaProvenienza) != null)
		{
			Iterator<DatiItinerarioDrittaBivio> it = data.turnoutItineraries
					.get(arco.idLocalitaProvenienza).iterator();
			while(it.hasNext())
			{
				DatiItinerarioDrittaBivio elemento = it.next();
				if(elemento.idArcoIngresso == idArco ||
						elemento.idArcoUscita == idArco)
				{
					it.remove();
				}
			}
		}
		if(data.turnoutItineraries.get(arco.idLocalitaDestinazione) != null)
		{
			Iterator<DatiItinerarioDrittaBivio> it = data.turnoutItineraries
					.get(arco.idLocalitaDestinazione).iterator();
			while(it.hasNext())
			{
				DatiItinerarioDrittaBivio elemento = it.next();
				if(elemento.idArcoIngresso == idArco ||
						elemento.idArcoUscita == idArco)
				{
					it.remove();
				}
			}
		}
		
		// Dropping the usage indexes makes esisteArco report this id as unused from now on.
		data.trainsByCollection.remove(idArco);
		data.familyIdsByArc.remove(idArco);
		data.changedArcIds.add(idArco);
		// Both endpoints lose their coherent status so their arc lists are checked again.
		coherentLocalitaIds.remove(arco.idLocalitaProvenienza);
		coherentLocalitaIds.remove(arco.idLocalitaDestinazione);
	}
	
	@Override
	public boolean esisteArco(
		int idArco)
	{
		// An arc counts as in use when either usage index holds a non-empty set for it; a missing
		// or empty set counts as unused.
		HashSet<TrenoRiferimento> correspondingTrenoIds = data.trainsByCollection
				.get(idArco);
		if(correspondingTrenoIds != null) {
			if(!correspondingTrenoIds.isEmpty()) {
				// Arco ancora in uso
				return true;
			}
		}
		
		HashSet<Integer> correspondingFamigliaIds = data.familyIdsByArc
				.get(idArco);
		if(correspondingFamigliaIds != null) {
			if(!correspondingFamigliaIds.isEmpty()) {
				return true;
			}
		}
		
		return false;
	}
	
	// endregion "Archi"
	// region "Binari"
	
	@Override
	public Map<Integer, DatiBinario> getBinari(int idLocalita) {
		// The live inner map is returned when present; otherwise a fresh detached map, so entries
		// put into it are not stored.
		Map<Integer, DatiBinario> binari = data.tracks.get(idLocalita);
		if(binari == null)
		{
			return new HashMap<>();
		}
		else
		{
			return binari;
		}
	}
	
	@Override
	public int contaBinari() {
		// Sums track counts over all localities.
		int i = 0;
		
		for(Map<Integer, DatiBinario> binario : data.tracks.values()) {
			i += binario.size();
		}
		
		return i;
	}
	
	@Override
	public String getDescrizioneBinario(
		int idLocalita,
		int idBinario,
		int codice
	){
		// Null when the locality has no tracks, the track is absent, or it has no description
		// under that code.
		Map<Integer, DatiBinario> binari = data.tracks.get(idLocalita);
		
		if(binari == null) {
			return null;
		}
		
		return binari.containsKey(idBinario) ?
				binari.get(idBinario).mappaDescrizioniBinario.get(codice) :
					null;
	}
	
	@Override
	public DatiBinario trovaBinarioSuArco(
		int idLocalita,
		int codice,
		String nome){
		// Creates and stores a new track in the locality with one description for the given code;
		// throws for an unknown locality.
		DatiLocalita localita = data.localities.get(idLocalita);
		if(localita == null)
		{
			throw new IllegalArgumentException("Unknown station");
		}
		DatiBinario binario = new DatiBinario(true);
		binario.uuid = UUID.randomUUID().toString();
		// Position 1000 sorts after every position that renumberPositions hands out to a locality
		// with fewer than 1000 tracks and platforms, so the new track ends up last and is then
		// renumbered to n.
		binario.posizione = 1000; // TODO: Verificare
		binario.idBinario = data.nextBinarioId();
		binario.idLocalita = idLocalita;
		binario.mappaDescrizioniBinario.put(codice, nome);

		Map<Integer, DatiBinario> binari = data.tracks.get(binario.idLocalita);
		if(binari == null)
		{
			binari = new HashMap<>();
			data.tracks.put(binario.idLocalita, binari);
		}

		binari.put(binario.idBinario, binario);
		renumberPositions(idLocalita);
		data.changedLocalityIds.add(idLocalita);
		data.changedTrackIds.add(binario.idBinario);
		data.notifyInfrastructureChanged();
		return binario;
	}
			
	@Override
	public DatiBinario trovaBinario(
		int idLocalita, 
		String nome){
		DatiLocalita localita = data.localities.get(idLocalita);
		if(localita == null)
		{
			throw new IllegalArgumentException("Unknown station");
		}
		DatiBinario binario = new DatiBinario(true);
		
		binario.uuid = UUID.randomUUID().toString();
		binario.posizione = 1000;
		binario.idBinario = data.nextBinarioId();
		binario.idLocalita = idLocalita;

		// Unlike trovaBinarioSuArco, the same name is written under every code type in codeTypes.
		for (IDatiTipoCodice codice : data.codeTypes.getTipiCodice()) {
			binario.mappaDescrizioniBinario.put(codice.getID(), nome);
		}

		Map<Integer, DatiBinario> binari = data.tracks.get(binario.idLocalita);

		if (binari == null) {
			binari = new HashMap<>();
			data.tracks.put(binario.idLocalita, binari);
		}

		binari.put(binario.idBinario, binario);
		renumberPositions(idLocalita);
		data.changedLocalityIds.add(idLocalita);
		data.changedTrackIds.add(binario.idBinario);
		data.notifyInfrastructureChanged();
		return binario;
	}
	
	@Override
	public DatiBinario salvaBinario(
		DatiBinario d,
		boolean sposta
	){
		// Always creates a new track with a fresh id, copying descriptions, signals, length,
		// platform link, axis position and uuid from d; d itself is not stored.
		DatiLocalita localita = data.localities.get(d.idLocalita);
		if(localita == null) {
			throw new IllegalArgumentException("Unknown station");
		}
		DatiBinario binario = new DatiBinario(true);
		binario.uuid = d.uuid;
		binario.idBinario = data.nextBinarioId();
		binario.idLocalita = d.idLocalita;
		binario.mappaDescrizioniBinario.putAll(d.mappaDescrizioniBinario);
		binario.mappaDescrizioniSegnaleSx.putAll(d.mappaDescrizioniSegnaleSx);
		binario.mappaDescrizioniSegnaleDx.putAll(d.mappaDescrizioniSegnaleDx);
		binario.lunghezza = d.lunghezza;
		binario.idMarciapiede = d.idMarciapiede;
		// With sposta the track goes to position 1000, that is, to the end; otherwise it keeps d's
		// position, and any tie is resolved by renumbering.
		if(sposta) {
			binario.posizione = 1000;
		} else {
			binario.posizione = d.posizione;
		}
		binario.posizioneAsseStazione = d.posizioneAsseStazione;
		
		Map<Integer, DatiBinario> binari = data.tracks.get(binario.idLocalita);
		if(binari == null) {
			binari = new HashMap<>();
			data.tracks.put(binario.idLocalita, binari);
		}
		binari.put(binario.idBinario, binario);
		renumberPositions(binario.idLocalita);
		data.changedLocalityIds.add(binario.idLocalita);
		data.changedTrackIds.add(binario.idBinario);
		data.notifyInfrastructureChanged();
		return binario;
	}
	
	@Override
	public boolean eliminaBinario(DatiBinario binario) {
		// Replaces an existing track with the given object and returns true; false when the
		// locality has no tracks, the id is unknown, or the stored track belongs to another
		// locality.
		Map<Integer, DatiBinario> binari = data.tracks.get(binario.idLocalita);
		if(binari == null)
		{
			return false;
		}
		DatiBinario binarioEsistente = binari.get(binario.idBinario);
		if(binarioEsistente == null)
		{
			return false;
		}
		
		if(binarioEsistente.idLocalita != binario.idLocalita)
		{
			return false;
		}
		
		binario.uuid = binarioEsistente.uuid;
		binari.put(binario.idBinario, binario);
		renumberPositions(binario.idLocalita);
		data.changedLocalityIds.add(binario.idLocalita);
		data.changedTrackIds.add(binario.idBinario);
		
		// The replaced track may change placements, so every family and train stopping at the
		// locality is reset.
		setLocalitaModificata(binario.idLocalita);
		
		data.notifyInfrastructureChanged();
		return true;
	}
	
	private void renumberPositions(int idLocalita) {
		// Puts tracks and platforms of a locality into one ordered sequence: gathers them by
		// position, returns early if they already read 1..n with no shared position and no lost
		// platform link, else renumbers them 1.., then rebuilds every track-to-platform link from
		// the new order.
		Map<Integer, DatiBinario> binari = data.tracks.get(idLocalita);
		Map<Integer, DatiMarciapiede> marciapiedi = data.platformData.get(idLocalita);
		
		// Nothing happens without tracks; platforms of such a locality are not renumbered either.
		if(binari == null || binari.isEmpty()) {
			return;
		}
		
		// The substitute empty map is local and never stored.
		if(marciapiedi == null) {
			marciapiedi = new HashMap<>();
		}
		
		// Keys are positions; a value set holds every track and platform sharing that position.
		TreeMap<Integer, HashSet<Object>> ordinamento = new TreeMap<>();

		boolean posizioniDuplicate = false;
		
		for(DatiBinario binario : binari.values()) {
			HashSet<Object> elementi = ordinamento.get(binario.posizione);
			if(elementi == null) {
				elementi = new HashSet<>();
				ordinamento.put(binario.posizione, elementi);
			}
			elementi.add(binario);
			if(elementi.size() > 1) {
				posizioniDuplicate = true;
			}
		}
		
		for(DatiMarciapiede marciapiede: marciapiedi.values()) {
			HashSet<Object> elementi = ordinamento.get(marciapiede.posizione);
			if(elementi == null) {
				elementi = new HashSet<>();
				ordinamento.put(marciapiede.posizione, elementi);
			}
			elementi.add(marciapiede);
			if(elementi.size() > 1) {
				posizioniDuplicate = true;
			}
		}
		
		// Pulisco le identificazioni dei binari con i marciapiedi
		
		if(marciapiedi.isEmpty()) {
			for(DatiBinario binario: binari.values()) {
				binario.idMarciapiede = null;
			}
		}
		
		// A track still linked to a platform that is gone needs the relinking below, and saving.
		boolean collegamentoPerso = false;
		for(DatiBinario binario: binari.values()) {
			if(binario.idMarciapiede != null && !marciapiedi.containsKey(binario.idMarciapiede)) {
				collegamentoPerso = true;
				data.changedTrackIds.add(binario.idBinario);
			}
		}
		
		// The positions count as already valid when the largest position equals the number of
		// distinct positions, no position is shared and no track lost its platform. For example,
		// 1,2,3 returns here, while 1,2,1000 or two entries at 2 fall through to renumbering.
		if(ordinamento.lastKey() == ordinamento.size() &&
				!posizioniDuplicate && !collegamentoPerso) {
			// L'ordinamento è valido
			return;
		}
		
		// Positions are handed out in key order; within one shared position the order follows
		// HashSet iteration, so it is unspecified. Example: positions 1, 2, 1000 become 1, 2, 3,
		// and only the third element is recorded as changed.
		int i = 1;
		
		// Riordino le chiavi
		
		for(HashSet<Object> elementi : ordinamento.values()) {
			for(Object elemento: elementi) {
				if(elemento instanceof DatiBinario) {
					DatiBinario b = (DatiBinario) elemento;
					if(i != b.posizione) {
						b.posizione = i;
						data.changedTrackIds.add(b.idBinario);
					}
					i += 1;
				}
				if(elemento instanceof DatiMarciapiede) {
					DatiMarciapiede m = (DatiMarciapiede) elemento;
					if(i != m.posizione) {
						m.posizione = i;
						data.changedPlatformIds.add(m.idMarciapiede);
					}
					i += 1;
				}
			}
		}
		
		// Pulisco le identificazioni dei binari con i marciapiedi
		
		TreeMap<Integer, Object> ordineCorretto = new TreeMap<>();
		
		for(DatiBinario binario: binari.values()) {
			binario.idMarciapiede = null;
			ordineCorretto.put(binario.posizione, binario);
		}
		for(DatiMarciapiede marciapiede: marciapiedi.values()) {
			ordineCorretto.put(marciapiede.posizione, marciapiede);
		}
		
		// Nel lavorare con l'ordinamento crescente, lavoro con due elementi alla volta 

		Object oggetto_sx = null;
		Object oggetto_dx = null;
		
		for(Map.Entry<Integer, Object> elementi : ordineCorretto.entrySet()) {
			// Faccio scorrere gli elementi
			oggetto_sx = oggetto_dx;
			oggetto_dx = elementi.getValue();
			
			// A platform on the left always wins; a platform on the right only fills a track still
			// unlinked, so a track between two platforms keeps the one before it.
			if(oggetto_sx instanceof DatiMarciapiede && oggetto_dx instanceof DatiBinario) {
				((DatiBinario) oggetto_dx).idMarciapiede =
						((DatiMarciapiede) oggetto_sx).idMarciapiede;
			}
			
			if(oggetto_sx instanceof DatiBinario && oggetto_dx instanceof DatiMarciapiede) {
				DatiBinario binario = (DatiBinario) oggetto_sx;
				DatiMarciapiede marciapiede = (DatiMarciapiede) oggetto_dx;
				if(binario.idMarciapiede == null) {
					binario.idMarciapiede = marciapiede.idMarciapiede;
				}
			}
		}
	}

	@Override
	public Set<Object> getRiferimenti(	
		int idLocalita, 
		int idBinario
	){
		// The locality must have a track map, or the lookup below throws. If the track has
		// dependencies they are returned and nothing changes; otherwise the track is deleted and
		// an empty set is returned. An empty result therefore means the track was deleted or was
		// not there.
		Map<Integer, DatiBinario> binari = data.tracks.get(idLocalita);
		if(!binari.containsKey(idBinario))
		{
			return Collections.emptySet();
		}
		Set<Object> dipendenze = findBinarioDependencies(idLocalita, idBinario);
		if(!dipendenze.isEmpty())
		{
			return dipendenze;
		}
		
		PlatformLookup area = data.stationMatrices.get(idLocalita);
		if(area != null)
		{
			// Deleting clears the track from the station matrix and from straight itineraries that
			// use it before removing it and renumbering.
			area.removeValue(idBinario);
		}
		if(data.straightItineraries.get(idLocalita) != null)
		{
			Iterator<DatiItinerarioDrittaStazione> it = data.straightItineraries.get(idLocalita).iterator();
			while(it.hasNext())
			{
				DatiItinerarioDrittaStazione itinerarió = it.next();
				if(itinerarió.idBinarioStazione == idBinario)
				{
					it.remove();
				}
			}
		}
		binari.remove(idBinario);
		renumberPositions(idLocalita);
		data.changedLocalityIds.add(idLocalita);
		data.changedTrackIds.add(idBinario);
		data.notifyInfrastructureChanged();
		
		return Collections.emptySet();
	}

	/**
	 * Restituisce i treni e le famiglie piazzati sul binario.
	 */
	
	public Set<Object> findBinarioDependencies(
			int idLocalita,
			int idBinario) {
		// Returns a mixed set: TrenoRiferimento keys of trains listed for this locality whose
		// route has any stop placed on the track, plus Integer ids of families with a stop at this
		// locality using the track as first or second placement.
		Map<Integer, DatiBinario> binari = data.tracks.get(idLocalita);
		if(!binari.containsKey(idBinario))
		{
			return Collections.emptySet();
		}
		Set<Object> dipendenze = new HashSet<>();
		
		// Ottengo tutti i treni che sono piazzati qui
		
		{
			Set<TrenoRiferimento> treni = data.trainsByStation.get(idLocalita);
			if(treni != null)
			{
				for(TrenoRiferimento treno: treni)
				{
					for(DatiPercorsoLocalita localita: data.trains.get(treno).getPercorsoTreno())
					{
						// The null check keeps the Integer placement from being unboxed when
						// unset.
						if(localita.idBinarioPiazzamento != null && localita.idBinarioPiazzamento == idBinario)
						{
							dipendenze.add(treno);
						}
					}
				}
			}
		}
		
		{
			// Ottengo tutte le famiglie
			
			for(DatiFamigliaTreni famiglia: data.trainFamilies.values())
			{
				List<DatiFamigliaPercorsoLocalita> percorso = data.familyRoutes.get(famiglia.idFamiglia);
				if(famiglia.idFamiglia == 1705)
				{
					System.out.println("");
				}
				
				for(DatiFamigliaPercorsoLocalita localita: percorso)
				{
					// Objects.equals boxes idBinario and tolerates null placements.
					if(localita.idLocalita == idLocalita && (Objects.equals(localita.getPiazzamento1(), idBinario) ||
						Objects.equals(localita.getPiazzamento2(), idBinario)))
					{
						dipendenze.add(famiglia.idFamiglia);
					}
				}
			}
		}
		return dipendenze;
	}
	
	// endregion "Binari"
	// region "Archi e punti di passaggio"
	
	@Override
	public Map<Integer, Map<Integer, DatiArcoLocalita>> getArchiLocalita() {
		// Rebuilds locality-to-arc-to-entry maps from the raw lists, grouping by each entry's own
		// idLocalita; no coherence check runs here.
		Map<Integer, Map<Integer, DatiArcoLocalita>> result = new HashMap<>();
		
		for(LinkedList<DatiArcoLocalita> localita: data.arcLocalities.values()) {
			for(DatiArcoLocalita arcoPassaggio: localita) {
				Map<Integer, DatiArcoLocalita> area = result.get(arcoPassaggio.idLocalita);
				if(area == null) {
					area = new HashMap<>();
					result.put(arcoPassaggio.idLocalita, area);
				}
				area.put(arcoPassaggio.idArco, arcoPassaggio);
			}
		}
		
		return result;
	}

	public LinkedList<DatiArcoLocalita> arcoLocalitaListOf(int idLocalita) {
		// Creates and stores an empty list when the locality has none, so the coherence check
		// below never throws from here; the check may add, drop and renumber entries. The live
		// list is returned.
		LinkedList<DatiArcoLocalita> listaArchi = data
				.arcLocalities.get(idLocalita);
		if(listaArchi == null)
		{
			listaArchi = new LinkedList<>();
			data.arcLocalities.put(idLocalita, listaArchi);
		}
		
		checkArcoLocalitaCoherence(idLocalita);
		
		return listaArchi;
	}
	
	@Override
	public Map<Integer, DatiArcoLocalita> getArchiDiLocalita(int idLocalita) {
		// Returns a new map keyed by arc id whose entries are the live list objects, after the
		// coherence check.
		LinkedList<DatiArcoLocalita> listaArchi = arcoLocalitaListOf(idLocalita);
		if(listaArchi == null)
		{
			return null;
		}
		
		HashMap<Integer, DatiArcoLocalita> mappa = new HashMap<>();
		for(DatiArcoLocalita arcoLocalita: listaArchi)
		{
			mappa.put(arcoLocalita.idArco, arcoLocalita);
		}
		
		return mappa;
	}
	
	@Override
	public Map<Integer,DatiArcoLocalita> getArchiInArrivo(int idLocalita){
		// Keeps every entry whose side is not X.
		Map<Integer, DatiArcoLocalita> archi = getArchiDiLocalita(idLocalita);
		if(archi == null)
		{
			return null;
		}
		Map<Integer, DatiArcoLocalita> latiLocalita = new HashMap<>();
		
		for(DatiArcoLocalita latoLocalita: archi.values())
		{
			// Levo elementi
			if(latoLocalita.lato != DatiArcoLocalita.LatoStazione.X)
			{
				latiLocalita.put(latoLocalita.idArco, latoLocalita);
			}
		}
		
		return latiLocalita;
	}
	
	 @Override
	public Map<Integer,DatiArcoLocalita> getArchiInPartenza(int idLocalita){
		// Builds a renumbered copy of the side layout without touching the stored list. X entries
		// become S entries with position plus 100, so they follow S entries below 100. An entry
		// whose arc shares line and progressive with an already placed FSB arc takes that arc's
		// position, and when several match the last wins. After sorting, positions on each side
		// are compacted to 0-based ranks.
		List<DatiArcoLocalita> listaOriginale = arcoLocalitaListOf(idLocalita);
		if(listaOriginale == null)
		{
			return null;
		}
		// Clonazione
		
		LinkedList<DatiArcoLocalita> lati = new LinkedList<>();
		LinkedList<DatiArcoLocalita> listaModificata = new LinkedList<>();
		
		for(DatiArcoLocalita arcoLocalita: listaOriginale)
		{
			if(arcoLocalita.lato == DatiArcoLocalita.LatoStazione.X)
			{
				// Shift
				DatiArcoLocalita latoSud = new DatiArcoLocalita(arcoLocalita);
				latoSud.lato = DatiArcoLocalita.LatoStazione.S;
				latoSud.posizione += 100;
				listaModificata.add(latoSud);
			}
			else
			{
				listaModificata.add(new DatiArcoLocalita(arcoLocalita));
			}
		}
		
		// Inserimento laterale basato sul progressivo
		
		for(DatiArcoLocalita latoModificato: listaModificata)
		{
			DatiArco arcoFisso = data.arcs.get(latoModificato.idArco);
			DatiArcoLocalita spec = null;
			for(DatiArcoLocalita latoOriginale: lati)
			{
				DatiArco confrontata = data.arcs.get(latoOriginale.idArco);
				
				if(arcoFisso.idLinea != null && Objects.equals(arcoFisso.idLinea, confrontata.idLinea) &&
						Objects.equals(arcoFisso.progressivo, confrontata.progressivo))
				{
					// Arco confrontato
					if(confrontata.getTipo().isFSB())
					{
						spec = latoModificato;
						spec.posizione = latoOriginale.posizione;
					}
				}
			}
			if(spec == null)
			{
				lati.add(latoModificato);
			}
			else
			{
				lati.add(spec);
			}
		}
		
		// Sorting uses DatiArcoLocalita's natural order; the ranking below restarts each time the
		// side differs from the previous element.
		Collections.sort(lati);
		
		int i = -1;
		Integer currentPos = null;
		DatiArcoLocalita.LatoStazione ultimoLato = DatiArcoLocalita.LatoStazione.S;
		
		for(DatiArcoLocalita elem: lati)
		{
			if(elem.lato != ultimoLato)
			{
				// Resetto
				i = -1;
				currentPos = null;
				ultimoLato = elem.lato;
			}
			// Equal positions share a rank. Example on side S: positions 0, 0, 5 become 0, 0, 1.
			if(currentPos == null || currentPos != elem.posizione)
			{
				currentPos = elem.posizione;
				i += 1;
				elem.posizione = i;
			}
			else
			{
				elem.posizione = i;
			}
		}
		
		HashMap<Integer, DatiArcoLocalita> mappa = new HashMap<>();
		for(DatiArcoLocalita arcoLocalita: lati)
		{
			mappa.put(arcoLocalita.idArco, arcoLocalita);
		}
		
		return mappa;
	}
	 
	@Override
	public DatiArcoLocalita.LatoStazione getLatoStazione(int idLocalita, int idArco) {
		// Reads the raw list without a coherence check; null when the locality has no list or the
		// arc is not in it.
		LinkedList<DatiArcoLocalita> listaArchi = data
				.arcLocalities.get(idLocalita);
		if(listaArchi == null)
		{
			return null;
		}
		
		for(DatiArcoLocalita d: listaArchi)
		{
			if(d.idArco == idArco)
			{
				return d.lato;
			}
		}
		
		return null;
	}
	
	@Override
	public void setArchiLocalita(int idLocalita, Set<DatiArcoLocalita> localita){
		// An empty or null set drops the list. Otherwise the set is copied into a list in set
		// iteration order and then repaired and renumbered. Both paths trigger
		// setLocalitaModificata.
		if(localita == null || localita.isEmpty())
		{
			data.arcLocalities.remove(idLocalita);
			coherentLocalitaIds.remove(idLocalita);
		}
		else
		{
			data.arcLocalities.put(idLocalita, new LinkedList<>(localita));
			// The id must leave the coherent set before the check, or the check would return at
			// once without repairing the new list.
			coherentLocalitaIds.remove(idLocalita);
			// TODO: Verificare che vada bene
			checkArcoLocalitaCoherence(idLocalita);
		}
		data.changedLocalityIds.add(idLocalita);
		setLocalitaModificata(idLocalita);
		data.notifyInfrastructureChanged();
	}
	
	/**
	 * Verifica che gli elementi della tabella siano validi.
	 */
	private void checkArcoLocalitaCoherence(int idLocalita) {
		// Callers must create the list first; arcoLocalitaListOf does. Steps: collect arcs
		// touching the locality that have no entry; drop entries whose arc no longer exists; drop
		// X entries that have a same-line reverse FSB arc in the list and queue them again; place
		// queued arcs next to a neighbour; finally sort and renumber.
		LinkedList<DatiArcoLocalita> localitaArchi = data.arcLocalities.get(idLocalita);
		if(localitaArchi == null)
		{
			throw new RuntimeException("Non posso arrivare nella condizione di controllare "
					+ "la corerenza di DatiArcoLocalita di una località non inizializzata");
		}
		
		if(coherentLocalitaIds.contains(idLocalita))
		{
			return;
		}
		
		boolean incoerente = false;
		
		HashSet<DatiArco> archiMancanti = new HashSet<>();
		for(DatiArco arco: data.arcs.values())
		{
			if(arco.idLocalitaProvenienza ==idLocalita || arco.idLocalitaDestinazione == idLocalita)
			{
				boolean contiene = false;
				// The scan does not stop at the first match; it only needs to know whether any
				// entry exists.
				for(DatiArcoLocalita dazza: localitaArchi)
				{
					if(dazza.idArco == arco.idArco)
					{
						contiene = true;
					}
				}
				if(!contiene)
				{
					archiMancanti.add(arco);
				}
			}
		}
		
		Iterator<DatiArcoLocalita> it = localitaArchi.iterator();
		while(it.hasNext())
		{
			DatiArcoLocalita dazza1 = it.next();
			// Runs before the side-X pass, which looks up each entry's arc and would get null for
			// a deleted one.
			if(!data.arcs.containsKey(dazza1.idArco))
			{
				// ID inesistente
				incoerente = true;
				it.remove();
				continue;
			}
		}
		
		it = localitaArchi.iterator();
		while(it.hasNext())
		{
			DatiArcoLocalita dazza1 = it.next();
			DatiArco arcoSenzaBinari = data.arcs.get(dazza1.idArco);
			if(dazza1.lato == DatiArcoLocalita.LatoStazione.X)
			{
				boolean trovato = false;
				for(DatiArcoLocalita dazza2: localitaArchi)
				{
					DatiArco arcoInverso = data.arcs.get(dazza2.idArco);
					if(arcoSenzaBinari.isArcoInversoStessaLinea(arcoInverso))
					{
						// Il doppione ha due sensi di marcia
						if(arcoInverso.getTipo().isFSB())
						{
							trovato = true;
						}
					}
				}
				// LAto X senza contorni: Rimosso
				if(trovato)
				{
					incoerente = true;
					it.remove();
					archiMancanti.add(arcoSenzaBinari);
				}
			}
		}
		
		// Repair only runs when something was dropped or missing; sorting and renumbering run in
		// every case.
		if(incoerente || !archiMancanti.isEmpty())
		{
			// refactoring pesante perchè ci sono incoerenze introdotte
			
			Iterator<DatiArco> itMancanti = archiMancanti.iterator();
			while(itMancanti.hasNext())
			{
				DatiArco arco = itMancanti.next();
				DatiArcoLocalita target = null;
				for(DatiArcoLocalita dazza1: localitaArchi)
				{
					DatiArco confrontata = data.arcs.get(dazza1.idArco);
					// The neighbour is the last entry whose arc shares line and progressive with
					// the missing arc; a missing arc without a line never finds one.
					if(arco.idLinea != null && Objects.equals(arco.idLinea, confrontata.idLinea) &&
							Objects.equals(arco.progressivo, confrontata.progressivo))
					{
						// Vicinato
						target = dazza1;
					}
				}
				if(target != null)
				{
					DatiArcoLocalita nuovo = new DatiArcoLocalita();
					nuovo.idArco = arco.idArco;
					nuovo.idLocalita = idLocalita;
					nuovo.lato = target.lato;
					// The new entry sits right after the neighbour on its side and later entries
					// move up. Example: neighbour at S 2, entries at S 3 and 4 become 4 and 5, and
					// the new one takes 3.
					nuovo.posizione = target.posizione + 1;
					for(DatiArcoLocalita d: localitaArchi)
					{
						if(d.lato == nuovo.lato)
						{
							if(d.posizione > target.posizione)
							{
								d.posizione += 1;
							}
						}
					}
					localitaArchi.add(nuovo);
					Collections.sort(localitaArchi);
					itMancanti.remove();
				}
			}
			// Gli archi restanti vanno sul lato X a partire da 1000
			
			int i = 1000;
			for(DatiArco arco: archiMancanti)
			{
				DatiArcoLocalita nuovo = new DatiArcoLocalita();
				nuovo.idArco = arco.idArco;
				nuovo.idLocalita = idLocalita;
				nuovo.lato = DatiArcoLocalita.LatoStazione.X;
				nuovo.posizione = i;
				localitaArchi.add(nuovo);
				i += 1;
			}
		}
		
		// Sort & Indexing
		sortAndRenumber(localitaArchi);
		
		
		// Fatto
		coherentLocalitaIds.add(idLocalita);
	}

	private static void sortAndRenumber(LinkedList<DatiArcoLocalita> localitaArchi) {
		// Assigns 0-based positions per side after sorting, restarting at each change of side.
		// Example: S, S, X, X become 0, 1, 0, 1. The counter starts on side S, so a list whose
		// first entry is on another side also starts at 0.
		Collections.sort(localitaArchi);
		
		int i = 0;
		LatoStazione currentLato = LatoStazione.S;
		
		for(DatiArcoLocalita dazza2: localitaArchi)
		{
			if(dazza2.lato != currentLato)
			{
				i = 0;
				currentLato = dazza2.lato;
			}
			
			if(dazza2.posizione != i)
			{
				dazza2.posizione = i;
			}
			
			i += 1;
		}
	}
	
	@Override
	public void rimuoviArchiLocalita(int idLocalita) {
		// Stores empty containers instead of removing the keys. On the next lookup every arc
		// touching the locality has no neighbour in the empty list, so all of them are placed on
		// side X as 0, 1, 2 and so on.
		data.arcLocalities.put(idLocalita, new LinkedList<>());
		data.straightItineraries.put(idLocalita, new HashSet<>());
		data.turnoutItineraries.put(idLocalita, new HashSet<>());
		coherentLocalitaIds.remove(idLocalita);
		data.changedLocalityIds.add(idLocalita);
		setLocalitaModificata(idLocalita);
		data.notifyInfrastructureChanged();
	}
	
	@Override
	public PlatformLookup getPlatformLookup(int idLocalita){
		// The table is created lazily; on every call its time entries are then refilled from the
		// current incoming and outgoing arc ids read through data.stationEditor.
		PassageTimesTable stationArea = data.stationMatrices.get(idLocalita);
		
		if(stationArea == null) {
			stationArea = new PassageTimesTable(idLocalita, data, data);
			data.stationMatrices.put(idLocalita, stationArea);
		}
		
		Set<Integer> archiInEntrata = new HashSet<>();
		Set<Integer> archiInUscita = new HashSet<>();
		
		for(DatiArco arco : data.stationEditor.getArchi().values()) {
			if(arco.idLocalitaProvenienza == idLocalita) {
				archiInUscita.add(arco.idArco);
			}
			if(arco.idLocalitaDestinazione == idLocalita) {
				archiInEntrata.add(arco.idArco);
			}
		}
		
		stationArea.fillTimes(archiInEntrata, archiInUscita);
		return stationArea;
	}

	
	// region "Marciapiedi"

	@Override
	public Map<Integer, DatiMarciapiede> getMarciapiedi(int idLocalita) {
		// The live inner map is returned, or a detached empty map when the locality has none.
		if(data.platformData.containsKey(idLocalita)) {
			return data.platformData.get(idLocalita);
		}
		return new HashMap<>();
	}

	@Override
	public DatiMarciapiede salvaMarciapiede(
		DatiMarciapiede d,
		boolean sposta
	){
		// Always creates a new platform with a fresh id; only locality, length, position (1000
		// with sposta) and axis position come from d. Throws for an unknown locality.
		DatiLocalita localita = data.localities.get(d.idLocalita);
		if(localita == null) {
			throw new IllegalArgumentException("Unknown station");
		}
		DatiMarciapiede marciapiede = new DatiMarciapiede(true);
		marciapiede.idMarciapiede = data.nextMarciapiedeId();
		marciapiede.idLocalita = d.idLocalita;
		marciapiede.lunghezza = d.lunghezza;
		if(sposta) {
			marciapiede.posizione = 1000;
		} else {
			marciapiede.posizione = d.posizione;
		}
		marciapiede.posizioneAsseStazione = d.posizioneAsseStazione;
		
		Map<Integer, DatiMarciapiede> marciapiedi = data.platformData.get(marciapiede.idLocalita);
		if(marciapiedi == null) {
			marciapiedi = new HashMap<>();
			data.platformData.put(marciapiede.idLocalita, marciapiedi);
		}
		marciapiedi.put(marciapiede.idMarciapiede, marciapiede);
		renumberPositions(marciapiede.idLocalita);
		data.changedPlatformIds.add(marciapiede.idMarciapiede);
		data.changedLocalityIds.add(marciapiede.idLocalita);
		data.notifyInfrastructureChanged();
		return marciapiede;
	}
	
	@Override
	public boolean eliminaMarciapiede(DatiMarciapiede marciapiede) {
		// Copies length, position and axis position onto the stored platform and renumbers; false
		// when the locality or the platform is unknown.
		if(data.platformData.get(marciapiede.idLocalita) == null) {
			return false;
		}
		if(data.platformData.get(marciapiede.idLocalita).get(marciapiede.idMarciapiede) == null) {
			return false;
		}
		
		// Modificare i dati
		
		DatiMarciapiede marciapiedeEsistente = data.platformData.get(marciapiede.idLocalita)
				.get(marciapiede.idMarciapiede);
		marciapiedeEsistente.lunghezza = marciapiede.lunghezza;
		marciapiedeEsistente.posizione = marciapiede.posizione;
		marciapiedeEsistente.posizioneAsseStazione = marciapiede.posizioneAsseStazione;

		renumberPositions(marciapiede.idLocalita);
		data.changedPlatformIds.add(marciapiede.idMarciapiede);
		data.changedLocalityIds.add(marciapiede.idLocalita);
		data.notifyInfrastructureChanged();
		return true;
	}
	
	@Override
	public boolean esisteMarciapiede(
		int idLocalita, 
		int idMarciapiede){
		// Removes the platform and returns true, or false when it is absent. Tracks still linked
		// to it become lost links, which forces renumberPositions to relink them.
		if(data.platformData.get(idLocalita) == null) {
			return false;
		}
		if(data.platformData.get(idLocalita).get(idMarciapiede) == null) {
			return false;
		}
		
		data.platformData.get(idLocalita).remove(idMarciapiede);
		
		renumberPositions(idLocalita);
		data.changedPlatformIds.add(idMarciapiede);
		data.changedLocalityIds.add(idLocalita);
		data.notifyInfrastructureChanged();
		return true;
	}
	
	// endregion "Marciapiedi"
	// region "Itinerari"
	
	@Override
	public Set<DatiItinerarioDrittaStazione> getItinerariDrittaStazione(int idLocalita) {
		// Prunes, from the stored set itself, entries whose arc no longer exists, then returns a
		// copy.
		Set<DatiItinerarioDrittaStazione> itinerari = data.straightItineraries.get(idLocalita);
		if(itinerari == null)
		{
			return new HashSet<>();
		}
		Iterator<DatiItinerarioDrittaStazione> iterator = itinerari.iterator();
		while(iterator.hasNext())
		{
			DatiItinerarioDrittaStazione elemento = iterator.next();
			if(!data.arcs.containsKey(elemento.idArco))
			{
				iterator.remove();
			}
		}
		return new HashSet<>(itinerari);
	}
	
	@Override
	public void setItinerariDrittaStazione(
		int idLocalita,
		Set<Integer> idArchi,
		int idBinario
	){
		// For the given arcs and track: drops existing straight itineraries on any of those arcs,
		// and those using the same track on the same side as one of them. Also drops junction
		// itineraries entering or leaving by them, then adds one entry per arc not on side X.
		Set<DatiItinerarioDrittaStazione> listaNuova = data.straightItineraries.get(idLocalita);
		if(listaNuova == null)
		{
			listaNuova = new HashSet<>();
			data.straightItineraries.put(idLocalita, listaNuova);
		}
		
		Set<DatiItinerarioDrittaStazione> itinerari = listaNuova;
		
		// Every arc in idArchi and in the existing itineraries needs an entry in this map, or the
		// side lookups below throw.
		Map<Integer, DatiArcoLocalita> archiLocalita = getArchiDiLocalita(idLocalita);
		
		{
			Iterator<DatiItinerarioDrittaStazione> it = itinerari.iterator();
			while(it.hasNext())
			{
				DatiItinerarioDrittaStazione itinerario = it.next();
				for(int idArco: idArchi)
				{
					// Keeps one itinerary per track and side. Example: track 5 reached by arc 10
					// on side S, then setting arc 11 on side S for track 5, removes the arc 10
					// entry.
					if(itinerario.idArco == idArco)
					{
						it.remove();
						break;
					}
					DatiArcoLocalita arc1 = archiLocalita.get(itinerario.idArco);
					DatiArcoLocalita arc2 = archiLocalita.get(idArco);
					if(itinerario.idBinarioStazione == idBinario &&
							arc1.lato == arc2.lato)
					{
						it.remove();
						break;
					}
				}
			}
		}
		
		// Itinerari di bivio
		
		{
			Set<DatiItinerarioDrittaBivio> itinerariBivio = data.turnoutItineraries.get(idLocalita);
			if(itinerariBivio == null)
			{
				itinerariBivio = new HashSet<>();
				data.turnoutItineraries.put(idLocalita, itinerariBivio);
			}
			Iterator<DatiItinerarioDrittaBivio> it2 = itinerariBivio.iterator();
			while(it2.hasNext())
			{
				DatiItinerarioDrittaBivio der = it2.next();
				if(idArchi.contains(der.idArcoIngresso) || idArchi.contains(der.idArcoUscita))
				{
					it2.remove();
				}
			}
		}
		
		for(int idArco: idArchi)
		{
			if(archiLocalita.get(idArco).lato != DatiArcoLocalita.LatoStazione.X)
			{
				DatiItinerarioDrittaStazione itinerario = new DatiItinerarioDrittaStazione();
				itinerario.idArco = idArco;
				itinerario.idBinarioStazione = idBinario;
				listaNuova.add(itinerario);
			}
		}
		data.changedLocalityIds.add(idLocalita);
		setLocalitaModificata(idLocalita);
		refreshItinerarioTable(idLocalita);
		data.notifyInfrastructureChanged();
	}
	
	@Override
	public void aggiornaItinerariDrittaStazione(
		int idLocalita, 
		Set<Integer> idArchi){
		// Removes every straight itinerary on the given arcs, then rebuilds the time table.
		Set<DatiItinerarioDrittaStazione> itinerari = data.straightItineraries.get(idLocalita);
		if(itinerari == null)
		{
			itinerari = new HashSet<>();
			data.straightItineraries.put(idLocalita, itinerari);
		}
		Iterator<DatiItinerarioDrittaStazione> it = itinerari.iterator();
		while(it.hasNext())
		{
			DatiItinerarioDrittaStazione itinerario = it.next();
			if(idArchi.contains(itinerario.idArco))
			{
				it.remove();
			}
		}
		data.changedLocalityIds.add(idLocalita);
		setLocalitaModificata(idLocalita);
		refreshItinerarioTable(idLocalita);
		data.notifyInfrastructureChanged();
	}

	@Override
	public Set<DatiItinerarioDrittaBivio> getItinerariDrittaBivio(int idLocalita) {
		// Prunes entries whose entry or exit arc no longer exists and returns the live set, unlike
		// the straight getter, which returns a copy.
		Set<DatiItinerarioDrittaBivio> itinerari = data.turnoutItineraries.get(idLocalita);
		
		if(itinerari == null) {
			return new HashSet<>();
		}
		
		Iterator<DatiItinerarioDrittaBivio> iterator = itinerari.iterator();
		while (iterator.hasNext()) {
			DatiItinerarioDrittaBivio elemento = iterator.next();
			if(!data.arcs.containsKey(elemento.idArcoIngresso) ||
					!data.arcs.containsKey(elemento.idArcoUscita)) {
				iterator.remove();
			}
		}
		
		return itinerari;
	}

	@Override
	public void setItinerariDrittaBivio(
		int idLocalita,
		Set<Integer> idEntrata,
		Set<Integer> idUscita
	){
		// Every entry arc must end here and every exit arc must start here; otherwise the call
		// returns with nothing changed. An unknown arc id throws on the lookup.
		for(int id: idEntrata)
		{
			if(getArchi().get(id).idLocalitaDestinazione != idLocalita)
			{
				return;
			}
		}
		
		for(int id: idUscita)
		{
			if(getArchi().get(id).idLocalitaProvenienza != idLocalita)
			{
				return;
			}
		}
		// Eseguire il check dei collegamenti
		
		Set<DatiItinerarioDrittaBivio> itinerari = data.turnoutItineraries.get(idLocalita);
		
		if(itinerari == null)
		{
			itinerari = new HashSet<>();
			data.turnoutItineraries.put(idLocalita, itinerari);
		}
		
		Set<DatiItinerarioDrittaStazione> dritti = data.straightItineraries.get(idLocalita);
		boolean toRefresh = false;
		
		if(dritti != null)
		{
			Iterator<DatiItinerarioDrittaStazione> it2;
			// Straight itineraries on any of the listed arcs are removed; only then is the table
			// rebuilt at the end.
			for(int idArco: Sets.union(idEntrata, idUscita))
			{
				it2 = dritti.iterator();
				while(it2.hasNext())
				{
					DatiItinerarioDrittaStazione der = it2.next();
					if(der.idArco == idArco)
					{
						it2.remove();
						toRefresh = true;
					}
				}
			}
		}
		
		{
			Iterator<DatiItinerarioDrittaBivio> it2 = itinerari.iterator();
			while(it2.hasNext())
			{
				DatiItinerarioDrittaBivio der = it2.next();
				// Existing junction itineraries with one of the given entry arcs or exit arcs are
				// replaced by the new pairs.
				if(idEntrata.contains(der.idArcoIngresso) || idUscita.contains(der.idArcoUscita))
				{
					it2.remove();
				}
			}
		}
		
		
		// Creo
		
		for(Integer idEntrata1: idEntrata)
		{
			DatiArco arco1 = getArchi().get(idEntrata1);
			for(Integer idUscita1: idUscita)
			{
				DatiArco arco2 = getArchi().get(idUscita1);
				
				// A same-line reverse pair is never stored as an itinerary.
				if(arco1.isArcoInversoStessaLinea(arco2)) {
					continue;
				}
				
				Boolean collegamento = verificaBinario(arco1.idArco, arco2.idArco, idLocalita);
				// Only pairs that verificaBinario places on different sides are stored; same side
				// (TRUE) and undetermined (null) add nothing.
				if(Boolean.FALSE.equals(collegamento)) {
					DatiItinerarioDrittaBivio itinerario = new DatiItinerarioDrittaBivio();
					itinerario.idArcoIngresso = idEntrata1;
					itinerario.idArcoUscita = idUscita1;
					itinerari.add(itinerario);
				}
			}
		}
		// Binari
		
		{
			// getPlatformLookup refills the table first; the three time kinds are then removed for
			// every entry-exit pair.
			PlatformLookup stazione = getPlatformLookup(idLocalita);
			for(Integer arco1: idEntrata)
			{
				for(Integer arco2: idUscita)
				{
					stazione.removeTime(arco1, arco2, "FN");
					stazione.removeTime(arco1, arco2, "TN");
					// TODO: verificare
					stazione.removeTime(arco1, arco2, "");
				}
			}
		}
		
		data.changedLocalityIds.add(idLocalita);
		setLocalitaModificata(idLocalita);
		if(toRefresh)
		{
			refreshItinerarioTable(idLocalita);
		}
		data.notifyInfrastructureChanged();
	}

	@Override
	public void aggiornaItinerariDrittaBivio(
		int idLocalita,
		Set<Integer> idArco
	){
		// Acts only when esisteLocalita holds, which throws for an unknown locality.
		if(!esisteLocalita(idLocalita)){
			return;
		} 
		
		Set<DatiItinerarioDrittaBivio> itinerari = data.turnoutItineraries.get(idLocalita);
		if(itinerari == null)
		{
			itinerari = new HashSet<>();
			data.turnoutItineraries.put(idLocalita, itinerari);
		}
		Iterator<DatiItinerarioDrittaBivio> it = itinerari.iterator();
		while(it.hasNext())
		{
			DatiItinerarioDrittaBivio itinerario = it.next();
			if(idArco.contains(itinerario.idArcoIngresso) || idArco.contains(itinerario.idArcoUscita))
			{
				it.remove();
			}
		}
		data.changedLocalityIds.add(idLocalita);
		setLocalitaModificata(idLocalita);
		data.notifyInfrastructureChanged();
	}

	private void refreshItinerarioTable(int idLocalita) {
		// Stations and junctions are skipped; for other types the table is cleared and rebuilt
		// from the straight itineraries. An unknown locality throws here.
		if(data.localities.get(idLocalita).getTipo().isStazione() ||
				data.localities.get(idLocalita).getTipo().isBivio())
		{
			// Stazioni e bivi non vengono aggiornati qui
			return;
		}
		// The cast relies on stationMatrices holding PassageTimesTable instances.
		PassageTimesTable stazione = (PassageTimesTable) getPlatformLookup(idLocalita);
		
		stazione.clear();
		
		Set<DatiItinerarioDrittaStazione> itinerari2 = getItinerariDrittaStazione(idLocalita);
		Map<Integer, DatiArcoLocalita> archiLocalita = new HashMap<>();
		
		// Reads the raw arc list; every straight itinerary arc must have an entry here, or the
		// lookups below throw.
		for(DatiArcoLocalita loc: data.arcLocalities.get(idLocalita))
		{
			archiLocalita.put(loc.idArco, loc);
		}
		for(DatiItinerarioDrittaStazione itinerario: itinerari2)
		{
			DatiArcoLocalita arc1 = archiLocalita.get(itinerario.idArco);
			DatiArco ref1 = data.arcs.get(arc1.idArco);
			
			// Deve essere in entrata
			
			if(ref1.idLocalitaDestinazione != idLocalita)
			{
				continue;
			}
			
			for(DatiItinerarioDrittaStazione itinerario2: itinerari2)
			{
				DatiArcoLocalita arc2 = archiLocalita.get(itinerario2.idArco);
				DatiArco ref2 = data.arcs.get(arc2.idArco);
				
				// Deve essere in uscita
				
				if(ref2.idLocalitaProvenienza != idLocalita)
				{
					continue;
				}
				
				// Deve essere lo stesso binario
				
				if(itinerario.idBinarioStazione != itinerario2.idBinarioStazione)
				{
					continue;
				}
				if(arc1.lato == LatoStazione.X || arc2.lato == LatoStazione.X)
				{
					continue;
				}
				// Deve essere da lati opposti
				if(arc1.lato == arc2.lato)
				{
					continue;
				}
				
				// For each valid pair, the keys "" for arc1 to arc2, "AN" for arc1 alone and "PN"
				// for arc2 alone are each discarded and then written again on the itinerary's
				// track with value 1.
				stazione.discardTime(arc1.idArco, arc2.idArco, "");
				stazione.addTimeAt(arc1.idArco, itinerario.idBinarioStazione, 1, arc2.idArco, "");
				stazione.discardTime(arc1.idArco, null, "AN");
				stazione.addTimeAt(arc1.idArco, itinerario.idBinarioStazione, 1, null,
						"AN");
				stazione.discardTime(null, arc2.idArco, "PN");
				stazione.addTime(null, arc2.idArco, "PN", 1,
						itinerario.idBinarioStazione);
			}
		}
	}
	
	// endregion
	
	// endregion "Archi e punti di passaggio"
	// region "Corridoi"
	
	@Override
	@Deprecated
	public Map<Integer, DatiLinea> getMappaLinee(){
		return data.lines.getMappaLinee();
	}
	
	@Override
	public IDatiLinea getLineaById(int idLinea) // Facciata per il conflict checker
	{
		return data.lines.getLineaById(idLinea);
	}
	
	@Override
	public List<IDatiLinea> getLinee() // Facciata per il conflict checker
	{
		return data.lines.getLinee();
	}

	@Override
	public IDatiLinea creaLinea(IDatiTipoCodice codice, String nome) // Facciata per il conflict checker
	{
		return data.lines.creaLinea(codice, nome);
	}
	
	@Override
	public boolean hasLinea(int idLinea) // Facciata per il conflict checker
	{
		return data.lines.hasLinea(idLinea);
	}

	@Override
	public boolean eliminaLinea(int idLinea) // Facciata per il conflict checker
	{
		// False for an unknown line; otherwise the line store's own result.
		IDatiLinea linea = data.lines.getLineaById(idLinea);
		if(linea == null)
		{
			return false;
		}
		return data.lines.eliminaLinea(linea);
	}

	// Gestione progressive
	
	@Override
	public List<DatiLineaProgressive> getProgressiveLinea(int idLinea) {
		// The live list is returned, or a detached empty list.
		List<DatiLineaProgressive> d = data.progressiveLines.get(idLinea);
		if(d != null)
		{
			return d;
		}
		else
		{
			return new LinkedList<>();
		}
	}
	
	@Override
	public List<DatiProgressivaLocalitaLinea> getProgressiveLocalitaLinea(int idLinea) {
		// Arcs of the line with a progressive, ordered by progressive; two arcs with the same
		// progressive keep only the later one.
		TreeMap<Integer, DatiArco> archi = new TreeMap<>();
		
		for(DatiArco d: getArchi().values())
		{
			if(d.idLinea != null && d.idLinea == idLinea)
			{
				if(d.progressivo != null)
				{
					archi.put(d.progressivo, d);
				}
			}
		}
		List<DatiProgressivaLocalitaLinea> lista = new ArrayList<>();
		List<DatiLineaProgressive> progressive = getProgressiveLinea(idLinea);
		
		DatiArco precedente = null;
		Integer precedenteProgressivaLinea = null;
		boolean kmCrescente = true;
	
		// Each arc gives a row for its start locality. The line value is the previous row's
		// classic value plus or minus the previous arc's length, and null for the first arc. The
		// classic value copies it, or is 0 first, unless a DatiLineaProgressive matches the arc's
		// progressive, which sets both the value and the direction. Example: arcs of 500 and 700
		// give rows (null, 0) and (500, 500), then an end row of 1200.
		for(DatiArco d: archi.values())
		{
			Integer progressivaLinea = null;
			Integer progressivaClassica = null;
			
			if(precedente != null && precedenteProgressivaLinea != null)
			{
				// The direction used is the one in force after the previous row, so an override
				// only affects rows from the next arc on.
				progressivaLinea = precedenteProgressivaLinea + precedente.lunghezza * (kmCrescente ? 1 : -1);
			}
			
			// Voglio anche la prima
			progressivaClassica = progressivaLinea == null ? 0 : progressivaLinea;
			
			for(DatiLineaProgressive progressiva: progressive)
			{
				if(progressiva.progressivaArco == d.progressivo)
				{
					// Sovrascrivo la progressiva
					
					progressivaClassica = progressiva.nuovaProgressiva;
					kmCrescente = progressiva.kmCrescente;
					break;
				}
			}

			DatiProgressivaLocalitaLinea trasformata = new DatiProgressivaLocalitaLinea(d.idLocalitaProvenienza,
					idLinea, // TODO: verificare
					progressivaLinea, progressivaClassica);

			lista.add(trasformata);
			precedente = d;
			// Sevo memoria
			precedenteProgressivaLinea = progressivaClassica;
			
		}
		
		// Progressiva della località di arrivo dell'ultimo arco
		if(precedente != null)
		{
			// The arrival locality of the last arc gets one extra row, computed by adding or
			// subtracting that arc's length, and it has no classic progressiva.
			Integer progressivaArrivo = precedenteProgressivaLinea != null
					? precedenteProgressivaLinea + precedente.lunghezza * (kmCrescente ? 1 : -1) : null;
			
			DatiProgressivaLocalitaLinea trasformata = new DatiProgressivaLocalitaLinea(
					precedente.idLocalitaDestinazione, idLinea, progressivaArrivo, null);
			lista.add(trasformata);
		}
		
		return lista;
	}

	/**
	 * Imposta le progressive della linea.
	 */
	@Override
	public void setProgressiveLinea(
		int idLinea,
		List<DatiLineaProgressive> progressive
	){
		// Unknown lines are ignored; the caller's list is stored by reference.
		if(!data.lines.hasLinea(idLinea))
		{
			return;
		}
		data.progressiveLines.put(idLinea, progressive);
		data.lines.setLineaModificata(idLinea);
		
		data.notifyInfrastructureChanged();
	}
	
	@Override
	public Map<Integer, List<DatiArco>> getArchiPerLinea(){
		// Groups arcs that have a line, a progressive and usage DN into per-line lists sorted by
		// progressive; on equal progressives the later arc wins.
		Map<Integer, DatiArco> copia = data.stationEditor.getArchi();
		
		Map<Integer, Map<Integer, DatiArco>> ltr = new HashMap<>();
		
		for(Integer arco: copia.keySet())
		{
			DatiArco d = copia.get(arco);
			
			if(d == null)
			{
				continue;
			}
			
			if(d.idLinea != null && d.progressivo != null && 
					d.usoArco == IDatiArco.UsoArco.DN) // TODO: Forse da TNDN?
			{
				if(!ltr.containsKey(d.idLinea))
				{
					ltr.put(d.idLinea, new TreeMap<>());
				}
				ltr.get(d.idLinea).put(d.progressivo, d);
			}
		}
		
		Map<Integer, List<DatiArco>> resource = new HashMap<>();
		
		for(int linea: ltr.keySet())
		{
			resource.put(linea, new ArrayList<>(ltr.get(linea).values()));
		}
		
		return resource;
	}
	
	@Override
	public Map<Integer, IDatiCorridoio> getCorridoi() {
		// Sorted snapshot by id; the corridor objects themselves are shared.
		return new TreeMap<>(data.corridors);
	}

	@Override
	public IDatiCorridoio getCorridoioPerCodice(String nomeCorridoio) {
		// Delegates to creaCorridoio with a random uuid, so it returns null when a corridor with
		// that name already exists.
		return creaCorridoio(nomeCorridoio, UUID.randomUUID().toString());
	}
	
	@Override
	public IDatiCorridoio creaCorridoio(String nomeCorridoio, String uuid) {
		
		// Null for a null or empty name or a name already in use; otherwise the id comes from
		// idGenerator.
		if(nomeCorridoio == null || nomeCorridoio.isEmpty()) {
			return null;
		}
		
		for(DatiCorridoio corridoio: data.corridors.values()) {
			if(nomeCorridoio.equals(corridoio.nomeCorridoio)) {
				return null;
			}
		}
		
		int newId = idGenerator.nextCorridoioId();
		DatiCorridoio corridoio = new DatiCorridoio(newId, uuid, true);
		corridoio.nomeCorridoio = nomeCorridoio;
		
		data.corridors.put(
				corridoio.getID(), 
				corridoio);
		data.changedCorridorIds.add(corridoio.getID());
		data.updateCorridors(Collections.singleton(corridoio.getID()));
		
		return corridoio;
	}

	@Override
	public boolean rinominaCorridoio(IDatiCorridoio d1, String nuovoNome) {
		// Checks the corridor's current name, not the new one. Returns false for an unknown id or
		// a name held by another corridor. Objects.equals makes a null new name clash with
		// corridors whose name is null.
		DatiCorridoio d = (DatiCorridoio) d1;
		if(d.nomeCorridoio == null || d.nomeCorridoio.isEmpty()) {
			return false;
		}
		
		if(!data.corridors.containsKey(d.getID())) {
			return false;
		}
		
		for(DatiCorridoio esistente: data.corridors.values()) {
			if(Objects.equals(nuovoNome, esistente.nomeCorridoio) &&
					d.getID() != esistente.getID()) {
				return false;
			}
		}
		
		d.nomeCorridoio = nuovoNome;
		
		data.changedCorridorIds.add(d.getID());
		data.updateCorridors(Collections.singleton(d.getID()));
		
		return true;
	}

	@Override
	public boolean setArchiCorridoio(
		IDatiCorridoio d1,
		LinkedList<DatiCorridoioArco> datiCorridoioArchi
	){
		DatiCorridoio d = (DatiCorridoio) d1;
		// Numero gli archi del percorso
		int i = 1;
		// Numbers the arcs 1..n in list order. A null element throws, and the elements before it
		// have already been renumbered. The list is stored by reference.
		for(DatiCorridoioArco e: datiCorridoioArchi) {
			if(e == null) {
				throw new IllegalArgumentException("Un elemento del percorso è null");
			}
			e.progressivo = i;
			i++;
		}
				
		d.datiCorridoioArchi = datiCorridoioArchi;

		data.changedCorridorIds.add(d.getID());
		data.updateCorridors(Collections.singleton(d.getID()));
		
		return true;
	}
	
	@Override
	public IDatiCorridoio getCorridoioPerNome(String nomeCorridoio) {
		// Returns the first corridor with that exact name, or null.
		for(DatiCorridoio d: data.corridors.values()) {
			if(d.getNomeCorridoio().equals(nomeCorridoio)) {
				return d;
			}
		}
		return null;
	}
	
	@Override
	@Deprecated
	public void eliminaCorridoio(int idLinea){
		DatiCorridoio esistente = data.corridors.remove(idLinea);
		if(esistente != null) {
			// A corridor with isNuovo is dropped from the changed set; any other is added to it,
			// then listeners are updated.
			if(esistente.isNuovo()) {
				data.changedCorridorIds.remove(idLinea);
			} else {
				data.changedCorridorIds.add(idLinea);
			}
			data.updateCorridors(Collections.singleton(idLinea));
		}
	}

	@Override
	public void rimuoviCorridoio(IDatiCorridoio d){
		// Same removal as eliminaCorridoio, keyed by the object's id.
		DatiCorridoio esistente = data.corridors.remove(d.getID());
		if(esistente != null) {
			if(esistente.isNuovo()) {
				data.changedCorridorIds.remove(d.getID());
			} else {
				data.changedCorridorIds.add(d.getID());
			}
			data.updateCorridors(Collections.singleton(d.getID()));
		}
	}

	@Override
	public Boolean verificaBinario(
		int idarco1,
		int idarco2,
		int idlocalita)
	{
		// Compares the sides of two arcs in the raw list: TRUE when they are on the same side,
		// FALSE when on different sides. Null when the list is missing, a null entry comes first,
		// either arc is met on side X first, or fewer than two matches are found.
		LinkedList<DatiArcoLocalita> lista = data.arcLocalities.get(idlocalita);
		
		if(lista == null) {
			// La lista non è inizializzata
			return null;
		}
		
		DatiArcoLocalita.LatoStazione latoTrovato = null;
		// Scorro la lista
		
		for(DatiArcoLocalita cursore: lista) {
			if(cursore == null) {
				// l'elemento non esiste
				return null;
			}
			int cursoreArco = cursore.idArco;
			DatiArcoLocalita.LatoStazione cursoreLato = cursore.lato;
			
			if(cursoreArco != idarco1 && cursoreArco != idarco2) {
				continue;
			}
			
			if(cursoreLato == DatiArcoLocalita.LatoStazione.X) {
				return null;
			}
			
			if(latoTrovato == null) {
				latoTrovato = cursoreLato;
			} else {
				return cursoreLato == latoTrovato;
			}
		}
		
		// Nessun risultato
		return null;
	}
	
	// endregion "Corridoi"
	
	// region "Errori Handling"

	public void printIncoherences() {
		// Prints localities whose list holds arcs that neither start nor end there; every listed
		// arc must exist, or the lookup throws.
		for(Map.Entry<Integer, LinkedList<DatiArcoLocalita>> entry: data.arcLocalities.entrySet())
		{
			int idLocalita = entry.getKey();
			boolean errore = false;
			for(DatiArcoLocalita loc: entry.getValue())
			{
				DatiArco arco = data.arcs.get(loc.idArco);
				if(arco.idLocalitaProvenienza != idLocalita && arco.idLocalitaDestinazione != idLocalita)
				{
					errore = true;
				}
			}
			
			if(errore)
			{
				System.out.println("Località " + idLocalita + " con DatiArcoLocalita errati");
			}
		}
		
		for(Map.Entry<Integer, ? extends Set<DatiItinerarioDrittaBivio>> itinerari: data.turnoutItineraries.entrySet())
		{
			int idLocalita = itinerari.getKey();
			
			PlatformLookup area = data.stationMatrices.get(idLocalita);
			if(area == null)
			{
				continue;
			}
			
			for(DatiItinerarioDrittaBivio d: itinerari.getValue())
			{
				// This part also writes: junction pairs with non-empty "FN" times lose their "FN",
				// "TN" and "" entries, and the locality is marked changed.
				LinkedList<?> segnali = area.getTimes(d.idArcoIngresso,
						d.idArcoUscita, "FN", false);
				if(segnali == null)
				{
					continue;
				}
				if(segnali.isEmpty())
				{
					continue;
					
				}
				area.removeTime(d.idArcoIngresso, d.idArcoUscita, "FN");
				area.removeTime(d.idArcoIngresso, d.idArcoUscita, "TN");
				// TODO: verificare
				area.removeTime(d.idArcoIngresso, d.idArcoUscita, "");
				data.markLocalityChanged(idLocalita);
			}
		}
	}
	
	// endregion "Errori Handling"
	// region "Gestione Manuale dei dati"
	
	@Override
	public void setLocalitaModificata(int idLocalita){
		// Opens an action group only if none is open, so calls made inside an existing group join
		// it. Each family with a stop at the locality is reset once, then each train with a stop
		// has its compositions merged. ErroreFamigliaNonValida is ignored, and only a group this
		// call opened is closed.
		boolean inAggiornamentoManuale = false;
		
		if(!data.actionGroup.isGroupOpen()) {
			data.actionGroup.beginGroup();
			inAggiornamentoManuale = true;
		}
		
		// Ciclare le famiglie
		for(Integer idFamiglia: data.familyEditor.getAllFamilyIds()) {
			for(DatiFamigliaPercorsoLocalita localita: data.familyEditor.getFamilyRoutes(idFamiglia)) {
				if(localita.idLocalita == idLocalita) {
					try {
						data.familyEditor.resetFamilyRtcCalculation(idFamiglia);
					} catch (ErroreFamigliaNonValida e) {
						// non dovrebbe capitare
					}
					break;
				}
			}
		}
		
		for(TrenoRiferimento treno: data.trains.keySet())
		{
			for(DatiPercorsoLocalita localita: data.trainEditor.getPercorsoTreno(treno))
			{
				if(localita.idLocalita == idLocalita)
				{
					try {
						data.trainEditor.accorpaComposizioni(treno);
					} catch (ErroreFamigliaNonValida e) {
						// non dovrebbe capitare 
					}
					break;
				}
			}
		}
		
		if(inAggiornamentoManuale) {
			data.actionGroup.endGroup();
		}
	}
	
	@Override
	public void setArcoModificato(int idArco) {
		// Same grouping as setLocalitaModificata, matching family stops by arc or reverse arc and
		// train stops by arc.
		boolean inAggiornamentoManuale = false;
		
		if(!data.actionGroup.isGroupOpen()) {
			data.actionGroup.beginGroup();
			inAggiornamentoManuale = true;
		}
		
		// Ciclare le famiglie
		for(Integer idFamiglia: data.familyEditor.getAllFamilyIds()) {
			for(DatiFamigliaPercorsoLocalita localita: data.familyEditor.getFamilyRoutes(idFamiglia)) {
				if(localita.datiFamigliaPercorsoArco != null && (localita.datiFamigliaPercorsoArco.idArco == idArco ||
						localita.datiFamigliaPercorsoArco.idArcoInverso == idArco)) {
					try {
						data.familyEditor.resetFamilyRtcCalculation(idFamiglia);
					} catch (ErroreFamigliaNonValida e) {
						// non dovrebbe capitare
					}
					break;
				}
			}
		}
		
		for(TrenoRiferimento treno: data.trains.keySet())
		{
			for(DatiPercorsoLocalita localita: data.trainEditor.getPercorsoTreno(treno))
			{
				if(localita.datiPercorsoArco != null &&
						localita.datiPercorsoArco.idArco == idArco)
				{
					try {
						data.trainEditor.accorpaComposizioni(treno);
					} catch (ErroreFamigliaNonValida e) {
						// non dovrebbe capitare 
					}
					break;
				}
			}
		}
		
		if(inAggiornamentoManuale) {
			data.actionGroup.endGroup();
		}
	}
	
	// endregion "Gestione Manuale dei Dati"

	@Override
	public Collection<Integer> cercaLocalita(String nome, IDatiTipoCodice codice) {
		// Same search with notifications discarded.
		return cercaLocalitaConAvvisi(nome, codice, s -> {});
	}

	@Override
	public Collection<Integer> cercaLocalitaConAvvisi(String nome, IDatiTipoCodice codice, Consumer<? super String> notificationFunction) {
		// A blank query returns every locality id. Otherwise commas and line breaks split it into
		// trimmed keys: keys with * or ? become glob patterns, the others must match a description
		// under the code exactly.
		if(nome.trim().isEmpty()) {
			return new HashSet<>(data.getStationEditor().getLocalita().keySet());
		}

		String[] keys = nome.replaceAll("[\\r\\n]+", ",").split(",");

		Map<Integer, Pattern> asterischi = new TreeMap<>();
		Multimap<Integer, Integer> result = TreeMultimap.create();

		for(int i = 0; i < keys.length; i++) {
			String key = keys[i].trim();

			if(key.contains("*") || key.contains("?")) {
				asterischi.put(i, GlobPatterns.compilePattern(key));
			} else {
				// The description index is rebuilt for every exact key.
				Integer test1 = data.getStationEditor().getIdLocalitaPerCodice(codice.getID()).get(key);
				if(test1 != null) {
					result.put(i, test1);
				}
			}
		}

		if(!asterischi.isEmpty()) {
			for(Map.Entry<String, Integer> elemento: data.getStationEditor().getIdLocalitaPerCodice(codice.getID()).entrySet()) {
				String stazione = elemento.getKey();

				for(Map.Entry<Integer, Pattern> nomiste: asterischi.entrySet()) {
					int indice = nomiste.getKey();
					Pattern pattern = nomiste.getValue();
					// Each locality is checked against the patterns in key order and counts only
					// for the first that matches, so a later pattern can report no result.
					if(pattern.matcher(stazione).matches())
					{
						result.put(indice, elemento.getValue());
						break;
					}
				}
			}
		}

		for(int i = 0; i < keys.length; i++) {
			if(result.get(i).isEmpty()) {
				// The notice quotes the key before trimming.
				notificationFunction.accept("No station found for " + keys[i]);
			}
		}

		// Ids come out ordered by key index, then by id within a key, with duplicates kept once.
		// Example: key 0 "A" finding 7 and key 1 "B*" finding 3 and 9 yield 7, 3, 9.
		return new LinkedHashSet<>(result.values());
	}

	@Override
	public boolean isLocalitaModificata(int idCorridoio) {
		// Looks the given id up in the changed locality ids.
		return data.changedLocalityIds.contains(idCorridoio);
	}
	
	
}
