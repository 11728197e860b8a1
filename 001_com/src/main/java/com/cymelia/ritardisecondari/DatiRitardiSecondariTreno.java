package com.cymelia.ritardisecondari;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Struttura dati contenente il ritardo secondario di un treno, ordinato per passaggio analizzato.
 */
public class DatiRitardiSecondariTreno {

	// due strutture dati distinte per partenze e arrivi dello stesso treno
	private Map<Integer, Map<Integer, RitardiSecondariPassaggio>> ritardiPartenza = new HashMap<Integer, Map<Integer, RitardiSecondariPassaggio>>();
	/**
	 * Both maps are keyed by day, then by station ID, and map to the data for that passage.
	 */
	private Map<Integer, Map<Integer, RitardiSecondariPassaggio>> ritardiArrivo = new HashMap<Integer, Map<Integer, RitardiSecondariPassaggio>>();

	/**
	 * Costruttore. Genera una struttura vuota di dati relativi al ritardo secondario.
	 */
	public DatiRitardiSecondariTreno() {
	}

	/**
	 * Restituisce l'elenco dei passaggi del treno associato a questa istanza che risultano avere ritardi secondari.
	 * Non vengono distinti in base alla giornata.
	 * 
	 * @return la collezione di ID località a cui il treno passa e nei quali ha dei ritardi secondari
	 */
	public Set<Integer> getPassaggiRitardati() {
		// Station IDs from both directions and all days are merged here without duplicates.
		Set<Integer> risultato = new HashSet<Integer>();
		// 1 = partenze, 2 = arrivi
		Map<Integer, Map<Integer, Map<Integer, RitardiSecondariPassaggio>>> baseRitardi = new HashMap<Integer, Map<Integer, Map<Integer, RitardiSecondariPassaggio>>>();
		baseRitardi.put(1, ritardiPartenza);
		baseRitardi.put(2, ritardiArrivo);
		// The keys 1 and 2 only label the two maps; the order in which they are visited does not
		// matter.
		for (int elementoSwitch : baseRitardi.keySet()) {
			for (int giornata : baseRitardi.get(elementoSwitch).keySet()) {
				risultato.addAll(baseRitardi.get(elementoSwitch).get(giornata).keySet());
			}
		}
		return (risultato);
	}

	/**
	 * Restituisce i ritardi secondari del treno associato a questa istanza per il passaggio indicato, distinti per giorno (partenze e arrivi insieme).
	 * 
	 * @param idLocalita	l'ID della stazione
	 * @return				una mappa del tipo {@code <giornata di circolazione, insieme dei ritardi secondari in quella località>}
	 */
	public Map<Integer, Set<RitardoSecondario>> getRitardiSecondari(int idLocalita) {
		// Departures and arrivals of the same day merge into one set. Days on which the station
		// has no entry are absent from the result.
		Map<Integer, Set<RitardoSecondario>> risultato = new HashMap<Integer, Set<RitardoSecondario>>();
		Map<Integer, Map<Integer, Map<Integer, RitardiSecondariPassaggio>>> baseRitardi = new HashMap<Integer, Map<Integer, Map<Integer, RitardiSecondariPassaggio>>>();
		baseRitardi.put(1, ritardiPartenza);
		baseRitardi.put(2, ritardiArrivo);
		for (int elementoSwitch : baseRitardi.keySet()) {
			for (int giornata : baseRitardi.get(elementoSwitch).keySet()) {
				if (!baseRitardi.get(elementoSwitch).get(giornata).containsKey(idLocalita)) {
					continue;
				}
				Map<Integer, List<RitardoSecondario>> ritLoc = baseRitardi.get(elementoSwitch).get(giornata).get(idLocalita).getRitardiSecondari();
				// All lists of the passage are merged whatever their key.
				for (int tempo : ritLoc.keySet()) {
					if (!risultato.containsKey(giornata)) {
						risultato.put(giornata, new HashSet<RitardoSecondario>());
					}
					risultato.get(giornata).addAll(ritLoc.get(tempo));
				}
			}
		}
		return (risultato);
	}

	/**
	 * Inserimento delle informazioni sul ritardo secondario, per passaggio e giornata.
	 * 
	 * @param partenza					{@code false} se si è analizzato un arrivo,{@code true} per una partenza
	 * @param giornata					la giornata di circolazione del treno
	 * @param idLocalitaPassaggio		l'ID della stazione
	 * @param ritardoPassaggio			il ritardo con cui il treno è giunto in suddetta località
	 * @param ritardoTotale				il ritardo con cui il treno è transitato o è giunto in suddetta località
	 */
	protected void addRitardo(boolean partenza, Integer giornata, Integer idLocalitaPassaggio, Integer ritardoPassaggio, Integer ritardoTotale) {
		// The first insertion wins: an existing entry for the same day and station is kept, and
		// the later delay values are ignored.
		if (partenza) {
			if (!ritardiPartenza.containsKey(giornata)) {
				ritardiPartenza.put(giornata, new HashMap<Integer, RitardiSecondariPassaggio>());
			}
			if (!ritardiPartenza.get(giornata).containsKey(idLocalitaPassaggio)) {
				ritardiPartenza.get(giornata).put(idLocalitaPassaggio, new RitardiSecondariPassaggio(ritardoPassaggio, ritardoTotale));
			}
		} else {
			if (!ritardiArrivo.containsKey(giornata)) {
				ritardiArrivo.put(giornata, new HashMap<Integer, RitardiSecondariPassaggio>());
			}
			if (!ritardiArrivo.get(giornata).containsKey(idLocalitaPassaggio)) {
				ritardiArrivo.get(giornata).put(idLocalitaPassaggio, new RitardiSecondariPassaggio(ritardoPassaggio, ritardoTotale));
			}
		}
	}
	
	/**
	 * Inserimento delle informazioni sul ritardo secondario, per passaggio e giornata.
	 * 
	 * @param treno					l'oggetto treno di cui si sta analizzando il ritardo
	 * @param partenza				{@code false} se si è analizzato un arrivo,{@code true} per una partenza
	 * @param giornata				la giornata di circolazione del treno
	 * @param idLocalitaPassaggio	l'ID della stazione
	 * @param ritardoCausa			il ritardo secondario attribuito al treno dal treno che gli ha dato il ritardo secondario
	 * @param ritardoPassaggio		il ritardo con cui il treno è giunto in suddetta località
	 * @param ritardoTotale			il ritardo con cui il treno è transitato o è giunto in suddetta località
	 * @param treniCausa			il treno che ha dato il ritardo secondario al treno analizzato
	 * @param giornataCausa			la giornata di circolazione del treno che ha dato il ritardo
	 * @param causa				la causa del ritardo
	 */
	protected void addRitardo(TrenoRiferimento treno, boolean partenza, Integer giornata, Integer idLocalitaPassaggio, Integer ritardoPassaggio, Integer ritardoTotale, Integer ritardoCausa, TrenoRiferimento treniCausa, int giornataCausa, TipoCausaRitardo causa) {
		// The stored total includes the caused delay; for example, a total of 5 with a cause of 3
		// stores 8. The secondary record is added only when the cause is positive.
		addRitardo(partenza, giornata, idLocalitaPassaggio, ritardoPassaggio, ritardoTotale + ritardoCausa);
		if (ritardoCausa > 0) {
			addRitardoSecondario(treno, partenza, giornata, idLocalitaPassaggio, ritardoPassaggio, ritardoCausa, treniCausa, giornataCausa, causa);
		}
	}

	/**
	 * Aggiunge un ritardo secondario assieme al treno che lo ha comunicato.
	 * 
	 * @param treno					l'oggetto treno di cui si sta analizzando il ritardo
	 * @param partenza				{@code false} se si è analizzato un arrivo,{@code true} per una partenza
	 * @param giornata				la giornata di circolazione del treno
	 * @param idLocalitaPassaggio	l'ID della stazione
	 * @param ritardoPassaggio		l'entità del ritardo accumulato nel passaggio
	 * @param ritardoCausa			il ritardo secondario attribuito al treno dal treno che gli ha dato il ritardo secondario
	 * @param treniCausa			il treno che ha dato il ritardo secondario al treno analizzato
	 * @param giornataCausa			la giornata di circolazione del treno che ha dato il ritardo
	 * @param causa					la causa del ritardo
	 */
	protected void addRitardoSecondario(TrenoRiferimento treno, boolean partenza, Integer giornata, Integer idLocalitaPassaggio, Integer ritardoPassaggio, Integer ritardoCausa, TrenoRiferimento treniCausa, int giornataCausa, TipoCausaRitardo causa) {
		// no ritardi secondari
		if (ritardoCausa <= 0) {
			return;
		}
		// Relies on addRitardo having already created the entry for this day and station. The last
		// argument is true only for arrivals.
		if (partenza) {
			ritardiPartenza.get(giornata).get(idLocalitaPassaggio).aggiungiRitardoSecondario(treno, idLocalitaPassaggio, ritardoPassaggio, ritardoCausa, treniCausa, giornataCausa, causa, false);
		} else {
			ritardiArrivo.get(giornata).get(idLocalitaPassaggio).aggiungiRitardoSecondario(treno, idLocalitaPassaggio, ritardoPassaggio, ritardoCausa, treniCausa, giornataCausa, causa, true);
		}
	}

	/**
	 * Restituisce l'elenco dei passaggi del treno associato a questa istanza che risultano avere ritardi secondari per una determinata giornata.
	 * 
	 * @param partenza				{@code true} per partenze,{@code false} per arrivi
	 * @param giornata				la giornata di circolazione richiesta
	 * @return <code>una mappa &lt;ID stazione,</code> <code>struttura dati contenente le informazioni sul ritardo&gt;</code>, vuota se non sono stati trovati dei ritardi che rispettino i criteri
	 */
	public Map<Integer, RitardiSecondariPassaggio> getRitardiSecondari(boolean partenza, Integer giornata) {
		// A new map is returned, so adding or removing keys does not touch this instance, but the
		// passage objects inside it are shared.
		Map<Integer, RitardiSecondariPassaggio> risultato = new HashMap<Integer, RitardiSecondariPassaggio>();
		if (partenza) {
			if (!ritardiPartenza.containsKey(giornata)) {
				return (risultato);
			}
			for (Integer key : ritardiPartenza.get(giornata).keySet()) {
				risultato.put(key, ritardiPartenza.get(giornata).get(key));
			}
		} else {
			if (!ritardiArrivo.containsKey(giornata)) {
				return (risultato);
			}
			for (Integer key : ritardiArrivo.get(giornata).keySet()) {
				risultato.put(key, ritardiArrivo.get(giornata).get(key));
			}
		}
		return (risultato);
	}
	
	/**
	 * Rimuove i ritardi aventi per giornata i valori indicati.
	 * 
	 * @param giornate le giornate da rimuovere
	 */
	protected void rimuoviGiornate(Set<Integer> giornate) {
		// Days that are not present are simply ignored.
		for (Integer giornataRimuovere:giornate) {
			ritardiPartenza.remove(giornataRimuovere);
			ritardiArrivo.remove(giornataRimuovere);
		}
	}
}
