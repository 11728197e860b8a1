package com.cymelia.strutture;

import java.util.Objects;

/**
 * A shunting model between two localities (tblModelloManovra): minimum time, and optionally
 * maximum time, cost and model family. Two models with the same values are equal.
 */
public class DatiModelloManovra
{
    public int idLocalitaPartenza;
    public int idLocalitaArrivo;
    public int tempoMinimo;
    public Integer tempoMassimo;
    public Integer costo;
    public Integer idFamigliaModello;

    public DatiModelloManovra()
    {
    }

    /**
     * Nullable fields are compared with Objects.equals, so two models that both lack a maximum,
     * cost or family are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof DatiModelloManovra))
            return false;
        DatiModelloManovra m = (DatiModelloManovra) o;
        return idLocalitaPartenza == m.idLocalitaPartenza && idLocalitaArrivo == m.idLocalitaArrivo
                && tempoMinimo == m.tempoMinimo && Objects.equals(tempoMassimo, m.tempoMassimo)
                && Objects.equals(costo, m.costo) && Objects.equals(idFamigliaModello, m.idFamigliaModello);
    }

    /**
     * Hashes the same six fields that equals compares. Keep the two lists in step, or hashed
     * collections lose entries.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(idLocalitaPartenza, idLocalitaArrivo, tempoMinimo, tempoMassimo, costo, idFamigliaModello);
    }
}
