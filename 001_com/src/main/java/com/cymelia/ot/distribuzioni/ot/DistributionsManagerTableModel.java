package com.cymelia.ot.distribuzioni.ot;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 *
 * e' il modello della tavella che collaziona i nomi delle distribuzioni associatele 
 * e tiene in memoria le distribuzioni e fornisce i comandi per memorizzare in memoria.
 *
 */
public class DistributionsManagerTableModel extends AbstractTableModel {

	/**
	 * list of distributions
	 */
	private List<Distribution> distributions = new LinkedList<Distribution>();

	/**
	 * le risorse localizzate
	 */
	private ResourceBundle bundle;

	private Distribuzioni parent;

	/**
	 * costruttore;
	 */
	public DistributionsManagerTableModel(ResourceBundle bundle,
			Distribuzioni parent) {
		this.bundle = bundle;
		this.parent = parent;
	}

	/**
	 * trova i nomi delle distribuzioni già usate
	 * 
	 * @return resistuisce le set di stringhe con i nomi delle distribuzioni gia'
	 *         in memoria
	 */
	private Set<String> getUsedNames() {
		Set<String> usedNames = new HashSet<String>();
		// costruisce il set dei nomi
		for (Distribution d : distributions)
			usedNames.add(d.name);

		return usedNames;
	}

	/**
	 * aggiunge la distribuzione d alle distribuzioni di cui si vogliono salvare
	 * i parametri. Il nome viene definito dopo aver controllato che non sia gia'
	 * stato usato, se gia'usato si passa in rassegna un indice e si annette
	 * creando un codice
	 * 
	 * @param d
	 *          distribuzione
	 * @return restituisce il nome usato
	 */
	public String addDistribution(Distribution d) {
		Set<String> usedNames = getUsedNames();

		// costruisco un nome di riferimento se non ce l'ho
		String name = "";
		if (d.name != null && !d.name.equals(""))
			name = d.name;

		// controllo se lo devo sostituire
		if (name.equals("") || (usedNames.contains(name) && d.type != DistributionType.EMPTY)) {

			// A name is regenerated only when it is empty, or already used by a non-EMPTY
			// distribution. An EMPTY distribution keeps its name even if that name is a duplicate.
			String prefix = "";
			if (name.length() == 0)
				prefix = "Distr ";
			else
				prefix = name + " ";

			int k = 1;

			do {
				// Builds names like "Serie 1", "Serie 2" from the prefix stripped of trailing
				// digits and spaces, so a duplicate "Serie 2" becomes the first free "Serie k"
				// (e.g. "Serie 1"), not "Serie 2 1". With an empty name the prefix "Distr " gives
				// "Distr 1", "Distr 2", and so on.
				name = getNameWithoutTrailingNumbers(prefix) + " " + k;
				k++;
			} while (usedNames.contains(name));
		}

		// The name is set before the entry is added, so the table and the combo box never see the
		// name it had before.
		d.setName(name); // server per garantire la coerenza con il
		// combobox
		distributions.add(d);
		fireTableDataChanged();

		return name;
	}

	/**
	 * restituisce il nome di una distribuzione togliendo gli spazi e le cifre
	 * finali
	 */
	private String getNameWithoutTrailingNumbers(String name) {
		// Null or empty input is returned unchanged. This also ends the recursion when the whole
		// string was digits.
		if (name == null || name.isEmpty())
			return name;

		String s = name.trim();

		try {
			// Checks only the last character. If it is a digit, it is dropped and the rest is
			// checked again, and the trim removes the spaces in between. For example, "Distr 12 "
			// becomes "Distr".
			Integer.parseInt(s.substring(s.length() - 1, s.length()));
		} catch (Exception e) {
			return s;
		}

		return getNameWithoutTrailingNumbers(s.substring(0, s.length() - 1));
	}

	/**
	 * toglie la distribuzione i-esima dall'elenco
	 * 
	 * @param i
	 *          la posizione
	 * @return elemento
	 */
	public Distribution remove(int i) {

		Distribution removed = null;
		if (distributions.size() > i && i >= 0) {
			removed = distributions.get(i);
			distributions.remove(i);
		}

		// The event fires even when the index was out of range and nothing was removed.
		fireTableDataChanged();
		return removed;
	}

	/**
	 * numero di righe
	 */
	@Override
	public int getRowCount() {
		return distributions.size();
	}

	/**
	 * ritorna il numero di colonne
	 */
	@Override
	public int getColumnCount() {
		return 3;
	}

	/**
	 * definisce il valore della cella
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		// elementi di controllo
		if (rowIndex >= distributions.size())
			return "";
		if (columnIndex >= getColumnCount())
			return "";

		String res = "";

		switch (columnIndex) {
		case 0:
			if (distributions.size() > rowIndex)
				res = distributions.get(rowIndex).name;
			break;
		case 1:
			if (distributions.size() > rowIndex)
				res = distributions.get(rowIndex).getTypeDescriptor(bundle);
			break;
		case 2:
			if (distributions.size() > rowIndex)
				res = distributions.get(rowIndex).getParametersDescriptor();
			break;
		}

		return res;
	}

	/**
	 * imposta il valore della i-esima riga
	 */
	@Override
	public void setValueAt(Object aValue, int row, int col) {
		// Rows beyond the list are ignored.
		if (row >= distributions.size() || distributions.size() <= row) 
			return;
		
		switch (col) {
		case 0:
			// provo a cambiare il nome ma controllo prima se non ci
			// abbia gia' qualcuno
			String newName = aValue.toString();
			// A name already in use is rejected silently, so all names stay distinct after an
			// edit. This includes the row's own current name.
			if (getUsedNames().contains(newName))
				return;
			
			// se va bene, la cambio nella tabellina e nel comboBox
			distributions.get(row).name = newName; 
			// The combo box is rebuilt so that it shows the new name.
			parent.redefineDistributionsComboBox();
			
			fireTableDataChanged();
			break;
		case 1:
		case 2:
		default:
			break;
		}
	}

	/**
	 * definisce le intestazioni di colonna
	 */
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return bundle.getString("ManagerDistribuzioni.Nome");
		case 1:
			return bundle.getString("ManagerDistribuzioni.Tipo");
		case 2:
			return bundle.getString("ManagerDistribuzioni.Parametri");
		default:
			return "";
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the name column can be edited, which matches setValueAt handling only column 0.
		if (columnIndex == 0)
			return true;
		else
			return false;
	}

	/**
	 * restituisce la distribuzione i-esima se c'e'.
	 * 
	 * @param index
	 *          la posizione
	 * @return distribuzione
	 */
	Distribution getIthDistribution(int index) {
		if (distributions.size() <= index || index < 0)
			return null;

		return distributions.get(index);
	}

	/**
	 * restiuiscce il nome i-esimo della distribuzione
	 * 
	 * @param index
	 *          la posizione
	 * @return nome oppure null
	 */
	String getIthName(int index) {
		if (distributions.size() <= index || index < 0)
			return null;

		return distributions.get(index).name;
	}

	/**
	 * imposta la distribuzione alla posizione indicata
	 * 
	 * @param pos
	 *          la posizione
	 * @param d
	 *          la distribuzione
	 */
	void changeDistribution(int pos, Distribution d) {
		if (distributions.size() <= pos || pos < 0)
			return;

		distributions.set(pos, d);

		fireTableDataChanged();
		return;
	}

	/**
	 * aggiunge un insieme di distribuzioni
	 * 
	 * @param set
	 *          le distribuzioni da aggiungere
	 * @param replace
	 *          true se va sostituita
	 * @return la lista delle distribuzioni che NON sono state sostituite
	 */
	List<Distribution> addDistributions(Set<Distribution> set, boolean replace) {

		// la lista che restituisco
		List<Distribution> notReplaced = new LinkedList<Distribution>();

		// provo a inserire le distribuzioni
		for (Distribution d : set) {
			// Membership and position use the list's equals-based lookup. A replacement takes the
			// same index i, so row order is kept. EMPTY distributions are never replaced, even
			// when replace is true.
			if (!distributions.contains(d)) {
				// se e' nuova l'aggiungo
				d.name = addDistribution(d);
				continue;
			}
			int i = distributions.indexOf(d);

			if (!replace || d.type == DistributionType.EMPTY) {
				// se non la posso sostituire sono costretto a tenerla per me
				notReplaced.add(d);
			} else {
				distributions.remove(i);
				distributions.add(i, d);
			}
		}

		fireTableDataChanged();
		return notReplaced;
	}

	/**
	 * @return the distributions
	 */
	List<Distribution> getDistributions() {
		// Returns the live list, so changes made through it do not fire table events.
		return distributions;
	}

	/**
	 * resetta le distribuzioni prolassando la memoria
	 */
	void clear() {
		// Swaps in a new list instead of emptying the old one. A list obtained earlier from
		// getDistributions keeps the old entries.
		this.distributions = new LinkedList<Distribution>();
		fireTableDataChanged();

	}

	/**
	 * restituisce la posizione della distribuzione con il nome indicato
	 * 
	 * @param name
	 *          il nome della distribuzione
	 * @return la posizione oppure null
	 */
	Integer getDistributionPositionByName(String name) {

		// Returns the first row with a matching name, or null when no row matches.
		for (int i = 0; i < this.distributions.size(); i++)
			if (distributions.get(i).name.equals(name))
				return i;

		return null;
	}

	/**
	 * definisce l'istogramma di una distribuzione
	 * 
	 * @param distributionName
	 *          il nome dell'istogramma da aggiornare
	 * @param histogram
	 *          l'istogramma
	 */
	void updateDistributionHistogram(String distributionName,
			Map<Integer, Integer> histogram) {

		// Only the first distribution with that name is updated. An unknown name does nothing.
		for (Distribution d : distributions)
			if (d.name.equals(distributionName)) {
				d.histogram = histogram;
				return;
			}

		return;
	}

	/**
	 * conserva solo le distribuzioni in keepList scartando tutte le altre
	 * 
	 * @param keepList
	 *          le distribuzioni da conservare
	 */
	void keepDistributions(Set<Distribution> keepList) {

		// Entries are collected first and then removed, so the list is not changed while it is
		// being iterated.
		Set<Distribution> removeList = new HashSet<Distribution>();

		// raccoglie la lista di distribuzioni da rimuovere
		for (Distribution d : distributions)
			if (!keepList.contains(d))
				removeList.add(d);
		
		// rimuove tutte le distribuzioni che mi sono rimaste
		distributions.removeAll(removeList);
		
		// dice al mondo che sono cambiato
		fireTableDataChanged();
	}
}
