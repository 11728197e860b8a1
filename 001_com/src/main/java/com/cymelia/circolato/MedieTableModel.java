/*
 * Swing table model that edits a sorted map from integer thresholds to colors. It shows one row
 * per threshold plus a trailing blank row for adding one. The constructor restores the map from
 * the shared valoriSalvati map under "MedieTableModel", or builds thresholds 10 to 100 with a blue
 * gradient, and salva writes it back under the same key. Rows map to keys by position in ascending
 * key order, so any edit that changes a key can move rows, and each method rebuilds that order
 * before indexing.
 */
package com.cymelia.circolato;

import java.awt.Color;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

class MedieTableModel extends AbstractTableModel {
	private ResourceBundle testi;
	TreeMap<Integer, Color> mapSoglie;

	private Map<String, Object> valoriSalvati;

	public MedieTableModel(ResourceBundle testi, Map<String, Object> valoriSalvati2) {
		this.testi=testi;
		valoriSalvati=valoriSalvati2;
		if(valoriSalvati.containsKey("MedieTableModel")){
			try{
				// The generic cast is unchecked; if the stored value is not a TreeMap, the
				// exception is swallowed, mapSoglie stays null, and the defaults below apply.
				mapSoglie=(TreeMap<Integer, Color>)valoriSalvati.get("MedieTableModel");
			}catch(Exception e){}
		}
		if(mapSoglie==null){
			mapSoglie=new TreeMap<Integer, Color>();
			mapSoglie.put(10, Color.black);
			mapSoglie.put(25, Color.black);
			mapSoglie.put(50, Color.black);
			mapSoglie.put(75, Color.black);
			mapSoglie.put(90, Color.black);
			mapSoglie.put(100, Color.black);
			// Replaces the black placeholders with the gradient, so only the keys above matter.
			impostaColoriDefault();
		}
	}
	TreeMap<Integer, Color> getSoglie(){
		return mapSoglie;
	}
	@Override
	public int getRowCount() {
		// The extra row past the last key is the empty row used to add a threshold.
		return mapSoglie.size()+1;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(rowIndex>=mapSoglie.size()){
			return "";
		}
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglie.keySet());
		Integer soglia=sogliaList.get(rowIndex);
		if(columnIndex==0){
			return soglia;
		}
		if(columnIndex==1){
			return mapSoglie.get(soglia);
		}
		return "error";
	}

	void setColor(int rowIndex, Color color) {
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglie.keySet());
		if(rowIndex<mapSoglie.size()){
			Integer key=sogliaList.get(rowIndex);
			mapSoglie.put(key, color);
		}else{
			// Adding from the blank row creates key last+1; when the last key is already 100,
			// nothing is added.
			if(sogliaList.getLast()<100){
				mapSoglie.put(sogliaList.getLast()+1, color);
			}
			fireTableDataChanged();
		}
	}

	void impostaColoriDefault() {
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglie.keySet());
		int i=0;
		for(Integer soglia : sogliaList){
			// The green channel falls with position while blue stays 255; with 6 keys, i=0 gives
			// 250, i=3 gives 250-600/6=150, and i=5 gives 250-1000/6=84.
			mapSoglie.put(soglia, new Color(0, 250-200*i/sogliaList.size(), 255));
			i++;
		}
		fireTableDataChanged();
	}



	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex){
		case(0):
			return testi.getString("StatisticheCorridoio.Ip");
		case(1):
			return testi.getString("StatisticheCorridoio.colore");
		default:
			return "error";
		}
	}
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Colors are never typed in; they change only through setColor.
		if(columnIndex==1){
			return false;
		}
		return true;//tutte le altre sono true
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(aValue==null){
			return;
		}
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglie.keySet());
		if(columnIndex==0){
			String valString=aValue.toString();
			// Clearing a threshold cell deletes that key and its color; on the blank row it does
			// nothing.
			if(valString.isEmpty()){
				if(rowIndex<sogliaList.size()){
					Integer key=sogliaList.get(rowIndex);
					mapSoglie.remove(key);
				}
			}else{
				// Non-numeric text makes parseInt throw NumberFormatException, and values above
				// 100 are ignored.
				Integer valInt=Integer.parseInt(valString);
				if(valInt>100){
					return;
				}
				if(rowIndex<sogliaList.size()){
					Integer key=sogliaList.get(rowIndex);
					// Re-keying keeps the row's color; if valInt already exists, that entry is
					// overwritten and the row count drops by one.
					Color col=mapSoglie.remove(key);
					mapSoglie.put(valInt, col);
				}else{
					mapSoglie.put(valInt, Color.black);
				}
			}
		}
		if(columnIndex==1){
			System.out.println("asd");
		}
		fireTableDataChanged();
	} 

	void salva() {
		try{
			// Stores a reference to mapSoglie, so later edits show through the saved entry without
			// another call.
			valoriSalvati.put("MedieTableModel", mapSoglie);
		}catch(Exception e){}
	}

}
