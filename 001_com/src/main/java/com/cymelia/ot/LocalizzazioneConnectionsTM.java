/*
 * Shows merge reports between pairs of trains as a five-column Swing table: first train, second
 * train, location, delta and description. Train numbers are fetched lazily and cached, while the
 * location names come from a map rebuilt on each setReport call, which also swaps in the rows and
 * tells the table to redraw.
 */
package com.cymelia.ot;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LocalizzazioneConnectionsTM extends AbstractTableModel{
    /**
     * Rows of the table; empty until setReport, so the table starts with zero rows.
     */
    private Vector<LocalizzazioneConnectionsReport> vectorConnections=new Vector<LocalizzazioneConnectionsReport>();
    /**
     * Cache of train numbers shared by columns 0 and 1, filled on first display and kept across
     * setReport calls.
     */
    private Map<TrenoRiferimento,String> mapPrimiNumeri=new HashMap<TrenoRiferimento, String>();
    private DBConnector con;
    private InterfacciaOrario interfacciaOrario;
    /**
     * Locations keyed by idLocalita, read for the code type last passed to setReport; column 2
     * takes its descrizione.
     */
    private Map<Integer,DatiLocalitaFileSimulazione> mapDTDL=new HashMap<Integer, DatiLocalitaFileSimulazione>(); 
    public LocalizzazioneConnectionsTM(DBConnector con,InterfacciaOrario interfacciaOrario) {
        this.con=con;
        this.interfacciaOrario=interfacciaOrario;
    }

    @Override
    public int getRowCount() {
        return vectorConnections.size();
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        LocalizzazioneConnectionsReport lcr=vectorConnections.get(rowIndex);
        if (lcr==null) return "null";
        switch (columnIndex) {
            case 0:
                // A null from the cache means the train was not yet looked up, so its number is
                // fetched once and stored.
                String s=mapPrimiNumeri.get(lcr.idTreno1);
                if (s==null) {
                    s=interfacciaOrario.getTreni().getNumeroTreno(lcr.idTreno1);
                    mapPrimiNumeri.put(lcr.idTreno1, s);
                }
                return s;
            case 1:              
                String s2=mapPrimiNumeri.get(lcr.idTreno2);
                if (s2==null) {
                    s2=interfacciaOrario.getTreni().getNumeroTreno(lcr.idTreno2);
                    mapPrimiNumeri.put(lcr.idTreno2, s2);
                }
                return s2;
            case 2:
                return mapDTDL.get(lcr.idLocalita).descrizione;
            case 3: return lcr.delta;
            case 4: return lcr.descrizione;
        }
        // Reached only for a column index outside 0 to 4.
        return "err";
    }

    /**
     * Replaces the vector by reference, so later changes made by the caller show in the table;
     * the localities are named in the code type idTipoCodice.
     */
    protected void setReport(Vector<LocalizzazioneConnectionsReport> vectorConnections,int idTipoCodice) {
        this.vectorConnections=vectorConnections;
        this.mapDTDL=DatiLocalitaFileSimulazione.leggiLocalitaOrario(interfacciaOrario, idTipoCodice);
        this.fireTableDataChanged();
    }
}
