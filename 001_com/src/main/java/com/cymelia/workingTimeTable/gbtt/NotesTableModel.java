/*
 * Swing table model listing connection notes, one row per DatiTrenoCorrispondente. Each row shows
 * its identifier, a fixed localized type label, and the arriving and departing train numbers.
 * definisciManovre replaces all data: it sorts the entries by identifier and builds the long note
 * texts, which describe each train with times and its origin and destination. Rows and notes stay
 * empty unless notes were enabled when definisciManovre ran. The table is told to refresh
 * afterwards.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.text.WordUtils;

public class NotesTableModel extends AbstractTableModel{
	private List<DatiTrenoCorrispondente> dtcOrderedList;
	private Map<DatiTrenoCorrispondente, String> identificativiManovre;
	/**
	 * Long note texts, in the same order as dtcOrderedList; rebuilt as a new list on each
	 * definisciManovre call.
	 */
	private List<String> note;
	private ResourceBundle testi;
	private InterfacciaOrario io;
	private IDatiTipoCodice tipoCodice;
	private Map<Integer, DatiLocalita> mapLocalita;
	/**
	 * Replaced by the value passed to definisciManovre.
	 */
	private boolean usaWorkingSePubblicatoMancante = true;
	private boolean noteAbilitate;

	public NotesTableModel(InterfacciaOrario io, boolean noteAbilitate) {
		this.io = io;
		this.noteAbilitate = noteAbilitate;
		identificativiManovre = new HashMap<DatiTrenoCorrispondente, String>();
		dtcOrderedList = new LinkedList<DatiTrenoCorrispondente>();
		note = new LinkedList<String>();
		testi = ResourceBundle.getBundle("com.cymelia.workingTimeTable.testi", TrenoMain.lingua);
	}
	
	@Override
	public int getRowCount() {
		return dtcOrderedList.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows past the end give null instead of throwing.
        if (rowIndex >= getRowCount())
            return null;
        switch(columnIndex) {
            case 0:
                return identificativiManovre.get(dtcOrderedList.get(rowIndex));
            case 1:
                return testi.getString("GBTT.connessione");
            case 2:
                //Passa alla descrizione semplice
            	return getDescrizioneManovraSemplice(dtcOrderedList.get(rowIndex));
            default:
                return null;
        }
    }
    @Override
    public String getColumnName(int column) {
        switch(column) {
            case 0:
                return testi.getString("GBTT.progressivoNota");
            case 1:
                return testi.getString("GBTT.tipoNota");
            case 2:
                return testi.getString("GBTT.testoNota");
            default:
                return null;
        }
    }
    
	/**
	 * Must run before notes are built, because tipoCodice and mapLocalita are only set here and
	 * the descriptions depend on them. A change made through setNoteAbilitate takes effect only on
	 * the next call.
	 */
	void definisciManovre(Map<DatiTrenoCorrispondente, String> identificativiManovre, IDatiTipoCodice tipoCodice, Map<Integer, DatiLocalita> mapLocalita, boolean usaWorkingSePubblicatoMancante) {
		this.tipoCodice = tipoCodice;
		this.mapLocalita = mapLocalita;
		dtcOrderedList = new LinkedList<DatiTrenoCorrispondente>();
		this.identificativiManovre = identificativiManovre;
		note = new LinkedList<String>();
		this.usaWorkingSePubblicatoMancante = usaWorkingSePubblicatoMancante;
		if (noteAbilitate) {
			//Ordina dtc per identificativo
			for (DatiTrenoCorrispondente dtc:identificativiManovre.keySet()) {
				String id = identificativiManovre.get(dtc);
				// Insertion sort: each entry goes before the first listed entry it precedes.
				// Entries with equal identifiers therefore follow those already placed.
				int i = 0;
				for (i = 0; i < dtcOrderedList.size(); i++) {
					if (identificativoPrecedente(id, identificativiManovre.get(dtcOrderedList.get(i)))) {
				break;
					}
				}
				dtcOrderedList.add(i, dtc);
			}
			for (DatiTrenoCorrispondente dtc:dtcOrderedList) {
				note.add("("+identificativiManovre.get(dtc)+") "+getDescrizioneManovraCompleta(dtc));
			}
		}
		fireTableDataChanged();
	}
	
	
	
	/**
	 * Shorter identifiers come first, so "9" precedes "10". Identifiers of equal length compare
	 * lexicographically, so "AB" precedes "AC". Equal strings return false.
	 */
	private boolean identificativoPrecedente(String idnew, String idold) {
		if (idnew.length() < idold.length())
			return true;
		if (idold.length() < idnew.length())
			return false;
		for (int i = 0; i < idnew.length(); i++) {
			if (!idnew.substring(i, i+1).equals(idold.substring(i, i+1))) {
				return (idnew.compareTo(idold) < 0);
			}
		}
		return false;
	}

	private String getDescrizioneManovraSemplice(DatiTrenoCorrispondente dtc) {
		// Each arriving train number is followed by ", ", and the departing numbers are joined
		// with ", ".
		String descrizione = testi.getString("GBTT.noteTreniInArrivo")+"";
		for (TrenoPassaggioCorrispondenza dati:dtc.idTreniInArrivo) {
			descrizione+=io.getGestoreTreni().getNumeroTreno(dati.getIDTreno());
			descrizione+=", ";
		}
		descrizione += testi.getString("GBTT.noteTreniInPartenza");
		int i = 0;
		for (TrenoPassaggioCorrispondenza dati:dtc.idTreniInPartenza) {
			if (i > 0)
				descrizione += ", ";
			descrizione += io.getGestoreTreni().getNumeroTreno(dati.getIDTreno());
			i++;
		}
		return descrizione;
	}
	
	private String getDescrizioneManovraCompleta(DatiTrenoCorrispondente dtc) {
		String descrizione = testi.getString("GBTT.noteTreniInArrivo")+"";
		int i = 0;
		for (TrenoPassaggioCorrispondenza dati:dtc.idTreniInArrivo) {
			if (i > 0)
				descrizione+=", ";
			descrizione+=getDescrizionePassaggioTreno(dati, false);
			i++;
		}
		descrizione += " - "+testi.getString("GBTT.noteTreniInPartenza");
		i = 0;
		for (TrenoPassaggioCorrispondenza dati:dtc.idTreniInPartenza) {
			if (i > 0)
				descrizione+=", ";
			descrizione+=getDescrizionePassaggioTreno(dati, true);
			i++;
		}
		return descrizione;
	}

	private String getDescrizionePassaggioTreno(
			TrenoPassaggioCorrispondenza idTreno, boolean partenza) {
		// Needs a non-empty route, since getFirst and getLast throw NoSuchElementException on an
		// empty LinkedList. Needs every end location in mapLocalita. The origin uses the first
		// entry's departure time and the destination uses the last entry's arrival time.
		LinkedList<DatiPercorsoLocalita> percorso = io.getGestoreTreni().getPercorso(idTreno.getIDTreno());
		DatiPercorsoLocalita dati = percorso.getFirst();
		String descrizioneOrigine = mapLocalita.get(dati.idLocalita).getDescrizione(tipoCodice);
		String orarioOrigine = formatOrario(ColonneManager.getOrarioPubblicato(dati, true, usaWorkingSePubblicatoMancante));
		dati = percorso.getLast();
		String descrizioneDestinazione = mapLocalita.get(dati.idLocalita).getDescrizione(tipoCodice);
		String orarioDestinazione = formatOrario(ColonneManager.getOrarioPubblicato(dati, false, usaWorkingSePubblicatoMancante));
		
		// Produces text such as "09:50 1234 (08:00 Origin - 11:30 Destination)". capitalizeFully
		// turns "NORTH STATION" into "North Station".
		String passaggioTreno = formatOrario(getOrarioPubblicatoPassaggioTreno(idTreno.getIDTreno(), idTreno.getPassaggio(), partenza))+" "+io.getGestoreTreni().getNumeroTreno(idTreno.getIDTreno());
		
		return passaggioTreno+" ("+orarioOrigine+" "+WordUtils.capitalizeFully(descrizioneOrigine) +" - "+
				orarioDestinazione+" "+WordUtils.capitalizeFully(descrizioneDestinazione)+")";
	}

	/**
	 * Returns the field itself, so a list obtained earlier is not updated by a later
	 * definisciManovre, which builds a new one.
	 */
	public List<String> getNote() {
		return note;
	}

	private Integer getOrarioPubblicatoPassaggioTreno(TrenoRiferimento idTreno, int passaggio, boolean partenza) {
		LinkedList<DatiPercorsoLocalita> percorso = io.getGestoreTreni().getPercorso(idTreno);
		// Tries the entry at index passaggio-1 first, expecting sequence numbers to run from 1. If
		// the number there differs, it scans the whole route. get throws if passaggio-1 is outside
		// the list.
		DatiPercorsoLocalita dati = percorso.get(passaggio-1);
		if (dati.passaggio != passaggio) {
			for (DatiPercorsoLocalita dati1:percorso) {
				if (dati1.passaggio == passaggio) {
					dati = dati1;
					break;
				}
			}
		}
		if (dati.passaggio != passaggio)
			return null;
		return ColonneManager.getOrarioPubblicato(dati, partenza, usaWorkingSePubblicatoMancante);
	}

	public boolean isNoteAbilitate() {
		return noteAbilitate;
	}

	public void setNoteAbilitate(boolean noteAbilitate) {
		this.noteAbilitate = noteAbilitate;
	}

	/**
	 * Converts seconds to HH:MM without wrapping at midnight: 3725 gives h=1 and
	 * mi=(3725-3600)/60=2, so "01:02". 93600 gives "26:00". null gives "".
	 */
	private String formatOrario(Integer integer) {
		if (integer == null)
			return "";
		int h = integer / 3600; 
		int mi = (integer - h*3600) / 60;
		return (h < 10 ? "0" : "") + h + ":" + (mi < 10 ? "0" : "") + mi;
	}
	
}
