/*
 * Validator whose resolve call trims a name and alias and looks up an integer value for them in
 * two tables of the supplied lookup.
 */
package com.cymelia.railml.model2;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Map;

public class Validator {
	public String code = null;
	public String label = null;
	private String name = null;
	private String alias = null;
	
	private Integer value;
	
	/**
	 * Four lookups in order: the exact name in primary, the exact alias in secondary, then the
	 * lower-cased name and the lower-cased alias; the first hit wins. With no hit, value keeps its
	 * previous content. The lookup must hold a primary table, and null arguments leave the stored
	 * name or alias unchanged.
	 */
	public void resolve(String name, String alias, 
						Map<IDatiTipoCodice,Map<String,Integer>> lookup, 
						IDatiTipoCodice primary, IDatiTipoCodice secondary) {
		if (name != null)
			this.name = name.trim();
		if (alias != null)
			this.alias = alias.trim();
		
		if (lookup.get(primary).containsKey(this.name))
			this.value = lookup.get(primary).get(this.name);
		else if ((this.alias != null) && lookup.get(secondary).containsKey(this.alias))
			this.value = lookup.get(secondary).get(this.alias);
		else if ((this.name != null) && lookup.get(primary).containsKey(this.name.toLowerCase()))
			this.value = lookup.get(primary).get(this.name.toLowerCase());
		else if ((this.alias != null) && lookup.get(secondary).containsKey(this.alias.toLowerCase()))
			this.value = lookup.get(secondary).get(this.alias.toLowerCase());
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}
	
	public Integer getValue() { 
		return value;
	}
}
