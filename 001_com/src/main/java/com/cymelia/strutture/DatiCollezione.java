/*
 * Holds a collection's id, description, attivo flag and stroke, plus a nuovo flag that can only
 * move from true to false. A copy constructor duplicates every field.
 */
package com.cymelia.strutture;

import java.util.Objects;

public class DatiCollezione
{
    public int idCollezione;
    public String descrizione;
    public boolean attivo;
    public String stroke;
    private boolean nuovo;

    public DatiCollezione(boolean nuovo)
    {
        // Starting descrizione as empty text keeps the equals call on descrizione from meeting
        // null for freshly built objects.
        this.descrizione = "";
        this.nuovo = nuovo;
    }

    public DatiCollezione(DatiCollezione collezione)
    {
        this.idCollezione = collezione.idCollezione;
        this.descrizione = collezione.descrizione;
        this.attivo = collezione.attivo;
        this.stroke = collezione.stroke;
        this.nuovo = collezione.nuovo;
    }

    /**
     * Compares the four public fields and ignores nuovo; stroke may be null on either side, but
     * this object's descrizione must not be.
     */
    public boolean equals(DatiCollezione collezione)
    {
        if (idCollezione != collezione.idCollezione)
        {
            return false;
        }
        else if (!descrizione.equals(collezione.descrizione))
        {
            return false;
        }
        else if (attivo != collezione.attivo)
        {
            return false;
        }
        else if (!Objects.equals(stroke, collezione.stroke))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public boolean isNuovo()
    {
        return nuovo;
    }

    /**
     * There is no way to set nuovo back to true.
     */
    public void setNonNuovo()
    {
        this.nuovo = false;
    }

    public String getDescrizione()
    {
        return descrizione;
    }
}
