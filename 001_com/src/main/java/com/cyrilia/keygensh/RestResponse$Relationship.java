/*
 * Holds one relationship's data; getData substitutes a fresh empty object when it is missing.
 */
package com.cyrilia.keygensh;

public class RestResponse$Relationship {
	private RestResponse$RelationshipData data;

	public RestResponse$RelationshipData getData() {
		if(data == null) {
			return new RestResponse$RelationshipData();
		}
		return data;
	}
}
