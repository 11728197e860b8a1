/*
 * Backs an editable three-column table of flexible-track settings: one row per FlexibleTrack, plus
 * a trailing blank row used to add a new station. Station names are shown and typed as
 * descriptions in the current code type and resolved to locality ids through the network lookup. A
 * typed name is accepted only when it matches exactly one locality. The station column's choices
 * come from listaStazioni, which getValueAt hands to the shared combo editor.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Table model to display the flexible tracks
 * 
 */
public class FlexibleTracksTableModel extends AbstractTableModel {

    private final InterfacciaOrario io;
    private final ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;
    private AutoComboCellEditor autoComboCellEditor;
    /**
     * Sorted station descriptions with an empty entry at index 0; picking that empty entry on a
     * data row deletes the row through setValueAt.
     */
    private final List<String> listaStazioni = new ArrayList<>();
    /**
     * Once setFlexibleTracks is called, this is the caller's own list, so rows added or removed
     * here also change that list.
     */
    private List<FlexibleTrack> flexibleTracks = new ArrayList<>();

    public FlexibleTracksTableModel(InterfacciaOrario DBif, ResourceBundle testi, IDatiTipoCodice tipoCodice,
	    AutoComboCellEditor autoComboCellEditor) {
	this.io = DBif;
	this.testi = testi;
	this.tipoCodice = tipoCodice;
	this.autoComboCellEditor = autoComboCellEditor;
	aggiornaListaStazioni();
    }

    /**
     * Rebuilds the list from every network locality. With no code type the list stays completely
     * empty. The blank entry is inserted after sorting so that it stays first.
     */
    final void aggiornaListaStazioni() {
	listaStazioni.clear();

	if (tipoCodice == null)
	    return;

	for (DatiLocalita loc : io.getNetwork().getLocalita().values()) {
	    listaStazioni.add(loc.getDescrizione(tipoCodice));
	}
	Collections.sort(listaStazioni);
	listaStazioni.add(0, "");
    }

    public void setFlexibleTracks(List<FlexibleTrack> flexibleTracks) {
	this.flexibleTracks = flexibleTracks;
    }

    /**
     * Only stores the new type. listaStazioni keeps the previous type's descriptions until
     * aggiornaListaStazioni runs again, and no change event is fired.
     */
    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
	this.tipoCodice = tipoCodice;
    }

    @Override
    public int getRowCount() {
	// +1 per riga bianca
	return flexibleTracks.size() + 1;
    }

    @Override
    public int getColumnCount() {
	return 3;
    }

    @Override
    public Object getValueAt(int i, int indiceColonna) {
	if (indiceColonna == 0) {
	    // Every read of column 0 re-registers the station choices for that cell, including the
	    // blank row's cell.
	    autoComboCellEditor.setItems(i, indiceColonna, listaStazioni);
	}
	// The blank row is the index equal to the list size; for example, with two tracks, rows 0 and
	// 1 hold data and row 2 is blank.
	if (i == flexibleTracks.size()) { // la riga bianca
	    switch (indiceColonna) {
	    case 0:
		return "";
	    case 1:
		return null;
	    case 2:
		return false;
	    default:
		break;
	    }
	}

	FlexibleTrack flexibleTrack = flexibleTracks.get(i);

	switch (indiceColonna) {
	case 0:
	    // A track without a locality shows an empty name and null delta and flag.
	    return flexibleTrack.getIdLocalita() == null ? "" : io.getNetwork().getLocalita().get(flexibleTrack.getIdLocalita()).getDescrizione(tipoCodice);
	case 1:
	    return flexibleTrack.getIdLocalita() == null ? null : flexibleTrack.getDelta();
	case 2:
	    return flexibleTrack.getIdLocalita() == null ? null : flexibleTrack.isFlexibleTrack();
	default:
	    break;
	}

	return "";
    }

    @Override
    public void setValueAt(Object valore, int i, int indiceColonna) {
	// A name that resolves to exactly one locality already present in any row is ignored outright,
	// even when it is the same row's current station, so each locality appears at most once.
	if (indiceColonna == 0) {
	    /*
	     * si controlla se la stazione esiste gia'
	     */
	    String descrizioneSta = (String) valore;
	    Collection<Integer> idLocs = io.getNetwork().findIdLocalita(descrizioneSta, tipoCodice);
	    if (idLocs.size() == 1) {
		int idLoc = idLocs.iterator().next();
		boolean staEsiste = false;
		for (FlexibleTrack flexibleTrack : flexibleTracks) {
		    if (flexibleTrack.getIdLocalita() == idLoc) {
			staEsiste = true;
			break;
		    }
		}
		if (staEsiste) {
		    return;
		}
	    }
	}

	if (i == flexibleTracks.size()) { // inserimento di una nuova stazione
	    if (indiceColonna == 0) {
		String descrizioneSta = (String) valore;
		// On the blank row, blank or unresolvable text adds nothing. A single match appends a new
		// track whose delta and flag keep FlexibleTrack's defaults.
		if (!descrizioneSta.trim().isEmpty()) {
		    Collection<Integer> idLocs = io.getNetwork().findIdLocalita(descrizioneSta, tipoCodice);
		    if (idLocs.size() == 1) {
			FlexibleTrack flexibleTrack = new FlexibleTrack();
			flexibleTrack.setIdLocalita(idLocs.iterator().next());
			flexibleTracks.add(flexibleTrack);
			// necessario perche' si aggiunge la riga bianca
			fireTableDataChanged();
		    }
		}
	    }
	    return;
	}

	FlexibleTrack flexibleTrack = flexibleTracks.get(i);
	switch (indiceColonna) {
	case 0:
	    /*
	     * se il nome della stazione e' vuoto si cancella il binario
	     */
	    String descrizioneSta = ((String) valore);
	    // An empty name removes the row. A name matching zero or several localities leaves the
	    // track unchanged.
	    if (descrizioneSta.trim().isEmpty()) {
		flexibleTracks.remove(flexibleTrack);
	    } else {
		Collection<Integer> idLocs = io.getNetwork().findIdLocalita(descrizioneSta, tipoCodice);
		if (idLocs.size() == 1) {
		    flexibleTrack.setIdLocalita(idLocs.iterator().next());
		}
	    }
	    break;
	case 1:
	    // A cleared delta cell arrives as null and is skipped, so the previous delta stays.
	    if (valore != null)
		flexibleTrack.setDelta((Integer) valore);
	    break;
	case 2:
	    flexibleTrack.setFlexibleTrack((Boolean) valore);
	    break;
	default:
	    break;
	}
	fireTableDataChanged();
    }

    @Override
    public Class<?> getColumnClass(int indiceColonna) {
	switch (indiceColonna) {
	case 0:
	    return String.class;
	case 1:
	    return Integer.class;
	case 2:
	    return Boolean.class;
	default:
	    return String.class;
	}
    }

    @Override
    public String getColumnName(int indiceColonna) {
	switch (indiceColonna) {
	case 0:
	    return testi.getString("FlexibleTracksTableModel.station");
	case 1:
	    return testi.getString("FlexibleTracksTableModel.delta");
	case 2:
	    return testi.getString("FlexibleTracksTableModel.flexibleTrack");
	default:
	    return "";
	}
    }

    @Override
    public boolean isCellEditable(int i, int indiceColonna) {
	return true;
    }

}
