/*
 * Tree node that is a plain grouping node until setTreno makes it a train node, holding a train
 * reference and a delay group id. No method turns it back into a grouping node. On a grouping node
 * the group and train getters return null, and setDelayGroupId has no effect.
 */
package com.cymelia.ot.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.TrainRef;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DistribuzioniTreeMutableTreeNode extends DefaultMutableTreeNode {

    private boolean isTreno;
    private TrainRef idTreno;
    private Integer delayGroupId;

    public DistribuzioniTreeMutableTreeNode() {
        super();
    }

    public DistribuzioniTreeMutableTreeNode(String userObject) {
        super(userObject);
    }

    public boolean isTreno() {
        return isTreno;
    }

    public Integer getDelayGroupID() {
        if (this.isTreno) {
            return delayGroupId;
        } else {
            return null;
        }
    }

    /**
     * Resolves the stored reference against the given timetable interface; grouping nodes return
     * null without using it.
     */
    public TrenoRiferimento getTrainID(InterfacciaOrario ti) {
        if (this.isTreno) {
            return idTreno.findTrain(ti);
        } else {
            return null;
        }
    }

    public void setTreno(Integer idGruppoRitardi, TrainRef treno) {
        this.delayGroupId = idGruppoRitardi;
        this.idTreno = treno;
        this.isTreno = true;
    }

    public void setDelayGroupId(Integer idGruppoRitardi) {
        if (isTreno) {
            this.delayGroupId = idGruppoRitardi;
        }
    }

    /**
     * Casts each element of a node enumeration into a list, and throws ClassCastException on any
     * node of another type.
     */
    public static ArrayList<DistribuzioniTreeMutableTreeNode> properCast(Enumeration<TreeNode> en) {
        ArrayList<DistribuzioniTreeMutableTreeNode> list = new ArrayList<DistribuzioniTreeMutableTreeNode>();
        while (en.hasMoreElements()) {
            list.add((DistribuzioniTreeMutableTreeNode) (en.nextElement()));
        }
        return list;
    }
}
