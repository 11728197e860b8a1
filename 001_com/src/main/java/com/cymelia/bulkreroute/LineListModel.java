package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

/**
 * List model of the lines selectable at the start or end node of a rule.
 *
 */
public class LineListModel extends AbstractListModel {
    private final List<LineCheckBox> availableLines;

    public LineListModel(){
        super();
        this.availableLines = new ArrayList<>();
    }

    /**
     *  Sets the code type used by every check box and sorts them again.
     *
     *  @param tipoCodice code to use for the check boxes
     */
    public void setCodice(IDatiTipoCodice tipoCodice){
        for(LineCheckBox checkbox : this.availableLines){
            checkbox.setTipoCodice(tipoCodice);
        }
        // The descriptions change with the code type, so the boxes are sorted again and the
        // listeners notified.
        Collections.sort(this.availableLines);
        this.fireContentsChanged(this, 0, this.getSize());
    }

    /**
     *  Whether the edge specified is selected in the checkbox.
     *
     *  @param idx index of the reference checkbox
     *  @return {@code true} if checkbox is selected, {@code false} otherwise
     */
    boolean isLineSelected(int idx){
        // An index out of range reads as not selected, and the setter below ignores it.
        if(idx < 0 || idx >= this.availableLines.size())
            return false;
        return this.availableLines.get(idx).isSelected();
    }

    void setLineSelected(int idx, boolean b){
        if(idx < 0 || idx >= this.availableLines.size())
            return;
        this.availableLines.get(idx).setSelected(b);
    }

    @Override
    public int getSize(){
        return this.availableLines.size();
    }

    public LineCheckBox getLine(int idx){
        return this.availableLines.get(idx);
    }

    /**
     *  Loads all the lines to show into this list.
     *
     *  @param datiTreno reference on universe for station lookups
     *  @param rule rule to use for fetching selected lines
     *  @param isStart if true will show starting edges, end edges otherwise
     *  @param codice id of the code to specify in the elements of this list
     */
    void loadLinesFor(InterfacciaOrario datiTreno, Rule rule,
                      boolean isStart, IDatiTipoCodice codice){
        // clear the list
        this.clearLines();

        // do not search for edges unless a valid locality is specified
        if(rule != null){
            List<Integer> selectedEdges = isStart ? rule.getStartLines() :
                rule.getEndLines();
            RoutingStop referenceLocality = isStart ? rule.getStartNode() :
                rule.getEndNode();

            // An unassigned node produces an empty list, and listeners are still notified.
            if(referenceLocality != null && !referenceLocality.isUnassigned()){
                Set<Integer> visibleLines = new HashSet<>();
                // Gathers every line of an arc that starts or ends at the locality. The set keeps
                // one box per line, and arcs with no line are skipped.
                for(DatiArco edge : datiTreno.getNetwork().getArcs().values()){
                    if(edge.idLinea == null || visibleLines.contains(edge.idLinea))
                        continue;
                    if((edge.idLocalitaProvenienza == referenceLocality.getIndex()) ||
                            edge.idLocalitaDestinazione == referenceLocality.getIndex()){
                        // add new checkbox
                        LineCheckBox checkbox = new LineCheckBox(rule, isStart,
                                datiTreno.getNetwork().getMappaLinee().get(edge.idLinea), codice,
                                selectedEdges.contains(edge.idLinea));
                        this.availableLines.add(checkbox);
                        visibleLines.add(edge.idLinea);
                    }
                }
                Collections.sort(this.availableLines);
            }
        }
        // notify the listeners
        this.fireContentsChanged(this, 0, this.getSize());
    }

    /**
     *  Clears all edge candidates in this list.
     */
    void clearLines(){
        // Listeners are not notified here. The caller fires the change.
        this.availableLines.clear();
    }

    @Override
    public Object getElementAt(int idx) {
        return this.getLine(idx);
    }
}
