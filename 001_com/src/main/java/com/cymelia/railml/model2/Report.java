/*
 * Holds four descriptive strings and Mapping objects keyed by string, in a map created empty.
 */
package com.cymelia.railml.model2;

import java.util.HashMap;
import java.util.Map;

public class Report {
	public String name = null;
	public String description = null;
	public String category = null;
	public String status = null;
	public Map<String,Mapping> attachments = new HashMap<String,Mapping>();
}
