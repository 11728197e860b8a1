/*
 * Defines the editing contract for trains addressed by TrenoRiferimento: creating and deleting
 * them, reading their properties, and changing times, route, compositions, periodicity, platforms
 * and free-form attributes, on top of InterfacciaTreni. Nearly every default forwards unchanged to
 * one abstract method under another Italian or English name, so implementers supply the abstract
 * members and the aliases follow. A few defaults compose calls: aggiornaOrarioDeposito,
 * setLocalitaArrivo and resetPath read the route from getPercorsoTreno before writing, and
 * per-passage setters store values through impostaAttributo under keys from attributoPassaggio.
 */
package com.cymelia.modello.editor;

import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.orarioGrafico.InterfacciaTreni;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Interfaccia per la gestione dell'editing dei treni
 * 
 */
public interface EditorTreni extends InterfacciaTreni {

	// -----------------------------------------------
	// gestione

	TrenoRiferimento creaTreno() throws ErroreOperazione;

	/**
	 * Declares no checked exception, unlike creaTreno() with its ErroreOperazione; the
	 * two-argument creaTreno default routes here, so the two creaTreno overloads have different
	 * exception contracts.
	 */
	TrenoRiferimento creaTrenoConPercorso(String numeroTreno, LinkedList<DatiPercorsoLocalita> percorso);

	/**
	 * daPassaggio is the passage a number change starts from, the same position verificaNumero and
	 * its aliases cambiaNumero, setCambioNumero and aggiungiCambioNumero receive.
	 */
	void rimuoviCambioNumero(TrenoRiferimento treno, int daPassaggio) throws ErroreFamigliaNonValida;

	/**
	 * Declares no checked exception, yet its aliases rimuoviTreni, deleteTrains and cancellaTreni
	 * declare ErroreFamigliaNonValida, which their callers must handle even when this
	 * implementation never throws it.
	 */
	void eliminaTreni(Set<TrenoRiferimento> treni);

	/**
	 * deleteTrain and remove add ErroreFamigliaNonValida to the contract; elimina forwards here
	 * with none.
	 */
	void eliminaTreno(TrenoRiferimento treno);

	/**
	 * Declares four checked exceptions, more than any other member here; ErroreGenerico and
	 * ErroreOperazione are this package's own exception types.
	 */
	TrenoRiferimento creaTrenoFamiglia(TrenoRiferimento treno, String numeroTreni, int riga)
			throws ErroreFamigliaNonValida, ErroreParametro, ErroreGenerico, ErroreOperazione;

	// -----------------------------------------------
	// proprieta' dei treni

	Integer getProgressivaFine(TrenoRiferimento treno);

	Integer getIndiceFine(TrenoRiferimento treno);

	/**
	 * Returned as a LinkedList of DatiCambioNumero, matching the changes that verificaNumero and
	 * rimuoviCambioNumero write and remove.
	 */
	LinkedList<DatiCambioNumero> getCambiNumero(TrenoRiferimento treno);

	@Override
	Integer getCategoriaTreno(TrenoRiferimento treno);

	@Override
	int getCollezioneTreno(TrenoRiferimento treno);

	/**
	 * The dalFinaleATutti flag passes through unchanged from getCambiComposizione,
	 * getCompositionChanges, getCambiComposizioneTreno and getFormationChanges; hasComposizioni
	 * always passes false.
	 */
	List<IDatiCambioComposizioneTreno> getComposizioni(TrenoRiferimento treno, boolean dalFinaleATutti);

	/**
	 * Unlike getComposizioni, which returns the whole list, this returns the single composition
	 * change that applies to one tratta.
	 */
	@Override
	IDatiCambioComposizioneTreno getComposizioneTreno(TrenoRiferimento treno, int tratta);

	/**
	 * Read under the names getFirstPassage, getPassaggioDa and getFirstIndex; the alias
	 * setProgressivaInizio writes through impostaDaPassaggioFamiglia, not through a setter of its
	 * own.
	 */
	Integer getProgressivaInizio(TrenoRiferimento treno);

	/**
	 * Read under the names getDescrizioneTreno, getDescription and getDescrizione, while the
	 * setters setDescrizione and setDescription write through impostaNumeroTreno.
	 */
	String getNomeFamiglia(TrenoRiferimento treno);

	/**
	 * Read under the names getIdGestore, getGestore, getGestoreTreno, getOperatorId, getIdSocieta
	 * and getIdOperatore; impostaIdGestore is the matching writer.
	 */
	Integer getIdGestoreTreno(TrenoRiferimento treno);

	/**
	 * Single-result lookup behind ten aliases: cercaTreno, trovaTreno, cercaPerNumero, getTreno,
	 * getTrenoDaNumero, getIDTrenoDaNumero, findByNumber, findTrain, findTrainByNumber and
	 * getIdTreno.
	 */
	TrenoRiferimento getTrainByNumber(String num);

	/**
	 * Returns a Collection, whereas the similarly named default getIDTrenoDaNumero yields the one
	 * reference from getTrainByNumber.
	 */
	@Override
	Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String numero);

	@Override
	Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String numero);

	/**
	 * Same lookup as the one-argument overload, with a consumer that receives String messages.
	 */
	@Override
	Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String numero, Consumer<? super String> log);

	/**
	 * getTreni, getIdTreni, getTrainReferences, getTrains, getTreniRiferimento and getAllTrains
	 * all return this same set, so callers of any of them see what this method returns.
	 */
	Set<TrenoRiferimento> getTreniModificati();

	String getNoteTreno(TrenoRiferimento treno);

	@Override
	String getNumeroTreno(TrenoRiferimento treno);

	/**
	 * Unlike getNumeroTreno, this takes a passage (progr), so the number read can differ along the
	 * route when number changes exist.
	 */
	String getNumeroTrenoAPassaggio(TrenoRiferimento treno, int progr);

	/** The number a family train gets from its family's numbering (null for a single train). */
	String getNumeroTrenoAutomatico(TrenoRiferimento treno);

	/**
	 * getColoreVisualizzato and getColor forward here; getColoreTreno is a separate method chosen
	 * by ModalitaRicerca rather than by the bordoDestro side flag.
	 */
	Color getColore(TrenoRiferimento treno, boolean bordoDestro);

	/**
	 * modalitaColore is one of the ModalitaRicerca values DA_TRENO, DA_CATEGORIA or DA_TOC.
	 */
	@Override
	Color getColoreTreno(TrenoRiferimento treno, ModalitaRicerca modalitaColore);

	String getNumeroTrenoSpecifico(TrenoRiferimento treno);

	/** Course mark of a family train (A1, R2...), the part after the family name in its number. */
	String getIndiceCorsa(TrenoRiferimento treno);

	boolean isNumeroTrenoMancante(TrenoRiferimento treno);

	/**
	 * getPassaggioFamiglia, getFamilyPassage and getRigaInFamiglia forward here with the caller's
	 * index unchanged.
	 */
	int convertPassage(TrenoRiferimento treno, int indice);

	/**
	 * getPassageIndex and getPassaggio forward here and name their argument passaggioFamiglia.
	 */
	int convertPassageInverse(TrenoRiferimento treno, int indice);

	/**
	 * Central route reader: getPercorso answers InterfacciaTreni through it, eleven named aliases
	 * (getRoute, getPath, getFermate, getStops and others) return it, and hasPassages,
	 * aggiornaOrarioDeposito, setLocalitaArrivo and resetPath read it before acting.
	 */
	LinkedList<DatiPercorsoLocalita> getPercorsoTreno(TrenoRiferimento treno);

	/**
	 * No default method calls this; every route alias uses getPercorsoTreno instead.
	 */
	LinkedList<DatiPercorsoLocalita> getPercorsoTrenoSingolo(TrenoRiferimento treno);

	/**
	 * getPeriodicities, getTrainPeriodicities, getPeriodicity and getPeriodicitaTreno all return
	 * this list.
	 */
	LinkedList<DatiPeriodicitaTreno> getPeriodicita(TrenoRiferimento treno);

	Long getTempoCalcoloRTC(TrenoRiferimento treno);

	String getCartellaCalcoloRTC(TrenoRiferimento treno);

	/**
	 * Stores the time and the folder as one pair read back by getTempoCalcoloRTC and
	 * getCartellaCalcoloRTC; setDatiCalcolo forwards here, and resetCalcoloRTC is the separate
	 * reset.
	 */
	void setCalcoloRTC(TrenoRiferimento treno, long tempo, String cartella);

	void resetCalcoloRTC(TrenoRiferimento treno);

	String getDatiCalcoloTDP(TrenoRiferimento treno);

	/**
	 * Unlike getDatiCalcoloTDP, the writer can raise ErroreFamigliaNonValida.
	 */
	void setDatiCalcoloTDP(TrenoRiferimento treno, String dati) throws ErroreFamigliaNonValida;

	boolean isAllungamentiCalcolati(TrenoRiferimento treno);

	/**
	 * Unlike the isAllungamentiCalcolati reader, this setter can fail on a family train.
	 */
	void setAllungamentiCalcolati(TrenoRiferimento treno, boolean valore) throws ErroreFamigliaNonValida;

	/**
	 * Keyed by Integer; getPiazzamenti is the alias that returns this map.
	 */
	Map<Integer, DatiPercorsoPiazzamento> getPlatformAssignments(TrenoRiferimento treno);

	/**
	 * getPlatformId and getBinario forward here; writes go through impostaBinarioPiazzamento.
	 */
	Integer getPlatformForPassage(TrenoRiferimento treno, int passaggio);

	boolean needsPlatform(TrenoRiferimento treno, int tratta);

	/**
	 * getCurrentVersion and getIdModifica return this value.
	 */
	Integer getVersione(TrenoRiferimento treno);

	boolean isModificato(TrenoRiferimento treno);

	/**
	 * isAttivo, isTrenoAttivo and isTrenoAbilitato forward here; setAttivo, setActive and
	 * setAbilitato write through impostaStato.
	 */
	boolean isActive(TrenoRiferimento treno);

	boolean isComposizioneModificabile(TrenoRiferimento treno);

	Set<TrenoRiferimento> getTrainsWithId(Integer idTreno);

	Integer getTrainMinRunningTime(TrenoRiferimento treno, Integer passaggio);

	/**
	 * Takes no train, unlike getPercorsoTreno, so it covers route entries across trains rather
	 * than one train's route.
	 */
	Set<DatiPercorsoLocalita> getPercorsi();

	boolean isParzialmenteSopprimibile(TrenoRiferimento treno);

	Integer getIdComposizione(TrenoRiferimento treno);

	boolean circolaNelPeriodo(TrenoRiferimento treno);

	int getFamilyIndex(TrenoRiferimento treno);

	/**
	 * Declares no checked exception, unlike most writers in this interface.
	 */
	void aggiornaTreno(TrenoRiferimento treno);

	// -----------------------------------------------
	// imposta
	void setPassaggiFamigliaLimitati(TrenoRiferimento treno, boolean limitati)
			throws ErroreFamigliaNonValida, ErroreParametro;

	/**
	 * setArc forwards here and keeps the boolean result.
	 */
	boolean setArco(TrenoRiferimento treno, int passaggio, int idArco) throws ErroreFamigliaNonValida;

	/**
	 * Also used by setIdLocalitaPartenza with passage 1 and by setLocalitaArrivo with the passage
	 * number of the last route entry.
	 */
	boolean setLocalita(TrenoRiferimento treno, int passaggio, int idLocalita) throws ErroreFamigliaNonValida;

	/**
	 * The three-argument setOraArrivo default calls this with editaOre true; setArrivalTime passes
	 * the caller's flag through.
	 */
	boolean setOraArrivo(TrenoRiferimento treno, int passaggio, boolean editaOre, int ora)
			throws ErroreFamigliaNonValida;

	boolean setOraPartenza(TrenoRiferimento treno, int passaggio, boolean editaOre, int ora)
			throws ErroreFamigliaNonValida;

	/**
	 * setPassageType and setTipoPassaggio forward here unchanged; setStopping maps true to FERMATA
	 * and false to TRANSITO with the flag set to true.
	 */
	boolean impostaTipoPassaggio(TrenoRiferimento treno, int indice, TipoPassaggio valore, boolean flag)
			throws ErroreFamigliaNonValida;

	/**
	 * Three ways of adding a passage: this one, aggiungiPassaggioFine and aggiungiPassaggioInizio;
	 * none has a default alias.
	 */
	void aggiungiPassaggioLinea(TrenoRiferimento tr) throws ErroreFamigliaNonValida;

	void aggiungiPassaggioFine(TrenoRiferimento tr) throws ErroreFamigliaNonValida;

	void aggiungiPassaggioInizio(TrenoRiferimento tr) throws ErroreFamigliaNonValida;

	/**
	 * rerouteTrain, reroute, replaceArcs and deviaPercorso forward here with the same three
	 * checked exceptions, so each caller must handle TrenoCorrispondenzaException and ErroreRango
	 * too.
	 */
	void aggiungiArchi(TrenoRiferimento t1, int ind1, int ind2, List<DatiArco> percorso)
			throws TrenoCorrispondenzaException, ErroreFamigliaNonValida, ErroreRango;

	/**
	 * The removals mirror aggiungiPassaggioFine and aggiungiPassaggioInizio at the two ends of the
	 * route.
	 */
	void rimuoviUltimoPassaggio(TrenoRiferimento tr) throws ErroreFamigliaNonValida;

	void rimuoviPrimoPassaggio(TrenoRiferimento tr) throws ErroreFamigliaNonValida;

	/**
	 * setAPassaggioFamiglia, setLastPassage, setProgressivaFine, setAPassaggio, setUltimoPassaggio
	 * and setLastStop forward their passage argument here as valore.
	 */
	void impostaAPassaggioFamiglia(TrenoRiferimento tr, int valore) throws ErroreFamigliaNonValida, ErroreParametro;

	/**
	 * setArrivalPublished and setPublishedArrival forward here; setPartenzaPubblicata is the
	 * departure counterpart.
	 */
	void setArrivoPubblicato(TrenoRiferimento tr, int indice, Integer valore) throws ErroreFamigliaNonValida;

	/**
	 * Declares no checked exception; setBufferPrima forwards here.
	 */
	void impostaBufferPrima(TrenoRiferimento tr, Integer valore);

	/**
	 * Returns a boolean that the aliases cambiaNumero, setCambioNumero and aggiungiCambioNumero
	 * keep; indice is the passage they call daPassaggio.
	 */
	boolean verificaNumero(TrenoRiferimento treno, int indice, String sigla) throws ErroreFamigliaNonValida;

	/**
	 * Six aliases forward here: setCategoria, setCategoriaTreno, the two-argument setCategory,
	 * impostaCategoria and setClassifica add ErroreFamigliaNonValida, setIdClassifica does not.
	 */
	void impostaIdCategoria(TrenoRiferimento treno, int valore);

	/**
	 * setCollezioneTreno, setCollezione, impostaCollezione and setCollection add
	 * ErroreFamigliaNonValida; aggiungiACollezione and setIdCollezione forward with none.
	 * getCollezioneTreno returns a single int.
	 */
	void impostaIdCollezione(TrenoRiferimento treno, int valore);

	/**
	 * Three composition writers exist: this one without a position, impostaComposizioneConIndice
	 * with one, and impostaComposizioneCompleta that also takes rank and numeric values;
	 * setComposition, setTrainset and the two-argument setComposizione forward here.
	 */
	void impostaComposizione(TrenoRiferimento treno, IDatiComposizione composizione)
			throws ErroreFamigliaNonValida;

	/**
	 * The three-argument setComposizione, cambiaComposizioneDa, addComposizioneTreno,
	 * impostaCambioComposizione and setTrainsetFromPass forward here, passing their passage as
	 * indice.
	 */
	void impostaComposizioneConIndice(TrenoRiferimento treno, IDatiComposizione composizione, int indice)
			throws ErroreFamigliaNonValida;

	/**
	 * aggiungiCambioComposizione and addCompositionChange forward all nine arguments here in the
	 * same order, treno2 included.
	 */
	void impostaComposizioneCompleta(TrenoRiferimento treno, IDatiComposizione composizione, int indice,
			IDatiRango rango, Double eta, Double peso, Double treno2, Double velocita, Double lunghezza)
					throws ErroreFamigliaNonValida;

	void rimuoviCambioComposizione(TrenoRiferimento treno, int passaggio)
			throws ErroreFamigliaNonValida;

	/**
	 * setRango forwards here; the parameter order (rank before indice) differs from the
	 * composition writers, which take composition first.
	 */
	void impostaRango(TrenoRiferimento treno, IDatiRango icrango, int indice) throws ErroreFamigliaNonValida;

	/**
	 * setLunghezzaTrailer, setPesoTrailer, setLunghezzaTotale, setPesoTotale and
	 * setVelocitaMassima forward to these five writers, passing their passaggio argument as
	 * indice.
	 */
	void impostaLunghezzaTrailer(TrenoRiferimento treno, Double valore, int indice) throws ErroreFamigliaNonValida;

	void impostaPesoTrailer(TrenoRiferimento treno, Double valore, int indice) throws ErroreFamigliaNonValida;

	void impostaLunghezzaTotale(TrenoRiferimento treno, Double valore, int indice) throws ErroreFamigliaNonValida;

	void impostaPesoTotale(TrenoRiferimento treno, Double valore, int indice) throws ErroreFamigliaNonValida;

	void impostaVelocitaMassima(TrenoRiferimento treno, Double valore, int indice) throws ErroreFamigliaNonValida;

	void accorpaComposizioni(TrenoRiferimento tr) throws ErroreFamigliaNonValida;

	/**
	 * The second argument carries a passage position: setFirstPassage, setDaPassaggioFamiglia,
	 * setProgressivaInizio, setDaPassaggio, setPrimoPassaggio and setFirstStop all pass their
	 * passage there.
	 */
	void impostaDaPassaggioFamiglia(TrenoRiferimento treno, int velocita)
			throws ErroreFamigliaNonValida, ErroreParametro;

	/**
	 * setGestore adds ErroreFamigliaNonValida; setOperatore, setOperator, impostaGestore and
	 * impostaToc forward with none.
	 */
	void impostaIdGestore(TrenoRiferimento treno, Integer val);

	/**
	 * Differs from setNumeroTreno below: no result and no checked exception. setNome, setName,
	 * setDescrizione, setDescription, setNomeTreno, setNumeroBase and setBaseName come here.
	 */
	void impostaNumeroTreno(TrenoRiferimento treno, String num);

	/**
	 * setNumero and setTrainNumber forward here and drop the boolean result.
	 */
	boolean setNumeroTreno(TrenoRiferimento treno, String num) throws ErroreFamigliaNonValida;

	/**
	 * setColore and setColor keep the boolean result.
	 */
	boolean impostaColore(TrenoRiferimento treno, Color colore) throws ErroreFamigliaNonValida;

	/**
	 * setInterpolated and impostaOrarioInterpolato forward here with the result.
	 */
	boolean setOrarioInterpolato(TrenoRiferimento treno, int indice, boolean val) throws ErroreFamigliaNonValida;

	void eliminaOrariPubblicati(Set<TrenoRiferimento> treni) throws ErroreFamigliaNonValida;

	// -----------------------------------------------
	// imposta composizioni
	void setPartenzaPubblicata(TrenoRiferimento treno, int indice, Integer valore)
			throws ErroreFamigliaNonValida;

	/**
	 * Takes an Integer like setMaximumSpeed, while impostaVelocitaMassima takes a Double;
	 * setSettingSpeed is the alias for this one.
	 */
	void setVelocitaImpostazione(TrenoRiferimento tr, int riga, Integer valore);

	void setMaximumSpeed(TrenoRiferimento tr, int riga, Integer valore);

	// -----------------------------------------------
	// metodi
	void setServiceCode(TrenoRiferimento treno, int passaggio, String valore);

	/**
	 * setPercorso, setPath, setPercorsoTreno, setRoute and inizializzaPercorso forward here;
	 * resetPath builds a one-passage route and passes it here.
	 */
	void sostituisciPercorso(TrenoRiferimento treno, LinkedList<DatiPercorsoLocalita> percorso)
			throws ErroreFamigliaNonValida;

	/**
	 * Three overloads: plain, with a message consumer, and with a callback getting a message and
	 * an Integer. A literal null third argument does not compile, being ambiguous between Consumer
	 * and BiConsumer.
	 */
	void controllaPercorso(TrenoRiferimento treno, LinkedList<DatiPercorsoLocalita> percorso);

	void controllaPercorso(TrenoRiferimento treno, LinkedList<DatiPercorsoLocalita> percorso,
			Consumer<? super String> consumer);

	void controllaPercorso(TrenoRiferimento treno, LinkedList<DatiPercorsoLocalita> percorso,
			BiConsumer<? super String, Integer> callback);

	/**
	 * Declares no checked exception; setPeriodicita, setPeriodicities and setPeriodicity add
	 * ErroreFamigliaNonValida, while setPeriodicitaTreno forwards with none.
	 */
	void impostaPeriodicita(TrenoRiferimento treno, List<DatiPeriodicitaTreno> periodicita);

	// -----------------------------------------------
	// editing percorso
	void impostaPeriodicitaPredefinita(TrenoRiferimento treno);

	/**
	 * The only abstract member declaring ErroreComposizione; setBinarioPiazzamento,
	 * setPiazzamento, setPlatform, setPlatformId and setPiazzamentoSpecifico carry it to their
	 * callers.
	 */
	void impostaBinarioPiazzamento(TrenoRiferimento treno, int riga, Integer valore)
			throws ErroreFamigliaNonValida, ErroreComposizione;

	/**
	 * The run-time writers share the shape (passage, Integer value, sovrascrivi) and both checked
	 * exceptions; the English aliases pass their propaga flag as sovrascrivi.
	 */
	void setTempoPercorrenzaAddizionale(TrenoRiferimento treno, int indice, Integer valore, boolean sovrascrivi)
			throws ErroreFamigliaNonValida, ErroreParametro;

	// -----------------------------------------------
	// trasformazioni fermate
	void setTempoPercorrenzaMinimo(TrenoRiferimento treno, int indice, Integer valore,
			boolean sovrascrivi) throws ErroreFamigliaNonValida, ErroreParametro;

	void setTempoPercorrenzaSupplementare(TrenoRiferimento treno, int indice, Integer valore, boolean sovrascrivi)
			throws ErroreFamigliaNonValida, ErroreParametro;

	void setTempoPercorrenzaUlteriore(TrenoRiferimento treno, int indice, Integer valore,
			boolean sovrascrivi) throws ErroreFamigliaNonValida, ErroreParametro;

	/**
	 * The dwell writers declare only ErroreFamigliaNonValida, not ErroreParametro as the run-time
	 * writers do.
	 */
	void setTempoSostaAddizionale(TrenoRiferimento treno, int indice, Integer sosta, boolean sovrascrivi)
			throws ErroreFamigliaNonValida;

	void setTempoSostaMinimo(TrenoRiferimento treno, int indice, Integer sosta,
			boolean sovrascrivi) throws ErroreFamigliaNonValida;

	/**
	 * The flag here is spread; setTempoDiSostaSupplementare and setSupplementaryDwellTime pass
	 * their propaga argument into it.
	 */
	void setTempoSostaSupplementare(TrenoRiferimento treno, int indice, Integer nuovoValore, boolean spread)
			throws ErroreFamigliaNonValida;

	/**
	 * valore is an int: setSosta, setTempoDiSosta and setDwellTime unbox their Integer into it, so
	 * a null from those callers throws NullPointerException.
	 */
	void setDurataSosta(TrenoRiferimento treno, int indice, int valore, boolean avanti)
			throws ErroreFamigliaNonValida;

	/**
	 * setTempoOrario and setRunningTime unbox an Integer into valore, so they need a non-null
	 * value.
	 */
	void setTempoTrattaSuccessiva(TrenoRiferimento treno, int indice, int valore, boolean avanti)
			throws ErroreFamigliaNonValida;

	/**
	 * Declares only ErroreParametro; setAttivo, setActive and setAbilitato forward here and add
	 * ErroreFamigliaNonValida.
	 */
	void impostaStato(TrenoRiferimento treno, boolean stato) throws ErroreParametro;

	/**
	 * Shifts every time of the selected trains by the given offset.
	 */
	boolean trasla(Set<TrenoRiferimento> treniSelezionati, int shift) throws ErroreParametro;

	// -----------------------------------------------
	// utilities
	boolean traslaTreno(TrenoRiferimento treno, int shift);

	// -----------------------------------------------
	// override
	/**
	 * Riferimenti al percorso
	 */
	@Override
	default LinkedList<DatiPercorsoLocalita> getPercorso(final TrenoRiferimento treno) {
		// Answers the InterfacciaTreni route query with the editor's own route reader.
		return getPercorsoTreno(treno);
	}

	// -----------------------------------------------
	// altri nomi; the setters declare ErroreFamigliaNonValida, which the access check of the train
	// throws undeclared

	default LinkedList<DatiPercorsoLocalita> getPercorsoLocalita(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default LinkedList<DatiPercorsoLocalita> getRoute(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default LinkedList<DatiPercorsoLocalita> getSchedule(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default LinkedList<DatiPercorsoLocalita> getTrainPath(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default LinkedList<DatiPercorsoLocalita> getPath(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default List<IDatiCambioComposizioneTreno> getCambiComposizione(TrenoRiferimento treno, boolean dalFinaleATutti) {
		// Passes the dalFinaleATutti flag unchanged, like every composition-list alias.
		return getComposizioni(treno, dalFinaleATutti);
	}

	default List<IDatiCambioComposizioneTreno> getCompositionChanges(TrenoRiferimento treno, boolean dalFinaleATutti) {
		return getComposizioni(treno, dalFinaleATutti);
	}

	/**
	 * From here to findTrainByNumber, nine names all give the single result of getTrainByNumber.
	 */
	default TrenoRiferimento cercaTreno(String num) { return getTrainByNumber(num); }

	default TrenoRiferimento trovaTreno(String num) { return getTrainByNumber(num); }

	default TrenoRiferimento cercaPerNumero(String num) { return getTrainByNumber(num); }

	default TrenoRiferimento getTreno(String num) { return getTrainByNumber(num); }

	default TrenoRiferimento getTrenoDaNumero(String num) { return getTrainByNumber(num); }

	default TrenoRiferimento getIDTrenoDaNumero(String num) { return getTrainByNumber(num); }

	default TrenoRiferimento findByNumber(String num) { return getTrainByNumber(num); }

	default TrenoRiferimento findTrain(String num) { return getTrainByNumber(num); }

	default TrenoRiferimento findTrainByNumber(String num) { return getTrainByNumber(num); }

	/**
	 * Every loaded train (see getTreniModificati).
	 */
	default Set<TrenoRiferimento> getTreni() { return getTreniModificati(); }

	/**
	 * Returns the same set as getTreniModificati.
	 */
	default Set<TrenoRiferimento> getIdTreni() { return getTreniModificati(); }

	default Set<TrenoRiferimento> getTrainReferences() { return getTreniModificati(); }

	/**
	 * Forwards to convertPassage, not to its inverse.
	 */
	default int getPassaggioFamiglia(TrenoRiferimento treno, int passaggio) { return convertPassage(treno, passaggio); }

	default boolean isAttivo(TrenoRiferimento treno) { return isActive(treno); }

	/**
	 * Adds ErroreFamigliaNonValida to impostaStato's contract.
	 */
	default void setAttivo(TrenoRiferimento treno, boolean attivo) throws ErroreParametro, ErroreFamigliaNonValida { impostaStato(treno, attivo); }

	default void setActive(TrenoRiferimento treno, boolean attivo) throws ErroreParametro, ErroreFamigliaNonValida { impostaStato(treno, attivo); }

	default void setPercorso(TrenoRiferimento treno, LinkedList<DatiPercorsoLocalita> percorso) throws ErroreFamigliaNonValida {
		// Forwards the list as given; no copy or check is made here.
		sostituisciPercorso(treno, percorso);
	}

	default void setComposizione(TrenoRiferimento treno, IDatiComposizione composizione) throws ErroreFamigliaNonValida {
		// No position argument: the overload taking indice goes to impostaComposizioneConIndice
		// instead.
		impostaComposizione(treno, composizione);
	}

	default void setComposizione(TrenoRiferimento treno, IDatiComposizione composizione, int indice) throws ErroreFamigliaNonValida {
		impostaComposizioneConIndice(treno, composizione, indice);
	}

	default void aggiungiCambioComposizione(TrenoRiferimento treno, IDatiComposizione composizione, int indice,
			IDatiRango rango, Double eta, Double peso, Double treno2, Double velocita, Double lunghezza) throws ErroreFamigliaNonValida {
		// Argument order is kept exactly, so eta, peso, treno2, velocita and lunghezza must be
		// passed in that order.
		impostaComposizioneCompleta(treno, composizione, indice, rango, eta, peso, treno2, velocita, lunghezza);
	}

	default void addCompositionChange(TrenoRiferimento treno, IDatiComposizione composizione, int indice,
			IDatiRango rango, Double eta, Double peso, Double treno2, Double velocita, Double lunghezza) throws ErroreFamigliaNonValida {
		impostaComposizioneCompleta(treno, composizione, indice, rango, eta, peso, treno2, velocita, lunghezza);
	}

	default void setRango(TrenoRiferimento treno, IDatiRango rango, int indice) throws ErroreFamigliaNonValida {
		// Parameter order matches impostaRango: rank first, then indice.
		impostaRango(treno, rango, indice);
	}


	/**
	 * Discards the boolean that setNumeroTreno returns.
	 */
	default void setNumero(TrenoRiferimento treno, String num) throws ErroreFamigliaNonValida { setNumeroTreno(treno, num); }

	/**
	 * Adds ErroreFamigliaNonValida that impostaPeriodicita does not declare.
	 */
	default void setPeriodicita(TrenoRiferimento treno, List<DatiPeriodicitaTreno> periodicita) throws ErroreFamigliaNonValida { impostaPeriodicita(treno, periodicita); }

	default LinkedList<DatiPeriodicitaTreno> getPeriodicities(TrenoRiferimento treno) { return getPeriodicita(treno); }

	/**
	 * Keeps creaTreno's ErroreOperazione.
	 */
	default TrenoRiferimento nuovoTreno() throws ErroreOperazione { return creaTreno(); }

	/**
	 * Overloads creaTreno(): this form declares no checked exception because creaTrenoConPercorso
	 * declares none.
	 */
	default TrenoRiferimento creaTreno(String numeroTreno, LinkedList<DatiPercorsoLocalita> percorso) { return creaTrenoConPercorso(numeroTreno, percorso); }

	default TrenoRiferimento createTrain() throws ErroreOperazione { return creaTreno(); }

	/**
	 * Keeps the boolean from impostaColore.
	 */
	default boolean setColore(TrenoRiferimento treno, Color colore) throws ErroreFamigliaNonValida { return impostaColore(treno, colore); }


	/**
	 * Adds ErroreFamigliaNonValida over eliminaTreni.
	 */
	default void rimuoviTreni(Set<TrenoRiferimento> treni) throws ErroreFamigliaNonValida { eliminaTreni(treni); }

	default void deleteTrains(Set<TrenoRiferimento> treni) throws ErroreFamigliaNonValida { eliminaTreni(treni); }

	/**
	 * These five per-passage composition setters rename indice to passaggio; the value is passed
	 * through as the same Double.
	 */
	default void setLunghezzaTrailer(TrenoRiferimento treno, Double valore, int passaggio) throws ErroreFamigliaNonValida { impostaLunghezzaTrailer(treno, valore, passaggio); }

	default void setPesoTrailer(TrenoRiferimento treno, Double valore, int passaggio) throws ErroreFamigliaNonValida { impostaPesoTrailer(treno, valore, passaggio); }

	default void setLunghezzaTotale(TrenoRiferimento treno, Double valore, int passaggio) throws ErroreFamigliaNonValida { impostaLunghezzaTotale(treno, valore, passaggio); }

	default void setPesoTotale(TrenoRiferimento treno, Double valore, int passaggio) throws ErroreFamigliaNonValida { impostaPesoTotale(treno, valore, passaggio); }

	default void setVelocitaMassima(TrenoRiferimento treno, Double valore, int passaggio) throws ErroreFamigliaNonValida { impostaVelocitaMassima(treno, valore, passaggio); }

	/**
	 * This and the four following names all write the category through impostaIdCategoria with the
	 * int unchanged.
	 */
	default void setCategoria(TrenoRiferimento treno, int idCategoria) throws ErroreFamigliaNonValida { impostaIdCategoria(treno, idCategoria); }

	default void setCategoriaTreno(TrenoRiferimento treno, int idCategoria) throws ErroreFamigliaNonValida { impostaIdCategoria(treno, idCategoria); }

	/**
	 * Two-argument form; the four-argument setCategory overload further down writes a per-passage
	 * attribute instead.
	 */
	default void setCategory(TrenoRiferimento treno, int idCategoria) throws ErroreFamigliaNonValida { impostaIdCategoria(treno, idCategoria); }

	default void impostaCategoria(TrenoRiferimento treno, int idCategoria) throws ErroreFamigliaNonValida { impostaIdCategoria(treno, idCategoria); }

	default void setClassifica(TrenoRiferimento treno, int idCategoria) throws ErroreFamigliaNonValida { impostaIdCategoria(treno, idCategoria); }

	/**
	 * Five names for the same operator id read.
	 */
	default Integer getIdGestore(TrenoRiferimento treno) { return getIdGestoreTreno(treno); }

	default Integer getGestore(TrenoRiferimento treno) { return getIdGestoreTreno(treno); }

	default Integer getGestoreTreno(TrenoRiferimento treno) { return getIdGestoreTreno(treno); }

	default Integer getOperatorId(TrenoRiferimento treno) { return getIdGestoreTreno(treno); }

	default Integer getIdSocieta(TrenoRiferimento treno) { return getIdGestoreTreno(treno); }

	/**
	 * Adds ErroreFamigliaNonValida over impostaIdGestore.
	 */
	default void setGestore(TrenoRiferimento treno, Integer idGestore) throws ErroreFamigliaNonValida { impostaIdGestore(treno, idGestore); }

	/**
	 * Writes through impostaNumeroTreno, so setNome changes the value that getNumeroTreno-style
	 * readers use rather than getNomeFamiglia.
	 */
	default void setNome(TrenoRiferimento treno, String nome) throws ErroreFamigliaNonValida { impostaNumeroTreno(treno, nome); }

	default void setName(TrenoRiferimento treno, String nome) throws ErroreFamigliaNonValida { impostaNumeroTreno(treno, nome); }

	/**
	 * Adds ErroreFamigliaNonValida over impostaIdCollezione.
	 */
	default void setCollezioneTreno(TrenoRiferimento treno, int idCollezione) throws ErroreFamigliaNonValida { impostaIdCollezione(treno, idCollezione); }

	default void setCollezione(TrenoRiferimento treno, int idCollezione) throws ErroreFamigliaNonValida { impostaIdCollezione(treno, idCollezione); }


	/**
	 * Keeps the boolean from setOrarioInterpolato.
	 */
	default boolean setInterpolated(TrenoRiferimento treno, int passaggio, boolean interpolato) throws ErroreFamigliaNonValida { return setOrarioInterpolato(treno, passaggio, interpolato); }


	/**
	 * Same target as impostaNomiServizio; neither declares a checked exception.
	 */
	default void setCodice(TrenoRiferimento treno, int passaggio, String codice) { setServiceCode(treno, passaggio, codice); }









	/**
	 * Carries ErroreComposizione from impostaBinarioPiazzamento.
	 */
	default void setBinarioPiazzamento(TrenoRiferimento treno, int passaggio, Integer idBinario) throws ErroreFamigliaNonValida, ErroreComposizione { impostaBinarioPiazzamento(treno, passaggio, idBinario); }

	/**
	 * The passage goes into impostaDaPassaggioFamiglia's second parameter.
	 */
	default void setDaPassaggioFamiglia(TrenoRiferimento treno, int passaggio) throws ErroreFamigliaNonValida, ErroreParametro { impostaDaPassaggioFamiglia(treno, passaggio); }

	default void setAPassaggioFamiglia(TrenoRiferimento treno, int passaggio) throws ErroreFamigliaNonValida, ErroreParametro { impostaAPassaggioFamiglia(treno, passaggio); }

	/**
	 * Another single-result number lookup through getTrainByNumber.
	 */
	default TrenoRiferimento getIdTreno(String num) { return getTrainByNumber(num); }

	default Set<TrenoRiferimento> getTrains() { return getTreniModificati(); }

	/**
	 * Returns the Integer-keyed map from getPlatformAssignments as is.
	 */
	default Map<Integer, DatiPercorsoPiazzamento> getPiazzamenti(TrenoRiferimento treno) { return getPlatformAssignments(treno); }

	/**
	 * Reads through getPlatformForPassage; setPlatformId writes through impostaBinarioPiazzamento.
	 */
	default Integer getPlatformId(TrenoRiferimento treno, int passaggio) { return getPlatformForPassage(treno, passaggio); }

	default Integer getBinario(TrenoRiferimento treno, int passaggio) { return getPlatformForPassage(treno, passaggio); }

	default LinkedList<DatiPercorsoLocalita> getTrainRoute(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default LinkedList<DatiPercorsoLocalita> getPathLocalities(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default LinkedList<DatiPercorsoLocalita> getPercorsoCompleto(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default LinkedList<DatiPercorsoLocalita> getFermate(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	/**
	 * Passes dalFinaleATutti unchanged.
	 */
	default List<IDatiCambioComposizioneTreno> getCambiComposizioneTreno(TrenoRiferimento treno, boolean dalFinaleATutti) { return getComposizioni(treno, dalFinaleATutti); }

	default List<IDatiCambioComposizioneTreno> getFormationChanges(TrenoRiferimento treno, boolean dalFinaleATutti) { return getComposizioni(treno, dalFinaleATutti); }

	default Set<TrenoRiferimento> getTreniRiferimento() { return getTreniModificati(); }

	default Set<TrenoRiferimento> getAllTrains() { return getTreniModificati(); }

	/**
	 * Adds ErroreFamigliaNonValida over impostaIdCollezione.
	 */
	default void impostaCollezione(TrenoRiferimento treno, int idCollezione) throws ErroreFamigliaNonValida { impostaIdCollezione(treno, idCollezione); }

	default void setCollection(TrenoRiferimento treno, int idCollezione) throws ErroreFamigliaNonValida { impostaIdCollezione(treno, idCollezione); }

	default boolean impostaOrarioInterpolato(TrenoRiferimento treno, int passaggio, boolean interpolato) throws ErroreFamigliaNonValida { return setOrarioInterpolato(treno, passaggio, interpolato); }

	default LinkedList<DatiPeriodicitaTreno> getTrainPeriodicities(TrenoRiferimento treno) { return getPeriodicita(treno); }

	/**
	 * deleteTrain and remove add ErroreFamigliaNonValida; elimina does not.
	 */
	default void deleteTrain(TrenoRiferimento treno) throws ErroreFamigliaNonValida { eliminaTreno(treno); }

	default void remove(TrenoRiferimento treno) throws ErroreFamigliaNonValida { eliminaTreno(treno); }

	default void setPath(TrenoRiferimento treno, LinkedList<DatiPercorsoLocalita> percorso) throws ErroreFamigliaNonValida { sostituisciPercorso(treno, percorso); }

	/**
	 * The English run-time aliases pass propaga as the sovrascrivi argument.
	 */
	default void setMinimumRunTime(TrenoRiferimento treno, int passaggio, Integer valore, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaMinimo(treno, passaggio, valore, propaga); }

	default void setAdditionalRunTime(TrenoRiferimento treno, int passaggio, Integer valore, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaAddizionale(treno, passaggio, valore, propaga); }

	default void setSupplementaryRunTime(TrenoRiferimento treno, int passaggio, Integer valore, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaSupplementare(treno, passaggio, valore, propaga); }

	default void setFurtherRunTime(TrenoRiferimento treno, int passaggio, Integer valore, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaUlteriore(treno, passaggio, valore, propaga); }

	default void setPiazzamento(TrenoRiferimento treno, int passaggio, Integer idBinario) throws ErroreFamigliaNonValida, ErroreComposizione { impostaBinarioPiazzamento(treno, passaggio, idBinario); }

	/**
	 * tempo and cartella reach setCalcoloRTC unchanged.
	 */
	default void setDatiCalcolo(TrenoRiferimento treno, long tempo, String cartella) { setCalcoloRTC(treno, tempo, cartella); }

	default boolean isTrenoAttivo(TrenoRiferimento treno) { return isActive(treno); }

	default boolean isTrenoAbilitato(TrenoRiferimento treno) { return isActive(treno); }

	/**
	 * Reads getNomeFamiglia, while setDescrizione writes through impostaNumeroTreno.
	 */
	default String getDescrizioneTreno(TrenoRiferimento treno) { return getNomeFamiglia(treno); }

	default String getDescription(TrenoRiferimento treno) { return getNomeFamiglia(treno); }

	default boolean setColor(TrenoRiferimento treno, Color colore) throws ErroreFamigliaNonValida { return impostaColore(treno, colore); }

	/**
	 * The fourth argument here is named editaOre and goes into impostaTipoPassaggio's flag.
	 */
	default boolean setTipoPassaggio(TrenoRiferimento treno, int passaggio, TipoPassaggio tipo, boolean editaOre) throws ErroreFamigliaNonValida { return impostaTipoPassaggio(treno, passaggio, tipo, editaOre); }

	default LinkedList<DatiPercorsoLocalita> getStops(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	default LinkedList<DatiPercorsoLocalita> getPassageList(TrenoRiferimento treno) { return getPercorsoTreno(treno); }

	/**
	 * Same result as getColor: both forward bordoDestro to getColore.
	 */
	default Color getColoreVisualizzato(TrenoRiferimento treno, boolean bordoDestro) { return getColore(treno, bordoDestro); }

	default LinkedList<DatiPeriodicitaTreno> getPeriodicity(TrenoRiferimento treno) { return getPeriodicita(treno); }

	/**
	 * Adds ErroreFamigliaNonValida over impostaPeriodicita.
	 */
	default void setPeriodicity(TrenoRiferimento treno, List<DatiPeriodicitaTreno> periodicita) throws ErroreFamigliaNonValida { impostaPeriodicita(treno, periodicita); }

	default void setTrainset(TrenoRiferimento treno, IDatiComposizione composizione) throws ErroreFamigliaNonValida { impostaComposizione(treno, composizione); }

	default void setDescrizione(TrenoRiferimento treno, String nome) throws ErroreFamigliaNonValida { impostaNumeroTreno(treno, nome); }

	/**
	 * Adds ErroreFamigliaNonValida over impostaStato.
	 */
	default void setAbilitato(TrenoRiferimento treno, boolean attivo) throws ErroreParametro, ErroreFamigliaNonValida { impostaStato(treno, attivo); }

	/**
	 * daPassaggio and aPassaggio become ind1 and ind2 of aggiungiArchi.
	 */
	default void rerouteTrain(TrenoRiferimento treno, int daPassaggio, int aPassaggio, List<DatiArco> percorso) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida, ErroreRango { aggiungiArchi(treno, daPassaggio, aPassaggio, percorso); }

	default boolean hasPassages(TrenoRiferimento treno) {
		// Null and empty routes both give false.
		LinkedList<DatiPercorsoLocalita> percorso = getPercorsoTreno(treno);
		return percorso != null && !percorso.isEmpty();
	}


	default boolean hasComposizioni(TrenoRiferimento treno) {
		// false is passed as dalFinaleATutti; a null or empty list gives false.
		List<IDatiCambioComposizioneTreno> composizioni = getComposizioni(treno, false);
		return composizioni != null && !composizioni.isEmpty();
	}

	/**
	 * Writes through impostaNumeroTreno, while getDescription reads getNomeFamiglia.
	 */
	default void setDescription(TrenoRiferimento treno, String nome) throws ErroreFamigliaNonValida { impostaNumeroTreno(treno, nome); }

	/**
	 * Returns the value of getNoteTreno, the same one getBaseName returns.
	 */
	default String getCommento(TrenoRiferimento treno) { return getNoteTreno(treno); }

	/**
	 * Whether the train belongs to a family rather than being a single train.
	 */
	default boolean isLinkedToFamily(TrenoRiferimento treno) { return !treno.isTrenoSingolo(); }
	/**
	 * getFirstPassage and getLastPassage read the two ends set by impostaDaPassaggioFamiglia and
	 * impostaAPassaggioFamiglia through their aliases.
	 */
	default Integer getFirstPassage(TrenoRiferimento t) { return getProgressivaInizio(t); }
	default Integer getLastPassage(TrenoRiferimento t) { return getProgressivaFine(t); }
	default void setFirstPassage(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaDaPassaggioFamiglia(t, p); }
	default void setLastPassage(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaAPassaggioFamiglia(t, p); }
	/**
	 * getPassageIndex and getPassaggio use the inverse conversion; getFamilyPassage uses the
	 * direct one.
	 */
	default int getPassageIndex(TrenoRiferimento t, int passaggioFamiglia) { return convertPassageInverse(t, passaggioFamiglia); }
	default int getPassaggio(TrenoRiferimento t, int passaggioFamiglia) { return convertPassageInverse(t, passaggioFamiglia); }
	default int getFamilyPassage(TrenoRiferimento t, int passaggio) { return convertPassage(t, passaggio); }
	/**
	 * Three names for setTempoPercorrenzaMinimo with the flag passed as sovrascrivi.
	 */
	default void setTempoPercorrenza(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaMinimo(t, p, v, propaga); }
	default void setMinTravelTime(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaMinimo(t, p, v, propaga); }
	default void setTrainMinRunningTime(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaMinimo(t, p, v, propaga); }
	default void setAdditionalTime(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaAddizionale(t, p, v, propaga); }
	default void setSupplementaryTime(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida, ErroreParametro { setTempoPercorrenzaSupplementare(t, p, v, propaga); }
	/**
	 * The dwell aliases pass propaga into the third argument of each dwell writer, which is named
	 * sovrascrivi or spread there.
	 */
	default void setTempoDiSostaMinimo(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida { setTempoSostaMinimo(t, p, v, propaga); }
	default void setMinimumDwellTime(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida { setTempoSostaMinimo(t, p, v, propaga); }
	default void setTempoDiSostaAddizionale(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida { setTempoSostaAddizionale(t, p, v, propaga); }
	default void setAdditionalDwellTime(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida { setTempoSostaAddizionale(t, p, v, propaga); }
	default void setTempoDiSostaSupplementare(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida { setTempoSostaSupplementare(t, p, v, propaga); }
	default void setSupplementaryDwellTime(TrenoRiferimento t, int p, Integer v, boolean propaga) throws ErroreFamigliaNonValida { setTempoSostaSupplementare(t, p, v, propaga); }
	/**
	 * Published-time aliases pass the Integer straight through, so null reaches the writer as
	 * null.
	 */
	default void setArrivalPublished(TrenoRiferimento t, int p, Integer v) throws ErroreFamigliaNonValida { setArrivoPubblicato(t, p, v); }
	default void setPublishedArrival(TrenoRiferimento t, int p, Integer v) throws ErroreFamigliaNonValida { setArrivoPubblicato(t, p, v); }
	default void setDeparturePublished(TrenoRiferimento t, int p, Integer v) throws ErroreFamigliaNonValida { setPartenzaPubblicata(t, p, v); }
	default void setPublishedDeparture(TrenoRiferimento t, int p, Integer v) throws ErroreFamigliaNonValida { setPartenzaPubblicata(t, p, v); }
	/**
	 * Three more names for impostaBinarioPiazzamento carrying ErroreComposizione.
	 */
	default void setPlatform(TrenoRiferimento t, int p, Integer idBinario) throws ErroreFamigliaNonValida, ErroreComposizione { impostaBinarioPiazzamento(t, p, idBinario); }
	default void setPlatformId(TrenoRiferimento t, int p, Integer idBinario) throws ErroreFamigliaNonValida, ErroreComposizione { impostaBinarioPiazzamento(t, p, idBinario); }
	default void setPiazzamentoSpecifico(TrenoRiferimento t, int p, Integer idBinario) throws ErroreFamigliaNonValida, ErroreComposizione { impostaBinarioPiazzamento(t, p, idBinario); }
	/**
	 * Keeps the boolean from setArco.
	 */
	default boolean setArc(TrenoRiferimento t, int p, int idArco) throws ErroreFamigliaNonValida { return setArco(t, p, idArco); }
	/**
	 * ora is unboxed to int for setOraArrivo, so it must not be null here; the three-argument
	 * setOraArrivo handles null through cancellaOrario.
	 */
	default boolean setArrivalTime(TrenoRiferimento t, int p, boolean editaOre, Integer ora) throws ErroreFamigliaNonValida { return setOraArrivo(t, p, editaOre, ora); }
	/**
	 * ora is unboxed to int for setOraPartenza, so it must not be null here.
	 */
	default boolean setDepartureTime(TrenoRiferimento t, int p, boolean editaOre, Integer ora) throws ErroreFamigliaNonValida { return setOraPartenza(t, p, editaOre, ora); }
	/** Writes the time of the passage; null leaves the passage without that time. */
	default boolean setOraArrivo(TrenoRiferimento t, int p, Integer ora) throws ErroreFamigliaNonValida { return ora != null ? setOraArrivo(t, p, true, ora) : cancellaOrario(t, p, true); }
	/**
	 * Null clears the departure through cancellaOrario with arrivo false; otherwise the time is
	 * written with editaOre true.
	 */
	default boolean setOraPartenza(TrenoRiferimento t, int p, Integer ora) throws ErroreFamigliaNonValida { return ora != null ? setOraPartenza(t, p, true, ora) : cancellaOrario(t, p, false); }
	/**
	 * arrivo true selects the arrival time and false the departure, as the three-argument setters
	 * pass it.
	 */
	boolean cancellaOrario(TrenoRiferimento t, int p, boolean arrivo) throws ErroreFamigliaNonValida;
	/**
	 * Same forwarding as setTipoPassaggio.
	 */
	default boolean setPassageType(TrenoRiferimento t, int p, TipoPassaggio tipo, boolean editaOre) throws ErroreFamigliaNonValida { return impostaTipoPassaggio(t, p, tipo, editaOre); }
	/** A stop or a transit; the times around it stay as they are. */
	default boolean setStopping(TrenoRiferimento t, int p, boolean fermata) throws ErroreFamigliaNonValida { return impostaTipoPassaggio(t, p, fermata ? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO, true); }
	/**
	 * reroute, replaceArcs and deviaPercorso forward the same arguments to aggiungiArchi.
	 */
	default void reroute(TrenoRiferimento t, int da, int a, List<DatiArco> percorso) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida, ErroreRango { aggiungiArchi(t, da, a, percorso); }
	default void replaceArcs(TrenoRiferimento t, int da, int a, List<DatiArco> percorso) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida, ErroreRango { aggiungiArchi(t, da, a, percorso); }
	default void deviaPercorso(TrenoRiferimento t, int da, int a, List<DatiArco> percorso) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida, ErroreRango { aggiungiArchi(t, da, a, percorso); }
	/**
	 * setPercorsoTreno, setRoute and inizializzaPercorso replace the route through
	 * sostituisciPercorso.
	 */
	default void setPercorsoTreno(TrenoRiferimento t, LinkedList<DatiPercorsoLocalita> percorso) throws ErroreFamigliaNonValida { sostituisciPercorso(t, percorso); }
	default void setRoute(TrenoRiferimento t, LinkedList<DatiPercorsoLocalita> percorso) throws ErroreFamigliaNonValida { sostituisciPercorso(t, percorso); }
	default void inizializzaPercorso(TrenoRiferimento t, LinkedList<DatiPercorsoLocalita> percorso) throws ErroreFamigliaNonValida { sostituisciPercorso(t, percorso); }
	default LinkedList<DatiPeriodicitaTreno> getPeriodicitaTreno(TrenoRiferimento t) { return getPeriodicita(t); }
	/**
	 * Declares no checked exception, unlike setPeriodicities on the next line.
	 */
	default void setPeriodicitaTreno(TrenoRiferimento t, List<DatiPeriodicitaTreno> periodicita) { impostaPeriodicita(t, periodicita); }
	default void setPeriodicities(TrenoRiferimento t, List<DatiPeriodicitaTreno> periodicita) throws ErroreFamigliaNonValida { impostaPeriodicita(t, periodicita); }
	/**
	 * Returns the same value as getVersione.
	 */
	default Integer getCurrentVersion(TrenoRiferimento t) { return getVersione(t); }
	/** The version is the id of the change record (author, date) that last saved the train. */
	default Integer getIdModifica(TrenoRiferimento t) { return getVersione(t); }
	/**
	 * Adds ErroreFamigliaNonValida over eliminaTreni.
	 */
	default void cancellaTreni(Set<TrenoRiferimento> treni) throws ErroreFamigliaNonValida { eliminaTreni(treni); }
	/**
	 * Declares no checked exception, unlike deleteTrain and remove.
	 */
	default void elimina(TrenoRiferimento t) { eliminaTreno(t); }
	default void setTrainNumber(TrenoRiferimento t, String num) throws ErroreFamigliaNonValida { setNumeroTreno(t, num); }
	/**
	 * setNomeTreno forwards to impostaNumeroTreno, not to setNumeroTreno.
	 */
	default void setNomeTreno(TrenoRiferimento t, String num) { impostaNumeroTreno(t, num); }
	/**
	 * setOperatore, setOperator, impostaGestore and impostaToc all forward the operator id, null
	 * included, to impostaIdGestore.
	 */
	default void setOperatore(TrenoRiferimento t, Integer idGestore) { impostaIdGestore(t, idGestore); }
	default void setOperator(TrenoRiferimento t, Integer idGestore) { impostaIdGestore(t, idGestore); }
	default void impostaGestore(TrenoRiferimento t, Integer idGestore) { impostaIdGestore(t, idGestore); }
	default void impostaToc(TrenoRiferimento t, Integer idGestore) { impostaIdGestore(t, idGestore); }
	/**
	 * Another read of getIdGestoreTreno.
	 */
	default Integer getIdOperatore(TrenoRiferimento t) { return getIdGestoreTreno(t); }
	/**
	 * Sets the collection through impostaIdCollezione like setCollezione; a train reports one
	 * collection id, an int from getCollezioneTreno.
	 */
	default void aggiungiACollezione(TrenoRiferimento t, int idCollezione) { impostaIdCollezione(t, idCollezione); }
	/**
	 * No position argument, so the composition goes through impostaComposizione.
	 */
	default void setComposition(TrenoRiferimento t, IDatiComposizione composizione) throws ErroreFamigliaNonValida { impostaComposizione(t, composizione); }
	default void setBufferPrima(TrenoRiferimento t, Integer buffer) { impostaBufferPrima(t, buffer); }
	/**
	 * Same as getColoreVisualizzato.
	 */
	default Color getColor(TrenoRiferimento t, boolean bordoDestro) { return getColore(t, bordoDestro); }
	default String getDescrizione(TrenoRiferimento t) { return getNomeFamiglia(t); }
	/**
	 * setProgressivaInizio and setDaPassaggio forward through impostaDaPassaggioFamiglia.
	 */
	default void setProgressivaInizio(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaDaPassaggioFamiglia(t, p); }
	default void setDaPassaggio(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaDaPassaggioFamiglia(t, p); }
	/**
	 * setProgressivaFine and setAPassaggio forward through impostaAPassaggioFamiglia.
	 */
	default void setProgressivaFine(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaAPassaggioFamiglia(t, p); }
	default void setAPassaggio(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaAPassaggioFamiglia(t, p); }
	/**
	 * getPassaggioDa and getPassaggioA read the same ends as getFirstPassage and getLastPassage.
	 */
	default Integer getPassaggioDa(TrenoRiferimento t) { return getProgressivaInizio(t); }
	default Integer getPassaggioA(TrenoRiferimento t) { return getProgressivaFine(t); }
	// trasla and traslaTreno add the given offset to every time of the trains.
	default boolean spostaOrario(TrenoRiferimento t, int shift) { return traslaTreno(t, shift); }
	// setDurataSosta sets the dwell at a passage, setTempoTrattaSuccessiva the running time to the next timed passage.
	default void setSosta(TrenoRiferimento t, int p, Integer sosta, boolean avanti) throws ErroreFamigliaNonValida { setDurataSosta(t, p, sosta, avanti); }
	/**
	 * sosta is unboxed to int for setDurataSosta, so it must not be null.
	 */
	default void setTempoDiSosta(TrenoRiferimento t, int p, Integer sosta, boolean avanti) throws ErroreFamigliaNonValida { setDurataSosta(t, p, sosta, avanti); }
	default void setDwellTime(TrenoRiferimento t, int p, Integer sosta, boolean avanti) throws ErroreFamigliaNonValida { setDurataSosta(t, p, sosta, avanti); }
	/**
	 * tempo is unboxed to int for setTempoTrattaSuccessiva.
	 */
	default void setTempoOrario(TrenoRiferimento t, int p, Integer tempo, boolean avanti) throws ErroreFamigliaNonValida { setTempoTrattaSuccessiva(t, p, tempo, avanti); }
	default void setRunningTime(TrenoRiferimento t, int p, Integer tempo, boolean avanti) throws ErroreFamigliaNonValida { setTempoTrattaSuccessiva(t, p, tempo, avanti); }
	/**
	 * Integer goes straight through to setVelocitaImpostazione.
	 */
	default void setSettingSpeed(TrenoRiferimento t, int p, Integer velocita) { setVelocitaImpostazione(t, p, velocita); }
	/**
	 * Direct conversion through convertPassage, like getPassaggioFamiglia.
	 */
	default int getRigaInFamiglia(TrenoRiferimento t, int passaggio) { return convertPassage(t, passaggio); }
	// verificaNumero changes the train number from the given passage on.
	default boolean aggiungiCambioNumero(TrenoRiferimento t, int daPassaggio, String numero) throws ErroreFamigliaNonValida { return verificaNumero(t, daPassaggio, numero); }
	/**
	 * Same as aggiungiCambioNumero, keeping verificaNumero's boolean.
	 */
	default boolean cambiaNumero(TrenoRiferimento t, int daPassaggio, String numero) throws ErroreFamigliaNonValida { return verificaNumero(t, daPassaggio, numero); }
	default boolean setCambioNumero(TrenoRiferimento t, int daPassaggio, String numero) throws ErroreFamigliaNonValida { return verificaNumero(t, daPassaggio, numero); }
	/**
	 * These four names forward to impostaComposizioneConIndice, the passage becoming indice.
	 */
	default void cambiaComposizioneDa(TrenoRiferimento t, IDatiComposizione composizione, int passaggio) throws ErroreFamigliaNonValida { impostaComposizioneConIndice(t, composizione, passaggio); }
	default void addComposizioneTreno(TrenoRiferimento t, IDatiComposizione composizione, int passaggio) throws ErroreFamigliaNonValida { impostaComposizioneConIndice(t, composizione, passaggio); }
	default void impostaCambioComposizione(TrenoRiferimento t, IDatiComposizione composizione, int passaggio) throws ErroreFamigliaNonValida { impostaComposizioneConIndice(t, composizione, passaggio); }
	default void setTrainsetFromPass(TrenoRiferimento t, IDatiComposizione composizione, int passaggio) throws ErroreFamigliaNonValida { impostaComposizioneConIndice(t, composizione, passaggio); }
	/**
	 * Same target as setCodice.
	 */
	default void impostaNomiServizio(TrenoRiferimento t, int passaggio, String codice) { setServiceCode(t, passaggio, codice); }
	// impostaPeriodicitaPredefinita gives the train one periodicity running on every day of the calendar.
	default void setPeriodicitaDefault(TrenoRiferimento t) { impostaPeriodicitaPredefinita(t); }
	/**
	 * setPeriodicitaPredefinita and setDefaultPeriodicity forward to impostaPeriodicitaPredefinita
	 * without a checked exception.
	 */
	default void setPeriodicitaPredefinita(TrenoRiferimento t) { impostaPeriodicitaPredefinita(t); }
	default void setDefaultPeriodicity(TrenoRiferimento t) { impostaPeriodicitaPredefinita(t); }
	/**
	 * setPrimoPassaggio and setFirstStop put the passage into impostaDaPassaggioFamiglia.
	 */
	default void setPrimoPassaggio(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaDaPassaggioFamiglia(t, p); }
	default void setFirstStop(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaDaPassaggioFamiglia(t, p); }
	/**
	 * setUltimoPassaggio and setLastStop put the passage into impostaAPassaggioFamiglia.
	 */
	default void setUltimoPassaggio(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaAPassaggioFamiglia(t, p); }
	default void setLastStop(TrenoRiferimento t, int p) throws ErroreFamigliaNonValida, ErroreParametro { impostaAPassaggioFamiglia(t, p); }
	/**
	 * Same reads as getFirstPassage and getLastPassage.
	 */
	default Integer getFirstIndex(TrenoRiferimento t) { return getProgressivaInizio(t); }
	default Integer getLastIndex(TrenoRiferimento t) { return getProgressivaFine(t); }
	/**
	 * Declares no checked exception, unlike the other category aliases.
	 */
	default void setIdClassifica(TrenoRiferimento t, int idCategoria) { impostaIdCategoria(t, idCategoria); }
	default void setIdCollezione(TrenoRiferimento t, int idCollezione) { impostaIdCollezione(t, idCollezione); }
	/**
	 * setNumeroBase and setBaseName write through impostaNumeroTreno.
	 */
	default void setNumeroBase(TrenoRiferimento t, String num) { impostaNumeroTreno(t, num); }
	default void setBaseName(TrenoRiferimento t, String num) { impostaNumeroTreno(t, num); }
	/**
	 * Returns getNoteTreno's value, as getCommento does.
	 */
	default String getBaseName(TrenoRiferimento t) { return getNoteTreno(t); }
	// needsPlatform is true when the platform of the passage would only come from the station default.
	default boolean isPiazzamentoDefault(TrenoRiferimento t, int passaggio) { return needsPlatform(t, passaggio); }

	// -----------------------------------------------
	// attributi propri del treno (DatiTreno.getAttributi): values with no field of their own
	/**
	 * Writes one attribute of a single train, marking the train edited; null removes it. Family
	 * trains are left as they are, like the other single-train setters.
	 */
	void impostaAttributo(TrenoRiferimento treno, String nome, Object valore) throws ErroreFamigliaNonValida;

	/** Name of the attribute nome at one passage. */
	static String attributoPassaggio(String nome, int passaggio) { return nome + ":" + passaggio; }

	// The per-passage attributes below ignore the propagation flag: each belongs to its passage only.
	default void setArrivalTrack(TrenoRiferimento t, int p, Integer idBinario, boolean propaga) throws ErroreFamigliaNonValida { impostaAttributo(t, attributoPassaggio("binarioArrivo", p), idBinario); }
	/**
	 * Keys read name:passage, e.g. departure track at passage 3 is stored as binarioPartenza:3.
	 */
	default void setDepartureTrack(TrenoRiferimento t, int p, Integer idBinario, boolean propaga) throws ErroreFamigliaNonValida { impostaAttributo(t, attributoPassaggio("binarioPartenza", p), idBinario); }
	/**
	 * The key is nota:p; the propaga flag is not used.
	 */
	default void setNote(TrenoRiferimento t, int p, Integer nota, boolean propaga) throws ErroreFamigliaNonValida { impostaAttributo(t, attributoPassaggio("nota", p), nota); }
	/**
	 * Unlike the two-argument setCategory, this writes a per-passage attribute categoria:p instead
	 * of calling impostaIdCategoria.
	 */
	default void setCategory(TrenoRiferimento t, int p, Integer idCategoria, boolean propaga) throws ErroreFamigliaNonValida { impostaAttributo(t, attributoPassaggio("categoria", p), idCategoria); }
	default void setTraction(TrenoRiferimento t, int p, Integer trazione, boolean propaga) throws ErroreFamigliaNonValida { impostaAttributo(t, attributoPassaggio("trazione", p), trazione); }
	/**
	 * setConnection and setAnnotation take no propagation flag at all.
	 */
	default void setConnection(TrenoRiferimento t, int p, Integer coincidenza) throws ErroreFamigliaNonValida { impostaAttributo(t, attributoPassaggio("coincidenza", p), coincidenza); }
	default void setAnnotation(TrenoRiferimento t, int p, Integer annotazione) throws ErroreFamigliaNonValida { impostaAttributo(t, attributoPassaggio("annotazione", p), annotazione); }
	/**
	 * The key is ritardo:p; null is passed to impostaAttributo as is.
	 */
	default void setDelay(TrenoRiferimento t, int p, Integer ritardo, boolean propaga) throws ErroreFamigliaNonValida { impostaAttributo(t, attributoPassaggio("ritardo", p), ritardo); }
	/** Whether the train runs by day (false: it runs at night). */
	default void setDiurno(TrenoRiferimento t, boolean diurno) throws ErroreFamigliaNonValida { impostaAttributo(t, "diurno", diurno); }
	/** The family a train was derived from (kept as an attribute: the train stays a single train). */
	default void setFamiglia(TrenoRiferimento t, com.cymelia.strutture.DatiFamigliaTreni famiglia) throws ErroreFamigliaNonValida { impostaAttributo(t, "famiglia", famiglia == null ? null : famiglia.idFamiglia); }
	/**
	 * Whether the train is meant to stay a single train. The editor has no operation moving a
	 * train in or out of a family, so this is kept as an attribute; isTrenoSingolo of the
	 * reference is unchanged.
	 */
	default void setTrenoSingolo(TrenoRiferimento t, boolean singolo) throws ErroreFamigliaNonValida { impostaAttributo(t, "trenoSingolo", singolo); }

	/**
	 * Depot entry time ("orarioDeposito"): the arrival at the last passage of the route (its
	 * departure when it has no arrival); a train with no route has none.
	 */
	default void aggiornaOrarioDeposito(TrenoRiferimento t) throws ErroreFamigliaNonValida {
		// Null and empty routes both leave orario null.
		LinkedList<DatiPercorsoLocalita> percorso = getPercorsoTreno(t);
		Integer orario = null;
		if (percorso != null && !percorso.isEmpty()) {
			DatiPercorsoLocalita ultimo = percorso.getLast();
			// E.g. last passage with arrival 1020 stores 1020; with no arrival and departure 900
			// stores 900; with neither, null.
			orario = ultimo.oraArrivo != null ? ultimo.oraArrivo : ultimo.oraPartenza;
		}
		// Called even when orario is null, so the attribute is written on every call.
		impostaAttributo(t, "orarioDeposito", orario);
	}

	// The departure and arrival localities are those of the first and last passage of the route.
	default boolean setIdLocalitaPartenza(TrenoRiferimento t, int idLocalita) throws ErroreFamigliaNonValida { return setLocalita(t, 1, idLocalita); }
	/**
	 * Uses the passage number of the last route entry, e.g. passages 1 to 5 give passage 5. The
	 * route must be non-null and non-empty, and idLocalita is unboxed, so it must not be null.
	 */
	default boolean setLocalitaArrivo(TrenoRiferimento t, Integer idLocalita) throws ErroreFamigliaNonValida { return setLocalita(t, getPercorsoTreno(t).getLast().passaggio, idLocalita); }

	/**
	 * Brings the route back to what a new train starts with (see creaTreno): one departure
	 * passage, here at the first locality and departure time of the route. A route is never left
	 * empty, since sostituisciPercorso ignores an empty one.
	 */
	default void resetPath(TrenoRiferimento t) throws ErroreFamigliaNonValida {
		LinkedList<DatiPercorsoLocalita> percorso = getPercorsoTreno(t);
		// With no route nothing is changed.
		if (percorso == null || percorso.isEmpty()) return;
		DatiPercorsoLocalita primo = percorso.getFirst();
		DatiPercorsoLocalita partenza = new DatiPercorsoLocalita();
		// The new passage points back to the same train reference.
		partenza.idTreno = t;
		partenza.passaggio = 1;
		partenza.tipoPassaggio = TipoPassaggio.PARTENZA;
		// E.g. a first passage with only an arrival at 475 gives a departure at 475.
		partenza.oraPartenza = primo.oraPartenza != null ? primo.oraPartenza : primo.oraArrivo;
		partenza.idLocalita = primo.idLocalita;
		LinkedList<DatiPercorsoLocalita> nuovo = new LinkedList<>();
		nuovo.add(partenza);
		// Every other passage and every other field of the first passage is dropped by the
		// replacement.
		sostituisciPercorso(t, nuovo);
	}
}
