/*
 * Records one train passage over an arco on a giornata at an ora. Ordering uses only giornata,
 * then ora, and any object compares greater than null.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

public class DatiCircolatoLinea implements Comparable<DatiCircolatoLinea>
{
    public TrenoRiferimento idTreno;
    public int giornata;
    public int idArco;
    public int progressiva;
    public int ora;

    @Override
    public int compareTo(DatiCircolatoLinea t)
    {
        if (t == null)
        {
            return 1;
        }
        int diffG = giornata - t.giornata;
        if (diffG != 0)
        {
            return diffG;
        }
        else
        {
            return ora - t.ora;
        }
    }
}
