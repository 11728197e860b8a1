/*
 * Wraps each Describable of type E in a GenericDatoItem, optionally adds one text-only entry
 * meaning no selection, and gives the list to the sorted base model. The constructor is private,
 * so each instance comes from create or createWithNoSelection and gets a
 * GenericDatoItemComparator, which puts the text entry first. Selection survives setTipoCodice and
 * setDatiGrezzi because it is captured before the items change. The text entry stands for id -1 in
 * selectById and getSelectedId.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.core.operators.Describable;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Modello ordinato per combo, con supporto per i tipi di codice,
 * che accetta tutti i tipi di dati derivanti da Describable
 * 
 */
public class GenericDatoComboBox<E extends Describable> extends SortedComboBoxModel {
     
    private IDatiTipoCodice tipoCodice;
    private Collection<E> datiGrezzi;
    private List<GenericDatoItem<E>> datiOrdinati;
    /**
     * When non-null, rebuildItems appends a text-only item with this label.
     */
    private String noSelectionString;
	private final Comparator<GenericDatoItem<E>> comparator;
    
    private GenericDatoComboBox(Collection<E> datiGrezzi,
            Comparator<GenericDatoItem<E>> comparator,
            String noSelectionString) {
        super(comparator);
		this.datiGrezzi = datiGrezzi;
		this.comparator = comparator;
        this.noSelectionString = noSelectionString;
        this.datiOrdinati = new ArrayList<>();
        rebuildItems();        
    }

    public static <E extends Describable> GenericDatoComboBox<E> create(Collection<E> datiGrezzi) {
		GenericDatoItemComparator<E> comparator = new GenericDatoItemComparator<>();
		return new GenericDatoComboBox<E>(datiGrezzi,
				comparator,
                null
        );
    }

    public static <E extends Describable> GenericDatoComboBox<E> createWithNoSelection(Collection<E> datiGrezzi,
            String noSelectionString) {
		GenericDatoItemComparator<E> comparator = new GenericDatoItemComparator<>();
		return new GenericDatoComboBox<E>(datiGrezzi,
				comparator,                
                noSelectionString
        );
    }       
       
    private void rebuildItems() {
        datiOrdinati.clear();
        for(E datoGrezzo : datiGrezzi) {
            // tipoCodice is still null during construction, so items render as empty strings until
            // setTipoCodice runs.
            datiOrdinati.add(new GenericDatoItem<E>(datoGrezzo, tipoCodice));
        }
        if(noSelectionString != null) {
            datiOrdinati.add(new GenericDatoItem<E>(noSelectionString));
        }
        super.setObjects(datiOrdinati);
    }
    
    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        GenericDatoItem<E> selectedItem = (GenericDatoItem<E>)super.getSelectedItem();
        for(GenericDatoItem<E> datoItem : datiOrdinati) {
            datoItem.setTipoCodice(tipoCodice);
        }
        sort();
        setSelectedItem(selectedItem);
    }
    
    public void setDatiGrezzi(Collection<E> datiGrezzi) {
        GenericDatoItem<E> selectedItem = (GenericDatoItem<E>)super.getSelectedItem();
        this.datiGrezzi = datiGrezzi;
        rebuildItems();
        if(selectedItem != null) {
            for(GenericDatoItem<E> datoItem : datiOrdinati) {
                // A selected text entry is matched to the new text entry; a data entry is matched
                // only to a data entry whose dato is Objects.equals to the old one.
                if(selectedItem.hasText() ? datoItem.hasText()
                        : (!datoItem.hasText() && Objects.equals(selectedItem.getDato(), datoItem.getDato()))) {
                    setSelectedItem(datoItem);
                    break;
                }
            }
        }
    } 
    
    public void selectById(int id) {
        for(int i=0; i<getSize(); i++) {
			GenericDatoItem<E> elementAt = (GenericDatoItem<E>)getElementAt(i);
            // -1 also selects the text entry; the loop takes the first match in model order, so a
            // dato with id -1 placed earlier would be picked instead.
            if((!elementAt.hasText() && elementAt.getDato().getID() == id) || (id == -1 && elementAt.hasText())) {
				setSelectedItem(elementAt);
				break;
			}
		}
    }
    
    public void selectByDescrizione(String descrizione) {
        for(int i=0; i<getSize(); i++) {
			GenericDatoItem<E> elementAt = (GenericDatoItem<E>)getElementAt(i);
            // Text entries are skipped because their dato is null.
            if(!elementAt.hasText() && elementAt.getDato().getDescrizione(tipoCodice).equals(descrizione)) {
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
        // Gives -1 when nothing is selected or the text entry is selected, since that entry's dato
        // is null.
        return getSelectedDato() == null ?
                -1 : getSelectedDato().getID();
    }
    
    @Deprecated
	@Override
	public Object getSelectedItem() {
		return getSelectedWrapper();
	}  
    
    @Deprecated
    public GenericDatoItem<E> getSelectedWrapper() {
        return (GenericDatoItem<E>)super.getSelectedItem();
    }
        
    public E getSelectedDato() {
		GenericDatoItem<E> selectedItem = (GenericDatoItem<E>) super.getSelectedItem();
		if (selectedItem == null) {
			return null;
		}
		return selectedItem.getDato();
	}    
}
