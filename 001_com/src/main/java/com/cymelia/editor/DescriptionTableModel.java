/*
 * Table model with one row per code type from the registry. Column 0 shows the type's description,
 * and column 1 holds an editable per-type name kept in a map. loadDescriptions fills that map from
 * an IDatiLocalita and must run before the table reads or edits column 1, because the map is only
 * created there. getDescriptions hands back that same map.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Tabella delle descrizioni locali della localita'
 */
class DescriptionTableModel extends AbstractTableModel
{

    // Dati
    private ResourceBundle testi; // Riferimento al gestore dei testi
    private List<IDatiTipoCodice> elencoTC; // Lista dei TC
    /**
     * Null until loadDescriptions runs. A type whose name was cleared stays as a key with a null
     * value.
     */
    private Map<IDatiTipoCodice, String> mappaDescrizioni; // Mappa TC -> Descrizioni

    public DescriptionTableModel( InterfacciaOrario interfacciaOrario, ResourceBundle bundle )
    {
        testi = bundle;
        elencoTC = interfacciaOrario.getAnagrafica().getTipiCodice();
    }

    @Override
    public int getRowCount()
    {
        return elencoTC.size();
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex )
    {

        // Prende il TC corrispondente alla riga
        IDatiTipoCodice tc = elencoTC.get( rowIndex );

        if( columnIndex == 0 )
            return tc.getDescrizione();
        else if( columnIndex == 1 )
        {
            String s = mappaDescrizioni.get( tc );
            // A missing or null name shows as an empty cell rather than null.
            return ( s == null ? "" : s );
        }
        else
            return "";
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        return columnIndex == 1;
    }

    @Override
    public void setValueAt( Object aValue, int rowIndex, int columnIndex )
    {
        // A null value is ignored and the old name is kept.
        if( aValue == null )
            return;

        // Prende la stringa di input
        String s = aValue.toString();

        // Se si tratta della seconda colonna, la scrive
        if( columnIndex == 1 )
        {
            IDatiTipoCodice tc = elencoTC.get( rowIndex );
            // Input is trimmed before storing, so " A1 " becomes "A1", and blank text stores null.
            mappaDescrizioni.put( tc, ( s.trim().isEmpty() ? null : s.trim() ) );
        }
    }

    @Override
    public String getColumnName( int i )
    {
        switch( i )
        {
            case 0:
                return testi.getString( "Generic.tipoCodice" );
            case 1:
                return testi.getString( "EditorLocalita.nome" );
            default:
                return "";
        }
    }

    // Metodi di gestione
    public void loadDescriptions( IDatiLocalita data )
    {
        // Each call replaces the map, discarding edits that were not yet taken through
        // getDescriptions.
        mappaDescrizioni = new HashMap<>();
        for( IDatiTipoCodice tc : elencoTC )
            mappaDescrizioni.put( tc, data.getDescrizione( tc ) );
    }

    public Map<IDatiTipoCodice, String> getDescriptions()
    {
        // Returns the live map, so later cell edits also show in the caller's reference.
        return mappaDescrizioni;
    }
}
