/*
 * Swing combo-box model over a LinkedList. The list is sorted by the comparator whenever a whole
 * collection is loaded through the constructor or setObjects, while single-element edits do not
 * re-sort. Selection changes go through setSelectedItem, except in the constructor, clear and
 * setObjects, which assign the selection directly.
 */
package com.cymelia.fondamentali.combo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public class SortedComboBoxModel<E>
    extends AbstractListModel<E>
    implements Serializable, MutableComboBoxModel<E> {

    List<E>          objects;
    /**
     * Typed Object because setSelectedItem accepts anything; getSelectedItem casts it back to E
     * unchecked.
     */
    Object           selectedObject;
    /**
     * May be null, in which case sort keeps insertion order.
     */
    Comparator<E>    comparator;

    public SortedComboBoxModel(Comparator<E> comparator) {
        objects = new LinkedList<>();
        this.comparator = comparator;
    }

    /**
     * Copies the data, sorts it and preselects the first entry; with empty data nothing is
     * selected.
     */
    public SortedComboBoxModel(Collection<E> data,Comparator<E> comparator) {
        objects = new LinkedList<>(data);
        this.comparator=comparator;
        if(objects.size()>0) {
            sort();
            selectedObject=getElementAt(0);
        }
    }

    @Override
    public void setSelectedItem(Object anObject) {
        // Changes and fires only when the new object differs by equals; a contents-changed event
        // with indexes -1,-1 tells Swing the selection moved.
        if ((selectedObject != null && !selectedObject.equals( anObject )) ||
             selectedObject == null && anObject != null) {
            selectedObject = anObject;
            fireContentsChanged(this, -1, -1);
        }
        // else nothing new has been selected.
    }

    // implements javax.swing.ComboBoxModel
    @Override
    public E getSelectedItem() {
        return (E) selectedObject;
    }

    // implements javax.swing.ListModel
    @Override
    public int getSize() {
        return objects.size();
    }

    // implements javax.swing.ListModel
    @Override
    public E getElementAt(int index) {
        // Out-of-range indexes return null instead of throwing.
        if ( index >= 0 && index < objects.size() )
            return objects.get(index);
        else
            return null;
    }

    /**
     * Returns the index-position of the specified object in the list.
     * <p>
     * @param anObject
     * @return an int representing the index position, where 0 is
     *         the first position
     */
    public int indexOf(Object anObject) {
        return objects.indexOf(anObject);
    }

    // implements javax.swing.MutableComboBoxModel
    @Override
    public void addElement(E anObject) {
        // Appended at the end with no re-sort; the first element added to an empty model with no
        // selection becomes the selection.
        objects.add(anObject);
        fireIntervalAdded(this, objects.size()-1, objects.size()-1);
        if ( objects.size() == 1 && selectedObject == null && anObject != null ) {
            setSelectedItem( anObject );
        }
    }

    @Override
    public void insertElementAt(E anObject,int index) {
        // Inserted at the given position with no re-sort and no change to the selection.
        objects.add(index, anObject);
        fireIntervalAdded(this, index, index);
    }

    @Override
    public void removeElementAt(int index) {
        // Identity comparison. Removing the selected entry first moves the selection to the next
        // entry at index 0, otherwise to the previous one, or to null when it was the only entry.
        // Example: [A,B,C] with C selected; removing index 2 selects B.
        if ( getElementAt( index ) == selectedObject ) {
            if ( index == 0 ) {
                setSelectedItem( getSize() == 1 ? null : getElementAt( index + 1 ) );
            }
            else {
                setSelectedItem( getElementAt( index - 1 ) );
            }
        }

        objects.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    // implements javax.swing.MutableComboBoxModel
    @Override
    public void removeElement(Object anObject) {
        int index = objects.indexOf(anObject);
        if ( index != -1 ) {
            removeElementAt(index);
        }
    }

    /**
     * clear the model
     */
    public void clear() {
        if(objects.size()>0) {
            int beginIndex=0;
            int endIndex=objects.size()-1;
            objects.clear();
            fireIntervalRemoved(this, beginIndex, endIndex);
        }
        // The selection is cleared even when the list was already empty, without a selection
        // event.
        this.selectedObject=null;
    }


    /**
     * Replaces all entries, sorts them and selects the first one directly. An empty collection
     * leaves the previous selection in place. Listeners get a contents-changed event from sort and
     * an interval-removed event over the new index range.
     */
    public void setObjects(Collection<E> data) {
        objects.clear();
        objects.addAll(data);
        sort();
        if(objects.size()>0) {
            selectedObject=objects.get(0);
        }
        if(objects.size()>0) {
            fireIntervalRemoved(this, 0, objects.size()-1);
        }
    }


    protected void sort() {
        if(comparator!=null ) {

            // A null entry only prints a console line; sorting still goes ahead.
            for(Object x:objects) {
                if(x==null) {
                    System.out.println("com.cymelia.fondamentali.comboBoxModels.TrenoComboBoxModel.sort()");
                }
            }

            Collections.sort(objects, comparator);
            if(objects.size()>0) {
                fireContentsChanged(this, 0, objects.size()-1);
            }

        }
    }



}
