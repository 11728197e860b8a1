package com.cymelia.schedule.family;

import com.cymelia.schedule.TimetableEditor;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.TipoPassaggio;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FamigliaPercorsoModifier implements TrainFamilyData
{
	private final TimetableEditor context;


	@Override
	public void setTipoPassaggio(int idTrainFamily, int index, TipoPassaggio tipoPassaggio) throws ErroreFamigliaNonValida
	{

		// Nothing is changed unless there is pending unsaved data. The same guard opens every
		// setter in this class.
		if (!context.hasUnsavedData())
			return;

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

		if (route == null)
			return;

		// The index is 1-based, from 1 to route.size(). Any value outside that range, and any
		// unknown family, is ignored without error.
		if (index <= 0 || index > route.size())
		{
			return;
		}

		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita = route.get(index - 1);

		if (tipoPassaggio.equals(datiFamigliaPercorsoLocalita.tipoPassaggio))
			return;

		// Locations whose time is interpolated cannot have their passage type changed.
		if (datiFamigliaPercorsoLocalita.orarioInterpolato)
		{
			return;
		}

		context.periodicityEditor.registerFamiglia(idTrainFamily);
		context.periodicityEditor.registerLocalita(datiFamigliaPercorsoLocalita.idLocalita);

		// The lock is taken only if it is not already held, and is released at the end only in
		// that case. This lets the method run inside a larger locked edit.
		boolean lockAlreadyAquired = context.lockManager.isLocked();
		if (!lockAlreadyAquired)
			context.lockManager.lock();
		context.lockManager.addFamily(idTrainFamily);

		TipoPassaggio oldTipoPassaggio = datiFamigliaPercorsoLocalita.tipoPassaggio;

		// The first location can only become a departure. Everything about arrival and dwell is
		// cleared because the train starts here.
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
		// The last location can only become an arrival. Departure and dwell data are cleared
		// because the train ends here.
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
			// A pass-through check needs both the arc entering this location and the arc leaving
			// it, so it is skipped for the first location and for locations without an arc.
			if (index > 1 && datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null)
			{
				DatiFamigliaPercorsoLocalita prevDatiFamigliaPercorsoLocalita = route.get(index - 2);
				if (prevDatiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null)
				{
					transitoAmmesso = context.stationEditor.checkTransito(
							prevDatiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco,
							datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco,
							datiFamigliaPercorsoLocalita.idLocalita);
				}
			}
			if (transitoAmmesso != null && transitoAmmesso)
			{
				context.lockManager.rollback();
				return;
			}

			// il passaggio non deve essere un estremo intermedio di un treno collegato
			Set<TrenoRiferimento> constraintSet = getFamilyConstraints(idTrainFamily);
			// A pass-through is refused at a location where a linked train starts or ends. The
			// only exception is when that location is also the first or last of this route.
			for (TrenoRiferimento trenoRifConstraint : constraintSet)
			{
				Integer passaggioTrenoConstraint = context.getViewController().getPassaggioIniziale(trenoRifConstraint);
				if (passaggioTrenoConstraint != null && passaggioTrenoConstraint == datiFamigliaPercorsoLocalita.passaggio
						&& passaggioTrenoConstraint != 1)
				{
					return;
				}
				passaggioTrenoConstraint = context.getViewController().getPassaggioFinale(trenoRifConstraint);
				if (passaggioTrenoConstraint != null && passaggioTrenoConstraint == datiFamigliaPercorsoLocalita.passaggio
						&& passaggioTrenoConstraint != route.size())
				{
					return;
				}
			}

			// Before becoming a pass-through, the departure is shifted to remove any dwell; a
			// dwell of 0 means the departure time equals the arrival time. A true result means the
			// shift failed, and the edit is undone.
			if (shiftDepartureTime(idTrainFamily, index, 0))
			{
				context.lockManager.rollback();
				return;
			}

			datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaMassimo = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = null;
			datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare = null;
			datiFamigliaPercorsoLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;
		}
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
						transitoAmmesso = context.stationEditor.checkTransito(
								prevDatiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco,
								datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco,
								datiFamigliaPercorsoLocalita.idLocalita);
					}
				}
				// A null answer from the pass-through check is treated as not allowed, so the
				// dwell is computed as for a location trains cannot pass through.
				if (transitoAmmesso == null)
				{
					transitoAmmesso = false;
				}
				// aggiorna dati sosta
				IDatiComposizione composizione = getCompositionChange(idTrainFamily, datiFamigliaPercorsoLocalita.passaggio)
						.getComposizione();
				Integer sostaOttimale = context.formatter.computeSosta(
						composizione, datiFamigliaPercorsoLocalita.idLocalita,
						context.getTrainDataAccess().getCategorie().getCategoria(datiFamigliaTreni.idCategoria),
						transitoAmmesso, false);
				Integer sostaMinima = context.formatter.computeSostaMinima(
						composizione, datiFamigliaPercorsoLocalita.idLocalita,
						context.getTrainDataAccess().getCategorie().getCategoria(datiFamigliaTreni.idCategoria),
						transitoAmmesso, false, true);
				// When no standard dwell is available and compulsory allowances are on, the dwell
				// already present in the timetable is kept and split among minimum, additional and
				// supplementary times. Any remainder goes to supplementary.
				if (sostaOttimale == null || sostaMinima == null)
				{
					if (datiFamigliaTreni.allungamentiObbigatori)
					{
						// Worked example: arrival 100 and departure 160 give sosta = 60. With a
						// minimum of 0 and an additional of 0, the supplementary time becomes 60.
						int sosta = datiFamigliaPercorsoLocalita.oraPartenza - datiFamigliaPercorsoLocalita.oraArrivo;

						// A service stop counts the whole dwell as supplementary time, with zero
						// minimum and zero additional time.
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
							// Existing minimum and additional times are capped at the available
							// dwell, in that order, so that the three parts always add up to
							// sosta.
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
					// The departure is shifted to give the optimal dwell before the dwell fields
					// are written, and a failed shift undoes everything.
					if (shiftDepartureTime(idTrainFamily, index, sostaOttimale))
					{
						context.lockManager.rollback();
						return;
					}

					datiFamigliaPercorsoLocalita.tempoDiSostaMinimo = sostaMinima;
					if (datiFamigliaTreni.allungamentiObbigatori)
					{
						datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale = 0;
						// Under compulsory allowances, the gap between the optimal and the minimum
						// dwell is stored as supplementary time.
						datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare = sostaOttimale - sostaMinima;
					}
				}
			}
			datiFamigliaPercorsoLocalita.tipoPassaggio = tipoPassaggio;
		}

		// ricalcola strutture intermedie
		if (index > 1)
		{
			DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaPrecedente = route.get(index - 2);
			// propaga modifica a fine arco precedente
			int durationCompositionPartenza = context.formatter.computeDeltaArcoPrecedente(idTrainFamily, index, !oldTipoPassaggio.isTransito(),
					!datiFamigliaPercorsoLocalita.tipoPassaggio.isTransito(), datiFamigliaPercorsoLocalita.getPiazzamento1());
			if (durationCompositionPartenza != 0 && datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null)
			{
				int durationCandidate = durationCompositionPartenza + datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
				propagateMinimumTime(idTrainFamily, index - 1, durationCandidate, route);
			}
		}
		// A change here also affects the arc that leaves this location, whose minimum time is
		// adjusted in the same way.
		if (index <= route.size())
		{
			// propaga modifica a partenza arco successivo
			int durationCompositionArrivo = context.formatter.computeDeltaArcoSuccessivo(idTrainFamily, index, !oldTipoPassaggio.isTransito(),
					!datiFamigliaPercorsoLocalita.tipoPassaggio.isTransito(), datiFamigliaPercorsoLocalita.getPiazzamento1());
			if (durationCompositionArrivo != 0 && datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null)
			{
				int durationCandidate = durationCompositionArrivo + datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
				propagateMinimumTime(idTrainFamily, index, durationCandidate, route);
			}
		}

		// The family timetable is reset before the route is normalised and the cache is refreshed,
		// so both work on the new passage type.
		resetFamilyTimetable(idTrainFamily);

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// normalizza Percorso
		normalizeRoute(idTrainFamily, route);
		context.trainCache.updateDirect(null, idTrainFamily);

		if (!lockAlreadyAquired)
			context.lockManager.unlock();
	}

	@Override
	public void setIdArco(int idTrainFamily, int index, int idArco) throws ErroreFamigliaNonValida
	{

		if (!context.hasUnsavedData())
			return;

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

		if (route == null)
			return;

		// The index is 1-based and names the arc from location index to location index + 1, so the
		// last location is rejected because no arc leaves it.
		if (index <= 0 || index >= route.size())
		{
			return;
		}

		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaFrom = route.get(index - 1);
		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaTo = route.get(index);

		DatiArco dati = context.arcs.get(idArco);

		// The new arc must link the same two locations, in the same direction, as the route
		// segment it replaces.
		if (datiFamigliaPercorsoLocalitaFrom.idLocalita != dati.idLocalitaProvenienza || datiFamigliaPercorsoLocalitaTo.idLocalita != dati.idLocalitaDestinazione)
		{
			return;
		}
		if (datiFamigliaPercorsoLocalitaFrom.datiFamigliaPercorsoArco.idArco == idArco)
		{
			return;
		}

		context.periodicityEditor.registerFamiglia(idTrainFamily);
		context.periodicityEditor.registerLocalita(datiFamigliaPercorsoLocalitaFrom.idLocalita);
		context.periodicityEditor.registerLocalita(datiFamigliaPercorsoLocalitaTo.idLocalita);
		boolean wasAlreadyLocked = context.lockManager.isLocked();
		if (!wasAlreadyLocked)
			context.lockManager.lock();
		context.lockManager.addFamily(idTrainFamily);
		datiFamigliaPercorsoLocalitaFrom.datiFamigliaPercorsoArco.idArco = idArco;

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		context.formatter.refreshFamily(idTrainFamily);
		normalizeRoute(idTrainFamily, route);
		resetFamilyTimetable(idTrainFamily);
		context.trainCache.updateDirect(null, idTrainFamily);
		// Both the direct timetable and the route shape are refreshed in the cache, because
		// changing an arc changes the path the train follows.
		context.trainCache.updateRoute(idTrainFamily);

		if (!wasAlreadyLocked)
			context.lockManager.unlock();
	}

	@Override
	public void setIdArcoInverso(int idTrainFamily, int index, int idArcoInverso) throws ErroreFamigliaNonValida
	{

		if (!context.hasUnsavedData())
			return;

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

		if (route == null)
			return;

		if (index <= 0 || index >= route.size())
		{
			return;
		}

		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaFrom = route.get(index - 1);
		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaTo = route.get(index);

		DatiArco dati = context.arcs.get(idArcoInverso);

		// The reverse arc must run from the destination location to the origin location of the
		// segment.
		if (datiFamigliaPercorsoLocalitaFrom.idLocalita != dati.idLocalitaDestinazione || datiFamigliaPercorsoLocalitaTo.idLocalita != dati.idLocalitaProvenienza)
		{
			return;
		}
		if (datiFamigliaPercorsoLocalitaFrom.datiFamigliaPercorsoArco.idArcoInverso == idArcoInverso)
		{
			return;
		}

		context.periodicityEditor.registerFamiglia(idTrainFamily);
		context.periodicityEditor.registerLocalita(datiFamigliaPercorsoLocalitaFrom.idLocalita);
		context.periodicityEditor.registerLocalita(datiFamigliaPercorsoLocalitaTo.idLocalita);
		boolean wasAlreadyLocked = context.lockManager.isLocked();
		if (!wasAlreadyLocked)
			context.lockManager.lock();
		context.lockManager.addFamily(idTrainFamily);
		datiFamigliaPercorsoLocalitaFrom.datiFamigliaPercorsoArco.idArcoInverso = idArcoInverso;

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		context.formatter.refreshFamily(idTrainFamily);
		normalizeRoute(idTrainFamily, route);
		resetFamilyTimetable(idTrainFamily);
		// The inverse direction is refreshed here because only the reverse arc changed.
		context.trainCache.updateInverse(null, idTrainFamily);
		context.trainCache.updateRoute(idTrainFamily);

		if (!wasAlreadyLocked)
			context.lockManager.unlock();
	}

	@Override
	public boolean isAllungamentiObbligatori(int idTrainFamily)
	{
		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);
		return datiFamigliaTreniDest.allungamentiObbigatori;
	}

	@Override
	public void setAllungamentiObbligatori(int idTrainFamily, boolean allungamentiObblig) throws ErroreFamigliaNonValida
	{
		if (!context.hasUnsavedData())
			return;

		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);

		if (datiFamigliaTreniDest == null)
			return;

		if (datiFamigliaTreniDest.allungamentiObbigatori == allungamentiObblig)
			return;

		context.periodicityEditor.registerFamiglia(idTrainFamily);

		// lock
		boolean lockWasAquiredHere = false;
		if (!context.lockManager.isLocked())
		{
			context.lockManager.lock();
			lockWasAquiredHere = true;
		}
		context.lockManager.addFamily(idTrainFamily);

		datiFamigliaTreniDest.allungamentiObbigatori = allungamentiObblig;

		if (allungamentiObblig)
		{
			LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

			LinkedList<Integer> allPassaggi = new LinkedList<Integer>();

			// Turning on compulsory allowances gives every stop a minimum and an additional dwell
			// of at least 0 before the dwell times are recomputed. Travel times are then
			// interpolated over every location that has an outgoing arc.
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
			interpolateTravelTimes(idTrainFamily, allPassaggi, true);
		}

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// unlock
		if (lockWasAquiredHere)
			context.lockManager.unlock();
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
		if (!context.hasUnsavedData())
			return;

		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);

		if (datiFamigliaTreniDest == null)
			return;

		if (datiFamigliaTreniDest.allungamentiCalcolati == allungamentiCalcolatiOttimizzati)
			return;

		context.periodicityEditor.registerFamiglia(idTrainFamily);

		// lock
		boolean lockWasAquiredHere = false;
		if (!context.lockManager.isLocked())
		{
			context.lockManager.lock();
			lockWasAquiredHere = true;
		}
		context.lockManager.addFamily(idTrainFamily);

		if (allungamentiCalcolatiOttimizzati)
		{
			// gli allungamenti calcolati escludono quelli percentuali additivi
			this.setAllungamentiPercentualiAdd(idTrainFamily, false);
		}

		datiFamigliaTreniDest.allungamentiCalcolati = allungamentiCalcolatiOttimizzati;

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// unlock
		if (lockWasAquiredHere)
			context.lockManager.unlock();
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
		if (!context.hasUnsavedData())
			return true;

		DatiFamigliaTreni datiFamigliaTreniDest = context.trainFamilies.get(idTrainFamily);

		if (datiFamigliaTreniDest == null)
			return false;

		if (datiFamigliaTreniDest.allungamentiCalcolati)
			return false;

		if (datiFamigliaTreniDest.allungamentiPercentualiAdd == allungamentiPercentAdditivi)
			return false;

		// When any arc carries a non-zero further travel time, switching on percentage mode is
		// refused and true is returned. The same true is also returned when no edit is pending.
		if (allungamentiPercentAdditivi & hasTempoPercorrenzaUlteriore(datiFamigliaTreniDest))
			return true;

		context.periodicityEditor.registerFamiglia(idTrainFamily);

		// lock
		boolean lockWasAquiredHere = false;
		if (!context.lockManager.isLocked())
		{
			context.lockManager.lock();
			lockWasAquiredHere = true;
		}
		context.lockManager.addFamily(idTrainFamily);

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);

		if (allungamentiPercentAdditivi)

		{
			boolean errorTrovatoTminZero = false;
			// This pass only checks and does not change anything. Conversion to percentages is
			// refused if any arc has no positive minimum time or already holds a non-zero
			// additional time, so a partial conversion never happens.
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
				// Only rolls back when this call took the lock. A lock held by an outer caller is
				// left for that caller to settle.
				if (lockWasAquiredHere)
					context.lockManager.rollback();
				return true;
			}

			for (DatiFamigliaPercorsoLocalita loc2 : route)
			{

				if (loc2.datiFamigliaPercorsoArco == null)
					continue;
				if (loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null
						|| loc2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null)
					continue;
				// Turns the absolute additional time into a percentage of the arc's minimum time.
				// Arcs with no minimum or no additional value keep what they have.
				loc2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = TravelTimeInterpolator.percentage(
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale,
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
				);
			}

			datiFamigliaTreniDest.allungamentiPercentualiAdd = allungamentiPercentAdditivi;
		}
		else
		{
			// Walks the arcs left to right, with curIndexConst as the 1-based position of the
			// location that opens the current arc. Each pass consumes one explicit arc plus every
			// following arc whose end location has an interpolated time, then jumps past them.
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

				// Rescales the block's additional value against its total minimum time t and total
				// length l. For example, arcs of 3000 and 2000 give l = 5000, and interp holds
				// [3000, 2000].
				int timetoSplit = TravelTimeInterpolator.scaleFixedPoint(
						(int) fromArco.tempoPercorrenzaAddizionale,
						t, l
				);

				// Splits the block's time over its arcs in proportion to each length in interp.
				// The result has one entry per merged arc, written back starting at the arc that
				// opens the block.
				List<Integer> distribuiti = DistributionConverter.distribute(timetoSplit, interp, false);

				for (int i = 0; i < distribuiti.size(); i++)
				{
					// The index curIndexConst + i - 1 maps the i-th share onto the i-th arc of the
					// block, because route is 0-based and curIndexConst is 1-based.
					DatiFamigliaPercorsoLocalita fermcurr = route.get(curIndexConst + i - 1);
					fermcurr.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = distribuiti.get(i);
				}

				curIndexConst = lastIndexConst + 1;
			}

			datiFamigliaTreniDest.allungamentiPercentualiAdd = allungamentiPercentAdditivi;
		}

		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// unlock
		if (lockWasAquiredHere)
			context.lockManager.unlock();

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

		if (!context.hasUnsavedData())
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

		context.periodicityEditor.registerFamiglia(idTrainFamily);

		// lock
		boolean lockWasAquiredHere = false;
		if (!context.lockManager.isLocked())
		{
			context.lockManager.lock();
			lockWasAquiredHere = true;
		}
		context.lockManager.addFamily(idTrainFamily);

		LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idTrainFamily);
		if (allungamentiPercentSupplementari)
		{
			boolean errorTrovatoTminZero = false;
			// This is the same all-or-nothing check as for additional times, applied to
			// supplementary times.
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
					context.lockManager.rollback();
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
			for (DatiFamigliaPercorsoLocalita loc2 : route)
			{

				if (loc2.datiFamigliaPercorsoArco == null)
					continue;
				if (loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null
						|| loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null)
					continue;
				// Going back from percentages rescales each arc on its own, using its own minimum
				// time and length. No merging over interpolated locations is done here, unlike the
				// additional-time case.
				loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = TravelTimeInterpolator.scaleFixedPoint(
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare,
						(int) loc2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo,
						context.arcs.get((int) loc2.datiFamigliaPercorsoArco.idArco).lunghezza
				);
			}
			datiFamigliaTreniDest.allungamentiPercentualiSupp = allungamentiPercentSupplementari;
		}
		context.editedServiceIds.add(idTrainFamily);
		context.selectedServiceIds.add(idTrainFamily);

		// unlock
		if (lockWasAquiredHere)
			context.lockManager.unlock();

		return false;
	}

	/**
	 * Returns true as soon as one arc of the family's route has a non-null, non-zero further
	 * travel time. Locations without an arc are skipped.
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

}
