/*
 * Wraps each Describable from a raw collection in a DatoItem and hands the list to the sorted base
 * model, so a Swing combo shows each value's description for the current code type. rebuildItems
 * is the one place items are created; it runs at construction and in setDatiGrezzi, while
 * setTipoCodice updates the existing items in place and re-sorts them. Both mutators read the
 * selection first and restore it afterwards, because rebuilding replaces the items and sorting
 * reorders them. Until setTipoCodice is called dtc is null, so every DatoItem renders as an empty
 * string.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.core.operators.Describable;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Modello ordinato per combo, con supporto per i tipi di codice
 * 
 */
public class DatoComboBox<E extends Describable> extends SortedComboBoxModel {
      
    private IDatiTipoCodice dtc;
    private Collection<? extends Describable> datiGrezzi;
    private ArrayList<DatoItem> datiOrdinati;
    /**
     * Shared by every instance; DatoItemComparator decides the display order of the wrapped items.
     */
    private static final Comparator<DatoItem> comparator = new DatoItemComparator();  

	public DatoComboBox(Collection<E> datiGrezzi) {
		super(comparator);
		this.datiGrezzi = datiGrezzi;
        this.datiOrdinati = new ArrayList<>();
        rebuildItems();
	}	
         
    public void setTipoCodice(IDatiTipoCodice dtc) {
        this.dtc = dtc;
		// Read before sort so the same item can be reselected once the order changes.
		DatoItem selectedItem = (DatoItem)super.getSelectedItem();
        for(DatoItem datoItem : datiOrdinati) {
            datoItem.setTipoCodice(dtc);
        }
        sort();
	    setSelectedItem(selectedItem);
	}
    
    public void setDatiGrezzi(Collection<E> datiGrezzi) {
        // Captured before rebuildItems, which replaces every DatoItem with a new instance; the old
        // wrapper is used only to find the matching dato.
        DatoItem selectedItem = (DatoItem)super.getSelectedItem();
        this.datiGrezzi = datiGrezzi;
        rebuildItems();
        if(selectedItem != null) {
            for(DatoItem datoItem : datiOrdinati) {
                // Matches by the wrapped object's equals, so an equal dato in the new collection
                // keeps the selection; without a match this loop selects nothing.
                if(datoItem.getDato().equals(selectedItem.getDato())) {
                    setSelectedItem(datoItem);
                    break;
                }
            }
        }
    }
        
    private void rebuildItems() {
        datiOrdinati.clear();
        for(Describable datoGrezzo : datiGrezzi) {
            datiOrdinati.add(new DatoItem(datoGrezzo, dtc));            
        }        
        // The same list instance is passed each time; it is cleared and refilled rather than
        // replaced.
        super.setObjects(datiOrdinati);
    }        
    
    public void selectByDato(E dato) {
        for(int i=0; i<getSize(); i++) {
			DatoItem elementAt = (DatoItem)getElementAt(i);
			if(elementAt.getDato().equals(dato)) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }
    
    public void selectByDescrizione(String descrizione) {
        for(int i=0; i<getSize(); i++) {
			DatoItem elementAt = (DatoItem)getElementAt(i);
			// Exact, case-sensitive match on the description for the current dtc; the first match
			// wins and no match leaves the selection unchanged.
			if(elementAt.getDato().getDescrizione(dtc).equals(descrizione)) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }
    
    public void selectById(int id) {
        for(int i=0; i<getSize(); i++) {
			DatoItem elementAt = (DatoItem)getElementAt(i);
			if(elementAt.getDato().getID() == id) {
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
    
    @Deprecated
	@Override
	public Object getSelectedItem() {
		return getSelectedWrapper();
	}
    
    @Deprecated
    public DatoItem getSelectedWrapper() {
        return (DatoItem)super.getSelectedItem();
    }
        
    @SuppressWarnings("unchecked")
    public E getSelectedDato() {
		DatoItem selectedItem = (DatoItem) super.getSelectedItem();
		if (selectedItem == null) {
			return null;
		}
		// The unchecked cast holds because every item is built from a Collection<E>.
		return (E) selectedItem.getDato();
	}
}
