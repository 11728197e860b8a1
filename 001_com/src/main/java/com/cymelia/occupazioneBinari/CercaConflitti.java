/*
 * Detects track-occupation conflicts in a station. Each placed occupation gets a time window, the
 * windows are grouped by assigned track, and each track is replayed event by event as a
 * double-ended queue of trains entering and leaving from either side. The replay gives each
 * occupation a stacking level (livello) relative to its neighbours in the queue. It sets conflitto
 * when a train cannot leave from its end, or when the track holds several trains without allowing
 * entry onto an occupied track. Both fields are reset first, so the method can be rerun on the
 * same list.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiBinario;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CercaConflitti {

    //<editor-fold defaultstate="collapsed" desc="Metodi (protected)">

    protected static void rilevaConflitti(List<DatiOccupazioneBinario> listaBinariPiazzati, Map<Integer, DatiBinario> binari, boolean isPlanimetricoRelativo) {
        // Any exception is logged at SEVERE on mainLogger and stops processing, leaving levels and
        // flags partly computed.
        try {
            Collections.sort(listaBinariPiazzati);

            //crea un elenco delle occupazioni per binario.
            HashMap<Integer, LinkedList<TuplaOccupazione>> mappa = new HashMap<>();
            for (DatiOccupazioneBinario dob : listaBinariPiazzati) {
                // Levels and conflict flags are reset for every occupation, including unplaced
                // ones that are then skipped.
                dob.livello = 0;
                dob.conflitto = false;
                if (dob.idBinarioPiazzamento == null) {
                    continue;
                }
                int ora = Integer.MAX_VALUE;
                int oraS = Integer.MIN_VALUE;
                // Window [ora, oraS]: from the earliest arrival (or earliest departure if there
                // are no arrivals) to the latest departure (or latest arrival if there are no
                // departures). In relative-planimetric mode each descriptor's deltaOccupazione
                // widens it, subtracted from arrivals and added to departures.
                if (dob.descrittoreArrivo.isEmpty() || dob.descrittoreArrivo.size() != 1 || dob.descrittorePartenza.isEmpty() || dob.descrittorePartenza.size() != 1 || dob.descrittoreArrivo.get(0).ora != dob.descrittorePartenza.get(0).ora) {
                    if (dob.descrittorePartenza.isEmpty()) {
                        for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                            oraS = Math.max(oraS, dt.ora);
                        }
                    } else {
                        for (DescrittoreTreno dt : dob.descrittorePartenza) {
                            oraS = Math.max(oraS, dt.deltaOccupazione != null && isPlanimetricoRelativo ? dt.ora + dt.deltaOccupazione : dt.ora);
                        }
                    }
                    if (dob.descrittoreArrivo.isEmpty()) {
                        for (DescrittoreTreno dt : dob.descrittorePartenza) {
                            ora = Math.min(ora, dt.ora);
                        }
                    } else {
                        for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                            ora = Math.min(ora, dt.deltaOccupazione != null && isPlanimetricoRelativo ? dt.ora - dt.deltaOccupazione : dt.ora);
                        }
                    }
                } else {
                    //un solo arrivo e una sola partenza alla stessa ora: occupazione minima attorno a quell'ora
                    int t = dob.descrittoreArrivo.get(0).ora;

                    // A single arrival and departure at the same time t gets a two-unit window,
                    // e.g. t = 600 gives [599, 601], so entry and exit fall on distinct times.
                    ora = t - 1;
                    oraS = ora + 2;
                }
                LinkedList<TuplaOccupazione> get = mappa.get(dob.idBinarioPiazzamento);
                if (get == null) {
                    get = new LinkedList<>();
                    mappa.put(dob.idBinarioPiazzamento, get);
                }
                TuplaOccupazione t = new TuplaOccupazione();
                t.oraA = ora;
                t.oraP = oraS;
                t.dob = dob;
                get.add(t);
            }

            //controlla se ci sono sovrapposizioni
            for (int idBinario : mappa.keySet()) {
                LinkedList<TuplaOccupazione> occupazioni = mappa.get(idBinario);
                int maxVal = 0, count = 0;
                Collections.sort(occupazioni);
                //raggruppa le occupazioni per ora di ingresso e di uscita
                HashMap<Integer, LinkedList<TuplaOccupazione>> occPerGiorno = new HashMap<>();
                // Each occupation is indexed under both its entry time and its exit time, so the
                // replay below visits both events; if oraA equals oraP it appears twice under that
                // time.
                for (TuplaOccupazione k : occupazioni) {
                    LinkedList<TuplaOccupazione> get = occPerGiorno.get(k.oraA);
                    if (get == null) {
                        get = new LinkedList<>();
                        occPerGiorno.put(k.oraA, get);
                    }
                    get.add(k);
                    get = occPerGiorno.get(k.oraP);
                    if (get == null) {
                        get = new LinkedList<>();
                        occPerGiorno.put(k.oraP, get);
                    }
                    get.add(k);
                }
                LinkedList<Integer> ore = new LinkedList<>(occPerGiorno.keySet());
                Collections.sort(ore);
                //simula in ordine cronologico la coda dei convogli presenti sul binario
                LinkedList<TuplaOccupazione> simulazionePosto = new LinkedList<>();
                for (Integer ora : ore) {
                    LinkedList<TuplaOccupazione> get = occPerGiorno.get(ora);
                    // Events that share a time are taken in reverse of TuplaOccupazione's natural
                    // order.
                    if (get.size() > 1) {
                        Collections.sort(get);
                        Collections.reverse(get);
                    }
                    for (TuplaOccupazione occupazioneTreno : get) {
                        if (ora == occupazioneTreno.oraA) {
                            // A level below −10000 marks a train that has entered but has no level
                            // yet; it is resolved after this event from its queue neighbour.
                            occupazioneTreno.dob.livello = -11000;
                            count++;
                            //l'ingresso avviene in testa o in coda secondo il lato di arrivo
                            if (!occupazioneTreno.dob.descrittoreArrivo.isEmpty() && occupazioneTreno.dob.descrittoreArrivo.getFirst().lato == LatoStazione.S) {
                                simulazionePosto.addFirst(occupazioneTreno);
                            } else {
                                simulazionePosto.addLast(occupazioneTreno);
                            }
                        }
                        if (ora == occupazioneTreno.oraP) {
                            count--;
                            if (!simulazionePosto.isEmpty()) {
                                TuplaOccupazione mezclar;

                                //convoglio all'estremità da cui avviene la partenza
                                if (!occupazioneTreno.dob.descrittorePartenza.isEmpty() && occupazioneTreno.dob.descrittorePartenza.getLast().lato == LatoStazione.S) {
                                    mezclar = simulazionePosto.getFirst();
                                } else {
                                    mezclar = simulazionePosto.getLast();
                                }
                                if (mezclar.dob.descrittoreArrivo.isEmpty() || !mezclar.dob.descrittoreArrivo.equals(occupazioneTreno.dob.descrittoreArrivo)
                                        || mezclar.dob.descrittorePartenza.isEmpty() || !mezclar.dob.descrittorePartenza.equals(occupazioneTreno.dob.descrittorePartenza)) {
                                    if (occupazioneTreno.dob.livello > 0) {
                                        occupazioneTreno.dob.conflitto = true;
                                    }
                                    simulazionePosto.remove(occupazioneTreno);
                                } else {
                                    if (occupazioneTreno.dob.descrittorePartenza.getFirst().lato == LatoStazione.S) {
                                        simulazionePosto.removeFirst();
                                    } else {
                                        simulazionePosto.removeLast();
                                    }
                                }
                            }
                        }
                        // Unresolved levels are set from the neighbour: a lone train gets 0, a new
                        // front train one above the second, a new back train one below the
                        // second-to-last; e.g. A alone is 0, then B from S is 1, then C from the
                        // other side is −1.
                        if (!simulazionePosto.isEmpty()) {
                            if (simulazionePosto.size() == 1) {
                                DatiOccupazioneBinario dob = simulazionePosto.getFirst().dob;
                                if (dob.livello < -10000) {
                                    dob.livello = 0;
                                }
                            } else {
                                if (simulazionePosto.getFirst().dob.livello < -10000) {
                                    simulazionePosto.getFirst().dob.livello = simulazionePosto.get(1).dob.livello + 1;
                                }
                                if (simulazionePosto.getLast().dob.livello < -10000) {
                                    simulazionePosto.getLast().dob.livello = simulazionePosto.get(simulazionePosto.size() - 2).dob.livello - 1;
                                }
                            }
                        }

                        // Records the largest number of trains present at once, checked after
                        // every event.
                        maxVal = Math.max(maxVal, count);
                    }
                }

                // On a track that held two or more trains at once and does not allow entry onto an
                // occupied track, every occupation with a resolved nonzero level is flagged; the
                // level-0 train is not.
                if (maxVal > 1 && !binari.get(idBinario).ingressoSuOccupato) {
                    for (TuplaOccupazione entry : occupazioni) {
                        if (entry.dob.livello != 0 && entry.dob.livello >= -10000) {
                            entry.dob.conflitto = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
        }
    }
    //</editor-fold>
}
