/*
 * Swing table model that shows a list of statistics as rows with a name, an enabled checkbox, a
 * details text and an editable fourth column. Reads go straight to each statistic's getters. Only
 * the enabled checkbox writes back, and only to statistics that extend
 * BaseAnalisiRitardiStatistic. The model fires no change events itself, so code that alters the
 * list must notify the table.
 */
package com.cymelia.circolato.qualita;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class OtherStatisticsTableModel extends AbstractTableModel
{
	private final ResourceBundle rb;
	private final List<AnalisiRitardiStatistic> otherStatistics;
	
	public OtherStatisticsTableModel(ResourceBundle rb)
	{
		this.rb = rb;
		otherStatistics = new ArrayList<>();
	}

	/**
	 * The given list is used as it is, not copied, so the rows follow the caller's later changes
	 * to it.
	 */
	public OtherStatisticsTableModel(ResourceBundle rb, List<AnalisiRitardiStatistic> otherStatistics)
	{
		this.rb = rb;
		this.otherStatistics = otherStatistics;
	}
	
	@Override
	public int getRowCount()
	{
		return otherStatistics.size();
	}

	@Override
	public int getColumnCount()
	{
		return 4;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		assert rowIndex >= 0 && rowIndex < otherStatistics.size();
		AnalisiRitardiStatistic statistic = otherStatistics.get(rowIndex);
		assert statistic != null;
		
		switch (columnIndex)
		{
		case 0:
			return statistic.getDisplayName();
		case 1:
			return statistic.isEnabled();
		case 2:
			return statistic.getDetails();
		case 3:
			// The fourth column always reports true, and its Object column class leaves display to
			// whatever renderer the table sets for that column.
			return true;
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
			return Object.class;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Only the enabled column writes back, and these asserts are checked only with -ea. Column
		// 3 is editable for its remove button, whose value is ignored here.
		if (columnIndex != 1) return;
		assert rowIndex >= 0 && rowIndex < otherStatistics.size();
		assert aValue instanceof Boolean;
		
		AnalisiRitardiStatistic statistic = otherStatistics.get(rowIndex);
		// Statistics of any other type keep their state unchanged, so the checkbox shows the old
		// value again on its next read.
		if (statistic instanceof BaseAnalisiRitardiStatistic) ((BaseAnalisiRitardiStatistic)statistic).setEnabled((Boolean) aValue);

	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Column 3 is editable so that clicks on it reach its cell editor, even though setValueAt
		// discards that value.
		return columnIndex == 1 || columnIndex == 3;
	}
	
	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
		case 0:
			return rb.getString("OtherStatisticsTableModel.typeColumn");
		case 1:
			return rb.getString("OtherStatisticsTableModel.enabledColumn");
		case 2:
			return rb.getString("OtherStatisticsTableModel.detailsColumn");
		case 3:
			return "";
		default:
			throw new IllegalArgumentException();
		}
	}
	
}
