package com.cymelia.strutture;

/**
 * Like the passage record keyed by a train reference, but it identifies the train by
 * idModelloTreno and numeroTreno. Ordering is by giornata, then ora, and null sorts first.
 */
public class DatiCircolatoLinea2 implements Comparable<DatiCircolatoLinea2>
{
    public int idModelloTreno;
    public String numeroTreno;
    public int giornata;
    public int idArco;
    public int progressiva;
    public int ora;

    @Override
    public int compareTo(DatiCircolatoLinea2 t)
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
