/*
 * Holds a circulated train with its name, starting giornata, scenario and optional category.
 * Equality and hashing use idCircolatoTreno alone, so the hash is simply that ID.
 */
package com.cymelia.strutture;

public class DatiCircolatoTreno
{
    public int idCircolatoTreno;
    public String nome;
    public int giornataInizio;
    public int idScenario;
    public Integer idCategoria;

    @Override
    public boolean equals(Object object)
    {
        if (object == null)
        {
            return false;
        }
        else if (!(object instanceof DatiCircolatoTreno))
        {
            // instanceof also accepts subclasses, so an instance of any subclass with the same ID
            // is equal.
            return false;
        }
        else
        {
            return this.idCircolatoTreno == ((DatiCircolatoTreno) object).idCircolatoTreno;
        }
    }

    @Override
    public int hashCode()
    {
        return this.idCircolatoTreno;
    }
}
