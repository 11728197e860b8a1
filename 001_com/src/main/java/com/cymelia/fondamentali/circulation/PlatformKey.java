package com.cymelia.fondamentali.circulation;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

/**
 * An instance of this class pairs a reference with an optional platform 
 * number. Equality only considers the reference.
 */

public class PlatformKey 
{
    TrenoRiferimento stazione;
    
    Integer binario;
    
    /**
     * Both fields stay null; getPlatformOr then returns its fallback.
     */
    protected PlatformKey()
    {
        stazione = null;
        binario = null;
    }
    
    protected PlatformKey(TrenoRiferimento riferimento, Integer numero)
    {
        this.stazione = riferimento;
        this.binario = numero;
    }
    
    public TrenoRiferimento getLocation()
    {
        return this.stazione;
    }
    
    public int getPlatformOr(int valore)
    {
        // Returns the fallback when no platform number is set.
        return this.binario != null ? this.binario : valore;
    }
    
    @Override
    public int hashCode() 
    {
        int hash = 7;
        // Only the reference is hashed, as only the reference counts for equality.
        hash = 43 * hash + Objects.hashCode(this.stazione);
        return hash;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if(this == obj)
        {
            return true;
        }
        if(obj == null)
        {
            return false;
        }
        // Subclasses never equal a PlatformKey, or each other when their classes differ.
        if(getClass() != obj.getClass())
        {
            return false;
        }
        final PlatformKey altro = (PlatformKey) obj;
        if(!Objects.equals(this.stazione, altro.stazione))
        {
            return false;
        }
        return true;
    }
}
