/*
 * Declares the operations of a store of train families keyed by int family IDs, and adds a large
 * set of default methods built only on those operations. Most defaults forward their arguments
 * unchanged to one abstract member under another name, so every alias of a member reads or writes
 * the same state. The defaults that hold logic either scan what getFamilyRoutes or
 * getCompositionChanges returns, or read and write typed values through the per-family attribute
 * store behind getFamilyAttribute and setFamilyAttribute, under fixed string keys. Writers
 * generally declare ErroreFamigliaNonValida and pass it through without handling it.
 */
package com.cymelia.schedule.family;

import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.micro.ParserPrestazioniMicro;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Holds no fields, so an implementation only has to supply the abstract members. Each default, and
 * the private per-passage helper, is built from those members and from other defaults. The private
 * helper needs a Java version that allows private interface methods.
 */
public interface TrainFamilyData {

/**
 * creaFamiglia, nuovaFamiglia, generaIdFamiglia and nextId return exactly this value with nothing
 * added, so calling any of them has the same effect as calling this directly. The result is a
 * boxed Integer, unlike createFamily, which returns a primitive int.
 */
public abstract Integer getDefaultFamilyId();

/**
 * Cancella le famiglie specificate
 * 
 * @param families
 *            Famiglie da rimuovere
 * @throws ErroreFamigliaNonValida
 *             Una delle famiglie non è valida
 */
public abstract void deleteFamilies(Set<Integer> families)
		throws ErroreFamigliaNonValida;

/**
 * copyFamily and duplica pass sourceFamily and name through unchanged and return the same
 * primitive int, so any checked exception declared here also reaches their callers.
 */
public abstract int createFamily(int sourceFamily, String name)
		throws ErroreTrenoNonValido, ErroreFamigliaNonValida,
		ErroreParametro;

/**
 * The getter returns Integer, but setFamilyBufferBefore and its alias setBufferPrima take a
 * primitive int, so no null can reach the store through them. getBufferPrima reads this same
 * value.
 */
public abstract Integer getFamilyBufferBefore(int familyId);

/**
 * The setter paired with this getter is setFamilyFrequency. The aliases named after cadence, cycle
 * time, interval, period, frequency and priority all map onto this pair. A value written through
 * setPriorita, for example, is what getIntervallo returns.
 */
public abstract Integer getFamilyCadence(int familyId);

/**
 * The setter takes a primitive int, and many aliases reach the pair: getIdCategoria, getCategoria,
 * getIdClassifica and getCategory read it, while setCategoria, setCategory, impostaCategoria and
 * setCategoriaTreno write it.
 */
public abstract Integer getFamilyCategoryId(int familyId);

/**
 * Only this ID getter returns a primitive int. Aliases such as getCollezione, getIdCollezione and
 * getCollectionId box it into Integer, so their result is never null. A missing family is left to
 * the implementation of this method.
 */
public abstract int getFamilyCollectionId(int familyId);

/**
 * Restituisce la lista dei cambi di composizione di una famiglia
 * 
 * @param familyId
 * @return Lista dei cambi di composizione
 */
public abstract List<IDatiCambioComposizioneFamiglia> getCompositionChanges(
		int familyId);

/**
 * Restituisce un cambio di composizione di una famiglia
 * 
 * @param familyId
 * @param index
 * @return Cambio di composizione
 */
public abstract IDatiCambioComposizioneFamiglia getCompositionChange(
		int familyId, int index);

/**
 * Se la famiglia specificata è attiva
 * 
 * @param familyId
 * @return
 */
public abstract boolean isFamilyActive(int familyId);

/**
 * Restituisce i dati di calcolo TDP della famiglia specificata
 * 
 * @param familyId
 * @return
 */
public abstract String getFamilyTdpData(int familyId);

/**
 * Restituisce il codice della famiglia specificata
 * 
 * @param familyId
 * @return
 */
public abstract String getFamilyDescription(int familyId);

/**
 * getColore, getColoreFamiglia and getFamilyCourses return this same java.awt.Color.
 * setFamilyColor has its own set of aliases, including setOpzioni and setFamilyCourses.
 */
public abstract Color getFamilyColor(int familyId);

/**
 * Returns at most one boxed ID. findFamilyIdsByName returns a collection instead. About ten
 * single-name aliases forward here unchanged, including cercaFamiglia, findByName, getIdFamiglia
 * and getIDFamigliaDaNome.
 */
public abstract Integer findFamilyIdByName(String name);

/**
 * The setter takes a boxed Integer, so null can be passed through setFamilyOperatorId or through
 * its aliases setGestore, setOperator, setProprieta and setFamilyRestrictions.
 * getFamilyRestrictions reads this same value.
 */
public abstract Integer getFamilyOperatorId(int familyId);

/**
 * isValidFamiglia and its aliases exists, isValid and isFamigliaValida test membership in the
 * returned set. Their cost is whatever contains costs on that set: constant for a HashSet, linear
 * for a set backed by a list.
 */
public abstract Set<Integer> getAllFamilyIds();

/**
 * Holds the forward run count. Aliases including getNumeroCorse, getNumeroAndata,
 * getNumeroTreniNormali, getCourseCount and getFamilyNCourses read it. The setter takes a
 * primitive int and declares ErroreTrenoNonValido as well.
 */
public abstract Integer getFamilyRunCount(int familyId);

/**
 * getNumeroCorseSimmetrico reads this value, and getNumeroCorseExtra goes through it. The Ritorno,
 * Inversi, Backward and Inverse aliases read the same count.
 */
public abstract Integer getFamilySymmetricRunCount(int familyId);

/**
 * The setter and its aliases take a boxed Integer, so unlike the run counts this number can be
 * given as null. getNumeroTrenoIniziale and getNumeroInizialeFamiglia read it.
 */
public abstract Integer getFamilyFirstTrainNumber(int familyId);

/**
 * The most aliased getter of the interface. getPartenzaPrimo, getOraPrimaCorsa, getOffset,
 * getOraInizio, getPrimaPartenza, getBaseTime and others all return this one value. Writers reach
 * setFamilyFirstDeparture under the offset, start-time and first-run names as well.
 */
public abstract Integer getFamilyFirstDeparture(int familyId);

/**
 * getPartenzaPrimoSimmetrico reads this value, and getOraPrimaCorsaExtra goes through it.
 * setOffsetInversi and setInverseOffset write it, while setOffsetDiretti writes the forward first
 * departure instead.
 */
public abstract Integer getFamilySymmetricFirstDeparture(int familyId);

/**
 * Returns a LinkedList, which lets the defaults below use getFirst and getLast directly. Every
 * default that scans it treats a null result as a family with no route.
 */
public abstract LinkedList<DatiFamigliaPercorsoLocalita> getFamilyRoutes(
		int familyId);

/**
 * The read is keyed by family, but setFamilyPeriodicities and all its aliases take only the list
 * with no family ID. The periodicity objects are therefore the only input the setter receives.
 */
public abstract LinkedList<DatiPeriodicitaFamiglia> getFamilyPeriodicities(
		int familyId);

/**
 * Changed one progressive at a time through addFamilySymmetryProgressive and
 * removeFamilySymmetryProgressive. getPassaggiSimmetria and getProgressiveSimmetria return this
 * same set.
 */
public abstract Set<Integer> getFamilySymmetryProgressives(int familyId);

/**
 * A boxed Long, so it can be null. This getter and getFamilyRtcCalculationFolder each read one of
 * the two values that setFamilyRtcCalculation, or its alias setRiferimentoCalcolo, passes in a
 * single call.
 */
public abstract Long getFamilyRtcCalculationTime(int familyId);

public abstract String getFamilyRtcCalculationFolder(int familyId);

/**
 * The setter takes a boxed Integer, and setShiftSimmetrico forwards to it. getShiftSimmetrico
 * reads the value.
 */
public abstract Integer getFamilySymmetricShift(int familyId);

/**
 * getStepSomma, getIncremento and getIncrementoFamiglia return this value. setStepSomma and
 * setIncrementoFamiglia write it and can pass null.
 */
public abstract Integer getFamilyStepSum(int familyId);

/**
 * getPrimoArrivo, getFirstArrival and getDurataPercorso all return exactly this value. No separate
 * first-arrival value is read anywhere in the interface.
 */
public abstract Integer getFamilyLastArrival(int familyId);

/**
 * A Set gives no order. Use getFamilyOrderedTrains when the position of each train matters.
 * getTreni, getTrains, getRuns and getReferenceTrains all return this set.
 */
public abstract Set<TrenoRiferimento> getFamilyTrains(int familyId);

public abstract List<TrenoRiferimento> getFamilyOrderedTrains(
		int familyId);

/**
 * Looks a train up by its progressive among the direct runs, whereas getConstraintAt looks it up
 * by its progressive among the symmetric runs.
 */
public abstract TrenoRiferimento getConstraint(int familyId, int trenoId);

/**
 * getTrenoFamigliaSimmetrico and getTrenoSimmetrico pass their progressiva argument here as
 * position. getTreno and getTrenoFamiglia send the same kind of argument to getConstraint instead.
 */
public abstract TrenoRiferimento getConstraintAt(int familyId, int position);

/**
 * getCurrentVersion and getIdModifica return this same boxed value.
 */
public abstract Integer getFamilyVersion(int familyId);

/**
 * The setter names its parameter fixed. getMargineMinimo and usesZeroFurtherTime read this flag,
 * and impostaMarginiObbligatori and setMargineMinimo write it.
 */
public abstract boolean isAllungamentiObbligatori(int familyId);

/**
 * The setter names its parameter exclusive. isRunningTimeFixed, isMargineAddizionaleBloccato and
 * getMargineMassimo read this flag, and setRunningTimeFixed and setMargineMassimo write it.
 */
public abstract boolean isAllungamentiCalcolati(int familyId);

/**
 * Eight defaults read this one flag, among them isPotential, hasDirectOrder, getMarginePositivo,
 * getMargineInizio and isAddizionaleInterpolato. A change made through setMarginePositivo is
 * therefore seen by all of them.
 */
public abstract boolean isAllungamentiPercentualiAdd(int familyId);

/**
 * The supplementary counterpart is read by isPotentialReturn, hasReverseOrder, getMargineNegativo,
 * getMargineFine, isSupplementareInterpolato and the other Supp aliases. All of them report this
 * same flag.
 */
public abstract boolean isAllungamentiPercentualiSupp(int familyId);

/**
 * The only is/has query here that returns a boxed Boolean. A caller that unboxes the result in a
 * condition gets a NullPointerException if it is null.
 */
public abstract Boolean hasFamilyRuns(int familyId);

/**
 * isNuova forwards here unchanged.
 */
public abstract boolean isFamilyNew(int familyId);

/**
 * isModificata forwards here unchanged.
 */
public abstract boolean isFamilyEdited(int familyId);

/**
 * Imposta l'arco che parte da un passaggio della famiglia
 * 
 * @param familyId
 *            Famiglia da modificare
 * @param passaggio
 *            Passaggio da cui parte l'arco
 * @param idArco
 *            Id dell'arco
 * @throws ErroreFamigliaNonValida
 */
public abstract void setIdArco(int familyId, int passaggio,
		int idArco) throws ErroreFamigliaNonValida;

/**
 * setInverseArc and setReverseArc forward here. setArc and setFamilyArc reach the forward
 * counterpart setIdArco. Both setters take the passage the arc starts from.
 */
public abstract void setIdArcoInverso(int familyId, int passaggio,
		int idArcoInverso) throws ErroreFamigliaNonValida;

/**
 * Imposta la località di un passaggio della famiglia
 * 
 * @param familyId
 *            Famiglia da modificare
 * @param passaggio
 *            Passaggio da modificare
 * @param idLocalita
 *            ID della nuova località
 */
public abstract boolean setFamilyPassageLocality(Integer familyId,
		int passaggio, int idLocalita)
		throws ErroreFamigliaNonValida;

/**
 * Reached through aggiungiPassaggioLinea. This is a separate operation from addFamilyLastPassage,
 * which aggiungiPassaggioFine calls, even though both declare the same exceptions.
 */
public abstract void extendFamilyAlongLine(int familyId)
		throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * Aggiunge un passaggio in fondo al percorso di una famiglia
 * 
 * @param familyId
 *            Id della famiglia da modificare
 * @throws ErroreFamigliaNonValida
 *             La famiglia non è valida
 */
public abstract void addFamilyLastPassage(int familyId)
		throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * Aggiunge un passaggio all'inizio del percorso di una famiglia
 * 
 * @param familyId
 *            Id della famiglia da modificare
 * @throws ErroreFamigliaNonValida
 *             La famiglia non è valida
 */
public abstract void addFamilyFirstPassage(int familyId)
		throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * The counterpart of addFamilySymmetryProgressive. Both take a progressiva and change the set
 * returned by getFamilySymmetryProgressives.
 */
public abstract void removeFamilySymmetryProgressive(int familyId, int progressiva)
		throws ErroreFamigliaNonValida;

/**
 * Sostituisce il percorso della famiglia tra due passaggi
 * 
 * @param familyId
 *            ID della famiglia interessata
 * @param daPassaggio
 *            Passaggio da cui parte la nuova tratta
 * @param aPassaggio
 *            Passaggio in cui finisce la nuova tratta
 * @param newPath
 *            Archi della nuova tratta
 * @throws ErroreRango
 * @throws ErroreFamigliaNonValida
 */
public abstract void rerouteFamily(int familyId, int daPassaggio,
		int aPassaggio, List<DatiArco> newPath)
		throws ErroreFamigliaNonValida, ErroreRango;

/**
 * Reached through rimuoviPrimoPassaggio. getIdLocalitaPartenza reads whatever is first in the
 * route afterwards.
 */
public abstract void removeFamilyFirstPassage(int familyId)
		throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * Reached through rimuoviUltimoPassaggio. getLocalitaArrivo reads whatever is last in the route
 * afterwards.
 */
public abstract void removeFamilyLastPassage(int familyId)
		throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * Also reached through impostaMarginiObbligatori and setMargineMinimo.
 */
public abstract void setAllungamentiObbligatori(int familyId, boolean fixed)
		throws ErroreFamigliaNonValida;

/**
 * Also reached through setRunningTimeFixed and setMargineMassimo.
 */
public abstract void setAllungamentiCalcolati(int familyId, boolean exclusive)
		throws ErroreFamigliaNonValida;

/**
 * Imposta gli allungamenti percentuali additivi della famiglia
 * 
 * @param familyId
 *            Id della famiglia da modificare
 * @param newAllungamentiPercentualiAdd
 *            Nuovo valore degli allungamenti percentuali additivi
 * @return true se la modifica è stata rifiutata
 * @throws ErroreFamigliaNonValida
 */
public abstract boolean setAllungamentiPercentualiAdd(int familyId,
		boolean newAllungamentiPercentualiAdd) throws ErroreFamigliaNonValida;

/**
 * Imposta gli allungamenti percentuali supplementari della famiglia
 * 
 * @param familyId
 *            Id della famiglia da modificare
 * @param newAllungamentiPercentualiSupp
 *            Nuovo valore degli allungamenti percentuali supplementari
 * @return true se la modifica è stata rifiutata
 * @throws ErroreFamigliaNonValida
 */
public abstract boolean setAllungamentiPercentualiSupp(int familyId,
		boolean newAllungamentiPercentualiSupp) throws ErroreFamigliaNonValida;

/**
 * Takes a boxed Integer, so setPublishedArrival and setArrivoPubblicato can pass null through
 * unchanged.
 */
public abstract void setFamilyPublishedArrival(int familyId,
		int passaggio, Integer arrivoPubblicato)
		throws ErroreFamigliaNonValida;

/**
 * The value is a primitive int, so an asymmetry cannot be given as null through this setter or its
 * departure counterpart.
 */
public abstract void setArrivalAsymmetry(int familyId,
		int passaggio, int assimmetriaArrivo)
		throws ErroreFamigliaNonValida;

public abstract void setDepartureAsymmetry(int familyId,
		int passaggio, int assimmetriaPartenza)
		throws ErroreFamigliaNonValida;

/**
 * Four speed setters share this shape: forward and inverse, for setting and for maximum speed,
 * each taking a boxed Integer per passage.
 */
public abstract void setSettingSpeed(int familyId,
		int passaggio, Integer velocita) throws ErroreFamigliaNonValida;

public abstract void setInverseSettingSpeed(int familyId,
		int passaggio, Integer velocita)
		throws ErroreFamigliaNonValida;

/**
 * setMaxSpeed forwards here. setVelocitaMassima does not: it reaches setFamilyTractionRatio.
 * setFamilyMaxSpeed writes the VelocitaMassima attribute instead. Values written along one of
 * these three paths are not seen along the others.
 */
public abstract void setMaximumSpeed(int familyId,
		int passaggio, Integer velocita)
		throws ErroreFamigliaNonValida;

public abstract void setInverseMaximumSpeed(int familyId,
		int passaggio, Integer velocita)
		throws ErroreFamigliaNonValida;

/**
 * Declares no checked exception, so impostaNomiServizio, which forwards here, declares none
 * either.
 */
public abstract void setServiceCode(int familyId,
		int passaggio, String codice);

/**
 * Like setServiceCode, no checked exception is declared.
 */
public abstract void setInverseServiceCode(int familyId,
		int passaggio, String codice);

/**
 * Imposta il buffer prima della famiglia
 * 
 * @param familyId
 * @param newBufferPrima
 * @throws ErroreFamigliaNonValida
 */
public abstract void setFamilyBufferBefore(int familyId, int newBufferPrima)
		throws ErroreFamigliaNonValida;

/**
 * Imposta la nuova frequenza di una famiglia
 * 
 * @param familyId
 * @param newFreq
 * @throws ErroreFamigliaNonValida
 * @throws ErroreParametro
 */
public abstract void setFamilyFrequency(int familyId,
		int newFreq) throws ErroreFamigliaNonValida,
		ErroreParametro;

/**
 * setCategoria, setCategory, impostaCategoria, setCategoriaFamiglia, setIdCategoria and
 * setCategoriaTreno all forward here with the ID unchanged.
 */
public abstract void setFamilyCategoryId(int familyId,
		int newIdCategoria) throws ErroreFamigliaNonValida;

/**
 * Reached through setCollezione, setCollection, setFamilyCollection, impostaCollezione,
 * setCollezioneFamiglia and setIdCollezione.
 */
public abstract void setFamilyCollectionId(int familyId, int newIdCollezione)
		throws ErroreFamigliaNonValida;

/**
 * Sets a composition without a position. Both the two-argument setComposizione and setComposition,
 * impostaComposizione and setGroupTrainset come here, while the three-argument setComposizione
 * goes to insertFamilyComposition.
 */
public abstract void setFamilyComposition(int familyId,
		IDatiComposizione newComposizione)
		throws ErroreFamigliaNonValida;

/**
 * The index i is filled from indice by setComposizione and from passaggio by cambiaComposizioneDa.
 * Both values reach this same parameter.
 */
public abstract void insertFamilyComposition(int familyId,
		IDatiComposizione newComposizione, int i)
		throws ErroreFamigliaNonValida;

/**
 * setCambiComposizione, setCambiComposizioneFamiglia and the List overload of setFamilyAllowances
 * all pass the list here unchanged.
 */
public abstract void setFamilyCompositionChanges(int familyId,
		List<IDatiCambioComposizioneFamiglia> cambiComposizioni)
		throws ErroreFamigliaNonValida;

/**
 * setRango passes its indice argument here as arcMode.
 */
public abstract void setFamilyRange(int familyId,
		IDatiRango nuovoRango, int arcMode)
		throws ErroreFamigliaNonValida;

/**
 * Five setters share this shape, a boxed Double plus an index i. Each has one alias that forwards
 * both values unchanged: setLunghezzaTrailer, setPesoTrailer, setLunghezzaTotale, setPesoTotale
 * and setVelocitaMassima, in the order declared.
 */
public abstract void setFamilyRatio(int familyId, Double nuovoRapporto,
		int i) throws ErroreFamigliaNonValida;

public abstract void setFamilySpeedRatio(int familyId,
		Double nuovoRapportoVel, int i)
		throws ErroreFamigliaNonValida;

public abstract void setFamilyLoadRatio(int familyId,
		Double nuovoRapportoCarico, int i)
		throws ErroreFamigliaNonValida;

public abstract void setFamilyBrakeRatio(int familyId,
		Double nuovoRapportoFren, int i)
		throws ErroreFamigliaNonValida;

public abstract void setFamilyTractionRatio(int familyId,
		Double nuovoRapportoTraz, int i)
		throws ErroreFamigliaNonValida;

public abstract void compactFamilyCompositionChanges(int familyId)
		throws ErroreFamigliaNonValida;

/**
 * Takes a progressiva, while getCompositionChange takes an index. rimuoviCambioComposizione
 * forwards its progressiva here unchanged.
 */
public abstract void removeFamilyCompositionChange(int familyId, int progressiva)
		throws ErroreFamigliaNonValida;

/**
 * This is the string that hasPrestazioniNormali parses. Writing it through setDatiCalcoloTDP,
 * setParametri or setParametriGeneraliFamiglia can change that result.
 */
public abstract void setFamilyTdpData(int familyId, String newDatiCalcoloTDP)
		throws ErroreFamigliaNonValida;

/**
 * No getter named for the name exists. getNome, getName, getDescrizione and getNumeroFamiglia all
 * read getFamilyDescription, and the name writers setNome, renameFamily and rinominaFamiglia all
 * come here.
 */
public abstract void setFamilyName(int familyId, String newNome)
		throws ErroreTrenoNonValido, ErroreFamigliaNonValida;

/**
 * setColore, setColoreFamiglia, setFamilyCourses and setOpzioni all forward here unchanged.
 */
public abstract void setFamilyColor(int familyId, Color newColore)
		throws ErroreFamigliaNonValida;

public abstract void setFamilyOperatorId(int familyId,
		Integer newIdGestore) throws ErroreFamigliaNonValida;

/**
 * The run-count setters declare ErroreTrenoNonValido in addition to ErroreFamigliaNonValida, so
 * every alias must declare it too.
 */
public abstract void setFamilyRunCount(int familyId,
		int newNumeroCorse) throws ErroreTrenoNonValido,
		ErroreFamigliaNonValida;

public abstract void setFamilySymmetricRunCount(int familyId,
		int newNumeroCorseSimmetrico) throws ErroreTrenoNonValido,
		ErroreFamigliaNonValida;

/**
 * Takes a boxed Integer, so null may be passed.
 */
public abstract void setFamilyFirstTrainNumber(int familyId, Integer newNumeroPrimoTreno)
		throws ErroreTrenoNonValido, ErroreFamigliaNonValida;

/**
 * Takes both the calculation time and the folder of the family's RTC calculation.
 */
public abstract void setFamilyRtcCalculation(int familyId, long calculationTime, String folder)
		throws ErroreFamigliaNonValida;

/**
 * Pairs with setFamilyRtcCalculation. This method takes only the family ID.
 */
public abstract void resetFamilyRtcCalculation(int familyId)
		throws ErroreFamigliaNonValida;

public abstract void setFamilySymmetricShift(int familyId, Integer newShiftSimmetrico)
		throws ErroreTrenoNonValido, ErroreFamigliaNonValida;

public abstract void setFamilyStepSum(int familyId, Integer newStepSomma)
		throws ErroreTrenoNonValido, ErroreFamigliaNonValida;

/**
 * aggiungiCorsaInizio forwards here.
 */
public abstract void addFamilyRunAtStart(int familyId)
		throws ErroreTrenoNonValido, ErroreFamigliaNonValida;

/**
 * idBinario is the placement track of the passage; primo chooses the first or the second placement.
 */
public abstract void setPlacementTrack(int familyId,
		int passaggio, int idBinario, boolean primo)
		throws ErroreFamigliaNonValida, ErroreComposizione;

/**
 * The ruota flag is passed as false by setOraPartenza. Callers who need the other value must call
 * this method directly.
 */
public abstract void setDepartureTime(int familyId,
		int passaggio, int ora, boolean ruota)
		throws ErroreFamigliaNonValida;

/**
 * Reached through many start-time aliases, including setOffset, setOraInizio, setFamilyStartTime
 * and both setOraPartenza and setOraPrimaCorsa with two int arguments.
 */
public abstract void setFamilyFirstDeparture(int familyId, int newPartenzaPrimoTreno)
		throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * Reached through setPartenzaPrimoSimmetrico, setOraPrimaCorsaExtra, setOffsetInversi and
 * setInverseOffset.
 */
public abstract void setFamilySymmetricFirstDeparture(int familyId, int newPartenzaPrimoTrenoSimmetrico)
		throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * Cancella gli orari pubblicati delle famiglie specificate
 * 
 * @param families
 *            Famiglie da modificare
 * @throws ErroreFamigliaNonValida
 *             Una delle famiglie non è valida
 */
public abstract void clearFamiliesPublishedTimes(Set<Integer> families)
		throws ErroreFamigliaNonValida;

/**
 * setPublishedDeparture and setPartenzaPubblicata pass their passaggio as compositionId and their
 * valore as limitazioneVelocita.
 */
public abstract void setFamilyPublishedDeparture(int familyId,
		int compositionId, Integer limitazioneVelocita)
		throws ErroreFamigliaNonValida;

/**
 * Reached through setPercorso, setRoute, setPath, setPercorsoFamiglia and setFamilyLocalities,
 * each passing the same LinkedList reference.
 */
public abstract void setFamilyRoutes(int familyId,
		LinkedList<DatiFamigliaPercorsoLocalita> newLocalitaPercorso)
		throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * impostaPeriodicita accepts any List and copies it into a new LinkedList before calling here. The
 * other aliases pass their LinkedList directly.
 */
public abstract void setFamilyPeriodicities(
		LinkedList<DatiPeriodicitaFamiglia> newPeriodicita)
		throws ErroreFamigliaNonValida;

/**
 * Imposta l'orario di arrivo a un passaggio della famiglia
 * 
 * @param familyId
 *            La famiglia da modificare
 * @param passaggio
 *            Il passaggio a cui si imposta l'orario
 * @param ora
 *            Il nuovo orario di arrivo
 * @throws ErroreFamigliaNonValida
 *             La famiglia specificata non è valida
 */
public abstract void setArrivalTime(int familyId,
		int passaggio, int ora, boolean ruota)
		throws ErroreFamigliaNonValida;

/**
 * aggiungiProgressivaSimmetria forwards here. No alias of the removal counterpart exists.
 */
public abstract void addFamilySymmetryProgressive(int familyId, int progressiva)
		throws ErroreFamigliaNonValida;

/**
 * Aliases that take a boxed Integer can pass null. setMargine with three ints and
 * setFamilyRecoveryMargin take a primitive int, so they can only store a number.
 * setRecoveryPercentage passes its value with no conversion.
 */
public abstract void setAdditionalRunningTime(int familyId,
		int passaggio, Integer tempo)
		throws ErroreFamigliaNonValida;

/**
 * Reached through setTempoPercorrenza, setTravelTime, setFamilyMinRunningTime and
 * setTempoPercorrenzaMinimo. getFamilyMinRunningTime reads the value back from the route.
 */
public abstract void setMinimumRunningTime(int familyId,
		int passaggio, Integer tempo)
		throws ErroreFamigliaNonValida;

/**
 * setTempoDiSostaAddizionale forwards here.
 */
public abstract void setAdditionalStopTime(int familyId,
		int passaggio, Integer tempo)
		throws ErroreFamigliaNonValida;

/**
 * setTempoPercorrenzaSupplementare, setTempoSupplementare and setSupplementaryTime forward here.
 */
public abstract void setSupplementaryRunningTime(int familyId,
		int passaggio, Integer tempo)
		throws ErroreFamigliaNonValida;

/**
 * setFurtherTime and setTempoPercorrenzaUlteriore forward here.
 */
public abstract void setFurtherRunningTime(int familyId,
		int passaggio, Integer tempo)
		throws ErroreFamigliaNonValida;

/**
 * setMinimumDwellTime and setTempoDiSostaMinimo forward here.
 */
public abstract void setMinimumStopTime(int familyId,
		int passaggio, Integer tempo)
		throws ErroreFamigliaNonValida;

/**
 * setTempoDiSostaSupplementare forwards here.
 */
public abstract void setSupplementaryStopTime(int familyId,
		int passaggio, Integer tempo)
		throws ErroreFamigliaNonValida;

/**
 * Unlike the boxed time setters above, this one and setStopTime take a primitive int.
 */
public abstract void setTempoOrario(int familyId,
		int passaggio, int tempo)
		throws ErroreFamigliaNonValida;

public abstract void setStopTime(int familyId, int passaggio,
		int sosta) throws ErroreFamigliaNonValida;

/**
 * setPassageType passes its passage number as compositionId and its TipoPassaggio as the parameter
 * named passaggio.
 */
public abstract void setTipoPassaggio(int familyId,
		int compositionId, TipoPassaggio passaggio)
		throws ErroreFamigliaNonValida;

/**
 * The primo flag chooses which placement is set, as it does in setPlacementTrack.
 */
public abstract void setPlacementType(int familyId,
		int passaggio, TipologiaPiazzamento piazzamento,
		boolean primo) throws ErroreFamigliaNonValida;

/**
 * Shifts the first departures of every family in the set by the given offset; an invalid ID raises
 * ErroreFamigliaNonValida.
 */
public abstract void shiftFamilies(Set<Integer> selectedFamilies,
		int shift) throws ErroreFamigliaNonValida, ErroreParametro;

/**
 * Raw bytes with no format given here; they pair with setFamilyComment.
 */
public abstract byte[] getFamilyComment(int familyId);

/**
 * setTestoRtf and setCommento pass the array through unchanged. getTestoRtf and getCommento return
 * whatever array reference this pair's getter returns, without copying it.
 */
public abstract void setFamilyComment(int familyId, byte[] newCommento)
		throws ErroreFamigliaNonValida;

/**
 * Whether the passage of the family route has an interpolated time; an unknown family or passage
 * raises IllegalArgumentException.
 */
public abstract boolean isFamilyPassageInterpolated(int familyId, int passaggio);

/**
 * Imposta se l'orario di un passaggio della famiglia è interpolato
 * 
 * @param familyId
 *            La famiglia da modificare
 * @param passaggio
 *            Il passaggio da modificare
 * @param value
 *            Il nuovo valore
 * @return true
 * @throws ErroreFamigliaNonValida
 *             La famiglia specificata non è valida
 */
public abstract boolean setOrarioInterpolato(int familyId, int passaggio, boolean value)
		throws ErroreFamigliaNonValida;

/**
 * The string aliases getIdFamiglie(String), getIDFamiglieDaNomi, parseIdFamiglie,
 * getIdFamiglieByNumeri, findGroupIds and findIdsByNames pass a consumer that does nothing. Any
 * string the implementation hands to it is dropped.
 */
public abstract Collection<Integer> findFamilyIdsMatching(String code,
		Consumer<? super String> system);

/**
 * Returns a collection, unlike findFamilyIdByName, which returns a single ID.
 */
public abstract Collection<Integer> findFamilyIdsByName(String name);

/**
 * Attribute of the family that has no field of its own, by attribute name; null when the family
 * does not exist or the attribute was never set.
 */
public abstract Object getFamilyAttribute(int familyId, String name);

/**
 * Sets an attribute of the family that has no field of its own, marking the family as edited; a
 * null value clears it. Values are replaced, never changed in place.
 */
public abstract void setFamilyAttribute(int familyId, String name, Object value)
		throws ErroreFamigliaNonValida;

/**
 * The family data object; null when the family does not exist.
 */
public abstract DatiFamigliaTreni getFamiglia(int familyId);

/**
 * ID of the train group the trains of the family form (one group per family); null when the
 * family does not exist.
 */
public abstract Integer getTrainGroupId(int familyId);

/**
 * Marks the family as edited, so that the next save writes it, and refreshes its indexes.
 */
public abstract void salvaFamiglia(int familyId);

// Other names of the members above, by the family field they read or write.

default LinkedList<DatiFamigliaPercorsoLocalita> getPercorso(int familyId) { return getFamilyRoutes(familyId); }

/**
 * Like the other route aliases here, this returns the very list getFamilyRoutes returns. Any
 * change a caller makes to it reaches the same object.
 */
default LinkedList<DatiFamigliaPercorsoLocalita> getPercorsoFamiglia(int familyId) { return getFamilyRoutes(familyId); }

default LinkedList<DatiFamigliaPercorsoLocalita> getRoute(int familyId) { return getFamilyRoutes(familyId); }

default LinkedList<DatiFamigliaPercorsoLocalita> getFamigliaPercorsoLocalita(int familyId) { return getFamilyRoutes(familyId); }

default LinkedList<DatiFamigliaPercorsoLocalita> getPercorsoLocalita(int familyId) { return getFamilyRoutes(familyId); }

default LinkedList<DatiFamigliaPercorsoLocalita> getPercorsiLocalita(int familyId) { return getFamilyRoutes(familyId); }

default LinkedList<DatiFamigliaPercorsoLocalita> getFamilyPath(int familyId) { return getFamilyRoutes(familyId); }

/**
 * The list aliases getCambiComposizione, getCambiComposizioneFamiglia and getComposizioni all
 * return what getCompositionChanges returns.
 */
default List<IDatiCambioComposizioneFamiglia> getCambiComposizione(int familyId) { return getCompositionChanges(familyId); }

default List<IDatiCambioComposizioneFamiglia> getCambiComposizioneFamiglia(int familyId) { return getCompositionChanges(familyId); }

default IDatiCambioComposizioneFamiglia getCambioComposizione(int familyId, int index) { return getCompositionChange(familyId, index); }

/**
 * getPeriodicita, getPeriodicitaFamiglia and getPeriodicities all read the same per-family list.
 */
default LinkedList<DatiPeriodicitaFamiglia> getPeriodicita(int familyId) { return getFamilyPeriodicities(familyId); }

default LinkedList<DatiPeriodicitaFamiglia> getPeriodicitaFamiglia(int familyId) { return getFamilyPeriodicities(familyId); }

default LinkedList<DatiPeriodicitaFamiglia> getPeriodicities(int familyId) { return getFamilyPeriodicities(familyId); }

default Set<TrenoRiferimento> getTreniFamiglia(int familyId) { return getFamilyTrains(familyId); }

default Set<TrenoRiferimento> getTreni(int familyId) { return getFamilyTrains(familyId); }

default Set<TrenoRiferimento> getTrains(int familyId) { return getFamilyTrains(familyId); }


/**
 * The no-argument getIdFamiglie, getFamilyIds, getFamiglie and this method return the set of all
 * IDs. The one-argument getIdFamiglie parses names instead.
 */
default Set<Integer> getIds() { return getAllFamilyIds(); }

default Set<Integer> getIdFamiglie() { return getAllFamilyIds(); }

default Set<Integer> getFamilyIds() { return getAllFamilyIds(); }

/**
 * Autoboxes familyId and asks the ID set whether it contains it. Its cost therefore follows the
 * implementation of the returned set.
 */
default boolean isValidFamiglia(int familyId) { return getAllFamilyIds().contains(familyId); }

/**
 * Description, name and number aliases all return getFamilyDescription, so a family's name and its
 * description are the same string.
 */
default String getDescrizione(int familyId) { return getFamilyDescription(familyId); }

default String getDescrizioneFamiglia(int familyId) { return getFamilyDescription(familyId); }

default String getDescription(int familyId) { return getFamilyDescription(familyId); }

default String getNome(int familyId) { return getFamilyDescription(familyId); }

default String getNomeFamiglia(int familyId) { return getFamilyDescription(familyId); }

default String getName(int familyId) { return getFamilyDescription(familyId); }

/**
 * getParametri and getParametriGeneraliFamiglia return the same TDP string.
 */
default String getDatiCalcoloTDP(int familyId) { return getFamilyTdpData(familyId); }

default Color getColore(int familyId) { return getFamilyColor(familyId); }

default Color getColoreFamiglia(int familyId) { return getFamilyColor(familyId); }

default Integer getNumeroCorse(int familyId) { return getFamilyRunCount(familyId); }

default Integer getNumeroCorseSimmetrico(int familyId) { return getFamilySymmetricRunCount(familyId); }

default Integer getCadenza(int familyId) { return getFamilyCadence(familyId); }

default Integer getCadence(int familyId) { return getFamilyCadence(familyId); }

default Integer getCadenzamento(int familyId) { return getFamilyCadence(familyId); }

/**
 * getPartenzaPrimo is also the target of getBaseTime.
 */
default Integer getPartenzaPrimo(int familyId) { return getFamilyFirstDeparture(familyId); }

default Integer getPartenzaPrimoTreno(int familyId) { return getFamilyFirstDeparture(familyId); }

default Integer getPartenzaPrimaCorsa(int familyId) { return getFamilyFirstDeparture(familyId); }

/**
 * The forward first departure. getOraPrimaCorsaExtra reads the symmetric one instead.
 */
default Integer getOraPrimaCorsa(int familyId) { return getFamilyFirstDeparture(familyId); }

default Integer getOraPartenzaFamiglia(int familyId) { return getFamilyFirstDeparture(familyId); }

default Integer getFirstDeparture(int familyId) { return getFamilyFirstDeparture(familyId); }

default Integer getPartenzaPrimoSimmetrico(int familyId) { return getFamilySymmetricFirstDeparture(familyId); }

default Integer getPartenzaPrimoTrenoSimmetrico(int familyId) { return getFamilySymmetricFirstDeparture(familyId); }

default Integer getIdCategoria(int familyId) { return getFamilyCategoryId(familyId); }

default Integer getCategoria(int familyId) { return getFamilyCategoryId(familyId); }

default Integer getCategoriaFamiglia(int familyId) { return getFamilyCategoryId(familyId); }

default Integer getCategoryId(int familyId) { return getFamilyCategoryId(familyId); }

default Integer getIdGestore(int familyId) { return getFamilyOperatorId(familyId); }

default Integer getGestore(int familyId) { return getFamilyOperatorId(familyId); }

default Integer getGestoreFamiglia(int familyId) { return getFamilyOperatorId(familyId); }

/**
 * Boxes the primitive int returned by getFamilyCollectionId, so the result is never null.
 */
default Integer getCollezione(int familyId) { return getFamilyCollectionId(familyId); }

default Integer getIdCollezione(int familyId) { return getFamilyCollectionId(familyId); }

default Integer getCollezioneFamiglia(int familyId) { return getFamilyCollectionId(familyId); }

default Integer getCollectionId(int familyId) { return getFamilyCollectionId(familyId); }

default Integer getShiftSimmetrico(int familyId) { return getFamilySymmetricShift(familyId); }

default Integer getStepSomma(int familyId) { return getFamilyStepSum(familyId); }

default Integer getNumeroPrimoTreno(int familyId) { return getFamilyFirstTrainNumber(familyId); }

/**
 * getIdModifica reads the same version.
 */
default Integer getCurrentVersion(int familyId) { return getFamilyVersion(familyId); }

default Set<Integer> getPassaggiSimmetria(int familyId) { return getFamilySymmetryProgressives(familyId); }

/**
 * Reads the additive percentage flag. Note that isPotential, hasDirectOrder, getMarginePositivo
 * and getMargineInizio return this same value.
 */
default boolean isAdditionalTimePercentage(int familyId) { return isAllungamentiPercentualiAdd(familyId); }

default boolean isMargineAddizionalePercentuale(int familyId) { return isAllungamentiPercentualiAdd(familyId); }

default boolean isTempoAddizionalePercentuale(int familyId) { return isAllungamentiPercentualiAdd(familyId); }

/**
 * Reads the supplementary percentage flag. isPotentialReturn, hasReverseOrder, getMargineNegativo
 * and getMargineFine return this same value.
 */
default boolean isSupplementaryTimePercentage(int familyId) { return isAllungamentiPercentualiSupp(familyId); }

default boolean isMargineSupplementarePercentuale(int familyId) { return isAllungamentiPercentualiSupp(familyId); }

default Integer cercaPerDescrizione(String name) { return findFamilyIdByName(name); }

default Integer cercaFamiglia(String name) { return findFamilyIdByName(name); }

default Integer findFamilyByName(String name) { return findFamilyIdByName(name); }

default Integer getIdByDescription(String name) { return findFamilyIdByName(name); }

/**
 * delete, rimuoviFamiglie, eliminaFamiglie and cancella all pass the same set to deleteFamilies
 * unchanged.
 */
default void delete(Set<Integer> families) throws ErroreFamigliaNonValida { deleteFamilies(families); }

default void rimuoviFamiglie(Set<Integer> families) throws ErroreFamigliaNonValida { deleteFamilies(families); }

default void eliminaFamiglie(Set<Integer> families) throws ErroreFamigliaNonValida { deleteFamilies(families); }

default void cancella(Set<Integer> families) throws ErroreFamigliaNonValida { deleteFamilies(families); }

default void setPercorso(int familyId, LinkedList<DatiFamigliaPercorsoLocalita> percorso) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyRoutes(familyId, percorso); }

default void setRoute(int familyId, LinkedList<DatiFamigliaPercorsoLocalita> percorso) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyRoutes(familyId, percorso); }

default void setPercorsoFamiglia(int familyId, LinkedList<DatiFamigliaPercorsoLocalita> percorso) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyRoutes(familyId, percorso); }

default void setFamilyLocalities(int familyId, LinkedList<DatiFamigliaPercorsoLocalita> percorso) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyRoutes(familyId, percorso); }

/**
 * Takes no family ID, exactly like setFamilyPeriodicities.
 */
default void setPeriodicita(LinkedList<DatiPeriodicitaFamiglia> periodicita) throws ErroreFamigliaNonValida { setFamilyPeriodicities(periodicita); }

default void setPeriodicities(LinkedList<DatiPeriodicitaFamiglia> periodicita) throws ErroreFamigliaNonValida { setFamilyPeriodicities(periodicita); }

default void aggiungiPeriodicita(LinkedList<DatiPeriodicitaFamiglia> periodicita) throws ErroreFamigliaNonValida { setFamilyPeriodicities(periodicita); }

default void addPeriodicities(LinkedList<DatiPeriodicitaFamiglia> periodicita) throws ErroreFamigliaNonValida { setFamilyPeriodicities(periodicita); }

default void setCambiComposizione(int familyId, List<IDatiCambioComposizioneFamiglia> cambi) throws ErroreFamigliaNonValida { setFamilyCompositionChanges(familyId, cambi); }

/**
 * setDescrizione writes the family name through setFamilyName, so it also declares
 * ErroreTrenoNonValido.
 */
default void setDescrizione(int familyId, String nome) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyName(familyId, nome); }

default void setNome(int familyId, String nome) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyName(familyId, nome); }

default void setName(int familyId, String nome) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyName(familyId, nome); }

default void setDatiCalcoloTDP(int familyId, String dati) throws ErroreFamigliaNonValida { setFamilyTdpData(familyId, dati); }

default void setColore(int familyId, Color colore) throws ErroreFamigliaNonValida { setFamilyColor(familyId, colore); }

default void setGestore(int familyId, Integer idGestore) throws ErroreFamigliaNonValida { setFamilyOperatorId(familyId, idGestore); }

/**
 * Takes an int cadence and forwards it to setFamilyFrequency.
 */
default void setCadenza(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }

default void setNumeroCorse(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyRunCount(familyId, numeroCorse); }

/**
 * Despite the name, this writes the forward run count, the same value setNumeroCorse writes.
 */
default void setTrainCount(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyRunCount(familyId, numeroCorse); }

default void setNumeroCorseSimmetrico(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilySymmetricRunCount(familyId, numeroCorse); }

default void setPartenzaPrimo(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }

default void setPartenzaPrimoTreno(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }

default void setPartenzaPrimoSimmetrico(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilySymmetricFirstDeparture(familyId, partenza); }
// The family's runs besides the forward ones are its symmetric runs.
default Integer getNumeroCorseExtra(int familyId) { return getNumeroCorseSimmetrico(familyId); }
/**
 * Reaches setFamilySymmetricRunCount in two hops, through setNumeroCorseSimmetrico.
 */
default void setNumeroCorseExtra(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setNumeroCorseSimmetrico(familyId, numeroCorse); }
/**
 * Reaches getFamilySymmetricFirstDeparture through getPartenzaPrimoSimmetrico. getOraPrimaCorsa,
 * without Extra, reads the forward departure.
 */
default Integer getOraPrimaCorsaExtra(int familyId) { return getPartenzaPrimoSimmetrico(familyId); }
/**
 * Reaches setFamilySymmetricFirstDeparture in two hops, through setPartenzaPrimoSimmetrico.
 */
default void setOraPrimaCorsaExtra(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setPartenzaPrimoSimmetrico(familyId, partenza); }

default void setPartenzaPrimoTrenoSimmetrico(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilySymmetricFirstDeparture(familyId, partenza); }

default void setNumeroPrimoTreno(int familyId, Integer numero) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyFirstTrainNumber(familyId, numero); }

default void setShiftSimmetrico(int familyId, Integer shift) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilySymmetricShift(familyId, shift); }

default void setStepSomma(int familyId, Integer step) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyStepSum(familyId, step); }

default void setCategoria(int familyId, int idCategoria) throws ErroreFamigliaNonValida { setFamilyCategoryId(familyId, idCategoria); }

default void setCategory(int familyId, int idCategoria) throws ErroreFamigliaNonValida { setFamilyCategoryId(familyId, idCategoria); }

default void setCollezione(int familyId, int idCollezione) throws ErroreFamigliaNonValida { setFamilyCollectionId(familyId, idCollezione); }

/**
 * Passes the calculation time and the folder through together. There is no single-value alias.
 */
default void setRiferimentoCalcolo(int familyId, long tempo, String cartella) throws ErroreFamigliaNonValida { setFamilyRtcCalculation(familyId, tempo, cartella); }

/**
 * Keeps the argument order of setTipoPassaggio, so the passage goes into the parameter named
 * compositionId.
 */
default void setPassageType(int familyId, int passaggio, TipoPassaggio tipo) throws ErroreFamigliaNonValida { setTipoPassaggio(familyId, passaggio, tipo); }
/**
 * Goes to setMaximumSpeed, not to the VelocitaMassima attribute or to setVelocitaMassima.
 */
default void setMaxSpeed(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setMaximumSpeed(familyId, passaggio, valore); }
default void setPublishedArrival(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setFamilyPublishedArrival(familyId, passaggio, valore); }
default void setArrivoPubblicato(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setFamilyPublishedArrival(familyId, passaggio, valore); }
/**
 * The passage number reaches setFamilyPublishedDeparture in its compositionId position.
 */
default void setPublishedDeparture(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setFamilyPublishedDeparture(familyId, passaggio, valore); }
default void setPartenzaPubblicata(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setFamilyPublishedDeparture(familyId, passaggio, valore); }
default void setMinimumDwellTime(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setMinimumStopTime(familyId, passaggio, valore); }
default void setTempoPercorrenzaAddizionale(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setAdditionalRunningTime(familyId, passaggio, valore); }
/**
 * The value reaches the additional running time unchanged. No percentage is applied along this
 * path.
 */
default void setRecoveryPercentage(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setAdditionalRunningTime(familyId, passaggio, valore); }
/**
 * Reads the computed-allowances flag, the same value as isMargineAddizionaleBloccato and
 * getMargineMassimo.
 */
default boolean isRunningTimeFixed(int familyId) { return isAllungamentiCalcolati(familyId); }
default void setRunningTimeFixed(int familyId, boolean fixed) throws ErroreFamigliaNonValida { setAllungamentiCalcolati(familyId, fixed); }
/** With computed allowances the additional margin is kept as computed. */
default boolean isMargineAddizionaleBloccato(int familyId) { return isAllungamentiCalcolati(familyId); }
default void setTempoAddizionale(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setAdditionalRunningTime(familyId, passaggio, valore); }
default void setTempoPercorrenzaSupplementare(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setSupplementaryRunningTime(familyId, passaggio, valore); }
default void setTempoSupplementare(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setSupplementaryRunningTime(familyId, passaggio, valore); }
default void setSupplementaryTime(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setSupplementaryRunningTime(familyId, passaggio, valore); }
default void setFurtherTime(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setFurtherRunningTime(familyId, passaggio, valore); }
/**
 * Like setInverseServiceCode, this declares no checked exception.
 */
default void setServiceCodeInverso(int familyId, int passaggio, String codice) { setInverseServiceCode(familyId, passaggio, codice); }
default void setArc(int familyId, int passaggio, int idArco) throws ErroreFamigliaNonValida { setIdArco(familyId, passaggio, idArco); }
default void setInverseArc(int familyId, int passaggio, int idArco) throws ErroreFamigliaNonValida { setIdArcoInverso(familyId, passaggio, idArco); }
/**
 * This three-argument overload inserts at indice through insertFamilyComposition. The two-argument
 * setComposizione overload below sets the composition with no index.
 */
default void setComposizione(int familyId, IDatiComposizione composizione, int indice) throws ErroreFamigliaNonValida { insertFamilyComposition(familyId, composizione, indice); }
default void setComposition(int familyId, IDatiComposizione composizione) throws ErroreFamigliaNonValida { setFamilyComposition(familyId, composizione); }
/**
 * Overload resolution by argument count selects this or the three-argument form.
 */
default void setComposizione(int familyId, IDatiComposizione composizione) throws ErroreFamigliaNonValida { setFamilyComposition(familyId, composizione); }
/**
 * The indice argument becomes arcMode in setFamilyRange.
 */
default void setRango(int familyId, IDatiRango rango, int indice) throws ErroreFamigliaNonValida { setFamilyRange(familyId, rango, indice); }
/**
 * Forwards to setFamilyRatio. The names of this alias and its four neighbours do not match the
 * ratio names they reach, so check the target rather than the name.
 */
default void setLunghezzaTrailer(int familyId, Double valore, int indice) throws ErroreFamigliaNonValida { setFamilyRatio(familyId, valore, indice); }
default void setPesoTrailer(int familyId, Double valore, int indice) throws ErroreFamigliaNonValida { setFamilySpeedRatio(familyId, valore, indice); }
default void setLunghezzaTotale(int familyId, Double valore, int indice) throws ErroreFamigliaNonValida { setFamilyLoadRatio(familyId, valore, indice); }
default void setPesoTotale(int familyId, Double valore, int indice) throws ErroreFamigliaNonValida { setFamilyBrakeRatio(familyId, valore, indice); }
/**
 * Goes to setFamilyTractionRatio. It does not write a maximum speed through setMaximumSpeed or the
 * VelocitaMassima attribute.
 */
default void setVelocitaMassima(int familyId, Double valore, int indice) throws ErroreFamigliaNonValida { setFamilyTractionRatio(familyId, valore, indice); }
default Integer getIDFamigliaDaNome(String name) { return findFamilyIdByName(name); }
default Integer getOraPartenzaProgressiva(int familyId) { return getFamilyFirstDeparture(familyId); }
default void setOraPartenzaFamiglia(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }
default void setOraPrimaCorsa(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }
/**
 * Returns whatever boolean setOrarioInterpolato returns.
 */
default boolean setInterpolated(int familyId, int passaggio, boolean interpolato) throws ErroreFamigliaNonValida { return setOrarioInterpolato(familyId, passaggio, interpolato); }
default void setOraPartenzaProgressiva(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }
default Integer getNumeroAndata(int familyId) { return getFamilyRunCount(familyId); }
default Integer getNumeroTreniNormali(int familyId) { return getFamilyRunCount(familyId); }
default Integer getNumeroRitorno(int familyId) { return getFamilySymmetricRunCount(familyId); }
default Integer getNumeroTreniInversi(int familyId) { return getFamilySymmetricRunCount(familyId); }
default Integer getIdClassifica(int familyId) { return getFamilyCategoryId(familyId); }
default void setTempoPercorrenzaMinimo(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setMinimumRunningTime(familyId, passaggio, valore); }
default void setTempoPercorrenzaUlteriore(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setFurtherRunningTime(familyId, passaggio, valore); }
/**
 * Returns the array reference the store gives back without copying it.
 */
default byte[] getTestoRtf(int familyId) { return getFamilyComment(familyId); }
default byte[] getCommento(int familyId) { return getFamilyComment(familyId); }
default void setTestoRtf(int familyId, byte[] testo) throws ErroreFamigliaNonValida { setFamilyComment(familyId, testo); }
default boolean isModificata(int familyId) { return isFamilyEdited(familyId); }
default void impostaMarginiObbligatori(int familyId, boolean obbligatori) throws ErroreFamigliaNonValida { setAllungamentiObbligatori(familyId, obbligatori); }
default void sostituisciTratta(int familyId, int daPassaggio, int aPassaggio, List<DatiArco> tratta) throws ErroreFamigliaNonValida, ErroreRango { rerouteFamily(familyId, daPassaggio, aPassaggio, tratta); }
default Set<Integer> getFamiglie() { return getAllFamilyIds(); }
/**
 * Reads the forward first departure, the same as getBaseTime and getPrimaPartenza.
 */
default Integer getOffset(int familyId) { return getFamilyFirstDeparture(familyId); }
default Set<TrenoRiferimento> getRuns(int familyId) { return getFamilyTrains(familyId); }
default Set<TrenoRiferimento> getReferenceTrains(int familyId) { return getFamilyTrains(familyId); }
default String getNumeroFamiglia(int familyId) { return getFamilyDescription(familyId); }
/**
 * Returns the last arrival, the same value as getFamilyLastArrival.
 */
default Integer getFirstArrival(int familyId) { return getFamilyLastArrival(familyId); }
default void setCollection(int familyId, int idCollezione) throws ErroreFamigliaNonValida { setFamilyCollectionId(familyId, idCollezione); }
default void setFamilyCollection(int familyId, int idCollezione) throws ErroreFamigliaNonValida { setFamilyCollectionId(familyId, idCollezione); }
default boolean impostaOrarioInterpolato(int familyId, int passaggio, boolean interpolato) throws ErroreFamigliaNonValida { return setOrarioInterpolato(familyId, passaggio, interpolato); }
default void setOffset(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }
default void rimuoviCambioComposizione(int familyId, int progressiva) throws ErroreFamigliaNonValida { removeFamilyCompositionChange(familyId, progressiva); }
/**
 * Whether the passage of the family route has an interpolated time; false when there is no such passage.
 */
default boolean isPassaggioInterpolato(int familyId, int passaggio) {
	// Scans the route in order. The first element whose passaggio equals the argument gives the
	// answer, so a later duplicate passage number is never read.
	LinkedList<DatiFamigliaPercorsoLocalita> percorso = getFamilyRoutes(familyId);
	if (percorso != null) {
		for (DatiFamigliaPercorsoLocalita p : percorso) {
			if (p.passaggio == passaggio) return p.orarioInterpolato;
		}
	}
	// Reached both when the route is null and when no element has the passage number.
	return false;
}
/**
 * This String overload parses names through findFamilyIdsMatching. The no-argument getIdFamiglie
 * returns every family ID.
 */
default Collection<Integer> getIdFamiglie(String nomi) { return findFamilyIdsMatching(nomi, s -> { }); }
default Collection<Integer> getIDFamiglieDaNomi(String nomi) { return findFamilyIdsMatching(nomi, s -> { }); }
default Collection<Integer> parseIdFamiglie(String nomi) { return findFamilyIdsMatching(nomi, s -> { }); }
default Collection<Integer> getIdFamiglieByNumeri(String nomi) { return findFamilyIdsMatching(nomi, s -> { }); }

// The new family is made by getDefaultFamilyId, which reserves its id and stores it.
default Integer creaFamiglia() { return getDefaultFamilyId(); }
default Integer nuovaFamiglia() { return getDefaultFamilyId(); }
default Integer generaIdFamiglia() { return getDefaultFamilyId(); }
/**
 * copyFamily and duplica return the new ID as a primitive int.
 */
default int copyFamily(int sourceFamily, String name) throws ErroreTrenoNonValido, ErroreFamigliaNonValida, ErroreParametro { return createFamily(sourceFamily, name); }
default int duplica(int sourceFamily, String name) throws ErroreTrenoNonValido, ErroreFamigliaNonValida, ErroreParametro { return createFamily(sourceFamily, name); }
/**
 * setTempoPercorrenza and setTravelTime write the minimum running time, not the additional or
 * supplementary one.
 */
default void setTempoPercorrenza(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setMinimumRunningTime(familyId, passaggio, valore); }
default void setTravelTime(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setMinimumRunningTime(familyId, passaggio, valore); }
default void setFamilyMinRunningTime(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setMinimumRunningTime(familyId, passaggio, valore); }
default void setTempoDiSostaMinimo(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setMinimumStopTime(familyId, passaggio, valore); }
default void setTempoDiSostaAddizionale(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setAdditionalStopTime(familyId, passaggio, valore); }
default void setTempoDiSostaSupplementare(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setSupplementaryStopTime(familyId, passaggio, valore); }
default void setFamilyArc(int familyId, int passaggio, int idArco) throws ErroreFamigliaNonValida { setIdArco(familyId, passaggio, idArco); }
default void setReverseArc(int familyId, int passaggio, int idArco) throws ErroreFamigliaNonValida { setIdArcoInverso(familyId, passaggio, idArco); }
/**
 * Passes the start and end passages and the arc list to rerouteFamily in the same order.
 */
default void reroute(int familyId, int da, int a, List<DatiArco> tratta) throws ErroreFamigliaNonValida, ErroreRango { rerouteFamily(familyId, da, a, tratta); }
default void impostaCategoria(int familyId, int idCategoria) throws ErroreFamigliaNonValida { setFamilyCategoryId(familyId, idCategoria); }
default void setCategoriaFamiglia(int familyId, int idCategoria) throws ErroreFamigliaNonValida { setFamilyCategoryId(familyId, idCategoria); }
default void setIdCategoria(int familyId, int idCategoria) throws ErroreFamigliaNonValida { setFamilyCategoryId(familyId, idCategoria); }
default void setCategoriaTreno(int familyId, int idCategoria) throws ErroreFamigliaNonValida { setFamilyCategoryId(familyId, idCategoria); }
default void impostaGestore(int familyId, Integer idGestore) throws ErroreFamigliaNonValida { setFamilyOperatorId(familyId, idGestore); }
default void setGestoreFamiglia(int familyId, Integer idGestore) throws ErroreFamigliaNonValida { setFamilyOperatorId(familyId, idGestore); }
default void setIdGestore(int familyId, Integer idGestore) throws ErroreFamigliaNonValida { setFamilyOperatorId(familyId, idGestore); }
default void impostaCollezione(int familyId, int idCollezione) throws ErroreFamigliaNonValida { setFamilyCollectionId(familyId, idCollezione); }
default void setCollezioneFamiglia(int familyId, int idCollezione) throws ErroreFamigliaNonValida { setFamilyCollectionId(familyId, idCollezione); }
default void setIdCollezione(int familyId, int idCollezione) throws ErroreFamigliaNonValida { setFamilyCollectionId(familyId, idCollezione); }
default void setColoreFamiglia(int familyId, Color colore) throws ErroreFamigliaNonValida { setFamilyColor(familyId, colore); }
default void impostaComposizione(int familyId, IDatiComposizione composizione) throws ErroreFamigliaNonValida { setFamilyComposition(familyId, composizione); }
default void setGroupTrainset(int familyId, IDatiComposizione composizione) throws ErroreFamigliaNonValida { setFamilyComposition(familyId, composizione); }
/**
 * The new LinkedList is a fresh copy, so later changes to the caller's list do not reach the
 * object passed to setFamilyPeriodicities.
 */
default void impostaPeriodicita(List<DatiPeriodicitaFamiglia> periodicita) throws ErroreFamigliaNonValida { setFamilyPeriodicities(new LinkedList<>(periodicita)); }
default void setPeriodicitaFamiglia(LinkedList<DatiPeriodicitaFamiglia> periodicita) throws ErroreFamigliaNonValida { setFamilyPeriodicities(periodicita); }
default void setNomeFamiglia(int familyId, String nome) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyName(familyId, nome); }
default void setDescrizioneFamiglia(int familyId, String nome) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyName(familyId, nome); }
default void rinominaFamiglia(int familyId, String nome) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyName(familyId, nome); }
default void renameFamily(int familyId, String nome) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyName(familyId, nome); }
default void setCambiComposizioneFamiglia(int familyId, List<IDatiCambioComposizioneFamiglia> cambi) throws ErroreFamigliaNonValida { setFamilyCompositionChanges(familyId, cambi); }
default void impostaNumeroCorse(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyRunCount(familyId, numeroCorse); }
/**
 * Writes the forward run count, which getFamilyNCourses reads back.
 */
default void setFamilyNCourses(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyRunCount(familyId, numeroCorse); }
default void setNumeroTreni(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyRunCount(familyId, numeroCorse); }
default Integer getFamilyNCourses(int familyId) { return getFamilyRunCount(familyId); }
/**
 * Reads the symmetric run count.
 */
default Integer getFamilyInverseCount(int familyId) { return getFamilySymmetricRunCount(familyId); }
default void setCommento(int familyId, byte[] testo) throws ErroreFamigliaNonValida { setFamilyComment(familyId, testo); }
default void aggiungiProgressivaSimmetria(int familyId, int progressiva) throws ErroreFamigliaNonValida { addFamilySymmetryProgressive(familyId, progressiva); }
default Set<Integer> getProgressiveSimmetria(int familyId) { return getFamilySymmetryProgressives(familyId); }
default void setBufferPrima(int familyId, int buffer) throws ErroreFamigliaNonValida { setFamilyBufferBefore(familyId, buffer); }
default Integer getBufferPrima(int familyId) { return getFamilyBufferBefore(familyId); }
/**
 * Cycle time is written through setFamilyFrequency, the setter paired with getFamilyCadence.
 */
default void setFamilyCycleTime(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }
default void setCycleTime(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }
default void setIntervallo(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }
default Integer getCycleTime(int familyId) { return getFamilyCadence(familyId); }
default Integer getFamilyCycleTime(int familyId) { return getFamilyCadence(familyId); }
default void setFamilyStartTime(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }
default void setOraInizio(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }
/**
 * This two-int overload sets the family's first departure. The three-argument overload below sets
 * the departure time of one passage.
 */
default void setOraPartenza(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }
/** Writes the time of the passage; null leaves the passage without that time. */
default void setOraArrivo(int familyId, int passaggio, Integer ora) throws ErroreFamigliaNonValida { if (ora != null) setArrivalTime(familyId, passaggio, ora, false); else cancellaOrario(familyId, passaggio, true); }
/**
 * A non-null time goes to setDepartureTime with ruota false. A null time goes to cancellaOrario
 * with arrivo false, the mirror of setOraArrivo, which passes true.
 */
default void setOraPartenza(int familyId, int passaggio, Integer ora) throws ErroreFamigliaNonValida { if (ora != null) setDepartureTime(familyId, passaggio, ora, false); else cancellaOrario(familyId, passaggio, false); }
/**
 * The only abstract member declared after the defaults. It receives arrivo=true from setOraArrivo
 * and false from setOraPartenza when the time given to them is null.
 */
public abstract void cancellaOrario(int familyId, int passaggio, boolean arrivo) throws ErroreFamigliaNonValida;
default Integer getOraInizio(int familyId) { return getFamilyFirstDeparture(familyId); }
default Integer getFamilyStartTime(int familyId) { return getFamilyFirstDeparture(familyId); }
default List<IDatiCambioComposizioneFamiglia> getComposizioni(int familyId) { return getCompositionChanges(familyId); }
default IDatiCambioComposizioneFamiglia getComposizione(int familyId, int index) { return getCompositionChange(familyId, index); }
default LinkedList<DatiFamigliaPercorsoLocalita> getPassaggi(int familyId) { return getFamilyRoutes(familyId); }
default LinkedList<DatiFamigliaPercorsoLocalita> getPassaggiFamiglia(int familyId) { return getFamilyRoutes(familyId); }
/**
 * Uses the no-op consumer like the other name-parsing aliases.
 */
default Collection<Integer> findGroupIds(String nomi) { return findFamilyIdsMatching(nomi, s -> { }); }
default Collection<Integer> findIdsByNames(String nomi) { return findFamilyIdsMatching(nomi, s -> { }); }
default Integer findIdByName(String name) { return findFamilyIdByName(name); }
default void aggiungiPassaggioFine(int familyId) throws ErroreFamigliaNonValida, ErroreParametro { addFamilyLastPassage(familyId); }
default void aggiungiPassaggioLinea(int familyId) throws ErroreFamigliaNonValida, ErroreParametro { extendFamilyAlongLine(familyId); }
default void aggiungiPassaggioInizio(int familyId) throws ErroreFamigliaNonValida, ErroreParametro { addFamilyFirstPassage(familyId); }
default void rimuoviPrimoPassaggio(int familyId) throws ErroreFamigliaNonValida, ErroreParametro { removeFamilyFirstPassage(familyId); }
default void rimuoviUltimoPassaggio(int familyId) throws ErroreFamigliaNonValida, ErroreParametro { removeFamilyLastPassage(familyId); }
/**
 * getTreno and getTrenoFamiglia use getConstraint. The Simmetrico variants below use
 * getConstraintAt with the same progressiva.
 */
default TrenoRiferimento getTrenoFamiglia(int familyId, int progressiva) { return getConstraint(familyId, progressiva); }
default TrenoRiferimento getTreno(int familyId, int progressiva) { return getConstraint(familyId, progressiva); }
default TrenoRiferimento getTrenoFamigliaSimmetrico(int familyId, int progressiva) { return getConstraintAt(familyId, progressiva); }
default TrenoRiferimento getTrenoSimmetrico(int familyId, int progressiva) { return getConstraintAt(familyId, progressiva); }
// shiftFamilies moves the first departures of the families by the given offset.
default void trasla(Set<Integer> families, int shift) throws ErroreFamigliaNonValida, ErroreParametro { shiftFamilies(families, shift); }
/**
 * Clears the published times of every family in the set through one call.
 */
default void eliminaOrariPubblicati(Set<Integer> families) throws ErroreFamigliaNonValida { clearFamiliesPublishedTimes(families); }
// compactFamilyCompositionChanges compacts the composition changes of the family.
default void accorpaComposizioni(int familyId) throws ErroreFamigliaNonValida { compactFamilyCompositionChanges(familyId); }
/**
 * The passaggio argument is passed to insertFamilyComposition as its index i.
 */
default void cambiaComposizioneDa(int familyId, IDatiComposizione composizione, int passaggio) throws ErroreFamigliaNonValida { insertFamilyComposition(familyId, composizione, passaggio); }
default void impostaNomiServizio(int familyId, int passaggio, String codice) { setServiceCode(familyId, passaggio, codice); }
default Integer nextId() { return getDefaultFamilyId(); }
default Integer findFamily(String name) { return findFamilyIdByName(name); }
default Integer findByName(String name) { return findFamilyIdByName(name); }
default Integer getIdFamiglia(String name) { return findFamilyIdByName(name); }
/**
 * isValid, exists and isFamigliaValida all go through isValidFamiglia, so they share its set
 * lookup.
 */
default boolean isValid(int familyId) { return isValidFamiglia(familyId); }
default boolean exists(int familyId) { return isValidFamiglia(familyId); }
default boolean isFamigliaValida(int familyId) { return isValidFamiglia(familyId); }
default void setPath(int familyId, LinkedList<DatiFamigliaPercorsoLocalita> percorso) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyRoutes(familyId, percorso); }
default void setPeriodo(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }
default void setPeriod(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }
default void setCadence(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }
default Integer getInterval(int familyId) { return getFamilyCadence(familyId); }
default Integer getTimeInterval(int familyId) { return getFamilyCadence(familyId); }
default Integer getIntervallo(int familyId) { return getFamilyCadence(familyId); }
default Integer getFrequenzaFamiglia(int familyId) { return getFamilyCadence(familyId); }
default void setNumeroTreniDiretti(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyRunCount(familyId, numeroCorse); }
default void setCadenceCount(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyRunCount(familyId, numeroCorse); }
default Integer getCourseCount(int familyId) { return getFamilyRunCount(familyId); }
default Integer getNumberOfCourses(int familyId) { return getFamilyRunCount(familyId); }
default void setNumeroTreniInversi(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilySymmetricRunCount(familyId, numeroCorse); }
default void setInverseCadenceCount(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilySymmetricRunCount(familyId, numeroCorse); }
default void setBackwardTrainCount(int familyId, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilySymmetricRunCount(familyId, numeroCorse); }
default Integer getBackwardCourseCount(int familyId) { return getFamilySymmetricRunCount(familyId); }
default Integer getNumberOfBackwardCourses(int familyId) { return getFamilySymmetricRunCount(familyId); }
default Integer getNumeroCorseRitorno(int familyId) { return getFamilySymmetricRunCount(familyId); }
/**
 * Writes the forward first departure. setOffsetInversi on the next line writes the symmetric one.
 */
default void setOffsetDiretti(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFirstDeparture(familyId, partenza); }
default void setOffsetInversi(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilySymmetricFirstDeparture(familyId, partenza); }
default void setInverseOffset(int familyId, int partenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilySymmetricFirstDeparture(familyId, partenza); }
default Integer getPrimaPartenza(int familyId) { return getFamilyFirstDeparture(familyId); }
/**
 * Returns the last arrival, the same value as getFirstArrival and getDurataPercorso.
 */
default Integer getPrimoArrivo(int familyId) { return getFamilyLastArrival(familyId); }
/** The route starts at 0, so its last arrival is its duration. */
default Integer getDurataPercorso(int familyId) { return getFamilyLastArrival(familyId); }
default void aggiungiCorsaInizio(int familyId) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { addFamilyRunAtStart(familyId); }
default Integer getCategory(int familyId) { return getFamilyCategoryId(familyId); }
default Integer getIdCollezioneFamiglia(int familyId) { return getFamilyCollectionId(familyId); }
default Integer getNumeroTrenoIniziale(int familyId) { return getFamilyFirstTrainNumber(familyId); }
default Integer getNumeroInizialeFamiglia(int familyId) { return getFamilyFirstTrainNumber(familyId); }
/**
 * getIncremento and getIncrementoFamiglia return the step sum.
 */
default Integer getIncremento(int familyId) { return getFamilyStepSum(familyId); }
default Integer getIncrementoFamiglia(int familyId) { return getFamilyStepSum(familyId); }
/** The version is the id of the change record (author, date) that last saved the family. */
default Integer getIdModifica(int familyId) { return getFamilyVersion(familyId); }
default void setNumeroInizialeFamiglia(int familyId, Integer numero) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyFirstTrainNumber(familyId, numero); }
default void setIncrementoFamiglia(int familyId, Integer incremento) throws ErroreTrenoNonValido, ErroreFamigliaNonValida { setFamilyStepSum(familyId, incremento); }
default void setFrequenzaFamiglia(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }
default void setOperator(int familyId, Integer idGestore) throws ErroreFamigliaNonValida { setFamilyOperatorId(familyId, idGestore); }
// Performance data of a family are kept in its DatiCalcoloTDP string ("Regime=..&Frenatura=..").
/**
 * Whether the family's calculation data hold a complete set of normal performances, the set that
 * ParserPrestazioniMicro.prestazioniDaMap reads; false when the family has no such data.
 */
default boolean hasPrestazioniNormali(int familyId) {
	// Parses the TDP string returned by getDatiCalcoloTDP into a key map. The string reaches
	// stringToMap unchanged, even when the family has no such data.
	Map<String, String> dati = ParserPrestazioniMicro.stringToMap(getDatiCalcoloTDP(familyId));
	// Requires one of the two acceleration keys plus Regime, Frenatura, Aderenza and
	// VMaxConvoglio. For example, a map with AccelerazioneSalita, Regime, Frenatura and Aderenza
	// but no VMaxConvoglio yields false. Only the keys are checked, never their values.
	return dati != null
			&& (dati.containsKey("Accelerazione") || dati.containsKey("AccelerazioneSalita"))
			&& dati.containsKey("Regime") && dati.containsKey("Frenatura")
			&& dati.containsKey("Aderenza") && dati.containsKey("VMaxConvoglio");
}
/**
 * isPrestazioniNormaliAbilitate, hasDatiPrestazione and hasFamilyRecoveryMargin are all the same
 * key check.
 */
default boolean isPrestazioniNormaliAbilitate(int familyId) { return hasPrestazioniNormali(familyId); }
default boolean hasDatiPrestazione(int familyId) { return hasPrestazioniNormali(familyId); }
default boolean hasFamilyRecoveryMargin(int familyId) { return hasPrestazioniNormali(familyId); }
// The margin of a section (normal-performance time minus minimum time) is its additional running time.
default void setMargine(int familyId, int passaggio, int margine) throws ErroreFamigliaNonValida { setAdditionalRunningTime(familyId, passaggio, margine); }
default void setFamilyRecoveryMargin(int familyId, int passaggio, int margine) throws ErroreFamigliaNonValida { setAdditionalRunningTime(familyId, passaggio, margine); }
// The parameter string of a family ("k=v&k=v") is its DatiCalcoloTDP.
default String getParametri(int familyId) { return getDatiCalcoloTDP(familyId); }
/**
 * Writes the same string as setDatiCalcoloTDP, which can change the result of
 * hasPrestazioniNormali.
 */
default void setParametri(int familyId, String parametri) throws ErroreFamigliaNonValida { setDatiCalcoloTDP(familyId, parametri); }
/** Family times are offsets from the departure of the first train. */
default Integer getBaseTime(int familyId) { return getPartenzaPrimo(familyId); }
// With percentage allowances the stored additional/supplementary times are scaled (interpolated) on the arc.
default boolean isAddizionaleInterpolato(int familyId) { return isAllungamentiPercentualiAdd(familyId); }
/**
 * Reads the supplementary percentage flag. isPotentialReturn and hasReverseOrder on the following
 * lines return the same flag.
 */
default boolean isSupplementareInterpolato(int familyId) { return isAllungamentiPercentualiSupp(familyId); }
default boolean isPotential(int familyId) { return isAllungamentiPercentualiAdd(familyId); }
default boolean isPotentialReturn(int familyId) { return isAllungamentiPercentualiSupp(familyId); }
default boolean hasDirectOrder(int familyId) { return isAllungamentiPercentualiAdd(familyId); }
default boolean hasReverseOrder(int familyId) { return isAllungamentiPercentualiSupp(familyId); }
// With mandatory allowances a further time cannot be cleared to null, so it is set to 0.
default boolean usesZeroFurtherTime(int familyId) { return isAllungamentiObbligatori(familyId); }
// The margin settings two families must share to be merged are their four allowance flags.
default boolean getMargineMinimo(int familyId) { return isAllungamentiObbligatori(familyId); }
default boolean getMargineMassimo(int familyId) { return isAllungamentiCalcolati(familyId); }
default boolean getMarginePositivo(int familyId) { return isAllungamentiPercentualiAdd(familyId); }
default boolean getMargineNegativo(int familyId) { return isAllungamentiPercentualiSupp(familyId); }
default boolean getMargineInizio(int familyId) { return isAllungamentiPercentualiAdd(familyId); }
default boolean getMargineFine(int familyId) { return isAllungamentiPercentualiSupp(familyId); }
/**
 * Each of the four setters here writes the flag its getter above reads.
 */
default void setMargineMinimo(int familyId, boolean valore) throws ErroreFamigliaNonValida { setAllungamentiObbligatori(familyId, valore); }
default void setMargineMassimo(int familyId, boolean valore) throws ErroreFamigliaNonValida { setAllungamentiCalcolati(familyId, valore); }
default void setMarginePositivo(int familyId, boolean valore) throws ErroreFamigliaNonValida { setAllungamentiPercentualiAdd(familyId, valore); }
default void setMargineNegativo(int familyId, boolean valore) throws ErroreFamigliaNonValida { setAllungamentiPercentualiSupp(familyId, valore); }
/**
 * isNuova forwards to isFamilyNew unchanged.
 */
default boolean isNuova(int familyId) { return isFamilyNew(familyId); }
/** The family composition is committed when none of its trains has a composition of its own. */
default boolean isComposizioneImpegnata(int familyId) { return isFamilyActive(familyId); }
/** Locality of the first passage of the route; null when the family has no route. */
default Integer getIdLocalitaPartenza(int familyId) {
	// The first element is only read when the list is neither null nor empty. Otherwise the result
	// is null before getFirst is called, so no NoSuchElementException can arise.
	LinkedList<DatiFamigliaPercorsoLocalita> percorso = getFamilyRoutes(familyId);
	// Returns the idLocalita of the first element. For a route of three passages at localities 4,
	// 9 and 2, the result is 4.
	return percorso == null || percorso.isEmpty() ? null : percorso.getFirst().idLocalita;
}
/** Locality of the last passage of the route; null when the family has no route. */
default Integer getLocalitaArrivo(int familyId) {
	LinkedList<DatiFamigliaPercorsoLocalita> percorso = getFamilyRoutes(familyId);
	// The mirror of the start locality: with the same route of 4, 9 and 2 the result is 2. A
	// one-passage route returns the same locality from both methods.
	return percorso == null || percorso.isEmpty() ? null : percorso.getLast().idLocalita;
}
/** Minimum running time stored at the passage (the one setMinimumRunningTime writes); null when there is none. */
default Integer getFamilyMinRunningTime(int familyId, int passaggio) {
	// Yields null in three cases: no route, no element with that passage number, or a matching
	// element whose datiFamigliaPercorsoArco is null.
	LinkedList<DatiFamigliaPercorsoLocalita> percorso = getFamilyRoutes(familyId);
	if (percorso != null) {
		for (DatiFamigliaPercorsoLocalita p : percorso) {
			// The first matching passage decides the result, as in isPassaggioInterpolato.
			if (p.passaggio == passaggio) return p.datiFamigliaPercorsoArco == null ? null : p.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
		}
	}
	return null;
}
/** ID of the composition the family starts with; null when it has none. */
default Integer getFormationId(int familyId) {
	// Only the change at index 0 is inspected. A null list, an empty list, or a first change with
	// a null composition all yield null, so getComposizione is never followed into a null.
	List<IDatiCambioComposizioneFamiglia> cambi = getCompositionChanges(familyId);
	if (cambi == null || cambi.isEmpty() || cambi.get(0).getComposizione() == null) return null;
	return cambi.get(0).getComposizione().getID();
}
// Names used where a family is duplicated from a train or from another family.
default Integer getFamilyRestrictions(int familyId) { return getFamilyOperatorId(familyId); }
/**
 * setFamilyRestrictions and setProprieta write the operator ID.
 */
default void setFamilyRestrictions(int familyId, Integer idGestore) throws ErroreFamigliaNonValida { setFamilyOperatorId(familyId, idGestore); }
default void setProprieta(int familyId, Integer idGestore) throws ErroreFamigliaNonValida { setFamilyOperatorId(familyId, idGestore); }
/**
 * The Color getter and setter pair with the family's color, even though their names refer to
 * courses.
 */
default Color getFamilyCourses(int familyId) { return getFamilyColor(familyId); }
default void setFamilyCourses(int familyId, Color colore) throws ErroreFamigliaNonValida { setFamilyColor(familyId, colore); }
default void setOpzioni(int familyId, Color colore) throws ErroreFamigliaNonValida { setFamilyColor(familyId, colore); }
// Sets the composition changes of the family (the default ones when a train has none).
default void setFamilyAllowances(int familyId, List<IDatiCambioComposizioneFamiglia> cambi) throws ErroreFamigliaNonValida { setFamilyCompositionChanges(familyId, cambi); }
default String getParametriGeneraliFamiglia(int familyId) { return getDatiCalcoloTDP(familyId); }
default void setParametriGeneraliFamiglia(int familyId, String parametri) throws ErroreFamigliaNonValida { setDatiCalcoloTDP(familyId, parametri); }
// When two families are merged the new one takes the cadence of the first.
default Integer getPriorita(int familyId) { return getFamilyCadence(familyId); }
default void setPriorita(int familyId, int cadenza) throws ErroreFamigliaNonValida, ErroreParametro { setFamilyFrequency(familyId, cadenza); }
// Attributes the family carries with no field of its own (see getFamilyAttribute), by attribute name.
default String getParametriAggiuntiviFamiglia(int familyId) { return (String) getFamilyAttribute(familyId, "ParametriAggiuntivi"); }
default void setParametriAggiuntiviFamiglia(int familyId, String parametri) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "ParametriAggiuntivi", parametri); }
/**
 * The typed attribute getters from here on cast to Integer or String. A null value casts without
 * error and reaches the caller as null.
 */
default Integer getImpresaFamiglia(int familyId) { return (Integer) getFamilyAttribute(familyId, "Impresa"); }
default void setImpresaFamiglia(int familyId, Integer impresa) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Impresa", impresa); }
default Integer getTipoFamiglia(int familyId) { return (Integer) getFamilyAttribute(familyId, "Tipo"); }
default void setTipoFamiglia(int familyId, Integer tipo) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Tipo", tipo); }
/**
 * getTipo and setTipo read and write the Tipo attribute through their Famiglia forms.
 */
default Integer getTipo(int familyId) { return getTipoFamiglia(familyId); }
default void setTipo(int familyId, Integer tipo) throws ErroreFamigliaNonValida { setTipoFamiglia(familyId, tipo); }
default String getNoteFamiglia(int familyId) { return (String) getFamilyAttribute(familyId, "Note"); }
default void setNoteFamiglia(int familyId, String note) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Note", note); }
default Integer getDurataFamiglia(int familyId) { return (Integer) getFamilyAttribute(familyId, "Durata"); }
default void setDurataFamiglia(int familyId, Integer durata) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Durata", durata); }
default Integer getStileFamiglia(int familyId) { return (Integer) getFamilyAttribute(familyId, "Stile"); }
default void setStileFamiglia(int familyId, Integer stile) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Stile", stile); }
default Integer getScostamentoPartenzaFamiglia(int familyId) { return (Integer) getFamilyAttribute(familyId, "ScostamentoPartenza"); }
default void setScostamentoPartenzaFamiglia(int familyId, Integer scostamento) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "ScostamentoPartenza", scostamento); }
default Integer getScostamentoArrivoFamiglia(int familyId) { return (Integer) getFamilyAttribute(familyId, "ScostamentoArrivo"); }
default void setScostamentoArrivoFamiglia(int familyId, Integer scostamento) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "ScostamentoArrivo", scostamento); }
/** IDs of the connections of the family; empty when it has none. */
@SuppressWarnings("unchecked")
default Set<Integer> getIDCollegamentiFamiglia(int familyId) {
	// Unchecked cast, so the element type is not verified. A stored set of anything other than
	// Integers only fails later, when an element is used as an Integer.
	Set<Integer> collegamenti = (Set<Integer>) getFamilyAttribute(familyId, "Collegamenti");
	// Collections.emptySet is immutable, and addCollegamentoFamiglia stores an unmodifiable set,
	// so callers must never modify the result.
	return collegamenti == null ? Collections.emptySet() : collegamenti;
}
default void addCollegamentoFamiglia(int familyId, int idCollegamento) throws ErroreFamigliaNonValida {
	// Copies into a LinkedHashSet, which keeps insertion order and leaves the stored set untouched
	// until the write below.
	Set<Integer> collegamenti = new LinkedHashSet<>(getIDCollegamentiFamiglia(familyId));
	// Writes only when the ID is new. Starting from {3, 7}, adding 7 makes no call to
	// setFamilyAttribute, while adding 9 stores {3, 7, 9} as an unmodifiable set.
	if (collegamenti.add(idCollegamento)) setFamilyAttribute(familyId, "Collegamenti", Collections.unmodifiableSet(collegamenti));
}
default Integer getRiferimentoFamiglia(int familyId) { return (Integer) getFamilyAttribute(familyId, "Riferimento"); }
default Integer getTipoRiferimentoFamiglia(int familyId) { return (Integer) getFamilyAttribute(familyId, "TipoRiferimento"); }
/**
 * Two separate writes. If the first throws, TipoRiferimento is not written by this call.
 */
default void setRiferimentoFamiglia(int familyId, Integer riferimento, Integer tipoRiferimento) throws ErroreFamigliaNonValida {
	// Riferimento is written before TipoRiferimento.
	setFamilyAttribute(familyId, "Riferimento", riferimento);
	setFamilyAttribute(familyId, "TipoRiferimento", tipoRiferimento);
}
default Integer getRiferimento(int familyId) { return getRiferimentoFamiglia(familyId); }
/**
 * Writes only Riferimento and leaves TipoRiferimento as it was.
 */
default void setRiferimento(int familyId, Integer riferimento) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Riferimento", riferimento); }
default String getSimboliFamiglia(int familyId) { return (String) getFamilyAttribute(familyId, "Simboli"); }
default void setSimboliFamiglia(int familyId, String simboli) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Simboli", simboli); }
default String getAnnotazioniFamiglia(int familyId) { return (String) getFamilyAttribute(familyId, "Annotazioni"); }
default void setAnnotazioniFamiglia(int familyId, String annotazioni) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Annotazioni", annotazioni); }
default String getCodice(int familyId) { return (String) getFamilyAttribute(familyId, "Codice"); }
default void setCodice(int familyId, String codice) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Codice", codice); }
default Integer getMateriale(int familyId) { return (Integer) getFamilyAttribute(familyId, "Materiale"); }
default void setMateriale(int familyId, Integer materiale) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Materiale", materiale); }
default Integer getGruppo(int familyId) { return (Integer) getFamilyAttribute(familyId, "Gruppo"); }
default void setGruppo(int familyId, Integer gruppo) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Gruppo", gruppo); }
default String getVincoli(int familyId) { return (String) getFamilyAttribute(familyId, "Vincoli"); }
default void setVincoli(int familyId, String vincoli) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Vincoli", vincoli); }
default String getImpostazioni(int familyId) { return (String) getFamilyAttribute(familyId, "Impostazioni"); }
default void setImpostazioni(int familyId, String impostazioni) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Impostazioni", impostazioni); }
default String getAttributi(int familyId) { return (String) getFamilyAttribute(familyId, "Attributi"); }
default void setAttributi(int familyId, String attributi) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Attributi", attributi); }
/**
 * getFamilyAttributes and setFamilyAttributes go through getAttributi and setAttributi, so all
 * four use the Attributi key.
 */
default String getFamilyAttributes(int familyId) { return getAttributi(familyId); }
default void setFamilyAttributes(int familyId, String attributi) throws ErroreFamigliaNonValida { setAttributi(familyId, attributi); }
default Integer getMargine(int familyId) { return (Integer) getFamilyAttribute(familyId, "Margine"); }
/**
 * This two-argument overload writes the Margine attribute. The three-int setMargine above writes a
 * passage's additional running time instead.
 */
default void setMargine(int familyId, Integer margine) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Margine", margine); }
default String getEccezioni(int familyId) { return (String) getFamilyAttribute(familyId, "Eccezioni"); }
default void setEccezioni(int familyId, String eccezioni) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Eccezioni", eccezioni); }
default Integer getFamilyTiming(int familyId) { return (Integer) getFamilyAttribute(familyId, "Timing"); }
default void setFamilyTiming(int familyId, Integer timing) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Timing", timing); }
/**
 * LimiteVelocita is an attribute of the family as a whole, separate from the per-passage
 * LimitazioneVelocitaPassaggio map written by setSpeedRestriction.
 */
default Integer getFamilySpeedLimit(int familyId) { return (Integer) getFamilyAttribute(familyId, "LimiteVelocita"); }
default void setFamilySpeedLimit(int familyId, Integer limite) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "LimiteVelocita", limite); }
default Integer getFamilyMaxSpeed(int familyId) { return (Integer) getFamilyAttribute(familyId, "VelocitaMassima"); }
default void setFamilyMaxSpeed(int familyId, Integer velocita) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "VelocitaMassima", velocita); }
// Not the composition changes that setFamilyAllowances(int, List) sets: the family's own allowance attribute.
default Integer getFamilyAllowances(int familyId) { return (Integer) getFamilyAttribute(familyId, "Allungamenti"); }
/**
 * This Integer overload writes the Allungamenti attribute, separate from the composition changes
 * that the List overload sets.
 */
default void setFamilyAllowances(int familyId, Integer allungamenti) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Allungamenti", allungamenti); }
/**
 * The state the family was given when it was copied; isFamilyActive is not this flag, it is
 * derived from the compositions of the trains.
 */
default void setFamilyActive(int familyId, boolean attiva) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "Attiva", attiva); }
/**
 * setStato writes the same Attiva attribute.
 */
default void setStato(int familyId, boolean attiva) throws ErroreFamigliaNonValida { setFamilyActive(familyId, attiva); }
/**
 * No typed getter exists for OffsetMinimo or OffsetMassimo. Read them back through
 * getFamilyAttribute with those keys.
 */
default void setMinOffset(int familyId, Integer offset) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "OffsetMinimo", offset); }
default void setMaxOffset(int familyId, Integer offset) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "OffsetMassimo", offset); }
/** Blocks of the family; empty when it has none. */
@SuppressWarnings("unchecked")
default List<Integer> getBlocchi(int familyId) {
	// Unchecked cast to List<Integer>. The element type is not verified at this point.
	List<Integer> blocchi = (List<Integer>) getFamilyAttribute(familyId, "Blocchi");
	// Collections.emptyList is immutable, so callers must not add to the result.
	return blocchi == null ? Collections.emptyList() : blocchi;
}
/** Order of the family among the others; 0 when none was given, so such families keep their order. */
default Integer getOrdine(int familyId) {
	// A stored value of another type makes the Integer cast throw. Only null is mapped to 0.
	Integer ordine = (Integer) getFamilyAttribute(familyId, "Ordine");
	// Never returns null, even though the declared type is Integer.
	return ordine == null ? 0 : ordine;
}
/** 0 (not shown) when not set. */
default int getMostraOrariPartenza(int familyId) {
	Integer mostra = (Integer) getFamilyAttribute(familyId, "MostraOrariPartenza");
	// The null check comes before the return unboxes the value, so an unset attribute yields 0
	// rather than a NullPointerException.
	return mostra == null ? 0 : mostra;
}
/**
 * The arrival counterpart follows the same rule: absent means 0.
 */
default int getMostraOrariArrivo(int familyId) {
	Integer mostra = (Integer) getFamilyAttribute(familyId, "MostraOrariArrivo");
	return mostra == null ? 0 : mostra;
}
/** Seconds; 0 when not set. */
default int getRitardoPartenza(int familyId) {
	// As with the display flags, absent becomes 0 before the unboxing to int.
	Integer ritardo = (Integer) getFamilyAttribute(familyId, "RitardoPartenza");
	return ritardo == null ? 0 : ritardo;
}
/**
 * The arrival counterpart of getRitardoPartenza, with the same default.
 */
default int getRitardoArrivo(int familyId) {
	Integer ritardo = (Integer) getFamilyAttribute(familyId, "RitardoArrivo");
	return ritardo == null ? 0 : ritardo;
}
/** Deactivated while a deactivation start or end other than 0 is set; setting both to 0 activates it. */
default boolean isDisattivata(int familyId) {
	// Both attributes are read. An absent value and a stored 0 count the same.
	Integer inizio = (Integer) getFamilyAttribute(familyId, "DisattivazioneInizio");
	Integer fine = (Integer) getFamilyAttribute(familyId, "DisattivazioneFine");
	// Comparing against the int literal unboxes each value, so the test is numeric. For example,
	// start 0 with end absent gives false, while start 0 with end 120 gives true.
	return (inizio != null && inizio != 0) || (fine != null && fine != 0);
}
/**
 * The int parameter is boxed, so this setter never stores null. Writing 0 reactivates the family,
 * as isDisattivata reads it.
 */
default void setDisattivazioneInizio(int familyId, int inizio) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "DisattivazioneInizio", inizio); }
default void setDisattivazioneFine(int familyId, int fine) throws ErroreFamigliaNonValida { setFamilyAttribute(familyId, "DisattivazioneFine", fine); }
// Per-passage values with no field in the route, kept as one passage -> value map per attribute.
@SuppressWarnings("unchecked")
private void setValorePassaggio(int familyId, String nome, int passaggio, Integer valore) throws ErroreFamigliaNonValida {
	// Unchecked cast. A value of another type stored under the same key fails here or when it is
	// used.
	Map<Integer, Integer> attuali = (Map<Integer, Integer>) getFamilyAttribute(familyId, nome);
	// Works on a copy, so a map handed out earlier by getFamilyAttribute never changes.
	Map<Integer, Integer> valori = attuali == null ? new HashMap<>() : new HashMap<>(attuali);
	// A null value removes the passage entry, and any other value replaces it.
	if (valore == null) valori.remove(passaggio); else valori.put(passaggio, valore);
	// An emptied map is stored as null. For example, starting from {2: 30}, clearing passage 2
	// stores null rather than an empty map, so the attribute reads back as absent.
	setFamilyAttribute(familyId, nome, valori.isEmpty() ? null : Collections.unmodifiableMap(valori));
}
/**
 * The per-passage setters from here to the end each call setValorePassaggio with their own fixed
 * key. Each key keeps a separate passage-to-value map.
 */
default void setPlatform(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setValorePassaggio(familyId, "BinarioPassaggio", passaggio, valore); }
default void setAccelerationTime(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setValorePassaggio(familyId, "TempoAccelerazionePassaggio", passaggio, valore); }
default void setBrakingTime(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setValorePassaggio(familyId, "TempoFrenaturaPassaggio", passaggio, valore); }
/**
 * Writes per-passage entries under LimitazioneVelocitaPassaggio, separate from the family-wide
 * LimiteVelocita attribute.
 */
default void setSpeedRestriction(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setValorePassaggio(familyId, "LimitazioneVelocitaPassaggio", passaggio, valore); }
default void setArrivalAdjustment(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setValorePassaggio(familyId, "CorrezioneArrivoPassaggio", passaggio, valore); }
default void setDepartureAdjustment(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setValorePassaggio(familyId, "CorrezionePartenzaPassaggio", passaggio, valore); }
default void setArrivalSupplement(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setValorePassaggio(familyId, "SupplementoArrivoPassaggio", passaggio, valore); }
/**
 * Passing null removes only this passage's entry, and the map is cleared once no entry is left.
 */
default void setDepartureSupplement(int familyId, int passaggio, Integer valore) throws ErroreFamigliaNonValida { setValorePassaggio(familyId, "SupplementoPartenzaPassaggio", passaggio, valore); }
}
