/*
 * Pairs a description with an integer date; equality, hash code and ordering all depend on the
 * date alone, so two holidays on the same date with different descriptions count as one in a set
 * and sort together.
 */
package com.cymelia.strutture;

public class DatiFestivitaNazionali implements Comparable<DatiFestivitaNazionali> {

    public String descrizione;
    public int data;

    public DatiFestivitaNazionali() {
        super();
    }

    public DatiFestivitaNazionali(DatiFestivitaNazionali other) {
        super();
        this.descrizione = other.descrizione;
        this.data = other.data;
    }

    public DatiFestivitaNazionali(int data, String descrizione) {
        super();
        this.descrizione = descrizione;
        this.data = data;
    }

    @Override
    public int hashCode() {
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DatiFestivitaNazionali other = (DatiFestivitaNazionali) obj;
        if (this.data != other.data) {
            return false;
        }
        return true;
    }

    /**
     * Orders ascending by date: a date of 5 against 3 gives 2, placing the first after the second.
     */
    @Override
    public int compareTo(DatiFestivitaNazionali other) {
        return this.data - other.data;
    }

}
