/*
 * Swing combo-box model for the collection filter. Its list holds a fixed no-filter entry, a fixed
 * active-collections entry, one entry per collection and one per collection group, sorted by
 * CollectionFilterItem's ordering. reload rebuilds the list and keeps the current choice by
 * matching display text. selectByName and setSelectedItem move the selection, and
 * selectedCollectionIds turns it into collection ids. The MutableComboBoxModel add and remove
 * methods all throw, so the list changes only through reload.
 */
package com.cymelia.editor;

import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public class CollectionFilterComboModel extends AbstractListModel implements MutableComboBoxModel {

    /**
     * Entries in display order; rebuilt only by reload.
     */
    private final List<CollectionFilterItem> dati = new ArrayList<>();

    /**
     * Outside reload this always points at an entry of dati; reload relies on it being non-null
     * when it reads the old text.
     */
    private CollectionFilterItem selectedElement;

    public CollectionFilterComboModel() {
        dati.add(new CollectionFilterItem(true, false, null, null));
        dati.add(new CollectionFilterItem(false, true, null, null));
        // Starts on the no-filter entry.
        selectedElement = dati.get(0);
    }

    public void reload(Iterable<DatiCollezione> itColl, Iterable<DatiGruppoCollezioni> itGr) {
        // Entries are new objects after a reload, so the old choice is found again by its text.
        // For example, a selected group shown as "(North)" is matched by the new group with that
        // description.
        String selectedSerialized = getSelectedItem().toString();
        selectedElement = null;
        dati.clear();
        dati.add(new CollectionFilterItem(true, false, null, null));
        dati.add(new CollectionFilterItem(false, true, null, null));

        for (DatiCollezione c : itColl) {
            CollectionFilterItem item = new CollectionFilterItem(false, false, c, null);
            dati.add(item);
            // If several entries share the text, the last one added stays selected.
            if (item.toString().equals(selectedSerialized)) {
                selectedElement = item;
            }
        }
        for (DatiGruppoCollezioni g : itGr) {
            CollectionFilterItem item = new CollectionFilterItem(false, false, null, g);
            dati.add(item);
            if (item.toString().equals(selectedSerialized)) {
                selectedElement = item;
            }
        }
        // Sorting puts the no-filter entry first, so the fallback below selects it when the old
        // choice has gone.
        Collections.sort(dati);
        if (selectedElement == null) {
            selectedElement = dati.get(0);
        }
        super.fireContentsChanged(this, 0, dati.size() - 1);
    }

    @Override
    public int getSize() {
        return dati.size();
    }

    @Override
    public Object getElementAt(int i) {
        return dati.get(i);
    }

    /**
     * The list cannot be edited from outside; it changes only through reload.
     */
    @Override
    public void addElement(Object anObject) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void removeElement(Object anObject) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void insertElementAt(Object anObject, int i) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void removeElementAt(int i) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setSelectedItem(Object anObject) {
        // Only objects that are entries of this list are accepted. CollectionFilterItem does not
        // override equals, so contains matches by identity and other objects are ignored.
        if (anObject instanceof CollectionFilterItem) {
            CollectionFilterItem o = (CollectionFilterItem) anObject;
            if (dati.contains(o)) {
                selectedElement = o;
            }
        }
    }

    /**
     * Selects the first entry whose text equals name and notifies listeners. With no match it
     * falls back to the first entry without firing an event.
     */
    public void selectByName(String name) {
        for (CollectionFilterItem o : dati) {
            if (o.toString().equals(name)) {
                selectedElement = o;
                super.fireContentsChanged(this, 0, dati.size() - 1);
                return;
            }
        }
        selectedElement = dati.get(0);
    }

    @Override
    public Object getSelectedItem() {
        return selectedElement;
    }

    /**
     * The result is whatever the selected entry's collectionIds returns, which may be an empty set
     * or null.
     */
    public Set<Integer> selectedCollectionIds() {
        return selectedElement.collectionIds();
    }

}
