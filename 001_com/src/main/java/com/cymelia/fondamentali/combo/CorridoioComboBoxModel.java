/*
 * Combo-box model over corridors. Each IDatiCorridoio is wrapped in a CorridoioItem, plus an
 * optional label item meaning no selection. SortedComboBoxModel sorts the list with
 * CorridoioItemComparator, label first, then by corridor name ignoring case. updateData and
 * selectById use -1 as the id of the label item, and getSelectedId returns -1 when nothing or the
 * label is selected.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.strutture.IDatiCorridoio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class CorridoioComboBoxModel
        extends SortedComboBoxModel
{

    private Collection<IDatiCorridoio> datiGrezzi;
    private List<CorridoioItem>        datiOrdinati;
    private String                     noSelectionString;

    private final Comparator<CorridoioItem> comparator;

    /**
     * Instances come only from the two factories; a null selezioneVuota means no label item is
     * added.
     */
    private CorridoioComboBoxModel(Collection<IDatiCorridoio> data,Comparator<CorridoioItem> comparator,String selezioneVuota)
    {
        super(comparator);
        this.datiGrezzi=data;
        this.comparator=comparator;
        this.noSelectionString=selezioneVuota;
        datiOrdinati=new ArrayList<>();
        rebuildItems();
    }

    public static CorridoioComboBoxModel create(Collection<IDatiCorridoio> data)
    {
        CorridoioItemComparator comparator=new CorridoioItemComparator();
        return new CorridoioComboBoxModel(data,comparator,null);
    }

    public static CorridoioComboBoxModel createWithNoSelection(Collection<IDatiCorridoio> data,String selezioneVuota)
    {
        CorridoioItemComparator comparator=new CorridoioItemComparator();
        return new CorridoioComboBoxModel(data,comparator,selezioneVuota);
    }

    private void rebuildItems()
    {
        datiOrdinati.clear();
        for(IDatiCorridoio x:datiGrezzi) {
            datiOrdinati.add(new CorridoioItem(x));
        }

        //aggiunta in coda se richiesta
        if(noSelectionString!=null) {
            // The label item is appended last, but sorting moves it to index 0, where setObjects
            // then selects it.
            datiOrdinati.add(new CorridoioItem(noSelectionString));
        }
        // Copies the list into the parent, sorts it and selects the first sorted entry.
        super.setObjects(datiOrdinati);
    }


    /** update data, maintaining the current selection */
    public void updateData(Collection<IDatiCorridoio> data)
    {
        //mi ricordo la selezione
        CorridoioItem selezione=(CorridoioItem)super.getSelectedItem();
        this.datiGrezzi=data;
        rebuildItems();
        //riapplico la selezione solo se il dato era presente
        if(selezione!=null) {
            // The label maps to -1 and a corridor to getID. If no rebuilt entry matches, the first
            // sorted entry chosen by setObjects stays selected.
            selectById(selezione.hasLabel() ? -1 : selezione.getCorridoio().getID());
        }
    }


    public void selectById(int id) {
        for(int i=0;i<this.getSize();i++)
        {
            CorridoioItem x=(CorridoioItem)this.getElementAt(i);
            // An id of -1 selects the first entry that is the label item or whose corridor has
            // getID -1; otherwise only a corridor with that id matches. Nothing changes when no
            // entry matches.
            if((!x.hasLabel() && x.getCorridoio().getID()==id) || (id==-1 && x.hasLabel())) {
                this.setSelectedItem(x);
                break;
            }
        }

    }


    /**
     * Exact, case-sensitive match on getNomeCorridoio; the first match wins.
     */
    public void selectByName(String desc) {
        for(int i=0;i<this.getSize();i++)
        {
            CorridoioItem x=(CorridoioItem)this.getElementAt(i);
            // A label entry has a null corridor, so it is skipped.
            if (!x.hasLabel() && x.getCorridoio().getNomeCorridoio().equals(desc))
            {
                this.setSelectedItem(x);
                break;
            }
        }
    }

    public void selectFirst()
    {
        if(this.getSize()>0)
        {
            this.setSelectedItem(this.getElementAt(0));
        }
    }

    /**
     * Returns -1 both when nothing is selected and when the label item is selected.
     */
    public int getSelectedId()
    {
        return getSelectedCorridoio()==null ? -1:getSelectedCorridoio().getID();
    }

    @Deprecated
    public CorridoioItem getSelectedEntry()
    {
        return (CorridoioItem)super.getSelectedItem();
    }

    public IDatiCorridoio getSelectedCorridoio()
    {
        CorridoioItem e=(CorridoioItem)super.getSelectedItem();
        return e==null ? null : e.getCorridoio();

    }

    @Override
  @Deprecated
    public Object getSelectedItem()
    {
        return getSelectedEntry();
    }
}
