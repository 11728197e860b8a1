package com.cymelia.micro.distribuzioni;

import java.awt.Color;

public class DatiTrainBundle implements Comparable<DatiTrainBundle> {
	
	private final int bundleId;
	
	/**
	 * Colore del train bundle
	 */
	public Color colore;
	
	/**
	 * Nome del train bundle
	 */
	public String nome;
	
	/**
	 * Sottocartella del train bundle
	 */
	public String folder;
	
	public DatiTrainBundle (int bundleId) {
		
		this.bundleId = bundleId;
		
	}
	
	public int getBundleId() {
		return this.bundleId;
	}
	
	/**
	 * Confronta due train bundles considerando inizialmente le sottocartelle e poi i nomi
	 */
	@Override
	public int compareTo (DatiTrainBundle b) {
		
		// Bundles with a folder sort before those without; after that, by folder and then by name,
		// ignoring case.
		if (b.folder==null && this.folder!=null)
			return -1;
		
		// When both folders are null the comparison moves on to the names.
		if (this.folder==null && b.folder!=null)
			return 1;
		
		int confr = this.folder==null ? 0 : this.folder.compareToIgnoreCase (b.folder);
		
		if (confr!=0)
			return confr;
		
		if (b.nome==null && this.nome!=null)
			return -1;
		
		if (this.nome==null && b.nome!=null)
			return 1;
		
		if (this.nome==null)
			return 0;
		
		return this.nome.compareToIgnoreCase (b.nome);
		
	}
	
	@Override
	public int hashCode() {
		
		// Uses only bundleId, matching equals; colour, name and folder play no part in equality.
		return 41*3+this.bundleId;
		
	}
	
	@Override
	public boolean equals (Object o) {
		
		if (this==o)
			return true;
		
		if (o==null)
			return false;
		
		if (this.getClass()!=o.getClass())
			return false;
		
		DatiTrainBundle b = (DatiTrainBundle)o;
		
		return this.bundleId==b.bundleId;
		
	}

}
