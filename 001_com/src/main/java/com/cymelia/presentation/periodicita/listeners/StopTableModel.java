/*
 * Swing table model listing a train's route passages, minus through passes, in four columns:
 * position, station description, passage type and trainset. The constructor takes a filtered copy
 * of the route once. The station and trainset columns are looked up through the timetable
 * interface on each cell request. Headers and passage-type labels come from the resource bundle's
 * Srt keys.
 */
package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class StopTableModel extends AbstractTableModel {
	private InterfacciaOrario io;
	private ResourceBundle testi;
	private IDatiTipoCodice tipoCodice;
	private TrenoRiferimento idTreno;
	private List<DatiPercorsoLocalita> dplList;
	
	public StopTableModel(InterfacciaOrario io, ResourceBundle testi, IDatiTipoCodice tipoCodice, TrenoRiferimento idTreno) {
		this.io = io;
		this.testi = testi;
		this.tipoCodice = tipoCodice;
		this.idTreno = idTreno;
		this.dplList = new ArrayList<DatiPercorsoLocalita>();
		
		// A null train leaves the list empty, giving a table with zero rows.
		if (idTreno != null) {
			int i = 1;
			for (DatiPercorsoLocalita dpl : io.getTreni().getPercorsoTreno(idTreno)) {
				// Dropping passes means row indices no longer match route positions, so
				// getPositionAt must be used to map back.
				if (!dpl.tipoPassaggio.isTransito())
					dplList.add(dpl);
					
				i++;
			}
		}
	}

	@Override
	public int getRowCount() {
		return dplList.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		DatiPercorsoLocalita dpl = dplList.get(rowIndex);
		
		switch(columnIndex) {
		case 0:
			return dpl.passaggio;
			
		case 1:
			return io.getRete().getDescrizioneLocalita(dpl.idLocalita, tipoCodice.getID());
			
		case 2:
			// Each passage type maps to its localized label; a type with no case gives an empty
			// string.
			switch(dpl.tipoPassaggio) {
			case PARTENZA:
				return testi.getString("Srt.Departure");
				
			case ARRIVO:
				return testi.getString("Srt.Arrival");
				
			case FERMATA:
				return testi.getString("Srt.Stop");
				
			case FERMATA_DISCESA:
				return testi.getString("Srt.SetDownStop");
				
			case FERMATA_SALITA:
				return testi.getString("Srt.PickUpStop");
				
			case FERMATA_SENZA_ORARIO:
				return testi.getString("Srt.RequestStop");
				
			case FERMATA_SERVIZIO:
				return testi.getString("Srt.ServiceStop");
				
			case TRANSITO:
				return testi.getString("Srt.Pass");
			}
			
			return "";
			
		case 3:
			// Asks for the composition at this row's passage and describes it using the chosen
			// code type.
			return io.getTreni().getComposizioneTreno(idTreno, dpl.passaggio).getComposizione()
					.getDescrizione(tipoCodice);
		}
		
		return "";
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
		case 0:
			return testi.getString("Srt.Position");
			
		case 1:
			return testi.getString("Srt.Station");
			
		case 2:
			return testi.getString("Srt.PassType");
			
		case 3:
			return testi.getString("Srt.Trainset");
		}
		
		return "";
	}
	
	
	/**
	 * Returns the row's stored passage number, for example 5 for the third row when passages 2 and
	 * 4 were passes.
	 */
	int getPositionAt(int rowIndex) {
		return dplList.get(rowIndex).passaggio;
	}
}
