/*
 * Swing table model for editing time bands, kept as five parallel lists that share one row index:
 * the interval and four integer intertempo values. The table always shows one blank row after the
 * last band. Typing into that row appends a new band filled with zeros, and clearing the planned
 * intertempo column deletes a band. Columns 0 and 1 are formatted and parsed as times by an
 * HourMinuteSecondFormat, and the other columns are parsed as integers.
 */
package com.cymelia.circolato;

import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.strutture.IntervalloTemporale;

import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Tabella contenente le fasce orarie utilizzate nei calcoli della QualitaEsercizio.
 */
@SuppressWarnings("serial")
class FascieOrarieTableModel extends AbstractTableModel
{
	/**
	 * All five lists must stay the same length, because row N of the table reads position N of
	 * each list; setValueAt appends to and removes from all five together.
	 */
	protected LinkedList<IntervalloTemporale> listaIntervalli = new LinkedList<IntervalloTemporale>();
	protected LinkedList<Integer> listaIntertempiPianificati = new LinkedList<Integer>();
	protected LinkedList<Integer> listaIntertempiSoglia = new LinkedList<Integer>();
	protected LinkedList<Integer> listaIntertempiPianificatiTransitori = new LinkedList<Integer>();
	protected LinkedList<Integer> listaIntertempiSogliaTransitori = new LinkedList<Integer>();
	
	private TimeFormat oraParser = new HourMinuteSecondFormat();
	private ResourceBundle testi;

	public FascieOrarieTableModel(ResourceBundle testi)
	{
		this.testi = testi;
	}
	
	public int getRowCount()
	{
		// The extra row is the blank insertion row; with 2 bands the table shows 3 rows.
		return listaIntervalli.size() + 1;
	}
	
	public int getColumnCount()
	{
		return 6;
	}
	
	public Object getValueAt(int row, int column)
	{
		// The blank insertion row shows empty strings in every column.
		if (row >= listaIntervalli.size())
			return "";
		IntervalloTemporale intervallo = listaIntervalli.get(row);
		switch (column)
		{
			case 0: return oraParser.format(intervallo.inizio);
			case 1: return oraParser.format(intervallo.fine);
			case 2: return listaIntertempiPianificati.get(row);
			case 3: return listaIntertempiSoglia.get(row);
			case 4: return listaIntertempiPianificatiTransitori.get(row);
			case 5: return listaIntertempiSogliaTransitori.get(row);
		}
		return "error";
	}
	
	@Override
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	@Override
	public void setValueAt(Object valueObject, int row, int column)
	{
		// Rows past the blank insertion row are ignored.
		if (row > listaIntervalli.size())
			return;
		// Editing the blank row first appends a default interval and zeros to every list, so the
		// get(row) calls below succeed. With 2 bands, editing row 2 creates a third band.
		if (row == listaIntervalli.size())
		{
			listaIntervalli.addLast(new IntervalloTemporale());
			listaIntertempiPianificati.addLast(0);
			listaIntertempiSoglia.addLast(0);
			listaIntertempiPianificatiTransitori.addLast(0);
			listaIntertempiSogliaTransitori.addLast(0);
		}
		// Line breaks are stripped so that pasted text can still be parsed.
		String value = valueObject.toString().trim().replaceAll("[\n\r]", "");
		// An empty planned intertempo deletes the whole band. On the blank row the band appended
		// just above is removed again, so the lists end up unchanged.
		if (column == 2 && value.isEmpty())
		{
			listaIntervalli.remove(row);
			listaIntertempiPianificati.remove(row);
			listaIntertempiSoglia.remove(row);
			listaIntertempiPianificatiTransitori.remove(row);
			listaIntertempiSogliaTransitori.remove(row);
			fireTableDataChanged();
			return;
		}
		IntervalloTemporale intervallo = listaIntervalli.get(row);
		if (column == 0)
			intervallo.inizio = oraParser.parse(value);
		if (column == 1)
			intervallo.fine = oraParser.parse(value);
		// Text that is not a number makes parseInt throw NumberFormatException; a band appended
		// above for the blank row stays in the lists.
		if (column == 2)
			listaIntertempiPianificati.set(row, Integer.parseInt(value));
		if (column == 3)
			listaIntertempiSoglia.set(row, Integer.parseInt(value));
		if (column == 4)
			listaIntertempiPianificatiTransitori.set(row, Integer.parseInt(value));
		if (column == 5)
			listaIntertempiSogliaTransitori.set(row, Integer.parseInt(value));
		// The whole table is refreshed because the row count may have changed.
		fireTableDataChanged();
	}
	
	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case 0: return testi.getString("QualitaEsercizio.daOra");
			case 1: return testi.getString("QualitaEsercizio.aOra");
			case 2: return testi.getString("QualitaEsercizio.intertempoPianificato");
			case 3: return testi.getString("QualitaEsercizio.intertempoSoglia");
			case 4: return testi.getString("QualitaEsercizio.intertempoPianificatoTransitorio");
			case 5: return testi.getString("QualitaEsercizio.intertempoSogliaTransitorio");
		}
		return "error";
	}
	
}
