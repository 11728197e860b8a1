package com.cymelia.schedule.family;

import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.cymelia.TimetableEditor;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Edits the route of a train group (family): per-pass values, arc speeds and codes, interpolation
 * flags and section replacement. Each mutator opens a lock-manager transaction only when none is
 * already open, so calls can nest inside a caller's transaction.
 */
public class FamigliaPercorsoModifier implements FamilyRouteEditor {

  private final TimetableEditor context;

  @Override
  public void setCompositionLength(int idFamiglia, int numeroPassaggio, int assimmetriaArrivo)
      throws ErroreFamigliaNonValida {
    // Every mutator returns or throws without changes when the context reports no unsaved data.
    if (!context.hasUnsavedData()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    // numeroPassaggio is 1-based, so pass 1 maps to index 0 and the last pass equals the route
    // size.
    if (numeroPassaggio < 1 || numeroPassaggio > percorso.size()) {
      return;
    }


    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);

    // Interpolated passes take their value from the preceding fixed pass and cannot be set
    // directly.
    if (localitaInReferimento.orarioInterpolato) {
      return;
    }
    context.periodicityEditor.markFamilyModified(idFamiglia);
    context.periodicityEditor.markLocalitaModified(localitaInReferimento.idLocalita);

    // Remember whether a transaction was already open so that only the transaction opened here is
    // ended here.
    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);

    localitaInReferimento.assimmetriaArrivo = assimmetriaArrivo;
    // A pass that is not a stop has no separate departure, so both sides get the same value.
    if (!localitaInReferimento.tipoPassaggio.isFermata()) {
      localitaInReferimento.assimmetriaPartenza = assimmetriaArrivo;
    }

    // Following interpolated passes take the same value
    DatiFamigliaPercorsoLocalita localitaSuccessiva;
    do {
      // Stops at the end of the route or at the first non-interpolated pass. Here numeroPassaggio
      // is the 0-based index of the next pass. For example, editing pass 3 with passes 4 and 5
      // interpolated updates indexes 3 and 4.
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
    // This only changes values on passes, so the cache is told the family changed rather than its
    // arcs.
    context.trainCache.familyChanged(null, idFamiglia);
    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  @Override
  public void setCompositionWeight(int idFamiglia, int numeroPassaggio, int assimmetriaPartenza)
      throws ErroreFamigliaNonValida {
    if (!context.hasUnsavedData()) {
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
    context.periodicityEditor.markFamilyModified(idFamiglia);
    context.periodicityEditor.markLocalitaModified(localitaInReferimento.idLocalita);

    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);

    localitaInReferimento.assimmetriaPartenza = assimmetriaPartenza;
    // Mirror of setCompositionLength: a non-stop pass keeps arrival equal to departure.
    if (!localitaInReferimento.tipoPassaggio.isFermata()) {
      localitaInReferimento.assimmetriaArrivo = assimmetriaPartenza;
    }

    // Following interpolated passes take the same value
    DatiFamigliaPercorsoLocalita localitaSuccessiva;
    do {
      if (numeroPassaggio >= percorso.size()) {
        break;
      }
      localitaSuccessiva = percorso.get(numeroPassaggio);
      if (!localitaSuccessiva.orarioInterpolato) {
        break;
      }
      // Interpolated passes that follow take the departure value on their arrival side.
      localitaSuccessiva.assimmetriaArrivo = assimmetriaPartenza;
      numeroPassaggio++;
    } while (true);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.familyChanged(null, idFamiglia);
    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  @Override
  public void setCompositionDelay(int idFamiglia, int numeroPassaggio, Integer velocita)
      throws ErroreFamigliaNonValida {
    if (!context.hasUnsavedData()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    // The upper bound is exclusive because the last pass owns no outgoing arc, so only passes
    // 1..size-1 carry arc data.
    if (numeroPassaggio < 1 || numeroPassaggio >= percorso.size()) {
      return;
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);

    if (localitaInReferimento.orarioInterpolato) {
      return;
    }
    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setVelocitaImpostazione(velocita);

    // Changing a speed can change travel times, so the route is normalized and the timetable reset
    // before the cache is told the arcs changed.
    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    resetFamilyTimetable(idFamiglia);
    context.trainCache.familyArcsChanged(null, idFamiglia);

    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  @Override
  public void setCompositionOffset(int idFamiglia, int numeroPassaggio, Integer velocita)
      throws ErroreFamigliaNonValida {
    if (!context.hasUnsavedData()) {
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
    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setVelocitaImpostazioneInversa(velocita);

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    resetFamilyTimetable(idFamiglia);
    context.trainCache.familyArcsChanged(null, idFamiglia);

    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  @Override
  public void setCompositionGauge(int idFamiglia, int numeroPassaggio, Integer velocita)
      throws ErroreFamigliaNonValida {
    if (!context.hasUnsavedData()) {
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
    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setVelocitaMassima(velocita);

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    resetFamilyTimetable(idFamiglia);
    context.trainCache.familyArcsChanged(null, idFamiglia);

    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  @Override
  public void setCompositionFlag(int idFamiglia, int numeroPassaggio, Integer velocita)
      throws ErroreFamigliaNonValida {
    if (!context.hasUnsavedData()) {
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
    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setVelocitaMassimaInversa(velocita);

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    resetFamilyTimetable(idFamiglia);
    context.trainCache.familyArcsChanged(null, idFamiglia);

    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  @Override
  public void setCompositionLabel(int idFamiglia, int numeroPassaggio, String label) {
    if (!context.hasUnsavedData()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      return;
    }
    if (numeroPassaggio < 1 || numeroPassaggio >= percorso.size()) {
      return;
    }

    // Unlike the speed setters, labels and notes can also be set on interpolated passes, and no
    // normalization follows.
    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(numeroPassaggio - 1);
    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setServiceCode(label);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.familyArcsChanged(null, idFamiglia);
    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  @Override
  public void setCompositionNote(int idFamiglia, int numeroPassaggio, String note) {
    if (!context.hasUnsavedData()) {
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
    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);
    localitaInReferimento.datiFamigliaPercorsoArco.setServiceCodeInverso(note);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.familyArcsChanged(null, idFamiglia);
    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  /**
   * Replaces passes da..aPassaggio-1 with one pass per arc in nuovaTratta. Pass aPassaggio is kept
   * and follows the new section. Passes, connections, placements and symmetry pairs after the
   * section are then renumbered by the size delta.
   */
  @Override
  public void setFamilyRoute(int idFamiglia, int da, int aPassaggio, List<DatiArco> nuovaTratta)
      throws ErroreFamigliaNonValida, ErroreRango {
    if (!context.hasUnsavedData()) {
      return;
    }
    // The route is edited on a copy and written back into the shared list only after all checks
    // and renumbering.
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = new LinkedList<>(context.familyRoutes.get(idFamiglia));
    if (percorso == null) {
      throw new IllegalArgumentException("Train group does not exist");
    }
    // With da == aPassaggio no pass is removed, so the new section is only inserted.
    if (da < 1 || aPassaggio > percorso.size() || da > aPassaggio) {
      throw new IllegalArgumentException("Provided passes are not correct");
    }
    context.periodicityEditor.markFamilyModified(idFamiglia);
    for (IDatiCambioComposizioneFamiglia cambiamento : getCompositionChanges(idFamiglia)) {
      // Composition and periodicity changes strictly inside the section would lose their anchor
      // pass, so the reroute is refused before any state changes.
      if (cambiamento.getDaPassaggio() > da && cambiamento.getDaPassaggio() < aPassaggio) {
        throw new ErroreRango("Cannot reroute: trainset change at pass " + cambiamento.getDaPassaggio()
            + " for train group " + getFamilyCode(idFamiglia));
      }
    }
    for (DatiPeriodicitaFamiglia periodicità : getFamilyPeriodicities(idFamiglia)) {
      if (periodicità.daPassaggio > da && periodicità.daPassaggio < aPassaggio) {
        throw new ErroreRango("Cannot reroute: operating days change at pass " + periodicità.daPassaggio
            + " for train group " + getFamilyCode(idFamiglia));
      }
    }

    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);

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

      // Only the first new pass copies the old pass at da. Its arc speeds and service codes are
      // captured here and carried to every later new arc.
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

      // Every new pass gets da + 1 for now. The final numbers come from normalizeRoute.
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

      DatiArco arcoInverso = findReverseArc(dati);
      // Each new arc needs a reverse arc with swapped endpoints on the same line, or the reroute
      // fails partway.
      if (arcoInverso == null) {
        throw new IllegalArgumentException("Reverse edge not found");
      }
      passaggio.datiFamigliaPercorsoArco.idArcoInverso = arcoInverso.idArco;

      nuovaTrattaLocalita.add(passaggio);

      context.periodicityEditor.markLocalitaModified(passaggio.idLocalita);
    }

    for (int i = 0; i < (aPassaggio - da); i++) {
      // Removing at the same index aPassaggio - da times deletes the old passes da..aPassaggio-1,
      // since each removal shifts the rest left.
      DatiFamigliaPercorsoLocalita localitaDaRimuovere = percorso.remove(da - 1);
      context.periodicityEditor.markLocalitaModified(localitaDaRimuovere.idLocalita);
    }

    percorso.addAll(da - 1, nuovaTrattaLocalita);
    // The starting index assumes the removed and inserted counts match, so later passes are
    // numbered again by normalizeRoute below.
    for (int i = aPassaggio; i < percorso.size(); i++) {
      percorso.get(i).passaggio = i + 1;
      if (percorso.get(i).datiFamigliaPercorsoArco != null) {
        percorso.get(i).datiFamigliaPercorsoArco.passaggio = i + 1;
      }
    }

    TravelTimeInterpolator.interpolateFamilyRoute(context, percorso, true,
        isFamilyExclusive(idFamiglia), isFamilyReversible(idFamiglia),
        isFamilyElectric(idFamiglia));
    context.formatter.refresh(idFamiglia);

    // Shift composition and periodicity changes that follow the replaced section
    if ((aPassaggio - da) != nuovaTratta.size()) {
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
    // The shared list is cleared and refilled in place so that other holders of the same list
    // instance see the new route.
    LinkedList<DatiFamigliaPercorsoLocalita> percorsoDaCambiare = context.familyRoutes.get(idFamiglia);
    percorsoDaCambiare.clear();
    percorsoDaCambiare.addAll(percorso);

    Set<Integer> coppieSimmetria = context.trainFamilies.get(idFamiglia).progressiveSimmetria;
    Set<Integer> temp = new HashSet<>(coppieSimmetria);
    coppieSimmetria.clear();

    // Symmetry markers up to da stay the same; those at or after aPassaggio shift by the delta.
    // Markers strictly inside the section are dropped.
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

      DatiTrenoFamiglia datiTreno = context.trains.get(riferimentoTreno);
      int daPassaggioFamiglia = datiTreno.daPassaggioFamiglia;
      int aPassaggioFamiglia = datiTreno.aPassaggioFamiglia;
      // A train bound starting inside the section is clamped to aPassaggio before the shift. An
      // end bound inside the section is pulled back to da.
      if (datiTreno.daPassaggioFamiglia > da) {
        daPassaggioFamiglia = ((datiTreno.daPassaggioFamiglia < aPassaggio) ? aPassaggio : datiTreno.daPassaggioFamiglia) + (nuovaTrattaLocalita.size() - (aPassaggio - da));
      }
      if (datiTreno.aPassaggioFamiglia > da) {
        aPassaggioFamiglia = ((datiTreno.aPassaggioFamiglia < aPassaggio) ? da : datiTreno.aPassaggioFamiglia - (aPassaggio - da) + nuovaTrattaLocalita.size());
      }

      List<DatiTrenoCorrispondente> corrispondenze = context.collectionEditor.getCorrispondenze(riferimentoTreno);
      Map<TrenoPassaggioCorrispondenza, DatiTrenoCorrispondente> corrispondenzeDaAggiornare = new HashMap<>();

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

        // Connection passes are numbered on the train, so family bounds are converted with
        // toTrainPassaggio. Trains with no progressive value use the aPassaggio/da comparison in
        // the other order.
        if (riferimentoTreno.getProgressivaTrenoFamiglia() == null) {
          if (corrispondenzaTreno.getPassaggio() > context.viewController.toTrainPassaggio(riferimentoTreno, aPassaggio)) {
            nuovoPassaggio = (corrispondenzaTreno.getPassaggio() < context.viewController.toTrainPassaggio(riferimentoTreno, da))
                ? context.viewController.toTrainPassaggio(riferimentoTreno, da) : corrispondenzaTreno.getPassaggio();
            nuovoPassaggio = nuovoPassaggio + (nuovaTrattaLocalita.size() - (aPassaggio - da));
          }
        } else {
          if (corrispondenzaTreno.getPassaggio() > context.viewController.toTrainPassaggio(riferimentoTreno, da)) {
            nuovoPassaggio = (corrispondenzaTreno.getPassaggio() < context.viewController.toTrainPassaggio(riferimentoTreno, aPassaggio))
                ? context.viewController.toTrainPassaggio(riferimentoTreno, aPassaggio) : corrispondenzaTreno.getPassaggio();
            nuovoPassaggio = nuovoPassaggio + (nuovaTrattaLocalita.size() - (aPassaggio - da));
          }
        }
        // A changed connection is replaced rather than edited, and its id is recorded in
        // deletedStationIds before the change.
        if (corrispondenzaTreno.getPassaggio() != nuovoPassaggio) {
          context.lockManager.saveCorrispondenza(e.getValue().getIDCorrispondenza());
          context.deletedStationIds.add(e.getValue().getIDCorrispondenza());
          e.getValue().idTreniInArrivo.remove(corrispondenzaTreno);
          corrispondenzaTreno = new TrenoPassaggioCorrispondenza(corrispondenzaTreno.getIDTreno(),
              nuovoPassaggio, corrispondenzaTreno.getInArrivo(), corrispondenzaTreno.corrispondenzaPasseggeri,
              corrispondenzaTreno.offsetGiornata);
          e.getValue().idTreniInArrivo.add(corrispondenzaTreno);
        }
      }

      datiTreno.daPassaggioFamiglia = daPassaggioFamiglia;
      datiTreno.aPassaggioFamiglia = aPassaggioFamiglia;

      Map<Integer, DatiPercorsoPiazzamento> percorsoPiazzamento = context.placementRoutes.get(riferimentoTreno);
      if (percorsoPiazzamento != null) {
        // Placement entries for the removed inner passes are dropped. Later ones are collected
        // first and then re-keyed, so shifting an entry never overwrites one that has not moved
        // yet.
        for (int i = da + 1; i <= aPassaggio - 1; i++) {
          percorsoPiazzamento.remove(i);
        }
        List<DatiPercorsoPiazzamento> nuoviDati = new ArrayList<>();
        Set<Integer> passaggi = new HashSet<>();
        // The upper bound is the route size before the reroute, since percorso already holds the
        // new size.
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

    resetFamilyTimetable(idFamiglia);
    context.formatter.refresh(idFamiglia);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.familyChanged(null, idFamiglia);
    context.trainCache.familyRouteChanged(idFamiglia);

    if (!bloccato) {
      context.lockManager.endTransaction();
    }
  }

  private DatiArco findReverseArc(DatiArco dati) {
    // Linear scan over all arcs. The first match in key-set order is returned.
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
  public boolean isFamilyCompatible(int idFamiglia, int passaggio) {
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    if (percorso == null) {
      throw new IllegalArgumentException();
    }
    // Validates against the last pass's own number, not against the list size.
    if (passaggio < 1 || passaggio > percorso.getLast().passaggio) {
      throw new IllegalArgumentException();
    }
    return percorso.get(passaggio - 1).orarioInterpolato;
  }

  @Override
  public boolean setCompositionAllowed(int idFamiglia, int passaggio, boolean abilitato)
      throws ErroreFamigliaNonValida {
    if (!context.hasUnsavedData()) {
      throw new IllegalArgumentException();
    }
    LinkedList<DatiFamigliaPercorsoLocalita> percorso = context.familyRoutes.get(idFamiglia);
    // The first and last passes can never be switched between interpolated and fixed.
    if (passaggio <= 1 || passaggio >= percorso.getLast().passaggio) {
      throw new IllegalArgumentException();
    }

    DatiFamigliaPercorsoLocalita localitaInReferimento = percorso.get(passaggio - 1);
    // Asking for the current state is a no-op that still reports success.
    if (localitaInReferimento.orarioInterpolato == abilitato) {
      return true;
    }

    context.periodicityEditor.markFamilyModified(idFamiglia);
    context.periodicityEditor.markLocalitaModified(localitaInReferimento.idLocalita);

    boolean bloccato = context.lockManager.isInTransaction();
    if (!bloccato) {
      context.lockManager.beginTransaction();
    }
    context.lockManager.saveFamily(idFamiglia);
    // A pass turned interpolated is first forced to transit, matching the new passes that
    // setFamilyRoute creates.
    if (abilitato) {
      setCompositionPassType(idFamiglia, passaggio, TipoPassaggio.TRANSITO);
    }
    localitaInReferimento.orarioInterpolato = abilitato;

    normalizeRoute(idFamiglia, percorso);
    context.editedServiceIds.add(idFamiglia);
    context.selectedServiceIds.add(idFamiglia);
    context.trainCache.familyChanged(null, idFamiglia);

    if (!bloccato) {
      context.lockManager.endTransaction();
    }
    return true;
  }

  @Override
  public Collection<Integer> findFamilyIdsMatching(String query, Consumer<? super String> unmatchedHandler) {
    // A blank query matches every family id.
    if (query.trim().isEmpty()) {
      return new HashSet<>(context.platformEditor.getFamilyIds());
    }

    // Items are separated by commas or line breaks; '*' and '?' act as wildcards
    String[] parts = query.replaceAll("[\\r\\n]+", ",").split(",");
    Map<Integer, Pattern> patterns = new TreeMap<>();
    Multimap<Integer, Integer> ids = TreeMultimap.create();

    for (int i = 0; i < parts.length; i++) {
      String item = parts[i].trim();

      if (item.contains("*") || item.contains("?")) {
        patterns.put(i, GlobPatterns.compilePattern(item));
      } else {
        // Items without wildcards must match a name exactly after trimming.
        Integer id = context.idsByName.get(item);
        if (id != null) {
          ids.put(i, id);
        }
      }
    }

    if (!patterns.isEmpty()) {
      for (Map.Entry<String, Integer> candidate : context.idsByName.entrySet()) {
        String candidateName = candidate.getKey();
        for (Map.Entry<Integer, Pattern> patternEntry : patterns.entrySet()) {
          int patternIndex = patternEntry.getKey();
          if (patternEntry.getValue().matcher(candidateName).matches()) {
            // Each name is credited only to the first pattern, in item order, that matches it. A
            // later overlapping pattern may therefore be reported as unmatched.
            ids.put(patternIndex, candidate.getValue());
            break;
          }
        }
      }
    }

    for (int i = 0; i < parts.length; i++) {
      if (ids.get(i).isEmpty()) {
        unmatchedHandler.accept("No train groups found for " + parts[i]);
      }
    }

    // Ids come out in item order and duplicates are dropped. Within one item they are in ascending
    // id order.
    return new LinkedHashSet<>(ids.values());
  }

  @Override
  public Collection<Integer> findFamilyIdsByName(String query) {
    // Unmatched items are ignored.
    return findFamilyIdsMatching(query, part -> {
    });
  }
}
