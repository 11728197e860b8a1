package com.cymelia.fondamentali.combo;

import com.cymelia.strutture.DatiCollezione;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Combo-box model over collections. Each DatiCollezione is wrapped in a CollezioneItem, plus an
 * optional label item meaning no selection. SortedComboBoxModel sorts the list with
 * CollezioneItemComparator, putting the label first, then id-0 collections, then the rest by text.
 * The selection is tracked as an item; updateData and selectById use -1 as the id of the label
 * item, matching what getSelectedId returns for it.
 */
public class CollezioneComboBoxModel
        extends SortedComboBoxModel
{

    private Collection<DatiCollezione> datiGrezzi;
    private List<CollezioneItem>       datiOrdinati;
    private String                     noSelectionString;

    private final Comparator<CollezioneItem> comparator;

    /**
     * Instances come only from the two factories, each of which supplies a fresh
     * CollezioneItemComparator; a null selezioneVuota means no label item.
     */
    private CollezioneComboBoxModel(Collection<DatiCollezione> data,Comparator<CollezioneItem> comparator,String selezioneVuota)
    {
        super(comparator);
        datiGrezzi=data;
        this.comparator=comparator;
        this.noSelectionString=selezioneVuota;
        datiOrdinati=new ArrayList<>();
        rebuildItems();
    }

    public static CollezioneComboBoxModel create(Collection<DatiCollezione> data)
    {
        CollezioneItemComparator comparator=new CollezioneItemComparator();
        return new CollezioneComboBoxModel(data,comparator,null);
    }

    public static CollezioneComboBoxModel createWithNoSelection(Collection<DatiCollezione> data,String selezioneVuota)
    {
        CollezioneItemComparator comparator=new CollezioneItemComparator();
        return new CollezioneComboBoxModel(data,comparator,selezioneVuota);
    }

    private void rebuildItems()
    {
        datiOrdinati.clear();
        for(DatiCollezione x:datiGrezzi) {
            datiOrdinati.add(new CollezioneItem(x));
        }

        //aggiunta in coda se richiesta
        if(noSelectionString!=null) {
            // The label item is appended last, but sorting moves it to index 0, where setObjects
            // then selects it.
            datiOrdinati.add(new CollezioneItem(noSelectionString));
        }
        // Copies the list into the parent, sorts it and selects the first sorted entry.
        super.setObjects(datiOrdinati);
    }


    /** update data, maintaining the current selection */
    public void updateData(Collection<DatiCollezione> data)
    {
        //mi ricordo la selezione
        CollezioneItem selezione=(CollezioneItem)super.getSelectedItem();
        datiGrezzi=data;
        rebuildItems();
        //riapplico la selezione solo se il dato era presente
        if(selezione!=null) {
            // The label maps to -1 and a collection to its idCollezione. Example: collection 5 is
            // selected and the new data lacks 5, so the first sorted entry stays selected.
            selectById(selezione.hasLabel() ? -1 : selezione.getCollezione().idCollezione);
        }
    }


    public void selectById(int id) {
        for(int i=0;i<this.getSize();i++)
        {
            CollezioneItem x=(CollezioneItem)this.getElementAt(i);
            // An id of -1 selects the first entry that is the label item or has idCollezione -1;
            // any other id selects only the first collection with that id. Nothing changes when no
            // entry matches.
            if((!x.hasLabel() && x.getCollezione().idCollezione==id) || (id==-1 && x.hasLabel())) {
                this.setSelectedItem(x);
                break;
            }
        }

    }


    public void selectByDescription(String desc) {
        for(int i=0;i<this.getSize();i++)
        {
            CollezioneItem x=(CollezioneItem)this.getElementAt(i);
            // A label entry has a null collection, so it is skipped.
            if (!x.hasLabel() && x.getCollezione().descrizione.equals(desc))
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
        return getSelectedCollezione()==null ? -1:getSelectedCollezione().idCollezione;
    }

    @Deprecated
    public CollezioneItem getSelectedEntry()
    {
        return (CollezioneItem)super.getSelectedItem();
    }

    public DatiCollezione getSelectedCollezione()
    {
        CollezioneItem e=(CollezioneItem)super.getSelectedItem();
        return e==null ? null : e.getCollezione();

    }

    @Override
  @Deprecated
    public Object getSelectedItem()
    {
        return getSelectedEntry();
    }
}
