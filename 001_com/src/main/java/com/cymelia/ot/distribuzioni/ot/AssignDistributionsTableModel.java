/*
 * Backs a Swing table for assigning distributions to a grid of train groups (rows) and station
 * groups (column pairs), with checkboxes to pick the cells to act on. Row 0 is a header row of
 * checkboxes. After three fixed columns, each station group takes a distribution-name column
 * followed by a checkbox column. Cell selections live in selectedCellsMap, alongside separate row,
 * column and select-all flags, while assignedDistributionsMap holds each cell's distribution.
 * updateMaps must run after either list changes so every listed pair has entries before getValueAt
 * or setValueAt read them. Most mutators change the maps and then fire table events, and the
 * overridden fireTableDataChanged also narrows checkbox columns once a column model is set.
 */
package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class AssignDistributionsTableModel extends AbstractTableModel {

	/**
	 * Train groups in display order; table row r (r >= 1) shows element r - 1.
	 */
	private List<DatiGruppoTreni> listGruppiTreni;

	/**
	 * Station groups in display order; group i uses column 3 + 2i for its distribution name and
	 * column 4 + 2i for its checkbox.
	 */
	private List<DatiTipoDiLocalitaDistr> listGruppiStazioni;

	/**
	 * Distribution per train group and station group, where null means unassigned; updateMaps only
	 * adds keys, so entries for groups no longer listed stay in the map.
	 */
	private Map<DatiGruppoTreni, Map<DatiTipoDiLocalitaDistr, Distribution>> assignedDistributionsMap;

	/**
	 * Checkbox state of each grid cell, shown in the even columns from 4 upward on rows 1 and
	 * later.
	 */
	private Map<DatiGruppoTreni, Map<DatiTipoDiLocalitaDistr, Boolean>> selectedCellsMap;

	/**
	 * Values shown in column 0 for each train row; ticking one broadcasts to every cell of that
	 * row.
	 */
	private Map<DatiGruppoTreni, Boolean> rowSelectionMap;

	/**
	 * Values shown in the header row above each checkbox column; ticking one broadcasts to that
	 * column in every row.
	 */
	private Map<DatiTipoDiLocalitaDistr, Boolean> colSelectionMap;

	private Boolean selectAll;

	private IDatiTipoCodice tipoCodice;

	private ResourceBundle testi;

	/**
	 * Stays null until setColumnModel is called, and until then fireTableDataChanged skips width
	 * adjustment.
	 */
	private TableColumnModel columnModel;


	public AssignDistributionsTableModel(final InterfacciaOrario database, List<DatiGruppoTreni> listGruppiTreni,
			List<DatiTipoDiLocalitaDistr> listGruppiStazioni, ResourceBundle testi, IDatiTipoCodice tipoCodice) {

		this.listGruppiTreni = listGruppiTreni;

		this.testi = testi;

		this.listGruppiStazioni = listGruppiStazioni;

		this.tipoCodice = tipoCodice;

		this.assignedDistributionsMap = new HashMap<>();

		this.selectedCellsMap = new HashMap<>();

		this.rowSelectionMap = new HashMap<>();

		this.colSelectionMap = new HashMap<>();

		this.selectAll = false;

		this.columnModel = null;

		// Fills the maps with null assignments and false selections for every listed pair, so
		// later lookups find keys.
		updateMaps();

	}


	/**
	 * Collects one Assignment per cell whose distribution equals the argument, passing
	 * onlySelected through unchanged; distribution must be non-null because equals is called on
	 * it.
	 */
	List<Assignment> getDistributionAssignments(Distribution distribution, boolean onlySelected) {

		List<Assignment> assignments = new LinkedList<>();

		for (DatiGruppoTreni treni : assignedDistributionsMap.keySet())
			for (DatiTipoDiLocalitaDistr gruppiStazioni : assignedDistributionsMap.get(treni).keySet()) {

				if (gruppiStazioni == null)
					continue;

				if (distribution.equals(assignedDistributionsMap.get(treni).get(gruppiStazioni)))
					assignments.add(new Assignment(gruppiStazioni.getIdTipo(), treni.idGruppo, onlySelected));

			}

		return assignments;

	}


	/**
	 * Copies every Boolean column of another model into this one by row and column index, so both
	 * must share the same layout. Columns go left to right and rows top to bottom, so a header
	 * write that broadcasts to a whole row or column is then overwritten by the per-row values
	 * copied after it. Indexes beyond this model's lists are ignored by setValueAt.
	 */
	public void copySelections(AssignDistributionsTableModel model) {

		for (int column = 0; column < model.getColumnCount(); column++) {

			Class<?> colClass = model.getColumnClass(column);

			if (colClass == null)
				continue;

			if (!colClass.equals(Boolean.class))
				continue;

			for (int row = 0; row < model.getRowCount(); row++)
				setValueAt(model.getValueAt(row, column), row, column);

		}

		fireTableDataChanged();

	}


	/**
	 * Method used to assign a distribution to selected cells
	 * 
	 * @param distribution Distribution to be assigned
	 */
	public void assignDistribution(Distribution distribution) {

		// Only cells whose checkbox is true receive the distribution; rows missing from
		// assignedDistributionsMap are skipped.
		for (DatiGruppoTreni treni : selectedCellsMap.keySet())
			for (DatiTipoDiLocalitaDistr distr : selectedCellsMap.get(treni).keySet())
				if (assignedDistributionsMap.containsKey(treni)) {

					if (selectedCellsMap.get(treni).get(distr))
						assignedDistributionsMap.get(treni).put(distr, distribution);

				}

		// Unticking the select-all cell clears every cell, row and column selection after the
		// assignment.
		setValueAt(false, 0, 0);

		fireTableDataChanged();

	}


	/**
	 * Method used to update maps
	 */
	private void updateMaps() {

		// Adds only missing keys and never overwrites, so existing assignments and selections
		// survive a list change.
		for (DatiGruppoTreni treni : listGruppiTreni) {

			if (!assignedDistributionsMap.containsKey(treni))
				assignedDistributionsMap.put(treni, new HashMap<DatiTipoDiLocalitaDistr, Distribution>());

			if (!selectedCellsMap.containsKey(treni))
				selectedCellsMap.put(treni, new HashMap<DatiTipoDiLocalitaDistr, Boolean>());

			for (DatiTipoDiLocalitaDistr distr : listGruppiStazioni) {

				if (!assignedDistributionsMap.get(treni).containsKey(distr))
					assignedDistributionsMap.get(treni).put(distr, null);

				if (!selectedCellsMap.get(treni).containsKey(distr))
					selectedCellsMap.get(treni).put(distr, false);

			}

		}

		for (DatiGruppoTreni treni : listGruppiTreni)
			if (!rowSelectionMap.containsKey(treni))
				rowSelectionMap.put(treni, false);

		for (DatiTipoDiLocalitaDistr distr : listGruppiStazioni)
			if (!colSelectionMap.containsKey(distr))
				colSelectionMap.put(distr, false);

	}


	/**
	 * The check is a reference comparison, so an equal but distinct code type still triggers a
	 * refresh of the headers, which depend on it.
	 */
	public void updateTipoCodice(IDatiTipoCodice tipoCodice) {

		if (this.tipoCodice != tipoCodice) {

			this.tipoCodice = tipoCodice;

			for (int i = 0; i < listGruppiTreni.size(); i++)
				fireTableCellUpdated(i + 1, 1);

			// Column names depend on the code type, so the header must be rebuilt as well.
			fireTableStructureChanged();

			fireTableDataChanged();

		}

	}


	@Override
	public int getRowCount() {

		// One extra row for the header checkboxes.
		return (listGruppiTreni.size() + 1);

	}


	@Override
	public int getColumnCount() {

		// Three fixed columns plus two per station group; for example, 2 station groups give 7
		// columns.
		return ((listGruppiStazioni.size() + 1) * 2 + 1);

	}


	@Override
	public Object getValueAt(int row, int column) {

		// Colonne relative all'header dei treni
		if (column <= 2) {

			// Intestazione
			if (row == 0) {

				// Casella di selezione totale
				if (column == 0)
					return selectAll;

				return null;

			}

			// Rows past the last train group show nothing.
			if (listGruppiTreni.size() <= row - 1)
				return null;

			DatiGruppoTreni treni = listGruppiTreni.get(row - 1);

			if (treni == null)
				return null;

			if (column == 0) {

				if (!rowSelectionMap.containsKey(treni))
					return null;

				return rowSelectionMap.get(treni);

			} else if (column == 1)
				return "<html><font color=#" + getColorHexRGB(treni.colore) + ">" + treni.folder + "</font></html>";
			else
				return "<html><font color=#" + getColorHexRGB(treni.colore) + ">" + treni.nome + "</font></html>";

		}

		// Integer division maps each name/checkbox pair to one group: columns 3 and 4 give 0,
		// columns 5 and 6 give 1.
		int stationGroupIndex = (column - 3) / 2;

		if (listGruppiStazioni.size() <= stationGroupIndex)
			return null;

		DatiTipoDiLocalitaDistr distr = listGruppiStazioni.get(stationGroupIndex);

		if (distr == null)
			return null;

		// Distribuzioni assegnate
		if (column % 2 == 1) {

			if (row == 0)
				return "";

			if (listGruppiTreni.size() <= row - 1)
				return "";

			DatiGruppoTreni treni = listGruppiTreni.get(row - 1);

			if (!assignedDistributionsMap.containsKey(treni))
				return "";

			if (!assignedDistributionsMap.get(treni).containsKey(distr))
				return "";

			Distribution distribution = assignedDistributionsMap.get(treni).get(distr);

			if (distribution == null)
				return "";

			return distribution.name;

		}

		// Intestazione
		if (row == 0) {

			if (!colSelectionMap.containsKey(distr))
				return null;

			return colSelectionMap.get(distr);

		}

		// Remaining cases are checkbox cells on train rows.
		int index = row - 1;

		// Row beyond the last train group
		if (index >= listGruppiTreni.size())
			return null;

		DatiGruppoTreni treno = listGruppiTreni.get(index);

		if (!selectedCellsMap.containsKey(treno))
			return null;

		if (!selectedCellsMap.get(treno).containsKey(distr))
			return null;

		return selectedCellsMap.get(treno).get(distr);

	}


	/**
	 * Method used to get the color RGB as hexadecimal string of a color
	 * 
	 * @param color Color whose hexadecimal string has to be retrieved
	 * @return The color hexadecimal string
	 */
	private String getColorHexRGB(Color color) {

		String red, green, blue;

		red = Integer.toHexString(color.getRed());
		green = Integer.toHexString(color.getGreen());
		blue = Integer.toHexString(color.getBlue());

		return (red.length() == 1 ? "0" : "") + red + (green.length() == 1 ? "0" : "") + green
				+ (blue.length() == 1 ? "0" : "") + blue;

	}


	/**
	 * The new list is merged into the maps rather than replacing them, so assignments for groups
	 * that remain listed are kept.
	 */
	void updateGruppiTreni(List<DatiGruppoTreni> listGruppiTreni) {

		this.listGruppiTreni = listGruppiTreni;

		updateMaps();

		fireTableStructureChanged();

		fireTableDataChanged();

	}


	void updateGruppiStazioni(List<DatiTipoDiLocalitaDistr> listGruppiStazioni) {

		this.listGruppiStazioni = listGruppiStazioni;

		updateMaps();

		fireTableStructureChanged();

		fireTableDataChanged();

	}


	@Override
	public String getColumnName(int column) {

		if (column == 0 || (column >= 4 && column % 2 == 0))
			return "";

		if (column == 1)
			return testi.getString("ManagerDistribuzioni.CartellaTreni");

		if (column == 2)
			return testi.getString("ManagerDistribuzioni.GruppoTreni");

		int stationGroupIndex = (column - 3) / 2;

		if (listGruppiStazioni.size() <= stationGroupIndex)
			return "";

		DatiTipoDiLocalitaDistr stationGroup = listGruppiStazioni.get(stationGroupIndex);

		if (stationGroup == null)
			return "";

		// Colonna delle distribuzioni assegnate
		if (column % 2 == 1) {

			// A departure station group gets a fixed label instead of its code-type description.
			if (stationGroup.isPartenza())
				return testi.getString("Distribuzioni.stazionePartenza");
			else
				return stationGroup.getDescrizione(tipoCodice);

		}

		return "";

	}


	@Override
	public Class<?> getColumnClass(int column) {

		// Column 0 and even columns from 4 upward hold checkboxes; the rest are text.
		if (column == 0 || (column >= 4 && column % 2 == 0))
			return Boolean.class;

		return java.lang.String.class;

	}


	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		// Only checkbox columns are editable, in any row including the header.
		return getColumnClass(columnIndex).equals(Boolean.class);

	}


	@Override
	public void setValueAt(Object valueToBeSet, int row, int column) {

		if (!isCellEditable(row, column))
			return;

		// Intestazione (treni)
		if (row == 0) {

			// Casella di selezione totale
			if (column == 0) {

				// Select-all sets every cell, row flag and column flag to the same value, then
				// returns.
				for (DatiGruppoTreni treni : selectedCellsMap.keySet())
					for (DatiTipoDiLocalitaDistr distr : selectedCellsMap.get(treni).keySet())
						selectedCellsMap.get(treni).put(distr, (Boolean) valueToBeSet);

				for (DatiGruppoTreni treni : rowSelectionMap.keySet())
					rowSelectionMap.put(treni, (Boolean) valueToBeSet);

				for (DatiTipoDiLocalitaDistr distr : colSelectionMap.keySet())
					colSelectionMap.put(distr, (Boolean) valueToBeSet);

				this.selectAll = (Boolean) valueToBeSet;

				fireTableDataChanged();

				return;

			}

			// Header checkbox columns start at 4, so column 4 gives station group 0 and column 6
			// gives group 1.
			int tipoLocIndex = (column - 4) / 2;

			if (listGruppiStazioni.size() <= tipoLocIndex || tipoLocIndex < 0)
				return;

			DatiTipoDiLocalitaDistr distr = listGruppiStazioni.get(tipoLocIndex);

			if (distr == null)
				return;

			for (DatiGruppoTreni treni : selectedCellsMap.keySet())
				if (selectedCellsMap.get(treni).containsKey(distr))
					selectedCellsMap.get(treni).put(distr, (Boolean) valueToBeSet);

			colSelectionMap.put(distr, (Boolean) valueToBeSet);

			fireTableDataChanged();

		}

		// A header write continues here with index -1 and returns, so nothing below runs for row
		// 0.
		int treniIndex = row - 1;

		// Only rows that belong to a train group
		if (treniIndex < 0 || treniIndex >= listGruppiTreni.size())
			return;

		DatiGruppoTreni treni = listGruppiTreni.get(treniIndex);

		if (treni == null)
			return;

		// Header sinistro della tabella
		if (column == 0) {

			// Ticking column 0 of a train row sets every cell in that row. Execution then
			// continues, and (0 - 3) / 2 truncates to -1, so the range check just below returns.
			for (DatiTipoDiLocalitaDistr distr : selectedCellsMap.get(treni).keySet())
				selectedCellsMap.get(treni).put(distr, (Boolean) valueToBeSet);

			rowSelectionMap.put(treni, (Boolean) valueToBeSet);

			fireTableDataChanged();

		}

		int tipoLocIndex = (column - 3) / 2;

		if (listGruppiStazioni.size() <= tipoLocIndex || tipoLocIndex < 0)
			return;

		DatiTipoDiLocalitaDistr distr = listGruppiStazioni.get(tipoLocIndex);

		if (distr == null)
			return;

		if (!selectedCellsMap.containsKey(treni))
			return;

		if (!selectedCellsMap.get(treni).containsKey(distr))
			return;

		selectedCellsMap.get(treni).put(distr, (Boolean) valueToBeSet);

		// A single cell changed, so only that cell is repainted instead of the whole table.
		fireTableCellUpdated(row, column);

	}


	@Override
	public void fireTableDataChanged() {

		super.fireTableDataChanged();

		// With only the header row there is nothing to size.
		if (getRowCount() <= 1)
			return;

		// Fix width columns
		if (columnModel != null)
			for (int i = 0; i < getColumnCount(); i++) {

				// Row 1 is used only to ask which columns are editable, which is the same as
				// asking which columns hold checkboxes.
				if (!isCellEditable(1, i))
					continue;

				columnModel.getColumn(i).setPreferredWidth(30);

			}

	}


	/**
	 * Matching cells are set to null rather than removed, so their keys remain for later lookups.
	 */
	void removeDistribution(Distribution distribution) {

		for (DatiGruppoTreni treni : assignedDistributionsMap.keySet())
			for (DatiTipoDiLocalitaDistr distr : assignedDistributionsMap.get(treni).keySet())
				if (Objects.equals(assignedDistributionsMap.get(treni).get(distr), distribution))
					assignedDistributionsMap.get(treni).put(distr, null);

		fireTableDataChanged();

	}


	/**
	 * Looks up the row and column by id, ignores assignments whose ids match no listed group, and
	 * fires no table event, so the caller must refresh the view.
	 */
	void addAssignment(Assignment assignment, Distribution distribution) {

		DatiGruppoTreni treni = null;

		DatiTipoDiLocalitaDistr distr = null;

		for (DatiGruppoTreni treni1 : listGruppiTreni)
			if (treni1.idGruppo == assignment.trainGroupId) {

				treni = treni1;

				break;

			}

		for (DatiTipoDiLocalitaDistr distr1 : listGruppiStazioni)
			if (distr1.getIdTipo() == assignment.stationGroupId) {

				distr = distr1;

				break;

			}

		if (treni == null || distr == null)
			return;

		if (!assignedDistributionsMap.containsKey(treni))
			assignedDistributionsMap.put(treni, new HashMap<DatiTipoDiLocalitaDistr, Distribution>());

		assignedDistributionsMap.get(treni).put(distr, distribution);

	}


	/**
	 * True when no cell in the map holds a distribution, including cells of groups no longer
	 * listed.
	 */
	boolean isEmpty() {

		for (DatiGruppoTreni treni : assignedDistributionsMap.keySet())
			for (DatiTipoDiLocalitaDistr distr : assignedDistributionsMap.get(treni).keySet())
				if (assignedDistributionsMap.get(treni).get(distr) != null)
					return false;

		return true;

	}


	/**
	 * Resets assignments and cell checkboxes but leaves the row, column and select-all flags as
	 * they were.
	 */
	void clear() {

		for (DatiGruppoTreni treno : assignedDistributionsMap.keySet())
			for (DatiTipoDiLocalitaDistr distr : assignedDistributionsMap.get(treno).keySet())
				assignedDistributionsMap.get(treno).put(distr, null);

		for (DatiGruppoTreni treno : selectedCellsMap.keySet())
			for (DatiTipoDiLocalitaDistr distr : selectedCellsMap.get(treno).keySet())
				selectedCellsMap.get(treno).put(distr, false);

		fireTableDataChanged();

	}


	/**
	 * Returns each distinct non-null distribution found in a cell whose checkbox is ticked.
	 */
	Set<Distribution> getSelectedDistributions() {

		Set<Distribution> distributions = new HashSet<>();

		for (DatiGruppoTreni treni : selectedCellsMap.keySet()) {

			if (!assignedDistributionsMap.containsKey(treni))
				continue;

			for (DatiTipoDiLocalitaDistr distr : selectedCellsMap.get(treni).keySet()) {

				if (!assignedDistributionsMap.get(treni).containsKey(distr))
					continue;

				if (selectedCellsMap.get(treni).get(distr))
					if (assignedDistributionsMap.get(treni).get(distr) != null)
						distributions.add(assignedDistributionsMap.get(treni).get(distr));

			}

		}

		return distributions;

	}


	/**
	 * Scans every map entry, including those of groups no longer listed, so the set can hold
	 * distributions not visible in the table.
	 */
	Set<Distribution> getUsedDistributions() {

		Set<Distribution> distributions = new HashSet<>();

		for (DatiGruppoTreni treni : assignedDistributionsMap.keySet())
			for (DatiTipoDiLocalitaDistr distr : assignedDistributionsMap.get(treni).keySet())
				if (assignedDistributionsMap.get(treni).get(distr) != null)
					distributions.add(assignedDistributionsMap.get(treni).get(distr));

		return distributions;

	}


	/**
	 * Selected cells lose their key entirely rather than being set to null; getValueAt then shows
	 * an empty string, and updateMaps restores a null entry later.
	 */
	void removeSelectedAssignments() {

		for (DatiGruppoTreni treni : selectedCellsMap.keySet())
			for (DatiTipoDiLocalitaDistr distr : selectedCellsMap.get(treni).keySet())
				if (assignedDistributionsMap.containsKey(treni))
					if (selectedCellsMap.get(treni).get(distr))
						assignedDistributionsMap.get(treni).remove(distr);

		setValueAt(false, 0, 0);

		fireTableDataChanged();

	}


	/**
	 * Returns "folder/name" for a train row, or null for the header row and for rows out of range.
	 */
	String getTrainGroupAtRow(int row) {

		if (row <= 0)
			return null;

		if (listGruppiTreni.size() <= row - 1)
			return null;

		return listGruppiTreni.get(row - 1).folder + "/" + listGruppiTreni.get(row - 1).nome;

	}


	void setColumnModel(TableColumnModel columnModel) {

		this.columnModel = columnModel;

	}


	/**
	 * Matching cells are gathered first and rewritten in a second pass, so the key set is not
	 * changed while it is iterated; the return value counts rewritten cells, for example 2 when
	 * two cells held the old distribution.
	 */
	int replaceDistribution(Distribution oldDistribution, Distribution newDistribution) {

		int cont = 0;

		for (DatiGruppoTreni trainGroup : assignedDistributionsMap.keySet()) {

			Set<DatiTipoDiLocalitaDistr> modified = new HashSet<>();

			for (DatiTipoDiLocalitaDistr stationGroup : assignedDistributionsMap.get(trainGroup).keySet())
				if (assignedDistributionsMap.get(trainGroup).get(stationGroup) != null)
					if (assignedDistributionsMap.get(trainGroup).get(stationGroup).equals(oldDistribution))
						modified.add(stationGroup);

			for (DatiTipoDiLocalitaDistr stationGroup : modified) {

				assignedDistributionsMap.get(trainGroup).put(stationGroup, newDistribution);

				cont++;

			}

		}

		fireTableDataChanged();

		return cont;

	}

}
