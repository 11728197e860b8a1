package com.cymelia.schedule.family;

import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableEditor;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.TipoPassaggio;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FamigliaPercorsoModifier implements TrainFamilyData {
  private final TimetableEditor context;

  @Override
  public void deleteFamilies(Set<Integer> idFamiglie) throws ErroreFamigliaNonValida {
    if (!context.hasUnsavedData()) {
      return;
    }

    // The lock is only taken here when no caller holds it, and it is released at the end only in
    // that case, so a nested call never drops an outer lock.
    boolean hasToUnlock = !context.lockManager.isLocked();
    if (hasToUnlock) {
      context.lockManager.lock();
    }

    // Trains are gathered before trainsByFamily loses the family entries below, since afterwards
    // they could no longer be found.
    Set<TrenoRiferimento> treniFamiglie = new HashSet<>();
    for (int idFamiglia : idFamiglie) {
      context.periodicityEditor.updateFamily(idFamiglia);
      treniFamiglie.addAll(context.trainsByFamily.get(idFamiglia));
    }

    // Connections are removed while the trains are still registered in context.trains.
    for (TrenoRiferimento treno : treniFamiglie) {
      for (DatiTrenoCorrispondente tc : context.getCollectionEditor().getCorrispondenze(treno)) {
        context.collectionEditor.removeCorrispondenza(tc.getIDCorrispondenza(), treno);
      }
    }

    for (int idFamiglia : idFamiglie) {
      context.lockManager.lockFamily(idFamiglia);

      context.changedServiceIds.add(idFamiglia);
      context.editedServiceIds.remove(idFamiglia);
      context.selectedServiceIds.remove(idFamiglia);

      // The id is passed as an Integer object so that removal goes by key value.
      context.trainFamilies.remove(Integer.valueOf(idFamiglia));
      context.familyRoutes.remove(Integer.valueOf(idFamiglia));
      context.trainsByFamily.remove(Integer.valueOf(idFamiglia));
      context.familyPeriodicities.remove(Integer.valueOf(idFamiglia));
    }

    // Removing through the key set drops the whole entries for these trains from the map.
    context.trains.keySet().removeAll(treniFamiglie);
    context.trainCache.refresh(null, null);
    try {
      // The train numbers are checked only after the cache has been rebuilt without the deleted
      // trains.
      context.trainCache.checkTrainNumbers(null, null);
    } catch (ErroreTrenoNonValido e) {
      System.out.println("Errore irreversibile: numero treno duplicato duante eliminazione famiglie!");
      System.exit(0);
    }
    context.trainCache.refreshOrder((Integer) null);
    context.trainCache.refreshView(null);

    if (hasToUnlock) {
      context.lockManager.unlock();
    }
  }

  @Override
  public int createFamily(int idFamigliaSorgente, String nomeFamiglia)
      throws ErroreTrenoNonValido, ErroreFamigliaNonValida, ErroreParametro {
    if (!context.hasUnsavedData()) {
      return 0;
    }

    boolean hasToUnlock = !context.lockManager.isLocked();
    if (hasToUnlock) {
      context.lockManager.lock();
    }

    // The new id is reserved first, because every setter below addresses the new family by it.
    final int idFamiglia = getDefaultFamilyId();
    setFamilyName(idFamiglia, nomeFamiglia);

    final LinkedList<DatiFamigliaPercorsoLocalita> percorsoNuovaFamiglia = getFamilyRoutes(idFamigliaSorgente);
    setFamilyExclusive(idFamiglia, isFamilyExclusive(idFamigliaSorgente));
    setFamilyFixed(idFamiglia, isFamilyFixed(idFamigliaSorgente));
    setAllungamentiPercentualiAdd(idFamiglia, isAllungamentiPercentualiAdd(idFamigliaSorgente));
    setAllungamentiPercentualiSupp(idFamiglia, isAllungamentiPercentualiSupp(idFamigliaSorgente));
    setFamilyRoutes(idFamiglia, percorsoNuovaFamiglia);
    setFamilyCompositionChanges(idFamiglia, getCompositionChanges(idFamigliaSorgente));
    setFamilyCategoria(idFamiglia, getFamilyCategoria(idFamigliaSorgente).intValue());
    setDatiCalcoloTDP(idFamiglia, getDatiCalcoloTDP(idFamigliaSorgente));
    setFamilyFrequency(idFamiglia, getFamilyPriority(idFamigliaSorgente).intValue());
    setFamilyGestore(idFamiglia, getFamilyGestore(idFamigliaSorgente));
    setFamilyOffset(idFamiglia, getFamilyWeight(idFamigliaSorgente));
    setFamilyColor(idFamiglia, getFamilyColor(idFamigliaSorgente));
    setFamilyTrackGauge(idFamiglia, getFamilyLimit(idFamigliaSorgente).intValue());
    setFamilyStopOrder(idFamiglia, getFamilyPriorityLevel(idFamigliaSorgente).intValue());
    setNumeroCorse(idFamiglia, getNumeroCorse(idFamigliaSorgente).intValue());
    setFamilyEndStation(idFamiglia, getFamilyEndStation(idFamigliaSorgente).intValue());
    for (Integer fermata : getFamilyStopIds(idFamigliaSorgente)) {
      setFamilyMaxLength(idFamiglia, fermata.intValue());
    }

    // The copied periodicities still carry the source id and are moved to the new family before
    // being stored.
    final LinkedList<DatiPeriodicitaFamiglia> periodicitaNuovaFamiglia = getFamilyPeriodicities(idFamigliaSorgente);
    for (DatiPeriodicitaFamiglia dpf : periodicitaNuovaFamiglia) {
      dpf.idFamiglia = idFamiglia;
    }
    setFamilyPeriodicities(periodicitaNuovaFamiglia);

    final Set<TrenoRiferimento> treniFamigliaSorgente = getFamilyTrains(idFamigliaSorgente);
    final Set<TrenoRiferimento> treniNuovaFamiglia = new HashSet<>(getFamilyTrains(idFamiglia));
    for (TrenoRiferimento treno : treniFamigliaSorgente) {
      for (TrenoRiferimento treniFamiglia : treniNuovaFamiglia) {
        // Trains of the two families are paired by equal progressive number. A train without one
        // is never paired here.
        if (treno.getProgressivaTrenoFamiglia() != null && treniFamiglia.getProgressivaTrenoFamiglia() != null
            && treno.getProgressivaTrenoFamiglia().intValue() == treniFamiglia.getProgressivaTrenoFamiglia()
                .intValue()) {
          if (context.getViewController().isPartialRoute(treno)) {
            context.getViewController().setFirstPassage(treniFamiglia,
                context.getViewController().getFirstPassage(treno).intValue());
            context.getViewController().setLastPassage(treniFamiglia,
                context.getViewController().getLastPassage(treno).intValue());
          } else {
            context.getViewController().setPartialRoute(treniFamiglia, false);
          }

            for (IDatiCambioComposizioneTreno cambioComposizione :
                  context.getViewController().getCompositionChanges(treno, false)) {
              context.getViewController().addCompositionChange(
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

        // A second pairing uses the symmetric progressive number, so a train may receive the same
        // data from both blocks.
        if (treno.getProgressivaTrenoFamigliaSimmetrico() != null
            && treniFamiglia.getProgressivaTrenoFamigliaSimmetrico() != null
            && treno.getProgressivaTrenoFamigliaSimmetrico().intValue()
                == treniFamiglia.getProgressivaTrenoFamigliaSimmetrico().intValue()) {
          if (context.getViewController().isPartialRoute(treno)) {
            context.getViewController().setFirstPassage(treniFamiglia,
                context.getViewController().getFirstPassage(treno).intValue());
            context.getViewController().setLastPassage(treniFamiglia,
                context.getViewController().getLastPassage(treno).intValue());
          } else {
            context.getViewController().setPartialRoute(treniFamiglia, false);
          }

          for (IDatiCambioComposizioneTreno cambioComposizione :
              context.getViewController().getCompositionChanges(treno, false)) {
            context.getViewController().addCompositionChange(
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

    // Only locations whose placement is chosen per train, on either side, carry track data worth
    // copying.
    for (DatiFamigliaPercorsoLocalita dfpl : getFamilyRoutes(idFamigliaSorgente)) {
      if (dfpl.getTipologiaPiazzamento1() != TipologiaPiazzamento.PERTRENO
          && dfpl.getTipologiaPiazzamento2() != TipologiaPiazzamento.PERTRENO) {
        continue;
      }

      for (TrenoRiferimento treno : treniFamigliaSorgente) {
        if (context.getViewController().isPartialRoute(treno)) {
          for (TrenoRiferimento treniFamiglia : treniNuovaFamiglia) {
            if (treno.getProgressivaTrenoFamiglia() != null
                && treniFamiglia.getProgressivaTrenoFamiglia() != null
                && treno.getProgressivaTrenoFamiglia().intValue() == treniFamiglia
                    .getProgressivaTrenoFamiglia().intValue()) {
              final Map<Integer, DatiPercorsoPiazzamento> percorsoTreno =
                    context.getViewController().getPiazzamenti(treno);
              if (percorsoTreno != null) {
                // The track is set at the passage number of the paired train, converted from the
                // family passage.
                final int aPassaggio = context.getViewController().toTrainPassage(treno,
                    dfpl.passaggio);
                if (percorsoTreno.containsKey(dfpl.passaggio)) {
                  try {
                    context.getViewController().setBinario(treniFamiglia, aPassaggio,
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
      context.lockManager.unlock();
    }

    return idFamiglia;
  }

  /**
   * Replaces the whole route of a family and resets every train of it to run the full new route.
   * Does nothing without unsaved data, for a route of fewer than two locations, or for an unknown
   * family.
   */
  @Override
  public void setFamilyRoutes(final int idFamiglia, final LinkedList<DatiFamigliaPercorsoLocalita> percorso)
      throws ErroreFamigliaNonValida, ErroreParametro {
    if (!context.hasUnsavedData()) {
      return;
    }

    // A route of fewer than two locations is ignored. The check is repeated after normalizeRoute
    // because normalizing may shorten the route.
    if (percorso == null || percorso.size() < 2) {
      return;
    }

    if (!context.trainFamilies.containsKey(idFamiglia)) {
      return;
    }

    normalizeRoute(idFamiglia, percorso);
    for (DatiFamigliaPercorsoLocalita dfpl : percorso) {
      dfpl.idFamiglia = idFamiglia;
    }

    if (percorso.size() < 2) {
      return;
    }

    // updateFamily runs both before and after the change, so the periodicity data sees the old
    // route and then the new one.
    context.periodicityEditor.updateFamily(idFamiglia);
    final boolean hasToUnlock = !context.lockManager.isLocked();
    if (hasToUnlock) {
      context.lockManager.lock();
    }
    context.lockManager.lockFamily(idFamiglia);

    context.formatter.reformatFamily(idFamiglia);
    // The symmetric progressives refer to the old route positions, so they are dropped.
    context.trainFamilies.get(idFamiglia).progressiveSimmetria.clear();
    context.familyRoutes.put(idFamiglia, percorso);
    for (TrenoRiferimento treno : getFamilyTrains(idFamiglia)) {
      // Every train is reset to run from the first to the last location of the new route, and its
      // connections are removed.
      context.viewController.setFirstPassage(treno, 1);
      context.viewController.setLastPassage(treno, percorso.size());

      for (DatiTrenoCorrispondente tc : context.collectionEditor.getCorrispondenze(treno)) {
        context.collectionEditor.removeCorrispondenza(tc.getIDCorrispondenza(), treno);
      }
    }
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refresh(null, Integer.valueOf(idFamiglia));
    context.trainCache.refreshView(Integer.valueOf(idFamiglia));

    context.periodicityEditor.updateFamily(idFamiglia);

    resetFamilyTimetable(idFamiglia);

    if (hasToUnlock) {
      context.lockManager.unlock();
    }
  }

  /**
   * Adds one location to the end of the family route. An empty route is seeded with a single
   * departure from the first known locality. Otherwise the route is extended along an arc leaving
   * the current last location.
   */
  @Override
  public void activateFamily(int idFamiglia) throws ErroreFamigliaNonValida, ErroreParametro {
    if (!context.hasUnsavedData()) {
      return;
    }

    final LinkedList<DatiFamigliaPercorsoLocalita> percorso = getFamilyRoutes(idFamiglia);

    if (percorso.isEmpty()) {
      if (context.localities.isEmpty()) {
        return;
      }

      final DatiFamigliaPercorsoLocalita idLocalitaPartenza =
          new DatiFamigliaPercorsoLocalita();
      idLocalitaPartenza.oraPartenza = 0;
      idLocalitaPartenza.tipoPassaggio = TipoPassaggio.PARTENZA;

      // The seed location is the first one the localities map yields on iteration.
      idLocalitaPartenza.idLocalita = context.localities.values().iterator().next().idLocalita;
      percorso.add(idLocalitaPartenza);
    } else {
      context.periodicityEditor.markFamilyModified(idFamiglia);

      DatiFamigliaPercorsoLocalita ultimaLocalita = null;
      DatiFamigliaPercorsoLocalita penultimaLocalita = null;
      if (percorso.size() > 1) {
        penultimaLocalita = percorso.get(percorso.size() - 2);
      }
      ultimaLocalita = percorso.getLast();

      final DatiFamigliaPercorsoLocalita nuovaLocalita =
          new DatiFamigliaPercorsoLocalita();

      Integer minIdArco = null;
      // first try to continue along the line of the previous arc
      if (penultimaLocalita != null) {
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

      if (ultimaLocalita.datiFamigliaPercorsoArco == null) {
        for (DatiArco arco : context.arcs.values()) {
          if (arco.idLocalitaProvenienza != ultimaLocalita.idLocalita) {
            continue;
          }
          // An arc leading back to the previous location is only remembered. It is used below when
          // no other arc leaves the last location.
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
      final DatiArco arcoAttivato = context.arcs.get(ultimaLocalita.datiFamigliaPercorsoArco.idArco);
      if (arcoAttivato.idLinea == null) {
        for (final DatiArco arcoDaCercare : context.arcs.values()) {
          // An idArcoInverso of 0 means no inverse arc has been found yet. The first match stops
          // the search.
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

      // A last location without a departure time becomes a transit, with departure equal to
      // arrival, so it has a time to count the next leg from.
      if (ultimaLocalita.oraPartenza == null) {
        ultimaLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;
        ultimaLocalita.oraPartenza = ultimaLocalita.oraArrivo;
      }

      if (isFamilyExclusive(idFamiglia)) {
        // Exclusive families get a fixed running time of 60 and no extra times on the new arc.
        ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 60;
        ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
        ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = 0;
        ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = 0;
      }

      // The new location arrives 60 after the previous departure. For example, a departure of 600
      // gives an arrival and departure of 660.
      nuovaLocalita.oraArrivo = ultimaLocalita.oraPartenza + 60;
      nuovaLocalita.oraPartenza = nuovaLocalita.oraArrivo;
      nuovaLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;

      percorso.addLast(nuovaLocalita);
    }

    normalizeRoute(idFamiglia, percorso);
    if (percorso.isEmpty()) {
      return;
    }

    // The modified locality is the last location of the route after normalizing.
    context.periodicityEditor.markLocalitaModified(((DatiFamigliaPercorsoLocalita) percorso
        .getLast()).idLocalita);

    final boolean hasToUnlock = !context.lockManager.isLocked();
    if (hasToUnlock) {
      context.lockManager.lock();
    }
    context.lockManager.lockFamily(idFamiglia);

    for (TrenoRiferimento treno : context.trainsByFamily.getOrDefault(idFamiglia, new HashSet<>())) {
      final DatiTrenoFamiglia infoTreno = context.trains.get(treno);
      // The route has just grown by one, so size - 1 is the old last passage. Only trains that
      // ended there are extended, and a connection at that passage blocks the change. abort() runs
      // before the throw, so the lock taken above is not left held.
      if (infoTreno.aPassaggioFamiglia == percorso.size() - 1) {
        if (context.collectionEditor.getCorrispondenzaAt(treno,
                context.viewController.toTrainPassage(treno, infoTreno.aPassaggioFamiglia)) != null) {
          context.lockManager.abort();
          throw new ErroreParametro(
                context.messages.getString("Rotabili.erroreConnectionFamiglia"));
        }

        infoTreno.aPassaggioFamiglia++;
      }
    }

    context.formatter.reformatFamily(idFamiglia);
    refreshFamilyRoute(Integer.valueOf(idFamiglia), percorso);

    context.familyRoutes.put(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refresh(null, Integer.valueOf(idFamiglia));
    context.trainCache.refreshView(Integer.valueOf(idFamiglia));
    if (hasToUnlock) {
      context.lockManager.unlock();
    }
  }

  /**
   * Extends the route location by location along the line of the last arc, for as long as a
   * further arc on that line is found. Each new location is timed 60 after the one before it.
   */
  @Override
  public void resetFamily(int idFamiglia) throws ErroreFamigliaNonValida, ErroreParametro {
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
    final int originalSize = percorso.size();
    DatiFamigliaPercorsoLocalita ultimaLocalita = percorso.getLast();

    Integer idLinea;

    if (penultimaLocalita == null || penultimaLocalita.datiFamigliaPercorsoArco == null) {
      return;
    }

    idLinea = context.arcs.get(penultimaLocalita.datiFamigliaPercorsoArco.idArco).idLinea;
    if (idLinea == null) {
      return;
    }

    context.periodicityEditor.markFamilyModified(idFamiglia);

    // extends the route along the same line as long as a new arc is found
    boolean searching = true;
    while (searching) {
      searching = false;

      final DatiFamigliaPercorsoLocalita nuovaLocalita = new DatiFamigliaPercorsoLocalita();
      for (final DatiArco arco : context.arcs.values()) {
        // Once the last location has an outgoing arc, the remaining arcs are skipped.
        if (ultimaLocalita.datiFamigliaPercorsoArco != null) {
          break;
        }

        if (arco.idLocalitaProvenienza == ultimaLocalita.idLocalita
            && Objects.equals(arco.idLinea, idLinea)) {
          searching = true;

          // An arc back to the previous location clears the flag. A later arc on the line in the
          // same scan sets it again.
          if (arco.idLocalitaDestinazione == penultimaLocalita.idLocalita) {
            searching = false;
            continue;
          }

          nuovaLocalita.idLocalita = arco.idLocalitaDestinazione;

          ultimaLocalita.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
          ultimaLocalita.datiFamigliaPercorsoArco.idArco = arco.idArco;
          if (isFamilyExclusive(idFamiglia)) {
            ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 60;
            ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
            ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = 0;
            ultimaLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = 0;
          }

          context.periodicityEditor.markLocalitaModified(nuovaLocalita.idLocalita);
        }
      }

      for (final DatiArco arco : context.arcs.values()) {
        if (ultimaLocalita.datiFamigliaPercorsoArco == null) {
          break;
        }

        // The inverse arc search stops once one has been recorded.
        if (ultimaLocalita.datiFamigliaPercorsoArco.idArcoInverso > 0) {
          break;
        }
        if (arco.idLocalitaProvenienza == nuovaLocalita.idLocalita
            && arco.idLocalitaDestinazione == ultimaLocalita.idLocalita
            && Objects.equals(arco.idLinea, idLinea)) {
          ultimaLocalita.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
        }
      }

      // The departure is used when present, otherwise the arrival, plus 60.
      nuovaLocalita.oraArrivo = (ultimaLocalita.oraPartenza == null
              ? ultimaLocalita.oraArrivo : ultimaLocalita.oraPartenza) + 60;
      nuovaLocalita.oraPartenza = nuovaLocalita.oraArrivo;
      nuovaLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;

      penultimaLocalita = ultimaLocalita;
      ultimaLocalita = nuovaLocalita;
      percorso.addLast(nuovaLocalita);
    }

    final boolean hasToUnlock = !context.lockManager.isLocked();
    if (hasToUnlock) {
      context.lockManager.lock();
    }
    context.lockManager.lockFamily(idFamiglia);

    context.formatter.reformatFamily(idFamiglia);
    normalizeRoute(idFamiglia, percorso);

    for (TrenoRiferimento treno : context.trainsByFamily.getOrDefault(idFamiglia, new HashSet<>())) {
      final DatiTrenoFamiglia infoTreno = context.trains.get(treno);
      // Trains that ended at the old end follow the extension. For example, with originalSize 5
      // and three locations added, aPassaggioFamiglia goes from 5 to 8.
      if (infoTreno.aPassaggioFamiglia == originalSize) {
        if (context.collectionEditor.getCorrispondenzaAt(treno,
                context.viewController.toTrainPassage(treno, infoTreno.aPassaggioFamiglia)) != null) {
          context.lockManager.abort();
          throw new ErroreParametro(
                context.messages.getString("Rotabili.erroreConnectionFamiglia"));
        }

        infoTreno.aPassaggioFamiglia += percorso.size() - originalSize;
      }
    }
    refreshFamilyRoute(Integer.valueOf(idFamiglia), percorso);

    context.familyRoutes.put(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refresh(null, Integer.valueOf(idFamiglia));
    context.trainCache.refreshView(Integer.valueOf(idFamiglia));
    if (hasToUnlock) {
      context.lockManager.unlock();
    }
  }

  /**
   * Removes the last location of the route. This is refused when it would cut a connection or
   * leave a train with fewer than two of its passages inside the route.
   */
  @Override
  public void unlockFamily(int idFamiglia) throws ErroreFamigliaNonValida, ErroreParametro {
    if (!context.hasUnsavedData()) {
      return;
    }

    final LinkedList<DatiFamigliaPercorsoLocalita> percorso =
          getFamilyRoutes(idFamiglia);
    final DatiFamigliaTreni infoFamiglia = context.trainFamilies.get(idFamiglia);
    if (percorso == null || percorso.size() <= 1 || infoFamiglia == null) {
      return;
    }

    context.periodicityEditor.markFamilyModified(idFamiglia);
    context.periodicityEditor.markLocalitaModified(((DatiFamigliaPercorsoLocalita) percorso
        .getLast()).idLocalita);

    final boolean hasToUnlock = !context.lockManager.isLocked();
    if (hasToUnlock) {
      context.lockManager.lock();
    }
    context.lockManager.lockFamily(idFamiglia);

    final int oldSize = percorso.size();

    if (percorso.size() > 1) {
      // The location that becomes the last one loses its published departure.
      percorso.get(percorso.size() - 2).partenzaPubblicata = null;
    }
    // The removed location's passage number is also dropped from the family's symmetric
    // progressives.
    final int progressivoUltimaLocalita = percorso.removeLast().passaggio;
    infoFamiglia.progressiveSimmetria.remove(progressivoUltimaLocalita);
    if (!percorso.isEmpty()) {
      // The new last location has no outgoing arc.
      percorso.getLast().datiFamigliaPercorsoArco = null;
    }

    normalizeRoute(idFamiglia, percorso);
    refreshFamilyRoute(Integer.valueOf(idFamiglia), percorso);

    for (TrenoRiferimento treno : getFamilyTrains(idFamiglia)) {
      final DatiTrenoFamiglia infoTreno = context.trains.get(treno);
      // Trains that already end within the shortened route need no change. The others are cut back
      // to the new last passage, unless a connection sits on one of the removed passages.
      if (infoTreno.aPassaggioFamiglia <= percorso.size()) {
        continue;
      }

      for (int i = percorso.size() + 1; i <= oldSize; ++i) {
        if (context.collectionEditor.getCorrispondenzaAt(treno,
              context.viewController.toTrainPassage(treno, i)) != null) {
          context.lockManager.abort();
          throw new ErroreParametro(context.messages.getString("Rotabili.erroreConnectionFamiglia"));
        }
      }

      infoTreno.aPassaggioFamiglia = percorso.size();
    }

    for (TrenoRiferimento treno : getFamilyTrains(idFamiglia)) {
      int mismatches = countMismatches(treno, percorso);
      // Every train must keep at least two of its passages inside the shortened route.
      if (percorso.size() - mismatches < 2) {
          context.lockManager.abort();
          throw new ErroreParametro(MessageFormat.format(
                context.messages.getString("InterfacciaOrario.erroreCorseNonEliminabili"),
                context.getViewController().getNumeroTreno(treno)));
      }
    }

    context.formatter.reformatFamily(idFamiglia);
    context.familyRoutes.put(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.refresh(null, Integer.valueOf(idFamiglia));
    context.trainCache.refreshView(Integer.valueOf(idFamiglia));

    if (hasToUnlock) {
      context.lockManager.unlock();
    }
  }

  // Counts the route positions that lie outside the passages run by the train.
  private int countMismatches(TrenoRiferimento treno, LinkedList<DatiFamigliaPercorsoLocalita> percorso) {
    int contatore = 0;
    for (int i = 0; i < percorso.size(); ++i) {
      if (isStopMismatched(treno, percorso, i)) {
        ++contatore;
      }
    }

    return contatore;
  }

  // For a symmetric train the passages are counted from the end of the route.
  private boolean isStopMismatched(TrenoRiferimento treno, LinkedList<DatiFamigliaPercorsoLocalita> percorso, int i) {
    if (treno.getProgressivaTrenoFamigliaSimmetrico() == null) {
      // i is zero-based and passages are one-based. With first 2 and last 4, indexes 0 and 4 are
      // outside.
      return context.getViewController().getFirstPassage(treno).intValue() > i + 1
          || context.getViewController().getLastPassage(treno).intValue() < i + 1;
    }

    // Symmetric trains count passages from the far end. With size 5, first 1 and last 3, index i
    // is outside when i < 2 or i > 4.
    return percorso.size() - context.getViewController().getLastPassage(treno).intValue() > i
        || percorso.size() - context.getViewController().getFirstPassage(treno).intValue() < i;
  }
}
