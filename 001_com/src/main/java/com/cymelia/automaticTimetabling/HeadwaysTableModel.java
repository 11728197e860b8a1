/*
 * Presents a list of Headway records as a sixteen-column table that is read-only, since
 * AbstractTableModel's default isCellEditable returns false. On every cell read it turns a
 * record's ids into descriptions of its arc, localities, line, trainsets and tracks in the current
 * code type. The model owns the list: the constructor copies the caller's entries, addHeadways
 * merges new ones, and getHeadways exposes the live list. Each mutating method fires a full
 * data-changed event so the view reloads.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model to display the headways
 * 
 */
public class HeadwaysTableModel extends AbstractTableModel {

    private final InterfacciaOrario io;
    private final ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;
    private List<Headway> headways = new ArrayList<>();

    public HeadwaysTableModel(InterfacciaOrario DBif, ResourceBundle testi, IDatiTipoCodice tipoCodice,
	    List<Headway> headways) {
	this.io = DBif;
	this.testi = testi;
	this.tipoCodice = tipoCodice;
	// A null argument leaves the model empty. Otherwise the entries are copied, so later changes
	// to the caller's list do not reach the table.
	if (headways != null) {
	    this.headways.addAll(headways);
	}
    }

    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
	this.tipoCodice = tipoCodice;
	fireTableDataChanged();
    }

    void clearHeadways() {
	this.headways.clear();
	fireTableDataChanged();
    }

    /**
     * Merges by Headway equality, which ignores the headway value. An incoming entry equal to an
     * existing one replaces it only when replacement is true; otherwise the existing value is
     * kept. Unmatched entries are appended. Example: existing A(3) with incoming A(5) and B gives
     * A(5) and B when replacing, and A(3) and B otherwise.
     */
    void addHeadways(List<Headway> headways, boolean replacement) {
	Set<Headway> headwaysDaRimuovere = new HashSet<>();
	// The sets collapse duplicates within the incoming list, keeping the first of each equal
	// group. Appended entries follow the set's iteration order, not the input order.
	Set<Headway> headwaysDaAggiungere = new HashSet<>();
	for (Headway newHeadway : headways) {
	    if (this.headways.contains(newHeadway)) {
		if (replacement) {
		    headwaysDaRimuovere.add(newHeadway);
		    headwaysDaAggiungere.add(newHeadway);
		}
	    } else {
		headwaysDaAggiungere.add(newHeadway);
	    }
	}
	// Removal must come before addition. removeAll matches by equality, so running it after addAll
	// would also drop the replacements just added.
	this.headways.removeAll(headwaysDaRimuovere);
	this.headways.addAll(headwaysDaAggiungere);
	fireTableDataChanged();
    }

    /**
     * Returns the internal list, not a copy. Changes made through it bypass the table's change
     * events.
     */
    List<Headway> getHeadways() {
	return headways;
    }

    @Override
    public int getRowCount() {
	return headways.size();
    }

    @Override
    public int getColumnCount() {
	return 16;
    }

    @Override
    public Object getValueAt(int i, int indiceColonna) {
	Headway headway = headways.get(i);
	// Looked up for every column. Columns 1 to 4 and 11 to 14 read the arc's localities and line
	// from it.
	DatiArco datiArco = io.getNetwork().getArchi().get(headway.getIdArco());
	switch (indiceColonna) {
	case 0:
	    return headway.getIdArco();
	case 1:
	    return io.getNetwork().getLocalita().get(datiArco.idLocalitaProvenienza).getDescrizione(tipoCodice);
	case 2:
	    return io.getNetwork().getLocalita().get(datiArco.idLocalitaDestinazione).getDescrizione(tipoCodice);
	case 3:
	    return io.getNetwork().getLineaById(datiArco.idLinea).getDescrizione(tipoCodice);
	case 4:
	    // Arcs whose type reports isFSB are labelled single track; all others are labelled double
	    // track.
	    return datiArco.getTipo().isFSB() ? testi.getString("TableModel.singleTrack")
		    : testi.getString("TableModel.doubleTrack");
	case 5:
	    return io.getDatiBase().getComposizioni().getAll().stream().
		    filter(c -> c.getID() == headway.getIdComposizione1()).
		    findFirst().get().getDescrizione(tipoCodice);
	case 6:
	    return io.getDatiBase().getComposizioni().getAll().stream().
		    filter(c -> c.getID() == headway.getIdComposizione2()).
		    findFirst().get().getDescrizione(tipoCodice);
	case 7:
	    // Only FERMATA reads as a stop. Any other pass type, including null, is labelled transit.
	    return headway.getDaTipoPassaggio1() == TipoPassaggio.FERMATA ? testi.getString("TableModel.fermata")
		    : testi.getString("TableModel.transito");
	case 8:
	    return headway.getATipoPassaggio1() == TipoPassaggio.FERMATA ? testi.getString("TableModel.fermata")
		    : testi.getString("TableModel.transito");
	case 9:
	    return headway.getDaTipoPassaggio2() == TipoPassaggio.FERMATA ? testi.getString("TableModel.fermata")
		    : testi.getString("TableModel.transito");
	case 10:
	    return headway.getATipoPassaggio2() == TipoPassaggio.FERMATA ? testi.getString("TableModel.fermata")
		    : testi.getString("TableModel.transito");
	case 11:
	    // Track ids are looked up among the tracks of the arc's origin locality (columns 11 and
	    // 13) or destination locality (columns 12 and 14). A null id gives a null cell.
	    return headway.getIdBinarioProvenienza1() == null ? null
		    : io.getNetwork().getBinari(datiArco.idLocalitaProvenienza).
		    get(headway.getIdBinarioProvenienza1()).getDescrizione(tipoCodice);
	case 12:
	    return headway.getIdBinarioDestinazione1() == null ? null
		    : io.getNetwork().getBinari(datiArco.idLocalitaDestinazione).
		    get(headway.getIdBinarioDestinazione1()).getDescrizione(tipoCodice);
	case 13:
	    return headway.getIdBinarioProvenienza2() == null ? null
		    : io.getNetwork().getBinari(datiArco.idLocalitaProvenienza).
		    get(headway.getIdBinarioProvenienza2()).getDescrizione(tipoCodice);
	case 14:
	    return headway.getIdBinarioDestinazione2() == null ? null
		    : io.getNetwork().getBinari(datiArco.idLocalitaDestinazione).
		    get(headway.getIdBinarioDestinazione2()).getDescrizione(tipoCodice);
	case 15:
	    return headway.getDistanziamento();
	default:
	    break;
	}
	return "";
    }

    @Override
    public Class<?> getColumnClass(int indiceColonna) {
	switch (indiceColonna) {
	// Only the arc id and headway columns are numeric. The rest, including track cells that may
	// hold null, are declared as String.
	case 0:
	case 15:
	    return Integer.class;
	default:
	    return String.class;
	}
    }

    @Override
    public String getColumnName(int indiceColonna) {
	switch (indiceColonna) {
	case 0:
	    return testi.getString("TableModel.idArco");
	case 1:
	    return testi.getString("TableModel.from");
	case 2:
	    return testi.getString("TableModel.to");
	case 3:
	    return testi.getString("TableModel.linea");
	case 4:
	    return testi.getString("TableModel.binario");
	case 5:
	    return testi.getString("TableModel.composizione1");
	case 6:
	    return testi.getString("TableModel.composizione2");
	case 7:
	    return testi.getString("TableModel.daTipoPassaggio1");
	case 8:
	    return testi.getString("TableModel.aTipoPassaggio1");
	case 9:
	    return testi.getString("TableModel.daTipoPassaggio2");
	case 10:
	    return testi.getString("TableModel.aTipoPassaggio2");
	case 11:
	    return testi.getString("TableModel.daBinario1");
	case 12:
	    return testi.getString("TableModel.aBinario1");
	case 13:
	    return testi.getString("TableModel.daBinario2");
	case 14:
	    return testi.getString("TableModel.aBinario2");
	case 15:
	    return testi.getString("TableModel.headway");
	default:
	    return "";
	}
    }

}
