/*
 * Table model listing train legs run by vehicles, one RigaTrenoRotabile per row over nine columns.
 * setValori installs and sorts the rows. getValueAt derives each cell on demand from the timetable
 * interface, resolving stop positions through the train's route and looking up station, category
 * and arc data.
 */
package com.cymelia.rostering;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class RosteringCoursesTableModel extends AbstractTableModel {
	private List<RigaTrenoRotabile> rtrList;
    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;
    private InterfacciaOrario io;
    private TimeFormat oraParser = new HourMinuteSecondFormat();
    private DecimalFormat df = new DecimalFormat("###.000");
    
	RosteringCoursesTableModel(ResourceBundle testi, InterfacciaOrario io) {
		this.io = io;
		this.testi = testi;
		rtrList = new ArrayList<RigaTrenoRotabile>();
	}

	/**
	 * Sorts the given list in place, so the caller's list is reordered too, then tells the table
	 * to reload.
	 */
	void setValori(List<RigaTrenoRotabile> rtrList, IDatiTipoCodice tipoCodice) {
		this.rtrList = rtrList;
		this.tipoCodice = tipoCodice;
		Collections.sort(rtrList);
		fireTableDataChanged();
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		// The distance column is declared numeric, matching the Double that getValueAt returns
		// there.
		if (column == 8)
			return Double.class;
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		RigaTrenoRotabile rtr = rtrList.get(row);
		switch (column) {
		case 0: 
			return io.getTreni().getNumeroTreno(rtr.getIdTreno());
		case 1: 
			return rtr.getRotabile().getDescrizione();
		case 2: 
			// Without a code type, columns 2, 3, 4 and 6 stay empty; the time and distance columns
			// do not need one.
			if (tipoCodice == null)
				return null;
			return io.getTreni()
					.getComposizioneTreno(rtr.getIdTreno(), rtr.getPassaggioDa())
					.getComposizione()
					.getDescrizione(tipoCodice);
		case 3: 
			if (tipoCodice == null)
				return null;
			int id = io.getTreni().getCategoriaTreno(rtr.getIdTreno());
			// Linear scan of all categories; if no id matches, the cell is empty.
			for (IDatiCategoriaTreno ct : io.getClassificazioni().getCategorieTreno().getElenco()) {
				if (ct.getID() == id)
					return ct.getDescrizione(tipoCodice);
			}
			return null;
		case 4: 
			if (tipoCodice == null)
				return null;
			// Stop positions are 1-based, hence the minus 1 on the route index.
			id = io.getTreni().getPercorso(rtr.getIdTreno()).get(rtr.getPassaggioDa() - 1).idLocalita;
			return io.getRete().getLocalita().get(id).getDescrizione(tipoCodice);
		case 5: 
			// Modulo 86400 folds times past midnight back into one day, so 90000 seconds shows as
			// 3600.
			return oraParser.format(
					io.getTreni().getPercorso(rtr.getIdTreno()).get(rtr.getPassaggioDa() - 1).oraPartenza % 86400);
		case 6: 
			if (tipoCodice == null)
				return null;
			id = io.getTreni().getPercorso(rtr.getIdTreno()).get(rtr.getPassaggioA() - 1).idLocalita;
			return io.getRete().getLocalita().get(id).getDescrizione(tipoCodice);
		case 7: 
			return oraParser.format(
					io.getTreni().getPercorso(rtr.getIdTreno()).get(rtr.getPassaggioA() - 1).oraArrivo
							% 86400);
		case 8: 
			double ret = 0.0, d;
			// Sums the arc leaving each stop from passaggioDa up to the one before passaggioA,
			// dividing each length by 1000. If passaggioA is not above passaggioDa, the sum is 0.
			for (int i = rtr.getPassaggioDa(); i < rtr.getPassaggioA(); i++) {
				id = io.getTreni().getPercorso(rtr.getIdTreno()).get(i-1).datiPercorsoArco.idArco;
				d = (double) io.getRete().getArchi().get(id).lunghezza;
				ret += d / 1000.0;
			}
			// Rounds to three decimals: 12.3456 becomes 12346 / 1000.0 = 12.346.
			return Math.round(1000*ret)/1000.0;
		default:
			return "error";
		}
	}

	@Override
	public int getRowCount() {
		return rtrList.size();
	}

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int column) {
		switch (column){
    	case 0: return testi.getString("ControlloRostering.numeroTreno");
    	case 1: return testi.getString("ControlloRostering.rotabile");
    	case 2: return testi.getString("ControlloRostering.composizione");
    	case 3: return testi.getString("ControlloRostering.classifica");
    	case 4: return testi.getString("ControlloRostering.stazionePartenza");
    	case 5: return testi.getString("ControlloRostering.oraPartenza");
    	case 6: return testi.getString("ControlloRostering.stazioneArrivo");
    	case 7: return testi.getString("ControlloRostering.oraArrivo");
    	case 8: return testi.getString("ControlloRostering.km");
    	default: return "?";
    	}
	}
	
	
	/**
	 * Returns null for any row outside the list, such as -1.
	 */
	TrenoRiferimento getIDTrenoAtRow(int row) {
		if (row < 0 || row >= rtrList.size())
			return null;
		return rtrList.get(row).getIdTreno();
	}

}
