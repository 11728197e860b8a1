/*
 * Holds a relationship's code and id; a null id reads as an empty string, or as the caller's
 * default.
 */
package com.cyrilia.keygensh;

public class RestResponseDataArray$RelationshipData {
	private String code;
	private String id;
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		if(id == null) {
			return "";
		}
		return id;
	}
	
	public String getIdOrDefault(String defaultId) {
		if(id == null) {
			return defaultId;
		}
		return id;
	}
}
