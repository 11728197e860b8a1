/*
 * Table model that lists histogram samples, one row per train, value and day. addData flattens an
 * IntMultimap of value to days into rows, and refresh sorts them with
 * ComparatoreHistogramDataElement and notifies the table. Each constructor sets exactly one of
 * interfacciaOrario or iFile. That choice decides where the train number comes from, whether the
 * second column holds a Date or the raw day number, and which header and column class it gets.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.IntMultimap;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
class HistogramDataTableModel extends AbstractTableModel
{
    private MainWindowController trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private InterfacciaFile iFile;
    private ResourceBundle testi;
    private List<HistogramDataElement> dataList;
    
    public HistogramDataTableModel(MainWindowController trenoBase, 
    							   InterfacciaOrario interfacciaOrario,
    							   ResourceBundle testi)
    {
    	this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;
        // A null iFile marks schedule-backed mode; the other methods test interfacciaOrario !=
        // null or iFile == null to pick a branch.
        iFile = null;
        this.testi = testi;
        dataList = new ArrayList<HistogramDataElement>();
    }
	
    public HistogramDataTableModel(MainWindowController trenoBase, 
    		InterfacciaFile iFile,
    		ResourceBundle testi)
    {
    	this.trenoBase = trenoBase;
    	interfacciaOrario = null;
    	this.iFile = iFile;
    	this.testi = testi;
    	dataList = new ArrayList<HistogramDataElement>();
    }

    void resetData()
    {
        dataList.clear();
    }
    
    /**
     * Each value is paired with each of its days; for example, {5 → [1, 3]} adds the rows (train,
     * 5, 1) and (train, 5, 3). Rows build up across calls until resetData clears them.
     */
    void addData(TrenoRiferimento idTreno, IntMultimap imm)
    {
        for (Map.Entry<Integer, List<Integer>> entry : imm.asMap().entrySet())
        {
            for (Integer giornata : entry.getValue())
            {
                dataList.add(new HistogramDataElement(idTreno, entry.getKey(), giornata));
            }
        }
    }
    
    /**
     * Rows added by addData stay unsorted and are not announced to the table until this runs.
     */
    void refresh()
    {
    	if(interfacciaOrario != null)
    	{
    		Collections.sort(dataList, new ComparatoreHistogramDataElement(interfacciaOrario));
    	}
    	else
    	{
    		Collections.sort(dataList, new ComparatoreHistogramDataElement(iFile));
    	}
        this.fireTableDataChanged();
    }

    public int getRowCount()
    {
        return dataList.size();
    }

    public int getColumnCount()
    {
        return 3;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        HistogramDataElement element = dataList.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
            	if(interfacciaOrario != null)
            	{
            		return interfacciaOrario.getElencoTreni().getNumeroTreno(element.getIdTreno());
            	}
            	else
            	{
            		return iFile.getNumeroTreno(element.getIdTreno());
            	}
            case 1:
            	if(interfacciaOrario != null)
            	{
            		// The day index is turned into a Date through the scenario, which matches
            		// Date.class in getColumnClass.
            		return trenoBase.scenario.dataDaGiornata(element.getGiornata());
            	}
            	else
            	{
            		// In file mode only the day number is available.
            		return element.getGiornata();
            	}
            case 2:
            	return element.getValue();
            default:
            	return null;
        }
    }

    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                return testi.getString("HistogramDataTableModel.numeroTreno");
            case 1:
            	if(interfacciaOrario != null)
            	{
            		return testi.getString("HistogramDataTableModel.data");
            	}
            	else
            	{
            		return testi.getString("HistogramDataTableModel.giornata");
            	}
            case 2:
                return testi.getString("HistogramDataTableModel.valore");
            default:
                return "";
        }

    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return String.class;
            case 1:
            	//con un file si dispone solo della giornata, non della data.
                return iFile == null ? Date.class : Integer.class;
            case 2:
                return Integer.class;
        }
        // Any other column index gets no class.
        return null;
    }

}
