/*
 * Code set whose getPreferred returns primary, or fallback when primary is null.
 */
package com.cymelia.railml.model2;

public class CodeSet {
	public String code;
	public String label;
	public String primary;
	public String fallback;
	
	public String getPreferred() {
		if (primary != null)
			return primary;
		return fallback;
	}
}
