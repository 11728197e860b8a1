/*
 * Combo model for DescrizioneColorata values wrapped in OptionalDatoItem, with an optional
 * text-only entry that has no numeric id. Four factories combine an initial code type, which may
 * be null, with the text entry; with no code type, items show their default description.
 * setTipoCodice updates the items in place and re-sorts, while setDatiGrezzi rebuilds them and
 * selects again by id. Unlike GenericDatoComboBox and LocalitaComboBox, selectById never picks the
 * text entry, even for -1.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Modello ordinato per combo, con supporto per i tipi di codice e con possibilita'
 * di avere un elemento testuale senza identificativo numerico
 * 
 */
public class OptionalDatoComboBox extends SortedComboBoxModel {
     
    private IDatiTipoCodice dtc;
    private Collection<DescrizioneColorata> datiGrezzi;
    private List<OptionalDatoItem> datiOrdinati;
    private String noSelectionString;
    
    private OptionalDatoComboBox(Collection<DescrizioneColorata> datiGrezzi,
            IDatiTipoCodice dtc,
            String noSelectionString) {
        // Each instance gets its own comparator, which puts the text entry first.
        super(new OptionalDatoItemComparator());
        this.dtc = dtc;
        this.datiGrezzi = datiGrezzi;
        this.noSelectionString = noSelectionString;
        this.datiOrdinati = new ArrayList<>();
        rebuildItems();        
    }

    public static OptionalDatoComboBox create(Collection<DescrizioneColorata> datiGrezzi) {
        return new OptionalDatoComboBox(datiGrezzi,
                null,
                null
        );
    }

    public static OptionalDatoComboBox createWithNoSelection(Collection<DescrizioneColorata> datiGrezzi,
            String noSelectionString) {
        return new OptionalDatoComboBox(datiGrezzi,
                null,
                noSelectionString
        );
    }

    public static OptionalDatoComboBox createWithTipoCodice(Collection<DescrizioneColorata> datiGrezzi,
            IDatiTipoCodice dtc) {
        return new OptionalDatoComboBox(datiGrezzi,
                dtc,
                null
        );

    }
    
    public static OptionalDatoComboBox createWithTipoCodiceAndNoSelection(Collection<DescrizioneColorata> datiGrezzi,
            IDatiTipoCodice dtc,
            String noSelectionString) {
        return new OptionalDatoComboBox(datiGrezzi,
                dtc,
                noSelectionString
        );
    }
    
    public void setTipoCodice(IDatiTipoCodice dtc) {
        this.dtc = dtc;
        // Read before sort so the same item can be reselected after the reordering.
        OptionalDatoItem selectedItem = (OptionalDatoItem)super.getSelectedItem();
        for(OptionalDatoItem datoItem : datiOrdinati) {
            datoItem.setTipoCodice(dtc);
        }
        sort();
        setSelectedItem(selectedItem);
    }
        
    private void rebuildItems() {
        datiOrdinati.clear();
        for(DescrizioneColorata datoGrezzo : datiGrezzi) {
            datiOrdinati.add(new OptionalDatoItem(datoGrezzo, dtc));
        }
        if(noSelectionString != null) {
            datiOrdinati.add(new OptionalDatoItem(noSelectionString));
        }
        super.setObjects(datiOrdinati);
    }        
        
    public void setDatiGrezzi(Collection<DescrizioneColorata> datiGrezzi) {
        OptionalDatoItem selectedItem = (OptionalDatoItem)super.getSelectedItem();
        this.datiGrezzi = datiGrezzi;
        rebuildItems();
        // Only a data entry is restored, by id; if the text entry was selected, this method does
        // not select it again.
        if(selectedItem != null && selectedItem.getDato() != null) {
            selectById(selectedItem.getDato().getID());
        }
    } 
    
    public void selectById(int id) {
        for(int i=0; i<getSize(); i++) {
			OptionalDatoItem elementAt = (OptionalDatoItem)getElementAt(i);
            // Text entries have a null dato and are skipped, so -1 never selects them.
            if(elementAt.getDato() != null && elementAt.getDato().getID() == id) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }
    
    public void selectByDescrizione(String descrizione) {
        for(int i=0; i<getSize(); i++) {
			OptionalDatoItem elementAt = (OptionalDatoItem)getElementAt(i);
            // dtc may be null here; the comparison is exact and case-sensitive.
            if(elementAt.getDato() != null && elementAt.getDato().getDescrizione(dtc).equals(descrizione)) {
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
        // Gives -1 for no selection or for the text entry.
        return getSelectedDato() == null ?
                -1 : getSelectedDato().getID();
    }
    
    @Deprecated
	@Override
	public Object getSelectedItem() {
		return getSelectedWrapper();
	}  
    
    @Deprecated
    public OptionalDatoItem getSelectedWrapper() {
        return (OptionalDatoItem)super.getSelectedItem();
    }
        
    public DescrizioneColorata getSelectedDato() {
		OptionalDatoItem selectedItem = (OptionalDatoItem) super.getSelectedItem();
		if (selectedItem == null) {
			return null;
		}
		return selectedItem.getDato();
	}    
}
