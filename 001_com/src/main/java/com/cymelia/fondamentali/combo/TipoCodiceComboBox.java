/*
 * Combo model of code types, kept in input order with no comparator, that prefers the mandatory
 * type: the constructor and selectFirst both select the first type whose isObbligatorio is true.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collection;

public class TipoCodiceComboBox extends SortedComboBoxModel2<IDatiTipoCodice> {
    
    public TipoCodiceComboBox(Collection<? extends IDatiTipoCodice> c) {
        super(c);
        // Scans c in the same order the model holds it; with no mandatory type, the selection
        // DefaultComboBoxModel already made, its first element, stays.
        for(IDatiTipoCodice tipo : c) {
            if(tipo.isObbligatorio()) {
                setSelectedItem(tipo);
                break;
            }
        }
    }    
        
    public void selectById(int id) {
        for(int i=0; i<getSize(); i++) {
			IDatiTipoCodice elementAt = getElementAt(i);
            if(elementAt.getID() == id) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }
    
    public void selectByDescrizione(String descrizione) {
        for(int i=0; i<getSize(); i++) {
            IDatiTipoCodice elementAt = getElementAt(i);
            // Unlike the other combos, this description match ignores case.
            if(elementAt.getDescrizione().equalsIgnoreCase(descrizione)) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }
    
    public void selectFirst() {       
		if(getSize() > 0) {
			for(int i=0; i<getSize(); i++) {
                if(getElementAt(i).isObbligatorio()) {
                    setSelectedItem(getElementAt(i));
                    return;
                }
            }
            // No mandatory type was found, so fall back to the first element.
            setSelectedItem(getElementAt(0));
		}
	}
    
    public int getSelectedId() {
        // Requires a selection; with none, getSelectedItem returns null and this call throws
        // NullPointerException.
        return getSelectedItem().getID();
    }
}
