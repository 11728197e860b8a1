/*
 * Swing table model that lists analysis scenarios with a name, an enabled flag, a date range,
 * details and a sixth editable column that holds no value. Only the enabled checkbox writes back,
 * and only to scenarios that extend BaseAnalisiRitardiScenario. No change events are fired here.
 */
package com.cymelia.circolato.qualita;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class ScenarioTableModel extends AbstractTableModel
{
	private final ResourceBundle rb;
	private final List<AnalisiRitardiScenario> scenarios;
	
	public ScenarioTableModel(ResourceBundle rb)
	{
		this.rb = rb;
		scenarios = new ArrayList<>();
	}

	public ScenarioTableModel(ResourceBundle rb, List<AnalisiRitardiScenario> scenarios)
	{
		this.rb = rb;
		// The list is used directly, not copied, so the caller's later changes appear in the rows
		// the table reads next.
		this.scenarios = scenarios;
	}
	
	@Override
	public int getRowCount()
	{
		return scenarios.size();
	}

	@Override
	public int getColumnCount()
	{
		return 6;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		assert rowIndex >= 0 && rowIndex < scenarios.size();
		AnalisiRitardiScenario scenario = scenarios.get(rowIndex);
		assert scenario != null;
		
		switch (columnIndex)
		{
		case 0:
			return scenario.getName();
		case 1:
			return scenario.isEnabled();
		case 2:
			return scenario.getFromDate();
		case 3:
			return scenario.getToDate();
		case 4:
			return scenario.getDetails();
		case 5:
			// Column 5 has no data, and null with an Object column class leaves its display
			// entirely to the renderer set on the table.
			return null;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return String.class;
		case 1:
			return Boolean.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Object.class;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Edits to any other column are dropped, the editable column 5 included; the asserts below
		// run only when assertions are enabled.
		if (columnIndex != 1) return;
		assert rowIndex >= 0 && rowIndex < scenarios.size();
		assert aValue instanceof Boolean;
		
		AnalisiRitardiScenario scenario = scenarios.get(rowIndex);
		// Scenarios of any other type ignore the checkbox, so the cell shows the old value again
		// on its next read.
		if (scenario instanceof BaseAnalisiRitardiScenario) ((BaseAnalisiRitardiScenario)scenario).setEnabled((Boolean) aValue);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Column 5 is editable so that clicks on it reach its cell editor, even though no value is
		// stored.
		return columnIndex == 1 || columnIndex == 5;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
		case 0:
			return rb.getString("ScenarioTableModel.nameColumn");
		case 1:
			return rb.getString("ScenarioTableModel.enabledColumn");
		case 2:
			return rb.getString("ScenarioTableModel.fromColumn");
		case 3:
			return rb.getString("ScenarioTableModel.toColumn");
		case 4:
			return rb.getString("ScenarioTableModel.detailsColumn");
		case 5:
			return "";
		default:
			throw new IllegalArgumentException();
		}
	}
	
}
