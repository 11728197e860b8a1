/*
 * Holds one train's timed composition entry: its train reference, composition-change data, start
 * and end times, and the aPassaggio value. compareTo sorts by start time, then by numeric train
 * id. A non-train entry with the same start time sorts ahead of the train.
 */
package com.cymelia.rostering;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;

class ComposizioneTrenoOraria implements ComposizioneOraria {

    private TrenoRiferimento idTreno;
    private IDatiCambioComposizioneTreno datiCambioComposizione;
    private int orarioInizio;
    private int orarioFine;
    private final int aPassaggio;

    public ComposizioneTrenoOraria(TrenoRiferimento idTreno, IDatiCambioComposizioneTreno datiCambioComposizione, int aPassaggio, int orarioInizio, int orarioFine) {
        this.idTreno = idTreno;
        this.datiCambioComposizione = datiCambioComposizione;
        this.aPassaggio = aPassaggio;
        this.orarioInizio = orarioInizio;
        this.orarioFine = orarioFine;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public IDatiCambioComposizioneTreno getDatiCambioComposizione() {
        return datiCambioComposizione;
    }

    @Override
    public int getOrarioInizio() {
        return orarioInizio;
    }

    @Override
    public int getOrarioFine() {
        return orarioFine;
    }

    /**
     * The starting passage is read from the composition-change data, whereas aPassaggio is stored
     * in this object.
     */
    public int getDaPassaggio() {
        return datiCambioComposizione.getDaPassaggio();
    }

    public int getAPassaggio() {
        return aPassaggio;
    }

    @Override
    public int compareTo(ComposizioneOraria o) {

        // For example, starts of 480 and 500 give -20, so the earlier start sorts first. Equal
        // starts with train ids 7 and 3 give 4, so train 3 comes first.
        if (orarioInizio != o.getOrarioInizio()) {
            return (orarioInizio - o.getOrarioInizio());
        } else if (o instanceof ComposizioneTrenoOraria) {
            return (getIdTreno().getIDTreno() - ((ComposizioneTrenoOraria) o).getIdTreno().getIDTreno());
        } else {
            // When the start time equals that of a non-train item, the result is 1, so that item
            // sorts ahead of this train.
            return 1;
        }
    }
}
