/*
 * Holds one element of a list response: id, type, attributes and relationships.
 */
package com.cyrilia.keygensh;

public class RestResponseDataArray$ResponseData {
	private String id;
	private RestResponseDataArray$Attributes attributes;
	private String type;
	private RestResponseDataArray$Relationships relationships;
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Unlike getId, which may return null, this returns the caller's default when no id is set.
	 */
	public String getIdOrDefault(String defaultId) {
		if(id == null) {
			return defaultId;
		}
		return id;
	}
	/**
	 * @return the attributes
	 */
	public RestResponseDataArray$Attributes getAttributes() {
		// The fresh attributes object is not stored, so with-calls on it do not change this item.
		if(attributes == null) {
			return new RestResponseDataArray$Attributes();
		}
		return attributes;
	}
	/**
	 * @return the relationships
	 */
	public RestResponseDataArray$Relationships getRelationships() {
		if(relationships == null) {
			return new RestResponseDataArray$Relationships();
		}
		return relationships;
	}
}
