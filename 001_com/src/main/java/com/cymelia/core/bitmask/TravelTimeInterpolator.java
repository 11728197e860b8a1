/*
 * Rewrites, in place, the times along a route whose intermediate stations may be flagged as
 * interpolated, in one version for single route records and one for route families. For each
 * stretch of interpolated stations, the additional, supplementary and further running-time
 * allowances are pooled and shared out over the stretch's arcs by arc length, looked up in
 * timetable.getNetwork().getArchi() by idArco. Each arc record sits on the station where the arc
 * starts. Each interpolated station then gets a pass-through time placed by distance between the
 * nearest non-interpolated stations. Depending on skipMgc, minimum running times and dwell splits
 * are then derived from the new station times, and the family version also spreads each stretch's
 * totals through DistributionConverter.distribute.
 */
package com.cymelia.core.bitmask;

import com.google.common.base.Preconditions;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so all state lives in the route lists and their arc
 * records, which are changed in place.
 */
public class TravelTimeInterpolator {

	/**
	 * Same as interpolateRouteTimes with skipMgc set, so minimum running times and dwell splits
	 * are derived from the station times afterward.
	 */
	public static void interpolateRoute(InterfacciaOrario timetable, List<DatiPercorsoLocalita> route,
			boolean keepInterpolated) {
		interpolateRouteTimes(timetable, route, keepInterpolated, true);
	}

	/**
	 * Order matters: the three allowance passes run before station times are rewritten, and the
	 * minimum-time pass runs last because it subtracts the allowances from the new times. An empty
	 * route returns untouched. The first and last station must not be interpolated, which
	 * guarantees every inner search below stops at a non-interpolated station instead of running
	 * off the list.
	 */
	public static void interpolateRouteTimes(InterfacciaOrario timetable,
			List<DatiPercorsoLocalita> route, boolean keepInterpolated, boolean skipMgc) {
		if (route.isEmpty())
			return;
		if (route.get(0).orarioInterpolato)
			throw new IllegalArgumentException("interpolation at first station not allowed");
		if (route.get(route.size() - 1).orarioInterpolato)
			throw new IllegalArgumentException("interpolation at last station not allowed");
		// i tempi di percorrenza vengono miscelati solo sugli archi che fanno parte
		// di tratte interpolate
        for (int i = 0; i < route.size() - 1; i++) {
			// A stretch begins at arc i and ends at the arc leaving the last interpolated station,
			// fine. The stretch total is the first arc's value plus any non-null values on its
			// interpolated arcs, then split by arc length with Math.round; for example 10 over
			// three equal arcs gives 3, 3, 3, and the remainder 1 is added to the last arc, giving
			// 4.
			DatiPercorsoArco dpa = route.get(i).datiPercorsoArco;
			if (dpa.tempoPercorrenzaAddizionale != null && route.get(i+1).orarioInterpolato) {
				int inizio = i;
				int fine = i;
				int tempoAddizionaleTratta = dpa.tempoPercorrenzaAddizionale;
				int sommaLunghezze = timetable.getNetwork().getArchi()
						.get(route.get(i).datiPercorsoArco.idArco).lunghezza;
				// Stops at the last interpolated station; the check on the final station above
				// keeps fine + 1 inside the list.
				while (route.get(fine + 1).orarioInterpolato) {
					fine++;
					DatiPercorsoArco dpaInt = route.get(fine).datiPercorsoArco;
					tempoAddizionaleTratta += dpaInt.tempoPercorrenzaAddizionale == null ? 
							0 : dpaInt.tempoPercorrenzaAddizionale;
					sommaLunghezze += timetable.getNetwork().getArchi().get(
							dpaInt.idArco).lunghezza;
				}
				int resto = tempoAddizionaleTratta;
				for (int j = inizio; j <= fine; j++) {
					DatiPercorsoArco dpaInt = route.get(j).datiPercorsoArco;
					// The length share is computed in float; rounding can make the parts miss the
					// total by a few units, which resto collects for the last arc.
					int tempoAddizionale = Math
							.round((float)tempoAddizionaleTratta *
									timetable.getNetwork().getArchi().get(dpaInt.idArco).lunghezza
									/ sommaLunghezze);
					route.get(j).datiPercorsoArco.tempoPercorrenzaAddizionale = tempoAddizionale;
					resto -= tempoAddizionale;
				}
				// arriva a destinazione esattamente all'ora prevista
				DatiPercorsoArco dpaInt = route.get(fine).datiPercorsoArco;
				dpaInt.tempoPercorrenzaAddizionale = dpaInt.tempoPercorrenzaAddizionale + resto;
				// Jumps past the stretch so its arcs are not split a second time; the loop's i++
				// then resumes at the next non-interpolated station.
				i = fine;
			}
			// When the starting arc carries no value, every arc of the following interpolated
			// stretch is cleared to null rather than split, so no partial value survives inside a
			// stretch.
			if (dpa.tempoPercorrenzaAddizionale == null
					&& route.get(i+1).orarioInterpolato) {
				while (route.get(i+1).orarioInterpolato) {
					route.get(i+1).datiPercorsoArco.tempoPercorrenzaAddizionale = null;
					i++;
				}
			}
		}
        // Same pooling and length split as above for the supplementary time, also rounded with
        // Math.round.
        for (int i = 0; i < route.size() - 1; i++) {
			DatiPercorsoArco dpa = route.get(i).datiPercorsoArco;
			if (dpa.tempoPercorrenzaSupplementare != null && route.get(i+1).orarioInterpolato) {
				int inizio = i;
				int fine = i;
				int tempoSupplementareTratta = dpa.tempoPercorrenzaSupplementare;
				int sommaLunghezze = timetable.getNetwork().getArchi()
						.get(route.get(i).datiPercorsoArco.idArco).lunghezza;
				while (route.get(fine + 1).orarioInterpolato) {
					fine++;
					DatiPercorsoArco dpaInt = route.get(fine).datiPercorsoArco;
					tempoSupplementareTratta += dpaInt.tempoPercorrenzaSupplementare == null ? 
							0 : dpaInt.tempoPercorrenzaSupplementare;
					sommaLunghezze += timetable.getNetwork().getArchi().get(
							dpaInt.idArco).lunghezza;
				}
				int resto = tempoSupplementareTratta;
				for (int j = inizio; j <= fine; j++) {
					DatiPercorsoArco dpaInt = route.get(j).datiPercorsoArco;
					int tempoSupplementare = Math.round((float)tempoSupplementareTratta *
							timetable.getNetwork().getArchi().get(dpaInt.idArco).lunghezza
							/ sommaLunghezze);
					route.get(j).datiPercorsoArco.tempoPercorrenzaSupplementare = tempoSupplementare;
					resto -= tempoSupplementare;
				}
				// arriva a destinazione esattamente all'ora prevista
				DatiPercorsoArco dpaInt = route.get(fine).datiPercorsoArco;
				dpaInt.tempoPercorrenzaSupplementare = dpaInt.tempoPercorrenzaSupplementare + resto;
				i = fine;
			}
			if (dpa.tempoPercorrenzaSupplementare == null
					&& route.get(i+1).orarioInterpolato) {
				while (route.get(i+1).orarioInterpolato) {
					route.get(i+1).datiPercorsoArco.tempoPercorrenzaSupplementare = null;
					i++;
				}
			}
		}
        for (int i = 0; i < route.size() - 1; i++) {
			DatiPercorsoArco dpa = route.get(i).datiPercorsoArco;
			if (dpa.tempoPercorrenzaUlteriore != null && route.get(i+1).orarioInterpolato) {
				int inizio = i;
				int fine = i;
				int tempoUlterioreTratta = dpa.tempoPercorrenzaUlteriore;
				int sommaLunghezze = timetable.getNetwork().getArchi()
						.get(route.get(i).datiPercorsoArco.idArco).lunghezza;
				while (route.get(fine + 1).orarioInterpolato) {
					fine++;
					DatiPercorsoArco dpaInt = route.get(fine).datiPercorsoArco;
					tempoUlterioreTratta += dpaInt.tempoPercorrenzaUlteriore == null ? 
							0 : dpaInt.tempoPercorrenzaUlteriore;
					sommaLunghezze += timetable.getNetwork().getArchi().get(
							dpaInt.idArco).lunghezza;
				}
				int resto = tempoUlterioreTratta;
				for (int j = inizio; j <= fine; j++) {
					DatiPercorsoArco dpaInt = route.get(j).datiPercorsoArco;
					// Unlike the two passes above, each part is truncated by the int cast instead
					// of rounded, so for a non-negative total the remainder added to the last arc
					// is never negative; 10 over lengths 1, 1, 1 gives 3, 3, 3 plus 1.
					int tempoUlteriore = (int)((float)tempoUlterioreTratta *
							timetable.getNetwork().getArchi().get(dpaInt.idArco).lunghezza
							/ sommaLunghezze);
					route.get(j).datiPercorsoArco.tempoPercorrenzaUlteriore = tempoUlteriore;
					resto -= tempoUlteriore;
				}
				// arriva a destinazione esattamente all'ora prevista
				DatiPercorsoArco dpaInt = route.get(fine).datiPercorsoArco;
				dpaInt.tempoPercorrenzaUlteriore = dpaInt.tempoPercorrenzaUlteriore + resto;
				i = fine;
			}
			if (dpa.tempoPercorrenzaUlteriore == null
					&& route.get(i+1).orarioInterpolato) {
				while (route.get(i+1).orarioInterpolato) {
					route.get(i+1).datiPercorsoArco.tempoPercorrenzaUlteriore = null;
					i++;
				}
			}
		}
		// le soste intermedie vengono omologate ai tempi intermedi di transito ipotizzati
        for (int i = 1; i < route.size() - 1; i++) {
            DatiPercorsoLocalita dpl = route.get(i);
			if (dpl.orarioInterpolato) {
				if (dpl.datiPercorsoArco == null)
					throw new IllegalArgumentException("datiPercorsoArco nullo in posizione " + i);
				// km percorsi fino al tratto prima della fermata
				int km1 = 0;  
				DatiPercorsoLocalita lastNoI = null;  // stazione precedente non interpolata
				int km2 = timetable.getNetwork().getArchi()  // km percorsi nel tratto della fermata
						.get(dpl.datiPercorsoArco.idArco).lunghezza;
				DatiPercorsoLocalita firstNoI = null;  // stazione successiva non interpolata
				// Walking back, each visited station's arc is added before the break, so the
				// non-interpolated station's own outgoing arc is counted in km1.
				for (int j = i - 1; j >= 0; j--) {
					lastNoI = route.get(j);
					if (lastNoI.datiPercorsoArco == null)
						throw new IllegalArgumentException("datiPercorsoArco nullo in posizione " + j);
					km1 += timetable.getNetwork().getArchi().get(lastNoI.datiPercorsoArco.idArco).lunghezza;  // km percorsi nel tratto precedente
					if (!lastNoI.orarioInterpolato)
						break;
				}
                // Walking forward, the break comes before the addition, so the next
                // non-interpolated station's outgoing arc is not counted in km2.
                for (int j = i + 1; j < route.size(); j++) {
					firstNoI = route.get(j);
					if (!firstNoI.orarioInterpolato)
						break;
					if (firstNoI.datiPercorsoArco == null)
						throw new IllegalArgumentException("datiPercorsoArco nullo in posizione " + j);
					km2 += timetable.getNetwork().getArchi().get(firstNoI.datiPercorsoArco.idArco).lunghezza;  // km percorsi nel tratto successivo
				}
                // If the next arrival reads earlier than the previous departure, the stretch
                // crosses midnight, so whole days of 86400 are added until it is later.
                int firstNoITime = firstNoI.oraArrivo;
                while (firstNoITime < lastNoI.oraPartenza)
					firstNoITime += 86400;
                // Linear share of the travel time, truncated by the cast; for example departure
                // 36000, arrival 37800, km1 3000 and km2 6000 give 36000 + 1800 / 3 = 36600.
                Integer newT = (int) (lastNoI.oraPartenza + (firstNoITime - lastNoI.oraPartenza) *
					((float)km1 / (float)(km1 + km2)));
				// Arrival and departure are made equal and the published times cleared, so the
				// station becomes a zero-dwell pass-through.
				dpl.oraArrivo = newT;
				dpl.oraPartenza = newT;
				dpl.arrivoPubblicato = null;
				dpl.partenzaPubblicata = null;
				dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
			}
		}
		// Clearing the flags here also changes what the later steps of this method that read
		// orarioInterpolato see.
		if (!keepInterpolated) {
			for (DatiPercorsoLocalita dpl : route)
				dpl.orarioInterpolato = false;
		}
		// Minimum running time per arc is what the station times leave after removing the three
		// allowances, with nulls taken as 0; tpr 600 with allowances 30, 20 and 0 gives 550. If
		// the allowances exceed tpr, they are all set to 0 and the whole time becomes minimum.
		if (skipMgc) {
			for (int i = 1; i < route.size(); i++) {
				DatiPercorsoLocalita dpl1 = route.get(i - 1);
				DatiPercorsoLocalita dpl2 = route.get(i);
				DatiPercorsoArco dpa = dpl1.datiPercorsoArco;
				if (dpa.tempoPercorrenzaAddizionale == null)
					dpa.tempoPercorrenzaAddizionale = 0;
				if (dpa.tempoPercorrenzaSupplementare == null)
					dpa.tempoPercorrenzaSupplementare = 0;
				if (dpa.tempoPercorrenzaUlteriore == null)
					dpa.tempoPercorrenzaUlteriore = 0;
				// Running time wraps past midnight by adding a day until it is non-negative.
				int tpr = dpl2.oraArrivo - dpl1.oraPartenza;
				while (tpr < 0)
					tpr += 24*60*60;
				dpa.tempoPercorrenzaMinimo = tpr
						- dpa.tempoPercorrenzaAddizionale
						- dpa.tempoPercorrenzaSupplementare
						- dpa.tempoPercorrenzaUlteriore;
				if (dpa.tempoPercorrenzaMinimo < 0) {
					dpa.tempoPercorrenzaMinimo = tpr;
					dpa.tempoPercorrenzaAddizionale = 0;
					dpa.tempoPercorrenzaSupplementare = 0;
					dpa.tempoPercorrenzaUlteriore = 0;
				}
			}
			// tempi di sosta
            for (int i = 1; i < route.size() - 1; i++) {
                DatiPercorsoLocalita dpl = route.get(i);
				int tSosta = dpl.oraPartenza - dpl.oraArrivo;
				while (tSosta < 0)
					tSosta += 24*60*60;
				if (tSosta > 0) {
					// Service stops put the whole dwell into supplementary time.
					if (dpl.tipoPassaggio.isFermataServizio()) {
						dpl.tempoDiSostaMinimo = 0;
						dpl.tempoDiSostaAddizionale = 0;
						dpl.tempoDiSostaSupplementare = tSosta;
					} else if (dpl.tempoDiSostaMinimo == null) {
						if (dpl.tempoDiSostaAddizionale == null)
							dpl.tempoDiSostaAddizionale = 0;
						if (dpl.tempoDiSostaSupplementare == null)
							dpl.tempoDiSostaSupplementare = 0;
						dpl.tempoDiSostaMinimo = tSosta
								- dpl.tempoDiSostaAddizionale
								- dpl.tempoDiSostaSupplementare;
					} else if (dpl.tempoDiSostaAddizionale == null
							&& dpl.tempoDiSostaSupplementare == null) {
						// Minimum known but neither allowance: the remainder goes to
						// supplementary.
						dpl.tempoDiSostaAddizionale = 0;
						dpl.tempoDiSostaSupplementare = tSosta - dpl.tempoDiSostaMinimo;
					} else if (dpl.tempoDiSostaSupplementare != null) {
						// Supplementary known: additional takes what minimum and supplementary
						// leave.
						dpl.tempoDiSostaAddizionale = tSosta - dpl.tempoDiSostaMinimo
								- dpl.tempoDiSostaSupplementare;
					} else {
						// Only additional known: supplementary takes the rest.
						dpl.tempoDiSostaSupplementare = tSosta - dpl.tempoDiSostaMinimo
								- dpl.tempoDiSostaAddizionale;
					}
				}
			}
		} else {
			// Without skipMgc, an arc missing any allowance triggers a redistribution of the
			// minimum running times over every interpolated stretch of the whole route. Each part
			// is truncated and the remainder is added to the stretch's last arc. Arcs with all
			// three allowances get their minimum recomputed from the station times, as in the
			// branch above.
			for (int i = 1; i < route.size(); i++) {
				DatiPercorsoLocalita dpl1 = route.get(i - 1);
				DatiPercorsoLocalita dpl2 = route.get(i);
				DatiPercorsoArco dpa = dpl1.datiPercorsoArco;
				if (dpa.tempoPercorrenzaAddizionale == null
						|| dpa.tempoPercorrenzaSupplementare == null
						|| dpa.tempoPercorrenzaUlteriore == null) {
	                for (int j = 0; j < route.size() - 1; j++) {
						DatiPercorsoArco dpa2 = route.get(j).datiPercorsoArco;
						if (dpa2.tempoPercorrenzaMinimo != null && route.get(j+1).orarioInterpolato) {
							int inizio = j;
							int fine = j;
							int tempoMinimoTratta = dpa2.tempoPercorrenzaMinimo;
							int sommaLunghezze = timetable.getNetwork().getArchi()
									.get(route.get(j).datiPercorsoArco.idArco).lunghezza;
							while (route.get(fine + 1).orarioInterpolato) {
								fine++;
								DatiPercorsoArco dpaInt = route.get(fine).datiPercorsoArco;
								tempoMinimoTratta += dpaInt.tempoPercorrenzaMinimo == null ? 
										0 : dpaInt.tempoPercorrenzaMinimo;
								sommaLunghezze += timetable.getNetwork().getArchi().get(dpaInt.idArco).lunghezza;
							}
							int resto = tempoMinimoTratta;
							for (int k = inizio; k <= fine; k++) {
								DatiPercorsoArco dpaInt = route.get(k).datiPercorsoArco;
								int tempoMinimo = (int)((float)tempoMinimoTratta *
										timetable.getNetwork().getArchi().get(dpaInt.idArco).lunghezza
										/ sommaLunghezze);
								route.get(k).datiPercorsoArco.tempoPercorrenzaMinimo = tempoMinimo;
								resto -= tempoMinimo;
							}
							// arriva a destinazione esattamente all'ora prevista
							DatiPercorsoArco dpaInt = route.get(fine).datiPercorsoArco;
							dpaInt.tempoPercorrenzaMinimo = dpaInt.tempoPercorrenzaMinimo + resto;
							// Skips past the stretch just split.
							j = fine;
						}
					}
				} else {
					int tpr = dpl2.oraArrivo - dpl1.oraPartenza;
					while (tpr < 0)
						tpr += 24*60*60;
					dpa.tempoPercorrenzaMinimo = tpr
							- dpa.tempoPercorrenzaAddizionale
							- dpa.tempoPercorrenzaSupplementare
							- dpa.tempoPercorrenzaUlteriore;
					if (dpa.tempoPercorrenzaMinimo < 0) {
						dpa.tempoPercorrenzaMinimo = tpr;
						dpa.tempoPercorrenzaAddizionale = 0;
						dpa.tempoPercorrenzaSupplementare = 0;
						dpa.tempoPercorrenzaUlteriore = 0;
					}
				}
			}
		}
	}

	// come interpolateRouteTimes, ma per le famiglie di percorsi: i tempi vengono ripartiti
	// in proporzione alle lunghezze degli archi; con flexAdd/flexSupp l'addizionale o il
	// supplementare vengono copiati sugli archi interpolati invece di essere ripartiti
	public static void interpolateFamilyRoute(InterfacciaOrario timetable,
											  List<DatiFamigliaPercorsoLocalita> route, boolean keepInterpolated,
											  boolean skipMgc, boolean flexAdd, boolean flexSupp) {

		// Same preconditions as interpolateRouteTimes: an empty route is left alone, and
		// interpolated end stations are rejected so every stretch search ends at a
		// non-interpolated station.
		if (route.isEmpty())
			return;
        if (route.get(0).orarioInterpolato)
            throw new IllegalArgumentException("interpolation at first station not allowed");
        if (route.get(route.size() - 1).orarioInterpolato)
            throw new IllegalArgumentException("interpolation at last station not allowed");

		// i tempi di percorrenza vengono miscelati solo sugli archi che fanno parte
		// di tratte interpolate
		for (int i = 0; i < route.size() - 1; i++) { // prima le additionali
			DatiFamigliaPercorsoArco dpa = route.get(i).datiFamigliaPercorsoArco;
			if (dpa.tempoPercorrenzaAddizionale != null && route.get(i + 1).orarioInterpolato) {
				int inizio = i;
				int fine = i;
				int tempoAddizionaleTratta = dpa.tempoPercorrenzaAddizionale;
				// With flexAdd, the first arc's additional value is copied unchanged onto each
				// interpolated arc instead of split, and the interpolated arcs' own values are
				// ignored.
				if (flexAdd) {
					while (route.get(fine + 1).orarioInterpolato) {
						fine++;
						route.get(fine).datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale =
								tempoAddizionaleTratta;
					}
					i = fine;
				} else {
					// Lengths are collected in stretch order, first arc first, so the list
					// returned by DistributionConverter.distribute lines up with indices
					// inizio..fine through j - inizio.
					List<Integer> lunghezze = new ArrayList<>();  // per utilizzare Proportions.distribute
					lunghezze.add(timetable.getNetwork().getArchi().get(dpa.idArco).lunghezza);  // la prima in/out
					while (route.get(fine + 1).orarioInterpolato) {
						fine++;
						DatiFamigliaPercorsoArco dpaInt = route.get(fine).datiFamigliaPercorsoArco;
						tempoAddizionaleTratta += dpaInt.tempoPercorrenzaAddizionale == null ?
								0 : dpaInt.tempoPercorrenzaAddizionale;
						lunghezze.add(timetable.getNetwork().getArchi().get(dpaInt.idArco).lunghezza);
					}
					List<Integer> tempiAdd = DistributionConverter.distribute(tempoAddizionaleTratta, lunghezze, false);
					for (int j = inizio; j <= fine; j++) {
						DatiFamigliaPercorsoArco dpaInt = route.get(j).datiFamigliaPercorsoArco;
						dpaInt.tempoPercorrenzaAddizionale = tempiAdd.get(j - inizio);
					}
					i = fine;
				}

			}
			// As in the single-route version, a null on the starting arc clears the whole stretch
			// to null.
			if (dpa.tempoPercorrenzaAddizionale == null
					&& route.get(i + 1).orarioInterpolato) {
				while (route.get(i + 1).orarioInterpolato) {
					route.get(i+1).datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = null;
					i++;
				}
			}
		}
		for (int i = 0; i < route.size() - 1; i++) { // poi le supplementari
			DatiFamigliaPercorsoArco dpa = route.get(i).datiFamigliaPercorsoArco;
			if (dpa.tempoPercorrenzaSupplementare != null && route.get(i + 1).orarioInterpolato) {
				int inizio = i;
				int fine = i;
				int tempoSupplementareTratta = dpa.tempoPercorrenzaSupplementare;
				// flexSupp copies the supplementary value the same way flexAdd does for the
				// additional one.
				if (flexSupp) {
					while (route.get(fine + 1).orarioInterpolato) {
						fine++;
						route.get(fine).datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare =
								tempoSupplementareTratta;
					}
					i = fine;
				} else {
					List<Integer> lunghezze = new ArrayList<>();  // per utilizzare Proportions.distribute
					lunghezze.add(timetable.getNetwork().getArchi().get(dpa.idArco).lunghezza);  // la prima in/out
					while (route.get(fine + 1).orarioInterpolato) {
						fine++;
						DatiFamigliaPercorsoArco dpaInt = route.get(fine).datiFamigliaPercorsoArco;
						tempoSupplementareTratta += dpaInt.tempoPercorrenzaSupplementare == null ?
								0 : dpaInt.tempoPercorrenzaSupplementare;
						lunghezze.add(timetable.getNetwork().getArchi().get(dpaInt.idArco).lunghezza);
					}
					List<Integer> tempiSupp = DistributionConverter.distribute(tempoSupplementareTratta, lunghezze, false);
					for (int j = inizio; j <= fine; j++) {
						DatiFamigliaPercorsoArco dpaInt = route.get(j).datiFamigliaPercorsoArco;
						dpaInt.tempoPercorrenzaSupplementare = tempiSupp.get(j - inizio);
					}
					i = fine;
				}
			}
			if (dpa.tempoPercorrenzaSupplementare == null
					&& route.get(i + 1).orarioInterpolato) {
				while (route.get(i + 1).orarioInterpolato) {
					route.get(i + 1).datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = null;
					i++;
				}
			}
		}
		// Further times have no flex option and are always pooled and split over the stretch.
		for (int i = 0; i < route.size() - 1; i++) { // poi le ulteriori
			DatiFamigliaPercorsoArco dpa = route.get(i).datiFamigliaPercorsoArco;
			if (dpa.tempoPercorrenzaUlteriore != null && route.get(i + 1).orarioInterpolato) {
				int inizio = i;
				int fine = i;
				int tempoUlterioreTratta = dpa.tempoPercorrenzaUlteriore;
				List<Integer> lunghezze = new ArrayList<>();  // per utilizzare Proportions.distribute
				lunghezze.add(timetable.getNetwork().getArchi().get(dpa.idArco).lunghezza);  // la prima in/out
				while (route.get(fine + 1).orarioInterpolato) {
					fine++;
					DatiFamigliaPercorsoArco dpaInt = route.get(fine).datiFamigliaPercorsoArco;
					tempoUlterioreTratta += dpaInt.tempoPercorrenzaUlteriore == null ?
							0 : dpaInt.tempoPercorrenzaUlteriore;
					lunghezze.add(timetable.getNetwork().getArchi().get(dpaInt.idArco).lunghezza);
				}
				List<Integer> tempiUlt = DistributionConverter.distribute(tempoUlterioreTratta, lunghezze, false);
				for (int j = inizio; j <= fine; j++) {
					DatiFamigliaPercorsoArco dpaInt = route.get(j).datiFamigliaPercorsoArco;
					dpaInt.tempoPercorrenzaUlteriore = tempiUlt.get(j - inizio);
				}
				i = fine;
			}
			if (dpa.tempoPercorrenzaUlteriore == null
					&& route.get(i + 1).orarioInterpolato) {
				while (route.get(i + 1).orarioInterpolato) {
					route.get(i + 1).datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = null;
					i++;
				}
			}
		}
		// le soste intermedie vengono omologate ai tempi intermedi di transito ipotizzati
		for (int i = 1; i < route.size() - 1; i++) {
			// Same distance-based placement, midnight wrap and pass-through marking as in
			// interpolateRouteTimes.
			DatiFamigliaPercorsoLocalita dfpl = route.get(i);
			if (dfpl.orarioInterpolato) {
				if (dfpl.datiFamigliaPercorsoArco == null)
					throw new IllegalArgumentException("datiFamigliaPercorsoArco nullo in posizione " + i);
				// km percorsi fino al tratto prima della fermata
				int km1 = 0;
				DatiFamigliaPercorsoLocalita lastNoI = null;  // stazione precedente non interpolata
				int km2 = timetable.getNetwork().getArchi()  // km percorsi nel tratto della fermata
						.get(dfpl.datiFamigliaPercorsoArco.idArco).lunghezza;
				DatiFamigliaPercorsoLocalita firstNoI = null;  // stazione successiva non interpolata
				for (int j = i - 1; j >= 0; j--) {
					lastNoI = route.get(j);
					if (lastNoI.datiFamigliaPercorsoArco == null)
						throw new IllegalArgumentException("datiFamigliaPercorsoArco nullo in posizione " + j);
					km1 += timetable.getNetwork().getArchi().get(lastNoI.datiFamigliaPercorsoArco.idArco).lunghezza;  // km percorsi nel tratto precedente
					if (!lastNoI.orarioInterpolato)
						break;
				}
				for (int j = i + 1; j < route.size(); j++) {
					firstNoI = route.get(j);
					if (!firstNoI.orarioInterpolato)
						break;
					if (firstNoI.datiFamigliaPercorsoArco == null)
						throw new IllegalArgumentException("datiPercorsoArco nullo in posizione " + j);
					km2 += timetable.getNetwork().getArchi().get(firstNoI.datiFamigliaPercorsoArco.idArco).lunghezza;  // km percorsi nel tratto successivo
				}
				int firstNoITime = firstNoI.oraArrivo;
				while (firstNoITime < lastNoI.oraPartenza)
					firstNoITime += 86400;
				Integer newT = (int) (lastNoI.oraPartenza + (firstNoITime - lastNoI.oraPartenza) *
						((float) km1 / (float) (km1 + km2)));
				dfpl.oraArrivo = newT;
				dfpl.oraPartenza = newT;
				dfpl.arrivoPubblicato = null;
				dfpl.partenzaPubblicata = null;
				dfpl.tipoPassaggio = TipoPassaggio.TRANSITO;
			}
		}
		// With the flags cleared, the final redistribution loop below sees no interpolated
		// stations, so each stretch there is the single arc i - 1.
		if (!keepInterpolated) {
			for (DatiFamigliaPercorsoLocalita dplf : route)
				dplf.orarioInterpolato = false;
		}
		if (skipMgc) {
			for (int i = 1; i < route.size(); i++) {
				DatiFamigliaPercorsoLocalita dfpl1 = route.get(i - 1);
				DatiFamigliaPercorsoLocalita dfpl2 = route.get(i);
				DatiFamigliaPercorsoArco dfpa = dfpl1.datiFamigliaPercorsoArco;
				// alcuneAssenti records whether additional or supplementary was missing; only then
				// is the minimum recomputed from the station times, so arcs with both values keep
				// their existing minimum even if ulteriore was null.
				boolean alcuneAssenti = false;
				if (dfpa.tempoPercorrenzaAddizionale == null) {
					alcuneAssenti = true;
					dfpa.tempoPercorrenzaAddizionale = 0;
				}
				if (dfpa.tempoPercorrenzaSupplementare == null) {
					alcuneAssenti = true;
					dfpa.tempoPercorrenzaSupplementare = 0;
				}
				int tpr = dfpl2.oraArrivo - dfpl1.oraPartenza;
				while (tpr < 0)
					tpr += 24*60*60;
				if (dfpa.tempoPercorrenzaUlteriore == null)
					dfpa.tempoPercorrenzaUlteriore = 0;
				if (alcuneAssenti) {
					dfpa.tempoPercorrenzaMinimo = tpr
							- dfpa.tempoPercorrenzaAddizionale
							- dfpa.tempoPercorrenzaSupplementare
							- dfpa.tempoPercorrenzaUlteriore;
					if (dfpa.tempoPercorrenzaMinimo < 0) {
						dfpa.tempoPercorrenzaMinimo = tpr;
						dfpa.tempoPercorrenzaAddizionale = 0;
						dfpa.tempoPercorrenzaSupplementare = 0;
						dfpa.tempoPercorrenzaUlteriore = 0;
					}
				}
			}
			// The dwell split follows the same rules as in interpolateRouteTimes, so minimum,
			// additional and supplementary sum to the dwell time.
			for (int i = 1; i < route.size() - 1; i++) {
				DatiFamigliaPercorsoLocalita dfpl = route.get(i);
				int tSosta = dfpl.oraPartenza - dfpl.oraArrivo;
				while (tSosta < 0)
					tSosta += 24*60*60;
				if (tSosta > 0) {
					if (dfpl.tipoPassaggio.isFermataServizio()) {
						dfpl.tempoDiSostaMinimo = 0;
						dfpl.tempoDiSostaAddizionale = 0;
						dfpl.tempoDiSostaSupplementare = tSosta;
					} else if (dfpl.tempoDiSostaMinimo == null) {
						if (dfpl.tempoDiSostaAddizionale == null)
							dfpl.tempoDiSostaAddizionale = 0;
						if (dfpl.tempoDiSostaSupplementare == null)
							dfpl.tempoDiSostaSupplementare = 0;
						dfpl.tempoDiSostaMinimo = tSosta
								- dfpl.tempoDiSostaAddizionale
								- dfpl.tempoDiSostaSupplementare;
					} else if (dfpl.tempoDiSostaAddizionale == null
							&& dfpl.tempoDiSostaSupplementare == null) {
						dfpl.tempoDiSostaAddizionale = 0;
						dfpl.tempoDiSostaSupplementare = tSosta - dfpl.tempoDiSostaMinimo;
					} else if (dfpl.tempoDiSostaSupplementare != null) {
						dfpl.tempoDiSostaAddizionale = tSosta - dfpl.tempoDiSostaMinimo
								- dfpl.tempoDiSostaSupplementare;
					} else {
						dfpl.tempoDiSostaSupplementare = tSosta - dfpl.tempoDiSostaMinimo
								- dfpl.tempoDiSostaAddizionale;
					}
				}
			}
		}

		// ripartisce i tempi di ogni tratta (arco iniziale più eventuali archi interpolati
		// successivi) in proporzione alle lunghezze degli archi
		for (int i = 1; i < route.size(); i++) {

            // j walks forward over the interpolated stations after i - 1; dfpl2 ends at the next
            // non-interpolated station, whose arrival closes the stretch.
            int j = i;

			DatiFamigliaPercorsoLocalita dfpl1 = route.get(i - 1);
			DatiFamigliaPercorsoLocalita dfpl2 = route.get(j);

            List<Integer> lunghezze = new ArrayList<>();  // per utilizzare Proportions.distribute
            lunghezze.add(timetable.getNetwork().getArchi().get(dfpl1.datiFamigliaPercorsoArco.idArco).lunghezza);

            // Totals start from the first arc, with nulls counted as 0 through addNullable.
            int totMin = addNullable(0, dfpl1.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
            int totAdd = addNullable(0, dfpl1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale);
            int totSupp = addNullable(0, dfpl1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare);
            int totUlt = addNullable(0, dfpl1.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
            int lungTotale = lunghezze.get(0);

            while (dfpl2.orarioInterpolato) {
			    int lungTratta = timetable.getNetwork().getArchi().get(dfpl2.datiFamigliaPercorsoArco.idArco).lunghezza;
                lunghezze.add(lungTratta);
                lungTotale += lungTratta;
			    if (dfpl2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null)
			        totMin += dfpl2.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
			    // Under flexAdd or flexSupp the interpolated arcs hold copies of the first arc's
			    // value, so only the first arc's value enters that total.
			    if (!flexAdd && dfpl2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null)
			        totAdd += dfpl2.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
			    if (!flexSupp && dfpl2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null)
			        totSupp += dfpl2.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
			    if (dfpl2.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != null)
			        totUlt += dfpl2.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
			    j++;
			    dfpl2 = route.get(j);
            }

			// The minimum total is split over the stretch for every arc, whatever the allowances
			// hold.
			List<Integer> tempiMin = DistributionConverter.distribute(totMin, lunghezze, false);

            // Allowances are rewritten only when the first arc has all three; otherwise only the
            // minimum split is stored.
            if (dfpl1.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null
                    && dfpl1.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null
                    && dfpl1.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != null) {

                int tpr = dfpl2.oraArrivo - dfpl1.oraPartenza;
                while (tpr < 0)
                    tpr += 24 * 60 * 60;

                // In flex mode the total is decoded by scaleFixedPoint against the stretch's
                // minimum total and total length.
                if (flexAdd) // se l'orario è flessibile
					totAdd = scaleFixedPoint(totAdd, totMin, lungTotale);
                if (flexSupp)
					totSupp = scaleFixedPoint(totSupp, totMin, lungTotale);
                List<Integer> tempiAdd = DistributionConverter.distribute(totAdd, lunghezze, false);
                List<Integer> tempiSupp = DistributionConverter.distribute(totSupp, lunghezze, false);
				List<Integer> tempiUlt = DistributionConverter.distribute(totUlt, lunghezze, false);

                // k = 0 is arc i - 1, the start of the stretch; each later k is one of its
                // interpolated arcs.
                for (int k = 0; k < tempiMin.size(); k++) {
                    DatiFamigliaPercorsoArco dpa = route.get(i + k - 1).datiFamigliaPercorsoArco;
                    if (dpa != null) {
                        dpa.tempoPercorrenzaMinimo = tempiMin.get(k);
                        if (!flexAdd)
                            dpa.tempoPercorrenzaAddizionale = tempiAdd.get(k);
                        if (!flexSupp)
                            dpa.tempoPercorrenzaSupplementare = tempiSupp.get(k);
                        dpa.tempoPercorrenzaUlteriore = tempiUlt.get(k);
                    }
				}
            } else {
                for (int k = 0; k < tempiMin.size(); k++) {
                    DatiFamigliaPercorsoArco dpa = route.get(i + k - 1).datiFamigliaPercorsoArco;
                    if (dpa != null) {
                        dpa.tempoPercorrenzaMinimo = tempiMin.get(k);
                    }
                }
            }

		}

    }

	/**
	 * Treats either null as 0; null and 5 give 5.
	 */
	private static int addNullable(Integer n1, Integer n2) {
		return (n1 == null ? 0 : n1) + (n2 == null ? 0 : n2);
	}

	// valore composto: le ultime due cifre sono una percentuale di base,
	// il resto viene applicato alla lunghezza (diviso 100000)
	public static int scaleFixedPoint(int value, int base, int length) {
		// A non-positive length throws IllegalArgumentException from Guava's Preconditions.
		Preconditions.checkArgument(length > 0);
		// Value 1530, base 600 and length 200000 give 30 * 600 / 100 = 180 plus 15 * 200000 /
		// 100000 = 30, so 210. value / 100 is integer division done before the cast, and the sum
		// is rounded to the nearest whole number.
		return (int) Math.round((double) (value % 100) * base / 100.0 + (double) (value / 100) * length / 100000.0);
	}

	/**
	 * Returns null when y is 0, otherwise 100 * x / y rounded; the multiplication is done in int
	 * before the float division, so x 1 and y 3 give 33.
	 */
	public static Integer percentage(int x, int y) {
		return y == 0 ? null : Math.round(100 * x / (float)y);
	}

}
