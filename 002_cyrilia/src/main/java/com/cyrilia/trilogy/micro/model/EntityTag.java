/*
 * Holds three strings for a tag: a code, a display name and a short description, each set once in
 * the constructor and kept in a final field. The constructor checks none of them, so any may be
 * null.
 */
package com.cyrilia.trilogy.micro.model;

/** 
 * Wrapper class to encapsulate strings describing
 * entity tags.
 */
public class EntityTag {
	private final String code;
	private final String displayName;
	private final String shortDescription;
	
	public EntityTag(String code, String displayName, String shortDescription) {
		this.code = code;
		this.displayName = displayName;
		this.shortDescription = shortDescription;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getShortDescription() {
		return shortDescription;
	}
	
}
