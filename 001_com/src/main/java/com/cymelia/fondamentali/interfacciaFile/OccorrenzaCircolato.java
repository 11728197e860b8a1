/*
 * Serializable key for one occurrence, made of a train file identifier, a passage number and an
 * arrival flag. Equality and hashing read only the number inside IDTrenoFile, so two keys built
 * from different IDTrenoFile objects with the same number match. Custom serialization stores just
 * those three values.
 */
package com.cymelia.fondamentali.interfacciaFile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class OccorrenzaCircolato implements Serializable {

    private static final long serialVersionUID = 3288389876860259L;

    private IDTrenoFile idTreno;
    private int passaggio;
    private boolean arrivo;

    public OccorrenzaCircolato(IDTrenoFile idTreno, int passaggio, boolean arrivo) {
        this.idTreno = idTreno;
        this.passaggio = passaggio;
        this.arrivo = arrivo;
    }

    public IDTrenoFile getIdTreno() {
        return idTreno;
    }

    public int getPassaggio() {
        return passaggio;
    }

    public boolean isArrivo() {
        return arrivo;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OccorrenzaCircolato)) {
            return false;
        }
        OccorrenzaCircolato occorrenzaCircolato = (OccorrenzaCircolato) obj;
        if (occorrenzaCircolato.getIdTreno().getIDTreno() == getIdTreno().getIDTreno() &&
            occorrenzaCircolato.getPassaggio() == getPassaggio() &&
            occorrenzaCircolato.isArrivo() == isArrivo()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: id 10, passage 2, arrival true gives 83*3+10=259, then 83*259+2=21499, then
        // 83*21499+1=1784418.
        int hash = 3;
        hash = 83 * hash + getIdTreno().getIDTreno();
        hash = 83 * hash + getPassaggio();
        hash = 83 * hash + (isArrivo() ? 1 : 0);
        return hash;
    }

    /**
     * The order written here is int id, int passage, boolean arrival, and readObject must read
     * back in exactly that order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getIdTreno().getIDTreno());
        out.writeInt(getPassaggio());
        out.writeBoolean(isArrivo());
    }

    /**
     * A new IDTrenoFile is built from the stored number alone, so only that number survives the
     * round trip.
     */
    private void readObject(ObjectInputStream in) throws IOException {
        idTreno = new IDTrenoFile(in.readInt());
        passaggio = in.readInt();
        arrivo = in.readBoolean();
    }

}
