/*
 * Tree node that is either a folder or, once setTreno is called, a train holding a train reference
 * and a delay group id. Nothing in this class clears the train flag, and the getters return null
 * for folders, so a folder can be recognised by a null id.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Classe di convenienza per la gestione dei TreeNode dell'albero dei bundle.
 * Ogni nodo può essere:
 * - un treno
 * - un gruppo di treni
 * Questa classe tiene conto del loro stato.
 *
 */
public class TrainBundlesTreeMutableTreeNode extends DefaultMutableTreeNode {
	
	private boolean isTreno;
	
	private TrenoRiferimento idTreno;
	
	private Integer delayGroupId;
	
	public TrainBundlesTreeMutableTreeNode() {
		super();
	}

	public TrainBundlesTreeMutableTreeNode(final String name) {
		super(name);
	}

	/**
	 * Rinomina il nodo.
	 */
	public void rename(final String nome) {
		setUserObject(nome);
	}
	
	public boolean isTreno() {
		return isTreno;
	}
	
	public Integer getDelayGroupID() {
		if (isTreno) {
			return delayGroupId;
		} else {
			return null;
		}
	}
	
	public TrenoRiferimento getTrainID() {
		if (isTreno) {
			return idTreno;
		} else {
			return null;
		}
	}
	
	public void setTreno(final Integer delayGroupID, final TrenoRiferimento idTreno) {
		this.delayGroupId = delayGroupID;
		this.idTreno = idTreno;
		isTreno = true;
	}
	
	/**
	 * Ignored on folders, so a group id sticks only after setTreno.
	 */
	public void setDelayGroupId(final Integer delayGroupID) {
		if (isTreno) {
			this.delayGroupId = delayGroupID;
		}
	}
	
	String getName() {
		// Assumes the user object is a String, as rename and the name constructor set it.
		return (String) userObject;
	}
	
	/**
	 * Drains the enumeration and casts each element, so every child must be of this node type.
	 */
	public static ArrayList<TrainBundlesTreeMutableTreeNode> properCast(final Enumeration<TreeNode> enumeration_) {
		final ArrayList<TrainBundlesTreeMutableTreeNode> toReturn = new ArrayList<TrainBundlesTreeMutableTreeNode>();
		final Enumeration<TreeNode> enumeration = enumeration_;
		while (enumeration.hasMoreElements()) {
			toReturn.add((TrainBundlesTreeMutableTreeNode) enumeration.nextElement());
		}
		return toReturn;
	}

}
