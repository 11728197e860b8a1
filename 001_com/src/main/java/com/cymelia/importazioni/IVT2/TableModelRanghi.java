/*
 * Backs a Swing table of ranks to import: a single list holds the DIR rows first and the INV rows
 * after them, and each row carries an import flag, the chosen rank description and a read-only
 * label. setNumeroRighe builds the rows and resets them whenever the counts change.
 * setMapDescrizioniRanghi has to be called before the two getMapIndice methods, which turn each
 * chosen description into a number through that map; isRanghiDuplicati builds on those two
 * methods.
 */
package com.cymelia.importazioni.IVT2;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class TableModelRanghi extends AbstractTableModel {
    /**
     * Boolean for column 0 lets JTable render and edit the import flag as a checkbox; the other
     * two columns are plain text.
     */
    Class[] types = {java.lang.Boolean.class, java.lang.String.class, java.lang.String.class};
   
    /**
     * Rows 0 to righeDir-1 in righe are DIR ranks; the next righeInv rows are INV ranks.
     */
    private int righeDir;
    private int righeInv;
    LinkedList<Riga> righe;
    private final ResourceBundle testi;
    private String descrRangoDefault;
    private Map<String, Integer> mapDescrizioneRanghi;

    protected TableModelRanghi(ResourceBundle testi,String descrRangoDefault)
    {
    	this.testi=testi;
    	this.descrRangoDefault=descrRangoDefault;
    }
    
    @Override
	public int getRowCount() {
    	return righeDir+righeInv;
    }

    
    @Override
	public int getColumnCount() {
        return 3;
    }

    @Override
	public Object getValueAt(int rowIndex, int columnIndex) {
    	
    	switch(columnIndex)
    	{
    	case 0: return righe.get(rowIndex).importa;
    	case 1: return righe.get(rowIndex).selezioneRango;
    	case 2: return righe.get(rowIndex).descrizione;
    	default:return "";
    	}
    }

    @Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
    	switch(columnIndex)
		{
		// The checkbox editor of a Boolean column supplies a Boolean, so the cast matches the type
		// declared in types.
		case 0: righe.get(rowIndex).importa=(Boolean) value;
					break;
		case 1: righe.get(rowIndex).selezioneRango=(String)value;
				break;
		default:break;
		}
    	
        fireTableDataChanged();
    }

    @Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex==0 || columnIndex==1);
    }

    @Override
	public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
    }

    void setNumeroRighe(int righeDir,int righeInv){
    	
    	// Returning early keeps the user's edits when the counts are unchanged; otherwise every
    	// row goes back to the default rank with import set to true.
    	if(this.righeDir==righeDir && this.righeInv==righeInv)
    		return;//Se non c'è nulla da aggiornare
    	
    	this.righeDir=righeDir;
    	this.righeInv=righeInv;
    	
    	righe=new LinkedList<>();
    	
    	// Labels are numbered from 1: with righeDir=2 the DIR pattern is formatted with 1 and then
    	// 2.
    	for(int i=0;i<this.righeDir;++i)
    		righe.add(new Riga(descrRangoDefault, true,MessageFormat.format(testi.getString("ImportazioneIVT.descrizioneRangoDIR"),i+1)));
    	
    	for(int i=0;i<this.righeInv;++i)
    		righe.add(new Riga(descrRangoDefault, true,MessageFormat.format(testi.getString("ImportazioneIVT.descrizioneRangoINV"),i+1)));
    	
    	fireTableDataChanged();
    }

    /**
     * Keys are 0-based indexes within the DIR block; a description that is missing from
     * mapDescrizioneRanghi gives a null value.
     */
    Map<Integer,Integer> getMapIndiceRanghiDirDaImportare() {
		Map<Integer,Integer> map=new HashMap<>();
		
		for(int i=0;i<righeDir;++i)
		{
			Riga riga=righe.get(i);
			
			if(riga.importa){
				map.put(i, mapDescrizioneRanghi.get(riga.selezioneRango));
			}
		}
		
		return map;
	}


	Map<Integer, Integer> getMapIndiceRanghiInvDaImportare() {
		Map<Integer,Integer> map=new HashMap<>();
		
		for(int i=0;i<righeInv;++i)
		{
			// INV rows come after the DIR rows: with righeDir=3, INV row 0 is righe index 3 but is
			// stored under key 0.
			Riga riga=righe.get(righeDir+i);
			
			if(riga.importa){
				map.put(i, mapDescrizioneRanghi.get(riga.selezioneRango));
			}
		}
		
		return map;
	}


	void setMapDescrizioniRanghi(TreeMap<String, Integer> mapDescrizioneRanghi) {
		this.mapDescrizioneRanghi=new HashMap<>(mapDescrizioneRanghi);
	}

	/**
	 * Verifica se ci sono ranghi duplicati
	 * @return
	 */
	boolean isRanghiDuplicati() {
		Map<Integer,Integer> map;
		
		//Verifica DIR
		map=getMapIndiceRanghiDirDaImportare();
		// Fewer distinct values than entries means a rank was chosen twice: {0:5, 1:5, 2:7} gives
		// 2 < 3, so the result is true; two null values count as a duplicate as well.
		if(new HashSet<>(map.values()).size()<map.size())
			return true;
		
		//Verifica INV
		map=getMapIndiceRanghiInvDaImportare();
		if(new HashSet<>(map.values()).size()<map.size())
			return true;
		
		return false;
	}


	@Override
	public String getColumnName(int column) {
		switch(column)
		{
		case 0: return testi.getString("ImportazioneIVT.colonnaImportaRango");
		case 1: return testi.getString("ImportazioneIVT.colonnaSceltaRango");
		case 2: return testi.getString("ImportazioneIVT.colonnaDescrizioneRango");
		default: return "";
		}
	}

	/**
	 * Classe che rappresenta una riga della tabella.
	 */
	class Riga{
		/**
		 * Con quale rango deve essere fatta l'abbinamento
		 */
		String selezioneRango;
		/**
		 * Se il rango deve essere importato
		 */
		boolean importa;
		/**
		 * Descrizione del rango che si sta modificando, solo LABEL
		 */
		String descrizione;
		
		Riga(String selezioneRango,boolean importa,String descrizione)
		{
			this.selezioneRango=selezioneRango;
			this.importa=importa;
			this.descrizione=descrizione;
		}

	}
    
    
    
}
