/*
 * Combo model for DatiGruppoCollezioni groups, each wrapped in a GruppoCollezioniItem, with an
 * optional label entry appended last in rebuildItems. The only factory builds the model and then
 * calls selectById(-1), which selects that label entry when one exists. Selection is kept across
 * setDatiGrezzi by selecting again through the group id, with -1 standing for the label entry, and
 * the first item carrying that id is the one chosen.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.strutture.DatiGruppoCollezioni;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class GruppoCollezioniComboBox extends SortedComboBoxModel {
       
	private Collection<DatiGruppoCollezioni> datiGrezzi;
    private List<GruppoCollezioniItem> datiOrdinati;
    private String customSelectionString;
	private final Comparator<GruppoCollezioniItem> comparator;
    
    private GruppoCollezioniComboBox(Collection<DatiGruppoCollezioni> datiGrezzi,
			Comparator<GruppoCollezioniItem> comparator,
            String customSelectionString) {
        super(comparator);
		this.datiGrezzi = datiGrezzi;
		this.comparator = comparator;
        this.customSelectionString = customSelectionString;
        this.datiOrdinati = new ArrayList<>();
        rebuildItems();        
    }

    public static GruppoCollezioniComboBox create(Collection<DatiGruppoCollezioni> datiGrezzi,            
            String customSelectionString) {
		Comparator<GruppoCollezioniItem> comparator = new GruppoCollezioniItemComparator();
		GruppoCollezioniComboBox combo = new GruppoCollezioniComboBox(datiGrezzi,
				comparator,
                customSelectionString
        );
		// -1 seleziona la voce testuale personalizzata
		combo.selectById(-1);
		return combo;
    }   
        
    private void rebuildItems() {
        datiOrdinati.clear();
        for(DatiGruppoCollezioni datoGrezzo : datiGrezzi) {
            datiOrdinati.add(new GruppoCollezioniItem(datoGrezzo));
        }
        if(customSelectionString != null) {
            datiOrdinati.add(new GruppoCollezioniItem(customSelectionString));
        }
        super.setObjects(datiOrdinati);
    }   
	
    public void setDatiGrezzi(Collection<DatiGruppoCollezioni> datiGrezzi) {
        GruppoCollezioniItem selectedItem = (GruppoCollezioniItem)super.getSelectedItem();
        this.datiGrezzi = datiGrezzi;
        rebuildItems();
        if(selectedItem != null) {
            // A selected label entry maps to -1 and a group to its id; selectById then finds the
            // matching rebuilt item, or changes nothing if the id is gone.
            selectById(selectedItem.hasLabel() ? -1 : selectedItem.getGruppo().getIdGruppoCollezioni());
        }
    } 
    
    public void selectById(int id) {
        for(int i=0; i<getSize(); i++) {
			GruppoCollezioniItem elementAt = (GruppoCollezioniItem)getElementAt(i);
            // The label entry is matched only when id is -1; a group is matched by id, the first
            // one in model order.
            if(     (!elementAt.hasLabel() && elementAt.getGruppo().getIdGruppoCollezioni() == id) ||
					(id == -1 && elementAt.hasLabel())
			){
				setSelectedItem(elementAt);
				break;
			}
		}
    }
    
    /**
     * Calls getGruppo on every group item, skipping the custom text entry.
     */
    public void selectByDescrizione(String descrizione) {
        for(int i=0; i<getSize(); i++) {
			GruppoCollezioniItem elementAt = (GruppoCollezioniItem)getElementAt(i);
            // Compares getDescrizione() with no code type, exact and case-sensitive.
            if(!elementAt.hasLabel() && elementAt.getGruppo().getDescrizione().equals(descrizione)) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }    
            
    /** Selects the group at the index; -1 clears the selection. */
    public void setSelectedIndex(int index) {
        // Any negative index clears the selection.
        setSelectedItem(index < 0 ? null : getElementAt(index));
    }

    public void selectFirst() {       
		if(getSize() > 0) {
			setSelectedItem(getElementAt(0));
		}
	}    
    
    public int getSelectedId() {
        // Gives -1 when nothing is selected.
        return getSelectedGruppo() == null ?
                -1 : getSelectedGruppo().getIdGruppoCollezioni();
    }
    
    @Deprecated
	@Override
	public Object getSelectedItem() {
		return getSelectedWrapper();
	}  
    
    @Deprecated
    public GruppoCollezioniItem getSelectedWrapper() {
        return (GruppoCollezioniItem)super.getSelectedItem();
    }
        
    public DatiGruppoCollezioni getSelectedGruppo() {
		GruppoCollezioniItem selectedItem = (GruppoCollezioniItem) super.getSelectedItem();
		if (selectedItem == null) {
			return null;
		}
		return selectedItem.getGruppo();
	}    
}
