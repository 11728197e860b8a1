/*
 * Holds ten descriptive strings, a list of attachments and a TrenoRiferimento reference; the
 * default constructor starts with an empty attachment list.
 */
package com.cymelia.railml.model;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.LinkedList;

public class Record {

	public String code;
	public String name;
	public String category;
	public String type;
	public String status;
	public String date;
	public String owner;
	public String region;
	public String notes;
	public String reference;

	public LinkedList<Attachment> attachments;
    public TrenoRiferimento constraint;

	public Record() {
		attachments = new LinkedList<Attachment>();
	}

	public Record(Record r) {
		code = r.code;
		name = r.name;
		category = r.category;
		type = r.type;
		status = r.status;
		date = r.date;
		owner = r.owner;
		region = r.region;
		notes = r.notes;
		reference = r.reference;
		constraint = r.constraint;

		// Attachments get a fresh list of new copies, while constraint above shares the same
		// TrenoRiferimento object with r; r.attachments must not be null.
		attachments = new LinkedList<Attachment>();
		for (Attachment a : r.attachments) {
			attachments.add(new Attachment(a));
		}
	}
	
}
