/*
 * Describes one point along a train's path: its progressive position along the train, its position
 * along the arc, a passage index and the arc id. Because equality, hashing and ordering ignore
 * everything except the train position, two instances at the same train position on different arcs
 * count as one key. Only one of them is kept in a HashSet or TreeSet.
 */
package com.cymelia.micro;

/** hashcode e equals sono soltanto sulla progressiva treno.
 * compareTo su progressiva treno.
 */

class ProgressivaTrenoCorridoio implements Comparable<ProgressivaTrenoCorridoio>{

    private int progressivaTreno;
    private int progressivaArco;
    private int passaggio;
    private int idArco;

    public ProgressivaTrenoCorridoio(int progressivaTreno, int progressivaArco, int passaggio, int idArco) {
        this.progressivaTreno = progressivaTreno;
        this.progressivaArco = progressivaArco;
        this.passaggio = passaggio;
        this.idArco = idArco;

    }

    public int getProgressivaTreno() {
        return progressivaTreno;
    }

    public int getProgressivaArco() {
        return progressivaArco;
    }

    public int getIdArco() {
        return idArco;
    }

    public int getPassaggio() {
        return passaggio;
    }

    @Override
    public int compareTo(ProgressivaTrenoCorridoio o) {

        // Negative when this point comes earlier along the train; for example, 120 against 200
        // gives -80.
        return this.progressivaTreno - o.progressivaTreno;

    }

    @Override
    public int hashCode() {
        // Example: a train position of 3 gives 97*7+3 = 682.
        int hash = 7;
        hash = 97 * hash + this.progressivaTreno;
        return hash;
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
        final ProgressivaTrenoCorridoio other = (ProgressivaTrenoCorridoio) obj;
        if (this.progressivaTreno != other.progressivaTreno) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "pTreno=" + progressivaTreno + ", pArco=" + progressivaArco + ", pass=" + passaggio + ", idArco=" + idArco;
    }

}
