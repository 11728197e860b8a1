/*
 * Table model with one row per vehicle id in DatiRostering.rotabiliUtilizzati. Each row summarises
 * that vehicle's runs: first departure, last arrival, the train and invio figures from
 * DatiRenderingRotabile, and the time left over in the cycle. Rows stay empty until setDati
 * supplies the data and the data reports its time as initialized.
 */
package com.cymelia.rostering;

import com.cymelia.editing.TrainCompositionStore;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.format.HourMinuteFormat;
import com.cymelia.format.TimeFormat;

import java.util.Collections;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class RosteringVehiclesTableModel extends AbstractTableModel {

	private DatiRostering dr;
	private TrainCompositionStore vehicleData;
	private ResourceBundle testi;
	private IDatiTipoCodice tipoCodice;
	private TimeFormat oraParser = new HourMinuteFormat();

	RosteringVehiclesTableModel(ResourceBundle testi, IDatiTipoCodice tipoCodice) {
		this.testi = testi;
		this.tipoCodice = tipoCodice;
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public int getRowCount() {
		if (dr == null || !dr.isTimeInitialized() || dr.rotabiliUtilizzati == null)
			return 0;
		return dr.rotabiliUtilizzati.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (dr == null || !dr.isTimeInitialized() || vehicleData == null)
			return null;
		// The runs come from mapRiferimentiTreno and the totals from mapDatiRenderingRotabile,
		// both keyed by the id shown in column 0.
		String idRotabile = dr.rotabiliUtilizzati.get(row);
		if (column == 0)
			return idRotabile;
		DatiRenderingRotabile drr = dr.mapDatiRenderingRotabile.get(idRotabile);
		LinkedList<RiferimentoTreno> rts = dr.mapRiferimentiTreno.get(idRotabile);
		if (rts == null || rts.isEmpty())
			return (column == 5 || column == 7) ? null : "?";
		// Sorts the shared list in place on every call, by departure and then arrival, so first
		// and last are the earliest and latest runs.
		Collections.sort(rts);
		switch (column) {
		case 1:
			return rts.getFirst().stazionePartenza;
		case 2:
			// Stored times are shifted by dr.ora hours before formatting: with ora 4, 3600 is
			// formatted as 18000 seconds.
			return oraParser.format(rts.getFirst().oraPartenza + dr.ora * 3600);
		case 3:
			return rts.getLast().stazioneArrivo;
		case 4:
			return oraParser.format(rts.getLast().oraArrivo + dr.ora * 3600);
		case 5:
			return drr.kmPercorsoTreno;
		case 6:
			return oraParser.format(drr.secondiViaggioTreno);
		case 7:
			return drr.kmPercorsoInvio;
		case 8:
			return oraParser.format(drr.secondiViaggioInvio);
		case 9:
			// Adding 86400 before the modulo wraps a cycle past midnight: departure 80000 and
			// arrival 10000 give 16400 seconds. The train and invio seconds are then subtracted to
			// leave the remaining time.
			int durataGiro = (rts.getLast().oraArrivo - rts.getFirst().oraPartenza + 86400)
					% 86400;
			return oraParser.format(durataGiro - drr.secondiViaggioTreno - drr.secondiViaggioInvio);
		default:
			return "ERROR";
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == 5 || column == 7)
			return Double.class;
		return String.class;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return testi.getString("ControlloRostering.rotabile");
		case 1:
			return testi.getString("ControlloRostering.stazionePartenza");
		case 2:
			return testi.getString("ControlloRostering.oraPartenza");
		case 3:
			return testi.getString("ControlloRostering.stazioneArrivo");
		case 4:
			return testi.getString("ControlloRostering.oraArrivo");
		case 5:
			return testi.getString("PanelRostering.kmTreni");
		case 6:
			return testi.getString("PanelRostering.oreTreni");
		case 7:
			return testi.getString("PanelRostering.kmInvii");
		case 8:
			return testi.getString("PanelRostering.oreInvii");
		case 9:
			return testi.getString("PanelRostering.oreGiri");
		default:
			return "ERROR";
		}
	}
	
	void setDati(DatiRostering dr, TrainCompositionStore vehicleData) {
		this.dr = dr;
		this.vehicleData = vehicleData;
		fireTableDataChanged();
	}
}
