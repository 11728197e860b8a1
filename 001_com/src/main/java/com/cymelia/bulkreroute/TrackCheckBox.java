/*
 * A check box tied to one track of a rule's start or end node. Changing its selection writes
 * straight into that rule's start or end track list, keeping the rule in step with the box. Its
 * label is the track description in the current code type, and boxes sort by that label.
 */
package com.cymelia.bulkreroute;

import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.IDatiTipoCodice;

import javax.swing.JCheckBox;

/** Associates a check box to a specific track.
 *
 */
public class TrackCheckBox extends JCheckBox implements Comparable {
    private final DatiBinario db;
    private final Rule parentRule;
    private final boolean isDeparture;
    private IDatiTipoCodice tipoCodice;

    public TrackCheckBox(Rule parentRule, boolean isDeparture, DatiBinario db,
            IDatiTipoCodice tipoCodice, boolean selected){
        this.parentRule = parentRule;
        this.isDeparture = isDeparture;
        this.db = db;
        this.tipoCodice = tipoCodice;
        // Because setSelected is overridden, constructing a box with true adds the track id to the
        // rule, and constructing it with false removes it.
        this.setSelected(selected);
    }

    public void setTipoCodice(IDatiTipoCodice tipoCodice){
        this.tipoCodice = tipoCodice;
    }

    public DatiBinario getBinary(){
        return this.db;
    }

    @Override
    public void setSelected(boolean b){
        super.setSelected(b);
        // isDeparture picks the start track list; otherwise the end list is used.
        if(this.isDeparture){
            if(b)
                this.parentRule.addStartTrack(this.db.idBinario);
            else
                this.parentRule.removeStartTrack(this.db.idBinario);
        } else {
            if(b)
                this.parentRule.addEndTrack(this.db.idBinario);
            else
                this.parentRule.removeEndTrack(this.db.idBinario);
        }
    }

    @Override
    public String getText(){
        return this.db == null ? "" : this.db.getDescrizione(this.tipoCodice);
    }

    public String toString(){
        return this.db.getDescrizione(this.tipoCodice);
    }

    public int compareTracks(TrackCheckBox other){
        if(other == null)
            return 1;
        // Case is ignored, so labels differing only in case compare as 0; a null other always
        // ranks lower.
        return this.toString().compareToIgnoreCase(other.toString());
    }

    public int compareTo(Object o){
        return this.compareTracks((TrackCheckBox) o);
    }
}
