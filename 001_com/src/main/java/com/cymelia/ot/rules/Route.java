package com.cymelia.ot.rules;

import java.util.Objects;

/**
 * Route di un path trafIT: documento che la contiene, identificativo e nome.
 */
public class Route {
	public String documentname;
	public String id;
	public String name;

	/**
	 * Riferimento alla route come lo scrivono le regole OT: l'identificativo.
	 */
	public String toOTString() {
		return id;
	}

	/**
	 * Equality uses all three fields, with nulls allowed. hashCode uses the same fields, so a
	 * Route can serve as a map or set key.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Route)) return false;
		Route r = (Route) o;
		return Objects.equals(documentname, r.documentname) && Objects.equals(id, r.id) && Objects.equals(name, r.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(documentname, id, name);
	}
}
