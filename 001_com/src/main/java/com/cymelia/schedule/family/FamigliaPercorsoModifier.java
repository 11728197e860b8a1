/*
 * Edits the in-memory train family data held in a shared TimetableEditor: attributes, composition
 * changes, periodicities, the route of localities and arcs, pass types, times, dwell and
 * running-time allowances, speeds, and the trains, connections and platforms tied to route passes.
 * Most setters check editability and input, check the family lock, open an action group unless one
 * is open, record the family, change the data, mark it edited or selected, refresh the train cache
 * and close only a group they opened. Route changes end in normalizeRoute, which rebuilds arcs,
 * pass numbers, pass types and times in place. Time edits chain shiftDepartureTime,
 * shiftTimesAfter, propagateMinimumTime, interpolateTravelTimes and adjustDwellTimes on the live
 * route list. Passes count from 1, list indexes from 0.
 */
package com.cymelia.schedule.family;
import com.cymelia.database.TimetableEditor;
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

import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import java.text.MessageFormat;
import java.util.HashSet;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.TrenoPassaggio;
import java.util.stream.Collectors;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.fondamentali.DistributionConverter;
import java.util.Collection;
import com.cymelia.fondamentali.Pair;
import java.util.Collections;
import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.data.model.ErroreRango;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;
/**
 * Implements TrainFamilyData with no state besides the editor context, so every read and write
 * goes straight to the maps held there and is seen at once by any other code sharing the same
 * context.
 */
public class FamigliaPercorsoModifier implements TrainFamilyData {
	/**
	 * Shared editor state: the family, route, train, arc and locality maps, the connection
	 * service, the action group that collects changes, the lock control and the train cache from
	 * which derived views are rebuilt.
	 */
	private final TimetableEditor context;

	public FamigliaPercorsoModifier(TimetableEditor context) {
		this.context = context;
	}

	@Override
	public boolean isFamilyNew(int id) {
		// The family must exist: for an unknown id the map lookup yields null and calling isNuovo
		// on it throws NullPointerException.
		return context.trainFamilies.get(id).isNuovo();
	}

	@Override
	public boolean isFamilyEdited(int id) {
		// Reports whether the family is in editedServiceIds, the set that each setter below adds
		// to after changing a family; deleteFamilies removes the id again.
		return context.editedServiceIds.contains(id);
	}

	@Override
	public Set<Integer> getAllFamilyIds() {
		// Returns the family map's own key set rather than a copy, so it reflects later additions
		// and removals made by the methods below.
		return context.trainFamilies.keySet();
	}

	@Override
	public Set<TrenoRiferimento> getFamilyTrains(int id) {
		// Returns the stored set of train references itself, or null when the family has no entry;
		// several methods here iterate it directly, so it should not be changed by callers.
		return context.trainsByFamily.get(id);
	}

	@Override
	public List<TrenoRiferimento> getFamilyOrderedTrains(int id) {
		// Builds a list with one slot per run: direct runs first, placed by their family
		// progressive, then symmetric runs offset by the direct run count. For 3 direct and 2
		// symmetric runs, direct progressives 0 to 2 fill slots 0 to 2 and symmetric progressive 1
		// goes to slot 4. Slots that no train claims stay null.
		List<TrenoRiferimento> constraints = new ArrayList<>();
		// startStation holds the direct run count and endStation the symmetric run count; both are
		// unboxed here, so an unknown family throws NullPointerException.
		int startStation = getFamilyRunCount(id);
		int endStation = getFamilySymmetricRunCount(id);
		
		// Filling every slot with null first lets set() place trains at any index in any order; a
		// progressive at or beyond the slot count makes set() throw IndexOutOfBoundsException.
		for (int i = 0; i < startStation + endStation; i++) {
			constraints.add(null);
		}

		// Direct runs take the first slots, symmetric runs follow them
		for (TrenoRiferimento ref : getFamilyTrains(id)) {
			Integer progressivaTrenoFamiglia = ref.getProgressivaTrenoFamiglia();
			// A train with a direct progressive is a direct run; any other train is taken as
			// symmetric, and its symmetric progressive must then be non-null, or unboxing it
			// throws.
			if (progressivaTrenoFamiglia != null) {
				constraints.set(progressivaTrenoFamiglia, ref);
			} else {
				Integer progressiva = ref.getProgressivaTrenoFamigliaSimmetrico();
				constraints.set(progressiva + startStation, ref);
			}
		}
		return constraints;
	}

	@Override
	public TrenoRiferimento getConstraint(int id, int progressiva) {
		// Linear scan for the direct run with the given family progressive; symmetric runs have a
		// null direct progressive and are skipped. Returns null when nothing matches. A family
		// without a train set makes the loop throw NullPointerException.
		for (TrenoRiferimento ref : context.trainsByFamily.get(id)) {
			if (ref.getProgressivaTrenoFamiglia() != null && ref.getProgressivaTrenoFamiglia() == progressiva) {
				return ref;
			}
		}
		return null;
	}

	@Override
	public TrenoRiferimento getConstraintAt(int id, int progressiva) {
		// Same scan as getConstraint but over symmetric progressives, so progressive 0 here means
		// the first symmetric run, not the first direct one.
		for (TrenoRiferimento ref : context.trainsByFamily.get(id)) {
			if (ref.getProgressivaTrenoFamigliaSimmetrico() != null && ref.getProgressivaTrenoFamigliaSimmetrico() == progressiva) {
				return ref;
			}
		}
		return null;
	}

	@Override
	public Boolean hasFamilyRuns(int id) {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		// Null rather than false for an unknown family, so callers can tell a missing family from
		// one that has zero runs.
		if (fam == null) {
			return null;
		}

		// True when the direct and symmetric run counts together are non-zero: 0 and 0 gives
		// false, 0 and 2 gives true.
		return fam.numeroCorse + fam.numeroCorseSimmetrico != 0;
	}

	@Override
	public Integer getFamilyOperatorId(int id) {
		return context.trainFamilies.get(id).idGestore;
	}

	@Override
	public void setFamilyOperatorId(int id, Integer idGestore) throws ErroreFamigliaNonValida {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		// Objects.equals treats two null operator ids as equal, so setting null on a family
		// without an operator changes nothing and records no edit.
		if (Objects.equals(fam.idGestore, idGestore)) {
			return;
		}

		// The lock is checked before any group is opened, so a refused family leaves no group
		// behind.
		context.lockControl.checkFamilyAccess(id);
		// If a caller already opened a group, this change joins it and the caller closes it; only
		// a group opened here is ended below.
		boolean wasBegin = context.actionGroup.isGroupOpen();
		if (!wasBegin) {
			context.actionGroup.beginGroup();
		}

		// The family is recorded in the group before its field changes, the same order the other
		// setters of this class use.
		context.actionGroup.recordFamily(id);
		fam.idGestore = idGestore;
		// Adding the id here is what makes isFamilyEdited report true for this family.
		context.editedServiceIds.add(id);

		if (!wasBegin) {
			context.actionGroup.endGroup();
		}
	}

	@Override
	public int getFamilyCollectionId(int id) {
		return context.trainFamilies.get(id).idCollezione;
	}

	@Override
	public void setFamilyCollectionId(int id, int idCollezione) throws ErroreFamigliaNonValida {
		// The collection id is checked before the family, so an unknown collection throws
		// IllegalArgumentException even for an unknown family, while an unknown family alone
		// returns silently.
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

		context.lockControl.checkFamilyAccess(id);
		boolean wasBegin = context.actionGroup.isGroupOpen();
		if (!wasBegin) {
			context.actionGroup.beginGroup();
		}

		context.actionGroup.recordFamily(id);
		fam.idCollezione = idCollezione;
		context.editedServiceIds.add(id);

		if (!wasBegin) {
			context.actionGroup.endGroup();
		}
	}

	@Override
	public Integer getFamilyCategoryId(int id) {
		return context.trainFamilies.get(id).idCategoria;
	}

	@Override
	public void setFamilyCategoryId(int id, int categoria) throws ErroreFamigliaNonValida {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		// Objects.equals boxes the int argument, so the comparison works whether or not the stored
		// category is null.
		if (Objects.equals(fam.idCategoria, categoria)) {
			return;
		}

		context.lockControl.checkFamilyAccess(id);
		boolean wasBegin = context.actionGroup.isGroupOpen();
		if (!wasBegin) {
			context.actionGroup.beginGroup();
		}

		context.actionGroup.recordFamily(id);
		context.editedServiceIds.add(id);
		fam.idCategoria = categoria;

		if (!wasBegin) {
			context.actionGroup.endGroup();
		}
	}

	@Override
	public String getFamilyDescription(int id) {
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
		// Renames a family. Unlike most setters here, an unknown family throws
		// IllegalArgumentException instead of returning.
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			throw new IllegalArgumentException("Nonexisting train group");
		}

		// The name is sanitized before the duplicate lookup, so two inputs that sanitize to the
		// same text count as the same name.
		nome = context.nameValidator.sanitize(nome);
		Integer existingId = context.idsByName.get(nome);

		// Renaming a family to its current name is a no-op; a name already held by another family
		// is refused with the localized duplicate-number error before any lock or group is
		// touched.
		if (existingId != null && existingId == id) {
			return;
		} else if (existingId != null) {
			throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato1"));
		} else {
			context.lockControl.checkFamilyAccess(id);
			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			fam.descrizione = nome;
			// Train numbers are rebuilt for this family with the new description; if that produces
			// a duplicate, the group is cancelled and the localized duplicate error thrown in
			// place of the original exception.
			try {
				context.trainCache.updateTrainNumbers(null, id);
			} catch (ErroreTrenoNonValido ex) {
				context.actionGroup.cancelGroup();
				throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato1"));
			}

			// Description indexes are refreshed only after the train numbers were accepted.
			context.trainCache.updateFamilyDescriptions(id);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void setFamilyColor(int id, Color col) throws ErroreFamigliaNonValida {
		// Throws IllegalArgumentException without a message for an unknown family. There is no
		// equality check, so setting the current colour still records the family and marks it
		// edited.
		if (!context.trainFamilies.containsKey(id)) {
			throw new IllegalArgumentException();
		}

		boolean wasBegin = context.actionGroup.isGroupOpen();
		if (!wasBegin) {
			context.actionGroup.beginGroup();
		}

		context.lockControl.checkFamilyAccess(id);
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		context.actionGroup.recordFamily(fam.idFamiglia);
		context.editedServiceIds.add(fam.idFamiglia);
		fam.setColor(col);
		if (!wasBegin) {
			context.actionGroup.endGroup();
		}
	}

	@Override
	public byte[] getFamilyComment(int id) {
		// Returns the stored array itself, so a caller changing its bytes changes the family
		// without going through the action group or the edited set.
		return context.trainFamilies.get(id).commento;
	}

	@Override
	public void setFamilyComment(int id, byte[] blob) throws ErroreFamigliaNonValida {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		// Arrays.equals compares contents and treats two nulls as equal, so an identical comment
		// records nothing. The given array is stored as it is, without a copy.
		if (Arrays.equals(fam.commento, blob)) {
			return;
		}

		context.lockControl.checkFamilyAccess(id);
		boolean wasBegin = context.actionGroup.isGroupOpen();
		if (!wasBegin) {
			context.actionGroup.beginGroup();
		}

		context.actionGroup.recordFamily(id);
		fam.commento = blob;
		context.editedServiceIds.add(id);

		if (!wasBegin) {
			context.actionGroup.endGroup();
		}
	}

	@Override
	public List<IDatiCambioComposizioneFamiglia> getCompositionChanges(int id) {
		// Returns the list held by the family object; rerouteFamily edits entries of this list in
		// place.
		return context.trainFamilies.get(id).getCambiComposizione();
	}

	@Override
	public IDatiCambioComposizioneFamiglia getCompositionChange(int id, int progressiva) {
		return context.trainFamilies.get(id).getCambiComposizione(progressiva);
	}

	@Override
	public boolean isFamilyActive(int id) {
		// True when the family has no train set or when every train's getComposizioneTreno(false)
		// list is empty; the first train with its own compositions makes the result false.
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
		// Only in an editable scenario. The RTC calculation is reset first; that call itself
		// returns without effect for an unknown family.
		if (context.isScenarioEditable()) {
			resetFamilyRtcCalculation(id);

			DatiFamigliaTreni fam = context.trainFamilies.get(id);
			if (fam == null) {
				return;
			}

			context.lockControl.checkFamilyAccess(id);
			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			// Sets the family composition from pass 1 onwards.
			fam.setComposizione(comp, 1);
			// Trains whose own list holds exactly one change, with a composition equal to comp,
			// are given comp again through the train editor; trains with several changes or a
			// different single composition keep theirs.
			for (TrenoRiferimento ref : getFamilyTrains(id)) {
				List<IDatiCambioComposizioneTreno> cambiComposizione = context.getTrainEditor().getComposizioni(ref, false);

				if (cambiComposizione != null && cambiComposizione.size() == 1 && cambiComposizione.get(0).getComposizione() != null
					&& cambiComposizione.get(0).getComposizione().equals(comp)) {
					context.getTrainEditor().impostaComposizione(ref, comp);
				}
			}
			// The rolling stock index is rebuilt once, after all trains are handled, rather than
			// per train.
			context.trainCache.indexRollingStock();
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void insertFamilyComposition(int id, IDatiComposizione comp, int progressiva) throws ErroreFamigliaNonValida {
		if (context.isScenarioEditable()) {
			DatiFamigliaTreni fam = context.trainFamilies.get(id);
			if (fam == null) {
				return;
			}

			// A missing route throws IllegalArgumentException, while an empty route is accepted
			// and ignored.
			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("percorso null famiglia");
			} else if (percorso.isEmpty()) {
				return;
			}

			// The pass must lie strictly inside the route: for a route whose last pass is 5,
			// passes 1 to 4 are accepted. Pass 0, the last pass or anything beyond is ignored
			// without error.
			if (progressiva < percorso.getLast().passaggio && progressiva > 0) {
				context.lockControl.checkFamilyAccess(id);
				boolean wasBegin = context.actionGroup.isGroupOpen();
				if (!wasBegin) {
					context.actionGroup.beginGroup();
				}

				context.actionGroup.recordFamily(id);
				fam.setComposizione(comp, progressiva);
				for (TrenoRiferimento ref : getFamilyTrains(id)) {
					List<IDatiCambioComposizioneTreno> cambiComposizione = context.getTrainEditor().getComposizioni(ref, false);

					// After the insertion, a train whose change list now matches the family list
					// entry by entry has its own composition set to null through
					// impostaComposizione.
					if (sameCompositionChanges(cambiComposizione, fam.getCambiComposizione())) {
						context.getTrainEditor().impostaComposizione(ref, (IDatiComposizione)null);
					}
				}
				context.trainCache.indexRollingStock();
				resetFamilyRtcCalculation(id);
				context.editedServiceIds.add(id);
				if (!wasBegin) {
					context.actionGroup.endGroup();
				}
			}
		}
	}

	/**
	 * Compares a train's change list with the family list position by position: equal sizes, then
	 * for each index the same start pass, composition, total and trailer lengths and weights, rank
	 * and maximum speed. A null list on either side gives false.
	 */
	private boolean sameCompositionChanges(List<IDatiCambioComposizioneTreno> trenoCambi, List<IDatiCambioComposizioneFamiglia> famigliaCambi) {
		if (trenoCambi == null || famigliaCambi == null || trenoCambi.size() != famigliaCambi.size()) {
			return false;
		} else {
			for (int i = 0; i < trenoCambi.size(); i++) {
				IDatiCambioComposizioneTreno tr = trenoCambi.get(i);
				IDatiCambioComposizioneFamiglia fa = famigliaCambi.get(i);
				// Lengths, weights, rank and maximum speed go through Objects.equals, which treats
				// two nulls as equal.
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
		// A null or empty list is ignored, as is an unknown family, so this method never leaves a
		// family with no changes at all.
		if (context.isScenarioEditable()) {
			DatiFamigliaTreni fam = context.trainFamilies.get(id);
			if (fam == null) {
				return;
			} else if (changes == null) {
				return;
			} else if (changes.isEmpty()) {
				return;
			}

			// A missing route throws. The range check below runs only for a non-empty route with
			// more than one change, so a single change is applied whatever its pass; one change
			// outside the range stops the whole call before anything is modified.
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

			context.lockControl.checkFamilyAccess(id);
			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			// The one-argument call with null runs before the replay; the loop then writes all
			// seven values of each change at that change's start pass, in list order.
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

			// The RTC reset and the rolling stock reindex run once, after all changes are applied.
			resetFamilyRtcCalculation(id);

			context.trainCache.indexRollingStock();
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void setFamilyRange(int id, IDatiRango rango, int progressiva) throws ErroreFamigliaNonValida {
		if (context.isScenarioEditable()) {
			context.lockControl.checkFamilyAccess(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			// Writes the rank at the pass through setRango; there is no equality check, so an
			// unchanged value still records an edit.
			context.trainFamilies.get(id).setRango(rango, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void setFamilyRatio(int id, Double rappLunghezza, int progressiva) throws ErroreFamigliaNonValida {
		if (context.isScenarioEditable()) {
			context.lockControl.checkFamilyAccess(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			// The value given as rappLunghezza is stored through setLunghezzaTrailer at that pass.
			context.trainFamilies.get(id).setLunghezzaTrailer(rappLunghezza, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void setFamilySpeedRatio(int id, Double rappVelocita, int progressiva) throws ErroreFamigliaNonValida {
		if (context.isScenarioEditable()) {
			context.lockControl.checkFamilyAccess(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			// The value given as rappVelocita is stored through setPesoTrailer at that pass.
			context.trainFamilies.get(id).setPesoTrailer(rappVelocita, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void setFamilyLoadRatio(int id, Double rappCarico, int progressiva) throws ErroreFamigliaNonValida {
		if (context.isScenarioEditable()) {
			context.lockControl.checkFamilyAccess(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);
			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			// The value given as rappCarico is stored through setLunghezzaTotale at that pass.
			context.trainFamilies.get(id).setLunghezzaTotale(rappCarico, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void setFamilyBrakeRatio(int id, Double rappFrenatura, int progressiva) throws ErroreFamigliaNonValida {
		if (context.isScenarioEditable()) {
			context.lockControl.checkFamilyAccess(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);

			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			// The value given as rappFrenatura is stored through setPesoTotale at that pass.
			context.trainFamilies.get(id).setPesoTotale(rappFrenatura, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void setFamilyTractionRatio(int id, Double rappTrazione, int progressiva) throws ErroreFamigliaNonValida {
		if (context.isScenarioEditable()) {
			context.lockControl.checkFamilyAccess(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);

			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			} else if ((!percorso.isEmpty() || progressiva != 1) && (percorso.isEmpty() || progressiva >= percorso.getLast().passaggio || progressiva <= 0)) {
				return;
			}

			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			// The value given as rappTrazione is stored through setVelocitaMassima at that pass.
			context.trainFamilies.get(id).setVelocitaMassima(rappTrazione, progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public void compactFamilyCompositionChanges(int id) throws ErroreFamigliaNonValida {
		// Unlike the composition setters, this does not check that the scenario is editable; it
		// only needs the family to exist.
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		if (fam == null) {
			return;
		}

		context.lockControl.checkFamilyAccess(id);
		boolean wasBegin = context.actionGroup.isGroupOpen();
		if (!wasBegin) {
			context.actionGroup.beginGroup();
		}

		context.actionGroup.recordFamily(id);
		// The merging is done by compattaCambiComposizione on the family object; the RTC
		// calculation is reset afterwards.
		fam.compattaCambiComposizione();
		resetFamilyRtcCalculation(id);
		context.editedServiceIds.add(id);
		if (!wasBegin) {
			context.actionGroup.endGroup();
		}
	}

	@Override
	public void removeFamilyCompositionChange(int id, int progressiva) throws ErroreFamigliaNonValida {
		// The change at pass 1 can never be removed here, so a family keeps its first composition.
		// Other passes go to rimuoviComposizione without a range check; only a missing route
		// throws.
		if (context.isScenarioEditable() && progressiva != 1) {
			context.lockControl.checkFamilyAccess(id);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(id);

			if (percorso == null) {
				throw new IllegalArgumentException("null train path for single train");
			}

			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			context.actionGroup.recordFamily(id);
			context.trainFamilies.get(id).rimuoviComposizione(progressiva);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}
		}
	}

	@Override
	public LinkedList<DatiPeriodicitaFamiglia> getFamilyPeriodicities(int id) {
		// Returns a new list of entries made with the copy constructor, so callers may edit the
		// result; edits reach the family only through setFamilyPeriodicities.
		LinkedList<DatiPeriodicitaFamiglia> periodicities = context.familyPeriodicities.get(id);
		if (periodicities == null) {
			// For an existing family with no entry, an empty stored list is created as a side
			// effect while the caller gets a different empty list. An unknown family gets an empty
			// list and nothing is stored.
			if (context.trainFamilies.containsKey(id)) {
				periodicities = new LinkedList<>();
				context.familyPeriodicities.put(id, periodicities);
			}
			return new LinkedList<>();
		} else {
			LinkedList<DatiPeriodicitaFamiglia> copy = new LinkedList<>();

			for (DatiPeriodicitaFamiglia p : periodicities) {
				copy.add(new DatiPeriodicitaFamiglia(p));
			}

			return copy;
		}
	}

	@Override
	public void setFamilyPeriodicities(LinkedList<DatiPeriodicitaFamiglia> periodicities) throws ErroreFamigliaNonValida {
		if (context.isScenarioEditable()) {
			if (periodicities == null || periodicities.isEmpty()) {
				return;
			}

			// The target family comes from the first entry, and every entry is rewritten to that
			// id, so lists copied from another family can be moved here, as createFamily does.
			int idFamiglia = periodicities.getFirst().idFamiglia;

			context.lockControl.checkFamilyAccess(idFamiglia);

			if (context.trainFamilies.containsKey(idFamiglia)) {
				// Start passes must strictly increase from above 0: 1, 4, 7 is accepted, while 1,
				// 4, 4 or 0, 3 make the call return with nothing stored. Entries up to the first
				// bad one have already had their family id rewritten by then.
				int prec = 0;

				for (DatiPeriodicitaFamiglia p : periodicities) {
					p.idFamiglia = idFamiglia;

					if (p.daPassaggio <= prec) {
						return;
					}

					prec = p.daPassaggio;
				}

				// A list with the same size and the same start pass and service at every index
				// counts as unchanged and records nothing; other fields of the entries are not
				// compared.
				LinkedList<DatiPeriodicitaFamiglia> oldPeriodicities = context.familyPeriodicities.get(idFamiglia);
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

				boolean wasBegin = context.actionGroup.isGroupOpen();
				if (!wasBegin) {
					context.actionGroup.beginGroup();
				}

				context.actionGroup.recordFamily(idFamiglia);
				// The given list object itself is stored, not a copy, so the caller should not
				// keep editing it afterwards.
				context.familyPeriodicities.put(idFamiglia, periodicities);
				context.trainCache.refreshTrainOrFamily(null, idFamiglia);
				context.editedServiceIds.add(idFamiglia);
				if (!wasBegin) {
					context.actionGroup.endGroup();
				}
			} else {
				// For an unknown family only the train cache is refreshed.
				context.trainCache.refreshTrainOrFamily(null, idFamiglia);
			}
		}
	}

	@Override
	public Integer getFamilyVersion(int id) {
		DatiFamigliaTreni fam = context.trainFamilies.get(id);
		// Null for an unknown family.
		return fam == null ? null : fam.idVersione;
	}

	@Override
	public Integer getDefaultFamilyId() {
		// Despite its getter name this creates and registers a new family and returns its id; null
		// is returned only when the scenario is not editable.
		if (!context.isScenarioEditable()) {
			return null;
		} else {
			boolean wasBegin = context.actionGroup.isGroupOpen();
			if (!wasBegin) {
				context.actionGroup.beginGroup();
			}

			// The id comes from context.nextId and is recorded in the group before any map holds
			// the new family.
			int id = context.nextId();
			context.actionGroup.recordFamily(id);
			// The new family starts with one direct run and no symmetric runs, so
			// hasFamilyRuns reports true for it.
			DatiFamigliaTreni fam = new DatiFamigliaTreni(context.compositions.getDefaultTrainset(), true);
			// The category is the default train category and the composition the default trainset.
			fam.idCategoria = context.trainCategories.getDefaultCategory().getID();
			fam.idFamiglia = id;
			fam.numeroCorse = 1;
			fam.numeroCorseSimmetrico = 0;
			// Candidates after the initial empty description are -G2, -G3 and so on, with j
			// counting from 2; the loop stops at the first candidate with no entry in idsByName.
			int j = 2;
			String descrizione = "";

			// Pick the first description not already taken
			for (Integer dup = context.idsByName.get(descrizione); dup != null; dup = context.idsByName.get(descrizione)) {
				descrizione = "-G" + j;
				++j;
			}

			fam.descrizione = descrizione;
			LinkedList<DatiCambioComposizioneFamiglia> composizioni = new LinkedList<>();
			composizioni.add(new DatiCambioComposizioneFamiglia(1, null, context.compositions.getDefaultTrainset()));

			// Family, route and periodicity maps are all filled before the cache is told about the
			// new family below.
			context.trainFamilies.put(id, fam);

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = new LinkedList<>();
			// The new route holds a single departure pass at time 0 at the first key of the
			// locality map; an empty locality map makes next() throw NoSuchElementException.
			DatiFamigliaPercorsoLocalita stazione = new DatiFamigliaPercorsoLocalita();
			stazione.idFamiglia = id;
			stazione.passaggio = 1;
			stazione.tipoPassaggio = TipoPassaggio.PARTENZA;
			stazione.oraPartenza = 0;
			stazione.idLocalita = context.localities.keySet().iterator().next();
			percorso.add(stazione);
			context.familyRoutes.put(id, percorso);
			Map<String, Integer> idsServizi = context.calendarEditor.getFullNameIds();
			LinkedList<DatiPeriodicitaFamiglia> periodicity = new LinkedList<>();
			// The first entry of the calendar's full-name map gives the service id; with no
			// calendar entries the family starts with an empty periodicity list.
			if (!idsServizi.isEmpty()) {
				DatiPeriodicitaFamiglia p = new DatiPeriodicitaFamiglia();
				p.daPassaggio = 1;
				p.idFamiglia = id;
				p.idServizio = idsServizi.entrySet().iterator().next().getValue();
				periodicity.add(p);
			}

			context.familyPeriodicities.put(id, periodicity);
			context.trainCache.updateFamilyDescriptions(id);
			context.trainCache.refreshTrainOrFamily(null, id);
			context.editedServiceIds.add(id);
			if (!wasBegin) {
				context.actionGroup.endGroup();
			}

			return id;
		}
	}

  @Override
  public void deleteFamilies(Set<Integer> idFamiglie) throws ErroreFamigliaNonValida {
    if (!context.isScenarioEditable()) {
      return;
    }

    // hasToUnlock is true when this call opens the group and so must also end it.
    boolean hasToUnlock = !context.actionGroup.isGroupOpen();
    if (hasToUnlock) {
      context.actionGroup.beginGroup();
    }

    // All locks are checked and all train references collected before anything is removed, so a
    // refused family stops the deletion before any map changes. A family without a train set makes
    // addAll throw NullPointerException.
    Set<TrenoRiferimento> treniFamiglie = new HashSet<>();
    for (int idFamiglia : idFamiglie) {
      context.lockControl.checkFamilyAccess(idFamiglia);
      treniFamiglie.addAll(context.trainsByFamily.get(idFamiglia));
    }

    // Each connection of a train about to disappear goes through assegnaLocalita with that train,
    // while the train still exists in context.trains.
    for (TrenoRiferimento treno : treniFamiglie) {
      for (DatiTrenoCorrispondente tc : context.getConnectionService().getCorrispondenzeDi(treno)) {
        context.connectionService.assegnaLocalita(tc.getIDCorrispondenza(), treno);
      }
    }

    for (int idFamiglia : idFamiglie) {
      context.actionGroup.recordFamily(idFamiglia);

      // changedServiceIds gains the id while editedServiceIds and selectedServiceIds lose it, as
      // the family no longer exists.
      context.changedServiceIds.add(idFamiglia);
      context.editedServiceIds.remove(idFamiglia);
      context.selectedServiceIds.remove(idFamiglia);

      context.trainFamilies.remove(Integer.valueOf(idFamiglia));
      context.familyRoutes.remove(Integer.valueOf(idFamiglia));
      context.trainsByFamily.remove(Integer.valueOf(idFamiglia));
      context.familyPeriodicities.remove(Integer.valueOf(idFamiglia));
    }

    // Trains are removed through the key set view, which removes their entries from
    // context.trains.
    context.trains.keySet().removeAll(treniFamiglie);
    context.trainCache.refreshTrainOrFamily(null, null);
    // A duplicate train number while renumbering after the deletion is treated as unrecoverable: a
    // message is printed and the process exits with status 0.
    try {
      context.trainCache.updateTrainNumbers(null, null);
    } catch (ErroreTrenoNonValido e) {
      System.out.println("Errore irreversibile: numero treno duplicato duante eliminazione famiglie!");
      System.exit(0);
    }
    // Descriptions are refreshed for all families, then the whole cache is refreshed a second
    // time.
    context.trainCache.updateFamilyDescriptions((Integer) null);
    context.trainCache.refreshTrainOrFamily(null, null);

    if (hasToUnlock) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public int createFamily(int idFamigliaSorgente, String nomeFamiglia)
      throws ErroreTrenoNonValido, ErroreFamigliaNonValida, ErroreParametro {
    // Copies a source family into a new family named nomeFamiglia and returns its id, or 0 when
    // the scenario is not editable.
    if (!context.isScenarioEditable()) {
      return 0;
    }

    boolean hasToUnlock = !context.actionGroup.isGroupOpen();
    if (hasToUnlock) {
      context.actionGroup.beginGroup();
    }

    // getDefaultFamilyId creates the family inside the group opened here; setFamilyName then
    // throws if the name is already taken.
    final int idFamiglia = getDefaultFamilyId();
    setFamilyName(idFamiglia, nomeFamiglia);

    // getFamilyRoutes returns a copied list; setFamilyRoutes normalizes that same list in place
    // and stores it, so from then on percorsoNuovaFamiglia is the new family's stored route.
    final LinkedList<DatiFamigliaPercorsoLocalita> percorsoNuovaFamiglia = getFamilyRoutes(idFamigliaSorgente);
    // Allowance flags are copied before the route. Turning the calculated flag on first clears the
    // additional percentage flag, and setAllungamentiPercentualiAdd refuses while the calculated
    // flag is set, so a source with calculated allowances gives a copy with that percentage flag
    // off.
    setAllungamentiCalcolati(idFamiglia, isAllungamentiCalcolati(idFamigliaSorgente));
    setAllungamentiObbligatori(idFamiglia, isAllungamentiObbligatori(idFamigliaSorgente));
    setAllungamentiPercentualiAdd(idFamiglia, isAllungamentiPercentualiAdd(idFamigliaSorgente));
    setAllungamentiPercentualiSupp(idFamiglia, isAllungamentiPercentualiSupp(idFamigliaSorgente));
    setFamilyRoutes(idFamiglia, percorsoNuovaFamiglia);
    // getCompositionChanges returns the source's own entries; setFamilyCompositionChanges only
    // reads their values into the new family.
    setFamilyCompositionChanges(idFamiglia, getCompositionChanges(idFamigliaSorgente));
    setFamilyCategoryId(idFamiglia, getFamilyCategoryId(idFamigliaSorgente).intValue());
    setFamilyTdpData(idFamiglia, getFamilyTdpData(idFamigliaSorgente));
    // The source getters return Integer and intValue() unboxes them, so a missing source family
    // throws here.
    setFamilyFrequency(idFamiglia, getFamilyCadence(idFamigliaSorgente).intValue());
    setFamilyOperatorId(idFamiglia, getFamilyOperatorId(idFamigliaSorgente));
    setFamilyCollectionId(idFamiglia, getFamilyCollectionId(idFamigliaSorgente));
    setFamilyColor(idFamiglia, getFamilyColor(idFamigliaSorgente));
    setFamilyFirstDeparture(idFamiglia, getFamilyFirstDeparture(idFamigliaSorgente).intValue());
    setFamilySymmetricFirstDeparture(idFamiglia, getFamilySymmetricFirstDeparture(idFamigliaSorgente).intValue());
    setFamilyRunCount(idFamiglia, getFamilyRunCount(idFamigliaSorgente).intValue());
    setFamilySymmetricRunCount(idFamiglia, getFamilySymmetricRunCount(idFamigliaSorgente).intValue());
    // Symmetry points are added one at a time, each checked against the size of the new family's
    // route.
    for (Integer fermata : getFamilySymmetryProgressives(idFamigliaSorgente)) {
      addFamilySymmetryProgressive(idFamiglia, fermata.intValue());
    }

    // The periodicity copies returned for the source are pointed at the new family before storing;
    // setFamilyPeriodicities takes the family id from the first entry, and an empty list is
    // ignored.
    final LinkedList<DatiPeriodicitaFamiglia> periodicitaNuovaFamiglia = getFamilyPeriodicities(idFamigliaSorgente);
    for (DatiPeriodicitaFamiglia dpf : periodicitaNuovaFamiglia) {
      dpf.idFamiglia = idFamiglia;
    }
    setFamilyPeriodicities(periodicitaNuovaFamiglia);

    final Set<TrenoRiferimento> treniFamigliaSorgente = getFamilyTrains(idFamigliaSorgente);
    // The new family's trains are copied into a new set so the loops below iterate a stable
    // collection while the train editor changes those trains.
    final Set<TrenoRiferimento> treniNuovaFamiglia = new HashSet<>(getFamilyTrains(idFamiglia));
    // Each source train is paired with the new train that has the same direct progressive, or the
    // same symmetric progressive. A source train running only part of the route, with
    // countMismatches above 0, passes its own start and end passes to its copy; otherwise the copy
    // runs from pass 1 to the route size. The source's composition changes are then added to the
    // copy one by one.
    for (TrenoRiferimento treno : treniFamigliaSorgente) {
      for (TrenoRiferimento treniFamiglia : treniNuovaFamiglia) {
        if (treno.getProgressivaTrenoFamiglia() != null && treniFamiglia.getProgressivaTrenoFamiglia() != null
            && treno.getProgressivaTrenoFamiglia().intValue() == treniFamiglia.getProgressivaTrenoFamiglia()
                .intValue()) {
          if (countMismatches(treno, percorsoNuovaFamiglia) > 0) {
            context.getTrainEditor().impostaDaPassaggioFamiglia(treniFamiglia,
                context.getTrainEditor().getProgressivaInizio(treno).intValue());
            context.getTrainEditor().impostaAPassaggioFamiglia(treniFamiglia,
                context.getTrainEditor().getProgressivaFine(treno).intValue());
          } else {
            context.getTrainEditor().impostaDaPassaggioFamiglia(treniFamiglia, 1);
            context.getTrainEditor().impostaAPassaggioFamiglia(treniFamiglia, percorsoNuovaFamiglia.size());
          }

            for (IDatiCambioComposizioneTreno cambioComposizione :
                  context.getTrainEditor().getComposizioni(treno, false)) {
              context.getTrainEditor().addCompositionChange(
                    treniFamiglia,
                    cambioComposizione.getComposizione(),
                    cambioComposizione.getDaPassaggio(),
                    cambioComposizione.getRango(),
                    cambioComposizione.getPesoTrailer(),
                    cambioComposizione.getLunghezzaTrailer(),
                    cambioComposizione.getPesoTotale(),
                    cambioComposizione.getLunghezzaTotale(),
                    cambioComposizione.getVelocitaMassima());
            }
        }

        if (treno.getProgressivaTrenoFamigliaSimmetrico() != null
            && treniFamiglia.getProgressivaTrenoFamigliaSimmetrico() != null
            && treno.getProgressivaTrenoFamigliaSimmetrico().intValue()
                == treniFamiglia.getProgressivaTrenoFamigliaSimmetrico().intValue()) {
          // Same handling as above for a pair matched by symmetric progressive.
          if (countMismatches(treno, percorsoNuovaFamiglia) > 0) {
            context.getTrainEditor().impostaDaPassaggioFamiglia(treniFamiglia,
                context.getTrainEditor().getProgressivaInizio(treno).intValue());
            context.getTrainEditor().impostaAPassaggioFamiglia(treniFamiglia,
                context.getTrainEditor().getProgressivaFine(treno).intValue());
          } else {
            context.getTrainEditor().impostaDaPassaggioFamiglia(treniFamiglia, 1);
            context.getTrainEditor().impostaAPassaggioFamiglia(treniFamiglia, percorsoNuovaFamiglia.size());
          }

          for (IDatiCambioComposizioneTreno cambioComposizione :
              context.getTrainEditor().getComposizioni(treno, false)) {
            context.getTrainEditor().addCompositionChange(
                treniFamiglia,
                cambioComposizione.getComposizione(),
                cambioComposizione.getDaPassaggio(),
                cambioComposizione.getRango(),
                cambioComposizione.getPesoTrailer(),
                cambioComposizione.getLunghezzaTrailer(),
                cambioComposizione.getPesoTotale(),
                cambioComposizione.getLunghezzaTotale(),
                cambioComposizione.getVelocitaMassima());
          }
        }
      }
    }

    // Per-train platform assignments are copied only at passes where either placement type is
    // PERTRENO, and only for direct source trains that run part of the route; each track is set on
    // the matching copy at the pass given by convertPassageInverse.
    for (DatiFamigliaPercorsoLocalita dfpl : getFamilyRoutes(idFamigliaSorgente)) {
      if (dfpl.getTipologiaPiazzamento1() != TipologiaPiazzamento.PERTRENO
          && dfpl.getTipologiaPiazzamento2() != TipologiaPiazzamento.PERTRENO) {
        continue;
      }

      for (TrenoRiferimento treno : treniFamigliaSorgente) {
        if (countMismatches(treno, percorsoNuovaFamiglia) > 0) {
          for (TrenoRiferimento treniFamiglia : treniNuovaFamiglia) {
            if (treno.getProgressivaTrenoFamiglia() != null
                && treniFamiglia.getProgressivaTrenoFamiglia() != null
                && treno.getProgressivaTrenoFamiglia().intValue() == treniFamiglia
                    .getProgressivaTrenoFamiglia().intValue()) {
              // The assignment map is looked up with the route pass number of the source stop.
              final Map<Integer, DatiPercorsoPiazzamento> percorsoTreno =
                    context.getTrainEditor().getPlatformAssignments(treno);
              if (percorsoTreno != null) {
                final int aPassaggio = context.getTrainEditor().convertPassageInverse(treno,
                    dfpl.passaggio);
                if (percorsoTreno.containsKey(dfpl.passaggio)) {
                  try {
                    context.getTrainEditor().impostaBinarioPiazzamento(treniFamiglia, aPassaggio,
                        percorsoTreno.get(dfpl.passaggio).idBinario);
                  } catch (ErroreComposizione e) {
                    // a track that cannot be assigned is left out
                  }
                }
              }
            }
          }
        }
      }
    }

    if (hasToUnlock) {
      context.actionGroup.endGroup();
    }

    return idFamiglia;
  }

  @Override
  public void setFamilyRoutes(final int idFamiglia, final LinkedList<DatiFamigliaPercorsoLocalita> percorso)
      throws ErroreFamigliaNonValida, ErroreParametro {
    if (!context.isScenarioEditable()) {
      return;
    }

    // Routes of fewer than two passes are refused, both as given and again after normalizeRoute
    // has dropped the stops it cannot keep.
    if (percorso == null || percorso.size() < 2) {
      return;
    }

    if (!context.trainFamilies.containsKey(idFamiglia)) {
      return;
    }

    // normalizeRoute edits the caller's list in place, and that same list object is stored below,
    // so the caller should not reuse it.
    normalizeRoute(idFamiglia, percorso);
    for (DatiFamigliaPercorsoLocalita dfpl : percorso) {
      dfpl.idFamiglia = idFamiglia;
    }

    if (percorso.size() < 2) {
      return;
    }

    context.lockControl.checkFamilyAccess(idFamiglia);
    final boolean hasToUnlock = !context.actionGroup.isGroupOpen();
    if (hasToUnlock) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);

    // Timing rule passages are dropped and all symmetry points cleared; symmetry points are pass
    // numbers checked against the route size, and the route is being replaced.
    context.timingRules.removePassages(idFamiglia);
    context.trainFamilies.get(idFamiglia).progressiveSimmetria.clear();
    context.familyRoutes.put(idFamiglia, percorso);
    // Every train is reset to cover the whole new route, from pass 1 to its size, and each of its
    // connections goes through assegnaLocalita again.
    for (TrenoRiferimento treno : getFamilyTrains(idFamiglia)) {
      context.trainEditor.impostaDaPassaggioFamiglia(treno, 1);
      context.trainEditor.impostaAPassaggioFamiglia(treno, percorso.size());

      for (DatiTrenoCorrispondente tc : context.connectionService.getCorrispondenzeDi(treno)) {
        context.connectionService.assegnaLocalita(tc.getIDCorrispondenza(), treno);
      }
    }
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    // The cache is refreshed twice in a row for the family, as in the other route edits of this
    // class.
    context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(idFamiglia));
    context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(idFamiglia));

    context.lockControl.checkFamilyAccess(idFamiglia);

    // The RTC calculation is reset last, inside the same group.
    resetFamilyRtcCalculation(idFamiglia);

    if (hasToUnlock) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void addFamilyLastPassage(int idFamiglia) throws ErroreFamigliaNonValida, ErroreParametro {
    if (!context.isScenarioEditable()) {
      return;
    }

    // Works on a copy from getFamilyRoutes; the copy replaces the stored route only at the end,
    // after the connection checks passed.
    final LinkedList<DatiFamigliaPercorsoLocalita> percorso = getFamilyRoutes(idFamiglia);

    // An empty route gets a single departure pass at time 0 at the first locality in the map; with
    // no localities nothing happens.
    if (percorso.isEmpty()) {
      if (context.localities.isEmpty()) {
        return;
      }

      final DatiFamigliaPercorsoLocalita idLocalitaPartenza =
          new DatiFamigliaPercorsoLocalita();
      idLocalitaPartenza.oraPartenza = 0;
      idLocalitaPartenza.tipoPassaggio = TipoPassaggio.PARTENZA;

      idLocalitaPartenza.idLocalita = context.localities.values().iterator().next().idLocalita;
      percorso.add(idLocalitaPartenza);
    } else {
      context.lockControl.checkFamilyAccess(idFamiglia);

      // penultimaLocalita stays null for a one-pass route, which skips the line-following search
      // below.
      DatiFamigliaPercorsoLocalita ultimaLocalita = null;
      DatiFamigliaPercorsoLocalita penultimaLocalita = null;
      if (percorso.size() > 1) {
        penultimaLocalita = percorso.get(percorso.size() - 2);
      }
      ultimaLocalita = percorso.getLast();

      final DatiFamigliaPercorsoLocalita nuovaLocalita =
          new DatiFamigliaPercorsoLocalita();

      // minIdArco keeps the arc that leads back to the penultimate locality, used only when no
      // other arc leaves the last locality.
      Integer minIdArco = null;
      // first try to continue along the line of the previous arc
      if (penultimaLocalita != null) {
        // The line of the arc leaving the penultimate stop; the first arc in map order that leaves
        // the last locality on that line, without turning back to the penultimate one, is taken. A
        // null line skips this search.
        final Integer idLinea = context.arcs.get(penultimaLocalita.datiFamigliaPercorsoArco.idArco).idLinea;
        if (idLinea != null) {
          for (DatiArco arco : context.arcs.values()) {
            if (arco.idLocalitaProvenienza == ultimaLocalita.idLocalita
                && idLinea.equals(arco.idLinea)
                && penultimaLocalita.idLocalita != arco.idLocalitaDestinazione) {
              nuovaLocalita.idLocalita = arco.idLocalitaDestinazione;

              ultimaLocalita.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
              ultimaLocalita.datiFamigliaPercorsoArco.idArco = arco.idArco;
              break;
            }
          }
        }
      }

      // The last stop of a normalized route has no arc data, so null here means the line search
      // found nothing. Any arc leaving the last locality is then taken, except the one back to the
      // penultimate locality, which is kept only as a fallback.
      if (ultimaLocalita.datiFamigliaPercorsoArco == null) {
        for (DatiArco arco : context.arcs.values()) {
          if (arco.idLocalitaProvenienza != ultimaLocalita.idLocalita) {
            continue;
          }
          if (penultimaLocalita != null
              && arco.idLocalitaDestinazione == penultimaLocalita.idLocalita) {
            minIdArco = arco.idArco;
            continue;
          }

          nuovaLocalita.idLocalita = arco.idLocalitaDestinazione;

          ultimaLocalita.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
          ultimaLocalita.datiFamigliaPercorsoArco.idArco = arco.idArco;
          break;
        }

        // only the arc leading back is left
        if (minIdArco != null && ultimaLocalita.datiFamigliaPercorsoArco == null) {
          nuovaLocalita.idLocalita =
                context.arcs.get(minIdArco.intValue()).idLocalitaDestinazione;

          ultimaLocalita.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
          ultimaLocalita.datiFamigliaPercorsoArco.idArco = minIdArco;
        }
      }
      // An arc must have been chosen by now; this step needs at least one arc leaving the last
      // locality.
      final DatiArco arcoAttivato = context.arcs.get(ultimaLocalita.datiFamigliaPercorsoArco.idArco);
      // The reverse arc is the first arc from the new locality back to the last one, restricted to
      // the chosen arc's line when it has one; the loop stops once a non-zero reverse id is set.
      if (arcoAttivato.idLinea == null) {
        for (final DatiArco arcoDaCercare : context.arcs.values()) {
          if (ultimaLocalita.datiFamigliaPercorsoArco.idArcoInverso != 0) {
            break;
          }
          if (arcoDaCercare.idLocalitaProvenienza == nuovaLocalita.idLocalita
              && arcoDaCercare.idLocalitaDestinazione == ultimaLocalita.idLocalita) {
            ultimaLocalita.datiFamigliaPercorsoArco.idArcoInverso = arcoDaCercare.idArco;
          }
        }
      } else {
        for (final DatiArco arcoDaCercare : context.arcs.values()) {
          if (ultimaLocalita.datiFamigliaPercorsoArco.idArcoInverso != 0) {
            break;
          }
          if (arcoDaCercare.idLocalitaProvenienza == nuovaLocalita.idLocalita
              && arcoDaCercare.idLocalitaDestinazione == ultimaLocalita.idLocalita
              && arcoDaCercare.idLinea.intValue() == arcoAttivato.idLinea.intValue()) {
            ultimaLocalita.datiFamigliaPercorsoArco.idArcoInverso = arcoDaCercare.idArco;
          }
        }
      }

      // A last stop with no departure, such as an arrival terminus, becomes a transit whose
      // departure equals its arrival, so the new pass can follow it.
      if (ultimaLocalita.oraPartenza == null) {
        ultimaLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;
        ultimaLocalita.oraPartenza = ultimaLocalita.oraArrivo;
      }

      // With calculated allowances the new arc starts with a 60-second minimum and zero
      // additional, supplementary and further times.
      if (isAllungamentiCalcolati(idFamiglia)) {
        ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 60;
        ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
        ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = 0;
        ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = 0;
      }

      // The new pass arrives 60 seconds after the old last departure and leaves at once: a
      // departure at 3600 gives 3660 for both times.
      nuovaLocalita.oraArrivo = ultimaLocalita.oraPartenza + 60;
      nuovaLocalita.oraPartenza = nuovaLocalita.oraArrivo;
      nuovaLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;

      percorso.addLast(nuovaLocalita);
    }

    // normalizeRoute may drop the new pass when its arc data cannot be matched, leaving the route
    // as it was; an emptied route ends the call before any group is opened.
    normalizeRoute(idFamiglia, percorso);
    if (percorso.isEmpty()) {
      return;
    }

    // The lock check applies to the locality of the last pass after normalization.
    context.lockControl.checkLocalityAccess((percorso
        .getLast()).idLocalita);

    final boolean hasToUnlock = !context.actionGroup.isGroupOpen();
    if (hasToUnlock) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);

    // Trains that ended at the old last pass, now the second to last, are extended by one pass. A
    // connection at that pass blocks the extension: the group is cancelled and ErroreParametro
    // thrown.
    for (TrenoRiferimento treno : context.trainsByFamily.getOrDefault(idFamiglia, new HashSet<>())) {
      final DatiTrenoFamiglia infoTreno = (DatiTrenoFamiglia) context.trains.get(treno);
      if (infoTreno.aPassaggioFamiglia == percorso.size() - 1) {
        if (context.connectionService.getCorrispondenzaDi(treno,
                context.trainEditor.convertPassageInverse(treno, infoTreno.aPassaggioFamiglia)) != null) {
          context.actionGroup.cancelGroup();
          throw new ErroreParametro(
                context.messages.getString("Rotabili.erroreConnectionFamiglia"));
        }

        infoTreno.aPassaggioFamiglia++;
      }
    }

    // Timing passages are dropped and connections pruned before the copy replaces the stored
    // route.
    context.timingRules.removePassages(idFamiglia);
    pruneCorrispondenze(Integer.valueOf(idFamiglia), percorso);

    context.familyRoutes.put(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(idFamiglia));
    context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(idFamiglia));
    if (hasToUnlock) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void extendFamilyAlongLine(int idFamiglia) throws ErroreFamigliaNonValida, ErroreParametro {
    // Works on a copied route and, unlike the other route edits, does not check that the scenario
    // is editable. Routes of fewer than two passes, or an empty locality map, leave everything
    // unchanged.
    final LinkedList<DatiFamigliaPercorsoLocalita> percorso = getFamilyRoutes(idFamiglia);
    if (percorso.size() < 2) {
      return;
    }

    if (context.localities.isEmpty()) {
      return;
    }

    DatiFamigliaPercorsoLocalita penultimaLocalita = null;
    if (percorso.size() > 1) {
      penultimaLocalita = percorso.get(percorso.size() - 2);
    }
    // originalSize is the old last pass, used below to find the trains that ended there.
    final int originalSize = percorso.size();
    DatiFamigliaPercorsoLocalita ultimaLocalita = percorso.getLast();

    Integer idLinea;

    // The line to follow comes from the arc of the second to last stop; without arc data or with a
    // null line nothing is extended.
    if (penultimaLocalita == null || penultimaLocalita.datiFamigliaPercorsoArco == null) {
      return;
    }

    idLinea = context.arcs.get(penultimaLocalita.datiFamigliaPercorsoArco.idArco).idLinea;
    if (idLinea == null) {
      return;
    }

    context.lockControl.checkFamilyAccess(idFamiglia);

    // extends the route along the same line as long as a new arc is found
    boolean searching = true;
    while (searching) {
      // Each round sets searching only when an arc on the line leaves the current last locality;
      // an arc that returns to the previous locality clears it again, though a later arc in map
      // order can set it once more.
      searching = false;

      // A new stop is appended in every round, even when no arc was found; normalizeRoute later
      // drops stops whose locality or arcs it cannot match.
      final DatiFamigliaPercorsoLocalita nuovaLocalita = new DatiFamigliaPercorsoLocalita();
      for (final DatiArco arco : context.arcs.values()) {
        // The search stops once the current last stop has arc data, so the first matching arc in
        // map order wins.
        if (ultimaLocalita.datiFamigliaPercorsoArco != null) {
          break;
        }

        if (arco.idLocalitaProvenienza == ultimaLocalita.idLocalita
            && Objects.equals(arco.idLinea, idLinea)) {
          searching = true;

          if (arco.idLocalitaDestinazione == penultimaLocalita.idLocalita) {
            searching = false;
            continue;
          }

          nuovaLocalita.idLocalita = arco.idLocalitaDestinazione;

          ultimaLocalita.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
          ultimaLocalita.datiFamigliaPercorsoArco.idArco = arco.idArco;
          if (isAllungamentiCalcolati(idFamiglia)) {
            ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 60;
            ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
            ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = 0;
            ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = 0;
          }

          // Each locality reached is lock-checked as it is found, so a refused locality stops the
          // extension before anything is stored.
          context.lockControl.checkLocalityAccess(nuovaLocalita.idLocalita);
        }
      }

      // The reverse arc must be on the same line and lead from the new locality back to the
      // current one; the loop stops once a positive reverse id is set.
      for (final DatiArco arco : context.arcs.values()) {
        if (ultimaLocalita.datiFamigliaPercorsoArco == null) {
          break;
        }

        if (ultimaLocalita.datiFamigliaPercorsoArco.idArcoInverso > 0) {
          break;
        }
        if (arco.idLocalitaProvenienza == nuovaLocalita.idLocalita
            && arco.idLocalitaDestinazione == ultimaLocalita.idLocalita
            && Objects.equals(arco.idLinea, idLinea)) {
          ultimaLocalita.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
        }
      }

      // The new stop arrives 60 seconds after the current stop leaves, or after it arrives when it
      // has no departure time, and leaves at once as a transit.
      nuovaLocalita.oraArrivo = (ultimaLocalita.oraPartenza == null
              ? ultimaLocalita.oraArrivo : ultimaLocalita.oraPartenza) + 60;
      nuovaLocalita.oraPartenza = nuovaLocalita.oraArrivo;
      nuovaLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;

      // The new stop becomes the current last stop and the old one the previous stop for the next
      // round.
      penultimaLocalita = ultimaLocalita;
      ultimaLocalita = nuovaLocalita;
      percorso.addLast(nuovaLocalita);
    }

    final boolean hasToUnlock = !context.actionGroup.isGroupOpen();
    if (hasToUnlock) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);

    context.timingRules.removePassages(idFamiglia);
    normalizeRoute(idFamiglia, percorso);

    for (TrenoRiferimento treno : context.trainsByFamily.getOrDefault(idFamiglia, new HashSet<>())) {
      final DatiTrenoFamiglia infoTreno = (DatiTrenoFamiglia) context.trains.get(treno);
      // Trains that ended at the old last pass are extended by the number of passes kept after
      // normalization; a connection at their old end pass cancels the group and throws
      // ErroreParametro.
      if (infoTreno.aPassaggioFamiglia == originalSize) {
        if (context.connectionService.getCorrispondenzaDi(treno,
                context.trainEditor.convertPassageInverse(treno, infoTreno.aPassaggioFamiglia)) != null) {
          context.actionGroup.cancelGroup();
          throw new ErroreParametro(
                context.messages.getString("Rotabili.erroreConnectionFamiglia"));
        }

        infoTreno.aPassaggioFamiglia += percorso.size() - originalSize;
      }
    }
    pruneCorrispondenze(Integer.valueOf(idFamiglia), percorso);

    context.familyRoutes.put(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(idFamiglia));
    context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(idFamiglia));
    if (hasToUnlock) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void removeFamilyLastPassage(int idFamiglia) throws ErroreFamigliaNonValida, ErroreParametro {
    if (!context.isScenarioEditable()) {
      return;
    }

    final LinkedList<DatiFamigliaPercorsoLocalita> percorso =
          getFamilyRoutes(idFamiglia);
    final DatiFamigliaTreni infoFamiglia = context.trainFamilies.get(idFamiglia);
    // Nothing happens for an unknown family or a route of one pass or less.
    if (percorso == null || percorso.size() <= 1 || infoFamiglia == null) {
      return;
    }

    // Both the family and the locality being removed must be unlocked.
    context.lockControl.checkFamilyAccess(idFamiglia);
    context.lockControl.checkLocalityAccess((percorso
        .getLast()).idLocalita);

    final boolean hasToUnlock = !context.actionGroup.isGroupOpen();
    if (hasToUnlock) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);

    // oldSize bounds the scan of removed passes for connections below.
    final int oldSize = percorso.size();

    if (percorso.size() > 1) {
      // The stop that becomes last loses its published departure and, after the removal, its arc
      // data, as a last stop has none.
      percorso.get(percorso.size() - 2).partenzaPubblicata = null;
    }
    final int progressivoUltimaLocalita = percorso.removeLast().passaggio;
    // A symmetry point at the removed pass is dropped from the set by value.
    infoFamiglia.progressiveSimmetria.remove(progressivoUltimaLocalita);
    if (!percorso.isEmpty()) {
      percorso.getLast().datiFamigliaPercorsoArco = null;
    }

    normalizeRoute(idFamiglia, percorso);
    pruneCorrispondenze(Integer.valueOf(idFamiglia), percorso);

    for (TrenoRiferimento treno : getFamilyTrains(idFamiglia)) {
      final DatiTrenoFamiglia infoTreno = (DatiTrenoFamiglia) context.trains.get(treno);
      // Trains ending within the new route are untouched. Trains that ran past it are cut to the
      // new last pass, unless one of the removed passes has a connection, which cancels the group
      // and throws.
      if (infoTreno.aPassaggioFamiglia <= percorso.size()) {
        continue;
      }

      for (int i = percorso.size() + 1; i <= oldSize; ++i) {
        if (context.connectionService.getCorrispondenzaDi(treno,
              context.trainEditor.convertPassageInverse(treno, i)) != null) {
          context.actionGroup.cancelGroup();
          throw new ErroreParametro(context.messages.getString("Rotabili.erroreConnectionFamiglia"));
        }
      }

      infoTreno.aPassaggioFamiglia = percorso.size();
    }

    for (TrenoRiferimento treno : getFamilyTrains(idFamiglia)) {
      // Every train must keep at least two passes of the new route. For a 4-pass route that
      // becomes 3, a train that ran only passes 3 and 4 is left with one pass, and the removal is
      // refused.
      int mismatches = countMismatches(treno, percorso);
      if (percorso.size() - mismatches < 2) {
          context.actionGroup.cancelGroup();
          throw new ErroreParametro(MessageFormat.format(
                context.messages.getString("InterfacciaOrario.erroreCorseNonEliminabili"),
                context.getTrainEditor().getNumeroTreno(treno)));
      }
    }

    context.timingRules.removePassages(idFamiglia);
    context.familyRoutes.put(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(idFamiglia));
    context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(idFamiglia));

    if (hasToUnlock) {
      context.actionGroup.endGroup();
    }
  }

  // Counts the route positions that lie outside the passages run by the train.
  private int countMismatches(TrenoRiferimento treno, LinkedList<DatiFamigliaPercorsoLocalita> percorso) {
    int contatore = 0;
    // For a 6-pass route and a direct train from pass 2 to pass 5, positions 0 and 5 lie outside
    // it, giving 2.
    for (int i = 0; i < percorso.size(); ++i) {
      if (isStopMismatched(treno, percorso, i)) {
        ++contatore;
      }
    }

    return contatore;
  }

  // For a symmetric train the passages are counted from the end of the route.
  private boolean isStopMismatched(TrenoRiferimento treno, LinkedList<DatiFamigliaPercorsoLocalita> percorso, int i) {
    // A direct train covers list position i when its start pass is at most i + 1 and its end pass
    // at least i + 1.
    if (treno.getProgressivaTrenoFamigliaSimmetrico() == null) {
      return context.getTrainEditor().getProgressivaInizio(treno).intValue() > i + 1
          || context.getTrainEditor().getProgressivaFine(treno).intValue() < i + 1;
    }

    // For a symmetric train, position i is outside when it is below size minus the end pass or
    // above size minus the start pass: with 6 passes, start 2 and end 5, positions 0 and 5 are
    // outside.
    return percorso.size() - context.getTrainEditor().getProgressivaFine(treno).intValue() > i
        || percorso.size() - context.getTrainEditor().getProgressivaInizio(treno).intValue() < i;
  }

    /**
     * Aggiunge un passaggio in testa al percorso di una data famiglia di treni: una nuova località
     * di partenza collegata da un arco alla prima località corrente (oppure, se il percorso è vuoto,
     * una partenza dalla prima località disponibile). I passaggi dei treni, dei piazzamenti e delle
     * corrispondenze vengono spostati di conseguenza.
     * 
     * @param familyId Il codice identificativo della famiglia.
     * @throws ErroreParametro Se un treno della famiglia ha una corrispondenza al primo passaggio
     */
    @Override
    public void addFamilyFirstPassage(int familyId) throws ErroreFamigliaNonValida, ErroreParametro {
        if (!context.isScenarioEditable()) {
            return;
        }

        // familyRoutes is a working copy, stored only at the end.
        DatiFamigliaTreni familyData = context.trainFamilies.get(familyId);
        LinkedList<DatiFamigliaPercorsoLocalita> familyRoutes = getFamilyRoutes(familyId);
        if (familyData == null || familyRoutes == null) {
            return;
        }

        context.lockControl.checkFamilyAccess(familyId);

        // An empty route gets a departure at time 0 at the first locality in the map, after that
        // locality is lock-checked.
        if (familyRoutes.isEmpty()) {
            if (context.localities.isEmpty()) {
                return;
            }
            DatiFamigliaPercorsoLocalita dp = new DatiFamigliaPercorsoLocalita();
            dp.oraPartenza = 0;
            dp.tipoPassaggio = TipoPassaggio.PARTENZA;
            dp.idLocalita = context.localities.values().iterator().next().idLocalita;
            context.lockControl.checkLocalityAccess(dp.idLocalita);
            familyRoutes.add(dp);
        } else {
            // firstRoute holds the second stop, whose locality identifies the arc that would only
            // retrace the route.
            DatiFamigliaPercorsoLocalita firstRoute = null;
            if (familyRoutes.size() > 1) {
                firstRoute = familyRoutes.get(1);
            }
            DatiFamigliaPercorsoLocalita oldRoute = familyRoutes.getFirst();
            DatiFamigliaPercorsoLocalita route = new DatiFamigliaPercorsoLocalita();

            // Un arco che torna alla seconda località è usato solo se non ce n'è un altro
            Integer tempArcoInverso = null;
            Iterator<DatiArco> iterator = context.arcs.values().iterator();
            // Scans arcs arriving at the old first locality; each match that does not come from
            // the second stop overwrites the previous one and sets the new stop's locality to the
            // arc's origin.
            while (iterator.hasNext() && (route.datiFamigliaPercorsoArco == null
                    || route.datiFamigliaPercorsoArco.idArco <= 0
                    || route.datiFamigliaPercorsoArco.idArcoInverso <= 0)) {
                DatiArco arco = iterator.next();

                if (arco.idLocalitaDestinazione == oldRoute.idLocalita) {
                    if (firstRoute != null && arco.idLocalitaProvenienza == firstRoute.idLocalita) {
                        tempArcoInverso = arco.idArco;
                    } else {
                        route.idLocalita = arco.idLocalitaProvenienza;
                        route.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
                        route.datiFamigliaPercorsoArco.idArco = arco.idArco;
                    }
                }
            }

            if (tempArcoInverso != null && route.datiFamigliaPercorsoArco == null) {
                route.idLocalita = context.arcs.get(tempArcoInverso).idLocalitaProvenienza;
                route.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
                route.datiFamigliaPercorsoArco.idArco = tempArcoInverso;
            }

            // An arc must have been found by now; this step needs at least one arc arriving at the
            // old first locality.
            DatiArco arcoRef = context.arcs.get(route.datiFamigliaPercorsoArco.idArco);
            // The reverse arc runs from the old first locality to the new one and, when the chosen
            // arc has a line, must share it; the loop ends once a reverse id is set.
            if (arcoRef.idLinea == null) {
                iterator = context.arcs.values().iterator();
                while (iterator.hasNext() && route.datiFamigliaPercorsoArco.idArcoInverso == 0) {
                    DatiArco arco = iterator.next();

                    if (arco.idLocalitaDestinazione == route.idLocalita
                            && arco.idLocalitaProvenienza == oldRoute.idLocalita) {
                        route.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
                    }
                }
            } else {
                iterator = context.arcs.values().iterator();
                while (iterator.hasNext() && route.datiFamigliaPercorsoArco.idArcoInverso == 0) {
                    DatiArco arco = iterator.next();

                    if (arco.idLocalitaDestinazione == route.idLocalita
                            && arco.idLocalitaProvenienza == oldRoute.idLocalita
                            && arco.idLinea.intValue() == arcoRef.idLinea.intValue()) {
                        route.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
                    }
                }
            }

            // The old first stop, which had no arrival, becomes a transit arriving when it used to
            // depart.
            if (oldRoute.oraArrivo == null) {
                oldRoute.tipoPassaggio = TipoPassaggio.TRANSITO;
                oldRoute.oraArrivo = oldRoute.oraPartenza;
            }

            if (isAllungamentiCalcolati(familyId)) {
                route.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 60;
                route.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
                route.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = 0;
                route.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = 0;
            }

            // The new stop departs 60 seconds before the old first arrival. With an old first
            // departure at 0 it departs at -60; normalizeRoute then moves every time by 60, so the
            // new first departure is 0 and the old first stop arrives at 60.
            route.oraPartenza = (oldRoute.oraArrivo - 60);
            route.tipoPassaggio = TipoPassaggio.PARTENZA;

            context.lockControl.checkLocalityAccess(route.idLocalita);
            familyRoutes.addFirst(route);

            // Symmetry points are pass numbers, so each moves up by one with the new first pass.
            Set<Integer> idPassaggi = new HashSet<>();
            for (Integer idPassaggio : familyData.progressiveSimmetria) {
                idPassaggi.add(idPassaggio + 1);
            }
            familyData.progressiveSimmetria = idPassaggi;

            // With symmetry points present, the family's first departure moves 60 seconds earlier.
            if (!familyData.progressiveSimmetria.isEmpty()) {
                familyData.partenzaPrimoTreno -= 60;
            }
        }

        // normalizeRoute runs before the group opens; an emptied route ends the call with nothing
        // recorded.
        normalizeRoute(familyId, familyRoutes);
        if (familyRoutes.isEmpty()) {
            return;
        }

        boolean isLockModified = context.actionGroup.isGroupOpen();
        if (!isLockModified) {
            context.actionGroup.beginGroup();
        }
        context.actionGroup.recordFamily(familyId);

        Set<TrenoRiferimento> trains = context.trainsByFamily.getOrDefault(familyId, new HashSet<>());
        for (TrenoRiferimento train : trains) {
            // Each train's placement map is rebuilt with keys and stored passes one higher; keys
            // below 0 are dropped.
            Map<Integer, DatiPercorsoPiazzamento> placementRoute = context.placementRoutes.remove(train);
            if (placementRoute != null) {
                Map<Integer, DatiPercorsoPiazzamento> newPlacementRoute = new HashMap<>();
                for (Map.Entry<Integer, DatiPercorsoPiazzamento> entry : placementRoute.entrySet()) {
                    if (entry.getKey() + 1 > 0) {
                        DatiPercorsoPiazzamento value = entry.getValue();
                        value.passaggioFamiglia++;
                        newPlacementRoute.put(entry.getKey() + 1, value);
                    }
                }
                context.placementRoutes.put(train, newPlacementRoute);
            }

            DatiTrenoFamiglia trainData = (DatiTrenoFamiglia) context.trains.get(train);
            // Every train's end pass moves up by one. A train starting after pass 1 also moves its
            // start; a train starting at pass 1 keeps it and so also runs the new first pass,
            // which is refused when it has a connection at pass 1.
            trainData.aPassaggioFamiglia++;
            if (trainData.daPassaggioFamiglia > 1) {
                trainData.daPassaggioFamiglia++;
            } else {
                DatiTrenoCorrispondente trainCorr = context.connectionService.getCorrispondenzaDi(train, 1);
                if (trainCorr != null) {
                    context.actionGroup.cancelGroup();
                    throw new ErroreParametro(context.messages.getString("Rotabili.erroreConnectionFamiglia"));
                }
            }
        }
        context.timingRules.removePassages(familyId);

        Set<Integer> deletedCorrespondenceIds = new HashSet<>();
        // All connections of each train are recorded in the group before any of their entries is
        // rewritten.
        Set<TrenoRiferimento> constraints = getFamilyTrains(familyId);
        for (TrenoRiferimento constraint : constraints) {
            Set<DatiTrenoCorrispondente> correspondences = new HashSet<>(context.connectionService.getCorrispondenzeDi(constraint));
            for (DatiTrenoCorrispondente correspondence : correspondences) {
                context.actionGroup.recordCorrespondence(correspondence.getIDCorrispondenza());
            }

            // Dall'ultimo passaggio al primo, così un passaggio spostato non viene ripreso
            for (int i = familyRoutes.size(); i >= 1; i--) {
                DatiTrenoCorrispondente correspondence = context.connectionService.getCorrispondenzaDi(constraint, i);
                if (correspondence != null) {
                    Set<TrenoPassaggioCorrispondenza> newPassages = new HashSet<>();
                    Iterator<TrenoPassaggioCorrispondenza> iterator = correspondence.idTreniInArrivo.iterator();
                    while (iterator.hasNext()) {
                        TrenoPassaggioCorrispondenza constrain = iterator.next();
                        // Only this train's entries at pass i are replaced, by copies with pass i
                        // + 1; the connection id joins deletedCorrespondenceIds and is refreshed
                        // after the route is stored.
                        if (constrain.getIDTreno().equals(constraint) && constrain.getPassaggio() == i) {
                            TrenoPassaggioCorrispondenza newConstrain = new TrenoPassaggioCorrispondenza(
                                    constrain.getIDTreno(),
                                    constrain.getPassaggio() + 1,
                                    constrain.getInArrivo(),
                                    constrain.corrispondenzaPasseggeri,
                                    constrain.offsetGiornata
                            );
                            iterator.remove();
                            newPassages.add(newConstrain);
                            deletedCorrespondenceIds.add(correspondence.getIDCorrispondenza());
                        }
                    }
                    correspondence.idTreniInArrivo.addAll(newPassages);
                    newPassages.clear();

                    // Departure-side entries get the same treatment as the arrival side.
                    iterator = correspondence.idTreniInPartenza.iterator();
                    while (iterator.hasNext()) {
                        TrenoPassaggioCorrispondenza constrain = iterator.next();
                        if (constrain.getIDTreno().equals(constraint) && constrain.getPassaggio() == i) {
                            TrenoPassaggioCorrispondenza newConstrain = new TrenoPassaggioCorrispondenza(
                                    constrain.getIDTreno(),
                                    constrain.getPassaggio() + 1,
                                    constrain.getInArrivo(),
                                    constrain.corrispondenzaPasseggeri,
                                    constrain.offsetGiornata
                            );
                            iterator.remove();
                            newPassages.add(newConstrain);
                            deletedCorrespondenceIds.add(correspondence.getIDCorrispondenza());
                        }
                    }
                    correspondence.idTreniInPartenza.addAll(newPassages);
                }
            }
        }

        context.familyRoutes.put(familyId, familyRoutes);
        context.editedServiceIds.add(familyId);
        context.selectedServiceIds.add(familyId);
        // The family's cache entry is invalidated before it is refreshed.
        context.trainCache.invalidateTrainOrFamily(null, familyId);
        context.trainCache.refreshTrainOrFamily(null, familyId);
        for (int id : deletedCorrespondenceIds) {
            context.deletedCorrespondenceIds.add(id);
            context.trainCache.refreshTrainOrFamily(null, id);
        }

        if (!isLockModified) {
            context.actionGroup.endGroup();
        }
    }

    /**
     * Elimina il primo passaggio di una data famiglia di treni. I passaggi dei treni, dei piazzamenti
     * e delle corrispondenze vengono spostati di conseguenza.
     * 
     * @param familyId Il codice identificativo della famiglia.
     * @throws ErroreParametro Se un treno ha una corrispondenza su un passaggio eliminato o se
     *         resterebbero meno di due corse
     */
    @Override
    public void removeFamilyFirstPassage(int familyId) throws ErroreFamigliaNonValida, ErroreParametro {
        if (!context.isScenarioEditable()) {
            return;
        }

        DatiFamigliaTreni familyData = context.trainFamilies.get(familyId);
        // familyRoutes and newRoutes are two separate copies: the first keeps the old numbering
        // for look-ups, the second is edited and stored.
        LinkedList<DatiFamigliaPercorsoLocalita> familyRoutes = getFamilyRoutes(familyId);
        if (familyData == null || familyRoutes == null || familyRoutes.size() <= 1) {
            return;
        }

        context.lockControl.checkFamilyAccess(familyId);
        context.lockControl.checkLocalityAccess(familyRoutes.getFirst().idLocalita);
        LinkedList<DatiFamigliaPercorsoLocalita> newRoutes = getFamilyRoutes(familyId);
        // normalizeRoute may drop further stops, so routeChange below is the old size minus the
        // normalized size, 1 in the plain case.
        newRoutes.removeFirst();
        normalizeRoute(familyId, newRoutes);
        if (newRoutes.isEmpty()) {
            return;
        }

        boolean isLockModified = context.actionGroup.isGroupOpen();
        if (!isLockModified) {
            context.actionGroup.beginGroup();
        }
        context.actionGroup.recordFamily(familyId);

        int routeChange = familyRoutes.size() - newRoutes.size();

        // The stop at index routeChange in the old copy is the new first stop; normalizeRoute
        // moved its departure to 0, so its old departure is added to the family's first departure.
        // A new first stop that used to leave at 600 moves the first departure 600 later.
        if (newRoutes.size() > 1) {
            DatiFamigliaPercorsoLocalita modifiedRoute = familyRoutes.get(routeChange);
            if (modifiedRoute.oraPartenza != null) {
                familyData.partenzaPrimoTreno += modifiedRoute.oraPartenza;
            }
        }

        // Symmetry points move down by routeChange and a point that lands on 0 is dropped; the new
        // set replaces the old one only after the checks below.
        Set<Integer> idPassaggi = new HashSet<>();
        for (Integer idPassaggio : familyData.progressiveSimmetria) {
            idPassaggi.add(idPassaggio - routeChange);
        }
        idPassaggi.remove(0);

        Set<Integer> deletedCorrespondenceIds = new HashSet<>();
        Set<TrenoRiferimento> trains = getFamilyTrains(familyId);
        for (TrenoRiferimento train : trains) {
            Set<DatiTrenoCorrispondente> correspondences = new HashSet<>(context.connectionService.getCorrispondenzeDi(train));
            for (DatiTrenoCorrispondente correspondence : correspondences) {
                context.actionGroup.recordCorrespondence(correspondence.getIDCorrispondenza());
            }

            DatiTrenoFamiglia trainData = (DatiTrenoFamiglia) context.trains.get(train);
            // Trains starting after the removed passes just shift their start down. Trains
            // starting within them must have no connection at a removed pass, or the group is
            // cancelled and ErroreParametro thrown; their connection entries are then renumbered
            // down by routeChange.
            if (trainData.daPassaggioFamiglia > routeChange) {
                trainData.daPassaggioFamiglia -= routeChange;
            } else {
                for (int i = 1; i <= routeChange; i++) {
                    DatiTrenoCorrispondente trainCorr = context.connectionService.getCorrispondenzaDi(train, i);
                    if (trainCorr != null) {
                        context.actionGroup.cancelGroup();
                        throw new ErroreParametro(context.messages.getString("Rotabili.erroreConnectionFamiglia"));
                    }
                    for (int j = 0; j <= newRoutes.size(); j++) {
                        DatiTrenoCorrispondente correspondence = context.connectionService.getCorrispondenzaDi(train, j + 1);
                        if (correspondence != null) {
                            Set<TrenoPassaggioCorrispondenza> newPassages = new HashSet<>();
                            Iterator<TrenoPassaggioCorrispondenza> iterator = correspondence.idTreniInArrivo
                                    .iterator();
                            while (iterator.hasNext()) {
                                TrenoPassaggioCorrispondenza constrain = iterator.next();
                                if (constrain.getIDTreno().equals(train) && constrain.getPassaggio() == j + 1) {
                                    int tempPassaggio = constrain.getPassaggio() - routeChange;
                                    TrenoPassaggioCorrispondenza newConstrain = new TrenoPassaggioCorrispondenza(
                                            constrain.getIDTreno(),
                                            tempPassaggio,
                                            constrain.getInArrivo(),
                                            constrain.corrispondenzaPasseggeri,
                                            constrain.offsetGiornata
                                    );
                                    iterator.remove();
                                    newPassages.add(newConstrain);
                                    deletedCorrespondenceIds.add(correspondence.getIDCorrispondenza());
                                }
                            }
                            correspondence.idTreniInArrivo.addAll(newPassages);
                            newPassages.clear();

                            iterator = correspondence.idTreniInPartenza.iterator();
                            while (iterator.hasNext()) {
                                TrenoPassaggioCorrispondenza constrain = iterator.next();
                                if (constrain.getIDTreno().equals(train) && constrain.getPassaggio() == j + 1) {
                                    int tempPassaggio = constrain.getPassaggio() - routeChange;
                                    TrenoPassaggioCorrispondenza newConstrain = new TrenoPassaggioCorrispondenza(
                                            constrain.getIDTreno(),
                                            tempPassaggio,
                                            constrain.getInArrivo(),
                                            constrain.corrispondenzaPasseggeri,
                                            constrain.offsetGiornata
                                    );
                                    iterator.remove();
                                    newPassages.add(newConstrain);
                                    deletedCorrespondenceIds.add(correspondence.getIDCorrispondenza());
                                }
                            }
                            correspondence.idTreniInPartenza.addAll(newPassages);
                        }
                    }
                }
            }

            // End passes shift down by routeChange; placement entries shift too, and those that
            // would fall at pass 0 or below are dropped.
            trainData.aPassaggioFamiglia -= routeChange;
            Map<Integer, DatiPercorsoPiazzamento> placementRoute = context.placementRoutes.remove(train);
            if (placementRoute != null) {
                Map<Integer, DatiPercorsoPiazzamento> newPlacementRoute = new HashMap<>();
                for (Map.Entry<Integer, DatiPercorsoPiazzamento> entry : placementRoute.entrySet()) {
                    if (entry.getKey() - routeChange > 0) {
                        DatiPercorsoPiazzamento value = entry.getValue();
                        value.passaggioFamiglia -= routeChange;
                        newPlacementRoute.put(entry.getKey() - routeChange, value);
                    }
                }
                context.placementRoutes.put(train, newPlacementRoute);
            }
        }

        // As in removeFamilyLastPassage, every train must keep at least two passes, or the removal
        // is refused.
        for (TrenoRiferimento train : getFamilyTrains(familyId)) {
            int realRouteChanges = countMismatches(train, newRoutes);
            if (newRoutes.size() - realRouteChanges < 2) {
                context.actionGroup.cancelGroup();
                throw new ErroreParametro(MessageFormat.format(
                      context.messages.getString("InterfacciaOrario.erroreCorseNonEliminabili"),
                      context.getTrainEditor().getNumeroTreno(train)));
            }
        }

        familyData.progressiveSimmetria = idPassaggi;
        context.timingRules.removePassages(familyId);

        context.familyRoutes.put(familyId, newRoutes);
        context.editedServiceIds.add(familyId);
        context.selectedServiceIds.add(familyId);
        context.trainCache.invalidateTrainOrFamily(null, familyId);
        context.trainCache.refreshTrainOrFamily(null, familyId);
        for (int id : deletedCorrespondenceIds) {
            context.deletedCorrespondenceIds.add(id);
            context.trainCache.refreshTrainOrFamily(null, id);
        }

        if (!isLockModified) {
            context.actionGroup.endGroup();
        }
    }

    @Override
    public boolean setFamilyPassageLocality(Integer familyId, int index1, int index2) throws ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) {
            return false;
        }

        LinkedList<DatiFamigliaPercorsoLocalita> route;
        DatiFamigliaPercorsoLocalita stop;
        int id;
        // index1 is a pass number and index2 a locality id. The route is a copy, stored only at
        // the end.
        route = getFamilyRoutes(familyId.intValue());
        // A pass outside 1 to the last pass throws IllegalArgumentException; choosing the locality
        // already there returns true before any lock or group.
        if (index1 < 1 || index1 > route.getLast().passaggio)
            throw new IllegalArgumentException();
        stop = route.get(index1 - 1);
        id = stop.idLocalita;
        if (id == index2)
            /* Stessa località: niente da fare */
            return true;
        context.lockControl.checkFamilyAccess(familyId);
        context.lockControl.checkLocalityAccess(index2);
        boolean nested = context.actionGroup.isGroupOpen();
        if (!nested)
            context.actionGroup.beginGroup();
        // A one-pass route takes any locality.
        if (route.size() == 1) {
            context.actionGroup.recordFamily(familyId.intValue());
            stop.idLocalita = index2;
        } else {
            DatiFamigliaPercorsoLocalita prevStop = null, nextStop = null;
            HashSet<Integer> candidates, reachable;
            DatiArco arc;
            /* Cerco stazioni adiacenti */
            candidates = new HashSet<>();
            // Candidates are the localities reachable from the previous stop through one arc, or
            // every locality for pass 1. Before the last pass, a candidate must also have an arc
            // into the next stop's locality.
            if (index1 == 1)
                /* Qualsiasi stazione */
                candidates.addAll(context.localities.keySet());
            else {
                prevStop = route.get(index1 - 2);
                for (Entry<Integer, DatiArco> arcsE : context.arcs
                        .entrySet()) {
                    arc = arcsE.getValue();
                    if (arc.idLocalitaProvenienza == prevStop.idLocalita)
                        candidates.add(arc.idLocalitaDestinazione);
                }
            }
            if (index1 < route.getLast().passaggio) {
                reachable = new HashSet<>();

                nextStop = route.get(index1);
                for (Entry<Integer, DatiArco> arcsE : context.arcs
                        .entrySet()) {
                    arc = arcsE.getValue();
                    if (arc.idLocalitaDestinazione == nextStop.idLocalita
                            && candidates.contains(arc.idLocalitaProvenienza))
                        reachable.add(arc.idLocalitaProvenienza);
                }
            } else
                reachable = candidates;

            // A locality not linked to both neighbours returns false and the route is left as it
            // was.
            if (!reachable.contains(index2))
                /* Da una stazione e verso un'altra stazione non adiacenti */
                return false;

            /* Modifica impianto stazione */
            context.actionGroup.recordFamily(familyId.intValue());
            stop.idLocalita = index2;
            /* Modifico eventuali archi collegati alla stazione nel percorso */
            if (prevStop != null)
                for (Entry<Integer, DatiArco> arcsE : context.arcs
                        .entrySet()) {
                    // For each arc, a forward match sets the previous stop's arc id and a reverse
                    // match its reverse id; later matches in map order overwrite earlier ones.
                    arc = arcsE.getValue();
                    if (arc.idLocalitaProvenienza == prevStop.idLocalita
                            && arc.idLocalitaDestinazione == stop.idLocalita)
                        prevStop.datiFamigliaPercorsoArco.idArco = arc.idArco;
                    if (arc.idLocalitaProvenienza == stop.idLocalita
                            && arc.idLocalitaDestinazione == prevStop.idLocalita)
                        prevStop.datiFamigliaPercorsoArco.idArcoInverso = arc.idArco;
                }
            if (nextStop != null)
                for (Entry<Integer, DatiArco> arcsE : context.arcs
                        .entrySet()) {
                    arc = arcsE.getValue();
                    // The same re-linking for the arc from the changed stop to the next one.
                    if (arc.idLocalitaProvenienza == stop.idLocalita
                            && arc.idLocalitaDestinazione == nextStop.idLocalita)
                        stop.datiFamigliaPercorsoArco.idArco = arc.idArco;
                    if (arc.idLocalitaProvenienza == nextStop.idLocalita
                            && arc.idLocalitaDestinazione == stop.idLocalita)
                        stop.datiFamigliaPercorsoArco.idArcoInverso = arc.idArco;
                }
        }
        // Timing passages are dropped and the route normalized, which also checks the new arc ids
        // against their localities.
        context.timingRules.removePassages(familyId.intValue());
        normalizeRoute(familyId.intValue(), route);
        // Connections of each train at pass index1 get their locality reassigned.
        for (TrenoRiferimento id_ : getFamilyTrains(familyId)) {
            DatiTrenoCorrispondente corrInfo = context.getConnectionService()
                    .getCorrispondenzaDi(
                            id_, index1);
            if (corrInfo != null)
                context.connectionService.assegnaLocalita(corrInfo.getIDCorrispondenza(), id_);
        }
        resetFamilyRtcCalculation(familyId);
        context.editedServiceIds.add(familyId);
        context.selectedServiceIds.add(familyId);
        // The edited copy replaces the stored route.
        context.familyRoutes.put(familyId, route);
        context.trainCache.refreshTrainOrFamily(null, familyId);
        context.trainCache.invalidateTrainOrFamily(null, familyId);
        if (!nested)
            context.actionGroup.endGroup();
        return true;
    }

    /**
     * Cleans a route in place and renumbers it. Callers pass either a working copy they store
     * afterwards or the stored list itself. The list must not be empty when this is called, since
     * getFirst and getLast throw NoSuchElementException on an empty list.
     */
    private void normalizeRoute(int familyId, LinkedList<DatiFamigliaPercorsoLocalita> route) {
        DatiFamigliaPercorsoLocalita stop, prevStop;

        // Interpolated stops cannot start or end a route, so they are stripped from both ends
        // before anything else.
        do {
            stop = route.getFirst();
            if (stop.orarioInterpolato)
                route.removeFirst();
        } while (stop.orarioInterpolato);
        do {
            stop = route.getLast();
            if (stop.orarioInterpolato)
                route.removeLast();
        } while (stop.orarioInterpolato);
        // Stops whose locality is missing from the locality map are removed.
        Iterator<DatiFamigliaPercorsoLocalita> it = route.iterator();
        while (it.hasNext()) {
            /* Verifico impianti */
            if (!context.localities
                    .containsKey(it.next().idLocalita))
                it.remove();
        }

        /* Ricerca archi tra stazioni consecutive */
        prevStop = null;
        // prevStop is the last stop kept; a dropped stop never becomes the previous stop for the
        // next one.
        for (it = route.iterator(); it.hasNext(); ) {
            stop = it.next();
            if (prevStop != null) {
                // A previous stop without arc data gets a new object filled from a search in both
                // directions; if either direction has no arc, the current stop is dropped.
                if (prevStop.datiFamigliaPercorsoArco == null) {
                    prevStop.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
                    for (DatiArco arco : context.arcs.values()) {
                        if (arco.idLocalitaProvenienza == prevStop.idLocalita
                                && arco.idLocalitaDestinazione == stop.idLocalita)
                            prevStop.datiFamigliaPercorsoArco.idArco = arco.idArco;
                        if (arco.idLocalitaDestinazione == prevStop.idLocalita
                                && arco.idLocalitaProvenienza == stop.idLocalita)
                            prevStop.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
                    }
                    if (prevStop.datiFamigliaPercorsoArco.idArco <= 0
                            || prevStop.datiFamigliaPercorsoArco.idArcoInverso <= 0) {
                        /* Arco mancante: scarto la stazione */
                        it.remove();
                        stop = null;
                    }
                } else {
                    // Stored arc ids are checked again, because the stop's locality may have
                    // changed since they were set, as happens in setFamilyPassageLocality. An id
                    // that no longer exists clears the arc data. An id whose ends no longer match
                    // is looked up again.
                    DatiArco arc = context.arcs
                            .get(prevStop.datiFamigliaPercorsoArco.idArco);
                    if (arc == null) {
                        it.remove();
                        stop = null;
                        prevStop.datiFamigliaPercorsoArco = null;
                    } else if (arc.idLocalitaProvenienza != prevStop.idLocalita
                            || arc.idLocalitaDestinazione != stop.idLocalita) {
                        prevStop.datiFamigliaPercorsoArco.idArco = 0;
                        for (DatiArco arco : context.arcs.values())
                            if (arco.idLocalitaProvenienza == prevStop.idLocalita
                                    && arco.idLocalitaDestinazione == stop.idLocalita)
                                prevStop.datiFamigliaPercorsoArco.idArco = arco.idArco;
                        if (prevStop.datiFamigliaPercorsoArco.idArco <= 0) {
                            it.remove();
                            stop = null;
                        }
                    }
                    // The reverse id gets the same check as the forward id, once the current stop
                    // has survived that one.
                    if (stop != null) {
                        arc = context.arcs
                                .get(prevStop.datiFamigliaPercorsoArco.idArcoInverso);
                        if (arc == null) {
                            it.remove();
                            stop = null;
                            prevStop.datiFamigliaPercorsoArco = null;
                        } else if (arc.idLocalitaDestinazione != prevStop.idLocalita
                                || arc.idLocalitaProvenienza != stop.idLocalita) {
                            prevStop.datiFamigliaPercorsoArco.idArcoInverso = 0;
                            for (DatiArco arco : context.arcs.values())
                                if (arco.idLocalitaDestinazione == prevStop.idLocalita
                                        && arco.idLocalitaProvenienza == stop.idLocalita)
                                    prevStop.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
                            if (prevStop.datiFamigliaPercorsoArco.idArcoInverso <= 0) {
                                it.remove();
                                stop = null;
                            }
                        }

                    }

                }
            }
            if (stop != null)
                prevStop = stop;
        }

        if (route.isEmpty())
            return;

        // The last stop leads nowhere, so its arc data is cleared.
        route.getLast().datiFamigliaPercorsoArco = null;

        // Passes are renumbered from 1 in list order, and the family id is written to every stop
        // and its arc data.
        int i = 1;
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            currStop.passaggio = i;

            currStop.idFamiglia = familyId;
            if (currStop.datiFamigliaPercorsoArco != null) {
                currStop.datiFamigliaPercorsoArco.passaggio = i;
                currStop.datiFamigliaPercorsoArco.idFamiglia = familyId;
            }
            i++;
        }

        /* Normalizzare tipoPassaggio */
        int lastPassaggio = i - 1;
        // With two or more passes: a missing type becomes transit; a departure or arrival type
        // inside the route becomes transit, copying the departure time to the arrival or, without
        // one, the arrival to the departure. The first and last stops become departure and arrival
        // unless their locality is a border station.
        if (route.size() > 1) {
            for (DatiFamigliaPercorsoLocalita currStop : route) {
                if (currStop.tipoPassaggio == null)
                    currStop.tipoPassaggio = TipoPassaggio.TRANSITO;
                if (currStop.passaggio > 1 && currStop.passaggio < lastPassaggio
                        && (currStop.tipoPassaggio.isPartenza() || currStop.tipoPassaggio.isArrivo())) {
                    currStop.tipoPassaggio = TipoPassaggio.TRANSITO;
                    if (currStop.oraPartenza == null)
                        currStop.oraPartenza = currStop.oraArrivo;
                    else
                        currStop.oraArrivo = currStop.oraPartenza;
                }
            }
            stop = route.getLast();
            if (!context.localities.get(stop.idLocalita).stazioneDiConfine) {
                stop.oraPartenza = null;
                stop.tipoPassaggio = TipoPassaggio.ARRIVO;
            }
            stop = route.getFirst();
            if (!context.localities.get(stop.idLocalita).stazioneDiConfine) {
                stop.oraArrivo = null;
                stop.tipoPassaggio = TipoPassaggio.PARTENZA;
            }
        }

        // Times are made relative to the first departure: a first departure at 3600 and a later
        // arrival at 4200 become 0 and 600.
        if (route.size() > 1 && route.getFirst().oraPartenza != 0) {
            stop = route.getFirst();
            int delta = stop.oraPartenza;
            for (DatiFamigliaPercorsoLocalita currStop : route) {
                if (currStop.oraArrivo != null)
                    currStop.oraArrivo -= delta;
                if (currStop.oraPartenza != null)
                    currStop.oraPartenza -= delta;
            }
        }

        /* Orari */
        int prevDep = -1;
        // Arrivals must come after the previous departure: a missing arrival becomes that
        // departure plus one second, an arrival at the same second moves one second later, an
        // earlier one gains whole days, and one more than a day later loses days. After a
        // departure at 86000, an arrival stored as 200 becomes 86600.
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            if (!currStop.tipoPassaggio.isPartenza()) {
                if (currStop.oraArrivo == null)
                    currStop.oraArrivo = prevDep + 1;
                else {
                    while (currStop.oraArrivo <= prevDep) {
                        /* Stesso orario della partenza precedente: sposto di un secondo */
                        if (currStop.oraArrivo == prevDep) {
                            currStop.oraArrivo++;
                            if (currStop.oraPartenza != null)
                                currStop.oraPartenza++;
                        } else
                            currStop.oraArrivo += 86400;
                    }
                    while (prevDep + 86400 < currStop.oraArrivo)
                        currStop.oraArrivo -= 86400;
                }
            }
            // A missing departure equals the arrival. Otherwise, except at departure stops, the
            // departure is brought to within one day at or after the arrival; prevDep then follows
            // it.
            if (!currStop.tipoPassaggio.isArrivo()) {
                if (currStop.oraPartenza == null)
                    currStop.oraPartenza = currStop.oraArrivo;
                else if (!currStop.tipoPassaggio.isPartenza()) {
                    while (currStop.oraPartenza < currStop.oraArrivo)
                        currStop.oraPartenza += 86400;
                    while (currStop.oraPartenza - 86400 >= currStop.oraArrivo)
                        currStop.oraPartenza -= 86400;
                }
                prevDep = currStop.oraPartenza;
            }
        }
        // Halts and other non-station localities get default placement types on both sides.
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            /* Reset Piazzamenti non standard */
            if (context.getStationEditor().getTipoDiLocalita(currStop.idLocalita).isFermata() || context.getStationEditor().getTipoDiLocalita(currStop.idLocalita).isOther()) {
                currStop.setTipologiaPiazzamento1(TipologiaPiazzamento.DEFAULT);
                currStop.setTipologiaPiazzamento2(TipologiaPiazzamento.DEFAULT);
            }
        }

        /* Propago le velocita sui passaggi interpolati */
        Integer prevStopToSpeed = null;
        // Walking forward, interpolated stops take the setting speed of the nearest earlier stop
        // that is not interpolated.
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            if (currStop.datiFamigliaPercorsoArco != null)
                if (currStop.orarioInterpolato)
                    currStop.datiFamigliaPercorsoArco.setVelocitaImpostazione(prevStopToSpeed);
                else
                    prevStopToSpeed = currStop.datiFamigliaPercorsoArco.getVelocitaImpostazione();
        }

        Integer prevStopFromSpeed = null;
        // Walking from the end, interpolated stops take the inverse setting speed of the nearest
        // following stop that is not interpolated.
        for (int k = route.size() - 1; k >= 0; k--) {
            DatiFamigliaPercorsoLocalita currStopReverse = route.get(k);
            if (currStopReverse.datiFamigliaPercorsoArco != null)
                if (currStopReverse.orarioInterpolato)
                    currStopReverse.datiFamigliaPercorsoArco
                            .setVelocitaImpostazioneInversa(prevStopFromSpeed);
                else
                    prevStopFromSpeed = currStopReverse.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa();
        }

        prevStopToSpeed = null;
        // Maximum speeds are propagated the same two ways.
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            if (currStop.datiFamigliaPercorsoArco != null)
                if (currStop.orarioInterpolato)
                    currStop.datiFamigliaPercorsoArco.setVelocitaMassima(prevStopToSpeed);
                else
                    prevStopToSpeed = currStop.datiFamigliaPercorsoArco.getVelocitaMassima();
        }
        prevStopFromSpeed = null;
        for (int k = route.size() - 1; k >= 0; k--) {
            DatiFamigliaPercorsoLocalita currStopReverse = route.get(k);
            if (currStopReverse.datiFamigliaPercorsoArco != null)
                if (currStopReverse.orarioInterpolato)
                    currStopReverse.datiFamigliaPercorsoArco
                            .setVelocitaMassimaInversa(prevStopFromSpeed);
                else
                    prevStopFromSpeed = currStopReverse.datiFamigliaPercorsoArco.getVelocitaMassimaInversa();
        }
    }

    /*
     * Rimuove le corrispondenze non piu coerenti con il percorso della famiglia
     * e quelle rimaste senza treni
     */
    private void pruneCorrispondenze(Integer familyId, LinkedList<DatiFamigliaPercorsoLocalita> familyRoute) {
        // A null family id returns at once.
        if (familyId == null)
            return;
        DatiTrenoCorrispondente corrInfo;
        int correspondingId, index;
        DatiTrenoFamiglia currServiceInfo;
        boolean atd, dtd;
        TrenoPassaggioCorrispondenza trainInfoA, trainInfoD;

        Set<Integer> correspondingIds = new HashSet<>();

        // Trains with no entry in correspondingIds are skipped.
        for (TrenoRiferimento id : context.trainsByFamily.get(familyId)) {
            if (context.correspondingIds.get(id) == null)
                continue;

            for (Integer corrIdI : correspondingIds) {
                correspondingId = corrIdI;
                corrInfo = context.correspondingTrains.get(correspondingId);
                atd = false;
                dtd = false;
                trainInfoA = null;
                trainInfoD = null;
                for (TrenoPassaggioCorrispondenza trainInfo : corrInfo.idTreniInArrivo)
                    if (id.equals(trainInfo.getIDTreno())) {
                        atd = true;
                        trainInfoA = trainInfo;
                    }
                for (TrenoPassaggioCorrispondenza trainInfo : corrInfo.idTreniInPartenza)
                    if (id.equals(trainInfo.getIDTreno())) {
                        dtd = true;
                        trainInfoD = trainInfo;
                    }

                if (!atd && dtd) {
                    currServiceInfo = (DatiTrenoFamiglia) context.trains
                            .get(trainInfoD.getIDTreno());
                    index = currServiceInfo.progressivaTrenoFamiglia == null
                            ? currServiceInfo.aPassaggioFamiglia
                            : currServiceInfo.daPassaggioFamiglia;

                    if (trainInfoD.getPassaggio() != 1
                            || corrInfo.idLocalita != familyRoute.get(index - 1).idLocalita)
                        corrInfo.idTreniInPartenza.remove(trainInfoD);
                }
                if (atd && dtd) {
                    if (trainInfoD.getPassaggio() != trainInfoA.getPassaggio()) {
                        corrInfo.idTreniInPartenza.remove(trainInfoD);
                        corrInfo.idTreniInArrivo.remove(trainInfoA);
                    } else {
                        currServiceInfo = (DatiTrenoFamiglia) context.trains
                                .get(trainInfoD.getIDTreno());
                        index = currServiceInfo.progressivaTrenoFamiglia == null
                                ? currServiceInfo.aPassaggioFamiglia - trainInfoD.getPassaggio() + 1
                                : trainInfoD.getPassaggio() - currServiceInfo.daPassaggioFamiglia + 1;
                        if (index < 0 || index >= familyRoute.size() || corrInfo.idLocalita != familyRoute.get(index).idLocalita) {
                            corrInfo.idTreniInPartenza.remove(trainInfoD);
                            corrInfo.idTreniInArrivo.remove(trainInfoA);
                        }
                    }
                }
                if (atd && !dtd) {
                    currServiceInfo = (DatiTrenoFamiglia) context.trains
                            .get(trainInfoA.getIDTreno());
                    index = currServiceInfo.progressivaTrenoFamiglia == null
                            ? currServiceInfo.daPassaggioFamiglia
                            : currServiceInfo.aPassaggioFamiglia;
                    if (trainInfoA.getPassaggio() != currServiceInfo.aPassaggioFamiglia
                            - currServiceInfo.daPassaggioFamiglia + 1
                            || corrInfo.idLocalita != familyRoute.get(index - 1).idLocalita)
                        corrInfo.idTreniInArrivo.remove(trainInfoA);
                }

                if (corrInfo.idTreniInArrivo.isEmpty() && corrInfo.idTreniInPartenza.isEmpty()) {
                    context.correspondingTrains.remove(Integer.valueOf(correspondingId));

                    context.shuntings.remove(Integer.valueOf(correspondingId));
                    if (corrInfo.isNuovo())
                        context.deletedCorrespondenceIds
                                .remove(correspondingId);
                    else
                        context.deletedCorrespondenceIds
                                .add(correspondingId);

                    context.trainCache.removeTurnaround(correspondingId);
                }
            }

        }

    }

    @Override
    public String getFamilyTdpData(int familyId) {
        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return null;
        return familyInfo.datiCalcoloTDP;
    }

    @Override
    public void setFamilyTdpData(int familyId, String datiCalcoloTDP) throws ErroreFamigliaNonValida {

        if (!context.isScenarioEditable())
            return;

        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return;
        // An unchanged value records nothing; a change resets the RTC calculation.
        if (Objects.equals(familyInfo.datiCalcoloTDP, datiCalcoloTDP))
            return;

        context.lockControl.checkFamilyAccess(familyId);
        boolean nested = context.actionGroup.isGroupOpen();
        if (!nested)
            context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(familyId);

        familyInfo.datiCalcoloTDP = datiCalcoloTDP;
        resetFamilyRtcCalculation(familyId);
        context.editedServiceIds.add(familyId);

        if (!nested)
            context.actionGroup.endGroup();
    }

    @Override
    public Integer getFamilyCadence(int familyId) {
        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return null;
        return familyInfo.cadenza;
    }

    @Override
    public void setFamilyFrequency(int familyId, int frequency) throws ErroreFamigliaNonValida, ErroreParametro {

        if (!context.isScenarioEditable())
            return;

        // A cadence must be from 1 to 86399 seconds; other values are ignored without error.
        if (frequency <= 0 || frequency >= 86400)
            return;

        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return;
        if (Objects.equals(familyInfo.cadenza, frequency))
            return;

        context.lockControl.checkFamilyAccess(familyId);
        boolean nested = context.actionGroup.isGroupOpen();
        if (!nested)
            context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(familyId);

        // If validating the family's trains fails, the group is cancelled, the cache refreshed
        // again and the error rethrown; editedServiceIds is updated only on success.
        try {
            familyInfo.cadenza = frequency;
            pruneCorrispondenze(familyId, context.familyRoutes.get(familyId));
            context.trainCache.refreshTrainOrFamily(null, familyId);
            context.compositionStore.validateFamilyTrains(familyId);
        } catch (ErroreParametro ex) {
            context.actionGroup.cancelGroup();
            context.trainCache.refreshTrainOrFamily(null, familyId);
            throw ex;
        }
        context.editedServiceIds.add(familyId);

        if (!nested)
            context.actionGroup.endGroup();
    }


    @Override
    public Integer getFamilyFirstDeparture(int familyId) {
        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return null;
        return familyInfo.partenzaPrimoTreno;
    }

    @Override
    public void setFamilyFirstDeparture(int familyId, int partenzaPrimoTreno) throws ErroreFamigliaNonValida, ErroreParametro {

        if (!context.isScenarioEditable())
            return;

        // The first departure must be a second of the day, 0 to 86399.
        if (partenzaPrimoTreno < 0 || partenzaPrimoTreno >= 86400)
            return;

        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return;
        if (Objects.equals(familyInfo.partenzaPrimoTreno, partenzaPrimoTreno))
            return;

        context.lockControl.checkFamilyAccess(familyId);
        boolean nested = context.actionGroup.isGroupOpen();
        if (!nested)
            context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(familyId);
        try {
            familyInfo.partenzaPrimoTreno = partenzaPrimoTreno;
            context.trainCache.refreshTrainOrFamily(null, familyId);
            context.compositionStore.validateFamilyTrains(familyId);
        } catch (ErroreParametro ex) {
            context.actionGroup.cancelGroup();
            context.trainCache.refreshTrainOrFamily(null, familyId);
            throw ex;
        }
        context.editedServiceIds.add(familyId);

        if (!nested)
            context.actionGroup.endGroup();

    }

    @Override
    public Integer getFamilyRunCount(int familyId) {
        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return null;
        return familyInfo.numeroCorse;
    }
    
    @Override
    public void setFamilyRunCount(int serviceID, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        // Negative counts are ignored; 0 is allowed.
        if (numeroCorse < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.numeroCorse, numeroCorse)) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        // keep only the trains that fall beyond the new number of runs
        Set<TrenoRiferimento> trains = new HashSet<>(getFamilyTrains(serviceID));
        Iterator<TrenoRiferimento> trainIt = trains.iterator();
        while (trainIt.hasNext()) {
            TrenoRiferimento train = trainIt.next();
            if (train.getProgressivaTrenoFamiglia() == null || train.getProgressivaTrenoFamiglia() < numeroCorse)
                trainIt.remove();
        }
        // When cutting from 5 runs to 3, the trains with direct progressives 3 and 4 remain in the
        // set; each of their connections is recorded and passed to assegnaLocalita with that
        // train. A copy of the id set keeps the iteration stable meanwhile.
        for (TrenoRiferimento train : trains) {
            HashSet<Integer> relatedTrains = context.correspondingIds.get(train);
            if (relatedTrains == null) continue;
            for (Integer relatedTrain : new HashSet<>(relatedTrains)) {
                context.actionGroup.recordCorrespondence(relatedTrain);
                context.connectionService.assegnaLocalita(relatedTrain, train);
            }
        }
        context.actionGroup.recordFamily(serviceID);
        service.numeroCorse = numeroCorse;
        context.editedServiceIds.add(serviceID);
        context.trainCache.refreshTrainOrFamily(null, serviceID);
        // The new count is stored before renumbering, so the check sees it; a duplicate number
        // cancels the group and throws the localized error.
        try {
            context.trainCache.updateTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.actionGroup.cancelGroup();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato2"));
        }
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public Integer getFamilySymmetricFirstDeparture(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.partenzaPrimoTrenoSimmetrico;
    }
    @Override
    public void setFamilySymmetricFirstDeparture(int serviceID, int partenzaPrimoTrenoSimmetrico) throws ErroreFamigliaNonValida, ErroreParametro {
        if (!context.isScenarioEditable()) return;
        // 24 * 60 * 60 is 86400, so the symmetric first departure must be a second of the day.
        if (partenzaPrimoTrenoSimmetrico < 0 || partenzaPrimoTrenoSimmetrico >= 24 * 60 * 60) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.partenzaPrimoTrenoSimmetrico, partenzaPrimoTrenoSimmetrico)) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(serviceID);
        try {
            service.partenzaPrimoTrenoSimmetrico = partenzaPrimoTrenoSimmetrico;
            context.trainCache.refreshTrainOrFamily(null, serviceID);
            context.compositionStore.validateFamilyTrains(serviceID);
        } catch (ErroreParametro e) {
            context.actionGroup.cancelGroup();
            context.trainCache.refreshTrainOrFamily(null, serviceID);
            throw e;
        }
        context.editedServiceIds.add(serviceID);
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public Integer getFamilySymmetricRunCount(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.numeroCorseSimmetrico;
    }
    @Override
    public void setFamilySymmetricRunCount(int serviceID, int numeroCorseSimmetrico) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        if (numeroCorseSimmetrico < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.numeroCorseSimmetrico, numeroCorseSimmetrico)) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        // The RTC calculation is reset when symmetric runs drop to 0 or appear from 0; going from
        // 2 to 3 does not reset it.
        if (numeroCorseSimmetrico == 0 || service.numeroCorseSimmetrico == 0 && numeroCorseSimmetrico + service.numeroCorseSimmetrico > 0)
            resetFamilyRtcCalculation(serviceID);
        Set<TrenoRiferimento> trains = new HashSet<>(getFamilyTrains(serviceID));
        Iterator<TrenoRiferimento> trainIt = trains.iterator();
        while (trainIt.hasNext()) {
            TrenoRiferimento train = trainIt.next();
            if (train.getProgressivaTrenoFamigliaSimmetrico() == null || train.getProgressivaTrenoFamigliaSimmetrico() < numeroCorseSimmetrico)
                trainIt.remove();
        }
        for (TrenoRiferimento train : trains) {
            HashSet<Integer> relatedTrains = context.correspondingIds.get(train);
            if (relatedTrains == null) continue;
            // This loop walks the live set while removeCorrespondences runs, unlike
            // setFamilyRunCount, which iterates over a copy.
            for (Integer relatedTrain : relatedTrains) {
                context.actionGroup.recordCorrespondence(relatedTrain);
                context.connectionService.assegnaLocalita(relatedTrain, train);
            }
        }
        context.actionGroup.recordFamily(serviceID);
        service.numeroCorseSimmetrico = numeroCorseSimmetrico;
        context.editedServiceIds.add(serviceID);
        context.trainCache.refreshTrainOrFamily(null, serviceID);
        try {
            context.trainCache.updateTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.actionGroup.cancelGroup();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato3"));
        }
        // After renumbering the whole cache is refreshed, not only this family.
        context.trainCache.refreshTrainOrFamily(null, null);
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public Set<Integer> getFamilySymmetryProgressives(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        // Returns the live set, so callers see later changes to it.
        return service.progressiveSimmetria;
    }
    @Override
    public void addFamilySymmetryProgressive(int serviceID, int progressiva) throws ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        // A symmetry point must lie from 0 to the route size; points already present are ignored.
        if (progressiva < 0 || progressiva > context.familyRoutes.get(serviceID).size()) return;
        if (service.progressiveSimmetria.contains(progressiva)) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(serviceID);
        service.progressiveSimmetria.add(progressiva);
        context.editedServiceIds.add(serviceID);
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public void removeFamilySymmetryProgressive(int serviceID, int progressiva) throws ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (!service.progressiveSimmetria.contains(progressiva)) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(serviceID);
        service.progressiveSimmetria.remove(progressiva);
        context.editedServiceIds.add(serviceID);
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public Integer getFamilyBufferBefore(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.bufferPrima;
    }
    @Override
    public void setFamilyBufferBefore(int serviceID, int bufferPrima) throws ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        // Negative buffers are ignored; there is no equality check, so the same value still
        // records an edit.
        if (bufferPrima < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(serviceID);
        service.bufferPrima = bufferPrima;
        context.editedServiceIds.add(serviceID);
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public Integer getFamilyLastArrival(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(serviceID);
        // 0 for a missing or empty route; otherwise the last stop's arrival, which is null when
        // that stop has none.
        if (route == null || route.isEmpty()) return 0;
        return route.getLast().oraArrivo;
    }
    @Override
    public void shiftFamilies(Set<Integer> services, int delay) throws ErroreFamigliaNonValida, ErroreParametro {
        if (!context.isScenarioEditable()) return;
        if (services == null) return;
        HashSet<Integer> locked = new HashSet<>();
        Set<DatiFamigliaTreni> modifiedServices = new HashSet<>();
        // One group spans all families, so a failure in any of them cancels the whole shift.
        if (!context.actionGroup.isGroupOpen()) context.actionGroup.beginGroup();
        for (int serviceID : services) {
            DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
            // An unknown id cancels the group and returns without shifting anything.
            if (service == null) {
                context.actionGroup.cancelGroup();
                return;
            }
            context.lockControl.checkFamilyAccess(serviceID);
            context.actionGroup.recordFamily(serviceID);
            // The delay moves the first departure later and the symmetric first departure earlier
            // by the same amount; only the symmetric value is wrapped into the day. A symmetric
            // departure of 100 shifted by 300 becomes -200, then 86200.
            service.partenzaPrimoTreno += delay;
            service.partenzaPrimoTrenoSimmetrico -= delay;
            while (service.partenzaPrimoTrenoSimmetrico < 0)
                service.partenzaPrimoTrenoSimmetrico += 24 * 60 * 60;
            modifiedServices.add(service);
            context.trainCache.refreshTrainOrFamily(null, serviceID);
            try {
                context.compositionStore.validateFamilyTrains(serviceID);
            } catch (ErroreParametro e) {
                context.actionGroup.cancelGroup();
                for (DatiFamigliaTreni modifiedService : modifiedServices)
                    context.trainCache.refreshTrainOrFamily(null, modifiedService.idFamiglia);
                throw e;
            }
            locked.add(serviceID);
        }
        context.actionGroup.endGroup();
        // Families are marked edited and selected only after the group has ended.
        for (DatiFamigliaTreni modifiedService : modifiedServices) {
            context.editedServiceIds.add(modifiedService.idFamiglia);
            context.selectedServiceIds.add(modifiedService.idFamiglia);
        }
    }
    @Override
    public Integer getFamilyFirstTrainNumber(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.numeroPrimoTreno;
    }
    @Override
    public void setFamilyFirstTrainNumber(int serviceID, Integer numeroPrimoTreno) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        // null clears the first train number; negative numbers are ignored. Renumbering follows,
        // and a duplicate cancels the group and throws.
        if (numeroPrimoTreno != null && numeroPrimoTreno < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.numeroPrimoTreno, numeroPrimoTreno)) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(serviceID);
        service.numeroPrimoTreno = numeroPrimoTreno;
        context.editedServiceIds.add(serviceID);
        try {
            context.trainCache.updateTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.actionGroup.cancelGroup();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato4"));
        }
        if (!wasLocked) context.actionGroup.endGroup();
        
    }
    @Override
    public Long getFamilyRtcCalculationTime(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.getRTCCalculationTime();
    }
    @Override
    public String getFamilyRtcCalculationFolder(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.getRTCCalculationFolder();
    }
    @Override
    public Integer getFamilySymmetricShift(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.shiftSimmetrico;
    }
    @Override
    public void setFamilyRtcCalculation(int serviceID, long time, String folder) throws ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        // No equality check: the time and folder are stored and the family recorded on every call.
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.lockControl.checkFamilyAccess(serviceID);
        context.actionGroup.recordFamily(service.idFamiglia);
        context.editedServiceIds.add(service.idFamiglia);
        service.setRTCCalculationTimeAndFolder(time, folder);
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public void resetFamilyRtcCalculation(int serviceID) throws ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.lockControl.checkFamilyAccess(serviceID);
        context.actionGroup.recordFamily(service.idFamiglia);
        context.editedServiceIds.add(service.idFamiglia);
        service.resetRTCCalculationTimeAndFolder();
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public void setFamilySymmetricShift(int serviceID, Integer shiftSimmetrico) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        // null clears the shift; negative values are ignored. Train numbers are rebuilt after the
        // change, and a duplicate cancels the group and throws.
        if (shiftSimmetrico != null && shiftSimmetrico < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.shiftSimmetrico, shiftSimmetrico)) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(serviceID);
        service.shiftSimmetrico = shiftSimmetrico;
        context.editedServiceIds.add(serviceID);
        try {
            context.trainCache.updateTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.actionGroup.cancelGroup();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato5"));
        }
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public Integer getFamilyStepSum(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.stepSomma;
    }
    @Override
    public void setFamilyStepSum(int serviceID, Integer stepSomma) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        // null clears the value; negative values are ignored. A duplicate train number after
        // renumbering cancels the group and throws.
        if (stepSomma != null && stepSomma < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.stepSomma, stepSomma)) return;
        context.lockControl.checkFamilyAccess(serviceID);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(serviceID);
        service.stepSomma = stepSomma;
        context.editedServiceIds.add(serviceID);
        try {
            context.trainCache.updateTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.actionGroup.cancelGroup();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato6"));
        }
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public void addFamilyRunAtStart(int idFamiglia) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(idFamiglia);
        if (service == null) return;
        LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idFamiglia);
        if (route == null) return;
        context.lockControl.checkFamilyAccess(idFamiglia);
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(idFamiglia);
        // add one run before the first one, moving the first departure back by one interval
        ++service.numeroCorse;
        // With a first departure at 1800 and a cadence of 3600, the new first departure is -1800,
        // wrapped to 84600.
        service.partenzaPrimoTreno -= service.cadenza;
        while (service.partenzaPrimoTreno < 0)
            service.partenzaPrimoTreno += 24 * 60 * 60;
        HashSet<TrenoRiferimento> trains = context.trainsByFamily.get(idFamiglia);
        HashSet<TrenoRiferimento> oldTrains = new HashSet<>(trains);
        // The new train runs the whole route, from pass 1 to the route size, with direct
        // progressive 0; its id comes from context.newTrainId.
        DatiTrenoFamiglia train = new DatiTrenoFamiglia(service);
        train.idTreno = context.newTrainId();
        train.idFamiglia = idFamiglia;
        train.attivo = true;
        train.daPassaggioFamiglia = 1;
        train.aPassaggioFamiglia = route.size();
        train.progressivaTrenoFamiglia = 0;
        TrenoRiferimento agent = new TrenoRiferimento(train, true);
        trains.add(agent);
        context.trains.put(agent, train);
        // the existing trains move one position further in the family
        for (TrenoRiferimento oldAgent : oldTrains) {
            // Every existing direct run moves up one progressive, in both its reference and its
            // train data, and is marked edited; symmetric runs keep theirs.
            if (oldAgent.getProgressivaTrenoFamiglia() != null) {
                DatiTrenoFamiglia oldTrain = (DatiTrenoFamiglia) context.trains.get(oldAgent);
                ++oldAgent.progressivaTrenoFamiglia;
                ++oldTrain.progressivaTrenoFamiglia;
                context.editedTrains.add(oldAgent);
            }
        }
        context.editedTrains.add(agent);
        context.editedServiceIds.add(idFamiglia);
        context.trainCache.refreshTrainOrFamily(null, idFamiglia);
        context.trainCache.refreshTrainOrFamily(null, null);
        // A duplicate train number after the shift cancels the group and throws.
        try {
            context.trainCache.updateTrainNumbers(null, idFamiglia);
        } catch (ErroreTrenoNonValido e) {
            context.actionGroup.cancelGroup();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato2"));
        }
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public LinkedList<DatiFamigliaPercorsoLocalita> getFamilyRoutes(int trainID) {
        LinkedList<DatiFamigliaPercorsoLocalita> trainRoute = context.familyRoutes.get(trainID);
        if (trainRoute == null) return null;
        LinkedList<DatiFamigliaPercorsoLocalita> clonedRoute = new LinkedList<>();
        for (DatiFamigliaPercorsoLocalita route : trainRoute)
            clonedRoute.add(new DatiFamigliaPercorsoLocalita(route));
        return clonedRoute;
    }
    @Override
    public void setPlacementTrack(int serviceID, int station, int composition, boolean first) throws ErroreFamigliaNonValida, ErroreComposizione {
        if (!context.isScenarioEditable()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(serviceID);
        if (route == null) return;
        if (station < 1 || station > route.size()) return;
        DatiFamigliaPercorsoLocalita story = route.get(station - 1);
        Map<Integer, DatiBinario> compositions = context.tracks.get(story.idLocalita);
        if (compositions == null) return;
        DatiBinario data = compositions.get(composition);
        if (data == null) return;
        // Halts and other non-station localities cannot take a track: the group is cancelled and
        // ErroreComposizione thrown.
        if (context.localities.get(story.idLocalita).getTipo().isFermata() ||
                context.localities.get(story.idLocalita).getTipo().isOther())
        {
            context.actionGroup.cancelGroup();
            throw new ErroreComposizione("Canno't set a platform in a halt or other");
        }
        context.lockControl.checkFamilyAccess(serviceID);
        context.lockControl.checkLocalityAccess(story.idLocalita);
        // trains connected at this stop on a different platform must follow the new one
        HashSet<TrenoPassaggio> touchedTrains = new HashSet<>();
        Set<TrenoRiferimento> trains = getFamilyTrains(serviceID);
        // Trains connected with this family at this pass on a different track are collected before
        // the change; they are moved to the new track at the end.
        for (TrenoRiferimento train : trains) {
            int event = context.getTrainEditor().convertPassageInverse(train, station);
            DatiTrenoCorrispondente rrt = context.getConnectionService().getCorrispondenzaDi(train, event);
            if (rrt != null && rrt.getIDBinario() != null && rrt.getIDBinario() != composition)
                touchedTrains.addAll(rrt.idTreniInArrivo.stream().map(arr -> arr.getTrenoPassaggio()).collect(Collectors.toSet()));
            if (rrt != null && rrt.getIDBinario() != null && rrt.getIDBinario() != composition)
                touchedTrains.addAll(rrt.idTreniInPartenza.stream().map(dep -> dep.getTrenoPassaggio()).collect(Collectors.toSet()));
        }
        boolean wasLocked = context.actionGroup.isGroupOpen();
        if (!wasLocked) context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(serviceID);
        resetFamilyRtcCalculation(serviceID);
        Integer oldComposition;
        // first chooses placement 1 or 2; the previous value is kept to compute timing
        // differences.
        if (first) {
            oldComposition = story.getPiazzamento1();
            story.setPiazzamento1(composition);
        }
        else {
            oldComposition = story.getPiazzamento2();
            story.setPiazzamento2(composition);
        }
        // Per-train placements at this pass are removed for direct runs when setting placement 1
        // and for symmetric runs when setting placement 2.
        for (TrenoRiferimento train : context.trainsByFamily.get(serviceID))
            if ((train.getProgressivaTrenoFamiglia() != null && first ||
                    train.getProgressivaTrenoFamigliaSimmetrico() != null && !first) && context.placementRoutes.containsKey(train))
                context.placementRoutes.get(train).remove(Integer.valueOf(station));
        // When a track was already set, timing rules give the time change the switch brings to the
        // arc before this pass and to the arc after it; a non-zero change is added to that arc's
        // minimum running time and propagated, while an arc without a minimum is left alone.
        if (oldComposition != null) {
            if (station > 1) {
                int min = context.getTimingRules().getTimeDeltaByStation(serviceID, station, !story.tipoPassaggio.isTransito(), oldComposition, composition);
                if (min != 0) {
                    Integer partialTravelTime = route.get(station - 2).datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                    if (partialTravelTime != null)
                        propagateMinimumTime(serviceID, station - 1, min + partialTravelTime, route);
                }
            }
            if (station < route.size()) {
                int min = context.getTimingRules().getSecondaryTimeDeltaByStation(serviceID, station, !story.tipoPassaggio.isTransito(), oldComposition, composition);
                if (min != 0) {
                    Integer partialTravelTime = story.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                    if (partialTravelTime != null)
                        propagateMinimumTime(serviceID, station, min + partialTravelTime, route);
                }
            }
        }
        for (TrenoPassaggio touchedTrain : touchedTrains)
            context.trainEditor.setPlatform(touchedTrain.getIDTreno(),touchedTrain.getPassaggio(), composition, true);
        context.editedServiceIds.add(serviceID);
        context.selectedServiceIds.add(serviceID);
        context.trainCache.refreshTrainOrFamily(null, serviceID);
        if (!wasLocked) context.actionGroup.endGroup();
    }
    @Override
    public void setPlacementType(int serviceID, int station, DatiFamigliaPercorsoLocalita.TipologiaPiazzamento placement, boolean first) throws ErroreFamigliaNonValida {
        if (!context.isScenarioEditable()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(serviceID);
        if (route == null) return;
        if (station < 1 || station > route.size()) return;
        DatiFamigliaPercorsoLocalita story = route.get(station - 1);
        context.lockControl.checkFamilyAccess(serviceID);
        context.lockControl.checkLocalityAccess(story.idLocalita);
        boolean wasLocked;
        if (first) {
            // An unchanged type returns before any group is opened.
            if (story.getTipologiaPiazzamento1() == placement) return;
            wasLocked = context.actionGroup.isGroupOpen();
            if (!wasLocked) context.actionGroup.beginGroup();
            context.actionGroup.recordFamily(serviceID);
            story.setTipologiaPiazzamento1(placement);
        } else {
            if (story.getTipologiaPiazzamento2() == placement) return;
            wasLocked = context.actionGroup.isGroupOpen();
            if (!wasLocked) context.actionGroup.beginGroup();
            context.actionGroup.recordFamily(serviceID);
            story.setTipologiaPiazzamento2(placement);
        }
        resetFamilyRtcCalculation(serviceID);
        context.editedServiceIds.add(serviceID);
        context.selectedServiceIds.add(serviceID);
        context.trainCache.refreshTrainOrFamily(null, serviceID);
        if (!wasLocked) context.actionGroup.endGroup();
    }


	@Override
	public void setTipoPassaggio(int idTrainFamily, int index, TipoPassaggio tipoPassaggio) throws ErroreFamigliaNonValida
	{

		if (!context.isScenarioEditable())
			return;

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

		if (route == null)
			return;

		// index is a pass from 1 to the route size.
		if (index <= 0 || index > route.size())
		{
			return;
		}

		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita = route.get(index - 1);

		// The same type, or an interpolated stop, returns without change.
		if (tipoPassaggio.equals(datiFamigliaPercorsoLocalita.tipoPassaggio))
			return;

		if (datiFamigliaPercorsoLocalita.orarioInterpolato)
		{
			return;
		}

		context.lockControl.checkFamilyAccess(idTrainFamily);
		context.lockControl.checkLocalityAccess(datiFamigliaPercorsoLocalita.idLocalita);

		boolean lockAlreadyAquired = context.actionGroup.isGroupOpen();
		if (!lockAlreadyAquired)
			context.actionGroup.beginGroup();
		context.actionGroup.recordFamily(idTrainFamily);

		TipoPassaggio oldTipoPassaggio = datiFamigliaPercorsoLocalita.tipoPassaggio;

		// Departure applies only to pass 1 and arrival only to the last pass; there they clear the
		// dwell fields and the time and published time on the unused side. At other passes these
		// two blocks are skipped.
		if (tipoPassaggio == TipoPassaggio.PARTENZA && index == 1)
		{
			datiFamigliaPercorsoLocalita.tipoPassaggio = TipoPassaggio.PARTENZA;
			datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaMassimo = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare = null;
			datiFamigliaPercorsoLocalita.oraArrivo = null;
			datiFamigliaPercorsoLocalita.arrivoPubblicato = null;
		}
		if (tipoPassaggio == TipoPassaggio.ARRIVO && index == route.size())
		{
			datiFamigliaPercorsoLocalita.tipoPassaggio = TipoPassaggio.ARRIVO;
			datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaMassimo = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare = null;
			datiFamigliaPercorsoLocalita.oraPartenza = null;
			datiFamigliaPercorsoLocalita.partenzaPubblicata = null;
		}
		if (tipoPassaggio == TipoPassaggio.TRANSITO)
		{
			// Verifica se il transito è ammesso
			Boolean transitoAmmesso = false;
			if (index > 1 && datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null)
			{
				DatiFamigliaPercorsoLocalita prevDatiFamigliaPercorsoLocalita = route.get(index - 2);
				if (prevDatiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null)
				{
					transitoAmmesso = context.stationEditor.verificaBinario(
							prevDatiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco,
							datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco,
							datiFamigliaPercorsoLocalita.idLocalita);
				}
			}
			// When verificaBinario returns true the group is cancelled and the stop keeps its
			// type.
			if (transitoAmmesso != null && transitoAmmesso)
			{
				context.actionGroup.cancelGroup();
				return;
			}

			// il passaggio non deve essere un estremo intermedio di un treno collegato
			Set<TrenoRiferimento> constraintSet = getFamilyTrains(idTrainFamily);
			// A pass where a train starts or ends, other than the first and last pass of the
			// route, cannot become a transit; the method returns at once.
			for (TrenoRiferimento trenoRifConstraint : constraintSet)
			{
				Integer passaggioTrenoConstraint = context.getTrainEditor().getProgressivaInizio(trenoRifConstraint);
				if (passaggioTrenoConstraint != null && passaggioTrenoConstraint == datiFamigliaPercorsoLocalita.passaggio
						&& passaggioTrenoConstraint != 1)
				{
					return;
				}
				passaggioTrenoConstraint = context.getTrainEditor().getProgressivaFine(trenoRifConstraint);
				if (passaggioTrenoConstraint != null && passaggioTrenoConstraint == datiFamigliaPercorsoLocalita.passaggio
						&& passaggioTrenoConstraint != route.size())
				{
					return;
				}
			}

			// The dwell is set to 0 through shiftDepartureTime, which moves later times; a true
			// result, from symmetry points on both sides or a stop without times, cancels the
			// group.
			if (shiftDepartureTime(idTrainFamily, index, 0))
			{
				context.actionGroup.cancelGroup();
				return;
			}

			datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaMassimo = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare = null;
			datiFamigliaPercorsoLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;
		}
		// For a stop type the dwell parts are set up only when the stop was a transit; a change
		// between stop types keeps the existing parts.
		if (tipoPassaggio.isFermata())
		{
			if (datiFamigliaPercorsoLocalita.tipoPassaggio.isTransito())
			{
				DatiFamigliaTreni datiFamigliaTreni = context.trainFamilies.get(idTrainFamily);
				// Verifica se il transito è ammesso
				Boolean transitoAmmesso = false;
				if (index > 1 && datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null)
				{
					DatiFamigliaPercorsoLocalita prevDatiFamigliaPercorsoLocalita = route.get(index - 2);
					if (prevDatiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null)
					{
						transitoAmmesso = context.stationEditor.verificaBinario(
								prevDatiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco,
								datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco,
								datiFamigliaPercorsoLocalita.idLocalita);
					}
				}
				if (transitoAmmesso == null)
				{
					transitoAmmesso = false;
				}
				// aggiorna dati sosta
				IDatiComposizione composizione = getCompositionChange(idTrainFamily, datiFamigliaPercorsoLocalita.passaggio)
						.getComposizione();
				// The composition in force at this pass and the family category feed two timing
				// rule look-ups: getMinimumTurnaround gives sostaOttimale and getPlannedTurnaround
				// gives sostaMinima.
				Integer sostaOttimale = context.timingRules.getMinimumTurnaround(
						composizione, datiFamigliaPercorsoLocalita.idLocalita,
						context.getTrainDataAccess().getTrainCategories().get(datiFamigliaTreni.idCategoria),
						transitoAmmesso, false);
				Integer sostaMinima = context.timingRules.getPlannedTurnaround(
						composizione, datiFamigliaPercorsoLocalita.idLocalita,
						context.getTrainDataAccess().getTrainCategories().get(datiFamigliaTreni.idCategoria),
						transitoAmmesso, false, true);
				// Without rule values, a family with mandatory allowances splits its current
				// dwell: a service stop puts it all into supplementary time; otherwise minimum and
				// additional are capped in turn and the rest is supplementary. A dwell of 120 with
				// minimum 30 and additional 60 gives 30, 60 and 30; with both unset it gives 0, 0
				// and 120.
				if (sostaOttimale == null || sostaMinima == null)
				{
					if (datiFamigliaTreni.allungamentiObbigatori)
					{
						int sosta = datiFamigliaPercorsoLocalita.oraPartenza - datiFamigliaPercorsoLocalita.oraArrivo;

						if (tipoPassaggio.isFermataServizio())
						{
							datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = 0;
							datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = 0;
							datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare = sosta;
						}
						else
						{
							if (datiFamigliaPercorsoLocalita.tempoDiSostaMinimo == null)
								datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = 0;
							datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = Math.min(datiFamigliaPercorsoLocalita.tempoDiSostaMinimo,
									sosta);
							sosta -= datiFamigliaPercorsoLocalita.tempoDiSostaMinimo;
							if (datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale == null)
								datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = 0;
							datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = Math.min(datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale,
									sosta);
							sosta -= datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale;
							datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare = sosta;
						}
					}
				}
				else
				{
					// With rule values the dwell is set to sostaOttimale by moving later times and
					// the minimum to sostaMinima; with mandatory allowances the additional part is
					// 0 and the supplementary the difference, so 180 and 120 give 0 and 60.
					if (shiftDepartureTime(idTrainFamily, index, sostaOttimale))
					{
						context.actionGroup.cancelGroup();
						return;
					}

					datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = sostaMinima;
					if (datiFamigliaTreni.allungamentiObbigatori)
					{
						datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = 0;
						datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare = sostaOttimale - sostaMinima;
					}
				}
			}
			datiFamigliaPercorsoLocalita.tipoPassaggio = tipoPassaggio;
		}

		// ricalcola strutture intermedie
		if (index > 1)
		{
			// The timing rule delta for the change of type, at placement 1, is added to the
			// previous arc's minimum running time and propagated, when the delta is non-zero and
			// that minimum exists.
			DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaPrecedente = route.get(index - 2);
			// propaga modifica a fine arco precedente
			int durationCompositionPartenza = context.timingRules.getTimeDelta(idTrainFamily, index, !oldTipoPassaggio.isTransito(),
					!datiFamigliaPercorsoLocalita.tipoPassaggio.isTransito(), datiFamigliaPercorsoLocalita.getPiazzamento1());
			if (durationCompositionPartenza != 0 && datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null)
			{
				int durationCandidate = durationCompositionPartenza + datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
				propagateMinimumTime(idTrainFamily, index - 1, durationCandidate, route);
			}
		}
		// The same for the arc leaving this stop, using the secondary delta.
		if (index <= route.size())
		{
			// propaga modifica a partenza arco successivo
			int durationCompositionArrivo = context.timingRules.getSecondaryTimeDelta(idTrainFamily, index, !oldTipoPassaggio.isTransito(),
					!datiFamigliaPercorsoLocalita.tipoPassaggio.isTransito(), datiFamigliaPercorsoLocalita.getPiazzamento1());
			if (durationCompositionArrivo != 0 && datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null)
			{
				int durationCandidate = durationCompositionArrivo + datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
				propagateMinimumTime(idTrainFamily, index, durationCandidate, route);
			}
		}

		resetFamilyRtcCalculation(idTrainFamily);

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// normalizza Percorso
		normalizeRoute(idTrainFamily, route);
		context.trainCache.refreshTrainOrFamily(null, idTrainFamily);

		if (!lockAlreadyAquired)
			context.actionGroup.endGroup();
	}

	@Override
	public void setIdArco(int idTrainFamily, int index, int idArco) throws ErroreFamigliaNonValida
	{

		if (!context.isScenarioEditable())
			return;

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

		if (route == null)
			return;

		// index is the pass whose outgoing arc is set, so it runs from 1 to size - 1; the arc must
		// lead from that stop's locality to the next stop's, otherwise nothing happens.
		if (index <= 0 || index >= route.size())
		{
			return;
		}

		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaFrom = route.get(index - 1);
		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaTo = route.get(index);

		DatiArco dati = context.arcs.get(idArco);

		if (datiFamigliaPercorsoLocalitaFrom.idLocalita != dati.idLocalitaProvenienza || datiFamigliaPercorsoLocalitaTo.idLocalita != dati.idLocalitaDestinazione)
		{
			return;
		}
		if (datiFamigliaPercorsoLocalitaFrom.datiFamigliaPercorsoArco.idArco == idArco)
		{
			return;
		}

		context.lockControl.checkFamilyAccess(idTrainFamily);
		context.lockControl.checkLocalityAccess(datiFamigliaPercorsoLocalitaFrom.idLocalita);
		context.lockControl.checkLocalityAccess(datiFamigliaPercorsoLocalitaTo.idLocalita);
		boolean wasAlreadyLocked = context.actionGroup.isGroupOpen();
		if (!wasAlreadyLocked)
			context.actionGroup.beginGroup();
		context.actionGroup.recordFamily(idTrainFamily);
		datiFamigliaPercorsoLocalitaFrom.datiFamigliaPercorsoArco.idArco = idArco;

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// After the change, timing passages are dropped and normalizeRoute checks the arc ids
		// against the stops.
		context.timingRules.removePassages(idTrainFamily);
		normalizeRoute(idTrainFamily, route);
		resetFamilyRtcCalculation(idTrainFamily);
		context.trainCache.refreshTrainOrFamily(null, idTrainFamily);
		context.trainCache.refreshTrainOrFamily(null, idTrainFamily);

		if (!wasAlreadyLocked)
			context.actionGroup.endGroup();
	}

	@Override
	public void setIdArcoInverso(int idTrainFamily, int index, int idArcoInverso) throws ErroreFamigliaNonValida
	{

		if (!context.isScenarioEditable())
			return;

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

		if (route == null)
			return;

		// Same rules as setIdArco, with the reverse arc leading from the next stop back to this
		// one.
		if (index <= 0 || index >= route.size())
		{
			return;
		}

		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaFrom = route.get(index - 1);
		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaTo = route.get(index);

		DatiArco dati = context.arcs.get(idArcoInverso);

		if (datiFamigliaPercorsoLocalitaFrom.idLocalita != dati.idLocalitaDestinazione || datiFamigliaPercorsoLocalitaTo.idLocalita != dati.idLocalitaProvenienza)
		{
			return;
		}
		if (datiFamigliaPercorsoLocalitaFrom.datiFamigliaPercorsoArco.idArcoInverso == idArcoInverso)
		{
			return;
		}

		context.lockControl.checkFamilyAccess(idTrainFamily);
		context.lockControl.checkLocalityAccess(datiFamigliaPercorsoLocalitaFrom.idLocalita);
		context.lockControl.checkLocalityAccess(datiFamigliaPercorsoLocalitaTo.idLocalita);
		boolean wasAlreadyLocked = context.actionGroup.isGroupOpen();
		if (!wasAlreadyLocked)
			context.actionGroup.beginGroup();
		context.actionGroup.recordFamily(idTrainFamily);
		datiFamigliaPercorsoLocalitaFrom.datiFamigliaPercorsoArco.idArcoInverso = idArcoInverso;

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		context.timingRules.removePassages(idTrainFamily);
		normalizeRoute(idTrainFamily, route);
		resetFamilyRtcCalculation(idTrainFamily);
		context.trainCache.refreshTrainOrFamily(null, idTrainFamily);
		context.trainCache.refreshTrainOrFamily(null, idTrainFamily);

		if (!wasAlreadyLocked)
			context.actionGroup.endGroup();
	}

	@Override
	public boolean isAllungamentiObbligatori(int idTrainFamily)
	{
		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);
		// Throws NullPointerException for an unknown family, as the other allowance flag getters
		// do.
		return datiFamigliaTreniDest.allungamentiObbigatori;
	}

	@Override
	public void setAllungamentiObbligatori(int idTrainFamily, boolean allungamentiObblig) throws ErroreFamigliaNonValida
	{
		if (!context.isScenarioEditable())
			return;

		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);

		if (datiFamigliaTreniDest == null)
			return;

		if (datiFamigliaTreniDest.allungamentiObbigatori == allungamentiObblig)
			return;

		context.lockControl.checkFamilyAccess(idTrainFamily);

		// lock
		boolean lockWasAquiredHere = false;
		if (!context.actionGroup.isGroupOpen())
		{
			context.actionGroup.beginGroup();
			lockWasAquiredHere = true;
		}
		context.actionGroup.recordFamily(idTrainFamily);

		datiFamigliaTreniDest.allungamentiObbigatori = allungamentiObblig;

		// Turning mandatory allowances on fills missing minimum and additional dwell with 0,
		// re-splits each stop's dwell against its times, then fits the running-time allowances of
		// every arc to the current timetable; turning them off only clears the flag.
		if (allungamentiObblig)
		{
			LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

			LinkedList<Integer> allPassaggi = new LinkedList<Integer>();

			for (DatiFamigliaPercorsoLocalita fermataCurrent : route)
			{
				if (fermataCurrent.tipoPassaggio.isFermata())
				{
					if (fermataCurrent.tempoDiSostaMinimo == null)
						fermataCurrent.tempoDiSostaMinimo = 0;
					if (fermataCurrent.tempoDiSostaAddizionale == null)
						fermataCurrent.tempoDiSostaAddizionale = 0;
					adjustDwellTimes(idTrainFamily, fermataCurrent.passaggio, true);
				}
				if (fermataCurrent.datiFamigliaPercorsoArco != null)
				{
					allPassaggi.add(fermataCurrent.passaggio);
				}
			}
			// With hiddenLocality true the times are kept and the allowances rewritten.
			interpolateTravelTimes(idTrainFamily, allPassaggi, true);
		}

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// unlock
		if (lockWasAquiredHere)
			context.actionGroup.endGroup();
	}

	@Override
	public boolean isAllungamentiCalcolati(int idTrainFamily)
	{
		DatiFamigliaTreni famDat = context.trainFamilies.get(idTrainFamily);
		return famDat.allungamentiCalcolati;
	}

	@Override
	public void setAllungamentiCalcolati(int idTrainFamily, boolean allungamentiCalcolatiOttimizzati) throws ErroreFamigliaNonValida
	{
		if (!context.isScenarioEditable())
			return;

		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);

		if (datiFamigliaTreniDest == null)
			return;

		if (datiFamigliaTreniDest.allungamentiCalcolati == allungamentiCalcolatiOttimizzati)
			return;

		context.lockControl.checkFamilyAccess(idTrainFamily);

		// lock
		boolean lockWasAquiredHere = false;
		if (!context.actionGroup.isGroupOpen())
		{
			context.actionGroup.beginGroup();
			lockWasAquiredHere = true;
		}
		context.actionGroup.recordFamily(idTrainFamily);

		if (allungamentiCalcolatiOttimizzati)
		{
			// gli allungamenti calcolati escludono quelli percentuali additivi
			this.setAllungamentiPercentualiAdd(idTrainFamily, false);
		}

		// Set only after the call above, which returns early while this flag is true.
		datiFamigliaTreniDest.allungamentiCalcolati = allungamentiCalcolatiOttimizzati;

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// unlock
		if (lockWasAquiredHere)
			context.actionGroup.endGroup();
	}

	@Override
	public boolean isAllungamentiPercentualiAdd(int idTrainFamily)
	{
		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);
		return datiFamigliaTreniDest.allungamentiPercentualiAdd;
	}

	@Override
	public boolean setAllungamentiPercentualiAdd(int idTrainFamily, boolean allungamentiPercentAdditivi) throws ErroreFamigliaNonValida
	{
		if (!context.isScenarioEditable())
			return true;

		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);

		if (datiFamigliaTreniDest == null)
			return false;

		// Additional percentages are not changed while allowances are calculated.
		if (datiFamigliaTreniDest.allungamentiCalcolati)
			return false;

		if (datiFamigliaTreniDest.allungamentiPercentualiAdd == allungamentiPercentAdditivi)
			return false;

		// Turning percentages on is refused while any arc has a further running time; the &
		// operator evaluates both sides.
		if (allungamentiPercentAdditivi & hasTempoPercorrenzaUlteriore(datiFamigliaTreniDest))
			return true;

		context.lockControl.checkFamilyAccess(idTrainFamily);

		// lock
		boolean lockWasAquiredHere = false;
		if (!context.actionGroup.isGroupOpen())
		{
			context.actionGroup.beginGroup();
			lockWasAquiredHere = true;
		}
		context.actionGroup.recordFamily(idTrainFamily);

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

		if (allungamentiPercentAdditivi)

		{
			// Turning on needs every arc to have a positive minimum and an additional time that is
			// unset or 0; one bad arc cancels the group, if opened here, and returns true.
			boolean errorTrovatoTminZero = false;
			for (DatiFamigliaPercorsoLocalita loc1 : route)
			{
				if (loc1.datiFamigliaPercorsoArco == null)
					continue;
				if (loc1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null
						|| loc1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo <= 0
						|| (loc1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null
						&& loc1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != 0))
					errorTrovatoTminZero = true;
			}
			if (errorTrovatoTminZero)
			{
				if (lockWasAquiredHere)
					context.actionGroup.cancelGroup();
				return true;
			}

			// Each arc's additional time is converted with TravelTimeInterpolator.percentage
			// relative to its minimum.
			for (DatiFamigliaPercorsoLocalita loc2 : route)
			{

				if (loc2.datiFamigliaPercorsoArco == null)
					continue;
				if (loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null
						|| loc2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null)
					continue;
				loc2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = TravelTimeInterpolator.percentage(
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale,
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
				);
			}

			datiFamigliaTreniDest.allungamentiPercentualiAdd = allungamentiPercentAdditivi;
		}
		else
		{
			// Turning off converts back per segment: a non-interpolated stop plus the interpolated
			// stops after it. Their minimum times and arc lengths are summed, the first arc's
			// percentage is scaled to seconds over those sums, and the seconds are split over the
			// segment's arcs by DistributionConverter.distribute given their lengths.
			int curIndexConst = 1;
			while (curIndexConst < route.size())
			{
				DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaConst = route.get(curIndexConst - 1);

				DatiFamigliaPercorsoArco fromArco = datiFamigliaPercorsoLocalitaConst.datiFamigliaPercorsoArco;
				int t = (fromArco.tempoPercorrenzaMinimo == null ? 0 : fromArco.tempoPercorrenzaMinimo);
				int l = context.arcs.get(fromArco.idArco).lunghezza;

				List<Integer> interp = new ArrayList<Integer>();

				interp.add(l);

				int lastIndexConst = curIndexConst;
				// accorpa gli archi delle località successive con orario interpolato
				DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaToCorrent = (lastIndexConst + 1 < route.size() ? route.get(lastIndexConst) : null);
				// For stops 1 real, 2 interpolated and 3 real, the arcs of stops 1 and 2 form one
				// segment and the next one starts at stop 3; the last stop has no arc and is never
				// merged.
				while (datiFamigliaPercorsoLocalitaToCorrent != null && datiFamigliaPercorsoLocalitaToCorrent.orarioInterpolato)
				{
					t = t + (datiFamigliaPercorsoLocalitaToCorrent.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null ? 0 : datiFamigliaPercorsoLocalitaToCorrent.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
					int l1 = context.arcs.get(datiFamigliaPercorsoLocalitaToCorrent.datiFamigliaPercorsoArco.idArco).lunghezza;
					l = l + l1;
					interp.add(l1);
					lastIndexConst++;
					datiFamigliaPercorsoLocalitaToCorrent =
							(lastIndexConst + 1 < route.size() ? route.get(lastIndexConst) : null);
				}

				int timetoSplit = TravelTimeInterpolator.scaleFixedPoint(
						(int) fromArco.tempoPercorrenzaAddizionale,
						t, l
				);

				List<Integer> distribuiti = DistributionConverter.distribute(timetoSplit, interp, false);

				for (int i = 0; i < distribuiti.size(); i++)
				{
					DatiFamigliaPercorsoLocalita fermcurr = route.get(curIndexConst + i - 1);
					fermcurr.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = distribuiti.get(i);
				}

				// The next segment starts after the last arc merged.
				curIndexConst = lastIndexConst + 1;
			}

			datiFamigliaTreniDest.allungamentiPercentualiAdd = allungamentiPercentAdditivi;
		}

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// unlock
		if (lockWasAquiredHere)
			context.actionGroup.endGroup();

		return false;
	}

	@Override
	public boolean isAllungamentiPercentualiSupp(int idTrainFamily)
	{
		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);
		return datiFamigliaTreniDest.allungamentiPercentualiSupp;
	}

	@Override
	public boolean setAllungamentiPercentualiSupp(int idTrainFamily, boolean allungamentiPercentSupplementari) throws ErroreFamigliaNonValida
	{

		// Same return convention and checks as setAllungamentiPercentualiAdd, for supplementary
		// times.
		if (!context.isScenarioEditable())
			return true;

		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);

		if (datiFamigliaTreniDest == null)
			return false;

		if (datiFamigliaTreniDest.allungamentiCalcolati)
			return false;

		if (datiFamigliaTreniDest.allungamentiPercentualiSupp == allungamentiPercentSupplementari)
			return false;

		if (allungamentiPercentSupplementari && hasTempoPercorrenzaUlteriore(datiFamigliaTreniDest))
			return true;

		context.lockControl.checkFamilyAccess(idTrainFamily);

		// lock
		boolean lockWasAquiredHere = false;
		if (!context.actionGroup.isGroupOpen())
		{
			context.actionGroup.beginGroup();
			lockWasAquiredHere = true;
		}
		context.actionGroup.recordFamily(idTrainFamily);

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);
		if (allungamentiPercentSupplementari)
		{
			boolean errorTrovatoTminZero = false;
			for (DatiFamigliaPercorsoLocalita loc1 : route)
			{
				if (loc1.datiFamigliaPercorsoArco == null)
					continue;
				if (loc1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null
						|| loc1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo <= 0
						|| (loc1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null
						&& loc1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != 0))
					errorTrovatoTminZero = true;
			}

			if (errorTrovatoTminZero)
			{
				if (lockWasAquiredHere)
					context.actionGroup.cancelGroup();
				return true;
			}

			for (DatiFamigliaPercorsoLocalita loc2 : route)
			{

				if (loc2.datiFamigliaPercorsoArco == null)
					continue;
				if (loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null
						|| loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null)
					continue;
				loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = TravelTimeInterpolator.percentage(
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare,
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
				);
			}
			datiFamigliaTreniDest.allungamentiPercentualiSupp = allungamentiPercentSupplementari;
		}
		else
		{
			// Turning off converts each arc on its own with scaleFixedPoint over its own minimum
			// and length, without merging interpolated arcs.
			for (DatiFamigliaPercorsoLocalita loc2 : route)
			{

				if (loc2.datiFamigliaPercorsoArco == null)
					continue;
				if (loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null
						|| loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null)
					continue;
				loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = TravelTimeInterpolator.scaleFixedPoint(
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare,
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo,
						context.arcs.get(loc2.datiFamigliaPercorsoArco.idArco).lunghezza
				);
			}
			datiFamigliaTreniDest.allungamentiPercentualiSupp = allungamentiPercentSupplementari;
		}
		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// unlock
		if (lockWasAquiredHere)
			context.actionGroup.endGroup();

		return false;
	}

	/**
	 * True when any arc of the family's route has a non-zero further running time.
	 */
	private boolean hasTempoPercorrenzaUlteriore(DatiFamigliaTreni datiFamigliaTreni)
	{
		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(datiFamigliaTreni.idFamiglia);
		for (DatiFamigliaPercorsoLocalita loc1 : route)
		{
			if (loc1.datiFamigliaPercorsoArco == null)
				continue;
			if (loc1.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != null
					&& loc1.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != 0)
				return true;
		}
		return false;
	}

  /**
   * Keeps a stop's dwell parts and its times consistent. With hiddenLocality true the times stay
   * and the parts are recomputed; with false the parts stay and the departure and every later time
   * move. It returns false on every path, and a non-stop pass just has its dwell fields cleared.
   */
  private boolean adjustDwellTimes(int familyID, int posizione, boolean hiddenLocality)
  {
    boolean retVal = false;

    DatiFamigliaTreni datiFamiglia = this.context.trainFamilies.get(Integer.valueOf(familyID));
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    DatiFamigliaPercorsoLocalita trenoLocalita = datiPercorso.get(posizione - 1);
    if (trenoLocalita.tipoPassaggio.isFermata())
    {
      int diff;
      if (hiddenLocality)
      {
          // Without mandatory allowances, a stop missing additional or supplementary dwell is left
          // as it is.
          if (!datiFamiglia.allungamentiObbigatori && ((trenoLocalita.tempoDiSostaAddizionale == null) || (trenoLocalita.tempoDiSostaSupplementare == null)))
            return retVal;
          // A service stop puts its whole dwell into supplementary time.
          if (trenoLocalita.tipoPassaggio.isFermataServizio())
          {
            trenoLocalita.tempoDiSostaMinimo = Integer.valueOf(0);
            trenoLocalita.tempoDiSostaAddizionale = Integer.valueOf(0);
            diff = trenoLocalita.oraPartenza.intValue() - trenoLocalita.oraArrivo.intValue();
            trenoLocalita.tempoDiSostaSupplementare = Integer.valueOf(diff);

            return retVal; } else {
          if (trenoLocalita.tempoDiSostaMinimo == null)
            trenoLocalita.tempoDiSostaMinimo= Integer.valueOf(0);
          if (trenoLocalita.tempoDiSostaAddizionale == null)
            trenoLocalita.tempoDiSostaAddizionale = Integer.valueOf(0);
          if (trenoLocalita.tempoDiSostaSupplementare == null)
            trenoLocalita.tempoDiSostaSupplementare = Integer.valueOf(0);
          // split the dwell time beyond the minimum into additional and supplementary parts
          diff = trenoLocalita.oraPartenza.intValue() - trenoLocalita.oraArrivo.intValue() - trenoLocalita.tempoDiSostaMinimo.intValue();
          int addDiff = trenoLocalita.tempoDiSostaAddizionale.intValue();
          int supDiff;
          // Dwell beyond the minimum fills additional up to its current value and the rest is
          // supplementary. Dwell 180, minimum 60, additional 90 gives additional 90 and
          // supplementary 30; dwell 100 gives 40 and 0; dwell 30 gives 0 and -30.
          if (diff >= 0)
          {
            if (diff > addDiff)
            {
              supDiff = diff - addDiff;
            }
            else
            {
              supDiff = 0;
              addDiff = diff;
            }
          }
          else
          {
            addDiff = 0;
            supDiff = diff;
          }
          trenoLocalita.tempoDiSostaAddizionale = Integer.valueOf(addDiff);
          trenoLocalita.tempoDiSostaSupplementare = Integer.valueOf(supDiff);
        }

      }
      else
      {
        // Moving times needs all three parts set.
        if ((trenoLocalita.tempoDiSostaMinimo == null) || (trenoLocalita.tempoDiSostaAddizionale == null) || (trenoLocalita.tempoDiSostaSupplementare == null)) {
          return retVal;
        }

        // A service stop keeps the sum of its parts, all as supplementary time.
        diff = trenoLocalita.tempoDiSostaMinimo.intValue() + trenoLocalita.tempoDiSostaAddizionale.intValue() + trenoLocalita.tempoDiSostaSupplementare.intValue();
        if (trenoLocalita.tipoPassaggio.isFermataServizio())
        {
          trenoLocalita.tempoDiSostaMinimo = Integer.valueOf(0);
          trenoLocalita.tempoDiSostaAddizionale = Integer.valueOf(0);
          trenoLocalita.tempoDiSostaSupplementare = Integer.valueOf(diff);
        }

        // move the departure and every following time so that the dwell matches the stored parts
        int timeDiff = trenoLocalita.oraPartenza.intValue() - trenoLocalita.oraArrivo.intValue() - diff;
        // With parts adding to 90 and a current dwell of 120, timeDiff is 30: the departure and
        // every later time move 30 seconds earlier.
        trenoLocalita.oraPartenza = Integer.valueOf(trenoLocalita.oraPartenza.intValue() - timeDiff);
        for (int x = posizione; x < datiPercorso.size(); x++)
        {
          DatiFamigliaPercorsoLocalita otherTrenoLocalita = datiPercorso.get(x);
          if (otherTrenoLocalita.oraArrivo != null)
            otherTrenoLocalita.oraArrivo = Integer.valueOf(otherTrenoLocalita.oraArrivo.intValue() - timeDiff);
          if (otherTrenoLocalita.oraPartenza != null)
            otherTrenoLocalita.oraPartenza = Integer.valueOf(otherTrenoLocalita.oraPartenza.intValue() - timeDiff);
        }
      }
    }
    else
    {
      trenoLocalita.tempoDiSostaMinimo = null;
      trenoLocalita.tempoDiSostaMassimo = null;
      trenoLocalita.tempoDiSostaAddizionale = null;
      trenoLocalita.tempoDiSostaSupplementare = null;
    }

    return retVal;
  }

  /**
   * Sums the running-time parts of an arc, converting percentage parts to seconds over the given
   * minimum and length; returns null when any part is missing. With fixed parts 300, 20, 40 and 10
   * the total is 370.
   */
  private Integer computeTotalTime(int familyID, int lunghezzaPercorso, Integer tempoMinimo, Integer tempoAddizionale, Integer tempoSupplementare, Integer tempoUlteriore)
  {
    Integer retVal = null;
    if ((tempoMinimo != null) && (tempoAddizionale != null) && (tempoSupplementare != null) && (tempoUlteriore != null))
    {
      int time = tempoMinimo.intValue();
      if (isAllungamentiPercentualiAdd(familyID))
        time += TravelTimeInterpolator.scaleFixedPoint(tempoAddizionale.intValue(), tempoMinimo.intValue(), lunghezzaPercorso);
      else
        time += tempoAddizionale.intValue();
      if (isAllungamentiPercentualiSupp(familyID))
        time += TravelTimeInterpolator.scaleFixedPoint(tempoSupplementare.intValue(), tempoMinimo.intValue(), lunghezzaPercorso);
      else
        time += tempoSupplementare.intValue();
      time += tempoUlteriore.intValue();
      retVal = Integer.valueOf(time);
    }
    return retVal;
  }

  /**
   * For each given pass, merges the following interpolated arcs into its arc and then either fits
   * the allowances to the existing times, with hiddenLocality true, or moves the later times to
   * match the allowances. The route is then passed to
   * TravelTimeInterpolator.interpolateFamilyRoute. A pass without an arc returns true at once,
   * skipping that final step.
   */
  private boolean interpolateTravelTimes(int familyID, Collection<Integer> posizioni, boolean hiddenLocality)
  {
    boolean retVal = false;
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    for (Integer posizioneValue : posizioni) { int posizione = posizioneValue.intValue();

      DatiFamigliaTreni datiFamiglia = this.context.trainFamilies.get(Integer.valueOf(familyID));
      DatiFamigliaPercorsoLocalita trenoLocalita = datiPercorso.get(posizione - 1);
      if (trenoLocalita.datiFamigliaPercorsoArco == null) {
        return true;
      }if (datiFamiglia.allungamentiObbigatori)
      {
        // With mandatory allowances every missing part is filled with 0 before the checks below.
        if (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = Integer.valueOf(0);
        if (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(0);
        if (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(0);
        if (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = Integer.valueOf(0);
      }

      // Only complete arcs of non-interpolated stops are processed; percentage parts count as 0 in
      // the sums.
      if ((trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != null) && (!trenoLocalita.orarioInterpolato))
      {
        int tempoMinimo = trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue();
        int tempoAddizionale = datiFamiglia.allungamentiPercentualiAdd ? 0 : trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue();
        int tempoSupplementare = datiFamiglia.allungamentiPercentualiSupp ? 0 : trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue();
        int tempoUlteriore = trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore.intValue();
        DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita = datiPercorso.get(posizione);
        int departureTimeIndex = posizione;
        int oraPartenza = trenoLocalita.oraPartenza.intValue();
        int oraArrivo = datiFamigliaPercorsoLocalita.oraArrivo.intValue();
        int lunghezzaPercorso = this.context.getStationEditor().getArchi().get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza;

        // the arcs of the following interpolated localities are merged into this one
        while (datiFamigliaPercorsoLocalita.orarioInterpolato) {
          tempoMinimo += (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null ? 0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue());
          if (!datiFamiglia.allungamentiPercentualiAdd)
            tempoAddizionale += (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ? 0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue());
          if (!datiFamiglia.allungamentiPercentualiSupp)
            tempoSupplementare += (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue());
          tempoUlteriore += (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null ? 0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore.intValue());

          lunghezzaPercorso += this.context.getStationEditor().getArchi().get(Integer.valueOf(datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza;

          // Merged arcs keep zero times; their share now lives in the first arc of the segment.
          datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = Integer.valueOf(0);
          datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(0);
          datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(0);
          datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = Integer.valueOf(0);
          departureTimeIndex++;
          datiFamigliaPercorsoLocalita = datiPercorso.get(departureTimeIndex);
          oraArrivo = datiFamigliaPercorsoLocalita.oraArrivo.intValue();
        }

        trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = Integer.valueOf(tempoMinimo);
        if (!datiFamiglia.allungamentiPercentualiAdd)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(tempoAddizionale);
        if (!datiFamiglia.allungamentiPercentualiSupp)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(tempoSupplementare);
        trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = Integer.valueOf(tempoUlteriore);
        if (hiddenLocality) {
          // fit the allowances to the times already in the schedule
          int tempoMassimo = oraArrivo - oraPartenza - tempoMinimo;
          int scaledas = tempoAddizionale;
          if (isAllungamentiPercentualiAdd(familyID))
            scaledas = TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);

          int scaledsup = tempoSupplementare;
          if (isAllungamentiPercentualiSupp(familyID))
            scaledsup = TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);

          int addDiff = 0;
          int remDiff = 0;
          // The time above the minimum is split: with calculated allowances the supplementary part
          // takes what remains after additional and further; with percentage supplementary the
          // additional part takes the rest; otherwise the additional keeps its value and
          // supplementary takes the rest. Departure 0, arrival 600, minimum 480, additional 60 and
          // no further time give supplementary 60.
          if (datiFamiglia.allungamentiCalcolati) {
            remDiff = tempoMassimo - scaledas - tempoUlteriore;
          } else {
            if (datiFamiglia.allungamentiPercentualiSupp)
            {
              remDiff = scaledsup;
              addDiff = tempoMassimo - scaledsup - tempoUlteriore;
            } else {
              remDiff = tempoMassimo - scaledas - tempoUlteriore;
              addDiff = scaledas;
            }

            // A percentage additional value is stepped down while its scaled time is above the
            // target and up while below, stopping when its last two digits reach 00 or 99.
            if (isAllungamentiPercentualiAdd(familyID)) {
              // step the percentage until the scaled time reaches the target
              while ((addDiff < scaledas) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() % 100 > 0)) {
                trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() - 1);
                scaledas = TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
              }

              while ((addDiff > scaledas) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() % 100 < 99)) {
                trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() + 1);
                scaledas = TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
              }

            }
            else
            {
              trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(addDiff); }
          }
          // The percentage supplementary value is stepped the same way toward remDiff; a fixed one
          // takes remDiff directly.
          if (isAllungamentiPercentualiSupp(familyID))
          {
            int currentSup = TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
            while ((remDiff > currentSup) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() % 100 > 0)) {
              trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() - 1);
              currentSup = TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
            }
            while ((remDiff < currentSup) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() % 100 < 99)) {
              trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() + 1);
              currentSup = TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
            }

          }
          else
          {
            trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(remDiff);
          }
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = Integer.valueOf(tempoUlteriore);
        } else {
          // move the following times so that they match the allowances
          int tempoPercorrenza = datiFamigliaPercorsoLocalita.oraArrivo.intValue() - trenoLocalita.oraPartenza.intValue();
          int scaledas = isAllungamentiPercentualiAdd(familyID) ? TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(), tempoMinimo, lunghezzaPercorso) : tempoAddizionale;

          int scaledsup = isAllungamentiPercentualiSupp(familyID) ? TravelTimeInterpolator.scaleFixedPoint(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, lunghezzaPercorso) : tempoSupplementare;

          // If the scheduled time differs from the allowances, every time from the next stop on
          // moves by the difference: 600 scheduled against 570 of allowances moves them 30 seconds
          // earlier.
          int dhlDiff = tempoPercorrenza - (tempoMinimo + scaledas + scaledsup + tempoUlteriore);
          if (dhlDiff != 0)
          {
            for (departureTimeIndex = posizione; departureTimeIndex < datiPercorso.size(); departureTimeIndex++) {
              DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita1 = datiPercorso.get(departureTimeIndex);
              if (datiFamigliaPercorsoLocalita1.oraArrivo != null)
                datiFamigliaPercorsoLocalita1.oraArrivo = Integer.valueOf(datiFamigliaPercorsoLocalita1.oraArrivo.intValue() - dhlDiff);
              if (datiFamigliaPercorsoLocalita1.oraPartenza != null)
                datiFamigliaPercorsoLocalita1.oraPartenza = Integer.valueOf(datiFamigliaPercorsoLocalita1.oraPartenza.intValue() - dhlDiff);
            }
          }
        }
      }
    }

    TravelTimeInterpolator.interpolateFamilyRoute(this.context, datiPercorso, true, isAllungamentiCalcolati(familyID), isAllungamentiPercentualiAdd(familyID), isAllungamentiPercentualiSupp(familyID));

    return retVal; }

  /**
   * Estimates the departure before a pass: the departure of the nearest earlier non-interpolated
   * stop plus one second per pass in between. For pass 5 with stop 4 interpolated and stop 3
   * leaving at 1000, the estimate is 1002. Returns null for pass 1 or a pass beyond the route.
   */
  private Integer estimateDeparture(int familyID, int posizione)
  {
    Integer retVal = null;
    List<DatiFamigliaPercorsoLocalita> schedule = this.context.getFamilyEditor().getFamilyRoutes(familyID);
    if (schedule.size() < posizione)
      return retVal;
    // last locality before the given one whose time is not interpolated
    Integer posRif = null;
    for (int y = posizione - 1; y >= 1; y--) {
      if (!schedule.get(y - 1).orarioInterpolato) {
        posRif = Integer.valueOf(y);
        break;
      }
    }
    if (posRif != null)
    {
      int timeDiff = schedule.get(posRif.intValue() - 1).oraPartenza.intValue();
      timeDiff += posizione - posRif.intValue();
      retVal = Integer.valueOf(timeDiff);
    }
    return retVal;
  }

  @Override
  public void setArrivalTime(int familyID, int step, int time, boolean movebyRotation) throws ErroreFamigliaNonValida
  {
    // movebyRotation moves the whole stop sequence in time; otherwise only this stop's arrival
    // changes and the allowances around it absorb the change.
    if (!this.context.isScenarioEditable())
      return;
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    if (datiPercorso == null)
      return;
    // A departure pass has no arrival, and interpolated times cannot be set.
    if ((step < 1) || (step > datiPercorso.size()))
      return;
    DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita = datiPercorso.get(step - 1);
    if (datiFamigliaPercorsoLocalita.tipoPassaggio.isPartenza())
      return;
    if (datiFamigliaPercorsoLocalita.orarioInterpolato)
      return;
    this.context.lockControl.checkFamilyAccess(familyID);
    boolean contextLocked = this.context.actionGroup.isGroupOpen();
    if (!contextLocked)
      this.context.actionGroup.beginGroup();
    this.context.actionGroup.recordFamily(familyID);
    if (movebyRotation)
    {
      boolean symmetricPart1 = false;
      boolean symmetricPart2 = false;

      DatiFamigliaTreni datiFamiglia = this.context.trainFamilies.get(Integer.valueOf(familyID));
      // Symmetry points before the pass and at or after it decide the direction; points on both
      // sides block the change and the group is closed with nothing changed.
      for (Integer progressiva : datiFamiglia.progressiveSimmetria) { int p = progressiva.intValue();
        if (p < step)
          symmetricPart1 = true;
        if (p >= step)
          symmetricPart2 = true;
      }
      if ((symmetricPart1) && 
        (symmetricPart2)) {
        if (!contextLocked)
          this.context.actionGroup.endGroup();
        return;
      }if ((!symmetricPart1) && (!symmetricPart2))
        symmetricPart2 = false;

      // A new time earlier than the estimated preceding departure is taken as the next day, so
      // 86400 is added to the difference.
      int timeDiff = time - datiFamigliaPercorsoLocalita.oraArrivo.intValue();
      Integer dep = estimateDeparture(familyID, step);
      // a time before the previous departure belongs to the next day
      if ((dep != null) && (time < dep.intValue()))
        timeDiff += 86400;
      shiftTimes(datiFamiglia, datiPercorso, step, symmetricPart2, timeDiff);
    }
    else
    {
      // For a stop, shiftDepartureTime is first called with the current dwell, then the arrival is
      // set through updateTimesAround.
      if (datiFamigliaPercorsoLocalita.tipoPassaggio.isFermata()) {
        int sosta = datiFamigliaPercorsoLocalita.oraPartenza.intValue() - datiFamigliaPercorsoLocalita.oraArrivo.intValue();
        shiftDepartureTime(familyID, step, sosta);
        updateTimesAround(familyID, step, time, true);
      } else {
        updateTimesAround(familyID, step, time, true);
      }
    }
    this.context.editedServiceIds.add(familyID);
    this.context.selectedServiceIds.add(familyID);

    normalizeRoute(familyID, datiPercorso);
    this.context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(familyID));

    if (!contextLocked)
      this.context.actionGroup.endGroup();
  }

  @Override
  public void cancellaOrario(int familyID, int step, boolean arrivo) throws ErroreFamigliaNonValida
  {
    if (!this.context.isScenarioEditable())
      return;
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    if ((datiPercorso == null) || (step < 1) || (step > datiPercorso.size()))
      return;
    DatiFamigliaPercorsoLocalita stop = datiPercorso.get(step - 1);
    // Nothing is cleared on an interpolated stop or an unset time. normalizeRoute then fills the
    // gap: a cleared arrival becomes the previous departure plus one second, a cleared departure
    // equals the arrival.
    if (stop.orarioInterpolato || (arrivo ? stop.oraArrivo : stop.oraPartenza) == null)
      return;
    this.context.lockControl.checkFamilyAccess(familyID);
    boolean contextLocked = this.context.actionGroup.isGroupOpen();
    if (!contextLocked)
      this.context.actionGroup.beginGroup();
    this.context.actionGroup.recordFamily(familyID);
    if (arrivo)
      stop.oraArrivo = null;
    else
      stop.oraPartenza = null;
    this.context.editedServiceIds.add(familyID);
    this.context.selectedServiceIds.add(familyID);
    normalizeRoute(familyID, datiPercorso);
    this.context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(familyID));
    if (!contextLocked)
      this.context.actionGroup.endGroup();
  }

  @Override
  public void setDepartureTime(int familyID, int step, int time, boolean movebyRotation) throws ErroreFamigliaNonValida
  {
    if (!this.context.isScenarioEditable())
      return;
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    if (datiPercorso == null)
      return;
    if ((step < 1) || (step > datiPercorso.size()))
      return;
    DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita = datiPercorso.get(step - 1);
    // An arrival pass has no departure.
    if (datiFamigliaPercorsoLocalita.tipoPassaggio.isArrivo())
      return;
    if (datiFamigliaPercorsoLocalita.orarioInterpolato)
      return;
    this.context.lockControl.checkFamilyAccess(familyID);
    boolean contextLocked = this.context.actionGroup.isGroupOpen();
    if (!contextLocked)
      this.context.actionGroup.beginGroup();
    this.context.actionGroup.recordFamily(familyID);
    if (movebyRotation)
    {
      boolean symmetricPart1 = false;
      boolean symmetricPart2 = false;

      DatiFamigliaTreni datiFamiglia = this.context.trainFamilies.get(Integer.valueOf(familyID));
      for (Integer progressiva : datiFamiglia.progressiveSimmetria) { int p = progressiva.intValue();
        if (p < step)
          symmetricPart1 = true;
        if (p >= step)
          symmetricPart2 = true;
      }
      if ((symmetricPart1) && (symmetricPart2)) {
        if (!contextLocked)
          this.context.actionGroup.endGroup();
        return;
      }
      if ((!symmetricPart1) && (!symmetricPart2)) {
        symmetricPart2 = false;
      }

      // The difference is checked with the arrival moved by it, against the estimated preceding
      // departure.
      int timeDiff = time - datiFamigliaPercorsoLocalita.oraPartenza.intValue();
      Integer dep = null;
      if (datiFamigliaPercorsoLocalita.oraArrivo != null) {
        dep = Integer.valueOf(movebyRotation ? datiFamigliaPercorsoLocalita.oraArrivo.intValue() + timeDiff : datiFamigliaPercorsoLocalita.oraArrivo.intValue());
      }
      Integer depRif = estimateDeparture(familyID, step);
      // a time before the previous departure belongs to the next day
      if ((depRif != null) && (dep.intValue() < depRif.intValue())) {
        timeDiff += 86400;
      }
      shiftTimes(datiFamiglia, datiPercorso, step, symmetricPart2, timeDiff);
    } else {
      // Without rotation, pass 1 is left unchanged. At a stop, updateTimesAround sets the
      // departure and shiftDepartureTime then sets the dwell to the new departure minus the
      // arrival; at a transit both times follow.
      if (step > 1)
      {
        if (datiFamigliaPercorsoLocalita.tipoPassaggio.isFermata()) {
          updateTimesAround(familyID, step, time, false);
          int sosta = time - datiFamigliaPercorsoLocalita.oraArrivo.intValue();
          shiftDepartureTime(familyID, step, sosta);
        } else {
          updateTimesAround(familyID, step, time, true);
        }
      }
    }
    this.context.editedServiceIds.add(familyID);
    this.context.selectedServiceIds.add(familyID);

    normalizeRoute(familyID, datiPercorso);
    this.context.trainCache.refreshTrainOrFamily(null, Integer.valueOf(familyID));

    if (!contextLocked)
      this.context.actionGroup.endGroup();
  }

    // Sets the arrival or departure time of a stop and redistributes the supplementary running time
    // over the interpolated arcs on either side of it, proportionally to their length.
    private void updateTimesAround(final int famigliaId, final int progressivo, final int ora, final boolean arrivo) {

        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        // Allowances are redistributed only when this stop's arc has additional, supplementary and
        // further times; the times themselves are set in all cases at the end.
        if(r.datiFamigliaPercorsoArco != null && r.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null && r.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare!=null
                && r.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != null) {
            int oraOld = arrivo ? r.oraArrivo : r.oraPartenza;
            int delta = ora - oraOld;

            // An arrival change, or any transit change, pushes delta onto the arcs before the
            // stop. The walk back collects arcs from the previous stop to the nearest
            // non-interpolated one, adds delta to their summed supplementary time and splits it by
            // length. For stop 4 with stop 3 interpolated and stop 2 not, the arcs of stops 2 and
            // 3 share it.
            if(r.tipoPassaggio.isTransito() || arrivo) {
                if(r.passaggio>1) {
                    int cadenzaDisponibile = 0;
                    List<Integer> lunghezze = new ArrayList<>();
                    int p;
                    for (p = r.passaggio - 1; p >= 1; p--) {
                        DatiFamigliaPercorsoLocalita ri = percorso.get(p - 1);
                        DatiArco arco = context.getStationEditor().getArchi().get(ri.datiFamigliaPercorsoArco.idArco);
                        lunghezze.add(arco.lunghezza);
                        cadenzaDisponibile += ri.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : ri.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
                        if(!ri.orarioInterpolato) {
                            break;
                        }
                    }
                    // The lengths were collected backwards and are reversed to line up with passes
                    // p up to this stop.
                    Collections.reverse(lunghezze);
                    cadenzaDisponibile += delta;
                    List<Integer> tempiPercorrenza = DistributionConverter.distribute(cadenzaDisponibile, lunghezze, false);
                    for (int i = p; i < r.passaggio; i++) {
                        percorso.get(i - 1).datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = tempiPercorrenza.get(i - p);
                    }
                }

            }
            // A departure change, or a transit change, takes delta from the arcs after the stop,
            // walking forward until it has included the arc of a non-interpolated stop.
            if(r.tipoPassaggio.isTransito() || !arrivo) {
                if(r.passaggio<percorso.size()) {
                    int cadenzaDisponibile = 0;
                    List<Integer> lunghezze = new ArrayList<>();
                    int p;
                    for (p = r.passaggio; p < percorso.size(); p++) {
                        DatiFamigliaPercorsoLocalita ri = percorso.get(p - 1);
                        DatiArco arco = context.getStationEditor().getArchi().get(ri.datiFamigliaPercorsoArco.idArco);
                        lunghezze.add(arco.lunghezza);
                        cadenzaDisponibile += ri.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : ri.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
                        if(!ri.orarioInterpolato) {
                            p++;
                            break;
                        }
                    }
                    cadenzaDisponibile -= delta;
                    List<Integer> tempiPercorrenza = DistributionConverter.distribute(cadenzaDisponibile, lunghezze, false);
                    for (int i = r.passaggio; i < p; i++) {
                        percorso.get(i - 1).datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = tempiPercorrenza.get(i - r.passaggio);
                    }
                }
            }
        }
        if(r.tipoPassaggio.isTransito() || arrivo) {
            r.oraArrivo = ora;
        }
        if(r.tipoPassaggio.isTransito() || !arrivo) {
            r.oraPartenza = ora;
        }
    }


    // Splits delta over the arcs of the last non-interpolated segment before the given stop,
    // returning (progressive, share) pairs.
    private List<Pair<Integer, Integer>> computeSegmentShifts(LinkedList<DatiFamigliaPercorsoLocalita> percorso,
                                                              int fine, int delta, boolean leftShift) {
        // Lengths are collected for passes 1 to fine - 1 and reset at each non-interpolated stop,
        // so only the last segment remains. With fine 5 and stops 1 and 3 not interpolated, the
        // segment starts at 3 and the pairs are for passes 3 and 4.
        List<Pair<Integer, Integer>> result = new ArrayList<>();
        int inizioSegmento = 1;
        List<Integer> lunghezze = new ArrayList<>();
        for (int i = 1; i < fine && i < percorso.size(); i++) {
            DatiFamigliaPercorsoLocalita r = percorso.get(i - 1);
            DatiArco arco = context.getStationEditor().getArchi().get(r.datiFamigliaPercorsoArco.idArco);
            if (!percorso.get(i - 1).orarioInterpolato) {
                inizioSegmento = i;
                lunghezze.clear();
            }
            lunghezze.add(arco.lunghezza);
        }
        List<Integer> tempiPercorrenza = DistributionConverter.distribute(delta, lunghezze, leftShift);
        for (int i = inizioSegmento; i < fine; i++) {
            result.add(new Pair<>(i, tempiPercorrenza.get(i - inizioSegmento)));
        }
        return result;
    }

    /**
     * avanti moves passes after inizio earlier by delta and the first departure later by delta.
     * Otherwise passes from inizio on move later, the symmetric first departure earlier, and
     * supplementary times and earlier stop times absorb the segment shares from
     * computeSegmentShifts. The symmetric first departure is wrapped into the day in both cases.
     */
    private void shiftTimes(final DatiFamigliaTreni famiglia, final LinkedList<DatiFamigliaPercorsoLocalita> percorso,
                            final int inizio, final boolean avanti, final int delta) throws ErroreFamigliaNonValida {


        List<Pair<Integer, Integer>> uncropLeft = null;
        List<Pair<Integer, Integer>> uncropRight = null;
        if (!avanti) {
            uncropLeft = computeSegmentShifts(percorso, inizio, delta, false);
            uncropRight = computeSegmentShifts(percorso, inizio, delta, true);
        }



        for (DatiFamigliaPercorsoLocalita r : percorso) {
            if (avanti) {
                if (r.passaggio > inizio) {
                    if (r.oraArrivo != null) {
                        r.oraArrivo -= delta;
                    }
                    if (r.oraPartenza != null) {
                        r.oraPartenza -= delta;
                    }
                } else {
                    // Stops whose times stay put are lock-checked instead.
                    context.lockControl.checkLocalityAccess(r.idLocalita);
                }
            } else {
                if (r.passaggio >= inizio) {
                    if (r.oraArrivo != null) {
                        r.oraArrivo += delta;
                    }
                    if (r.oraPartenza != null) {
                        r.oraPartenza += delta;
                    }
                } else {
                    context.lockControl.checkLocalityAccess(r.idLocalita);
                }
                // Arcs whose pass appears in the left shares gain that share as supplementary
                // time, when all their parts are set.
                Integer cadenzaAddizionale = null;
                for (Pair<Integer, Integer> extraTime : uncropLeft) {
                    if (Objects.equals(extraTime.getFirst(), r.passaggio)) {
                        cadenzaAddizionale = extraTime.getSecond();
                        break;
                    }
                }
                if (cadenzaAddizionale != null) {
                    if (r.datiFamigliaPercorsoArco != null && r.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null
                            && r.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null && r.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null) {
                        r.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare += cadenzaAddizionale;
                    }
                }
                // For passes 3 to inizio - 1, the stop at list index r.passaggio - 1 has both
                // times moved by the right share found for pass r.passaggio - 1.
                if (r.passaggio > 2 && r.passaggio < inizio) {
                    Integer cadenzaAddizioneleSuccessiva = null;
                    for (Pair<Integer, Integer> extraTime : uncropRight) {
                        if (Objects.equals(extraTime.getFirst(), r.passaggio - 1)) {
                            cadenzaAddizioneleSuccessiva = extraTime.getSecond();
                            break;
                        }
                    }

                    if (null != cadenzaAddizioneleSuccessiva) {
                        DatiFamigliaPercorsoLocalita precedente = percorso.get(r.passaggio - 1);
                        precedente.oraArrivo += cadenzaAddizioneleSuccessiva;
                        precedente.oraPartenza += cadenzaAddizioneleSuccessiva;
                    }
                }

            }
        }
        if (avanti) {
            famiglia.partenzaPrimoTreno += delta;
        } else {
            famiglia.partenzaPrimoTrenoSimmetrico -= delta;
        }
        while (famiglia.partenzaPrimoTrenoSimmetrico < 0) {
            famiglia.partenzaPrimoTrenoSimmetrico += 24 * 3600;
        }
    }



    @Override
    public void setStopTime(int famigliaId, int progressivo, int assi) throws ErroreFamigliaNonValida {
        if(!context.isScenarioEditable()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        // Passes 1 to size - 1 only: the last stop has no dwell to set. assi is the new dwell in
        // seconds.
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        if (r.orarioInterpolato) return;
        context.lockControl.checkFamilyAccess(famigliaId);

        boolean postponed = context.actionGroup.isGroupOpen();
        if(!postponed)context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(famigliaId);
        // A stop with neither time is left alone.
        if (r.oraPartenza != null || r.oraArrivo != null) {
            shiftDepartureTime(famigliaId, progressivo, assi);
        }
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refreshTrainOrFamily(null, famigliaId);
        if(!postponed)context.actionGroup.endGroup();
    }


    // Sets the dwell time at a stop by moving its departure and every later time, unless the
    // symmetry points lie on both sides of the stop.
    private boolean shiftDepartureTime(int famigliaId, int progressivo, int assi) throws ErroreFamigliaNonValida {
        // Returns true when it did nothing, for a stop with no times or symmetry points on both
        // sides; otherwise false. Arrival 1000, departure 1060 and a new dwell of 120 give delta
        // -60: the departure becomes 1120 and every later time moves 60 later.
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        context.lockControl.checkLocalityAccess(r.idLocalita);
        if (r.oraPartenza == null && r.oraArrivo == null) return true;
        // A missing time is copied from the other one so the dwell can be computed.
        if (r.oraPartenza == null) r.oraPartenza = r.oraArrivo;
        if (r.oraArrivo == null) r.oraArrivo = r.oraPartenza;
        int delta = r.oraPartenza - r.oraArrivo - assi;
        DatiFamigliaTreni famiglia = context.trainFamilies.get(famigliaId);
        boolean esistePrecedente = false;
        boolean esisteSuccessivo = false;
        for (int p : famiglia.progressiveSimmetria) {
            if (p < progressivo) esistePrecedente = true;
            if (p > progressivo) esisteSuccessivo = true;
        }
        if (esistePrecedente && esisteSuccessivo) return true;
        r.oraPartenza -= delta;
        for (int i = progressivo; i < percorso.size(); i++) {
            DatiFamigliaPercorsoLocalita successiva = percorso.get(i);
            context.lockControl.checkLocalityAccess(successiva.idLocalita);
            if (successiva.oraArrivo != null) {
                successiva.oraArrivo -= delta;
            }
            if (successiva.oraPartenza != null) {
                successiva.oraPartenza -= delta;
            }
        }
        // With symmetry points only after this pass the first departure absorbs delta; otherwise
        // the symmetric first departure does, modulo one day.
        if (!esistePrecedente && (esistePrecedente || esisteSuccessivo)) {
            famiglia.partenzaPrimoTreno = (famiglia.partenzaPrimoTreno + delta) % (3600 * 24);
        } else {
            famiglia.partenzaPrimoTrenoSimmetrico = (famiglia.partenzaPrimoTrenoSimmetrico + delta) % (3600 * 24);
        }
        // Dwell parts are re-split only when all three are set.
        DatiFamigliaPercorsoLocalita fermata = percorso.get(progressivo - 1);
        if (fermata.tempoDiSostaMinimo == null
                || fermata.tempoDiSostaAddizionale == null
                || fermata.tempoDiSostaSupplementare == null) {
            return false;
        }
        return adjustDwellTimes(famigliaId, progressivo, true);
    }



    @Override
    public void setMinimumStopTime(int famigliaId, int progressivo, Integer tempoDiSostaMinimo) throws ErroreFamigliaNonValida {
        if(!context.isScenarioEditable()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        context.lockControl.checkFamilyAccess(famigliaId);
        context.lockControl.checkLocalityAccess(r.idLocalita);
        boolean postponed = context.actionGroup.isGroupOpen();
        if(!postponed)context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(famigliaId);
        // The dwell grows by the change in the minimum before the new value is stored: raising it
        // from 60 to 90 on a 120-second dwell sets the dwell to 150. adjustDwellTimes with true
        // then re-splits against the new times.
        if(tempoDiSostaMinimo!=null && r.tempoDiSostaMinimo != null && r.tempoDiSostaAddizionale!=null && r.tempoDiSostaSupplementare!=null) {
            int delta = tempoDiSostaMinimo - r.tempoDiSostaMinimo;
            int sosta = r.oraPartenza - r.oraArrivo + delta;
            shiftDepartureTime(famigliaId, progressivo, sosta);
        }
        r.tempoDiSostaMinimo = tempoDiSostaMinimo;
        adjustDwellTimes(famigliaId, progressivo, true);
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refreshTrainOrFamily(null, famigliaId);
        if(!postponed)context.actionGroup.endGroup();
    }



    @Override
    public void setAdditionalStopTime(int famigliaId, int progressivo, Integer tempoDiSostaAddizionale) throws ErroreFamigliaNonValida {
        if(!context.isScenarioEditable()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        context.lockControl.checkFamilyAccess(famigliaId);
        context.lockControl.checkLocalityAccess(r.idLocalita);
        boolean postponed = context.actionGroup.isGroupOpen();
        if(!postponed)context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(famigliaId);
        // Same as setMinimumStopTime, with the additional part.
        if(tempoDiSostaAddizionale!=null && r.tempoDiSostaMinimo != null && r.tempoDiSostaAddizionale!=null && r.tempoDiSostaSupplementare != null) {
            int delta = tempoDiSostaAddizionale - r.tempoDiSostaAddizionale;
            int sosta = r.oraPartenza - r.oraArrivo + delta;
            shiftDepartureTime(famigliaId, progressivo, sosta);
        }
        r.tempoDiSostaAddizionale = tempoDiSostaAddizionale;
        adjustDwellTimes(famigliaId, progressivo, true);
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refreshTrainOrFamily(null, famigliaId);
        if(!postponed)context.actionGroup.endGroup();
    }



    @Override
    public void setSupplementaryStopTime(int famigliaId, int progressivo, Integer tempoDiSostaSupplementare) throws ErroreFamigliaNonValida {
        if(!context.isScenarioEditable()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        context.lockControl.checkFamilyAccess(famigliaId);
        context.lockControl.checkLocalityAccess(r.idLocalita);
        boolean postponed = context.actionGroup.isGroupOpen();
        if(!postponed)context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(famigliaId);
        if(tempoDiSostaSupplementare!=null && r.tempoDiSostaMinimo != null && r.tempoDiSostaAddizionale!=null && r.tempoDiSostaSupplementare!=null) {
            int delta = tempoDiSostaSupplementare - r.tempoDiSostaSupplementare;
            int sosta = r.oraPartenza - r.oraArrivo + delta;
            shiftDepartureTime(famigliaId, progressivo, sosta);
        }
        r.tempoDiSostaSupplementare = tempoDiSostaSupplementare;
        // Here adjustDwellTimes runs with false, so the times move to match the stored parts
        // instead of the parts being recomputed.
        adjustDwellTimes(famigliaId, progressivo, false);
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refreshTrainOrFamily(null, famigliaId);
        if(!postponed)context.actionGroup.endGroup();
    }


    @Override
    public void setTempoOrario(int famigliaId, int progressivo, int tempoDisponibile) throws ErroreFamigliaNonValida {
        // Sets the running time from this stop to the next non-interpolated one to
        // tempoDisponibile, then fits that arc's allowances to it.
        if(!context.isScenarioEditable()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo > percorso.size()) return;
        context.lockControl.checkFamilyAccess(famigliaId);
        boolean postponed = context.actionGroup.isGroupOpen();
        if(!postponed)context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(famigliaId);
        shiftTimesAfter(famigliaId, progressivo, tempoDisponibile);
        interpolateTravelTimes(famigliaId, Collections.singleton(progressivo), true);
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refreshTrainOrFamily(null, famigliaId);
        if(!postponed)context.actionGroup.endGroup();
    }



    // Sets the running time from the given stop to the next non-interpolated one by moving
    // every later time, unless the symmetry points lie on both sides of the stop.
    private boolean shiftTimesAfter(int famigliaId, int progressivo, int oraTarget) throws ErroreFamigliaNonValida {
        // delta is the target minus the current running time to the next non-interpolated stop:
        // leaving at 1000, arriving at 1600 and a target of 660 give 60, moving that stop and
        // every later one 60 seconds later. Returns true when applied or when delta is 0, false
        // with symmetry points on both sides.
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        DatiFamigliaPercorsoLocalita c = percorso.get(progressivo);
        int i = progressivo;
        // Interpolated stops are skipped; i ends as the list index of the next non-interpolated
        // stop, whose pass number is i + 1, so the test passaggio > i includes that stop.
        while (c.orarioInterpolato) {
            i++;
            c = percorso.get(i);
        }
        boolean esistePrecedente = false;
        boolean esisteSuccessivo = false;
        DatiFamigliaTreni famiglia = context.trainFamilies.get(famigliaId);
        // A point at this pass counts as before it, unlike shiftDepartureTime where a point at the
        // pass itself counts on neither side.
        for (int p : famiglia.progressiveSimmetria) {
            if (p <= progressivo) esistePrecedente = true;
            if (p > progressivo) esisteSuccessivo = true;
        }
        int delta = oraTarget - c.oraArrivo + r.oraPartenza;
        if(delta == 0) {
            return true;
        }
        if (esisteSuccessivo && esistePrecedente) {
            return false;
        }
        for (DatiFamigliaPercorsoLocalita successiva : percorso) {
            if (successiva.passaggio > i) {
                if (successiva.oraArrivo != null) {
                    successiva.oraArrivo += delta;
                }
                if (successiva.oraPartenza != null) {
                    successiva.oraPartenza += delta;
                }
                // With symmetry points after the pass, the stops that stay put are lock-checked;
                // otherwise the moved stops are.
                if(!esisteSuccessivo) {
                    context.lockControl.checkLocalityAccess(successiva.idLocalita);
                }
            } else {
                if(esisteSuccessivo) {
                    context.lockControl.checkLocalityAccess(successiva.idLocalita);
                }
            }
        }
        // The first departure, or the symmetric one when no point lies after the pass, absorbs
        // -delta; only the symmetric value is wrapped into the day.
        if (esisteSuccessivo) {
            famiglia.partenzaPrimoTreno -= delta;
        } else {
            famiglia.partenzaPrimoTrenoSimmetrico -= delta;
        }
        while (famiglia.partenzaPrimoTrenoSimmetrico < 0) famiglia.partenzaPrimoTrenoSimmetrico += 24 * 3600;
        return true;
    }



    @Override
    public void setMinimumRunningTime(int idFamiglia, int progressivo, Integer valore) throws ErroreFamigliaNonValida {
        if(!context.isScenarioEditable()) return;
        // With mandatory allowances a minimum cannot be cleared. Passes 1 to size - 1 that are not
        // interpolated are accepted.
        if(context.trainFamilies.get(idFamiglia).allungamentiObbigatori && valore == null) {
            return;
        }
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        if (r.orarioInterpolato) return;
        context.lockControl.checkFamilyAccess(idFamiglia);
        boolean postponed = context.actionGroup.isGroupOpen();
        if(!postponed)context.actionGroup.beginGroup();
        context.actionGroup.recordFamily(idFamiglia);
        propagateMinimumTime(idFamiglia, progressivo, valore, percorso);
        context.editedServiceIds.add(idFamiglia);
        context.selectedServiceIds.add(idFamiglia);
        normalizeRoute(idFamiglia, percorso);
        resetFamilyRtcCalculation(idFamiglia);
        context.trainCache.refreshTrainOrFamily(null, idFamiglia);

        if(!postponed)context.actionGroup.endGroup();
    }

  private void propagateMinimumTime(
    Integer familyId, int stop, Integer tempoPercorrenzaMinimo,
    LinkedList<DatiFamigliaPercorsoLocalita> timetable)
    throws ErroreFamigliaNonValida {
    // Sets the minimum running time of the arc leaving pass stop, merging the following
    // interpolated arcs into it and moving later times to the new total. timetable is the live
    // route; afterwards the allowances drive the times and the stop's dwell is re-split.
    DatiFamigliaPercorsoLocalita fromStationData = timetable.get(stop - 1);
    if (fromStationData.orarioInterpolato) {
      return;
    }
    // Clearing: the merged arcs and this arc lose their minimum and no time moves.
    if (tempoPercorrenzaMinimo == null) {
      DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
      int i = stop;
      while (toStationData.orarioInterpolato) {
        toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = null;
        toStationData = timetable.get(++i);
      }
      if (fromStationData.datiFamigliaPercorsoArco == null) {
        return;
      }
      fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo =
        tempoPercorrenzaMinimo;
    } else {
      // Setting a minimum where none was: the merged arcs get 0 and no time moves.
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaMinimo == null) {
        DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
        int i = stop;
        while (toStationData.orarioInterpolato) {
          toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 0;
          toStationData = timetable.get(++i);
        }
      } else {
        // Replacing a minimum: the segment's parts are summed, merged minimum times set to 0, and
        // computeTotalTime gives the new running time with the new minimum.
        int sumMinimumTravelTimes =
          fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
        Integer sumSupplementaryTimesMax =
          fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
        Integer sumAdditionalTimesMax =
          fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
        Integer sumFurtherTimesMax =
          fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
        DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
        int i = stop;
        int arcDistancesSum =
          this.context.arcs.get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza;
        // fold the interpolated stations into this arc
        while (toStationData.orarioInterpolato) {
          sumMinimumTravelTimes +=
            toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
          if (!isAllungamentiPercentualiAdd(familyId)) {
            sumAdditionalTimesMax = addIfPresent(
              sumAdditionalTimesMax,
              toStationData.datiFamigliaPercorsoArco
                .tempoPercorrenzaAddizionale);
          }
          if (!isAllungamentiPercentualiSupp(familyId)) {
            sumSupplementaryTimesMax = addIfPresent(
              sumSupplementaryTimesMax,
              toStationData.datiFamigliaPercorsoArco
                .tempoPercorrenzaSupplementare);
          }
          sumFurtherTimesMax = addIfPresent(
            sumFurtherTimesMax,
            toStationData.datiFamigliaPercorsoArco
              .tempoPercorrenzaUlteriore);
          arcDistancesSum +=
            this.context.arcs.get(toStationData
              .datiFamigliaPercorsoArco.idArco).lunghezza;
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 0;
          toStationData = timetable.get(++i);
        }
        if (fromStationData.datiFamigliaPercorsoArco == null) {
          return;
        }
        Integer newMaxTravelTime =
          computeTotalTime(
            familyId.intValue(), arcDistancesSum, tempoPercorrenzaMinimo,
            sumAdditionalTimesMax, sumSupplementaryTimesMax,
            sumFurtherTimesMax);
        if (newMaxTravelTime != null) {
          shiftTimesAfter(familyId.intValue(), stop, newMaxTravelTime);
        } else {
          // Without a computed total, the current arc duration changes by the change in minimum.
          // Example: duration 600, old folded minimum 500, new minimum 450 gives 600 - 500 + 450 =
          // 550.
          shiftTimesAfter(
            familyId.intValue(), stop,
            toStationData.oraArrivo - fromStationData.oraPartenza
              - sumMinimumTravelTimes + tempoPercorrenzaMinimo);
        }
      }
      fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo =
        tempoPercorrenzaMinimo;
    }
    // interpolateTravelTimes with false moves times to match the allowances, then the stop's dwell
    // is re-split.
    interpolateTravelTimes(
      familyId.intValue(),
      Collections.singleton(Integer.valueOf(stop)), false);
    adjustDwellTimes(familyId.intValue(), stop, true);
  }

  /**
   * Null-propagating sum: 5 and 7 give 12, 5 and null give null, which later makes
   * computeTotalTime return null.
   */
  private Integer addIfPresent(Integer x, Integer y) {
    if (x == null || y == null) {
      return null;
    }
    return x.intValue() + y.intValue();
  }

  @Override
  public void setAdditionalRunningTime(
    int familyId, int stop, Integer tempoPercorrenzaAddizionale)
    throws ErroreFamigliaNonValida {
    // Sets the additional running time of the arc leaving pass stop and moves later times through
    // shiftTimesAfter; a refused shift cancels a group opened here and leaves the value unchanged.
    if (!this.context.isScenarioEditable()) {
      return;
    }
    DatiFamigliaTreni compositionData =
      this.context.trainFamilies.get(familyId);
    if (compositionData.allungamentiObbigatori
      && tempoPercorrenzaAddizionale == null) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    // Passes 1 to size - 1; an interpolated pass or one without arc is ignored.
    if (stop < 1 || stop >= timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita fromStationData = timetable.get(stop - 1);
    if (fromStationData.orarioInterpolato) {
      return;
    }
    if (fromStationData.datiFamigliaPercorsoArco == null) {
      return;
    }
    boolean locked = this.context.actionGroup.isGroupOpen();
    if (!locked) {
      this.context.actionGroup.beginGroup();
    }
    this.context.actionGroup.recordFamily(familyId);
    boolean ok = true;
    DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
    if (tempoPercorrenzaAddizionale == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaMinimo == null || fromStationData.datiFamigliaPercorsoArco
      .tempoPercorrenzaSupplementare == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaUlteriore == null) {
      // value cleared or arc times incomplete: no shift
    } else if (isAllungamentiPercentualiAdd(familyId)) {
      // In percentage mode the segment's minimum times are summed and the scaled values computed
      // over that sum and this arc's length.
      int sumMinimumTravelTimes =
        fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
      int i = stop;
      toStationData = timetable.get(i);
      while (toStationData.orarioInterpolato) {
        sumMinimumTravelTimes +=
          toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
        toStationData = timetable.get(++i);
      }
      // Without a previous value, the new running time is the summed minimum plus the scaled new
      // additional time and the scaled supplementary time.
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaAddizionale == null) {
        ok =
          shiftTimesAfter(
            familyId, stop,
            sumMinimumTravelTimes +
              TravelTimeInterpolator.scaleFixedPoint(
                tempoPercorrenzaAddizionale
                  .intValue(), sumMinimumTravelTimes,
                this.context
                  .arcs
                  .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza)
                + TravelTimeInterpolator.scaleFixedPoint(
                fromStationData
                  .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
                  .intValue(), sumMinimumTravelTimes,
                this.context
                  .arcs
                  .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza));
      } else {
        // shift by the change of the scaled additional time
        int fixedAdditionalTravelTimeContinuation =
          TravelTimeInterpolator.scaleFixedPoint(
            fromStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
              .intValue(), sumMinimumTravelTimes,
            this.context
              .arcs
              .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza);
        // With a previous value, the current running time changes by the difference of the scaled
        // new and old values.
        int newFixedAdditionalTravelTimeContinuation =
          TravelTimeInterpolator.scaleFixedPoint(
            tempoPercorrenzaAddizionale.intValue(),
            sumMinimumTravelTimes,
            this.context
              .arcs
              .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza)
            - fixedAdditionalTravelTimeContinuation;
        ok =
          shiftTimesAfter(
            familyId, stop,
            toStationData.oraArrivo
              - fromStationData.oraPartenza
              + newFixedAdditionalTravelTimeContinuation);
      }
    } else {
      // In fixed mode the additional times of the following interpolated arcs are folded into the
      // running total and set to 0.
      int i = stop;
      int toSetFixedAdditionalTravelTime =
        fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ?
          0 : fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
          .intValue();
      while (toStationData.orarioInterpolato) {
        if (tempoPercorrenzaAddizionale == null) {
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = null;
        } else {
          toSetFixedAdditionalTravelTime +=
            toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ?
              0 : toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
              .intValue();
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
        }
        toStationData = timetable.get(++i);
      }
      // Without a previous value, the target is the new additional time plus this arc's minimum,
      // supplementary and further times and those of the merged arcs.
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaAddizionale == null) {
        int newFixedAdditionalTravelTime =
          tempoPercorrenzaAddizionale.intValue()
            + (fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
            + fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
            + fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
        i = stop;
        toStationData = timetable.get(i);
        while (toStationData.orarioInterpolato) {
          newFixedAdditionalTravelTime +=
            toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
              + toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
              + fromStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
          toStationData = timetable.get(++i);
        }
        ok =
          shiftTimesAfter(
            familyId, stop, newFixedAdditionalTravelTime);
      } else {
        // reduce the previous total to within one day
        while (toSetFixedAdditionalTravelTime >= 86400) {
          toSetFixedAdditionalTravelTime -= 86400;
        }
        // With a previous value, the running time changes by the difference and is at least 1
        // second: duration 600, old 60 and new 90 give 630.
        int newFixedAdditionalTravelTime =
          tempoPercorrenzaAddizionale
            .intValue() - toSetFixedAdditionalTravelTime;
        ok =
          shiftTimesAfter(
            familyId, stop,
            Math.max(
              1, toStationData.oraArrivo - fromStationData.oraPartenza
                + newFixedAdditionalTravelTime));
      }
    }
    // On success the value is stored, the allowances fitted to the new times, the dwell re-split
    // and the route normalized.
    if (ok) {
      fromStationData
        .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale =
        tempoPercorrenzaAddizionale;
      interpolateTravelTimes(
        familyId,
        Collections.<Integer>singleton(Integer.valueOf(stop)), true);
      adjustDwellTimes(familyId, stop, true);
      this.context.editedServiceIds.add(Integer.valueOf(familyId));
      this.context.selectedServiceIds.add(Integer.valueOf(familyId));
      normalizeRoute(familyId, timetable);
      this.context.trainCache.refreshTrainOrFamily(
        null, Integer.valueOf(familyId));
      if (!locked) {
        this.context.actionGroup.endGroup();
      }
    } else if (!locked) {
      this.context.actionGroup.cancelGroup();
    }
  }

  /**
   * Same flow as setAdditionalRunningTime, with the supplementary time and electric families in place
   * of the additional time and reversible families.
   */
  @Override
  public void setSupplementaryRunningTime(
    int familyId, int stop, Integer tempoPercorrenzaSupplementare)
    throws ErroreFamigliaNonValida {
    if (!this.context.isScenarioEditable()) {
      return;
    }
    DatiFamigliaTreni compositionData =
      this.context.trainFamilies.get(familyId);
    if (compositionData.allungamentiObbigatori
      && tempoPercorrenzaSupplementare == null) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    // The pass may equal the route size, but the last stop has no arc and returns below.
    if (stop < 1 || stop > timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita fromStationData = timetable.get(stop - 1);
    if (fromStationData.orarioInterpolato) {
      return;
    }
    if (fromStationData.datiFamigliaPercorsoArco == null) {
      return;
    }
    boolean locked = this.context.actionGroup.isGroupOpen();
    if (!locked) {
      this.context.actionGroup.beginGroup();
    }
    this.context.actionGroup.recordFamily(familyId);
    DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
    boolean ok = true;
    if (tempoPercorrenzaSupplementare == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaMinimo == null || fromStationData.datiFamigliaPercorsoArco
      .tempoPercorrenzaAddizionale == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaUlteriore == null) {
      // value cleared or arc times incomplete: no shift
    } else if (isAllungamentiPercentualiSupp(familyId)) {
      // Percentage mode mirrors the additional case with the roles of additional and supplementary
      // swapped.
      int sumMinimumTravelTimes =
        fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
      int i = stop;
      toStationData = timetable.get(i);
      while (toStationData.orarioInterpolato) {
        sumMinimumTravelTimes +=
          toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
        toStationData = timetable.get(++i);
      }
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaSupplementare == null) {
        ok =
          shiftTimesAfter(
            familyId, stop,
            sumMinimumTravelTimes +
              TravelTimeInterpolator.scaleFixedPoint(
                tempoPercorrenzaSupplementare
                  .intValue(), sumMinimumTravelTimes,
                this.context
                  .arcs
                  .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza)
                + TravelTimeInterpolator.scaleFixedPoint(
                fromStationData
                  .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
                  .intValue(), sumMinimumTravelTimes,
                this.context
                  .arcs
                  .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza));
      } else {
        // shift by the change of the scaled supplementary time
        int fixedSupplementaryTravelTimeContinuation =
          TravelTimeInterpolator
            .scaleFixedPoint(
              fromStationData.datiFamigliaPercorsoArco
                .tempoPercorrenzaSupplementare
                .intValue(), sumMinimumTravelTimes,
              this.context
                .arcs
                .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza);
        int newFixedSupplementaryTravelTimeContinuation =
          TravelTimeInterpolator
            .scaleFixedPoint(
              tempoPercorrenzaSupplementare
                .intValue(), sumMinimumTravelTimes,
              this.context
                .arcs
                .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza)
            - fixedSupplementaryTravelTimeContinuation;
        ok =
          shiftTimesAfter(
            familyId, stop,
            toStationData
              .oraArrivo
              - fromStationData
              .oraPartenza
              + newFixedSupplementaryTravelTimeContinuation);
      }
    } else {
      // Fixed mode folds the following interpolated supplementary times into the total in the same
      // way.
      int i = stop;
      int toSetFixedSupplementaryTravelTime =
        fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ?
          0 : fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
          .intValue();
      while (toStationData.orarioInterpolato) {
        if (tempoPercorrenzaSupplementare == null) {
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = null;
        } else {
          toSetFixedSupplementaryTravelTime +=
            toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 :
              toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
                .intValue();
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = 0;
        }
        toStationData = timetable.get(++i);
      }
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaSupplementare == null) {
        int newFixedSupplementaryTravelTime =
          tempoPercorrenzaSupplementare
            .intValue()
            + (fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
            + fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
            + fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
        i = stop;
        toStationData = timetable.get(i);
        while (toStationData.orarioInterpolato) {
          newFixedSupplementaryTravelTime +=
            toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
              + toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
              + fromStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
          toStationData = timetable.get(++i);
        }
        ok =
          shiftTimesAfter(
            familyId, stop, newFixedSupplementaryTravelTime);
      } else {
        // reduce the previous total to within one day
        while (toSetFixedSupplementaryTravelTime >= 86400) {
          toSetFixedSupplementaryTravelTime -= 86400;
        }
        // Duration 600, old supplementary 30 and new 90 give a target of 660.
        int newFixedSupplementaryTravelTime =
          tempoPercorrenzaSupplementare
            .intValue() - toSetFixedSupplementaryTravelTime;
        ok =
          shiftTimesAfter(
            familyId, stop,
            Math.max(
              1, toStationData.oraArrivo - fromStationData.oraPartenza
                + newFixedSupplementaryTravelTime));
      }
    }
    // Success and refusal are handled as in setAdditionalRunningTime.
    if (ok) {
      fromStationData
        .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare =
        tempoPercorrenzaSupplementare;
      interpolateTravelTimes(
        familyId,
        Collections.<Integer>singleton(Integer.valueOf(stop)), true);
      adjustDwellTimes(familyId, stop, true);
      this.context.editedServiceIds.add(Integer.valueOf(familyId));
      this.context.selectedServiceIds.add(Integer.valueOf(familyId));
      normalizeRoute(familyId, timetable);
      this.context.trainCache.refreshTrainOrFamily(
        null, Integer.valueOf(familyId));
      if (!locked) {
        this.context.actionGroup.endGroup();
      }
    } else if (!locked) {
      this.context.actionGroup.cancelGroup();
    }
  }

  @Override
  public void setFurtherRunningTime(
    int familyId, int stop, Integer tempoPercorrenzaUlteriore)
    throws ErroreFamigliaNonValida {
    // Sets the further running time of the arc leaving pass stop, in fixed mode only.
    if (!this.context.isScenarioEditable()) {
      return;
    }
    DatiFamigliaTreni compositionData =
      this.context.trainFamilies.get(familyId);
    if (compositionData.allungamentiObbigatori
      && tempoPercorrenzaUlteriore == null) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    if (stop < 1 || stop > timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita fromStationData = timetable.get(stop - 1);
    if (fromStationData.orarioInterpolato) {
      return;
    }
    if (fromStationData.datiFamigliaPercorsoArco == null) {
      return;
    }
    if (compositionData.allungamentiPercentualiAdd
      || compositionData.allungamentiPercentualiSupp) {
      return;
    }// not applied when lengthenings are percentages

    boolean locked = this.context.actionGroup.isGroupOpen();
    if (!locked) {
      this.context.actionGroup.beginGroup();
    }
    this.context.actionGroup.recordFamily(familyId);

    // The following interpolated arcs are folded before the value check, so clearing the value
    // also clears their further times, while with a value they are set to 0 and their old values
    // added to the total.
    DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
    int i = stop;
    int toSetFixedFurtherTravelTime =
      fromStationData
        .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null ?
        0 : fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore
        .intValue();
    while (toStationData.orarioInterpolato) {
      if (tempoPercorrenzaUlteriore == null) {
        toStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = null;
      } else {
        toSetFixedFurtherTravelTime +=
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null ? 0 :
            toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore
              .intValue();
        toStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = 0;
      }
      toStationData = timetable.get(++i);
    }
    boolean ok = true;
    if (tempoPercorrenzaUlteriore == null || fromStationData
      .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaAddizionale == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaSupplementare == null) {
      // value cleared or arc times incomplete: no shift
    } else if (fromStationData
      .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore
      == null) {
      // Without a previous value, the target is the new value plus this arc's minimum, additional
      // and supplementary times and those of the merged arcs.
      int newFixedFurtherTravelTime =
        tempoPercorrenzaUlteriore
          .intValue()
          + (fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
          + fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
          + fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare);
      i = stop;
      toStationData = timetable.get(i);
      while (toStationData.orarioInterpolato) {
        newFixedFurtherTravelTime +=
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
            + toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
            + toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
        toStationData = timetable.get(++i);
      }
      ok =
        shiftTimesAfter(
          familyId, stop, newFixedFurtherTravelTime);
    } else {
      // reduce the previous total to within one day
      while (toSetFixedFurtherTravelTime >= 86400) {
        toSetFixedFurtherTravelTime -= 86400;
      }
      // With a previous value, duration 600, old 0 and new 45 give a target of 645.
      int newFixedFurtherTravelTime =
        tempoPercorrenzaUlteriore
          .intValue() - toSetFixedFurtherTravelTime;
      ok =
        shiftTimesAfter(
          familyId, stop,
          Math.max(
            1, toStationData.oraArrivo - fromStationData.oraPartenza
              + newFixedFurtherTravelTime));
    }
    if (ok) {
      fromStationData
        .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore =
        tempoPercorrenzaUlteriore;
      interpolateTravelTimes(
        familyId,
        Collections.<Integer>singleton(Integer.valueOf(stop)), true);
      adjustDwellTimes(familyId, stop, true);
      this.context.editedServiceIds.add(Integer.valueOf(familyId));
      this.context.selectedServiceIds.add(Integer.valueOf(familyId));
      normalizeRoute(familyId, timetable);
      this.context.trainCache.refreshTrainOrFamily(
        null, Integer.valueOf(familyId));
      if (!locked) {
        this.context.actionGroup.endGroup();
      }
    } else if (!locked) {
      this.context.actionGroup.cancelGroup();
    }
  }

  @Override
  public void clearFamiliesPublishedTimes(Set<Integer> familyIds)
    throws ErroreFamigliaNonValida {
    // Clears published arrival and departure at every stop of each family, lock-checking each
    // family and locality; a refused lock stops the loop with earlier families already cleared in
    // the group.
    if (!this.context.isScenarioEditable()) {
      return;
    }
    boolean locked = this.context.actionGroup.isGroupOpen();
    if (!locked) {
      this.context.actionGroup.beginGroup();
    }
    for (Integer fid : familyIds) {
      this.context.lockControl.checkFamilyAccess(fid);
      this.context.actionGroup.recordFamily(
        fid.intValue());
      for (DatiFamigliaPercorsoLocalita stationData : this.context
        .familyRoutes
        .get(fid)) {
        this.context.lockControl.checkLocalityAccess(
          stationData.idLocalita);
        stationData.arrivoPubblicato = null;
        stationData.partenzaPubblicata = null;
      }
      this.context.editedServiceIds.add(fid);
      this.context.selectedServiceIds.add(fid);
      this.context.trainCache.refreshTrainOrFamily(null, fid);
    }
    if (!locked) {
      this.context.actionGroup.endGroup();
    }
  }

  @Override
  public void setFamilyPublishedArrival(
    int familyId, int stop, Integer arrivoPubblicato)
    throws ErroreFamigliaNonValida {
    if (!this.context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    if (stop < 1 || stop > timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita stationData = timetable.get(stop - 1);
    if (stationData.orarioInterpolato) {
      return;
    }
    this.context.lockControl.checkFamilyAccess(familyId);
    this.context.lockControl.checkLocalityAccess(stationData.idLocalita);
    boolean locked = this.context.actionGroup.isGroupOpen();
    if (!locked) {
      this.context.actionGroup.beginGroup();
    }
    this.context.actionGroup.recordFamily(familyId);
    // The published arrival is stored as given, without checking it against the scheduled times.
    stationData.arrivoPubblicato = arrivoPubblicato;
    this.context.editedServiceIds.add(Integer.valueOf(familyId));
    this.context.selectedServiceIds.add(Integer.valueOf(familyId));
    this.context.trainCache.refreshTrainOrFamily(
      null, Integer.valueOf(familyId));
    if (!locked) {
      this.context.actionGroup.endGroup();
    }
  }

  /**
   * Sets the published departure at station stop - 1 only, in the same way as
   * setFamilyPublishedArrival.
   */
  @Override
  public void setFamilyPublishedDeparture(
    int familyId, int stop, Integer partenzaPubblicata)
    throws ErroreFamigliaNonValida {
    if (!this.context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    if (stop < 1 || stop > timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita stationData = timetable.get(stop - 1);
    if (stationData.orarioInterpolato) {
      return;
    }
    this.context.lockControl.checkFamilyAccess(familyId);
    this.context.lockControl.checkLocalityAccess(stationData.idLocalita);
    boolean locked = this.context.actionGroup.isGroupOpen();
    if (!locked) {
      this.context.actionGroup.beginGroup();
    }
    this.context.actionGroup.recordFamily(familyId);
    stationData.partenzaPubblicata = partenzaPubblicata;
    this.context.editedServiceIds.add(Integer.valueOf(familyId));
    this.context.selectedServiceIds.add(Integer.valueOf(familyId));
    this.context.trainCache.refreshTrainOrFamily(
      null, Integer.valueOf(familyId));
    if (!locked) {
      this.context.actionGroup.endGroup();
    }
  }

  @Override
  public void setArrivalAsymmetry(int idFamiglia, int numeroPassaggio, int assimmetriaArrivo)
      throws ErroreFamigliaNonValida {
    if (!context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio > percorso.size()) {
      return;
    }


    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);

    if (localitaInReferimento.orarioInterpolato) {
      return;
    }
    context.lockControl.checkFamilyAccess(idFamiglia);
    context.lockControl.checkLocalityAccess(localitaInReferimento.idLocalita);

    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);

    // At a pass that is not a stop the departure asymmetry takes the same value as the arrival.
    localitaInReferimento.assimmetriaArrivo = assimmetriaArrivo;
    if (!localitaInReferimento.tipoPassaggio.isFermata()) {
      localitaInReferimento.assimmetriaPartenza = assimmetriaArrivo;
    }

    // Following interpolated passes take the same value
    DatiFamigliaPercorsoLocalita localitaSuccessiva;
    // Starting from the next pass, interpolated stops take the value as departure asymmetry until
    // the first non-interpolated stop or the route end: with passes 3 and 4 interpolated and 5
    // not, setting pass 2 also updates 3 and 4.
    do {
      if (numeroPassaggio >= percorso.size()) {
        break;
      }
      localitaSuccessiva = percorso.get(numeroPassaggio);
      if (!localitaSuccessiva.orarioInterpolato) {
        break;
      }
      localitaSuccessiva.assimmetriaPartenza = assimmetriaArrivo;
      numeroPassaggio++;
    } while (true);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, idFamiglia);
    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void setDepartureAsymmetry(int idFamiglia, int numeroPassaggio, int assimmetriaPartenza)
      throws ErroreFamigliaNonValida {
    if (!context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio > percorso.size()) {
      return;
    }


    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);

    if (localitaInReferimento.orarioInterpolato) {
      return;
    }
    context.lockControl.checkFamilyAccess(idFamiglia);
    context.lockControl.checkLocalityAccess(localitaInReferimento.idLocalita);

    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);

    localitaInReferimento.assimmetriaPartenza = assimmetriaPartenza;
    // Mirror of setArrivalAsymmetry: a non-stop pass keeps arrival equal to departure.
    if (!localitaInReferimento.tipoPassaggio.isFermata()) {
      localitaInReferimento.assimmetriaArrivo = assimmetriaPartenza;
    }

    // Following interpolated passes take the same value
    DatiFamigliaPercorsoLocalita localitaSuccessiva;
    // The following interpolated stops take the value as arrival asymmetry, up to the first
    // non-interpolated stop.
    do {
      if (numeroPassaggio >= percorso.size()) {
        break;
      }
      localitaSuccessiva = percorso.get(numeroPassaggio);
      if (!localitaSuccessiva.orarioInterpolato) {
        break;
      }
      localitaSuccessiva.assimmetriaArrivo = assimmetriaPartenza;
      numeroPassaggio++;
    } while (true);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, idFamiglia);
    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void setSettingSpeed(int idFamiglia, int numeroPassaggio, Integer velocita)
      throws ErroreFamigliaNonValida {
    // Sets the setting speed of the arc leaving the pass; normalizeRoute then copies it forward to
    // the interpolated stops after it. Passes 1 to size - 1, without a lock check.
    if (!context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio >= percorso.size()) {
      return;
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);

    if (localitaInReferimento.orarioInterpolato) {
      return;
    }
    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setVelocitaImpostazione(velocita);

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    resetFamilyRtcCalculation(idFamiglia);
    // The cache's arc-to-family index is updated rather than the family refreshed.
    context.trainCache.updateArcFamilies(idFamiglia);

    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void setInverseSettingSpeed(int idFamiglia, int numeroPassaggio, Integer velocita)
      throws ErroreFamigliaNonValida {
    if (!context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio >= percorso.size()) {
      return;
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);

    if (localitaInReferimento.orarioInterpolato) {
      return;
    }
    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);
    // normalizeRoute copies the inverse value backward, to the interpolated stops between the
    // previous non-interpolated stop and this one.
    localitaInReferimento.datiFamigliaPercorsoArco.setVelocitaImpostazioneInversa(velocita);

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    resetFamilyRtcCalculation(idFamiglia);
    context.trainCache.updateArcFamilies(idFamiglia);

    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void setMaximumSpeed(int idFamiglia, int numeroPassaggio, Integer velocita)
      throws ErroreFamigliaNonValida {
    if (!context.isScenarioEditable()) {
      return;
    }

    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio >= percorso.size()) {
      return;
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);

    if (localitaInReferimento.orarioInterpolato) {
      return;
    }
    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);
    // Like the setting speed, the maximum speed is copied forward to interpolated stops by
    // normalizeRoute.
    localitaInReferimento.datiFamigliaPercorsoArco.setVelocitaMassima(velocita);

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    resetFamilyRtcCalculation(idFamiglia);
    context.trainCache.updateArcFamilies(idFamiglia);

    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void setInverseMaximumSpeed(int idFamiglia, int numeroPassaggio, Integer velocita)
      throws ErroreFamigliaNonValida {
    if (!context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio >= percorso.size()) {
      return;
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);

    if (localitaInReferimento.orarioInterpolato) {
      return;
    }
    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);
    // Copied backward to interpolated stops by normalizeRoute, like the inverse setting speed.
    localitaInReferimento.datiFamigliaPercorsoArco.setVelocitaMassimaInversa(velocita);

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    resetFamilyRtcCalculation(idFamiglia);
    context.trainCache.updateArcFamilies(idFamiglia);

    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void setServiceCode(int idFamiglia, int numeroPassaggio, String label) {
    // Unlike the speed setters, interpolated passes are accepted and the route is not normalized,
    // so the code stays on this arc only.
    if (!context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio >= percorso.size()) {
      return;
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);
    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setServiceCode(label);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.updateArcFamilies(idFamiglia);
    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void setInverseServiceCode(int idFamiglia, int numeroPassaggio, String note) {
    if (!context.isScenarioEditable()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio >= percorso.size()) {
      return;
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);
    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setServiceCodeInverso(note);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.updateArcFamilies(idFamiglia);
    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public void rerouteFamily(int idFamiglia, int da, int aPassaggio, List<DatiArco> nuovaTratta)
      throws ErroreFamigliaNonValida, ErroreRango {
    // Replaces passes da to aPassaggio - 1 with one pass per arc of nuovaTratta, keeping pass
    // aPassaggio. For A B C D with da 2, aPassaggio 4 and arcs B to X and X to D, the route
    // becomes A B X D: the first new pass copies B, the next is an interpolated transit at X.
    if (!context.isScenarioEditable()) {
      return;
    }
    // A new list holding the same stop objects as the stored route.
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = new LinkedList<>(context.familyRoutes.get(idFamiglia));
    if (percorso == null) {
      throw new IllegalArgumentException("Train group does not exist");
    }
    if (da < 1 || aPassaggio > percorso.size() || da > aPassaggio) {
      throw new IllegalArgumentException("Provided passes are not correct");
    }
    context.lockControl.checkFamilyAccess(idFamiglia);
    // Composition and periodicity changes strictly inside the replaced section block the reroute
    // with ErroreRango.
    for (IDatiCambioComposizioneFamiglia cambiamento : getCompositionChanges(idFamiglia)) {
      if (cambiamento.getDaPassaggio() > da && cambiamento.getDaPassaggio() < aPassaggio) {
        throw new ErroreRango("Cannot reroute: trainset change at pass " + cambiamento.getDaPassaggio()
            + " for train group " + getFamilyDescription(idFamiglia));
      }
    }
    for (DatiPeriodicitaFamiglia periodicità : getFamilyPeriodicities(idFamiglia)) {
      if (periodicità.daPassaggio > da && periodicità.daPassaggio < aPassaggio) {
        throw new ErroreRango("Cannot reroute: operating days change at pass " + periodicità.daPassaggio
            + " for train group " + getFamilyDescription(idFamiglia));
      }
    }

    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);

    LinkedList<DatiFamigliaPercorsoLocalita> nuovaTrattaLocalita = new LinkedList<>();

    Integer velocitaDefiniteImpostazione = null;
    Integer velocitaDefiniteImpostazioneInversa = null;
    Integer velocitaDefiniteMassima = null;
    Integer velocitaDefiniteMassimaInversa = null;
    String codiceServizio = null;
    String codiceServizioInverso = null;

    // The first new pass copies the old one; the following ones are interpolated transits
    for (int i = 0; i < nuovaTratta.size(); i++) {
      DatiArco dati = nuovaTratta.get(i);
      DatiFamigliaPercorsoLocalita passaggio;

      // The first new pass copies stop da and its arc speeds and service codes; later passes are
      // interpolated transits that take those same values.
      if (i == 0) {
        passaggio = new DatiFamigliaPercorsoLocalita(percorso.get(da - 1));
        velocitaDefiniteImpostazione = passaggio.datiFamigliaPercorsoArco == null
            ? null
            : passaggio.datiFamigliaPercorsoArco.getVelocitaImpostazione();

        velocitaDefiniteMassima = passaggio.datiFamigliaPercorsoArco == null
            ? null
            : passaggio.datiFamigliaPercorsoArco.getVelocitaMassima();
        codiceServizio =
            passaggio.datiFamigliaPercorsoArco == null ? null : passaggio.datiFamigliaPercorsoArco.getServiceCode();

        velocitaDefiniteImpostazioneInversa = passaggio.datiFamigliaPercorsoArco == null
            ? null
            : passaggio.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa();

        velocitaDefiniteMassimaInversa = passaggio.datiFamigliaPercorsoArco == null
            ? null
            : passaggio.datiFamigliaPercorsoArco.getVelocitaMassimaInversa();

        codiceServizioInverso = passaggio.datiFamigliaPercorsoArco == null
            ? null
            : passaggio.datiFamigliaPercorsoArco.getServiceCodeInverso();
      } else {
        passaggio = new DatiFamigliaPercorsoLocalita();
        passaggio.tipoPassaggio = TipoPassaggio.TRANSITO;
        passaggio.orarioInterpolato = true;
      }

      passaggio.passaggio = da + 1;
      passaggio.idLocalita = dati.idLocalitaProvenienza;
      passaggio.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
      passaggio.datiFamigliaPercorsoArco.idArco = dati.idArco;
      passaggio.datiFamigliaPercorsoArco.passaggio = passaggio.passaggio;
      passaggio.datiFamigliaPercorsoArco.setVelocitaImpostazione(velocitaDefiniteImpostazione);

      passaggio.datiFamigliaPercorsoArco.setVelocitaImpostazioneInversa(velocitaDefiniteImpostazioneInversa);

      passaggio.datiFamigliaPercorsoArco.setVelocitaMassima(velocitaDefiniteMassima);
      passaggio.datiFamigliaPercorsoArco.setVelocitaMassimaInversa(velocitaDefiniteMassimaInversa);
      passaggio.datiFamigliaPercorsoArco.setServiceCode(codiceServizio);
      passaggio.datiFamigliaPercorsoArco.setServiceCodeInverso(codiceServizioInverso);

      // Each arc needs a reverse arc on the same line, or IllegalArgumentException is thrown.
      DatiArco arcoInverso = findReverseArc(dati);
      if (arcoInverso == null) {
        throw new IllegalArgumentException("Reverse edge not found");
      }
      passaggio.datiFamigliaPercorsoArco.idArcoInverso = arcoInverso.idArco;

      nuovaTrattaLocalita.add(passaggio);

      context.lockControl.checkLocalityAccess(passaggio.idLocalita);
    }

    // Removing index da - 1 repeatedly drops passes da to aPassaggio - 1, lock-checking each
    // locality.
    for (int i = 0; i < (aPassaggio - da); i++) {
      DatiFamigliaPercorsoLocalita localitaDaRimuovere = percorso.remove(da - 1);
      context.lockControl.checkLocalityAccess(localitaDaRimuovere.idLocalita);
    }

    percorso.addAll(da - 1, nuovaTrattaLocalita);
    // Passes after the insertion are renumbered here; normalizeRoute renumbers the whole route
    // later.
    for (int i = aPassaggio; i < percorso.size(); i++) {
      percorso.get(i).passaggio = i + 1;
      if (percorso.get(i).datiFamigliaPercorsoArco != null) {
        percorso.get(i).datiFamigliaPercorsoArco.passaggio = i + 1;
      }
    }

    // Times are interpolated over the new route before timing passages are dropped.
    TravelTimeInterpolator.interpolateFamilyRoute(context, percorso, true,
        isAllungamentiCalcolati(idFamiglia), isAllungamentiPercentualiAdd(idFamiglia),
        isAllungamentiPercentualiSupp(idFamiglia));
    context.timingRules.removePassages(idFamiglia);

    // Shift composition and periodicity changes that follow the replaced section
    if ((aPassaggio - da) != nuovaTratta.size()) {
      // Composition changes at or after aPassaggio move by the change in length: three new arcs
      // replacing two passes move them one pass later.
      for (IDatiCambioComposizioneFamiglia cambiamento : getCompositionChanges(idFamiglia)) {
        if (cambiamento.getDaPassaggio() >= aPassaggio) {
          ((DatiCambioComposizioneFamiglia) cambiamento).setDaPassaggio(cambiamento.getDaPassaggio() + nuovaTratta.size() - (aPassaggio - da));
        }
      }
      for (DatiPeriodicitaFamiglia periodicità : getFamilyPeriodicities(idFamiglia)) {
        if (periodicità.daPassaggio >= aPassaggio) {
          periodicità.daPassaggio += nuovaTratta.size() - (aPassaggio - da);
        }
      }
    }

    normalizeRoute(idFamiglia, percorso);
    // The stored list is cleared and refilled rather than replaced, so the map keeps the same list
    // object.
    LinkedList<DatiFamigliaPercorsoLocalita> percorsoDaCambiare = context.familyRoutes.get(idFamiglia);
    percorsoDaCambiare.clear();
    percorsoDaCambiare.addAll(percorso);

    // Symmetry points up to da stay, points at or after aPassaggio move by the length change, and
    // points strictly inside the replaced section are dropped.
    Set<Integer> coppieSimmetria = context.trainFamilies.get(idFamiglia).progressiveSimmetria;
    Set<Integer> temp = new HashSet<>(coppieSimmetria);
    coppieSimmetria.clear();

    for (Integer i : temp) {
      if (i <= da) {
        coppieSimmetria.add(i);
      }
      if (i >= aPassaggio) {
        coppieSimmetria.add(i - (aPassaggio - da) + nuovaTrattaLocalita.size());
      }
    }

    Set<TrenoRiferimento> treni = context.trainsByFamily.getOrDefault(idFamiglia, new HashSet<>());
    for (TrenoRiferimento riferimentoTreno : treni) {

      DatiTrenoFamiglia datiTreno = (DatiTrenoFamiglia) context.trains.get(riferimentoTreno);
      int daPassaggioFamiglia = datiTreno.daPassaggioFamiglia;
      int aPassaggioFamiglia = datiTreno.aPassaggioFamiglia;
      // A train starting inside the replaced section starts at aPassaggio, then shifted; a train
      // ending inside it ends at da. With da 2, aPassaggio 5 and three new passes, a start at 3
      // becomes 5 and an end at 6 stays 6.
      if (datiTreno.daPassaggioFamiglia > da) {
        daPassaggioFamiglia = ((datiTreno.daPassaggioFamiglia < aPassaggio) ? aPassaggio : datiTreno.daPassaggioFamiglia) + (nuovaTrattaLocalita.size() - (aPassaggio - da));
      }
      if (datiTreno.aPassaggioFamiglia > da) {
        aPassaggioFamiglia = ((datiTreno.aPassaggioFamiglia < aPassaggio) ? da : datiTreno.aPassaggioFamiglia - (aPassaggio - da) + nuovaTrattaLocalita.size());
      }

      List<DatiTrenoCorrispondente> corrispondenze = context.connectionService.getCorrispondenzeDi(riferimentoTreno);
      Map<TrenoPassaggioCorrispondenza, DatiTrenoCorrispondente> corrispondenzeDaAggiornare = new HashMap<>();

      // Only this train's arrival-side entries are collected for renumbering.
      for (DatiTrenoCorrispondente correspondence : corrispondenze) {
        for (TrenoPassaggioCorrispondenza corrispondenzaTreno : correspondence.idTreniInArrivo) {
          if (corrispondenzaTreno.getIDTreno().equals(riferimentoTreno)) {
            corrispondenzeDaAggiornare.put(corrispondenzaTreno, correspondence);
          }
        }
      }

      // Move the train's connections to the shifted passes
      for (Map.Entry<TrenoPassaggioCorrispondenza, DatiTrenoCorrispondente> e : corrispondenzeDaAggiornare.entrySet()) {
        TrenoPassaggioCorrispondenza corrispondenzaTreno = e.getKey();

        int nuovoPassaggio = corrispondenzaTreno.getPassaggio();

        // Symmetric trains compare against the converted aPassaggio and direct trains against the
        // converted da.
        if (riferimentoTreno.getProgressivaTrenoFamiglia() == null) {
          if (corrispondenzaTreno.getPassaggio() > context.trainEditor.convertPassageInverse(riferimentoTreno, aPassaggio)) {
            nuovoPassaggio = (corrispondenzaTreno.getPassaggio() < context.trainEditor.convertPassageInverse(riferimentoTreno, da))
                ? context.trainEditor.convertPassageInverse(riferimentoTreno, da) : corrispondenzaTreno.getPassaggio();
            nuovoPassaggio = nuovoPassaggio + (nuovaTrattaLocalita.size() - (aPassaggio - da));
          }
        } else {
          if (corrispondenzaTreno.getPassaggio() > context.trainEditor.convertPassageInverse(riferimentoTreno, da)) {
            nuovoPassaggio = (corrispondenzaTreno.getPassaggio() < context.trainEditor.convertPassageInverse(riferimentoTreno, aPassaggio))
                ? context.trainEditor.convertPassageInverse(riferimentoTreno, aPassaggio) : corrispondenzaTreno.getPassaggio();
            nuovoPassaggio = nuovoPassaggio + (nuovaTrattaLocalita.size() - (aPassaggio - da));
          }
        }
        // A changed connection is replaced rather than edited, and its id is recorded in
        // deletedCorrespondenceIds before the change.
        if (corrispondenzaTreno.getPassaggio() != nuovoPassaggio) {
          context.actionGroup.recordCorrespondence(e.getValue().getIDCorrispondenza());
          context.deletedCorrespondenceIds.add(e.getValue().getIDCorrispondenza());
          e.getValue().idTreniInArrivo.remove(corrispondenzaTreno);
          corrispondenzaTreno = new TrenoPassaggioCorrispondenza(corrispondenzaTreno.getIDTreno(),
              nuovoPassaggio, corrispondenzaTreno.getInArrivo(), corrispondenzaTreno.corrispondenzaPasseggeri,
              corrispondenzaTreno.offsetGiornata);
          e.getValue().idTreniInArrivo.add(corrispondenzaTreno);
        }
      }

      datiTreno.daPassaggioFamiglia = daPassaggioFamiglia;
      datiTreno.aPassaggioFamiglia = aPassaggioFamiglia;

      // Placements inside the section are removed and those from aPassaggio to the old route end
      // are re-keyed by the length change.
      Map<Integer, DatiPercorsoPiazzamento> percorsoPiazzamento = context.placementRoutes.get(riferimentoTreno);
      if (percorsoPiazzamento != null) {
        for (int i = da + 1; i <= aPassaggio - 1; i++) {
          percorsoPiazzamento.remove(i);
        }
        List<DatiPercorsoPiazzamento> nuoviDati = new ArrayList<>();
        Set<Integer> passaggi = new HashSet<>();
        for (int i = aPassaggio; i <= percorso.size() + (aPassaggio - da) - nuovaTratta.size(); i++) {
          if (percorsoPiazzamento.containsKey(i)) {
            passaggi.add(i);
            DatiPercorsoPiazzamento dati = new DatiPercorsoPiazzamento(percorsoPiazzamento.get(i));
            dati.passaggioFamiglia = i + nuovaTratta.size() - (aPassaggio - da);
            nuoviDati.add(dati);
          }
        }
        for (Integer i : passaggi) {
          percorsoPiazzamento.remove(i);
        }
        for (DatiPercorsoPiazzamento dati : nuoviDati) {
          percorsoPiazzamento.put(dati.passaggioFamiglia, dati);
        }
      }
    }

    resetFamilyRtcCalculation(idFamiglia);
    context.timingRules.removePassages(idFamiglia);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, idFamiglia);

    if (!bloccato) {
      context.actionGroup.endGroup();
    }
  }

  /**
   * Returns the first arc, in the map's iteration order, from the destination of dati back to its
   * origin on the same line; two null lines match. null when there is none.
   */
  private DatiArco findReverseArc(DatiArco dati) {
    for (Integer i : context.arcs.keySet()) {
      DatiArco arco = context.arcs.get(i);
      if ((arco.idLocalitaProvenienza == dati.idLocalitaDestinazione &&
          arco.idLocalitaDestinazione == dati.idLocalitaProvenienza) &&
          Objects.equals(dati.idLinea, arco.idLinea)) {
        return arco;
      }
    }
    return null;
  }

  @Override
  public boolean isFamilyPassageInterpolated(int idFamiglia, int passaggio) {
    // Throws IllegalArgumentException for an unknown family or a pass outside 1 to the last pass.
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      throw new IllegalArgumentException();
    }
    if (passaggio < 1 || passaggio > percorso.getLast().passaggio) {
      throw new IllegalArgumentException();
    }
    return percorso.get(passaggio - 1).orarioInterpolato;
  }

  @Override
  public boolean setOrarioInterpolato(int idFamiglia, int passaggio, boolean abilitato)
      throws ErroreFamigliaNonValida {
    // Throws instead of returning when the scenario is not editable, and for pass 1, the last pass
    // or beyond, since normalizeRoute strips interpolated stops from both ends.
    if (!context.isScenarioEditable()) {
      throw new IllegalArgumentException();
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (passaggio <= 1 || passaggio >= percorso.getLast().passaggio) {
      throw new IllegalArgumentException();
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(passaggio - 1);
    // Returns true when the flag already has the requested value.
    if (localitaInReferimento.orarioInterpolato == abilitato) {
      return true;
    }

    context.lockControl.checkFamilyAccess(idFamiglia);
    context.lockControl.checkLocalityAccess(localitaInReferimento.idLocalita);

    boolean bloccato = context.actionGroup.isGroupOpen();
    if (!bloccato) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);
    // A pass turned interpolated is first forced to transit, matching the new passes that
    // rerouteFamily creates.
    if (abilitato) {
      setTipoPassaggio(idFamiglia, passaggio, TipoPassaggio.TRANSITO);
    }
    localitaInReferimento.orarioInterpolato = abilitato;

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, idFamiglia);

    if (!bloccato) {
      context.actionGroup.endGroup();
    }
    return true;
  }

  @Override
  public Collection<Integer> findFamilyIdsMatching(String query, Consumer<? super String> unmatchedHandler) {
    // A blank query returns all family ids as a new set.
    if (query.trim().isEmpty()) {
      return new HashSet<>(context.familyEditor.getAllFamilyIds());
    }

    // Items are separated by commas or line breaks; '*' and '?' act as wildcards
    String[] parts = query.replaceAll("[\\r\\n]+", ",").split(",");
    // patterns and ids are keyed by item index, so results and unmatched reports follow the order
    // of the items.
    Map<Integer, Pattern> patterns = new TreeMap<>();
    Multimap<Integer, Integer> ids = TreeMultimap.create();

    for (int i = 0; i < parts.length; i++) {
      String item = parts[i].trim();

      // Items with * or ? are compiled by GlobPatterns; other items must equal a family name
      // exactly after trimming.
      if (item.contains("*") || item.contains("?")) {
        patterns.put(i, GlobPatterns.compilePattern(item));
      } else {
        Integer id = context.idsByName.get(item);
        if (id != null) {
          ids.put(i, id);
        }
      }
    }

    // Each family name is credited to the first pattern, by item order, that matches it, so a name
    // matching two patterns counts only for the earlier one.
    if (!patterns.isEmpty()) {
      for (Map.Entry<String, Integer> candidate : context.idsByName.entrySet()) {
        String candidateName = candidate.getKey();
        for (Map.Entry<Integer, Pattern> patternEntry : patterns.entrySet()) {
          int patternIndex = patternEntry.getKey();
          if (patternEntry.getValue().matcher(candidateName).matches()) {
            ids.put(patternIndex, candidate.getValue());
            break;
          }
        }
      }
    }

    // Each item that produced no id is reported once through unmatchedHandler, with its untrimmed
    // text.
    for (int i = 0; i < parts.length; i++) {
      if (ids.get(i).isEmpty()) {
        unmatchedHandler.accept("No train groups found for " + parts[i]);
      }
    }

    // Ids come out grouped by item and sorted within each item; the LinkedHashSet drops repeats
    // and keeps first appearances.
    return new LinkedHashSet<>(ids.values());
  }

  @Override
  public Collection<Integer> findFamilyIdsByName(String query) {
    // Same search with unmatched items ignored.
    return findFamilyIdsMatching(query, part -> {
    });
  }

  @Override
  public Object getFamilyAttribute(int idFamiglia, String nome) {
    DatiFamigliaTreni fam = context.trainFamilies.get(idFamiglia);
    // Null for an unknown family or an attribute that is not set.
    return fam == null ? null : fam.getAttributi().get(nome);
  }

  @Override
  public void setFamilyAttribute(int idFamiglia, String nome, Object valore) throws ErroreFamigliaNonValida {
    if (!context.isScenarioEditable()) {
      return;
    }
    DatiFamigliaTreni fam = context.trainFamilies.get(idFamiglia);
    if (fam == null) {
      return;
    }
    if (Objects.equals(fam.getAttributi().get(nome), valore)) {
      return;
    }

    context.lockControl.checkFamilyAccess(idFamiglia);
    boolean wasBegin = context.actionGroup.isGroupOpen();
    if (!wasBegin) {
      context.actionGroup.beginGroup();
    }

    context.actionGroup.recordFamily(idFamiglia);
    // A null value removes the attribute, so an unset attribute and a cleared one read the same.
    if (valore == null) {
      fam.getAttributi().remove(nome);
    } else {
      fam.getAttributi().put(nome, valore);
    }
    context.editedServiceIds.add(idFamiglia);

    if (!wasBegin) {
      context.actionGroup.endGroup();
    }
  }

  @Override
  public DatiFamigliaTreni getFamiglia(int idFamiglia) {
    // Returns the live family object; changes made to it bypass the action group and the edited
    // set.
    return context.trainFamilies.get(idFamiglia);
  }

  @Override
  public Integer getTrainGroupId(int idFamiglia) {
    // The trains of one family form one train group, so the group is identified by the family.
    DatiFamigliaTreni fam = context.trainFamilies.get(idFamiglia);
    return fam == null ? null : fam.idFamiglia;
  }

  @Override
  public void salvaFamiglia(int idFamiglia) {
    // Family edits stay in memory until the scenario is saved: the family is marked as edited, so
    // the next save writes it, and its indexes are rebuilt so the views see it at once.
    if (!context.isScenarioEditable() || !context.trainFamilies.containsKey(idFamiglia)) {
      return;
    }
    boolean wasBegin = context.actionGroup.isGroupOpen();
    if (!wasBegin) {
      context.actionGroup.beginGroup();
    }
    context.actionGroup.recordFamily(idFamiglia);
    context.trainCache.updateFamilyDescriptions(idFamiglia);
    context.trainCache.refreshTrainOrFamily(null, idFamiglia);
    context.editedServiceIds.add(idFamiglia);
    if (!wasBegin) {
      context.actionGroup.endGroup();
    }
  }

}
