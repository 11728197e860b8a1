/*
 * Collects the spans matched for one train reference and its family id; both ids start null until
 * their setters are called. Each field has two getters that return the same value. getRanges and
 * getSpans hand out the live LinkedList, so changes through either alter the group.
 */
package com.cymelia.bulkreroute2;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.LinkedList;
import java.util.List;

/**
 * The matched ranges of one train or one train group.
 */
public class ElementGroup {

	private TrenoRiferimento idTreno;
	private Integer idFamiglia;
	private List<RangeSpan> ranges;
	
	public ElementGroup() {
		ranges = new LinkedList<>();
	}
		
	public TrenoRiferimento getIdTreno() {
		return idTreno;
	}

	public TrenoRiferimento getTrain() {
		return idTreno;
	}
	
	public Integer getIdFamiglia() {
		return idFamiglia;
	}

	public Integer getFamilyId() {
		return idFamiglia;
	}
	
	public List<RangeSpan> getRanges() {
		return ranges;
	}

	public List<RangeSpan> getSpans() {
		return ranges;
	}

	/**
	 * Appends at the end, so spans keep the order in which they were added.
	 */
	public void addRange(int start, int end) {
		ranges.add(new RangeSpan(start, end));
	}

	public void setIdTreno(TrenoRiferimento idTreno) {
		this.idTreno = idTreno;
	}

	public void setIdFamiglia(Integer idFamiglia) {
		this.idFamiglia = idFamiglia;			
	}
}
