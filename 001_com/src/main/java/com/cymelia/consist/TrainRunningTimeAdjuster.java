/*
 * Rewrites the running-time recovery of a set of train groups so that a single percentage drives
 * it, moving the leftover into supplementary time. adjustRunningTimes refuses to start if any
 * group has a section with a null or zero minimum running time. Otherwise, inside one change group
 * of the modification manager, it handles each group in turn. It folds further time into
 * supplementary time and measures, per block of interpolated stops, how far the existing
 * additional time exceeds what the percentage yields. It then switches the group to percentage
 * mode and writes the percentage and the saved supplementary times.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

/**
 * Adjusts additional and supplemental running times of the given train groups,
 * handling scaled percentages, composition changes and validation.
 */
public class TrainRunningTimeAdjuster {

    private final InterfacciaOrario timetable;
    private final Component parent;

    public static TrainRunningTimeAdjuster create(InterfacciaOrario timetable, Component parent) {
        return new TrainRunningTimeAdjuster(timetable, parent);
    }

    public TrainRunningTimeAdjuster(final InterfacciaOrario timetable, final Component parent) {
        this.timetable = timetable;
        this.parent = parent;
    }

    /**
     * percentualeRecupero is both scaled against each section's minimum time and written as the
     * groups' new percentage.
     */
    public void adjustRunningTimes(
            final Set<Integer> idFamiglie,
            final int percentualeRecupero
    ) {
        // Collected before any change, so one bad section in any group aborts the whole run with
        // nothing modified. The break lists each group at most once.
        final List<Integer> idFamiglieConTrattiConMrtNullo = new ArrayList<>();
        for(final int idFamiglia : idFamiglie) {
            for(final DatiFamigliaPercorsoLocalita dfpl : timetable.getFamilies().getRoute(idFamiglia)) {
                if(
                        dfpl.datiFamigliaPercorsoArco != null &&
                                !isNonZero(dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo)
                ) {
                    idFamiglieConTrattiConMrtNullo.add(idFamiglia);
                    break;
                }
            }
        }

        if (!idFamiglieConTrattiConMrtNullo.isEmpty()) {
            Dialogs.showMessageWithType(
                    parent,
                    "Cannot continue: the following train groups have at least one section with MRT either equal to 0 or empty:\n" +
                            "\n" +
                            String.join(", ",
                                    idFamiglieConTrattiConMrtNullo.stream()
                                            .map(f -> timetable.getFamilies().getName(f))
                                            .collect(Collectors.toList())
                            ),
                    "Train groups with MRT=0",
                    JOptionPane.WARNING_MESSAGE
            );
            return ;
        }

        // Arc lengths by arc id, built once and passed as the third argument of every
        // scaleFixedPoint call.
        final Map<Integer, Integer> lunghezzaArchi = new HashMap<>();
        timetable.getNetwork().getArcs().values().forEach(arco -> lunghezzaArchi.put(arco.idArco, arco.lunghezza));

        // All edits for all groups go into one modification group; both the error path and the
        // normal path end it.
        timetable.getGestoreModifiche().beginGroup();
        try {
            for (int idFamiglia : idFamiglie) {
                final Map<Integer, Integer> recuperiSupplementari = new HashMap<>();
                // Read before setAllungamentiPercentualiAdd switches the mode, so
                // computeTimeDifference knows whether the current additional times are percentages
                // to be scaled or plain times.
                final boolean treniConMesse = timetable.getFamilies().isAllungamentiPercentualiAdd(idFamiglia);
                final boolean ulterioreAZero = timetable.getFamilies().usesZeroFurtherTime(idFamiglia);

                if (timetable.getFamilies().isRunningTimeFixed(idFamiglia)) {
                    timetable.getFamilies().setRunningTimeFixed(idFamiglia, false);
                }
                // somma il tempo di percorrenza ulteriore a quello supplementare e azzera l'ulteriore
                for (DatiFamigliaPercorsoLocalita dfpl : timetable.getFamilies().getRoute(idFamiglia)) {
                    // For example, further 30 and supplementary 20 become supplementary 50 and the
                    // further time is cleared; a null supplementary counts as 0.
                    if(dfpl.datiFamigliaPercorsoArco != null && isNonZero(dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore)) {
                        timetable.getFamilies().setSupplementaryTime(idFamiglia, dfpl.passaggio,
                                addNullable(
                                        dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore,
                                        dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
                                )
                        );
                        timetable.getFamilies().setFurtherTime(idFamiglia, dfpl.passaggio, ulterioreAZero ? 0 : null);
                    }
                }
                // per ogni tratta che termina in una località non interpolata salva il tempo supplementare
                // più la parte di tempo addizionale non coperta dalla percentuale
                List<DatiFamigliaPercorsoLocalita> buffer = new ArrayList<>();
                // Blocks run from one non-interpolated stop up to the stop before the next one.
                // For example, with stops at passages 0, 1 (interpolated) and 2, reaching 2 finds
                // the buffer [0, 1]. Passage 1 then gets its own supplementary time plus the
                // difference over 0 and 1. If the previous stop has no section data, the buffer is
                // not cleared and carries into the next block.
                DatiFamigliaPercorsoLocalita previous = null;
                for(DatiFamigliaPercorsoLocalita dfpl : timetable.getFamilies().getRoute(idFamiglia)) {
                    if (!buffer.isEmpty() && !dfpl.orarioInterpolato) {
                        if (previous.datiFamigliaPercorsoArco != null) {
                            recuperiSupplementari.put(
                                    dfpl.passaggio - 1,
                                    addNullable(
                                            previous.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare,
                                            computeTimeDifference(
                                                    buffer,
                                                    percentualeRecupero,
                                                    treniConMesse,
                                                    lunghezzaArchi
                                            )
                                    )
                            );
                            buffer.clear();
                        }
                    }
                    buffer.add(dfpl);
                    previous = dfpl;
                }


                // Both checks must hold, though they may be met by different reference trains: one
                // has compositions, and any one has a route length differing from the group's
                // route.
                final boolean cambioComposizioni = hasComposition(idFamiglia) && hasCompositionChanges(idFamiglia);
                final LinkedList<DatiFamigliaPercorsoLocalita> listDfpl = timetable.getFamilies().getRoute(idFamiglia);

                if (cambioComposizioni) {
                    // remove existing percentage RM if composition changes
                    for (DatiFamigliaPercorsoLocalita dfpl : timetable.getFamilies().getRoute(idFamiglia)) {
                        // With composition changes, every stop's recovery percentage is reset to 0
                        // before the mode switch, and additional times are left untouched.
                        timetable.getFamilies().setRecoveryPercentage(idFamiglia, dfpl.passaggio, 0);
                    }
                } else {
                    // delete additional times
                    for (DatiFamigliaPercorsoLocalita dfpl : listDfpl) {
                        if (dfpl.datiFamigliaPercorsoArco != null) {
                            dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
                        }
                    }
                    timetable.getFamilies().setRoute(idFamiglia, listDfpl);
                }

                // A true return is treated as failure. It aborts through the catch, and groups
                // already processed stay changed.
                if (timetable.getFamilies().setAllungamentiPercentualiAdd(idFamiglia, true)) {
                    throw new Exception("Unable to set percentage RM to train group" + timetable.getFamilies().getName(idFamiglia));
                }

                if (cambioComposizioni) {// recupero percentuale
                    for (DatiFamigliaPercorsoLocalita dfpl : timetable.getFamilies().getRoute(idFamiglia)) {
                        if (!dfpl.orarioInterpolato && dfpl.datiFamigliaPercorsoArco != null) {
                            // Only stops with their own time and with section data get the
                            // percentage.
                            timetable.getFamilies().setRecoveryPercentage(idFamiglia, dfpl.passaggio, percentualeRecupero);
                        }
                    }
                    // restore time
                    for (int passaggio : recuperiSupplementari.keySet()) {
                        // Puts back the per-block supplementary times, which include the part of
                        // the old additional time that the percentage does not cover.
                        timetable.getFamilies().setSupplementaryTime(idFamiglia, passaggio, recuperiSupplementari.get(passaggio));
                    }
                } else {
                    // set the percentage as additional time and restore the supplementary times
                    for (DatiFamigliaPercorsoLocalita dfpl : listDfpl) {
                        if (dfpl.datiFamigliaPercorsoArco != null) {
                            // Every section gets the percentage as its additional time; only
                            // passages saved in recuperiSupplementari also get a new supplementary
                            // time.
                            dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = percentualeRecupero;
                            if (recuperiSupplementari.containsKey(dfpl.passaggio)) {
                                dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = recuperiSupplementari.get(dfpl.passaggio);
                            }
                        }
                    }
                    timetable.getFamilies().setRoute(idFamiglia, listDfpl);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Dialogs.showMessage(parent, "An error has occurred: " + e.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
            timetable.getGestoreModifiche().endGroup();
            return;
        }
        timetable.getGestoreModifiche().endGroup();
        Dialogs.showMessage(parent, "Operation completed!", Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    /**
     * True as soon as one reference train has a non-empty composition list; a group without
     * reference trains gives false.
     */
    private boolean hasComposition(final int idFamiglia) {
        for (final TrenoRiferimento trenoRiferimento : timetable.getFamilies().getReferenceTrains(idFamiglia)) {
            final List<?> cct = timetable.getCompositions().getComposizioni(trenoRiferimento, false);
            if (cct != null && !cct.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each reference train's route length with the number of entries in the group route;
     * one mismatch is enough.
     */
    private boolean hasCompositionChanges(int idFamiglia) {
        final int numeroTratte = timetable.getFamilies().getRoute(idFamiglia).size();
        for (final TrenoRiferimento trenoRiferimento : timetable.getFamilies().getReferenceTrains(idFamiglia)) {
            final List<?> dpl = timetable.getTrains().getTrainRoute(trenoRiferimento);
            if (dpl.size() != numeroTratte) {
                return true;
            }
        }
        return false;
    }

    boolean isNonZero(final Integer x) {
        return x != null && x != 0;
    }

    /**
     * Returns how much more recovery the block's current additional times give than the new
     * percentage would. The result is the sum of current additional times, passed through
     * scaleFixedPoint with minimum time and arc length when they are percentages, minus the
     * percentage scaled the same way. An empty block, or one whose first stop lacks section data,
     * gives 0. For example, plain additional times 40 and 20 against scaled percentage values 30
     * and 20 give 60 - 50 = 10.
     */
    int computeTimeDifference(
            final List<DatiFamigliaPercorsoLocalita> buffer,
            final int percentualeRecupero,
            final boolean treniConMesse,
            final Map<Integer, Integer> lunghezzaArchi
    ) {
        if (buffer.isEmpty()) {
            return 0;
        } else if (buffer.get(0).datiFamigliaPercorsoArco == null) {
            return 0;
        }
        int tempoRecuperoTotalePostPercentuale = 0;
        int tempoRecuperoTotaleInizialeGestitoDaPercentuale = 0;
        for (final DatiFamigliaPercorsoLocalita dfpl : buffer) {
            if (dfpl.datiFamigliaPercorsoArco != null) {
                if (treniConMesse) {
                    tempoRecuperoTotalePostPercentuale =
                            addNullable(
                                    tempoRecuperoTotalePostPercentuale,
                                    TravelTimeInterpolator.scaleFixedPoint(
                                            dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale,
                                            dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo,
                                            lunghezzaArchi.get(dfpl.datiFamigliaPercorsoArco.idArco)
                                    ));
                } else {
                    tempoRecuperoTotalePostPercentuale = addNullable(
                            tempoRecuperoTotalePostPercentuale,
                            dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
                    );
                }
                tempoRecuperoTotaleInizialeGestitoDaPercentuale =
                        addNullable(
                                tempoRecuperoTotaleInizialeGestitoDaPercentuale,
                                TravelTimeInterpolator.scaleFixedPoint(
                                        percentualeRecupero,
                                        dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo,
                                        lunghezzaArchi.get(dfpl.datiFamigliaPercorsoArco.idArco)
                                ));
            }
        }
        // The result is negative when the percentage gives more than the old recovery; it then
        // lowers the saved supplementary time.
        return tempoRecuperoTotalePostPercentuale - tempoRecuperoTotaleInizialeGestitoDaPercentuale;
    }

    /**
     * Null-tolerant sum, so missing times count as 0 and callers always get an int.
     */
    private int addNullable(Integer a, Integer b) {
        return (a == null ? 0 : a) + (b == null ? 0 : b);
    }
}
