package com.cymelia.ot.oreDiPunta;

import com.cymelia.core.operators.CategorieTreno;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.CellValidator;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IntervalloTemporale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over peak-hour rows, plus one trailing blank row for entering a new row; it also
 * records which category/arc pairs were touched so the caller can save them.
 */
class OreDiPuntaTableModel extends AbstractTableModel implements CellValidator{

	private ResourceBundle testi;

	private List<EnteOraPunta> righe;

	private TimeFormat oraParser;

	private IDatiTipoCodice tipoCodice;
	private List<IDatiCategoriaTreno> listCategoriaTreno;
	private Map<Integer, DatiArco> mapArchi;
	private OreDiPunta parent;
	private Map<IDatiCategoriaTreno, Set<Integer>> oreModificate;
	private boolean isEditingLocked = false;

	/**
	 * Flattens the category -> arc -> intervals map into one row per interval, then sorts the rows
	 * by EnteOraPunta's natural order.
	 */
	public OreDiPuntaTableModel(ResourceBundle testi,
			Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> map,
			CategorieTreno categorie, Map<Integer, DatiArco> mapArchi, OreDiPunta parent) {

		this.testi = testi;
		this.parent = parent;
		oraParser = new HourMinuteSecondFormat();
		righe = new ArrayList<>();
		for (Map.Entry<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> entry : map
				.entrySet()) {
			IDatiCategoriaTreno categoriaTreno = entry.getKey();
			for (Map.Entry<Integer, Set<IntervalloTemporale>> entry2 : entry.getValue()
					.entrySet()) {
				int idArco = entry2.getKey().intValue();
				for (IntervalloTemporale it : entry2.getValue()) {
					EnteOraPunta eop = new EnteOraPunta(categoriaTreno, idArco, it);
					righe.add(eop);
				}
			}
		}
		this.listCategoriaTreno = categorie.getAll();
		this.mapArchi = mapArchi;
		oreModificate = new HashMap<>();

		// Sorting happens once here; rows added later by setValueAt or addListEnteOraPunta are
		// appended unsorted.
		Collections.sort(righe);
	}

	public void setTipoCodice( IDatiTipoCodice cod ) {
		tipoCodice = cod;
		fireTableDataChanged();
	}
	/**
	 * restituisce il numero delle righe.
	 * Eccezionalmente il numero delle righe è uno più grande, in modo
	 * che possa l'utente possa aggiungere una riga nella tabella, altrimenti,
	 * avendo già un elemento in tabella, l'utente non lo riuscirebbe a inserire
	 * quella riga
	 */
	public int getRowCount() {
		// The extra row is never in righe; getValueAt returns "" for it and setValueAt turns it
		// into a real row.
		return righe.size()+1;
	}

	public int getColumnCount() {
		return 4;
	}

	public Object getValueAt(int row, int col) {
		if ( row >= righe.size() ) {
			/** in questo modo l'utente può inserire un'altra riga e parallelamente mostrare uno spazio vuoto */
			return "";
		}

		EnteOraPunta eop = righe.get(row);
		if (col == 0) {
			//sono in classifica, quindi devo ritornare il simbolo della classifica
			IDatiCategoriaTreno ct = eop.categoriaTreno;
			if (ct == null)
				return "";
			String simbolo = ct.getDescrizione( tipoCodice );
			if (simbolo == null)
				simbolo = "<"+ct.getID()+">";
			return simbolo;
		} else if (col == 1) {
			//sono in arco
			DatiArco da = mapArchi.get(eop.idArco);
			if (da == null)
				return "";
			// tipoCodice must be set through setTipoCodice before this column is rendered, since
			// its ID is read directly here.
			String descrizione = da.mappaDescrizioni.get(tipoCodice.getID());
			if ( descrizione == null )
				return "<" + eop.idArco + ">";
			return descrizione;
		} else if (col == 2) {
			//sono in ora da
			return oraParser.format(eop.it.inizio);
		} else if (col == 3) {
			//sono in ora a
			return oraParser.format(eop.it.fine);
		}
		// Only reached for a column index outside 0-3.
		return "error";
	}

	public boolean isCellEditable(int rowindex, int columnindex) {
		return !isEditingLocked ;
	}

	/**
	 * Editing the trailing blank row first appends an empty EnteOraPunta, so rowIndex then points
	 * at the new row.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex){
		boolean bRemove = false;
		// si tratta del'ultima riga che è creata per permettere di inserire un nuovo dato
		if ( rowIndex >= righe.size() ) {
			righe.add(new EnteOraPunta());
			bRemove = false;
		}

		EnteOraPunta rigaSelezionata = righe.get(rowIndex);
		//tengo traccia dell'arco modificato per la categoria treno della riga
		if (rigaSelezionata.idArco != null && rigaSelezionata.categoriaTreno != null) {
			Set<Integer> setArchiEliminati = oreModificate.get(rigaSelezionata.categoriaTreno);
			if (setArchiEliminati == null) {
				setArchiEliminati = new HashSet<Integer>();
				oreModificate.put(rigaSelezionata.categoriaTreno,setArchiEliminati);
			}
			setArchiEliminati.add(rigaSelezionata.idArco);
		}
		//prendo ora l'elemento da tipo object e lo trasformo in stringa
		String stringa = aValue.toString();

		//sono in classifica
		if (columnIndex == 0){

			//devo cercare la categoria treno con lo stesso simbolo indicato nella stringa
			for(IDatiCategoriaTreno ct : listCategoriaTreno){
				String simbolo = ct.getDescrizione( tipoCodice );
				if(simbolo != null && simbolo.equals(stringa))
					rigaSelezionata.categoriaTreno = ct;
			}
		}
		//sono in arco
		if (columnIndex == 1){
			//devo cercare l'arco con lo stesso nome indicato nella stringa
			for( DatiArco da : mapArchi.values()){
				String descrizione = da.mappaDescrizioni.get(tipoCodice.getID());
				if(descrizione != null && descrizione.equals(stringa))
					rigaSelezionata.idArco = da.idArco;
			}
		}
		//tengo traccia anche della nuova coppia categoria treno / arco della riga
		if ((columnIndex == 0 || columnIndex == 1) && rigaSelezionata.idArco != null && rigaSelezionata.categoriaTreno != null) {
			Set<Integer> setArchiNuovi = oreModificate.get(rigaSelezionata.categoriaTreno);
			if (setArchiNuovi == null) {
				setArchiNuovi = new HashSet<Integer>();
				oreModificate.put(rigaSelezionata.categoriaTreno,setArchiNuovi);
			}
			setArchiNuovi.add(rigaSelezionata.idArco);
		}

		//sono in da
		if (columnIndex == 2){

			// An empty start or end time deletes the whole row; rigaSelezionata still refers to
			// the removed object afterwards.
			if(stringa.isEmpty()){
				//ho la cella vuota quindi devo eliminare la riga corrispondente

				righe.remove(rowIndex);
				bRemove = true;
			}else{
				rigaSelezionata.it.inizio = oraParser.parse(stringa);
			}

		}

		//sono in a
		if (columnIndex == 3){

			if(stringa.isEmpty()){
				//ho la cella vuota quindi devo eliminare la riga corrispondente
				righe.remove(rowIndex);
				bRemove = true;
			}else{
				rigaSelezionata.it.fine = oraParser.parse(stringa);
			}
		}
		//ogni volta che modifico il parent devo aggiornare lo stato del bottone salva
		parent.aggiornaBottoneSalva();

		//ho modificato la tabella quindi devo avvisare la tabella che la stessa si sta aggiornando
		fireTableDataChanged();

	}

	public String getColumnName(int columnIndex){

		String campo = "error";

		switch (columnIndex){
		case 0:
			campo = testi.getString("OreDiPunta.classifica");
			break;

		case 1:
			campo = testi.getString("OreDiPunta.arco");
			break;

		case 2:
			campo = testi.getString("OreDiPunta.oraDa");
			break;

		case 3:
			campo = testi.getString("OreDiPunta.oraA");
			break;

		}

		return campo;

	}

	/**
	 * Returns only the rows whose category and arc were recorded as touched, grouped category ->
	 * arc -> intervals; for a touched category with no matching arc an empty inner map is still
	 * added.
	 */
	public Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> getOreDiPuntaModificate() {
		Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> retValue = new HashMap<>();
		for (EnteOraPunta currentEOP : righe) {
			/*
			 * controllo se sono stati modificati dei dati relativi alla categoria
			 * treno di questa riga, se si, li aggiungo alla mappa.
			 *
			 * devo controllare che l'arco non sia degli eliminati
			 */
			if (oreModificate.containsKey(currentEOP.categoriaTreno)) {
				Set<Integer> setArchiEliminati = oreModificate.get(currentEOP.categoriaTreno);
				Map<Integer, Set<IntervalloTemporale>> mapArchiCategoria = retValue.get(currentEOP.categoriaTreno);
				if (mapArchiCategoria == null) {
					mapArchiCategoria = new HashMap<>();
					retValue.put(currentEOP.categoriaTreno, mapArchiCategoria);
				}
				if (setArchiEliminati != null)
				if (setArchiEliminati.contains(currentEOP.idArco)) {
					Set<IntervalloTemporale> setIntTemp = mapArchiCategoria.get(currentEOP.idArco);
					if (setIntTemp == null) {
						setIntTemp = new HashSet<>();
						mapArchiCategoria.put(currentEOP.idArco,setIntTemp);
					}
					setIntTemp.add(currentEOP.it);
				}
			}
		}
		return retValue;
	}

	/**
	 * mantiene la lista degli elementi che devono essere eliminati
	 */
	public Map<IDatiCategoriaTreno, Set<Integer>> getOreDiPuntaEliminate() {
		/* sono le ore di punta precedentemente inserite e che ora appaiono modificate */
		return oreModificate;
	}


	/**
	 * è chiamata nel caso in cui l'utente voglia eliminare un riga
	 */
	public void deleteRow(int selectedRow) {
		// Indexes at or past righe.size(), including the trailing blank row, are ignored.
		if (righe.size()>selectedRow) {
			EnteOraPunta toBeRemoved = righe.get(selectedRow);

			// The removed row's category/arc is recorded so the caller knows hours stored for that
			// pair must be dropped.
			if (!oreModificate.containsKey(toBeRemoved.categoriaTreno))
				oreModificate.put(toBeRemoved.categoriaTreno,new HashSet<Integer>());
			oreModificate.get(toBeRemoved.categoriaTreno).add(toBeRemoved.idArco);
			righe.remove(selectedRow);

		}

	}

	/**
	 * aggiunge la lista delle ore di punta e le segna come modificate
	 */
	void addListEnteOraPunta(List<EnteOraPunta> loadClustersFromFile) {
		righe.addAll(loadClustersFromFile);
		for (EnteOraPunta currentEOP: loadClustersFromFile) {
			if (!oreModificate.containsKey(currentEOP.categoriaTreno))
				oreModificate.put(currentEOP.categoriaTreno, new HashSet<Integer>());
			oreModificate.get(currentEOP.categoriaTreno).add( currentEOP.idArco );
		}
		fireTableDataChanged();
	}

	/**
	 * restituisce la lista degli enti ore di punta
	 */
	List<EnteOraPunta> getListEnteOraPunta() {
		// Returns the internal list itself; changes made by the caller affect the table.
		return righe;
	}

	/**
	 * indica se la ore di punta contiene delle ore che dovrebbero essere salvate
	 */
	boolean hasUnsavedEdits() {
		return !oreModificate.isEmpty();
	}

	/**
	 * The trailing blank row always counts as valid. Columns 2 and 3 share one check: start
	 * strictly before end, so equal times such as 08:00-08:00 are invalid.
	 */
	public boolean isCellaValida(int riga, int colonna) {
		if (riga < righe.size() ) {
			EnteOraPunta ul = righe.get(riga);
			switch (colonna) {
			case 0:
				return ul.categoriaTreno!=null;
			case 1:
				return ul.idArco!=null;
			default:
				return ul.it!=null && ul.it.inizio < ul.it.fine;
			}
		} else
			return true;
	}

	public boolean isValoreObbligatorioMancante(int riga, int colonna) {
		if (riga < righe.size() ) {
			EnteOraPunta ul = righe.get(riga);
			switch (colonna) {
			case 0:
				return ul.categoriaTreno==null;
			case 1:
				return ul.idArco==null;
			default:
				return ul.it==null;
			}
		} else
			return false;
	}
	public boolean isCellaWarning(int riga, int colonna) {
		return false;
	}

	/**
	 * Checks every real row in all four columns; the trailing blank row is not included.
	 */
	boolean hasInvalidValues() {
		for (int riga=0; riga < righe.size(); riga ++) {
			for (int colonna=0; colonna < getColumnCount(); colonna ++)
				if (isValoreObbligatorioMancante(riga, colonna) || !isCellaValida(riga, colonna)) {
					return true;
				}
			}
		return false;
	}

	/**
	 * Called after a save; clearing the touched pairs makes hasUnsavedEdits false.
	 */
	void dataSaved() {
		oreModificate.clear();

	}

	void setNotEditable() {
	   isEditingLocked = true;
	}


}
