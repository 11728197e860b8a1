/*
 * Holds one response item: its id, type, attributes and relationships.
 */
package com.cyrilia.keygensh;

public class RestResponse$ResponseData {
	private String id;
	private RestResponse$Attributes attributes;
	private String type;
	private RestResponse$Relationships relationships;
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
	
	public String getIdOrDefault(String defaultId) {
		if(id == null) {
			return defaultId;
		}
		return id;
	}
	/**
	 * @return the attributes
	 */
	public RestResponse$Attributes getAttributes() {
		// A missing attributes object yields a new instance on every call that is not kept, so
		// values set on it through withName and the like are lost.
		if(attributes == null) {
			return new RestResponse$Attributes();
		}
		return attributes;
	}
	/**
	 * @return the relationships
	 */
	public RestResponse$Relationships getRelationships() {
		if(relationships == null) {
			return new RestResponse$Relationships();
		}
		return relationships;
	}
}
