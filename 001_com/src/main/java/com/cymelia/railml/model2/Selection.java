/*
 * Named selection with display attributes, a set of Group items and a list of Contact rows; a
 * non-null alias takes the place of the name for display.
 */
package com.cymelia.railml.model2;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class Selection {
	private String name = null;
	private String alias = null;
	private String tooltip = null;
	private String hint = null;
	private String color = null;
	private String icon = null;
	
	/**
	 * Group does not override equals, so this HashSet keeps distinct objects even when their
	 * contents match.
	 */
	public Set<Group> items = new HashSet<Group>();
	public LinkedList<Contact> rows = new LinkedList<Contact>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Trims surrounding spaces, so " North " is stored as "North".
		this.name = name.trim();
	}

	public String getDisplayName() {
		return (alias == null) ? name : alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
