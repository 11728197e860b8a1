/*
 * Table model for two threshold-to-color maps, one for negative and one for positive deviations,
 * which are kept on the same key set. It also holds one color per side for values beyond the
 * largest threshold. Rows are each key in ascending order, then an "inf" row for those two
 * open-ended colors, then a blank row for adding a key. The constructor restores all four values
 * from valoriSalvati under "PuntualitaTableModel", in an Integer-keyed map that salva writes in
 * the same layout, or falls back to keys 60 to 900 with the green/red palette. getSoglie merges
 * both sides into one signed map.
 */
package com.cymelia.circolato;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

class PuntualitaTableModel extends AbstractTableModel {
	private ResourceBundle testi;
	TreeMap<Integer, Color> mapSoglieNeg;
	TreeMap<Integer, Color> mapSogliePos;
	Color coloreNegInf;
	Color colorePosInf;

	private Map<String, Object> valoriSalvati;

	public PuntualitaTableModel(ResourceBundle testi, Map<String, Object> valoriSalvati2) {
		this.testi=testi;
		valoriSalvati=valoriSalvati2;
		if(valoriSalvati.containsKey("PuntualitaTableModel")){
			try{
				Map<Integer, Object> tempMap=((Map<Integer, Object>)valoriSalvati.get("PuntualitaTableModel"));
				coloreNegInf=(Color)tempMap.get(1);
				colorePosInf=(Color)tempMap.get(2);
				mapSoglieNeg=(TreeMap<Integer, Color>)tempMap.get(3);
				mapSogliePos=(TreeMap<Integer, Color>)tempMap.get(4);
			}catch(Exception e){
				// Nulling the negative map forces the default rebuild below after any failed cast.
				mapSoglieNeg=null;
			}
		}
		// Any missing piece rebuilds both maps and both open-ended colors together, so the shared
		// key set holds again.
		if(coloreNegInf==null || mapSoglieNeg==null || mapSogliePos==null){
			mapSoglieNeg=new TreeMap<Integer, Color>();
			mapSoglieNeg.put(60, Color.black);
			mapSoglieNeg.put(180, Color.black);
			mapSoglieNeg.put(300, Color.black);
			mapSoglieNeg.put(600, Color.black);
			mapSoglieNeg.put(900, Color.black);
mapSogliePos=new TreeMap<Integer, Color>();
mapSogliePos.put(60, Color.black);
mapSogliePos.put(180, Color.black);
mapSogliePos.put(300, Color.black);
mapSogliePos.put(600, Color.black);
mapSogliePos.put(900, Color.black);
			impostaColoriVerdeRossoDefault();
		}
	}
	/**
	 * Builds one signed map whose negative entries are shifted one step toward zero. With keys 60
	 * and 180: -180 gets coloreNegInf, -60 gets neg(180), 0 gets neg(60), then +60 and +180 keep
	 * their own colors, and Integer.MAX_VALUE gets colorePosInf.
	 */
	TreeMap<Integer, Color> getSoglie(){
		TreeMap<Integer, Color> ris=new TreeMap<Integer, Color>();
		Color oldc=coloreNegInf;
		LinkedList<Integer> sogliaNegList=new LinkedList(mapSoglieNeg.descendingKeySet());
		for(int soglia : sogliaNegList){
			ris.put(-soglia, oldc);
			oldc=mapSoglieNeg.get(soglia);
		}
		ris.put(0, oldc);
		ris.putAll(mapSogliePos);
		ris.put(Integer.MAX_VALUE, colorePosInf);
		return ris;
	}
	@Override
	public int getRowCount() {
		// Counts one row per key, plus the "inf" row, plus the blank row; the count relies on both
		// maps having the same keys.
		return mapSoglieNeg.size()+2;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The row right after the last key shows the two open-ended colors.
		if(rowIndex==mapSoglieNeg.size()){
			if(columnIndex==0){
				return "inf";
			}
			if(columnIndex==1){
				return coloreNegInf;
			}
			if(columnIndex==2){
				return colorePosInf;
			}
		}
		if(rowIndex>=mapSoglieNeg.size()){
			return "";
		}
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglieNeg.keySet());
		Integer soglia=sogliaList.get(rowIndex);
		if(columnIndex==0){
			return soglia;
		}
		if(columnIndex==1){
			return mapSoglieNeg.get(soglia);
		}
if(columnIndex==2){
	// Looks up the positive color by the negative map's key, which relies on the shared key set.
	return mapSogliePos.get(soglia);
}
		return "error";
	}

	/**
	 * The neg flag picks which side's color changes; the "inf" row sets the open-ended color
	 * instead of a map entry.
	 */
	void setColor(int rowIndex, boolean neg, Color color) {
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglieNeg.keySet());
		if(rowIndex<mapSoglieNeg.size()){
			Integer key=sogliaList.get(rowIndex);
			if(neg){
				mapSoglieNeg.put(key, color);
			}else{
				mapSogliePos.put(key, color);
			}
		}else if(rowIndex==mapSoglieNeg.size()){
			if(neg){
				coloreNegInf=color;
			}else{
				colorePosInf=color;
			}
		}else{
			// From the blank row, a new key last+1 is added to both maps with the same color.
			mapSoglieNeg.put(sogliaList.getLast()+1, color);
mapSogliePos.put(sogliaList.getLast()+1, color);
			fireTableDataChanged();
		}
	}

	void impostaColoriBluDefault() {
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglieNeg.keySet());
		int i=0;
		for(Integer soglia : sogliaList){
			// The +1 sits inside the parentheses: with 5 keys, i=0 gives green 249 and i=4 gives
			// 250-161=89. The open-ended colors below sit at 49.
			mapSoglieNeg.put(soglia, new Color(0, 250-(200*i/sogliaList.size()+1), 255));
			mapSogliePos.put(soglia, new Color(0, 250-(200*i/sogliaList.size()+1), 255));
			i++;
		}
		coloreNegInf=new Color(0, 49, 255);
		colorePosInf=new Color(0, 49, 255);
		fireTableDataChanged();
	}
	void impostaColoriVerdeRossoDefault() {
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglieNeg.keySet());
		int i=0;
		for(Integer soglia : sogliaList){
			// Indices 0 to 5 get fixed shades that darken step by step, greens on the negative
			// side and yellow to red on the positive side; from the seventh key on, both sides are
			// black.
			switch(i){
			case(0): 
				mapSogliePos.put(soglia, new Color(255, 251, 185));
				mapSoglieNeg.put(soglia, new Color(204, 232, 181));
				break;
				case(1):
					mapSogliePos.put(soglia, new Color(255, 247, 107));
					mapSoglieNeg.put(soglia, new Color(150, 211, 95));
					break;
					case(2):
						mapSogliePos.put(soglia, new Color(245, 236, 0));
						mapSoglieNeg.put(soglia, new Color(102, 156, 53));
						break;
						case(3):
							mapSogliePos.put(soglia, new Color(255, 106, 0));
							mapSoglieNeg.put(soglia, new Color(79, 122, 40));
							break;
							case(4):
								mapSogliePos.put(soglia, new Color(227, 36, 0));
								mapSoglieNeg.put(soglia, new Color(56, 87, 26));
								break;
								case(5):
									mapSogliePos.put(soglia, new Color(181, 26, 0));
									mapSoglieNeg.put(soglia, new Color(38, 62, 15));
									break;
									default://da qui in poi scure
										mapSogliePos.put(soglia, Color.black);
										mapSoglieNeg.put(soglia, Color.black);
										break;
			}
			i++;
		}
		colorePosInf=new Color(153, 0, 0);
		coloreNegInf=new Color(0, 0, 0);
		fireTableDataChanged();
	}



	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex){
		case(0):
			return testi.getString("StatisticheCorridoio.I");
		case(1):
			return testi.getString("StatisticheCorridoio.coloreNeg");
		case(2):
			return testi.getString("StatisticheCorridoio.colorePos");
		default:
			return "error";
		}
	}
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the threshold column can be edited, and not on the "inf" row, whose label is fixed.
		if(columnIndex>0){
			return false;
		}
		if(columnIndex==0 && rowIndex==mapSoglieNeg.size()){
			return false;
		}
		return true;//tutte le altre sono true
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(aValue==null){
			return;
		}
		LinkedList<Integer> sogliaList=new LinkedList(mapSoglieNeg.keySet());
		if(columnIndex==0){
			String valString=aValue.toString();
			// Clearing a key removes it from both maps, which keeps their key sets equal.
			if(valString.isEmpty()){
				if(rowIndex<sogliaList.size()){
					Integer key=sogliaList.get(rowIndex);
					mapSoglieNeg.remove(key);
mapSogliePos.remove(key);
				}
			}else{
				// Any integer is accepted here; text that is not a number makes parseInt throw.
				Integer valInt=Integer.parseInt(valString);
				if(rowIndex<sogliaList.size()){
					Integer key=sogliaList.get(rowIndex);
					// Each side keeps its own color under the new key; an existing key equal to
					// valInt is overwritten on both sides.
					Color col=mapSoglieNeg.remove(key);
					mapSoglieNeg.put(valInt, col);
					col=mapSogliePos.remove(key);
					mapSogliePos.put(valInt, col);
				}else{
					mapSoglieNeg.put(valInt, Color.black);
					mapSogliePos.put(valInt, Color.black);
				}
			}
		}
		if(columnIndex==1){
			System.out.println("asd");
		}
if(columnIndex==2){
	System.out.println("asd");
}
		fireTableDataChanged();
	} 

	void salva() {
		try{
			// The new map is put before it is filled; because put keeps the reference, the entries
			// added next are saved too.
			Map<Integer, Object> tempMap=new HashMap<Integer, Object>();
			valoriSalvati.put("PuntualitaTableModel", tempMap);
			tempMap.put(1, coloreNegInf);
			tempMap.put(2, colorePosInf);
			tempMap.put(3, mapSoglieNeg);
			tempMap.put(4, mapSogliePos);
		}catch(Exception e){}
	}

}
