package com.cymelia.core.operators;

import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiSistemaTrazione;
import com.cymelia.strutture.IDatiSistemaTrazione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Gestisce l'insieme dei Sistemi di Trazione
 */
public class TractionSystemStore implements SistemaTrazioneRepository {
	
	/**
	 * Held as a HashSet, so membership and removal rely on the equals and hashCode of
	 * DatiSistemaTrazione, and iteration order is not defined.
	 */
	private   final HashSet<DatiSistemaTrazione> trazioni = new HashSet<DatiSistemaTrazione>();
    private   final DescrizioniEnforcer     enforcer;
    private   final OrarioListener			changeNotifier;
    private   final IdGenerator				idSource;
    private   final InterfacciaOrario		validator;
    /**
     * IDs removed since the last markSaved, kept so a save can delete them even though the objects
     * are no longer in trazioni.
     */
    private   final HashSet<Integer>		removedIds = new HashSet<Integer>();
	
    public TractionSystemStore(HashSet<DatiSistemaTrazione> trazioni,
            CodeTypeRegistry codici,
            OrarioListener oManager, InterfacciaOrario chkInt, IdGenerator idGen) {
    	// idGen is not checked here, so a null generator is accepted and only fails later when
    	// create asks it for an ID.
    	if (trazioni != null && codici != null && oManager != null && chkInt != null) {
            this.changeNotifier = oManager;
            //Crea l'enforcer per la gestione delle descrizioni
            this.enforcer = new DescrizioniEnforcer(codici);
    		//Aggiunge (privatamente) le trazioni specificate e gli imposta l'enforcer
            for (DatiSistemaTrazione trazione : trazioni){
                // Every stored trazione gets the same enforcer built above, so description rules
                // span the whole set.
                trazione.setEnforcer(enforcer);
                this.trazioni.add(trazione);
            }
            this.validator = chkInt;
            this.idSource = idGen;
    	} else {
    		throw new IllegalArgumentException("Argomenti null!");
    	}
	}
    
    /**
     * Crea una nuova trazione con il codice specificato
     * @param codice Tipo di codice della trazione
     * @param descrizione Descrizione del sistema di trazioni
     * @return Nuovo sistema di trazione creato, o null se non creato
     */
    @Override
    public IDatiSistemaTrazione create(IDatiTipoCodice codice, String descrizione) {
        // An ID is taken from idSource before creaNuovo runs, so a null result still consumes that
        // ID.
        DatiSistemaTrazione trazione = DatiSistemaTrazione.creaNuovo(codice, descrizione, idSource.nextTractionSystemId(), enforcer, changeNotifier);
        if (trazione != null) {
            // Flagged as modified so hasChanges reports the new item before any save.
            trazione.modificato = true;
            trazioni.add(trazione);
            // Any successful creation or removal calls notifySharedDataChanged(false) on the listener.
            changeNotifier.notifySharedDataChanged(false);
            return trazione;
        } else {
            return null;
        }
    }
    
    /**
     * Crea una nuova trazione di tipo default
     * @param descrizione Descrizione del sistema di trazioni
     * @return Nuovo sistema di trazidone creato
     */
    @Override
    public IDatiSistemaTrazione createDefault(String descrizione) {
        // Same rules and null result as create, using the code type that the enforcer reports as
        // default.
        return create(enforcer.getCodiceDefault(), descrizione);
    }
    
    
    /**
     * Rimuove, se possibile, il sistema di trazioni specificato
     * @param trazione Sistema di trazioni da rimuovere
     * @return true se il sistema di trazioni era presente ed è stato rimosso
     */
    @Override
    public boolean remove(IDatiSistemaTrazione trazione) {
    	// The cast fails with ClassCastException for any other IDatiSistemaTrazione
    	// implementation; a null argument passes the cast and simply returns false.
    	if (!trazioni.contains((DatiSistemaTrazione)trazione)) return false;
        trazioni.remove((DatiSistemaTrazione)trazione);
        // Detached from the enforcer so a removed trazione no longer counts toward its description
        // checks.
        enforcer.unregister(trazione);
        removedIds.add(trazione.getID());
    	this.changeNotifier.notifySharedDataChanged(false);
    	return true;
    }
    
    /**
     * Restituisce la lista dei sistemi di trazioni
     * @return Lista dei sistemi di trazioni
     */
    @Override
    public List<IDatiSistemaTrazione> getAll() {
    	List<IDatiSistemaTrazione> temp = new ArrayList<IDatiSistemaTrazione>(trazioni);
    	// Returns a sorted copy, so callers can change the list without touching the store; the
    	// elements must be mutually Comparable.
    	Collections.sort(temp);
    	return temp;
    }
    
    /**
     * Restituisce il sistema di trazioni con l'ID più basso
     * @return Sistema di trazioni con l'ID più basso, o null se non ve ne sono
     */
    @Override
    public IDatiSistemaTrazione getPrimo() {
    	DatiSistemaTrazione min = null;
    	for (DatiSistemaTrazione curr : trazioni) {
			// On equal IDs the first one met wins, and that depends on HashSet iteration order.
			if (min == null || min.getID() > curr.getID()) {
				min = curr;
			}
		}
    	return min;
    }
    
    /**
     * Delega il controllo all'enforcer delle descrizioni
     */
    public boolean hasPendingEnforcement() {
    	// Returns exactly what checkAllUnique returns; the method name and the meaning of true
    	// come only from that call.
    	return this.enforcer.checkAllUnique();
    }

	public Iterable<DatiSistemaTrazione> getNew() {
		HashSet<DatiSistemaTrazione> nuovi = new HashSet<DatiSistemaTrazione>();
		for(DatiSistemaTrazione trazione : this.trazioni) {
			if (trazione.isNuovo()) nuovi.add(trazione);
		}
		return nuovi;
	}

	public Iterable<DatiSistemaTrazione> getModified() {
		HashSet<DatiSistemaTrazione> modificati = new HashSet<DatiSistemaTrazione>();
		for(DatiSistemaTrazione trazione : this.trazioni) {
			// New items are left out here even when modified, so getNew and getModified never
			// overlap.
			if (!trazione.isNuovo() && trazione.isModificato()) modificati.add(trazione);
		}
		return modificati;
	}

	public Iterable<Integer> getRemovedIds() {
		// Read-only view backed by the live set: it reflects later removals and is emptied by
		// markSaved.
		return Collections.unmodifiableSet(this.removedIds);
	}

	public void markSaved() {
		for(DatiSistemaTrazione trazione : this.trazioni) {
			// Clears both the new and modified flags on every item; removed IDs are dropped too,
			// so this must run only after all three change sets have been persisted.
			trazione.setNonNuovo();
			trazione.modificato = false;
		}
		this.removedIds.clear();
	}
	
	public boolean hasChanges() {
		for(DatiSistemaTrazione trazione : this.trazioni) {
			if (trazione.isModificato()) return true;
		} 
		// Only the modified flag is checked, which is enough because create always sets it on new
		// items.
		return !this.removedIds.isEmpty();
	}
	
}//[END: TractionSystemStore]
