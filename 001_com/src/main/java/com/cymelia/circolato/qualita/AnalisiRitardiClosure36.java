/*
 * Delete-button listener for the other-statistics table: it removes the statistic at the clicked
 * row and tells the model its data changed.
 */
package com.cymelia.circolato.qualita;

class AnalisiRitardiClosure36 implements TableButton.TableButtonListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure36(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void tableButtonClicked(int row, int column) {
		analisiRitardi.configuration.removeStatisticAt(row);
		analisiRitardi.otherStatisticsTableModel.fireTableDataChanged();
		// Resets the editing row so it no longer points at a row index that may now be past the
		// end.
		analisiRitardi.jTableStatisticsOther.setEditingRow(-1);
	}
	
}
