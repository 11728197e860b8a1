/*
 * Holds ten string-keyed lookup tables of model2 types, all created empty. Only reports is a
 * TreeMap, so iterating it visits keys in sorted order; the others are HashMaps with no defined
 * order.
 */
package com.cymelia.railml.model2;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Registry {
	public Map<String,Flag> flags = new HashMap<String,Flag>();
	public Map<String,Formation> headers = new HashMap<String,Formation>();
	public Map<String,Selection> selections = new HashMap<String,Selection>();
	public Map<String,Formatting> formats = new HashMap<String,Formatting>();
	public Map<String,TrainPart> widgets  = new HashMap<String,TrainPart>();
	public Map<String,Train2> units = new HashMap<String,Train2>();
	public Map<String,Validator> validators = new HashMap<String,Validator>();
	public Map<String,Column> columns = new HashMap<String,Column>();
	public Map<String,Report> reports = new TreeMap<String,Report>();
	public Map<String,CodeSet> codes = new HashMap<String,CodeSet>();
}
