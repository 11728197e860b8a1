/*
 * Groups a title with optional settings, note, attribute and tag; the copy constructor rebuilds
 * each non-null part through that part's own copy constructor and keeps null parts null.
 */
package com.cymelia.railml.model;

public class Document2 {

	public String title;
	public Settings settings;
	public Note notes;
	public Attribute attribute;
	public Tag tag;
	
	public Document2() {}
	
	public Document2(Document2 orig) {
		title = orig.title;
		settings = (orig.settings == null) ? null : new Settings(orig.settings);
		notes = (orig.notes == null) ? null : new Note(orig.notes);
		attribute = (orig.attribute == null) ? null : new Attribute(orig.attribute);
		tag = (orig.tag == null) ? null : new Tag(orig.tag);
    }
	
}
