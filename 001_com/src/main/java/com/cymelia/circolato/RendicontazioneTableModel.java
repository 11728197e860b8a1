/*
 * Two-column read-only model that has two modes, chosen by which package-visible fields are set
 * from outside. When mapNumeri is set, each row is a track from listaDatiBinari, showing its
 * description for idTipoCodice and its count looked up by idBinario. Otherwise, when
 * mapPercentualiTrenoPerTreno is set, each row is a train number from numeroTreni with its
 * percentage. datiBinari must be non-null in both modes, or the table is empty.
 */
package com.cymelia.circolato;

import com.cymelia.strutture.DatiBinario;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class RendicontazioneTableModel extends AbstractTableModel{
private int idTipoCodice;
private DecimalFormat decimalFormat;

private ResourceBundle testi;
	LinkedList<DatiBinario> listaDatiBinari;
	Map<Integer, Integer> mapNumeri;
	Map<Integer, DatiBinario> datiBinari;
	Map<String, Double> mapPercentualiTrenoPerTreno;
LinkedList<String> numeroTreni;

	RendicontazioneTableModel(int idTipoCodice, ResourceBundle testi){
		this.idTipoCodice=idTipoCodice;
		this.testi=testi;
		this.decimalFormat=new DecimalFormat("0.00");
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		if(datiBinari==null){
			return 0;
		}
		if(mapNumeri!=null){
		// The count comes from datiBinari while cells are read from listaDatiBinari by index, so
		// the two must have the same length.
		return datiBinari.size();
		}
		if(mapPercentualiTrenoPerTreno!=null){
			
			return mapPercentualiTrenoPerTreno.size();
		}
		return 0;
	}
	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		if(datiBinari==null){
			return "error";
		}
		if(mapNumeri!=null){
			DatiBinario dB=listaDatiBinari.get(rowIndex);
			if(colIndex==0){
				return dB.mappaDescrizioniBinario.get(idTipoCodice);
			}else if(colIndex==1){
				Integer count= mapNumeri.get(dB.idBinario);
				if(count==null){
					// A track with no entry shows the string "0".
					return "0";
				}else{
					return count;
				}
			}
		}
		if(mapPercentualiTrenoPerTreno!=null){
			String nTreno=numeroTreni.get(rowIndex);
					if(colIndex==0){
						return nTreno;
					}else if(colIndex==1){
						// The "0.00" pattern always gives two decimals, so 87.5 becomes "87.50%";
						// the decimal separator follows the default locale.
						return decimalFormat.format(mapPercentualiTrenoPerTreno.get(nTreno).doubleValue()) +"%";
					}
		}
		return "error";
	}


	@Override
	public String getColumnName(int column) {
		// Headers follow the same mode choice as the rows: track and count, or train and
		// percentage.
		if (mapNumeri != null) {
			switch (column) {

				case 0:
					return testi.getString("AnalisiPiazzamentiFrame.binario");
				case 1:
					return testi.getString("AnalisiPiazzamentiFrame.numeroPiazzamenti");
				default:
					return "error";
			}
		}
			switch (column) {
				case 0:
					return testi.getString("AnalisiPiazzamentiFrame.treno");
				case 1:
					return testi.getString("AnalisiPiazzamentiFrame.percentualePiazzamentiCorretti");
				default:
					return "error";
			}
	}

}
