package com.cymelia.modello.editor;

import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.modello.TimetableEditor;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrainEditorImpl implements EditorTreni {

  private final TimetableEditor scenario;

  private static final Color defaultColor = Color.BLACK;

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

    // Nothing is done when the scenario has no unsaved data.
    if(!scenario.hasUnsavedData())
      return;

    // Parameter checking.
    if(!idTreno.isTrenoSingolo())
      throw new IllegalArgumentException("Cannot reroute course from train group");

    LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>(scenario.trains.get(idTreno).getPercorsoTreno());

    if(percorso == null)
      throw new IllegalArgumentException("Train does not exist");

    if(daPassaggio < 1 || aPassaggio > percorso.size() || daPassaggio > aPassaggio)
      throw new IllegalArgumentException("Invalid rerouting passes");

    scenario.periodicityEditor.verificaTreno(idTreno);

    for(IDatiCambioComposizioneTreno elemento : getComposizioni(idTreno, false)) {
      DatiCambioComposizioneTreno cct = (DatiCambioComposizioneTreno) elemento;

      // Bounds are strict, so a trainset change or operating days change exactly at daPassaggio or
      // aPassaggio is allowed and only one strictly inside the section is rejected.
      if(cct.getDaPassaggio() > daPassaggio && cct.getDaPassaggio() < aPassaggio)
        throw new ErroreRango("Trainset change at pass " + cct.getDaPassaggio() + " for train " + getNumeroTreno(idTreno));
    }

    for(DatiPeriodicitaTreno periodo : getPeriodicita(idTreno)) {
      if(periodo.daPassaggio > daPassaggio && periodo.daPassaggio < aPassaggio)
        throw new ErroreRango("Operating days change at pass " + (periodo.daPassaggio) + " for train " + getNumeroTreno(idTreno));
    }

	// Modifico il valore di blocco.
	boolean oldValue = scenario.lockManager.isLocked();

	// The lock is taken only if it was not already held and is released at the end under the same
	// condition, so nested calls keep the outer lock. An exception thrown after this point leaves
	// the lock held.
	if(!oldValue)
      scenario.lockManager.lock();

	scenario.lockManager.addTrain(idTreno);

    // The speed settings of the first replaced arc are copied onto every new arc, so the rerouted
    // section keeps the speed profile of the train as it entered it.
    Integer progressiva_impostazione = percorso.get(daPassaggio - 1).datiPercorsoArco.getVelocitaImpostazione();
    Integer progressiva_locomotiva = percorso.get(daPassaggio - 1).datiPercorsoArco.getVelocitaMassima();

    Integer tempo_percorrenza_addizionale = null;
    Integer tempo_percorrenza_supplementare = null;
    Integer tempo_percorrenza_ulteriore = null;

    // Only arcs from daPassaggio to aPassaggio-1 are summed; the arc leaving aPassaggio is not
    // part of the section. A total stays null until some replaced arc has a value for it, so a
    // section with no allowances leaves the new first arc untouched.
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
        // The first new pass is a copy of the existing pass at daPassaggio, so its stop type and
        // times are kept; the later passes are new transits whose times are left for
        // interpolation.
        dpl = new DatiPercorsoLocalita(percorso.get(daPassaggio - 1));
        nomeTreno = dpl.datiPercorsoArco == null ? null : dpl.datiPercorsoArco.getServiceCode();
      } else {
        dpl = new DatiPercorsoLocalita();
        dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
        dpl.orarioInterpolato = true;
      }

      // Passes are 1-based: with daPassaggio = 3 and three arcs the new passes are numbered 3, 4
      // and 5.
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

      scenario.periodicityEditor.aggiornaLocalita(dpl.idLocalita);
    }

    // Effettuo una prima pulizia.
    for(int i = 0; i < aPassaggio - daPassaggio; ++i) {
      // Each removal at index daPassaggio-1 shifts the next pass down, so this removes the passes
      // daPassaggio..aPassaggio-1 of the old route, leaving the pass at aPassaggio in place.
      DatiPercorsoLocalita dpl = percorso.remove(daPassaggio - 1);

      scenario.periodicityEditor.aggiornaLocalita(dpl.idLocalita);
    }

    // Aggiungo il percorso intermedio.
    percorso.addAll(daPassaggio - 1, corso);

    // After the insert, the pass that was at aPassaggio sits at index daPassaggio-1+archi.size().
    // Renumbering starts at index aPassaggio, so the indexes between these two are renumbered only
    // by the loop above. With daPassaggio = 2, aPassaggio = 4 and three arcs, the new passes are
    // 2..4 and the old pass 4 becomes 5 at index 4.
    for(int i = aPassaggio; i < percorso.size(); ++i) {
      percorso.get(i).passaggio = i + 1;
      if(percorso.get(i).datiPercorsoArco != null)
        percorso.get(i).datiPercorsoArco.passaggio = i + 1;
    }

    // Interpolo il percorso.
    try {
      // Interpolation runs on the renumbered route so the new transit passes get times between the
      // kept passes; the failure is logged with the train number and thrown again.
      TravelTimeInterpolator.interpolateRoute(scenario, percorso, true);
    } catch(java.lang.IllegalArgumentException e) {
      System.err.println("Exception interpolating train " + scenario.getViewController().getNumeroTreno(idTreno));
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
      for(DatiPeriodicitaTreno periodo : getPeriodicita(idTreno)) {
        if(periodo.daPassaggio >= aPassaggio)
          periodo.daPassaggio = periodo.daPassaggio + archi.size() - (aPassaggio - daPassaggio);
      }

      Set<DatiCambioNumero> eliminati = new HashSet<>();
      for(DatiCambioNumero dcn : getCambiNumero(idTreno)) {
        // A number change strictly inside the section has no matching pass on the new route, so it
        // is dropped. One at daPassaggio itself stays where it is.
        if(dcn.daPassaggio >= aPassaggio)
          dcn.daPassaggio = dcn.daPassaggio + archi.size() - (aPassaggio - daPassaggio);
        else if(dcn.daPassaggio > daPassaggio)
          eliminati.add(dcn);
      }

      if(!eliminati.isEmpty())
        ((DatiTrenoSingolo) scenario.trains.get(idTreno)).cambiNumero.removeAll(eliminati);
    }

    // Registro il nuovo percorso.
    aggiungiPercorso(idTreno, percorso);

    // Salvo il percorso nel riferimento.
    LinkedList<DatiPercorsoLocalita> percorso_riferimento = scenario.trains.get(idTreno).getPercorsoTreno();

    // The stored route list is cleared and refilled rather than replaced, so its owner keeps the
    // same list object.
    percorso_riferimento.clear();
    percorso_riferimento.addAll(percorso);

    // Aggiorno le idTreniInArrivo e idTreniInPartenza.
    int delta = archi.size() - (aPassaggio - daPassaggio);
    if(delta != 0) {

      Set<DatiTrenoCorrispondente> modificati = new HashSet<>();

      for(DatiTrenoCorrispondente dtc : scenario.collectionEditor.getCorrispondenze(idTreno)) {

        boolean modificato = false;

        // Verifico i treni in arrivo.
        HashSet<TrenoPassaggioCorrispondenza> varia = new HashSet<>();
        // A pass object is replaced, not updated, because its pass is part of the value; changing
        // it in place could leave it in the wrong hash slot. New objects are collected in varia
        // and added after the iteration.
        for(Iterator<TrenoPassaggioCorrispondenza> iter = dtc.idTreniInArrivo.iterator(); iter.hasNext();) {
          TrenoPassaggioCorrispondenza elemento = iter.next();
          // Only passes of this same train after daPassaggio are shifted by delta; those of other
          // trains are left alone.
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
        scenario.getCollectionEditor().aggiornaCorrispondenza(elemento);
      }
    }

    resetCalcoloRTC(idTreno);

    scenario.editedTrains.add(idTreno);

    scenario.selectedTrains.add(idTreno);
    scenario.trainCache.aggiornaTreno(idTreno, null);

    if(!oldValue)
      scenario.lockManager.unlock();
  }

  // Pass of the family route that matches the given pass of the train.
  @Override
  public int convertPassage(TrenoRiferimento idTreno, int passaggioDirezioneFamiglia) {
    if(idTreno == null) throw new IllegalArgumentException("null train");
    if(idTreno.isTrenoSingolo()) throw new IllegalArgumentException("train cannot be single train");

    return computePassage(idTreno, passaggioDirezioneFamiglia, getProgressivaMassima(idTreno), getIndiceInizio(idTreno));
  }

  private int computePassage(TrenoRiferimento idTreno, int passaggioDirezioneFamiglia, int progr_min, int indice_inizio) {

    // Without a symmetric family reference the train runs in the family direction and passes map
    // by offset: with progr_min = 4, train pass 1 is family pass 4. Otherwise the order is
    // reversed from indice_inizio: with indice_inizio = 10, pass 1 is family pass 10.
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

    return countPassages(idTreno, progressivaTrenoFamiglia, getProgressivaMassima(idTreno), getIndiceInizio(idTreno));
  }

  /**
   * Inverse of computePassage. It returns -1 when the family pass lies outside the range the train
   * covers, between progr_min and indice_inizio.
   */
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

        if(scenario.viewController.getProgressivaMassima(idTreno) > 1 && idTreno.getProgressivaTrenoFamiglia() != null) {
          nodo_prec_famiglia = scenario.viewController.getProgressivaMassima(idTreno);

          DatiFamigliaPercorsoLocalita dfpl = (DatiFamigliaPercorsoLocalita) scenario.platformEditor.getPercorsoFamiglia(idTreno.getIDFamiglia()).get(nodo_prec_famiglia - 2);
                  arco_prec = dfpl.datiFamigliaPercorsoArco.idArco;
        } else if(scenario.viewController.getIndiceInizio(idTreno) < scenario.platformEditor.getPercorsoFamiglia(idTreno.getIDFamiglia()).size() && idTreno.isTrenoRitorno()) {
          nodo_prec_famiglia = scenario.viewController.getIndiceInizio(idTreno);

          DatiFamigliaPercorsoLocalita dfpl = (DatiFamigliaPercorsoLocalita) scenario.platformEditor.getPercorsoFamiglia(idTreno.getIDFamiglia()).get(nodo_prec_famiglia - 1);
                  arco_prec = dfpl.datiFamigliaPercorsoArco.idArcoInverso;
        }
      }

      // Effettuo gli aggiornamenti nei percorsi.
      for(DatiPercorsoLocalita corso : getPercorsoLocalita(idTreno)) {

        Integer arco_corrente_id = corso.datiPercorsoArco == null ? null : corso.datiPercorsoArco.idArco;

        /** Controllo se devo aggiornare il riferimento al binario. */
        if(((DatiLocalita) scenario.getStationEditor().getLocalita().get(corso.idLocalita)).getTipo().isStazione() && corso.idBinarioPiazzamento == null) {
          // Controllo se il binario deve essere preso dalle famiglie.
          Integer binario_sf_id = null;

          if(idTreno.getIDFamiglia() != null) {
            if(idTreno.getProgressivaTrenoFamiglia() != null)
              binario_sf_id = scenario.familyRoutes.get(idTreno.getIDFamiglia()).get(scenario.viewController.convertPassage(idTreno, corso.passaggio) - 1).getPiazzamento1();
            else
              binario_sf_id = scenario.familyRoutes.get(idTreno.getIDFamiglia()).get(scenario.viewController.convertPassage(idTreno, corso.passaggio) - 1).getPiazzamento2();
          }

          if(binario_sf_id == null) {
            // Platforms are cached by the pair of arriving and leaving arcs. The cache holds a
            // null entry when no platform is found, and containsKey keeps that null from being
            // looked up again.
            Pair<Integer, Integer> chiave_cache = new Pair<>(arco_prec, arco_corrente_id);

            if(!cachePiazzamenti.containsKey(chiave_cache)) {
          	  PlatformLookup plIndex = scenario.getStationEditor().getPlatformLookup(corso.idLocalita);

          	  if(plIndex == null)
          		  cachePiazzamenti.put(chiave_cache, null);
          	  else {
          		  List<Integer> binari = plIndex.findPlatforms(arco_prec, arco_corrente_id, corso.tipoPassaggio, false);

          		  // The first platform the lookup returns is chosen.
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

        // The arc leaving this pass becomes the arriving arc for the next one, and this happens
        // for non-station passes as well.
        arco_prec = arco_corrente_id;
      }
    }
  }

  @Override
  public Integer getPlatformForPassage(TrenoRiferimento idTreno, int passaggio) {

    List<DatiPercorsoLocalita> corso = getPercorsoLocalita(idTreno);
    if(corso == null || passaggio < 1 || passaggio > corso.size())
      return null;

    DatiPercorsoLocalita dpl = corso.get(passaggio - 1);

    // A platform set on the pass wins. Next comes a non-default platform from the family route for
    // the train's direction, and last the first platform the station lookup finds for the arriving
    // and leaving arcs.
    if(dpl.idBinarioPiazzamento != null)
      return dpl.idBinarioPiazzamento;
    else if(dpl.idTreno.getIDFamiglia() != null) {
      int indicePassaggio = scenario.getViewController().convertPassage(dpl.idTreno, dpl.passaggio);

      if(indicePassaggio > 0) {
        DatiFamigliaPercorsoLocalita dfpl = (DatiFamigliaPercorsoLocalita) scenario.getPlatformEditor().getPercorsoFamiglia(dpl.idTreno.getIDFamiglia()).get(indicePassaggio - 1);

        if(dpl.idTreno.isTrenoAndata() && !dfpl.isPiazzamentoDefault1() && dfpl.getPiazzamento1() != null)
            return dfpl.getPiazzamento1();
        else if(dpl.idTreno.isTrenoRitorno() && !dfpl.isPiazzamentoDefault2() && dfpl.getPiazzamento2() != null)
            return dfpl.getPiazzamento2();
        else {
          PlatformLookup plIndex = scenario.getStationEditor().getPlatformLookup(dfpl.idLocalita);
          if(plIndex != null) {
            List<Integer> binari = plIndex.findPlatforms(dfpl.passaggio > 1 ? ((DatiFamigliaPercorsoLocalita) scenario.getPlatformEditor().getPercorsoFamiglia(dfpl.idFamiglia).get(dfpl.passaggio - 2)).datiFamigliaPercorsoArco.idArco : null, dfpl.datiFamigliaPercorsoArco == null ? null : dfpl.datiFamigliaPercorsoArco.idArco, dfpl.tipoPassaggio, false);

            return binari == null || binari.isEmpty() ? null : binari.get(0);
          } else
            return null;
        }
      } else
        return null;
    } else {
      PlatformLookup plIndex = scenario.getStationEditor().getPlatformLookup(dpl.idLocalita);
      if(plIndex != null) {
        List<Integer> binari = plIndex.findPlatforms(dpl.passaggio > 1 ? ((DatiPercorsoLocalita) scenario.getViewController().getPercorsoLocalita(dpl.idTreno).get(dpl.passaggio - 2)).datiPercorsoArco.idArco : null, dpl.datiPercorsoArco == null ? null : dpl.datiPercorsoArco.idArco, dpl.tipoPassaggio, false);

        return binari == null || binari.isEmpty() ? null : binari.get(0);
      } else
        return null;
    }
  }

  @Override
  public boolean needsPlatform(TrenoRiferimento idTreno, int passaggio) {

    List<DatiPercorsoLocalita> corso = getPercorsoLocalita(idTreno);
    // An unknown train or an out-of-range pass counts as needing a platform.
    if(corso == null || passaggio < 1 || passaggio > corso.size())
      return true;

    DatiPercorsoLocalita dpl = corso.get(passaggio - 1);

    // Follows the same order as getPlatformForPassage, but is true whenever the platform would
    // only come from the station lookup.
    if(dpl.idBinarioPiazzamento != null)
      return false;
    else if(dpl.idTreno.getIDFamiglia() != null) {
      int indicePassaggio = scenario.getViewController().convertPassage(dpl.idTreno, dpl.passaggio);

      if(indicePassaggio > 0) {
        DatiFamigliaPercorsoLocalita dfpl = (DatiFamigliaPercorsoLocalita) scenario.getPlatformEditor().getPercorsoFamiglia(dpl.idTreno.getIDFamiglia()).get(indicePassaggio - 1);

        if(dpl.idTreno.isTrenoAndata() && !dfpl.isPiazzamentoDefault1() && dfpl.getPiazzamento1() != null)
            return false;
        else if(dpl.idTreno.isTrenoRitorno() && !dfpl.isPiazzamentoDefault2() && dfpl.getPiazzamento2() != null)
            return false;
      }
    }

    return true;
  }

  @Override
  public List getPercorso(TrenoRiferimento idTreno) {
	  return getPercorsoLocalita(idTreno);
  }

}
