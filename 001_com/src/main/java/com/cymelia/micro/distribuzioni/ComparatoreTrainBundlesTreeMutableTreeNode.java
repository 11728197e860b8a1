/*
 * Comparator for sorting tree nodes alphabetically by label.
 */
package com.cymelia.micro.distribuzioni;

import java.util.Comparator;

//Orders tree nodes by their string form
class ComparatoreTrainBundlesTreeMutableTreeNode implements Comparator<TrainBundlesTreeMutableTreeNode> {
    @Override
    public int compare(TrainBundlesTreeMutableTreeNode node, TrainBundlesTreeMutableTreeNode node1) {
        // String.compareTo is case-sensitive, so "B" sorts before "a".
        return node.toString().compareTo(node1.toString());
    }
}
