package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.CellValueComparator;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * Table layout in internal coordinates: row 0 holds the select boxes, rows 1..n are train bundles.
 * Column 0 is the row select box, 1 is the folder, 2 is the name, then each descriptor takes an
 * odd column for its distribution name and the next even column for its select box. When
 * selectAllRow or selectAllColumn is false, that row or column is hidden and view indexes are
 * shifted by one to reach internal ones.
 */
public class AssignDistributionsTableModel extends AbstractTableModel {

	private List<DatiTrainBundle>																	listTrainBundles;
	private List<ColumnDescriptor>																	listDescrittoriColonne;
	private final LinkedHashMap<DatiTrainBundle, Map<ColumnDescriptor, Distribution>>				assignedDistributionsMap;
	private final Map<DatiTrainBundle, Map<ColumnDescriptor, Boolean>>								selectedCellsMap;	// used to keep tracks of selected cells
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> 											plannedOperationsCellsMap;
	private final Map<DatiTrainBundle, Boolean>														rowSelectionMap;	// used to keep tracks of selected rows
	private final Map<ColumnDescriptor, Boolean>													colSelectionMap;	// used to keep tracks of selected columns
	private Boolean																					selectAll;			// used to keep tracks of select-all button
	private IDatiTipoCodice																			tipoCodice;
	private final ResourceBundle 																	testi;
	private TableColumnModel 																		columnModel;
	private final boolean																			selectAllRow;
	private final boolean																			selectAllColumn;

	public AssignDistributionsTableModel(InterfacciaOrario timetable, List<DatiTrainBundle> listTrainBundles, List<ColumnDescriptor> listDescrittoriColonne, Map<DatiTrainBundle, Set<ColumnDescriptor>> plannedOperationsCellsMap, ResourceBundle testi, IDatiTipoCodice tipoCodice, boolean selectAllRow, boolean selectAllColumn) {
		
		this.listTrainBundles = listTrainBundles;
		// The caller's list is sorted in place, so row order follows the bundles' natural order.
		Collections.sort(this.listTrainBundles);
		this.testi = testi;
		this.listDescrittoriColonne = listDescrittoriColonne;
		this.tipoCodice = tipoCodice;
		assignedDistributionsMap = new LinkedHashMap<>();
		selectedCellsMap = new HashMap<>();
		this.plannedOperationsCellsMap = plannedOperationsCellsMap;
		rowSelectionMap = new HashMap<>();
		colSelectionMap = new HashMap<>();
		selectAll = false;
		columnModel = null;
		this.selectAllRow = selectAllRow;
		this.selectAllColumn = selectAllColumn;

		// Fills every map with an entry for each bundle and descriptor, so later lookups find null
		// or false instead of missing keys.
		updateMaps();
	}

	/** This method is used to compute the assignments of a given distribution of trains in the column, from the AssignDistributionsTable<br>
	 *  The distribution is not forcibly assigned to the coloumn
	 * 
	 * @param distribution	the distribution to check
	 * @param columns		the columns were the target values are found
	 * @param forceStopCfg	force stop configuration
	 * @return a list with the distribution's assignements
	 */
	List<Assignment> getDistributionAssignments(Distribution distribution, List<ColumnDescriptor> columns, Boolean forceStopCfg) {

		// Returns an empty list when columns is null; distributions are matched by name, not by
		// identity.
		List<Assignment> assignments = new LinkedList<>();

		if (columns == null) {
			return assignments;
		}

		// Scan the cells
		for (DatiTrainBundle trainBundle : assignedDistributionsMap.keySet()) {
			for (ColumnDescriptor columnDescr : assignedDistributionsMap.get(trainBundle).keySet()) {
				if (columnDescr != null) {
					if (columns.contains(columnDescr)) {
						if (assignedDistributionsMap.get(trainBundle).get(columnDescr) != null && distribution.getName().equals(assignedDistributionsMap.get(trainBundle).get(columnDescr).getName())) {
							assignments.add(new Assignment(columnDescr, trainBundle.getBundleId(), forceStopCfg));
						}
					}
				}
			}
		}

		return assignments;
	}

	/** Copy the selected elements from the other model into this one
	 * 
	 * @param other
	 */
	public void copySelections(AssignDistributionsTableModel other){
		// Only Boolean columns, the selection boxes, are copied; both models must share the same
		// layout for indexes to line up.
		for (int column = 0; column < other.getColumnCount(); column++)
			if (other.getColumnClass(column) != null && other.getColumnClass(column).equals(Boolean.class))
				for (int row = 0; row < other.getRowCount(); row++)
					setValueAt(other.getValueAt(row, column), row, column);
		fireTableDataChanged();
	}

	/** Assign the selected cell with the distribution given
	 * 
	 * @param distribution
	 */
	public void assignDistribution(Distribution distribution)
	{
		// Assigns to every cell whose select box is checked, then clears all selections so the
		// next assignment starts empty.
		for (DatiTrainBundle trainBundle: selectedCellsMap.keySet())
			for (ColumnDescriptor columnDescr: selectedCellsMap.get(trainBundle).keySet())
				if (assignedDistributionsMap.containsKey(trainBundle) && selectedCellsMap.get(trainBundle).get(columnDescr))
					assignedDistributionsMap.get(trainBundle).put(columnDescr, distribution);

		for (int i = 0; i < getRowCount(); i++)
			for (int j = 0; j < getColumnCount(); j++)
				setValueAt(false, i, j); // Unselect all

		fireTableDataChanged();
	}

	/** Method that updates the maps used in the program
	 * 
	 */
	private void updateMaps()
	{
		// Add missing rows and columns
		for (DatiTrainBundle trainBundle: listTrainBundles)
		{
			if (!assignedDistributionsMap.containsKey(trainBundle))
				assignedDistributionsMap.put(trainBundle, new HashMap<ColumnDescriptor, Distribution>());

			if (!selectedCellsMap.containsKey(trainBundle))
				selectedCellsMap.put(trainBundle, new HashMap<ColumnDescriptor, Boolean>());

			for (ColumnDescriptor columnDescr: listDescrittoriColonne)
			{
				if (!assignedDistributionsMap.get(trainBundle).containsKey(columnDescr))
					assignedDistributionsMap.get(trainBundle).put(columnDescr, null);
				if (!selectedCellsMap.get(trainBundle).containsKey(columnDescr))
					selectedCellsMap.get(trainBundle).put(columnDescr, false);
			}
		}

		// Existing selection states are kept; only new bundles and descriptors start unselected.
		for (DatiTrainBundle trainBundle: listTrainBundles)
			if (!rowSelectionMap.containsKey(trainBundle))
				rowSelectionMap.put(trainBundle, false);
		for (ColumnDescriptor columnDescr: listDescrittoriColonne)
			if (!colSelectionMap.containsKey(columnDescr))
				colSelectionMap.put(columnDescr, false);
	}

	/** Cambia il tipo di codice dei treni
	 * 
	 * @param tipoCodice
	 */
	public void updateTipoCodice(IDatiTipoCodice tipoCodice){
		if (this.tipoCodice != tipoCodice){
			this.tipoCodice = tipoCodice;
			for (int i = 0; i < listTrainBundles.size(); i++)
				fireTableCellUpdated(i + 1, 1);
		}
	}

	/* (non Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return listTrainBundles.size() + (selectAllRow ? 1 : 0);
	}

	/* (non Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// Two columns per descriptor plus the three leading ones, minus the hidden select column:
		// for 3 descriptors with selectAllColumn, 2*(3+1)+1 = 9.
		return 2 * (listDescrittoriColonne.size() + 1) + (selectAllColumn ? 1 : 0);
	}

	/* (non Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {

		// Shift view indexes to internal ones when the select row or column is hidden.
		if (!selectAllRow)
			row++;
		if (!selectAllColumn)
			column++;
		
		// First columns
		if (column <= 2) {
			if (row == 0) {
				if (column == 0) {
					return selectAll;
				}
				return null;
			}

			if (listTrainBundles.size()<=row-1)
				return null;

			DatiTrainBundle trainBudle = listTrainBundles.get(row-1);
			if(trainBudle==null)
				return null;
			
			if (column == 0) {
				if (!rowSelectionMap.containsKey(trainBudle))
					return null;
				else
					return rowSelectionMap.get(trainBudle);
			} else if (column == 1){
				return "<html><font color=#" + getColorHexRGB(trainBudle.colore) + ">" + trainBudle.folder + "</font></html>";
			} else
				return "<html><font color=#" + getColorHexRGB(trainBudle.colore) + ">" + trainBudle.nome + "</font></html>";

		}

		// Maps an internal column to its descriptor: columns 3 and 4 go to index 0, 5 and 6 to
		// index 1.
		int index = (column-3)/2;

		if (listDescrittoriColonne.size()<=index)
			return null;

		ColumnDescriptor columnDescr = listDescrittoriColonne.get(index);

		if (columnDescr==null)
			return null;

		if (column % 2 == 1) {
			if (row == 0) {
				return "";
			}

			if (listTrainBundles.size()<=row-1)
				return "";

			DatiTrainBundle trainBudle = listTrainBundles.get(row-1);
			if (!assignedDistributionsMap.containsKey(trainBudle))
				return "";

			if (!assignedDistributionsMap.get(trainBudle).containsKey(columnDescr))
				return "";

			Distribution cella = assignedDistributionsMap.get(trainBudle).get(columnDescr);
			if (cella==null)
				return "";
			else
				return cella.getName();
		} else {
			if (row==0)
				if (!colSelectionMap.containsKey(columnDescr))
					return null;
				else
					return colSelectionMap.get(columnDescr);

			row--;// Top row is skipped

			if (row>=listTrainBundles.size())
				return null;
			DatiTrainBundle trainBudle = listTrainBundles.get(row);

			if (!selectedCellsMap.containsKey(trainBudle))
				return null;

			if (!selectedCellsMap.get(trainBudle).containsKey(columnDescr))
				return null;

			return selectedCellsMap.get(trainBudle).get(columnDescr);
		}
	}

	private String getColorHexRGB(Color c){
		String red=Integer.toHexString (c.getRed());
		String green=Integer.toHexString (c.getGreen());
		String blue=Integer.toHexString (c.getBlue());
		// Each channel is padded to two hex digits: red 10, green 200, blue 5 gives "0ac805".
		return (red.length()==1?"0":"")+red+(green.length()==1?"0":"")+green+(blue.length()==1?"0":"")+blue; 
	}

	/** updateTrainBundles
	 * 
	 * Used to change the TrainBundles used in the AssignDistribution window
	 * 
	 * @param listTrainBundles
	 * @param table
	 */
	void updateTrainBundles(List<DatiTrainBundle> listTrainBundles, JTable table)
	{
		this.listTrainBundles = listTrainBundles;
		Collections.sort(this.listTrainBundles);
		// Assignments of bundles no longer listed are dropped; their selection entries stay in the
		// other maps.
		Iterator<Entry<DatiTrainBundle, Map<ColumnDescriptor, Distribution>>> it = assignedDistributionsMap.entrySet().iterator();
		Entry<DatiTrainBundle, Map<ColumnDescriptor, Distribution>> entry;
		while(it.hasNext())
		{
			entry = it.next();
			if(!listTrainBundles.contains(entry.getKey()))
			{
				it.remove();
			}
		}
		updateMaps();
		
		// A structure change rebuilds the columns, so a new sorter with comparators for the folder
		// and name columns is installed after it.
		fireTableStructureChanged();
		fireTableDataChanged();
		TableRowSorter<AssignDistributionsTableModel> sorter = new TableRowSorter<>(this);
		sorter.setComparator(1, new CellValueComparator<>());
		sorter.setComparator(2, new CellValueComparator<>());
		table.setRowSorter(sorter);
	}
	
	/** updateDescrittoriColonne
	 * 
	 * Used to change the columns descriptors used in the AssignDistribution window
	 * 
	 * @param listDescrittoriColonne
	 * @param table
	 */
	void updateDescrittoriColonne(List<ColumnDescriptor> listDescrittoriColonne, JTable table)
	{
		this.listDescrittoriColonne = listDescrittoriColonne;
		updateMaps();
		
		fireTableStructureChanged();
		fireTableDataChanged();
		TableRowSorter<AssignDistributionsTableModel> sorter = new TableRowSorter<>(this);
		sorter.setComparator(1, new CellValueComparator<>());
		sorter.setComparator(2, new CellValueComparator<>());
		table.setRowSorter(sorter);
	}
	
	/** updateTrainBundlesEDescrittoriColonne
	 * 
	 * Used to change the TrainBundles and the ColumnDescriptors used in the AssignDistribution window
	 * at the same time
	 * 
	 * @param listTrainBundles
	 * @param listDescrittoriColonne
	 */
	void updateTrainBundlesEDescrittoriColonne(List<DatiTrainBundle> listTrainBundles, List<ColumnDescriptor> listDescrittoriColonne, JTable table)
	{
		this.listTrainBundles = listTrainBundles;
		Collections.sort(this.listTrainBundles);
		this.listDescrittoriColonne = listDescrittoriColonne;
		
		Iterator<Entry<DatiTrainBundle, Map<ColumnDescriptor, Distribution>>> it = assignedDistributionsMap.entrySet().iterator();
		Entry<DatiTrainBundle, Map<ColumnDescriptor, Distribution>> entry;
		while(it.hasNext())
		{
			entry = it.next();
			if(!listTrainBundles.contains(entry.getKey()))
			{
				it.remove();
			}
		}
		updateMaps();
		
		fireTableStructureChanged();
		fireTableDataChanged();
		TableRowSorter<AssignDistributionsTableModel> sorter = new TableRowSorter<>(this);
		sorter.setComparator(1, new CellValueComparator<>());
		sorter.setComparator(2, new CellValueComparator<>());
		table.setRowSorter(sorter);
	}

	public String getColumnName(int column) {

		if (!selectAllColumn)
			column++;
		
		// Internal column 0 and every even column from 4 on are select boxes with no header.
		if (column == 0 || (column>=4 && column % 2 == 0))
			return "";
		else if (column == 1)
			return testi.getString("ManagerDistribuzioni.CartellaTreni");
		else if (column == 2)
			return testi.getString("ManagerDistribuzioni.TrainBundle");
		else
		{
			int index = (column-3)/2;

			if (listDescrittoriColonne.size()<=index)
				return "";

			ColumnDescriptor columnDescr = listDescrittoriColonne.get(index);


			if (columnDescr==null)
				return "";

			if (column % 2 == 1) {
				return columnDescr.getDescription(tipoCodice);
			} else {
				return "";
			}
		}		
	}

	public Class<?> getColumnClass(int c) {

		if (!selectAllColumn)
			c++;
		
		// Select boxes are the only Boolean columns, and the only editable ones.
		if (c == 0 || (c>=4 && c % 2 == 0))
			return Boolean.class;
		else
			return String.class;
	}

	/* (non Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return getColumnClass(columnIndex).equals(Boolean.class);
	}

	/* (non Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int row, int column) {
		if (!isCellEditable(row, column))
			return;

		if (!selectAllRow)
			row++;
		if (!selectAllColumn)
			column++;
		
		// Row 0 toggles whole columns, or everything through column 0; a column toggle then falls
		// through to the checks below.
		if (row == 0) {// Case of row 0
			if (column==0) {
				// Case of select all
				for (DatiTrainBundle trainBundle: selectedCellsMap.keySet())
					for (ColumnDescriptor columnDescr: selectedCellsMap.get(trainBundle).keySet())
						selectedCellsMap.get(trainBundle).put(columnDescr, (Boolean)aValue);
				for (DatiTrainBundle trainBundle: rowSelectionMap.keySet())
					rowSelectionMap.put(trainBundle, (Boolean)aValue);
				for (ColumnDescriptor columnDescr: colSelectionMap.keySet())
					colSelectionMap.put(columnDescr, (Boolean)aValue);
				selectAll = (Boolean)aValue;
				fireTableDataChanged();
				return;
			}

			// Select boxes sit one column after the names, so 4 is subtracted: columns 4 and 5 map
			// to 0, 6 and 7 to 1.
			int index = (column-4)/2;


			if (listDescrittoriColonne.size()<=index || index < 0)
				return;

			ColumnDescriptor columnDescr = listDescrittoriColonne.get(index);		

			if (columnDescr==null)
				return;

			// Modifica valore cella
			for (DatiTrainBundle trainBundle: selectedCellsMap.keySet()) {
				if (selectedCellsMap.get(trainBundle).containsKey(columnDescr))
					selectedCellsMap.get(trainBundle).put(columnDescr, (Boolean)aValue);	// Cambia selezione
			}
			colSelectionMap.put(columnDescr, (Boolean)aValue);	// Cambia selezione

			fireTableDataChanged();
		} //fine case di row 0

		int bundleIndex = row - 1;	// Top row is skipped

		if (bundleIndex<0 || bundleIndex>=listTrainBundles.size())
			return;

		DatiTrainBundle trainBudle = listTrainBundles.get(bundleIndex);		
		if (trainBudle==null)
			return;
		// Toggling column 0 selects the whole row, then falls through to the per-cell code.
		if (column==0) {
			// Modifica il valore di tutte le celle in quella riga
			for (ColumnDescriptor columnDescr: selectedCellsMap.get(trainBudle).keySet()) {
				selectedCellsMap.get(trainBudle).put(columnDescr, (Boolean)aValue);
			}

			rowSelectionMap.put(trainBudle, (Boolean)aValue);
			fireTableDataChanged();
		}

		int index = (column-3)/2;

		if (listDescrittoriColonne.size()<=index || index < 0)
			return;

		ColumnDescriptor columnDescr = listDescrittoriColonne.get(index);		

		if (columnDescr==null)
			return;

		if (!selectedCellsMap.containsKey(trainBudle))
			return;

		if (!selectedCellsMap.get(trainBudle).containsKey(columnDescr))
			return;

		// Modifica valore cella			
		selectedCellsMap.get(trainBudle).put(columnDescr, (Boolean)aValue);
		
		// Converts back to view coordinates before notifying listeners.
		if(!selectAllRow)
			row--;
		if(!selectAllColumn)
			column--;
		
		fireTableCellUpdated(row, column);
	}
	
	@Override
	public void fireTableDataChanged()
	{
		super.fireTableDataChanged();
		// Column widths are set only when there is a data row, since editability is checked on row
		// 1.
		if(getRowCount()<=1)
			return;
		if(columnModel!=null)
		{
			for(int column = 0 ; column < getColumnCount(); column++)
			{
				if(isCellEditable(1, column))
				{
					// Narrow width for the select box columns.
					columnModel.getColumn(column).setPreferredWidth(30);
				}
			}
		}
	}

	/** Removes a distribution if it's present in the model
	 *  and replace it with a null distribution
	 * 
	 * @param dist	the distribution to remove
	 */
	void removeDistribution(Distribution dist) {
		for (DatiTrainBundle trainBundle: assignedDistributionsMap.keySet())
			for (ColumnDescriptor columnDescr: assignedDistributionsMap.get(trainBundle).keySet())
				if (Objects.equals(assignedDistributionsMap.get(trainBundle).get(columnDescr), dist))
					assignedDistributionsMap.get(trainBundle).put(columnDescr, null);
		fireTableDataChanged();
	}
	
	/** addAssignment
	 * 
	 * Given an assignment and a distribution, maps the distribution (parameter) to the treno (in assignment) and the descrittore colonna (in assignment)
	 * 
	 * @param assignment
	 * @param distribution
	 */
	void addAssignment(Assignment assignment, Distribution distribution)
	{
		// Bundles are matched by id, descriptors by equality or by equal value; if either is not
		// found, nothing is assigned.
		DatiTrainBundle trainBundle = null;
		ColumnDescriptor columnDescr = null;
		
		for (DatiTrainBundle trainBundleTemp: listTrainBundles)
		{
			if(trainBundleTemp.getBundleId() == assignment.trainBundleId)
			{
				trainBundle = trainBundleTemp;
				break;
			}
		}
		for (ColumnDescriptor columnDescrTemp: listDescrittoriColonne)
		{
			if(columnDescrTemp.equals(assignment.columnDescriptor) || (columnDescrTemp.getValue().equals(assignment.columnDescriptor.getValue())))
			{
				columnDescr = columnDescrTemp;
				break;
			}
		}
		
		if(trainBundle == null || columnDescr == null)
			return;
		
		if(!assignedDistributionsMap.containsKey(trainBundle))
			assignedDistributionsMap.put(trainBundle, new HashMap<ColumnDescriptor, Distribution>());
		
		assignedDistributionsMap.get(trainBundle).put(columnDescr, distribution);
	}
	
	/** Check if there's any assignment in the model
	 * 
	 * @return	a boolean that represent if there's any assignment in the model
	 */
	boolean isEmpty()
	{
		for (DatiTrainBundle trainBundle: assignedDistributionsMap.keySet())
			for (ColumnDescriptor columnDescr: assignedDistributionsMap.get(trainBundle).keySet())
				if (assignedDistributionsMap.get(trainBundle).get(columnDescr)!=null)
					return false;
		return true;
	}

	/**
	 * Method used to clear check marks: if clearAuto is set to true, also removes assignments of the train who gets their distributions automatically assigned
	 * @param clearAuto needed to know if you have to check "auto" distributions or not
	 */
	void clear(boolean clearAuto) {
		// With clearAuto every assignment is cleared, otherwise AUTO distributions are kept; all
		// selections are reset too.
		for (DatiTrainBundle trainBundle: assignedDistributionsMap.keySet())
			for (ColumnDescriptor columnDescr: assignedDistributionsMap.get(trainBundle).keySet())
				if (clearAuto || (assignedDistributionsMap.get(trainBundle) != null && assignedDistributionsMap.get(trainBundle).get(columnDescr) != null &&  assignedDistributionsMap.get(trainBundle).get(columnDescr).type != DistributionType.AUTO))
					assignedDistributionsMap.get(trainBundle).put(columnDescr, null);
		for (DatiTrainBundle trainBundle: selectedCellsMap.keySet())
			for (ColumnDescriptor columnDescr: selectedCellsMap.get(trainBundle).keySet())
				selectedCellsMap.get(trainBundle).put(columnDescr, false);
		fireTableDataChanged();
	}

	/** Returns a Set containing all the selected distributions in the model
	 * 
	 * @return a Set of unique selected distributions
	 */
	Set<Distribution> getSelectedDistributions()
	{
		Set<Distribution> set = new HashSet<>();
		// Only checked cells holding a distribution count; each distribution is returned once.
		for (DatiTrainBundle trainBundle: selectedCellsMap.keySet())
			if (assignedDistributionsMap.containsKey(trainBundle))
				for (ColumnDescriptor columnDescr: selectedCellsMap.get(trainBundle).keySet())
					if (assignedDistributionsMap.get(trainBundle).containsKey(columnDescr) && selectedCellsMap.get(trainBundle).get(columnDescr))
						if (assignedDistributionsMap.get(trainBundle).get(columnDescr) != null)
							set.add(assignedDistributionsMap.get(trainBundle).get(columnDescr));
		return set;
	}

	/**
	 * Collects the distributions assigned in the model.
	 * @return	a Set containing unique used distributions in the model
	 */
	Set<Distribution> getUsedDistributions(){
		Set<Distribution> set = new HashSet<>();
		for (DatiTrainBundle trainBundle: assignedDistributionsMap.keySet())
			for (ColumnDescriptor columnDescr: assignedDistributionsMap.get(trainBundle).keySet())
				if (assignedDistributionsMap.get(trainBundle).get(columnDescr) != null)
					set.add(assignedDistributionsMap.get(trainBundle).get(columnDescr));
		return set;
	}

	/**
	 * Removes assignments of selected cells
	 */
	void removeSelectedAssignments() {
		// Entries are removed rather than set to null, so getValueAt shows an empty string for
		// those cells.
		for (DatiTrainBundle trainBundle: selectedCellsMap.keySet())
			for (ColumnDescriptor columnDescr: selectedCellsMap.get(trainBundle).keySet())
				if (assignedDistributionsMap.containsKey(trainBundle) && selectedCellsMap.get(trainBundle).get(columnDescr))
					assignedDistributionsMap.get(trainBundle).remove(columnDescr);

		// Row 0, column 0 selects all in view terms only when both select row and column are
		// shown.
		setValueAt(false, 0, 0);	// Resets the "select all" box
		fireTableDataChanged();
	}
	
	/**
	 * Gets the train folder and name for a specific row
	 * @param row
	 * @return	the filename formatted as "folder/trainName"
	 */
	String getTrainBundleAtRow(int row)
	{
		// A hidden select row shifts the index; the select row itself yields null.
		if (!selectAllRow)
			row++;
		if (row<= 0)
			return null;
		if (listTrainBundles.size() <= row-1)
			return null;
		return listTrainBundles.get(row-1).folder+"/"+listTrainBundles.get(row-1).nome;
	}

	void setColumnModel(TableColumnModel columnModel)
	{
		this.columnModel = columnModel;
	}
	
	/**
	 * Replaces a given distribution with another one in the selected cells where it is assigned.
	 * @param oldDist	the distribution to be removed
	 * @param newDist	the distribution to be assigned
	 * @return	the number of distributions replaced
	 */
	int replaceDistributionIfAssigned(Distribution oldDist, Distribution newDist)
	{
		int replaced = 0;
		for (DatiTrainBundle trainBundle: assignedDistributionsMap.keySet())
		{
			for (ColumnDescriptor columnDescr: assignedDistributionsMap.get(trainBundle).keySet())
			{
				if(assignedDistributionsMap.get(trainBundle).get(columnDescr) != null && assignedDistributionsMap.get(trainBundle).get(columnDescr).getName().equals(oldDist.getName()))
				{
					// Only selected cells are replaced; names are compared, so equal-named
					// distributions count as the same.
					if(selectedCellsMap.containsKey(trainBundle) && Boolean.TRUE.equals(selectedCellsMap.get(trainBundle).get(columnDescr)))
					{
						assignedDistributionsMap.get(trainBundle).put(columnDescr, newDist);
						replaced++;
					}
				}
			}
		}
		fireTableDataChanged();
		return replaced;
	}
	
	/**
	 * Checks if the given cell has to be highlighted because corresponding to an unplanned operation
	 * @param row
	 * @param column
	 * @return	true if cell needs to be highlighted, false otherwise
	 */
	boolean isCellCorrespondingToUnplannedOperation(int row, int column)
	{
		// With no map nothing is highlighted; otherwise any descriptor column of a bundle lacking
		// that planned operation is, including its select box.
		if (plannedOperationsCellsMap == null)
			return false;
		if (!selectAllRow)
			row++;
		if (!selectAllColumn)
			column++;

		// Check title columns
		if (column <= 2)
			return false;

		// Check if assignable column
		int index = (column-3)/2;
		if (listDescrittoriColonne.size()<=index)
			return false;

		ColumnDescriptor columnDescr = listDescrittoriColonne.get(index);
		if (columnDescr==null)
			return false;

		// Top row is skipped
		if (row == 0)
			return false;

		// Get train bundle
		if (listTrainBundles.size()<=row-1)
			return false;
		DatiTrainBundle trainBudle = listTrainBundles.get(row-1);
		
		// Check if we have to highlight
		return !(plannedOperationsCellsMap.containsKey(trainBudle) && plannedOperationsCellsMap.get(trainBudle).contains(columnDescr));
	}

	/**
	 * Updates the map of planned operations used to highlight cells.
	 * @param plannedOperationCellsMap	the new map
	 */
	void updatePlannedOperationsMap(Map<DatiTrainBundle, Set<ColumnDescriptor>> plannedOperationCellsMap)
	{
		this.plannedOperationsCellsMap = plannedOperationCellsMap;
	}
}
