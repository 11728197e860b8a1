/*
 * Table model for the platforms of the location shown in the layout editor. aggiorna copies the
 * panel's platform set into a sorted list, and that order gives the rows. Edits made in the table
 * are written to the platform objects, then reported to the panel, which redraws. Column 4 returns
 * the platform itself and is hidden in the view by LayoutStazione.
 */
package com.cymelia.layoutStazione;

import com.cymelia.strutture.DatiMarciapiede;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Platforms of the station shown: position, length, position of the station axis and whether the
 * track above is joined to the platform; the last column holds the platform itself and is not
 * shown.
 */
class DatiMarciapiedeTableModel extends AbstractTableModel {

	private final LayoutStazione layoutStazione;
	/**
	 * Rows in sorted order; aggiorna replaces the list rather than changing it in place, so row
	 * indices are valid only until the next aggiorna.
	 */
	List<DatiMarciapiede> listaDatiMarciapiede = new ArrayList<>();

	DatiMarciapiedeTableModel(LayoutStazione layoutStazione) {
		this.layoutStazione = layoutStazione;
	}

	void aggiorna() {
		// The set is copied and sorted each time because it is a hash set with no stable order;
		// the sort needs DatiMarciapiede to be comparable.
		listaDatiMarciapiede = new ArrayList<>(layoutStazione.layoutStazionePanel.setDatiMarciapiedeStazioneCorrente);
		Collections.sort(listaDatiMarciapiede);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return listaDatiMarciapiede.size();
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int colonna) {
		return layoutStazione.testi.getString(new String[] {"LayoutStazione.posizione", "LayoutStazione.lunghezza", "LayoutStazione.posizioneAsse",
				"LayoutStazione.collegatoSopra", "LayoutStazione.marciapiede"}[colonna]);
	}

	@Override
	public Class<?> getColumnClass(int colonna) {
		// Boolean makes the JTable draw column 3 as a check box; column 4 is Object and columns 0
		// to 2 are Integer.
		return colonna == 3 ? Boolean.class : colonna == 4 ? Object.class : Integer.class;
	}

	@Override
	public boolean isCellEditable(int riga, int colonna) {
		// Position (column 0) is read-only here; columns 1 to 3 can be edited only when the
		// scenario is editable.
		return colonna > 0 && colonna < 4 && layoutStazione.trenoBase.scenario.editabile;
	}

	@Override
	public Object getValueAt(int riga, int colonna) {
		DatiMarciapiede marciapiede = listaDatiMarciapiede.get(riga);
		switch (colonna) {
		case 0:
			return marciapiede.posizione;
		case 1:
			return marciapiede.lunghezza;
		case 2:
			return marciapiede.posizioneAsseStazione;
		case 3:
			return layoutStazione.layoutStazionePanel.isMarciapiedeCollegatoSopra(marciapiede);
		default:
			return marciapiede;
		}
	}

	@Override
	public void setValueAt(Object valore, int riga, int colonna) {
		DatiMarciapiede marciapiede = listaDatiMarciapiede.get(riga);
		switch (colonna) {
		case 1:
			marciapiede.lunghezza = (Integer) valore;
			break;
		case 2:
			marciapiede.posizioneAsseStazione = (Integer) valore;
			break;
		case 3:
			// Joining is handled by the panel, so this case returns before the notify and redraw
			// below.
			layoutStazione.layoutStazionePanel.connettiMarciapiedeSopra(marciapiede, (Boolean) valore);
			return;
		default:
			return;
		}
		// Reached only for length and axis changes: the panel is told the platform changed and
		// then redraws.
		layoutStazione.layoutStazionePanel.notificaMarciapiedeModificato(marciapiede);
		layoutStazione.layoutStazionePanel.aggiorna();
	}
}
