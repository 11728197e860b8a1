/*
 * Key of family ID, passage number and direction flag, whose equals and hashCode both use all
 * three fields, so equal keys give equal hashes.
 */
package com.cymelia.occupazioneBinari;

public class FamigliaPassaggio {

    int idFamiglia;
    int passaggio;
    boolean direzioneNormale;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FamigliaPassaggio other = (FamigliaPassaggio) obj;
        if (this.idFamiglia != other.idFamiglia) {
            return false;
        }
        if (this.passaggio != other.passaggio) {
            return false;
        }
        if (this.direzioneNormale != other.direzioneNormale) {
            return false;
        }
        return true;
    }

    /**
     * For family 1, passage 2, normal direction: 7*19+1=134, 134*19+2=2548, 2548*19+1=48413.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 19 * hash + this.idFamiglia;
        hash = 19 * hash + this.passaggio;
        hash = 19 * hash + (this.direzioneNormale ? 1 : 0);
        return hash;
    }
}
