package com.cymelia.modello.editor;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.TimetableEditor;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TrainEditorImpl implements EditorTreni {

    private final TimetableEditor txe;

    private static final Color defaultColor = Color.BLACK;

    /**
     * Walks each listed pass, numbered from 1, so get(i - 1) is that pass and get(i) is the next
     * one. It returns true and stops at once on a pass with no arc, without running the final
     * route interpolation. Otherwise it returns false after interpolating the whole route once.
     */
    private boolean interpolateTravelTimes(
        TrenoRiferimento treno,
        Collection<Integer> valori,
        boolean interpolaRTC) {
        LinkedList<DatiPercorsoLocalita> percorsoTreno = txe.percorsi().getPercorso(treno);
        for (int i : valori) {
            DatiTreno datiTreno = txe.treni.get(treno);

            DatiPercorsoLocalita datiPercorsoLocalita =
                percorsoTreno.get(i - 1);

            if (datiPercorsoLocalita.datiPercorsoArco == null) return true; //Primo passaggio

            if (
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo ==
                    null ||
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale ==
                    null ||
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare ==
                    null ||
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore ==
                    null
            ) continue;

            if (datiPercorsoLocalita.orarioInterpolato) continue;

            int tempoPercorrenzaMinimo =
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo;
            // The additional and supplementary times start at 0 and are rebuilt below, so any
            // stored values for this arc are not carried over.
            int tempoPercorrenzaAddizionale = 0;
            int tempoPercorrenzaSupplementare = 0;
            int tempoPercorrenzaUlteriore =
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore;

            int passaggioCorrente = i;
            DatiPercorsoLocalita datiPercorsoLocalitaSuccessivo =
                percorsoTreno.get(passaggioCorrente);
            int oraPartenza = datiPercorsoLocalita.oraPartenza;
            int oraArrivo = datiPercorsoLocalitaSuccessivo.oraArrivo;

            int lunghezzaNonInterpolata =
                txe
                    .infrastruttura()
                    .getArchi()
                    .get(datiPercorsoLocalita.datiPercorsoArco.idArco)
                    .lunghezza;

            // Absorbs a run of interpolated passes into the arc of pass i. Their minimum and
            // further times are added here and then zeroed on their own arcs. oraArrivo ends as
            // the arrival at the first pass that is not interpolated. For example, pass i has
            // minimum 5, one interpolated pass follows with minimum 3, then a normal stop: the arc
            // of pass i ends with minimum 8 and the skipped arc with 0. If the run reaches the
            // last pass, get(passaggioCorrente) goes past the end of the list and throws.
            while (datiPercorsoLocalitaSuccessivo.orarioInterpolato) {
                //Ricerca del primo lavorabile
                tempoPercorrenzaMinimo +=
                    datiPercorsoLocalitaSuccessivo
                            .datiPercorsoArco
                            .tempoPercorrenzaMinimo !=
                        null
                        ? datiPercorsoLocalitaSuccessivo
                            .datiPercorsoArco
                            .tempoPercorrenzaMinimo
                        : 0;
                tempoPercorrenzaUlteriore +=
                    datiPercorsoLocalitaSuccessivo
                            .datiPercorsoArco
                            .tempoPercorrenzaUlteriore !=
                        null
                        ? datiPercorsoLocalitaSuccessivo
                            .datiPercorsoArco
                            .tempoPercorrenzaUlteriore
                        : 0;

                lunghezzaNonInterpolata +=
                    txe
                        .infrastruttura()
                        .getArchi()
                        .get(datiPercorsoLocalita.datiPercorsoArco.idArco)
                        .lunghezza;

                datiPercorsoLocalitaSuccessivo.datiPercorsoArco.tempoPercorrenzaMinimo =
                    0;
                datiPercorsoLocalitaSuccessivo.datiPercorsoArco.tempoPercorrenzaAddizionale =
                    0;
                datiPercorsoLocalitaSuccessivo.datiPercorsoArco.tempoPercorrenzaSupplementare =
                    0;
                datiPercorsoLocalitaSuccessivo.datiPercorsoArco.tempoPercorrenzaUlteriore =
                    0;

                //Collapso tutti i travel-time delle staz. da ricalcolare eliminando i valori
                passaggioCorrente++;
                datiPercorsoLocalitaSuccessivo =
                    percorsoTreno.get(passaggioCorrente);
                oraArrivo = datiPercorsoLocalitaSuccessivo.oraArrivo;
            }

            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo =
                tempoPercorrenzaMinimo;
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore =
                tempoPercorrenzaUlteriore;
            if (interpolaRTC) {
                // The slack between departure and next arrival beyond the minimum. Example:
                // departure 600, arrival 620, minimum 15 gives 5. With a further time of 2 and
                // additional 0, the supplementary time becomes 3. When the slack is negative, both
                // the further and supplementary times are stored as 0.
                int tempoUlteriore =
                    oraArrivo -
                    oraPartenza -
                    tempoPercorrenzaMinimo;
                if (tempoUlteriore < 0) {
                    tempoPercorrenzaUlteriore = 0;
                    tempoPercorrenzaSupplementare = 0;
                } else {
                    tempoPercorrenzaSupplementare =
                        tempoUlteriore -
                        tempoPercorrenzaUlteriore -
                        tempoPercorrenzaAddizionale;
                }
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale =
                    tempoPercorrenzaAddizionale;
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare =
                    tempoPercorrenzaSupplementare;
                datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore =
                    tempoPercorrenzaUlteriore;
            } else {
                //impostiamo i tempi minimi e interpoliamo la parte rimanente:
                /*Calcolo dei tempi addizionali e supplementari usando come
             * riferimento dove la serie delle interpolate termina con un valore
             * di partenza questo vine fissato e si sposta l'arrivo sullo stop
             * successivo (punto dove inizia la serie) */
                int tempSupplementare =
                    oraArrivo -
                    oraPartenza -
                    tempoPercorrenzaMinimo -
                    tempoPercorrenzaAddizionale -
                    tempoPercorrenzaUlteriore;
                if (tempSupplementare != 0) {
                    int shift = tempSupplementare;
                    // Starts at get(i), the pass after i, and moves each arrival and departure
                    // through the last pass. Null times stay null. The loop breaks after the last
                    // element has been shifted.
                    passaggioCorrente = i + 1;
                    datiPercorsoLocalitaSuccessivo =
                        percorsoTreno.get(passaggioCorrente - 1);
                    while (true) {
                        if (datiPercorsoLocalitaSuccessivo.oraArrivo != null) {
                            datiPercorsoLocalitaSuccessivo.oraArrivo -= shift;
                        }

                        if (
                            datiPercorsoLocalitaSuccessivo.oraPartenza !=
                                null
                        ) {
                            datiPercorsoLocalitaSuccessivo.oraPartenza -= shift;
                        }
                        if (passaggioCorrente < percorsoTreno.size()) {
                            passaggioCorrente++;
                            datiPercorsoLocalitaSuccessivo =
                                percorsoTreno.get(passaggioCorrente - 1);
                        } else break;
                    }
                }
            }
        }
        // Runs once, after every listed pass has been collapsed or shifted, so it sees the final
        // times.
        TravelTimeInterpolator.interpolateRoute(txe, percorsoTreno, true);

        return false;
    }

    /**
     * Makes the scheduled gap from pass i to pass i + 1 equal the sum of the four travel times of
     * arc i. Example: times summing to 20 with a scheduled gap of 18 give a shift of +2. With
     * salva, the passes after i are moved later by 2. Without it, the passes up to and including i
     * are moved by 2. Each moved location is marked as changed.
     */
    private void shiftSchedule(
        LinkedList<DatiPercorsoLocalita> percorsoTreno,
        int i,
        boolean salva
    )
        throws ErroreFamigliaNonValida {
        // get(i - 1) runs before the size check, so i must be at least 1. Pass i being the last
        // pass returns with no change.
        DatiPercorsoLocalita datiPercorsoLocalita = percorsoTreno.get(i - 1);

        if (percorsoTreno.size() <= i) return;

        DatiPercorsoLocalita localitaSuccessiva = percorsoTreno.get(i);

        // Any missing travel time leaves the schedule as it is, as does a zero difference.
        if (
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo ==
                null ||
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale ==
                null ||
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare ==
                null ||
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore ==
                null
        ) return;

        int tempoUlteriore =
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaMinimo +
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale +
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare +
            datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore -
            (
            localitaSuccessiva.oraArrivo -
            datiPercorsoLocalita.oraPartenza
        );
        if (tempoUlteriore == 0) return;

        if (salva) {
            for (DatiPercorsoLocalita localita : percorsoTreno) {
                if (localita.passaggio > datiPercorsoLocalita.passaggio) {
                    txe.modifiche.segnaLocalita(localita.idLocalita);
                    if (localita.oraArrivo != null) {
                        localita.oraArrivo += tempoUlteriore;
                    }

                    if (localita.oraPartenza != null) {
                        localita.oraPartenza += tempoUlteriore;
                    }
                }
            }
        } else {
            for (DatiPercorsoLocalita localita : percorsoTreno) {
                if (localita.passaggio <= datiPercorsoLocalita.passaggio) {
                    txe.modifiche.segnaLocalita(localita.idLocalita);
                    if (localita.oraArrivo != null) {
                        localita.oraArrivo += tempoUlteriore;
                    }

                    if (localita.oraPartenza != null) {
                        localita.oraPartenza += tempoUlteriore;
                    }
                }
            }
        }
    }

    /**
     * Single trains have no per-train platform map, so they give null. A family train with no
     * entries yet also gives null.
     */
    @Override
    public Map<Integer, DatiPercorsoPiazzamento> getPlatformAssignments(
        TrenoRiferimento treno
    ) {
        if (treno.isTrenoSingolo()) return null;
        return txe.piazzamenti.get(treno);
    }

    /**
     * valore is the 1-based pass and valore2 the platform id, where null clears it. An unchanged
     * platform returns before anything is marked.
     */
    @Override
    public void impostaValoreFinale(
        TrenoRiferimento treno,
        int valore,
        Integer valore2
    )
        throws ErroreFamigliaNonValida, ErroreComposizione {
        if (!txe.isModificabile()) return;

        LinkedList<DatiPercorsoLocalita> percorsoTreno = txe
            .treni.get(treno)
            .getPercorsoTreno();

        if (
            percorsoTreno == null || valore <= 0 || valore > percorsoTreno.size()
        ) throw new IllegalArgumentException("Illegal arguments");

        if (
            Objects.equals(
                percorsoTreno.get(valore - 1).idBinarioPiazzamento,
                valore2
            )
        ) return;

        txe.modifiche.segnaLocalita(percorsoTreno.get(valore - 1).idLocalita);

        if (treno.isTrenoSingolo()) {
            txe.modifiche.segnaTreno(treno);
        } else {
            txe.modifiche.segnaFamiglia(treno.getIDFamiglia());
        }

        // A transaction is opened and closed here only when none is open already, so a call made
        // inside a larger edit joins that edit's undo step.
        boolean bAvevaCassaPercorsoFamiglia = txe.annullamenti.isTransazioneAperta();

        if (!bAvevaCassaPercorsoFamiglia) {
            txe.annullamenti.apriTransazione();
        }

        this.setPlatform(treno, valore, valore2, true);

        if (!bAvevaCassaPercorsoFamiglia) {
            txe.annullamenti.chiudiTransazione();
        }
    }

    /**
     * Il parametro propagaCorrispondenze indica che il piazzamento impostato dovrà essere propagato a
     * tutti i treni corrispondenti al passaggio modificato.
     * In questo modo i piazzamenti di due treni corrispondenti coincidono sempre.
     */
    public void setPlatform(
        TrenoRiferimento treno,
        int valore,
        Integer valore2,
        boolean propagaCorrispondenze
    )
        throws ErroreComposizione {
        if (!txe.isModificabile()) return;

        applyPlatform(
            treno,
            valore,
            valore2,
            propagaCorrispondenze,
            false
        );
    }

    /**
     * Il metodo applyPlatform applica il piazzamento e propaga un'unica volta agli altri treni corrispondenti.
     * Il parametro elaboraTramiteCorrispondenze=true indica che il metodo sta propagando attraverso un treno corrispondente.
     */
    private void applyPlatform(
        TrenoRiferimento treno,
        int valore,
        Integer valore2,
        boolean propagaCorrispondenze,
        boolean elaboraTramiteCorrispondenze
    )
        throws ErroreComposizione {
        DatiPercorsoLocalita datiPercorsoLocalita;
        if (treno.isTrenoSingolo()) {
            LinkedList<DatiPercorsoLocalita> percorso = txe
                .treni.get(treno)
                .getPercorsoTreno();

            if (valore <= 0 || valore > percorso.size()) return;

            datiPercorsoLocalita = percorso.get(valore - 1);

            if (
                !txe.infrastruttura().isStazione(datiPercorsoLocalita.idLocalita) &&
                !txe.infrastruttura().isScalo(datiPercorsoLocalita.idLocalita)
            ) {
                // On a halt the platform is cleared before the error, so the pass never keeps a
                // platform there.
                datiPercorsoLocalita.idBinarioPiazzamento = null;
                throw new ErroreComposizione(
                    "Impossible to change platform on halt or other"
                );
            }

            if (
                !Objects.equals(
                    datiPercorsoLocalita.idBinarioPiazzamento,
                    valore2
                )
            ) {
                txe.annullamenti.salvaTreno(treno);

                if (valore2 == null) {
                    datiPercorsoLocalita.idBinarioPiazzamento = null;
                } else {
                    Map<Integer, ?> binari = txe.binariPerLocalita.get(
                        datiPercorsoLocalita.idLocalita
                    );

                    // A platform id that is not listed for the locality leaves the value
                    // unchanged. The train is still saved for undo, reset and queued for
                    // recalculation.
                    if (binari != null && binari.containsKey(valore2)) {
                        datiPercorsoLocalita.idBinarioPiazzamento = valore2;
                    }
                }

                resetCalcoloRTC(treno);

                txe.treniModificati.add(treno);

                txe.treniDaRicalcolare.add(treno);
            }
        } else {
            LinkedList<DatiPercorsoLocalita> percorso = txe
                .treni.get(treno)
                .getPercorsoTreno();

            if (percorso == null || valore <= 0 || valore > percorso.size()) return;

            datiPercorsoLocalita = percorso.get(valore - 1);

            if (
                !txe.infrastruttura().isStazione(datiPercorsoLocalita.idLocalita) &&
                !txe.infrastruttura().isScalo(datiPercorsoLocalita.idLocalita)
            ) {
                throw new ErroreComposizione(
                    "Impossible to change platform on halt or other"
                );
            }

            if (
                !Objects.equals(
                    getPlatformForPassage(
                        datiPercorsoLocalita.idTreno,
                        datiPercorsoLocalita.passaggio
                    ),
                    valore2
                )
            ) {
                // Family trains refuse an unknown platform before saving undo state or changing
                // anything. Single trains do not check this way.
                if (
                    valore2 != null &&
                    (
                        txe.infrastruttura().getBinari(datiPercorsoLocalita.idLocalita) == null ||
                        !txe
                            .infrastruttura()
                            .getBinari(datiPercorsoLocalita.idLocalita)
                            .keySet()
                            .contains(valore2)
                    )
                ) {
                    System.err.println(
                        "setPiazzamento is trying to set idBinario=" +
                        valore2 +
                        " to pass " +
                        valore +
                        " of train " +
                        datiPercorsoLocalita.idTreno +
                        ": forbidden!"
                    );
                    return;
                }

                txe.annullamenti.salvaFamiglia(treno.getIDFamiglia());

                // Family passes are 1-based, which is why percorsoFamiglia is read at
                // passaggioFamiglia - 1.
                int passaggioFamiglia = txe.passaggi.getPassaggioFamiglia(treno, valore);

                Map<Integer, DatiPercorsoPiazzamento> percorsoPiazzamento =
                    txe.piazzamenti.get(treno);

                if (percorsoPiazzamento == null) {
                    percorsoPiazzamento =
                        new HashMap<Integer, DatiPercorsoPiazzamento>();
                    txe.piazzamenti.put(treno, percorsoPiazzamento);
                }

                if (valore2 == null) {
                    datiPercorsoLocalita.idBinarioPiazzamento = null;

                    percorsoPiazzamento.remove(passaggioFamiglia);
                } else {
                    Map<Integer, ?> binari = txe.binariPerLocalita.get(
                        datiPercorsoLocalita.idLocalita
                    );

                    if (binari != null && binari.containsKey(valore2)) {
                        datiPercorsoLocalita.idBinarioPiazzamento = valore2;

                        DatiPercorsoPiazzamento datiPercorsoPiazzamento =
                            new DatiPercorsoPiazzamento();
                        datiPercorsoPiazzamento.idTreno = treno;
                        datiPercorsoPiazzamento.passaggioFamiglia =
                            passaggioFamiglia;
                        datiPercorsoPiazzamento.idBinario = valore2;

                        percorsoPiazzamento.put(
                            passaggioFamiglia,
                            datiPercorsoPiazzamento
                        );
                    }
                }

                LinkedList<DatiFamigliaPercorsoLocalita> percorsoFamiglia =
                    txe.percorsiFamiglia.get(treno.getIDFamiglia());

                DatiFamigliaPercorsoLocalita dati;

                // Outbound trains use platform 1 of the family pass and return trains use platform
                // 2. The two blocks below are the same apart from this.
                if (treno.isTrenoAndata()) {
                    dati =
                            percorsoFamiglia.get(
                                    passaggioFamiglia - 1
                            );

                    final Set<TrenoRiferimento> trenosDellaFamiglia =
                        txe.treniPerFamiglia.get(treno.getIDFamiglia());

                    boolean isPerTreno = false;

                    // Any outbound train holding its own entry for this pass makes the pass
                    // per-train.
                    for (
                        TrenoRiferimento altroTreno : trenosDellaFamiglia
                    ) {
                        if (!altroTreno.isTrenoAndata()) continue;

                        final Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                            txe.piazzamenti.get(altroTreno);
                        if (percorsoAltroTreno == null) continue;

                        DatiPercorsoPiazzamento datiPercorsoPiazzamentoAltroTreno =
                            percorsoAltroTreno.get(passaggioFamiglia);
                        if (datiPercorsoPiazzamentoAltroTreno == null) continue;

                        isPerTreno = true;
                    }

                    if (isPerTreno) {
                        // Once the pass is per-train, each outbound train without its own entry
                        // gets one filled from the family platform. This keeps every train
                        // explicit. An existing entry is never overwritten.
                        if (dati.getPiazzamento1() != null) {
                            for (
                                TrenoRiferimento altroTreno : trenosDellaFamiglia
                            ) {
                                if (!altroTreno.isTrenoAndata()) continue;

                                Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                                    txe.piazzamenti.get(altroTreno);
                                if (percorsoAltroTreno == null) {
                                    percorsoAltroTreno =
                                        new HashMap<
                                            Integer,
                                            DatiPercorsoPiazzamento
                                        >();
                                    txe.piazzamenti.put(altroTreno, percorsoAltroTreno);
                                }

                                DatiPercorsoPiazzamento datiPercorsoPiazzamentoAltroTreno =
                                    percorsoAltroTreno.get(passaggioFamiglia);
                                if (
                                    datiPercorsoPiazzamentoAltroTreno == null
                                ) {
                                    datiPercorsoPiazzamentoAltroTreno =
                                        new DatiPercorsoPiazzamento();
                                    datiPercorsoPiazzamentoAltroTreno.idTreno =
                                        altroTreno;
                                    datiPercorsoPiazzamentoAltroTreno.passaggioFamiglia =
                                        passaggioFamiglia;
                                    datiPercorsoPiazzamentoAltroTreno.idBinario =
                                        dati.getPiazzamento1();

                                    percorsoAltroTreno.put(
                                        passaggioFamiglia,
                                        datiPercorsoPiazzamentoAltroTreno
                                    );
                                }
                            }
                        }

                        dati.setTipologiaPiazzamento1(
                                DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.PERTRENO
                        );
                    } else {
                        dati.setTipologiaPiazzamento1(
                                DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.DEFAULT
                        );
                    }
                } else {
                    dati =
                            percorsoFamiglia.get(
                                    passaggioFamiglia - 1
                            );

                    final Set<TrenoRiferimento> trenosDellaFamiglia =
                        txe.treniPerFamiglia.get(treno.getIDFamiglia());

                    boolean isPerTreno = false;

                    for (
                        TrenoRiferimento altroTreno : trenosDellaFamiglia
                    ) {
                        if (!altroTreno.isTrenoRitorno()) continue;

                        final Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                            txe.piazzamenti.get(altroTreno);
                        if (percorsoAltroTreno == null) continue;

                        DatiPercorsoPiazzamento datiPercorsoPiazzamentoAltroTreno =
                            percorsoAltroTreno.get(passaggioFamiglia);
                        if (datiPercorsoPiazzamentoAltroTreno == null) continue;

                        isPerTreno = true;
                    }

                    if (isPerTreno) {
                        if (dati.getPiazzamento2() != null) {
                            for (
                                TrenoRiferimento altroTreno : trenosDellaFamiglia
                            ) {
                                if (!altroTreno.isTrenoRitorno()) continue;

                                Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                                    txe.piazzamenti.get(altroTreno);
                                if (percorsoAltroTreno == null) {
                                    percorsoAltroTreno =
                                        new HashMap<
                                            Integer,
                                            DatiPercorsoPiazzamento
                                        >();
                                    txe.piazzamenti.put(altroTreno, percorsoAltroTreno);
                                }

                                DatiPercorsoPiazzamento datiPercorsoPiazzamentoAltroTreno =
                                    percorsoAltroTreno.get(passaggioFamiglia);
                                if (
                                    datiPercorsoPiazzamentoAltroTreno == null
                                ) {
                                    datiPercorsoPiazzamentoAltroTreno =
                                        new DatiPercorsoPiazzamento();
                                    datiPercorsoPiazzamentoAltroTreno.idTreno =
                                        altroTreno;
                                    datiPercorsoPiazzamentoAltroTreno.passaggioFamiglia =
                                        passaggioFamiglia;
                                    datiPercorsoPiazzamentoAltroTreno.idBinario =
                                        dati.getPiazzamento2();

                                    percorsoAltroTreno.put(
                                        passaggioFamiglia,
                                        datiPercorsoPiazzamentoAltroTreno
                                    );
                                }
                            }
                        }
                        dati.setTipologiaPiazzamento2(
                                DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.PERTRENO
                        );
                    } else {
                        dati.setTipologiaPiazzamento2(
                                DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.DEFAULT
                        );
                    }
                }

                Integer currIdBinarioPiazzamento1 = dati.getPiazzamento1();
                Integer currIdBinarioPiazzamento2 = dati.getPiazzamento2();
                Integer idOrari1 = null;
                Integer idOrari2 = null;

                PlatformLookup bcash = txe
                    .infrastruttura()
                    .getPlatformLookup(dati.idLocalita);

                // Default platforms are looked up from the incoming arc and the outgoing arc. The
                // incoming arc is the arc of the previous family pass, and the first pass has
                // none. The first result counts as the timetable default.
                List<Integer> pos1 =
                    bcash.getPosizioniBinari(
                        dati.passaggio == 1
                        ? null
                        : txe
                            .famiglie()
                            .getPercorsoFamiglia(treno.getIDFamiglia())
                            .get(dati.passaggio - 2)
                            .datiFamigliaPercorsoArco.idArco,
                        dati.datiFamigliaPercorsoArco == null
                        ? null
                        : dati.datiFamigliaPercorsoArco.idArco,
                        dati.tipoPassaggio,
                        false
                    );
                if (pos1 != null && !pos1.isEmpty()) {
                    idOrari1 = pos1.get(0);

                    // With no explicit family platform, the default position stands in for it when
                    // collecting the values below.
                    currIdBinarioPiazzamento1 =
                            currIdBinarioPiazzamento1 == null
                        ? idOrari1
                        : currIdBinarioPiazzamento1;
                }
                // The return direction runs the same arcs backwards. It uses the inverse arcs with
                // incoming and outgoing swapped, and arrival and departure exchanged. Other pass
                // types stay as they are.
                TipoPassaggio inverso = dati.tipoPassaggio;

                if (inverso == TipoPassaggio.ARRIVO) {
                    inverso = TipoPassaggio.PARTENZA;
                } else if (inverso == TipoPassaggio.PARTENZA) {
                    inverso = TipoPassaggio.ARRIVO;
                }
                List<Integer> pos2 =
                    bcash.getPosizioniBinari(
                        dati.datiFamigliaPercorsoArco == null
                        ? null
                        : dati.datiFamigliaPercorsoArco.idArcoInverso,
                        dati.passaggio == 1
                        ? null
                        : txe
                            .famiglie()
                            .getPercorsoFamiglia(treno.getIDFamiglia())
                            .get(dati.passaggio - 2)
                            .datiFamigliaPercorsoArco.idArcoInverso,
                        inverso,
                        false
                    );
                if (pos2 != null && !pos2.isEmpty()) {
                    idOrari2 = pos2.get(0);

                    currIdBinarioPiazzamento2 =
                            currIdBinarioPiazzamento2 == null
                        ? idOrari2
                        : currIdBinarioPiazzamento2;
                }

                final Set<TrenoRiferimento> trenos =
                    txe.treniPerFamiglia.get(treno.getIDFamiglia());
                Set<Integer> valori1 = new HashSet<Integer>();
                Set<Integer> valori2 = new HashSet<Integer>();

                // Collects the platform each train in the same direction actually uses, falling
                // back to the family value. This is done only for directions flagged as having
                // differing platforms.
                for (
                    TrenoRiferimento altroTreno : trenos
                ) {
                    final Map<Integer, DatiPercorsoPiazzamento> percorsoAltroTreno =
                        txe.piazzamenti.get(altroTreno);

                    if (
                        altroTreno.isTrenoAndata() &&
                        dati.isPiazzamentoDiverso1()
                    ) {
                        if (
                            percorsoAltroTreno != null &&
                            percorsoAltroTreno.containsKey(passaggioFamiglia)
                        ) {
                            valori1.add(
                                percorsoAltroTreno
                                    .get(passaggioFamiglia)
                                    .idBinario
                            );
                        } else if (currIdBinarioPiazzamento1 != null) {
                            valori1.add(currIdBinarioPiazzamento1);
                        }
                    } else if (
                        altroTreno.isTrenoRitorno() &&
                        dati.isPiazzamentoDiverso2()
                    ) {
                        if (
                            percorsoAltroTreno != null &&
                            percorsoAltroTreno.containsKey(passaggioFamiglia)
                        ) {
                            valori2.add(
                                percorsoAltroTreno
                                    .get(passaggioFamiglia)
                                    .idBinario
                            );
                        } else if (currIdBinarioPiazzamento2 != null) {
                            valori2.add(currIdBinarioPiazzamento2);
                        }
                    }
                }

                // When all trains agree on one platform, the type is DEFAULT if that platform is
                // the timetable default and no explicit family platform was set. Otherwise it is
                // STATICO with that platform. With zero or several distinct values, the type set
                // earlier stays.
                if (valori1.size() == 1) {
                    Integer valoreSingolo = valori1.iterator().next();
                    if (
                        Objects.equals(valoreSingolo, idOrari1) &&
                        dati.getPiazzamento1() == null
                    ) {
                        dati.setTipologiaPiazzamento1(
                            DatiFamigliaPercorsoLocalita
                                .TipologiaPiazzamento
                                .DEFAULT
                        );
                    } else {
                        dati.setTipologiaPiazzamento1(
                            DatiFamigliaPercorsoLocalita
                                .TipologiaPiazzamento
                                .STATICO
                        );
                        dati.setPiazzamento1(valoreSingolo);
                    }
                }

                if (valori2.size() == 1) {
                    Integer valoreSingolo = valori2.iterator().next();
                    if (
                        Objects.equals(valoreSingolo, idOrari2) &&
                        dati.getPiazzamento2() == null
                    ) {
                        dati.setTipologiaPiazzamento2(
                            DatiFamigliaPercorsoLocalita
                                .TipologiaPiazzamento
                                .DEFAULT
                        );
                    } else {
                        dati.setTipologiaPiazzamento2(
                            DatiFamigliaPercorsoLocalita
                                .TipologiaPiazzamento
                                .STATICO
                        );
                        dati.setPiazzamento2(valoreSingolo);
                    }
                }

                // Both families and single trains are reset and queued for recalculation only when
                // the platform actually changed.
                resetCalcoloRTC(treno);

                txe.famiglieModificate.add(treno.getIDFamiglia());

                txe.famiglieDaRicalcolare.add(treno.getIDFamiglia());
            }
        }

        // Calls made through a correspondence never notify. Only the originating call notifies,
        // once, for its own train.
        if (!propagaCorrispondenze) {
            if (!elaboraTramiteCorrispondenze) {
                txe.notifiche.notificaModifica(treno, null);
            }
            return;
        }

        HashSet<Integer> treniCorrispondenti = txe.corrispondenzePerTreno.get(treno);
        if (treniCorrispondenti != null) {
            // cerco una serie di corrispondenze
            DatiTrenoCorrispondente treniCorrispondenti2 = null;

            TrenoPassaggio tpass = new TrenoPassaggio(treno, valore);

            // When several correspondences hold this pass, the last one found in iteration order
            // is used.
            for (int corrispondenza : treniCorrispondenti) {
                final DatiTrenoCorrispondente corrispondenza2 =
                    txe.corrispondenze.get(corrispondenza);
                if (corrispondenza2 == null) {
                    continue;
                }

                if (corrispondenza2.isInArrivo(tpass)) {
                    treniCorrispondenti2 = corrispondenza2;
                }

                if (corrispondenza2.isInPartenza(tpass)) {
                    treniCorrispondenti2 = corrispondenza2;
                }
            }

            if (treniCorrispondenti2 != null) {
                for (
                    TrenoPassaggioCorrispondenza
                        trenoCorrispondente : treniCorrispondenti2.idTreniInArrivo
                ) {
                    // The pass that started the change is skipped, so it is not applied a second
                    // time.
                    if (tpass.equals(trenoCorrispondente.getTrenoPassaggio())) continue;
                    // The same platform is forced on every arriving and departing train in the
                    // correspondence. Their errors propagate and stop the rest of the loop.
                    applyPlatform(
                            trenoCorrispondente.getIDTreno(),
                            trenoCorrispondente.getPassaggio(),
                            valore2,
                            false,
                            true
                    );
                }

                for (
                    TrenoPassaggioCorrispondenza
                        trenoCorrispondente : treniCorrispondenti2.idTreniInPartenza
                ) {
                    if (tpass.equals(trenoCorrispondente.getTrenoPassaggio())) continue;

                    applyPlatform(
                            trenoCorrispondente.getIDTreno(),
                            trenoCorrispondente.getPassaggio(),
                            valore2,
                            false,
                            true
                    );
                }
            }
        }
        if (!elaboraTramiteCorrispondenze) {
            txe.notifiche.notificaModifica(treno, null);
        }
    }

}
