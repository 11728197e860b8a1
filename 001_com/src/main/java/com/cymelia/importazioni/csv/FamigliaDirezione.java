/*
 * Key that groups new-train offsets by family and direction, and also carries the family data
 * copied onto each new train.
 */
package com.cymelia.importazioni.csv;

import com.cymelia.strutture.IDatiComposizione;

//classe per l'hashset dei doppioni
class FamigliaDirezione{
    public int idFamiglia;
    public int idClassifica;
    public IDatiComposizione composizione;
    public String descrizione;
    public int idCollezione;
    public boolean direzioneNormale;

    /**
     * Equality and hash use only idFamiglia and direzioneNormale, so the other fields never affect
     * matching. For example, family 7 in normal direction hashes to 29*(29*3+7)+1 = 2727.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + this.idFamiglia;
        hash = 29 * hash + (this.direzioneNormale ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FamigliaDirezione other = (FamigliaDirezione) obj;
        if (this.idFamiglia != other.idFamiglia) {
            return false;
        }
        if (this.direzioneNormale != other.direzioneNormale) {
            return false;
        }
        return true;
    }
    
    
}
