package com.cymelia.schedule.family;
import com.cymelia.schedule.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FamigliaPercorsoModifier implements TrainFamilyData {
	private final TimetableEditor context;

	public FamigliaPercorsoModifier(TimetableEditor context) {
		this.context = context;
	}

	@Override
	public boolean isFamilyHidden(int id) {
		return context.trainFamilies.get(id).isNuovo();
	}

	@Override
	public boolean isFamilyArchived(int id) {
		return context.editedServiceIds.contains(id);
	}

	@Override
	public Set<Integer> getAllFamilyIds() {
		return context.trainFamilies.keySet();
	}

	@Override
	public Set<TrenoRiferimento> getFamilyConstraints(int id) {
		return context.trainsByFamily.get(id);
	}

	@Override
	public List<TrenoRiferimento> getFamilyOrderedConstraints(int id) {
		List<TrenoRiferimento> constraints = new ArrayList<>();
		int startStation = getFamilyStartStation(id);
		int endStation = getFamilyEndStation(id);
		
		// Two slot groups: direct runs at indexes 0..startStation-1, symmetric runs at
		// startStation..startStation+endStation-1. Example: start 3, end 2 gives five null slots,
		// with symmetric run 1 stored at index 4.
		for (int i = 0; i < startStation + endStation; i++) {
			constraints.add(null);
		}

		// Direct runs take the first slots, symmetric runs follow them
		for (TrenoRiferimento ref : getFamilyConstraints(id)) {
			Integer progressivaTrenoFamiglia = ref.getProgressivaTrenoFamiglia();
			if (progressivaTrenoFamiglia != null) {
				constraints.set(progressivaTrenoFamiglia, ref);
			} else {
				Integer progressiva = ref.getProgressivaTrenoFamigliaSimmetrico();
				// The symmetric index is shifted past the direct slots. A progressiva that is
				// null, or one that falls outside the padded size, makes set throw.
				constraints.set(progressiva + startStation, ref);
			}
		}
		return constraints;
	}

	@Override
	public TrenoRiferimento getConstraint(int id, int progressiva) {
		for (TrenoRiferimento ref : context.trainsByFamily.get(id)) {
			if (ref.getProgressivaTrenoFamiglia() != null && ref.getProgressivaTrenoFamiglia() == progressiva) {
				return ref;
			}
		}
		return null;
	}

	@Override
	public TrenoRiferimento getConstraintAt(int id, int progressiva) {
		for (TrenoRiferimento ref : context.trainsByFamily.get(id)) {
			if (ref.getProgressivaTrenoFamigliaSimmetrico() != null && ref.getProgressivaTrenoFamigliaSimmetrico() == progressiva) {
				return ref;
			}
		}
		return null;
	}

	@Override
	public Boolean getFamilyOverride(int id) {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return null;
		}

		return fam.numeroCorse + fam.numeroCorseSimmetrico != 0;
	}

	@Override
	public Integer getFamilyTrainCount(int id) {
		return context.trainFamilies.get(id).idGestore;
	}

	@Override
	public void setFamilyTrainCount(int id, Integer idGestore) throws ErroreFamigliaNonValida {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		// A value equal to the current one returns early, so no transaction is opened and the
		// family is not marked as edited.
		if (Objects.equals(fam.idGestore, idGestore)) {
			return;
		}

		context.periodicityEditor.checkFamilyEditable(id);
		// When a transaction is already open it belongs to the caller, so this method neither
		// begins nor commits one. Only a transaction opened here is committed here. The setters
		// below follow the same pattern.
		boolean wasBegin = context.lockManager.isTransactionOpen();
		if (!wasBegin) {
			context.lockManager.beginTransaction();
		}

		// The family state is saved before any field changes, so that a rollback restores the
		// previous values.
		context.lockManager.saveFamilyState(id);
		fam.idGestore = idGestore;
		context.editedServiceIds.add(id);

		if (!wasBegin) {
			context.lockManager.commitTransaction();
		}
	}

	@Override
	public int getFamilyWeight(int id) {
		return context.trainFamilies.get(id).idCollezione;
	}

	@Override
	public void setFamilyOffset(int id, int idCollezione) throws ErroreFamigliaNonValida {
		if (!context.collections.containsKey(idCollezione)) {
			throw new IllegalArgumentException("Collezione non esistente?)");
		}

		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		if (fam.idCollezione == idCollezione) {
			return;
		}

		context.periodicityEditor.checkFamilyEditable(id);
		boolean wasBegin = context.lockManager.isTransactionOpen();
		if (!wasBegin) {
			context.lockManager.beginTransaction();
		}

		context.lockManager.saveFamilyState(id);
		fam.idCollezione = idCollezione;
		context.editedServiceIds.add(id);

		if (!wasBegin) {
			context.lockManager.commitTransaction();
		}
	}

	@Override
	public Integer getFamilyLength(int id) {
		return context.trainFamilies.get(id).idCategoria;
	}

	@Override
	public void setFamilyDelay(int id, int categoria) throws ErroreFamigliaNonValida {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		if (Objects.equals(fam.idCategoria, categoria)) {
			return;
		}

		context.periodicityEditor.checkFamilyEditable(id);
		boolean wasBegin = context.lockManager.isTransactionOpen();
		if (!wasBegin) {
			context.lockManager.beginTransaction();
		}

		context.lockManager.saveFamilyState(id);
		context.editedServiceIds.add(id);
		fam.idCategoria = categoria;

		if (!wasBegin) {
			context.lockManager.commitTransaction();
		}
	}

	@Override
	public String getFamilyCode(int id) {
		return context.trainFamilies.get(id).descrizione;
	}

	@Override
	public Color getFamilyColor(int id) {
		return context.trainFamilies.get(id).getColor();
	}

	@Override
	public Integer findFamilyIdByName(String nome) {
		return context.idsByName.get(nome);
	}

	@Override
	public void setFamilyName(int id, String nome) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			throw new IllegalArgumentException("Nonexisting train group");
		}

		nome = context.holidayEditor.normalizeName(nome);
		Integer existingId = context.idsByName.get(nome);

		// When the normalized name already belongs to this same family, the call is a no-op. When
		// it belongs to another family, the call fails before anything is saved.
		if (existingId != null && existingId == id) {
			return;
		} else if (existingId != null) {
			throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato1"));
		} else {
			context.periodicityEditor.checkFamilyEditable(id);
			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			fam.descrizione = nome;
			// The new description is checked against train numbers after it is assigned. On a
			// conflict the whole transaction is rolled back, including one the caller opened, and
			// the duplicate-number error is rethrown.
			try {
				context.trainCache.checkTrainNumbers(null, id);
			} catch (ErroreTrenoNonValido ex) {
				context.lockManager.rollbackTransaction();
				throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato1"));
			}

			// The name index is refreshed only after the check passes, so a rejected name never
			// reaches idsByName.
			context.trainCache.updateNameIndex(id);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void setFamilyColor(int id, Color col) throws ErroreFamigliaNonValida {
		if (!context.trainFamilies.containsKey(id)) {
			throw new IllegalArgumentException();
		}

		boolean wasBegin = context.lockManager.isTransactionOpen();
		if (!wasBegin) {
			context.lockManager.beginTransaction();
		}

		// Unlike the other setters, the editability check here runs after the transaction has
		// begun. If it throws, a transaction opened by this method stays open.
		context.periodicityEditor.checkFamilyEditable(id);
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		context.lockManager.saveFamilyState(fam.idFamiglia);
		context.editedServiceIds.add(fam.idFamiglia);
		fam.setColor(col);
		if (!wasBegin) {
			context.lockManager.commitTransaction();
		}
	}

	@Override
	public byte[] getFamilyBlob(int id) {
		return context.trainFamilies.get(id).commento;
	}

	@Override
	public void setFamilyBlob(int id, byte[] blob) throws ErroreFamigliaNonValida {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		// Arrays.equals compares contents and treats two null arrays as equal, so setting the same
		// bytes again does nothing.
		if (Arrays.equals(fam.commento, blob)) {
			return;
		}

		context.periodicityEditor.checkFamilyEditable(id);
		boolean wasBegin = context.lockManager.isTransactionOpen();
		if (!wasBegin) {
			context.lockManager.beginTransaction();
		}

		context.lockManager.saveFamilyState(id);
		fam.commento = blob;
		context.editedServiceIds.add(id);

		if (!wasBegin) {
			context.lockManager.commitTransaction();
		}
	}

	@Override
	public List<IDatiCambioComposizioneFamiglia> getCompositionChanges(int id) {
		return context.trainFamilies.get(id).getCambiComposizione();
	}

	@Override
	public IDatiCambioComposizioneFamiglia getCompositionChange(int id, int progressiva) {
		return context.trainFamilies.get(id).getCambiComposizione(progressiva);
	}

	@Override
	public boolean isFamilyActive(int id) {
		// A family with no train references counts as active. A family counts as inactive as soon
		// as any of its trains has a non-empty composition.
		Set<TrenoRiferimento> refs = context.trainsByFamily.get(id);
		if (refs == null) {
			return true;
		}
		for (TrenoRiferimento ref : refs) {
			if (!context.trains.get(ref).getComposizioneTreno(false).isEmpty()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void setFamilyComposition(int id, IDatiComposizione comp) throws ErroreFamigliaNonValida {
		// Every composition edit runs only while there is unsaved data. In any other state the
		// call returns silently.
		if (context.hasUnsavedData()) {
			resetFamilyTimetable(id);

			DatiFamigliaTreni fam = context.trainFamilies.get(id);
			if (fam == null) {
				return;
			}

			context.periodicityEditor.checkFamilyEditable(id);
			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			fam.setComposizione(comp, 1);
			for (TrenoRiferimento ref : getFamilyConstraints(id)) {
				List<IDatiCambioComposizioneTreno> cambiComposizione = context.getViewController().getCambiComposizioneTreno(ref, false);

				// A train's composition is replaced only when it has exactly one change and that
				// change equals the new family composition.
				if (cambiComposizione != null && cambiComposizione.size() == 1 && cambiComposizione.get(0).getComposizione() != null
					&& cambiComposizione.get(0).getComposizione().equals(comp)) {
					context.getViewController().setComposizioneTreno(ref, comp);
				}
			}
			context.formatter.updateCompositions(id);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void insertFamilyComposition(int id, IDatiComposizione comp, int progressiva) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			DatiFamigliaTreni fam = context.trainFamilies.get(id);
			if (fam == null) {
				return;
			}

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("percorso null famiglia");
			} else if (percorso.isEmpty()) {
				return;
			}

			// The insertion point must lie strictly between the first passage and the last passage
			// of the route. Values outside that range, including the endpoints, are ignored.
			if (progressiva < percorso.getLast().passaggio && progressiva > 0) {
				context.periodicityEditor.checkFamilyEditable(id);
				boolean wasBegin = context.lockManager.isTransactionOpen();
				if (!wasBegin) {
					context.lockManager.beginTransaction();
				}

				context.lockManager.saveFamilyState(id);
				fam.setComposizione(comp, progressiva);
				for (TrenoRiferimento ref : getFamilyConstraints(id)) {
					List<IDatiCambioComposizioneTreno> cambiComposizione = context.getViewController().getCambiComposizioneTreno(ref, false);

					// Trains whose changes match the family's updated change list position for
					// position have their own composition cleared with null.
					if (sameCompositionChanges(cambiComposizione, fam.getCambiComposizione())) {
						context.getViewController().setComposizioneTreno(ref, (IDatiComposizione)null);
					}
				}
				context.formatter.updateCompositions(id);
				resetFamilyTimetable(id);
				context.editedServiceIds.add(id);
				if (!wasBegin) {
					context.lockManager.commitTransaction();
				}
			}
		}
	}

	/**
	 * Entries are compared in order. A difference in list size or in any field means the lists
	 * differ, and a null list never counts as matching. getComposizione is dereferenced without a
	 * null check.
	 */
	private boolean sameCompositionChanges(List<IDatiCambioComposizioneTreno> trenoCambi, List<IDatiCambioComposizioneFamiglia> famigliaCambi) {
		if (trenoCambi == null || famigliaCambi == null || trenoCambi.size() != famigliaCambi.size()) {
			return false;
		} else {
			for (int i = 0; i < trenoCambi.size(); i++) {
				IDatiCambioComposizioneTreno tr = trenoCambi.get(i);
				IDatiCambioComposizioneFamiglia fa = famigliaCambi.get(i);
				if (tr.getDaPassaggio() != fa.getDaPassaggio()
 || !tr.getComposizione().equals(fa.getComposizione())
 || !Objects.equals(tr.getLunghezzaTotale(), fa.getLunghezzaTotale())
 || !Objects.equals(tr.getLunghezzaTrailer(), fa.getLunghezzaTrailer())
 || !Objects.equals(tr.getPesoTotale(), fa.getPesoTotale())
 || !Objects.equals(tr.getPesoTrailer(), fa.getPesoTrailer())
 || !Objects.equals(tr.getRango(), fa.getRango())
 || !Objects.equals(tr.getVelocitaMassima(), fa.getVelocitaMassima())) {
					return false;
				}
			}

			return true;
		}
	}

	@Override
	public void setFamilyCompositionChanges(int id, List<IDatiCambioComposizioneFamiglia> changes) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			DatiFamigliaTreni fam = context.trainFamilies.get(id);
			if (fam == null) {
				return;
			} else if (changes == null) {
				return;
			} else if (changes.isEmpty()) {
				return;
			}

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("percorso null famiglia");
			} else if (!percorso.isEmpty() && changes.size() > 1) {
				// Every change must fall strictly inside the route
				for (IDatiCambioComposizioneFamiglia c : changes) {
					if (c.getDaPassaggio() < percorso.getLast().passaggio && c.getDaPassaggio() > 0) {
						continue;
					}
					return;
				}
			}

			context.periodicityEditor.checkFamilyEditable(id);
			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			// Existing compositions are cleared before the new changes are applied one by one at
			// their own starting passage.
			fam.setComposizione(null);

			for (IDatiCambioComposizioneFamiglia c : changes) {
				fam.setComposizione(c.getComposizione(), c.getDaPassaggio());
				fam.setRango(c.getRango(), c.getDaPassaggio());
				fam.setPesoTrailer(c.getPesoTrailer(), c.getDaPassaggio());
				fam.setLunghezzaTrailer(c.getLunghezzaTrailer(), c.getDaPassaggio());
				fam.setPesoTotale(c.getPesoTotale(), c.getDaPassaggio());
				fam.setLunghezzaTotale(c.getLunghezzaTotale(), c.getDaPassaggio());
				fam.setVelocitaMassima(c.getVelocitaMassima(), c.getDaPassaggio());
			}

			resetFamilyTimetable(id);

			context.formatter.updateCompositions(id);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void setFamilyRange(int id, IDatiRango rango, int progressiva) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			context.periodicityEditor.checkTrainEditable(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			context.trainFamilies.get(id).setRango(rango, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void setFamilyRatio(int id, Double rappLunghezza, int progressiva) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			context.periodicityEditor.checkTrainEditable(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			context.trainFamilies.get(id).setLunghezzaTrailer(rappLunghezza, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void setFamilySpeedRatio(int id, Double rappVelocita, int progressiva) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			context.periodicityEditor.checkTrainEditable(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			context.trainFamilies.get(id).setPesoTrailer(rappVelocita, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void setFamilyLoadRatio(int id, Double rappCarico, int progressiva) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			context.periodicityEditor.checkTrainEditable(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			context.trainFamilies.get(id).setLunghezzaTotale(rappCarico, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void setFamilyBrakeRatio(int id, Double rappFrenatura, int progressiva) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			context.periodicityEditor.checkTrainEditable(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);

			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			context.trainFamilies.get(id).setPesoTotale(rappFrenatura, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void setFamilyTractionRatio(int id, Double rappTrazione, int progressiva) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			context.periodicityEditor.checkTrainEditable(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);

			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			context.trainFamilies.get(id).setVelocitaMassima(rappTrazione, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public void clearFamilyOverrides(int id) throws ErroreFamigliaNonValida {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		context.periodicityEditor.checkFamilyEditable(id);
		boolean wasBegin = context.lockManager.isTransactionOpen();
		if (!wasBegin) {
			context.lockManager.beginTransaction();
		}

		context.lockManager.saveFamilyState(id);
		fam.compattaCambiComposizione();
		resetFamilyTimetable(id);
		context.editedServiceIds.add(id);
		if (!wasBegin) {
			context.lockManager.commitTransaction();
		}
	}

	@Override
	public void setFamilyCategory(int id, int progressiva) throws ErroreFamigliaNonValida {
		// Passage 1 is never removed, so the first composition always stays.
		if (context.hasUnsavedData() && progressiva != 1) {
			context.periodicityEditor.checkTrainEditable(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);

			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			}

			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			context.lockManager.saveFamilyState(id);
			context.trainFamilies.get(id).rimuoviComposizione(progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}
		}
	}

	@Override
	public LinkedList<DatiPeriodicitaFamiglia> getFamilyPeriodicities(int id) {
		LinkedList<DatiPeriodicitaFamiglia> periodicities = context.familyPeriodicities.get(id);
		if (periodicities == null) {
			if (context.trainFamilies.containsKey(id)) {
				periodicities = new LinkedList<>();
				context.familyPeriodicities.put(id, periodicities);
			}
			// A family with no stored periodicities gets an empty list registered for it, and the
			// caller receives a separate empty list.
			return new LinkedList<>();
		} else {
			// The entries are deep copies, so edits to the returned list do not reach the stored
			// periodicities until they are passed back through the setter.
			LinkedList<DatiPeriodicitaFamiglia> copy = new LinkedList<>();

			for (DatiPeriodicitaFamiglia p : periodicities) {
				copy.add(new DatiPeriodicitaFamiglia(p));
			}

			return copy;
		}
	}

	@Override
	public void setFamilyPeriodicities(LinkedList<DatiPeriodicitaFamiglia> periodicities) throws ErroreFamigliaNonValida {
		if (context.hasUnsavedData()) {
			if (periodicities == null || periodicities.isEmpty()) {
				return;
			}

			// All entries are taken to belong to the first entry's family, and their idFamiglia is
			// overwritten to match.
			int idFamiglia = periodicities.getFirst().idFamiglia;

			context.periodicityEditor.checkFamilyEditable(idFamiglia);

			if (context.trainFamilies.containsKey(idFamiglia)) {
				int prec = 0;

				for (DatiPeriodicitaFamiglia p : periodicities) {
					p.idFamiglia = idFamiglia;

					// daPassaggio must rise strictly from one entry to the next and start above 0.
					// Example: 1, 4, 7 is accepted, while 1, 1 or 0 causes the call to return
					// without storing anything.
					if (p.daPassaggio <= prec) {
						return;
					}

					prec = p.daPassaggio;
				}

				LinkedList<DatiPeriodicitaFamiglia> oldPeriodicities = context.familyPeriodicities.get(idFamiglia);
				// A list with the same size and the same passage and service values in every
				// position counts as unchanged. Other fields are not compared.
				if (oldPeriodicities.size() == periodicities.size()) {
					boolean changed = false;

					for (int i = 0; i < periodicities.size(); i++) {
						DatiPeriodicitaFamiglia p = oldPeriodicities.get(i);
						DatiPeriodicitaFamiglia p1 = periodicities.get(i);
						if (p1.daPassaggio != p.daPassaggio || p1.idServizio != p.idServizio) {
							changed = true;
						}
					}

					if (!changed) {
						return;
					}
				}

				boolean wasBegin = context.lockManager.isTransactionOpen();
				if (!wasBegin) {
					context.lockManager.beginTransaction();
				}

				context.lockManager.saveFamilyState(idFamiglia);
				// The caller's list is stored as-is rather than copied.
				context.familyPeriodicities.put(idFamiglia, periodicities);
				context.trainCache.updatePeriodicity(null, idFamiglia);
				context.editedServiceIds.add(idFamiglia);
				if (!wasBegin) {
					context.lockManager.commitTransaction();
				}
			} else {
				// When the family is unknown, only the cache is refreshed and no state is saved.
				context.trainCache.updatePeriodicity(null, idFamiglia);
			}
		}
	}

	@Override
	public Integer getFamilyReserve(int id) {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		return fam == null ? null : fam.idVersione;
	}

	@Override
	public Integer getDefaultFamilyId() {
		if (!context.hasUnsavedData()) {
			return null;
		} else {
			boolean wasBegin = context.lockManager.isTransactionOpen();
			if (!wasBegin) {
				context.lockManager.beginTransaction();
			}

			int id = context.getLastRevisionV();
			context.lockManager.saveFamilyState(id);
			// The new family starts with one direct run and no symmetric runs, so
			// getFamilyOverride reports true for it.
			DatiFamigliaTreni fam = new DatiFamigliaTreni(context.platformHandler.getDefaultSettings(), true);
			fam.idCategoria = context.timetableChecker.getDefaultCategory().getID();
			fam.idFamiglia = id;
			fam.numeroCorse = 1;
			fam.numeroCorseSimmetrico = 0;
			int j = 2;
			String descrizione = "";

			// Pick the first description not already taken
			for (Integer dup = context.idsByName.get(descrizione); dup != null; dup = context.idsByName.get(descrizione)) {
				descrizione = "-G" + j;
				++j;
			}

			fam.descrizione = descrizione;
			LinkedList<DatiCambioComposizioneFamiglia> composizioni = new LinkedList<>();
			// This composition list is built but never attached to the family.
			composizioni.add(new DatiCambioComposizioneFamiglia(1, null, context.platformHandler.getDefaultSettings()));

			context.trainFamilies.put(id, fam);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = new LinkedList<>();
			DatiFamigliaPercorsoLocalita stazione = new DatiFamigliaPercorsoLocalita();
			stazione.idFamiglia = id;
			stazione.passaggio = 1;
			stazione.tipoPassaggio = TipoPassaggio.PARTENZA;
			stazione.oraPartenza = 0;
			// The starting station is the first key of localities. The map must not be empty,
			// otherwise next() throws.
			stazione.idLocalita = context.localities.keySet().iterator().next();
			percorso.add(stazione);
			context.familyRoutes.put(id, percorso);
			Map<Integer, Integer> idsServizi = context.corridorEditor.getServiceIds();
			LinkedList<DatiPeriodicitaFamiglia> periodicity = new LinkedList<>();
			if (!idsServizi.isEmpty()) {
				DatiPeriodicitaFamiglia p = new DatiPeriodicitaFamiglia();
				p.daPassaggio = 1;
				p.idFamiglia = id;
				// The initial service is the first value in the service map. When the map is
				// empty, the periodicity list stays empty.
				p.idServizio = idsServizi.entrySet().iterator().next().getValue();
				periodicity.add(p);
			}

			context.familyPeriodicities.put(id, periodicity);
			context.trainCache.updateNameIndex(id);
			context.trainCache.addFamily(null, id);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.lockManager.commitTransaction();
			}

			return id;
		}
	}

}
