/*
 * Caches secondary delays per reference train and per day, loading from the database only what the
 * cache lacks. getRitardiSecondari works out the missing days for each requested train. It passes
 * them to a DBConnector built from the controller's connection and scenario, which fills the cache
 * map in place, and then returns the whole cache. removeData and reset drop days, so those days
 * are loaded again on the next request.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Classe per la lettura e la memorizzazione dei ritardi secondari
 */
public class LettoreRitardiSecondari {

	private MainWindowController dbContext;
	private InterfacciaOrario ioSession;
	private Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> ritardiSecondari;

	public LettoreRitardiSecondari(InterfacciaOrario ioSession, MainWindowController dbContext) {
		this.dbContext = dbContext;
		this.ioSession = ioSession;
		this.ritardiSecondari = new HashMap<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>>();
	}

	public Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> getRitardiSecondari(Set<TrenoRiferimento> trenoRiferimenti,
			Set<Integer> giornate) {
		Map<TrenoRiferimento, Set<Integer>> daAggiornare = new HashMap<TrenoRiferimento, Set<Integer>>();

		for (TrenoRiferimento trenoRif : trenoRiferimenti) {
			if (!ritardiSecondari.containsKey(trenoRif)) {
				// A train absent from the cache is given the caller's own days set, not a copy.
				daAggiornare.put(trenoRif, giornate);
			} else {
				// ricerca giornate mancanti
				Set<Integer> totremaining = new HashSet<Integer>();
				totremaining.addAll(giornate);
				// Cached days {1, 2} and requested {2, 3}, for example, leave {3} to load; a train
				// with nothing missing is skipped.
				totremaining.removeAll(ritardiSecondari.get(trenoRif).keySet());

				if (!totremaining.isEmpty()) {
					daAggiornare.put(trenoRif, totremaining);
				}
			}
		}

		if (!daAggiornare.isEmpty()) {
			DBConnector ctx = new DBConnector(this.dbContext.trenoMain.connection, dbContext.scenario.idScenario);
			ctx.aggiornaRitardiSecondariConDatiMancanti(ioSession, daAggiornare, ritardiSecondari);
		}

		return ritardiSecondari;
	}

	public void removeData(Set<TrenoRiferimento> binario, int idGiornata) {
		// A null set is ignored; trains not in the cache are skipped.
		if (binario != null) {
			Set<TrenoRiferimento> treni = binario;
			for (TrenoRiferimento trenoTap : treni) {
				if (ritardiSecondari.containsKey(trenoTap)) {
					this.ritardiSecondari.get(trenoTap).remove(idGiornata);
				}
			}
		}
	}

	public void reset() {
		this.ritardiSecondari.clear();
	}
}
