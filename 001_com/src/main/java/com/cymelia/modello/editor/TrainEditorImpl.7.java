package com.cymelia.modello.editor;

import com.google.common.base.Preconditions;
import com.cymelia.data.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.MascheraPeriodicita;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;

import java.awt.Color;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Editor view over the trains held by timetableEditor. A reference is either a single train
 * (DatiTrenoSingolo) or a family member (DatiTrenoFamiglia), and the casts below rely on
 * isTrenoSingolo() matching the stored type.
 */
public class TrainEditorImpl implements EditorTreni {

    private final TimetableEditor timetableEditor;
    private static final Color defaultColor = Color.BLACK;

    @Override
    public String getFermateTreno(TrenoRiferimento idTrenoDB) {
        // Single trains have no family number, so only family members give a value here.
        if (idTrenoDB.isTrenoSingolo()) {
            return null;
        }
        DatiTrenoFamiglia treno = (DatiTrenoFamiglia) timetableEditor.trains.get(idTrenoDB);
        return treno.numeroTreno;
    }

    @Override
    public String getNumeroTreno(TrenoRiferimento idTreno) {
        // Gives the number in force at the first passage (passages count from 1).
        return getNumeroTrenoAPassaggio(idTreno, 1);
    }

    @Override
    public Color getColoreTreno(TrenoRiferimento idTreno) {
        return getColore2(idTreno, true);
    }

    @Override
    public TrenoRiferimento getIDTrenoDB(TrenoRiferimento idTrenoDB) {
        return idTrenoDB;
    }

    @Override
    public Color getColore2(TrenoRiferimento idTrenoDB, boolean colorePrincipale) {
        // A null reference or an unknown train gives null, not an exception.
        if (idTrenoDB == null) {
            return null;
        }
        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno == null) {
            return null;
        }
        return treno.getColor(colorePrincipale);
    }

    @Override
    public Color getColoreTreno(TrenoRiferimento idTreno, ModalitaRicerca modalità) {
        Preconditions.checkNotNull(idTreno);
        Preconditions.checkNotNull(modalità);

        // Each mode falls back to defaultColor when the train gives no colour, category or
        // identifier.
        switch (modalità) {
            case DA_TRENO:
                Color color = getColore2(idTreno, true);
                return color == null ? defaultColor : color;
            case DA_CATEGORIA:
                Integer catTreno = this.getCategoriaTreno(idTreno);
                if (catTreno == null) {
                    return defaultColor;
                } else {
                    return this.timetableEditor.getTrainDataAccess().getCategorie().getCategoria(catTreno).getColore();
                }
            case DA_TOC:
                // The value from getDurataTreno is used as the key into getGestori().
                Integer idToc = this.getDurataTreno(idTreno);
                if (idToc == null) {
                    return defaultColor;
                } else {
                    return this.timetableEditor.getTrainDataAccess().getGestori().getGestore(idToc).getColore();
                }
        }

        // Only reached if modalità holds a constant that none of the cases above covers.
        return defaultColor;
    }

    @Override
    public String getNumeroTrenoAPassaggio(TrenoRiferimento idTrenoDB, int passaggio) {
        if (idTrenoDB == null) {
            return null;
        }
        if (idTrenoDB.isTrenoSingolo()) {
            DatiTrenoSingolo treno = (DatiTrenoSingolo) timetableEditor.trains.get(idTrenoDB);
            if (treno == null) {
                return null;
            }
            // A single train with no number changes has no number at all.
            if (treno.cambiNumero.isEmpty()) {
                return null;
            }
            // cambiNumero is read as sorted by daPassaggio. The loop keeps the last change whose
            // daPassaggio is not past the requested passage. Example: changes at 1 ("100") and 5
            // ("200"): passage 4 gives "100", and passages 5 and later give "200". A passage
            // before the first change still gets the first number.
            String numero = treno.cambiNumero.getFirst().numero;
            for (DatiCambioNumero cambioNumero : treno.cambiNumero) {
                if (cambioNumero.daPassaggio > passaggio) {
                    return numero;
                }
                numero = cambioNumero.numero;
            }
            return numero;
        } else {
            DatiTrenoFamiglia treno = (DatiTrenoFamiglia) timetableEditor.trains.get(idTrenoDB);
            if (treno == null) {
                return null;
            }
            return getNumeroTrenoFamiglia(idTrenoDB, treno);
        }
    }

    /**
     * A stored number wins over the computed one, unless they are the same after trimming. In that
     * case the stored copy is dropped, so that it follows the family settings from then on.
     */
    public String getNumeroTrenoFamiglia(TrenoRiferimento idTrenoDB, DatiTrenoFamiglia treno) {
        if (treno == null) {
            return null;
        }
        String sigla = computeNumeroTreno(treno);

        if (treno.numeroTreno != null) {
            if (treno.numeroTreno.trim().equals(sigla)) {
                //il treno ha un numero, ma è uguale a quello che
                //avrebbe senza specializzazione; lo cancello, in
                //modo che lo ricalcoli automaticamente
                treno.numeroTreno = null;

                // This getter changes data. The train and its family are marked as edited, so that
                // the cleared number gets saved.
                timetableEditor.editedTrains.add(idTrenoDB);
                timetableEditor.editedServiceIds.add(treno.idFamiglia);
                return sigla;
            } else {
                return treno.numeroTreno;
            }
        } else {
            return sigla;
        }
    }

    @Override
    public String getVelocitaTreno(TrenoRiferimento idTrenoDB) {
        DatiTreno trenoGenerico = timetableEditor.trains.get(idTrenoDB);
        if (trenoGenerico == null) {
            return null;
        }
        if (trenoGenerico instanceof DatiTrenoFamiglia) {
            DatiTrenoFamiglia treno = (DatiTrenoFamiglia) trenoGenerico;
            return buildSigla(treno);
        } else {
            return null;
        }
    }

    /**
     * Label from the position in the family, counting from 1. Example: progressivaTrenoFamiglia 0
     * gives "A1", and progressivaTrenoFamigliaSimmetrico 2 gives "R3". A null symmetric index
     * means the train is on the outward side.
     */
    private String buildSigla(DatiTrenoFamiglia treno) {
        if (treno.progressivaTrenoFamigliaSimmetrico == null) {
            return "A" + (treno.progressivaTrenoFamiglia + 1);
        } else {
            return "R" + (treno.progressivaTrenoFamigliaSimmetrico + 1);
        }
    }

    @Override
    public String getStatoTreno(TrenoRiferimento idTrenoDB) {
        if (idTrenoDB.isTrenoSingolo()) {
            return null;
        }
        DatiTrenoFamiglia treno = (DatiTrenoFamiglia) timetableEditor.trains.get(idTrenoDB);
        return computeNumeroTreno(treno);
    }

    /**
     * If any of the three family numbering fields is missing, the result is "descrizione.A<n>" or
     * "descrizione.R<n>". Otherwise the number is computed.
     */
    private String computeNumeroTreno(DatiTrenoFamiglia treno) {
        DatiFamigliaTreni famiglia = timetableEditor.trainFamilies.get(treno.idFamiglia);
        if (famiglia.numeroPrimoTreno == null
                || famiglia.shiftSimmetrico == null
                || famiglia.stepSomma == null) {
            return famiglia.descrizione + "." + buildSigla(treno);
        }
        // Example: numeroPrimoTreno 2000 and stepSomma 2. Outward progressive 3 gives 2000 + 3*2 =
        // 2006. With shiftSimmetrico 1, symmetric progressive 3 gives 2000 + 1 + 3*2 = 2007. The
        // sum is plain int arithmetic.
        int num = famiglia.numeroPrimoTreno;
        if (treno.progressivaTrenoFamiglia != null) {
            num += treno.progressivaTrenoFamiglia * famiglia.stepSomma;
        } else {
            num += famiglia.shiftSimmetrico
                    + treno.progressivaTrenoFamigliaSimmetrico * famiglia.stepSomma;
        }
        return Integer.toString(num);
    }

    /**
     * True only for a family train with no stored number whose family also lacks a numbering
     * field, so nothing can be computed.
     */
    @Override
    public boolean isNumeroTrenoMancante(TrenoRiferimento idTrenoDB) {
        if (idTrenoDB == null) {
            throw new NullPointerException("IDTreno can not be null");
        }
        if (idTrenoDB.isTrenoSingolo()) {
            return false;
        }
        DatiTrenoFamiglia treno = (DatiTrenoFamiglia) timetableEditor.trains.get(idTrenoDB);
        if (treno.numeroTreno != null) {
            return false;
        }
        DatiFamigliaTreni famiglia = timetableEditor.trainFamilies.get(idTrenoDB.getIDFamiglia());
        if (famiglia.numeroPrimoTreno == null
                || famiglia.shiftSimmetrico == null
                || famiglia.stepSomma == null) {
            return true;
        }
        return false;
    }

    @Override
    public String getNomeTreno(TrenoRiferimento idTrenoDB) {
        // Single trains have no family name; "-" is shown instead.
        if (idTrenoDB.isTrenoSingolo()) {
            //treno singolo
            return "-";
        }
        DatiFamigliaTreni famiglia = timetableEditor.trainFamilies.get(idTrenoDB.getIDFamiglia());
        return famiglia.descrizione;
    }

    @Override
    public LinkedList<DatiPercorsoLocalita> getPercorsoTreno2(TrenoRiferimento idTrenoDB) {
        return timetableEditor.trains.get(idTrenoDB).getPercorsoTreno();
    }

    @Override
    public LinkedList<DatiPercorsoLocalita> getPercorsoTrenoSingolo(TrenoRiferimento idTreno) {
        // Returns null for family trains, so callers can tell the two kinds apart.
        if (idTreno.isTrenoSingolo()) {
            return timetableEditor.trains.get(idTreno).getPercorsoTreno();
        } else {
            return null;
        }
    }

    @Override
    public Long getTempoCalcoloRTC(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno == null) {
            return null;
        }
        return treno.getRTCCalculationTime();
    }

    @Override
    public String getCartellaCalcoloRTC(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno == null) {
            return null;
        }
        return treno.getRTCCalculationFolder();
    }

    @Override
    public void setCalcoloRTC(TrenoRiferimento idTrenoDB, long tempoCalcoloRTC, String cartellaCalcoloRTC) {
        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno != null) {
            treno.setRTCCalculationTimeAndFolder(tempoCalcoloRTC, cartellaCalcoloRTC);
        }
    }

    @Override
    public void resetCalcoloRTC(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno != null) {
            treno.resetRTCCalculationTimeAndFolder();
        }
    }

    @Override
    public String getDatiCalcoloTDP(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno == null) {
            return null;
        }
        return treno.getDatiCalcoloTDP();
    }

    @Override
    public void setDatiCalcoloTDP(TrenoRiferimento idTrenoDB, String dati) {
        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno != null) {
            treno.setDatiCalcoloTDP(dati);
            // Changed TDP data makes the stored RTC time and folder stale, so they are cleared.
            resetCalcoloRTC(idTrenoDB);
        }
    }

    @Override
    public boolean isAllungamentiCalcolati2(TrenoRiferimento idTrenoDB) {
        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno instanceof DatiTrenoSingolo) {
            return ((DatiTrenoSingolo) treno).isAllungamentiCalcolati();
        } else {
            // Family trains keep this flag per family, not per train.
            return timetableEditor.platformEditor.isAllungamentiCalcolati(idTrenoDB.getIDFamiglia());
        }
    }

    @Override
    public void setAllungamentiCalcolati(TrenoRiferimento idTrenoDB, boolean valore)
            throws ErroreFamigliaNonValida {
        // Nothing changes unless the editor has unsaved data.
        if (!timetableEditor.hasUnsavedData()) {
            return;
        }

        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        if (treno == null) {
            return;
        }
        if (treno instanceof DatiTrenoSingolo) {
            DatiTrenoSingolo trenoSingolo = (DatiTrenoSingolo) treno;
            // Setting the same value again is a no-op, so the train is not marked as edited.
            if (trenoSingolo.isAllungamentiCalcolati() == valore) {
                return;
            }

            timetableEditor.periodicityEditor.segnaTrenoModificato(idTrenoDB);
            // apre una nuova sessione solo se non ce n'è già una attiva
            boolean lock = timetableEditor.lockManager.isActive();
            if (!lock) {
                timetableEditor.lockManager.begin();
            }
            timetableEditor.lockManager.register(idTrenoDB);

            trenoSingolo.setAllungamentiCalcolati(valore);
            timetableEditor.editedTrains.add(idTrenoDB);
            timetableEditor.selectedTrains.add(idTrenoDB);

            if (!lock) {
                timetableEditor.lockManager.end();
            }
        }
    }

    /**
     * Gives every loaded train except those also listed in changedTrains. Those are only logged.
     */
    @Override
    public Set<TrenoRiferimento> getTreniModificati() {

        Set<TrenoRiferimento> insieme = new HashSet();
        for (TrenoRiferimento idTreno : this.timetableEditor.trains.keySet()) {
            if (this.timetableEditor.changedTrains.contains(idTreno)) {
                //ho treni da eliminare nella lista dei trains
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, "Treno da eliminare ancora in lista?");
            } else {
                insieme.add(idTreno);
            }
        }
        return insieme;
    }

    @Override
    public LinkedList<DatiCambioNumero> getCambiNumero(TrenoRiferimento idTreno) {
        if (idTreno == null) {
            return null;
        }
        DatiTreno treno = timetableEditor.trains.get(idTreno);
        if (treno == null) {
            return null;
        }
        // Single trains give their stored list itself, not a copy. Family trains give a new
        // one-element list starting at passage 1, because a family train has a single number.
        if (idTreno.isTrenoSingolo()) {
            return ((DatiTrenoSingolo) treno).cambiNumero;
        } else {
            DatiTrenoFamiglia treno2 = (DatiTrenoFamiglia) treno;

            DatiCambioNumero cambio = new DatiCambioNumero();
            cambio.daPassaggio = 1;
            cambio.idTreno = idTreno;
            cambio.numero = getNumeroTrenoFamiglia(idTreno, treno2);
            LinkedList<DatiCambioNumero> numeri = new LinkedList();
            numeri.add(cambio);
            return numeri;
        }
    }

    @Override
    public LinkedList<DatiPeriodicitaTreno> getPeriodicita(TrenoRiferimento idTreno) {

        // For single trains each period is copied, so callers can edit the list without touching
        // editor state. An unknown train gives null, and a known train with no periods gives an
        // empty list.
        if (idTreno.isTrenoSingolo()) {
            LinkedList<DatiPeriodicitaTreno> mascheraP = timetableEditor.trainPeriodicities.get(idTreno);
            if (mascheraP != null) {
                LinkedList<DatiPeriodicitaTreno> numeri = new LinkedList();
                for (DatiPeriodicitaTreno treno : mascheraP) {
                    numeri.add(new DatiPeriodicitaTreno(treno));
                }
                return numeri;
            } else {
                if (this.timetableEditor.trains.containsKey(idTreno)) {
                    return new LinkedList();
                } else {
                    return null;
                }
            }
        } else {
            HashSet<MascheraPeriodicita> maschere = timetableEditor.linkedTrainData.get(idTreno);
            if (maschere == null) {
                return new LinkedList<DatiPeriodicitaTreno>();
            } else {
                LinkedList<DatiPeriodicitaTreno> dati = new LinkedList();
                for (MascheraPeriodicita maschera : maschere) {
                    DatiPeriodicitaTreno mascheraTreno;
                    // A mask tied to a named periodicity passes that periodicity's id. Otherwise
                    // the raw mask is passed.
                    if (maschera.getPeriodicita() != null) {
                        mascheraTreno = new DatiPeriodicitaTreno(idTreno, maschera.codice,
                                Integer.valueOf(maschera.getPeriodicita().getId()));
                    } else {
                        mascheraTreno = new DatiPeriodicitaTreno(idTreno, maschera.codice,
                                maschera.getMaschera());
                    }
                    dati.add(mascheraTreno);
                }
                // The masks come from a HashSet, so they are sorted to give a stable order.
                Collections.sort(dati);
                return dati;
            }
        }
    }

    @Override
    public void impostaIntervallo(TrenoRiferimento idTrenoDB, int passaggio, int intervallo,
            boolean avanti) throws ErroreFamigliaNonValida {

        // Only single trains can be retimed, and only while the editor has unsaved data.
        if (idTrenoDB == null || !idTrenoDB.isTrenoSingolo() || !timetableEditor.hasUnsavedData()) {
            throw new IllegalArgumentException();
        }

        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        LinkedList<DatiPercorsoLocalita> percorso = treno.getPercorsoTreno();

        // passaggio counts from 1 and the list from 0. Non-stopping passages are left unchanged.
        DatiPercorsoLocalita datiLocalita = percorso.get(passaggio - 1);
        if (!datiLocalita.tipoPassaggio.isFermata()) {
            return;
        }

        timetableEditor.periodicityEditor.segnaTrenoModificato(idTrenoDB);
        timetableEditor.periodicityEditor.segnaLocalitaModificata(datiLocalita.idLocalita);

        boolean lock = timetableEditor.lockManager.isActive();
        if (!lock) {
            timetableEditor.lockManager.begin();
        }
        timetableEditor.lockManager.register(idTrenoDB);

        // dt is the requested dwell minus the current dwell. Example: arrival 100, departure 160,
        // intervallo 120 gives dt = 120 - 60 = 60. Going forward, departure becomes 220 and every
        // later passage moves 60 later. Going backward, arrival becomes 40 and every earlier
        // passage moves 60 earlier.
        int dt = intervallo + (datiLocalita.oraArrivo - datiLocalita.oraPartenza);
        if (avanti) {
            datiLocalita.oraPartenza += dt;
        } else {
            datiLocalita.oraArrivo -= dt;
        }

        for (DatiPercorsoLocalita dp : percorso) {
            if (avanti) {
                if (dp.passaggio > passaggio) {
                    timetableEditor.periodicityEditor.segnaLocalitaModificata(dp.idLocalita);
                    // Passages without an arrival or departure time keep them null.
                    if (dp.oraArrivo != null) {
                        dp.oraArrivo += dt;
                    }
                    if (dp.oraPartenza != null) {
                        dp.oraPartenza += dt;
                    }
                }
            } else {
                if (dp.passaggio < passaggio) {
                    timetableEditor.periodicityEditor.segnaLocalitaModificata(dp.idLocalita);
                    if (dp.oraArrivo != null) {
                        dp.oraArrivo -= dt;
                    }
                    if (dp.oraPartenza != null) {
                        dp.oraPartenza -= dt;
                    }
                }
            }
        }

        // Dwell times are recomputed after the shift, and only then is the route stored again.
        ricalcolaTempiSosta(idTrenoDB, passaggio, true);

        aggiungiPercorso(idTrenoDB, percorso);

        timetableEditor.editedTrains.add(idTrenoDB);

        timetableEditor.selectedTrains.add(idTrenoDB);

        //pulisco la cache del treno
        timetableEditor.trainCache.put(idTrenoDB, null);

        if (!lock) {
            timetableEditor.lockManager.end();
        }
    }

    /**
     * Sets the running time from passage passaggio to the next passage whose time is not
     * interpolated. Same preconditions as impostaIntervallo, and the route must also be non-empty.
     */
    @Override
    public void impostaIntervalloFine(TrenoRiferimento idTrenoDB, int passaggio, int intervallo,
            boolean avanti) throws ErroreFamigliaNonValida {

        if (idTrenoDB == null || !idTrenoDB.isTrenoSingolo() || !timetableEditor.hasUnsavedData()) {
            throw new IllegalArgumentException();
        }

        DatiTreno treno = timetableEditor.trains.get(idTrenoDB);
        LinkedList<DatiPercorsoLocalita> percorso = treno.getPercorsoTreno();

        if (percorso.isEmpty()) {
            throw new IllegalArgumentException();
        }

        timetableEditor.periodicityEditor.segnaTrenoModificato(idTrenoDB);

        boolean lock = timetableEditor.lockManager.isActive();
        if (!lock) {
            timetableEditor.lockManager.begin();
        }
        timetableEditor.lockManager.register(idTrenoDB);

        DatiPercorsoLocalita datiPartenza = percorso.get(passaggio - 1);
        // An interpolated start passage is left unchanged.
        if (datiPartenza.orarioInterpolato) {
            return;
        }
        // percorso.get(passaggio) is the passage after the start, because the list index is one
        // less than the passage number. Interpolated passages are skipped so that the interval
        // runs between real timetable points.
        int passaggioDestinazione = passaggio;
        DatiPercorsoLocalita datiDestinazione = percorso.get(passaggioDestinazione);
        while (datiDestinazione.orarioInterpolato) {
            passaggioDestinazione++;
            datiDestinazione = percorso.get(passaggioDestinazione);
        }

        timetableEditor.periodicityEditor.segnaLocalitaModificata(datiPartenza.idLocalita);
        timetableEditor.periodicityEditor.segnaLocalitaModificata(datiDestinazione.idLocalita);

        // A missing time at either end is copied from the other end, so that dt below has no null
        // operand.
        if (datiPartenza.oraPartenza == null) {
            datiPartenza.oraPartenza = datiDestinazione.oraArrivo;
            if (datiPartenza.oraArrivo == null) {
                datiPartenza.oraArrivo = datiDestinazione.oraArrivo;
            }
        }
        if (datiDestinazione.oraArrivo == null) {
            datiDestinazione.oraArrivo = datiPartenza.oraPartenza;
            if (datiDestinazione.oraPartenza == null) {
                datiDestinazione.oraPartenza = datiDestinazione.oraArrivo;
            }
        }

        // dt is the current running time minus the requested one. Example: departure 1000,
        // destination arrival 1600, intervallo 500 gives dt = 100. Going forward, later passages
        // move 100 earlier, so the destination arrives at 1500.
        int dt = datiDestinazione.oraArrivo - datiPartenza.oraPartenza - intervallo;

        // If the arc has no full breakdown of running times, only the clock times are shifted.
        // Otherwise the supplementary time also absorbs dt, and the arc times are recomputed.
        if (datiPartenza.datiPercorsoArco.tempoPercorrenzaMinimo == null
                || datiPartenza.datiPercorsoArco.tempoPercorrenzaAddizionale == null
                || datiPartenza.datiPercorsoArco.tempoPercorrenzaSupplementare == null
                || datiPartenza.datiPercorsoArco.tempoPercorrenzaUlteriore == null) {

            if (avanti) {
                for (DatiPercorsoLocalita dp : percorso) {
                    if (dp.passaggio > datiPartenza.passaggio) {
                        timetableEditor.periodicityEditor.segnaLocalitaModificata(dp.idLocalita);
                        if (dp.oraArrivo != null) {
                            dp.oraArrivo -= dt;
                            // Times wrap into one day of 24*60*60 = 86400. Example: -30 becomes
                            // 86370. Adding one day before the modulo keeps results of shifts
                            // smaller than a day out of the negative range.
                            dp.oraArrivo = (dp.oraArrivo + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                        if (dp.oraPartenza != null) {
                            dp.oraPartenza -= dt;
                            dp.oraPartenza = (dp.oraPartenza + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                    }
                }
            } else {
                // Going backward, the start passage itself moves too (<=). Every locality is
                // marked as modified, not only the shifted ones.
                for (DatiPercorsoLocalita dp : percorso) {
                    timetableEditor.periodicityEditor.segnaLocalitaModificata(dp.idLocalita);
                    if (dp.passaggio <= datiPartenza.passaggio) {
                        if (dp.oraArrivo != null) {
                            dp.oraArrivo += dt;
                            dp.oraArrivo = (dp.oraArrivo + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                        if (dp.oraPartenza != null) {
                            dp.oraPartenza += dt;
                            dp.oraPartenza = (dp.oraPartenza + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                    }
                }
            }

        } else {

            // Supplementary time shrinks by dt. Example: dt 100 takes 100 off it, which matches
            // the shorter running time.
            datiPartenza.datiPercorsoArco.tempoPercorrenzaSupplementare -= dt;

            if (avanti) {
                for (DatiPercorsoLocalita dp : percorso) {
                    if (dp.passaggio > datiPartenza.passaggio) {
                        timetableEditor.periodicityEditor.segnaLocalitaModificata(dp.idLocalita);
                        if (dp.oraArrivo != null) {
                            dp.oraArrivo -= dt;
                            dp.oraArrivo = (dp.oraArrivo + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                        if (dp.oraPartenza != null) {
                            dp.oraPartenza -= dt;
                            dp.oraPartenza = (dp.oraPartenza + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                    }
                }
            } else {
                for (DatiPercorsoLocalita dp : percorso) {
                    timetableEditor.periodicityEditor.segnaLocalitaModificata(dp.idLocalita);
                    if (dp.passaggio <= datiPartenza.passaggio) {
                        if (dp.oraArrivo != null) {
                            dp.oraArrivo += dt;
                            dp.oraArrivo = (dp.oraArrivo + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                        if (dp.oraPartenza != null) {
                            dp.oraPartenza += dt;
                            dp.oraPartenza = (dp.oraPartenza + 24 * 60 * 60) % (24 * 60 * 60);
                        }
                    }
                }
            }
            // Arc times are recomputed before shiftSchedule, so the schedule shift works on
            // updated arcs.
            ricalcolaTempiArco(idTrenoDB, passaggio, true);
            shiftSchedule(percorso, passaggio, avanti);
        }

        // The edited route is stored, the train is marked as edited and selected, and its cache
        // entry is cleared so it gets rebuilt.
        aggiungiPercorso(idTrenoDB, percorso);

        timetableEditor.editedTrains.add(idTrenoDB);
        timetableEditor.selectedTrains.add(idTrenoDB);

        //pulisco la cache del treno
        timetableEditor.trainCache.put(idTrenoDB, null);

        if (!lock) {
            timetableEditor.lockManager.end();
        }
    }

}
