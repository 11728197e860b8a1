package com.cymelia.modello.editor;

import com.google.common.base.Preconditions;
import com.impossibl.postgres.utils.guava.Strings;
import com.cymelia.TimetableEditor;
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

public class TrainEditorImpl implements EditorTreni {

	private final TimetableEditor scenario;
	
	static private final Color defaultColor = Color.BLACK;
	
	public TrainEditorImpl(TimetableEditor timetableEditor) {
		this.scenario = timetableEditor;
	}
	
	@Override
	public TrenoRiferimento creaTreno() throws ErroreOperazione {
		// hasUnsavedData is used as the editability test here. When it is false, creation throws,
		// while most setters below just return.
		if (!scenario.hasUnsavedData()) throw new IllegalStateException("Scenario is not editable");
		if (scenario.platformHandler.getDefaultTrainset() == null) {
			throw new ErroreOperazione(scenario.messages.getString("Rotabili.erroreNessunTrainsetDefinito"));
		}
		
		// Joins an enclosing transaction when one is open. Begin and commit happen here only when
		// this call owns the transaction, so batched edits commit together.
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		DatiTrenoSingolo treno = new DatiTrenoSingolo();
		treno.idTreno = scenario.getLastRevisionT();
		TrenoRiferimento rifTreno = new TrenoRiferimento(treno, true);
		
		// The new reference is locked before any scenario map is touched, so the train is never
		// visible unlocked.
		scenario.lockManager.lockTrain(rifTreno);
		
		treno.attivo = true;
		treno.idCategoria = scenario.timetableChecker.getDefaultCategory().getID();
		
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
		// Takes whichever locality the key set iterates first. An empty localities map makes
		// next() throw NoSuchElementException.
		pl.idLocalita = scenario.localities.keySet().iterator().next();
		percorsoTreno.add(pl);
		treno.setPercorso(percorsoTreno);
		// Always true after the null check at the start of the method, unless getDefaultTrainset
		// can return a different result between the two calls.
		if (scenario.platformHandler.getDefaultTrainset() != null) {
			treno.setComposizioneTreno(scenario.platformHandler.getDefaultTrainset());
		}
		
		LinkedList todDTPV = new LinkedList<>();
		scenario.tempiViaggio.put(rifTreno, todDTPV);
		
		scenario.editedTrains.add(rifTreno);
		scenario.selectedTrains.add(rifTreno);
		
		// The number was set to an empty string above. If the cache rejects it, a standalone call
		// rolls back and returns null. Inside an outer transaction this throws instead, leaving
		// the rollback to the owner of that transaction.
		try {
			scenario.trainCache.checkTrainNumber(rifTreno, null);
		} catch (ErroreTrenoNonValido e1) {
			if (!batch) {
				scenario.lockManager.rollbackTransaction();
				return null;
			}
			else throw new IllegalStateException("Numero treno duplicato");
		}
		scenario.trainCache.updateTrain(rifTreno, null);
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
		
		return rifTreno;
	}

	@Override
	@SneakyThrows
	public TrenoRiferimento creaTrenoConPercorso(String numeroTreno, LinkedList<DatiPercorsoLocalita> percorso) {
		if (!scenario.hasUnsavedData()) throw new IllegalStateException("Scenario is not editable");
		if (scenario.platformHandler.getDefaultTrainset() == null) {
			throw new ErroreOperazione(scenario.messages.getString("Rotabili.erroreNessunTrainsetDefinito"));
		}
		
		// The number must be non-empty and not yet in trainsByName. Both checks throw
		// IllegalArgumentException before any transaction starts.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(numeroTreno), "numeroTreno is null or empty");
		Preconditions.checkArgument(!scenario.trainsByName.containsKey(numeroTreno), "numeroTreno is duplicate");
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		DatiTrenoSingolo treno = new DatiTrenoSingolo();
		treno.idTreno = scenario.getLastRevisionT();
		TrenoRiferimento rifTreno = new TrenoRiferimento(treno, true);
		
		scenario.lockManager.lockTrain(rifTreno);
		
		treno.attivo = true;
		treno.idCategoria = scenario.timetableChecker.getDefaultCategory().getID();
		
		// The containsKey check above runs before the transaction and locks. A non-null result
		// from put means another entry claimed the number in between, and the new mapping has
		// already replaced it by then.
		if (scenario.trainsByName.put(numeroTreno, rifTreno) != null) throw new IllegalStateException("Race condition while setting train numers!");
		DatiCambioNumero cambioNum = new DatiCambioNumero();
		cambioNum.idTreno = rifTreno;
		cambioNum.daPassaggio = 1;
		cambioNum.numero = numeroTreno;
		treno.cambiNumero.add(cambioNum);
		
		scenario.trains.put(rifTreno, treno);
		
		// Runs after the train is in scenario.trains but before setPercorso. Callers of
		// aggiungiPercorso may therefore see the train entry without its path set.
		aggiungiPercorso(rifTreno, percorso);
		
		treno.setPercorso(percorso);
		treno.setComposizioneTreno(scenario.platformHandler.getDefaultTrainset());
		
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
				HashSet<TrenoRiferimento> trainsInArch = scenario.trainsByCollection.get(dpa.idArco);
				if (trainsInArch == null) {
					trainsInArch = new HashSet<TrenoRiferimento>();
					scenario.trainsByCollection.put(dpa.idArco, trainsInArch);
				}
				trainsInArch.add(rifTreno);
			}
		}
				
		scenario.tempiViaggio.put(rifTreno, todDTPV);
		
		scenario.editedTrains.add(rifTreno);
		scenario.selectedTrains.add(rifTreno);
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
		
		return rifTreno;
	}

	@Override
	public boolean isInScenario(TrenoRiferimento train) {
		// Single trains are tracked by reference in editedTrains. Family members are tracked by
		// family ID in editedServiceIds.
		if (train.isTrenoSingolo()) {
			return scenario.editedTrains.contains(train);
		} else {
			return scenario.editedServiceIds.contains(train.getIDFamiglia());
		}
	}

	@Override
	public boolean isActive(TrenoRiferimento train) {
		DatiTreno treno = scenario.trains.get(train);
		if (treno == null) return false;
		return treno.attivo;
	}

	@Override
	public void impostaStato(TrenoRiferimento train, boolean attivo) throws ErroreParametro {
		// No-op when the scenario is not editable, the train is unknown, or the state is
		// unchanged. Nothing is locked in those cases.
		if (!scenario.hasUnsavedData()) return;
		
		DatiTreno treno = scenario.trains.get(train);
		if (treno == null) return;
		if (treno.attivo == attivo) return;
		
		scenario.periodicityEditor.ensureEditable(train);
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		if (train.isTrenoSingolo()) scenario.lockManager.lockTrain(train);
		else scenario.lockManager.lockFamily(train.getIDFamiglia());
		
		treno.attivo = attivo;
		
		// Validation runs after the flag is written. On failure the transaction is rolled back
		// even when it belongs to an outer batch, and the exception propagates.
		try {
			scenario.collectionEditor.validateTrain(train);
		} catch (ErroreParametro e) {
			scenario.lockManager.rollbackTransaction();
			throw e;
		}
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		// Single trains use updateSingleTrain, while families use updateTrain.
		if (train.isTrenoSingolo()) scenario.trainCache.updateSingleTrain(train, null);
		else scenario.trainCache.updateTrain(train, null);
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
	}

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

	@Override
	public void impostaOrdine(TrenoRiferimento train, int idCategoria) {
		// Family references are ignored silently, with no error.
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		
		DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(train);
		if (treno == null) return;
		// Returns early when the category is unchanged, so no lock is taken and the train is not
		// marked as edited.
		if (treno.idCategoria == idCategoria) return;
		
		scenario.periodicityEditor.ensureEditable(train);
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		scenario.lockManager.lockTrain(train);
		
		treno.idCategoria = idCategoria;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.lockManager.commitTransaction();
	}

	
	@Override
	public Integer getDurataTreno(TrenoRiferimento train) {
		if (train.isTrenoSingolo()) {
			// Unlike the setters, this throws NullPointerException for an unknown train or family.
			return ((DatiTrenoSingolo) scenario.trains.get(train)).idGestore;
		} else {
			return scenario.trainFamilies.get(train.getIDFamiglia()).idGestore;
		}
	}
	
	@Override
	public void impostaNumeroCambio(TrenoRiferimento train, Integer idGestore) {
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		
		DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(train);
		if (treno == null) return;
		// Objects.equals treats two nulls as equal, so clearing an already-null value is a no-op.
		if (Objects.equals(treno.idGestore, idGestore)) return;
		
		scenario.periodicityEditor.ensureEditable(train);
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		scenario.lockManager.lockTrain(train);
		
		treno.idGestore = idGestore;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.lockManager.commitTransaction();
	}

	@Override
	public String getNoteTreno(TrenoRiferimento trenoSelezionato) {
		// Throws NullPointerException if the train is not in scenario.trains.
		String note = scenario.trains.get(trenoSelezionato).nome;
		return note;
	}

	@Override
	public void impostaNumeroTreno(TrenoRiferimento train, String nome) {
		if (train == null || nome == null) return;
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		
		DatiTreno treno = scenario.trains.get(train);
		if (treno == null) return;
		
		// Line breaks are stored as an escaped double backslash
		String sanitized = nome.trim().replaceAll("[\\r\\n]+", "\\\\\\\\");
		if (Objects.equals(treno.nome, sanitized)) return;
		
		scenario.periodicityEditor.ensureEditable(train);
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		scenario.lockManager.lockTrain(train);
		
		treno.nome = sanitized;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.lockManager.commitTransaction();
	}

	@Override
	public int getCollezioneTreno(TrenoRiferimento train) {
		DatiTreno treno = scenario.trains.get(train);
		
		// Unlike the other getters, an unknown train raises IllegalArgumentException.
		if (treno == null) throw new IllegalArgumentException("Invalid train");
		
		if (train.isTrenoSingolo()) return treno.idCollezione;
		else {
			DatiFamigliaTreni treni = scenario.trainFamilies.get(train.getIDFamiglia());
			// A family collection ID of 0 falls back to the collection stored on the train entry.
			if (treni.idCollezione == 0) return treno.idCollezione;
			return treni.idCollezione;
		}
	}

	@Override
	public void impostaPeso(TrenoRiferimento train, int idCollection) {
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		
		// The collection must exist even when the value would otherwise be unchanged. This check
		// runs before the train lookup.
		if (!scenario.collections.containsKey(idCollection)) throw new IllegalArgumentException("Non existant collection?");
		
		DatiTrenoSingolo datiTreno = (DatiTrenoSingolo) scenario.trains.get(train);
		if (datiTreno == null) return;
		if (datiTreno.idCollezione == idCollection) return;
		
		scenario.periodicityEditor.ensureEditable(train);
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		scenario.lockManager.lockTrain(train);
		
		datiTreno.idCollezione = idCollection;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.lockManager.commitTransaction();
	}

	@Override
	public Integer getIndiceFine(TrenoRiferimento train) {
		if (train.isTrenoSingolo()) {
			return ((DatiTrenoSingolo) scenario.trains.get(train)).bufferPrima;
		} else {
			return scenario.trainFamilies.get(train.getIDFamiglia()).bufferPrima;
		}
	}

	@Override
	public void impostaFamiglia(TrenoRiferimento train, Integer idFamiglia) {
		if (!train.isTrenoSingolo()) return; // Non supporto queste operazioni per famiglie di treni
		if (!scenario.hasUnsavedData()) return;
		
		DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(train);
		
		if (treno == null) return;
		if (Objects.equals(treno.bufferPrima, idFamiglia)) return;
		
		scenario.periodicityEditor.ensureEditable(train);
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		scenario.lockManager.lockTrain(train);
		
		treno.bufferPrima = idFamiglia;
		scenario.editedTrains.add(train);
		
		if (!batch) scenario.lockManager.commitTransaction();
	}

	@Override
	public Integer getVersione(TrenoRiferimento train) {
		if (train.isTrenoSingolo()) {
			return ((DatiTrenoSingolo) scenario.trains.get(train)).idVersione;
		} else {
			return scenario.trainFamilies.get(train.getIDFamiglia()).idVersione;
		}
	}

	@Override
	public List<IDatiCambioComposizioneTreno> getComposizioni(TrenoRiferimento trenoSelezionato, boolean forceDBCheck) {
		DatiTreno treno = scenario.trains.get(trenoSelezionato);
		return treno.getComposizioneTreno(forceDBCheck);
	}

	@Override
	public IDatiCambioComposizioneTreno getComposizioneTreno(TrenoRiferimento train, int passaggio) {
		// forceDBCheck is true, so every lookup passes it through to getComposizioneTreno.
		List<IDatiCambioComposizioneTreno> composizioni = getComposizioni(train, true);
		if (composizioni == null || composizioni.isEmpty()) {
			return null;
		}
		
		// Last composition change starting at or before the given passage
		IDatiCambioComposizioneTreno composizione = composizioni.get(0);
		for (IDatiCambioComposizioneTreno c : composizioni) {
			if (c.getDaPassaggio() <= passaggio) {
				composizione = c;
			}
		}
		
		return composizione;
	}

	@Override
	public void impostaComposizione(TrenoRiferimento train, IDatiComposizione composizione)
			throws ErroreFamigliaNonValida {
		if (!scenario.hasUnsavedData()) return;
		if (train == null) return;
		
		// Single trains require a non-null composition. For families, null is allowed and passed
		// through to setComposizioneTreno.
		scenario.periodicityEditor.ensureFamilyEditable(train);
		if (train.isTrenoSingolo() && composizione == null) {
			throw new IllegalArgumentException("null trainset for single train");
		}
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		if (train.isTrenoSingolo()) scenario.lockManager.lockTrain(train);
		else scenario.lockManager.lockFamily(train.getIDFamiglia());
		
		DatiTreno treno = scenario.trains.get(train);
		// No null check is done on the train entry, so an unknown reference throws
		// NullPointerException while the transaction is open.
		treno.setComposizioneTreno(composizione);
		
		// Any composition change invalidates the RTC calculation for this train.
		resetCalcoloRTC(train);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
	}

	@Override
	public void impostaComposizioneConIndice(TrenoRiferimento train, IDatiComposizione composizione, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.hasUnsavedData()) return;
		
		scenario.periodicityEditor.ensureFamilyEditable(train);
		if (train.isTrenoSingolo() && composizione == null) {
			throw new IllegalArgumentException("null trainset for single train");
		}
		
		DatiTreno treno = scenario.trains.get(train);
		// Throws NullPointerException before the path check if the train is not in
		// scenario.trains.
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		// Returns without changes unless the path is empty and passaggio is 1, or the path is
		// non-empty and passaggio is below the last passage number. For example, with a last
		// passage of 5, passaggio 4 proceeds while 5 or 6 returns. No lower bound is checked here,
		// so 0 or a negative passaggio gets through.
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio)) {
			return;
		}
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		if (train.isTrenoSingolo()) scenario.lockManager.lockTrain(train);
		else scenario.lockManager.lockFamily(train.getIDFamiglia());
		
		treno.setComposizioneTreno(composizione, passaggio);
		
		resetCalcoloRTC(train);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
	}
	
	@Override
	public void impostaComposizioneCompleta(TrenoRiferimento train, IDatiComposizione composizione, int passaggio, IDatiRango rango, Double pesoTrailer, Double lunghezzaTrailer, Double pesoTrainset, Double lunghezzaTrainset, Double velocitaMassima) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.hasUnsavedData()) return;
		
		scenario.periodicityEditor.ensureFamilyEditable(train);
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
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		if (train.isTrenoSingolo()) scenario.lockManager.lockTrain(train);
		else scenario.lockManager.lockFamily(train.getIDFamiglia());
		
		// Every per-passage attribute is written at the same passage inside one transaction and
		// lock, so they change together.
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
			scenario.lockManager.commitTransaction();
		}
	}
	
	@Override
	public void impostaLunghezza(TrenoRiferimento train, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.hasUnsavedData()) return;
		// Passage 1 holds the base composition and is never removed.
		if (passaggio == 1) return;

		scenario.periodicityEditor.ensureFamilyEditable(train);
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		// The null-path check applies only to single trains. A family entry with a null path
		// reaches rimuoviComposizioneTreno.
		if (train.isTrenoSingolo() && percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		if (train.isTrenoSingolo()) scenario.lockManager.lockTrain(train);
		else scenario.lockManager.lockFamily(train.getIDFamiglia());
		
		treno.rimuoviComposizioneTreno(passaggio);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
	}
	

	@Override
	public void impostaRango(TrenoRiferimento train, IDatiRango indiceTreno, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.hasUnsavedData()) return;

		scenario.periodicityEditor.ensureFamilyEditable(train);
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		// For families, a null path passes this check and then throws NullPointerException on
		// isEmpty just below.
		if (train.isTrenoSingolo() && percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		// Same window as the composition setters, plus passaggio <= 0 is rejected on a non-empty
		// path. For example, with a last passage of 5, only 1 through 4 proceed. On an empty path
		// only passaggio 1 proceeds.
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio || passaggio <= 0)) {
			return;
		}
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		if (train.isTrenoSingolo()) scenario.lockManager.lockTrain(train);
		else scenario.lockManager.lockFamily(train.getIDFamiglia());
		
		treno.setRangoTreno(indiceTreno, passaggio);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
	}
	
	@Override
	public void impostaTempoArrivo(TrenoRiferimento train, Double tempoAccelerazione, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.hasUnsavedData()) return;

		scenario.periodicityEditor.ensureFamilyEditable(train);
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (train.isTrenoSingolo() && percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio || passaggio <= 0)) {
			return;
		}
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		if (train.isTrenoSingolo()) scenario.lockManager.lockTrain(train);
		else scenario.lockManager.lockFamily(train.getIDFamiglia());
		
		// Writes tempoAccelerazione through setLunghezzaTrailerTreno at the given passage.
		treno.setLunghezzaTrailerTreno(tempoAccelerazione, passaggio);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
	}
	
	@Override
	public void impostaTempoPartenza(TrenoRiferimento train, Double tempoFrenata, int passaggio) throws ErroreFamigliaNonValida {
		if (train == null) return;
		if (!scenario.hasUnsavedData()) return;

		scenario.periodicityEditor.ensureFamilyEditable(train);
		DatiTreno treno = scenario.trains.get(train);
		LinkedList<DatiPercorsoLocalita> percorsoTreno = treno.getPercorsoTreno();

		if (train.isTrenoSingolo() && percorsoTreno == null) {
			throw new IllegalArgumentException("null train path for single train");
		}
		
		if ((!percorsoTreno.isEmpty() || passaggio != 1) && (percorsoTreno.isEmpty() || passaggio >= percorsoTreno.getLast().passaggio || passaggio <= 0)) {
			return;
		}
		
		boolean batch = scenario.lockManager.isInTransaction();
		if (!batch) {
			scenario.lockManager.beginTransaction();
		}
		
		if (train.isTrenoSingolo()) scenario.lockManager.lockTrain(train);
		else scenario.lockManager.lockFamily(train.getIDFamiglia());
		
		// Writes tempoFrenata through setPesoTrailerTreno at the given passage.
		treno.setPesoTrailerTreno(tempoFrenata, passaggio);
		
		if (train.isTrenoSingolo()) scenario.editedTrains.add(train);
		else scenario.editedServiceIds.add(train.getIDFamiglia());
		
		if (!batch) {
			scenario.lockManager.commitTransaction();
		}
	}
	
}
