/*
 * Swing table model over the traction systems of the timetable registry: three fixed columns (ID,
 * UUID, colour) followed by one description column per code type. reload takes the list of
 * traction systems and numbers the code types in iteration order, then notifies listeners; the
 * constructor runs it, and it must run again for changes to that structure to show. When the model
 * is editable, only the description columns accept edits: on an existing row they set or clear
 * that code type's description, and on the extra blank last row they create a new traction system.
 * Colours change only through setColor.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiSistemaTrazione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class TractionSystemTableModel extends AbstractTableModel{

    private InterfacciaOrario interfacciaOrario;
    private List<IDatiSistemaTrazione> listaDatiSistemiTrazione;
    /**
     * Maps a zero-based position among the code types to the code type; table column c uses key
     * c-3.
     */
    private Map<Integer,IDatiTipoCodice> mapColonnaTipoCodice;
    private ResourceBundle testi;
    private boolean editabile;

    public TractionSystemTableModel(InterfacciaOrario interfacciaOrario, ResourceBundle testi, boolean editabile) {
        this.interfacciaOrario=interfacciaOrario;
        this.testi=testi;
        this.editabile=editabile;
        reload();
    }

    public final void reload() {
        listaDatiSistemiTrazione=interfacciaOrario.getAnagrafica().getSistemiTrazione().getAll();
        mapColonnaTipoCodice=new HashMap<>();
        int i=0;
        for (IDatiTipoCodice tipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
            mapColonnaTipoCodice.put(i,tipoCodice);
            i++;
        }
        fireTableDataChanged();
    }
    
    public IDatiSistemaTrazione getTractionSystem(int rowIndex){
        return listaDatiSistemiTrazione.get(rowIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The last row is the placeholder for a new entry and shows empty text in every column.
        if(rowIndex==listaDatiSistemiTrazione.size()){
            return "";
        }
        if(columnIndex==0){
            return listaDatiSistemiTrazione.get(rowIndex).getID();
        }
        if(columnIndex==1){
            return listaDatiSistemiTrazione.get(rowIndex).getUUID();
        }
        if(columnIndex==2){
            return listaDatiSistemiTrazione.get(rowIndex).getColore();
        }
        // With code types A and B, column 3 looks up key 0 (A) and column 4 key 1 (B).
        IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex-3);
        try{
            return listaDatiSistemiTrazione.get(rowIndex).getDescrizione(tipoCodice);
        }
        catch(NullPointerException npe){
            return "";
        }
    }

    @Override
    public int getColumnCount() {
        // Three fixed columns plus one per code type: two code types give five columns.
        return mapColonnaTipoCodice.size()+3;
    }

    @Override
    public int getRowCount() {
        // One row beyond the list: with 4 traction systems, rows 0-3 are data and row 4 is the
        // creation row.
        return listaDatiSistemiTrazione.size()+1;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if(!editabile){
            return false;
        }
        // ID, UUID and colour (columns 0-2) are never edited through the table; colour goes
        // through setColor.
        if(columnIndex>2){
            return true;
        }
        return false;
    }

    @Override
    public String getColumnName(int column) {
        if(column==0){
            return "#";
        }
        if(column==1){
            return testi.getString("Generic.UUID");
        }
        if(column==2){
            return testi.getString("ClassificaTreni.colore");
        }
        IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(column-3);
        if(tipoCodice!=null)
            return tipoCodice.getDescrizione();
        return "";
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(!editabile){
            return;
        }
        if(rowIndex>listaDatiSistemiTrazione.size()){
            return;
        }
        // A non-blank name typed into a description column of the extra row creates a traction
        // system with that code type's description; no table event is fired here.
        if(rowIndex==listaDatiSistemiTrazione.size()){//riga aggiuntiva
            if(columnIndex>2){
                String nome=aValue.toString().trim();
                if(!nome.equals("")){
                    interfacciaOrario.getAnagrafica().getSistemiTrazione().create(mapColonnaTipoCodice.get(columnIndex-3), nome);
                }
            }
        }
        else{
            if(columnIndex>2){
                IDatiTipoCodice tipoCodice = mapColonnaTipoCodice.get(columnIndex-3);
                String nome=aValue.toString().trim();
                // Blank input clears the description by storing null; otherwise the trimmed text
                // is stored.
                if(nome.equals("")){
                    listaDatiSistemiTrazione.get(rowIndex).setDescrizione(tipoCodice, null);
                }
                else{
                    listaDatiSistemiTrazione.get(rowIndex).setDescrizione(tipoCodice, nome);
                }
            }
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Declaring Color for column 2 lets the table pick a renderer or editor registered for
        // that class.
        if(columnIndex==2){
            return Color.class;
        }
        return super.getColumnClass(columnIndex);
    }
    
    public void setColor(int rowIndex,Color color){
        if(rowIndex>listaDatiSistemiTrazione.size()){
            return;
        }
        // The extra row and a null colour are ignored; only existing rows get the colour, and no
        // table event is fired.
        if(rowIndex<listaDatiSistemiTrazione.size() && color!=null){
            listaDatiSistemiTrazione.get(rowIndex).setColore(color);
        }
    }
}
