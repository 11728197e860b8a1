/*
 * Table model over the tracks of the station open in the layout panel. Refreshing copies and sorts
 * the panel's current track set. The getters show name, length and axis position, and edits write
 * straight into the track objects and then tell the panel. The hidden fourth column returns the
 * track object itself.
 */
package com.cymelia.layoutStazione;

import com.cymelia.strutture.DatiBinario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Tracks of the station shown: name, length and position of the station axis, editable; the last
 * column holds the track itself and is not shown.
 */
class DatiBinarioTableModel extends AbstractTableModel {

	private final LayoutStazione layoutStazione;
	List<DatiBinario> listaDatiBinario = new ArrayList<>();

	DatiBinarioTableModel(LayoutStazione layoutStazione) {
		this.layoutStazione = layoutStazione;
	}

	void aggiorna() {
		// A sorted copy, in the tracks' natural order, rebuilt on every refresh; row indexes point
		// into it.
		listaDatiBinario = new ArrayList<>(layoutStazione.layoutStazionePanel.setDatiBinarioStazioneCorrente);
		Collections.sort(listaDatiBinario);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return listaDatiBinario.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int colonna) {
		return layoutStazione.testi.getString(new String[] {"LayoutStazione.nomeBinario", "LayoutStazione.lunghezza", "LayoutStazione.posizioneAsse", "LayoutStazione.binario"}[colonna]);
	}

	@Override
	public Class<?> getColumnClass(int colonna) {
		return colonna == 0 ? String.class : colonna == 3 ? Object.class : Integer.class;
	}

	@Override
	public boolean isCellEditable(int riga, int colonna) {
		// Only the three visible columns are editable, and only while the scenario is editable.
		return colonna < 3 && layoutStazione.trenoBase.scenario.editabile;
	}

	@Override
	public Object getValueAt(int riga, int colonna) {
		DatiBinario binario = listaDatiBinario.get(riga);
		switch (colonna) {
		case 0:
			return binario.getDescrizione(layoutStazione.layoutStazionePanel.tipoCodice);
		case 1:
			return binario.lunghezza;
		case 2:
			return binario.posizioneAsseStazione;
		default:
			return binario;
		}
	}

	@Override
	public void setValueAt(Object valore, int riga, int colonna) {
		DatiBinario binario = listaDatiBinario.get(riga);
		switch (colonna) {
		case 0:
			// The name is stored under the id of the code type the panel is showing, leaving names
			// for other code types unchanged.
			binario.mappaDescrizioniBinario.put(layoutStazione.layoutStazionePanel.tipoCodice.getID(), (String) valore);
			break;
		case 1:
			// These casts rely on getColumnClass reporting Integer for columns 1 and 2.
			binario.lunghezza = (Integer) valore;
			break;
		case 2:
			binario.posizioneAsseStazione = (Integer) valore;
			break;
		default:
			return;
		}
		layoutStazione.layoutStazionePanel.notificaBinarioModificato(binario);
		layoutStazione.layoutStazionePanel.aggiorna();
	}
}
