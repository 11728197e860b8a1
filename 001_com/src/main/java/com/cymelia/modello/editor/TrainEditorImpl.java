package com.cymelia.modello.editor;

import com.google.common.base.Preconditions;
import com.impossibl.postgres.utils.guava.Strings;
import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.TipoPassaggio;

import lombok.SneakyThrows;

import java.awt.Color;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.text.MessageFormat;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.strutture.IDatiCategoriaTreno;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.data.model.MascheraPeriodicita;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.util.HashMap;
import com.cymelia.fondamentali.Pair;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiLocalita;
/**
 * Holds no data of its own beyond the scenario reference and a fallback colour. Every train,
 * route, index and edit set it touches lives in the TimetableEditor, and it reaches the station,
 * family and connection services through that same object.
 */
public class TrainEditorImpl implements EditorTreni {

	/**
	 * Shared timetable model. The maps and sets read and written here (trains, trainsByName,
	 * trainPeriodicities, editedTrains, selectedTrains, actionGroup, lockControl, trainCache and
	 * others) belong to it, so every change is visible to anything else holding the same editor.
	 */
	private final TimetableEditor scenario;
	
	/**
	 * Fallback returned by getColoreTreno with a ModalitaRicerca when the chosen source yields no
	 * colour, or when there is no category or operator id.
	 */
	static private final Color defaultColor = Color.BLACK;
	
	/**
	 * Only stores the editor; nothing is loaded or checked until a method runs.
	 */
	public TrainEditorImpl(TimetableEditor timetableEditor) {
		this.scenario = timetableEditor;
	}
	
	/**
	 * Creates an empty single train with a new id from newTrainId, the default category, one
	 * number change from passage 1 with an empty number, a one-passage route departing at time 0
	 * from the first key of scenario.localities, the default trainset and an empty periodicity
	 * list. The train goes into trains, editedTrains and selectedTrains. If updateTrainNumbers
	 * rejects it, the outcome depends on who owns the group. With no outer group, the group is
	 * cancelled and null is returned. Inside a caller's group, an IllegalStateException is thrown
	 * instead.
	 */
	@Override
	public TrenoRiferimento creaTreno() throws ErroreOperazione {
		// isScenarioEditable is used as the editability test here. When it is false, creation throws,
		// while most setters below just return.
		if (!scenario.isScenarioEditable()) throw new IllegalStateException("Scenario is not editable");
		// The default trainset is assigned to the new train below, so without one the call fails
		// with a localized ErroreOperazione before any group is opened or anything is recorded.
		if (scenario.compositions.getDefaultTrainset() == null) {
			throw new ErroreOperazione(scenario.messages.getString("Rotabili.erroreNessunTrainsetDefinito"));
		}
		
		// batch is true when a caller already opened an action group; this method then neither
		// begins nor ends one, so its changes join the caller's unit. The same flag pattern, under
		// names such as lock, isLocked, flag2 or preesistenteLock, recurs in every mutator below.
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		DatiTrenoSingolo treno = new DatiTrenoSingolo();
		treno.idTreno = scenario.newTrainId();
		TrenoRiferimento rifTreno = new TrenoRiferimento(treno, true);
		
		// The train is registered in the group before its fields are filled in. Every mutator in
		// this class follows the same order: record first, then write.
		scenario.actionGroup.recordSingleTrain(rifTreno);
		
		treno.attivo = true;
		treno.idCategoria = scenario.trainCategories.getDefaultCategory().getID();
		
		// Even with an empty number the train gets one DatiCambioNumero from passage 1, so number
		// lookups such as getNumeroTrenoAPassaggio always find an entry for a newly created train.
		String numeroTreno = "";
		DatiCambioNumero cambioNum = new DatiCambioNumero();
		cambioNum.idTreno = rifTreno;
		cambioNum.daPassaggio = 1;
		cambioNum.numero = numeroTreno;
		treno.cambiNumero.add(cambioNum);
		
		scenario.trains.put(rifTreno, treno);
		
		LinkedList<DatiPercorsoLocalita> percorsoTreno = new LinkedList<DatiPercorsoLocalita>();
		DatiPercorsoLocalita pl = new DatiPercorsoLocalita();
		pl.idTreno = rifTreno;
		pl.passaggio = 1;
		pl.tipoPassaggio = TipoPassaggio.PARTENZA;
		pl.oraPartenza = 0;
		// Starts from the first key in the localities key set, in that map's iteration order. With
		// no localities at all, Iterator.next throws NoSuchElementException.
		pl.idLocalita = scenario.localities.keySet().iterator().next();
		percorsoTreno.add(pl);
		treno.setPercorso(percorsoTreno);
		// The null case was rejected at the top of the method, so this always assigns the default
		// trainset.
		if (scenario.compositions.getDefaultTrainset() != null) {
			treno.setComposizioneTreno(scenario.compositions.getDefaultTrainset());
		}
		
		// An empty periodicity list. getPeriodicita returns an empty copy of it, and
		// circolaNelPeriodo is false until impostaPeriodicita or impostaPeriodicitaPredefinita
		// stores entries.
		LinkedList todDTPV = new LinkedList<>();
		scenario.trainPeriodicities.put(rifTreno, todDTPV);
		
		scenario.editedTrains.add(rifTreno);
		scenario.selectedTrains.add(rifTreno);
		
		// Updates the number index for this train only. An ErroreTrenoNonValido from it is treated
		// as a duplicate number, as the message in the outer-group branch says.
		try {
			scenario.trainCache.updateTrainNumbers(rifTreno, null);
		} catch (ErroreTrenoNonValido e1) {
			if (!batch) {
				scenario.actionGroup.cancelGroup();
				return null;
			}
			else throw new IllegalStateException("Numero treno duplicato");
		}
		// The train's cached data is refreshed only after its number index is in place.
		scenario.trainCache.refreshTrainOrFamily(rifTreno, null);
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
		
		return rifTreno;
	}

	@Override
	@SneakyThrows
	public TrenoRiferimento creaTrenoConPercorso(String numeroTreno, LinkedList<DatiPercorsoLocalita> percorso) {
		if (!scenario.isScenarioEditable()) throw new IllegalStateException("Scenario is not editable");
		if (scenario.compositions.getDefaultTrainset() == null) {
			throw new ErroreOperazione(scenario.messages.getString("Rotabili.erroreNessunTrainsetDefinito"));
		}
		
		Preconditions.checkArgument(!Strings.isNullOrEmpty(numeroTreno), "numeroTreno is null or empty");
		// This check and the put further down bracket the creation. put returns the earlier
		// mapping, so a non-null value there means the number was taken after this check, and the
		// call throws IllegalStateException.
		Preconditions.checkArgument(!scenario.trainsByName.containsKey(numeroTreno), "numeroTreno is duplicate");
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		DatiTrenoSingolo treno = new DatiTrenoSingolo();
		treno.idTreno = scenario.newTrainId();
		TrenoRiferimento rifTreno = new TrenoRiferimento(treno, true);
		
		scenario.actionGroup.recordSingleTrain(rifTreno);
		
		treno.attivo = true;
		treno.idCategoria = scenario.trainCategories.getDefaultCategory().getID();
		
		if (scenario.trainsByName.put(numeroTreno, rifTreno) != null) throw new IllegalStateException("Race condition while setting train numers!");
		DatiCambioNumero cambioNum = new DatiCambioNumero();
		cambioNum.idTreno = rifTreno;
		cambioNum.daPassaggio = 1;
		cambioNum.numero = numeroTreno;
		treno.cambiNumero.add(cambioNum);
		
		scenario.trains.put(rifTreno, treno);
		
		// controllaPercorso runs before setPercorso, so the stored route already has idTreno on
		// every passage and arc, numbering from 1, and arcs filled in or removed. Passages it
		// rejects are removed from the caller's own list.
		controllaPercorso(rifTreno, percorso);
		
		treno.setPercorso(percorso);
		treno.setComposizioneTreno(scenario.compositions.getDefaultTrainset());
		
		LinkedList todDTPV = new LinkedList<>();
		
		// Index the new train by every station and arc on its path
		for (DatiPercorsoLocalita pl : percorso) {
			HashSet<TrenoRiferimento> trainsInStation = scenario.trainsByStation.get(pl.idLocalita);
			if (trainsInStation == null) {
				trainsInStation = new HashSet<TrenoRiferimento>();
				scenario.trainsByStation.put(pl.idLocalita, trainsInStation);
			}
			trainsInStation.add(rifTreno);
			
			if (pl.datiPercorsoArco != null) {
				DatiPercorsoArco dpa = pl.datiPercorsoArco;
				// Arcs are indexed in the map named trainsByCollection, keyed by idArco. After
				// controllaPercorso the final passage has no arc, so it adds only a station entry.
				HashSet<TrenoRiferimento> trainsInArch = scenario.trainsByCollection.get(dpa.idArco);
				if (trainsInArch == null) {
					trainsInArch = new HashSet<TrenoRiferimento>();
					scenario.trainsByCollection.put(dpa.idArco, trainsInArch);
				}
				trainsInArch.add(rifTreno);
			}
		}
				
		scenario.trainPeriodicities.put(rifTreno, todDTPV);
		
		scenario.editedTrains.add(rifTreno);
		scenario.selectedTrains.add(rifTreno);
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
		
		return rifTreno;
	}

	/**
	 * Single trains are looked up by reference in editedTrains, family trains by family id in
	 * editedServiceIds. One edited member of a family therefore marks every train of that family
	 * as modified.
	 */
	@Override
	public boolean isModificato(TrenoRiferimento train) {
		if (train.isTrenoSingolo()) {
			return scenario.editedTrains.contains(train);
		} else {
			return scenario.editedServiceIds.contains(train.getIDFamiglia());
		}
	}

	/**
	 * Unknown trains count as inactive instead of raising an error.
	 */
	@Override
	public boolean isActive(TrenoRiferimento train) {
		DatiTreno treno = scenario.trains.get(train);
		if (treno == null) return false;
		return treno.attivo;
	}

	/**
	 * Returns silently when the scenario is read-only, the train is unknown or the state is
	 * already the requested one, so no empty edit is recorded. The state is written first, and
	 * validateTrain then checks the new state. On ErroreParametro the group is cancelled and the
	 * exception rethrown; cancelGroup is called here whether or not this call opened the group.
	 */
	@Override
	public void impostaStato(TrenoRiferimento train, boolean attivo) throws ErroreParametro {
		if (!scenario.isScenarioEditable()) return;
		
		DatiTreno treno = scenario.trains.get(train);
		if (treno == null) return;
		if (treno.attivo == attivo) return;
		
		// The quiet lock check is the one used by the simple attribute setters. The route,
		// composition and time setters further down use checkTrainAccess instead.
		scenario.lockControl.checkTrainAccessQuietly(train);
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		// Single trains are recorded by reference and family trains by family id, matching how
		// isModificato and the edit sets tell them apart.
		if (train.isTrenoSingolo()) scenario.actionGroup.recordSingleTrain(train);
		else scenario.actionGroup.recordFamily(train.getIDFamiglia());
		
		treno.attivo = attivo;
		
		try {
			scenario.connectionService.validateTrain(train);
		} catch (ErroreParametro e) {
			scenario.actionGroup.cancelGroup();
			throw e;
		}
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (train.isTrenoSingolo()) scenario.trainCache.refreshTrainOrFamily(train, null);
		else scenario.trainCache.refreshTrainOrFamily(train, null);
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
	}

	/**
	 * A single train keeps its own category. A family train reads the category of its
	 * DatiFamigliaTreni in trainFamilies, so all members of a family report the same one. Returns
	 * null when the data is missing.
	 */
	@Override
	public Integer getCategoriaTreno(TrenoRiferimento train) {
		if (train.isTrenoSingolo()) {
			DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(train);
			if (treno == null) return null;
			return treno.idCategoria;
		} else {
			DatiFamigliaTreni treni = scenario.trainFamilies.get(train.getIDFamiglia());
			if (treni == null) return null;
			return treni.idCategoria;
		}
	}

	/**
	 * Single trains only, since a family train's category belongs to its family. An unchanged
	 * value returns before any lock check or group, so nothing is recorded.
	 */
	@Override
	public void impostaIdCategoria(TrenoRiferimento train, int idCategoria) {
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		
		DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(train);
		if (treno == null) return;
		if (treno.idCategoria == idCategoria) return;
		
		scenario.lockControl.checkTrainAccessQuietly(train);
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		scenario.actionGroup.recordSingleTrain(train);
		
		treno.idCategoria = idCategoria;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.actionGroup.endGroup();
	}

	
	/**
	 * There is no null check, so the train's data (single) or its family's data (family) must
	 * exist. Family trains report the family's operator.
	 */
	@Override
	public Integer getIdGestoreTreno(TrenoRiferimento train) {
		if (train.isTrenoSingolo()) {
			return ((DatiTrenoSingolo) scenario.trains.get(train)).idGestore;
		} else {
			return scenario.trainFamilies.get(train.getIDFamiglia()).idGestore;
		}
	}
	
	/**
	 * Objects.equals lets null on either side compare safely. null is a valid value that removes
	 * the operator, and getColoreTreno in DA_TOC mode then falls back to the default colour.
	 */
	@Override
	public void impostaIdGestore(TrenoRiferimento train, Integer idGestore) {
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		
		DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(train);
		if (treno == null) return;
		if (Objects.equals(treno.idGestore, idGestore)) return;
		
		scenario.lockControl.checkTrainAccessQuietly(train);
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		scenario.actionGroup.recordSingleTrain(train);
		
		treno.idGestore = idGestore;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.actionGroup.endGroup();
	}

	/**
	 * Returns the free-text nome field that impostaNumeroTreno writes; creaTrenoFamiglia uses this
	 * pair to copy it.
	 */
	@Override
	public String getNoteTreno(TrenoRiferimento trenoSelezionato) {
		return scenario.trains.get(trenoSelezionato).nome;
	}

	/**
	 * Writes the nome field of a single train, not its number in cambiNumero. A null train or
	 * value, family trains and unknown trains return with no change.
	 */
	@Override
	public void impostaNumeroTreno(TrenoRiferimento train, String nome) {
		if (train == null || nome == null) return;
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		
		DatiTreno treno = scenario.trains.get(train);
		if (treno == null) return;
		
		// Line breaks are stored as an escaped double backslash
		String sanitized = nome.trim().replaceAll("[\\r\\n]+", "\\\\\\\\");
		// The comparison uses the sanitized value, so input that differs only in outer whitespace
		// or line-break form records nothing. Example: " A\r\nB " becomes A, two backslash
		// characters, B.
		if (Objects.equals(treno.nome, sanitized)) return;
		
		scenario.lockControl.checkTrainAccessQuietly(train);
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		scenario.actionGroup.recordSingleTrain(train);
		
		treno.nome = sanitized;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.actionGroup.endGroup();
	}

	/**
	 * Throws IllegalArgumentException for an unknown train. A single train returns its own
	 * collection. A family train returns the family's collection, unless that is 0, in which case
	 * it returns the train's own. Example: family collection 0 and train collection 5 gives 5;
	 * family collection 3 gives 3, whatever the train holds.
	 */
	@Override
	public int getCollezioneTreno(TrenoRiferimento train) {
		DatiTreno treno = scenario.trains.get(train);
		
		if (treno == null) throw new IllegalArgumentException("Invalid train");
		
		if (train.isTrenoSingolo()) return treno.idCollezione;
		else {
			DatiFamigliaTreni treni = scenario.trainFamilies.get(train.getIDFamiglia());
			if (treni.idCollezione == 0) return treno.idCollezione;
			return treni.idCollezione;
		}
	}

	/**
	 * The collection id is checked against scenario.collections before anything else, so an
	 * unknown id throws even for an unknown train. Family trains return before that check.
	 */
	@Override
	public void impostaIdCollezione(TrenoRiferimento train, int idCollection) {
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		
		if (!scenario.collections.containsKey(idCollection)) throw new IllegalArgumentException("Non existant collection?");
		
		DatiTrenoSingolo datiTreno = (DatiTrenoSingolo) scenario.trains.get(train);
		if (datiTreno == null) return;
		if (datiTreno.idCollezione == idCollection) return;
		
		scenario.lockControl.checkTrainAccessQuietly(train);
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		scenario.actionGroup.recordSingleTrain(train);
		
		datiTreno.idCollezione = idCollection;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.actionGroup.endGroup();
	}

	/**
	 * Returns the bufferPrima field of the single train or of its family. There is no null guard
	 * on the looked-up data.
	 */
	@Override
	public Integer getIndiceFine(TrenoRiferimento train) {
		if (train.isTrenoSingolo()) {
			return ((DatiTrenoSingolo) scenario.trains.get(train)).bufferPrima;
		} else {
			return scenario.trainFamilies.get(train.getIDFamiglia()).bufferPrima;
		}
	}

	/**
	 * The second parameter, named idFamiglia, is the new bufferPrima value. Objects.equals allows
	 * null as a value to store.
	 */
	@Override
	public void impostaBufferPrima(TrenoRiferimento train, Integer idFamiglia) {
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		if (!scenario.isScenarioEditable()) return;
		
		DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(train);
		
		if (treno == null) return;
		if (Objects.equals(treno.bufferPrima, idFamiglia)) return;
		
		scenario.lockControl.checkTrainAccessQuietly(train);
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		scenario.actionGroup.recordSingleTrain(train);
		
		treno.bufferPrima = idFamiglia;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.actionGroup.endGroup();
	}

	/**
	 * Reads idVersione from the single train or from its family; the looked-up data must exist.
	 */
	@Override
	public Integer getVersione(TrenoRiferimento train) {
		if (train.isTrenoSingolo()) {
			return ((DatiTrenoSingolo) scenario.trains.get(train)).idVersione;
		} else {
			return scenario.trainFamilies.get(train.getIDFamiglia()).idVersione;
		}
	}

	/**
	 * forceDBCheck is passed on to DatiTreno.getComposizioneTreno. The train must be loaded, as
	 * there is no null guard.
	 */
	@Override
	public List<IDatiCambioComposizioneTreno> getComposizioni(TrenoRiferimento trenoSelezionato, boolean forceDBCheck) {
		DatiTreno treno = scenario.trains.get(trenoSelezionato);
		return treno.getComposizioneTreno(forceDBCheck);
	}

	/**
	 * Returns the composition change in force at a passage: the last entry, in list order, whose
	 * daPassaggio is at or below passaggio, or the first entry when none qualifies. Always reads
	 * with forceDBCheck true. Example with changes from 1, 4 and 7: passage 5 gives the change
	 * from 4, passage 7 the one from 7, and passage 0 the one from 1. Returns null when the train
	 * has no changes.
	 */
	@Override
	public IDatiCambioComposizioneTreno getComposizioneTreno(TrenoRiferimento train, int passaggio) {
		List<IDatiCambioComposizioneTreno> composizioni = getComposizioni(train, true);
		if (composizioni == null || composizioni.isEmpty()) {
			return null;
		}
		
		// Last composition change starting at or before the given passage
		IDatiCambioComposizioneTreno composizione = composizioni.get(0);
		// The whole list is scanned without breaking, so when entries are sorted by daPassaggio
		// the last match is the latest applicable change.
		for (IDatiCambioComposizioneTreno c : composizioni) {
			if (c.getDaPassaggio() <= passaggio) {
				composizione = c;
			}
		}
		
		return composizione;
	}

	/**
	 * Replaces the composition of the whole train through the one-argument setComposizioneTreno. A
	 * single train must get a non-null trainset, while a family train may receive null.
	 * checkTrainAccess, not the quiet variant, runs before the group opens. The stored RTC
	 * calculation data is cleared after the change.
	 */
	@Override
	public void impostaComposizione(TrenoRiferimento train, IDatiComposizione composizione)
			throws ErroreFamigliaNonValida {
		if (!scenario.isScenarioEditable()) return;
		if (train == null) return;
		
		scenario.lockControl.checkTrainAccess(train);
		if (train.isTrenoSingolo() && composizione == null) {
			throw new IllegalArgumentException("null trainset for single train");
		}
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		if (train.isTrenoSingolo()) scenario.actionGroup.recordSingleTrain(train);
		else scenario.actionGroup.recordFamily(train.getIDFamiglia());
		
		DatiTreno treno = scenario.trains.get(train);
		treno.setComposizioneTreno(composizione);
		
		// Stored RTC time and folder are cleared after every edit that changes composition, route,
		// arcs, speeds or platforms. resetCalcoloRTC ignores unknown trains.
		resetCalcoloRTC(train);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
	}

	/**
	 * Sets a composition change starting at a passage. With an empty route only passage 1 is
	 * accepted; otherwise passaggio must be below the number of the last passage. Example: with
	 * passages 1 to 5, a change may start at 1 to 4, while 5 makes the call return silently. A
	 * null route throws IllegalArgumentException.
	 */
	@Override
	public void impostaComposizioneConIndice(TrenoRiferimento train, IDatiComposizione composizione, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.isScenarioEditable()) return;
		
		scenario.lockControl.checkTrainAccess(train);
		if (train.isTrenoSingolo() && composizione == null) {
			throw new IllegalArgumentException("null trainset for single train");
		}
		
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		// Returns unless the route is empty and passaggio is 1, or the route is non-empty and
		// passaggio is below the last passage number. No lower bound is applied here, unlike
		// impostaRango and the trailer setters.
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio)) {
			return;
		}
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		if (train.isTrenoSingolo()) scenario.actionGroup.recordSingleTrain(train);
		else scenario.actionGroup.recordFamily(train.getIDFamiglia());
		
		treno.setComposizioneTreno(composizione, passaggio);
		
		resetCalcoloRTC(train);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
	}
	
	/**
	 * Writes, from one starting passage and in one recorded edit, the composition together with
	 * rank, trailer weight and length, total weight and length, and maximum speed. The bounds are
	 * those of impostaComposizioneConIndice. creaTrenoFamiglia replays each composition change of
	 * the source train through this method.
	 */
	@Override
	public void impostaComposizioneCompleta(TrenoRiferimento train, IDatiComposizione composizione, int passaggio, IDatiRango rango, Double pesoTrailer, Double lunghezzaTrailer, Double pesoTrainset, Double lunghezzaTrainset, Double velocitaMassima) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.isScenarioEditable()) return;
		
		scenario.lockControl.checkTrainAccess(train);
		if (train.isTrenoSingolo() && composizione == null) {
			throw new IllegalArgumentException("null trainset for single train");
		}
		
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio)) {
			return;
		}
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		if (train.isTrenoSingolo()) scenario.actionGroup.recordSingleTrain(train);
		else scenario.actionGroup.recordFamily(train.getIDFamiglia());
		
		// All seven values are written at the same passaggio, so one call creates one complete
		// change entry.
		treno.setComposizioneTreno(composizione, passaggio);
		treno.setRangoTreno(rango, passaggio);
		treno.setPesoTrailerTreno(pesoTrailer, passaggio);
		treno.setLunghezzaTrailerTreno(lunghezzaTrailer, passaggio);
		treno.setPesoTotaleTreno(pesoTrainset, passaggio);
		treno.setLunghezzaTotaleTreno(lunghezzaTrainset, passaggio);
		treno.setVelocitaMassimaTreno(velocitaMassima, passaggio);
		
		resetCalcoloRTC(train);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
	}
	
	/**
	 * Removes the composition change starting at passaggio. Passage 1 is refused, so the base
	 * composition always remains. The passage is not checked against the route. A null route
	 * throws only for single trains; family trains proceed.
	 */
	@Override
	public void rimuoviCambioComposizione(TrenoRiferimento train, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.isScenarioEditable()) return;
		if (passaggio == 1) return;

		scenario.lockControl.checkTrainAccess(train);
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (train.isTrenoSingolo() && percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		if (train.isTrenoSingolo()) scenario.actionGroup.recordSingleTrain(train);
		else scenario.actionGroup.recordFamily(train.getIDFamiglia());
		
		treno.rimuoviComposizioneTreno(passaggio);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
	}
	

	/**
	 * Sets the rank from a passage. Bounds are those of impostaComposizioneConIndice plus
	 * passaggio above 0: with passages 1 to 5, values 1 to 4 are accepted; with an empty route,
	 * only 1. Out-of-range values return with nothing recorded.
	 */
	@Override
	public void impostaRango(TrenoRiferimento train, IDatiRango indiceTreno, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.isScenarioEditable()) return;

		scenario.lockControl.checkTrainAccess(train);
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (train.isTrenoSingolo() && percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		// Proceeds for an empty route only at passage 1; otherwise passaggio must lie between 1
		// and one less than the last passage number.
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio || passaggio <= 0)) {
			return;
		}
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		if (train.isTrenoSingolo()) scenario.actionGroup.recordSingleTrain(train);
		else scenario.actionGroup.recordFamily(train.getIDFamiglia());
		
		treno.setRangoTreno(indiceTreno, passaggio);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
	}
	
	/**
	 * Same bounds and flow as impostaRango. Only the trailer length at passaggio changes.
	 */
	@Override
	public void impostaLunghezzaTrailer(TrenoRiferimento train, Double lunghezzaTrailer, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.isScenarioEditable()) return;

		scenario.lockControl.checkTrainAccess(train);
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (train.isTrenoSingolo() && percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio || passaggio <= 0)) {
			return;
		}
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		if (train.isTrenoSingolo()) scenario.actionGroup.recordSingleTrain(train);
		else scenario.actionGroup.recordFamily(train.getIDFamiglia());
		
		// Writes lunghezzaTrailer through setLunghezzaTrailerTreno at the given passage.
		treno.setLunghezzaTrailerTreno(lunghezzaTrailer, passaggio);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
	}
	
	/**
	 * Same bounds and flow as impostaRango, writing the trailer weight at passaggio.
	 */
	@Override
	public void impostaPesoTrailer(TrenoRiferimento train, Double pesoTrailer, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.isScenarioEditable()) return;

		scenario.lockControl.checkTrainAccess(train);
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (train.isTrenoSingolo() && percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio || passaggio <= 0)) {
			return;
		}
		
		boolean batch = scenario.actionGroup.isGroupOpen();
		if (!batch) {
			scenario.actionGroup.beginGroup();
		}
		
		if (train.isTrenoSingolo()) scenario.actionGroup.recordSingleTrain(train);
		else scenario.actionGroup.recordFamily(train.getIDFamiglia());
		
		// Writes pesoTrailer through setPesoTrailerTreno at the given passage.
		treno.setPesoTrailerTreno(pesoTrailer, passaggio);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.actionGroup.endGroup();
		}
	}

    /**
     * Same bounds as impostaRango, written as nested ifs: an empty route accepts only passage 1,
     * otherwise 1 to one less than the last passage number. Writes the total length at that
     * passage.
     */
    @Override
    public void impostaLunghezzaTotale(TrenoRiferimento idTreno, Double valore, int passaggio) throws ErroreFamigliaNonValida {
        if (idTreno == null || !scenario.isScenarioEditable()) {
            return;
        }
        scenario.lockControl.checkTrainAccess(idTreno);

        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
        if (idTreno.isTrenoSingolo() && percorso == null) {
            throw new IllegalArgumentException("null train path for single train");
        }
        // The outer condition is false only for an empty route with passage 1, which proceeds.
        // Every other case must pass the two inner checks.
        if (!percorso.isEmpty() || passaggio != 1) {
            if (percorso.isEmpty()) {
                return;
            }
            if (passaggio >= percorso.getLast().passaggio || passaggio <= 0) {
                return;
            }
        }
        boolean isLocked = scenario.actionGroup.isGroupOpen();
        if (!isLocked) {
            scenario.actionGroup.beginGroup();
        }
        if (idTreno.isTrenoSingolo()) {
            scenario.actionGroup.recordSingleTrain(idTreno);
        } else {
            scenario.actionGroup.recordFamily(idTreno.getIDFamiglia());
        }
        scenario.trains.get(idTreno).setLunghezzaTotaleTreno(valore, passaggio);

        if (idTreno.isTrenoSingolo()) {
            scenario.editedTrains.add(idTreno);
        } else {
            scenario.editedServiceIds.add(idTreno.getIDFamiglia());
        }
        if (!isLocked) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Total-weight counterpart of impostaLunghezzaTotale; the flow is identical, with
     * setPesoTotaleTreno.
     */
    @Override
    public void impostaPesoTotale(TrenoRiferimento idTreno, Double valore, int passaggio) throws ErroreFamigliaNonValida {
        if (idTreno == null || !scenario.isScenarioEditable()) {
            return;
        }
        scenario.lockControl.checkTrainAccess(idTreno);

        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
        if (idTreno.isTrenoSingolo() && percorso == null) {
            throw new IllegalArgumentException("null train path for single train");
        }
        // Same passaggio bounds as in impostaLunghezzaTotale: 1 up to one less than the last stop's
        // passaggio, with an empty path accepted only for passaggio 1.
        if ((!percorso.isEmpty() || passaggio != 1)) {
            if (percorso.isEmpty()) {
                return;
            }
            if (passaggio >= percorso.getLast().passaggio || passaggio <= 0) {
                return;
            }
        }
        boolean isLocked = scenario.actionGroup.isGroupOpen();
        if (!isLocked) {
            scenario.actionGroup.beginGroup();
        }
        if (idTreno.isTrenoSingolo()) {
            scenario.actionGroup.recordSingleTrain(idTreno);
        } else {
            scenario.actionGroup.recordFamily(idTreno.getIDFamiglia());
        }
        scenario.trains.get(idTreno).setPesoTotaleTreno(valore, passaggio);

        if (idTreno.isTrenoSingolo()) {
            scenario.editedTrains.add(idTreno);
        } else {
            scenario.editedServiceIds.add(idTreno.getIDFamiglia());
        }
        if (!isLocked) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Maximum-speed counterpart of impostaLunghezzaTotale; the flow is identical, with
     * setVelocitaMassimaTreno.
     */
    @Override
    public void impostaVelocitaMassima(TrenoRiferimento idTreno, Double valore, int passaggio) throws ErroreFamigliaNonValida {
        if (idTreno == null || !scenario.isScenarioEditable()) {
            return;
        }
        scenario.lockControl.checkTrainAccess(idTreno);

        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
        if (idTreno.isTrenoSingolo() && percorso == null) {
            throw new IllegalArgumentException("null train path for single train");
        }
        // Same passaggio bounds as in impostaLunghezzaTotale: 1 up to one less than the last stop's
        // passaggio, with an empty path accepted only for passaggio 1.
        if (!percorso.isEmpty() || passaggio != 1) {
            if (percorso.isEmpty()) {
                return;
            }
            if (passaggio >= percorso.getLast().passaggio || passaggio <= 0) {
                return;
            }
        }
        boolean isLocked = scenario.actionGroup.isGroupOpen();
        if (!isLocked) {
            scenario.actionGroup.beginGroup();
        }
        if (idTreno.isTrenoSingolo()) {
            scenario.actionGroup.recordSingleTrain(idTreno);
        } else {
            scenario.actionGroup.recordFamily(idTreno.getIDFamiglia());
        }
        scenario.trains.get(idTreno).setVelocitaMassimaTreno(valore, passaggio);
        if (idTreno.isTrenoSingolo()) {
            scenario.editedTrains.add(idTreno);
        } else {
            scenario.editedServiceIds.add(idTreno.getIDFamiglia());
        }
        if (!isLocked) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Merges composition changes through compattaComposizioneTreno on the single or family data.
     * The cast follows isTrenoSingolo, so data whose type does not match its reference fails with
     * ClassCastException. RTC data is cleared in both branches.
     */
    @Override
    public void accorpaComposizioni(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
        if (idTreno == null || !scenario.isScenarioEditable()) {
            return;
        }
        scenario.lockControl.checkTrainAccess(idTreno);

        boolean isLocked = scenario.actionGroup.isGroupOpen();
        if (!isLocked) {
            scenario.actionGroup.beginGroup();
        }

        if (idTreno.isTrenoSingolo()) {
            scenario.actionGroup.recordSingleTrain(idTreno);
            DatiTrenoSingolo trenoSingolo = (DatiTrenoSingolo) scenario.trains.get(idTreno);
            trenoSingolo.compattaComposizioneTreno();

            resetCalcoloRTC(idTreno);

            scenario.editedTrains.add(idTreno);
        } else {
            scenario.actionGroup.recordFamily(idTreno.getIDFamiglia());
            DatiTrenoFamiglia trenoFamiglia = (DatiTrenoFamiglia) scenario.trains.get(idTreno);
            trenoFamiglia.compattaComposizioneTreno();

            resetCalcoloRTC(idTreno);

            scenario.editedServiceIds.add(idTreno.getIDFamiglia());
        }
        if (!isLocked) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Replaces the periodicity of a single train; family trains throw
     * UnsupportedOperationException. Nothing happens when the route is null or empty, or when the
     * new list equals the stored one entry by entry (same size and order, same daPassaggio,
     * idServizio and occurrence array contents). Otherwise the caller's list is filtered in place,
     * each entry gets idTreno, and a copy of the list is stored.
     */
    @Override
    public void impostaPeriodicita(TrenoRiferimento idTreno, List<DatiPeriodicitaTreno> periodicita) {
        if (!scenario.isScenarioEditable()) {
            return;
        }
        if (idTreno == null || !scenario.isScenarioEditable()) {
            return;
        }
        if (idTreno.isTrenoSingolo()) {
            LinkedList<DatiPercorsoLocalita> percorso = getPercorsoTreno(idTreno);
            if (percorso == null || percorso.isEmpty()) {
                return;
            }
            scenario.lockControl.checkTrainAccessQuietly(idTreno);

            int maxPassaggio = percorso.getLast().passaggio;
            int prevPassaggio = 0;

            boolean equals = true;
            // A train with no stored list always counts as changed. The loop only ever clears the
            // flag, so it runs to the end even after a mismatch.
            LinkedList<DatiPeriodicitaTreno> oldPeriodicities = scenario.trainPeriodicities.get(idTreno);
            if (oldPeriodicities != null && periodicita.size() == oldPeriodicities.size()) {
                for (int i = 0; i < periodicita.size(); i++) {
                    DatiPeriodicitaTreno newP = periodicita.get(i);
                    DatiPeriodicitaTreno oldP = oldPeriodicities.get(i);

                    if (newP.daPassaggio == oldP.daPassaggio && Objects.equals(newP.idServizio, oldP.idServizio)) {
                        if (Arrays.equals(newP.occorrenze, oldP.occorrenze)) {
                            continue;
                        }
                    }
                    equals = false;
                }
            } else {
                equals = false;
            }
            if (equals) {
                return;
            }
            {   // validazione
                // iter.remove changes the caller's list. Entries with a service id lose their
                // occurrence array. Entries starting at or after the last passage are dropped, and
                // so are entries not strictly above the previous kept one. Example with last
                // passage 6 and starts 1, 3, 3, 7, 2: 1 and 3 are kept; the second 3 is not above
                // 3, 7 is not below 6, and 2 is not above 3.
                Iterator<DatiPeriodicitaTreno> iter = periodicita.iterator();
                while (iter.hasNext()) {
                    DatiPeriodicitaTreno dpt = iter.next();
                    dpt.idTreno = idTreno;
                    if (dpt.idServizio != null) {
                        dpt.occorrenze = null;
                    }
                    if (dpt.daPassaggio >= maxPassaggio) {
                        iter.remove();
                    } else {
                        if (dpt.daPassaggio <= prevPassaggio) {
                            iter.remove();
                        } else {
                            prevPassaggio = dpt.daPassaggio;
                        }
                    }
                }
            }   // fine validazione - la lista di sopra sarà in ordine crescente

            for (DatiPeriodicitaTreno dp : periodicita) {
                dp.idTreno = idTreno;
            }
            boolean isLocked = scenario.actionGroup.isGroupOpen();
            if (!isLocked) {
                scenario.actionGroup.beginGroup();
            }
            scenario.actionGroup.recordSingleTrain(idTreno);

            // A new LinkedList is stored, so later changes to the caller's list do not change the
            // train. The entry objects themselves stay shared with the caller.
            scenario.trainPeriodicities.put(idTreno, new LinkedList<>(periodicita));
            // The cache is refreshed inside the group, right after the new list is stored.
            scenario.trainCache.refreshTrainOrFamily(idTreno, null);

            scenario.editedTrains.add(idTreno);
            if (!isLocked) {
                scenario.actionGroup.endGroup();
            }
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Gives a single train one periodicity entry from passage 1 that runs every day of the
     * scenario. Routes of one passage or none are left unchanged and nothing is recorded; family
     * trains throw UnsupportedOperationException. Unlike impostaPeriodicita, the stored list is
     * replaced without comparing it with the old one.
     */
    @Override
    public void impostaPeriodicitaPredefinita(TrenoRiferimento idTreno) {
        if (!scenario.isScenarioEditable()) {
            return;
        }
        if (idTreno == null || !scenario.isScenarioEditable()) {
            return;
        }
        if (idTreno.isTrenoSingolo()) {
            LinkedList<DatiPercorsoLocalita> percorso = getPercorsoTreno(idTreno);
            if (percorso == null) {
                return;
            }
            if (percorso.size() > 1) {
                scenario.lockControl.checkTrainAccessQuietly(idTreno);

                LinkedList<DatiPeriodicitaTreno> periodicita = new LinkedList<>();
                // One element per day of scenario.durata, all set to true. Example: durata 7 gives
                // seven running days from passage 1.
                boolean[] occorrenze = new boolean[scenario.scenarioHolder.scenario.durata];
                for (int i = 0; i < occorrenze.length; i++) {
                    occorrenze[i] = true;
                }
                periodicita.add(new DatiPeriodicitaTreno(idTreno, 1, occorrenze));

                boolean isLocked = scenario.actionGroup.isGroupOpen();
                if (!isLocked) {
                    scenario.actionGroup.beginGroup();
                }
                scenario.actionGroup.recordSingleTrain(idTreno);

                scenario.trainPeriodicities.put(idTreno, periodicita);
                scenario.trainCache.refreshTrainOrFamily(idTreno, null);

                scenario.editedTrains.add(idTreno);
                if (!isLocked) {
                    scenario.actionGroup.endGroup();
                }
            }
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Deletes one train by passing a one-element set to eliminaTreni, so single and batch deletion
     * share the same steps.
     */
    @Override
    public void eliminaTreno(TrenoRiferimento idTreno) {
        if (!scenario.isScenarioEditable()) {
            return;
        }
        Set<TrenoRiferimento> set = new HashSet<>();
        set.add(idTreno);
        eliminaTreni(set);
    }

    /**
     * Deletes the given single trains; a null set or a read-only scenario returns. For each known
     * single train, the edit and selection marks are dropped, trains already stored are queued in
     * changedTrains, the train and its periodicity are removed, and it is detached from each of
     * its connections. Family trains pass the lock check but are not removed. Number indexes and
     * the cache are then rebuilt for all trains in one go.
     */
    @Override
    public void eliminaTreni(Set<TrenoRiferimento> selected) {
        if (selected == null
                || !scenario.isScenarioEditable()) {
            return;
        }

        TrenoRiferimento idTreno;

        boolean isLocked = scenario.actionGroup.isGroupOpen();
        if (!isLocked) {
            scenario.actionGroup.beginGroup();
        }

        // A raw Iterator is used, so each element is cast back to TrenoRiferimento.
        for (Iterator iter = selected.iterator(); iter.hasNext();) {
            idTreno = (TrenoRiferimento) iter.next();
            // si ignorano i treni non presenti
            if (!scenario.trains.containsKey(idTreno)) {
                continue;
            }
            scenario.lockControl.checkTrainAccessQuietly(idTreno);

            // si annullano gli editing precedenti (se il treno non è nuovo)
            if (idTreno.isTrenoSingolo()) {
                // The record call comes before every removal below.
                scenario.actionGroup.recordSingleTrain(idTreno);
                scenario.editedTrains.remove(idTreno);
                scenario.selectedTrains.remove(idTreno);
                // Only trains that are not new go into changedTrains; getTreniModificati leaves
                // those out. A new train simply disappears.
                if (!idTreno.isNuovo()) {
                    scenario.changedTrains.add(idTreno);
                }
                scenario.trains.remove(idTreno);
                scenario.trainPeriodicities.remove(idTreno);
                // devo sistemare le eventuali corrispondenze di treni, che finirebbero in aria
                List<DatiTrenoCorrispondente> corrispondenze;
                // Connections are fetched after the train has left trains, and detachTrain is
                // called once per connection id.
                corrispondenze = scenario.connectionService.getCorrispondenzeDi(idTreno);
                DatiTrenoCorrispondente corrispondenza;
                for (int i = 0; i < corrispondenze.size(); i++) {
                    corrispondenza = corrispondenze.get(i);
                    scenario.connectionService.detachTrain(corrispondenza.getIDCorrispondenza(), idTreno);
                }

            }
        }
        // Called with nulls so the number index is rebuilt over all trains. An
        // ErroreTrenoNonValido here prints a message and ends the process through System.exit(0).
        try {
            scenario.trainCache.updateTrainNumbers(null, null);
        } catch (ErroreTrenoNonValido exc) {
            System.out.println("Errore irreversibile: treno/famiglia con nome duplicato durante una cancellazione");
            System.exit(0);
        }
        // The whole cache is refreshed once for all deleted trains instead of once per train.
        scenario.trainCache.refreshTrainOrFamily(null, null);

        if (!isLocked) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Copies a train into a new single train with another number, shifting every time by
     * scostamento. Order: creaTreno; then validateTrainNumber and setNumeroTreno; then active
     * state, category, operator, nome, collection and colour; then a shifted route copy, the
     * composition changes and the periodicity. A rejected number cancels the group. ErroreGenerico
     * from validation is rethrown, and a number already taken gives a localized ErroreOperazione.
     */
    @Override
    public TrenoRiferimento creaTrenoFamiglia(TrenoRiferimento idTreno, String numero, int scostamento) throws ErroreFamigliaNonValida, ErroreParametro, ErroreGenerico, ErroreOperazione {
        if (idTreno == null || !scenario.isScenarioEditable()) {
            return null;
        }
        boolean isLocked = scenario.actionGroup.isGroupOpen();
        if (!isLocked) {
            scenario.actionGroup.beginGroup();
        }
        // The group is already open here, so creaTreno never returns null; its duplicate-number
        // path throws IllegalStateException instead.
        TrenoRiferimento nuovoTreno = this.creaTreno();
        boolean numeroValido;
        try {
            scenario.nameValidator.validateTrainNumber(numero);
            numeroValido = this.setNumeroTreno(nuovoTreno, numero);
        } catch (ErroreGenerico e) {
            scenario.actionGroup.cancelGroup();
            throw e;
        }
        if (!numeroValido) {
            scenario.actionGroup.cancelGroup();
            throw new ErroreOperazione(scenario.messages.getString("InterfacciaOrario.numeroTrenoDuplicato"));
        }

        // The first five setters read from the source train and skip values already equal, so only
        // differing attributes are recorded. impostaStato may also cancel the group and throw
        // ErroreParametro from validation.
        impostaStato(nuovoTreno, isActive(idTreno));
        impostaIdCategoria(nuovoTreno, getCategoriaTreno(idTreno));
        impostaIdGestore(nuovoTreno, getIdGestoreTreno(idTreno));
        impostaNumeroTreno(nuovoTreno, getNoteTreno(idTreno));
        impostaIdCollezione(nuovoTreno, getCollezioneTreno(idTreno));

        // Copies the value read with colorePrincipale false, while getColoreTreno reads with true.
        impostaColore(nuovoTreno, getColore(idTreno, false));

        // Compositions and periodicity are read before the new route is set, since both are
        // replayed onto the copy afterwards.
        List<IDatiCambioComposizioneTreno> listaComposizioni = getComposizioni(idTreno, true);

        // periodicità del treno di origine
        List<DatiPeriodicitaTreno> listaPeriodicita = getPeriodicita(idTreno);

        // duplicazione del percorso, scalando i campi orari per stessa quantità `scostamento`
        LinkedList<DatiPercorsoLocalita> vecchioPercorso = getPercorsoTreno(idTreno);
        LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
        // Each passage is rebuilt field by field with a new DatiPercorsoArco, so the copy shares
        // no passage or arc objects with the source. Example: scostamento 600 moves a departure at
        // 3600 to 4200 and a published arrival at 3500 to 4100. Null times stay null, while stop
        // and travel allowances, speeds and service code are copied unchanged.
        for (DatiPercorsoLocalita vecchioDato : vecchioPercorso) {
            DatiPercorsoLocalita dato = new DatiPercorsoLocalita();

            dato.idLocalita = vecchioDato.idLocalita;
            dato.passaggio = vecchioDato.passaggio;
            dato.tipoPassaggio = vecchioDato.tipoPassaggio;
            if (vecchioDato.idBinarioPiazzamento != null) {
                dato.idBinarioPiazzamento = vecchioDato.idBinarioPiazzamento;
            }

            dato.oraArrivo = vecchioDato.oraArrivo == null ? null : (vecchioDato.oraArrivo + scostamento);
            dato.oraPartenza = vecchioDato.oraPartenza == null ? null : (vecchioDato.oraPartenza + scostamento);
            dato.tempoDiSostaMinimo = vecchioDato.tempoDiSostaMinimo;
            dato.tempoDiSostaAddizionale = vecchioDato.tempoDiSostaAddizionale;
            dato.tempoDiSostaSupplementare = vecchioDato.tempoDiSostaSupplementare;

            dato.arrivoPubblicato = vecchioDato.arrivoPubblicato == null ? null : (vecchioDato.arrivoPubblicato + scostamento);
            dato.partenzaPubblicata = vecchioDato.partenzaPubblicata == null ? null : (vecchioDato.partenzaPubblicata + scostamento);
            dato.orarioInterpolato = vecchioDato.orarioInterpolato;

            if (vecchioDato.datiPercorsoArco != null) {
                dato.datiPercorsoArco = new DatiPercorsoArco();
                dato.datiPercorsoArco.idArco = vecchioDato.datiPercorsoArco.idArco;
                dato.datiPercorsoArco.passaggio = vecchioDato.datiPercorsoArco.passaggio;
                dato.datiPercorsoArco.tempoPercorrenzaMinimo = vecchioDato.datiPercorsoArco.tempoPercorrenzaMinimo;
                dato.datiPercorsoArco.tempoPercorrenzaAddizionale = vecchioDato.datiPercorsoArco.tempoPercorrenzaAddizionale;
                dato.datiPercorsoArco.tempoPercorrenzaSupplementare = vecchioDato.datiPercorsoArco.tempoPercorrenzaSupplementare;
                dato.datiPercorsoArco.tempoPercorrenzaUlteriore = vecchioDato.datiPercorsoArco.tempoPercorrenzaUlteriore;
                dato.datiPercorsoArco.setVelocitaImpostazione(vecchioDato.datiPercorsoArco.getVelocitaImpostazione());
                dato.datiPercorsoArco.setVelocitaMassima(vecchioDato.datiPercorsoArco.getVelocitaMassima());
                dato.datiPercorsoArco.setServiceCode(vecchioDato.datiPercorsoArco.getServiceCode());
            }
            percorso.add(dato);
        }
        // sostituisciPercorso runs controllaPercorso on the copy. That sets idTreno and shifts the
        // whole route by whole days until the first departure lies in 0 to 86399, so a shift of
        // 86400 on a source already in that range gives the same times as the source.
        sostituisciPercorso(nuovoTreno, percorso);

        // Each change is replayed at its own starting passage. impostaComposizioneCompleta skips
        // any that start at or after the new route's last passage.
        for (IDatiCambioComposizioneTreno dato : listaComposizioni) {
            impostaComposizioneCompleta(nuovoTreno, dato.getComposizione(), dato.getDaPassaggio(), dato.getRango(), dato.getPesoTrailer(),
                    dato.getLunghezzaTrailer(), dato.getPesoTotale(), dato.getLunghezzaTotale(), dato.getVelocitaMassima());
        }
        // getPeriodicita returned copies, so filtering and setting the new idTreno do not affect
        // the source train.
        impostaPeriodicita(nuovoTreno, listaPeriodicita);

        if (!isLocked) {
            scenario.actionGroup.endGroup();
        }

        return nuovoTreno;
    }

    /**
     * Prolunga il percorso del treno singolo aggiungendo un passaggio in coda
     * (o la prima località, se il percorso è vuoto).
     *
     * @param idTreno identificativo del treno da prolungare
     */
    @Override
    public void aggiungiPassaggioFine(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
        // Arc choice for a non-empty route is made in three tries. First, an arc from the last
        // station on the same line as the previous arc that does not go back. Then, any arc from
        // the last station that does not go back. Finally, the arc going back. The new passage is
        // a transit arriving and departing 60 after the last departure. Family trains, a read-only
        // scenario and a scenario with no localities return.
        if (!idTreno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        if (scenario.localities.isEmpty()) {
            return;
        }
        scenario.lockControl.checkTrainAccess(idTreno);

        /*        Lock*/
        boolean isLocked = scenario.actionGroup.isGroupOpen();
        if (!isLocked) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(idTreno);

        LinkedList<DatiPercorsoLocalita> percorsoTreno;

        percorsoTreno = scenario.trains.get(idTreno).getPercorsoTreno();
        // On an empty route, the locality lock of the starting station is checked before the
        // passage is added.
        if (percorsoTreno.isEmpty()) {
            DatiPercorsoLocalita dato = new DatiPercorsoLocalita();
            dato.idTreno = idTreno;
            dato.oraPartenza = 0;
            dato.tipoPassaggio = TipoPassaggio.PARTENZA;
            // si parte dalla prima località disponibile
            dato.idLocalita = scenario.localities.values().iterator().next().idLocalita;
            scenario.lockControl.checkLocalityAccess(dato.idLocalita);
            percorsoTreno.add(dato);
        } else {
            DatiPercorsoLocalita datoPenultimo = null;

            // il penultimo dato serve per non tornare indietro
            if (percorsoTreno.size() > 1) {
                // Present only with two or more passages. It is used to avoid an arc that leads
                // straight back to where the train came from.
                datoPenultimo = percorsoTreno.get(percorsoTreno.size() - 2);
            }

            // percorso in avanti (dalla fine del percorso del treno in essere)
            DatiPercorsoLocalita datoUltimo = percorsoTreno.getLast();

            DatiPercorsoLocalita nuovoDato = new DatiPercorsoLocalita();
            nuovoDato.idTreno = idTreno;

            // si cerca in avanti un arco della stessa linea dell'arco precedente
            if (datoPenultimo != null) {
                // The line of the arc leaving the second-to-last passage. When that arc has no
                // line, the first search is skipped.
                int idArco = datoPenultimo.datiPercorsoArco.idArco;
                Integer idPercorsoLargo = scenario.arcs.get(idArco).idLinea;

                if (idPercorsoLargo != null) {
                    for (DatiArco datiArco : scenario.arcs.values()) {
                        if (datiArco.idLocalitaProvenienza != datoUltimo.idLocalita) {
                            continue;
                        }
                        if (!idPercorsoLargo.equals(datiArco.idLinea)) {
                            continue;
                        }
                        if (datoPenultimo.idLocalita != datiArco.idLocalitaDestinazione) {
                            nuovoDato.idLocalita = datiArco.idLocalitaDestinazione;
                            datoUltimo.datiPercorsoArco = new DatiPercorsoArco();
                            datoUltimo.datiPercorsoArco.idArco = datiArco.idArco;
                            break;
                        }
                    }
                }
            }

            // Still null when the line search found nothing or was skipped.
            if (datoUltimo.datiPercorsoArco == null) {
                Integer idArco = null;

                // individuato un qualsiasi percorso successivo alla località di fine
                for (DatiArco datiArco : scenario.arcs.values()) {
                    if (datiArco.idLocalitaProvenienza != datoUltimo.idLocalita) {
                        continue;
                    }
                    // Arcs back to the previous station are remembered in idArco instead of taken,
                    // so the last such arc in iteration order becomes the fallback.
                    if (datoPenultimo == null || (datiArco.idLocalitaDestinazione != datoPenultimo.idLocalita)) {
                        nuovoDato.idLocalita = datiArco.idLocalitaDestinazione;
                        datoUltimo.datiPercorsoArco = new DatiPercorsoArco();
                        datoUltimo.datiPercorsoArco.idArco = datiArco.idArco;
                        break;
                    } else {
                        idArco = datiArco.idArco;
                    }
                }

                // Used only when no other arc left the last station.
                if (idArco != null) {
                    if (datoUltimo.datiPercorsoArco == null) {  // in mancanza d'altro si torna verso il penultimo
                        nuovoDato.idLocalita = scenario.arcs.get(idArco).idLocalitaDestinazione;
                        datoUltimo.datiPercorsoArco = new DatiPercorsoArco();
                        datoUltimo.datiPercorsoArco.idArco = idArco;
                    }
                }
            }
            // A last passage without a departure, typically an ARRIVO, becomes a transit departing
            // at its arrival so the new arrival can be derived. Example: arrival 36000 and no
            // departure gives departure 36000, and the new passage arrives and departs at 36060.
            if (datoUltimo.oraPartenza == null) {
                datoUltimo.tipoPassaggio = TipoPassaggio.TRANSITO;
                datoUltimo.oraPartenza = datoUltimo.oraArrivo;
            }
            nuovoDato.oraArrivo = datoUltimo.oraPartenza + 60;
            nuovoDato.oraPartenza = nuovoDato.oraArrivo;
            nuovoDato.tipoPassaggio = TipoPassaggio.TRANSITO;
            percorsoTreno.addLast(nuovoDato);

            scenario.lockControl.checkLocalityAccess(datoUltimo.idLocalita);
            scenario.lockControl.checkLocalityAccess(nuovoDato.idLocalita);

            {   // ricollegamento della corrispondenza
                DatiTrenoCorrispondente corrispondenza;

                // datoUltimo still carries the old last passage number here, so the connection at
                // the former end of the route gets its locality reassigned.
                corrispondenza = scenario.connectionService.getCorrispondenzaDi(idTreno, datoUltimo.passaggio);
                if (corrispondenza != null) {
                    scenario.connectionService.assegnaLocalita(corrispondenza.getIDCorrispondenza(), idTreno);
                }
            }
        }
        scenario.editedTrains.add(idTreno);
        scenario.selectedTrains.add(idTreno);
        // controllaPercorso then renumbers and, for a non-border end station, turns the new last
        // passage into an ARRIVO without departure. The former last passage becomes an
        // intermediate transit.
        controllaPercorso(idTreno, percorsoTreno);

        scenario.trainCache.refreshTrainOrFamily(idTreno, null);

        if (!isLocked) {
            scenario.actionGroup.endGroup();
        }
    }

    @Override
    public void aggiungiPassaggioInizio(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
        // Prepends one passage to a single train. An empty route with no localities ends any group
        // this call opened and returns. An empty route otherwise gets a departure at time 0 from
        // the first locality. A non-empty route gets a transit from the origin of the first arc,
        // in arcs.values() order, that ends at the first station, departing 60 before the first
        // arrival. Number and composition changes are then moved by the number of passages added.
        if (!idTreno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        scenario.lockControl.checkTrainAccess(idTreno);

        boolean isLocked = scenario.actionGroup.isGroupOpen();
        if (!isLocked) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(idTreno);

        LinkedList<DatiPercorsoLocalita> percorsoTreno;

        percorsoTreno = scenario.trains.get(idTreno).getPercorsoTreno();
        // The size before the edit. The difference after controllaPercorso counts the passages
        // actually added, which can differ from one if the check also dropped passages.
        int passaggi = percorsoTreno.size();    // dimensione antica della lista

        if (percorsoTreno.isEmpty()) {
            if (scenario.localities.isEmpty()) {
                if (!isLocked) {
                    scenario.actionGroup.endGroup();
                }
                return;
            }
            DatiPercorsoLocalita dato = new DatiPercorsoLocalita();
            dato.oraPartenza = 0;
            dato.tipoPassaggio = TipoPassaggio.PARTENZA;
            // si parte dalla prima località disponibile
            dato.idLocalita = scenario.localities.values().iterator().next().idLocalita;
            scenario.lockControl.checkLocalityAccess(dato.idLocalita);
            percorsoTreno.add(dato);
        } else {
            boolean trovatoArco;

            // percorso all'indietro (partendo dall'inizio del percorso del treno in essere)
            DatiPercorsoLocalita datoPrimo = percorsoTreno.getFirst();
            DatiPercorsoLocalita dato = new DatiPercorsoLocalita();

            trovatoArco = false;
            for (DatiArco datiArco : scenario.arcs.values()) {
                if (trovatoArco) {
                    break;
                }
                if (datiArco.idLocalitaDestinazione == datoPrimo.idLocalita) {
                    dato.idLocalita = datiArco.idLocalitaProvenienza;
                    dato.datiPercorsoArco = new DatiPercorsoArco();
                    dato.datiPercorsoArco.idArco = datiArco.idArco;
                    trovatoArco = true;
                }
            }
            // A first passage with no arrival, typically a PARTENZA, becomes a transit arriving at
            // its departure so the new departure can be derived. Example: departure 36000 gives
            // arrival 36000, and the new passage departs at 35940.
            if (datoPrimo.oraArrivo == null) {
                datoPrimo.tipoPassaggio = TipoPassaggio.TRANSITO;
                datoPrimo.oraArrivo = datoPrimo.oraPartenza;
            }
            // When no arc ends at the first station, the new passage has no arc and keeps the
            // locality it was built with.
            dato.oraPartenza = datoPrimo.oraArrivo - 60;
            dato.tipoPassaggio = TipoPassaggio.TRANSITO;
            percorsoTreno.addFirst(dato);

            scenario.lockControl.checkLocalityAccess(datoPrimo.idLocalita);
            scenario.lockControl.checkLocalityAccess(dato.idLocalita);

            {   // ricollegamento della corrispondenza
                DatiTrenoCorrispondente corrispondenza;

                // After prepending, the connection looked up at passage 1 is the one whose
                // locality is reassigned.
                corrispondenza = scenario.connectionService.getCorrispondenzaDi(idTreno, 1);
                if (corrispondenza != null) {
                    scenario.connectionService.assegnaLocalita(corrispondenza.getIDCorrispondenza(), idTreno);
                }
            }
        }
        scenario.editedTrains.add(idTreno);
        scenario.selectedTrains.add(idTreno);
        controllaPercorso(idTreno, percorsoTreno);

        DatiTrenoSingolo trenoSingolo = ((DatiTrenoSingolo) scenario.trains.get(idTreno));
        // Example: four passages with one prepended and kept gives 1, so a number change from
        // passage 3 moves to 4. Changes from passage 1 stay, so the first number now also covers
        // the new passage.
        int differenziaPassaggi = percorsoTreno.size() - passaggi;

        // i cambi numero successivi al primo passaggio si spostano del numero
        // di passaggi aggiunti in testa al percorso
        if (trenoSingolo.cambiNumero.size() > 1 && passaggi > 1) {
            for (DatiCambioNumero datoCambioNumero : trenoSingolo.cambiNumero) {
                if (datoCambioNumero.daPassaggio > 1) {
                    datoCambioNumero.daPassaggio += differenziaPassaggi;
                }
            }
        }

        // Composition changes move by the same difference as the number changes.
        trenoSingolo.shiftCambiComposizioneTreno(differenziaPassaggi);
        scenario.trainCache.refreshTrainOrFamily(idTreno, null);

        if (!isLocked) {
            scenario.actionGroup.endGroup();
        }
    }
    
	/**
	 * Extends a single train along the line of the arc leaving its second-to-last passage.
	 * Passages are added until the line ends, turns back or reaches a station already on the
	 * route. The method works on a copy of the route list whose passage objects are the train's
	 * own, runs controllaPercorso on it and then sets it as the route. Routes under two passages,
	 * or whose second-to-last arc has no line, return unchanged.
	 */
	@Override
	public void aggiungiPassaggioLinea(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
		if (!idTreno.isTrenoSingolo() || !scenario.isScenarioEditable())
			return;
		LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<DatiPercorsoLocalita>(getPercorsoTreno(idTreno));
		if (percorso.size() < 2)
			return;
		if (scenario.localities.isEmpty())
			return;
		scenario.lockControl.checkTrainAccess(idTreno);
		DatiPercorsoLocalita prev = null;
		if (percorso.size()>1) prev = percorso.get(percorso.size()-2);
		DatiPercorsoLocalita last = percorso.getLast();
		if (prev == null || prev.datiPercorsoArco == null)
			return;
		// idRete is the line of that arc; only arcs on the same line are followed.
		Integer idRete = scenario.arcs.get(prev.datiPercorsoArco.idArco).idLinea;
		if (idRete == null)
			return;
		scenario.lockControl.checkLocalityAccess(last.idLocalita);
		boolean lock = scenario.actionGroup.isGroupOpen();
		if (!lock)
			scenario.actionGroup.beginGroup();
		scenario.actionGroup.recordSingleTrain(idTreno);
		// inizio ends at 1 after a round that found an arc on the line not leading back to the
		// previous station. The loop continues only in that case.
		int inizio = 1;
		//cerchiamo un arco uscente
		while (inizio == 1) {
			inizio = 0;
			DatiPercorsoLocalita next = new DatiPercorsoLocalita();
			// The loop condition stops the scan as soon as last has an arc. An arc back to prev is
			// counted and then uncounted, leaving inizio at 0 if it is the only match. Example:
			// route A, B on line L, with arcs B→C and C→D on L. The first round appends C, the
			// second appends D, and the third finds nothing and stops.
			for (Iterator<DatiArco> iter = scenario.arcs.values().iterator(); iter.hasNext() && last.datiPercorsoArco == null;) {
				DatiArco a = iter.next();
				if (a.idLocalitaProvenienza == last.idLocalita && Objects.equals(a.idLinea, idRete)) {
					inizio++;
					if (a.idLocalitaDestinazione != prev.idLocalita) {
						next.idLocalita = a.idLocalitaDestinazione;
						last.datiPercorsoArco = new DatiPercorsoArco();
						last.datiPercorsoArco.idArco = a.idArco;
					} else {
						inizio--;
					}
				}
			}
			// Every round appends a passage 60 after the last departure, or after the last arrival
			// if there is no departure. This includes the round that found no arc, whose passage
			// keeps the locality it was built with.
			next.oraArrivo = (last.oraPartenza == null ? last.oraArrivo : last.oraPartenza) + 60;
			next.oraPartenza = next.oraArrivo;
			next.tipoPassaggio = TipoPassaggio.TRANSITO;
			scenario.lockControl.checkLocalityAccess(next.idLocalita);
			// Reaching a station already on the route still appends it but ends the loop, so a
			// circular line is followed once round.
			for (DatiPercorsoLocalita p : percorso)
				if (Objects.equals(p.idLocalita, next.idLocalita))
					inizio = 0;
			percorso.addLast(next);
			prev = last;
			last = next;
		}
		controllaPercorso(idTreno, percorso);
		// last is the final appended passage, and its number here is the one controllaPercorso
		// gave it.
		DatiTrenoCorrispondente c = scenario.connectionService.getCorrispondenzaDi(idTreno, last.passaggio);
		if (c != null)
			scenario.connectionService.assegnaLocalita(c.getIDCorrispondenza(), idTreno);
		((DatiTrenoSingolo)scenario.trains.get(idTreno)).setPercorso(percorso);
		scenario.editedTrains.add(idTreno);
		scenario.selectedTrains.add(idTreno);
		scenario.trainCache.refreshTrainOrFamily(idTreno, null);
		if (!lock)
			scenario.actionGroup.endGroup();
	}

	/**
	 * Rimuove il primo passaggio del treno.
	 * @param idTreno il numero del treno
	 * @throws ErroreFamigliaNonValida 
	 */
	@Override
	public void rimuoviPrimoPassaggio(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
		// The passage that becomes first loses its published arrival. After controllaPercorso,
		// number changes and composition changes move back by the total number of passages
		// removed, and the connection at the new passage 1 gets its locality reassigned. Family
		// trains, a read-only scenario and an empty route return.
		if (!idTreno.isTrenoSingolo() || !scenario.isScenarioEditable())
			return;
		LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
		if (percorso.isEmpty())
			return;
		scenario.lockControl.checkTrainAccess(idTreno);
		// Both the removed station and the one that becomes first are lock-checked before anything
		// changes.
		scenario.lockControl.checkLocalityAccess(percorso.getFirst().idLocalita);
		if (percorso.size() > 1) {
			scenario.lockControl.checkLocalityAccess(percorso.get(1).idLocalita);
			percorso.get(1).arrivoPubblicato = null;
		}
		boolean lock = scenario.actionGroup.isGroupOpen();
		if (!lock)
			scenario.actionGroup.beginGroup();
		scenario.actionGroup.recordSingleTrain(idTreno);
		int oldSize = percorso.size();
		percorso.removeFirst();
		scenario.editedTrains.add(idTreno);
		scenario.selectedTrains.add(idTreno);
		controllaPercorso(idTreno, percorso);
		DatiTrenoSingolo treno = (DatiTrenoSingolo)scenario.trains.get(idTreno);
		// Counts the removed passage plus any that controllaPercorso dropped.
		int deltaPass = oldSize - percorso.size();
		// Changes starting above deltaPass move back, while the first one, at 1, stays. When the
		// second one then starts at 1 or earlier, it replaces the first. Example: 1:"X" and 2:"Y"
		// with one passage removed gives 1:"X", 1:"Y"; then X is dropped and Y starts at 1.
		if (treno.cambiNumero.size()>1) {
			for (DatiCambioNumero cambio : treno.cambiNumero) {
				if (cambio.daPassaggio > deltaPass)
					cambio.daPassaggio -= deltaPass;
			}
			if (treno.cambiNumero.get(1).daPassaggio <= 1) {
				treno.cambiNumero.removeFirst();
				treno.cambiNumero.getFirst().daPassaggio = 1;
			}
		}
		treno.shiftCambiComposizioneTreno(-deltaPass);
		DatiTrenoCorrispondente c = scenario.connectionService.getCorrispondenzaDi(idTreno, 1);
		if (c != null)
			scenario.connectionService.assegnaLocalita(c.getIDCorrispondenza(), idTreno);
		scenario.trainCache.refreshTrainOrFamily(idTreno, null);
		if (!lock)
			scenario.actionGroup.endGroup();
	}

	/**
	 * Rimuove l'ultimo passaggio del treno.
	 * @param idTreno il numero del treno
	 * @throws ErroreFamigliaNonValida 
	 */
	@Override
	public void rimuoviUltimoPassaggio(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
		// The passage that becomes last loses its published departure. pass keeps the removed
		// passage's number for the connection lookup after removal. Number changes starting beyond
		// the new route size are dropped. Example: with five passages and changes at 1 and 5, the
		// change at 5 goes.
		int pass;
		if (!idTreno.isTrenoSingolo() || !scenario.isScenarioEditable())
			return;
		LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
		if (percorso.isEmpty())
			return;
		scenario.lockControl.checkTrainAccess(idTreno);
		scenario.lockControl.checkLocalityAccess(percorso.getLast().idLocalita);
		if (percorso.size() > 1) {
			scenario.lockControl.checkLocalityAccess(percorso.get(percorso.size()-2).idLocalita);
			percorso.get(percorso.size()-2).partenzaPubblicata = null;
		}
		boolean lock = scenario.actionGroup.isGroupOpen();
		if (!lock)
			scenario.actionGroup.beginGroup();
		scenario.actionGroup.recordSingleTrain(idTreno);
		pass = percorso.removeLast().passaggio;
		scenario.editedTrains.add(idTreno);
		scenario.selectedTrains.add(idTreno);
		controllaPercorso(idTreno, percorso);
		DatiTrenoSingolo treno = (DatiTrenoSingolo)scenario.trains.get(idTreno);
		if (treno.cambiNumero.size()>1) {
			for (Iterator<DatiCambioNumero> iterator = treno.cambiNumero.iterator(); iterator.hasNext();) {
				DatiCambioNumero cambio = iterator.next();
				if (cambio.daPassaggio > percorso.size())
					iterator.remove();
			}
		}
		DatiTrenoCorrispondente c = scenario.connectionService.getCorrispondenzaDi(idTreno, pass);
		if (c != null)
			scenario.connectionService.assegnaLocalita(c.getIDCorrispondenza(), idTreno);
		scenario.trainCache.refreshTrainOrFamily(idTreno, null);
		if (!lock)
			scenario.actionGroup.endGroup();
	}

	/**
	 * Sostituisce un percorso ad un treno. Il percorso viene prima controllato
	 * (vedi controllaPercorso).
	 * 
	 * @param idTreno   il numero identificativo del treno
	 * @param percorso il nuovo percorso del treno
	 * @throws ErroreFamigliaNonValida 
	 */
	@Override
	public void sostituisciPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso) throws ErroreFamigliaNonValida {
		// controllaPercorso runs on the caller's list before the lock checks, so the list is
		// cleaned even if the call ends there; a list that is empty afterwards replaces nothing.
		// Every station of both the old and the new route is lock-checked. The train's existing
		// list object is cleared and refilled, not swapped, so holders of that list see the new
		// passages. Every connection of the train then has its locality reassigned.
		if (!idTreno.isTrenoSingolo() || !scenario.isScenarioEditable())
			return;
		if (percorso == null)
			return;
		controllaPercorso(idTreno, percorso);
		if (percorso.isEmpty())
			return;
		scenario.lockControl.checkTrainAccess(idTreno);
		LinkedList<DatiPercorsoLocalita> oldPath = scenario.trains.get(idTreno).getPercorsoTreno();
		for (DatiPercorsoLocalita l : oldPath)
			scenario.lockControl.checkLocalityAccess(l.idLocalita);
		for (DatiPercorsoLocalita l : percorso)
			scenario.lockControl.checkLocalityAccess(l.idLocalita);
		boolean lock = scenario.actionGroup.isGroupOpen();
		if (!lock)
			scenario.actionGroup.beginGroup();
		scenario.actionGroup.recordSingleTrain(idTreno);
		oldPath.clear();
		oldPath.addAll(percorso);
		for (DatiTrenoCorrispondente c : scenario.connectionService.getCorrispondenzeDi(idTreno))
			scenario.connectionService.assegnaLocalita(c.getIDCorrispondenza(), idTreno);
		resetCalcoloRTC(idTreno);
		scenario.editedTrains.add(idTreno);
		scenario.selectedTrains.add(idTreno);
		scenario.trainCache.refreshTrainOrFamily(idTreno, null);
		if (!lock)
			scenario.actionGroup.endGroup();
	}

	/**
	 * Controlla un percorso. Elimina i passaggi interpolati in testa e in coda.
	 * Elimina i passaggi a cui mancano sia l'ora di arrivo sia l'ora di partenza.
	 * Numera in modo crescente i passaggi. Elimina collegamenti inesistenti.
	 * Elimina le localita' sconosciute nella struttura dell'infrastruttura.
	 * 
	 * @param percorso il percorso del treno
	 */
	@Override
	public void controllaPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso) {
		// Console variant: messages go to System.out through the BiConsumer overload.
		controllaPercorso(idTreno, percorso, System.out::println);
	}

	@Override
	public void controllaPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso, Consumer<? super String> logger) {
		// Joins the message and the locality id. Example output: "Arco mancante al passaggio 3 @
		// 42".
		controllaPercorso(idTreno, percorso, (s, localita) -> logger.accept(s + " @ " + localita));
	}

	/**
	 * Normalises a route in place, and later steps depend on earlier ones. It drops interpolated
	 * passages at both ends. It sets idTreno, copies a missing time from the other one, and drops
	 * passages with no time or an unknown locality. It fits arcs between neighbours, dropping
	 * passages that cannot be joined, then clears the last arc and renumbers from 1. Routes of two
	 * or more passages then get end types, intermediate transits, day normalisation, increasing
	 * times, capped gaps, default platforms and copied speeds on interpolated arcs.
	 */
	@Override
	public void controllaPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso, BiConsumer<? super String, Integer> logger) {
		if (percorso.isEmpty())
			return;
		DatiPercorsoLocalita localita;
		// Repeats while the head is interpolated. A route made only of interpolated passages
		// empties, and getFirst then throws NoSuchElementException from LinkedList.
		do {
			localita = percorso.getFirst();
			if (localita.orarioInterpolato) {
				logger.accept("Passaggio interpolato in testa", localita.idLocalita);
				percorso.removeFirst();
			}
		} while (localita.orarioInterpolato);
		do {
			localita = percorso.getLast();
			if (localita.orarioInterpolato) {
				logger.accept("Passaggio interpolato in coda", localita.idLocalita);
				percorso.removeLast();
			}
		} while (localita.orarioInterpolato);
		int i = 1;
		for (Iterator<DatiPercorsoLocalita> iter = percorso.iterator(); iter.hasNext();) {
			localita = iter.next();
			localita.idTreno = idTreno;
			if (localita.datiPercorsoArco != null)
				localita.datiPercorsoArco.idTreno = idTreno;
			// True for every passage when the route has two or more passages. It is false only for
			// a lone passage, which keeps its missing times as they are.
			if (i > 1 || i < percorso.size()) {
				if (localita.oraArrivo == null && localita.oraPartenza == null) {
					logger.accept("Ora di arrivo o ora di partenza mancante al passaggio " + i, localita.idLocalita);
					iter.remove();
				} else {
					if (localita.oraArrivo == null)
						localita.oraArrivo = localita.oraPartenza;
					if (localita.oraPartenza == null)
						localita.oraPartenza = localita.oraArrivo;
				}
			}
			// A passage removed just above has both times null, so this condition cannot remove it
			// a second time.
			if (!scenario.localities.containsKey(localita.idLocalita) &&
					(localita.oraArrivo != null || localita.oraPartenza != null)) {
				logger.accept("Località sconosciuta al passaggio " + i, localita.idLocalita);
				iter.remove();
			}
			i++;
		}
		DatiPercorsoLocalita prec = null;
		i = 1;
		for (Iterator<DatiPercorsoLocalita> iter = percorso.iterator(); iter.hasNext();) {
			localita = iter.next();
			if (prec != null) {
				// A passage with no arc, or with arc id 0, gets the arc from its station to the
				// next one, the last match in arcs.values() order winning. With no such arc, the
				// next passage is dropped and prec stays, so the passage after it is tried against
				// the same prec.
				if (prec.datiPercorsoArco == null || prec.datiPercorsoArco.idArco == 0) {
					prec.datiPercorsoArco = new DatiPercorsoArco();
					for (DatiArco arco : scenario.arcs.values()) {
						if (arco.idLocalitaProvenienza == prec.idLocalita && arco.idLocalitaDestinazione == localita.idLocalita) {
							prec.datiPercorsoArco.idArco = arco.idArco;
						}
					}
					if (prec.datiPercorsoArco.idArco <= 0) {
						prec.datiPercorsoArco = null;
						logger.accept("Arco mancante al passaggio " + i, localita.idLocalita);
						localita = null;
						iter.remove();
					}
				} else {
					// An existing arc must join prec to this station. Otherwise a replacement is
					// searched for; if none exists, this passage is dropped and prec's original
					// arc id is restored.
					DatiArco arco = scenario.arcs.get(prec.datiPercorsoArco.idArco);
					if (arco.idLocalitaProvenienza != prec.idLocalita || arco.idLocalitaDestinazione != localita.idLocalita) {
						int idArco = prec.datiPercorsoArco.idArco;
						prec.datiPercorsoArco.idArco = 0;
						for (DatiArco arco1 : scenario.arcs.values()) {
							if (arco1.idLocalitaProvenienza == prec.idLocalita && arco1.idLocalitaDestinazione == localita.idLocalita)
								prec.datiPercorsoArco.idArco = arco1.idArco;
						}
						if (prec.datiPercorsoArco.idArco <= 0) {
							logger.accept("Arco sconosciuto al passaggio " + i, localita.idLocalita);
							localita = null;
							iter.remove();
							prec.datiPercorsoArco.idArco = idArco;
						}
					}
				}
			}
			if (localita != null)
				prec = localita;
			i++;
		}
		// The final passage never keeps an arc, so other code can treat the presence of an arc as
		// "not the last passage".
		if (!percorso.isEmpty())
			percorso.getLast().datiPercorsoArco = null;
		// Numbering restarts at 1 for passages and their arcs, so passage n sits at list index
		// n-1, as the index-based lookups in this class expect.
		i = 1;
		for (DatiPercorsoLocalita l : percorso) {
			l.passaggio = i;
			if (l.datiPercorsoArco != null)
				l.datiPercorsoArco.passaggio = i;
			i++;
		}
		final int LAST = i - 1;
		if (percorso.size() > 1) {
			DatiPercorsoLocalita last = percorso.getLast();
			// Non-border end stations get fixed types: the last passage becomes an ARRIVO without
			// departure, and the first a PARTENZA without arrival. Border stations
			// (stazioneDiConfine) keep both times and their type.
			if (!scenario.localities.get(last.idLocalita).stazioneDiConfine) {
				last.oraPartenza = null;
				last.tipoPassaggio = TipoPassaggio.ARRIVO;
			}
			DatiPercorsoLocalita first = percorso.getFirst();
			if (!scenario.localities.get(first.idLocalita).stazioneDiConfine) {
				first.oraArrivo = null;
				first.tipoPassaggio = TipoPassaggio.PARTENZA;
			}
			// An intermediate passage marked as departure or arrival becomes a transit with a
			// single time. The departure is copied to the arrival when present, otherwise the
			// arrival to the departure.
			for (DatiPercorsoLocalita l : percorso) {
				if (l.passaggio > 1 && l.passaggio < LAST &&
						(l.tipoPassaggio.isPartenza() || l.tipoPassaggio.isArrivo())) {
					l.tipoPassaggio = TipoPassaggio.TRANSITO;
					if (l.oraPartenza == null)
						l.oraPartenza = l.oraArrivo;
					else
						l.oraArrivo = l.oraPartenza;
				}
			}
			// Whole days are added to, or removed from, every time until the first departure lies
			// in 0 to 86399. Example: a first departure of -600 shifts every time by 86400, so it
			// becomes 85800.
			while (percorso.getFirst().oraPartenza < 0) {
				for (DatiPercorsoLocalita l : percorso) {
					if (l.oraArrivo != null)
						l.oraArrivo += 86400;
					if (l.oraPartenza != null)
						l.oraPartenza += 86400;
				}
			}
			while (percorso.getFirst().oraPartenza >= 86400) {
				for (DatiPercorsoLocalita l : percorso) {
					if (l.oraArrivo != null)
						l.oraArrivo -= 86400;
					if (l.oraPartenza != null)
						l.oraPartenza -= 86400;
				}
			}
			{ // controllo se ci sono orari decrescenti e li aggiusto
				int lastPassageTime = -1;
				for (DatiPercorsoLocalita l : percorso) {
					if (!l.tipoPassaggio.isPartenza()) {
						// An arrival equal to the previous departure is moved on by one, and the
						// departure with it. An earlier arrival gets whole days added until it is
						// later. Example: previous departure 86000 and arrival 400 gives 86800; an
						// arrival of 86000 gives 86001.
						while (l.oraArrivo <= lastPassageTime) {
							if (l.oraArrivo == lastPassageTime) {
								l.oraArrivo++;
								if (l.oraPartenza != null)
									l.oraPartenza++;
							} else {
								l.oraArrivo += 86400;
							}
						}
					}
					// For transits and stops, a departure before the arrival gets whole days
					// added. Every passage except an ARRIVO sets the reference time for the next
					// one.
					if (!l.tipoPassaggio.isArrivo()) {
						if (!l.tipoPassaggio.isPartenza()) {
							while (l.oraPartenza < l.oraArrivo)
								l.oraPartenza += 86400;
						}
						lastPassageTime = l.oraPartenza;
					}
				}
			}
			{ // controllo passaggi troppo distanti e li aggiusto
				int DAY = 86400;
				for (DatiPercorsoLocalita l : percorso) {
					if (l.oraArrivo != null
							&& l.oraPartenza != null) {
						if (l.oraPartenza - l.oraArrivo > DAY) {
							// When departure follows arrival by more than a day, departure keeps
							// only its time of day; the shift value used is the day count of
							// the arrival.
							int shift = l.oraArrivo / DAY;
							l.oraPartenza = l.oraPartenza % DAY + shift * DAY;
						}
					}
					// When the next passage arrives more than a day after this departure, it and
					// every later passage move back by whole days. Example: departure 3600 and
					// next arrival 176500 differ by 172900, so delta is 2; the next arrival
					// becomes 3700 and later passages keep their spacing.
					int delta = 0;
					for (DatiPercorsoLocalita l2 : percorso) {
						if (l2.passaggio == l.passaggio + 1) {
							if (l2.oraArrivo - l.oraPartenza > DAY)
								delta = (l2.oraArrivo - l.oraPartenza) / DAY;
						}
						if (delta > 0) {
							if (l2.oraArrivo != null)
								l2.oraArrivo -= delta * DAY;
							if (l2.oraPartenza != null)
								l2.oraPartenza -= delta * DAY;
						}
					}
				}
			}
			for (DatiPercorsoLocalita l : percorso) {
				// Platforms are handled at stations only; a station with no default platforms
				// defined keeps the platform chosen by hand.
				if (scenario.getStationEditor().getBinari(l.idLocalita).isEmpty() && 
						scenario.getStationEditor().getTipoDiLocalita(l.idLocalita).isStazione())
					l.idBinarioPiazzamento = null;
				// At a station whose platform lookup has entries, the platform is overwritten. It
				// becomes the first result for the incoming arc (none at passage 1), the outgoing
				// arc (none at the last) and the passage type, or null when the lookup gives
				// nothing.
				if (scenario.getStationEditor().getTipoDiLocalita(l.idLocalita).isStazione() && scenario.getStationEditor().getPlatformLookup(l.idLocalita).countNonEmpty() > 0) {
					LinkedList<Integer> binari = scenario.getStationEditor().getPlatformLookup(l.idLocalita).getTimes(
							l.passaggio == 1 ? null : percorso.get(l.passaggio - 2).datiPercorsoArco.idArco,
							l.datiPercorsoArco == null ? null : l.datiPercorsoArco.idArco,
							l.tipoPassaggio, false);
					l.idBinarioPiazzamento = binari.isEmpty() ? null : binari.getFirst();
				}
			}
			{
				// Interpolated passages take the set speed and maximum speed of the nearest
				// earlier non-interpolated arc, so a speed edited on a real arc is carried down
				// its interpolated section.
				Integer lastVelocitaArrivo = null;
				for (DatiPercorsoLocalita l : percorso) {
					if (l.datiPercorsoArco != null) {
						if (l.orarioInterpolato) {
							l.datiPercorsoArco.setVelocitaImpostazione(lastVelocitaArrivo);
						} else {
							lastVelocitaArrivo = l.datiPercorsoArco.getVelocitaImpostazione();
						}
					}
				}
				Integer lastVelocitaMassima = null;
				for (DatiPercorsoLocalita l : percorso) {
					if (l.datiPercorsoArco != null) {
						if (l.orarioInterpolato) {
							l.datiPercorsoArco.setVelocitaMassima(lastVelocitaMassima);
						} else {
							lastVelocitaMassima = l.datiPercorsoArco.getVelocitaMassima();
						}
					}
				}
			}
		}
	}

	/**
	 * Ritorna vero se il numero del treno e' stato modificato.
	 * 
	 * @param idTreno              il vecchio numero del treno
	 * @param daPassaggio il passaggio da cui cambiare il numero
	 * @param numeroModificato il nuovo numero del treno
	 * @throws ErroreFamigliaNonValida 
	 */
	@Override
	public boolean verificaNumero(TrenoRiferimento idTreno, int daPassaggio, String numeroModificato)
			throws ErroreFamigliaNonValida {
		// A null train, a family train, a read-only scenario, a passage outside the route and a
		// number containing a comma all throw IllegalArgumentException with a localized message.
		// getIDTrenoDaNumeroGlobMultiplo splits its input on commas, so such a number could not be
		// looked up there. Returns false when the sanitized number belongs to another train.
		// Stations from daPassaggio on are lock-checked before the change.
		if (idTreno == null)
			throw new IllegalArgumentException(scenario.messages.getString("InterfacciaOrario.numeroTrenoInesistente"));
		if (!idTreno.isTrenoSingolo())
			throw new IllegalArgumentException(MessageFormat.format(scenario.messages.getString("InterfacciaOrario.trenoNonSingolo"), numeroModificato));
		if (!scenario.isScenarioEditable())
			throw new IllegalArgumentException(scenario.messages.getString("InterfacciaOrario.scenarioBloccato"));
		LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
		if ((percorso.isEmpty() && daPassaggio != 1) || (!percorso.isEmpty() && (daPassaggio < 1 || daPassaggio > percorso.getLast().passaggio)))
			throw new IllegalArgumentException(MessageFormat.format(scenario.messages.getString("InterfacciaOrario.erroreModificaNumeroTrenoPassaggio"), numeroModificato, daPassaggio));
		if (numeroModificato.lastIndexOf(',')>=0)
			throw new IllegalArgumentException(MessageFormat.format(scenario.messages.getString("InterfacciaOrario.erroreModificaNumeroTrenoPassaggio"), numeroModificato, daPassaggio));

		// The sanitized form is both looked up and stored, so the duplicate test sees exactly what
		// the index will hold.
		String s = scenario.nameValidator.sanitize(numeroModificato);
		TrenoRiferimento index = scenario.trainsByName.get(s);
		if (index != null && !index.equals(idTreno))
			return false;

		scenario.lockControl.checkTrainAccess(idTreno);
		for (DatiPercorsoLocalita l : percorso) {
			if (l.passaggio >= daPassaggio)
				scenario.lockControl.checkLocalityAccess(l.idLocalita);
		}
		boolean lock = scenario.actionGroup.isGroupOpen();
		if (!lock)
			scenario.actionGroup.beginGroup();
		scenario.actionGroup.recordSingleTrain(idTreno);
		setNumberChange(idTreno, daPassaggio, s);
		scenario.editedTrains.add(idTreno);
		// A duplicate reported at this point prints a message and ends the process with
		// System.exit(0).
		try {
			scenario.trainCache.updateTrainNumbers(idTreno, null);
		} catch (ErroreTrenoNonValido e) {
			System.out.println("Fatal error: train with duplicate number during a rename operation! Closing program.");
			System.exit(0);
		}
		if (!lock)
			scenario.actionGroup.endGroup();
		return true;
	}

    /**
     * Imposta il cambio di numero a partire dal passaggio indicato.
     *
     * @param idTreno identificativo del treno interessato
     * @param daPassaggio indice del passaggio dal quale operare la rinomina
     * @param numero nuovo numero del treno
     */
    private void setNumberChange(TrenoRiferimento idTreno, int daPassaggio, String numero) {
        // On an empty list, one entry from passage 1 is created whatever daPassaggio says. An
        // existing entry at daPassaggio is renamed. Otherwise a new entry is added and the list
        // sorted with DatiCambioNumero's own ordering. Consecutive entries with the same number
        // are then merged. Example: 1:"100" and 5:"200", setting passage 5 to "100", gives 1:"100"
        // and 5:"100", which merge to 1:"100".
        DatiCambioNumero cambio;
        DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(idTreno);

        if (treno.cambiNumero.isEmpty()) {
            cambio = new DatiCambioNumero();
            cambio.daPassaggio = 1;
            cambio.idTreno = idTreno;
            cambio.numero = numero;
            treno.cambiNumero.add(cambio);
        } else {
            boolean trovato = false;

            for (DatiCambioNumero c : treno.cambiNumero) {
                if (c.daPassaggio == daPassaggio) {
                    c.numero = numero;
                    trovato = true;
                }
            }

            if (!trovato) {
                cambio = new DatiCambioNumero();
                cambio.daPassaggio = daPassaggio;
                cambio.idTreno = idTreno;
                cambio.numero = numero;
                treno.cambiNumero.add(cambio);
                Collections.sort(treno.cambiNumero);
            }
        }

        // cambiNumero is replaced by a new list, so a list obtained earlier through getCambiNumero
        // no longer reflects the train.
        treno.cambiNumero = removeConsecutiveDuplicates(treno.cambiNumero);

    }

    /**
     * Sets the number of a single train from passage 1, keeping later number changes, or the
     * specific number of a family train. A read-only scenario throws IllegalArgumentException. A
     * null number is refused for single trains; for a family train it removes the specific number,
     * so getNumeroTrenoFamiglia falls back to the computed one. Returns false when another train
     * already holds the sanitized number.
     */
    @Override
    public boolean setNumeroTreno(TrenoRiferimento idTreno, String numero) throws ErroreFamigliaNonValida {
        if (!scenario.isScenarioEditable()) {
            throw new IllegalArgumentException();
        }

        if (numero == null) {
            if (idTreno.isTrenoSingolo()) {
                throw new IllegalArgumentException();
            } else {
                // rimuove un numero di famiglia 
                scenario.lockControl.checkTrainAccess(idTreno);
                boolean lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                if (!lockGiaAggiornato) {
                    scenario.actionGroup.beginGroup();
                }
                DatiTrenoFamiglia fam = (DatiTrenoFamiglia) scenario.trains.get(idTreno);

                scenario.actionGroup.recordFamily(fam.idFamiglia);
                fam.numeroTreno = null;
                scenario.editedServiceIds.add(fam.idFamiglia);
                try {
                    scenario.trainCache.updateTrainNumbers(null, fam.idFamiglia);

                } catch (ErroreTrenoNonValido ex) {
                    System.out.println("Errore irreversibile: famiglia con nome duplicato durante un rinomina");
                    System.exit(0);
                }

                if (!lockGiaAggiornato) {
                    scenario.actionGroup.endGroup();
                }

                return true;
            }
        }
        numero = scenario.nameValidator.sanitize(numero);
        // numero univoco per un treno singolo e per una famiglia
        TrenoRiferimento temp = scenario.trainsByName.get(numero);

        // Ownership is compared by getIDTreno, so a different reference with the same train id
        // counts as the same train; verificaNumero uses equals instead.
        if (temp != null && temp.getIDTreno() != idTreno.getIDTreno()) {
            // il numero appartiene già a un altro treno
            return false;
        } else {
            boolean lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
            if (!lockGiaAggiornato) {
                scenario.actionGroup.beginGroup();
            }
            if (idTreno.isTrenoSingolo()) {
                scenario.lockControl.checkTrainAccess(idTreno);
                // treno singolo
                scenario.actionGroup.recordSingleTrain(idTreno);
                setNumberChange(idTreno, 1, numero);
                scenario.editedTrains.add(idTreno);
                try {
                    scenario.trainCache.updateTrainNumbers(idTreno, null);
                } catch (ErroreTrenoNonValido ex) {
                    System.out.println("Errore irreversibile: treno con nome duplicato durante un rinomina");
                    System.exit(0);
                }

            } else {
                // treno di una famiglia
                scenario.lockControl.checkFamilyAccess(idTreno.getIDFamiglia());
                // Family trains store the number on their DatiTrenoFamiglia, and the number index
                // is rebuilt for the whole family.
                DatiTrenoFamiglia fam = (DatiTrenoFamiglia) scenario.trains.get(idTreno);
                scenario.actionGroup.recordFamily(fam.idFamiglia);
                fam.numeroTreno = numero;
                scenario.editedServiceIds.add(fam.idFamiglia);

                try {
                    scenario.trainCache.updateTrainNumbers(null, fam.idFamiglia);

                } catch (ErroreTrenoNonValido ex) {
                    System.out.println("Errore irreversibile: treno di una famiglia con nome duplicato durante un rinomina");
                    System.exit(0);
                }
            }
            if (!lockGiaAggiornato) {
                scenario.actionGroup.endGroup();
            }
            return true;
        }
    }

    /**
     * Returns false for a null or unknown train and true after storing. Single trains need train
     * access and are marked in editedTrains; family trains need family access and mark the family.
     * The colour is stored on the train's own data in both cases.
     */
    @Override
    public boolean impostaColore(TrenoRiferimento idTreno, Color c) throws ErroreFamigliaNonValida {
        if ((idTreno != null) && scenario.trains.containsKey(idTreno)) {
            boolean lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
            if (!lockGiaAggiornato) {
                scenario.actionGroup.beginGroup();
            }
            if (idTreno.isTrenoSingolo()) {
                scenario.lockControl.checkTrainAccess(idTreno);
                scenario.actionGroup.recordSingleTrain(idTreno);
                scenario.editedTrains.add(idTreno);
            } else {
                scenario.lockControl.checkFamilyAccess(idTreno.getIDFamiglia());
                DatiTrenoFamiglia fam = (DatiTrenoFamiglia) scenario.trains.get(idTreno);
                scenario.actionGroup.recordFamily(fam.idFamiglia);
                scenario.editedServiceIds.add(fam.idFamiglia);

            }
            // Written after the record call in either branch, so the group holds the train or
            // family before its colour changes.
            scenario.trains.get(idTreno).setColor(c);
            if (!lockGiaAggiornato) {
                scenario.actionGroup.endGroup();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the number change starting at daPassaggio from a single train; null, family and
     * read-only cases throw IllegalArgumentException. A train with only one number keeps it, and
     * nothing is removed or recorded.
     */
    @Override
    public void rimuoviCambioNumero(TrenoRiferimento idTreno, int daPassaggio) throws ErroreFamigliaNonValida {
        if (idTreno == null) {
            throw new IllegalArgumentException("Train number does not exist");
        }
        if (!idTreno.isTrenoSingolo()) {
            throw new IllegalArgumentException("Train " + getNumeroTreno(idTreno) + " is not a single train");
        }
        if (!scenario.isScenarioEditable()) {
            throw new IllegalArgumentException("Scenario is not editable");
        } else {
            scenario.lockControl.checkTrainAccess(idTreno);

            DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(idTreno);
            // controlla se il treno ha punti di rottura della rinomina (ha più di un numero)
            if (treno.cambiNumero.size() > 1) {
                boolean lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                if (!lockGiaAggiornato) {
                    scenario.actionGroup.beginGroup();
                }
                // si acquisisce il lock sul treno in quanto si sta eliminando un progressivo
                scenario.actionGroup.recordSingleTrain(idTreno);
                // cerca il progressivo assegnato al passaggio e lo elimina
                Iterator<DatiCambioNumero> it = treno.cambiNumero.iterator();
                // Every entry at daPassaggio is removed; then whatever is first is moved to
                // passage 1, so removing the entry at 1 extends the next number back to the start.
                // Example: 1:"A" and 4:"B", removing 1, gives 1:"B". A passage with no entry
                // leaves the list as it was, but the train is still recorded and marked edited.
                while (it.hasNext()) {
                    DatiCambioNumero p = it.next();
                    if (p.daPassaggio == daPassaggio) {
                        it.remove();
                    }
                }
                // imposta il primo progressivo assegnato al primo passaggio
                treno.cambiNumero.getFirst().daPassaggio = 1;
                // rimuove i progressivi consecutivi duplicati rimasti dopo l'eliminazione
                treno.cambiNumero = removeConsecutiveDuplicates(treno.cambiNumero);

                scenario.editedTrains.add(idTreno);

                try {

                    scenario.trainCache.updateTrainNumbers(idTreno, null);

                } catch (ErroreTrenoNonValido ex) {
                    System.out.println("Errore irreversibile: errore numero duplicato durante un'eliminazione di cambio numero");
                    System.exit(0);

                }

                if (!lockGiaAggiornato) {
                    scenario.actionGroup.endGroup();
                }
            }
        }
    }

    /**
     * Rimuove i progressivi consecutivi duplicati nella lista dei progressivi per il
     * treno singolo
     *
     * @param original lista originale con i progressivi
     * @return la lista di input senza progressivi consecutivi duplicati
     */
    private LinkedList<DatiCambioNumero> removeConsecutiveDuplicates(List<DatiCambioNumero> original) {
        // Keeps the first of each run of equal numbers, compared with equals; repeats that are not
        // adjacent stay. Example: A, A, B, A gives A, B, A. Each numero must be non-null. Returns
        // a new list and leaves original untouched.
        LinkedList<DatiCambioNumero> filtered = new LinkedList<DatiCambioNumero>();
        String lastNumber = "";

        for (DatiCambioNumero curr : original) {
            if (!curr.numero.equals(lastNumber)) {
                filtered.add(curr);
                lastNumber = curr.numero;
            }
        }
        return filtered;
    }

    /**
     * Exact lookup after trimming. Unlike the setters, the number is not passed through
     * nameValidator.sanitize.
     */
    @Override
    public TrenoRiferimento getTrainByNumber(String number) {
        if (number == null) {
            return null;
        } else {
            return scenario.trainsByName.get(number.trim());
        }
    }

    /**
     * Without * or ? the number is looked up exactly, giving an empty or one-element set.
     * Otherwise the glob is compiled by GlobPatterns and each registered number must match it
     * whole. A TreeMap orders results by number as text, so "10" comes before "9".
     */
    @Override
    public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String numeroTreno) {
        if (!numeroTreno.contains("*") && !numeroTreno.contains("?")) {
            //se non è un glob pattern esco subito
            TrenoRiferimento t = scenario.trainsByName.get(numeroTreno);
            if (t == null) {
                return Collections.emptySet();
            } else {
                return Collections.singleton(t);
            }
        }

        Pattern re = GlobPatterns.compilePattern(numeroTreno);
        //dopo ordiniamo i treni in base al loro numero
        TreeMap<String, TrenoRiferimento> result = new TreeMap<>();
        for (Map.Entry<String, TrenoRiferimento> e : scenario.trainsByName.entrySet()) {
            String key = e.getKey();
            //controllo che il pattern inserito come numeroTreno sia rispettato
            if (re.matcher(key).matches()) {
                //aggiungo il treno alla lista
                result.put(key, e.getValue());
            }
        }

        //ritorno i treni, deve essere una LinkedHashSet perché vogliamo mantenere
        //l'ordine dato precedentemente
        return new LinkedHashSet<TrenoRiferimento>(result.values());
    }

    /**
     * Ritorna una collection contenente la lista di tutti i treni contenuti nel
     * pattern multiplo
     *
     * @param pattern è una stringa dove ogni treno singolo è separato da una
     * virgola o da un ritorno a capo
     * @param treniNonTrovati riceve un messaggio per ogni elemento senza treni corrispondenti
     * @return La lista dei treni che rispettano il pattern
     */
    @Override
    public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String pattern, Consumer<? super String> treniNonTrovati) {
        // A blank pattern returns every train from getTreniModificati of scenario.trainEditor.
        // Otherwise the pattern is split on line breaks and commas, and each element keeps its
        // position. Exact numbers are looked up at once, and globs are matched afterwards against
        // every registered number. Results follow the order of the elements; a train found by two
        // elements appears once, at its first position.
        if (pattern.trim().isEmpty()) {
            return new HashSet<>(scenario.trainEditor.getTreniModificati());
        }
        //sostituisco tutti i ritorni a capo con le virgole
        String divisi[] = pattern.replaceAll("[\\r\\n]+", ",").split(",");
        Map<Integer, Pattern> daControllare = new TreeMap<>();
        // A TreeMultimap keyed by element position; within one position it orders trains by their
        // natural ordering.
        Multimap<Integer, TrenoRiferimento> result = TreeMultimap.create();
        for (int i = 0; i < divisi.length; i++) {
            String numero = divisi[i].trim();
            if (!numero.contains("*") && !numero.contains("?")) {
                //se non è un glob pattern controllo subito
                TrenoRiferimento t = scenario.trainsByName.get(numero);
                if (t != null) {
                    result.put(i, t);
                }
            } else {
                //è un glob pattern devo controllarlo sotto
                daControllare.put(i, GlobPatterns.compilePattern(numero));
            }
        }
        //i glob pattern sono presenti, devo andare a controllare tutti i
        //treni registrati
        if (!daControllare.isEmpty()) {
            // Each registered number is given to the first pattern, by position, that matches it,
            // so a number matching several globs counts only for the earliest.
            for (Map.Entry<String, TrenoRiferimento> e : scenario.trainsByName.entrySet()) {
                String key = e.getKey();
                //controllo che rispetti uno dei pattern
                for (Map.Entry<Integer, Pattern> p : daControllare.entrySet()) {
                    if (p.getValue().matcher(key).matches()) {
                        //aggiungo il treno alla lista, alla posizione corretta
                        result.put(p.getKey(), e.getValue());
                        //una volta aggiunto finisco il ciclo
                        break;
                    }
                }
            }
        }

        // The message quotes the element as written, before trimming.
        for (int i = 0; i <
                divisi.length; i++) {
            if (result.get(i).isEmpty()) {
                treniNonTrovati.accept("No trains found for " + divisi[i]);
            }

        }

        //ritorno i treni, deve essere una LinkedHashSet perché vogliamo mantenere
        //l'ordine dato precedentemente
        return new LinkedHashSet<TrenoRiferimento>(result.values());
    }

    @Override
    public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String pattern) {
        // Same lookup, with not-found messages discarded.
        return getIDTrenoDaNumeroGlobMultiplo(pattern, t -> {
        });
    }

    /**
     * Moves one passage of a single train to another locality. Null, family, read-only, an unknown
     * locality or a passage outside the route throw IllegalArgumentException; the same locality
     * returns true. A one-passage route accepts any locality. Otherwise the new locality must be
     * reachable by an arc from the previous station (any locality at passage 1) and must have an
     * arc into the next station (any if it is last); if not, the method returns false.
     */
    @Override
    public boolean setLocalita(TrenoRiferimento treno, int numeroPassaggio, int idLocalita) throws ErroreFamigliaNonValida {
        if ((treno != null) && (treno.isTrenoSingolo()) && (scenario.isScenarioEditable())) {

            if (!scenario.localities.containsKey(idLocalita)) {
                throw new IllegalArgumentException();
            }

            boolean lockGiaAggiornato = false;

            LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(treno).getPercorsoTreno();
            if ((numeroPassaggio < 1) || percorso.isEmpty() || (numeroPassaggio > percorso.getLast().passaggio)) {
                throw new IllegalArgumentException();
            }

            // Index n-1 holds passage n because controllaPercorso numbers routes from 1.
            DatiPercorsoLocalita dati = percorso.get(numeroPassaggio - 1);
            if (dati.idLocalita == idLocalita) {
                return true;
            } else {
                scenario.lockControl.checkTrainAccess(treno);
                // With a single passage there are no neighbours to connect, so only the new
                // locality's lock is checked and the platform is cleared.
                if (percorso.size() == 1) {
                    scenario.lockControl.checkLocalityAccess(idLocalita);

                    lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                    if (!lockGiaAggiornato) {
                        scenario.actionGroup.beginGroup();
                    }

                    scenario.actionGroup.recordSingleTrain(treno);
                    dati.idLocalita = idLocalita;
                    dati.idBinarioPiazzamento = null; // binario azzerato al cambio di località
                } else {
                    DatiPercorsoLocalita prec = null;
                    DatiPercorsoLocalita succ = null;

                    // Example: route A, B, C, replacing B by D, needs arcs A→D and D→C.
                    // previousUpstreamIds holds the stations reached from A, narrowed afterwards
                    // to those with an arc into C.
                    Set<Integer> previousUpstreamIds = new HashSet<>();
                    if (numeroPassaggio == 1) {
                        previousUpstreamIds.addAll(scenario.localities.keySet());
                    } else {
                        prec = percorso.get(numeroPassaggio - 2);
                        for (DatiArco arco : scenario.arcs.values()) {
                            if (arco.idLocalitaProvenienza == prec.idLocalita) {
                                previousUpstreamIds.add(arco.idLocalitaDestinazione);
                            }
                        }
                    }

                    Set<Integer> currentUpstreamIds;
                    if (numeroPassaggio < percorso.getLast().passaggio) {
                        currentUpstreamIds = new HashSet<>();

                        succ = percorso.get(numeroPassaggio);
                        for (DatiArco arco : scenario.arcs.values()) {
                            if (arco.idLocalitaDestinazione == succ.idLocalita && previousUpstreamIds.contains(arco.idLocalitaProvenienza)) {
                                currentUpstreamIds.add(arco.idLocalitaProvenienza);
                            }
                        }
                    } else {
                        currentUpstreamIds = previousUpstreamIds;
                    }

                    if (!currentUpstreamIds.contains(idLocalita)) {
                        return false;
                    }

                    if (prec != null) {
                        scenario.lockControl.checkLocalityAccess(prec.idLocalita);
                    }
                    scenario.lockControl.checkLocalityAccess(idLocalita);
                    if (succ != null) {
                        scenario.lockControl.checkLocalityAccess(succ.idLocalita);
                    }

                    lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                    if (!lockGiaAggiornato) {
                        scenario.actionGroup.beginGroup();
                    }
                    scenario.actionGroup.recordSingleTrain(treno);
                    dati.idLocalita = idLocalita;
                    dati.idBinarioPiazzamento = null; // binario azzerato al cambio di località

                    // The last matching arc in arcs.values() order is kept; controllaPercorso
                    // afterwards rechecks every arc.
                    if (prec != null) {
                        for (DatiArco arco : scenario.arcs.values()) {
                            if (arco.idLocalitaProvenienza == prec.idLocalita && arco.idLocalitaDestinazione == dati.idLocalita) {
                                prec.datiPercorsoArco.idArco = arco.idArco; // aggiorno l'idArco della localita precedente
                            }
                        }
                    }
                    if (succ != null) {
                        for (DatiArco arco : scenario.arcs.values()) {
                            if (arco.idLocalitaProvenienza == dati.idLocalita && arco.idLocalitaDestinazione == succ.idLocalita) {
                                dati.datiPercorsoArco.idArco = arco.idArco; // aggiorno l'idArco della localita corrente
                            }
                        }
                    }
                }
                controllaPercorso(treno, percorso);
                resetCalcoloRTC(treno);
                scenario.editedTrains.add(treno);
                scenario.selectedTrains.add(treno);
                scenario.trainCache.refreshTrainOrFamily(treno, null);
                if (!lockGiaAggiornato) {
                    scenario.actionGroup.endGroup();
                }
                return true;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Changes the arc leaving a passage of a single train. The passage must be 1 to one less than
     * the last, since the last has no arc; otherwise IllegalArgumentException, as for null, family
     * or read-only input. The same arc returns true. An arc not running from this passage's
     * station to the next station returns false with nothing recorded.
     */
    @Override
    public boolean setArco(TrenoRiferimento treno, int numeroPassaggio, final int idArco) throws ErroreFamigliaNonValida {
        if ((treno != null) && (treno.isTrenoSingolo()) && (scenario.isScenarioEditable())) {
            scenario.lockControl.checkTrainAccess(treno);
            boolean lockGiaAggiornato;

            LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(treno).getPercorsoTreno();
            if ((numeroPassaggio < 1) || percorso.isEmpty() || (numeroPassaggio > (percorso.getLast().passaggio - 1))) {
                throw new IllegalArgumentException();
            }

            DatiPercorsoLocalita dati = percorso.get(numeroPassaggio - 1);
            if (dati.datiPercorsoArco.idArco == idArco) {
                return true;
            } else {
                DatiPercorsoLocalita succ;
                succ = percorso.get(numeroPassaggio);
                DatiArco arco = scenario.arcs.get(idArco);
                if ((arco.idLocalitaDestinazione == succ.idLocalita) && (arco.idLocalitaProvenienza == dati.idLocalita)) {
                    scenario.lockControl.checkLocalityAccess(dati.idLocalita);
                    scenario.lockControl.checkLocalityAccess(succ.idLocalita);

                    lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                    if (!lockGiaAggiornato) {
                        scenario.actionGroup.beginGroup();
                    }
                    scenario.actionGroup.recordSingleTrain(treno);
                    dati.datiPercorsoArco.idArco = idArco;

                    controllaPercorso(treno, percorso);

                    resetCalcoloRTC(treno);
                    scenario.editedTrains.add(treno);
                    scenario.selectedTrains.add(treno);
                    scenario.trainCache.refreshTrainOrFamily(treno, null);
                    if (!lockGiaAggiornato) {
                        scenario.actionGroup.endGroup();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Changes the type of one passage of a single train; interpolated passages return false.
     * PARTENZA is allowed only at passage 1 and ARRIVO only at the last, else false; each clears
     * the stop times and, respectively, the arrival or the departure. TRANSITO clears the stop
     * times. FERMATA_SERVIZIO turns the whole dwell into supplementary time. The plain stop types
     * compute stop times from the composition when the passage was not already a stop.
     * controllaPercorso runs afterwards.
     */
    @Override
    public boolean impostaTipoPassaggio(TrenoRiferimento treno, int numeroPassaggio, TipoPassaggio tipoPassaggio, boolean type) throws ErroreFamigliaNonValida {
        if ((treno != null) && (treno.isTrenoSingolo()) && (scenario.isScenarioEditable())) {
            boolean lockGiaAggiornato; // viene impostato nelle singole condizioni quando serve
            DatiTrenoSingolo treno_obj;

            if (tipoPassaggio == null) {
                throw new IllegalArgumentException();
            }

            treno_obj = (DatiTrenoSingolo) scenario.trains.get(treno);
            LinkedList<DatiPercorsoLocalita> percorso = treno_obj.getPercorsoTreno();
            if (percorso.isEmpty()) {
                throw new IllegalArgumentException();
            }

            // numeroPassaggio is not range-checked; a value outside 1 to size surfaces as
            // LinkedList's IndexOutOfBoundsException.
            DatiPercorsoLocalita dati = percorso.get(numeroPassaggio - 1);

            if (dati.orarioInterpolato) {
                return false;
            }

            scenario.lockControl.checkTrainAccess(treno);

            scenario.lockControl.checkLocalityAccess(dati.idLocalita);

            // Each branch sets this from isGroupOpen before it begins a group; a type that matches
            // no branch leaves it false.
            lockGiaAggiornato = false;
            if (tipoPassaggio.equals(TipoPassaggio.PARTENZA)) {
                if (dati.passaggio != 1) {
                    return false;
                }

                lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                if (!lockGiaAggiornato) {
                    scenario.actionGroup.beginGroup();
                }

                scenario.actionGroup.recordSingleTrain(treno);
                dati.tipoPassaggio = TipoPassaggio.PARTENZA;
                dati.tempoDiSostaMinimo = null;
                dati.tempoDiSostaAddizionale = null;
                dati.tempoDiSostaSupplementare = null;
                dati.oraArrivo = null;
            }

            if (tipoPassaggio.equals(TipoPassaggio.TRANSITO)) {
                lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                if (!lockGiaAggiornato) {
                    scenario.actionGroup.beginGroup();
                }
                scenario.actionGroup.recordSingleTrain(treno);
                dati.tipoPassaggio = tipoPassaggio;
                dati.tempoDiSostaMinimo = null;
                dati.tempoDiSostaAddizionale = null;
                dati.tempoDiSostaSupplementare = null;

                // type true keeps the departure and sets the arrival to it. type false first fills
                // a missing time, then removes the dwell. Example: arrival 3600 and departure 3900
                // give a dwell of 300, so the departure becomes 3600 and every later time moves
                // 300 earlier.
                if (type) {
                    dati.oraArrivo = dati.oraPartenza;
                } else {
                    if (dati.oraArrivo == null) {
                        dati.oraArrivo = dati.oraPartenza;
                    }
                    if (dati.oraPartenza == null) {
                        dati.oraPartenza = dati.oraArrivo;
                    }

                    // elimina la sosta anticipando gli orari dei passaggi successivi
                    int sosta = dati.oraPartenza - dati.oraArrivo;
                    dati.oraPartenza -= sosta;

                    DatiPercorsoLocalita temp;
                    for (int i = numeroPassaggio; i < percorso.size(); i++) {
                        temp = percorso.get(i);
                        if (temp.oraArrivo != null) {
                            temp.oraArrivo -= sosta;
                        }
                        if (temp.oraPartenza != null) {
                            temp.oraPartenza -= sosta;
                        }
                    }
                }
            }

            // Both times are needed to derive the dwell. Minimum and additional stop times become
            // 0, and the whole dwell becomes supplementary. Example: arrival 3600 and departure
            // 3720 give 0, 0 and 120.
            if (tipoPassaggio.equals(TipoPassaggio.FERMATA_SERVIZIO)) {
                lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                if (!lockGiaAggiornato) {
                    scenario.actionGroup.beginGroup();
                }
                scenario.actionGroup.recordSingleTrain(treno);
                dati.tipoPassaggio = tipoPassaggio;
                if ((dati.oraPartenza != null) && (dati.oraArrivo != null)) {
                    int sosta = dati.oraPartenza - dati.oraArrivo;
                    dati.tempoDiSostaMinimo = 0;
                    dati.tempoDiSostaAddizionale = 0;
                    dati.tempoDiSostaSupplementare = sosta;
                }
            }
            if (tipoPassaggio.equals(TipoPassaggio.FERMATA) || tipoPassaggio.equals(TipoPassaggio.FERMATA_DISCESA) || tipoPassaggio.equals(TipoPassaggio.FERMATA_SALITA) || tipoPassaggio.equals(TipoPassaggio.FERMATA_SENZA_ORARIO)) {
                lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                if (!lockGiaAggiornato) {
                    scenario.actionGroup.beginGroup();
                }
                scenario.actionGroup.recordSingleTrain(treno);

                // se il precedente passaggio era fermata resto tale e non forzo nulla
                if (dati.tipoPassaggio.isFermata()) {
                    dati.tipoPassaggio = tipoPassaggio;
                } else {
                    // il passaggio diventa fermata: ricalcolo i tempi di sosta
                    Boolean isShared = false;

                    // The platform is treated as shared only when both the arc into and the arc
                    // out of the passage exist and verificaBinario says so; a null answer counts
                    // as not shared.
                    if (numeroPassaggio > 1 && dati.datiPercorsoArco != null) {
                        DatiPercorsoLocalita lastDati = percorso.get(numeroPassaggio - 2);
                        if (lastDati.datiPercorsoArco != null) {
                            isShared = scenario.stationEditor.verificaBinario(lastDati.datiPercorsoArco.idArco,
                                    dati.datiPercorsoArco.idArco, dati.idLocalita);
                        }
                    }

                    if (isShared == null) {
                        isShared = false;
                    }

                    dati.tipoPassaggio = tipoPassaggio;
                    // uso eventuali composizioni del passaggio per calcolare la fermata minima
                    IDatiCambioComposizioneTreno composizioneCorrente = getComposizioneTreno(treno, dati.passaggio);
                    // Without a composition at this passage, the stop keeps its times. With one,
                    // the planned turnaround becomes the minimum stop time and the minimum
                    // turnaround becomes the dwell through setDurataSosta, moving later passages.
                    // Both values must be non-null.
                    if (composizioneCorrente != null) {
                        IDatiCategoriaTreno categoria = scenario.dataAccess.getTrainCategories().get(treno_obj.idCategoria);
                        Integer fermataMinima = scenario.timingRules.getPlannedTurnaround(composizioneCorrente.getComposizione(), dati.idLocalita, categoria, isShared, false, true);
                        Integer intervallo = scenario.timingRules.getMinimumTurnaround(composizioneCorrente.getComposizione(), dati.idLocalita, categoria, isShared, false);

                        if (fermataMinima != null && intervallo != null) {
                            setTempoSostaMinimo(treno, dati.passaggio, fermataMinima, true);
                            setDurataSosta(treno, dati.passaggio, intervallo, true);
                        }
                    }
                }
            }
            if (tipoPassaggio.equals(TipoPassaggio.ARRIVO)) {

                if (dati.passaggio != percorso.size()) {
                    return false;
                }

                lockGiaAggiornato = scenario.actionGroup.isGroupOpen();
                if (!lockGiaAggiornato) {
                    scenario.actionGroup.beginGroup();
                }
                scenario.actionGroup.recordSingleTrain(treno);
                dati.tempoDiSostaMinimo = null;
                dati.tempoDiSostaAddizionale = null;
                dati.tempoDiSostaSupplementare = null;
                dati.tipoPassaggio = TipoPassaggio.ARRIVO;
                dati.oraPartenza = null;
            }
            // Runs after every type change, so the end rules (PARTENZA first, ARRIVO last at
            // non-border stations) and intermediate transits are applied again.
            controllaPercorso(treno, percorso);
            resetCalcoloRTC(treno);
            scenario.editedTrains.add(treno);
            scenario.selectedTrains.add(treno);
            scenario.trainCache.refreshTrainOrFamily(treno, null);
            if (!lockGiaAggiornato) {
                scenario.actionGroup.endGroup();
            }

            return true;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Marks or unmarks an intermediate passage of a single train as interpolated; passage 1 and
     * the last are refused with IllegalArgumentException. Marking first turns the passage into a
     * transit through impostaTipoPassaggio with type false, which removes its dwell and moves
     * later passages. Only then is the flag set, because impostaTipoPassaggio refuses interpolated
     * passages. Unmarking only clears the flag. An unchanged flag returns true with nothing
     * recorded.
     */
    @Override
    public boolean setOrarioInterpolato(TrenoRiferimento trenoref,int index,boolean flag)throws ErroreFamigliaNonValida{
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.isScenarioEditable())) throw new IllegalArgumentException();
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        if((index<=1)||(index>=percorso.getLast().passaggio)) throw new IllegalArgumentException();
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.orarioInterpolato == flag) return true;	            
        scenario.lockControl.checkTrainAccess(trenoref);
    	scenario.lockControl.checkLocalityAccess(fermata.idLocalita);                
        boolean flag2 = scenario.actionGroup.isGroupOpen();
        if(!flag2) scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordSingleTrain(trenoref);
        if(flag){
            impostaTipoPassaggio(trenoref,index,TipoPassaggio.TRANSITO,false);
            fermata.orarioInterpolato = true;
        }else{
            fermata.orarioInterpolato = false;
        }
        controllaPercorso(trenoref,percorso);
       	scenario.editedTrains.add(trenoref);
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refreshTrainOrFamily(trenoref, null);
        if(!flag2) scenario.actionGroup.endGroup();	        
        return true;	        
    }

    /**
     * Changes the arrival at a passage of a single train. Passage 1 is refused when it is a
     * PARTENZA, and interpolated passages return false. With flag true, only this passage changes.
     * The departure is raised to the arrival if earlier, and a transit or a passage with no
     * departure gets a departure equal to the arrival; interpolateRoute then recomputes the route.
     * With flag false, the whole route moves by the difference. Example: arrival 3600, time 3900
     * and flag false move every time 300 later.
     */
    @Override
    public boolean setOraArrivo(TrenoRiferimento trenoref, int index, boolean flag, int time)throws ErroreFamigliaNonValida{
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.isScenarioEditable())) throw new IllegalArgumentException();
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        
        if((index<=0)||(percorso.isEmpty())||((index==1) && (percorso.getFirst().tipoPassaggio.isPartenza()))||(index>percorso.getLast().passaggio)) throw new IllegalArgumentException();
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.orarioInterpolato) return false;
       	scenario.lockControl.checkTrainAccess(trenoref);	            
        boolean flag2 = scenario.actionGroup.isGroupOpen();
        if(!flag2) scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordSingleTrain(trenoref);
        
        fermata.orarioInterpolato = false;
        if(flag){
        	scenario.lockControl.checkLocalityAccess(fermata.idLocalita);
	        fermata.orarioInterpolato = false;
	        fermata.oraArrivo = time;
	        if((fermata.oraPartenza!=null) && (fermata.oraPartenza<fermata.oraArrivo))
	            fermata.oraPartenza = fermata.oraArrivo;
            if(fermata.oraPartenza == null || fermata.tipoPassaggio.isTransito())
                fermata.oraPartenza = fermata.oraArrivo;
	        TravelTimeInterpolator.interpolateRoute(scenario,percorso,true);
        }else{
        	
        	// With no arrival to measure against, flag false changes nothing.
        	if(fermata.oraArrivo != null){
                int l=0;
                l = time - fermata.oraArrivo;
                DatiPercorsoLocalita fermata2;
                for(Iterator<DatiPercorsoLocalita> percorsoIterator = percorso.iterator(); percorsoIterator.hasNext();){
                 scenario.lockControl.checkLocalityAccess((fermata2 = percorsoIterator.next()).idLocalita);
                 if(fermata2.oraArrivo != null)
                     fermata2.oraArrivo+=l;
                 if(fermata2.oraPartenza!=null)
                     fermata2.oraPartenza+=l;
                }
            } 
        }
        controllaPercorso(trenoref,percorso);
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refreshTrainOrFamily(trenoref, null);
        if(!flag2) scenario.actionGroup.endGroup();
        return true;	            
    }
    
    /**
     * Clears the arrival or departure at a passage. Interpolated passages return false, and an
     * already empty time returns true with nothing recorded. controllaPercorso then copies the
     * remaining time into the cleared one, so at an intermediate passage both become equal. A
     * passage left with neither time is dropped.
     */
    @Override
    public boolean cancellaOrario(TrenoRiferimento trenoref, int index, boolean arrivo) throws ErroreFamigliaNonValida {
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.isScenarioEditable())) throw new IllegalArgumentException();
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        if((index<=0)||(index>percorso.size())) throw new IllegalArgumentException();
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.orarioInterpolato) return false;
        if((arrivo ? fermata.oraArrivo : fermata.oraPartenza) == null) return true;
        scenario.lockControl.checkTrainAccess(trenoref);
        scenario.lockControl.checkLocalityAccess(fermata.idLocalita);
        boolean flag2 = scenario.actionGroup.isGroupOpen();
        if(!flag2) scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordSingleTrain(trenoref);
        if(arrivo) fermata.oraArrivo = null; else fermata.oraPartenza = null;
        controllaPercorso(trenoref,percorso);
        scenario.editedTrains.add(trenoref);
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refreshTrainOrFamily(trenoref, null);
        if(!flag2) scenario.actionGroup.endGroup();
        return true;
    }

    /**
     * Changes the departure at a passage, mirroring setOraArrivo; the last passage is refused when
     * it is an ARRIVO. With flag true, the arrival is lowered to the departure if later, and a
     * transit or a passage with no arrival gets an arrival equal to the departure. With flag
     * false, the whole route moves by the difference from the old departure.
     */
    @Override
    public boolean setOraPartenza(TrenoRiferimento trenoref,int index,boolean flag,int valore)throws ErroreFamigliaNonValida{	        
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.isScenarioEditable())) throw new IllegalArgumentException();
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();	        
        if((index<=0)||(percorso.isEmpty())||((index==percorso.getLast().passaggio)&&(percorso.getLast().tipoPassaggio.isArrivo()))||(index>percorso.getLast().passaggio)) throw new IllegalArgumentException();
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.orarioInterpolato) return false;
       	scenario.lockControl.checkTrainAccess(trenoref);	            
        boolean flag2 = scenario.actionGroup.isGroupOpen();
        if(!flag2) scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordSingleTrain(trenoref);
        if(flag){
        	scenario.lockControl.checkLocalityAccess(fermata.idLocalita);	                
            fermata.oraPartenza = valore;
            if((fermata.oraArrivo!=null)&&(fermata.oraPartenza<fermata.oraArrivo))
                fermata.oraArrivo = fermata.oraPartenza;
            if(fermata.oraArrivo == null || fermata.tipoPassaggio.isTransito())
                fermata.oraArrivo = fermata.oraPartenza;
            TravelTimeInterpolator.interpolateRoute(scenario,percorso,true);
        }else{
        	if(fermata.oraPartenza != null){
        		int l=0;
        		l = valore - fermata.oraPartenza;
                DatiPercorsoLocalita fermata1;
                for(Iterator<DatiPercorsoLocalita> percorsoIterator = percorso.iterator(); percorsoIterator.hasNext(); ){
                 scenario.lockControl.checkLocalityAccess((fermata1 = percorsoIterator.next()).idLocalita);
                 if(fermata1.oraArrivo != null)
                     fermata1.oraArrivo+=l;
                 if(fermata1.oraPartenza!=null)
                     fermata1.oraPartenza+=l;
                }
            }
        }
        controllaPercorso(trenoref,percorso);
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refreshTrainOrFamily(trenoref, null);
        if(!flag2) scenario.actionGroup.endGroup();
        return true;
    }

    /**
     * Moves every time of one single train by index, which holds an offset. controllaPercorso
     * afterwards brings the first departure back into 0 to 86399, so a shift of 86400 leaves a
     * route that was already in range unchanged, and shifts past midnight wrap.
     */
    @Override
    public boolean traslaTreno(TrenoRiferimento trenoref,int index){
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.isScenarioEditable())) throw new IllegalArgumentException();
       	scenario.lockControl.checkTrainAccessQuietly(trenoref);	            
        boolean flag2 = scenario.actionGroup.isGroupOpen();
        if(!flag2) scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordSingleTrain(trenoref);
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        DatiPercorsoLocalita fermata;
            for(Iterator<DatiPercorsoLocalita> percorsoIterator = percorso.iterator(); percorsoIterator.hasNext();){	            	
                fermata = percorsoIterator.next();
                if(fermata.oraArrivo != null) fermata.oraArrivo+=index;
                if(fermata.oraPartenza!=null) fermata.oraPartenza+=index;
            }
        controllaPercorso(trenoref,percorso);
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refreshTrainOrFamily(trenoref, null);
        if(!flag2) scenario.actionGroup.endGroup();
        return true;	            
    }	       
    
    /**
     * Moves every time of several single trains by index. A read-only scenario returns false, and
     * an offset of 0 returns true with nothing recorded. Any null or family train throws
     * IllegalArgumentException before a group is opened. Trains are shifted one at a time and each
     * is validated with validateTrainConstraints. Edit and selection marks are added only after
     * every train has passed.
     */
    @Override
    public boolean trasla(Set<TrenoRiferimento> trenivec,int index)throws ErroreParametro{
        if(!scenario.isScenarioEditable()) return false;
        if(index==0) return true;
        for(TrenoRiferimento t:trenivec)if((t==null)||(!t.isTrenoSingolo())) throw new IllegalArgumentException();
        
        boolean flag = scenario.actionGroup.isGroupOpen();
        if(!flag) scenario.actionGroup.beginGroup();
        
        for(TrenoRiferimento t:trenivec){
            scenario.lockControl.checkTrainAccessQuietly(t);
            scenario.actionGroup.recordSingleTrain(t);
            LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(t).getPercorsoTreno();
            for(Iterator<DatiPercorsoLocalita> it = percorso.iterator(); it.hasNext();){
                DatiPercorsoLocalita dpLocalita = it.next();
                if(dpLocalita.oraArrivo != null) dpLocalita.oraArrivo+=index;
                if(dpLocalita.oraPartenza!=null) dpLocalita.oraPartenza+=index;
            }
            controllaPercorso(t,percorso);
            scenario.trainCache.refreshTrainOrFamily(t, null);
            // Each train is validated after its own shift and refresh, so a failure can come after
            // earlier trains in the set were already shifted.
            try{
            	scenario.compositionStore.validateTrainConstraints(t);
            }catch(ErroreParametro e){
            	// annulla le modifiche e riallinea tutti i treni della selezione
            	scenario.actionGroup.cancelGroup();
            	for(TrenoRiferimento t1:trenivec) scenario.trainCache.refreshTrainOrFamily(t1, null);
            	throw e;
            }
        }
        for(TrenoRiferimento t:trenivec){
            scenario.editedTrains.add(t);
            scenario.selectedTrains.add(t);
        }
        if(!flag) scenario.actionGroup.endGroup();
        return true;
    }
    
    /**
     * Sets the minimum running time on the arc leaving a passage of a single train and moves times
     * by the change. The passage must have an arc, be below the last and not be interpolated;
     * otherwise the call returns. propaga moves later passages later; otherwise this passage and
     * earlier ones move earlier. A connection conflict cancels the group and throws
     * ErroreParametro.
     */
    @Override
    public void setTempoPercorrenzaMinimo(TrenoRiferimento trenoref,int index,Integer value,boolean propaga)throws ErroreFamigliaNonValida,ErroreParametro{
    	if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.isScenarioEditable())) return;
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        if(percorso == null) return;
        if((index<1)||(index>=percorso.size())) return;
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.datiPercorsoArco == null) return;
        if(fermata.orarioInterpolato) return;
       	scenario.lockControl.checkTrainAccess(trenoref);
    	scenario.lockControl.checkLocalityAccess(fermata.idLocalita);                
    	boolean bloccoAttivo = scenario.actionGroup.isGroupOpen();
    	
        if(!bloccoAttivo) scenario.actionGroup.beginGroup();
	    scenario.actionGroup.recordSingleTrain(trenoref);

        // The change is new minus old, with nulls as 0, less the minimum times of the following
        // interpolated arcs, which are reset. Example: old minimum 300 here and 100 on a following
        // interpolated arc, new value 420: 420 - 300 - 100 gives 20. Times move by 20 while the
        // section's total minimum goes from 400 to 420.
        int variazione = (value==null?0:value)-((fermata.datiPercorsoArco!=null)&&(fermata.datiPercorsoArco.tempoPercorrenzaMinimo!=null)?fermata.datiPercorsoArco.tempoPercorrenzaMinimo:0);
        fermata.datiPercorsoArco.tempoPercorrenzaMinimo = value;

        int i=index;
        // Starts at list index index, which is the next passage. controllaPercorso never leaves an
        // interpolated passage last, so the loop stops inside the route.
        for(;percorso.get(i).orarioInterpolato;i++){
            DatiPercorsoArco arco = percorso.get(i).datiPercorsoArco;
            variazione-=arco.tempoPercorrenzaMinimo==null?0:arco.tempoPercorrenzaMinimo;
            if(value==null) arco.tempoPercorrenzaMinimo = null;
            else arco.tempoPercorrenzaMinimo = 0;
        }
        
        if(propaga){
            for(i=index+1;i<=percorso.size();i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo+=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza+=variazione;
            }
        }else{
        	for(i=1;i<=index;i++){
        		if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo-=variazione;
        		if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza-=variazione;
        	}
        }
                
        // The arc's four times are rebalanced against the moved timetable, with supplementary time
        // absorbing the difference.
        ricalcolaTempiArco(trenoref,index,true);
        controllaPercorso(trenoref,percorso);
        // Checked after the route has been normalised, so the conflict test sees the final times.
        if(scenario.connectionService.hasConflicts(trenoref)){
        	scenario.actionGroup.cancelGroup();
        	throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
        }
        
        resetCalcoloRTC(trenoref);
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refreshTrainOrFamily(trenoref, null);
        if(!bloccoAttivo) scenario.actionGroup.endGroup();
    }
    
    /**
     * Additional running time counterpart of setTempoPercorrenzaMinimo, with the same bounds,
     * interpolated-arc folding, shift rule and conflict check.
     */
    @Override
    public void setTempoPercorrenzaAddizionale(TrenoRiferimento trenoref, int index, Integer value,boolean propaga)throws ErroreFamigliaNonValida,ErroreParametro{
    	if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.isScenarioEditable())) return;
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        if(percorso == null) return;
        if((index<1)||(index>=percorso.size())) return;
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.datiPercorsoArco == null) return;
        if(fermata.orarioInterpolato) return;
       	scenario.lockControl.checkTrainAccess(trenoref);
    	scenario.lockControl.checkLocalityAccess(fermata.idLocalita);                
        boolean bloccoAttivo = scenario.actionGroup.isGroupOpen();
        if(!bloccoAttivo) scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordSingleTrain(trenoref);
        
        int variazione = (value==null?0:value)-((fermata.datiPercorsoArco!=null)&&(fermata.datiPercorsoArco.tempoPercorrenzaAddizionale!=null)?fermata.datiPercorsoArco.tempoPercorrenzaAddizionale:0);
        fermata.datiPercorsoArco.tempoPercorrenzaAddizionale = value;

        int i=index;
        for(;percorso.get(i).orarioInterpolato;i++){
            DatiPercorsoArco arco = percorso.get(i).datiPercorsoArco;
            variazione-=arco.tempoPercorrenzaAddizionale==null?0:arco.tempoPercorrenzaAddizionale;
            if(value==null) arco.tempoPercorrenzaAddizionale = null;
            else arco.tempoPercorrenzaAddizionale = 0;
        }
        
        if(propaga){
            for(i=index+1;i<=percorso.size();i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo+=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza+=variazione;
            }
        }else{
        	for(i=1;i<=index;i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo-=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza-=variazione;
            }
        }
        
        ricalcolaTempiArco(trenoref,index,true);
        controllaPercorso(trenoref,percorso);
        if(scenario.connectionService.hasConflicts(trenoref)){
        	scenario.actionGroup.cancelGroup();
        	throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));	                
        }
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refreshTrainOrFamily(trenoref, null);
        if(!bloccoAttivo) scenario.actionGroup.endGroup();
    }
    
    /**
     * Supplementary running time counterpart of setTempoPercorrenzaMinimo, with the same bounds,
     * folding, shift and conflict check, applied to tempoPercorrenzaSupplementare.
     */
    @Override
    public void setTempoPercorrenzaSupplementare(TrenoRiferimento trenoref, int index, Integer value,boolean propaga)throws ErroreFamigliaNonValida,ErroreParametro{
    	if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.isScenarioEditable())) return;
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        if(percorso == null) return;
        if((index<1)||(index>=percorso.size())) return;
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.datiPercorsoArco == null) return;
        if(fermata.orarioInterpolato) return;
       	scenario.lockControl.checkTrainAccess(trenoref);
    	scenario.lockControl.checkLocalityAccess(fermata.idLocalita);                
        boolean bloccoAttivo = scenario.actionGroup.isGroupOpen();
        if(!bloccoAttivo) scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordSingleTrain(trenoref);
        
        int variazione = (value==null?0:value)-((fermata.datiPercorsoArco!=null)&&(fermata.datiPercorsoArco.tempoPercorrenzaSupplementare!=null)?fermata.datiPercorsoArco.tempoPercorrenzaSupplementare:0);
        fermata.datiPercorsoArco.tempoPercorrenzaSupplementare = value;

        int i=index;
        for(;percorso.get(i).orarioInterpolato;i++){
            DatiPercorsoArco arco = percorso.get(i).datiPercorsoArco;
            variazione-=arco.tempoPercorrenzaSupplementare==null?0:arco.tempoPercorrenzaSupplementare;
            if(value==null) arco.tempoPercorrenzaSupplementare = null;
            else arco.tempoPercorrenzaSupplementare = 0;
        }
        
        if(propaga){
            for(i=index+1;i<=percorso.size();i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo+=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza+=variazione;
            }
        }else{
        	for(i=1;i<=index;i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo-=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza-=variazione;
            }
        }
          
        ricalcolaTempiArco(trenoref,index,true);
        controllaPercorso(trenoref,percorso);
        if(scenario.connectionService.hasConflicts(trenoref)){
        	scenario.actionGroup.cancelGroup();
        	throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));	                
        }
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refreshTrainOrFamily(trenoref, null);
        if(!bloccoAttivo) scenario.actionGroup.endGroup();
    }

    /**
     * Set the further travel time of the arc leaving a point of the route
     *
     * @param treno Train being edited, must be a single train
     * @param index Index within the route of the class DatiPercorsoLocalita
     *              to be edited, based at 1.  Must have an arc and must not be interpolated
     * @param tempoPercorrenzaUlteriore Further travel time, or null
     * @param ritardare If true, shift the following points, otherwise shift the earlier points back
     * @throws ErroreParametro the change violates the rolling stock circuit constraint
     */
    @Override
    public void setTempoPercorrenzaUlteriore(TrenoRiferimento treno, int index, Integer tempoPercorrenzaUlteriore, boolean ritardare) throws ErroreFamigliaNonValida, ErroreParametro {

        //
        // Does train, route and DB exist?
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        //
        // Check whether index to be edited is legitimate
        //
        if (index < 1 || index >= percorsoMutabile.size()) {
            return;
        }

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        if (datiPercorsoLocalita.datiPercorsoArco == null) {
            return;
        }
        if (datiPercorsoLocalita.orarioInterpolato) {
            return;
        }


        scenario.lockControl.checkTrainAccess(treno);
        scenario.lockControl.checkLocalityAccess(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        // Example: old further time 60, new 90, and a following interpolated arc holding 20: 90 -
        // 60 - 20 gives a shift of 10.
        int deltaTempoPercorrenzaUlteriore = (tempoPercorrenzaUlteriore == null ? 0 : tempoPercorrenzaUlteriore)
                        - ((datiPercorsoLocalita.datiPercorsoArco != null
                            && datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore != null)
                    ? datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore
                    : 0);

        // Vary the parameter
        datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore = tempoPercorrenzaUlteriore;


        // Remove any interpolated time available between nodes
        for (int i = index; percorsoMutabile.get(i).orarioInterpolato; ++i) {
            DatiPercorsoArco datiPercorsoArco = percorsoMutabile.get(i).datiPercorsoArco;
            deltaTempoPercorrenzaUlteriore -= (datiPercorsoArco.tempoPercorrenzaUlteriore == null) ? 0 : datiPercorsoArco.tempoPercorrenzaUlteriore;
            if (tempoPercorrenzaUlteriore == null) {
                datiPercorsoArco.tempoPercorrenzaUlteriore = null;
            } else {
                datiPercorsoArco.tempoPercorrenzaUlteriore  = 0;
            }
        }

        // Shift the following points, or the earlier points back
            if (ritardare) {
                for(int i = index + 1; i <= percorsoMutabile.size(); ++i) {
                    if(percorsoMutabile.get(i - 1).oraArrivo != null) {
                        percorsoMutabile.get(i - 1).oraArrivo += deltaTempoPercorrenzaUlteriore;
                    }
                    if(percorsoMutabile.get(i - 1).oraPartenza != null) {
                        percorsoMutabile.get(i - 1).oraPartenza += deltaTempoPercorrenzaUlteriore;
                    }
                }
            } else {
                for(int i = 1; i <= index; ++i) {
                    if(percorsoMutabile.get(i - 1).oraArrivo != null) {
                        percorsoMutabile.get(i - 1).oraArrivo -= deltaTempoPercorrenzaUlteriore;
                    }
                    if(percorsoMutabile.get(i - 1).oraPartenza != null) {
                        percorsoMutabile.get(i - 1).oraPartenza -= deltaTempoPercorrenzaUlteriore;
                    }
                }
            }
        // Calculate the 4 times based on the last change
        ricalcolaTempiArco(treno, index, true);

        // Update the reference train in the DB model
        controllaPercorso(treno, percorsoMutabile);

        // Undo the change if it violates the rolling stock circuit constraint
        if(scenario.connectionService.hasConflicts(treno)) {
            scenario.actionGroup.cancelGroup();
            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
        }
        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.refreshTrainOrFamily(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Set the minimum stopping time of a train at a scheduled stop
     *
     * @param treno Train being edited, must be a single train
     * @param index Index within the route of the class DatiPercorsoLocalita
     *              to be edited, based at 1.  Must exist and must be a scheduled stop
     * @param sosta Minimum stopping time, or null
     * @param ritardare Passed on when the stop interval changes
     */
    @Override
    public void setTempoSostaMinimo(TrenoRiferimento treno, int index, Integer sosta, boolean ritardare) throws ErroreFamigliaNonValida {
        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        //
        // Check whether index to be edited is legitimate
        // The last location can never be edited
        //
        if(index < 1 || index >= percorsoMutabile.size() ) {
            return;
        }
        // Check whether the selected location is a stopping point
        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        // Only stops carry stop times; a transit, departure or arrival returns with nothing
        // recorded.
        if(!datiPercorsoLocalita.tipoPassaggio.isFermata() ) {
            return;
        }

        scenario.lockControl.checkTrainAccess(treno);
        scenario.lockControl.checkLocalityAccess(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        // The dwell is changed first only when both the new and the stored value are non-null, by
        // their difference, through setDurataSosta. Example: arrival 3600, departure 3720, minimum
        // 60 set to 90. The dwell becomes 150 and the departure 3750, and with ritardare true
        // every later passage moves 30 later.
        if(!(sosta == null || datiPercorsoLocalita.tempoDiSostaMinimo == null)) {
            int deltaSostaAddizionale = sosta - datiPercorsoLocalita.tempoDiSostaMinimo;
            setDurataSosta(treno, index, datiPercorsoLocalita.oraPartenza - datiPercorsoLocalita.oraArrivo + deltaSostaAddizionale, ritardare);
        }


        // Vary the parameter
        datiPercorsoLocalita.tempoDiSostaMinimo = sosta;

        // Calculate the 3 stopping times based on the last change
        ricalcolaTempiSosta(treno, index, true);

        // Update the reference train in the DB model
        controllaPercorso(treno, percorsoMutabile);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.refreshTrainOrFamily(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Set the additional stopping time of a train at a scheduled stop
     *
     * @param treno Train being edited, must be a single train
     * @param index Index within the route of the class DatiPercorsoLocalita
     *              to be edited, based at 1.  Must exist and must be a scheduled stop
     * @param sosta Additional stopping time, or null
     * @param ritardare Passed on when the stop interval changes
     */
    @Override
    public void setTempoSostaAddizionale(TrenoRiferimento treno, int index, Integer sosta, boolean ritardare) throws ErroreFamigliaNonValida {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        //
        // Check whether index to be edited is legitimate
        // The last location can never be edited
        //
        if(index < 1 || index >= percorsoMutabile.size() ) {
            return;
        }
        // Check whether the selected location is a stopping point
        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        if(!datiPercorsoLocalita.tipoPassaggio.isFermata() ) {
            return;
        }

        scenario.lockControl.checkTrainAccess(treno);
        scenario.lockControl.checkLocalityAccess(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        // Same dwell adjustment as for the minimum time, using the stored additional time. With a
        // null on either side, the times stay as they are and only the value is stored and
        // rebalanced.
        if(!(sosta == null || datiPercorsoLocalita.tempoDiSostaAddizionale == null)) {
            int deltaSostaAddizionale = sosta - datiPercorsoLocalita.tempoDiSostaAddizionale;
            setDurataSosta(treno, index, datiPercorsoLocalita.oraPartenza - datiPercorsoLocalita.oraArrivo + deltaSostaAddizionale, ritardare);
        }


        // Vary the parameter
        datiPercorsoLocalita.tempoDiSostaAddizionale = sosta;

        // Calculate the 3 stopping times based on the last change
        ricalcolaTempiSosta(treno, index, true);

        // Update the reference train in the DB model
        controllaPercorso(treno, percorsoMutabile);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.refreshTrainOrFamily(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Set the supplementary stopping time of a train at a scheduled stop
     *
     * @param treno Train being edited, must be a single train
     * @param index Index within the route of the class DatiPercorsoLocalita
     *              to be edited, based at 1.  Must exist and must be a scheduled stop,
     *              but not the last index
     * @param sosta Supplementary stopping time, or null
     * @param ritardare Passed on when the stop interval changes
     */
    @Override
    public void setTempoSostaSupplementare(TrenoRiferimento treno, int index, Integer sosta, boolean ritardare) throws ErroreFamigliaNonValida {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        //
        // Check whether index to be edited is legitimate
        // The last location can never be edited
        //
        if(index < 1 || index >= percorsoMutabile.size() ) {
            return;
        }
        // Check whether the selected location is a stopping point
        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        if(!datiPercorsoLocalita.tipoPassaggio.isFermata() ) {
            return;
        }

        scenario.lockControl.checkTrainAccess(treno);
        scenario.lockControl.checkLocalityAccess(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        // Same dwell adjustment as for the minimum time, using the stored supplementary time.
        if(!(sosta == null || datiPercorsoLocalita.tempoDiSostaSupplementare == null)) {
            int deltaSostaAddizionale = sosta - datiPercorsoLocalita.tempoDiSostaSupplementare;
            setDurataSosta(treno, index, datiPercorsoLocalita.oraPartenza - datiPercorsoLocalita.oraArrivo + deltaSostaAddizionale, ritardare);
        }


        // Vary the parameter
        datiPercorsoLocalita.tempoDiSostaSupplementare = sosta;

        // Calculate the 3 stopping times based on the last change
        ricalcolaTempiSosta(treno, index, true);

        // Update the reference train in the DB model
        controllaPercorso(treno, percorsoMutabile);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.refreshTrainOrFamily(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Recalculate the stopping times of a point from its arrival and departure times.
     * A point where the train does not stop loses its stopping times.
     *
     * @param treno Train to be changed
     * @param index Index within the route of the class DatiPercorsoLocalita, based at 1
     * @param impiegare True if the stopping time beyond the minimum is shared between
     *                  the additional and supplementary times; false is not supported
     * @return true if the train is missing or not a single train, false otherwise
     */
    private boolean ricalcolaTempiSosta (TrenoRiferimento treno, int index, boolean impiegare) {

        if (treno == null || !treno.isTrenoSingolo()) {
            return true;
        }
        LinkedList<DatiPercorsoLocalita> percorsoTreno = scenario.trains.get(treno).getPercorsoTreno();
        DatiPercorsoLocalita newItem = percorsoTreno.get(index - 1);

        // A passage that is not a stop loses all three stop times.
        if (!newItem.tipoPassaggio.isFermata()) {
            newItem.tempoDiSostaMinimo = null;
            newItem.tempoDiSostaAddizionale = null;
            newItem.tempoDiSostaSupplementare = null;
            return false;
        }
        else if (impiegare) {
            // A null among the three stop times leaves them as they are.
            if (newItem.tempoDiSostaMinimo == null
                    || newItem.tempoDiSostaAddizionale == null
                    || newItem.tempoDiSostaSupplementare == null) {
                return false;
            }
            // The dwell beyond the minimum goes to additional time, up to its stored value, and
            // the rest to supplementary. Example with minimum 60 and additional 120: a dwell of
            // 300 gives supplementary 120; a dwell of 150 gives additional 90 and supplementary 0;
            // a dwell of 30 gives additional 0 and supplementary -30.
            int tempoSosta = newItem.oraPartenza - newItem.oraArrivo - newItem.tempoDiSostaMinimo;
            if (tempoSosta >= 0) {
                if (tempoSosta > newItem.tempoDiSostaAddizionale) {
                    newItem.tempoDiSostaSupplementare = tempoSosta - newItem.tempoDiSostaAddizionale;
                } else {
                    newItem.tempoDiSostaSupplementare = 0;
                    newItem.tempoDiSostaAddizionale = tempoSosta;
                }
            }
            else {
                newItem.tempoDiSostaAddizionale = 0;
                newItem.tempoDiSostaSupplementare = tempoSosta;
            }
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        return false;
    }

    /**
     * Called to recalculate the 4 times on a path after a change of the total journey time
     * Invoked by {@link #setTempoPercorrenzaUlteriore}
     * Invokes {@link com.cymelia.core.bitmask.TravelTimeInterpolator#interpolateRouteTimes}
     *
     * @param treno Train to be changed
     * @param index Index within the route of the class DatiPercorsoLocalita, based at 1
     * @param impiegare True if the supplementary time absorbs the difference,
     *                  false if the following points are shifted instead
     * @return true if the train is missing or not a single train or the point has no arc
     */
    private boolean ricalcolaTempiArco(TrenoRiferimento treno, int index, boolean impiegare) {
        if (treno == null || !treno.isTrenoSingolo()) {
            return true;
        }
        final LinkedList<DatiPercorsoLocalita> percorsoTreno = scenario.trains.get(treno).getPercorsoTreno();
        DatiPercorsoLocalita newItem = percorsoTreno.get(index - 1);
        if (newItem.datiPercorsoArco == null) {
            return true;
        }

        // If all 4 times are present, the interpolated arcs that follow are folded into this one
        if (newItem.datiPercorsoArco.tempoPercorrenzaMinimo != null
                && newItem.datiPercorsoArco.tempoPercorrenzaAddizionale != null
                && newItem.datiPercorsoArco.tempoPercorrenzaSupplementare != null
                && newItem.datiPercorsoArco.tempoPercorrenzaUlteriore != null
                ) {
            // The current data path has 4 times : accumulate them
            int sumTempoPercorrenzaMinimo = newItem.datiPercorsoArco.tempoPercorrenzaMinimo;
            int sumTempoPercorrenzaAddizionale = newItem.datiPercorsoArco.tempoPercorrenzaAddizionale;
            int sumTempoPercorrenzaSupplementare = newItem.datiPercorsoArco.tempoPercorrenzaSupplementare;
            int sumTempoPercorrenzaUlteriore = newItem.datiPercorsoArco.tempoPercorrenzaUlteriore;

            // Scan the local list of datiPercorsoLocalita for interpolated points
            int i = index;
            DatiPercorsoLocalita item;
            // Folds the four times of each following interpolated arc into this arc and zeroes
            // them. item ends on the first non-interpolated passage after index, which
            // controllaPercorso guarantees to exist.
            for (item = percorsoTreno.get(i); item.orarioInterpolato; item = percorsoTreno.get(++i)) {
                sumTempoPercorrenzaMinimo += item.datiPercorsoArco.tempoPercorrenzaMinimo;
                sumTempoPercorrenzaAddizionale += item.datiPercorsoArco.tempoPercorrenzaAddizionale;
                sumTempoPercorrenzaSupplementare += item.datiPercorsoArco.tempoPercorrenzaSupplementare;
                sumTempoPercorrenzaUlteriore += item.datiPercorsoArco.tempoPercorrenzaUlteriore;
                item.datiPercorsoArco.tempoPercorrenzaMinimo = 0;
                item.datiPercorsoArco.tempoPercorrenzaAddizionale = 0;
                item.datiPercorsoArco.tempoPercorrenzaSupplementare = 0;
                item.datiPercorsoArco.tempoPercorrenzaUlteriore = 0;
            }
            newItem.datiPercorsoArco.tempoPercorrenzaMinimo = sumTempoPercorrenzaMinimo;
            newItem.datiPercorsoArco.tempoPercorrenzaAddizionale = sumTempoPercorrenzaAddizionale;
            newItem.datiPercorsoArco.tempoPercorrenzaSupplementare = sumTempoPercorrenzaSupplementare;
            newItem.datiPercorsoArco.tempoPercorrenzaUlteriore = sumTempoPercorrenzaUlteriore;


            if (impiegare) {
                // Example: departure 3600, next real arrival 4500, minimum 600, additional 60,
                // further 30: supplementary becomes 900 - 690 = 210.
                int tempoArco = item.oraArrivo - newItem.oraPartenza;
                newItem.datiPercorsoArco.tempoPercorrenzaSupplementare = tempoArco
                        - sumTempoPercorrenzaMinimo
                        - sumTempoPercorrenzaAddizionale
                        - sumTempoPercorrenzaUlteriore;
            } else {
                // Here the mismatch between the real gap and the four times is removed by moving
                // every later passage instead of changing any stored time.
                int tempoArco = item.oraArrivo - newItem.oraPartenza
                        - (sumTempoPercorrenzaMinimo
                        + sumTempoPercorrenzaAddizionale
                        + sumTempoPercorrenzaSupplementare
                        + sumTempoPercorrenzaUlteriore);

                // Everything downstream must be shifted up or down
                if (tempoArco != 0) {
                    for (int j = index + 1; j <= percorsoTreno.size(); ++j) {
                        item = percorsoTreno.get(j - 1);
                        if (item.oraArrivo != null) {
                            item.oraArrivo -= tempoArco;
                        }
                        if (item.oraPartenza != null) {
                            item.oraPartenza -= tempoArco;
                        }
                    }
                }
            }
        } else {
            // Not all 4 times are present : propagate single nulls down to the first location where orarioInterpolato is false
            if (newItem.datiPercorsoArco.tempoPercorrenzaMinimo == null) {
                // With a component missing, the same component is cleared on the following
                // interpolated arcs, so an incomplete arc does not leave partial values in its
                // section.
                DatiPercorsoLocalita p;
                for (int i = index; (p=percorsoTreno.get(i)).orarioInterpolato; i++) {
                    p.datiPercorsoArco.tempoPercorrenzaMinimo = null;
                }
            }
            if (newItem.datiPercorsoArco.tempoPercorrenzaAddizionale == null) {
                DatiPercorsoLocalita p;
                for (int i = index; (p=percorsoTreno.get(i)).orarioInterpolato; i++) {
                    p.datiPercorsoArco.tempoPercorrenzaAddizionale = null;
                }
            }
            if (newItem.datiPercorsoArco.tempoPercorrenzaSupplementare == null) {
                DatiPercorsoLocalita p;
                for (int i = index; (p=percorsoTreno.get(i)).orarioInterpolato; i++) {
                    p.datiPercorsoArco.tempoPercorrenzaSupplementare = null;
                }
            }
            if (newItem.datiPercorsoArco.tempoPercorrenzaUlteriore == null) {
                DatiPercorsoLocalita p;
                for (int i = index; (p=percorsoTreno.get(i)).orarioInterpolato; i++) {
                    p.datiPercorsoArco.tempoPercorrenzaUlteriore = null;
                }
            }
        }
        // The times of the interpolated passages are recomputed last, from the rebalanced arc
        // values.
        TravelTimeInterpolator.interpolateRouteTimes(scenario, percorsoTreno, true, false);
        return false;
    }

    /**
     * Clear the published arrival and departure times of the given trains at every point
     *
     * @param treni Set of trains
     */
    @Override
    public void eliminaOrariPubblicati(Set<TrenoRiferimento>treni) throws ErroreFamigliaNonValida {
        // Abort if missing a DB
        if (!scenario.isScenarioEditable()) return;

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        // Every train in the set is lock-checked and recorded as a single train. Each passage's
        // published arrival and departure are cleared, and each station is lock-checked on the
        // way.
        for (TrenoRiferimento t : treni) {
            scenario.lockControl.checkTrainAccess(t);
            scenario.actionGroup.recordSingleTrain(t);
            // Get the route
            final LinkedList<DatiPercorsoLocalita> percorsoTreno = scenario.trains.get(t).getPercorsoTreno();
            // Clear the published times in each point
            for(DatiPercorsoLocalita item : percorsoTreno) {
                scenario.lockControl.checkLocalityAccess(item.idLocalita);
                item.arrivoPubblicato = null;
                item.partenzaPubblicata = null;
            }
            scenario.editedTrains.add(t);
            scenario.selectedTrains.add(t);
            scenario.trainCache.refreshTrainOrFamily(t, null);
        }
        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }

    }

    /**
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param orarioPubblicato published arrival time
     */
    @Override
    public void setArrivoPubblicato(TrenoRiferimento treno, int index, Integer orarioPubblicato) throws ErroreFamigliaNonValida {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        // Any passage from 1 to size may carry a published time, including the first and the last.
        // The value is stored as given, and controllaPercorso is not run because it does not read
        // published times.
        if(index < 1 || index > percorsoMutabile.size()) {
            return;
        }

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);

        scenario.lockControl.checkTrainAccess(treno);
        scenario.lockControl.checkLocalityAccess(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        // Vary the parameter
        datiPercorsoLocalita.arrivoPubblicato = orarioPubblicato;

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.refreshTrainOrFamily(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param orarioPubblicato published departure time
     */
    @Override
    public void setPartenzaPubblicata(TrenoRiferimento treno, int index, Integer orarioPubblicato) throws ErroreFamigliaNonValida {


        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        // Same bounds and flow as setArrivoPubblicato, writing partenzaPubblicata.
        if(index < 1 || index > percorsoMutabile.size()) {
            return;
        }

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);

        scenario.lockControl.checkTrainAccess(treno);
        scenario.lockControl.checkLocalityAccess(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        // Vary the parameter
        datiPercorsoLocalita.partenzaPubblicata = orarioPubblicato;

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.refreshTrainOrFamily(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Set the set speed of a train on the arc leaving a point of the route
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param velocita set speed
     */
    @Override
    public void setVelocitaImpostazione(TrenoRiferimento treno, int index, Integer velocita) {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        // Passages 1 to one less than the size are the ones with an arc to change. After storing,
        // controllaPercorso copies this set speed onto the interpolated arcs that follow, and the
        // RTC data is cleared.
        if (index < 1 || index >= percorsoMutabile.size()) {
            return;
        }

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        datiPercorsoLocalita.datiPercorsoArco.setVelocitaImpostazione(velocita);

        // Update the reference train in the DB model
        controllaPercorso(treno, percorsoMutabile);

        resetCalcoloRTC(treno);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.refreshTrainOrFamily(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Set the maximum speed for a train on the arc leaving a point of the route
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param velocita maximum speed
     */
    @Override
    public void setMaximumSpeed (TrenoRiferimento treno, int index, Integer velocita) {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        // Same flow as setVelocitaImpostazione for the maximum speed, including copying it to the
        // following interpolated arcs.
        if (index < 1 || index >= percorsoMutabile.size()) {
            return;
        }

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        datiPercorsoLocalita.datiPercorsoArco.setVelocitaMassima(velocita);

        // Update the reference train in the DB model
        controllaPercorso(treno, percorsoMutabile);

        resetCalcoloRTC(treno);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.refreshTrainOrFamily(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }


    /**
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param nota service code of the arc leaving this point
     */
    @Override
    public void setServiceCode(TrenoRiferimento treno, int index, String nota) {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        if (index < 1 || index >= percorsoMutabile.size()) {
            return;
        }

        // Acquire locks
        boolean preesistenteLock = scenario.actionGroup.isGroupOpen();
        if (!preesistenteLock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(treno);

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        datiPercorsoLocalita.datiPercorsoArco.setServiceCode(nota);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.actionGroup.endGroup();
        }
    }

    @Override
    public String getNumeroTrenoSpecifico(TrenoRiferimento idTrenoDB) {
        if (idTrenoDB.isTrenoSingolo()) {
            return null;
        }
        DatiTrenoFamiglia treno = (DatiTrenoFamiglia) scenario.trains.get(idTrenoDB);
        return treno.numeroTreno;
    }

    @Override
    public String getNumeroTreno(TrenoRiferimento idTreno) {
        return getNumeroTrenoAPassaggio(idTreno, 1);
    }

    @Override
    public Color getColoreTreno(TrenoRiferimento idTreno) {
        return getColore(idTreno, true);
    }

    @Override
    public TrenoRiferimento getIDTrenoDB(TrenoRiferimento idTrenoDB) {
        return idTrenoDB;
    }

    @Override
    public Color getColore(TrenoRiferimento idTrenoDB, boolean colorePrincipale) {
        if (idTrenoDB == null) {
            return null;
        }
        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno == null) {
            return null;
        }
        return treno.getColor(colorePrincipale);
    }

    @Override
    public Color getColoreTreno(TrenoRiferimento idTreno, ModalitaRicerca modalità) {
        Preconditions.checkNotNull(idTreno);
        Preconditions.checkNotNull(modalità);

        switch (modalità) {
            case DA_TRENO:
                Color color = getColore(idTreno, true);
                return color == null ? defaultColor : color;
            case DA_CATEGORIA:
                Integer catTreno = this.getCategoriaTreno(idTreno);
                if (catTreno == null) {
                    return defaultColor;
                } else {
                    return this.scenario.getTrainDataAccess().getTrainCategories().get(catTreno).getColore();
                }
            case DA_TOC:
                // The value from getIdGestoreTreno is used as the key into getGestori().
                Integer idToc = this.getIdGestoreTreno(idTreno);
                if (idToc == null) {
                    return defaultColor;
                } else {
                    return this.scenario.getTrainDataAccess().getGestori().findById(idToc).getColore();
                }
        }

        return defaultColor;
    }

    @Override
    public String getNumeroTrenoAPassaggio(TrenoRiferimento idTrenoDB, int passaggio) {
        if (idTrenoDB == null) {
            return null;
        }
        if (idTrenoDB.isTrenoSingolo()) {
            DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(idTrenoDB);
            if (treno == null) {
                return null;
            }
            if (treno.cambiNumero.isEmpty()) {
                return null;
            }
            String numero = treno.cambiNumero.getFirst().numero;
            for (DatiCambioNumero cambioNumero : treno.cambiNumero) {
                if (cambioNumero.daPassaggio > passaggio) {
                    return numero;
                }
                numero = cambioNumero.numero;
            }
            return numero;
        } else {
            DatiTrenoFamiglia treno = (DatiTrenoFamiglia) scenario.trains.get(idTrenoDB);
            if (treno == null) {
                return null;
            }
            return getNumeroTrenoFamiglia(idTrenoDB, treno);
        }
    }

    public String getNumeroTrenoFamiglia(TrenoRiferimento idTrenoDB, DatiTrenoFamiglia treno) {
        if (treno == null) {
            return null;
        }
        String sigla = computeNumeroTreno(treno);

        if (treno.numeroTreno != null) {
            if (treno.numeroTreno.trim().equals(sigla)) {
                //il treno ha un numero, ma è uguale a quello che
                //avrebbe senza specializzazione; lo cancello, in
                //modo che lo ricalcoli automaticamente
                treno.numeroTreno = null;

                scenario.editedTrains.add(idTrenoDB);
                scenario.editedServiceIds.add(treno.idFamiglia);
                return sigla;
            } else {
                return treno.numeroTreno;
            }
        } else {
            return sigla;
        }
    }

    @Override
    public String getIndiceCorsa(TrenoRiferimento idTrenoDB) {
        DatiTreno trenoGenerico = scenario.trains.get(idTrenoDB);
        if (trenoGenerico == null) {
            return null;
        }
        if (trenoGenerico instanceof DatiTrenoFamiglia) {
            DatiTrenoFamiglia treno = (DatiTrenoFamiglia) trenoGenerico;
            return buildSigla(treno);
        } else {
            return null;
        }
    }

    private String buildSigla(DatiTrenoFamiglia treno) {
        if (treno.progressivaTrenoFamigliaSimmetrico == null) {
            return "A" + (treno.progressivaTrenoFamiglia + 1);
        } else {
            return "R" + (treno.progressivaTrenoFamigliaSimmetrico + 1);
        }
    }

    @Override
    public String getNumeroTrenoAutomatico(TrenoRiferimento idTrenoDB) {
        if (idTrenoDB.isTrenoSingolo()) {
            return null;
        }
        DatiTrenoFamiglia treno = (DatiTrenoFamiglia) scenario.trains.get(idTrenoDB);
        return computeNumeroTreno(treno);
    }

    private String computeNumeroTreno(DatiTrenoFamiglia treno) {
        DatiFamigliaTreni famiglia = scenario.trainFamilies.get(treno.idFamiglia);
        if (famiglia.numeroPrimoTreno == null
                || famiglia.shiftSimmetrico == null
                || famiglia.stepSomma == null) {
            return famiglia.descrizione + "." + buildSigla(treno);
        }
        int num = famiglia.numeroPrimoTreno;
        if (treno.progressivaTrenoFamiglia != null) {
            num += treno.progressivaTrenoFamiglia * famiglia.stepSomma;
        } else {
            num += famiglia.shiftSimmetrico
                    + treno.progressivaTrenoFamigliaSimmetrico * famiglia.stepSomma;
        }
        return Integer.toString(num);
    }

    @Override
    public boolean isNumeroTrenoMancante(TrenoRiferimento idTrenoDB) {
        if (idTrenoDB == null) {
            throw new NullPointerException("IDTreno can not be null");
        }
        if (idTrenoDB.isTrenoSingolo()) {
            return false;
        }
        DatiTrenoFamiglia treno = (DatiTrenoFamiglia) scenario.trains.get(idTrenoDB);
        if (treno.numeroTreno != null) {
            return false;
        }
        DatiFamigliaTreni famiglia = scenario.trainFamilies.get(idTrenoDB.getIDFamiglia());
        if (famiglia.numeroPrimoTreno == null
                || famiglia.shiftSimmetrico == null
                || famiglia.stepSomma == null) {
            return true;
        }
        return false;
    }

    @Override
    public String getNomeFamiglia(TrenoRiferimento idTrenoDB) {
        if (idTrenoDB.isTrenoSingolo()) {
            //treno singolo
            return "-";
        }
        DatiFamigliaTreni famiglia = scenario.trainFamilies.get(idTrenoDB.getIDFamiglia());
        return famiglia.descrizione;
    }

    @Override
    public LinkedList<DatiPercorsoLocalita> getPercorsoTreno(TrenoRiferimento idTrenoDB) {
        return scenario.trains.get(idTrenoDB).getPercorsoTreno();
    }

    @Override
    public LinkedList<DatiPercorsoLocalita> getPercorsoTrenoSingolo(TrenoRiferimento idTreno) {
        if (idTreno.isTrenoSingolo()) {
            return scenario.trains.get(idTreno).getPercorsoTreno();
        } else {
            return null;
        }
    }

    @Override
    public Long getTempoCalcoloRTC(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno == null) {
            return null;
        }
        return treno.getRTCCalculationTime();
    }

    @Override
    public String getCartellaCalcoloRTC(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno == null) {
            return null;
        }
        return treno.getRTCCalculationFolder();
    }

    @Override
    public void setCalcoloRTC(TrenoRiferimento idTrenoDB, long tempoCalcoloRTC, String cartellaCalcoloRTC) {
        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno != null) {
            treno.setRTCCalculationTimeAndFolder(tempoCalcoloRTC, cartellaCalcoloRTC);
        }
    }

    @Override
    public void resetCalcoloRTC(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno != null) {
            treno.resetRTCCalculationTimeAndFolder();
        }
    }

    @Override
    public void impostaAttributo(TrenoRiferimento idTrenoDB, String nome, Object valore)
            throws ErroreFamigliaNonValida {
        if (!idTrenoDB.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            return;
        }

        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno == null) {
            return;
        }
        if (Objects.equals(treno.getAttributi().get(nome), valore)) {
            return;
        }

        scenario.lockControl.checkTrainAccess(idTrenoDB);
        boolean lock = scenario.actionGroup.isGroupOpen();
        if (!lock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(idTrenoDB);

        if (valore == null) {
            treno.getAttributi().remove(nome);
        } else {
            treno.getAttributi().put(nome, valore);
        }
        scenario.editedTrains.add(idTrenoDB);

        if (!lock) {
            scenario.actionGroup.endGroup();
        }
    }

    @Override
    public String getDatiCalcoloTDP(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno == null) {
            return null;
        }
        return treno.getDatiCalcoloTDP();
    }

    @Override
    public void setDatiCalcoloTDP(TrenoRiferimento idTrenoDB, String dati) throws ErroreFamigliaNonValida {
        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno != null) {
            treno.setDatiCalcoloTDP(dati);
            resetCalcoloRTC(idTrenoDB);
        }
    }

    @Override
    public boolean isAllungamentiCalcolati(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno instanceof DatiTrenoSingolo) {
            return ((DatiTrenoSingolo) treno).isAllungamentiCalcolati();
        } else {
            return scenario.familyEditor.isAllungamentiCalcolati(idTrenoDB.getIDFamiglia());
        }
    }

    @Override
    public void setAllungamentiCalcolati(TrenoRiferimento idTrenoDB, boolean valore)
            throws ErroreFamigliaNonValida {
        if (!scenario.isScenarioEditable()) {
            return;
        }

        DatiTreno treno = scenario.trains.get(idTrenoDB);
        if (treno == null) {
            return;
        }
        if (treno instanceof DatiTrenoSingolo) {
            DatiTrenoSingolo trenoSingolo = (DatiTrenoSingolo) treno;
            if (trenoSingolo.isAllungamentiCalcolati() == valore) {
                return;
            }

            scenario.lockControl.checkTrainAccess(idTrenoDB);
            // apre una nuova sessione solo se non ce n'è già una attiva
            boolean lock = scenario.actionGroup.isGroupOpen();
            if (!lock) {
                scenario.actionGroup.beginGroup();
            }
            scenario.actionGroup.recordSingleTrain(idTrenoDB);

            trenoSingolo.setAllungamentiCalcolati(valore);
            scenario.editedTrains.add(idTrenoDB);
            scenario.selectedTrains.add(idTrenoDB);

            if (!lock) {
                scenario.actionGroup.endGroup();
            }
        }
    }

    @Override
    public Set<TrenoRiferimento> getTreniModificati() {

        Set<TrenoRiferimento> insieme = new HashSet();
        for (TrenoRiferimento idTreno : this.scenario.trains.keySet()) {
            if (this.scenario.changedTrains.contains(idTreno)) {
                //ho treni da eliminare nella lista dei trains
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, "Treno da eliminare ancora in lista?");
            } else {
                insieme.add(idTreno);
            }
        }
        return insieme;
    }

    @Override
    public LinkedList<DatiCambioNumero> getCambiNumero(TrenoRiferimento idTreno) {
        if (idTreno == null) {
            return null;
        }
        DatiTreno treno = scenario.trains.get(idTreno);
        if (treno == null) {
            return null;
        }
        if (idTreno.isTrenoSingolo()) {
            return ((DatiTrenoSingolo) treno).cambiNumero;
        } else {
            DatiTrenoFamiglia treno2 = (DatiTrenoFamiglia) treno;

            DatiCambioNumero cambio = new DatiCambioNumero();
            cambio.daPassaggio = 1;
            cambio.idTreno = idTreno;
            cambio.numero = getNumeroTrenoFamiglia(idTreno, treno2);
            LinkedList<DatiCambioNumero> numeri = new LinkedList();
            numeri.add(cambio);
            return numeri;
        }
    }

    @Override
    public LinkedList<DatiPeriodicitaTreno> getPeriodicita(TrenoRiferimento idTreno) {

        if (idTreno.isTrenoSingolo()) {
            LinkedList<DatiPeriodicitaTreno> mascheraP = scenario.trainPeriodicities.get(idTreno);
            if (mascheraP != null) {
                LinkedList<DatiPeriodicitaTreno> numeri = new LinkedList();
                for (DatiPeriodicitaTreno treno : mascheraP) {
                    numeri.add(new DatiPeriodicitaTreno(treno));
                }
                return numeri;
            } else {
                if (this.scenario.trains.containsKey(idTreno)) {
                    return new LinkedList();
                } else {
                    return null;
                }
            }
        } else {
            HashSet<MascheraPeriodicita> maschere = scenario.trainPeriodicityMasks.get(idTreno);
            if (maschere == null) {
                return new LinkedList<DatiPeriodicitaTreno>();
            } else {
                LinkedList<DatiPeriodicitaTreno> dati = new LinkedList();
                for (MascheraPeriodicita maschera : maschere) {
                    DatiPeriodicitaTreno mascheraTreno;
                    if (maschera.getRegola() != null) {
                        mascheraTreno = new DatiPeriodicitaTreno(idTreno, maschera.codice,
                                Integer.valueOf(maschera.getRegola().getId()));
                    } else {
                        mascheraTreno = new DatiPeriodicitaTreno(idTreno, maschera.codice,
                                maschera.getGiorni());
                    }
                    dati.add(mascheraTreno);
                }
                Collections.sort(dati);
                return dati;
            }
        }
    }

    @Override
    public void setDurataSosta(TrenoRiferimento idTrenoDB, int passaggio, int intervallo,
            boolean avanti) throws ErroreFamigliaNonValida {

        if (idTrenoDB == null || !idTrenoDB.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            throw new IllegalArgumentException();
        }

        DatiTreno treno = scenario.trains.get(idTrenoDB);
        LinkedList<DatiPercorsoLocalita> percorso = treno.getPercorsoTreno();

        DatiPercorsoLocalita datiLocalita = percorso.get(passaggio - 1);
        if (!datiLocalita.tipoPassaggio.isFermata()) {
            return;
        }

        scenario.lockControl.checkTrainAccess(idTrenoDB);
        scenario.lockControl.checkLocalityAccess(datiLocalita.idLocalita);

        boolean lock = scenario.actionGroup.isGroupOpen();
        if (!lock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(idTrenoDB);

        int dt = intervallo + (datiLocalita.oraArrivo - datiLocalita.oraPartenza);
        if (avanti) {
            datiLocalita.oraPartenza += dt;
        } else {
            datiLocalita.oraArrivo -= dt;
        }

        for (DatiPercorsoLocalita dp : percorso) {
            if (avanti) {
                if (dp.passaggio > passaggio) {
                    scenario.lockControl.checkLocalityAccess(dp.idLocalita);
                    if (dp.oraArrivo != null) {
                        dp.oraArrivo += dt;
                    }
                    if (dp.oraPartenza != null) {
                        dp.oraPartenza += dt;
                    }
                }
            } else {
                if (dp.passaggio < passaggio) {
                    scenario.lockControl.checkLocalityAccess(dp.idLocalita);
                    if (dp.oraArrivo != null) {
                        dp.oraArrivo -= dt;
                    }
                    if (dp.oraPartenza != null) {
                        dp.oraPartenza -= dt;
                    }
                }
            }
        }

        ricalcolaTempiSosta(idTrenoDB, passaggio, true);

        controllaPercorso(idTrenoDB, percorso);

        scenario.editedTrains.add(idTrenoDB);

        scenario.selectedTrains.add(idTrenoDB);

        //pulisco la cache del treno
        scenario.trainCache.invalidateTrainOrFamily(idTrenoDB, null);

        if (!lock) {
            scenario.actionGroup.endGroup();
        }
    }

    /**
     * Sets the running time from passage passaggio to the next passage whose time is not
     * interpolated. Same preconditions as setDurataSosta, and the route must also be non-empty.
     */
    @Override
    public void setTempoTrattaSuccessiva(TrenoRiferimento idTrenoDB, int passaggio, int intervallo,
            boolean avanti) throws ErroreFamigliaNonValida {

        if (idTrenoDB == null || !idTrenoDB.isTrenoSingolo() || !scenario.isScenarioEditable()) {
            throw new IllegalArgumentException();
        }

        DatiTreno treno = scenario.trains.get(idTrenoDB);
        LinkedList<DatiPercorsoLocalita> percorso = treno.getPercorsoTreno();

        if (percorso.isEmpty()) {
            throw new IllegalArgumentException();
        }

        scenario.lockControl.checkTrainAccess(idTrenoDB);

        boolean lock = scenario.actionGroup.isGroupOpen();
        if (!lock) {
            scenario.actionGroup.beginGroup();
        }
        scenario.actionGroup.recordSingleTrain(idTrenoDB);

        DatiPercorsoLocalita datiPartenza = percorso.get(passaggio - 1);
        if (datiPartenza.orarioInterpolato) {
            if (!lock) {
                scenario.actionGroup.endGroup();
            }
            return;
        }
        int passaggioDestinazione = passaggio;
        DatiPercorsoLocalita datiDestinazione = percorso.get(passaggioDestinazione);
        while (datiDestinazione.orarioInterpolato) {
            passaggioDestinazione++;
            datiDestinazione = percorso.get(passaggioDestinazione);
        }

        scenario.lockControl.checkLocalityAccess(datiPartenza.idLocalita);
        scenario.lockControl.checkLocalityAccess(datiDestinazione.idLocalita);

        if (datiPartenza.oraPartenza == null) {
            datiPartenza.oraPartenza = datiDestinazione.oraArrivo;
            if (datiPartenza.oraArrivo == null) {
                datiPartenza.oraArrivo = datiDestinazione.oraArrivo;
            }
        }
        if (datiDestinazione.oraArrivo == null) {
            datiDestinazione.oraArrivo = datiPartenza.oraPartenza;
            if (datiDestinazione.oraPartenza == null) {
                datiDestinazione.oraPartenza = datiDestinazione.oraArrivo;
            }
        }

        int dt = datiDestinazione.oraArrivo - datiPartenza.oraPartenza - intervallo;

        if (datiPartenza.datiPercorsoArco.tempoPercorrenzaMinimo == null
                || datiPartenza.datiPercorsoArco.tempoPercorrenzaAddizionale == null
                || datiPartenza.datiPercorsoArco.tempoPercorrenzaSupplementare == null
                || datiPartenza.datiPercorsoArco.tempoPercorrenzaUlteriore == null) {

            if (avanti) {
                for (DatiPercorsoLocalita dp : percorso) {
                    if (dp.passaggio > datiPartenza.passaggio) {
                        scenario.lockControl.checkLocalityAccess(dp.idLocalita);
                        if (dp.oraArrivo != null) {
                            dp.oraArrivo -= dt;
                            dp.oraArrivo = (dp.oraArrivo + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                        if (dp.oraPartenza != null) {
                            dp.oraPartenza -= dt;
                            dp.oraPartenza = (dp.oraPartenza + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                    }
                }
            } else {
                for (DatiPercorsoLocalita dp : percorso) {
                    scenario.lockControl.checkLocalityAccess(dp.idLocalita);
                    if (dp.passaggio <= datiPartenza.passaggio) {
                        if (dp.oraArrivo != null) {
                            dp.oraArrivo += dt;
                            dp.oraArrivo = (dp.oraArrivo + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                        if (dp.oraPartenza != null) {
                            dp.oraPartenza += dt;
                            dp.oraPartenza = (dp.oraPartenza + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                    }
                }
            }

        } else {

            datiPartenza.datiPercorsoArco.tempoPercorrenzaSupplementare -= dt;

            if (avanti) {
                for (DatiPercorsoLocalita dp : percorso) {
                    if (dp.passaggio > datiPartenza.passaggio) {
                        scenario.lockControl.checkLocalityAccess(dp.idLocalita);
                        if (dp.oraArrivo != null) {
                            dp.oraArrivo -= dt;
                            dp.oraArrivo = (dp.oraArrivo + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                        if (dp.oraPartenza != null) {
                            dp.oraPartenza -= dt;
                            dp.oraPartenza = (dp.oraPartenza + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                    }
                }
            } else {
                for (DatiPercorsoLocalita dp : percorso) {
                    scenario.lockControl.checkLocalityAccess(dp.idLocalita);
                    if (dp.passaggio <= datiPartenza.passaggio) {
                        if (dp.oraArrivo != null) {
                            dp.oraArrivo += dt;
                            dp.oraArrivo = (dp.oraArrivo + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                        if (dp.oraPartenza != null) {
                            dp.oraPartenza += dt;
                            dp.oraPartenza = (dp.oraPartenza + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                    }
                }
            }
            ricalcolaTempiArco(idTrenoDB, passaggio, true);
            shiftSchedule(percorso, passaggio, avanti);
        }

        controllaPercorso(idTrenoDB, percorso);

        scenario.editedTrains.add(idTrenoDB);
        scenario.selectedTrains.add(idTrenoDB);

        //pulisco la cache del treno
        scenario.trainCache.invalidateTrainOrFamily(idTrenoDB, null);

        if (!lock) {
            scenario.actionGroup.endGroup();
        }
    }

    private boolean interpolateTravelTimes(
        TrenoRiferimento treno,
        Collection<Integer> valori,
        boolean interpolaRTC) {
        LinkedList<DatiPercorsoLocalita> percorsoTreno = scenario.getTrainEditor().getPercorsoTreno(treno);
        for (int i : valori) {
            DatiTreno datiTreno = scenario.trains.get(treno);

            DatiPercorsoLocalita datiPercorsoLocalita =
                percorsoTreno.get(i - 1);

            if (datiPercorsoLocalita.datiPercorsoArco == null) return true; //Primo passaggio

            if (
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo ==
                    null ||
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale ==
                    null ||
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare ==
                    null ||
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore ==
                    null
            ) continue;

            if (datiPercorsoLocalita.orarioInterpolato) continue;

            int tempoPercorrenzaMinimo =
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo;
            int tempoPercorrenzaAddizionale = 0;
            int tempoPercorrenzaSupplementare = 0;
            int tempoPercorrenzaUlteriore =
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore;

            int passaggioCorrente = i;
            DatiPercorsoLocalita datiPercorsoLocalitaSuccessivo =
                percorsoTreno.get(passaggioCorrente);
            int oraPartenza = datiPercorsoLocalita.oraPartenza;
            int oraArrivo = datiPercorsoLocalitaSuccessivo.oraArrivo;

            int lunghezzaNonInterpolata =
                scenario
                    .getStationEditor()
                    .getArchi()
                    .get(datiPercorsoLocalita.datiPercorsoArco.idArco)
                    .lunghezza;

            while (datiPercorsoLocalitaSuccessivo.orarioInterpolato) {
                //Ricerca del primo lavorabile
                tempoPercorrenzaMinimo +=
                    datiPercorsoLocalitaSuccessivo
                            .datiPercorsoArco
                            .tempoPercorrenzaMinimo !=
                        null
                        ? datiPercorsoLocalitaSuccessivo
                            .datiPercorsoArco
                            .tempoPercorrenzaMinimo
                        : 0;
                tempoPercorrenzaUlteriore +=
                    datiPercorsoLocalitaSuccessivo
                            .datiPercorsoArco
                            .tempoPercorrenzaUlteriore !=
                        null
                        ? datiPercorsoLocalitaSuccessivo
                            .datiPercorsoArco
                            .tempoPercorrenzaUlteriore
                        : 0;

                lunghezzaNonInterpolata +=
                    scenario
                        .getStationEditor()
                        .getArchi()
                        .get(datiPercorsoLocalita.datiPercorsoArco.idArco)
                        .lunghezza;

                datiPercorsoLocalitaSuccessivo.datiPercorsoArco.tempoPercorrenzaMinimo =
                    0;
                datiPercorsoLocalitaSuccessivo.datiPercorsoArco.tempoPercorrenzaAddizionale =
                    0;
                datiPercorsoLocalitaSuccessivo.datiPercorsoArco.tempoPercorrenzaSupplementare =
                    0;
                datiPercorsoLocalitaSuccessivo.datiPercorsoArco.tempoPercorrenzaUlteriore =
                    0;

                //Collapso tutti i travel-time delle staz. da ricalcolare eliminando i valori
                passaggioCorrente++;
                datiPercorsoLocalitaSuccessivo =
                    percorsoTreno.get(passaggioCorrente);
                oraArrivo = datiPercorsoLocalitaSuccessivo.oraArrivo;
            }

            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo =
                tempoPercorrenzaMinimo;
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore =
                tempoPercorrenzaUlteriore;
            if (interpolaRTC) {
                int tempoUlteriore =
                    oraArrivo -
                    oraPartenza -
                    tempoPercorrenzaMinimo;
                if (tempoUlteriore < 0) {
                    tempoPercorrenzaUlteriore = 0;
                    tempoPercorrenzaSupplementare = 0;
                } else {
                    tempoPercorrenzaSupplementare =
                        tempoUlteriore -
                        tempoPercorrenzaUlteriore -
                        tempoPercorrenzaAddizionale;
                }
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale =
                    tempoPercorrenzaAddizionale;
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare =
                    tempoPercorrenzaSupplementare;
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore =
                    tempoPercorrenzaUlteriore;
            } else {
                //impostiamo i tempi minimi e interpoliamo la parte rimanente:
                /*Calcolo dei tempi addizionali e supplementari usando come
             * riferimento dove la serie delle interpolate termina con un valore
             * di partenza questo vine fissato e si sposta l'arrivo sullo stop
             * successivo (punto dove inizia la serie) */
                int tempSupplementare =
                    oraArrivo -
                    oraPartenza -
                    tempoPercorrenzaMinimo -
                    tempoPercorrenzaAddizionale -
                    tempoPercorrenzaUlteriore;
                if (tempSupplementare != 0) {
                    int shift = tempSupplementare;
                    passaggioCorrente = i + 1;
                    datiPercorsoLocalitaSuccessivo =
                        percorsoTreno.get(passaggioCorrente - 1);
                    while (true) {
                        if (datiPercorsoLocalitaSuccessivo.oraArrivo != null) {
                            datiPercorsoLocalitaSuccessivo.oraArrivo -= shift;
                        }

                        if (
                            datiPercorsoLocalitaSuccessivo.oraPartenza !=
                                null
                        ) {
                            datiPercorsoLocalitaSuccessivo.oraPartenza -= shift;
                        }
                        if (passaggioCorrente < percorsoTreno.size()) {
                            passaggioCorrente++;
                            datiPercorsoLocalitaSuccessivo =
                                percorsoTreno.get(passaggioCorrente - 1);
                        } else break;
                    }
                }
            }
        }
        TravelTimeInterpolator.interpolateRoute(scenario, percorsoTreno, true);

        return false;
    }

    private void shiftSchedule(
        LinkedList<DatiPercorsoLocalita> percorsoTreno,
        int i,
        boolean salva
    )
        throws ErroreFamigliaNonValida {
        DatiPercorsoLocalita datiPercorsoLocalita = percorsoTreno.get(i - 1);

        if (percorsoTreno.size() <= i) return;

        DatiPercorsoLocalita localitaSuccessiva = percorsoTreno.get(i);

        if (
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo ==
                null ||
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale ==
                null ||
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare ==
                null ||
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore ==
                null
        ) return;

        int tempoUlteriore =
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo +
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale +
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare +
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore -
            (
            localitaSuccessiva.oraArrivo -
            datiPercorsoLocalita.oraPartenza
        );
        if (tempoUlteriore == 0) return;

        if (salva) {
            for (DatiPercorsoLocalita localita : percorsoTreno) {
                if (localita.passaggio > datiPercorsoLocalita.passaggio) {
                    scenario.lockControl.checkLocalityAccess(localita.idLocalita);
                    if (localita.oraArrivo != null) {
                        localita.oraArrivo += tempoUlteriore;
                    }

                    if (localita.oraPartenza != null) {
                        localita.oraPartenza += tempoUlteriore;
                    }
                }
            }
        } else {
            for (DatiPercorsoLocalita localita : percorsoTreno) {
                if (localita.passaggio <= datiPercorsoLocalita.passaggio) {
                    scenario.lockControl.checkLocalityAccess(localita.idLocalita);
                    if (localita.oraArrivo != null) {
                        localita.oraArrivo += tempoUlteriore;
                    }

                    if (localita.oraPartenza != null) {
                        localita.oraPartenza += tempoUlteriore;
                    }
                }
            }
        }
    }

    @Override
    public Map<Integer, DatiPercorsoPiazzamento> getPlatformAssignments(
        TrenoRiferimento treno
    ) {
        if (treno.isTrenoSingolo()) return null;
        return scenario.placementRoutes.get(treno);
    }

    @Override
    public void impostaBinarioPiazzamento(
        TrenoRiferimento treno,
        int valore,
        Integer valore2
    )
        throws ErroreFamigliaNonValida, ErroreComposizione {
        if (!scenario.isScenarioEditable()) return;

        LinkedList<DatiPercorsoLocalita> percorsoTreno = scenario
            .trains.get(treno)
            .getPercorsoTreno();

        if (
            percorsoTreno == null || valore <= 0 || valore > percorsoTreno.size()
        ) throw new IllegalArgumentException("Illegal arguments");

        if (
            Objects.equals(
                percorsoTreno.get(valore - 1).idBinarioPiazzamento,
                valore2
            )
        ) return;

        scenario.lockControl.checkLocalityAccess(percorsoTreno.get(valore - 1).idLocalita);

        if (treno.isTrenoSingolo()) {
            scenario.lockControl.checkTrainAccess(treno);
        } else {
            scenario.lockControl.checkFamilyAccess(treno.getIDFamiglia());
        }

        boolean bAvevaCassaPercorsoFamiglia = scenario.actionGroup.isGroupOpen();

        if (!bAvevaCassaPercorsoFamiglia) {
            scenario.actionGroup.beginGroup();
        }

        this.setPlatform(treno, valore, valore2, true);

        if (!bAvevaCassaPercorsoFamiglia) {
            scenario.actionGroup.endGroup();
        }
    }

    public void setBinarioPiazzamento(TrenoRiferimento treno, int passaggio, Integer idBinario, boolean propagaCorrispondenze)
        throws ErroreComposizione {
        setPlatform(treno, passaggio, idBinario, propagaCorrispondenze);
    }

    /**
     * Il parametro propagaCorrispondenze indica che il piazzamento impostato dovrà essere propagato a
     * tutti i treni corrispondenti al passaggio modificato.
     * In questo modo i piazzamenti di due treni corrispondenti coincidono sempre.
     */
    public void setPlatform(
        TrenoRiferimento treno,
        int valore,
        Integer valore2,
        boolean propagaCorrispondenze
    )
        throws ErroreComposizione {
        if (!scenario.isScenarioEditable()) return;

        applyPlatform(
            treno,
            valore,
            valore2,
            propagaCorrispondenze,
            false
        );
    }

    /**
     * Il metodo applyPlatform applica il piazzamento e propaga un'unica volta agli altri treni corrispondenti.
     * Il parametro elaboraTramiteCorrispondenze=true indica che il metodo sta propagando attraverso un treno corrispondente.
     */
    private void applyPlatform(
        TrenoRiferimento treno,
        int valore,
        Integer valore2,
        boolean propagaCorrispondenze,
        boolean elaboraTramiteCorrispondenze
    )
        throws ErroreComposizione {
        DatiPercorsoLocalita datiPercorsoLocalita;
        if (treno.isTrenoSingolo()) {
            LinkedList<DatiPercorsoLocalita> percorso = scenario
                .trains.get(treno)
                .getPercorsoTreno();

            if (valore <= 0 || valore > percorso.size()) return;

            datiPercorsoLocalita = percorso.get(valore - 1);

            if (
                !scenario.getStationEditor().getTipoDiLocalita(datiPercorsoLocalita.idLocalita).isStazione() &&
                !scenario.getStationEditor().getTipoDiLocalita(datiPercorsoLocalita.idLocalita).isBivio()
            ) {
                datiPercorsoLocalita.idBinarioPiazzamento = null;
                throw new ErroreComposizione(
                    "Impossible to change platform on halt or other"
                );
            }

            if (
                !Objects.equals(
                    datiPercorsoLocalita.idBinarioPiazzamento,
                    valore2
                )
            ) {
                scenario.actionGroup.recordSingleTrain(treno);

                if (valore2 == null) {
                    datiPercorsoLocalita.idBinarioPiazzamento = null;
                } else {
                    Map<Integer, ?> binari = scenario.tracks.get(
                        datiPercorsoLocalita.idLocalita
                    );

                    if (binari != null && binari.containsKey(valore2)) {
                        datiPercorsoLocalita.idBinarioPiazzamento = valore2;
                    }
                }

                resetCalcoloRTC(treno);

                scenario.editedTrains.add(treno);

                scenario.selectedTrains.add(treno);
            }
        } else {
            LinkedList<DatiPercorsoLocalita> percorso = scenario
                .trains.get(treno)
                .getPercorsoTreno();

            if (percorso == null || valore <= 0 || valore > percorso.size()) return;

            datiPercorsoLocalita = percorso.get(valore - 1);

            if (
                !scenario.getStationEditor().getTipoDiLocalita(datiPercorsoLocalita.idLocalita).isStazione() &&
                !scenario.getStationEditor().getTipoDiLocalita(datiPercorsoLocalita.idLocalita).isBivio()
            ) {
                throw new ErroreComposizione(
                    "Impossible to change platform on halt or other"
                );
            }

            if (
                !Objects.equals(
                    getPlatformForPassage(
                        datiPercorsoLocalita.idTreno,
                        datiPercorsoLocalita.passaggio
                    ),
                    valore2
                )
            ) {
                if (
                    valore2 != null &&
                    (
                        scenario.getStationEditor().getBinari(datiPercorsoLocalita.idLocalita) == null ||
                        !scenario
                            .getStationEditor()
                            .getBinari(datiPercorsoLocalita.idLocalita)
                            .keySet()
                            .contains(valore2)
                    )
                ) {
                    System.err.println(
                        "setPiazzamento is trying to set idBinario=" +
                        valore2 +
                        " to pass " +
                        valore +
                        " of train " +
                        datiPercorsoLocalita.idTreno +
                        ": forbidden!"
                    );
                    return;
                }

                scenario.actionGroup.recordFamily(treno.getIDFamiglia());

                int passaggioFamiglia = scenario.getTrainEditor().convertPassage(treno, valore);

                Map<Integer, DatiPercorsoPiazzamento> percorsoPiazzamento =
                    scenario.placementRoutes.get(treno);

                if (percorsoPiazzamento == null) {
                    percorsoPiazzamento =
                        new HashMap<Integer, DatiPercorsoPiazzamento>();
                    scenario.placementRoutes.put(treno, percorsoPiazzamento);
                }

                if (valore2 == null) {
                    datiPercorsoLocalita.idBinarioPiazzamento = null;

                    percorsoPiazzamento.remove(passaggioFamiglia);
                } else {
                    Map<Integer, ?> binari = scenario.tracks.get(
                        datiPercorsoLocalita.idLocalita
                    );

                    if (binari != null && binari.containsKey(valore2)) {
                        datiPercorsoLocalita.idBinarioPiazzamento = valore2;

                        DatiPercorsoPiazzamento datiPercorsoPiazzamento =
                            new DatiPercorsoPiazzamento();
                        datiPercorsoPiazzamento.idTreno = treno;
                        datiPercorsoPiazzamento.passaggioFamiglia =
                            passaggioFamiglia;
                        datiPercorsoPiazzamento.idBinario = valore2;

                        percorsoPiazzamento.put(
                            passaggioFamiglia,
                            datiPercorsoPiazzamento
                        );
                    }
                }

                LinkedList<DatiFamigliaPercorsoLocalita> percorsoFamiglia =
                    scenario.familyRoutes.get(treno.getIDFamiglia());

                DatiFamigliaPercorsoLocalita dati;

                if (treno.isTrenoAndata()) {
                    dati =
                            percorsoFamiglia.get(
                                    passaggioFamiglia - 1
                            );

                    final Set<TrenoRiferimento> trenosDellaFamiglia =
                        scenario.trainsByFamily.get(treno.getIDFamiglia());

                    boolean isPerTreno = false;

                    for (
                        TrenoRiferimento altroTreno : trenosDellaFamiglia
                    ) {
                        if (!altroTreno.isTrenoAndata()) continue;

                        final Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                            scenario.placementRoutes.get(altroTreno);
                        if (percorsoAltroTreno == null) continue;

                        DatiPercorsoPiazzamento datiPercorsoPiazzamentoAltroTreno =
                            percorsoAltroTreno.get(passaggioFamiglia);
                        if (datiPercorsoPiazzamentoAltroTreno == null) continue;

                        isPerTreno = true;
                    }

                    if (isPerTreno) {
                        if (dati.getPiazzamento1() != null) {
                            for (
                                TrenoRiferimento altroTreno : trenosDellaFamiglia
                            ) {
                                if (!altroTreno.isTrenoAndata()) continue;

                                Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                                    scenario.placementRoutes.get(altroTreno);
                                if (percorsoAltroTreno == null) {
                                    percorsoAltroTreno =
                                        new HashMap<
                                            Integer,
                                            DatiPercorsoPiazzamento
                                        >();
                                    scenario.placementRoutes.put(altroTreno, percorsoAltroTreno);
                                }

                                DatiPercorsoPiazzamento datiPercorsoPiazzamentoAltroTreno =
                                    percorsoAltroTreno.get(passaggioFamiglia);
                                if (
                                    datiPercorsoPiazzamentoAltroTreno == null
                                ) {
                                    datiPercorsoPiazzamentoAltroTreno =
                                        new DatiPercorsoPiazzamento();
                                    datiPercorsoPiazzamentoAltroTreno.idTreno =
                                        altroTreno;
                                    datiPercorsoPiazzamentoAltroTreno.passaggioFamiglia =
                                        passaggioFamiglia;
                                    datiPercorsoPiazzamentoAltroTreno.idBinario =
                                        dati.getPiazzamento1();

                                    percorsoAltroTreno.put(
                                        passaggioFamiglia,
                                        datiPercorsoPiazzamentoAltroTreno
                                    );
                                }
                            }
                        }

                        dati.setTipologiaPiazzamento1(
                                DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.PERTRENO
                        );
                    } else {
                        dati.setTipologiaPiazzamento1(
                                DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.DEFAULT
                        );
                    }
                } else {
                    dati =
                            percorsoFamiglia.get(
                                    passaggioFamiglia - 1
                            );

                    final Set<TrenoRiferimento> trenosDellaFamiglia =
                        scenario.trainsByFamily.get(treno.getIDFamiglia());

                    boolean isPerTreno = false;

                    for (
                        TrenoRiferimento altroTreno : trenosDellaFamiglia
                    ) {
                        if (!altroTreno.isTrenoRitorno()) continue;

                        final Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                            scenario.placementRoutes.get(altroTreno);
                        if (percorsoAltroTreno == null) continue;

                        DatiPercorsoPiazzamento datiPercorsoPiazzamentoAltroTreno =
                            percorsoAltroTreno.get(passaggioFamiglia);
                        if (datiPercorsoPiazzamentoAltroTreno == null) continue;

                        isPerTreno = true;
                    }

                    if (isPerTreno) {
                        if (dati.getPiazzamento2() != null) {
                            for (
                                TrenoRiferimento altroTreno : trenosDellaFamiglia
                            ) {
                                if (!altroTreno.isTrenoRitorno()) continue;

                                Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                                    scenario.placementRoutes.get(altroTreno);
                                if (percorsoAltroTreno == null) {
                                    percorsoAltroTreno =
                                        new HashMap<
                                            Integer,
                                            DatiPercorsoPiazzamento
                                        >();
                                    scenario.placementRoutes.put(altroTreno, percorsoAltroTreno);
                                }

                                DatiPercorsoPiazzamento datiPercorsoPiazzamentoAltroTreno =
                                    percorsoAltroTreno.get(passaggioFamiglia);
                                if (
                                    datiPercorsoPiazzamentoAltroTreno == null
                                ) {
                                    datiPercorsoPiazzamentoAltroTreno =
                                        new DatiPercorsoPiazzamento();
                                    datiPercorsoPiazzamentoAltroTreno.idTreno =
                                        altroTreno;
                                    datiPercorsoPiazzamentoAltroTreno.passaggioFamiglia =
                                        passaggioFamiglia;
                                    datiPercorsoPiazzamentoAltroTreno.idBinario =
                                        dati.getPiazzamento2();

                                    percorsoAltroTreno.put(
                                        passaggioFamiglia,
                                        datiPercorsoPiazzamentoAltroTreno
                                    );
                                }
                            }
                        }
                        dati.setTipologiaPiazzamento2(
                                DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.PERTRENO
                        );
                    } else {
                        dati.setTipologiaPiazzamento2(
                                DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.DEFAULT
                        );
                    }
                }

                Integer currIdBinarioPiazzamento1 = dati.getPiazzamento1();
                Integer currIdBinarioPiazzamento2 = dati.getPiazzamento2();
                Integer idOrari1 = null;
                Integer idOrari2 = null;

                PlatformLookup bcash = scenario
                    .getStationEditor()
                    .getPlatformLookup(dati.idLocalita);

                List<Integer> pos1 =
                    bcash.getTimes(
                        dati.passaggio == 1
                        ? null
                        : scenario
                            .getFamilyEditor()
                            .getFamilyRoutes(treno.getIDFamiglia())
                            .get(dati.passaggio - 2)
                            .datiFamigliaPercorsoArco.idArco,
                        dati.datiFamigliaPercorsoArco == null
                        ? null
                        : dati.datiFamigliaPercorsoArco.idArco,
                        dati.tipoPassaggio,
                        false
                    );
                if (pos1 != null && !pos1.isEmpty()) {
                    idOrari1 = pos1.get(0);

                    currIdBinarioPiazzamento1 =
                            currIdBinarioPiazzamento1 == null
                        ? idOrari1
                        : currIdBinarioPiazzamento1;
                }
                TipoPassaggio inverso = dati.tipoPassaggio;

                if (inverso == TipoPassaggio.ARRIVO) {
                    inverso = TipoPassaggio.PARTENZA;
                } else if (inverso == TipoPassaggio.PARTENZA) {
                    inverso = TipoPassaggio.ARRIVO;
                }
                List<Integer> pos2 =
                    bcash.getTimes(
                        dati.datiFamigliaPercorsoArco == null
                        ? null
                        : dati.datiFamigliaPercorsoArco.idArcoInverso,
                        dati.passaggio == 1
                        ? null
                        : scenario
                            .getFamilyEditor()
                            .getFamilyRoutes(treno.getIDFamiglia())
                            .get(dati.passaggio - 2)
                            .datiFamigliaPercorsoArco.idArcoInverso,
                        inverso,
                        false
                    );
                if (pos2 != null && !pos2.isEmpty()) {
                    idOrari2 = pos2.get(0);

                    currIdBinarioPiazzamento2 =
                            currIdBinarioPiazzamento2 == null
                        ? idOrari2
                        : currIdBinarioPiazzamento2;
                }

                final Set<TrenoRiferimento> trenos =
                    scenario.trainsByFamily.get(treno.getIDFamiglia());
                Set<Integer> valori1 = new HashSet<Integer>();
                Set<Integer> valori2 = new HashSet<Integer>();

                for (
                    TrenoRiferimento altroTreno : trenos
                ) {
                    final Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                        scenario.placementRoutes.get(altroTreno);

                    if (
                        altroTreno.isTrenoAndata() &&
                        dati.isPiazzamentoDiverso1()
                    ) {
                        if (
                            percorsoAltroTreno != null &&
                            percorsoAltroTreno.containsKey(passaggioFamiglia)
                        ) {
                            valori1.add(
                                percorsoAltroTreno
                                    .get(passaggioFamiglia)
                                    .idBinario
                            );
                        } else if (currIdBinarioPiazzamento1 != null) {
                            valori1.add(currIdBinarioPiazzamento1);
                        }
                    } else if (
                        altroTreno.isTrenoRitorno() &&
                        dati.isPiazzamentoDiverso2()
                    ) {
                        if (
                            percorsoAltroTreno != null &&
                            percorsoAltroTreno.containsKey(passaggioFamiglia)
                        ) {
                            valori2.add(
                                percorsoAltroTreno
                                    .get(passaggioFamiglia)
                                    .idBinario
                            );
                        } else if (currIdBinarioPiazzamento2 != null) {
                            valori2.add(currIdBinarioPiazzamento2);
                        }
                    }
                }

                if (valori1.size() == 1) {
                    Integer valoreSingolo = valori1.iterator().next();
                    if (
                        Objects.equals(valoreSingolo, idOrari1) &&
                        dati.getPiazzamento1() == null
                    ) {
                        dati.setTipologiaPiazzamento1(
                            DatiFamigliaPercorsoLocalita
                                .TipologiaPiazzamento
                                .DEFAULT
                        );
                    } else {
                        dati.setTipologiaPiazzamento1(
                            DatiFamigliaPercorsoLocalita
                                .TipologiaPiazzamento
                                .STATICO
                        );
                        dati.setPiazzamento1(valoreSingolo);
                    }
                }

                if (valori2.size() == 1) {
                    Integer valoreSingolo = valori2.iterator().next();
                    if (
                        Objects.equals(valoreSingolo, idOrari2) &&
                        dati.getPiazzamento2() == null
                    ) {
                        dati.setTipologiaPiazzamento2(
                            DatiFamigliaPercorsoLocalita
                                .TipologiaPiazzamento
                                .DEFAULT
                        );
                    } else {
                        dati.setTipologiaPiazzamento2(
                            DatiFamigliaPercorsoLocalita
                                .TipologiaPiazzamento
                                .STATICO
                        );
                        dati.setPiazzamento2(valoreSingolo);
                    }
                }

                resetCalcoloRTC(treno);

                scenario.editedServiceIds.add(treno.getIDFamiglia());

                scenario.changedServiceIds.add(treno.getIDFamiglia());
            }
        }

        if (!propagaCorrispondenze) {
            if (!elaboraTramiteCorrispondenze) {
                scenario.trainCache.refreshTrainOrFamily(treno, null);
            }
            return;
        }

        HashSet<Integer> treniCorrispondenti = scenario.correspondingIds.get(treno);
        if (treniCorrispondenti != null) {
            // cerco una serie di corrispondenze
            DatiTrenoCorrispondente treniCorrispondenti2 = null;

            TrenoPassaggio tpass = new TrenoPassaggio(treno, valore);

            for (int corrispondenza : treniCorrispondenti) {
                final DatiTrenoCorrispondente corrispondenza2 =
                    scenario.correspondingTrains.get(corrispondenza);
                if (corrispondenza2 == null) {
                    continue;
                }

                if (corrispondenza2.isInArrivo(tpass)) {
                    treniCorrispondenti2 = corrispondenza2;
                }

                if (corrispondenza2.isInPartenza(tpass)) {
                    treniCorrispondenti2 = corrispondenza2;
                }
            }

            if (treniCorrispondenti2 != null) {
                for (
                    TrenoPassaggioCorrispondenza
                        trenoCorrispondente : treniCorrispondenti2.idTreniInArrivo
                ) {
                    if (tpass.equals(trenoCorrispondente.getTrenoPassaggio())) continue;
                    applyPlatform(
                            trenoCorrispondente.getIDTreno(),
                            trenoCorrispondente.getPassaggio(),
                            valore2,
                            false,
                            true
                    );
                }

                for (
                    TrenoPassaggioCorrispondenza
                        trenoCorrispondente : treniCorrispondenti2.idTreniInPartenza
                ) {
                    if (tpass.equals(trenoCorrispondente.getTrenoPassaggio())) continue;

                    applyPlatform(
                            trenoCorrispondente.getIDTreno(),
                            trenoCorrispondente.getPassaggio(),
                            valore2,
                            false,
                            true
                    );
                }
            }
        }
        if (!elaboraTramiteCorrispondenze) {
            scenario.trainCache.refreshTrainOrFamily(treno, null);
        }
    }
    @Override
    public Integer getProgressivaInizio(TrenoRiferimento treno) {
        if(treno.isTrenoSingolo())
            return null;
        else {
            DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(treno);
            return dtf.daPassaggioFamiglia;
        }
    }

    @Override
    public void impostaDaPassaggioFamiglia(TrenoRiferimento treno, int progressiva)
            throws ErroreFamigliaNonValida, ErroreParametro {
        if(treno == null || treno.isTrenoSingolo() || !scenario.isScenarioEditable())
            return;
        if(progressiva <= 0)
            return;
        DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(treno);
        if(dtf.daPassaggioFamiglia == progressiva)
            return;
        //La progressiva deve avere senso rispetto al percorso del treno
        LinkedList<DatiFamigliaPercorsoLocalita> listaPercorso =
                scenario.familyRoutes.get(treno.getIDFamiglia());
        if(progressiva >= listaPercorso.size())
            return;
        //Aggiornamento periodicità
        scenario.lockControl.checkFamilyAccess(treno.getIDFamiglia());
        int min = Math.min(progressiva, dtf.daPassaggioFamiglia),
                max = Math.max(progressiva, dtf.daPassaggioFamiglia);
        for(DatiFamigliaPercorsoLocalita ldpl : listaPercorso)
            if(ldpl.passaggio >= min && ldpl.passaggio <= max)
                scenario.lockControl.checkLocalityAccess(ldpl.idLocalita);
        //Blocco mutui esclusione
        boolean locked = scenario.actionGroup.isGroupOpen();
        if(!locked)
            scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordFamily(treno.getIDFamiglia().intValue());
        //Trovo i treni corrispondenti
        HashSet<Integer> set1, corrispondentiCorrenti = scenario.correspondingIds.get(treno);
        if(corrispondentiCorrenti == null)
            set1 = null;
        else
            set1 = new HashSet<>(corrispondentiCorrenti);
        //Controllo se la corrispondenza esiste ancora dopo l'operazione
        if(set1 != null)
            for(int idCorr : set1) {
                DatiTrenoCorrispondente dtc = scenario.correspondingTrains.get(idCorr);
                for(TrenoPassaggioCorrispondenza tpc : dtc.idTreniInArrivo)
                    if(tpc.getIDTreno().equals(treno) &&
                            tpc.getPassaggio() == convertPassageInverse(treno, dtf.daPassaggioFamiglia)) {
                        scenario.actionGroup.cancelGroup();
                        throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                    }
                for(TrenoPassaggioCorrispondenza tpc : dtc.idTreniInPartenza)
                    if(tpc.getIDTreno().equals(treno) &&
                            tpc.getPassaggio() == convertPassageInverse(treno, dtf.daPassaggioFamiglia)) {
                        scenario.actionGroup.cancelGroup();
                        throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                    }


            }

        //Aggiorno il passaggio iniziale della famiglia
        int oldDaF = dtf.daPassaggioFamiglia;
        dtf.daPassaggioFamiglia = progressiva;
        if(dtf.daPassaggioFamiglia > dtf.aPassaggioFamiglia)
            dtf.aPassaggioFamiglia = dtf.daPassaggioFamiglia;
        //Gestisco le corrispondenze
        //DEVO USARE UNA HASHSET PER EVITARE CONCURRENTNODIFICATION EXCEPTION
        if(set1 != null)
            for(int idCorr : new HashSet<>(set1)) {
                DatiTrenoCorrispondente dtc = scenario.correspondingTrains.get(idCorr);
                //Aggiusto i passaggi
                TrenoPassaggioCorrispondenza tpc;
                HashSet<TrenoPassaggioCorrispondenza> setTemp = new HashSet<>();
                Iterator<TrenoPassaggioCorrispondenza>
                        it = dtc.idTreniInArrivo.iterator();
                while(it.hasNext()) {
                    tpc = it.next();
                    if(tpc.getIDTreno().equals(treno)) {
                        //Aggiusto il vecchio passaggio
                        int newP = computePassage(treno, tpc.getPassaggio(), oldDaF, dtf.aPassaggioFamiglia);
                        //Controllo che la nuova corrispondenza abbia ancora senso in base a periodicità
                        newP = countPassages(treno,
                                newP, dtf.daPassaggioFamiglia, dtf.aPassaggioFamiglia);
                        if(newP > 0) {
                            //La corrispondenza è valida, aggiusto il passaggio
                            TrenoPassaggioCorrispondenza newTPC = new TrenoPassaggioCorrispondenza(
                                    tpc.getIDTreno(), newP,
                                    tpc.getInArrivo(),
                                    tpc.corrispondenzaPasseggeri, tpc.offsetGiornata
                            );
                            it.remove();
                            //la devo inserire dopo (concurrentModificationException)
                            setTemp.add(newTPC);
                            //Segno la corrispondenza come modificata
                            scenario.deletedCorrespondenceIds.add(dtc.getIDCorrispondenza());
                        } else {
                            //La corrispondenza non è più valida
                            scenario.actionGroup.cancelGroup();
                            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                        }
                    }
                }
                dtc.idTreniInArrivo.addAll(setTemp);
                setTemp.clear();
                it = dtc.idTreniInPartenza.iterator();
                while(it.hasNext()) {
                    tpc = it.next();
                    if(tpc.getIDTreno().equals(treno)) {
                        //Aggiusto il vecchio passaggio
                        int newP = computePassage(treno, tpc.getPassaggio(), oldDaF, dtf.aPassaggioFamiglia);
                        //Controllo che la nuova corrispondenza abbia ancora senso in base a periodicità
                        newP = countPassages(treno,
                                newP, dtf.daPassaggioFamiglia, dtf.aPassaggioFamiglia);
                        if(newP > 0) {
                            //La corrispondenza è valida, aggiusto il passaggio
                            TrenoPassaggioCorrispondenza newTPC = new TrenoPassaggioCorrispondenza(
                                    tpc.getIDTreno(), newP,
                                    tpc.getInArrivo(),
                                    tpc.corrispondenzaPasseggeri, tpc.offsetGiornata
                            );
                            it.remove();
                            //la devo inserire dopo (concurrentModificationException)
                            setTemp.add(newTPC);
                            //Segno la corrispondenza come modificata
                            scenario.deletedCorrespondenceIds.add(dtc.getIDCorrispondenza());
                        } else {
                            //La corrispondenza non è più valida
                            scenario.actionGroup.cancelGroup();
                            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                        }
                    }
                }
                dtc.idTreniInPartenza.addAll(setTemp);
            }

        //Gestione binari di instradamento
        if(scenario.placementRoutes != null &&
                scenario.placementRoutes.containsKey(treno)) {
            Map<Integer, ?> instradamenti = scenario.placementRoutes.get(treno);
            for(Integer i : new HashSet<>(instradamenti.keySet()))
                if(i < progressiva)
                    instradamenti.remove(i);
        }

        //Invalido la cache della famiglia e del treno
        scenario.trainCache.invalidateTrainOrFamily(null, treno.getIDFamiglia());
        scenario.editedServiceIds.add(treno.getIDFamiglia());
        scenario.trainCache.invalidateTrainOrFamily(treno, null);

        if(!locked)
            scenario.actionGroup.endGroup();
    }


    @Override
    public Integer getProgressivaFine(TrenoRiferimento treno) {
        if(treno.isTrenoSingolo())
            return null;
        else {
            DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(treno);
            return dtf.aPassaggioFamiglia;
        }
    }

    @Override
    public void impostaAPassaggioFamiglia(TrenoRiferimento treno, int progressiva)
            throws ErroreFamigliaNonValida, ErroreParametro {
        if(treno == null || treno.isTrenoSingolo() || !scenario.isScenarioEditable())
            return;
        if(progressiva <= 0)
            return;
        DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(treno);
        if(dtf.aPassaggioFamiglia == progressiva)
            return;
        //La progressiva deve avere senso rispetto al percorso del treno
        LinkedList<DatiFamigliaPercorsoLocalita> listaPercorso =
                scenario.familyRoutes.get(treno.getIDFamiglia());
        if(progressiva > listaPercorso.size() ||
                dtf.daPassaggioFamiglia >= progressiva)
            return;
        //Aggiornamento periodicità
        scenario.lockControl.checkFamilyAccess(treno.getIDFamiglia());
        int min = Math.min(progressiva, dtf.aPassaggioFamiglia),
                max = Math.max(progressiva, dtf.aPassaggioFamiglia);
        for(DatiFamigliaPercorsoLocalita ldpl : listaPercorso)
            if(ldpl.passaggio >= min && ldpl.passaggio <= max)
                scenario.lockControl.checkLocalityAccess(ldpl.idLocalita);
        //Blocco mutui esclusione
        boolean locked = scenario.actionGroup.isGroupOpen();
        if(!locked)
            scenario.actionGroup.beginGroup();
        scenario.actionGroup.recordFamily(treno.getIDFamiglia().intValue());
        //Trovo i treni corrispondenti
        HashSet<Integer> set1, corrispondentiCorrenti = scenario.correspondingIds.get(treno);
        if(corrispondentiCorrenti == null)
            set1 = null;
        else
            set1 = new HashSet<>(corrispondentiCorrenti);
        //Controllo se la corrispondenza esiste ancora dopo l'operazione
        if(set1 != null)
            for(int idCorr : set1) {
                DatiTrenoCorrispondente dtc = scenario.correspondingTrains.get(idCorr);
                for(TrenoPassaggioCorrispondenza tpc : dtc.idTreniInArrivo)
                    if(tpc.getIDTreno().equals(treno) &&
                            tpc.getPassaggio() == convertPassageInverse(treno, dtf.aPassaggioFamiglia)) {
                        scenario.actionGroup.cancelGroup();
                        throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                    }
                for(TrenoPassaggioCorrispondenza tpc : dtc.idTreniInPartenza)
                    if(tpc.getIDTreno().equals(treno) &&
                            tpc.getPassaggio() == convertPassageInverse(treno, dtf.aPassaggioFamiglia)) {
                        scenario.actionGroup.cancelGroup();
                        throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                    }
            }

        //Aggiorno il passaggio finale della famiglia
        int oldAF = dtf.aPassaggioFamiglia;
        dtf.aPassaggioFamiglia = progressiva;
        //Gestisco le corrispondenze
        if(set1 != null)
            for(int idCorr : new HashSet<>(set1)) {
                DatiTrenoCorrispondente dtc = scenario.correspondingTrains.get(idCorr);
                //Aggiusto i passaggi
                TrenoPassaggioCorrispondenza tpc;
                HashSet<TrenoPassaggioCorrispondenza> setTemp = new HashSet<>();
                Iterator<TrenoPassaggioCorrispondenza>
                        it = dtc.idTreniInArrivo.iterator();
                while(it.hasNext()) {
                    tpc = it.next();
                    if(tpc.getIDTreno().equals(treno)) {
                        //Aggiusto il vecchio passaggio
                        int newP = computePassage(treno, tpc.getPassaggio(), dtf.daPassaggioFamiglia, oldAF);
                        //Controllo che la nuova corrispondenza abbia ancora senso in base a periodicità
                        newP = countPassages(treno,
                                newP, dtf.daPassaggioFamiglia, dtf.aPassaggioFamiglia);
                        if(newP > 0) {
                            //La corrispondenza è valida, aggiusto il passaggio
                            TrenoPassaggioCorrispondenza newTPC = new TrenoPassaggioCorrispondenza(
                                    tpc.getIDTreno(), newP,
                                    tpc.getInArrivo(),
                                    tpc.corrispondenzaPasseggeri, tpc.offsetGiornata
                            );
                            setTemp.add(newTPC);
                            it.remove();
                            //Segno la corrispondenza come modificata
                            scenario.deletedCorrespondenceIds.add(dtc.getIDCorrispondenza());
                        } else {
                            //La corrispondenza non è più valida
                            scenario.actionGroup.cancelGroup();
                            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                        }
                    }
                }
                dtc.idTreniInArrivo.addAll(setTemp);
                setTemp.clear();
                it = dtc.idTreniInPartenza.iterator();
                while(it.hasNext()) {
                    tpc = it.next();
                    if(tpc.getIDTreno().equals(treno)) {
                        //Aggiusto il vecchio passaggio
                        int newP = computePassage(treno, tpc.getPassaggio(), dtf.daPassaggioFamiglia, oldAF);
                        //Controllo che la nuova corrispondenza abbia ancora senso in base a periodicità
                        newP = countPassages(treno,
                                newP, dtf.daPassaggioFamiglia, dtf.aPassaggioFamiglia);
                        if(newP > 0) {
                            //La corrispondenza è valida, aggiusto il passaggio
                            TrenoPassaggioCorrispondenza newTPC = new TrenoPassaggioCorrispondenza(
                                    tpc.getIDTreno(), newP,
                                    tpc.getInArrivo(),
                                    tpc.corrispondenzaPasseggeri, tpc.offsetGiornata
                            );
                            setTemp.add(newTPC);
                            it.remove();
                            //Segno la corrispondenza come modificata
                            scenario.deletedCorrespondenceIds.add(dtc.getIDCorrispondenza());
                        } else {
                            //La corrispondenza non è più valida
                            scenario.actionGroup.cancelGroup();
                            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                        }
                    }
                }
                dtc.idTreniInPartenza.addAll(setTemp);
            }

        //Gestione binari di instradamento
        if(scenario.placementRoutes != null &&
                scenario.placementRoutes.containsKey(treno)) {
            Map<Integer, ?> instradamenti = scenario.placementRoutes.get(treno);
            for(Integer i : new HashSet<>(instradamenti.keySet()))
                if(i > progressiva)
                    instradamenti.remove(i);
        }

        //Invalido la cache del treno
        scenario.editedServiceIds.add(treno.getIDFamiglia());
        scenario.trainCache.invalidateTrainOrFamily(treno, null);

        if(!locked)
            scenario.actionGroup.endGroup();
    }

  /**
   * Reroutes the section of the path of a single train between the passes <code>daPassaggio</code> and
   * <code>aPassaggio</code> along the arcs <code>archi</code>.
   * <p>
   * The travel time allowances of the replaced arcs are moved to the first new arc; the passes of the
   * trainset changes, operating days changes, number changes and connections that follow the section are shifted.
   * </p>
   *
   * @param idTreno
   *          the train identifier.
   * @param daPassaggio
   *          the first pass of the section.
   * @param aPassaggio
   *          the last pass of the section.
   * @param archi
   *          the arcs of the new section.
   * @throws IllegalArgumentException
   *           if <code>idTreno</code> is not a single train or the passes are invalid.
   * @throws ErroreRango
   *           if a trainset change or an operating days change lies inside the section.
   */
  @Override
  public void aggiungiArchi(TrenoRiferimento idTreno, int daPassaggio, int aPassaggio, List<DatiArco> archi) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida, ErroreRango {

    if(!scenario.isScenarioEditable())
      return;

    // Parameter checking.
    if(!idTreno.isTrenoSingolo())
      throw new IllegalArgumentException("Cannot reroute course from train group");

    LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>(scenario.trains.get(idTreno).getPercorsoTreno());

    if(percorso == null)
      throw new IllegalArgumentException("Train does not exist");

    if(daPassaggio < 1 || aPassaggio > percorso.size() || daPassaggio > aPassaggio)
      throw new IllegalArgumentException("Invalid rerouting passes");

    scenario.lockControl.checkTrainAccess(idTreno);

    for(IDatiCambioComposizioneTreno elemento : getComposizioni(idTreno, false)) {
      DatiCambioComposizioneTreno cct = (DatiCambioComposizioneTreno) elemento;

      if(cct.getDaPassaggio() > daPassaggio && cct.getDaPassaggio() < aPassaggio)
        throw new ErroreRango("Trainset change at pass " + cct.getDaPassaggio() + " for train " + getNumeroTreno(idTreno));
    }

    for(DatiPeriodicitaTreno periodo : getPeriodicita(idTreno)) {
      if(periodo.daPassaggio > daPassaggio && periodo.daPassaggio < aPassaggio)
        throw new ErroreRango("Operating days change at pass " + (periodo.daPassaggio) + " for train " + getNumeroTreno(idTreno));
    }

	// Modifico il valore di blocco.
	boolean oldValue = scenario.actionGroup.isGroupOpen();

	if(!oldValue)
      scenario.actionGroup.beginGroup();

	scenario.actionGroup.recordSingleTrain(idTreno);

    Integer progressiva_impostazione = percorso.get(daPassaggio - 1).datiPercorsoArco.getVelocitaImpostazione();
    Integer progressiva_locomotiva = percorso.get(daPassaggio - 1).datiPercorsoArco.getVelocitaMassima();

    Integer tempo_percorrenza_addizionale = null;
    Integer tempo_percorrenza_supplementare = null;
    Integer tempo_percorrenza_ulteriore = null;

    for(int i = daPassaggio; i < aPassaggio; ++i) {

      // Conservo il tempo di percorrenza sul tratto rimosso.
      DatiPercorsoArco dpa = percorso.get(i - 1).datiPercorsoArco;

      if(dpa != null) {
        if(tempo_percorrenza_addizionale == null)
          tempo_percorrenza_addizionale = dpa.tempoPercorrenzaAddizionale;
        else if(dpa.tempoPercorrenzaAddizionale != null)
          tempo_percorrenza_addizionale += dpa.tempoPercorrenzaAddizionale;

        if(tempo_percorrenza_supplementare == null)
          tempo_percorrenza_supplementare = dpa.tempoPercorrenzaSupplementare;
        else if(dpa.tempoPercorrenzaSupplementare != null)
          tempo_percorrenza_supplementare += dpa.tempoPercorrenzaSupplementare;

        if(tempo_percorrenza_ulteriore == null)
          tempo_percorrenza_ulteriore = dpa.tempoPercorrenzaUlteriore;
        else if(dpa.tempoPercorrenzaUlteriore != null)
          tempo_percorrenza_ulteriore += dpa.tempoPercorrenzaUlteriore;
      }
    }

    // Preparo il nuovo percorso.
    LinkedList<DatiPercorsoLocalita> corso = new LinkedList<>();
    String nomeTreno = null;

    for(int i = 0; i < archi.size(); ++i) {
      DatiArco da = archi.get(i);

      DatiPercorsoLocalita dpl;

      if(i == 0) {
        dpl = new DatiPercorsoLocalita(percorso.get(daPassaggio - 1));
        nomeTreno = dpl.datiPercorsoArco == null ? null : dpl.datiPercorsoArco.getServiceCode();
      } else {
        dpl = new DatiPercorsoLocalita();
        dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
        dpl.orarioInterpolato = true;
      }

      dpl.passaggio = i + daPassaggio;
      dpl.idLocalita = da.idLocalitaProvenienza;

      dpl.datiPercorsoArco = new DatiPercorsoArco();
      dpl.datiPercorsoArco.idArco = da.idArco;
      dpl.datiPercorsoArco.passaggio = dpl.passaggio;

      dpl.datiPercorsoArco.setVelocitaImpostazione(progressiva_impostazione);
      dpl.datiPercorsoArco.setVelocitaMassima(progressiva_locomotiva);
      dpl.datiPercorsoArco.setServiceCode(nomeTreno);

      if(i == 0) {
        if(tempo_percorrenza_addizionale != null)
          dpl.datiPercorsoArco.tempoPercorrenzaAddizionale = tempo_percorrenza_addizionale;
        if(tempo_percorrenza_supplementare != null)
          dpl.datiPercorsoArco.tempoPercorrenzaSupplementare = tempo_percorrenza_supplementare;
        if(tempo_percorrenza_ulteriore != null)
          dpl.datiPercorsoArco.tempoPercorrenzaUlteriore = tempo_percorrenza_ulteriore;
      }

      corso.add(dpl);

      scenario.lockControl.checkLocalityAccess(dpl.idLocalita);
    }

    // Effettuo una prima pulizia.
    for(int i = 0; i < aPassaggio - daPassaggio; ++i) {
      DatiPercorsoLocalita dpl = percorso.remove(daPassaggio - 1);

      scenario.lockControl.checkLocalityAccess(dpl.idLocalita);
    }

    // Aggiungo il percorso intermedio.
    percorso.addAll(daPassaggio - 1, corso);

    for(int i = aPassaggio; i < percorso.size(); ++i) {
      percorso.get(i).passaggio = i + 1;
      if(percorso.get(i).datiPercorsoArco != null)
        percorso.get(i).datiPercorsoArco.passaggio = i + 1;
    }

    // Interpolo il percorso.
    try {
      TravelTimeInterpolator.interpolateRoute(scenario, percorso, true);
    } catch(java.lang.IllegalArgumentException e) {
      System.err.println("Exception interpolating train " + scenario.getTrainEditor().getNumeroTreno(idTreno));
      throw e;
    }

    // Modifico le variazioni di composizione.
    if(aPassaggio - daPassaggio != archi.size()) {
      for(IDatiCambioComposizioneTreno elemento : getComposizioni(idTreno, false)) {
        DatiCambioComposizioneTreno cct = (DatiCambioComposizioneTreno) elemento;

        if(cct.getDaPassaggio() >= aPassaggio)
          cct.setDaPassaggio(cct.getDaPassaggio() + archi.size() - (aPassaggio - daPassaggio));
      }

      // Modifico anche le periodicità.
      LinkedList<DatiPeriodicitaTreno> periodi = scenario.trainPeriodicities.get(idTreno);
      for(DatiPeriodicitaTreno periodo : periodi == null ? new LinkedList<DatiPeriodicitaTreno>() : periodi) {
        if(periodo.daPassaggio >= aPassaggio)
          periodo.daPassaggio = periodo.daPassaggio + archi.size() - (aPassaggio - daPassaggio);
      }

      Set<DatiCambioNumero> eliminati = new HashSet<>();
      for(DatiCambioNumero dcn : getCambiNumero(idTreno)) {
        if(dcn.daPassaggio >= aPassaggio)
          dcn.daPassaggio = dcn.daPassaggio + archi.size() - (aPassaggio - daPassaggio);
        else if(dcn.daPassaggio > daPassaggio)
          eliminati.add(dcn);
      }

      if(!eliminati.isEmpty())
        ((DatiTrenoSingolo) scenario.trains.get(idTreno)).cambiNumero.removeAll(eliminati);
    }

    // Registro il nuovo percorso.
    controllaPercorso(idTreno, percorso);

    // Salvo il percorso nel riferimento.
    LinkedList<DatiPercorsoLocalita> percorso_riferimento = scenario.trains.get(idTreno).getPercorsoTreno();

    percorso_riferimento.clear();
    percorso_riferimento.addAll(percorso);

    // Aggiorno le idTreniInArrivo e idTreniInPartenza.
    int delta = archi.size() - (aPassaggio - daPassaggio);
    if(delta != 0) {

      Set<DatiTrenoCorrispondente> modificati = new HashSet<>();

      for(DatiTrenoCorrispondente dtc : scenario.connectionService.getCorrispondenzeDi(idTreno)) {

        boolean modificato = false;

        // Verifico i treni in arrivo.
        HashSet<TrenoPassaggioCorrispondenza> varia = new HashSet<>();
        for(Iterator<TrenoPassaggioCorrispondenza> iter = dtc.idTreniInArrivo.iterator(); iter.hasNext();) {
          TrenoPassaggioCorrispondenza elemento = iter.next();
          if(elemento.getPassaggio() > daPassaggio && elemento.getIDTreno().equals(idTreno)) {

            TrenoPassaggioCorrispondenza tpc = new TrenoPassaggioCorrispondenza(elemento.getIDTreno(), elemento.getPassaggio() + delta, elemento.getInArrivo(), elemento.corrispondenzaPasseggeri, elemento.offsetGiornata);

            iter.remove();
            varia.add(tpc);

            modificato = true;

          }
        }

        // Aggiungo gli oggetti variati.
        dtc.idTreniInArrivo.addAll(varia);

        // Verifico i treni in partenza.
        varia.clear();
        for(Iterator<TrenoPassaggioCorrispondenza> iter = dtc.idTreniInPartenza.iterator(); iter.hasNext();) {
          TrenoPassaggioCorrispondenza elemento = iter.next();

          if(elemento.getPassaggio() > daPassaggio && elemento.getIDTreno().equals(idTreno)) {

            TrenoPassaggioCorrispondenza tpc = new TrenoPassaggioCorrispondenza(elemento.getIDTreno(), elemento.getPassaggio() + delta, elemento.getInArrivo(), elemento.corrispondenzaPasseggeri, elemento.offsetGiornata);

            iter.remove();
            varia.add(tpc);

            modificato = true;

          }
        }

        // Aggiungo gli oggetti variati.
        dtc.idTreniInPartenza.addAll(varia);

        if(modificato)
          modificati.add(dtc);
      }

      for(DatiTrenoCorrispondente elemento : modificati) {
        scenario.getConnectionService().aggiungiCorrispondenza(elemento);
      }
    }

    resetCalcoloRTC(idTreno);

    scenario.editedTrains.add(idTreno);

    scenario.selectedTrains.add(idTreno);
    scenario.trainCache.refreshTrainOrFamily(idTreno, null);

    if(!oldValue)
      scenario.actionGroup.endGroup();
  }

  // Pass of the family route that matches the given pass of the train.
  @Override
  public int convertPassage(TrenoRiferimento idTreno, int passaggioDirezioneFamiglia) {
    if(idTreno == null) throw new IllegalArgumentException("null train");
    if(idTreno.isTrenoSingolo()) throw new IllegalArgumentException("train cannot be single train");

    return computePassage(idTreno, passaggioDirezioneFamiglia, getProgressivaInizio(idTreno), getProgressivaFine(idTreno));
  }

  private int computePassage(TrenoRiferimento idTreno, int passaggioDirezioneFamiglia, int progr_min, int indice_inizio) {

    if(idTreno.getProgressivaTrenoFamigliaSimmetrico() == null)
      return passaggioDirezioneFamiglia + progr_min - 1;
    else
      return indice_inizio - passaggioDirezioneFamiglia + 1;

  }

  // Pass of the train that matches the given pass of the family route, or -1 if the train does not run there.
  @Override
  public int convertPassageInverse(TrenoRiferimento idTreno, int progressivaTrenoFamiglia) {
    if(idTreno == null) throw new IllegalArgumentException("null train");
    if(idTreno.isTrenoSingolo()) throw new IllegalArgumentException("train cannot be single train");

    return countPassages(idTreno, progressivaTrenoFamiglia, getProgressivaInizio(idTreno), getProgressivaFine(idTreno));
  }

  public int countPassages(TrenoRiferimento idTreno, int progressiva, int progr_min, int indice_inizio) {

    if(idTreno.getProgressivaTrenoFamigliaSimmetrico() == null) {

      int r = progressiva - progr_min + 1;

      return r > 0 && progressiva <= indice_inizio ? r : -1;

    } else {

      int r = indice_inizio - progressiva + 1;

      return r > 0 && progressiva >= progr_min ? r : -1;
    }
  }

  public void assignPlatforms() {

	Map<Pair<Integer, Integer>, Integer> cachePiazzamenti = new HashMap<>();

    for(TrenoRiferimento idTreno : getTreniModificati()) {

      // Controllo se esiste un elemento precedente.
      Integer arco_prec = null;

      if(idTreno.getIDFamiglia() != null) {
        int nodo_prec_famiglia;

        if(scenario.trainEditor.getProgressivaInizio(idTreno) > 1 && idTreno.getProgressivaTrenoFamiglia() != null) {
          nodo_prec_famiglia = scenario.trainEditor.getProgressivaInizio(idTreno);

          DatiFamigliaPercorsoLocalita dfpl = scenario.familyEditor.getFamilyRoutes(idTreno.getIDFamiglia()).get(nodo_prec_famiglia - 2);
                  arco_prec = dfpl.datiFamigliaPercorsoArco.idArco;
        } else if(scenario.trainEditor.getProgressivaFine(idTreno) < scenario.familyEditor.getFamilyRoutes(idTreno.getIDFamiglia()).size() && idTreno.isTrenoRitorno()) {
          nodo_prec_famiglia = scenario.trainEditor.getProgressivaFine(idTreno);

          DatiFamigliaPercorsoLocalita dfpl = scenario.familyEditor.getFamilyRoutes(idTreno.getIDFamiglia()).get(nodo_prec_famiglia - 1);
                  arco_prec = dfpl.datiFamigliaPercorsoArco.idArcoInverso;
        }
      }

      // Effettuo gli aggiornamenti nei percorsi.
      for(DatiPercorsoLocalita corso : getPercorsoTreno(idTreno)) {

        Integer arco_corrente_id = corso.datiPercorsoArco == null ? null : corso.datiPercorsoArco.idArco;

        /** Controllo se devo aggiornare il riferimento al binario. */
        if(scenario.getStationEditor().getLocalita().get(corso.idLocalita).getTipo().isStazione() && corso.idBinarioPiazzamento == null) {
          // Controllo se il binario deve essere preso dalle famiglie.
          Integer binario_sf_id = null;

          if(idTreno.getIDFamiglia() != null) {
            if(idTreno.getProgressivaTrenoFamiglia() != null)
              binario_sf_id = scenario.familyRoutes.get(idTreno.getIDFamiglia()).get(scenario.trainEditor.convertPassage(idTreno, corso.passaggio) - 1).getPiazzamento1();
            else
              binario_sf_id = scenario.familyRoutes.get(idTreno.getIDFamiglia()).get(scenario.trainEditor.convertPassage(idTreno, corso.passaggio) - 1).getPiazzamento2();
          }

          if(binario_sf_id == null) {
            Pair<Integer, Integer> chiave_cache = new Pair<>(arco_prec, arco_corrente_id);

            if(!cachePiazzamenti.containsKey(chiave_cache)) {
          	  PlatformLookup plIndex = scenario.getStationEditor().getPlatformLookup(corso.idLocalita);

          	  if(plIndex == null)
          		  cachePiazzamenti.put(chiave_cache, null);
          	  else {
          		  List<Integer> binari = plIndex.getTimes(arco_prec, arco_corrente_id, corso.tipoPassaggio, false);

          		  cachePiazzamenti.put(chiave_cache, binari == null || binari.isEmpty() ? null : binari.get(0));
          	  }
            }

            corso.idBinarioPiazzamento = cachePiazzamenti.get(chiave_cache);

            // Verifico se esiste un oggetto di piazzamento.
            if(!scenario.placementRoutes.containsKey(idTreno))
              scenario.placementRoutes.put(idTreno, new HashMap<>());

            DatiPercorsoPiazzamento dp = new DatiPercorsoPiazzamento();
                 dp.idTreno = idTreno;
                 dp.passaggioFamiglia = corso.passaggio;
                 dp.idBinario = corso.idBinarioPiazzamento;

            scenario.placementRoutes.get(idTreno).put(corso.passaggio, dp);
          } else
            corso.idBinarioPiazzamento = binario_sf_id;

          // Scrivo il riferimento alla famiglia.
          if(idTreno.getIDFamiglia() != null) {
            if(idTreno.getProgressivaTrenoFamiglia() != null)
              scenario.familyRoutes.get(idTreno.getIDFamiglia()).get(convertPassage(idTreno, corso.passaggio) - 1).setTipologiaPiazzamento1(TipologiaPiazzamento.PERTRENO);
            else
              scenario.familyRoutes.get(idTreno.getIDFamiglia()).get(convertPassage(idTreno, corso.passaggio) - 1).setTipologiaPiazzamento2(TipologiaPiazzamento.PERTRENO);
          }
        }

        arco_prec = arco_corrente_id;
      }
    }
  }

  @Override
  public Integer getPlatformForPassage(TrenoRiferimento idTreno, int passaggio) {

    List<DatiPercorsoLocalita> corso = getPercorsoTreno(idTreno);
    if(corso == null || passaggio < 1 || passaggio > corso.size())
      return null;

    DatiPercorsoLocalita dpl = corso.get(passaggio - 1);

    if(dpl.idBinarioPiazzamento != null)
      return dpl.idBinarioPiazzamento;
    else if(dpl.idTreno.getIDFamiglia() != null) {
      int indicePassaggio = scenario.getTrainEditor().convertPassage(dpl.idTreno, dpl.passaggio);

      if(indicePassaggio > 0) {
        DatiFamigliaPercorsoLocalita dfpl = scenario.getFamilyEditor().getFamilyRoutes(dpl.idTreno.getIDFamiglia()).get(indicePassaggio - 1);

        if(dpl.idTreno.isTrenoAndata() && !dfpl.isPiazzamentoDefault1() && dfpl.getPiazzamento1() != null)
            return dfpl.getPiazzamento1();
        else if(dpl.idTreno.isTrenoRitorno() && !dfpl.isPiazzamentoDefault2() && dfpl.getPiazzamento2() != null)
            return dfpl.getPiazzamento2();
        else {
          PlatformLookup plIndex = scenario.getStationEditor().getPlatformLookup(dfpl.idLocalita);
          if(plIndex != null) {
            List<Integer> binari = plIndex.getTimes(dfpl.passaggio > 1 ? scenario.getFamilyEditor().getFamilyRoutes(dfpl.idFamiglia).get(dfpl.passaggio - 2).datiFamigliaPercorsoArco.idArco : null, dfpl.datiFamigliaPercorsoArco == null ? null : dfpl.datiFamigliaPercorsoArco.idArco, dfpl.tipoPassaggio, false);

            return binari == null || binari.isEmpty() ? null : binari.get(0);
          } else
            return null;
        }
      } else
        return null;
    } else {
      PlatformLookup plIndex = scenario.getStationEditor().getPlatformLookup(dpl.idLocalita);
      if(plIndex != null) {
        List<Integer> binari = plIndex.getTimes(dpl.passaggio > 1 ? scenario.getTrainEditor().getPercorsoTreno(dpl.idTreno).get(dpl.passaggio - 2).datiPercorsoArco.idArco : null, dpl.datiPercorsoArco == null ? null : dpl.datiPercorsoArco.idArco, dpl.tipoPassaggio, false);

        return binari == null || binari.isEmpty() ? null : binari.get(0);
      } else
        return null;
    }
  }

  @Override
  public boolean needsPlatform(TrenoRiferimento idTreno, int passaggio) {

    List<DatiPercorsoLocalita> corso = getPercorsoTreno(idTreno);
    if(corso == null || passaggio < 1 || passaggio > corso.size())
      return true;

    DatiPercorsoLocalita dpl = corso.get(passaggio - 1);

    if(dpl.idBinarioPiazzamento != null)
      return false;
    else if(dpl.idTreno.getIDFamiglia() != null) {
      int indicePassaggio = scenario.getTrainEditor().convertPassage(dpl.idTreno, dpl.passaggio);

      if(indicePassaggio > 0) {
        DatiFamigliaPercorsoLocalita dfpl = scenario.getFamilyEditor().getFamilyRoutes(dpl.idTreno.getIDFamiglia()).get(indicePassaggio - 1);

        if(dpl.idTreno.isTrenoAndata() && !dfpl.isPiazzamentoDefault1() && dfpl.getPiazzamento1() != null)
            return false;
        else if(dpl.idTreno.isTrenoRitorno() && !dfpl.isPiazzamentoDefault2() && dfpl.getPiazzamento2() != null)
            return false;
      }
    }

    return true;
  }


  /**
   * The composition of a train can be edited only while the scenario is editable and no other
   * user holds the lock on the train.
   */
  @Override
  public boolean isComposizioneModificabile(TrenoRiferimento idTreno) {
    if(idTreno == null || !scenario.isScenarioEditable() || !scenario.trains.containsKey(idTreno))
      return false;
    return scenario.lockControl.isTrainAvailable(idTreno);
  }

  // Every loaded train (single or family member) whose database id is idTreno.
  @Override
  public Set<TrenoRiferimento> getTrainsWithId(Integer idTreno) {
    Set<TrenoRiferimento> treni = new HashSet<>();
    if(idTreno == null)
      return treni;
    for(TrenoRiferimento treno : scenario.trains.keySet())
      if(treno.getIDTreno() == idTreno.intValue())
        treni.add(treno);
    return treni;
  }

  /**
   * Minimum running time stored on the arc that leaves the given passage (1-based), or null when
   * the passage has no arc or no minimum time.
   */
  @Override
  public Integer getTrainMinRunningTime(TrenoRiferimento idTreno, Integer passaggio) {
    if(idTreno == null || passaggio == null)
      return null;
    LinkedList<DatiPercorsoLocalita> percorso = getPercorsoTreno(idTreno);
    if(percorso == null || passaggio < 1 || passaggio > percorso.size())
      return null;
    DatiPercorsoArco arco = percorso.get(passaggio - 1).datiPercorsoArco;
    return arco == null ? null : arco.tempoPercorrenzaMinimo;
  }

  // The passages of the routes of all loaded trains.
  @Override
  public Set<DatiPercorsoLocalita> getPercorsi() {
    Set<DatiPercorsoLocalita> percorsi = new HashSet<>();
    for(DatiTreno treno : scenario.trains.values()) {
      LinkedList<DatiPercorsoLocalita> percorso = treno.getPercorsoTreno();
      if(percorso != null)
        percorsi.addAll(percorso);
    }
    return percorsi;
  }

  /**
   * A family train runs only part of its family route when its passage range starts after the
   * first family passage or ends before the last one. Single trains never do.
   */
  @Override
  public boolean isParzialmenteSopprimibile(TrenoRiferimento idTreno) {
    if(idTreno == null || idTreno.isTrenoSingolo())
      return false;
    DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(idTreno);
    LinkedList<DatiFamigliaPercorsoLocalita> listaPercorso = scenario.familyRoutes.get(idTreno.getIDFamiglia());
    if(dtf == null || listaPercorso == null)
      return false;
    return dtf.daPassaggioFamiglia > 1 || dtf.aPassaggioFamiglia < listaPercorso.size();
  }

  /**
   * With limitati false the family train is set to run its whole family route (passages 1 to the
   * last). With limitati true the range is left as it is: the caller then sets the first and last
   * passage.
   */
  @Override
  public void setPassaggiFamigliaLimitati(TrenoRiferimento idTreno, boolean limitati)
      throws ErroreFamigliaNonValida, ErroreParametro {
    if(limitati || idTreno == null || idTreno.isTrenoSingolo())
      return;
    LinkedList<DatiFamigliaPercorsoLocalita> listaPercorso = scenario.familyRoutes.get(idTreno.getIDFamiglia());
    if(listaPercorso == null || listaPercorso.isEmpty())
      return;
    impostaDaPassaggioFamiglia(idTreno, 1);
    impostaAPassaggioFamiglia(idTreno, listaPercorso.size());
  }

  // Id of the trainset of the base composition (from the first passage), or null.
  @Override
  public Integer getIdComposizione(TrenoRiferimento idTreno) {
    if(idTreno == null || !scenario.trains.containsKey(idTreno))
      return null;
    IDatiCambioComposizioneTreno cambio = getComposizioneTreno(idTreno, 1);
    if(cambio == null || cambio.getComposizione() == null)
      return null;
    return cambio.getComposizione().getID();
  }

  /**
   * True when at least one periodicity entry of the train gives a running day in the scenario
   * period; entries tied to a service are expanded through the calendar.
   */
  @Override
  public boolean circolaNelPeriodo(TrenoRiferimento idTreno) {
    LinkedList<DatiPeriodicitaTreno> periodicita = getPeriodicita(idTreno);
    if(periodicita == null)
      return false;
    for(DatiPeriodicitaTreno p : periodicita) {
      boolean[] giorni;
      if(p.idServizio != null)
        giorni = PeriodicityCalculator.computeDays(scenario.serviceperiodicities.get(p.idServizio),
            scenario.getScenario(), scenario.holidays.values());
      else
        giorni = p.occorrenze;
      if(giorni != null)
        for(boolean giorno : giorni)
          if(giorno)
            return true;
    }
    return false;
  }

  /**
   * Position of a family train among the trains of its family: the outward progressive, or the
   * symmetric one for a return train. -1 for a single train or a family train with neither.
   */
  @Override
  public int getFamilyIndex(TrenoRiferimento idTreno) {
    if(idTreno == null || idTreno.isTrenoSingolo())
      return -1;
    if(idTreno.getProgressivaTrenoFamiglia() != null)
      return idTreno.getProgressivaTrenoFamiglia();
    if(idTreno.getProgressivaTrenoFamigliaSimmetrico() != null)
      return idTreno.getProgressivaTrenoFamigliaSimmetrico();
    return -1;
  }

  // Rebuilds the station and arc indexes of the train after its data was written.
  @Override
  public void aggiornaTreno(TrenoRiferimento idTreno) {
    if(idTreno == null || !scenario.trains.containsKey(idTreno))
      return;
    scenario.trainCache.refreshTrainOrFamily(idTreno, null);
  }

  @Override
  public LinkedList<DatiPercorsoLocalita> getPercorso(TrenoRiferimento idTreno) {
	  return getPercorsoTreno(idTreno);
  }
	
}
