package com.cymelia.importazioni.IVT2;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Modello per la tabella di descrizione della linea
 */
class TableModelDescrizioneLinea extends AbstractTableModel{
	/**
	 * L'interfaccia verso l'orario da riempire
	 */
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Lista di tutti i tipi di codice
	 */
	private List<IDatiTipoCodice> listaTipiCodice;
	/**
	 * Associa ad ogni tipo di codice una descrizione personalizzata
	 */
	private Map<IDatiTipoCodice, String> mappaDescrizioni;
	
	private ResourceBundle testi;
	
	/**
	 * Crea il modello per la tabella
	 * @param interfacciaOrario 
	 */
	protected TableModelDescrizioneLinea(InterfacciaOrario interfacciaOrario,ResourceBundle testi){
		this.interfacciaOrario=interfacciaOrario;
		this.testi=testi;
		aggiorna();
	}
	
	/**
	 * Aggiorna i dati mostrati nella tabella in base all'interfaccia dell'orario
	 */
	protected void aggiorna()
	{
		// Rebuilding also empties the custom descriptions; rows always match the current code
		// types.
		listaTipiCodice=interfacciaOrario.getDataModel().getRegistroTipiCodice().getAll();
		mappaDescrizioni=new HashMap<>();
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() {
		return listaTipiCodice.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex)
		{
		case 0: return listaTipiCodice.get(rowIndex).getDescrizione();
		// Types with no custom description show an empty string, never null.
		case 1: return mappaDescrizioni.getOrDefault(listaTipiCodice.get(rowIndex),"");
		default: return "";
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The inherited setValueAt does nothing; the value is handled below.
		super.setValueAt(value, rowIndex, columnIndex);
		if(columnIndex==1 && value!=null && value instanceof String){
			String stringaValue=(String) value;
			// A blank entry removes the description, so getMappaDescrizioni never contains empty
			// strings; kept values are trimmed.
			if(stringaValue.trim().isEmpty())
				mappaDescrizioni.remove(listaTipiCodice.get(rowIndex));
			else
				mappaDescrizioni.put(listaTipiCodice.get(rowIndex), stringaValue.trim());
		}
		
		fireTableDataChanged();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex==1;
	}
	
	/**
	 * @return Restituisce una mappa che associa ogni tipo di codice
	 * con la descrizione della linea di quel tipo di codice. La mappa è una copia
	 * di quella interna all'oggeto
	 */
	public Map<IDatiTipoCodice,String> getMappaDescrizioni(){
		// A copy is returned, so callers cannot change the model's map.
		return new HashMap<>(mappaDescrizioni);
	}

	@Override
	public String getColumnName(int column)
	{
		switch(column)
		{
		case 0: return testi.getString("ImportazioneIVT.colonnaTipoCodice");
		case 1: return testi.getString("ImportazioneIVT.colonnaNomeLinea");
		default:return "";
		}
	}
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		//Questo metodo serve per far comparire i componenti grafici corretti nella tabella
		//in base al tipo di classe.
		return String.class;
	}
	
	
}
