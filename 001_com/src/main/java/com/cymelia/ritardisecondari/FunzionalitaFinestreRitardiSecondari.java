package com.cymelia.ritardisecondari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * Classe che raccoglie diversi metodi statici usati frequentemente in più punti nelle finestre di ricerca dedicate ai ritardi secondari.
 * 
 */
class FunzionalitaFinestreRitardiSecondari {
	/**
	 * Definisce gli elementi contenuti nella JCBFilterCategory, più precisamente aggiunge alla Combo Box la voce "nessuno" perché tutti i treni possano comparire senza filtro per categoria e aggiunge tutte le categorie di tutti i treni (fatta eccezione per le categorie senza descrizione).
	 * 
	 * @param cmbFilterCategory la Combo Box contenente l'elenco dei possibili filtri per categoria
	 * @param tabellaOrario		la tabella oraria
	 * @param idTipoCodice			l'oggetto contenente le informazioni sull'ID usato per consultare la stringa descrittiva delle categorie dei treni
	 * @return una mappa {@code <stringa descrittiva, ID categoria>} per tutte le categorie definite
	 */
	public static Map<String, Integer> definisciJCBFilterCategory(JComboBox cmbFilterCategory, InterfacciaOrario tabellaOrario, IDatiTipoCodice idTipoCodice) {
		// The control is disabled while it is refilled. Index 0 is always the "nessuno" entry, so
		// real categories start at index 1.
		ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
		cmbFilterCategory.setEnabled(false);
		cmbFilterCategory.removeAllItems();
		cmbFilterCategory.addItem(testi.getString("RitardiSecondari.nessuno"));
		cmbFilterCategory.setSelectedIndex(0);

		// ora aggiungo un elemento per ogni categoria
		// ma prima ordino in ordine alfabetico
		Map<String, Integer> categorie = new HashMap<String, Integer>();
		for (IDatiCategoriaTreno categoria:tabellaOrario.getDataSet().getCategorieTreno().getAll()) {
			String stringaFiltro = categoria.getDescrizione(idTipoCodice);
			if (stringaFiltro != null) {
				// If two categories share a description, the later ID overwrites the earlier one
				// and the combo shows the name once.
				categorie.put(stringaFiltro, categoria.getID());
			}
		}
		// ordinamento
		Collection<String> elencoCategorie = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		elencoCategorie.addAll(categorie.keySet());
		// inserimento
		for (String stringaCat:elencoCategorie) {
			cmbFilterCategory.addItem(stringaCat);
		}

		cmbFilterCategory.setEnabled(true);
		return (categorie);
	}

	/**
	 * Definisce gli elementi contenuti nella JCBFilterCorridor, più precisamente aggiunge alla Combo Box la voce "nessuno" perché tutti i treni possano comparire senza filtro per corridoio e aggiunge tutti i corridoi (fatta eccezione per i corridoi senza nome).
	 * 
	 * @param cmbFilterCorridor la Combo Box contenente l'elenco dei possibili filtri per corridoi
	 * @param corridoi			l'elenco completo di tutti i corridoi di tutti i treni
	 */
	public static void definisciJCBFilterCorridor(JComboBox cmbFilterCorridor, Map<Integer, IDatiCorridoio> corridoi) {
		ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
		cmbFilterCorridor.setEnabled(false);
		cmbFilterCorridor.removeAllItems();
		cmbFilterCorridor.addItem(testi.getString("RitardiSecondari.nessuno"));
		cmbFilterCorridor.setSelectedIndex(0);
		// ora aggiungo un elemento per ogni corridoio
		// ma prima ordino in ordine alfabetico
		Collection<String> elencoCorridoi = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (IDatiCorridoio corridoio:corridoi.values()) {
			String stringaCorr = corridoio.getNomeCorridoio();
			if (stringaCorr != null) {
				elencoCorridoi.add(stringaCorr);
			}
		}
		// inserimento
		for (String stringaCorr:elencoCorridoi)
			cmbFilterCorridor.addItem(stringaCorr);

		cmbFilterCorridor.setEnabled(true);
	}

	/**
	 * Definisce gli elementi contenuti nella JCBFilterCollection, più precisamente aggiunge alla Combo Box la voce "nessuno" perché tutti i treni possano comparire senza filtro per collezione e aggiunge tutte le collezioni di tutti i treni.
	 * 
	 * @param cmbFilterCollection la Combo Box contenente l'elenco dei possibili filtri per collezioni
	 * @param tabellaOrario		la tabella oraria
	 * @return una mappa {@code <stringa descrittiva, ID collezione>} per tutte le collezioni definite
	 */
	public static Map<String, Integer> definisciJCBFilterCollection(JComboBox cmbFilterCollection, InterfacciaOrario tabellaOrario) {
		Map<Integer, DatiCollezione> idCollezioni = tabellaOrario.getCollections().getCollections();
		Map<String, Integer> stringheCollezioni = new HashMap<String, Integer>();
		ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
		cmbFilterCollection.setEnabled(false);
		cmbFilterCollection.removeAllItems();
		cmbFilterCollection.addItem(testi.getString("RitardiSecondari.nessuno"));
		cmbFilterCollection.setSelectedIndex(0);
		// ora aggiungo un elemento per ogni collezione
		// li memorizzo prima in una lista per poterli ordinare in ordine alfabetico
		LinkedList<String> elencoCollezioni = new LinkedList<String>();
		for (int key:idCollezioni.keySet()) {
			// A list is used here, so duplicate descriptions appear twice in the combo while the
			// map keeps only the last ID for that text.
			String stringaColl = idCollezioni.get(key).descrizione;
			if (stringaColl != null) {
				elencoCollezioni.add(stringaColl);
				stringheCollezioni.put(stringaColl, idCollezioni.get(key).idCollezione);
			}
		}
		// The sort ignores case, and equal names keep the order in which the map returned them.
		Collections.sort(elencoCollezioni, String.CASE_INSENSITIVE_ORDER);
		for (String stringaColl:elencoCollezioni) {
			cmbFilterCollection.addItem(stringaColl);
		}

		cmbFilterCollection.setEnabled(true);
		return (stringheCollezioni);
	}

	/**
	 * Definisce gli elementi contenuti nella JCBFilterStation, più precisamente aggiunge alla Combo Box la voce "nessuno" perché tutti i treni possano comparire senza filtro per stazione e aggiunge tutte le stazioni dell'infrastruttura (fatta eccezione per le stazioni senza descrizione).
	 * 
	 * @param cmbFilterStation	la Combo Box contenente l'elenco dei possibili filtri per stazioni
	 * @param infrastruttura	l'elenco completo di tutte le stazioni di tutti i treni
	 * @param idTipoCodice			l'oggetto contenente le informazioni sull'ID usato per consultare la stringa descrittiva delle stazioni
	 * @return una mappa {@code <nome stazione, ID stazione>} per tutte le stazioni definite
	 */
	public static Map<String, Integer> definisciJCBFilterStation(JComboBox cmbFilterStation, Map<Integer, DatiLocalita> infrastruttura, IDatiTipoCodice idTipoCodice) {
		cmbFilterStation.setEnabled(false);
		cmbFilterStation.removeAllItems();
		cmbFilterStation.addItem(ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua).getString("RitardiSecondari.nessuno"));
		cmbFilterStation.setSelectedIndex(0);
		// ora aggiungo un elemento per ogni stazione
		// li memorizzo prima in una lista per poterli ordinare in ordine alfabetico
		Map<String,Integer> idStazioni = new HashMap<String, Integer>();
		LinkedList<String> elencoStazioni = new LinkedList<String>();
		// As with collections, duplicate station names are listed twice but map to a single ID,
		// the last one seen.
		for (DatiLocalita datiStazione:infrastruttura.values()) {
			String nomeStazione = datiStazione.getDescrizione(idTipoCodice);
			if (nomeStazione != null) {
				elencoStazioni.add(nomeStazione);
				idStazioni.put(nomeStazione, datiStazione.idLocalita);
			}
		}
		Collections.sort(elencoStazioni, String.CASE_INSENSITIVE_ORDER);
		for (String nomeStazione:elencoStazioni) {
			cmbFilterStation.addItem(nomeStazione);
		}

		cmbFilterStation.setEnabled(true);
		return idStazioni;
	}

	/**
	 * Definisce gli elementi contenuti nella JCBTrainOrdering, più precisamente imposta l'ordinamento numerico dei treni per default.
	 * Come stringa associata all'ordinamento per numero viene impostata {@code N}, mentre come stringa associata all'ordinamento alfabetico viene impostata {@code A}.
	 * 
	 * @param cmbTrainOrder la Combo Box contenente l'elenco dei possibili criteri di ordinamento
	 * @return una mappa {@code <stringa descrittiva, stringa abbreviante>} con tutti i possibili ordinamenti dei treni
	 */
	public static Map<String, String> definisciJCBTrainOrdering(JComboBox cmbTrainOrder) {
		// The combo is not cleared here, so a second call adds the entries again. The map keys are
		// localized labels, so callers should look up the selected text.
		ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
		cmbTrainOrder.addItem(testi.getString("RitardiSecondari.ordinamentoNumerico"));
		cmbTrainOrder.addItem(testi.getString("RitardiSecondari.ordinamentoAlfabetico"));
		Map<String, String> ordinamentoTreni = new HashMap<String, String>();
		ordinamentoTreni.put(testi.getString("RitardiSecondari.ordinamentoAlfabetico"), "A");
		ordinamentoTreni.put(testi.getString("RitardiSecondari.ordinamentoNumerico"), "N");
		cmbTrainOrder.setSelectedIndex(0);
		return (ordinamentoTreni);
	}

	/**
	 * Definisce gli elementi contenuti nella JCBIDTipoCodice per l'identificativo dei treni indicato.
	 * Se l'identificativo indicato non viene trovato, viene selezionato quello predefinito.
	 * 
	 * @param cmbIDTipoCodice 	la Combo Box contenente l'elenco dei possibili identificativi
	 * @param tabellaOrario		la tabella oraria
	 * @param idTipoCodice		la stringa contenente la descrizione dell'identificativo dei treni da selezionare
	 * @return l'identificativo per la ricerca dei treni
	 */
	public static IDatiTipoCodice definisciJCBIDTipoCodice(JComboBox cmbIDTipoCodice, InterfacciaOrario tabellaOrario, String idTipoCodice) {
		IDatiTipoCodice tipoCodice = null;
		cmbIDTipoCodice.removeAllItems();
		for (IDatiTipoCodice datiTipoCodice:tabellaOrario.getDataSet().getTipiCodice()) {
			// If several code types match, the last one is selected. When none matches, the
			// default one is used.
			if (datiTipoCodice.getDescrizione().equals(idTipoCodice)) {
				tipoCodice = datiTipoCodice;
			}
			cmbIDTipoCodice.addItem(datiTipoCodice.getDescrizione());
		}
		if (tipoCodice == null) {
			tipoCodice = tabellaOrario.getDataSet().getRegistroTipiCodice().getTipoCodiceDefault();
		}
		// The selection is made by description, so it relies on the items just added above.
		cmbIDTipoCodice.setSelectedItem(tipoCodice.getDescrizione());

		return tipoCodice;
	}

	/**
	 * Restituisce l'ID del corridoio indicato dal nome.
	 * 
	 * @param corridoi	l'oggetto contenente l'elenco dei corridoi del treno
	 * @param nomeCorridoio	il nome del corridoio di cui si vuole l'ID
	 * @return			l'ID del corridoio cercato, oppure {@code null} se non trova alcun corridoio con quel nome
	 */
	public static Integer getIDCorridoioDaNome(Map<Integer, IDatiCorridoio> corridoi, String nomeCorridoio) {
		// Returns the first corridor whose name equals the given one, comparing case-sensitively,
		// unlike the case-insensitive ordering used in the combo.
		for (IDatiCorridoio corridoio:corridoi.values()) {
			if (corridoio.getNomeCorridoio() != null && corridoio.getNomeCorridoio().equals(nomeCorridoio)) {
				return (corridoio.getID());
			}
		}
		return null;
	}
}
