/*
 * Delete-button listener for the scenario table: it removes the clicked scenario, refreshes the
 * scenario model, then runs the same train-lists refresh that AnalisiRitardiClosure35 triggers.
 */
package com.cymelia.circolato.qualita;

class AnalisiRitardiClosure37 implements TableButton.TableButtonListener {
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure37(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void tableButtonClicked(int row, int column) {
		analisiRitardi.configuration.removeScenarioAt(row);
		analisiRitardi.scenarioTableModel.fireTableDataChanged();
		analisiRitardi.onTrainListsTableStructureChanged();
		// The editing row is cleared last so it doesn't refer to the deleted row.
		analisiRitardi.jTableScenarios.setEditingRow(-1);
	}
	
}
