/*
 * Records, in a serializable object, the numero that train idTreno takes from passage daPassaggio
 * onward. It offers a field-by-field copy constructor and ordering by passage within one train.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

import java.io.Serializable;

public class DatiCambioNumero implements Serializable, Comparable<DatiCambioNumero>
{
    public TrenoRiferimento idTreno;
    public int daPassaggio;
    public String numero;

    public DatiCambioNumero()
    {
    }

    public DatiCambioNumero(DatiCambioNumero numero)
    {
        this.idTreno = numero.idTreno;
        this.daPassaggio = numero.daPassaggio;
        this.numero = numero.numero;
    }

    @Override
    public int compareTo(DatiCambioNumero o)
    {
        // Entries of different trains compare as equal; only within the same train does the larger
        // daPassaggio sort after, e.g. 4 against 1 gives 1.
        if (!o.idTreno.equals(idTreno))
        {
            return 0;
        }
        else if (this.daPassaggio > o.daPassaggio)
        {
            return 1;
        }
        else if (this.daPassaggio < o.daPassaggio)
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }
}
