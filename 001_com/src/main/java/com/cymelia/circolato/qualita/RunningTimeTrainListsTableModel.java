/*
 * Swing table model that edits train lists as rows: a name, from and to stations, detailed and
 * enabled flags, then one train-numbers column per scenario. An extra blank row at the end lets a
 * new list be started by typing into it. Clearing a list's name deletes the row, asking for
 * confirmation first when any scenario cell still holds train numbers. The list and scenario
 * collections are shared with the caller, and edits fire a full data-changed event.
 */
package com.cymelia.circolato.qualita;

import com.cymelia.fondamentali.dialogs.Dialogs;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class RunningTimeTrainListsTableModel extends AbstractTableModel implements DeleteRowAdapter.DeleteRowSupport<RunningTimeTrainList>
{

	private final ResourceBundle rb;
	private final List<RunningTimeTrainList> trainLists;
	private final List<AnalisiRitardiScenario> scenarios;

	public RunningTimeTrainListsTableModel(ResourceBundle rb, List<RunningTimeTrainList> trainLists, List<AnalisiRitardiScenario> scenarios)
	{
		this.rb = rb;
		this.trainLists = trainLists;
		this.scenarios = scenarios;
	}

	@Override
	public int getRowCount()
	{
		// The additional virtual row is used to append new train lists
		return trainLists.size() + 1;
	}

	@Override
	public int getColumnCount()
	{
		// Five fixed columns plus one per scenario, so adding or removing a scenario changes the
		// column count.
		return 5 + scenarios.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		assert rowIndex >= 0 && rowIndex <= trainLists.size();
		if (rowIndex == this.trainLists.size())
		{
			// The blank append row shows null in every column.
			return null;
		}

		RunningTimeTrainList trainList = trainLists.get(rowIndex);
		assert trainList != null;
		
		switch (columnIndex)
		{
		case 0:
			return trainList.getName();
		case 1:
			return trainList.getFromStation();
		case 2:
			return trainList.getToStation();
		case 3:
			return trainList.isDetailed();
		case 4:
			return trainList.isEnabled();
		default:
			columnIndex -= 5;
			// Indices past the scenario columns read as empty.
			return columnIndex < scenarios.size() ? trainList.getTrainNumbers(columnIndex) : "";
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		switch (columnIndex)
		{
		case 3:
		case 4:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		assert rowIndex >= 0 && rowIndex <= trainLists.size();
		
		// extend table if necessary
		while (rowIndex >= trainLists.size())
		{
			// Writing into the blank row first appends a new empty list so the edit has a target;
			// with an empty name in column 0, that new list is removed again straight away.
			this.trainLists.add(new RunningTimeTrainList());
			fireTableDataChanged();			
		}
		
		// An empty value in the name column is treated as a request to delete the row rather than
		// as a rename.
		if ((aValue == null || aValue.toString().isEmpty()) && columnIndex == 0)
		{
			// row deletion - check for content
			RunningTimeTrainList trainList = trainLists.get(rowIndex);
			
			for (int scenariosIndex = 0; scenariosIndex < scenarios.size(); scenariosIndex++)
			{
				String trainNos = trainList.getTrainNumbers(scenariosIndex);
				if (trainNos != null && !trainNos.isEmpty())
				{
					// ask for confirmation
					if (Dialogs.askYesNo(null, rb.getString("TrainListsTableModel.deleteConfirmationMsg"), rb.getString("TrainListsTableModel.deleteConfirmationTitle"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT)
					{
						// Any answer other than OK leaves the list unchanged and fires no event.
						return;
					}
					trainLists.remove(rowIndex);
					fireTableDataChanged();
					return;
				}
				
			}
			// delete list that contains only empty cells
			trainLists.remove(rowIndex);
			this.fireTableDataChanged();
			fireTableDataChanged();
			return;
		}
		
		
		RunningTimeTrainList trainList = trainLists.get(rowIndex);
		assert trainList != null;
		switch (columnIndex)
		{
		case 0:
			trainList.setName((String) aValue);
			break;
		case 1:
			trainList.setFromStation((String) aValue);
			break;
		case 2:
			trainList.setToStation((String) aValue);
			break;
		case 3:
			// Checkbox edits arrive as Boolean; string input such as "TRUE" is also accepted,
			// ignoring case, and any other text becomes false.
			if (aValue instanceof Boolean) trainList.setDetailed((boolean) aValue);
			else if (aValue instanceof String) trainList.setDetailed(Boolean.valueOf((String) aValue));
			break;
		case 4:
			if (aValue instanceof Boolean) trainList.setEnabled((boolean) aValue);
			else if (aValue instanceof String) trainList.setEnabled(Boolean.parseBoolean((String) aValue));
			break;
		default:
			columnIndex -= 5;
			// setTrainNumbers normalises the text, so after the refresh the cell shows the
			// comma-joined form.
			if (columnIndex < scenarios.size()) trainList.setTrainNumbers(columnIndex, (String) aValue);
			else throw new IllegalArgumentException();
			break;
		}

		fireTableDataChanged();
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Every cell is editable, the blank row included, which is what lets a new list be created
		// by typing.
		return true;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
		case 0:
			return rb.getString("TrainListsTableModel.nameColumn");
		case 1:
			return rb.getString("TrainListsTableModel.fromStationColumn");
		case 2:
			return rb.getString("TrainListsTableModel.toStationColumn");
		case 3:
			return "Detailed";
		case 4:
			return rb.getString("TrainListsTableModel.enabledColumn");
		default:
			column -= 5;
			if (column < scenarios.size()) 
			{
				return MessageFormat.format(
						rb.getString("TrainsListTableModel.colonnaNomeScenario"),
						scenarios.get(column).getName()
						);
			}
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns null for the blank append row and for any index past the lists.
	 */
	@Override
	public RunningTimeTrainList getRowDataAt(int row)
	{
		if (trainLists.size() > row)
			return trainLists.get(row);
		else
			return null;
	}

	@Override
	public void removeRow(RunningTimeTrainList rowData)
	{
		if(rowData != null)
		{
			// indexOf matches by equals, which RunningTimeTrainList does not override, so this
			// finds the exact instance passed in.
			int rowNumber = trainLists.indexOf(rowData);
			trainLists.remove(rowNumber);
		}
	}
	
}
