/*
 * A Swing list model capped in size: elements live in its own ArrayList, and once more than 2000
 * are held, the oldest are dropped so the newest 1000 remain.
 */
package com.cymelia.fondamentali;

import java.util.ArrayList;

import javax.swing.DefaultListModel;

public class LimitedListModel<E> extends DefaultListModel<E> {

    ArrayList<E> lista = new ArrayList<>();

    @Override
    public E getElementAt(int i) {
        if ((i >= 0) && (i < lista.size())) {
            return lista.get(i);
        } else {
            return null;
        }
    }

    @Override
    public E set(int i, E anObject) {
        lista.set(i, anObject);
        fireContentsChanged(this, i, i);
        return null;
    }

    /**
     * Drops the first Nele elements; if Nele is not below the size, everything goes.
     */
    private void trimTo(int Nele) {
        if (Nele < lista.size()) {
            lista = new ArrayList<E>(lista.subList(Nele, lista.size()));
        } else {
            lista.clear();
        }
    }

    @Override
    public void addElement(E anObject) {
        lista.add(anObject);
        if (lista.size() > 2000) {
            // At 2001 elements, trimTo(1001) keeps indexes 1001 to 2000, leaving 1000, and the
            // whole list is reported as changed.
            trimTo(lista.size() - 1000);
            fireContentsChanged(this, 0, lista.size() - 1);
        } else {
            fireContentsChanged(this, lista.size() - 1, lista.size() - 1);
        }
    }
    
    public void reset() {
        
    }

    @Override
    public int getSize() {
        return lista.size();
    }
}
