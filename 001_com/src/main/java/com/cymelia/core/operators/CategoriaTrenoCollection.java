/*
 * Holds the scenario's train categories in the DescrizioniStore base and serves them through the
 * CategorieTreno lookups. New categories get their id from idSource.nextCategoryId() and share the
 * store's enforcer and change notifier. Most remaining methods are aliases that delegate to
 * getAll(), getCategoria() or get().
 */
package com.cymelia.core.operators;

import java.util.List;
import java.util.ArrayList;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiCategoriaTreno;

import java.util.Collection;

/**
 * The train categories of the scenario.
 */
public class CategoriaTrenoCollection extends DescrizioniStore<DatiCategoriaTreno> implements CategorieTreno {

	public CategoriaTrenoCollection(Collection<DatiCategoriaTreno> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		super(elementi, codici, changeNotifier, orario, idSource);
	}

	@Override
	protected void setNonModificato(DatiCategoriaTreno e) {
		e.modificato = false;
	}

	/**
	 * The category with the lowest id, given to new trains and families.
	 */
	public DatiCategoriaTreno getDefaultCategory() {
		return getPrimo();
	}

	@Override
	public List<IDatiCategoriaTreno> getAll() {
		// A fresh list on each call, so adding to or removing from it does not change the store.
		return new ArrayList<IDatiCategoriaTreno>(elementi.values());
	}

	@Override
	public IDatiCategoriaTreno creaNuovo(IDatiTipoCodice tipoCodice, String descrizione) {
		// The id is requested from idSource before the description is checked, so a rejected
		// creation still asks for one.
		DatiCategoriaTreno c = DatiCategoriaTreno.creaNuovo(tipoCodice, descrizione, idSource.nextCategoryId(), enforcer, changeNotifier);
		// Only an accepted category joins the store; a null result goes back to the caller
		// unchanged.
		if (c != null) aggiungi(c);
		return c;
	}

	public IDatiCategoriaTreno crea(IDatiTipoCodice tipoCodice, String descrizione) { return creaNuovo(tipoCodice, descrizione); }

	public List<IDatiCategoriaTreno> getElenco() { return getAll(); }

	public List<IDatiCategoriaTreno> getLista() { return getAll(); }

	public List<IDatiCategoriaTreno> getTutte() { return getAll(); }

	public List<IDatiCategoriaTreno> getCategorie() { return getAll(); }

	public List<IDatiCategoriaTreno> getListaCategorie() { return getAll(); }

	public List<IDatiCategoriaTreno> getElencoCategorie() { return getAll(); }

	public List<IDatiCategoriaTreno> getCategoryList() { return getAll(); }

	public List<IDatiCategoriaTreno> getListCategorie() { return getAll(); }

	public List<IDatiCategoriaTreno> elencaCategorie() { return getAll(); }

	public List<IDatiCategoriaTreno> getValori() { return getAll(); }

	public IDatiCategoriaTreno getCategory(Integer id) { return getCategoria(id); }

	/**
	 * The category with the given id; null for a null or unknown id.
	 */
	public IDatiCategoriaTreno getCategoria(Integer id) {
		// The null check keeps a null id from ever reaching get().
		return id == null ? null : get(id);
	}

	/**
	 * Takes a primitive int, so unlike getCategoria there is no null case.
	 */
	public IDatiCategoriaTreno getById(int id) { return get(id); }

	public IDatiCategoriaTreno getByID(Integer id) { return getCategoria(id); }
}
