package com.cymelia.modello.editor;

import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.cymelia.data.Scenario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Implementa l'interfaccia per la modifica dell'itinerario di un treno.
 */
public class TrainEditorImpl implements EditorTreni {

    /**
     * Scenario su cui operano le modifiche
     */
    private final Scenario scenario;

    /**
     * Colore di default
     */
    private static final Color defaultColor = Color.BLACK;

    /**
     * Imposta il cambio di numero a partire dal passaggio indicato.
     *
     * @param idTreno identificativo del treno interessato
     * @param daPassaggio indice del passaggio dal quale operare la rinomina
     * @param numero nuovo numero del treno
     */
    private void setNumberChange(TrenoRiferimento idTreno, int daPassaggio, String numero) {
        // Number changes are kept sorted by starting passage, and no two neighbours share the same
        // number.
        DatiCambioNumero cambio;
        DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(idTreno);

        // With no number changes yet, the entry always starts at passage 1 whatever daPassaggio
        // was passed, so the train is numbered from its first passage.
        if (treno.cambiNumero.isEmpty()) {
            cambio = new DatiCambioNumero();
            cambio.daPassaggio = 1;
            cambio.idTreno = idTreno;
            cambio.numero = numero;
            treno.cambiNumero.add(cambio);
        } else {
            boolean trovato = false;

            // Every entry starting at the same passage is overwritten, so duplicates of that
            // passage all get the new number.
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
                // Sorting happens only when an entry is appended; editing an entry in place keeps
                // the existing order.
                Collections.sort(treno.cambiNumero);
            }
        }

        // Merging runs after the edit, so setting a passage to the number of the entry before it
        // removes that break point. Example: [1:"A", 5:"B"] with passage 5 set to "A" becomes
        // [1:"A"].
        treno.cambiNumero = removeConsecutiveDuplicates(treno.cambiNumero);

    }

    /**
     * Renaming needs an editable scenario; a null number is only allowed for a family and clears
     * its number. A number already held by another train returns false, while the same number on
     * the same train counts as success.
     */
    @Override
    public boolean verificaNumeroTreno(TrenoRiferimento idTreno, String numero) throws ErroreFamigliaNonValida {
        if (!scenario.hasUnsavedData()) {
            throw new IllegalArgumentException();
        }

        if (numero == null) {
            if (idTreno.isTrenoSingolo()) {
                throw new IllegalArgumentException();
            } else {
                // rimuove un numero di famiglia 
                scenario.periodicityEditor.checkTrainAttributes(idTreno);
                // The global lock is taken only if nobody holds it yet, and released at the end
                // only in that case, so a caller that already locked the scenario keeps its lock.
                boolean lockGiaAggiornato = scenario.lockManager.isLocked();
                if (!lockGiaAggiornato) {
                    scenario.lockManager.lock();
                }
                DatiTrenoFamiglia fam = (DatiTrenoFamiglia) scenario.trains.get(idTreno);

                scenario.lockManager.lockFamily(fam.idFamiglia);
                fam.numeroTreno = null;
                scenario.editedServiceIds.add(fam.idFamiglia);
                try {
                    // A duplicate-name failure in the number cache ends the whole process, so the
                    // uniqueness check against trainsByName must stay ahead of every mutation.
                    scenario.trainCache.updateNumbers(null, fam.idFamiglia);

                } catch (ErroreTrenoNonValido ex) {
                    System.out.println("Errore irreversibile: famiglia con nome duplicato durante un rinomina");
                    System.exit(0);
                }

                if (!lockGiaAggiornato) {
                    scenario.lockManager.unlock();
                }

                return true;
            }
        }
        // The number is normalized before lookup, so uniqueness is checked on the normalized form,
        // not on the caller's text.
        numero = scenario.holidayEditor.normalizeNumber(numero);
        // numero univoco per un treno singolo e per una famiglia
        TrenoRiferimento temp = scenario.trainsByName.get(numero);

        // Trains are compared by getIDTreno, so a train renamed to its current number is not
        // reported as a conflict.
        if (temp != null && temp.getIDTreno() != idTreno.getIDTreno()) {
            // il numero appartiene già a un altro treno
            return false;
        } else {
            boolean lockGiaAggiornato = scenario.lockManager.isLocked();
            if (!lockGiaAggiornato) {
                scenario.lockManager.lock();
            }
            if (idTreno.isTrenoSingolo()) {
                scenario.periodicityEditor.checkTrainAttributes(idTreno);
                // treno singolo
                scenario.lockManager.lockTrain(idTreno);
                // Renaming a single train always writes the number from passage 1; later number
                // changes keep their own numbers.
                setNumberChange(idTreno, 1, numero);
                scenario.editedTrains.add(idTreno);
                try {
                    scenario.trainCache.updateNumbers(idTreno, null);
                } catch (ErroreTrenoNonValido ex) {
                    System.out.println("Errore irreversibile: treno con nome duplicato durante un rinomina");
                    System.exit(0);
                }

            } else {
                // treno di una famiglia
                scenario.periodicityEditor.checkFamily(idTreno.getIDFamiglia());
                DatiTrenoFamiglia fam = (DatiTrenoFamiglia) scenario.trains.get(idTreno);
                scenario.lockManager.lockFamily(fam.idFamiglia);
                fam.numeroTreno = numero;
                scenario.editedServiceIds.add(fam.idFamiglia);

                try {
                    scenario.trainCache.updateNumbers(null, fam.idFamiglia);

                } catch (ErroreTrenoNonValido ex) {
                    System.out.println("Errore irreversibile: treno di una famiglia con nome duplicato durante un rinomina");
                    System.exit(0);
                }
            }
            if (!lockGiaAggiornato) {
                scenario.lockManager.unlock();
            }
            return true;
        }
    }

    /**
     * Returns false, with no change and no lock, for a null or unknown train. A family colour is
     * set on the object held for the reference passed in.
     */
    @Override
    public boolean impostaColore(TrenoRiferimento idTreno, Color c) throws ErroreFamigliaNonValida {
        if ((idTreno != null) && scenario.trains.containsKey(idTreno)) {
            boolean lockGiaAggiornato = scenario.lockManager.isLocked();
            if (!lockGiaAggiornato) {
                scenario.lockManager.lock();
            }
            if (idTreno.isTrenoSingolo()) {
                scenario.periodicityEditor.checkTrainAttributes(idTreno);
                scenario.lockManager.lockTrain(idTreno);
                scenario.editedTrains.add(idTreno);
            } else {
                scenario.periodicityEditor.checkFamily(idTreno.getIDFamiglia());
                DatiTrenoFamiglia fam = (DatiTrenoFamiglia) scenario.trains.get(idTreno);
                scenario.lockManager.lockFamily(fam.idFamiglia);
                scenario.editedServiceIds.add(fam.idFamiglia);

            }
            scenario.trains.get(idTreno).setColor(c);
            if (!lockGiaAggiornato) {
                scenario.lockManager.unlock();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the number change starting at daPassaggio. Nothing changes when the train has one
     * number or fewer, so its base number can never be removed this way.
     */
    @Override
    public void impostaProgressivo(TrenoRiferimento idTreno, int daPassaggio) throws ErroreFamigliaNonValida {
        if (idTreno == null) {
            throw new IllegalArgumentException("Train number does not exist");
        }
        if (!idTreno.isTrenoSingolo()) {
            throw new IllegalArgumentException("Train " + getNumeroTreno(idTreno) + " is not a single train");
        }
        if (!scenario.hasUnsavedData()) {
            throw new IllegalArgumentException("Scenario is not editable");
        } else {
            scenario.periodicityEditor.checkTrainRoute(idTreno);

            DatiTrenoSingolo treno = (DatiTrenoSingolo) scenario.trains.get(idTreno);
            // controlla se il treno ha punti di rottura della rinomina (ha più di un numero)
            if (treno.cambiNumero.size() > 1) {
                boolean lockGiaAggiornato = scenario.lockManager.isLocked();
                if (!lockGiaAggiornato) {
                    scenario.lockManager.lock();
                }
                // si acquisisce il lock sul treno in quanto si sta eliminando un progressivo
                scenario.lockManager.lockTrain(idTreno);
                // cerca il progressivo assegnato al passaggio e lo elimina
                Iterator<DatiCambioNumero> it = treno.cambiNumero.iterator();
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

                    scenario.trainCache.updateNumbers(idTreno, null);

                } catch (ErroreTrenoNonValido ex) {
                    System.out.println("Errore irreversibile: errore numero duplicato durante un'eliminazione di cambio numero");
                    System.exit(0);

                }

                if (!lockGiaAggiornato) {
                    scenario.lockManager.unlock();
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
        LinkedList<DatiCambioNumero> filtered = new LinkedList<DatiCambioNumero>();
        // The first entry is compared with the empty string, so it is dropped only if its number
        // is empty.
        String lastNumber = "";

        for (DatiCambioNumero curr : original) {
            if (!curr.numero.equals(lastNumber)) {
                filtered.add(curr);
                lastNumber = curr.numero;
            }
        }
        return filtered;
    }

    @Override
    public TrenoRiferimento getTrainByNumber(String number) {
        // The input is trimmed before lookup, while the glob variants look up the text as given.
        if (number == null) {
            return null;
        } else {
            return scenario.trainsByName.get(number.trim());
        }
    }

    @Override
    public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String numeroTreno) {
        // Without * or ? the text is an exact name, so at most one train can match and no pattern
        // is compiled.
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
        // A blank pattern selects every train from the view controller, with no ordering and no
        // not-found messages.
        if (pattern.trim().isEmpty()) {
            return new HashSet<>(scenario.viewController.getTrains());
        }
        //sostituisco tutti i ritorni a capo con le virgole
        String divisi[] = pattern.replaceAll("[\\r\\n]+", ",").split(",");
        Map<Integer, Pattern> daControllare = new TreeMap<>();
        // Results are keyed by item index, so the output follows the order of the items the user
        // wrote. Inside one index, trains follow TrenoRiferimento's natural order.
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

        for (int i = 0; i <
                divisi.length; i++) {
            // An item is reported as not found when no train was filed under its index, including
            // a glob whose matches were all taken by an earlier glob.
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
        return getIDTrenoDaNumeroGlobMultiplo(pattern, t -> {
        });
    }

    /**
     * Replaces the locality of a passage with a reachable one. Returns true when nothing changes
     * or the change is applied, false when the locality cannot be reached from the neighbouring
     * passages. The train must be single and the scenario editable.
     */
    @Override
    public boolean verificaPassaggio(TrenoRiferimento treno, int numeroPassaggio, int idLocalita) throws ErroreFamigliaNonValida {
        if ((treno != null) && (treno.isTrenoSingolo()) && (scenario.hasUnsavedData())) {

            if (!scenario.localities.containsKey(idLocalita)) {
                throw new IllegalArgumentException();
            }

            boolean lockGiaAggiornato = false;

            LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(treno).getPercorsoTreno();
            // Passage numbers are 1-based and the last one is assumed to equal the route length,
            // since the index numeroPassaggio - 1 is used directly.
            if ((numeroPassaggio < 1) || percorso.isEmpty() || (numeroPassaggio > percorso.getLast().passaggio)) {
                throw new IllegalArgumentException();
            }

            DatiPercorsoLocalita dati = percorso.get(numeroPassaggio - 1);
            if (dati.idLocalita == idLocalita) {
                return true;
            } else {
                scenario.periodicityEditor.checkTrainRoute(treno);
                if (percorso.size() == 1) {
                    scenario.periodicityEditor.checkLocality(idLocalita);

                    lockGiaAggiornato = scenario.lockManager.isLocked();
                    if (!lockGiaAggiornato) {
                        scenario.lockManager.lock();
                    }

                    scenario.lockManager.lockTrain(treno);
                    dati.idLocalita = idLocalita;
                    dati.idBinarioPiazzamento = null; // binario azzerato al cambio di località
                } else {
                    DatiPercorsoLocalita prec = null;
                    DatiPercorsoLocalita succ = null;

                    Set<Integer> previousUpstreamIds = new HashSet<>();
                    if (numeroPassaggio == 1) {
                        // The first passage has no predecessor, so any locality can follow.
                        previousUpstreamIds.addAll(scenario.localities.keySet());
                    } else {
                        prec = percorso.get(numeroPassaggio - 2);
                        // Candidates are localities reached by an arc that leaves the previous
                        // locality.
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
                            // Keeps only candidates that also have an arc into the next locality,
                            // so the new locality fits between both neighbours.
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

                    // Periodicity checks on every touched locality run before any lock or change,
                    // so a failing check leaves the route as it was.
                    if (prec != null) {
                        scenario.periodicityEditor.checkLocality(prec.idLocalita);
                    }
                    scenario.periodicityEditor.checkLocality(idLocalita);
                    if (succ != null) {
                        scenario.periodicityEditor.checkLocality(succ.idLocalita);
                    }

                    lockGiaAggiornato = scenario.lockManager.isLocked();
                    if (!lockGiaAggiornato) {
                        scenario.lockManager.lock();
                    }
                    scenario.lockManager.lockTrain(treno);
                    dati.idLocalita = idLocalita;
                    dati.idBinarioPiazzamento = null; // binario azzerato al cambio di località

                    // After the change, the arcs into and out of the new locality are found again
                    // by their endpoints. If no arc matches, the old idArco stays.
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
                // Every applied route change ends the same way: store the route again, reset the
                // RTC computation, mark the train edited and selected, and refresh the route
                // cache.
                aggiungiPercorso(treno, percorso);
                resetCalcoloRTC(treno);
                scenario.editedTrains.add(treno);
                scenario.selectedTrains.add(treno);
                scenario.trainCache.updateRoute(treno, null);
                if (!lockGiaAggiornato) {
                    scenario.lockManager.unlock();
                }
                return true;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean verificaFermata(TrenoRiferimento treno, int numeroPassaggio, final int idArco) throws ErroreFamigliaNonValida {
        if ((treno != null) && (treno.isTrenoSingolo()) && (scenario.hasUnsavedData())) {
            scenario.periodicityEditor.checkTrainRoute(treno);
            boolean lockGiaAggiornato;

            LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(treno).getPercorsoTreno();
            // Only passages that have a following passage carry an outgoing arc, so the last
            // passage is rejected.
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
                // The arc is accepted only if it joins this passage's locality to the next one. An
                // unknown idArco would make arco null here.
                if ((arco.idLocalitaDestinazione == succ.idLocalita) && (arco.idLocalitaProvenienza == dati.idLocalita)) {
                    scenario.periodicityEditor.checkLocality(dati.idLocalita);
                    scenario.periodicityEditor.checkLocality(succ.idLocalita);

                    lockGiaAggiornato = scenario.lockManager.isLocked();
                    if (!lockGiaAggiornato) {
                        scenario.lockManager.lock();
                    }
                    scenario.lockManager.lockTrain(treno);
                    dati.datiPercorsoArco.idArco = idArco;

                    aggiungiPercorso(treno, percorso);

                    resetCalcoloRTC(treno);
                    scenario.editedTrains.add(treno);
                    scenario.selectedTrains.add(treno);
                    scenario.trainCache.updateRoute(treno, null);
                    if (!lockGiaAggiornato) {
                        scenario.lockManager.unlock();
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

    @Override
    public boolean impostaTipoPassaggio(TrenoRiferimento treno, int numeroPassaggio, TipoPassaggio tipoPassaggio, boolean type) throws ErroreFamigliaNonValida {
        if ((treno != null) && (treno.isTrenoSingolo()) && (scenario.hasUnsavedData())) {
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

            // numeroPassaggio is not range-checked here, so values out of range throw from
            // LinkedList.get.
            DatiPercorsoLocalita dati = percorso.get(numeroPassaggio - 1);

            // Passages with interpolated times cannot change type, and this check runs before any
            // lock is taken.
            if (dati.orarioInterpolato) {
                return false;
            }

            scenario.periodicityEditor.checkTrainRoute(treno);

            scenario.periodicityEditor.checkLocality(dati.idLocalita);

            lockGiaAggiornato = false;
            if (tipoPassaggio.equals(TipoPassaggio.PARTENZA)) {
                // A departure is allowed only on the first passage; it has no arrival time and no
                // dwell times.
                if (dati.passaggio != 1) {
                    return false;
                }

                lockGiaAggiornato = scenario.lockManager.isLocked();
                if (!lockGiaAggiornato) {
                    scenario.lockManager.lock();
                }

                scenario.lockManager.lockTrain(treno);
                dati.tipoPassaggio = TipoPassaggio.PARTENZA;
                dati.tempoDiSostaMinimo = null;
                dati.tempoDiSostaAddizionale = null;
                dati.tempoDiSostaSupplementare = null;
                dati.oraArrivo = null;
            }

            if (tipoPassaggio.equals(TipoPassaggio.TRANSITO)) {
                lockGiaAggiornato = scenario.lockManager.isLocked();
                if (!lockGiaAggiornato) {
                    scenario.lockManager.lock();
                }
                scenario.lockManager.lockTrain(treno);
                dati.tipoPassaggio = tipoPassaggio;
                dati.tempoDiSostaMinimo = null;
                dati.tempoDiSostaAddizionale = null;
                dati.tempoDiSostaSupplementare = null;

                // With type true the arrival time is copied over from departure. Otherwise the
                // dwell is removed and every later passage moves earlier by the same amount.
                // Example: arrival 100, departure 160 gives a dwell of 60, and later times move
                // back by 60.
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
                    // Index numeroPassaggio in the list is the passage after the current one, so
                    // only later passages are shifted.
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

            if (tipoPassaggio.equals(TipoPassaggio.FERMATA_SERVIZIO)) {
                lockGiaAggiornato = scenario.lockManager.isLocked();
                if (!lockGiaAggiornato) {
                    scenario.lockManager.lock();
                }
                scenario.lockManager.lockTrain(treno);
                dati.tipoPassaggio = tipoPassaggio;
                // A service stop keeps its dwell as a whole, stored as the supplementary dwell
                // with the minimum and additional dwell set to zero.
                if ((dati.oraPartenza != null) && (dati.oraArrivo != null)) {
                    int sosta = dati.oraPartenza - dati.oraArrivo;
                    dati.tempoDiSostaMinimo = 0;
                    dati.tempoDiSostaAddizionale = 0;
                    dati.tempoDiSostaSupplementare = sosta;
                }
            }
            if (tipoPassaggio.equals(TipoPassaggio.FERMATA) || tipoPassaggio.equals(TipoPassaggio.FERMATA_DISCESA) || tipoPassaggio.equals(TipoPassaggio.FERMATA_SALITA) || tipoPassaggio.equals(TipoPassaggio.FERMATA_SENZA_ORARIO)) {
                lockGiaAggiornato = scenario.lockManager.isLocked();
                if (!lockGiaAggiornato) {
                    scenario.lockManager.lock();
                }
                scenario.lockManager.lockTrain(treno);

                // se il precedente passaggio era fermata resto tale e non forzo nulla
                if (dati.tipoPassaggio.isFermata()) {
                    dati.tipoPassaggio = tipoPassaggio;
                } else {
                    // il passaggio diventa fermata: ricalcolo i tempi di sosta
                    Boolean isShared = false;

                    if (numeroPassaggio > 1 && dati.datiPercorsoArco != null) {
                        DatiPercorsoLocalita lastDati = percorso.get(numeroPassaggio - 2);
                        if (lastDati.datiPercorsoArco != null) {
                            isShared = scenario.stationEditor.isShared(lastDati.datiPercorsoArco.idArco,
                                    dati.datiPercorsoArco.idArco, dati.idLocalita);
                        }
                    }

                    // isShared may come back null and is then treated as not shared.
                    if (isShared == null) {
                        isShared = false;
                    }

                    dati.tipoPassaggio = tipoPassaggio;
                    // uso eventuali composizioni del passaggio per calcolare la fermata minima
                    IDatiCambioComposizioneTreno composizioneCorrente = getComposizioneTreno(treno, dati.passaggio);
                    if (composizioneCorrente != null) {
                        IDatiCategoriaTreno categoria = scenario.dataAccess.getCategorie().getCategoria(treno_obj.idCategoria);
                        Integer fermataMinima = scenario.formatter.calcolaTempoDiSostaMinimo(composizioneCorrente.getComposizione(), dati.idLocalita, categoria, isShared, false, true);
                        Integer intervallo = scenario.formatter.calcolaIntervallo(composizioneCorrente.getComposizione(), dati.idLocalita, categoria, isShared, false);

                        // The minimum stop and the interval are applied only if a composition
                        // exists and both values can be computed; otherwise the dwell stays as it
                        // was.
                        if (fermataMinima != null && intervallo != null) {
                            impostaFermataRitardo(treno, dati.passaggio, fermataMinima, true);
                            impostaIntervallo(treno, dati.passaggio, intervallo, true);
                        }
                    }
                }
            }
            if (tipoPassaggio.equals(TipoPassaggio.ARRIVO)) {

                // An arrival is allowed only on the last passage of the route; it has no departure
                // time and no dwell times.
                if (dati.passaggio != percorso.size()) {
                    return false;
                }

                lockGiaAggiornato = scenario.lockManager.isLocked();
                if (!lockGiaAggiornato) {
                    scenario.lockManager.lock();
                }
                scenario.lockManager.lockTrain(treno);
                dati.tempoDiSostaMinimo = null;
                dati.tempoDiSostaAddizionale = null;
                dati.tempoDiSostaSupplementare = null;
                dati.tipoPassaggio = TipoPassaggio.ARRIVO;
                dati.oraPartenza = null;
            }
            aggiungiPercorso(treno, percorso);
            resetCalcoloRTC(treno);
            scenario.editedTrains.add(treno);
            scenario.selectedTrains.add(treno);
            scenario.trainCache.updateRoute(treno, null);
            // lockGiaAggiornato records the lock state read by the branch that ran. If no branch
            // took the lock, it is still false, so unlock is called anyway.
            if (!lockGiaAggiornato) {
                scenario.lockManager.unlock();
            }

            return true;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
