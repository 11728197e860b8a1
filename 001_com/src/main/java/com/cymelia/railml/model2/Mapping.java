/*
 * Holds a source string and a target string, both starting null.
 */
package com.cymelia.railml.model2;

public class Mapping {
	public String source = null;
	public String target = null;
}
