/*
 * Collects secondary delays that share a grouping key made of delayed train, causing train, day,
 * locality, arrival-or-departure flag and cause type. A null field in the key means any value is
 * accepted. Delays added through addRitardoSecondario are stored only if they match every non-null
 * field, while the list-taking constructor stores its list unchecked. The count, total and mean
 * are computed live from the stored list, and equalsDatiAggregati compares a candidate key field
 * by field.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.ritardisecondari.TipoCausaRitardo;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DatoAggregatoRitardiSecondari {
    
    private TrenoRiferimento idTrenoRitardatoAggregato;
    private TrenoRiferimento idTrenoTriggerAggregato;
    private Integer giornataAggregata;
    private DatiLocalita localitaAggregata;
    private Boolean isRitardoArrivoAggregato;
    private TipoCausaRitardo tipoCausaRitardoAggregato;
    
    private List<RitardoSecondario> listRitardiSecondari;

    public DatoAggregatoRitardiSecondari(TrenoRiferimento trenoRitardato,
            TrenoRiferimento trenoTrigger,
            Integer giornataAggregata, DatiLocalita localitaAggregata,
            Boolean isRitardoArrivoAggregato, TipoCausaRitardo tipoCausaRitardo) {
        this.idTrenoRitardatoAggregato = trenoRitardato;
        this.idTrenoTriggerAggregato = trenoTrigger;
        this.giornataAggregata = giornataAggregata;
        this.localitaAggregata = localitaAggregata;
        this.isRitardoArrivoAggregato = isRitardoArrivoAggregato;
        this.tipoCausaRitardoAggregato = tipoCausaRitardo;
        
        this.listRitardiSecondari = new ArrayList<>();
    }
    
    public DatoAggregatoRitardiSecondari(TrenoRiferimento trenoRitardato,
            TrenoRiferimento trenoTrigger,
            Integer giornataAggregata, DatiLocalita localitaAggregata,
            Boolean isRitardoArrivoAggregato, TipoCausaRitardo tipoCausaRitardo,
            List<RitardoSecondario> listaRitardiAggregati) {
        this(trenoRitardato, trenoTrigger, giornataAggregata, localitaAggregata,
                isRitardoArrivoAggregato, tipoCausaRitardo);
        // These delays are copied in without passing through isRitardoSecondarioMatchingFiltri, so
        // they are kept even if they do not match the key.
        this.listRitardiSecondari.addAll(listaRitardiAggregati);
    }
    
    public void addRitardoSecondario(InterfacciaOrario timetable, RitardoSecondario r) {
        if (!isRitardoSecondarioMatchingFiltri(timetable, r))
            return;
        this.listRitardiSecondari.add(r);
    }
    
    /**
     * Checks each non-null key field in turn and returns false at the first mismatch. When every
     * field is null, every delay matches.
     */
    public boolean isRitardoSecondarioMatchingFiltri(InterfacciaOrario timetable, RitardoSecondario r) {
        if (idTrenoRitardatoAggregato!=null) {
            if (!r.getIdTreno().equals(idTrenoRitardatoAggregato))
                return false;
        }
        if (idTrenoTriggerAggregato!=null) {
            if (!r.getIDTrenoSecondario().equals(idTrenoTriggerAggregato))
                return false;
        }
        if (giornataAggregata!=null) {
            // The day is compared with the causing train's day, not the delayed train's.
            if (r.getGiornataPartenzaTrenoCausaRitardo()!=giornataAggregata.intValue())
                return false;
        }
        if (localitaAggregata!=null) {
            // Passages are numbered from 1: passage 1 reads index 0 of the delayed train's route
            // list. The locality is matched by ID.
            DatiPercorsoLocalita dpl = timetable.getGestorePercorsi().getPercorso(r.getIdTreno()).get(r.getPassaggio()-1);
            if (dpl.idLocalita!=localitaAggregata.getID())
                return false;
        }
        if (isRitardoArrivoAggregato!=null) {
            if (r.isRitardoArrivo()!=isRitardoArrivoAggregato.booleanValue())
                return false;
        }
        if (tipoCausaRitardoAggregato!=null) {
            if (!r.getCausaRitardo().equals(tipoCausaRitardoAggregato))
                return false;
        }
        
        return true;
    }
    
    public void addRitardiSecondari(InterfacciaOrario timetable, Collection<RitardoSecondario> c) {
        for (RitardoSecondario r : c)
            this.addRitardoSecondario(timetable, r);
    }

    public TrenoRiferimento getIdTrenoRitardatoAggregato() {
        return idTrenoRitardatoAggregato;
    }

    public TrenoRiferimento getIdTrenoTriggerAggregato() {
        return idTrenoTriggerAggregato;
    }

    public Integer getGiornataAggregata() {
        return giornataAggregata;
    }

    public DatiLocalita getLocalitaAggregata() {
        return localitaAggregata;
    }

    /**
     * Despite the name, this returns the arrival flag: true keeps only arrival delays, false only
     * departure delays, and null keeps both.
     */
    public Boolean getIsRitardoPartenzaAggregato() {
        return isRitardoArrivoAggregato;
    }

    public TipoCausaRitardo getTipoCausaRitardoAggregato() {
        return tipoCausaRitardoAggregato;
    }

    /**
     * This returns the stored list itself, so changes made through it alter the count, total and
     * mean.
     */
    public List<RitardoSecondario> getListRitardiSecondari() {
        return listRitardiSecondari;
    }

    public int getNumeroRecord() {
        return this.listRitardiSecondari.size();
    }
    
    /**
     * A null delay adds 0 to the total but is still counted by getNumeroRecord. For example,
     * delays 120, null and 60 give a total of 180 over 3 records.
     */
    public int getRitardoSecondarioTotale() {
        int result = 0;
        for (RitardoSecondario r : listRitardiSecondari) {
            result += (r.getRitardoSecondario()!=null) ? r.getRitardoSecondario().intValue() : 0;
        }
        return result;
    }
    
    public double getRitardoSecondarioMedio() {
        // With the example above, the mean is 180 / 3 = 60.0. An empty list divides 0.0 by 0 and
        // yields NaN.
        return ((double)getRitardoSecondarioTotale()) / this.getNumeroRecord();
    }
    
    /**
     * Note the parameter order: the cause type comes before the arrival flag, the reverse of the
     * constructors.
     */
    boolean equalsDatiAggregati(TrenoRiferimento trenoRitardato,
            TrenoRiferimento trenoTrigger,
            Integer giornataAggregata, DatiLocalita localitaAggregata,
            TipoCausaRitardo tipoCausaRitardo, Boolean isRitardoArrivoAggregato) {
        return Objects.equals(this.idTrenoRitardatoAggregato, trenoRitardato) && Objects.equals(this.idTrenoTriggerAggregato, trenoTrigger) && Objects.equals(this.giornataAggregata, giornataAggregata) &&
                Objects.equals(this.localitaAggregata, localitaAggregata) && Objects.equals(this.tipoCausaRitardoAggregato, tipoCausaRitardo) &&
                Objects.equals(this.isRitardoArrivoAggregato, isRitardoArrivoAggregato);
    }
    
}
