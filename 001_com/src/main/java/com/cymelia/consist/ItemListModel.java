/*
 * Supplies a fixed list of five placeholder strings to a Swing list view.
 */
package com.cymelia.consist;

import javax.swing.AbstractListModel;

class ItemListModel extends AbstractListModel{
    
    /**
     * Replacing an entry fires no list event, so a view already showing the list is not told to
     * repaint.
     */
    String strings[] = 
    {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};
    
    final EditorOrarioFamiglia owner;
    
    ItemListModel(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public int getSize() 
    {
        return strings.length;
    }

    /**
     * Indexes the array directly: an index outside 0 to getSize()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getItem(int index) 
    {
        return strings[index];
    }

    @Override
    public Object getElementAt(int index) 
    {
        return getItem(index);
    }
}
