/*
 * Holds a grid of strings for a Swing preview table and builds each column header from the set of
 * names given to that column. setData installs the row count, the column count and the rows, and
 * gives every column an empty name set that sorts without regard to case. addNomeColonna and
 * removeNomeColonna edit those sets and fire a structure change so the table redraws its headers.
 * Until setData has run, the name map is null, so the name methods do nothing and getColumnName
 * returns an empty string.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

class AnteprimaTableModel extends AbstractTableModel {

    private int numeroRighe;
    private int numeroMassimoColonne;
    /**
     * Rows may have fewer cells than numeroMassimoColonne, and there may be fewer rows than
     * numeroRighe; getValueAt shows an empty string for every such gap.
     */
    private String[][] dati;
    /**
     * Null before the first setData; afterwards its keys are exactly 0 to numeroMassimoColonne-1,
     * which the size() bounds checks and the index loop in clearNomiColonne rely on.
     */
    private java.util.HashMap<Integer, TreeSet<String>> nomiColonne = null; // mappa di numero colonna -> nomi colonna

    protected AnteprimaTableModel() {
        super();
        this.numeroRighe = 0;
        this.numeroMassimoColonne = 0;
        this.dati = null;
    }

    protected void setData(int numeroRighe, int numeroMassimoColonne, String[][] dati) {
        this.numeroRighe = numeroRighe;
        this.numeroMassimoColonne = numeroMassimoColonne;
        this.dati = dati;
        this.fireTableStructureChanged();
        // resetta nomi di colonne
        this.nomiColonne = new java.util.HashMap<Integer, TreeSet<String>>();
        for (int i=0; i<numeroMassimoColonne; i++) {
            this.nomiColonne.put(i, new TreeSet<String>(String.CASE_INSENSITIVE_ORDER)); // in ordine alfabetico
        }
    }

    public int getRowCount() {
        return this.numeroRighe;
    }

    public int getColumnCount() {
        return this.numeroMassimoColonne;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if ((this.dati != null) && (rowIndex < this.dati.length)) {
            String[] dato = this.dati[rowIndex];
            if (columnIndex < dato.length) return dato[columnIndex];
        }
        return ""; // stringa vuota
    }

    protected void clearNomiColonne() {
        if (this.nomiColonne == null) return;
        // Looping by index is valid only because setData fills the map with the keys 0 to size-1
        // and nothing else.
        for (int i=0; i<this.nomiColonne.size(); i++) {
            this.nomiColonne.get(i).clear();
        }
    }

    protected void addNomeColonna(int colonna, String nome) {
        // A column at or past the count is skipped without error, and a name that differs from an
        // existing one only in case, such as "ora" after "Ora", is not added, so the first
        // spelling stays.
        if ((this.nomiColonne == null) || (this.nomiColonne.size() <= colonna)) return;
        // aggiunge solo nomi diversi per la stessa colonna
        this.nomiColonne.get(colonna).add(nome);
        this.fireTableStructureChanged();
    }

    protected void removeNomeColonna(int colonna, String nome) {
        if ((this.nomiColonne == null) || (this.nomiColonne.size() <= colonna)) return;
        this.nomiColonne.get(colonna).remove(nome);
        this.fireTableStructureChanged();
    }

    /**
     * Joins the names in case-insensitive order and adds the 1-based column number: names {"ora",
     * "Data"} on column 2 give "Data, ora (3)", while no names give "(3)".
     */
    public String getColumnName(int column) {
        if ((this.nomiColonne != null) && (this.nomiColonne.size() > column)) {
            TreeSet<String> nomi = this.nomiColonne.get(column);
            StringBuilder titolo = new StringBuilder();
            if (!nomi.isEmpty()) {
                Iterator<String> iter = nomi.iterator();
                while (iter.hasNext()) {
                    titolo.append(iter.next());
                    if (iter.hasNext()) titolo.append(", ");
                    else {
                        titolo.append(" (");
                        titolo.append(column + 1);
                        titolo.append(")");
                    }
                }
                return titolo.toString();
            } else return "(" + Integer.toString(column + 1) + ")";
        }
        return "";
    }

}
