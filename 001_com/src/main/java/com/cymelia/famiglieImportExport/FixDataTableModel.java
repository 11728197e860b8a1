/*
 * Two-column table model that pairs each value found with an editable replacement. mapFixes holds
 * the replacement for each value, and orderedKeys holds the same keys sorted, which fixes the row
 * order. updateData keeps the two in step, and getMapFixes hands the edits to the caller.
 */
package com.cymelia.famiglieImportExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class FixDataTableModel extends AbstractTableModel {

	private ResourceBundle testi;

	private Map<String, String> mapFixes = new HashMap<>();

	private List<String> orderedKeys = new ArrayList<>();

	FixDataTableModel(ResourceBundle testi) {
		this.testi = testi;
	}
	
	void updateData(Set<String> set, String defaultValue) {
		// Keeps the edits for values still present and adds new values with defaultValue. For
		// example, map {A=x, B=y}, set {B, C} and default "-" give {B=y, C=-} with rows B, C.
		mapFixes.keySet().retainAll(set);
		for (String value : set) {
			if (!mapFixes.containsKey(value)) {
				mapFixes.put(value, defaultValue);
			}
		}
		orderedKeys.clear();
		orderedKeys.addAll(set);
		Collections.sort(orderedKeys);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		// Equal to the size of orderedKeys, because after updateData the map's keys are exactly
		// the given set.
		return mapFixes.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return orderedKeys.get(rowIndex);
			
		case 1:
			return mapFixes.get(orderedKeys.get(rowIndex));

		default:
			break;
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 1);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		mapFixes.put(orderedKeys.get(rowIndex), (String) aValue);
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return testi.getString("FixDataTableModel.valueFound");

		case 1:
			return testi.getString("FixDataTableModel.fixValue");

		default:
			break;
		}
		return "";
	}

	/**
	 * Returns the live map itself, so the caller also sees edits made later.
	 */
	Map<String, String> getMapFixes() {
		return mapFixes;
	}


}
