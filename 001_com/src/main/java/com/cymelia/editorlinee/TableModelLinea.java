/*
 * Adapts a ModelloLinea to a ten-column Swing table that has one extra trailing row after the
 * model rows, where the user types a new location to append it. Reads go through getValueAt, which
 * also refreshes the combo choices of the shared AutoComboCellEditor for the location type, arc
 * type and manager columns. Writes go through setValueAt, which forwards the edited text to the
 * model's setters and marks the EditorLinee as modified. The remaining methods compare cells with
 * the model's stored initial values and check each cell for completeness. setCellEditor must be
 * called before any of the three combo columns is read.
 */
package com.cymelia.editorlinee;

import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.main.TrenoMain;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class TableModelLinea extends AbstractTableModel {

	/**
	 * The owning editor, consulted for the editing state, for whether a row may be added, and to
	 * flag unsaved changes.
	 */
	EditorLinee editorLinee;
	/**
	 * Copied from the editor once in the constructor, so this table keeps the model reference it
	 * was built with.
	 */
	ModelloLinea modello;
	/**
	 * Localized column headers, loaded in the constructor.
	 */
	ResourceBundle testi;
	/**
	 * Combo editor whose item list is reset on every read of a combo column.
	 */
	private AutoComboCellEditor cellEditor;
	/**
	 * Column indexes 0 to 9; getColumnCount returns 10, so these values must stay in step with it
	 * and with the switches below.
	 */
	protected static final int colonnaNumeroRiga = 0;
	protected static final int colonnaEsistenzaLocalita = 1;
	protected static final int colonnaLocalita = 2;
	protected static final int colonnaTipoDiLocalita = 3;
	protected static final int colonnaProgressiva = 4;
	protected static final int colonnaCambioProgressiva = 5;
	protected static final int colonnaTipoDiArco = 6;
	protected static final int colonnaGestore = 7;
	protected static final int colonnaLatitudine = 8;
	protected static final int colonnaLongitudine = 9;

	/**
	 * When true, no cell is editable and setValueAt ignores every write.
	 */
	private boolean isReadOnly = false;

	public TableModelLinea(EditorLinee editorLinee) {
		this.editorLinee = editorLinee;
		modello = editorLinee.modello;
		// The program exits if the bundle is missing or if its VersioneProgramma entry differs
		// from TrenoMain.versioneProgramma, so the texts must match the running program.
		try {
			testi = ResourceBundle.getBundle("com.cymelia.editorlinee.testi",
					TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(
					TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException mre) {
			System.exit(0);
		}
	}

	public void setIsReadOnly(boolean readOnly) {
		isReadOnly = readOnly;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == colonnaEsistenzaLocalita)
			return Boolean.class;
		return String.class;
	}

	@Override
	public int getRowCount() {
		// One row more than the model: with 3 locations the table has 4 rows, and row 3 is the
		// empty row for a new entry.
		return modello.getSize() + 1;
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	public void setCellEditor(AutoComboCellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (isReadOnly)
			return false;
		String localita = (String) getValueAt(rowIndex, colonnaLocalita);
		if (localita == null)
			localita = "";
		else
			localita = localita.trim();
		switch (columnIndex) {
		case colonnaNumeroRiga:
		case colonnaEsistenzaLocalita:
			return false;
		case colonnaLocalita:
			// With no editing state or while adding, a name can be typed only on the trailing
			// empty row or on the row before one that the editor reports as a new passage; in
			// creation mode every row's name is editable.
			StatoEditing statoEditing = editorLinee
					.getStatoEditing();
			if (statoEditing == null
					|| statoEditing == StatoEditing.AGGIUNTA) {
				if (rowIndex == modello.getSize()
						|| editorLinee.isNuovoPassaggio(rowIndex + 1))
					return true;
				else
					return false;
			} else if (statoEditing == StatoEditing.CREAZIONE)
				return true;
			return false;
		case colonnaTipoDiLocalita:
			return true;
		case colonnaProgressiva:
			// Any row shown by the table passes this test, including the trailing empty row.
			if (rowIndex < getRowCount())
				return true;
			return false;
		case colonnaCambioProgressiva:
			if (rowIndex < getRowCount())
				return true;
			return false;
		case colonnaTipoDiArco:
			// Only model rows qualify: with 3 locations, rows 0 to 2 qualify but row 3 does not.
			if (rowIndex < getRowCount() - 1)
				return true;
			return false;
		case colonnaLatitudine:
			return true;
		case colonnaLongitudine:
			return true;
		case colonnaGestore:
			return true;
		default:
			return false;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// ultima riga del modello: nessun arco successivo
		if (rowIndex == modello.getSize() - 1
				&& columnIndex == colonnaTipoDiArco)
			return "";
		// The combo list is refreshed from the model before the value is returned, so the editor
		// offers current choices for this exact cell; a null cellEditor here throws a
		// NullPointerException.
		switch (columnIndex) {
		case colonnaTipoDiLocalita:
			cellEditor.setItems(rowIndex, columnIndex,
					modello.elencaTipiDiLocalita());
			break;
		case colonnaTipoDiArco:
			cellEditor.setItems(rowIndex, columnIndex,
					modello.elencaTipiDiArco());
			break;
		case colonnaGestore:
			cellEditor.setItems(rowIndex, columnIndex, modello.elencaGestori());
			break;
		}
		// siamo nelle righe del modello
		if (rowIndex < modello.getSize()) {
			switch (columnIndex) {
			case colonnaNumeroRiga:
				return rowIndex + 1;
			case colonnaEsistenzaLocalita:
				return modello.getEsisteLocalita(rowIndex);
			case colonnaLocalita:
				return modello.getDescrizioneLocalita(rowIndex);
			case colonnaTipoDiLocalita:
				return modello.getTipoDiLocalita(rowIndex);
			case colonnaProgressiva:
				return modello.getProgressiva(rowIndex);
			case colonnaCambioProgressiva:
				return modello.getCambioProgressiva(rowIndex);
			case colonnaTipoDiArco:
				return modello.getTipoDiArco(rowIndex);
			case colonnaGestore:
				return modello.getGestore(rowIndex);
			case colonnaLatitudine:
				return modello.getLatitudine(rowIndex);
			case colonnaLongitudine:
				return modello.getLongitudine(rowIndex);
			}
		}
		// nuova riga
		if (columnIndex == colonnaNumeroRiga)
			return rowIndex + 1;
		// Defaults for the trailing row: its number, false for existence, and empty text
		// elsewhere.
		if (columnIndex == colonnaEsistenzaLocalita)
			return false;
		return "";
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (isReadOnly)
			return;
		// Editable columns carry text, so the value is handled as a String; a value equal to the
		// current one returns early.
		String nuovoValore = ((String) value);
		if (((String) getValueAt(rowIndex, columnIndex)) != null
				&& getValueAt(rowIndex, columnIndex).equals(nuovoValore))
			return;

		// controlla se si puo' procedere all'aggiunta di una altra riga
		// solo se non si tratta di una riga vuota
		if (rowIndex == modello.getSize() && nuovoValore != null
				&& !nuovoValore.isEmpty() && !editorLinee.possoAggiungere())
			return;
		// Reached only after the early exits, so an unchanged value or a refused new row leaves
		// the modified flag untouched.
		editorLinee.setModificato(true);
		try {
			// The name and both progressive columns fire a full refresh because the duplicate-name
			// and progressive checks depend on other rows; latitude and longitude do not.
			switch (columnIndex) {
			case colonnaLocalita:
				modello.setDescrizioneLocalita(rowIndex, nuovoValore);
				fireTableDataChanged();
				break;
			case colonnaLatitudine:
				modello.setLatitudine(rowIndex, nuovoValore);
				break;
			case colonnaLongitudine:
				modello.setLongitudine(rowIndex, nuovoValore);
				break;
			case colonnaProgressiva:
				modello.setProgressiva(rowIndex, nuovoValore);
				fireTableDataChanged();
				break;
			case colonnaCambioProgressiva:
				modello.setCambioProgressiva(rowIndex, nuovoValore);
				fireTableDataChanged();
				break;
			case colonnaTipoDiLocalita:
				// Combo columns accept only values found in the model's lists; any other value is
				// silently dropped.
				if (modello.elencaTipiDiLocalita().contains(nuovoValore))
					modello.setTipoDiLocalita(rowIndex, nuovoValore);
				break;
			case colonnaTipoDiArco:
				if (modello.elencaTipiDiArco().contains(nuovoValore))
					modello.setTipoDiArco(rowIndex, nuovoValore);
				break;
			case colonnaGestore:
				if (modello.elencaGestori().contains(nuovoValore))
					modello.setGestore(rowIndex, nuovoValore);
				break;
			}
		} catch (Exception e) {
			// Any exception from a model setter is printed, and the edit goes no further.
			e.printStackTrace();
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case colonnaNumeroRiga:
			return testi.getString("EditorLinee.numeroRiga");
		case colonnaEsistenzaLocalita:
			return testi.getString("EditorLinee.localitaEsistente");
		case colonnaLocalita:
			return testi.getString("EditorLinee.localita");
		case colonnaTipoDiLocalita:
			return testi.getString("EditorLinee.tipoDiLocalita");
		case colonnaProgressiva:
			return testi.getString("EditorLinee.kmPoint");
		case colonnaCambioProgressiva:
			return testi.getString("EditorLinee.cambioKmPoint");
		case colonnaTipoDiArco:
			return testi.getString("EditorLinee.tipoDiArco");
		case colonnaGestore:
			return testi.getString("EditorLinee.gestore");
		case colonnaLatitudine:
			return testi.getString("EditorLinee.latitudine");
		case colonnaLongitudine:
			return testi.getString("EditorLinee.longitudine");
		default:
			return "";
		}
	}

	/**
	 * Pass-throughs to the model's lists, which are the same lists that feed the combo editor and
	 * filter setValueAt.
	 */
	public List<String> elencaTipiDiLocalita() {
		return modello.elencaTipiDiLocalita();
	}

	public List<String> elencaTipiDiArco() {
		return modello.elencaTipiDiArco();
	}

	public List<String> elencaGestori() {
		return modello.elencaGestori();
	}

	/**
	 * Restituisce true se la cella e' popolata correttamente.
	 */
	boolean isCellaValida(int riga, int colonna) {
		// l'ultima riga vuota e' sempre valida
		if (riga >= modello.getSize())
			return true;

		// Columns without a rule count as valid.
		switch (colonna) {
		case colonnaNumeroRiga:
			return true;

		case colonnaEsistenzaLocalita:
			return true;

		case colonnaLocalita:
			// nome due volte uguale
			if (modello.isDescrizioneLocalitaDuplicata(modello
					.getDescrizioneLocalita(riga)))
				return false;
			// A location that does not yet exist is invalid while the model returns a non-null
			// value from getAltroTipoCodiceObbligatorioEsistenzaNome for the row.
			if (!modello.getEsisteLocalita(riga)
					&& modello.getAltroTipoCodiceObbligatorioEsistenzaNome(riga) != null)
				return false;
			return true;

		case colonnaTipoDiLocalita:
			// serve il tipo di localita'
			String tipoDiLocalita = modello.getTipoDiLocalita(riga);
			String nomeLocalita = modello.getDescrizioneLocalita(riga);
			// Rows without a name are not checked, so a half-filled row shows errors only after it
			// is named.
			if (nomeLocalita == null || nomeLocalita.trim().isEmpty())
				return true;
			if (!nomeLocalita.trim().isEmpty()
					&& (tipoDiLocalita != null && !tipoDiLocalita.trim()
							.isEmpty()))
				return true;
			return false;

		case colonnaProgressiva:
			// verifica la progressiva
			return modello.isProgressivaValida(riga);

		case colonnaCambioProgressiva:
			return true;

		case colonnaTipoDiArco:
			// The arc type is required on every named model row except the last, which has no
			// following location.
			String tipoDiArco = modello.getTipoDiArco(riga);
			nomeLocalita = modello.getDescrizioneLocalita(riga);
			if (nomeLocalita == null || nomeLocalita.trim().isEmpty())
				return true;
			// sull'ultima riga il tipo di arco non e' richiesto
			if (riga >= modello.getSize() - 1)
				return true;
			// altrimenti serve il tipo di arco
			if (!nomeLocalita.trim().isEmpty()
					&& (tipoDiArco != null && !tipoDiArco.trim().isEmpty()))
				return true;
			return false;

		case colonnaGestore:
			// serve il gestore
			String gestore = modello.getGestore(riga);
			nomeLocalita = modello.getDescrizioneLocalita(riga);
			if (nomeLocalita == null || nomeLocalita.trim().isEmpty())
				return true;
			if (!nomeLocalita.trim().isEmpty()
					&& (gestore != null && !gestore.trim().isEmpty()))
				return true;
			return false;

		case colonnaLatitudine:
			return true;

		case colonnaLongitudine:
			return true;

		default:
			return true;
		}
	}

	/**
	 * Controlla se uno qualunque dei dati della stazione della riga
	 * specificata e' stato modificato rispetto alla versione iniziale.
	 */
	boolean isQualcheValoreStazioneModificato(int riga) {
		// Location-side columns only; the progressive and arc columns belong to
		// isQualcheValoreArcoModificato, and the manager to isGestoreModificato.
		List<Integer> colonne = new ArrayList<Integer>();
		colonne.add(colonnaTipoDiLocalita);
		colonne.add(colonnaLongitudine);
		colonne.add(colonnaLatitudine);
		for (int colonna : colonne)
			if (isCellaValoreModificato(riga, colonna))
				return true;
		return false;
	}

	/**
	 * Controlla se uno qualunque dei dati dell'arco della riga corrente e'
	 * stato modificato rispetto alla versione iniziale.
	 */
	boolean isQualcheValoreArcoModificato(int riga) {
		List<Integer> colonne = new ArrayList<Integer>();
		colonne.add(colonnaProgressiva);
		colonne.add(colonnaCambioProgressiva);
		colonne.add(colonnaTipoDiArco);
		for (int colonna : colonne)
			if (isCellaValoreModificato(riga, colonna))
				return true;
		return false;
	}

	boolean isGestoreModificato(int riga) {
		return isCellaValoreModificato(riga, colonnaGestore);
	}

	/**
	 * Controlla se il valore nella cella e' diverso da quello corrispondente
	 * all'informazione originale letta.
	 */
	boolean isCellaValoreModificato(int riga, int colonna) {
		// l'ultima riga vuota non e' mai modificata
		if (riga >= modello.getSize())
			return false;

		// solo se la stazione era gia' presente
		if (!modello.getEsisteLocalita(riga))
			return false;

		// se non ci sono dati
		Object o = getValueAt(riga, colonna);
		if (o == null)
			return false;
		// The comparison uses the cell value's string form; new locations and the trailing row
		// never count as modified, so only edits to locations that already existed are reported.
		String nuovoValore = o.toString();

		switch (colonna) {
		case colonnaTipoDiLocalita:
			return !nuovoValore.equals(modello.getTipoDiLocalitaMem(riga));
		case colonnaProgressiva:
			return !nuovoValore.equals(modello.getProgressivaMem(riga));
		case colonnaCambioProgressiva:
			return !nuovoValore.equals(modello.getNuovaProgressivaMem(riga));
		case colonnaTipoDiArco:
			return !nuovoValore.equals(modello.getTipoArcoMem(riga));
		case colonnaGestore:
			return !nuovoValore.equals(modello.getGestoreMem(riga));
		case colonnaLatitudine:
			return !nuovoValore.equals(modello.getLatitudineMem(riga));
		case colonnaLongitudine:
			return !nuovoValore.equals(modello.getLongitudineMem(riga));
		}
		// Columns without a stored initial value, such as the name, never count as modified.
		return false;
	}

	/**
	 * Controlla se almeno un dato relativo all'arco e' stato modificato.
	 */
	boolean isDatiArcoModificati(int riga) {
		// Checks the same three columns as isQualcheValoreArcoModificato.
		return (isCellaValoreModificato(riga, colonnaProgressiva)
				|| isCellaValoreModificato(riga, colonnaCambioProgressiva)
				|| isCellaValoreModificato(riga, colonnaTipoDiArco));
	}

	/**
	 * Controlla se la progressiva collegata alla stazione e' minore di quella
	 * delle stazioni che la precedono.
	 */
	boolean isCellaValoreChilometricaErrato(int riga, int colonna) {
		// non si tratta di una progressiva
		if (colonna != colonnaProgressiva)
			return false;
		// non ci sono stazioni precedenti
		if (riga == 0)
			return false;
		String progressiva = modello.getProgressiva(riga);

		// se la progressiva e' vuota
		if (progressiva == null)
			return false;

		Integer progressivaIntera = null;
		try {
			// Non-integer text in the current row is reported as an error.
			progressivaIntera = Integer.parseInt(progressiva);
		} catch (Exception e) {
			return true;
		}

		// Walks back to the nearest earlier row that has a progressive and compares only with that
		// row: with 10, empty and 8 in rows 0 to 2, row 2 skips row 1 and is wrong because 8 < 10.
		for (int i = riga - 1; i >= 0; i--) {
			// controlla il valore della progressiva
			String progressivaPrecedente = modello.getProgressiva(i);
			// se la progressiva precedente e' vuota
			if (progressivaPrecedente == null)
				continue;
			Integer progressivaPrecedenteIntera = null;
			try {
				progressivaPrecedenteIntera = Integer
						.parseInt(progressivaPrecedente);
			} catch (Exception e) {
				// Non-integer text in the earlier row means no error is reported here.
				return false;
			}
			return progressivaIntera < progressivaPrecedenteIntera;
		}
		// No earlier row has a progressive.
		return false;
	}
}
