/*
 * Represents a rolling-stock item with an id, a description and the composition part it belongs
 * to, plus new/modified flags. creaNuovo rejects a null or empty description and marks the new
 * item as modified; copia returns a copy whose modified flag is false and shares the same
 * composition part. Ordering, equality and hashing use the id alone.
 */
package com.cymelia.strutture;

public class DatiRotabile implements IDatiRotabile {

    private int idRotabile;
    private IDatiParteComposizione parteComposizione;
    private String descrizione;

    private boolean nuovo;
    
    /**
     * Set only by creaNuovo and setDescrizione; setID and setParteComposizione leave it unchanged.
     */
    private boolean modificato = false;

    private DatiRotabile(String descrizione, IDatiParteComposizione parteComposizione, boolean nuovo) {
        this.parteComposizione = parteComposizione;
        this.descrizione = descrizione;
        this.nuovo = nuovo;
    }

    /**
     * Does not copy modificato, so a copy starts unmodified.
     */
    private DatiRotabile(DatiRotabile dr) {
        this.idRotabile = dr.idRotabile;
        this.parteComposizione = dr.parteComposizione;
        this.descrizione = dr.descrizione;
        this.nuovo = dr.nuovo;
    }

    public DatiRotabile(int id, String des, IDatiParteComposizione parCo, boolean nuovo) {
        this.idRotabile = id;
        this.parteComposizione = parCo;
        this.descrizione = des;
        this.nuovo = nuovo;
    }

    /**
     * parteComposizione is not checked here, although setParteComposizione rejects null.
     */
    public static final DatiRotabile creaNuovo(String descrizione, int idNuovo, IDatiParteComposizione parteComposizione) {
        if (descrizione == null) {
            throw new IllegalArgumentException("Descrizione non può essere null");
        }
        if (descrizione.isEmpty()) {
            throw new IllegalArgumentException("Descrizione non può essere vuota");
        }
        DatiRotabile r = new DatiRotabile(descrizione, parteComposizione, true);
        r.idRotabile = idNuovo;
        r.descrizione = descrizione;
        r.modificato = true;
        return r;
    }

    @Override
    public IDatiRotabile copia() {
        return new DatiRotabile(this);
    }

    @Override
    public int getID() {
        return idRotabile;
    }

    public void setID(int id) {
        this.idRotabile = id;
    }

    @Override
    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
        modificato = true;
    }

    @Override
    public IDatiParteComposizione getParteComposizione() {
        return parteComposizione;
    }

    /**
     * Rejects null; the modified flag is not set.
     */
    public void setParteComposizione(IDatiParteComposizione parteComposizione) {
        if (parteComposizione == null) {
            throw new IllegalArgumentException("IDatiParteComposizione non può essere null");
        }
        this.parteComposizione = parteComposizione;
    }

    @Override
    public boolean isModificato() {
        return modificato;
    }

    @Override
    public int compareTo(IDatiRotabile o) {
        if (o instanceof DatiRotabile) {
            if (this.idRotabile < ((DatiRotabile) o).idRotabile) {
                return -1;
            } else if (this.idRotabile > ((DatiRotabile) o).idRotabile) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DatiRotabile other = (DatiRotabile) obj;
        if (this.idRotabile != other.idRotabile) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 59 * hash + this.idRotabile;
        return hash;
    }

    public boolean isNuovo() {
        return nuovo;
    }

    public void setNonNuovo() {
        nuovo = false;
    }

}
