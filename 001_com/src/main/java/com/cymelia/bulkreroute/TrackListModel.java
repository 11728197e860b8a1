package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

/**
 * List model of the tracks selectable at the start or end node of a rule.
 *
 */
public class TrackListModel extends AbstractListModel {
    private final List<TrackCheckBox> availableTracks;

    public TrackListModel(){
        super();
        this.availableTracks = new ArrayList<>();
    }

    /**
     *  Sets the code type used by every check box and sorts them again.
     *
     *  @param tipoCodice code to use for the check boxes
     */
    public void setCodice(IDatiTipoCodice tipoCodice){
        for(TrackCheckBox checkbox : this.availableTracks)
            checkbox.setTipoCodice(tipoCodice);
        Collections.sort(this.availableTracks);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    /**
     *  Whether the track specified is selected in this check box.
     *
     *  @param idx index of the reference check box
     *  @return {@code true} if check box selected, {@code false} otherwise
     */
    boolean isTrackSelected(int idx){
        if(idx < 0 || idx >= this.availableTracks.size())
            return false;
        return this.availableTracks.get(idx).isSelected();
    }

    void setTrackSelected(int idx, boolean b){
        if(idx < 0 || idx >= this.availableTracks.size())
            return;
        this.availableTracks.get(idx).setSelected(b);
    }

    @Override
    public int getSize(){
        return this.availableTracks.size();
    }

    public TrackCheckBox getTrack(int idx){
        return this.availableTracks.get(idx);
    }

    /**
     *  Loads all the tracks of the start or end locality of the rule into this list.
     *
     *  @param datiTreno reference on universe for station lookups
     *  @param rule rule to use for fetching selected tracks
     *  @param isStart if true will show starting tracks, end tracks otherwise
     *  @param codice id of the code to specify in the elements of this list
     */
    void loadTracksFor(InterfacciaOrario datiTreno, Rule rule,
                       boolean isStart, IDatiTipoCodice codice){
        // clear the list
        this.clearTracks();

        // if no valid locality has been specified, nothing can be shown
        if(rule != null){
            // The end-track list can be null after clearEndTracks(), so a null list is read below
            // as "none selected".
            List<Integer> selectedTracks = isStart ? rule.getStartTracks() :
                    rule.getEndTracks();
            RoutingStop referenceLocality = isStart ? rule.getStartNode() :
                    rule.getEndNode();

            if(referenceLocality != null && !referenceLocality.isUnassigned()){
                Map<Integer, DatiBinario> platforms = datiTreno.getNetwork().getTracks(referenceLocality.getIndex());
                if(platforms != null){
                    for(int trackId : platforms.keySet()){
                        DatiBinario track = platforms.get(trackId);
                        boolean isSelected = selectedTracks == null ? false :
                                selectedTracks.contains(trackId);
                        // add new checkbox
                        TrackCheckBox checkbox = new TrackCheckBox(rule, isStart, track, codice, isSelected);
                        this.availableTracks.add(checkbox);
                    }
                    // Sorted by description, ignoring case, so map iteration order does not decide
                    // the display order.
                    Collections.sort(this.availableTracks);
                }
            }
        }
        // notify the listeners
        this.fireContentsChanged(this, 0, this.getSize());
    }

    /**
     *  Clears all track candidates in this list.
     */
    void clearTracks(){
        this.availableTracks.clear();
    }

    @Override
    public Object getElementAt(int idx) {
        return this.getTrack(idx);
    }
}
