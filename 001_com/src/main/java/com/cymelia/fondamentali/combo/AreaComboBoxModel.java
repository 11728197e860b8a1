/*
 * Combo-box model over simulation areas. Each area is wrapped in an AreaSimulazioneItem, and an
 * optional label item can stand for no selection. SortedComboBoxModel then sorts the list with
 * AreaItemComparator and selects the first entry. updateData swaps the source collection and
 * restores the earlier choice by area id, or the label item if that was chosen. The accessors
 * unwrap the selection back to an area, with -1 as the id when there is none.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.ot.AreaSimulazione;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AreaComboBoxModel
        extends SortedComboBoxModel
{

    private Collection<AreaSimulazione> datiGrezzi;
    private List<AreaSimulazioneItem>   datiOrdinati;
    private String                      noSelectionString;

    /**
     * Instances come only from create or createWithNoSelection; a null selezioneVuota means no
     * label item is added.
     */
    private AreaComboBoxModel(Collection<AreaSimulazione> data,String selezioneVuota)
    {
        super(new AreaItemComparator());
        this.datiGrezzi=data;
        this.noSelectionString=selezioneVuota;
        datiOrdinati=new ArrayList<>();
        rebuildItems();
    }

    public static AreaComboBoxModel create(Collection<AreaSimulazione> data)
    {
        return new AreaComboBoxModel(data,null);
    }

    public static AreaComboBoxModel createWithNoSelection(Collection<AreaSimulazione> data,String selezioneVuota)
    {
        return new AreaComboBoxModel(data,selezioneVuota);
    }

    private void rebuildItems()
    {
        datiOrdinati.clear();
        for(AreaSimulazione x:datiGrezzi) {
            datiOrdinati.add(new AreaSimulazioneItem(x));
        }

        //aggiunta in coda se richiesta
        if(noSelectionString!=null) {
            // The label item is appended last here, but the comparator ranks label items first, so
            // after sorting it sits at index 0.
            datiOrdinati.add(new AreaSimulazioneItem(noSelectionString));
        }
        // Copies the list into the parent, sorts it and selects the first sorted entry, discarding
        // the previous selection.
        super.setObjects(datiOrdinati);
    }


    /** update data, maintaining the current selection */
    public void updateData(Collection<AreaSimulazione> data)
    {
        //mi ricordo la selezione
        AreaSimulazioneItem selezione=(AreaSimulazioneItem)super.getSelectedItem();
        this.datiGrezzi=data;
        // Rebuilding resets the selection to the first sorted entry; the branches below override
        // that only when the old choice is found again.
        rebuildItems();
        //riapplico la selezione solo se il dato era presente
        if(selezione!=null && selezione.getArea()!=null) {
            // Items are rebuilt as new objects, so the match is by idArea. Example: area 7 is
            // selected and the new data lacks id 7, so the first entry stays selected.
            selectById(selezione.getArea().idArea);
        } else if(selezione!=null) {
            // The old choice was the label item, so the first item with no area in the rebuilt
            // list is selected.
            for(AreaSimulazioneItem x:datiOrdinati) {
                if(x.getArea()==null) {
                    this.setSelectedItem(x);
                    break;
                }
            }
        }
    }


    public void selectById(int id) {
        for(int i=0;i<this.getSize();i++)
        {
            AreaSimulazioneItem x=(AreaSimulazioneItem)this.getElementAt(i);
            if(x.getArea()!=null && x.getArea().idArea==id) {
                this.setSelectedItem(x);
                return;
            }
        }

    }


    /**
     * Exact, case-sensitive match on descrizione; the first match wins and the selection is
     * unchanged when none matches.
     */
    public void selectByDescription(String desc) {
        for(int i=0;i<this.getSize();i++)
        {
            AreaSimulazioneItem x=(AreaSimulazioneItem)this.getElementAt(i);
            if(x.getArea()!=null && x.getArea().descrizione.equals(desc)) {
                this.setSelectedItem(x);
                return;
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
        return getSelectedArea()==null ? -1:getSelectedArea().idArea;
    }

    @Deprecated
    public AreaSimulazioneItem getSelectedEntry()
    {
        return (AreaSimulazioneItem)super.getSelectedItem();
    }

    public AreaSimulazione getSelectedArea()
    {
        AreaSimulazioneItem e=(AreaSimulazioneItem)super.getSelectedItem();
        return e==null ? null : e.getArea();
    }

    /**
     * Delegates through getSelectedEntry, which calls the parent's getSelectedItem, so this
     * override does not recurse.
     */
    @Override
  @Deprecated
    public Object getSelectedItem()
    {
        return getSelectedEntry();
    }
}
