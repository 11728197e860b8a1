/*
 * Table model listener that, for any change event of any type, calls AnalisiRitardi's
 * onTrainListsTableStructureChanged.
 */
package com.cymelia.circolato.qualita;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class AnalisiRitardiClosure35 implements TableModelListener {
	final AnalisiRitardi analisiRitardi;

	AnalisiRitardiClosure35(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void tableChanged(TableModelEvent evt) {
		analisiRitardi.onTrainListsTableStructureChanged();
	}
	
}
