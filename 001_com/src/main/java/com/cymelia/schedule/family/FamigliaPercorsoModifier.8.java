package com.cymelia.schedule.family;

import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.database.TimetableEditor;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class FamigliaPercorsoModifier implements TrainFamilyData {

    private final TimetableEditor context;

    // Sets the arrival or departure time of a stop and redistributes the supplementary running time
    // over the interpolated arcs on either side of it, proportionally to their length.
    private void updateTimesAround(final int famigliaId, final int progressivo, final int ora, final boolean arrivo) {

        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        // progressivo is 1-based: stop n lives at index n-1 of the route list, and every loop
        // below keeps that offset.
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        // The supplementary running times are redistributed only when the stop's arc carries all
        // three running-time components; otherwise only the stop time itself is changed below.
        if(r.datiFamigliaPercorsoArco != null && r.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null && r.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare!=null
                && r.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != null) {
            // delta is positive when the stop moves later. For example, moving an arrival from
            // 3600 to 3660 gives delta 60.
            int oraOld = arrivo ? r.oraArrivo : r.oraPartenza;
            int delta = ora - oraOld;

            // The arc before the stop absorbs the change when an arrival moves or when the train
            // passes through, since a transit has one time for both arrival and departure.
            if(r.tipoPassaggio.isTransito() || arrivo) {
                if(r.passaggio>1) {
                    int cadenzaDisponibile = 0;
                    List<Integer> lunghezze = new ArrayList<>();
                    int p;
                    // This walks backwards over the arcs that end at interpolated stops and stops
                    // at the first fixed stop. That arc is still included, because the break comes
                    // after it is added.
                    for (p = r.passaggio - 1; p >= 1; p--) {
                        DatiFamigliaPercorsoLocalita ri = percorso.get(p - 1);
                        DatiArco arco = context.getStationEditor().getArcs().get(ri.datiFamigliaPercorsoArco.idArco);
                        lunghezze.add(arco.lunghezza);
                        cadenzaDisponibile += ri.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : ri.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
                        if(!ri.orarioInterpolato) {
                            break;
                        }
                    }
                    // The lengths were collected from the stop backwards, so they are reversed to
                    // match route order from p up to the stop.
                    Collections.reverse(lunghezze);
                    // Moving the stop later lengthens the arcs before it. For example, 120 s of
                    // supplement over arcs of 2 km and 1 km with delta 60 gives 180 s, split about
                    // 120 and 60.
                    cadenzaDisponibile += delta;
                    List<Integer> tempiPercorrenza = DistributionConverter.distribute(cadenzaDisponibile, lunghezze, false);
                    // After the loop, p is the first arc of the segment. The shares are indexed
                    // from p, so share i - p goes to arc i.
                    for (int i = p; i < r.passaggio; i++) {
                        percorso.get(i - 1).datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = tempiPercorrenza.get(i - p);
                    }
                }

            }
            // The arc after the stop absorbs the change when a departure moves or when the train
            // passes through.
            if(r.tipoPassaggio.isTransito() || !arrivo) {
                if(r.passaggio<percorso.size()) {
                    int cadenzaDisponibile = 0;
                    List<Integer> lunghezze = new ArrayList<>();
                    int p;
                    for (p = r.passaggio; p < percorso.size(); p++) {
                        DatiFamigliaPercorsoLocalita ri = percorso.get(p - 1);
                        DatiArco arco = context.getStationEditor().getArcs().get(ri.datiFamigliaPercorsoArco.idArco);
                        lunghezze.add(arco.lunghezza);
                        cadenzaDisponibile += ri.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : ri.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
                        if(!ri.orarioInterpolato) {
                            // p is advanced before break so that the fixed stop's own arc falls
                            // inside the exclusive write range below.
                            p++;
                            break;
                        }
                    }
                    // Moving the stop later shortens the arcs after it, so delta is subtracted
                    // here while it was added on the earlier side.
                    cadenzaDisponibile -= delta;
                    List<Integer> tempiPercorrenza = DistributionConverter.distribute(cadenzaDisponibile, lunghezze, false);
                    for (int i = r.passaggio; i < p; i++) {
                        percorso.get(i - 1).datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = tempiPercorrenza.get(i - r.passaggio);
                    }
                }
            }
        }
        // The stop times are written after redistribution because oraOld above must still read the
        // previous value.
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
        List<Pair<Integer, Integer>> result = new ArrayList<>();
        // inizioSegmento stays 1 when no fixed stop comes before fine, so the whole prefix is
        // treated as one segment.
        int inizioSegmento = 1;
        List<Integer> lunghezze = new ArrayList<>();
        for (int i = 1; i < fine && i < percorso.size(); i++) {
            DatiFamigliaPercorsoLocalita r = percorso.get(i - 1);
            DatiArco arco = context.getStationEditor().getArcs().get(r.datiFamigliaPercorsoArco.idArco);
            // A fixed stop restarts the segment, so only the arcs from the last fixed stop before
            // fine receive a share of delta.
            if (!percorso.get(i - 1).orarioInterpolato) {
                inizioSegmento = i;
                lunghezze.clear();
            }
            lunghezze.add(arco.lunghezza);
        }
        // leftShift is passed through to DistributionConverter; the two calls in shiftTimes differ
        // only in this flag.
        List<Integer> tempiPercorrenza = DistributionConverter.distribute(delta, lunghezze, leftShift);
        for (int i = inizioSegmento; i < fine; i++) {
            result.add(new Pair<>(i, tempiPercorrenza.get(i - inizioSegmento)));
        }
        return result;
    }

    private void shiftTimes(final DatiFamigliaTreni famiglia, final LinkedList<DatiFamigliaPercorsoLocalita> percorso,
                            final int inizio, final boolean avanti, final int delta) throws ErroreFamigliaNonValida {


        List<Pair<Integer, Integer>> uncropLeft = null;
        List<Pair<Integer, Integer>> uncropRight = null;
        // The segment shares are needed only when shifting backwards, and they are computed before
        // any times move.
        if (!avanti) {
            uncropLeft = computeSegmentShifts(percorso, inizio, delta, false);
            uncropRight = computeSegmentShifts(percorso, inizio, delta, true);
        }



        for (DatiFamigliaPercorsoLocalita r : percorso) {
            if (avanti) {
                // When shifting forwards, only the stops strictly after inizio move and the
                // earlier ones are just marked as changed. When shifting backwards, stop inizio
                // itself moves too.
                if (r.passaggio > inizio) {
                    if (r.oraArrivo != null) {
                        r.oraArrivo -= delta;
                    }
                    if (r.oraPartenza != null) {
                        r.oraPartenza -= delta;
                    }
                } else {
                    context.periodicityEditor.markLocationChanged(r.idLocalita);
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
                    context.periodicityEditor.markLocationChanged(r.idLocalita);
                }
                Integer cadenzaAddizionale = null;
                for (Pair<Integer, Integer> extraTime : uncropLeft) {
                    if (Objects.equals(extraTime.getFirst(), r.passaggio)) {
                        cadenzaAddizionale = extraTime.getSecond();
                        break;
                    }
                }
                // The share is added only to arcs that have all the running-time components,
                // matching the rule in updateTimesAround.
                if (cadenzaAddizionale != null) {
                    if (r.datiFamigliaPercorsoArco != null && r.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null
                            && r.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null && r.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null) {
                        r.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare += cadenzaAddizionale;
                    }
                }
                if (r.passaggio > 2 && r.passaggio < inizio) {
                    Integer cadenzaAddizioneleSuccessiva = null;
                    for (Pair<Integer, Integer> extraTime : uncropRight) {
                        if (Objects.equals(extraTime.getFirst(), r.passaggio - 1)) {
                            cadenzaAddizioneleSuccessiva = extraTime.getSecond();
                            break;
                        }
                    }

                    if (null != cadenzaAddizioneleSuccessiva) {
                        // percorso.get(r.passaggio - 1) is the stop after r, because list indices
                        // are one lower than passaggio.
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
        // partenzaPrimoTrenoSimmetrico is wrapped into [0, 86400) only from below. For example,
        // -300 becomes 86100.
        while (famiglia.partenzaPrimoTrenoSimmetrico < 0) {
            famiglia.partenzaPrimoTrenoSimmetrico += 24 * 3600;
        }
    }



    @Override
    public void setCompositionAxles(int famigliaId, int progressivo, int assi) throws ErroreFamigliaNonValida {
        // The setters below do nothing unless the editor holds unsaved data, a missing route or an
        // out-of-range stop. The last stop is excluded because it has no following arc.
        if(!context.hasUnsavedData()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        if (r.orarioInterpolato) return;
        context.periodicityEditor.markFamilyChanged(famigliaId);

        // The global lock is taken and released here only when no outer caller already holds it,
        // so nested edits are allowed.
        boolean postponed = context.lockManager.isLocked();
        if(!postponed)context.lockManager.lock();
        context.lockManager.lockFamily(famigliaId);
        // assi is passed on as the new dwell time at this stop.
        if (r.oraPartenza != null || r.oraArrivo != null) {
            shiftDepartureTime(famigliaId, progressivo, assi);
        }
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refresh(null, famigliaId);
        if(!postponed)context.lockManager.unlock();
    }


    // Sets the dwell time at a stop by moving its departure and every later time, unless the
    // symmetry points lie on both sides of the stop.
    private boolean shiftDepartureTime(int famigliaId, int progressivo, int assi) throws ErroreFamigliaNonValida {
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        context.periodicityEditor.markLocationChanged(r.idLocalita);
        // A stop with no times has nothing to shift, and this counts as success.
        if (r.oraPartenza == null && r.oraArrivo == null) return true;
        // A missing arrival or departure is copied from the other one, so a transit becomes a
        // zero-length dwell before delta is computed.
        if (r.oraPartenza == null) r.oraPartenza = r.oraArrivo;
        if (r.oraArrivo == null) r.oraArrivo = r.oraPartenza;
        // delta is the old dwell minus the new one. For example, a 120 s dwell set to 60 gives
        // delta 60, which pulls the departure and every later time 60 s earlier.
        int delta = r.oraPartenza - r.oraArrivo - assi;
        DatiFamigliaTreni famiglia = context.trainFamilies.get(famigliaId);
        boolean esistePrecedente = false;
        boolean esisteSuccessivo = false;
        for (int p : famiglia.progressiveSimmetria) {
            if (p < progressivo) esistePrecedente = true;
            if (p > progressivo) esisteSuccessivo = true;
        }
        // When symmetry points lie on both sides of the stop, no time can move without breaking
        // one of them, so nothing is changed.
        if (esistePrecedente && esisteSuccessivo) return true;
        r.oraPartenza -= delta;
        for (int i = progressivo; i < percorso.size(); i++) {
            DatiFamigliaPercorsoLocalita successiva = percorso.get(i);
            context.periodicityEditor.markLocationChanged(successiva.idLocalita);
            if (successiva.oraArrivo != null) {
                successiva.oraArrivo -= delta;
            }
            if (successiva.oraPartenza != null) {
                successiva.oraPartenza -= delta;
            }
        }
        // This condition reduces to "symmetry points only after the stop". In that case the
        // first-train departure moves; otherwise the symmetric departure does.
        if (!esistePrecedente && (esistePrecedente || esisteSuccessivo)) {
            // The modulo keeps values under 86400 but does not lift negative results.
            famiglia.partenzaPrimoTreno = (famiglia.partenzaPrimoTreno + delta) % (3600 * 24);
        } else {
            famiglia.partenzaPrimoTrenoSimmetrico = (famiglia.partenzaPrimoTrenoSimmetrico + delta) % (3600 * 24);
        }
        DatiFamigliaPercorsoLocalita fermata = percorso.get(progressivo - 1);
        // Dwell components are adjusted only when all three are present.
        if (fermata.tempoDiSostaMinimo == null
                || fermata.tempoDiSostaAddizionale == null
                || fermata.tempoDiSostaSupplementare == null) {
            return false;
        }
        return adjustDwellTimes(famigliaId, progressivo, true);
    }



    @Override
    public void setCompositionBrake(int famigliaId, int progressivo, Integer tempoDiSostaMinimo) throws ErroreFamigliaNonValida {
        if(!context.hasUnsavedData()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        context.periodicityEditor.markFamilyChanged(famigliaId);
        context.periodicityEditor.markLocationChanged(r.idLocalita);
        boolean postponed = context.lockManager.isLocked();
        if(!postponed)context.lockManager.lock();
        context.lockManager.lockFamily(famigliaId);
        // The new dwell is the current dwell plus the change in the minimum component. For
        // example, a 120 s dwell with the minimum raised from 30 to 60 becomes 150.
        if(tempoDiSostaMinimo!=null && r.tempoDiSostaMinimo != null && r.tempoDiSostaAddizionale!=null && r.tempoDiSostaSupplementare!=null) {
            int delta = tempoDiSostaMinimo - r.tempoDiSostaMinimo;
            int sosta = r.oraPartenza - r.oraArrivo + delta;
            shiftDepartureTime(famigliaId, progressivo, sosta);
        }
        r.tempoDiSostaMinimo = tempoDiSostaMinimo;
        // The component is stored before adjustDwellTimes so that it sees the new value even when
        // no shift happened.
        adjustDwellTimes(famigliaId, progressivo, true);
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refresh(null, famigliaId);
        if(!postponed)context.lockManager.unlock();
    }



    @Override
    public void setCompositionMass(int famigliaId, int progressivo, Integer tempoDiSostaAddizionale) throws ErroreFamigliaNonValida {
        if(!context.hasUnsavedData()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        context.periodicityEditor.markFamilyChanged(famigliaId);
        context.periodicityEditor.markLocationChanged(r.idLocalita);
        boolean postponed = context.lockManager.isLocked();
        if(!postponed)context.lockManager.lock();
        context.lockManager.lockFamily(famigliaId);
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
        context.trainCache.refresh(null, famigliaId);
        if(!postponed)context.lockManager.unlock();
    }



    @Override
    public void setCompositionCoupling(int famigliaId, int progressivo, Integer tempoDiSostaSupplementare) throws ErroreFamigliaNonValida {
        if(!context.hasUnsavedData()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        context.periodicityEditor.markFamilyChanged(famigliaId);
        context.periodicityEditor.markLocationChanged(r.idLocalita);
        boolean postponed = context.lockManager.isLocked();
        if(!postponed)context.lockManager.lock();
        context.lockManager.lockFamily(famigliaId);
        if(tempoDiSostaSupplementare!=null && r.tempoDiSostaMinimo != null && r.tempoDiSostaAddizionale!=null && r.tempoDiSostaSupplementare!=null) {
            int delta = tempoDiSostaSupplementare - r.tempoDiSostaSupplementare;
            int sosta = r.oraPartenza - r.oraArrivo + delta;
            shiftDepartureTime(famigliaId, progressivo, sosta);
        }
        r.tempoDiSostaSupplementare = tempoDiSostaSupplementare;
        // This setter passes false to adjustDwellTimes, while the minimum and additional setters
        // pass true.
        adjustDwellTimes(famigliaId, progressivo, false);
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refresh(null, famigliaId);
        if(!postponed)context.lockManager.unlock();
    }


    @Override
    public void setCompositionSeats(int famigliaId, int progressivo, int tempoDisponibile) throws ErroreFamigliaNonValida {
        if(!context.hasUnsavedData()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        if(null == percorso) return;
        if(progressivo < 1) return;
        // Unlike the other setters, this one accepts the last stop (progressivo equal to the route
        // size).
        if(progressivo > percorso.size()) return;
        context.periodicityEditor.markFamilyChanged(famigliaId);
        boolean postponed = context.lockManager.isLocked();
        if(!postponed)context.lockManager.lock();
        context.lockManager.lockFamily(famigliaId);
        shiftTimesAfter(famigliaId, progressivo, tempoDisponibile);
        interpolateTravelTimes(famigliaId, Collections.singleton(progressivo), true);
        context.editedServiceIds.add(famigliaId);
        context.selectedServiceIds.add(famigliaId);
        normalizeRoute(famigliaId, percorso);
        context.trainCache.refresh(null, famigliaId);
        if(!postponed)context.lockManager.unlock();
    }



    // Sets the running time from the given stop to the next non-interpolated one by moving
    // every later time, unless the symmetry points lie on both sides of the stop.
    private boolean shiftTimesAfter(int famigliaId, int progressivo, int oraTarget) throws ErroreFamigliaNonValida {
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(famigliaId);
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        // c starts at the next stop (index progressivo) and skips interpolated stops. The route is
        // expected to end at a fixed stop, or get(i) runs past the end.
        DatiFamigliaPercorsoLocalita c = percorso.get(progressivo);
        int i = progressivo;
        while (c.orarioInterpolato) {
            i++;
            c = percorso.get(i);
        }
        boolean esistePrecedente = false;
        boolean esisteSuccessivo = false;
        DatiFamigliaTreni famiglia = context.trainFamilies.get(famigliaId);
        for (int p : famiglia.progressiveSimmetria) {
            // Here a symmetry point at the stop itself counts as preceding it, unlike
            // shiftDepartureTime, where it counts as neither side.
            if (p <= progressivo) esistePrecedente = true;
            if (p > progressivo) esisteSuccessivo = true;
        }
        // delta is the target running time minus the current one. For example, departure 1000,
        // next fixed arrival 1600 and target 500 give delta -100.
        int delta = oraTarget - c.oraArrivo + r.oraPartenza;
        if(delta == 0) {
            return true;
        }
        if (esisteSuccessivo && esistePrecedente) {
            return false;
        }
        // Stops after the next fixed stop move by delta, and which side is marked as changed
        // follows the symmetry side that stays fixed.
        for (DatiFamigliaPercorsoLocalita successiva : percorso) {
            if (successiva.passaggio > i) {
                if (successiva.oraArrivo != null) {
                    successiva.oraArrivo += delta;
                }
                if (successiva.oraPartenza != null) {
                    successiva.oraPartenza += delta;
                }
                if(!esisteSuccessivo) {
                    context.periodicityEditor.markLocationChanged(successiva.idLocalita);
                }
            } else {
                if(esisteSuccessivo) {
                    context.periodicityEditor.markLocationChanged(successiva.idLocalita);
                }
            }
        }
        if (esisteSuccessivo) {
            famiglia.partenzaPrimoTreno -= delta;
        } else {
            famiglia.partenzaPrimoTrenoSimmetrico -= delta;
        }
        while (famiglia.partenzaPrimoTrenoSimmetrico < 0) famiglia.partenzaPrimoTrenoSimmetrico += 24 * 3600;
        return true;
    }



    @Override
    public void setCompositionPower(int idFamiglia, int progressivo, Integer valore) throws ErroreFamigliaNonValida {
        if(!context.hasUnsavedData()) return;
        // On families with mandatory extensions, the value cannot be cleared, so null is ignored.
        if(context.trainFamilies.get(idFamiglia).allungamentiObbigatori && valore == null) {
            return;
        }
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
        if(null == percorso) return;
        if(progressivo < 1) return;
        if(progressivo >= percorso.size()) return;
        DatiFamigliaPercorsoLocalita r = percorso.get(progressivo - 1);
        if (r.orarioInterpolato) return;
        context.periodicityEditor.markFamilyChanged(idFamiglia);
        boolean postponed = context.lockManager.isLocked();
        if(!postponed)context.lockManager.lock();
        context.lockManager.lockFamily(idFamiglia);
        propagateMinimumTime(idFamiglia, progressivo, valore, percorso);
        context.editedServiceIds.add(idFamiglia);
        context.selectedServiceIds.add(idFamiglia);
        normalizeRoute(idFamiglia, percorso);
        // The family timetable is reset after normalization and before the cache refresh, so the
        // cache reflects the reset times.
        resetFamilyTimetable(idFamiglia);
        context.trainCache.refresh(null, idFamiglia);

        if(!postponed)context.lockManager.unlock();
    }

}
