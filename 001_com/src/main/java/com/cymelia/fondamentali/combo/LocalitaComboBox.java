/*
 * Combo model for DatiLocalita that can restrict its entries to one TipoDiLocalita and can add a
 * text entry for no selection. rebuildItems builds the filtered list at construction, in
 * setDatiGrezzi and in setFiltroTipoDiLocalita, appending the text entry last whenever
 * noSelectionString is set. setTipoCodice changes how the existing items render and re-sorts them
 * without rebuilding. setDatiGrezzi carries the selection over through LocalitaItem.equals, and
 * getSelectedId reports -1 for no selection or for the text entry.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Modello ordinato per combo, con supporto per i tipi di codice,
 * e filtro per tipo di localita'
 * 
 */
public class LocalitaComboBox extends SortedComboBoxModel {
  
    private IDatiTipoCodice dtc;
    private Collection<DatiLocalita> datiGrezzi;
    /**
     * Holds only the localita that pass the current filter, plus the optional text entry; the same
     * list is reused across rebuilds.
     */
    private ArrayList<LocalitaItem> datiFiltratiOrdinati;
    /**
     * A null value means no filter.
     */
    private DatiTipoDiLocalita.TipoDiLocalita filtroTipoDiLocalita;
    private String noSelectionString;
	private final Comparator<LocalitaItem> comparator;
    
	private LocalitaComboBox(Collection<DatiLocalita> datiGrezzi,
			Comparator<LocalitaItem> comparator, 
            String noSelectionString) {
        super(comparator);
		this.datiGrezzi = datiGrezzi;
		this.comparator = comparator;
        this.noSelectionString = noSelectionString;
        this.datiFiltratiOrdinati = new ArrayList<>();
        rebuildItems();        
    }

	public static LocalitaComboBox create(Collection<DatiLocalita> datiGrezzi) {
		LocalitaItemComparator comparator = new LocalitaItemComparator();
		return new LocalitaComboBox(
				datiGrezzi,
				comparator,
				null
		);
	}

	public static LocalitaComboBox createWithNoSelection(Collection<DatiLocalita> datiGrezzi, String noSelectionString) {
		LocalitaItemComparator comparator = new LocalitaItemComparator();
		return new LocalitaComboBox(
				datiGrezzi,
				comparator,
				noSelectionString
		);
	}
    
    public void setTipoCodice(IDatiTipoCodice dtc) {
        this.dtc = dtc;
		// Read before sort so the same item is reselected after the reordering.
		LocalitaItem selectedItem = (LocalitaItem)super.getSelectedItem();
        for(LocalitaItem datoItem : datiFiltratiOrdinati) {
            datoItem.setTipoCodice(dtc);
        }
        sort();
	    setSelectedItem(selectedItem);
	}   
    
    public void setDatiGrezzi(Collection<DatiLocalita> datiGrezzi) {
        LocalitaItem selectedItem = (LocalitaItem)super.getSelectedItem();
        this.datiGrezzi = datiGrezzi;
        rebuildItems();
        // LocalitaItem.equals ignores the code type, so a new item for an equal localita, or with
        // the same text, counts as the old one, and indexOf finds that new instance to select. A
        // null previous selection is never contained.
        if(datiFiltratiOrdinati.contains(selectedItem)) {
            setSelectedItem(datiFiltratiOrdinati.get(datiFiltratiOrdinati.indexOf(selectedItem)));
        }
    } 
    
    public void setFiltroTipoDiLocalita(DatiTipoDiLocalita.TipoDiLocalita filtroTipoDiLocalita) {
        this.filtroTipoDiLocalita = filtroTipoDiLocalita;
        // Rebuilds from the stored datiGrezzi; passing null shows every localita again.
        rebuildItems();
    }
    
    private void rebuildItems() {
        datiFiltratiOrdinati.clear();
        if(filtroTipoDiLocalita == null) {
            for(DatiLocalita datoGrezzo : datiGrezzi) {
                datiFiltratiOrdinati.add(new LocalitaItem(datoGrezzo, dtc));
            }
        } else {
            for(DatiLocalita datoGrezzo : datiGrezzi) {
                // Keeps a localita only when its type's getTipo() is the very filter value,
                // compared with ==.
                if(datoGrezzo.getTipo().getTipo() == filtroTipoDiLocalita) {
                    datiFiltratiOrdinati.add(new LocalitaItem(datoGrezzo, dtc));
                }
            }
        }
        if(noSelectionString != null) {
            datiFiltratiOrdinati.add(new LocalitaItem(noSelectionString));
        }
        super.setObjects(datiFiltratiOrdinati);
    }
        
    public void selectById(int id) {
        for(int i=0; i<getSize(); i++) {
			LocalitaItem elementAt = (LocalitaItem)getElementAt(i);
            // -1 also selects the text entry, but a localita with idLocalita -1 earlier in model
            // order would be picked first.
            if((!elementAt.isText() && elementAt.getLocalita().idLocalita == id) || (elementAt.isText() && id == -1)) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }
    
    public void selectByDescrizione(String descrizione) {
        for(int i=0; i<getSize(); i++) {
			LocalitaItem elementAt = (LocalitaItem)getElementAt(i);
            if(!elementAt.isText() && elementAt.getLocalita().getDescrizione(dtc).equals(descrizione)) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }    
            
    public void selectFirst() {       
		if(getSize() > 0) {
			setSelectedItem(getElementAt(0));
		}
	}       
    
    public int getSelectedId() {
        // Gives -1 when nothing is selected or the text entry is selected, since that entry's
        // localita is null.
        return getSelectedLocalita() == null ?
                -1 : getSelectedLocalita().idLocalita;
    }
    
    @Deprecated
	@Override
	public Object getSelectedItem() {
		return getSelectedWrapper();
	}  
    
    @Deprecated
    public LocalitaItem getSelectedWrapper() {
        return (LocalitaItem)super.getSelectedItem();
    }
        
    public DatiLocalita getSelectedLocalita() {
		LocalitaItem selectedItem = (LocalitaItem)super.getSelectedItem();
		if (selectedItem == null) {
			return null;
		}
		return selectedItem.getLocalita();
	}
}
