/*
 * Holds one relationship's data; getData substitutes a fresh empty object whenever the stored data
 * is missing.
 */
package com.cyrilia.keygensh;

public class RestResponseDataArray$Relationship {
	private RestResponseDataArray$RelationshipData data;

	public RestResponseDataArray$RelationshipData getData() {
		if(data == null) {
			return new RestResponseDataArray$RelationshipData();
		}
		return data;
	}
}
